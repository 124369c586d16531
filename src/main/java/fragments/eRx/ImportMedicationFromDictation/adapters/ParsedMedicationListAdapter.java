/*
 * Shows parsed medications as rows with a selection checkbox, an attribute summary, a past/current
 * radio group and an edit icon. What the rows show and allow depends on two constructor inputs:
 * whether the navigation direction is the provider-note flow, and the mIsActive flag. Checkbox
 * changes go to the row's model and, by flow, to the ParseDataListModel or
 * ImportParsedMedicationModel singleton entry at the same position, so those singletons must hold
 * their medications in the same order as this list. getSelectedIds collects the ids of checked
 * rows. A discontinue dialog calls ERXService, and its callback removes the chosen medication from
 * the list when the general response code is "0".
 */
package fragments.eRx.ImportMedicationFromDictation.adapters;

import android.app.AlertDialog;
import android.app.Dialog;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.eRx.ImportMedicationFromDictation.interfaces.ParsedMedProblemClick;
import fragments.eRx.ImportMedicationFromDictation.models.ImportParsedMedicationModel;
import fragments.eRx.ImportMedicationFromDictation.models.ParsedMedicationModel;
import fragments.encounter.EncounterUtil;
import fragments.encounter.providerNote.models.ParseDataListModel;

import java.util.ArrayList;
import java.util.List;

import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.ERXService;

import util.utilities.AdapterUtil;
import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.NumberUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;

public class ParsedMedicationListAdapter extends RecyclerView.Adapter<ParsedMedicationListAdapter.ListViewHolder> {

    /**
     * Toasted when, in the provider-note flow with mIsActive false, the user checks a medication
     * whose dsMatched is not true.
     */
    public static final String MAP_MED_MSG = "Please map the medication before select";
    private FragmentActivity mContext;
    private ArrayList<ParsedMedicationModel> dataList;
    private ParsedMedProblemClick mOnClickListener;
    /**
     * Must be non-null, since isFromProviderNote calls equalsIgnoreCase on it.
     */
    private String mNavigationDirection;
    /**
     * When true the edit icon is hidden and edit clicks are ignored; when false, unmatched names
     * turn red and the checkbox follows isDeleted instead of isChecked.
     */
    private boolean mIsActive;
    /**
     * Set when the user confirms a discontinue, then read in onDiscontinuedCallBack to remove that
     * entry.
     */
    private ParsedMedicationModel mSelectedMed;

    public void setOnClickListener(ParsedMedProblemClick onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    public ParsedMedicationListAdapter(FragmentActivity context, String navigationDirection, ArrayList<ParsedMedicationModel> dataList, boolean isActive) {
        this.dataList = dataList;
        mContext = context;
        mNavigationDirection = navigationDirection;
        mIsActive = isActive;
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutUtil.getLayoutInflater(mContext).inflate(R.layout.parsed_medication_list_item, parent, false);
        return new ListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ListViewHolder holder, final int position) {
        final ParsedMedicationModel med = this.dataList.get(position);

        // Both views are reset to visible first because holders are recycled; the later branches
        // hide them again where needed.
        holder.chkSelectMedication.setVisibility(View.VISIBLE);
        holder.medStatusRg.setVisibility(View.VISIBLE);
        if (isFromProviderNote() && mIsActive) {
            holder.medStatusRg.setVisibility(View.GONE);
        }

        // In either mode a row is checked only if dsMatched reads true; for example, dsMatched
        // "false" leaves the box unchecked whatever isChecked or isDeleted hold.
        if (!mIsActive) {
            holder.chkSelectMedication.setChecked(TextUtils.getBoolFromStr(med.dsMatched) && !med.isDeleted);
        } else {
            holder.chkSelectMedication.setChecked(TextUtils.getBoolFromStr(med.dsMatched) && med.isChecked);
        }

        // The listener reads the box state after the click has toggled it.
        holder.chkSelectMedication.setOnClickListener(v -> {
            boolean isChecked = holder.chkSelectMedication.isChecked();
            if (isFromProviderNote()) {
                // Checking an unmatched medication is undone by restoring the box to
                // med.isChecked, so the stored state does not change.
                if (!mIsActive && !TextUtils.getBoolFromStr(med.dsMatched) && isChecked) {
                    holder.chkSelectMedication.setChecked(med.isChecked);
                    ToastUtil.getInstance().showToastMsg(mContext, MAP_MED_MSG);
                } else {
                    // isChecked and isDeleted are always written as opposites.
                    med.isChecked = isChecked;
                    med.isDeleted = !isChecked;
                    if (!mIsActive) {
                        // Mirrors the change into the singleton by adapter position, which holds
                        // only while both lists share the same order.
                        ParseDataListModel.getInstance().getMedication(position).isChecked = isChecked;
                        ParseDataListModel.getInstance().getMedication(position).isDeleted = !isChecked;
                    }
                }
            } else {
                // Outside the provider-note flow only the singleton entry at this position is
                // written; the row's own med object is not updated here.
                ImportParsedMedicationModel.getInstance().getMedication(position).isChecked = isChecked;
            }
        });

        holder.tvName.setText(Html.fromHtml(TextUtils.getValidText(med.name)));
        // The colour is reset to black on every bind so a recycled row that was red does not stay
        // red.
        holder.tvName.setTextColor(ContextCompat.getColor(mContext, com.zaltero.sdk.R.color.black));

        if (!mIsActive) {
            if (!TextUtils.getBoolFromStr(med.dsMatched))
                holder.tvName.setTextColor(ContextCompat.getColor(mContext, com.zaltero.sdk.R.color.red));
        }
        holder.itemView.setTag(med);

        // Each valid attribute is added through concatString, one per line, in the fixed order
        // Strength, Prescribed Date, Days Supply, Frequency, Refill, Route, Sig; with only
        // strength and refills set, the text has two lines.
        String medAttr = "";

        if (TextUtils.isValidValues(med.strength)) {
            medAttr = concatString(medAttr, "Strength", med.strength);
        }

        if (TextUtils.isValidValues(med.dateWritten)) {
            String dateWritten = TextUtils.getValidText(med.dateWritten);
            if (TextUtils.isValidValues(dateWritten))
                dateWritten = DateTimeUtil.getDisplayDateF(dateWritten.split(" ")[0]);
            if (TextUtils.isValidValues(dateWritten))
                medAttr = concatString(medAttr, "Prescribed Date", dateWritten);
        }

        // Days supply shows only when it parses to a positive integer; "0" is skipped.
        if (TextUtils.isValidValues(med.daysSupply) && NumberUtil.getIntegerValue(med.daysSupply) > 0) {
            medAttr = concatString(medAttr, "Days Supply", med.daysSupply);
        }

        if (TextUtils.isValidValues(med.intervalText)) {
            medAttr = concatString(medAttr, "Frequency", med.intervalText);
        }

        if (TextUtils.isValidValues(med.refills)) {
            medAttr = concatString(medAttr, "Refill", med.refills);
        }

        if (TextUtils.isValidValues(med.dsRoute)) {
            medAttr = concatString(medAttr, "Route", med.dsRoute);
        }

        if (TextUtils.isValidValues(med.instructions)) {
            medAttr = concatString(medAttr, "Sig", med.instructions);
        }

        holder.tvMedicationAttr.setText(medAttr);
        holder.tvMedStatus.setText("(Patient Reported)");
        // The "(Patient Reported)" label is replaced only when isNewPrescription equals "true",
        // ignoring case, and the status radio group is then hidden.
        if (TextUtils.isValidValues(med.isNewPrescription) && med.isNewPrescription.equalsIgnoreCase("true")) {
            holder.tvMedStatus.setText("(New Prescription)");
            holder.medStatusRg.setVisibility(View.GONE);
        }

        holder.imgEditMed.setVisibility(mIsActive ? View.GONE : View.VISIBLE);
        holder.imgEditMed.setTag(med);
        // The position is captured at bind time, and the callback fires only when mIsActive is
        // false.
        holder.imgEditMed.setOnClickListener(v -> {
            if (mOnClickListener != null && !mIsActive) {
                mOnClickListener.onItemClick(position);
            }
        });

        // The radio group shows med.isActive: past when false, current when true.
        if (!med.isActive) {
            holder.medStatusRg.check(R.id.past_rb);
        } else {
            holder.medStatusRg.check(R.id.current_rb);
        }

        // Only med.isActive is updated; no singleton is written for the status change.
        holder.medStatusRg.setOnCheckedChangeListener((group, checkedId) -> med.isActive = (group.getCheckedRadioButtonId() == R.id.current_rb));
    }

    private boolean isFromProviderNote() {
        return mNavigationDirection.equalsIgnoreCase(EncounterUtil.DIRECTION_PROVIDER_NOTE);
    }

    /**
     * Asks for confirmation with a reason field; on "Yes" it sends a removal whose type is
     * "self_reported" when source is missing or equals "SelfReported", ignoring case, and
     * "approved" otherwise.
     */
    private void performDiscontinueService(final ParsedMedicationModel med) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View layout = LayoutUtil.getLayoutInflater(mContext).inflate(R.layout.dialog_comments_layout, null, false);
        final AQuery aQuery = new AQuery(mContext, layout);

        EditText et_ = Util.getFloatingLabelCommentInput(aQuery, "Enter reason", R.id.etDialogComment, false);
        builder.setView(layout);
        aQuery.id(R.id.titleText).text(TextUtils.getValidText(DialogUtil.CONFIRM));
        builder.setMessage("Are you sure you wants to discontinue this medication?");

        Dialog dialog = builder.create();

        aQuery.id(R.id.btnSave).text("Yes").clicked(view -> {
            dialog.cancel();
            dialog.dismiss();

            // The target method is named by a string here, so renaming onDiscontinuedCallBack must
            // be matched in this string.
            CallBack callBack = new CallBack(this, "onDiscontinuedCallBack");
            // Stored before the request so the callback knows which entry to remove.
            mSelectedMed = med;
            String medType = "approved";
            if (!TextUtils.isValidValues(med.source) || med.source.equalsIgnoreCase("SelfReported")) {
                medType = "self_reported";
            }

            new ERXService(mContext).removeMedication(med.medicationId, AppData.getInstance().getSelectedPatient().pid, medType,
                    "", "", TextUtils.getFieldText(et_), med.synced, "", callBack, true);
        });

        aQuery.id(R.id.btnCancel).text("No").clicked(view -> {
            dialog.cancel();
            dialog.dismiss();
        });

        // The dialog can be closed only through its two buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        DialogUtil.show(dialog, mContext);
    }

    /**
     * Stores the response in GeneralModel first, because the code and message read next come from
     * Constants; the message is toasted whether or not the removal succeeded.
     */
    public void onDiscontinuedCallBack(Object object, Object baseModel) {
        GeneralModel.getInstance().setList((GeneralModel) baseModel);
        if (Constants.getGeneralCode().equalsIgnoreCase("0")) {
            if (mSelectedMed != null) {
                dataList.remove(mSelectedMed);
            }
            // Refreshes all rows, since removing an item shifts the positions the bound click
            // listeners captured.
            notifyDataSetChanged();
        }

        ToastUtil.getInstance().showToastMsg(mContext, Constants.getGeneralMsg());
    }

    @Override
    public int getItemCount() {
        return AdapterUtil.getItemCount(this.dataList);
    }

    public class ListViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvMedicationAttr, tvMedStatus;
        ImageView imgCross, imgEditMed;
        CheckBox chkSelectMedication;
        RadioGroup medStatusRg;
        View parent;

        public ListViewHolder(View rowView) {
            super(rowView);

            parent = rowView.findViewById(R.id.parse_med_parent);
            tvName = rowView.findViewById(R.id.tv_medication_title);
            tvMedicationAttr = rowView.findViewById(R.id.tv_medication_attr);
            imgEditMed = rowView.findViewById(R.id.img_edit);
            imgCross = rowView.findViewById(R.id.img_delete);
            chkSelectMedication = rowView.findViewById(R.id.chk_medication);
            tvMedStatus = rowView.findViewById(R.id.tv_med_status);
            medStatusRg = rowView.findViewById(R.id.medication_rg);
        }
    }

    /**
     * Returns ids of rows whose isChecked is true, in list order, or an empty array when none are
     * checked.
     */
    public String[] getSelectedIds() {
        List<String> items = new ArrayList<>();
        for (ParsedMedicationModel med : dataList) {
            if (med.isChecked) items.add(med.id);
        }
        return items.toArray(new String[0]);
    }

    /**
     * Adds a newline before the new "Title: value" text only when medAttr already holds valid
     * text, so the first attribute has no leading blank line.
     */
    private String concatString(String medAttr, String title, String value) {
        medAttr = (TextUtils.isValidValues(medAttr) ? (medAttr + "\n") : medAttr) + TextUtils.getDifferentFontText(title + ": ", value);
        return medAttr;
    }
}
