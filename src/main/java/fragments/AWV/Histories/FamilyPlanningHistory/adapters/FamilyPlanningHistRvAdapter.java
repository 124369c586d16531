/*
 * Binds each family-planning history record to one list row in a RecyclerView. onCreateViewHolder
 * inflates the shared row layout, and ViewHolder looks up every label TextView once.
 * onBindViewHolder then reads the record's LegacyHistory.jsonData and writes each answer into its
 * view through TextUtils.setItemLabelText as a label and value. The adapter reads the list passed
 * to its constructor directly, so row count and contents follow that list as it is when the layout
 * manager asks.
 */
package fragments.AWV.Histories.FamilyPlanningHistory.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.AWV.Histories.FamilyPlanningHistory.models.FamilyPlanningHistoryModel;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListItemUtil;

public class FamilyPlanningHistRvAdapter extends RecyclerView.Adapter<FamilyPlanningHistRvAdapter.ViewHolder> {
    private FragmentActivity mActivity;
    private ArrayList<FamilyPlanningHistoryModel.Data> mDataList;

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list show up
     * through getItemCount and getItem.
     */
    public FamilyPlanningHistRvAdapter(FragmentActivity mActivity, ArrayList<FamilyPlanningHistoryModel.Data> myDataset) {
        this.mActivity = mActivity;
        this.mDataList = myDataset;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public FamilyPlanningHistRvAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        //Common view holder
        View v = LayoutUtil.getLayoutInflater(mActivity).inflate(R.layout.family_planning_list_item, parent, false);
        // The holder finds every TextView once here, so binding does no view lookups.
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        FamilyPlanningHistoryModel.Data item = getItem(position);
        // Rows whose record or LegacyHistory is null, or whose jsonData is null, get no text
        // written by this method.
        if (item != null && item.legacyHistory != null) {

            if (item.legacyHistory.jsonData != null) {
                FamilyPlanningHistoryModel.JsonData object = item.legacyHistory.jsonData;

                // Each call pairs a holder view with its layout id, a fixed label and the server
                // value, for example "Children: " followed by the children-count answer.
                TextUtils.setItemLabelText(holder.addedDateTv, R.id.tv_added_date, "Added Date: ", object.updated);
                TextUtils.setItemLabelText(holder.childPlanTv, R.id.tv_child_plan, "Child Plan Next Year: ", object.childWhitInNextYear);
                TextUtils.setItemLabelText(holder.birConMethTv, R.id.tv_birth_control_method, "Primary Birth Control Method: ", object.primaryMethodOfBirthControl);
                TextUtils.setItemLabelText(holder.childrenTv, R.id.tv_children, "Children: ", object.howManyChildrenDoYouHave);
                TextUtils.setItemLabelText(holder.sexPartTv, R.id.tv_sex_partners, "Sexual Partners Past Year: ", object.sexualPartnersPastYear);
                TextUtils.setItemLabelText(holder.condomTv, R.id.tv_ever_use_condom, "Ever Use Condoms: ", object.everUseCondoms);
                TextUtils.setItemLabelText(holder.lastUnProTv, R.id.tv_last_unprotected, "Last Unprotected Sexual Encounter: ", object.lastUnprotectedSexualEncounter);
                TextUtils.setItemLabelText(holder.sexActiveTv, R.id.tv_sex_active, "Sexually Active: ", object.sexuallyActive);
                TextUtils.setItemLabelText(holder.sexWithAnyTv, R.id.tv_sex_with_any, "Sex With Any: ", object.sexWithAny);
                TextUtils.setItemLabelText(holder.everHadSexTv, R.id.tv_ever_had_sex, "Ever Had Sex: ", object.everHadSex);
                // This call passes no view id, unlike the others, and turns the sex-type array
                // into one comma-separated string before display.
                TextUtils.setItemLabelText(holder.sexTypesTv, "Sex Types: ", TextUtils.getCommaSepStrFArray(object.sexTypes));
                TextUtils.setItemLabelText(holder.concPregTv, R.id.tv_conc_pregnant, "Concerned About Getting Pregnant: ", object.concernedAboutGettingPregnant);
                TextUtils.setItemLabelText(holder.everStdTv, R.id.tv_ever_std, "Ever Had a STD/STI: ", object.everHadStdSti);
                // The STD list is joined the same way as the sex types, so several answers share a
                // single line.
                TextUtils.setItemLabelText(holder.stdDetailTv, R.id.tv_stds, "STDs: ", TextUtils.getCommaSepStrFArray(object.hadStds));

            }
        }
    }


    //================================================= Adapter Utility Methods Start =======================================================//

    private FamilyPlanningHistoryModel.Data getItem(int position) {
        // Indexes the backing list directly; position comes from the layout manager and stays
        // below getItemCount.
        return mDataList.get(position);
    }

    @Override
    public int getItemCount() {
        // The row count is the current size of the shared list.
        return mDataList.size();
    }

    /**
     * Holds the row's label views, found by id from the inflated family_planning_list_item layout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvMsgTxt;
        TextView addedDateTv;
        TextView childPlanTv;
        TextView birConMethTv;
        TextView childrenTv;
        TextView sexPartTv;
        TextView condomTv;
        TextView lastUnProTv;
        TextView concPregTv;

        TextView sexActiveTv;
        TextView sexWithAnyTv;
        TextView everHadSexTv;
        TextView sexTypesTv;
        TextView everStdTv;
        TextView stdDetailTv;


        public ViewHolder(View itemView) {
            super(itemView);

            addedDateTv = ListItemUtil.getTV(itemView, R.id.tv_added_date);
            childPlanTv = ListItemUtil.getTV(itemView, R.id.tv_child_plan);
            birConMethTv = ListItemUtil.getTV(itemView, R.id.tv_birth_control_method);
            childrenTv = ListItemUtil.getTV(itemView, R.id.tv_children);
            sexPartTv = ListItemUtil.getTV(itemView, R.id.tv_sex_partners);
            condomTv = ListItemUtil.getTV(itemView, R.id.tv_ever_use_condom);
            lastUnProTv = ListItemUtil.getTV(itemView, R.id.tv_last_unprotected);
            concPregTv = ListItemUtil.getTV(itemView, R.id.tv_conc_pregnant);

            sexActiveTv = ListItemUtil.getTV(itemView, R.id.tv_sex_active);
            sexWithAnyTv = ListItemUtil.getTV(itemView, R.id.tv_sex_with_any);
            everHadSexTv = ListItemUtil.getTV(itemView, R.id.tv_ever_had_sex);
            // Every other field is bound with its own id; sexTypesTv is the one field whose
            // setItemLabelText call passes no id.
            sexTypesTv = ListItemUtil.getTV(itemView, R.id.tv_sex_types);
            everStdTv = ListItemUtil.getTV(itemView, R.id.tv_ever_std);
            stdDetailTv = ListItemUtil.getTV(itemView, R.id.tv_stds);

        }
    }

    //================================================= Adapter Utility Methods End =======================================================//


}
