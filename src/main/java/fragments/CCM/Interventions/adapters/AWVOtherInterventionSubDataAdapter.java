/*
 * Fills the nested list inside a row built by AWVOtherInterventionAdapter, one
 * ccm_other_intervention_item view per CCMOtherIntervention. Each bind lays out the item's health
 * conditions as chips in a FlowLayout. It also sets the title to the item's details, capitalized.
 * When the item has a valid created value, a second line shows the creator's name and the created
 * date turned from yyyy-MM-dd into MM/dd/yyyy; otherwise that line is hidden.
 */
package fragments.CCM.Interventions.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.lankton.flowlayout.FlowLayout;

import fragments.CCM.Interventions.models.CCMOtherIntervention;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.DateTimeUtil;
import util.utilities.FlowLayoutUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;

public class AWVOtherInterventionSubDataAdapter extends RecyclerView.Adapter<AWVOtherInterventionSubDataAdapter.RowViewHolder> {
    private FragmentActivity mActivity;
    /**
     * Held by reference from the parent row; getItemCount reads its size.
     */
    private ArrayList<CCMOtherIntervention> mDataList;

    public AWVOtherInterventionSubDataAdapter(FragmentActivity activity, ArrayList<CCMOtherIntervention> mDataList) {
        this.mActivity = activity;
        this.mDataList = mDataList;
    }

    @Override
    public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutUtil.getLayoutInflater(mActivity).inflate(R.layout.ccm_other_intervention_item, parent, false);
        return new RowViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RowViewHolder childViewHolder, int position) {
        CCMOtherIntervention interventionData = mDataList.get(position);
        // The item's healthData is handed to FlowLayoutUtil, which fills this row's flow layout.
        FlowLayoutUtil.setHealthConditions(mActivity, childViewHolder.flowLayout, interventionData.healthData);

        // Defaults to empty so a recycled row's title is cleared when this item has no valid
        // details.
        String details = "";
        if (TextUtils.isValidValues(interventionData.details))
            details = TextUtils.capitalizeFirstLetterOfEachWord(interventionData.details);

        childViewHolder.tvTitle.setText(details);
        // Hidden first and shown again only for a valid created value, so a recycled row never
        // keeps an earlier creator line.
        childViewHolder.tvUpdatedName.setVisibility(View.GONE);
        if (TextUtils.isValidValues(interventionData.created)) {
            childViewHolder.tvUpdatedName.setVisibility(View.VISIBLE);
            // Reformats the created value from the yyyy-MM-dd pattern to MM/dd/yyyy through
            // DateTimeUtil; only the created value is checked before this call.
            String date = DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", interventionData.created);
            // The line reads as the creator name, then " - ", then the reformatted date;
            // created_by_name is joined as it is, without its own check.
            childViewHolder.tvUpdatedName.setText(interventionData.created_by_name + " - " + date);
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }


    class RowViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvUpdatedName;
        public FlowLayout flowLayout;
        ImageView btnInterventions, linkedImgView;

        public RowViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tvTitle);
            tvUpdatedName = view.findViewById(R.id.tvUpdatedName);
            flowLayout = FlowLayoutUtil.getFlowLayoutView(view);
            btnInterventions = view.findViewById(R.id.btnIntervention);
            linkedImgView = view.findViewById(R.id.linkedImgView);
        }
    }
}
