/*
 * Binds a list of goals to RecyclerView rows, one goal per row, and tracks which goals the user
 * has ticked. onCreateViewHolder inflates the row layout, and ListViewHolder looks up its views
 * once. onBindViewHolder then fills each field from the goal and hides any field whose data is
 * missing or unusable. Selection lives in each goal's isChecked flag, which the caller that passed
 * in the list also sees. getSelectedIds reads that selection back and selectAllItem sets it in
 * bulk. Checkbox taps and long presses are reported to the one OnItemChangeListener, if one has
 * been set.
 */
package fragments.encounter.providerNote.goal.adapter;

import static activities.BaseActivity.replaceFragmentByTag;
import static util.utilities.DateTimeUtil.getFormattedDate;
import static util.utilities.FlowLayoutUtil.getFlowLayoutView;
import static util.utilities.LayoutUtil.getLayoutInflater;
import static util.utilities.TextUtils.capitalizeFirstLetterOfEachWord;
import static util.utilities.TextUtils.getDifferentFontText;
import static util.utilities.TextUtils.getFormatText;
import static util.utilities.TextUtils.isNotPositiveDouble;
import static util.utilities.TextUtils.isValidValues;
import static util.utilities.TextUtils.removeDecimalExtra;
import static util.utilities.listAdapterUtil.ListItemUtil.getImgV;
import static util.utilities.listAdapterUtil.ListItemUtil.getLinearLayout;
import static util.utilities.listAdapterUtil.ListItemUtil.getTV;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.lankton.flowlayout.FlowLayout;

import fragments.AWV.Histories.FamilyHistory.model.IcdCodeSearchModel;
import fragments.CCM.goal.GoalInterventionFragment;
import fragments.encounter.providerNote.EncOpenFormNew;
import fragments.encounter.providerNote.goal.interfaces.OnItemChangeListener;

import java.util.ArrayList;

import models.CCMGoalsModel;
import models.CCMGoalsModel.CCMGoal;

import org.evsarix.carecinch.R;

import util.utilities.AdapterUtil;
import util.utilities.BarrierUtil;
import util.utilities.DialogUtil;
import util.utilities.FlowLayoutUtil;

public class GoalsListAdapter extends RecyclerView.Adapter<GoalsListAdapter.ListViewHolder> {
    /**
     * The list is the caller's own object, held by reference, so selection flags written here are
     * visible to the caller and the reverse.
     */
    private ArrayList<CCMGoal> dataList;
    private FragmentActivity mContext;
    /**
     * Optional callback; every use is null-checked, so with no listener, taps only update the
     * goal's flag.
     */
    private OnItemChangeListener mOnItemChangeListener;

    public GoalsListAdapter(FragmentActivity context, ArrayList<CCMGoal> data) {
        this.dataList = data;
        this.mContext = context;
    }


    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = getLayoutInflater(mContext).inflate(R.layout.ccm_goal_item, parent, false);
        return new ListViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ListViewHolder holder, int position) {
        // Holders are recycled, so each optional view is first set GONE and shown again only when
        // this goal has data for it; otherwise a previous row's content would show through.
        CCMGoal dto = dataList.get(position);


        FlowLayoutUtil.setHealthConditions(getActivity(), holder.flowLayout, dto.associatedConditionsList);

        holder.tvVitalName.setVisibility(View.GONE);
        // The vital name is shown only for goals whose type is "Vitals", compared without regard
        // to case, and that also have a valid vital name.
        if (isValidValues(dto.vitalName) && "Vitals".equalsIgnoreCase(dto.goalType)) {
            holder.tvVitalName.setVisibility(View.VISIBLE);
            holder.tvVitalName.setText(getDifferentFontText("Vital Name: ", dto.vitalName));
        }

        holder.tvCurrentVal.setVisibility(View.GONE);
        if (!isNotPositiveDouble(dto.currentValue)) {
            String unit = "" + dto.valueUnit;
            holder.tvCurrentVal.setVisibility(View.VISIBLE);
            holder.tvCurrentVal.setText(getDifferentFontText("Current Value: ", removeDecimalExtra(dto.currentValue) + " " + unit));
        }

        holder.tvTargetVal.setVisibility(View.GONE);
        // The target line needs both a valid condition and a target value that isNotPositiveDouble
        // rejects; the second target value is optional.
        if (isValidValues(dto.targetValueCondition) && !isNotPositiveDouble(dto.targetValue)) {
            String unit = "";
            // The text is built as condition, space, value, then " & " and the second value if
            // present; for example the condition ">", values 5 and 9 and unit U give "> 5 & 9 U".
            String targetVal = dto.targetValueCondition + " " + removeDecimalExtra(dto.targetValue);
            if (!isNotPositiveDouble(dto.targetValue1)) {
                targetVal = targetVal + " & " + removeDecimalExtra(dto.targetValue1);
            }
            // unit starts empty, so this adds the single space that separates the last value from
            // the unit.
            unit = unit + " " + dto.valueUnit;

            holder.tvTargetVal.setVisibility(View.VISIBLE);
            holder.tvTargetVal.setText(getDifferentFontText("Target Value: ", targetVal + unit));
        } else {
            holder.tvTargetVal.setVisibility(View.GONE);
        }

        holder.imgInterventions.setVisibility(View.GONE);
        if (CCMGoalsModel.getInstance().isValidIntervention(dto)) {
            holder.imgInterventions.setVisibility(View.VISIBLE);
        }

        holder.imgInterventions.setVisibility(View.GONE);
        // The check is repeated at click time, so a tap opens GoalInterventionFragment with this
        // goal's interventions and id only while the goal still has valid interventions.
        holder.imgInterventions.setOnClickListener(view -> {
            if (CCMGoalsModel.getInstance().isValidIntervention(dto)) {
                replaceFragmentByTag(getActivity(), GoalInterventionFragment
                        .newInstance(dto.interventions, dto.id));
            }
        });


        holder.tvType.setVisibility(View.GONE);
        if (isValidValues(dto.goalType)) {
            holder.tvType.setText(dto.goalType);
            holder.tvType.setVisibility(View.VISIBLE);
        }

        holder.tvTitle.setVisibility(View.GONE);
        if (isValidValues(dto.goals)) {
            holder.tvTitle.setVisibility(View.VISIBLE);
            holder.tvTitle.setText(capitalizeFirstLetterOfEachWord(dto.goals));
        }

        holder.goalDateTv.setVisibility(View.GONE);
        if (isValidValues(dto.due_date)) {
            // The due date is converted from yyyy-MM-dd to MM/dd/yyyy; if the conversion returns
            // an empty string, the date row stays hidden.
            String dueDate = getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", dto.due_date);
            if (!dueDate.isEmpty()) {
                holder.goalDateTv.setText(getDifferentFontText("Goal Date: ", dueDate));
                holder.goalDateTv.setVisibility(View.VISIBLE);
            }
        }

        holder.llPotentialBarrier.setVisibility(View.GONE);
        if (isValidValues(dto.potential_barrier_name)) {
            holder.llPotentialBarrier.setVisibility(View.VISIBLE);
            holder.tvPotentialBarrier.setText(BarrierUtil.getBarrierText(dto.potential_barrier_name));
        }

        holder.llLabCode.setVisibility(View.GONE);
        if (CCMGoalsModel.getInstance().isValidLabCodeData(dto)) {
            holder.llLabCode.setVisibility(View.VISIBLE);
            String labCodeText = "";
            // Each lab code gets its own line prefixed with "— ", so codes A and B become "— A", a
            // line break, then "— B".
            for (IcdCodeSearchModel diagnosisCode : dto.goalLabCodes) {
                if (labCodeText.isEmpty()) {
                    labCodeText = "— " + diagnosisCode.code;
                } else {
                    labCodeText = labCodeText + "\n— " + diagnosisCode.code;
                }
            }
            holder.tvLabCode.setText(labCodeText);
        }

        holder.tvProgressPercentage.setVisibility(View.GONE);
        if (isValidValues(dto.completed)) {
            holder.tvProgressPercentage.setText(getDifferentFontText("Progress: ", dto.completed + "%"));
            // This is an exact string match, so only the text "100" adds the approved icon at the
            // right end of the progress text.
            if (dto.completed.equalsIgnoreCase("100"))
                holder.tvProgressPercentage.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.approved, 0);
            holder.tvProgressPercentage.setVisibility(View.VISIBLE);
        }

        holder.commentsImgView.setVisibility(View.GONE);
        if (!getFormatText(dto.progressComments).isEmpty()) {
            holder.commentsImgView.setVisibility(View.VISIBLE);
            // The old listener is cleared and a new one bound, so the dialog always shows this
            // row's comments and not those of a goal that used the recycled holder before.
            holder.commentsImgView.setOnClickListener(null);
            holder.commentsImgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!getFormatText(dto.progressComments).isEmpty()) {
                        DialogUtil.showInformationDialog(getActivity(), "Comments", dto.progressComments, null);
                    }
                }
            });
        }

        holder.tvUpdatedName.setVisibility(View.GONE);
        if (dto.updated != null && !dto.updated.isEmpty()) {
            holder.tvUpdatedName.setVisibility(View.VISIBLE);
            String updatedDate = getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", dto.updated);
            holder.tvUpdatedName.setText(dto.updated_by_name + " - " + updatedDate);
        }


        // Listeners from the previous binding are cleared before the new ones are attached below.
        holder.itemView.setOnLongClickListener(null);
        holder.itemView.setOnClickListener(null);

        holder.linkedImgView.setVisibility(View.GONE);
        holder.linkedImgView.setOnClickListener(null);

        holder.chkSelect.setChecked(dto.isChecked);
        // The checkbox's new state is written back into the goal, every row is rebound, and then
        // the listener gets the goal id and state.
        holder.chkSelect.setOnClickListener(view -> {
            dto.isChecked = holder.chkSelect.isChecked();
            notifyDataSetChanged();
            if (mOnItemChangeListener != null) {
                mOnItemChangeListener.onItemChecked(dto.id, dto.isChecked);
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnItemChangeListener != null) {
                    mOnItemChangeListener.onItemLongClickListener(dto);
                }
                // Returning true consumes the long press, so no ordinary click is delivered after
                // it.
                return true;
            }
        });


    }

    private FragmentActivity getActivity() {
        return mContext;
    }


    @Override
    public int getItemCount() {
        return AdapterUtil.getItemCount(dataList);
    }

    /**
     * Collects the ids of ticked goals in list order; if none are ticked, the result is an empty
     * array.
     */
    public String[] getSelectedIds() {
        ArrayList<String> arrayList = new ArrayList<>();
        for (CCMGoal goal : dataList) {
            if (goal.isChecked) {
                arrayList.add(goal.id);
            }
        }
        String[] idArray = arrayList.toArray(new String[arrayList.size()]);
        return idArray;
    }

    /**
     * Sets every goal's flag and also passes each id and state to EncOpenFormNew.setNewId; the
     * listener is not called here, unlike a single checkbox tap.
     */
    public void selectAllItem(boolean isChecked) {
        for (CCMGoal goal : dataList) {
            goal.isChecked = isChecked;
            EncOpenFormNew.getInstance().setNewId(goal.id, isChecked);
        }
        notifyDataSetChanged();
    }

    /**
     * Only one listener is kept; a later call replaces it, and passing null turns off the
     * callbacks.
     */
    public void setOnItemCheckedListener(OnItemChangeListener listener) {
        this.mOnItemChangeListener = listener;
    }

    /**
     * Looks up the row's views once when the holder is created, so binding does not search the
     * layout again.
     */
    public class ListViewHolder extends RecyclerView.ViewHolder {
        CheckBox chkSelect;
        TextView tvType;
        TextView tvTitle;
        TextView tvVitalName;
        TextView tvCurrentVal;
        TextView tvTargetVal;
        TextView tvUpdatedName;
        TextView tvPotentialBarrier;
        LinearLayout llPotentialBarrier;
        TextView tvLabCode;

        TextView tvProgressPercentage;
        LinearLayout llLabCode;
        TextView goalDateTv;
        LinearLayout llProgressPercentage;

        FlowLayout flowLayout;
        ImageView imgInterventions;
        ImageView commentsImgView;
        ImageView linkedImgView;

        public ListViewHolder(View rowView) {
            super(rowView);
            chkSelect = rowView.findViewById(R.id.chk_goals);
            tvType = getTV(rowView, R.id.tv_type);
            tvTitle = getTV(rowView, R.id.tvTitle);
            tvVitalName = getTV(rowView, R.id.tvVitalName);
            tvCurrentVal = getTV(rowView, R.id.tvCurrentVal);
            tvTargetVal = getTV(rowView, R.id.tvTargetVal);
            tvUpdatedName = getTV(rowView, R.id.tvUpdatedName);
            tvPotentialBarrier = getTV(rowView, R.id.potentialBarrierText);
            llPotentialBarrier = getLinearLayout(rowView, R.id.potentialBarrierLL);
            tvLabCode = getTV(rowView, R.id.labCodesText);

            tvProgressPercentage = getTV(rowView, R.id.tvProgressPercentage);
            llLabCode = getLinearLayout(rowView, R.id.labCodesLL);
            goalDateTv = getTV(rowView, R.id.goalDate);
            llProgressPercentage = getLinearLayout(rowView, R.id.llProgressPercentage);

            // These two start visible; binding still hides tvType when the goal has no valid type.
            chkSelect.setVisibility(View.VISIBLE);
            tvType.setVisibility(View.VISIBLE);

            flowLayout = getFlowLayoutView(rowView);
            imgInterventions = getImgV(rowView, R.id.btnIntervention);
            commentsImgView = getImgV(rowView, R.id.commentsImgView);
            linkedImgView = getImgV(rowView, R.id.linkedImgView);
        }
    }


    /**
     * Returns the live list, so changes made through it need a notify call before they appear on
     * screen.
     */
    public ArrayList<CCMGoal> getDataList() {
        return dataList;
    }


}
