package fragments.ESuperBill;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import fragments.AWV.wizard.models.EncounterESuperBillModel;
import fragments.BaseFragment;
import fragments.Calendar.AppointmentUtil;
import fragments.Calendar.models.Appointment;
import fragments.Dental.adapters.DentalProcedureAdapter;
import fragments.Dental.models.DProDataModel;
import fragments.ESuperBill.adapter.CptRecyclerAdapter;
import fragments.ESuperBill.model.BillCharge;
import fragments.ESuperBill.model.CptCodeItemDataModel;
import fragments.ESuperBill.model.CptSearchModel;
import fragments.ESuperBill.model.EBillProcedure;
import fragments.ESuperBill.model.EMCode;
import fragments.ESuperBill.model.ESuperBillSettingModel;
import fragments.SocketIO.Utils.SocketUtil;
import fragments.encounter.EncounterBillUtil;
import fragments.encounter.EncounterUtil;
import fragments.encounter.models.EnmCodesModel;
import java.util.ArrayList;

import models.GeneralModel;
import models.Labs.ICDDataModel;
import models.Provider;
import org.evsarix.carecinch.R;
import util.utilities.Constants;
import util.utilities.DataUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

public class AddESuperBillFragment extends BaseFragment {
    private final View.OnClickListener mServiceDateTimeClickListener;
    private AQuery mAQuery;
    private EditText mEncDateTime, mCopayAmountET, mAdvanceAmountEt, mAppointmentEt, mCommentsET;
    private AutoCompleteTextView mEncTypeAutoComp, mProviderAutoComp, mVisitReasonAutoComp, mEMCodeAutoComp, mRendAutoComp, mRefAutoComp;
    private MaterialSpinner mEncounterSpinner;
    private BillCharge mIsBillCharge;

    private String mNavigationDirection;
    private RecyclerView mProcedureRecycler;
    private CptRecyclerAdapter mCptAdapter;
    private EMCodeAdapter mEMCodeAdapter;
    private boolean mBillStatus;
    private ESuperBillSettingModel.UnBilledEncounter mSelectedEncounter;
    private boolean mCreateAnyway;

    /**
     * Callback for the save request. On a valid general code it updates the provider note when
     * opened from there, then navigates back. On code "-20" in SMC mode it offers "Create Anyway"
     * instead. The response message is toasted in every case except that dialog path.
     */
    public void saveSuperBillCallBack(Object callie, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        if (ServiceUtil.isGeneralCodeValid()) {
            Logger.log("eSuper bill saved successfully");
            // Only the provider-note flow gets the bill-status update, the "esuperbill" socket
            // broadcast for this encounter and the E/M code reset.
            if (isFromProviderNote()) {
                EncounterBillUtil.getInstance().setProviderInfo(true, mBillStatus);
                SocketUtil.getInstance().performBroadcast(getEncId(), "esuperbill", null);
                EnmCodesModel.getInstance().onClearData();
            }
            // The match is case-insensitive. Any other direction, null included, pops back.
            if (TextUtils.areTwoStrEqIgnore(mNavigationDirection, "awv")) {
                popbackAndReplaceSummary();
            } else {
                popupBack();
            }

        } else {
            // In SMC mode, "-20" is a refusal the user may override. Returning here skips the
            // toast so only the dialog shows.
            if (isSMC() && isEqualStr(Constants.getGeneralCode(), "-20")) {
                DialogUtil.showCustomConformationDialog(getAct(), "Create Anyway", "OK", "Caution!", Constants.getGeneralMsg(), i -> {
                    if (DialogUtil.isAccept(i)) {
                        // This is set before resubmitting so the repeated save runs with the
                        // override flag on.
                        mCreateAnyway = true;
                        performSaveOrSign(false);
                    }
                });
                return;
            }
        }

        showToast(NONE + GeneralModel.getInstance().response.message);
    }

    private boolean isFromProviderNote() {
        return EncounterUtil.isFromProviderNote(mNavigationDirection);
    }

    /**
     * Removes the given ICD code from every procedure's diagnosis list. Nothing runs unless the
     * CPT model is valid. A null listData, or one whose code is invalid, skips the loops, but the
     * adapter is still refreshed.
     */
    private void removeFromProcedureList(ICDDataModel listData) {
        if (getAddInstance().isValidCptCodeModel()) {
            if (listData != null && TextUtils.isValidValues(listData.code)) {
                for (CptCodeItemDataModel model : getAddInstance().cptCodeDataModelList) {
                    if (model != null && ListUtil.isValidList(model.dxPtnList)) {
                        for (ICDDataModel model1 : model.dxPtnList) {
                            if (model1 != null) {
                                if (isEqualStr(listData.code, model1.code)) {
                                    // Only the first match per procedure is removed. Breaking
                                    // right after the removal keeps the for-each from going on
                                    // over the changed list, which would throw
                                    // ConcurrentModificationException.
                                    model.dxPtnList.remove(model1);
                                    break;
                                }
                            }
                        }

                        if (getAddInstance().isValidCodes()) {
                            for (ICDDataModel model1 : getAddInstance().icdCodesSelectionList) {
                                if (model1 != null) {
                                    for (ICDDataModel model2 : model.dxPtnList) {
                                        if (model2 != null && isEqualStr(listData.code, model2.code)) {
                                            model2.position = (model1.position);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Refresh failures are logged and swallowed, so the data change already made stays in
            // place.
            try {
                notifyProcedureAdapter(false);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * This is the dental version. The guard checks listData.id, but matching is done on code,
     * case-insensitively. Entries whose own code is not valid are skipped.
     */
    private void removeFDentalProcedureList(ICDDataModel listData) {
        if (getAddInstance().isValidDentalCpt()) {
            if (listData != null && TextUtils.isValidValues(listData.id)) {
                for (DProDataModel model : getAddInstance().dentalProcList) {
                    if (model != null && ListUtil.isValidList(model.icdList)) {
                        for (ICDDataModel model1 : model.icdList) {
                            if (model1 != null && TextUtils.isValidValues(model1.code) && TextUtils.areTwoStrEqIgnore(listData.code, model1.code)) {
                                // The loop breaks right after the removal for the same for-each
                                // reason as above.
                                model.icdList.remove(model1);
                                break;
                            }
                        }
                    }

                }
            }
            try {
                notifyDentalProcAdapter();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }


    /**
     * Drops the first selected CPT whose code matches case-insensitively. Both codes must be valid
     * values. Exceptions are logged, not thrown.
     */
    private void removeFromCptData(String cptCode) {
        try {
            if (getAddInstance().isValidCptCodeModel()) {
                for (CptSearchModel model : getAddInstance().cptCodesSelectionList) {
                    if (model != null && TextUtils.isValidValues(model.cptCode, cptCode)) {
                        if (TextUtils.areTwoStrEqIgnore(model.cptCode, cptCode)) {
                            getAddInstance().cptCodesSelectionList.remove(model);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * With showConfirmation false the procedure is removed at once. Otherwise removal waits for
     * the user to accept, and nothing happens when the activity is not valid.
     */
    private void showRemoveConfirmation(String cptCode, int position, boolean showConfirmation, boolean delFromList) {
        if (!showConfirmation) {
            removeProcedure(cptCode, position, delFromList);
            return;
        }
        if (isValidAct())
            DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, "Are you sure you want to remove cpt?", i1 -> {
                if (DialogUtil.isAccept(i1)) {
                    removeProcedure(cptCode, position, delFromList);
                }
            });
    }

    /**
     * A position of -1 means there is no row, so neither list is touched. With delFromList, the
     * matching E/M code is also unchecked so the E/M list stays in step with the removed CPT.
     */
    private void removeProcedure(String cptCode, int position, boolean delFromList) {
        if (position == -1) {
            return;
        }
        removeFromCptData(cptCode);
        // An out-of-range position leaves the rows alone, but by then the selection entry for
        // cptCode has already been removed.
        if (getAddInstance().cptCodeDataModelList != null && getAddInstance().cptCodeDataModelList.size() > position) {
            getAddInstance().cptCodeDataModelList.remove(position);
        }
        notifyProcedureAdapter(false);
        // The bottom view is hidden once the last procedure row is gone.
        if (getAddInstance().cptCodeDataModelList.isEmpty()) {
            goneBottomView();
        }
        if (mEMCodeAdapter != null && delFromList) {
            EMCode code = new EMCode();
            code.cptCode = (cptCode);
            mEMCodeAdapter.unCheckSpecificEMCode(code);
        }
    }

    /**
     * Totals are recalculated after every refresh so the charge total follows the rows. forFocus
     * also moves focus to the recycler. Nothing happens while the adapter is unset.
     */
    private void notifyProcedureAdapter(boolean forFocus) {
        if (mCptAdapter != null) {
            mCptAdapter.notifyDataSetChanged();
            calculateTotalCharge();
            if (forFocus) {
                if (mProcedureRecycler != null) {
                    mProcedureRecycler.requestFocus();
                }
            }
        }
    }

    private void notifyDentalProcAdapter() {
        if (mDentalProcAdapter != null) {
            mDentalProcAdapter.notifyDataSetChanged();
            calculateTotalCharge();
        }
    }

    private DentalProcedureAdapter mDentalProcAdapter;

    private void addSpeechListeners() {
        // Posted to the UI handler so the views are changed on the main thread. Every field except
        // comments has speech input turned off.
        mUiHandler.post(() -> {
            disableSpeechViewNew(mEncDateTime, mCopayAmountET, mAdvanceAmountEt, mVisitReasonAutoComp, mEncTypeAutoComp, mProviderAutoComp, mEMCodeAutoComp, mRefAutoComp, mRendAutoComp);
            enableSpeechViewDelay(mCommentsET);
        });
    }

    /**
     * Location, reason and type are set first, because appointment or encounter data may overwrite
     * them. The provider spinner is set last.
     */
    private void populateFacilitySpinner() {
        populateLocationSp();
        setReasonSpinner();
        setEncType();
        // A bill linked to an appointment takes its data from the appointment. The
        // unbilled-encounter spinner is only offered otherwise.
        if (isFromAppointment()) {
            setLinkAppointData();
        } else if (ESuperBillSettingModel.getInstance().isValidUnBilledEncounters()
        ) {

            if (isValidAct())
                SpinnerUtil.setSpinnerAdapter(getAct(), mEncounterSpinner, SpinnerUtil.getSpinnerData(ESuperBillSettingModel.getInstance().response.data.unBilledEncounters), item -> {

                    // Picking an encounter restarts the bill from it. The service date comes from
                    // the encounter, pause and copyLast are cleared, and the selected ICD and CPT
                    // codes are emptied before the encounter's bill data is loaded.
                    getAddInstance().encounter = (ESuperBillSettingModel.UnBilledEncounter) item.dataItem;
                    mSelectedEncounter = getAddInstance().encounter;
                    {
                        getAddInstance().serviceDate = (mSelectedEncounter.date);
                        getAddInstance().isPaused = false;
                        if (isValidBill()) {
                            mIsBillCharge.copyLast = false;
                        }
                        if (isValidEnc()) {
                            populateEncounterData(true);
                            if (getAddInstance().icdCodesSelectionList != null) {
                                getAddInstance().icdCodesSelectionList.clear();
                                setIcdCodeAdapter(false);
                            }
                            if (getAddInstance().cptCodesSelectionList != null) {
                                getAddInstance().cptCodesSelectionList.clear();
                                if (mCptAdapter != null)
                                    mCptAdapter.notifyDataSetChanged();
                            }
                            // The callback merges the encounter's bill into this one: the
                            // encounter type by slug, ICD codes not yet selected, procedures with
                            // a fee schedule lookup, and the referring provider.
                            EncounterBillUtil.getInstance().createESuperBillForEncounter(getAct(), mSelectedEncounter.encounter, getPatPid(), () -> {
                                if (EncounterESuperBillModel.getInstance().isValidData())
                                    if (EncounterESuperBillModel.getInstance().response.data != null) {
                                        BillCharge data = EncounterESuperBillModel.getInstance().response.data;
                                        if (data.formEncounter != null) {
                                            if (isTextValid(data.formEncounter.encounterType)) {
                                                getAddInstance().encType = ESuperBillSettingModel.getInstance().getSlugBaseType(data.formEncounter.encounterType);
                                                setEncType();
                                            }
                                        }
                                        if (ListUtil.isValidList(data.icdCodesList)) {
                                            for (ICDDataModel model : data.icdCodesList) {
                                                // Codes already selected are skipped so reloading
                                                // does not duplicate ICD entries.
                                                if (getAddInstance().codeNotExist(model.code)) {
                                                    getAddInstance().icdCodesSelectionList.add(model);
                                                }
                                            }
                                            setIcdCodeAdapter(false);
                                        } else {
                                            setIcdListEmptyMsg();
                                        }
                                        if (ListUtil.isValidArrayList(data.procedureList)) {
                                            ArrayList<String> codes = addProcedureForBillCharge(data);
                                            if (ListUtil.isValidList(codes)) {
                                                // The fee schedule is requested only for the codes
                                                // just added as rows.
                                                callGetFS(TextUtils.join(codes));
                                            }
                                        }
                                        populateReferringData(data.referringProviderId, data.referringProviderName);
                                    }
                            }, true);
                        }
                    }
                });
            setEncounterDefaults();

        }
        setProviderSp();
    }


    /**
     * With a linked appointment, the date comes from the appointment's created time and both click
     * hooks are removed, so the date cannot be picked. Without one, the field is enabled, the date
     * is defaulted only when no service date is set, and the picker is attached.
     */
    private void setLinkAppointData() {
        mUiHandler.post(() -> {
            if (getAddInstance().isValidAppoint()) {
                Appointment appointment = getAddInstance().linkedAppointment;
                mAppointmentEt.setText(AppointmentUtil.getReason(appointment) + " - " + AppointmentUtil.getAppointmentTime(appointment));
                setEncDate(DateTimeUtil.getDisplayTimeSSAMPM(appointment.created));
                mEncDateTime.setEnabled(false);
                // Both hooks are cleared, matching setDateListener, which sets both.
                mAQuery.id(R.id.etEncDate).clicked(null);
                mEncDateTime.setOnClickListener(null);
                if (!isAppointLink()) {
                    setAppointmentData();
                }

            } else {
                mAppointmentEt.setText(NONE);
                mEncDateTime.setEnabled(true);
                if (!TextUtils.isTextValid(getAddInstance().serviceDate))
                    setDefaultDate();
                setDateListener();
            }
        });
    }

    /**
     * Copies reason, location and rendering provider from the linked appointment. This is skipped
     * when isAppointLink() is true.
     */
    private void setAppointmentData() {
        if (!isAppointLink()) {
            AppointmentUtil.populateEBillData(getAddInstance().linkedAppointment, false);
            if (getAddInstance().isValidReason()) {
                setReasonText(getAddInstance().visitReason.toString());
            }
            if (getAddInstance().isValidLocation()) {
                setLocationAppearance();
            }

            setRenderingPro();
        }
    }

    private void setDateListener() {
        mAQuery.id(R.id.etEncDate).clicked(mServiceDateTimeClickListener);
        mEncDateTime.setOnClickListener(mServiceDateTimeClickListener);
    }

    private boolean isValidBill() {
        return mIsBillCharge != null;
    }

    /**
     * Adds a procedure row for each billed procedure that cptCodeDataModelNotExist reports as
     * absent. Only those codes are returned, for the fee schedule lookup.
     */
    private ArrayList<String> addProcedureForBillCharge(BillCharge billCharge) {
        ArrayList<String> codes = new ArrayList<>();
        for (EBillProcedure mBillProcedure : billCharge.procedureList) {
            CptCodeItemDataModel cptModel = new CptCodeItemDataModel();
            if (mBillProcedure != null && mBillProcedure.cptCode != null) {
                cptModel.cptCode = (mBillProcedure.cptCode.cptCode);
                cptModel.shortDesc = (mBillProcedure.cptCode.cptDescShort);
                cptModel.title = (mBillProcedure.cptCode.title);
                if (getAddInstance().cptCodeNotExist(mBillProcedure.cptCode.cptCode)) {
                    getAddInstance().cptCodesSelectionList = new ArrayList<>();
                    getAddInstance().cptCodesSelectionList.add(mBillProcedure.cptCode);
                }

            }
            if (mBillProcedure != null) {
                cptModel.unitType = mBillProcedure.unitType;
                cptModel.unit = (mBillProcedure.unit);
                cptModel.chargeAmount = (mBillProcedure.chargeAmount);
                cptModel.dos.from = (mBillProcedure.dosStart);
                cptModel.dos.to = (mBillProcedure.dosEnd);

            }

            // initCptModel runs before the existence check and addcptModel on every pass.
            getAddInstance().initCptModel();

            if (getAddInstance().cptCodeDataModelNotExist(cptModel.cptCode)) {

                if (mBillProcedure != null) {
                    cptModel.cptModel = new CptSearchModel();
                    cptModel.cptModel.cptDescLong = (mBillProcedure.cptCode.cptDescLong);
                    cptModel.cptModel.cptCode = (mBillProcedure.cptCode.cptCode);
                    cptModel.cptModel.cptDescShort = (mBillProcedure.cptCode.cptDescShort);
                    cptModel.cptModel.cptDescMedium = (mBillProcedure.cptCode.cptDescMedium);
                    cptModel.cptModel.isChargeable = (mBillProcedure.cptCode.isChargeable);
                    cptModel.cptModel.isHistorical = (mBillProcedure.cptCode.isHistorical);
                    cptModel.cptModel.isPerformable = (mBillProcedure.cptCode.isPerformable);
                }
                getAddInstance().addcptModel(cptModel);
                if (mBillProcedure != null) {
                    codes.add(mBillProcedure.cptCode.cptCode);
                }
            }

        }
        setProceduresAdapter();
        return codes;
    }

    /**
     * Runs only when providers are loaded and the activity is valid. Ordering provider precedence
     * is: the one already on the bill, then the bill charge's rendering provider, then a clone of
     * the current provider's info.
     */
    private void setProviderSp() {
        if (ESuperBillSettingModel.getInstance().isValidProviders() && isValidAct()) {
            AutoCompleteUtil.setWithLocalDataOakMed(
                    getAct(), mProviderAutoComp, ESuperBillSettingModel.getInstance().response.data.providers,
                    NONE,
                    o -> {
                        Provider model = (Provider) o;
                        // choosing another ordering provider clears the CPT charges
                        boolean isDifferentSelected = false;
                        if (model != null && getAddInstance().isValidOrdPro()) {
                            if (!isEqualStr(model.id, getAddInstance().orderingProvider.id)) {
                                isDifferentSelected = true;
                            }
                        }
                        // A different provider clears the charges. A first pick with no previous
                        // provider, or the same provider, keeps them. The fee schedule is
                        // requested again on every pick.
                        getAddInstance().orderingProvider = model;
                        if (isDifferentSelected) {
                            makeEmptyCptCharges(false);
                        }
                        callGetFS(NONE);

                        showCrossBtnForProvider();

                    });

            if (getAddInstance().isValidOrdPro()) {
                setProviderData(getAddInstance().orderingProvider.name);
            } else if (isValidBill() && (TextUtils.isAnyValidValues(mIsBillCharge.renderingProviderId))) {
                getAddInstance().orderingProvider = (setOrderingProvider(mIsBillCharge.renderingProviderId, mIsBillCharge.renderingProvider));
                setProviderData(getAddInstance().orderingProvider.name);
            } else {
                Provider model = ProviderUtil.getProviderInfo();
                setProviderData(model.name);
                getAddInstance().orderingProvider = (model.clone());
            }
        }
    }


    /**
     * Clearing the provider also clears the charges and refreshes the fee schedule.
     */
    private void showCrossBtnForProvider() {
        AutoCompleteUtil.showAutoCompleteCrossImage(mAQuery, R.id.sp_ordering_provider, true, () -> {
            getAddInstance().orderingProvider = null;
            makeEmptyCptCharges(false);
            callGetFS(NONE);
        });
    }

    /**
     * Location precedence is: the location already on the bill, then the patient's default, then
     * the first non-null listed location. A bill charge whose locationId matches a listed location
     * overrides any of these. Exceptions are ignored, and setDefaultLoc is then skipped.
     */
    private void populateLocationSp() {
        try {
            String loc = NONE;
            if (getAddInstance().isValidLocation()) {
                loc += (NONE + getAddInstance().location.name);
            }
            if (ESuperBillSettingModel.getInstance().isValidLocation()) {
                for (ESuperBillSettingModel.Location mLocations : ESuperBillSettingModel.getInstance().response.data.locations) {
                    if (mLocations == null)
                        continue;
                    // no location chosen yet: use the patient's default location, else the first one
                    if (!isTextValid(loc) && !getAddInstance().isValidLocation()) {
                        if (mSelectedPatient != null && (TextUtils.isValidValues(mSelectedPatient.defaultLocation, mSelectedPatient.defaultLocationName))) {
                            getAddInstance().location = new ESuperBillSettingModel.Location();
                            getAddInstance().location.id = (mSelectedPatient.defaultLocation);
                            getAddInstance().location.name = (mSelectedPatient.defaultLocationName);
                            loc = (NONE + getAddInstance().location.name);
                        } else {
                            loc = ((NONE + mLocations.name));
                            getAddInstance().location = (mLocations);
                        }
                    }
                    // This check runs on every pass, so the bill charge's location wins over any
                    // earlier pick.
                    if (isValidBill() && TextUtils.areTwoStrEqIgnore(mIsBillCharge.locationId, mLocations.id)) {
                        getAddInstance().location = (mLocations);
                    }
                }

            }
            setDefaultLoc();

        } catch (Exception ignored) {
        }
    }


    /**
     * The date is set first in both cases. With fromSelection true, the form fills from the
     * selected encounter. With false, it fills only from the bill charge, and only when there is
     * one.
     */
    private void populateEncounterData(boolean fromSelection) {
        setEncDate(DateTimeUtil.getValidDateFormat(getAddInstance().serviceDate));
        if (fromSelection) {

            // An encounter without a provider falls back to the bill charge's rendering provider.
            if (!TextUtils.isValidValues(mSelectedEncounter.providerId) && isValidBill()) {
                mSelectedEncounter.providerId = (mIsBillCharge.renderingProviderId);
            }

            setLocationFromEnc(mSelectedEncounter.locationId);

            if (TextUtils.isTextValid(mSelectedEncounter.providerId) && ESuperBillSettingModel.getInstance().isValidProviders()) {

                Provider providerObj = (Provider) DataUtil.getObjByKV(ESuperBillSettingModel.getInstance().response.data.providers, "id", mSelectedEncounter.providerId);
                // An id not found in the list keeps the previous ordering provider. setProviderSp
                // runs in both branches to redisplay the current one.
                if (providerObj != null)
                    getAddInstance().orderingProvider = (providerObj);
                setProviderSp();
            } else {
                setProviderSp();
            }

            if (TextUtils.isValidValues(mSelectedEncounter.reason)) {
                if (ESuperBillSettingModel.getInstance().isValidVisitReasons()) {

                    ESuperBillSettingModel.UtilityObject obj = (ESuperBillSettingModel.UtilityObject) DataUtil.getObjByKV(ESuperBillSettingModel.getInstance().response.data.visitReasons,
                            "key",
                            mSelectedEncounter.reason);
                    if (obj != null) {
                        getAddInstance().visitReason = obj;
                    }
                }
                // The reason text is set from the encounter even when no visit reason with that
                // key exists.
                setReasonText(mSelectedEncounter.reason);
            } else {
                setReasonForEnc(mIsBillCharge);
            }
            // Only a positive integer id sets up a referring provider.
            if (TextUtils.isPositiveInt(mSelectedEncounter.referringProviderId)) {
                initReferringPro();
                getAddInstance().referringProvider.setProviderId(mSelectedEncounter.referringProviderId);
                getAddInstance().referringProvider.setProviderName(mSelectedEncounter.referringProviderId);
            }
            loadEnnTemplate();
        } else {
            if (isValidBill()) {
                populateBillData();
            }
        }
    }

}
