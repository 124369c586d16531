package fragments.ESuperBill;

import android.app.Dialog;
import android.text.Spanned;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.androidquery.AQuery;

import fragments.ACL.GlobalACLModel;
import fragments.BaseFragment;
import fragments.CCM.shareData.utils.ShDataUtilNEW;
import fragments.ESuperBill.model.BillCharge;
import fragments.ESuperBill.model.EMCategory;
import fragments.ESuperBill.model.EMCode;
import fragments.ESuperBill.model.ESuperBillSettingModel;
import fragments.ESuperBill.model.SharePreviewModel;
import fragments.ESuperBill.services.ESuperBillService;
import fragments.encounter.EncounterBillUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.stream.Collectors;
import models.Labs.ICDDataModel;
import org.evsarix.carecinch.R;

import services.CallBack;
import util.utilities.DataUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

public class AddESuperBillFragment extends BaseFragment {
    private BillCharge mIsBillCharge;
    private boolean mIsBottomHide, mIsBillEditable, mIsBillReadOnly;
    private String mNavigationDirection;
    private MaterialSpinner mEncounterSpinner;
    private String mProviderName;
    private EditText mCommentsET;
    private EditText mEncDateTime;
    private AQuery mAQuery;
    private ESuperBillService mEBillService;
    private AutoCompleteTextView mVisitReasonAutoComp, mEMCodeAutoComp;
    private EditText mLocationEt;
    private ESuperBillSettingModel.UnBilledEncounter mSelectedEncounter;
    /*Dx Ptn Dialog View Start */
    private Dialog mDxPointerDialog;
    private DialogCodesListAdapter mDialogCodesListAdapter;
    /*Dx Ptn Dialog View End */
    private String mShareOption;

    /**
     * Receives the ICD codes selected in the Dx pointer dialog.
     */
    private interface OnDxPtnDialogOkClick {
        void onOkClicked(ArrayList<ICDDataModel> items);
    }

    private void loadEnnTemplate() {
        if (mSelectedEncounter != null) {
            // The bill's form encounter supplies the template and encounter type only where the
            // selected encounter lacks them, before E&M codes are loaded for it.
            if (isValidBill() && mIsBillCharge.formEncounter != null) {
                if (!isTextValid(mSelectedEncounter.template))
                    mSelectedEncounter.template = mIsBillCharge.formEncounter.template;
            }
            if (isValidBill() && mIsBillCharge.formEncounter != null) {
                if (!isTextValid(mSelectedEncounter.encounterType)) {
                    getAddInstance().encType = ESuperBillSettingModel.getInstance().getSlugBaseType(mIsBillCharge.formEncounter.encounterType);
                    setEncType();
                }
            }
            // populateEMCodesForAC runs as the callback once the codes for this encounter and
            // template are loaded.
            EncounterBillUtil.getInstance().loadEnmCodeByEnc(getAct(), mSelectedEncounter.encounter, mSelectedEncounter.template, this::populateEMCodesForAC);
        }
    }

    private void setReasonForEnc(BillCharge item) {
        if (item != null && TextUtils.isAnyValidValues(item.visitReasonText)) {
            getAddInstance().visitReason = new ESuperBillSettingModel.UtilityObject();
            // When the bill has no reason id, the reason text doubles as the key.
            getAddInstance().visitReason.key = TextUtils.isValidValues(item.visitReason) ? item.visitReason : item.visitReasonText;
            getAddInstance().visitReason.value = item.visitReasonText;
            setReasonText(getAddInstance().visitReason.toString());
        }
    }

    private void setEncDate(String date) {
        mEncDateTime.setText(DateTimeUtil.getDisplayDateTimeAMPM(date));
    }

    private void setLocationFromEnc(String locationId) {
        if (isTextValid(locationId) && ESuperBillSettingModel.getInstance().isValidLocation()) {
            // Looks the location up by id in the settings list. A miss leaves location invalid,
            // and setLocationAppearance then falls back to the spinner.
            getAddInstance().location = (ESuperBillSettingModel.Location) DataUtil.getObjByKV(ESuperBillSettingModel.getInstance().response.data.locations, "id", locationId);
            setLocationAppearance();
        }
    }

    private void setLocationAppearance() {
        if (getAddInstance().isValidLocation()) {
            setDefaultLoc();
        } else populateLocationSp();
    }

    private void setDefaultLoc() {
        if (mLocationEt != null) {
            mLocationEt.setText(getAddInstance().isValidLocation() ? NONE + getAddInstance().location.name : NONE);
            clearFocus(mLocationEt);
        }
    }

    /**
     * Priority: appointment link, then the current encounter, then the bill's form encounter, then
     * only the bill's encounter date, else the existing service date.
     */
    private void setEncounterDefaults() {
        if (isFromAppointment()) {
            setLinkAppointData();
        } else if (isValidAct()) {
            if (getAddInstance().isValidEnc()) {
                getAddInstance().serviceDate = getAddInstance().encounter.date;
                mSelectedEncounter = getAddInstance().encounter;
                // An existing bill with a status keeps its encounter locked; new bills and copies
                // stay selectable.
                if (isValidBill() && isNoStatus()) {
                    SpinnerUtil.disableSpinner(getAct(), mEncounterSpinner, getAddInstance().encounter.displayField);
                } else {
                    SpinnerUtil.setSpinnerDefaultData(mEncounterSpinner, getAddInstance().encounter.displayField);
                }
                populateEncounterData(false);
            } else if (isValidBill() && isFormEncValid()) {
                getAddInstance().encounter = mIsBillCharge.formEncounter;
                getAddInstance().serviceDate = mIsBillCharge.formEncounter.date;
                mSelectedEncounter = mIsBillCharge.formEncounter;
                if (isNoStatus()) {
                    SpinnerUtil.disableSpinner(getAct(), mEncounterSpinner, getAddInstance().encounter.displayField);
                } else {
                    SpinnerUtil.setSpinnerDefaultData(mEncounterSpinner, getAddInstance().encounter.displayField);
                }
                populateEncounterData(false);
            } else if (isValidBill()) {
                SpinnerUtil.setSpinnerDefaultData(mEncounterSpinner, NONE);
                getAddInstance().serviceDate = mIsBillCharge.encounterDate;
                setEncDate(DateTimeUtil.getValidDateFormat(getAddInstance().serviceDate));
            } else {
                SpinnerUtil.setSpinnerDefaultData(mEncounterSpinner, NONE);
                setEncDate(DateTimeUtil.getValidDateFormat(getAddInstance().serviceDate));
            }
        }
    }

    private boolean isNoStatus() {
        // Despite the name, this is true when the bill already has a status and is not a copy of
        // the last bill. It dereferences mIsBillCharge, so callers must check isValidBill() first.
        return !mIsBillCharge.copyLast && TextUtils.isTextValid(mIsBillCharge.status);
    }

    private void setReasonSpinner() {
        if (ESuperBillSettingModel.getInstance().isValidVisitReasons()) {
            mUiHandler.post(() -> {
                String reason = NONE;
                if (getAddInstance().isValidReason()) reason = getAddInstance().visitReason.toString();
                // Sorts the shared settings list in place, case-insensitively by value, so every
                // later reader sees this order.
                ESuperBillSettingModel.getInstance().response.data.visitReasons.sort((lhs, rhs) -> lhs.value
                        .compareToIgnoreCase(rhs.value));
                if (isValidAct()) {
                    AutoCompleteUtil.setWithLocalDataOakMed(getAct(), mVisitReasonAutoComp, ESuperBillSettingModel.getInstance()
                            .response.data.visitReasons, reason, (Object s) -> {
                        getAddInstance().visitReason = (ESuperBillSettingModel.UtilityObject) s;
                        setCrossWithReason();
                    });
                }
            });
        }
    }

    private void setCrossWithReason() {
        // The cross clears both the shown text and the stored reason so they stay in step.
        AutoCompleteUtil.showAutoCompleteCrossImage(mAQuery, R.id.spinnerVisitReason, true, () -> {
            mVisitReasonAutoComp.setText(NONE);
            getAddInstance().visitReason = null;
        });
    }

    private String getEncounterTitle(ESuperBillSettingModel.UnBilledEncounter encounter) {
        String title = NONE;
        return encounter != null ? encounter.displayField : title;
    }

    @Override
    public void onStart() {
        super.onStart();
        String title = mIsBillEditable ? "Edit eSuperBill" : "Create eSuperBill";
        // Read-only mode overrides the edit/create title and skips speech listeners.
        if (mIsBillReadOnly) {
            title = "View eSuperBill";
        } else {
            isValidAct();
            addSpeechListeners();
        }
        if (isFromAppointment())
            setTitleForPatSummary();
        setTitleBarBelowText(title);
        setTitleBarBelowButtonText(mProviderName, null);
    }

    private boolean isFromAppointment() {
        // && binds tighter than ||, so this means the navigation direction OR (editing AND a
        // dental bill or appointment).
        return TextUtils.isValidDir(mNavigationDirection, "FromAppointment") || mIsBillEditable && isValidAppointment();
    }

    private boolean isValidAppointment() {
        return isValidBill() && (mIsBillCharge.isDental() || (mIsBillCharge.appointment != null && mIsBillCharge.appointment.isDental()));
    }

    @Override
    public void showHideKeyboard(boolean isShown) {
        if (!mIsBillReadOnly) {
            // The bottom buttons are hidden while the keyboard is up. They reappear only if not
            // hidden by mIsBottomHide.
            if (isShown) goneView(mAQuery, R.id.llButtons);
            else if (!mIsBottomHide) showView(mAQuery, R.id.llButtons);
        }
    }

    private void showDxPtnDialog(final OnDxPtnDialogOkClick listener, final ArrayList<ICDDataModel> dxPtnList) {
        // The pointer dialog needs diagnosis codes to choose from. Without them only a toast is
        // shown.
        if (isValidAct() && getAddInstance().isValidCodes()) {
            // creating view for dialog
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getAct());
            View view = LayoutUtil.getLayoutInflater(getAct()).inflate(R.layout.dx_ptn_dialog, null, false);
            ListView dxPtnDialogList = view.findViewById(R.id.dxPtnDialogList);
            Button btnDoneDxPtnDialog = view.findViewById(R.id.btnDoneDxPtmDialog);

            // Options are reset from the given pointer list before the adapter is built, so
            // existing pointers show as selected.
            getAddInstance().resetDxOption(dxPtnList);
            dxPtnDialogList.setAdapter(mDialogCodesListAdapter = new DialogCodesListAdapter(getAct(), getAddInstance().icdCodesSelectionList));
            dxPtnDialogList.setOnItemClickListener((parent, view1, position, id) -> {
                mDialogCodesListAdapter.setSelected(position);
            });
            alertDialog.setView(view);

            mDxPointerDialog = alertDialog.create();
            DialogUtil.show(mDxPointerDialog, getAct());

            btnDoneDxPtnDialog.setOnClickListener(view1 -> {
                // The dialog closes only when a listener is present to receive the selections.
                if (listener != null) {
                    listener.onOkClicked(mDialogCodesListAdapter.getSelections());
                    mDxPointerDialog.cancel();
                    mDxPointerDialog.dismiss();
                }
            });
        } else {
            showToast("Please add diagnosis first");
        }
    }

    private void makeBillReadOnly() {
        if (mIsBillReadOnly) {
            goneView(mAQuery, R.id.encounterLayout);
            // With a category, the E&M layout stays visible because populateEMCodesForAC shows the
            // category as text there.
            if (getAddInstance().emCategory == null)
                goneView(mAQuery, R.id.emCodeLayout);
            goneView(mAQuery, R.id.edtComments);
            goneViews(mCommentsET);
            ((AQuery) mAQuery.id(R.id.encounterInfoTV).visible()).text(getEncounterText());
            if (TextUtils.isValidValues(mIsBillCharge.comments))
                ((AQuery) mAQuery.id(R.id.notesTv).text(TextUtils.getDifferentFontText("Notes: ", mIsBillCharge.comments))).visible();

            goneView(mAQuery, R.id.addReasonImgV, R.id.addPlusImgV, R.id.addPlusProImgV, R.id.procedureLastVisitTv, R.id.btnSave);
            ((AQuery) mAQuery.id(R.id.btnCancel)).text("Share");
            if (isFromAppointment()) {
                handleOrthodonticsReadOnlyViews();
            }
        }
    }

    /**
     * Builds HTML with each entry followed by a blank line. Labels switch to appointment wording
     * for appointment-based bills.
     */
    private Spanned getEncounterText() {
        String text = NONE;
        if (getAddInstance().isValidEnc())
            text += TextUtils.getDifferentColorText((isFromAppointment() ? "Appointment" : "Encounter") + COLON_SPACE, getAddInstance().encounter.displayField) + "<br><br>";
        if (TextUtils.isValidValues(getAddInstance().serviceDate))
            text += TextUtils.getDifferentColorText((isFromAppointment() ? "Appointment Date" : "Encounter Date") + COLON_SPACE, DateTimeUtil.getValidDateFormatAMPM(getAddInstance().serviceDate)) + "<br><br>";
        if (getAddInstance().isValidReason())
            text += TextUtils.getDifferentColorText("Visit Reason: ", getAddInstance().visitReason.toString()) + "<br><br>";
        if (getAddInstance().isValidEncType())
            text += TextUtils.getDifferentColorText("Encounter Type: ", getAddInstance().encType.toString()) + "<br><br>";
        if (getAddInstance().isValidOrdPro())
            text += TextUtils.getDifferentColorText("Provider: ", getAddInstance().orderingProvider.name) + "<br><br>";
        // Only a single break here, so the speciality line sits directly under the rendering
        // provider.
        if (getAddInstance().isValidRendPro())
            text += TextUtils.getDifferentColorText("Rendering Provider: ", getAddInstance().renderingProvider.getProviderName() + SPACE + (getAddInstance().isAssistantSurgeon ? "(Assistant Surgeon)" : NONE)) + "<br>";
        if (getAddInstance().isValidRendPro())
            text += TextUtils.getDifferentColorText("Speciality: ", getAddInstance().renderingProvider.getProviderSpecialty()) + "<br><br>";
        if (getAddInstance().isValidRefPro())
            text += TextUtils.getDifferentColorText("Referring Provider: ", getAddInstance().referringProvider.getProviderName()) + "<br><br>";
        if (getAddInstance().isValidLocation())
            text += TextUtils.getDifferentColorText("Location: ", getAddInstance().location.toString()) + "<br><br>";

        if (getAddInstance().copay != null && TextUtils.isAnyValidValues(getAddInstance().copay.getAmount()))
            text += TextUtils.getDifferentColorText("Copay: ", getAddInstance().copay.getAmount()) + "<br><br>";
        if (getAddInstance().advance != null && TextUtils.isAnyValidValues(getAddInstance().advance.getAmount()))
            text += TextUtils.getDifferentColorText("Advances: ", getAddInstance().advance.getAmount()) + "<br><br>";
        return TextUtils.fromHtml(text);
    }

    private void performShareBill() {
        ArrayList<String> simpleList = new ArrayList<>();
        // eFax is offered only when the ACL allows sending faxes. Email is always offered.
        if (GlobalACLModel.getInstance().isSendFax()) {
            simpleList.add("eFax");
        }
        simpleList.add("Email");
        if (isValidAct())
            DialogUtil.showOptionDialog(getAct(), "Share eSuperBill",
                    ListUtil.getArrayFromList(simpleList), position -> {
                        String selected = simpleList.get(position);
                        if (TextUtils.areTwoStrEqIgnore(selected, "eFax")) {
                            mShareOption = "eFax";
                        } else if (TextUtils.areTwoStrEqIgnore(selected, "Email")) {
                            mShareOption = "Email";
                        }
                        // The chosen option is kept in mShareOption and read again in
                        // showShareDialog once the preview response arrives.
                        if (TextUtils.isValidValues(mShareOption)) {
                            previewESuperBill(mIsBillCharge.id);
                        }
                    });
    }

    private void previewESuperBill(String billID) {
        HashMap<String, String> inParams = new HashMap<>();
        inParams.put("superbill", billID);
        mEBillService.sharePreviewESuperBill(inParams, new CallBack(this, "previewESuperBillCallback"), true);
    }

    public void previewESuperBillCallback(Object callingClass, Object data) {
        SharePreviewModel.getInstance().setList((SharePreviewModel) data);
        // The share dialog opens only for a valid response code. The preview supplies the share
        // hash and link passed on to it.
        if (ServiceUtil.isValidCode(NONE + SharePreviewModel.getInstance().response.code)) {
            showShareDialog(SharePreviewModel.getInstance().response.data.htmlData.shareHash,
                    SharePreviewModel.getInstance().response.data.htmlData.shareLink);
        }
    }

    private void showShareDialog(String shareHash, String sLink) {
        if (TextUtils.areTwoStrEqIgnore(mShareOption, "eFax")) {
            shareBillViaFaxDialog(shareHash, sLink);
        } else if (TextUtils.areTwoStrEqIgnore(mShareOption, "Email")) {
            shareBillViaEmailDialog(shareHash, sLink);
        }
    }

    private void shareBillViaFaxDialog(String shareHash, String sLink) {
        ShDataUtilNEW.Companion.getInstance().shownShareDialogFragment(this,
                "Share eSuperBill", shareHash, sLink, mSelectedPatient, false);
    }

    private void shareBillViaEmailDialog(String shareHash, String sLink) {
        ShDataUtilNEW.Companion.getInstance().showEmailDialogFragment(this,
                "Share eSuperBill", shareHash, sLink, mSelectedPatient, false, false);
    }

    private void populateEMCodesForAC() {
        // Appointment-based bills show no E&M codes, so none of the setup below runs.
        if (isFromAppointment()) return;
        if (ESuperBillSettingModel.getInstance().isValidEMCodes()) {
            ArrayList<EMCategory> codes = getValidEnmCodes();
            if (ListUtil.isValidList(codes)) {
                // The bill's saved category is applied only when nothing is chosen yet, so a user
                // pick or a filter reset is not overwritten. An id absent from the filtered list
                // leaves the category empty.
                if (getAddInstance().emCategory == null && isValidBill() && TextUtils.isTextValid(mIsBillCharge.enmCategoryId)) {
                    EMCategory item = (EMCategory) DataUtil.getObjByKV(codes, "id", mIsBillCharge.enmCategoryId);
                    if (item != null) {
                        getAddInstance().emCategory = item;
                    }
                }
                ESuperBillSettingModel.getInstance().addEMCategoryInData();
            }
            if (isValidAct() && ListUtil.isValidList(codes)) {
                ArrayList items = SpinnerUtil.getSpinnerData(codes);
                AutoCompleteUtil.setWithLocalDataOakMed(getAct(), mEMCodeAutoComp, items, NONE, (Object obj) -> {
                    SpinnerItem item = (SpinnerItem) obj;
                    getAddInstance().emCategory = (EMCategory) item.dataItem;
                    setENMSelectText();
                    if (isCatSelected()) {
                        // Posted so the procedure is added after the autocomplete selection
                        // callback has returned.
                        mUiHandler.post(() -> {
                            EMCode emCode = new EMCode();
                            // For a single-code category the range itself is the CPT code.
                            emCode.cptCode = getAddInstance().emCategory.codeRange;
                            emCode.description = getAddInstance().emCategory.description;
                            emCode.title = getAddInstance().emCategory.description;
                            addProcedureForEMCode(emCode);
                        });
                    }
                    if (isValidemCat()) {
                        setEMCodeAdapter();
                    }
                });
            }
        }
        if (isValidemCat()) {
            if (!mIsBillReadOnly) {
                setENMSelectText();
                setEMCodeAdapter();
            }
        } else {
            AutoCompleteUtil.setDefaultData(mEMCodeAutoComp, NONE);
            goneView(mAQuery, R.id.enm_recycler_view);
        }
        // In read-only mode the picker is hidden and the chosen category, if any, is shown as
        // plain text instead.
        if (mIsBillReadOnly) {
            goneView(mAQuery, R.id.emCodeInnerLayout);
            if (isValidemCat())
                ((AQuery) mAQuery.id(R.id.enmInfoTV).visible()).text(getAddInstance().emCategory.toString());
        }
    }

    private boolean isCatSelected() {
        // True only for a category whose code range holds no "-", i.e. a single code such as
        // "99213" rather than "99211-99215". Prefixing NONE keeps contains() from being called on
        // a null codeRange.
        return forEncTempDir() && getAddInstance().emCategory != null && !(NONE + getAddInstance().emCategory.codeRange).contains("-");
    }

    // Narrows the E&M categories by encounter type and location; falls back to the full list
    private ArrayList<EMCategory> getValidEnmCodes() {
        if (isSMC()) {
            ArrayList<String> list = new ArrayList<String>() {{
                add("awv_initial_preventive_physical_examination_ippe");
                add("awv_initial");
                add("awv_subsequent");
                add("medicare_preventive");
            }};
            ArrayList<EMCategory> codes = null;
            if (getAddInstance().isValidEncType() && list.contains(getAddInstance().encType.slug)) {
                // Clearing the chosen category here lets populateEMCodesForAC restore the bill's
                // category only if it survives the filter.
                getAddInstance().emCategory = null;
                AutoCompleteUtil.setDefaultData(mEMCodeAutoComp, NONE);
                codes = (ArrayList<EMCategory>) ESuperBillSettingModel.getInstance()
                        .response.data.enmCodesCategory.stream()
                        .filter(emCategory -> !isEqualStr(emCategory.codeRange, "99391-99397"))
                        .collect(Collectors.toList());
            }

            // This filter runs after the encounter-type filter and rebuilds from the full list, so
            // when both match, the encounter-type exclusion is lost. The name match is a
            // case-sensitive substring, e.g. "OB Clinic" or "OBGYN" both match.
            if (getAddInstance().isValidLocation() && (getAddInstance().location.name.contains("OB")
                    || getAddInstance().location.name.contains("GYN"))) {
                getAddInstance().emCategory = null;
                AutoCompleteUtil.setDefaultData(mEMCodeAutoComp, NONE);
                codes = (ArrayList<EMCategory>) ESuperBillSettingModel.getInstance()
                        .response.data.enmCodesCategory.stream()
                        .filter(emCategory -> !emCategory.codeRange.contains("993"))
                        .collect(Collectors.toList());
            }

            // A filter that leaves nothing falls through to the full category list instead of
            // showing an empty picker.
            if (ListUtil.isValidList(codes)) {
                return codes;
            }
        }
        return ESuperBillSettingModel.getInstance().response.data.enmCodesCategory;
    }
}
