/*
 * Holds the referral screens' shared helpers and one singleton that carries request state between
 * a service call and its callback. Static methods read and write the AddReferralsModel and
 * ReferralListSearchModel singletons: search criteria become the list URL and a readable summary,
 * a server ReferralsObject is copied into AddReferralsModel by transformData, and
 * callSaveReferrals turns that same model back into a JSON payload. When a save succeeds,
 * addReferralsCallback copies the server's reply into the model again, so the edit screen shows
 * what was stored. The instance fields keep one pending context and listener per kind of request,
 * so a second request of the same kind replaces the first one's listener. CCD files are downloaded
 * into a fixed folder on external storage and then added to the attachment list.
 */
package fragments.Referral;

import static util.utilities.Constants.COMMA;
import static util.utilities.TextUtils.getValidText;
import static util.utilities.TextUtils.isStrTrueFalse;
import static util.utilities.TextUtils.isTextEquals;
import static util.utilities.TextUtils.isTextValid;
import static util.utilities.TextUtils.isValidDir;
import static util.utilities.TextUtils.isValidValues;
import static util.utilities.TextUtils.isValueOne;
import static util.utilities.Urls.getPatReferralPrintUrl;

import activities.DocToMeApplication;

import android.app.Activity;
import android.os.Environment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.google.gson.Gson;

import fragments.ACL.GlobalACLModel;
import fragments.AWV.Histories.FamilyHistory.model.IcdCodeSearchModel;
import fragments.AWV.Histories.HistoryUtil;
import fragments.Allergies.models.PatientAllergy;
import fragments.CCM.PlanWizard.models.ProblemMeta;
import fragments.CCM.goal.CrossItemData;
import fragments.ESuperBill.model.CptSearchModel;
import fragments.Fax.listeners.FileDownloadListener;
import fragments.Referral.listeners.OnAddReferralsListener;
import fragments.Referral.model.AddReferralsModel;
import fragments.Referral.model.PatEigibHistEdiListModel;
import fragments.Referral.model.RefPrintModel;
import fragments.Referral.model.ReferralCCResponseModel;
import fragments.Referral.model.ReferralContact;
import fragments.Referral.model.ReferralListSearchModel;
import fragments.Referral.model.ReferralModel;
import fragments.Referral.model.ReferralModel.AttachedFile;
import fragments.Referral.model.ReferralReviewResponseModel;
import fragments.Referral.model.ReferralSettingsModel;
import fragments.Referral.model.ReferralsObject;
import fragments.Referral.service.ReferralService;
import fragments.TCM.TCMUtil;
import fragments.TCM.models.DischargeInfoModel;
import fragments.TaskAndAlert.models.TaskAndAlertSettingModel;
import fragments.encounter.EncounterUtil;
import fragments.encounter.listeners.OnLoadSettingListener;

import interfaces.OnDoneListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import models.GeneralModel;
import models.Patient;
import models.Provider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.Logger;
import util.utilities.PagerUtil.PagerObjectModel;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Urls;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.volley.ServiceUtil;

public class ReferralUtil {

    /**
     * Created eagerly, so every caller of getInstance shares it. Its listener fields are therefore
     * global: a second save, load or share started before the earlier callback arrives replaces
     * the earlier listener.
     */
    private static final ReferralUtil instance = new ReferralUtil();
    /**
     * Set by callSaveReferrals and used only as the toast context in addReferralsCallback, so it
     * lives as long as this singleton or until the next save.
     */
    private Activity mContext;
    /**
     * Set by callSaveReferrals and invoked by addReferralsCallback without a null check, so that
     * callback depends on a save having been started first.
     */
    private OnAddReferralsListener mAddReferralsLisntener;
    public static final String DIAGNOSIS_NAME = "diagnosisName";
    public static final String KEY_DIAGNOSIS_OBJECT = "keyDiagnosisObject";
    public static boolean ADD_NEW_DIAGNOSIS;
    public static boolean ADD_NEW_MEDICATION;
    public static final String LOCATION = "Location";
    public static final String PLAN = "Plan";
    public static boolean SAVE_ADD_MORE_DIAGNOSIS;
    public static final String FILTER_OUTGOING_REFERRALS = "Filter Outgoing Referrals";
    public static final String FILTER_INCOMING_REFERRALS = "Filter Incoming Referrals";
    public static final String FILTER_REFERRALS = "Filter Referrals";
    /**
     * Not final, so reassigning it changes what isFromReferrals matches.
     */
    public static String DIALER_FROM_REFERRALS = "DIALER_FROM_REFERRALS";
    public static final String DIRECTION_REFERRAL = "DIRECTION_REFERRAL";
    public static final String REFERRALS_TO_CCD_OPEN = "RefferalsToCCDFileOpen";
    public static final String KEY_IS_INCOMING = "isIncoming";
    public static final String KEYWORD = "&keyword=";
    public static final String EMPTY_MSG = "No Referrals Found";
    public static String CCD_FILE_DOWNLOAD_SUCCESS_MSG = "CCD file downloaded successfully";
    public static String BASIC_SEARCH_HINT = "Search by Reason, Referral No. or Auth No.";
    public static String FILE_NAME = "";
    public static boolean fromCCD, fromSearch;
    public static String FILE_UUID = "";
    public static boolean CALL_PATIENT;
    /**
     * Appended to every CCD preview path built by getCCDFilePreviewPath, so downloaded CCD files
     * are saved with this extension.
     */
    public static String CCD_FILE_EXT = ".zip";

    public static final String NO_FILE_ATTACHED = "No document attached yet.";

    public static String NO_DISEASE_FOUND = "No Diagnosis associated yet.";
    public static String NO_PROCEDURE_FOUND = "No procedure associated yet.";

    /**
     * Together with CCD_FOLDER_NAME, this forms the folder under external storage root that
     * getDirectoryPath returns.
     */
    public static String PARENT_FOLDER_NAME = "ethizo" ;
    public static String  CCD_FOLDER_NAME = "CCD" ;

    public static String REF_STATUS_SLUG = "not_started";
    public static final String EMPTY_STATUS = "Please select Status";
    public static final String EMPTY_DATE = "Please select Date";
    public static final String EMPTY_INS_PLAN = "Please select Insurance Plan";
    public static final String EMPTY_REN_PROVIDER = "Please select Rendering Provider";
    public static final String EMPTY_SERVICE_TYPE = "Please select Service Type Code";
    
    
    /**
     * Set by loadAssignToProviders and read by loadInternalProvidersCallBack. It is never cleared,
     * so a later successful load calls the same listener again.
     */
    private OnLoadSettingListener mOnLoadSettingListener;
    /**
     * Shared by shareToPortal and loadRefSummary. invokeListener clears it after one call, so each
     * listener fires at most once.
     */
    private OnDoneListener mDoneListener;

    /**
     * Accepts any of three module names and ignores case. The isValidValues check comes first, so
     * equalsIgnoreCase is never called on an invalid value, which returns false instead.
     */
    public static boolean isFromReferrals(String moduleName) {
        return isValidValues(moduleName) &&
                (moduleName.equalsIgnoreCase(DIALER_FROM_REFERRALS)
                        || moduleName.equalsIgnoreCase(DIRECTION_REFERRAL)
                        || moduleName.equalsIgnoreCase(REFERRALS_TO_CCD_OPEN));
    }

    /**
     * A narrower test than isFromReferrals: it matches only DIRECTION_REFERRAL, and the comparison
     * is left to isValidDir.
     */
    public static boolean isFromGlobalReferrals(String mNavigationDirection) {
       return isValidDir(mNavigationDirection, DIRECTION_REFERRAL);
    }

    /**
     * Clears only the search criteria. AddReferralsModel and ReferralModel are left as they are.
     */
    public static void clearAllModels(){
        ReferralListSearchModel.getInstance().onClearData();
    }

    public static ReferralUtil getInstance() {
        return instance;
    }

    /**
     * Builds the list URL from the search model for one direction. Every criterion starts as ""
     * and is filled only by the mode in use: basic mode sends only the keyword, and advanced mode
     * sends the other fields and leaves the keyword empty.
     */
    public static String getReferralUrl(boolean isIncoming) {
        String pid = AppData.getInstance().getSelectedPatient().pid;
        String pageNo = String.valueOf(ReferralListSearchModel.getModel(isIncoming).page);
        String reason = "";
        String keyword = "";
        String referralNo = "";
        String authNo = "";
        String referringToID = "";
        String refStatus = "";
        String fromDate = "";
        String toDate = "";
        // Example: when isAdvance is false and keyword is "knee", reason, referralNo, status and
        // the dates all go out as "" and only the keyword slot is filled.
        if (!ReferralListSearchModel.getModel(isIncoming).isAdvance) {
            keyword = ReferralListSearchModel.getModel(isIncoming).keyword;
        } else {
            reason = ReferralListSearchModel.getModel(isIncoming).reason;
            referralNo = ReferralListSearchModel.getModel(isIncoming).referralNo;
            authNo = ReferralListSearchModel.getModel(isIncoming).authNo;
            referringToID = ReferralListSearchModel.getModel(isIncoming).referringToId;
            // The single selected status is read first. If the multi-select list below is
            // non-empty, it then replaces that value with the list's optionIds joined by
            // ListUtil.getListByKey, so the list wins when both are set.
            if (ReferralListSearchModel.getModel(isIncoming).referralStatus != null
                    && isValidValues(ReferralListSearchModel.getModel(isIncoming).referralStatus.optionId)) {
                refStatus = ReferralListSearchModel.getModel(isIncoming).referralStatus.optionId;
            }
            if (ListUtil.isValidList(ReferralListSearchModel.getModel(isIncoming).refStatusList)) {
                refStatus = ListUtil.getListByKey(ReferralListSearchModel.getModel(isIncoming).refStatusList, "optionId");
            }
            fromDate = ReferralListSearchModel.getModel(isIncoming).fromDate;
            toDate = ReferralListSearchModel.getModel(isIncoming).toDate;
        }

        // The argument order must match the placeholders in Urls.getReferralsListUrl: pid, page,
        // reason, referral no, auth no, referring-to id, status, from, to, keyword, token. Only
        // the keyword goes through getValidText.
        return String.format(Urls.getReferralsListUrl(), pid,
                pageNo,
                reason,
                referralNo,
                authNo,
                referringToID,
                refStatus,
                fromDate,
                toDate,
                getValidText(keyword),
                AppData.getUserToken());
    }

    /**
     * Builds the text shown for the active search by joining every non-blank criterion in a fixed
     * order: reason, referral no, auth no, referring-to name, statuses, from date, to date,
     * keyword. Unlike getReferralUrl, it does not check isAdvance, and it shows the referring-to
     * name rather than the id.
     */
    public static String getSearchText(boolean isIncoming) {
        String str = "";
        if (isValidValues(ReferralListSearchModel.getModel(isIncoming).reason)) {
            str = ReferralListSearchModel.getModel(isIncoming).reason;
        }

        if(isValidValues(ReferralListSearchModel.getModel(isIncoming).referralNo)){
            str = getConcatenate(str, ReferralListSearchModel.getModel(isIncoming).referralNo);
        }
        if(isValidValues(ReferralListSearchModel.getModel(isIncoming).authNo)){
            str = getConcatenate(str, ReferralListSearchModel.getModel(isIncoming).authNo);
        }
        if(isValidValues(ReferralListSearchModel.getModel(isIncoming).referringToName)){
            str = getConcatenate(str, ReferralListSearchModel.getModel(isIncoming).referringToName);
        }
        if(ListUtil.isValidList(ReferralListSearchModel.getModel(isIncoming).refStatusList)){
            // Statuses are shown as their optionIds joined and capitalized word by word, while the
            // URL sends the raw joined optionIds.
            str = getConcatenate(str, TextUtils.capitalizeFirstLetterOfEachWord(ListUtil.getListByKey(ReferralListSearchModel.getModel(isIncoming).refStatusList, "optionId")));
        }
        if(isValidValues(ReferralListSearchModel.getModel(isIncoming).fromDate)){
            str = getConcatenate(str, DateTimeUtil.getDisplayDate(ReferralListSearchModel.getModel(isIncoming).fromDate));
        }
        if(isValidValues(ReferralListSearchModel.getModel(isIncoming).toDate)){
            str = getConcatenate(str, DateTimeUtil.getDisplayDate(ReferralListSearchModel.getModel(isIncoming).toDate));
        }
        if(isValidValues(ReferralListSearchModel.getModel(isIncoming).keyword)){
            str = getConcatenate(str, ReferralListSearchModel.getModel(isIncoming).keyword);
        }
        return str;
    }

    /**
     * Adds a COMMA only when there is already text. Example: "" then "Knee" gives "Knee", and
     * adding "A12" gives "Knee" + COMMA + "A12", so the result never starts with a separator.
     */
    private static String getConcatenate(String oldValue, String newValue) {
        return isValidValues(oldValue) ? oldValue + COMMA + newValue : newValue;
    }

    /**
     * Maps CPT search results to display rows labelled "code - short description", and keeps the
     * full model in dataItem so a pick can be traced back. Example: code "A1" with short text
     * "Visit" shows "A1 - Visit". A null or empty input returns a new empty list.
     */
    public static ArrayList<CrossItemData> getProcedureListData(ArrayList<CptSearchModel> objList) {
        if (ListUtil.isValidList(objList)) {
            ArrayList<CrossItemData> list = new ArrayList<>(objList.size());

            for (CptSearchModel obj : objList) {
                CrossItemData data = new CrossItemData();
                data.displayItem = obj.cptCode + " - " + obj.cptDescShort;
                data.dataItem = obj;
                list.add(data);
            }

            return list;
        }

        return new ArrayList<>(0);
    }

    /**
     * Parses the input twice: the outer object's "response" field is itself a JSON string, and its
     * "data" array holds the codes. Each map holds the code as ID, "code - short_desc" as NAME,
     * and the parsed IcdCodeSearchModel under "object".
     */
    public static ArrayList<HashMap<String, Object>> getIcdCodeData(String str) {

        try {
            Gson gson = new Gson();
            String response = new JSONObject(str).getString("response");
            JSONArray jsonArr = new JSONObject(response).getJSONArray("data");
            if (jsonArr.length() > 0) {
                ArrayList<HashMap<String, Object>> objList = new ArrayList<>(jsonArr.length());
                HashMap<String, Object> hashMap;
                // If any entry lacks "code" or "short_desc", the exception is caught below and an
                // empty list is returned, so earlier rows that parsed fine are dropped as well.
                for (int i = 0; i < jsonArr.length(); i++) {
                    hashMap = new HashMap<>();
                    String code = jsonArr.getJSONObject(i).getString("code");
                    hashMap.put(AutoCompleteUtil.ID, code);
                    hashMap.put(AutoCompleteUtil.NAME, code + " - " + jsonArr.getJSONObject(i).getString("short_desc"));
                    hashMap.put("object", gson.fromJson(jsonArr.getJSONObject(i).toString(), IcdCodeSearchModel.class));
                    objList.add(hashMap);
                }

                return objList;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        return new ArrayList<>(0);
    }

    /**
     * Same test as isFromGlobalReferrals, but done here with a case-insensitive comparison instead
     * of isValidDir.
     */
    public static boolean isDirectionFromReferral(String moduleName) {
        return isValidValues(moduleName) && moduleName.equalsIgnoreCase(DIRECTION_REFERRAL);
    }

    /**
     * The listener is stored before anything else. With a null activity no request is made and
     * onLoadSuccess fires at once, so callers go on as if providers were loaded. Otherwise success
     * is reported only from the callback.
     */
    public void loadAssignToProviders(FragmentActivity mActivity, boolean isShowProgress, OnLoadSettingListener loadSettingListener) {
        mOnLoadSettingListener = loadSettingListener;
        if (mActivity != null) {
            new ReferralService(mActivity).loadInternalProviders(new CallBack(this, "loadInternalProvidersCallBack"), isShowProgress);
        } else {
            if (mOnLoadSettingListener != null) {
                mOnLoadSettingListener.onLoadSuccess();
            }
        }

    }

    /**
     * Its name is the string given to CallBack in loadAssignToProviders, so the two must stay in
     * step. The result is stored in the shared TaskAndAlertSettingModel before the code is
     * checked.
     */
    public void loadInternalProvidersCallBack(Object caller, Object model) {
        TaskAndAlertSettingModel.getInstance().setList((TaskAndAlertSettingModel) model);
        String code = TaskAndAlertSettingModel.getInstance().response.code + "";
        // Only code "0" reports success. Any other code leaves the listener uncalled, and the
        // caller gets no failure signal.
        if (code.equalsIgnoreCase("0")) {
            if (mOnLoadSettingListener != null) {
                mOnLoadSettingListener.onLoadSuccess();
            }
        }
    }

    /**
     * Copies a server referral into the AddReferralsModel singleton and overwrites the current
     * edit state field by field. referringByProvider must already exist, because its setters are
     * called directly.
     */
    public static void transformData(ReferralsObject data) {
        AddReferralsModel.getInstance().reason = data.reason;
        AddReferralsModel.getInstance().patientInsuranceId = data.patientInsuranceId;
        AddReferralsModel.getInstance().referringtoId = data.referringToId;
        AddReferralsModel.getInstance().referringByProvider.setProviderId(data.referringById);
        AddReferralsModel.getInstance().outgoing_referral_type = data.outgoing_referral_type;
        AddReferralsModel.getInstance().fromDate = data.fromDate;
        AddReferralsModel.getInstance().referralType = data.referralType;
        AddReferralsModel.getInstance().visitsUsed = data.visitsUsed;
        AddReferralsModel.getInstance().amount = data.amount;
        AddReferralsModel.getInstance().practiceId = data.practiceId;
        AddReferralsModel.getInstance().isActive = data.isActive;
        AddReferralsModel.getInstance().createdBy = data.createdBy;
        AddReferralsModel.getInstance().updatedBy = data.updatedBy;
        AddReferralsModel.getInstance().created = data.created;
        AddReferralsModel.getInstance().updated = data.updated;
        AddReferralsModel.getInstance().toDate = data.toDate;
        AddReferralsModel.getInstance().visitsAllowed = data.visitsAllowed;
        AddReferralsModel.getInstance().fee = data.fee;
        AddReferralsModel.getInstance().providerAuthNo = data.providerAuthNo;
        AddReferralsModel.getInstance().referralNo = data.referralNo;
        AddReferralsModel.getInstance().locationID = data.locationId;
        AddReferralsModel.getInstance().referralUrgency = data.urgency;
        AddReferralsModel.getInstance().cptProcedure = data.associatedCptCodes;
        AddReferralsModel.getInstance().icdCodeList = data.associatedIcdCodes;
        AddReferralsModel.getInstance().comments = data.comments;
        AddReferralsModel.getInstance().notes = data.clinicalNotes;
        AddReferralsModel.getInstance().is_internal = data.is_internal;
        AddReferralsModel.getInstance().service_request_group1 = data.service_request_group1;
        AddReferralsModel.getInstance().service_request_group2 = data.service_request_group2;
        AddReferralsModel.getInstance().deviceType = data.deviceType;
        AddReferralsModel.getInstance().referringByProvider.setProviderName(data.referringByName);
        AddReferralsModel.getInstance().referringtoName = data.referringToName;
        AddReferralsModel.getInstance().patientInsuranceName = data.patientInsuranceName;
        AddReferralsModel.getInstance().locationName = data.locationName;
        AddReferralsModel.getInstance().referralUrgency = data.urgency;
        AddReferralsModel.getInstance().assignedToId = data.assignedToId;
        AddReferralsModel.getInstance().urgency_title = data.urgencyTitle;
        AddReferralsModel.getInstance().referralUrgency = data.urgency;
        AddReferralsModel.getInstance().taskID = data.taskID;
        AddReferralsModel.getInstance().assignedToName = data.assignedToName;
        AddReferralsModel.getInstance().isPatientInstructionGiven = data.isPatientInstructionGiven;
        AddReferralsModel.getInstance().isSummaryOfCareSent = data.isSummaryOfCareSent;

        // If the incoming list is null or empty, mAssignToList keeps its previous value, whereas
        // the group list below is always replaced.
        if (ListUtil.isValidList(data.mAssignToList)) {
            // Swap id and user_id so assignees are keyed by their user id
            for (Provider provider : data.mAssignToList) {
                if (isValidValues(provider.user_id)) {
                    String temp = provider.id;
                    provider.id = provider.user_id;
                    provider.user_id = temp;
                }

            }
            AddReferralsModel.getInstance().mAssignToList = data.mAssignToList;
        }

        AddReferralsModel.getInstance().mAssignToGrpList = data.getGrpList();

        AddReferralsModel.getInstance().id = data.id;
        AddReferralsModel.getInstance().deviceType = data.deviceType;
        AddReferralsModel.getInstance().specialtyName = data.providerSpecialtyTitle;
        AddReferralsModel.getInstance().specialtyID = data.providerSpecialty;
        AddReferralsModel.getInstance().providerPhone = data.providerPhone;
        AddReferralsModel.getInstance().providerFax = data.providerFax;
        AddReferralsModel.getInstance().referralStatus = data.refStatus;

        // When isStrTrueFalse accepts the incoming title, the title is looked up from
        // ReferralSettingsModel by the status id instead of being taken from data.
        if (isStrTrueFalse(data.refStatusTitle)) {
            AddReferralsModel.getInstance().referralStatusTitle = ReferralSettingsModel.getInstance().getRefStatusTitleById(data.refStatus);
        } else {
            AddReferralsModel.getInstance().referralStatusTitle = data.refStatusTitle;
        }

        AddReferralsModel.getInstance().otherStatus = data.otherStatus;

        // Only incoming referrals copy the reconcile lists and move the provider phone and fax
        // into referringByProvider. data.reconcileData must be non-null for them. Outgoing
        // referrals keep whatever reconcile lists the model held before.
        if(isTextEquals(AddReferralsModel.getInstance().referralType, "Incoming")){
            AddReferralsModel.getInstance().allergyList = data.reconcileData.allergyList;
            AddReferralsModel.getInstance().medicationsList = data.reconcileData.medicationsList;
            AddReferralsModel.getInstance().diagnosisList = data.reconcileData.diagnosisList;
            AddReferralsModel.getInstance().referringByProvider.setProviderPhone(data.providerPhone);
            AddReferralsModel.getInstance().referringByProvider.setProviderFax(data.providerFax);
        }
        // The attachment list is replaced only when the new list is non-empty. An empty list keeps
        // the old attachments, unlike reviews and receipts below, which are cleared.
        if (ListUtil.isValidList(data.attachmentList)) {
            AddReferralsModel.getInstance().attachmentList.clear();
            AddReferralsModel.getInstance().attachmentList.addAll(data.attachmentList);
        }
        if(ListUtil.isValidList(data.reviews)){
            AddReferralsModel.getInstance().reviewsList.clear();
            AddReferralsModel.getInstance().reviewsList.addAll(data.reviews);
        }else{
            AddReferralsModel.getInstance().reviewsList.clear();
        }

        if(ListUtil.isValidList(data.receipts)){
            AddReferralsModel.getInstance().receipts.clear();
            AddReferralsModel.getInstance().receipts.addAll(data.receipts);
        }else{
            AddReferralsModel.getInstance().receipts.clear();
        }
    }


    /**
     * Builds the save payload from AddReferralsModel and posts it. The context and listener are
     * kept for addReferralsCallback. If a JSON error occurs while filling params, it is logged and
     * the request still goes out with the fields added up to that point.
     */
    public void callSaveReferrals(FragmentActivity mActivity, String pid, String module, OnAddReferralsListener saveListener) {
        this.mContext = mActivity;
        this.mAddReferralsLisntener = saveListener;
        JSONObject params = new JSONObject();
        try {

            // The id key is left out entirely unless the model holds a valid id.
            if (AddReferralsModel.getInstance().isValidId()) {
                params.put("id", AddReferralsModel.getInstance().id);
            }
            params.put("reason", AddReferralsModel.getInstance().reason);
            // Insurance id and name are sent together, and only when the id is valid text.
            if(TextUtils.isTextValid(AddReferralsModel.getInstance().patientInsuranceId)) {
                params.put("patient_insurance_id", AddReferralsModel.getInstance().patientInsuranceId);
                params.put("patient_insurance_name", AddReferralsModel.getInstance().patientInsuranceName);
            }
            params.put("pid", pid);
            params.put("referring_by_id", AddReferralsModel.getInstance().referringByProvider.getProviderId());
            params.put("referring_to_id", AddReferralsModel.getInstance().referringtoId);
            // The type, visits_used "0" and is_active "true" are fixed values here. They do not
            // come from the model.
            params.put("referral_type", "outgoing");

            // The default is written back into the model, so later reads of outgoing_referral_type
            // also see "specialty".
            if (!isValidValues(AddReferralsModel.getInstance().outgoing_referral_type)) {
                AddReferralsModel.getInstance().outgoing_referral_type = "specialty";
            }

            params.put("outgoing_referral_type", AddReferralsModel.getInstance().outgoing_referral_type);
            params.put("from_date", AddReferralsModel.getInstance().fromDate);
            params.put("to_date", AddReferralsModel.getInstance().toDate);
            params.put("visits_allowed", AddReferralsModel.getInstance().visitsAllowed);
            params.put("fee", AddReferralsModel.getInstance().fee);
            params.put("visits_used", "0");
            params.put("referral_no", AddReferralsModel.getInstance().referralNo);
            params.put("provider_auth_no", AddReferralsModel.getInstance().providerAuthNo);
            params.put("is_active", "true");

            // location_name is always sent, but location_id only for internal referrals, where
            // is_internal is one.
            params.put("assigned_to", AddReferralsModel.getInstance().getAssignToIds());
            params.put("location_name", AddReferralsModel.getInstance().locationName);

            if (isValueOne(AddReferralsModel.getInstance().is_internal)) {
                params.put("location_id", AddReferralsModel.getInstance().locationID);
            }

            // The key evaluates to "urgency", which is written again further down with the same
            // value. JSONObject keeps the last put.
            params.put("Urgency".toLowerCase(), AddReferralsModel.getInstance().referralUrgency);
            params.put("associated_cpt_codes", HistoryUtil.getCptArrayForPost(AddReferralsModel.getInstance().cptProcedure));
            params.put("associated_icd_codes", HistoryUtil.getIcdArrayForPost(AddReferralsModel.getInstance().icdCodeList));
            params.put("comments", AddReferralsModel.getInstance().notes);
            params.put("clinical_notes", AddReferralsModel.getInstance().comments);
            params.put("is_internal", AddReferralsModel.getInstance().is_internal);
            params.put("service_request_group1", AddReferralsModel.getInstance().service_request_group1);
            params.put("service_request_group2", AddReferralsModel.getInstance().service_request_group2);
            params.put("referral_provider_speciality", AddReferralsModel.getInstance().specialtyID);
            params.put("device_type", AddReferralsModel.getInstance().deviceType);

            // These two flags are sent only when they hold a valid value, so the key is absent
            // rather than blank otherwise.
            if (isValidValues(AddReferralsModel.getInstance().isPatientInstructionGiven)) {
                params.put("is_patient_instruction_given", AddReferralsModel.getInstance().isPatientInstructionGiven);
            }

            if (isValidValues(AddReferralsModel.getInstance().isSummaryOfCareSent)) {
                params.put("is_summary_of_care_sent", AddReferralsModel.getInstance().isSummaryOfCareSent);
            }

            params.put("referring_by_name", AddReferralsModel.getInstance().referringByProvider.getProviderName());
            params.put("referring_to_name", AddReferralsModel.getInstance().referringtoName);

            params.put("urgency_title", AddReferralsModel.getInstance().urgency_title);
            params.put("urgency", AddReferralsModel.getInstance().referralUrgency);

            // Each attachment becomes a title and uuid pair. The type key is added only when it is
            // valid text, so "ccd" entries from addCCDFileRecord keep their type.
            if (AddReferralsModel.getInstance().isValidAttachmentList()) {
                JSONArray uplArray = new JSONArray();
                JSONObject jsonObj;
                for (AttachedFile obj : AddReferralsModel.getInstance().attachmentList) {
                    jsonObj = new JSONObject();
                    jsonObj.put("title", obj.title);
                    jsonObj.put("uuid", obj.uuid);
                    if(isTextValid(obj.type)) {
                        jsonObj.put("type", obj.type);
                    }

                    uplArray.put(jsonObj);
                }
                params.put("files", uplArray);
            }

            // These two fields are set through addCCDActions and are sent only when present.
            if(isTextValid(AddReferralsModel.getInstance().ccd_action)){
                params.put("ccd_action", AddReferralsModel.getInstance().ccd_action);
            }

            if(isTextValid(AddReferralsModel.getInstance().receipt_title)){
                params.put("receipt_title", AddReferralsModel.getInstance().receipt_title);
            }

            // The three reconcile helpers loop without a null check, so an incoming referral needs
            // non-null diagnosis, allergy and medication lists. Phone and fax come from
            // referringByProvider, which transformData fills only for incoming referrals. Outgoing
            // referrals use providerPhone and providerFax.
            if(isTextEquals(AddReferralsModel.getInstance().referralType, "Incoming")){

                JSONObject recObject = new JSONObject();
                recObject.put("problem_data", getDiagnosisArrayForPost(AddReferralsModel.getInstance().diagnosisList));
                recObject.put("allergy_data", getAllergyArrayForPost(AddReferralsModel.getInstance().allergyList));
                recObject.put("medication_data", getMedicationsArrayForPost(AddReferralsModel.getInstance().medicationsList));

                params.put("reconcile_data", recObject);
                params.put("referring_to_phone", AddReferralsModel.getInstance().referringByProvider.getProviderPhone());
                params.put("referring_to_fax", AddReferralsModel.getInstance().referringByProvider.getProviderFax());
            }
            else{
                params.put("referring_to_phone", AddReferralsModel.getInstance().providerPhone);
                params.put("referring_to_fax", AddReferralsModel.getInstance().providerFax);
            }

            // When the module is TCM, the entity id is read from DischargeInfoModel, so discharge
            // info must be loaded before saving from that module.
            if(TCMUtil.isFromTCM(module)){
                params.put("entity", TCMUtil.TCM_ENTITY);
                params.put("entity_id", DischargeInfoModel.getInstance().response.dischargeInfo.id);
            }

            EncounterUtil.addProviderNoteParam(module, params);

        } catch (Exception e) {
            Logger.logException(e);
        }

        // This call sits outside the try, so the request is sent even when building params failed
        // part way.
        new ReferralService(mActivity).addReferrals(params, new CallBack(this, "addReferralsCallback"),
                true);
    }

    /**
     * The server message is shown whether or not the save succeeded. On a valid code, the returned
     * referral is copied into AddReferralsModel through transformData before the listener runs, so
     * the listener sees the saved state.
     */
    public void addReferralsCallback(Object caller, Object model) {
        ReferralReviewResponseModel.getInstance().setList((ReferralReviewResponseModel) model);
        ToastUtil.getInstance().showToastMsg(mContext, ReferralReviewResponseModel.getInstance().response.message);
        if (ServiceUtil.isValidCode(ReferralReviewResponseModel.getInstance().response.code)) {
            ReferralUtil.transformData(ReferralReviewResponseModel.getInstance().response.data);
            mAddReferralsLisntener.onLoadSuccess();
        }
    }

    /**
     * The patient's full name goes on the first line, then four NEW_LINE separators, "Regards,"
     * and the signed-in user's full name. patient must be non-null.
     */
    public static String getMsgBodyTemplate(Patient patient) {
        StringBuilder bodyBuilder = new StringBuilder();
        bodyBuilder.append("Please find attached the Health Summary of  ")
                .append(patient.getPatientFullName())
                .append(Constants.NEW_LINE)
                .append(Constants.NEW_LINE)
                .append(Constants.NEW_LINE)
                .append(Constants.NEW_LINE)
                .append("Regards,")
                .append(Constants.NEW_LINE)
                .append(AppData.getInstance().getCurrentUserFullName());
        return bodyBuilder.toString();
    }

    /**
     * The activity is used only as a null check, and a null activity gives "". The path ends with
     * "/", so callers append a file name directly.
     */
    public static String getDirectoryPath(FragmentActivity mActivity) {
        if (mActivity != null) {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + PARENT_FOLDER_NAME + "/" + CCD_FOLDER_NAME + "/";
        } else {
            return "";
        }
    }


    /**
     * Uses the current CCD title as the file name, or the current time in milliseconds when the
     * title is blank. Example: title "Summary" gives directory + "Summary.zip", and an empty title
     * at millis 123456 gives directory + "123456.zip". A null activity gives "".
     */
    public static String getCCDFilePreviewPath(FragmentActivity mActivity) {
        String currentTimeStamp = String.valueOf(System.currentTimeMillis());
        String path = "";

        if (mActivity != null) {
            String ccdFileName = isTextValid(ReferralCCResponseModel.getInstance().getRefCcdTitle()) ? ReferralCCResponseModel.getInstance().getRefCcdTitle() : currentTimeStamp;
            path = getDirectoryPath(mActivity) + ccdFileName + CCD_FILE_EXT;
        }
        return path;
    }

    /**
     * Downloads the given url into the CCD folder under the name from getCCDFilePreviewPath. It
     * returns silently, without calling the listener, when the activity is null or the folder
     * cannot be created.
     */
    public static void downloadPdfFile(FragmentActivity mActivity, String url, FileDownloadListener fileDownloadListener) {

        if (mActivity == null) return;

        String rootPath = getDirectoryPath(mActivity);
        File root = new File(rootPath);
        if (!root.exists()) {
            if (!root.mkdirs()) {
                return;
            }
        }


        // The path is computed once and reused for both the delete and the download, so a
        // time-based name stays the same in both steps.
        String ccdPreview = getCCDFilePreviewPath(mActivity);

        File previewDoc = new File(ccdPreview);

        // Removing an older file of the same name first makes sure the finished file comes from
        // this download.
        if (previewDoc.exists()) {
            boolean isDeleted = previewDoc.delete();
            Logger.log("file deleted: " + isDeleted);
        }

        Logger.log("File Download url: " + url);

        // PRDownloader takes the folder and the bare file name separately, so the name is cut
        // after the last "/". Pause, cancel and progress are only logged, so a cancelled download
        // never reaches fileDownloadListener.
        PRDownloader.download(url, rootPath, ccdPreview.substring(ccdPreview.lastIndexOf("/") + 1))
                .build()
                .setOnStartOrResumeListener(() -> Logger.log("setOnStartOrResumeListener"))
                .setOnPauseListener(() -> Logger.log("setOnPauseListener"))
                .setOnCancelListener(() -> Logger.log("setOnCancelListener"))
                .setOnProgressListener(progress -> Logger.logFile(progress))
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        if (fileDownloadListener != null) {
                            fileDownloadListener.onCompleteDownLoad(CCD_FILE_DOWNLOAD_SUCCESS_MSG, null);
                        }
                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        // The listener receives the server error text through the same method used
                        // for success, so callers tell the two apart by the message. A null error
                        // is only dropped.
                        if (error != null && fileDownloadListener != null) {
                            Logger.log(error.getServerErrorMessage());
                            fileDownloadListener.onCompleteDownLoad(error.getServerErrorMessage(), null);
                        }
                    }
                });

    }

    /**
     * Adds the current CCD as an attachment of type "ccd", then removes duplicates by passing the
     * list through a HashSet. Duplicates are judged by AttachedFile's equals and hashCode, and the
     * list order is not kept.
     */
    public static void addCCDFileRecord() {
        AttachedFile file = new AttachedFile();
        file.title = ReferralCCResponseModel.getInstance().getRefCcdTitle();
        file.uuid = ReferralCCResponseModel.getInstance().getRefCcdUuid();
        file.type = "ccd";
        AddReferralsModel.getInstance().attachmentList.add(file);
        HashSet<AttachedFile> uniqueData = new HashSet<>(AddReferralsModel.getInstance().attachmentList);
        AddReferralsModel.getInstance().attachmentList.clear();
        AddReferralsModel.getInstance().attachmentList.addAll(uniqueData);
    }

    /**
     * All three must hold: a HISP value must be stored, direct-inbox new-message permission must
     * be 1, and the export permission must be granted.
     */
    public static boolean showEMsgButton() {
         return isTextValid(DocToMeApplication.prefs.getHisp()) &&
                        GlobalACLModel.getInstance().getDirectInbox().newMessage == 1
                 && showPrintDownloadOption();
    }

    public static boolean showSaveButton(){
        return isValueOne(AddReferralsModel.getInstance().is_internal);
    }

    public static boolean showSummaryOfCareMenuOption() {
        return GlobalACLModel.getInstance().isInteroperateable();
    }
    public static boolean showPrintDownloadOption() {
        return GlobalACLModel.getInstance().isInteroperateableExport();
    }

    public static boolean allowCCDAttachmentDelete() {
        return GlobalACLModel.getInstance().isInteroperateableDelete();
    }

    /**
     * Records the CCD as an attachment only when the receipt is not being added to a referral and
     * the module is referrals, TCM, patient pager or provider note.
     */
    public static void addReceiptRecord(boolean isAddToRef, String module) {
        if (!isAddToRef && isFromRefTCMPrvNote(module)) {
            addCCDFileRecord();
        }
    }

    /**
     * Both values are stored on the model and sent later by callSaveReferrals as ccd_action and
     * receipt_title.
     */
    public static void addCCDActions(String ccdAction, String title){
        AddReferralsModel.getInstance().setCCDAction(ccdAction);
        AddReferralsModel.getInstance().setReceiptTitle(title);
    }

    public static boolean isFromRefTCMPrvNote(String mNavigationDirection){
        return TCMUtil.isFromTCM(mNavigationDirection) || isFromGlobalReferrals(mNavigationDirection) ||
                PatientUtil.isDirectionPatientPager(mNavigationDirection) || EncounterUtil.isFromProviderNote(mNavigationDirection);
    }

    public static boolean isFromRefTCM(String mNavigationDirection){
        return TCMUtil.isFromTCM(mNavigationDirection) || isFromGlobalReferrals(mNavigationDirection);
    }

    /**
     * Appends one tab, so the order of calls sets the order of the tabs.
     */
    public static void setPagerTabs(ArrayList<PagerObjectModel> list, String title, Fragment fragment){
        PagerObjectModel obj = new PagerObjectModel();
        obj.name = title;
        obj.fragment = fragment;
        list.add(obj);
    }

    /**
     * Keeps only entries whose type matches "Incoming" through isTextEquals, and skips blank
     * types. A null or empty input returns a new empty list.
     */
    public static ArrayList<ReferralsObject> getIncomingRefs(ArrayList<ReferralsObject> referralsObjectList) {
        if (ListUtil.isValidList(referralsObjectList)) {
            ArrayList<ReferralsObject> results = new ArrayList<>();
            for (ReferralsObject referralsObject : referralsObjectList) {
                if (TextUtils.isTextValid(referralsObject.referralType) &&
                        TextUtils.isTextEquals(referralsObject.referralType, "Incoming")) {
                    results.add(referralsObject);
                }
            }
            return results;
        }
        return new ArrayList<>(0);
    }

    /**
     * The gate checks ReferralModel's own data, not the argument. When the gate passes,
     * outgoingRefs must be non-null. When it fails, an empty list is returned whatever was passed
     * in.
     */
    public static ArrayList<ReferralsObject> getOutgoingRefs(ArrayList<ReferralsObject> outgoingRefs) {
        ArrayList<ReferralsObject> temp = new ArrayList<>();

        if (ReferralModel.getInstance().isValidData()) {
            for (ReferralsObject referralsObject : outgoingRefs) {
                if (TextUtils.isTextValid(referralsObject.referralType) &&
                        TextUtils.isTextEquals(referralsObject.referralType, "outgoing")) {
                    temp.add(referralsObject);
                }
            }
        }

        return temp;
    }

    /**
     * Reads the model for the given direction and keeps only entries whose referralType matches
     * that direction. Entries with a blank type are dropped in both cases.
     */
    public static ArrayList<ReferralsObject> getReferralList(boolean isIncoming) {
        ReferralModel  mReferralModel = ReferralModel.getModel(isIncoming);
        if (ListUtil.isValidList(mReferralModel.response.data)) {
            ArrayList<ReferralsObject> results = new ArrayList<>();
            for (ReferralsObject referralsObject : mReferralModel.response.data) {
                if (TextUtils.isTextValid(referralsObject.referralType)) {
                    if(isIncoming && TextUtils.isTextEquals(referralsObject.referralType, "Incoming")){
                        results.add(referralsObject);
                    }else if (!isIncoming && TextUtils.isTextEquals(referralsObject.referralType, "Outgoing")){
                        results.add(referralsObject);
                    }
                }
            }
            return results;
        }
        return new ArrayList<>(0);
    }

    /**
     * Each spinner row shows the problem's title under the "title" key and keeps the ProblemMeta
     * as its data. A null or empty list gives an empty list.
     */
    public static ArrayList<SpinnerItem> getSpinnerData(ArrayList<ProblemMeta> refList) {
        if (ListUtil.isValidList(refList)) {
            ArrayList<SpinnerItem> spinnerItems = new ArrayList<>();

            for (ProblemMeta problemMeta : refList) {
                SpinnerItem spinnerItem = new SpinnerItem();
                spinnerItem.displayItem.put("title", problemMeta.title);
                spinnerItem.dataItem = problemMeta;
                spinnerItems.add(spinnerItem);
            }

            return spinnerItems;
        }

        return new ArrayList<>(0);
    }


    /**
     * The diagnosis's chronicity is sent under the key "occurrence".
     */
    private static JSONObject getDiagnosisForPost(ReferralModel.DiagnosisData mObj) throws JSONException {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("name", mObj.name);
        jsonObj.put("occurrence", mObj.chronicity);
        jsonObj.put("severity", mObj.severity);
        jsonObj.put("date", mObj.date);
        jsonObj.put("comments", mObj.comments);
        jsonObj.put("onset_date", mObj.onsetDate);
        jsonObj.put("outcome", mObj.outcome);

        return jsonObj;
    }

    /**
     * Keeps the list order. An empty list gives an empty array, and a null list throws before any
     * element is read.
     */
    public static JSONArray getDiagnosisArrayForPost(ArrayList<ReferralModel.DiagnosisData> diagnosisList) throws JSONException {
        JSONArray disArray = new JSONArray();
        JSONObject jsonObj;
        for (ReferralModel.DiagnosisData mObj : diagnosisList) {
            jsonObj = getDiagnosisForPost(mObj);
            disArray.put(jsonObj);
        }

        return disArray;
    }

    /**
     * Both the coded values (reaction, severity) and their titles are sent, so the receiver gets
     * the id and the text.
     */
    private static JSONObject getAllergyForPost(PatientAllergy mObj) throws JSONException {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("name", mObj.name);
        jsonObj.put("code", mObj.code);
        jsonObj.put("code_type", mObj.codeType);
        jsonObj.put("date", mObj.date);
        jsonObj.put("reaction", mObj.reaction);
        jsonObj.put("reactionTitle", mObj.reactionTitle);
        jsonObj.put("severity", mObj.severity);
        jsonObj.put("severityTitle", mObj.severityTitle);
        jsonObj.put("onset_date", mObj.onsetDate);
        jsonObj.put("allergen_type", mObj.allergenType);
        jsonObj.put("comments", mObj.comments);

        return jsonObj;
    }

    public static JSONArray getAllergyArrayForPost(ArrayList<PatientAllergy> allergyList) throws JSONException {
        JSONArray disArray = new JSONArray();
        JSONObject jsonObj;

        for (PatientAllergy mObj : allergyList) {
            jsonObj = getAllergyForPost(mObj);
            disArray.put(jsonObj);
        }

        return disArray;
    }

    /**
     * "route" and "interval" are each put twice, and the later put wins. The payload ends up with
     * routeMapping and intervalMapping under those keys, while the text forms go under routeTitle
     * and intervalTitle.
     */
    private static JSONObject getMedicationsForPost(ReferralModel.ReferralMedication mObj) throws JSONException {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("medicine", mObj.medicine);
        jsonObj.put("days_supply", mObj.daysSupply);
        jsonObj.put("route", mObj.route);
        jsonObj.put("date_prescribed", mObj.date);
        jsonObj.put("interval", mObj.interval);
        jsonObj.put("strength", mObj.strength);
        jsonObj.put("dosage_unit", mObj.dosageUnitName);
        jsonObj.put("route", mObj.routeMapping);
        jsonObj.put("routeTitle", mObj.route);
        jsonObj.put("interval", mObj.intervalMapping);
        jsonObj.put("intervalTitle", mObj.interval);
        jsonObj.put("dispense", mObj.dispense);
        jsonObj.put("dispense_unit", mObj.dispenseUnit);
        jsonObj.put("refill", mObj.refill);
        jsonObj.put("prn_option", mObj.prn_option);
        jsonObj.put("one_time", mObj.one_time);
        jsonObj.put("prn", mObj.prn);
        jsonObj.put("additional_sig", mObj.sig);
        jsonObj.put("is_past", mObj.is_past);
        jsonObj.put("instructions", mObj.instructions);

        return jsonObj;
    }

    public static JSONArray getMedicationsArrayForPost(ArrayList<ReferralModel.ReferralMedication> medicationsList) throws JSONException {
        JSONArray disArray = new JSONArray();
        JSONObject jsonObj;
        for (ReferralModel.ReferralMedication mObj : medicationsList) {
            jsonObj = getMedicationsForPost(mObj);
            disArray.put(jsonObj);
        }

        return disArray;
    }

    /**
     * Keeps the first medication for each medicine name and preserves order, because Set.add
     * returns false for a name already seen. Example: [A, B, A] gives [A, B]. At most one entry
     * with a null name survives.
     */
    public static ArrayList<ReferralModel.ReferralMedication> removeDuplicates(ArrayList<ReferralModel.ReferralMedication> medicationsList) {
        Set<String> medNames = new HashSet<>();
        return  (ArrayList<ReferralModel.ReferralMedication>) medicationsList.stream()
                .filter(med -> medNames.add(med.medicine))
                .collect(Collectors.toList());
    }

    /**
     * Posts only the referral id. If building the request throws, nothing is sent, nothing is
     * logged, and the listener is never called.
     */
    public void shareToPortal(FragmentActivity actNew, ReferralsObject object, OnDoneListener doneListener) {
        try {
            mDoneListener = doneListener;
            String url = String.format(Urls.getReferralShareToPP(), AppData.getUserToken());
            JSONObject params = new JSONObject();
            params.put("id", object.id);
            new BaseService(actNew).postWithJson(url, params,
                    new CallBack(this, "shareToPPCallBack"),
                    GeneralModel.getInstance(),
                    true);
        } catch (Exception e) {
        }
    }

    /**
     * Stores the response and notifies the listener whatever the response code, so the listener
     * must check GeneralModel itself.
     */
    public void shareToPPCallBack(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        invokeListener();
    }

    /**
     * Fires the pending listener once and clears it, so a repeated callback cannot run it twice.
     * The field is shared with loadRefSummary, so only the most recently set listener is notified.
     */
    private void invokeListener() {
        if (mDoneListener != null) {
            mDoneListener.performDone();
            mDoneListener = null;
        }
    }

    /**
     * Fetches the printable summary for one referral into RefPrintModel. Like shareToPortal, it
     * goes through invokeListener when the reply arrives.
     */
    public void loadRefSummary(FragmentActivity activity, String refId, OnDoneListener doneListener) {
        mDoneListener = doneListener;
        String refSummaryUrl = String.format(getPatReferralPrintUrl(), refId, AppData.getUserToken());
        new BaseService(activity).get(refSummaryUrl,
                new CallBack(this, "refSummaryCallBack"),
                RefPrintModel.getInstance(), true);
    }

    /**
     * Notifies the listener after storing the result, without checking the response code.
     */
    public void refSummaryCallBack(Object caller, Object model) {
        RefPrintModel.getInstance().setList((RefPrintModel) model);
        invokeListener();
    }

    /**
     * The listener is handed to the dialog as its save listener, so it runs from the dialog.
     */
    public static void invokeAddPatFollowUp(FragmentActivity act, ReferralContact referralContact, OnDoneListener listener) {
        PatFollowUpNoteDialogFragment dialog = PatFollowUpNoteDialogFragment.Companion.newInstance(referralContact);
        dialog.setSaveListener(listener);
        dialog.show(act.getSupportFragmentManager(), PatFollowUpNoteDialogFragment.class.getName());
    }

    /**
     * Reads the eligibility history from PatEigibHistEdiListModel, so that model's response and
     * data must be loaded before this is called.
     */
    public static void invokeEdiDialog(FragmentActivity act, EDI ediType) {
        EdiViewDialogFragment dialog = EdiViewDialogFragment.Companion.newInstance(PatEigibHistEdiListModel.Companion.getInstance().getResponse().getData().getEligHist(), ediType);
        dialog.show(act.getSupportFragmentManager(), EdiViewDialogFragment.class.getName());
    }

    /**
     * Shows the eligibility dialog with no arguments, so any data it needs has to be loaded
     * elsewhere beforehand.
     */
    public static void invokeEligViewDialog(FragmentActivity act) {
        EligibilityViewDialogFragment dialog = EligibilityViewDialogFragment.Companion.newInstance();
        dialog.show(act.getSupportFragmentManager(), EligibilityViewDialogFragment.class.getName());
    }
}
