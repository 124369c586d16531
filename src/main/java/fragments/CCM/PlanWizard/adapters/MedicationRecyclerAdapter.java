/*
 * Binds ERXMedication records to wizard medication rows, with two modes chosen by whether a goal
 * was passed in. Without a goal, rows support long-press, and the interventions button shows when
 * the medication has goal data. With a goal, that button is hidden and rows take a tap instead,
 * unless the medication is already linked to the goal; then a linked icon shows and both row
 * handlers are removed. Listeners come from setters and are read at bind time, and every attached
 * view carries its ERXMedication as the tag. populateItemData formats the prescription text lines
 * and toggles their visibility.
 */
package fragments.CCM.PlanWizard.adapters;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.CCM.goal.GoalUtil;
import fragments.eRx.models.ERXMedication;

import java.util.List;

import models.CCMGoalsModel;

import org.evsarix.carecinch.R;

import util.utilities.AdapterUtil;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.ERXUtils;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.Util;

public class MedicationRecyclerAdapter extends RecyclerView.Adapter<MedicationRecyclerAdapter.MedicationViewHolder>
{


    /**
     * Rows are read by position from this caller-supplied list; the item count comes from
     * AdapterUtil.
     */
    private List<ERXMedication> dataList;

    private FragmentActivity mContext;

    /**
     * Null means browse mode with long-press; non-null means linking mode with tap, and its id is
     * used for the linked check.
     */
    private CCMGoalsModel.CCMGoal mSelectedGoal;

    /**
     * Attached only in goal mode, on the row parent.
     */
    private View.OnClickListener itemClickListener;

    private View.OnClickListener interventionClickListener;

    /**
     * Attached only when no goal is selected.
     */
    private View.OnLongClickListener longClickListener;

    private View.OnClickListener educationClickListener;

    public MedicationRecyclerAdapter(FragmentActivity context, CCMGoalsModel.CCMGoal selectedGoal, List<ERXMedication> list)
    {

        this.dataList = list;
        this.mContext = context;
        this.mSelectedGoal = selectedGoal;

    }

    /**
     * Listener setters take effect on rows bound after the call, since onBindViewHolder reads the
     * fields each time.
     */
    public void setItemClickListener(View.OnClickListener itemClickListener)
    {
        this.itemClickListener = itemClickListener;
    }


    public void setInterventionClickListener(View.OnClickListener interventionClickListener)
    {
        this.interventionClickListener = interventionClickListener;
    }

    public void setEducationnClickListener(View.OnClickListener educationClickListener)
    {
        this.educationClickListener = educationClickListener;
    }

    public void setLongClickListener(View.OnLongClickListener longClickListener)
    {
        this.longClickListener = longClickListener;
    }


    @Override
    public MedicationViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {

        View v = LayoutUtil.getLayoutInflater(mContext).inflate(R.layout.wizard_medication_list_item, parent, false);

        MedicationViewHolder rcv = new MedicationViewHolder(v);

        return rcv;
    }

    @Override
    public void onBindViewHolder(MedicationViewHolder viewHolder, final int position)
    {


        ERXMedication model = dataList.get(position);

        populateItemData(viewHolder, model);

        // The intervention icon is set on every bind because holders are reused.
        viewHolder.btnInterventions.setImageResource(R.drawable.icon_list_intervention);

        // Shown only when goalData is non-empty; goal mode hides it again further down.
        if (model.goalData != null && !model.goalData.isEmpty()) {
            viewHolder.btnInterventions.setVisibility(View.VISIBLE);
        } else {
            viewHolder.btnInterventions.setVisibility(View.GONE);
        }


        if (interventionClickListener != null) {
            // The tag lets the shared listener find which medication was clicked.
            viewHolder.btnInterventions.setTag(model);
            viewHolder.btnInterventions.setOnClickListener(interventionClickListener);
        }



        // Listeners are cleared before being set because a recycled holder may still carry
        // handlers from a row bound in another state.
        viewHolder.erxItemParent.setOnLongClickListener(null);

        if (mSelectedGoal == null) {
            viewHolder.erxItemParent.setTag(model);

            if (longClickListener != null) {
                viewHolder.erxItemParent.setOnLongClickListener(longClickListener);
            }
        }


        viewHolder.erxItemParent.setOnClickListener(null);

        if (mSelectedGoal != null) {
            // In goal mode the interventions button is always hidden, whatever goalData holds.
            viewHolder.btnInterventions.setVisibility(View.GONE);

            if (itemClickListener != null)
            {
                viewHolder.erxItemParent.setTag(model);
                viewHolder.erxItemParent.setOnClickListener(itemClickListener);
            }
        }

        // Reset first so a recycled row does not keep a linked icon.
        viewHolder.linkedImgView.setVisibility(View.GONE);

        // Runs after both listener blocks, so a medication already linked to the selected goal
        // ends up showing the icon with no tap or long-press.
        if (mSelectedGoal != null && GoalUtil.isInterventionLinked(model.goalData, mSelectedGoal.id))
        {
            viewHolder.linkedImgView.setVisibility(View.VISIBLE);
            viewHolder.erxItemParent.setOnLongClickListener(null);
            viewHolder.erxItemParent.setOnClickListener(null);
        }


        // The education icon appears only when the RxNorm code passes isValidValues and a listener
        // has been set.
        viewHolder.imgViewEduction.setVisibility(View.GONE);
        if (TextUtils.isValidValues(model.rxnormDrugcode) && educationClickListener != null) {
            viewHolder.imgViewEduction.setVisibility(View.VISIBLE);
            viewHolder.imgViewEduction.setTag(model);
            viewHolder.imgViewEduction.setOnClickListener(educationClickListener);
        }

    }

    private void populateItemData(MedicationViewHolder itemHolder, ERXMedication childItem)
    {

        // The drug text is rendered through Html.fromHtml, so markup in it is interpreted rather
        // than shown literally.
        if (childItem.drug != null) {
            itemHolder.tvDrugName.setText(Html.fromHtml(TextUtils.getValidText(childItem.drug)));
        }


        // Hidden when the value is missing, empty, or equal to the server's empty-date constant;
        // otherwise it is converted from yyyy-MM-dd HH:mm:ss to MM/dd/yyyy.
        if (childItem.dateWritten != null && !childItem.dateWritten.isEmpty() && !childItem.dateWritten.equalsIgnoreCase(Constants.DEFAULT_SERVER_EMPTY_DATE)) {
            itemHolder.tvPresDateWritten.setVisibility(View.VISIBLE);
            itemHolder.tvPresDateWritten.setText(TextUtils.getDifferentFontText("Date: ", DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", childItem.dateWritten)));
        } else {
            itemHolder.tvPresDateWritten.setVisibility(View.GONE);
        }


        // Self-reported medications hide the substitution, supply and schedule lines.
        if (childItem.source != null && childItem.source.equalsIgnoreCase(ERXUtils.TYPE_SELF_REPORTED)) {
            itemHolder.tvSubstitution.setVisibility(View.GONE);
            itemHolder.tvSupply.setVisibility(View.GONE);
            itemHolder.tvSchedule.setVisibility(View.GONE);

        } else {
            itemHolder.tvSubstitution.setVisibility(View.VISIBLE);


            // A missing or empty value counts as false; Boolean.parseBoolean gives true only for
            // "true" in any case, which maps to "Allowed", and everything else shows "Not
            // Allowed".
            boolean isNoSubs = false;

            if (childItem.noSubstitutions != null && !childItem.noSubstitutions.isEmpty()) {
                isNoSubs = Boolean.parseBoolean(childItem.noSubstitutions);
            }

            if (isNoSubs) {
                itemHolder.tvSubstitution.setText(TextUtils.getDifferentFontText("Substitution: ", "Allowed"));
            } else {
                itemHolder.tvSubstitution.setText(TextUtils.getDifferentFontText("Substitution: ", "Not Allowed"));
            }


            itemHolder.tvSupply.setVisibility(View.GONE);

            // For example, daysSupply "30" shows "Supply: 30 Days".
            if (childItem.daysSupply != null && !childItem.daysSupply.isEmpty()) {
                itemHolder.tvSupply.setVisibility(View.VISIBLE);
                itemHolder.tvSupply.setText(TextUtils.getDifferentFontText("Supply: ", childItem.daysSupply + " Days"));
            }


            if (childItem.schedule != null && !childItem.schedule.isEmpty())
            {
                // The schedule is parsed to an int and passed to Util.convertToRoman; zero or
                // negative hides the line, and a null or empty schedule leaves its visibility
                // unchanged.
                int scheduleVal = TextUtils.getIntegerValue(childItem.schedule);
                if (scheduleVal > 0)
                {

                    itemHolder.tvSchedule.setVisibility(View.VISIBLE);
                    itemHolder.tvSchedule.setText( "Schedule: " + Util.convertToRoman(scheduleVal));
                } else
                {
                    itemHolder.tvSchedule.setVisibility(View.GONE);
                }
            }
        }


        // The sig joins note and additionalSig, for example "Take daily" and "With food" become
        // "Take daily. With food"; when the note already ends in ".", only a space is inserted.
        String sig = "";

        if (childItem.note != null && !childItem.note.isEmpty()) {
            sig = childItem.note;
        }

        if (childItem.additionalSig != null && !childItem.additionalSig.isEmpty()) {
            if (sig.isEmpty()) {
                sig = childItem.additionalSig;
            } else {
                if (sig.endsWith("."))
                    sig = sig + " " + childItem.additionalSig;
                else
                    sig = sig + ". " + childItem.additionalSig;
            }
        }

        itemHolder.tvNotes.setVisibility(View.GONE);

        if (!sig.isEmpty()) {
            itemHolder.tvNotes.setVisibility(View.VISIBLE);
            itemHolder.tvNotes.setText(TextUtils.getDifferentFontText("Sig: ", sig));
        }

        itemHolder.tvDispense.setVisibility(View.GONE);
        // Shown only when dispense parses to a float above zero, followed by its formatted units.
        if (Util.getFloatValue(childItem.dispense) > 0) {
            itemHolder.tvDispense.setVisibility(View.VISIBLE);
            itemHolder.tvDispense.setText(TextUtils.getDifferentFontText("Dispense: ", childItem.dispense + " " + TextUtils.getFormatText(childItem.dispenseUnits)));
        }

        itemHolder.tvRefills.setVisibility(View.GONE);
        // Hidden when refills is missing, empty or exactly "0".
        if (childItem.refills != null && !childItem.refills.isEmpty() && !childItem.refills.equalsIgnoreCase("0")) {
            itemHolder.tvRefills.setVisibility(View.VISIBLE);
            itemHolder.tvRefills.setText(TextUtils.getDifferentFontText("Refills: ", "" + childItem.refills));
        }


        String addedBy = "";

        if (TextUtils.isValidValues(childItem.updatedByName)) {
            addedBy = TextUtils.getFormatText(childItem.updatedByName);
        }

        // dateStr is either "name - date" or the date alone when no updater name is valid, with
        // updated reformatted to MM/dd/yyyy.
        String dateStr;
        if (childItem.updated != null && !childItem.updated.isEmpty())
        {
            if (addedBy.isEmpty())
            {
                dateStr = DateTimeUtil.getSimpleFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", childItem.updated);
            } else
            {
                dateStr = addedBy + " - " + DateTimeUtil.getSimpleFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", childItem.updated);
            }
        }

        // The added-by line is hidden for every row.
        itemHolder.tvAddedBy.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return AdapterUtil.getItemCount(dataList);
    }

    /**
     * Looks up each row's views once, when the row is inflated, so binding does not repeat
     * findViewById.
     */
    class MedicationViewHolder extends RecyclerView.ViewHolder {

        TextView tvDispense;
        TextView tvDrugName;
        TextView tvSchedule;
        TextView tvSupply;
        TextView tvRefills;
        TextView tvSubstitution;
        TextView tvNotes;
        TextView tvPharmacyName;
        TextView tvPharmacyNotes;
        TextView tvPresDateWritten;
        TextView tvAddedBy;
        TextView tvPharmacyAddress;
        TextView tvPharmacyPhone;
        TextView tvPharmacyFax;
        ImageView linkedImgView;

        LinearLayout erxItemParent;

        ImageView btnInterventions;

        ImageView imgViewEduction;


        MedicationViewHolder(View itemView) {
            super(itemView);

            tvDispense = (TextView) itemView.findViewById(R.id.tvDispense);
            // The drug name field is bound to the tvDisplayName id in the layout.
            tvDrugName = (TextView) itemView.findViewById(R.id.tvDisplayName);
            tvSchedule = (TextView) itemView.findViewById(R.id.tvSchedule);
            tvSupply = (TextView) itemView.findViewById(R.id.tvSupply);
            tvRefills = (TextView) itemView.findViewById(R.id.tvRefills);
            tvSubstitution = (TextView) itemView.findViewById(R.id.tvSubstitution);
            tvNotes = (TextView) itemView.findViewById(R.id.tvNotes);
            tvPharmacyName = (TextView) itemView.findViewById(R.id.tvPharmacyName);
            tvPharmacyNotes = (TextView) itemView.findViewById(R.id.tvPharmacyNotes);
            tvPresDateWritten = (TextView) itemView.findViewById(R.id.tvPresDateWritten);
            tvAddedBy = (TextView) itemView.findViewById(R.id.tvAddedBy);
            tvPharmacyAddress = (TextView) itemView.findViewById(R.id.tvPharmacyAddress);
            tvPharmacyPhone = (TextView) itemView.findViewById(R.id.tvPharmacyPhone);
            tvPharmacyFax = (TextView) itemView.findViewById(R.id.tvPharmacyFax);

            erxItemParent = (LinearLayout) itemView.findViewById(R.id.erxItemParent);

            btnInterventions = (ImageView) itemView.findViewById(R.id.btnIntervention);

            linkedImgView=(ImageView)itemView.findViewById(R.id.linkedImgView);

            imgViewEduction = (ImageView) itemView.findViewById(R.id.imgViewEduction);

        }

    }
}
