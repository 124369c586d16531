package util.utilities;
import activities.DocToMeApplication;
import activities.MainActivity;
import android.graphics.Color;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import com.google.gson.Gson;
import fragments.Allergies.models.AllergyInteractions;
import fragments.eRx.InterAlertListDialogFragment;
import fragments.eRx.MedProviderDetailDialogFragment;
import fragments.eRx.MedUtil;
import fragments.eRx.PharmacyErrorDialogFragment;
import fragments.eRx.PresPharmacyDetailDialogFragment;
import fragments.eRx.models.DispenseUnitModel;
import fragments.eRx.models.ERXMedication;
import fragments.eRx.models.ERXPayerModel;
import fragments.eRx.models.ErxDirectModel;
import fragments.eRx.models.ErxFavouriteListModel;
import fragments.eRx.models.FormularyCoverageModel;
import fragments.eRx.models.InteractionDirectModel;
import fragments.eRx.models.MedInteractionListModel;
import fragments.eRx.models.MedProvider;
import fragments.eRx.models.MedicationInteraction;
import fragments.eRx.models.PrescriptionPharmacy;
import fragments.eRx.models.SendPrescriptionModel;
import fragments.eRx.models.Strength;
import fragments.encounter.listeners.OnDoneListener;
import fragments.encounter.listeners.OnLoadDataListener;
import fragments.encounter.listeners.OnLoadSettingListener;

import java.util.ArrayList;
import listener.OnPlanMedChangeListener;

import models.GeneralModel;
import models.Patient;
import models.PatientSummaryModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import pusher.PusherUtil;

import services.CallBack;
import services.ERXService;
import util.utilities.enumUtil.InteractSourceEnum;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.volley.ServiceUtil;

/**
 * Static helpers for eRx screens, plus one shared instance that runs the favorites, payer/coverage
 * and send requests. Each request keeps its listener in a field until its callback runs.
 */
public class ERXUtils {

    public static OnPlanMedChangeListener onPlanSelectListener;
    /**
     * Single shared instance, so listeners and request state stored on it are shared by every
     * screen that calls getInstance().
     */
    private static final ERXUtils instance = new ERXUtils();
    private OnLoadDataListener mMedicationOrderLoadListener;
    private OnDoneListener mRefillListListener, mDrugResListener, mRxChProcessListener,
            mCalDrugDoseListener;
    private OnLoadSettingListener mOnPharmacyChangeListener;
    private CallBack mCallBack;
    private String mRcopiaId = "", mNDC = "", mPid = "", mDirection = "";
    private interfaces.OnDoneListener mOnUpdFavMedListener, mOnDelFavMedListener, mOnPayerCovergeListener;
    private fragments.Calendar.listeners.OnLoadDataListener mOnFavMedLoadListener, mOnLoadDataListener;

    public static void setPlanListener(OnPlanMedChangeListener listener) {
        onPlanSelectListener = listener;
    }

    //release listeners so they can be garbage collected
    public void onDestroyView() {
        // onPlanSelectListener is static, so clearing it here drops it for every caller, not only
        // this instance.
        if (onPlanSelectListener != null)
            onPlanSelectListener = null;
        if (mOnLoadDataListener != null)
            mOnLoadDataListener = null;
        if (mDrugResListener != null)
            mDrugResListener = null;
        if (mRxChProcessListener != null)
            mRxChProcessListener = null;
        if (mCalDrugDoseListener != null)
            mCalDrugDoseListener = null;
        if (mOnPharmacyChangeListener != null)
            mOnPharmacyChangeListener = null;
        if (mOnUpdFavMedListener != null)
            mOnUpdFavMedListener = null;
        if (mOnDelFavMedListener != null)
            mOnDelFavMedListener = null;
        if (mOnFavMedLoadListener != null)
            mOnFavMedLoadListener = null;
        if (mMedicationOrderLoadListener != null)
            mMedicationOrderLoadListener = null;
        if (mRefillListListener != null)
            mRefillListListener = null;
    }

    /**
     * <p>Method will remove trailing zeros and a trailing '.' from the number</p>
     * <p>if the number starts with '.' a leading 0 is prepended instead</p>
     */
    public static String getRoundFloatStr(String amount) {
        // Worked cases: "2.500" becomes "2.5" and "1.00" becomes "1". "100" stays "100" because
        // trimming only runs when the text holds a '.'.
        String str = TextUtils.getValidText(amount);
        if (str.contains(".")) {
            if (str.charAt(0) == '.') {
                // A leading '.' only gets the 0 prepended and skips trimming, so ".50" becomes
                // "0.50", not "0.5".
                str = 0 + "" + str;//prepend if start contains single '.'
            } else {
                str = str.replaceAll("0*$", "");//remove trailing 0s
                str = str.replaceAll("\\.$", "");//remove last .
            }
        }
        return str;
    }

    /**
     * Joins as "value1 type1 unitType1 type3". For example, ("120", "kg", "a", "b") gives "120 a
     * kg b", and an empty value1 gives " kg b" with a leading space.
     */
    public static String getFormatedVitals(String value1, String unitType1, String type1, String type3) {
        String formattedStr = "";
        if (TextUtils.isTextValid(value1)) {
            formattedStr = value1 + " " + type1;
        }
        if (TextUtils.isTextValid(unitType1)) {
            formattedStr += " " + unitType1 + " " + type3;
        }
        return formattedStr;
    }

    public static boolean isFromEpcsApprove(String direction) {
        return TextUtils.areTwoStrEqIgnore(direction, "DIRECTION_EPCS_APPROVE");
    }

    //Method to show pharmacy info of the medication's pharmacy
    public static void invokePharmDetails(FragmentActivity activity, ERXMedication erxMedication) {
        // If the pharmacy can't be resolved, nothing is shown.
        PrescriptionPharmacy pharmObj = MedUtil.getPharmacy(erxMedication.pharmacy);
        if (pharmObj != null) {
            PresPharmacyDetailDialogFragment.getInstance(pharmObj).
                    show(activity.getSupportFragmentManager(), PresPharmacyDetailDialogFragment.class.getName());
        }
    }

    public static void invokePrescriberDetails(FragmentActivity activity, MedProvider prescriber) {
        if (prescriber != null) {
            MedProviderDetailDialogFragment.getInstance(prescriber).
                    show(activity.getSupportFragmentManager(), MedProviderDetailDialogFragment.class.getName());
        }
    }

    public static boolean isFromMapMedication(String direction) {
        return TextUtils.areTwoStrEqIgnore(direction, "directMapMedication");
    }

    //get Favorite eRx Medication List
    public void loadFavMedList(FragmentActivity activity, boolean deleteEntries,
                               fragments.Calendar.listeners.OnLoadDataListener mOnLoadDataListener) {
        // The cached favorites are reused unless deleteEntries is true. In that case the listener
        // gets 1 at once and no request is made.
        if (!deleteEntries && ErxFavouriteListModel.getInstance().isValidData()) {
            if (mOnLoadDataListener != null) {
                mOnLoadDataListener.onLoadSuccess(1);
            }
            return;
        }
        this.mOnFavMedLoadListener = mOnLoadDataListener;
        // One CallBack field serves every request type, so starting another request replaces the
        // pending one. The name given here matches the callback method of the same name below;
        // keep the two in step if either is renamed.
        mCallBack = new CallBack(this, "getFavouriteListCallBack");
        new ERXService(activity).getFavouriteMedList("", mCallBack, "", false);
    }

    public void getFavouriteListCallBack(Object callerModel, Object model) {
        ErxFavouriteListModel.getInstance().setList((ErxFavouriteListModel) model);
        mCallBack = null;
        String responseCode = String.valueOf(ErxFavouriteListModel.getInstance().response.code);
        if (ServiceUtil.isValidCode(responseCode)) {
            // With a valid code but no valid data, the listener is neither called nor cleared.
            // With a failing code it is dropped without being called.
            if (ErxFavouriteListModel.getInstance().isValidData()) {
                if (mOnFavMedLoadListener != null) {
                    mOnFavMedLoadListener.onLoadSuccess(1);
                    mOnFavMedLoadListener = null;
                }
            }
        } else {
            mOnFavMedLoadListener = null;
        }
    }

    //Update existing favorite eRx Medication
    public void updateFavMed(FragmentActivity activity, JSONObject params, interfaces.OnDoneListener mOnUpdFavMedListener) {
        this.mOnUpdFavMedListener = mOnUpdFavMedListener;
        mCallBack = new CallBack(this, "updateFavouriteMedCallBack");
        new ERXService(activity).updateFavouriteMed(params, mCallBack, true);
    }

    public void updateFavouriteMedCallBack(Object callerModel, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        mCallBack = null;
        // The server message is toasted whatever the outcome.
        ToastUtil.getInstance().showToast(MainActivity.sMainInstance, ServiceUtil.getServiceMsg(GeneralModel.getInstance()
                .response.message), true);
        if (ServiceUtil.isGeneralCodeValid()) {
            // This listener is kept after firing, so later updates call it again until it is
            // replaced or released.
            if (mOnUpdFavMedListener != null) {
                mOnUpdFavMedListener.performDone();
            }
        }
    }

    //Delete existing Favorite eRx Medications
    public void deleteFavMed(FragmentActivity activity, JSONObject params, interfaces.OnDoneListener mOnDelFavMedListener) {
        this.mOnDelFavMedListener = mOnDelFavMedListener;
        mCallBack = new CallBack(this, "deleteFavouriteMedCallBack");
        new ERXService(activity).deleteFavouriteMed(params, mCallBack, true);
    }

    public void deleteFavouriteMedCallBack(Object callerModel, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        mCallBack = null;
        ToastUtil.getInstance().showToast(MainActivity.sMainInstance, ServiceUtil.getServiceMsg(GeneralModel.getInstance()
                .response.message), true);
        if (ServiceUtil.isGeneralCodeValid()) {
            if (mOnDelFavMedListener != null) {
                mOnDelFavMedListener.performDone();
                // Cleared after firing so a repeated callback does not act twice.
                mOnDelFavMedListener = null;
            }
        }
    }

    //fetch payer info, then formulary coverage for the medication
    public void callPayerAndCoverageAPIs(FragmentActivity activity,
                                         String recopiaId, String ndc, String pid,
                                         interfaces.OnDoneListener mOnPayerCovergeListener) {
        // These ids are held for callCoverageAPI, which runs from the payer callback. Starting a
        // second lookup before the first returns overwrites them.
        mRcopiaId = recopiaId;
        mNDC = ndc;
        mPid = pid;
        this.mOnPayerCovergeListener = mOnPayerCovergeListener;
        mCallBack = new CallBack(this, "getPayerInfoCallBack");
        new ERXService(activity).getDsPayerInfo(pid, mCallBack, true);
    }

    //call back for DS payer info
    public void getPayerInfoCallBack(Object callerModel, Object model) {
        ERXPayerModel.getInstance().setList((ERXPayerModel) model);
        mCallBack = null;
        if (ServiceUtil.isValidCode(ERXPayerModel.getInstance().response.code) && ERXPayerModel.getInstance().isValidData()) {
            // Only the first payer entry is used.
            ERXPayerModel.PayerData info = ERXPayerModel.getInstance().response.data.get(0);
            ArrayList<ERXPayerModel.Formulary> formularyList = new ArrayList<>();
            if (info.formularyListingObj != null) {
                formularyList = info.formularyListingObj.formularyList;
            }
            try {
                // With no formulary list the coverage call is skipped, and the payer-coverage
                // listener is never called.
                if (ListUtil.isValidList(formularyList))
                    callCoverageAPI(mRcopiaId, info.checkId, mNDC, mPid, GsonUtil.getJSONArr(formularyList));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //fetch formulary coverage details
    public void callCoverageAPI(String recopiaId, String checkId, String ndc, String pid, JSONArray formularyList) {
        String url = Urls.dsCoverageDetailsUrl();
        // Without a valid patient summary, the DoseSpot id is sent empty.
        String dosespotId = PatientSummaryModel.getInstance().isValidPatient() ?
                PatientSummaryModel.getInstance().response.data.patient.dosespotId : "";
        String token = AppData.getUserToken();
        String time = "";
        // Arguments are positional, so their order must match the placeholders in the coverage URL
        // template. Time is always sent empty.
        url = String.format(url, recopiaId, dosespotId, checkId, ndc, token, pid, time, formularyList);
        StringBuilder result = ServiceUtil.getInstance().callServiceWithHttpConnection(url, false);
        // With no result nothing is shown and the listener is not called. Parse failures are only
        // logged.
        if (result != null) {
            try {
                FormularyCoverageModel model = new Gson().fromJson(result.toString(), FormularyCoverageModel.class);
                FormularyCoverageModel.getInstance().setList(model);
                // The message is toasted before the code is checked, so it shows on failure too.
                ToastUtil.getInstance().showToast(MainActivity.sMainInstance, FormularyCoverageModel.getInstance().response.message, false);
                if (ServiceUtil.isValidCode(FormularyCoverageModel.getInstance().response.code)) {
                    if (mOnPayerCovergeListener != null) {
                        mOnPayerCovergeListener.performDone();
                        mOnPayerCovergeListener = null;
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    public void callAppSendMedication(FragmentActivity activity, String direction, String rcopiaId, String pharmacyId) {
        // Kept for sendApproveCallBack, which passes it on when an EPCS signup URL comes back.
        this.mDirection = direction;
        mCallBack = new CallBack(this, "sendApproveCallBack");
        new ERXService(activity).sendAndApproveMedication(rcopiaId, pharmacyId, "", "", "", "", mCallBack, true);
    }

    public void sendApproveCallBack(Object callerModel, Object model) {
        SendPrescriptionModel.getInstance().setList((SendPrescriptionModel) model);
        mCallBack = null;
        // Success refreshes the refill count first. An error message is then toasted, and the flow
        // still falls through to the response-message toast below.
        if (ServiceUtil.isValidCode(SendPrescriptionModel.getInstance().response.code)) {
            PusherUtil.performRefillCountService(MainActivity.sMainInstance);
            if (TextUtils.isTextValid(SendPrescriptionModel.getInstance().getErrorMsg())) {
                ToastUtil.getInstance().showToast(MainActivity.sMainInstance, SendPrescriptionModel.getInstance().getErrorMsg(), false);
            } else if (SendPrescriptionModel.getInstance().isValidMeta()
                    && TextUtils.isTextValid(SendPrescriptionModel.getInstance().response.meta.epcsSignupUrl)) {
                // When an EPCS signup URL comes back, the control-substance flow opens and the
                // response message is not toasted.
                MedUtil.invokeControlSubstance(MainActivity.sMainInstance,
                        mDirection, SendPrescriptionModel.getInstance().response.meta.epcsSignupUrl);
                return;
            }
        } else if (ServiceUtil.isErrorCode3(SendPrescriptionModel.getInstance().response.code)) {
            // Error code 3 opens the agreement popup, then falls through to toast the response
            // message.
            getInstance().invokeAgreementPopup(MainActivity.sMainInstance, "");
        } else {
            // Any other code shows the message in a dialog and returns, so no toast follows.
            DialogUtil.showHtmlInfoDialog(MainActivity.sMainInstance, "Error",
                    SendPrescriptionModel.getInstance().response.message);
            return;
        }
        if (TextUtils.isTextValid(SendPrescriptionModel.getInstance().response.message))
            ToastUtil.getInstance().showToast(MainActivity.sMainInstance,
                    SendPrescriptionModel.getInstance().response.message, false);
    }

    public void invokePrescErrorInfo(FragmentActivity activity) {
        PharmacyErrorDialogFragment.getInstance("").show(activity.getSupportFragmentManager(),
                PharmacyErrorDialogFragment.class.getName());
    }

    public void invokePrescErrorInfo(FragmentActivity activity, String errorMsg) {
        PharmacyErrorDialogFragment.getInstance(errorMsg).show(activity.getSupportFragmentManager(),
                PharmacyErrorDialogFragment.class.getName());
    }

    public static void showFreeTextErrorMsg(FragmentActivity activity) {
        ToastUtil.getInstance().showLongToastMsg(activity, "This drug was entered by hand rather than picked from a list.");
    }

    public static String getPharmErrorMsg(String prescName, String patName, int characterLength) {
        return "Prescription " + prescName + " for " + (patName + " cannot" +
                " be sent. Electronic delivery is limited to a combined SIG and Additional Directions character count of " +
                " " + characterLength + " characters. Please modify the script, otherwise it will be faxed. Or it may be printed, " +
                "signed and handed to patient.");
    }

    //common method to add the favorites section to a list
    public static void addFavMedList(ArrayList<Object> lists) {
        ArrayList<ERXMedication> favList = getClonedMed(ErxFavouriteListModel.getInstance().getDataList());
        lists.add(getSectionData("Favorites", favList, 0, false));
    }

    //common method to show favorite med dialog
    public static void showFavMedDialog(FragmentActivity activity, ERXMedication erxMedication, String direction,
                                        interfaces.OnDoneListener mOnDelFavMedListener) {
        // Dialog indexes map into this list, and the labels are matched by text below. Renaming or
        // reordering an option means changing those checks too.
        final ArrayList<String> optionList = new ArrayList<>();
        optionList.add("Add As New Prescribed");
        optionList.add("Add As Detailed Reported");
        optionList.add("Edit");
        optionList.add("Delete");
        DialogUtil.showOptionDialog(activity, "", ListUtil.getArrayFromList(optionList),
                itemCode -> {
                    String selectedFavOption = optionList.get(itemCode);
                    if (TextUtils.areTwoStringEqualIgnoreCase(selectedFavOption, "Add As New Prescribed",
                            "Add As Detailed Reported", "Edit")) {//show dialog
                        if (erxMedication != null) {
                            if (TextUtils.areTwoStringEqualIgnoreCase(selectedFavOption, "Edit")) {
                                // Edit marks the medication for update; both Add options mark it
                                // as selected.
                                erxMedication.isFavMedUpdate = true;
                            } else {
                                erxMedication.isFavMedSelected = true;
                            }
                            //clear data of dispense unit
                            DispenseUnitModel.getInstance().onClearData();
                            //save med data to prefs
                            DocToMeApplication.prefs.setSearchedERX(erxMedication.drug);
                            DocToMeApplication.prefs.setSearchDrugCode(erxMedication.rxnormDrugcode);
                            DocToMeApplication.prefs.setSearchedERXStrength(erxMedication.strength);
                            DocToMeApplication.prefs.setSearchedERXDesc(erxMedication.drugDesc);
                            DocToMeApplication.prefs.setSearchedERXBrand(erxMedication.brandName);
                            DocToMeApplication.prefs.setSearchedERXForm(erxMedication.form);
                            DocToMeApplication.prefs.setSearchedERXGenericName(erxMedication.genericName);
                            //invoke dialog
                            MedUtil.invokeErxMed(null, activity,
                                    direction, getMedForm(selectedFavOption),
                                    "", erxMedication, "", "", ""
                                    , "", "", erxMedication.drug, erxMedication.strength, "", "",
                                    "", false, null, false, false);
                        }
                    } else if (selectedFavOption.equalsIgnoreCase("Delete")) {//delete fav med
                        // call service
                        JSONObject favMedJson = new JSONObject();
                        try {
                            // If put throws, the delete request still goes out without an id.
                            favMedJson.put("id", erxMedication.id);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        getInstance().deleteFavMed(activity, favMedJson, mOnDelFavMedListener);
                    }
                });
    }

    /**
     * Only "Add As Detailed Reported" gives 1. "Add As New Prescribed" and "Edit" both give 0.
     */
    private static int getMedForm(String selectedMedFormOption) {
        if (TextUtils.areTwoStringEqualIgnoreCase(selectedMedFormOption, "Add As Detailed Reported")) {
            return 1;
        }
        return 0;
    }

    public static void setDefaultAutoTvText(View view, AutoCompleteTextView autoCompleteTextView,
                                            int autoCompleteTvWrapperId, String data) {
        autoCompleteTextView.setText(data);
        // Non-empty data locks the field (disabled, black text) and shows the clear cross. Empty
        // data only sets the text and leaves the enabled state and the cross alone.
        if (TextUtils.isTextValid(data)) {
            autoCompleteTextView.setEnabled(false);
            autoCompleteTextView.setTextColor(Color.BLACK);
            view.findViewById(autoCompleteTvWrapperId).findViewById(R.id.img_cross).setVisibility(View.VISIBLE);
        }
    }

    public static void hideAutoTvCross(View view, int autoCompleteTvWrapperId) {
        // Hides the cross again. A null view does nothing.
        if (view != null)
            view.findViewById(autoCompleteTvWrapperId).findViewById(R.id.img_cross).setVisibility(View.GONE);
    }

    //common method to get interaction check
    public static void invokeInteractionCheck(FragmentActivity activity, String rcopiaId, String medName,
                                              String patientRcopiaId, interfaces.OnDoneListener mOnInterDoneListener) {
        JSONObject interactParams = new JSONObject();
        try {
            JSONArray drugData = new JSONArray();
            JSONObject obj = new JSONObject();
            // Only the rcopia id goes through getValidText. A null medName or patient id leaves
            // that key out, since org.json's put removes the key for a null value.
            obj.put("drug_rcopia_id", TextUtils.getValidText(rcopiaId));
            obj.put("drug_name", medName);
            drugData.put(obj);
            interactParams.put("drug_data", drugData);
            interactParams.put("pid", patientRcopiaId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //-----invoke interaction http call-----------------------------------//
        getInstance().getInteractions(activity, interactParams, requestCode -> {
            if (MedInteractionListModel.getInstance().isValidData()) {
                ArrayList<MedicationInteraction> drugInter = MedInteractionListModel.getInstance().getDrugInter(rcopiaId);
                ArrayList<AllergyInteractions> allergyInter = MedInteractionListModel.getInstance().getAllergyInter(rcopiaId);
                if (ListUtil.isValidList(drugInter) || ListUtil.isValidList(allergyInter)) {
                    InteractionDirectModel model = InteractionDirectModel.getInstance(drugInter, allergyInter, null,
                            "drug key", "Key Pending", "", "", "",
                            "");
                    model.setSourceEnum(InteractSourceEnum.ERX);
                    // The refill-request direction is used whatever screen started the check.
                    InterAlertListDialogFragment fragment = InterAlertListDialogFragment.newInstance("DIRECTION_REFILL_REQUEST",
                            model);
                    fragment.setOnDoneListener(mOnInterDoneListener);
                    fragment.show(activity.getSupportFragmentManager(),
                            InterAlertListDialogFragment.class.getName());
                } else {
                    mOnInterDoneListener.performDone();
                }
            } else {
                mOnInterDoneListener.performDone();
            }
        });
    }

    public static void setDoseRespMsg(View view, int errorMsgWrapperId, String errorMsg) {
        // An empty message leaves the wrapper as it was, so a message shown earlier stays visible.
        if (TextUtils.isTextValid(errorMsg)) {
            view.findViewById(errorMsgWrapperId).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(errorMsgWrapperId).
                    findViewById(R.id.tv_msg)).setText(errorMsg);
        }
    }

    //builds a direct model for a new medication of a bulk order
    public static ErxDirectModel getErxDirModelFBulkOrder(ERXMedication erx) {
        // Bulk-order entries are built as new medications with no direction, option 0 and no
        // strength object.
        return getNewErxDirModel(null, "", 0, "", erx, "", "", "", "", "", erx.drug, erx.strength, erx.drugRcopiaId,
                erx.rxnormDrugcode, "", true, null, false, false);
    }

    public static ErxDirectModel getNewErxDirModel(Strength selectedStrength, String direction, int option,
                                                   String refillMedId, ERXMedication dto, String pidForDeny,
                                                   String nonDosSpotPID, String reqRecopId, String provRecopId,
                                                   String denialComments, String medName, String strength,
                                                   String recopId, String rxCUI, String schedule, boolean isNewMed,
                                                   Patient patient, boolean isPriorAuth, boolean fromSearch) {
        // The extra getInstance slots get null or "" here. Arguments are positional, so keep this
        // order aligned with getInstance.
        return ErxDirectModel.getInstance(selectedStrength, direction, option, refillMedId, dto, null, pidForDeny,
                nonDosSpotPID, reqRecopId, provRecopId, denialComments, medName, strength, recopId, isNewMed, patient,
                null, "", rxCUI, schedule, isPriorAuth, fromSearch);
    }
}
