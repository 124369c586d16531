/*
 * Shows a list of education records, one row each. A row shows the record's ordering provider name
 * and its display date, and holds a nested RecyclerView filled by AWVEducationSubDataAdapter with
 * that record's educationData entries. Each row holder finds its nested list and empty-text view
 * once through AQuery when it is created. Each bind then either attaches a new sub-adapter and
 * blanks the empty text, or sets the empty text to "Record doesn't exist." when the record's list
 * is not valid.
 */
package fragments.CCM.Interventions.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.CCM.Interventions.models.CCMEducation;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.DateTimeUtil;
import util.utilities.LayoutUtil;
import util.utilities.Util;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;

public class AWVEducationAdapter extends RecyclerView.Adapter<AWVEducationAdapter.RowViewHolder> {
    private FragmentActivity mActivity;
    /**
     * Kept by reference; getItemCount and onBindViewHolder read it directly, so it must not be
     * null.
     */
    private ArrayList<CCMEducation> mDataList;

    public AWVEducationAdapter(FragmentActivity activity, ArrayList<CCMEducation> mDataList) {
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
        // Rows are recycled, so every field this row shows is set again for each position.
        CCMEducation educationData = mDataList.get(position);
        rowViewHolder.tvSectionTitle.setText(educationData.orderingProviderName);
        rowViewHolder.tvSectionRight.setText(DateTimeUtil.getDisplayDate(educationData.dateTime));

        // Both branches set the empty text because a recycled row may still show the text from its
        // previous position.
        if (Util.isValidList(educationData.educationData)) {
            // The adapter left from the row's previous position is dropped before the new
            // sub-adapter for this record is attached.
            rowViewHolder.sectionRecyclerView.setAdapter(null);
            AWVEducationSubDataAdapter educationSubDataAdapter = new AWVEducationSubDataAdapter(mActivity, educationData.educationData);
            rowViewHolder.sectionRecyclerView.setAdapter(educationSubDataAdapter);
            // The nested list's settings are applied after its adapter is set, on each bind,
            // through the shared RecyclerView helper.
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
     * Declared as an inner class so its constructor can reach mActivity when it builds the AQuery
     * for the row.
     */
    class RowViewHolder extends RecyclerView.ViewHolder {
        View rowView;
        RecyclerView sectionRecyclerView;
        TextView emptyTv;
        TextView tvSectionTitle;
        TextView tvSectionRight;
        AQuery aQuery;

        public RowViewHolder(View view) {
            super(view);
            aQuery = new AQuery(mActivity, view);

            // The nested RecyclerView and its empty view are found through the AQuery over this
            // row's view, so each row has its own nested list.
            sectionRecyclerView = RecyclerViewUtil.getRecyclerViewWithEmptyView(aQuery);
            Util.setListViewEmptyViewText(aQuery, "Record doesn't exist.");
            // android.R.id.empty is the placeholder TextView in the inflated sub-section layout;
            // its default text is set just above.
            emptyTv = aQuery.id(android.R.id.empty).getTextView();

            tvSectionTitle = view.findViewById(R.id.tv_sub_section_header);
            tvSectionRight = view.findViewById(R.id.tv_sub_section_date);

            // Clears any click listener on the placeholder text.
            emptyTv.setOnClickListener(null);
            rowView = view;
        }
    }
}
