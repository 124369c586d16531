/*
 * Coordinates eSuperBill and billing requests for an encounter through one shared instance, which
 * getInstance creates and onClearData drops. Each load method stores an activity or listener in a
 * field, then starts an ESuperBillService or BaseService request that names its callback method as
 * a string in CallBack. That callback fills the matching singleton model from the response and
 * then opens the bill, shows the response message as a toast, or notifies the stored listener. CPT
 * codes collected with addCptCode stay in the instance until performSaveCptService posts them.
 * Because these fields are shared, a second request started before the first returns replaces the
 * activity or listener that the first callback will use.
 */
package fragments.encounter;

import activities.BaseActivity;

import androidx.fragment.app.FragmentActivity;

import fragments.AWV.wizard.models.EncounterESuperBillModel;
import fragments.ESuperBill.ESuperBillUtil;
import fragments.ESuperBill.model.BillCharge;
import fragments.ESuperBill.model.CptCodeItemDataModel;
import fragments.ESuperBill.model.ESuperBillChargesModel;
import fragments.ESuperBill.model.ESuperBillDataModel;
import fragments.ESuperBill.model.ESuperBillSettingModel;
import fragments.ESuperBill.model.EncEnmSettingModel;
import fragments.ESuperBill.services.ESuperBillService;
import fragments.dynamicForms.models.DynamicFormModifiers;
import fragments.encounter.listeners.OnLoadSettingListener;
import fragments.encounter.models.ProviderInfoModel;

import interfaces.OnDoneListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.stream.Collectors;

import listener.ClearAllModelsListener;

import models.GeneralModel;
import models.Labs.ICDDataModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DataUtil;
import util.utilities.GsonUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Urls;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.progressDialog.ServiceProgressDialog;
import util.utilities.volley.ServiceUtil;

public class EncounterBillUtil implements ClearAllModelsListener {
    public static final String SHARE_VIA_DIRECT = "Share via Direct";
    public static final String SHARE_VIA_EMAIL = "Share via Email";
    public static final String SHARE_VIA_FAX = "Share via eFax";
    public static final String EDIT_BILLING_INFO = "Edit Billing Information";
    public static final String PREVIEW_NOTE = "Preview Note";
    public static final String DELETE = "Delete Encounter";
    /**
     * Activity used by both eSuperBill callbacks to open the bill or show a toast; set by
     * createESuperBillForEncounter and performeSuperbillDetail.
     */
    private FragmentActivity mFragmentActivity;
    private OnLoadSettingListener mOnLoadSettingListener;
    /**
     * Unlike the other two listeners, this one is not cleared after use, so it stays in effect
     * until the next createESuperBillForEncounter call replaces it. When it is null, the callback
     * opens the bill instead.
     */
    private OnLoadSettingListener mBillOnLoadSettingListener;
    private ProviderInfoModel mProviderInfo;
    private static EncounterBillUtil _instance;

    private EncounterBillUtil() {
        // Registers for the app-wide data clear so onClearData can drop this instance.
        BaseActivity.addClearDataListener(this);
    }

    /**
     * Loads the eSuperBill of the given encounter. Without a listener the loaded bill is opened.
     *
     * @param encID      encounter ID of the note
     * @param pid        Patient ID
     */

    public void createESuperBillForEncounter(FragmentActivity fragmentActivity, String encID, String pid,
                                             OnLoadSettingListener loadSettingListener, boolean pógressStatus) {
        // Both fields are written before the request starts, because
        // getEncounterESuperBillCallBack reads them when the response arrives.
        mFragmentActivity = fragmentActivity;
        mBillOnLoadSettingListener = loadSettingListener;
        new ESuperBillService(fragmentActivity).getEncounterESuperBill(encID, pid,
                new CallBack(this, "getEncounterESuperBillCallBack"), pógressStatus);
    }

    /**
     * CallBack receives this method's name as a string, so renaming the method needs the same
     * change in createESuperBillForEncounter.
     */
    public void getEncounterESuperBillCallBack(Object caller, Object object) {
        EncounterESuperBillModel.getInstance().setList((EncounterESuperBillModel) object);
        // Concatenating the code and message with "" makes a null value read as the text "null"
        // instead of failing. Success requires exactly the code "0", valid data and a stored
        // activity.
        String errorCode = "" + EncounterESuperBillModel.getInstance().response.code;
        String message = "" + EncounterESuperBillModel.getInstance().response.message;
        if (errorCode.equalsIgnoreCase("0") && EncounterESuperBillModel.getInstance().isValidData()
                && mFragmentActivity != null) {
            if (mBillOnLoadSettingListener != null) {
                mBillOnLoadSettingListener.onLoadSuccess();
            } else {
                // Resets ESuperBillDataModel and the insurance data before invokeAddBill;
                // eSuperBillCallBack runs the same reset before each of its invokeAddBill calls.
                clearEsuperModel();
                ESuperBillUtil.invokeAddBill(mFragmentActivity,
                        EncounterESuperBillModel.getInstance().response.data, false, false,
                        EncounterUtil.DIRECTION_PROVIDER_NOTE);
            }
        } else {
            ToastUtil.getInstance().showToastMsg(mFragmentActivity, message);
        }
        // Runs after both branches, so the progress dialog is closed whether the load succeeded or
        // not.
        ServiceProgressDialog.dismissProgressHud();
    }

    private void clearEsuperModel() {
        ESuperBillDataModel.getInstance().onClear();
        DataUtil.clearInsuranceData();
    }

    /**
     * Loads the eSuperBill detail of an encounter and opens it for editing.
     *
     * @param eSuperBillStatus status of the EsuperBill
     * @param encId            encounter ID of the corresponding note
     */
    public void performeSuperbillDetail(FragmentActivity fragmentActivity, String eSuperBillStatus, String encId) {
        // With a null activity, no request is sent and the previously stored activity is kept.
        if (fragmentActivity != null) {
            this.mFragmentActivity = fragmentActivity;
            new ESuperBillService(fragmentActivity).geteSuperBillDetail(eSuperBillStatus, encId,
                    new CallBack(this, "eSuperBillCallBack"), true);
        }
    }

    /**
     * Unlike getEncounterESuperBillCallBack, this callback judges the code with
     * ServiceUtil.isValidCode and does not close the progress dialog itself.
     */
    public void eSuperBillCallBack(Object caller, Object object) {
        ESuperBillChargesModel.getInstance().setList((ESuperBillChargesModel) object);
        String errorCode = "" + ESuperBillChargesModel.getInstance().response.code;
        String message = "" + ESuperBillChargesModel.getInstance().response.message;
        if (ServiceUtil.isValidCode(errorCode) && ESuperBillChargesModel.getInstance().isValidData()
                && mFragmentActivity != null) {
            // Only the first charge is used. Example: status "Signed" matches ignoring case and
            // opens the bill with true, false; "charged" opens it with true, true; any other
            // status, such as "void", opens nothing and shows no message.
            BillCharge item = ESuperBillChargesModel.getInstance().response.data.get(0);
            if (item.status.equalsIgnoreCase("draft") || item.status.equalsIgnoreCase("signed")) {
                clearEsuperModel();
                ESuperBillUtil.invokeAddBill(mFragmentActivity, item, true, false,
                        EncounterUtil.DIRECTION_PROVIDER_NOTE);
            } else if (item.status.equalsIgnoreCase("charged")) {
                clearEsuperModel();
                ESuperBillUtil.invokeAddBill(mFragmentActivity, item, true, true,
                        EncounterUtil.DIRECTION_PROVIDER_NOTE);
            }
        } else {
            ToastUtil.getInstance().showToastMsg(mFragmentActivity, message);
        }
    }

    @Override
    public boolean onClearData() {
        // Dropping the reference makes the next getInstance build a fresh instance, with an empty
        // cptCodesData list and no stored activity, provider info or listeners.
        _instance = null;
        return false;
    }

    public static EncounterBillUtil getInstance() {
        if (_instance == null) {
            _instance = new EncounterBillUtil();
        }
        return _instance;
    }

    public ProviderInfoModel getProviderInfo() {
        return mProviderInfo;
    }

    public void setProviderInfo(ProviderInfoModel providerInfo) {
        this.mProviderInfo = providerInfo;
        // A non-null model is replaced by its clone(); passing null clears the stored info.
        if (providerInfo != null) {
            this.mProviderInfo = providerInfo.clone();
        }
    }

    public void setProviderInfo(boolean isGenerated, boolean isBillSign) {
        // Updates the stored encounter's bill flags in place, and does nothing when no provider
        // info or encounter data has been set. isBillSign true gives the status "signed"; false
        // gives "draft".
        if (mProviderInfo != null && mProviderInfo.encounterData != null) {
            mProviderInfo.encounterData.isGeneratedEsuperBill = isGenerated;
            mProviderInfo.encounterData.eSuperBillStatus = isBillSign ? "signed" : "draft";
        }
    }

    public void loadBillingSetting(FragmentActivity fragmentActivity,
                                   String patientId, boolean isWebEnc, String encounterId,
                                   boolean progressStatus, OnLoadSettingListener loadingListener) {
        try {
            // The listener is stored before the request so billingSettingCallBack can find it; it
            // is also passed to the service itself.
            this.mOnLoadSettingListener = loadingListener;
            new ESuperBillService(fragmentActivity).getBillingSetting(loadingListener, patientId, isWebEnc,
                    encounterId, new CallBack(this, "billingSettingCallBack"), progressStatus);
        } catch (Exception e) {
            // A failure to start the request is only logged, so the listener stays stored and is
            // never called.
            Logger.logException(e);
        }
    }

    public void billingSettingCallBack(Object object, Object response) {
        ESuperBillSettingModel.getInstance().setList((ESuperBillSettingModel) response);
        // On a missing response or a failing code nothing happens, and the listener stays stored
        // until the next loadBillingSetting replaces it.
        if (ESuperBillSettingModel.getInstance().response != null
                && ServiceUtil.isValidCode(ESuperBillSettingModel.getInstance().response.code)) {
            Logger.log("billing Setting loadded successfully");
            if (mOnLoadSettingListener != null) {
                mOnLoadSettingListener.onLoadSuccess();
                mOnLoadSettingListener = null; // clear after single usage
            }
        }
    }

    /**
     * Pending listener for loadEnmCodeByEnc; encEnmSetCallBack calls it once when the data is
     * valid and then clears it.
     */
    private OnLoadSettingListener mOnLoadEncEnmListener;
    public void loadEnmCodeByEnc(FragmentActivity fragmentActivity,
                                 String encounterId, String templateId,
                                 OnLoadSettingListener loadingListener) {
        try {
            this.mOnLoadEncEnmListener = loadingListener;
            // Unlike loadBillingSetting, this call always passes false as the last argument to the
            // service.
            new ESuperBillService(fragmentActivity).getEncEnmSetting(loadingListener, encounterId,
                    templateId, new CallBack(this, "encEnmSetCallBack"), false);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void encEnmSetCallBack(Object object, Object response) {
        // Only valid E/M setting data triggers the listener; otherwise the listener stays stored
        // until the next loadEnmCodeByEnc call.
        if (EncEnmSettingModel.getInstance() != null) {
            EncEnmSettingModel.getInstance().setList((EncEnmSettingModel) response);
            if (EncEnmSettingModel.getInstance().isValidData()) {
                Logger.log("billing Setting loadded successfully");
                if (mOnLoadEncEnmListener != null) {
                    mOnLoadEncEnmListener.onLoadSuccess();
                    mOnLoadEncEnmListener = null; // clear after single usage
                }
            }
        }
    }
    /**
     * Returns the highest CPT code that appears both in cptCodesList and in the comma-separated
     * cptCodesRange, comparing by integer value. Example: range "99213,99214" and list {99212,
     * 99213, 99214} keep 99213 and 99214. Starting from the first kept code, the loop replaces the
     * candidate whenever it finds a larger value, so "99214" is returned. An empty range, an empty
     * list or no match returns "".
     */
    public static String preProcessCptCodes(String cptCodesRange, HashSet<String> cptCodesList) {
        String cptCodesFinalList = "";
        if (TextUtils.isTextValid(cptCodesRange)) {
            if (TextUtils.isTextValid(cptCodesRange)) {
                ArrayList<String> finalCodeList = new ArrayList<>();
                String[] mainCodesRanges = cptCodesRange.split(Constants.COMMA);
                if (mainCodesRanges.length > 0) {
                    if (ListUtil.isValidList(cptCodesList)) {
                        HashSet<String> tempCodesList = new HashSet<>();
                        for (String item : cptCodesList) {
                            if (ListUtil.isContainedItem(mainCodesRanges, item)) {
                                tempCodesList.add(item);
                            }
                        }
                        if (ListUtil.isValidList(tempCodesList)) {
                            // A HashSet has no fixed order, so the starting candidate varies
                            // between runs. When two kept codes have equal integer values, the
                            // strict greater-than comparison keeps whichever came first, so the
                            // result can vary too.
                            finalCodeList = tempCodesList.stream().collect(Collectors.toCollection(ArrayList::new));
                            String tempMaxCode = finalCodeList.get(0);
                            if (ListUtil.isSizeOne(finalCodeList)) {
                                cptCodesFinalList = tempMaxCode;
                            } else {
                                for (String code : finalCodeList) {
                                    int tempCodeVal = TextUtils.getIntegerValue(code);
                                    if (tempCodeVal > TextUtils.getIntegerValue(tempMaxCode)) {
                                        tempMaxCode = code;
                                    }
                                }
                                cptCodesFinalList = tempMaxCode;
                            }
                        }
                    }
                }
            }
        }
        return cptCodesFinalList;
    }

    /*
    ==========SAVE BILL TEMP DATA================
    ==========================================
     */

    public static class TempCptData {
        /**
         * One collected CPT code with its modifiers; modifiers is null when the code was added
         * through addCptCode(String).
         */
        String cptCode;
        ArrayList<DynamicFormModifiers> modifiers;

        public TempCptData(String code, ArrayList<DynamicFormModifiers> modifiers) {
            this.cptCode = code;
            this.modifiers = modifiers;
        }

        @Override
        public String toString() {
            return "TempCptData{" +
                    "cptCode='" + cptCode + '\'' +
                    ", modifiers=" + modifiers +
                    '}';
        }
    }

    /**
     * Appends without checking for duplicates, so adding the same code twice sends it twice in the
     * next save.
     */
    public void addCptCode(String code, ArrayList<DynamicFormModifiers> modifiers) {
        cptCodesData.add(new TempCptData(code, modifiers));
    }

    public void addCptCode(String code) {
        addCptCode(code, null);
    }

    /**
     * Nothing in this class removes entries, so collected codes last until onClearData replaces
     * the instance. getCptCodesData returns this same list, so a caller's changes show up in the
     * next save.
     */
    private final ArrayList<TempCptData> cptCodesData = new ArrayList<>();
    private OnDoneListener mDoneListenr;

    public ArrayList<TempCptData> getCptCodesData() {
        return cptCodesData;
    }

    /*
    type "esuper_bill" sends the eSuperBill codes, any other type sends the collected cpt codes
     */
    public void performSaveCptService(FragmentActivity act, String encId, String type,
                                      boolean showLoader, OnDoneListener doneListener) {
        // Stored for saveTempBillCallBack, which calls it once the post returns.
        this.mDoneListenr = doneListener;
        try {
            // The user token is inserted into the save URL with String.format.
            String mUrl = String.format(Urls.getsaveBillTempUrl(), AppData.getUserToken());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("encounter_id", encId);
            JSONObject billData = new JSONObject();
            // For any type other than "esuper_bill", bill_data carries the collected codes as
            // cpts, together with an empty icd10 array.
            if (!type.equalsIgnoreCase("esuper_bill")) {
                JSONArray cptObjectArrray = new JSONArray();
                // Reads the list from the current singleton through getInstance(), which is this
                // object unless onClearData has replaced it since.
                for (TempCptData obj : getInstance().cptCodesData) {
                    JSONObject cptObj = new JSONObject();
                    cptObj.put("code", obj.cptCode);
                    if (ListUtil.isValidList(obj.modifiers) && ListUtil.isValidList(obj.modifiers)) {
                        // Modifiers are added only when the list is non-empty; a code without
                        // modifiers is sent with just its code.
                        cptObj.put("modifiers", GsonUtil.getJSONArr(obj.modifiers));

                    }
                    cptObjectArrray.put(cptObj);
                }
                billData.put("cpts", cptObjectArrray);
                billData.put("icd10", new JSONArray());
            }
            // For "esuper_bill", the codes go at the top level of the request as icd10 and cpts,
            // while bill_data stays an empty object. Each array is added only when it has at least
            // one entry.
            if (type.equalsIgnoreCase("esuper_bill")) {
                if (ESuperBillDataModel.getInstance().isValidCodes()) {
                    JSONArray icdArr = new JSONArray();
                    for (ICDDataModel item : ESuperBillDataModel.getInstance().icdCodesSelectionList) {
                        try {
                            JSONObject obj = GsonUtil.getJSONObj(item);
                            if (!obj.has("id"))
                                obj.put("id", "");
                            // Each ICD entry gains display fields: name is "code - short_desc",
                            // pointer is the position, and text joins the position and code with
                            // Constants.COLON. A missing id is sent as an empty string.
                            obj.put("name", item.code + " - " + item.short_desc);
                            obj.put("pointer", item.position);
                            obj.put("text", item.position + Constants.COLON + item.code);
                            icdArr.put(obj);
                        } catch (JSONException e) {
                            Logger.logException(e);
                        }
                    }
                    if (icdArr.length() > 0) {
                        try {
                            jsonObject.put("icd10", icdArr);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (ESuperBillDataModel.getInstance().isValidCptCodeModel()) {
                    JSONArray cptsArray = new JSONArray();
                    for (CptCodeItemDataModel model : ESuperBillDataModel.getInstance().cptCodeDataModelList) {
                        // Null entries in the CPT model list are skipped rather than sent.
                        if (model != null) {
                            try {
                                JSONObject object = new JSONObject();
                                object.put("code", model.cptCode);
                                if (ListUtil.isValidList(model.modifierList))
                                    object.put("modifiers", GsonUtil.getJSONArr(model.modifierList));

                                cptsArray.put(object);
                            } catch (JSONException e) {
                                Logger.logException(e);
                            }
                        }
                    }
                    if (cptsArray.length() > 0) {
                        try {
                            jsonObject.put("cpts", cptsArray);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // bill_data and type are always attached, whichever branch ran above.
            jsonObject.put("bill_data", billData);
            jsonObject.put("type", type);
            // The response is passed to saveTempBillCallBack, which fills GeneralModel.
            new BaseService(act).postWithJson(mUrl, jsonObject, new CallBack(this, "saveTempBillCallBack"), GeneralModel.getInstance(), showLoader);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void saveTempBillCallBack(Object caller, Object object) {
        // The done listener runs whatever the response code was, so callers that need the outcome
        // read it from GeneralModel.
        GeneralModel.getInstance().setList((GeneralModel) object);
        if (mDoneListenr != null) {
            mDoneListenr.performDone();
        }
    }
}
