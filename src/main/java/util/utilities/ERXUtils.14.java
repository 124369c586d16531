package util.utilities;
import activities.DocToMeApplication;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import androidx.fragment.app.FragmentActivity;

import fragments.eRx.SearchERXMedicationFragment;
import fragments.eRx.adapters.ERXListAdapter;
import fragments.eRx.models.AddErxViewsModel;
import fragments.eRx.models.DoseCalculationResponseModel;
import fragments.eRx.models.DoseCalculatorModel;
import fragments.eRx.models.ERXMedWithStrength;
import fragments.eRx.models.ERXMedication;
import fragments.eRx.models.MedicationOptionModel;
import fragments.eRx.models.MostUsedSigModel;
import fragments.eRx.models.SigBreakdownModel;
import fragments.eRx.models.Strength;

import java.util.ArrayList;

import listener.BulkSelectAllListener;
import listener.OnPassDataListener;
import models.Patient;
import org.evsarix.carecinch.R;

import services.CallBack;
import services.ERXService;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.progressDialog.ServiceProgressDialog;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

public class ERXUtils {

    /**
     * Shared static state, overwritten each time invokeSearchMedFrag runs.
     */
    public static ERXMedWithStrength medFromAddErx;
    public static boolean isPatPharmacyLoaded;
    private static BulkSelectAllListener mBulkSelectAllListener;
    private static OnPassDataListener mMostSigLoadListener;

    private interface OnMedOptionSelectListener {
        void onOptionSelect(MedicationOptionModel.MedicationOption option);
    }

    private static void invokeSearchMedFrag(final AddErxViewsModel addErxViewsModel) {
        medFromAddErx = new ERXMedWithStrength();
        // Works on the clone() result rather than on mSelectedMed, so the name, strength and ndc
        // writes below go only to medFromAddErx. mSelectedMed must be non-null here.
        medFromAddErx.medication = (ERXMedication) addErxViewsModel.mSelectedMed.clone();
        medFromAddErx.medication.name = addErxViewsModel.mSelectedMedicine;

        medFromAddErx.strengthObj = addErxViewsModel.mSelectedStrength;
        if (addErxViewsModel.mSelectedStrength != null) {
            medFromAddErx.medication.strength = addErxViewsModel.mSelectedStrength.strength;
            medFromAddErx.medication.ndc = addErxViewsModel.mSelectedStrength.ndc;
        }
        // Each field is read into a one-element array before the search screen opens, so the
        // callback below can capture it. The callback writes the values back at 124-129, after the
        // clearFields path has emptied the form.
        final String[] suppStr = {""};
        final String[] dispStr = {""};
        final String[] refStr = {""};
        final String[] patStr = {""};
        final String[] textStr = {""};
        final String[] addSigStr = {""};
        suppStr[0] = TextUtils.getEditTextValue(addErxViewsModel.mSupplyEt);
        dispStr[0] = TextUtils.getEditTextValue(addErxViewsModel.mDispenseEt);
        refStr[0] = TextUtils.getEditTextValue(addErxViewsModel.mRefillEt);
        patStr[0] = TextUtils.getEditTextValue(addErxViewsModel.mPatDirecEt);
        textStr[0] = TextUtils.getEditTextValue(addErxViewsModel.mFavTitleTopEt);
        addSigStr[0] = TextUtils.getEditTextValue(addErxViewsModel.mAdditSigEt);

        // Runs when the search screen passes back a result, which is cast to ERXMedWithStrength. A
        // result with a null medication is ignored entirely. The listener is set before pushScreen
        // so it is in place when the result arrives.
        setPlanListener((result, clearFields) -> {
            ERXMedWithStrength medWithStrength = (ERXMedWithStrength) result;
            if (medWithStrength.medication != null) {
                addErxViewsModel.mSelectedMed = medWithStrength.medication;
                addErxViewsModel.mSelectedStrength = medWithStrength.strengthObj;

                if (isValidMed(addErxViewsModel.mSelectedMed)) {
                    if (isFromRxChange(addErxViewsModel.mNavigationDirection) || isFromRefill(addErxViewsModel.mNavigationDirection)) {
                        if (isValidMed(addErxViewsModel.mSelectedMed)) {
                            addErxViewsModel.mSelectedMedicine = getMedName(addErxViewsModel);
                        }
                        if (clearFields) {
                            clearSpinners(addErxViewsModel, addErxViewsModel.mStrengthSp);
                            clearAutoCompTvs(addErxViewsModel, addErxViewsModel.mIntakeAutoTv, addErxViewsModel.mQuantAutoTv, addErxViewsModel.mDoseUnitAutoTv,
                                    addErxViewsModel.mRouteAutoTv, addErxViewsModel.mFrequencyAutoTv, addErxViewsModel.mDispUnitAutoTv, addErxViewsModel.mPrnAutoTv, addErxViewsModel.mProviderAutoTv);
                            clearCbs(addErxViewsModel);
                            addErxViewsModel.mAdditSigEt.setText("");
                        }
                        addErxViewsModel.mParamStrength = "";
                        String prescriptionTxt = "";
                        if (isValidMed(addErxViewsModel.mSelectedMed)) {
                            // Fallback order is display name, then brand name, then drug.
                            prescriptionTxt = TextUtils.isTextValid(addErxViewsModel.mSelectedMed.name) ? //Display name or brand name or drug name
                                    addErxViewsModel.mSelectedMed.name : TextUtils.isTextValid(addErxViewsModel.mSelectedMed.brandName) ?
                                    addErxViewsModel.mSelectedMed.brandName : TextUtils.getValidText(addErxViewsModel.mSelectedMed.drug);
                        }
                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        builder.append(TextUtils.getDiffClrSpanStr("Prescription: ", Color.BLACK));
                        builder.append(" ").append(String.valueOf(TextUtils.getDiffClrSpanStr(prescriptionTxt, Color.GRAY))).append(" ");
                        // A schedule of 0 or less, as returned by getIntegerValue, adds no
                        // controlled-substance suffix.
                        int scheduleVal = TextUtils.getIntegerValue(addErxViewsModel.mSelectedMed.schedule);
                        if (scheduleVal > 0) {
                            builder.append(TextUtils.getDiffClrSpanStr("  C-" + RomanNumber.toRoman(scheduleVal), Color.RED));
                        }
                        // The chosen name is saved to prefs before the display name is set on the
                        // screen.
                        DocToMeApplication.prefs.setSearchedERX(addErxViewsModel.mSelectedMedicine);
                        setMedDisplayName(addErxViewsModel.aQuery, addErxViewsModel.mSelectedMed.schedule, addErxViewsModel.mSelectedMedicine);
                        addErxViewsModel.aQuery.id(R.id.strengthEditText).visible().text(TextUtils.getValidText(addErxViewsModel.mSelectedMed.strength)).enabled(false);
                    } else {
                        addErxViewsModel.mSelectedMed.name = TextUtils.getValidText(addErxViewsModel.mSelectedMed.displayNameFormatted);
                        addErxViewsModel.mSearchMedAutoTv.dismissDropDown();
                        // The search text is cleared and reset while mAdapterUtil search is
                        // switched off, then switched back on, so these programmatic text changes
                        // happen with search off.
                        addErxViewsModel.mAdapterUtil.setSearchEnabled(false);
                        addErxViewsModel.mSearchMedAutoTv.setText("");
                        addErxViewsModel.mSearchMedAutoTv.setText(TextUtils.fromHtml(addErxViewsModel.mSelectedMed.drugSearchName));
                        addErxViewsModel.mAdapterUtil.setSearchEnabled(true);
                        goneViewP(addErxViewsModel.parentView, R.id.edt_prescribe_date);
                        // This branch reads mSelectedStrength.strength directly, so it relies on a
                        // strength coming back with the medication. The null check at 131 only
                        // guards handleStrengthView.
                        addErxViewsModel.mStrengthEt.setText(addErxViewsModel.mSelectedStrength.strength);
                        addErxViewsModel.mSelectedMedicine = addErxViewsModel.mSelectedMed.name;
                    }

                    if (!isFromRxChange(addErxViewsModel.mNavigationDirection)) {
                        isFromRefill(addErxViewsModel.mNavigationDirection);
                    }
                    setFieldText(addErxViewsModel.mSupplyEt, suppStr[0]);
                    setFieldText(addErxViewsModel.mDispenseEt, dispStr[0]);
                    setFieldText(addErxViewsModel.mRefillEt, refStr[0]);
                    setFieldText(addErxViewsModel.mPatDirecEt, patStr[0]);
                    setFieldText(addErxViewsModel.mFavTitleTopEt, textStr[0]);
                    setFieldText(addErxViewsModel.mAdditSigEt, addSigStr[0]);
                }
                if (isValidStrength(addErxViewsModel.mSelectedStrength)) {
                    handleStrengthView(addErxViewsModel);
                }

                // Set the medicine name in the search field again after a short delay
                Handler handler = new Handler(Looper.getMainLooper());
                // Posted to the main looper, so it runs after this callback returns. It replaces
                // whatever text the branches above set on mSearchMedAutoTv.
                handler.postDelayed(() -> {
                    addErxViewsModel.mSearchMedAutoTv.setText(addErxViewsModel.mSelectedMedicine);
                }, 400);
            }
        });
        pushScreen(addErxViewsModel.act, SearchERXMedicationFragment.newInstance(addErxViewsModel.mNavigationDirection, addErxViewsModel.mSelectedPatient, null, AddErxViewsModel.mRxChParams, addErxViewsModel.medicineForm,
                addErxViewsModel.mDenyRefillId, addErxViewsModel.mPidForDeny, addErxViewsModel.mNonDoseSpotId, addErxViewsModel.mReqRcopiaId, addErxViewsModel.mProvRcopiaId, addErxViewsModel.mDenialComments, addErxViewsModel.mRxPresMedId));
    }

    /**
     * Resets each spinner to empty and clears the selected route, dispense unit, dosage unit,
     * frequency and quantity. Unlike clearAutoCompTvs, this leaves mSelectedIntakeAct set.
     */
    private static void clearSpinners(AddErxViewsModel addErxViewsModel, MaterialSpinner... tvs) {
        for (MaterialSpinner spinner : tvs) {
            SpinnerUtil.setSpinnerDefaultData(spinner, "");
        }
        addErxViewsModel.mSelectedRoute = null;
        addErxViewsModel.mSelectedDispenseUnit = null;
        addErxViewsModel.mSelectedDosageUnit = null;
        addErxViewsModel.mSelectedFrequency = null;
        addErxViewsModel.mSelectedQuantity = null;
    }

    private static void clearCbs(AddErxViewsModel addErxViewsModel) {
        addErxViewsModel.mOnTimeCb.setChecked(false);
        addErxViewsModel.mAdminCb.setChecked(false);
        addErxViewsModel.mPRNCb.setChecked(false);
        addErxViewsModel.mSubsCb.setChecked(false);
        addErxViewsModel.mSelectedOptionPRN = "";
    }

    /**
     * Empties each field, re-enables it, and also clears the intake action selection.
     */
    private static void clearAutoCompTvs(AddErxViewsModel addErxViewsModel, AutoCompleteTextView... tvs) {
        for (AutoCompleteTextView autoCompleteTextView : tvs) {
            autoCompleteTextView.setText("");
            autoCompleteTextView.setEnabled(true);
        }
        addErxViewsModel.mSelectedIntakeAct = null;
        addErxViewsModel.mSelectedRoute = null;
        addErxViewsModel.mSelectedDispenseUnit = null;
        addErxViewsModel.mSelectedDosageUnit = null;
        addErxViewsModel.mSelectedFrequency = null;
        addErxViewsModel.mSelectedQuantity = null;
    }

    /**
     * Only rows whose bulkSelectCb is enabled change. Disabled rows keep their check state and
     * background. The background resource is picked once and used for every changed row. Nothing
     * happens when ListUtil.isValidList rejects the list.
     */
    public static void updateBulkItemCheck(ArrayList<AddErxViewsModel> addErxViewsModels, boolean isCbChecked) {
        if (ListUtil.isValidList(addErxViewsModels)) {
            int bgResId;
            bgResId = isCbChecked ? R.drawable.bg_order_reorder_card_cyan : R.drawable.bg_order_reorder_card_gray;
            for (AddErxViewsModel addErxViewsModel : addErxViewsModels) {
                if (addErxViewsModel.bulkSelectCb.isEnabled()) {
                    addErxViewsModel.aQuery.id(R.id.bulk_order_cb).getCheckBox().setChecked(isCbChecked);
                    addErxViewsModel.isSelectedForBulk = isCbChecked;
                    updateBulkItemViewBg(addErxViewsModel, bgResId);
                }
            }
        }
    }

    public static void setBulkSelectAllListener(BulkSelectAllListener bulkSelectAllListener) {
        ERXUtils.mBulkSelectAllListener = bulkSelectAllListener;
    }

    /**
     * Defaults are filled only for rows whose medication has isSigBreakdown equal to "1", ignoring
     * case, and has a matching breakdown entry. Other rows are left untouched. PRN is checked only
     * when prn is exactly 1.
     */
    public static void updateBulkViewFSigBreak(ArrayList<AddErxViewsModel> addErxViewsModels) {
        SigBreakdownModel.Data data = null;
        if (ListUtil.isValidList(addErxViewsModels)) {
            for (AddErxViewsModel addErxViewsModel : addErxViewsModels) {
                if (isValidMed(addErxViewsModel.mSelectedMed) && TextUtils.areTwoStrEqIgnore(addErxViewsModel.mSelectedMed.isSigBreakdown, "1")) {
                    data = getSigBreakData(addErxViewsModel.mSelectedMed.id);
                    if (data != null) {
                        setDefaultIntakeAct(addErxViewsModel.parentView, addErxViewsModel, TextUtils.getValidText(data.intakeAct));
                        setDefaultQuantity(addErxViewsModel, getFormattedQuan(data.quantity));
                        setDefaultDosageUnit(addErxViewsModel, TextUtils.getValidText(data.dosageUnit));
                        setDefaultRoute(addErxViewsModel.parentView, addErxViewsModel, TextUtils.getValidText(data.route));
                        setDefaultFrequency(addErxViewsModel, false, TextUtils.getValidText(data.interval));
                        populateDefaultDispenseUnitData(addErxViewsModel.parentView, addErxViewsModel, TextUtils.getValidText(data.dispenseUnitId));
                        addErxViewsModel.mPRNCb.setChecked(data.prn == 1);
                        addErxViewsModel.mAdditSigEt.setText(TextUtils.getValidText(data.additionalSig));
                    }
                }
            }
        }
    }

    /**
     * Keeps the text before the first Constants.SEMI_COLON. Note that split treats it as a regex.
     * Empty or invalid input gives "".
     */
    public static String getFormattedQuan(String quantity) {
        return TextUtils.isTextValid(quantity) ? quantity.split(Constants.SEMI_COLON)[0] : "";
    }

    /**
     * Returns the first entry whose id equals medicationId, ignoring case. Returns null when the
     * singleton data is invalid or nothing matches.
     */
    private static SigBreakdownModel.Data getSigBreakData(String medicationId) {
        if (SigBreakdownModel.getInstance().isValidData()) {
            for (SigBreakdownModel.Data data : SigBreakdownModel.getInstance().getData()) {
                if (TextUtils.areTwoStrEqIgnore(medicationId, data.id)) {
                    return data;
                }
            }
        }
        return null;
    }

    /**
     * Starts from the note, then folds in instructions and then additionalSig through getNoteStr.
     * The order decides how the parts combine.
     */
    private static String getSigStr(ERXMedication erxMedication) {
        String sigStr = TextUtils.isTextValid(erxMedication.note) ? erxMedication.note : "";
        if (TextUtils.isTextValid(erxMedication.instructions)) {
            sigStr = ERXListAdapter.getNoteStr(erxMedication.instructions, sigStr);
        }
        if (TextUtils.isTextValid(erxMedication.additionalSig)) {
            sigStr = ERXListAdapter.getNoteStr(erxMedication.additionalSig, sigStr);
        }
        return sigStr;
    }

    /**
     * The listener is kept in a static field, so the most recent caller's listener is the one
     * notified.
     */
    public void getMostUsedSig(FragmentActivity act, String ndc, MostUsedSigModel model,
                               OnPassDataListener listener) {
        mMostSigLoadListener = listener;
        // The string names getMostUsedSigCallBack below; keep the two in step when renaming.
        new ERXService(act).getMostUsedSig(ndc, model, new CallBack(this,
                "getMostUsedSigCallBack"), true);
    }

    public void getMostUsedSigCallBack(Object caller, Object object) {
        // The response is stored in the singleton even when the code is not valid. The listener is
        // told only on a valid code.
        MostUsedSigModel.getInstance().setList((MostUsedSigModel) object);
        if (ServiceUtil.isValidCode(MostUsedSigModel.getInstance().response.code)) {
            if (mMostSigLoadListener != null) {
                mMostSigLoadListener.setSelectedData(MostUsedSigModel.getInstance());
            }
        }
    }

    public void getMostUsedSigCallBackFBulk(Object caller, Object object) {
        MostUsedSigModel mostUsedSigModel = (MostUsedSigModel) object;
    }

    /**
     * Returns true when "tablet" or "capsule" appears, in any case, in any of the four strength
     * fields. A null strength gives false.
     */
    public static boolean isMedTabletCapsule(Strength strength) {
        if (strength != null) {
            if (TextUtils.containsAnyCase("tablet", strength.dispenseUnitId, strength.dispenseUnitDesc, strength.form, strength.brandType)) {
                return true;
            }
            if (TextUtils.containsAnyCase("capsule", strength.dispenseUnitId, strength.dispenseUnitDesc, strength.form, strength.brandType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * ADJUST_RESIZE makes the window resize when the soft keyboard opens. Any exception is only
     * logged.
     */
    public static void handleKeyboradOverlap(FragmentActivity act) {
        try {
            if (act != null && act.getWindow() != null) {
                act.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        } catch (Exception e) {
            Logger.log("Exception on AutoComplete click in Bulk Reorder Search");
        }
    }

    /**
     * Clears six fields only. PRN and provider are kept, unlike the full clear in the search
     * callback.
     */
    public static void clearDropdowns(AddErxViewsModel addErxViewsModel) {
        if (addErxViewsModel != null) {
            clearAutoCompTvs(addErxViewsModel, addErxViewsModel.mIntakeAutoTv, addErxViewsModel.mQuantAutoTv, addErxViewsModel.mDoseUnitAutoTv,
                    addErxViewsModel.mRouteAutoTv, addErxViewsModel.mFrequencyAutoTv, addErxViewsModel.mDispUnitAutoTv);
        }
    }

    /**
     * Copies the naming fields from the selected strength onto mSelectedMed. When a strength is
     * set, mSelectedMed must be non-null.
     */
    public static void setPresNames(AddErxViewsModel addErxViewsModel) {
        if (addErxViewsModel != null && addErxViewsModel.mSelectedStrength != null) {
            addErxViewsModel.mSelectedMed.medicineFormated = addErxViewsModel.mSelectedStrength.title;
            addErxViewsModel.mSelectedMed.brandName = addErxViewsModel.mSelectedStrength.brandName;
            addErxViewsModel.mSelectedMed.drugBrandType = addErxViewsModel.mSelectedStrength.brandType;
            addErxViewsModel.mSelectedMed.drugDesc = addErxViewsModel.mSelectedStrength.drugDesc;
            addErxViewsModel.mSelectedMed.genericDrugName = addErxViewsModel.mSelectedStrength.genericName;
        }
    }

    /**
     * The flag is set as soon as the request starts, not when it succeeds. Later calls skip
     * loading until the flag is reset elsewhere.
     */
    public static void loadPatPharmacy(FragmentActivity activity, String pid) {
        if (!isPatPharmacyLoaded) {
            getInstance().getSelectPharmByPid(activity, pid, null);
            isPatPharmacyLoaded = true;
        }
    }

    /**
     * While the task runs, mIsCalAccepted is false. It becomes true only in onPostExecute. A
     * dialog that cannot be cancelled is shown first.
     */
    public static class CalculatorAcceptTask extends AsyncTask<Void, Void, Void> {

        FragmentActivity mContext;
        AddErxViewsModel mAddErxViewModel;

        public CalculatorAcceptTask(AddErxViewsModel addErxViewsModel) {
            this.mContext = addErxViewsModel.act;
            this.mAddErxViewModel = addErxViewsModel;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ServiceProgressDialog.showDialogNotCancelable(mContext);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                mAddErxViewModel.mIsCalAccepted = false;
                mAddErxViewModel.mDispenseEt.setText(mAddErxViewModel.mDispenStr);
                mAddErxViewModel.mRefillEt.setText(mAddErxViewModel.mRefillStr);
                mAddErxViewModel.mSelectedFrequency = DoseCalculatorModel.getInstance().frequency;
                // A consumer dose uses consPerDose with unit "ml". Otherwise mgPerDose with "mg"
                // is used, matching the choice at 335.
                mAddErxViewModel.mQuanEt.setText(isConsDose() ? DoseCalculationResponseModel.getInstance().response.data.consPerDose :
                        DoseCalculationResponseModel.getInstance().response.data.mgPerDose);
                mAddErxViewModel.mSelectedQuantity = getAddSigObj();
                setDefaultDosageUnit(mAddErxViewModel, isConsDose() ? "ml" : "mg");
                setDefaultFrequency(mAddErxViewModel, true, "");
                setDefaultQuantity(mAddErxViewModel, "");
                mAddErxViewModel.mIsNewVital = isVitalUpdateFCal(mAddErxViewModel.mVitalsData);
                updateVitals(mContext, mAddErxViewModel.aQuery, mAddErxViewModel.mVitalsData);
            } catch (Exception e) {
                Logger.logException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            ERXUtils.updatePatientInstructions(mAddErxViewModel, "");
            // Dispense and refill are written again only when the stored strings hold valid text,
            // so empty values do not overwrite the fields here.
            if (TextUtils.isTextValid(mAddErxViewModel.mDispenStr)) {
                mAddErxViewModel.mDispenseEt.setText(mAddErxViewModel.mDispenStr);
            }
            if (TextUtils.isTextValid(mAddErxViewModel.mRefillStr)) {
                mAddErxViewModel.mRefillEt.setText(mAddErxViewModel.mRefillStr);
            }
            setDefaultFrequency(mAddErxViewModel, true, "");
            mAddErxViewModel.mIsCalAccepted = true;
        }
    }

    private static boolean isValidFreq(MedicationOptionModel.MedicationOption option) {
        return option != null;
    }

    private static boolean isValidDosageUnit(MedicationOptionModel.MedicationOption option) {
        return option != null;
    }

    private static boolean isValidRoute(MedicationOptionModel.MedicationOption option) {
        return option != null;
    }

    private static boolean isValidQuantity(MedicationOptionModel.MedicationOption option) {
        return option != null;
    }

    private static boolean isValidPat(Patient patient) {
        return patient != null;
    }

    private static boolean isValidStrength(Strength strength) {
        return strength != null;
    }

    private static boolean isValidMed(ERXMedication med) {
        return med != null;
    }

    private static boolean isValidAct(FragmentActivity act) {
        return act != null;
    }

    /**
     * medicineForm codes: 0 prescription, 1 detailed, 2 pro note, 4 order auto-populate, 5
     * favourite. Any other value, 3 included, matches none of these checks.
     */
    private static boolean isPrescriptionMed(int medicineForm) {
        return medicineForm == 0;
    }

    private static boolean isFavMed(int medicineForm) {
        return medicineForm == 5;
    }

    private static boolean isOrderAutoPopulate(int medicineForm) {
        return medicineForm == 4;
    }

    private static boolean isProNote(int medicineForm) {
        return medicineForm == 2;
    }

    private static boolean isDetailed(int medicineForm) {
        return medicineForm == 1;
    }
}
