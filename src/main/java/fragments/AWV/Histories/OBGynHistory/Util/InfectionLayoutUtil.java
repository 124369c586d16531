/*
 * Builds the infection questions in the `ll_infections` container and reads their answers back.
 * Each question is one inflated row with a title and a yes/no radio group. `getModelForLayout`
 * turns stored infection answers into a title and a preselected button id. `setInfectionLayout`
 * adds the row and registers its holder by title in a static map. `getInfectionCheckId` later
 * reads the live selection through that map. `resetView` empties the container and map before a
 * rebuild, and `onDestroyView` drops the map so the next `setInfectionLayout` starts with a new
 * one.
 */
package fragments.AWV.Histories.OBGynHistory.Util;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;

import fragments.AWV.Histories.OBGynHistory.models.InfectionsHistoryModel;

import java.util.HashMap;

import org.evsarix.carecinch.R;

import util.utilities.LayoutUtil;
import util.utilities.TextUtils;

public class InfectionLayoutUtil {

    /**
     * Shared by every call in the process and keyed by exact title text; it lives until
     * `onDestroyView` sets it to null, so rows from one screen stay reachable until then.
     */
    private static HashMap<String, Object> mHolderMap;

    public static void setInfectionLayout(FragmentActivity activity, AQuery aq, InfectionLayoutModel infectionLayoutModel) {
        if (activity == null || aq == null)
            return;

        // Created lazily here because `onDestroyView` nulls it and nothing else recreates it.
        if (mHolderMap == null) {
            mHolderMap = new HashMap<>();
        }

        LinearLayout ll_infections = (LinearLayout) aq.id(R.id.ll_infections).getView();
        View itemView = LayoutUtil.getLayoutInflater(activity).inflate(R.layout.infection_view_layout, null, false);

        if (itemView == null)
            return;

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.model = infectionLayoutModel;
        viewHolder.titleTv = itemView.findViewById(R.id.tv_title);
        viewHolder.radioGroup = itemView.findViewById(R.id.rd_grp);

        // With a null model the row is still added, with no title text and no checked button, but
        // it is never registered below, so `getInfectionCheckId` cannot reach it.
        if (infectionLayoutModel != null) {
            viewHolder.titleTv.setText(infectionLayoutModel.title);
            viewHolder.radioGroup.check(infectionLayoutModel.checkId);
        }

        ll_infections.addView(itemView);
        // Only the first row for a title is tracked; a second row with the same title is shown but
        // lookups keep returning the first row's selection until `resetView` clears the map.
        if (infectionLayoutModel != null && !mHolderMap.containsKey(infectionLayoutModel.title)) {
            mHolderMap.put(infectionLayoutModel.title, viewHolder);
        }
    }

    /**
     * Reads the current selection, not the model's starting value, so user edits are included. It
     * returns `R.id.chk_yes` or `R.id.chk_no` when a button is checked. It returns -1 for an
     * invalid or unregistered title, and `RadioGroup` also reports -1 when nothing is checked. The
     * key must match exactly, unlike the case-insensitive matching in `getModelForLayout`.
     */
    public static int getInfectionCheckId(String title) {

        if (TextUtils.isTextValid(title) && mHolderMap != null && mHolderMap.containsKey(title)) {
            ViewHolder holder = (ViewHolder) mHolderMap.get(title);
            int checkId = holder.radioGroup.getCheckedRadioButtonId();
            return checkId;
        }

        return -1;
    }

    /**
     * Call before rebuilding the list; otherwise `setInfectionLayout` appends duplicate rows and
     * the map keeps pointing at the old ones.
     */
    public static void resetView(AQuery aq) {
        if (aq == null)
            return;

        LinearLayout ll_infections = (LinearLayout) aq.id(R.id.ll_infections).getView();
        ll_infections.removeAllViews();

        if (mHolderMap == null)
            return;

        mHolderMap.clear();
    }

    public static void onDestroyView() {
        if (mHolderMap != null) {
            mHolderMap = null;
        }
    }

    /**
     * Example: if title matches `TB_TITLE` ignoring case and `infections.tb` reads as true,
     * `checkId` becomes `R.id.chk_yes`, otherwise `R.id.chk_no`. If infections is null or the
     * title matches no branch, `checkId` stays at its default 0.
     */
    public static InfectionLayoutModel getModelForLayout(InfectionsHistoryModel.Infection infections, String title) {
        InfectionLayoutModel model = new InfectionLayoutModel();
        model.title = title;

        if (infections != null) {
            if (TextUtils.areTwoStrEqIgnore(title, OBGynUtil.FormsTitles.TB_TITLE)) {
                model.checkId = TextUtils.getBoolFromStr(infections.tb) ? R.id.chk_yes : R.id.chk_no;
            } else if (TextUtils.areTwoStrEqIgnore(title, OBGynUtil.FormsTitles.GENITAL_HERPE_TITLE)) {
                model.checkId = TextUtils.getBoolFromStr(infections.genitalHerpe) ? R.id.chk_yes : R.id.chk_no;
            } else if (TextUtils.areTwoStrEqIgnore(title, OBGynUtil.FormsTitles.VIRAL_ILLNESS_TITLE)) {
                model.checkId = TextUtils.getBoolFromStr(infections.viralIllness) ? R.id.chk_yes : R.id.chk_no;
            } else if (TextUtils.areTwoStrEqIgnore(title, OBGynUtil.FormsTitles.PRIOR_GBS_TITLE)) {
                model.checkId = TextUtils.getBoolFromStr(infections.gbsInfection) ? R.id.chk_yes : R.id.chk_no;
            } else if (TextUtils.areTwoStrEqIgnore(title, OBGynUtil.FormsTitles.HIV_INFECTION_TITLE)) {
                model.checkId = TextUtils.getBoolFromStr(infections.hivInfection) ? R.id.chk_yes : R.id.chk_no;
            } else if (TextUtils.areTwoStrEqIgnore(title, OBGynUtil.FormsTitles.HEPATITIS_TITLE)) {
                model.checkId = TextUtils.getBoolFromStr(infections.hepatitis) ? R.id.chk_yes : R.id.chk_no;
            } else if (TextUtils.areTwoStrEqIgnore(title, OBGynUtil.FormsTitles.RECENT_TRAVEL_TITLE)) {
                model.checkId = TextUtils.getBoolFromStr(infections.recentTravel) ? R.id.chk_yes : R.id.chk_no;
            } else if (TextUtils.areTwoStrEqIgnore(title, OBGynUtil.FormsTitles.ZIKA_VIRUS_TITLE)) {
                model.checkId = TextUtils.getBoolFromStr(infections.zikaVirus) ? R.id.chk_yes : R.id.chk_no;
            } else if (TextUtils.areTwoStrEqIgnore(title, OBGynUtil.FormsTitles.OTHERS_TITLE)) {
                model.checkId = TextUtils.getBoolFromStr(infections.others) ? R.id.chk_yes : R.id.chk_no;
            }
        }
        return model;
    }

    private static class ViewHolder {
        InfectionLayoutModel model;
        TextView titleTv;
        RadioGroup radioGroup;
    }

    /**
     * The private constructor limits creation to this outer class, so `getModelForLayout` is the
     * way callers obtain a model.
     */
    public static class InfectionLayoutModel {
        String title;
        int checkId;

        private InfectionLayoutModel() {}
    }
}
