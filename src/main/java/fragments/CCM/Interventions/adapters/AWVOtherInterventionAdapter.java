/*
 * Shows a list of "other intervention" groups, one row per AWVSummaryModel.OtherIntervention. Each
 * row's header is the group's ccmType, and its nested RecyclerView holds the group's
 * interventionData through AWVOtherInterventionSubDataAdapter. The row layout and the empty-text
 * handling are the same as in the education list, but this row has no date column. Each bind
 * either attaches a new sub-adapter and blanks the empty text, or sets the text to "Record doesn't
 * exist." when the list is not valid.
 */
package fragments.CCM.Interventions.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.AWV.wizard.models.AWVSummaryModel;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.LayoutUtil;
import util.utilities.Util;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;

public class AWVOtherInterventionAdapter extends RecyclerView.Adapter<AWVOtherInterventionAdapter.RowViewHolder> {
    private FragmentActivity mActivity;
    /**
     * Held by reference and read for each bind and for the item count; it must not be null.
     */
    private ArrayList<AWVSummaryModel.OtherIntervention> mDataList;

    public AWVOtherInterventionAdapter(FragmentActivity activity, ArrayList<AWVSummaryModel.OtherIntervention> mDataList) {
        this.mActivity = activity;
        this.mDataList = mDataList;
    }

    @Override
    public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutUtil.getLayoutInflater(mActivity).inflate(R.layout.awv_summary_sub_section_layout, parent, false);
        return new RowViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RowViewHolder rowViewHolder, int position) {
        // The local is named educationData but holds one other-intervention group; only its
        // ccmType and interventionData are read.
        AWVSummaryModel.OtherIntervention educationData = mDataList.get(position);
        rowViewHolder.tvSectionTitle.setText(educationData.ccmType);

        // Both branches set the empty text so a recycled row never keeps the message from its
        // previous group.
        if (Util.isValidList(educationData.interventionData)) {
            // The adapter left from the row's previous group is dropped before a new one is built
            // from this group's interventionData.
            rowViewHolder.sectionRecyclerView.setAdapter(null);
            AWVOtherInterventionSubDataAdapter subDataAdapter = new AWVOtherInterventionSubDataAdapter(mActivity, educationData.interventionData);
            rowViewHolder.sectionRecyclerView.setAdapter(subDataAdapter);
            RecyclerViewUtil.setRecyclerSetting(mActivity, rowViewHolder.sectionRecyclerView);
            Util.setListViewEmptyViewText(rowViewHolder.aQuery, "");
        } else {
            Util.setListViewEmptyViewText(rowViewHolder.aQuery, "Record doesn't exist.");
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }


    /**
     * Inner class so the constructor can use mActivity for the AQuery; it also finds the nested
     * list, the placeholder and the header once per row view.
     */
    class RowViewHolder extends RecyclerView.ViewHolder {
        View rowView;
        RecyclerView sectionRecyclerView;
        TextView emptyTv;
        TextView tvSectionTitle;
        AQuery aQuery;

        public RowViewHolder(View view) {
            super(view);
            aQuery = new AQuery(mActivity, view);
            // The nested list and its android.R.id.empty placeholder come from the AQuery over
            // this row's view, and the placeholder starts with the not-found message.
            sectionRecyclerView = RecyclerViewUtil.getRecyclerViewWithEmptyView(aQuery);
            Util.setListViewEmptyViewText(aQuery, "Record doesn't exist.");
            emptyTv = aQuery.id(android.R.id.empty).getTextView();
            tvSectionTitle = view.findViewById(R.id.tv_sub_section_header);
            emptyTv.setOnClickListener(null);
            rowView = view;
        }
    }
}
