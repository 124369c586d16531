/*
 * Renders each infection history record as a card of labelled Yes/No answers, one combined line of
 * sexually transmitted infections and an optional comments line. Every answer row starts hidden
 * and is shown only when its value is present, so a recycled holder does not show answer rows left
 * from a previously bound record. The flags for gonorrhea, chlamydia, HPV, syphilis and PID are
 * merged into one comma-separated string, each counted only when it equals "1". Tapping a card
 * replaces the current fragment with AddInfectionFragment for that record through
 * BaseActivity.replaceFragmentByTag.
 */
package fragments.AWV.Histories.OBGynHistory.adapters;

import activities.BaseActivity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.AWV.Histories.OBGynHistory.Util.OBGynUtil;
import fragments.AWV.Histories.OBGynHistory.fragments.AddInfectionFragment;
import fragments.AWV.Histories.OBGynHistory.models.InfectionsHistoryModel;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListItemUtil;

public class InfectionRvAdapter extends RecyclerView.Adapter<InfectionRvAdapter.ViewHolder> {
    private FragmentActivity mActivity;
    /**
     * Held by reference; rows are read from it by position on each bind and for the item count.
     */
    private ArrayList<InfectionsHistoryModel.Infection> mDataList;

    public InfectionRvAdapter(FragmentActivity activity, ArrayList<InfectionsHistoryModel.Infection> dataList) {
        mActivity = activity;
        mDataList = dataList;
    }

    @Override
    public InfectionRvAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutUtil.getLayoutInflater(mActivity).inflate(R.layout.infection_rv_item, viewGroup, false);
        return new InfectionRvAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(InfectionRvAdapter.ViewHolder viewHolder, int position) {

        InfectionsHistoryModel.Infection itemInfo = mDataList.get(position);
        // These two rows are shown conditionally further down, so they are hidden first; the nine
        // answer rows are hidden inside setDifferentFontText instead.
        ListItemUtil.goneViews(viewHolder.tvStis, viewHolder.tvComments);

        if (itemInfo != null) {
            // Each call maps the stored value to Yes or No and prefixes the form title; an empty
            // value leaves that row hidden.
            setDifferentFontText(viewHolder.tvTb, OBGynUtil.FormsTitles.TB_TITLE, itemInfo.tb);
            setDifferentFontText(viewHolder.tvGenitalHerpe, OBGynUtil.FormsTitles.GENITAL_HERPE_TITLE, itemInfo.genitalHerpe);
            setDifferentFontText(viewHolder.tvViralIllness, OBGynUtil.FormsTitles.VIRAL_ILLNESS_TITLE, itemInfo.viralIllness);
            setDifferentFontText(viewHolder.tvGbsInfection, OBGynUtil.FormsTitles.PRIOR_GBS_TITLE, itemInfo.gbsInfection);
            setDifferentFontText(viewHolder.tvHivInfection, OBGynUtil.FormsTitles.HIV_INFECTION_TITLE, itemInfo.hivInfection);
            setDifferentFontText(viewHolder.tvHepatitis, OBGynUtil.FormsTitles.HEPATITIS_TITLE, itemInfo.hepatitis);
            setDifferentFontText(viewHolder.tvRecentTravel, OBGynUtil.FormsTitles.RECENT_TRAVEL_TITLE, itemInfo.recentTravel);
            setDifferentFontText(viewHolder.tvZikaVirus, OBGynUtil.FormsTitles.ZIKA_VIRUS_TITLE, itemInfo.zikaVirus);
            setDifferentFontText(viewHolder.tvOthers, OBGynUtil.FormsTitles.OTHERS_TITLE, itemInfo.others);

            // Builds the STI list: the first flagged title is assigned, and each later one is
            // appended after Constants.COMMA and a space. For example gonorrhea "1", chlamydia "0"
            // and HPV "1" gives GONORRHEA_TITLE, COMMA, a space, then HPV_TITLE.
            String stisStr = "";
            if (TextUtils.areTwoStrEqIgnore(itemInfo.stisGonorrhea, "1")) {
                stisStr = OBGynUtil.FormsTitles.GONORRHEA_TITLE;
            }
            if (TextUtils.areTwoStrEqIgnore(itemInfo.stisChlamydia, "1")) {
                // An empty stisStr means no earlier STI matched, so this title starts the list
                // instead of being appended.
                if (TextUtils.isValidValues(stisStr)){
                    stisStr += Constants.COMMA + " " + OBGynUtil.FormsTitles.CHLAMYDIA_TITLE;
                }else {
                    stisStr = OBGynUtil.FormsTitles.CHLAMYDIA_TITLE;
                }
            }
            if (TextUtils.areTwoStrEqIgnore(itemInfo.stisHpv, "1")) {
                if (TextUtils.isValidValues(stisStr)){
                    stisStr += Constants.COMMA + " " + OBGynUtil.FormsTitles.HPV_TITLE;
                }else {
                    stisStr = OBGynUtil.FormsTitles.HPV_TITLE;
                }
            }
            if (TextUtils.areTwoStrEqIgnore(itemInfo.stisSyphilis, "1")) {
                if (TextUtils.isValidValues(stisStr)){
                    stisStr += Constants.COMMA + " " + OBGynUtil.FormsTitles.SYPHILIS_TITLE;
                }else {
                    stisStr = OBGynUtil.FormsTitles.SYPHILIS_TITLE;
                }
            }
            if (TextUtils.areTwoStrEqIgnore(itemInfo.stisPid, "1")) {
                if (TextUtils.isValidValues(stisStr)){
                    stisStr += Constants.COMMA + " " + OBGynUtil.FormsTitles.PID_TITLE;
                }else {
                    stisStr = OBGynUtil.FormsTitles.PID_TITLE;
                }
            }
            // With no flag equal to "1" the string stays empty and the STIs row stays hidden.
            if (TextUtils.isValidValues(stisStr)){
                viewHolder.tvStis.setText(TextUtils.fromHtml(TextUtils.getDifferentColorTextColon(OBGynUtil.FormsTitles.STIS_TITLE, stisStr)));
                ListItemUtil.showViews(viewHolder.tvStis);
            }

            if (TextUtils.isValidValues(itemInfo.comments)) {
                viewHolder.tvComments.setText(TextUtils.getDifferentDateFontText("Comments" + Constants.COLON + " ", itemInfo.comments));
                ListItemUtil.showViews(viewHolder.tvComments);
            }

            // The edit screen is created with an empty first argument and the bound record.
            viewHolder.itemView.setOnClickListener(v ->
                    BaseActivity.replaceFragmentByTag(mActivity, AddInfectionFragment.getInstance("",itemInfo)));
        }

    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Returns the input converted by getDisplayDateServerSS, or an empty string when the input is
     * not valid text.
     */
    private String getDate(String inputDate){
        String returnStr = "";
        if (TextUtils.isTextValid(inputDate)) {
            return DateTimeUtil.getDisplayDateServerSS(inputDate);
        }
        return returnStr;
    }

    /**
     * Hides the row, then sets and shows it only when the view exists and the value is valid; the
     * title and the Yes/No word are formatted by getDifferentColorTextColon and parsed as HTML.
     */
    private void setDifferentFontText(TextView tv, String subTitle, String value){
        ListItemUtil.goneViews(tv);
        if (tv != null && TextUtils.isValidValues(value)){
            tv.setText(TextUtils.fromHtml(TextUtils.getDifferentColorTextColon(subTitle, getYesNoStrFromVal(value))));
            ListItemUtil.showViews(tv);
        }
    }

    /**
     * Only "1" maps to Yes; any other value, such as "0" or "2", maps to No. setDifferentFontText,
     * its only caller, filters out empty values before calling it.
     */
    private String getYesNoStrFromVal(String val){
        return TextUtils.areTwoStrEqIgnore(val, "1") ? "Yes" : "No" ;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvTb;
        TextView tvGenitalHerpe;
        TextView tvViralIllness;
        TextView tvGbsInfection;
        TextView tvHivInfection;
        TextView tvHepatitis;
        TextView tvRecentTravel;
        TextView tvZikaVirus;
        TextView tvOthers;
        TextView tvStis;
        TextView tvComments;
        TextView tvUpdatedAt;
        TextView tvUpdateBy;

        /**
         * Looks up every row view once per holder, so binding only sets text and visibility.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            tvTb = ListItemUtil.getTV(itemView, R.id.tv_tb);
            tvGenitalHerpe = ListItemUtil.getTV(itemView, R.id.tv_genital_herpe);
            tvViralIllness = ListItemUtil.getTV(itemView, R.id.tv_viral_illness);
            tvGbsInfection = ListItemUtil.getTV(itemView, R.id.tv_gbs_infection);
            tvHivInfection = ListItemUtil.getTV(itemView, R.id.tv_hiv_infection);
            tvHepatitis = ListItemUtil.getTV(itemView, R.id.tv_hepatitis);
            tvRecentTravel = ListItemUtil.getTV(itemView, R.id.tv_recent_travel);
            tvZikaVirus = ListItemUtil.getTV(itemView, R.id.tv_zika_virus);
            tvOthers = ListItemUtil.getTV(itemView, R.id.tv_others);
            tvStis = ListItemUtil.getTV(itemView, R.id.tv_stis);
            tvComments = ListItemUtil.getTV(itemView, R.id.tv_comments);
            tvUpdatedAt = ListItemUtil.getTV(itemView, R.id.tv_updated_at);
            tvUpdateBy = ListItemUtil.getTV(itemView, R.id.tv_updated_by);

        }
    }
}
