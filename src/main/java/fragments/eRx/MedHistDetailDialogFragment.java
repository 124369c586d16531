/*
 * Shows one prescription history record in a dialog, split into a title line and provider,
 * pharmacy, patient, dispensed-medication and diagnosis sections. newInstance stores the record in
 * the arguments, onCreate reads it into mRxData, and onViewCreated fills each section only when
 * its guard finds data, revealing the section header through setSection. onStart sizes the window
 * and blocks back-press and outside-touch cancelling, so the dialog closes only through the cross
 * and Close buttons, both routed to cancelDialog. The record must be read in onCreate before
 * onViewCreated uses it.
 */
package fragments.eRx;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.eRx.models.ERXHistoryModel;

import org.evsarix.carecinch.R;

import util.utilities.Constants;
import util.utilities.DialogFragmentBase;
import util.utilities.ERXUtils;
import util.utilities.RomanNumber;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.ViewScaler;

public class MedHistDetailDialogFragment extends DialogFragmentBase {

    /**
     * Key shared by newInstance when writing the record and onCreate when reading it back; both
     * sides must use the same key.
     */
    private final static String RX_DATA_KEY = "RxDataKey";

    /**
     * Set only in onCreate when the arguments are valid; if it stays null, isValidData fails and
     * only the dialog title and buttons are set up.
     */
    private ERXHistoryModel.RxData mRxData;

    /**
     * The record goes through the arguments Bundle as a Serializable, so Android restores it when
     * it recreates the fragment.
     */
    public static MedHistDetailDialogFragment newInstance(ERXHistoryModel.RxData rxData) {
        MedHistDetailDialogFragment medHistFragment = new MedHistDetailDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(RX_DATA_KEY, rxData);
        medHistFragment.setArguments(args);
        return medHistFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isValidArgs()) {
            mRxData = (ERXHistoryModel.RxData) getSerialize(RX_DATA_KEY);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.med_hist_detail_dialog_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a valid activity nothing is set up, including the button click handlers.
        if (isValidAct()) {
            mAQuery = new AQuery(getAct(), view);
            mAQuery.id(R.id.tv_title).text("Medication History Details");
            // The cross icon and the Close button both go through cancelDialog.
            mAQuery.id(R.id.img_cross).clicked(view1 -> {
                cancelDialog();
            });
            if (isValidData()) {
//                Med Title
                if (mRxData.rxSigHist != null && mRxData.rxSigHist.drug != null) {
                    String medTitle = TextUtils.getValidText(mRxData.rxSigHist.drug.drugDesc) + SPACE + MedUtil.getOtcValue(mRxData.rxSigHist.drug.legendStatus);
                    mAQuery.id(R.id.tv_med_title).text(medTitle);
                }

//                1 Provider
                if (mRxData.rxProvider != null && TextUtils.isValidValues(mRxData.rxProvider.getFullName(), mRxData.rxProvider.npi, mRxData.rxProvider.dea)) {
                    // Provider rows are filled only when rxProvider exists and isValidValues
                    // accepts name, NPI and DEA; the other sections use isAnyValidValues instead.
                    // The license rows further down also need a non-null license object.
                    setSection(view, R.id.title_provider, "Provider");
                    TextUtils.setItemLabelText(view, R.id.tv_prov_name, "Name: ", mRxData.rxProvider.getFullName());
                    TextUtils.setItemLabelText(view, R.id.tv_prov_npi, "NPI: ", mRxData.rxProvider.npi);
                    TextUtils.setItemLabelText(view, R.id.tv_prov_dea, "DEA: ", mRxData.rxProvider.dea);
                    TextUtils.setItemLabelText(view, R.id.tv_prov_rcopia, "Rcopia Id: ", mRxData.rxProvider.rcopiaId);
                    TextUtils.setItemLabelText(view, R.id.tv_prov_fax, "Fax: ", mRxData.rxProvider.fax);
                    TextUtils.setItemLabelText(view, R.id.tv_prov_ph, "Phone: ", mRxData.rxProvider.phone);
                    TextUtils.setItemLabelText(view, R.id.tv_prov_user_name, "User Name: ", mRxData.rxProvider.userName);
                    TextUtils.setItemLabelText(view, R.id.tv_prov_address1, "Address: ", mRxData.rxProvider.getFullAddress());
                    if (mRxData.rxProvider.license != null) {
                        TextUtils.setItemLabelText(view, R.id.tv_prov_licen_num, "License Number: ", mRxData.rxProvider.license.licenseNum);
                        TextUtils.setItemLabelText(view, R.id.tv_prov_licen_exp_date, "License Expiry Date: ", mRxData.rxProvider.license.licenseExpdate);
                        TextUtils.setItemLabelText(view, R.id.tv_prov_licen_state, "License State: ", mRxData.rxProvider.license.licenseState);
                    }
                }

//                2 Pharmacy
                if (mRxData.rxPharmacy != null && TextUtils.isAnyValidValues(mRxData.rxPharmacy.name, mRxData.rxPharmacy.rcopiaId, mRxData.rxPharmacy.rcopiaMasterId,
                        mRxData.rxPharmacy.deleted, mRxData.rxPharmacy.is24Hour, mRxData.rxPharmacy.level3, mRxData.rxPharmacy.isElectronic,
                        mRxData.rxPharmacy.isElectronic, mRxData.rxPharmacy.mailOrder, mRxData.rxPharmacy.reqEligibility, mRxData.rxPharmacy.ncpdpid,
                        mRxData.rxPharmacy.npi, mRxData.rxPharmacy.address1, mRxData.rxPharmacy.fax, mRxData.rxPharmacy.phone)) {
                    // The guard does not check city, state or zip, so those fields alone do not
                    // reveal the pharmacy section.
                    setSection(view, R.id.title_pharmacy, "Pharmacy");
                    TextUtils.setItemLabelText(view, R.id.tv_pharm_name, "Name: ", mRxData.rxPharmacy.name);
                    TextUtils.setItemLabelText(view, R.id.tv_pharm_rcopia, "Rcopia Id: ", mRxData.rxPharmacy.rcopiaId);
                    TextUtils.setItemLabelText(view, R.id.tv_pharm_master_rcopia, "Master Rcopia Id: ", mRxData.rxPharmacy.rcopiaMasterId);
                    TextUtils.setItemLabelText(view, R.id.tv_pharm_deleted, "Deleted: ", mRxData.rxPharmacy.deleted);
                    TextUtils.setItemLabelText(view, R.id.tv_pharm_24h, "24 Hours: ", mRxData.rxPharmacy.is24Hour);
                    TextUtils.setItemLabelText(view, R.id.tv_pharm_level3, "Level 3: ", mRxData.rxPharmacy.level3);
                    TextUtils.setItemLabelText(view, R.id.tv_pharm_electronic, "Electronic: ", mRxData.rxPharmacy.isElectronic);
                    TextUtils.setItemLabelText(view, R.id.tv_pharm_mail_order, "Mail Order: ", mRxData.rxPharmacy.mailOrder);
                    TextUtils.setItemLabelText(view, R.id.tv_pharm_eligibity, "Require Eligibility: ", mRxData.rxPharmacy.reqEligibility);
                    TextUtils.setItemLabelText(view, R.id.tv_ncpdp, "NCPDP: ", mRxData.rxPharmacy.ncpdpid);
                    TextUtils.setItemLabelText(view, R.id.tv_pharm_npi, "NPI: ", mRxData.rxPharmacy.npi);
                    // The address starts empty and each non-empty part is appended after
                    // Constants.COMMA_SPACE; with address1 "12 Main", city "Town" and zip "11111"
                    // it becomes "12 Main", the separator, "Town", the separator, "11111".
                    String pharmAddStr = "";
                    if (mRxData.rxPharmacy.address1 != null && !mRxData.rxPharmacy.address1.isEmpty()) {
                        pharmAddStr = mRxData.rxPharmacy.address1;
                    }
                    if (mRxData.rxPharmacy.city != null && !mRxData.rxPharmacy.city.isEmpty()) {
                        pharmAddStr = pharmAddStr + Constants.COMMA_SPACE + mRxData.rxPharmacy.city;
                    }
                    if (mRxData.rxPharmacy.state != null && !mRxData.rxPharmacy.state.isEmpty()) {
                        pharmAddStr = pharmAddStr + Constants.COMMA_SPACE + mRxData.rxPharmacy.state;
                    }
                    if (mRxData.rxPharmacy.zip != null && !mRxData.rxPharmacy.zip.isEmpty()) {
                        pharmAddStr = pharmAddStr + Constants.COMMA_SPACE + mRxData.rxPharmacy.zip;
                    }
                    TextUtils.setItemLabelText(view, R.id.tv_pharm_address, "Address: ", pharmAddStr);
                    TextUtils.setItemLabelText(view, R.id.tv_pharm_fax, "Fax: ", mRxData.rxPharmacy.fax);
                    TextUtils.setItemLabelText(view, R.id.tv_pharm_ph_nb, "Phone: ", mRxData.rxPharmacy.phone);
                }

//                3 Patient
                if (mRxData.rxPatient != null && TextUtils.isAnyValidValues(mRxData.rxPatient.getFullName(), mRxData.rxPatient.sex, mRxData.rxPatient.dob,
                        mRxData.rxPatient.relToCardHolder, mRxData.rxPatient.address1, mRxData.rxPatient.city, mRxData.rxPatient.state,
                        mRxData.rxPatient.zip, mRxData.rxPatient.email, mRxData.rxPatient.phone, mRxData.rxPatient.workPhone)) {
                    // Sex is converted through Util.getGender before display; the address comes
                    // from getFullAddress rather than being built here.
                    setSection(view, R.id.title_patient, "Patient");
                    TextUtils.setItemLabelText(view, R.id.tv_pat_name, "Name: ", mRxData.rxPatient.getFullName());
                    TextUtils.setItemLabelText(view, R.id.tv_pat_gender, "Sex: ", Util.getGender(mRxData.rxPatient.sex));
                    TextUtils.setItemLabelText(view, R.id.tv_pat_dob, "DOB: ", mRxData.rxPatient.DOB);
                    TextUtils.setItemLabelText(view, R.id.tv_rel_card_holder, "Relationship to Card Holder: ", mRxData.rxPatient.relToCardHolder);
                    TextUtils.setItemLabelText(view, R.id.tv_pat_address1, "Address: ", mRxData.rxPatient.getFullAddress());
                    TextUtils.setItemLabelText(view, R.id.tv_pat_email, "Email: ", mRxData.rxPatient.email);
                    TextUtils.setItemLabelText(view, R.id.tv_pat_fax, "Fax: ", mRxData.rxPatient.fax);
                    TextUtils.setItemLabelText(view, R.id.tv_pat_home_ph, "Home Phone: ", mRxData.rxPatient.phone);
                    TextUtils.setItemLabelText(view, R.id.tv_pat_work_ph, "Work Phone: ", mRxData.rxPatient.workPhone);
                }

//                4 Sig History
                if (mRxData.rxSigHist != null && TextUtils.isAnyValidValues(mRxData.rxSigHist.dose, mRxData.rxSigHist.quantity,
                        mRxData.rxSigHist.recivQuantity, mRxData.rxSigHist.refills, mRxData.rxSigHist.isSubsPermit,
                        mRxData.rxSigHist.fillDate, mRxData.rxSigHist.drug.sourceNDCID, mRxData.rxSigHist.drug.schedule,
                        mRxData.rxSigHist.drug.rxNormId)) {
                    // The diagnosis block below is nested inside this section's guard, so the
                    // diagnosis section can only appear when this one does.
                    setSection(view, R.id.title_med_disp, "Medication Dispensed");
                    TextUtils.setItemLabelText(view, R.id.tv_dose, "Dose: ", mRxData.rxSigHist.dose);
                    TextUtils.setItemLabelText(view, R.id.tv_quantity, "Quantity: ", mRxData.rxSigHist.quantity);
                    // The unit is appended only when both quantity and unit pass isValidValues;
                    // otherwise the bare received quantity is shown.
                    String recQty = mRxData.rxSigHist.recivQuantity;
                    if (TextUtils.isValidValues(recQty, mRxData.rxSigHist.recivQuantityUnit)) {
                        recQty = Util.appendStrSpace(recQty) + mRxData.rxSigHist.recivQuantityUnit;
                    }
                    TextUtils.setItemLabelText(view, R.id.tv_rec_quantity, "Received Quantity: ", recQty);
                    TextUtils.setItemLabelText(view, R.id.tv_refills, "Refills: ", mRxData.rxSigHist.refills);
                    // A remaining-refills value equal to "0" leaves this row unset.
                    if (!TextUtils.areTwoStrEqIgnore("0", mRxData.rxSigHist.remRefills)) {
                        TextUtils.setItemLabelText(view, R.id.tv_rem_refills, "Remaining Refills: ", mRxData.rxSigHist.remRefills);
                    }
                    // The substitution flag is converted by ERXUtils into an allowed or
                    // not-allowed label.
                    TextUtils.setItemLabelText(view, R.id.tv_sub_permit, "Substitution: ", ERXUtils.getSubsAllowNotAllow(mRxData.rxSigHist.isSubsPermit));
                    TextUtils.setItemLabelText(view, R.id.tv_fill_date, "Fill Date: ", mRxData.refillDate);
                    TextUtils.setItemLabelText(view, R.id.tv_data_source, "Data Source: ", mRxData.dataSource);
                    TextUtils.setItemLabelText(view, R.id.tv_source_ndcid, "Source NDCID: ", mRxData.rxSigHist.drug.sourceNDCID);
                    TextUtils.setItemLabelText(view, R.id.tv_ndcid, "NDCID: ", mRxData.rxSigHist.drug.ndcid);
                    // Schedule is shown only when it is all digits and not "0". It is parsed to an
                    // int and rendered by RomanNumber.toRoman in colour #FF2700, so "2" passes
                    // both checks and is shown as toRoman(2).
                    if (TextUtils.isDigitOnly(mRxData.rxSigHist.drug.schedule) && !TextUtils.areTwoStrEqIgnore("0", mRxData.rxSigHist.drug.schedule)) {
                        TextUtils.setItemLabelText(view, R.id.tv_schedule, "Schedule: ", RomanNumber.toRoman(TextUtils.getIntegerValue(mRxData.rxSigHist.drug.schedule)), "#FF2700");
                    }
                    // Same rule as the schedule row above, applied to the source schedule field.
                    if (TextUtils.isDigitOnly(mRxData.rxSigHist.drug.souceSchedule) && !TextUtils.areTwoStrEqIgnore("0", mRxData.rxSigHist.drug.souceSchedule)) {
                        TextUtils.setItemLabelText(view, R.id.tv_source_schedule, "Source Schedule: ", RomanNumber.toRoman(TextUtils.getIntegerValue(mRxData.rxSigHist.drug.souceSchedule)), "#FF2700");

                    }
                    TextUtils.setItemLabelText(view, R.id.tv_rx_norm, "RxNorm: ", mRxData.rxSigHist.drug.rxNormId);
                    // A days supply of "0" leaves this row unset.
                    if (!TextUtils.areTwoStrEqIgnore("0", mRxData.daysSupply)) {
                        TextUtils.setItemLabelText(view, R.id.tv_days_supply, "Days Supply: ", mRxData.daysSupply);
                    }

//                5 Diagnosis Info
                    if (mRxData.diagnosisListModel != null && mRxData.diagnosisListModel.diagnosis != null &&
                            TextUtils.isAnyValidValues(mRxData.diagnosisListModel.diagnosis.source, mRxData.diagnosisListModel.diagnosis.primDiagInfo,
                                    mRxData.diagnosisListModel.diagnosis.primDiagDesc, mRxData.diagnosisListModel.diagnosis.secDiagInfo)) {
                        // The section appears when any of source, primary info, primary
                        // description or secondary info is valid.
                        setSection(view, R.id.title_diagnosis, "Diagnosis");
                        TextUtils.setItemLabelText(view, R.id.tv_diag_source, "Source: ", mRxData.diagnosisListModel.diagnosis.source);
                        // The row appears only when the info is valid; the qualifier may be
                        // missing, so info "A" with qualifier "B" becomes "A - B".
                        if (TextUtils.isTextValid(mRxData.diagnosisListModel.diagnosis.primDiagInfo)) {
                            TextUtils.setItemLabelText(view, R.id.tv_prim_diag, "Primary Diagnosis: ", TextUtils.getValidText(mRxData.diagnosisListModel.diagnosis.primDiagInfo)
                                    + " - " + TextUtils.getValidText(mRxData.diagnosisListModel.diagnosis.primDiagQualifier));
                        }
                        TextUtils.setItemLabelText(view, R.id.tv_prim_diag_desc, "Primary Diagnosis Description: ", mRxData.diagnosisListModel.diagnosis.primDiagDesc);
                        // Same info and qualifier format as the primary row, but for the secondary
                        // diagnosis.
                        if (TextUtils.isTextValid(mRxData.diagnosisListModel.diagnosis.secDiagInfo)) {
                            TextUtils.setItemLabelText(view, R.id.tv_sec_diag, "Secondary Diagnosis: ", TextUtils.getValidText(mRxData.diagnosisListModel.diagnosis.secDiagInfo)
                                    + " - " + TextUtils.getValidText(mRxData.diagnosisListModel.diagnosis.secDiagQualifier));
                        }
                        TextUtils.setItemLabelText(view, R.id.tv_sec_diag_desc, "Secondary Diagnosis Description: ", mRxData.diagnosisListModel.diagnosis.secDiagDesc);
                    }
                }
            }

            // The shared button bar is reused: Save is hidden and Cancel becomes the Close button.
            mAQuery.id(R.id.btnSave).gone();
            mAQuery.id(R.id.btnCancel).text("Close").clicked(view1 -> {
                cancelDialog();
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onStart, so whatever setDialogFullSize applies takes effect after
        // the 95% by 75% layout set in onStart, each time the fragment resumes.
        setDialogFullSize();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both sizes are pixel counts computed by ViewScaler from the activity's screen: 95% of
        // the width and 75% of the height.
        final int width = new ViewScaler(getAct()).getPixelsFromPercentageOfWidth(95.0F);
        final int height = (new ViewScaler(getAct())).getPixelsFromPercentageOfHeight(75.0F);

        // getDialog() is null when the fragment is not shown as a dialog, and the window may not
        // exist yet, so the layout call is skipped in those cases.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(width, height);
            // With both flags off, back press and outside touches do nothing, and only the buttons
            // close the dialog.
            getDialog().setCancelable(false);
            getDialog().setCanceledOnTouchOutside(false);
        }
    }

    private boolean isValidData() {
        return mRxData != null;
    }

    private String getNonEmptyStr(String str) {
        if (!TextUtils.isTextValid(str)) {
            return " - ";
        }
        return str;
    }

    /**
     * showView reveals the section container. The tv_title lookup is scoped to that container
     * because the dialog header also uses R.id.tv_title, and a search from the root could hit the
     * header instead.
     */
    private void setSection(View view, int viewId, String title) {
        showView(viewId);
        TextView tvTitle = view.findViewById(viewId).findViewById(R.id.tv_title);
        tvTitle.setText(title);
    }

    /**
     * This needs a live dialog, which holds while the buttons that call it are visible.
     */
    private void cancelDialog() {
        getDialog().dismiss();
        getDialog().cancel();
    }
}
