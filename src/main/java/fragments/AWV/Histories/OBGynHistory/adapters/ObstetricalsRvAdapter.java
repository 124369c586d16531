/*
 * Shows each obstetrical history record as one list row with up to twelve labelled values, and
 * opens AddObstetricalFragment for a tapped row. onCreateViewHolder inflates the row, and
 * ViewHolder caches its twelve TextViews. onBindViewHolder first resets all twelve, then fills and
 * shows only the fields whose value passes TextUtils.isTextValid. Each shown line combines a fixed
 * label with the record's value through TextUtils.getDifferentFontText.
 */
package fragments.AWV.Histories.OBGynHistory.adapters;

import activities.BaseActivity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.AWV.Histories.OBGynHistory.fragments.AddObstetricalFragment;
import fragments.AWV.Histories.OBGynHistory.models.ObstetricalsHistoryModel;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListItemUtil;

/**
 * Adapter with a single row type and one row per element of the stored list.
 */
public class ObstetricalsRvAdapter extends RecyclerView.Adapter<ObstetricalsRvAdapter.ViewHolder> {

    /**
     * Used for inflating rows and as the host passed to replaceFragmentByTag when a row is tapped.
     */
    private FragmentActivity mActivity;
    private ArrayList<ObstetricalsHistoryModel.Obstetricals> mDataList;

    /**
     * Keeps the given list reference, so getItemCount and onBindViewHolder read any later edits
     * the caller makes to it.
     */
    public ObstetricalsRvAdapter(FragmentActivity activity, ArrayList<ObstetricalsHistoryModel.Obstetricals> dataList) {
        mActivity = activity;
        mDataList = dataList;
    }

    /**
     * One layout serves every row, so viewType is unused. attachToRoot is false so that
     * RecyclerView adds the view itself.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutUtil.getLayoutInflater(mActivity).inflate(R.layout.obstetricals_rv_item, viewGroup, false);
        return new ViewHolder(view);
    }

    /**
     * Binding resets all twelve views before looking at the record. A recycled holder therefore
     * shows none of the previous record's lines unless this record supplies them too.
     */
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Declared final so the click lambda can capture the record for this position.
        final ObstetricalsHistoryModel.Obstetricals data = mDataList.get(position);

        // Must run before the null check, so a null record leaves every line reset instead of
        // keeping old text.
        ListItemUtil.goneViews(viewHolder.totalPregnanciesTv, viewHolder.parityTv, viewHolder.fullTermTv,
                viewHolder.prematureTv, viewHolder.abInducedTv, viewHolder.abSpontaneousTv, viewHolder.ectopicsTv,
                viewHolder.multipleBirthsTv, viewHolder.stillBirthsTv, viewHolder.cSectionTv,
                viewHolder.livingTv, viewHolder.commentsTv);

        // For a null record, no listener is set in this pass.
        if (data != null) {

            // Each field follows the same three steps: check the value, set label plus value, then
            // show the view. Unlike the past-medical rows, there is no separate "0" filter here.
            if (TextUtils.isTextValid(data.totalPregnancies)) {
                viewHolder.totalPregnanciesTv.setText(TextUtils.getDifferentFontText("Total Pregnancies: ",
                        data.totalPregnancies));
                ListItemUtil.showViews(viewHolder.totalPregnanciesTv);
            }
            if (TextUtils.isTextValid(data.parity)) {
                viewHolder.parityTv.setText(TextUtils.getDifferentFontText("Parity: ", data.parity));
                ListItemUtil.showViews(viewHolder.parityTv);
            }
            if (TextUtils.isTextValid(data.fullTerm)) {
                viewHolder.fullTermTv.setText(TextUtils.getDifferentFontText("Full term: ", data.fullTerm));
                ListItemUtil.showViews(viewHolder.fullTermTv);
            }
            if (TextUtils.isTextValid(data.premature)) {
                viewHolder.prematureTv.setText(TextUtils.getDifferentFontText("Premature: ", data.premature));
                ListItemUtil.showViews(viewHolder.prematureTv);
            }
            if (TextUtils.isTextValid(data.abInduced)) {
                viewHolder.abInducedTv.setText(TextUtils.getDifferentFontText("AB-Induced: ", data.abInduced));
                ListItemUtil.showViews(viewHolder.abInducedTv);
            }
            if (TextUtils.isTextValid(data.abSpontaneous)) {
                viewHolder.abSpontaneousTv.setText(TextUtils.getDifferentFontText("AB-Spontaneous: ", data.abSpontaneous));
                ListItemUtil.showViews(viewHolder.abSpontaneousTv);
            }
            if (TextUtils.isTextValid(data.ectopics)) {
                viewHolder.ectopicsTv.setText(TextUtils.getDifferentFontText("Ectopics: ", data.ectopics));
                ListItemUtil.showViews(viewHolder.ectopicsTv);
            }
            if (TextUtils.isTextValid(data.multipleBirth)) {
                viewHolder.multipleBirthsTv.setText(TextUtils.getDifferentFontText("Multiple Births: ", data.multipleBirth));
                ListItemUtil.showViews(viewHolder.multipleBirthsTv);
            }
            if (TextUtils.isTextValid(data.stillBirths)) {
                viewHolder.stillBirthsTv.setText(TextUtils.getDifferentFontText("Still Births: ", data.stillBirths));
                ListItemUtil.showViews(viewHolder.stillBirthsTv);
            }
            if (TextUtils.isTextValid(data.cSection)) {
                viewHolder.cSectionTv.setText(TextUtils.getDifferentFontText("C-Section: ", data.cSection));
                ListItemUtil.showViews(viewHolder.cSectionTv);
            }
            if (TextUtils.isTextValid(data.living)) {
                viewHolder.livingTv.setText(TextUtils.getDifferentFontText("Living: ", data.living));
                ListItemUtil.showViews(viewHolder.livingTv);
            }
            if (TextUtils.isTextValid(data.comments)) {
                viewHolder.commentsTv.setText(TextUtils.getDifferentFontText("Comments: ", data.comments));
                ListItemUtil.showViews(viewHolder.commentsTv);
            }

            // Tapping opens AddObstetricalFragment for this record through replaceFragmentByTag.
            // The listener is replaced on every non-null bind, so the row opens the record it
            // currently shows.
            viewHolder.itemView.setOnClickListener(v ->
                    BaseActivity.replaceFragmentByTag(mActivity,
                            AddObstetricalFragment.getInstance("", data)));

        }
    }

    /**
     * Counts every list element, including null ones, which bind with all lines reset.
     */
    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView totalPregnanciesTv, parityTv, fullTermTv, prematureTv, abInducedTv, abSpontaneousTv, ectopicsTv,
                multipleBirthsTv, stillBirthsTv, cSectionTv, livingTv, commentsTv;

        /**
         * Looks up each TextView once by layout id. The bind step calls setText on these without a
         * null check, so each id must exist in the row layout.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            totalPregnanciesTv = ListItemUtil.getTV(itemView, R.id.tv_total_pregnancies);
            parityTv = ListItemUtil.getTV(itemView, R.id.tv_parity);
            fullTermTv = ListItemUtil.getTV(itemView, R.id.tv_full_term);
            prematureTv = ListItemUtil.getTV(itemView, R.id.tv_premature);
            abInducedTv = ListItemUtil.getTV(itemView, R.id.tv_ab_induced);
            abSpontaneousTv = ListItemUtil.getTV(itemView, R.id.tv_ab_spontaneous);
            ectopicsTv = ListItemUtil.getTV(itemView, R.id.tv_ectopics);
            multipleBirthsTv = ListItemUtil.getTV(itemView, R.id.tv_multiple_births);
            stillBirthsTv = ListItemUtil.getTV(itemView, R.id.tv_still_births);
            cSectionTv = ListItemUtil.getTV(itemView, R.id.tv_c_section);
            livingTv = ListItemUtil.getTV(itemView, R.id.tv_living);
            commentsTv = ListItemUtil.getTV(itemView, R.id.tv_comments);

        }

    }

}
