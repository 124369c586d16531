/*
 * Builds request URLs and bodies for a care-plan wizard's server calls. Each call goes to the
 * inherited get, post or postWithJson together with a callback, a singleton model instance for the
 * parsed response, and a progress flag. Each URL comes from a Urls template filled by
 * String.format with a user token among its arguments, then optionally extended with query
 * fragments. The enrollment and CCM metadata calls keep the last sent URL in static fields on
 * EnrollmentUtil and skip a repeat request. Radiology listing reads filters from one of two
 * RadiologyFilterModel instances, picked by the signed state.
 */
package fragments.CCM.PlanWizard.services;

import android.app.Activity;

import fragments.AWV.advanceDirective.models.AdvanceDirectiveMetaModel;
import fragments.CCM.CCMPlanUtil;
import fragments.CCM.EnrollmentWizard.EnrollmentUtil;
import fragments.CCM.EnrollmentWizard.models.AddConsentModel;
import fragments.CCM.Interventions.models.AddEducationModel;
import fragments.CCM.Interventions.models.CCMEducationModel;
import fragments.CCM.Interventions.models.CCMRadiologyModel;
import fragments.CCM.Interventions.models.OrderFileModel;
import fragments.CCM.Interventions.models.SaveRadiologyModel;
import fragments.CCM.Interventions.models.SearchEducationModel;
import fragments.CCM.Interventions.radiology.models.RadiologyFilterModel;
import fragments.CCM.PlanWizard.models.CCMMetaModel;
import fragments.CCM.PlanWizard.models.CCMStepperModel;
import fragments.CCM.PlanWizard.models.EnrollmentMetaModel;
import fragments.CCM.PlanWizard.models.WizardMedicationModel;
import fragments.CCM.PlanWizard.summary.PlanSummaryModel;
import fragments.CCM.Summary.models.CCMSummaryModel;
import fragments.CCM.support.model.SupportListModel;
import fragments.Demographic.Consent.models.ConsentCategoryModel;
import fragments.Demographic.Consent.models.ConsentTemplateModel;
import fragments.Referral.model.ReferralGeneralModel;
import fragments.encounter.EncounterUtil;

import java.util.HashMap;

import models.GeneralModel;

import org.json.JSONException;
import org.json.JSONObject;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.AppHint;
import util.utilities.DateTimeUtil;
import util.utilities.GsonUtil;
import util.utilities.Logger;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.Urls;

/**
 * Needs an Activity only to hand to BaseService; no method returns data, so results reach callers
 * solely through the CallBack they pass.
 */
public class WizardService extends BaseService {

    /**
     * Used both as a form key in addNewConsent and inside ENROLL_TYPE_KEY, so both requests use
     * the same parameter name.
     */
    private final String ENROLL_TYPE = "enroll_type";
    /**
     * Produces "&enroll_type=". The enroll type value is concatenated after it as is, without URL
     * encoding.
     */
    private final String ENROLL_TYPE_KEY = "&" + ENROLL_TYPE + "=";

    public WizardService(Activity activity) {
        super(activity);
    }

    /**
     * Format arguments are token, pid and type in that order; the parsed list lands in the shared
     * WizardMedicationModel singleton.
     */
    public void getMedicationList(String pid, String encounterId, String type, CallBack callBack, boolean progress) {

        get(String.format(Urls.ccmWizardListUrl(), AppData.getUserToken(), pid, type), callBack, WizardMedicationModel.getInstance(), progress);

    }

    /**
     * Sends a request unless the same URL was last sent and EnrollmentMetaModel still holds valid
     * data. On that early return the callback is never invoked, so callers must not wait on it.
     * Example: two calls with the same pid, source and enrollType and forceLoad false; the second
     * returns at once if isValidSpData is true.
     */
    public void getEnrollmentMeta(boolean forceLoad, String enrollType, String pid, String source, CallBack callBack, boolean progress) {
        String mEnrMetaUrl = String.format(Urls.enrollmentMetaUrl(),
                AppData.getUserToken(), pid,source);
        // The enroll type fragment is added only for valid text, so an empty type gives the bare
        // template URL.
        if(TextUtils.isTextValid(enrollType))
            mEnrMetaUrl += ENROLL_TYPE_KEY+enrollType;

        // The comparison ignores case, so URLs differing only in letter case count as the same
        // request.
        if(!forceLoad && TextUtils.areTwoStrEqIgnore(EnrollmentUtil.mEnrMetaUrl, mEnrMetaUrl)){//not force load and url already exists for previous request
            if(EnrollmentMetaModel.getInstance().isValidSpData())
                return;
        }

        // Stored before the response arrives, so a failed request still records the URL. This is
        // why the early return also needs isValidSpData and cannot rely on the URL match alone.
        EnrollmentUtil.mEnrMetaUrl = mEnrMetaUrl;
        get(mEnrMetaUrl, callBack, EnrollmentMetaModel.getInstance(), progress);
    }

    /**
     * Builds exactly the same URL as getEnrollmentMeta but never caches or records it. It parses
     * into AdvanceDirectiveMetaModel, so it does not disturb the enrollment cache.
     */
    public void getAwvMeta(String enrollType, String pid, String source, CallBack callBack, boolean progress) {
        String mEnrMetaUrl = String.format(Urls.enrollmentMetaUrl(),
                AppData.getUserToken(), pid,source);
        if(TextUtils.isTextValid(enrollType))
            mEnrMetaUrl += ENROLL_TYPE_KEY+enrollType;
        get(mEnrMetaUrl, callBack, AdvanceDirectiveMetaModel.getInstance(), progress);
    }

    public void getCCMMeta(String pid, CallBack callBack, boolean progress){
        String newURL = String.format(Urls.ccmMetaUrl(),
                AppData.getUserToken(), pid);

        // Unlike getEnrollmentMeta, this is an exact, case-sensitive match with no validity check
        // or force option. A repeated pid is never refetched while EnrollmentUtil.mCCMUrl is
        // unchanged, and the callback is not called on that return.
        if(TextUtils.areTwoStringEqual(EnrollmentUtil.mCCMUrl, newURL))
            return;

        // Recorded before the request completes, so even a failed fetch blocks retries for the
        // same URL.
        EnrollmentUtil.mCCMUrl = newURL;
        get(newURL, callBack, CCMMetaModel.getInstance(), progress);
    }

    /**
     * Sends a consent as form parameters. The custodian, for written consents, goes as a nested
     * JSON string, and support-contact fields are sent when the consent came from someone other
     * than the patient.
     */
    public void addNewConsent(String enrollType, AddConsentModel obj, String encounter, CallBack callBack, boolean progress) {

        String url = String.format(Urls.addConsentUrl(), AppData.getUserToken());

        // Raw HashMap because values mix Strings with the custodian JSON text and whatever types
        // the model fields hold.
        HashMap params = new HashMap<>();

        // Any exception inside this block stops filling its remaining fields, but it is only
        // logged: the request is still posted below with whatever was put so far.
        try {
            params.put("pid", obj.pid);
            params.put("type", obj.type);
            params.put("category_id", obj.categoryId);
            params.put("start_date", obj.startDate);
            params.put("description", obj.description);
            params.put("end_date", obj.endDate);
            params.put("awv", obj.awv);
            params.put("list_id", obj.status);

            if(TextUtils.isValidValues(encounter)){
                params.put("encounter", encounter);
            }

            // acp_time is sent only for a "verbal" consent, matched case-insensitively, and only
            // when a value is present.
            if(obj.type.equalsIgnoreCase("verbal") && TextUtils.isValidValues(obj.acpTime)) {
                params.put("acp_time", obj.acpTime);
            }

            if(TextUtils.isValidValues(obj.fileUuid)) {
                params.put("file_uuid", obj.fileUuid);
            }

            // Custodian details are serialized only for the AppHint.WRITTEN type and when a
            // custodian object exists.
            if(obj.type.equalsIgnoreCase(AppHint.WRITTEN)&& obj.custodian!= null){

                JSONObject addressObj = new JSONObject();
                addressObj.put("title", obj.custodian.title);
                addressObj.put("fname", obj.custodian.firstName);
                addressObj.put("mname", obj.custodian.middleName);
                addressObj.put("lname", obj.custodian.lastName);
                addressObj.put("suffix", obj.custodian.suffix);
                addressObj.put("email", obj.custodian.email);
                addressObj.put("address_line1", obj.custodian.addressLine1);
                addressObj.put("city", obj.custodian.city);
                addressObj.put("state", obj.custodian.state);
                addressObj.put("zip", obj.custodian.zipCode);
                addressObj.put("country", obj.custodian.country);

                JSONObject phoneObj = new JSONObject();
                phoneObj.put("mobile", obj.custodian.phone.mobile);
                phoneObj.put("home", obj.custodian.phone.home);
                phoneObj.put("work", obj.custodian.phone.work);
                String ext = obj.custodian.phone.workExt;
                // The extension is kept only when a work number exists. Example: work "" and
                // workExt "12" gives work_ext ""; work "5550100" and workExt "12" gives "12".
                phoneObj.put("work_ext", obj.custodian.phone.work.isEmpty() ? "" : ext);
                phoneObj.put("fax", obj.custodian.phone.fax);

                addressObj.put("phone", phoneObj);

                // Sent as the JSON object's text, since a form body carries only flat string
                // pairs.
                params.put("custodian_info", addressObj.toString());

            }

            // the url carries the user token, so only the params are logged
            Logger.log("Add Custodian :: "+params.toString());

        } catch (Exception e) {
            Logger.logException(e);
        }

        // id is included only when valid, so a new consent goes without one.
        if (TextUtils.isValidValues(obj.id)) {
            params.put("id", obj.id);
        }
        if (TextUtils.isValidValues(obj.enrollType)) {
            params.put(ENROLL_TYPE, obj.enrollType);
        }
        // Put after obj.enrollType, so the method argument wins. Example: obj.enrollType "a" and
        // enrollType "b" sends enroll_type=b.
        if (TextUtils.isValidValues(enrollType)) {
            params.put(ENROLL_TYPE, enrollType);
        }

        // Both fields are put unconditionally, even when null or empty.
        params.put("taken_by_user_id",obj.obtainById );
        params.put("taken_from", obj.givenBy);

        // Contact relationship, name and type are added only when givenBy is set and is not
        // "patient", ignoring case.
        if(TextUtils.isValidValues(obj.givenBy) && !obj.givenBy.equalsIgnoreCase("patient")){
            params.put("support_contact_relationship", obj.contactRelationship);
            params.put("support_contact_name", obj.contactName);
            params.put("support_contact_type", obj.contactType);
        }

        post(url, params, callBack, GeneralModel.getInstance(), progress);
    }

    /**
     * Format arguments are token, pid, encounter, notSigned, pageNo and no_of_flag in that order.
     * Filters are appended only when isFilterSelected is true, and only for notSigned "0" or "1";
     * any other value yields the unfiltered URL.
     */
    public void getRadiologyList(String pid, String encounter, String notSigned, boolean isNoteListing, CallBack callBack, boolean progress,boolean isFilterSelected,String pageNo,String no_of_flag){

        String radiology_url = String.format(Urls.radiologyListUrl(), AppData.getUserToken(), pid,encounter,notSigned,pageNo,no_of_flag);

        if(isNoteListing)
            radiology_url = radiology_url + "&note_listing=1";

        if (isFilterSelected) {
            // notSigned "0" reads the filter state from RadiologyFilterModel.getInstance(); "1"
            // reads the separate getInstanceResults() state, so the two lists keep independent
            // filters.
            if (notSigned.equalsIgnoreCase("0")) {
                StringBuilder url = new StringBuilder();
                url.append(radiology_url);
                if (RadiologyFilterModel.getInstance().isValidFromDate()) {
                    // Dates here are appended as stored; the "1" branch instead converts them with
                    // DateTimeUtil.getServerDate.
                    url.append("&date_from=" + RadiologyFilterModel.getInstance().fromDate);
                }
                if (RadiologyFilterModel.getInstance().isValidToDate()) {
                    url.append("&date_to=" + RadiologyFilterModel.getInstance().toDate);
                }
                if (RadiologyFilterModel.getInstance().isValidLocation()) {
                    // Location id, practice name and test codes go through encodeUrlString. The
                    // ids, status key and order number are appended without encoding.
                    url.append("&location_id=" + encodeUrlString(RadiologyFilterModel.getInstance().location.id));
                }
                if (RadiologyFilterModel.getInstance().isValidPractice()) {
                    // Practice name and practice id are always added together when the practice is
                    // valid.
                    url.append("&radiology_practice_Name=" + encodeUrlString(RadiologyFilterModel.getInstance().radiologyPractice.name) + "&radiology_practice_id=" + RadiologyFilterModel.getInstance().radiologyPractice.id);
                }
                if (RadiologyFilterModel.getInstance().isValidStatus()) {
                    url.append("&status=" + RadiologyFilterModel.getInstance().status.key);
                }
                if (RadiologyFilterModel.getInstance().isValidOrderingProvider()) {
                    url.append("&order_provider_id=" + RadiologyFilterModel.getInstance().orderingProvider.id);
                }
                if (RadiologyFilterModel.getInstance().isValidAssignToProvider()) {
                    url.append("&assigned_to=" + RadiologyFilterModel.getInstance().assignTo.id);
                }
                // Only a null check, so an empty order number still adds "&order_number=" with no
                // value.
                if (RadiologyFilterModel.getInstance().orderNo != null) {
                    url.append("&order_number=" + RadiologyFilterModel.getInstance().orderNo);
                }
                if (RadiologyFilterModel.getInstance().test != null) {
                    url.append("&test=" + encodeUrlString(RadiologyFilterModel.getInstance().test.codes));
                }

                radiology_url = url.toString();
            }

            if (notSigned.equalsIgnoreCase("1")) {

                StringBuilder url = new StringBuilder();
                url.append(radiology_url);
                if (RadiologyFilterModel.getInstanceResults().isValidFromDate()) {
                    url.append("&date_from=" + DateTimeUtil.getServerDate(RadiologyFilterModel.getInstanceResults().fromDate));
                }
                if (RadiologyFilterModel.getInstanceResults().isValidToDate()) {
                    url.append("&date_to=" + DateTimeUtil.getServerDate(RadiologyFilterModel.getInstanceResults().toDate));
                }
                if (RadiologyFilterModel.getInstanceResults().isValidLocation()) {
                    url.append("&location_id=" + encodeUrlString(RadiologyFilterModel.getInstanceResults().location.id));
                }
                if (RadiologyFilterModel.getInstanceResults().isValidPractice()) {
                    url.append("&radiology_practice_Name=" + encodeUrlString(RadiologyFilterModel.getInstanceResults().radiologyPractice.name) + "&radiology_practice_id=" + RadiologyFilterModel.getInstanceResults().radiologyPractice.id);
                }
                if (RadiologyFilterModel.getInstanceResults().isValidStatus()) {
                    url.append("&status=" + RadiologyFilterModel.getInstanceResults().status.key);
                }

                // This branch checks the ordering provider and its id for null directly rather
                // than calling isValidOrderingProvider as the "0" branch does.
                if (RadiologyFilterModel.getInstanceResults().orderingProvider != null&&RadiologyFilterModel.getInstanceResults().orderingProvider.id != null) {
                    url.append("&order_provider_id=" + RadiologyFilterModel.getInstanceResults().orderingProvider.id);
                }
                if (RadiologyFilterModel.getInstanceResults().isValidAssignToProvider()) {
                    url.append("&assigned_to=" + RadiologyFilterModel.getInstanceResults().assignTo.id);
                }

                if (RadiologyFilterModel.getInstanceResults().orderNo != null) {
                    url.append("&order_number=" + RadiologyFilterModel.getInstanceResults().orderNo);
                }
                if (RadiologyFilterModel.getInstanceResults().test != null) {
                    url.append("&test=" + encodeUrlString(RadiologyFilterModel.getInstanceResults().test.codes));
                }

                radiology_url = url.toString();

            }

        }

        get(radiology_url, callBack, CCMRadiologyModel.getInstance(), progress);
    }

    public void signRadiology(String radiologyId, boolean sign,boolean send, CallBack callBack, boolean progress){

        // The booleans print as text. Example: sign true and send false appends
        // "&sign=true&send=false".
        String url = String.format(Urls.signRadiologyUrl(), AppData.getUserToken(), radiologyId)+"&sign="+sign+"&send="+send;

        get(url, callBack, GeneralModel.getInstance(), progress);
    }

    public void acknowledgeRadiology(String radiologyId, CallBack callBack, boolean progress){

        String url = String.format(Urls.acknowledgeRadiologyUrl(), AppData.getUserToken(), radiologyId);

        get(url, callBack, GeneralModel.getInstance(), progress);
    }

    public void addOtherProviders(JSONObject param, CallBack callBack, boolean progress) {

        String url = String.format(Urls.getAddOtherProvidersUrl(), AppData.getUserToken());

        // The caller's JSON is posted unchanged; the response is parsed into the general-purpose
        // GeneralModel.
        postWithJson(url, param, callBack, GeneralModel.getInstance(), progress);
    }

    public void addExternalProviders(JSONObject param, CallBack callBack, boolean progress) {

        String url = String.format(Urls.addExternalProvider(), AppData.getUserToken());

        // Same shape as addOtherProviders but parses into ReferralGeneralModel.
        postWithJson(url, param, callBack, ReferralGeneralModel.getInstance(), progress);
    }


    public void addSupportContact(JSONObject param, CallBack callBack, boolean progress) {

        String url = String.format(Urls.getAddSupportContactUrl(), AppData.getUserToken());

        postWithJson(url, param, callBack, GeneralModel.getInstance(), progress);
    }

    public void deleteSupportContact(String id, CallBack callBack, boolean progress) {

        String url = String.format(Urls.getDeleteSupportContactUrl(), AppData.getUserToken());

        // The id travels as a form field rather than in the URL.
        HashMap<String, String> param = new HashMap<>();
        param.put("id", id);

        post(url, param, callBack, GeneralModel.getInstance(), progress);
    }


    public void getEducationList(String pid, boolean isCCMAll, String encounterId, boolean isNoteListing, CallBack callBack, boolean progress) {

        String url = String.format(Urls.educationListUrl(), AppData.getUserToken(), pid,encounterId);

        // The ccm-all parameter is added before the note-listing one; both edits come from
        // EncounterUtil helpers.
        if (isCCMAll) {
            url = EncounterUtil.addCcmAllParam(url);
        }

        if(isNoteListing)
            url = EncounterUtil.appendNoteListingParam(url,"1");

        get(url, callBack, CCMEducationModel.getInstance(), progress);
    }

    /**
     * This method and the two below all parse into the same SearchEducationModel instance. They
     * differ only by template: pid alone, pid with an ICD code, or pid with an RxNorm code.
     */
    public void getSuggestedEducations(String pid, CallBack callBack, boolean progress){

        String url = String.format(Urls.recommendedEducationUrl(), AppData.getUserToken(), pid);
        get(url, callBack, SearchEducationModel.getInstance(), progress);
    }

    public void getEducationsByProblem(String pid, String icd, CallBack callBack, boolean progress) {

        String educationByProblems = String.format(Urls.educationByProblem(), AppData.getUserToken(), pid, icd);

        get(educationByProblems, callBack, SearchEducationModel.getInstance(), progress);

    }

    public void getEducationsByMedication(String pid, String rxNormcode, CallBack callBack, boolean progress) {

        String educationByMedications = String.format(Urls.educationByMedications(), AppData.getUserToken(), pid, rxNormcode);

        get(educationByMedications, callBack, SearchEducationModel.getInstance(), progress);

    }

    public void performStepper(String stepStatus, String pid, boolean isRecordAdded, CallBack callBack,
                                   boolean progress){

        // Unlike most templates here, stepStatus is the first format argument, ahead of the token
        // and pid.
        String url = String.format(Urls.getPlanWizardStepUrl(), stepStatus,AppData.getUserToken(),pid);
        if(isRecordAdded){
            url += "&record_added=1";
        }
        // The signed flag is added only for the CCMPlanUtil.COMPLETE step: "1" when the current
        // user is a provider, otherwise "0".
        if(TextUtils.isValidValues(stepStatus) && stepStatus.equalsIgnoreCase(CCMPlanUtil.COMPLETE)){

            url += ProviderUtil.isUserProvider() ? "&signed="+"1":"&signed="+"0";
        }

        get(url, callBack, CCMStepperModel.getInstance(), progress);
    }

    public void addNewEducation(HashMap<String, String> param, CallBack callBack, boolean progress) {

        String url = String.format(Urls.addEducation(), AppData.getUserToken());

        // The caller's map is posted as is; the response goes to AddEducationModel.
        post(url, param, callBack, AddEducationModel.getInstance(), progress);
    }

    public void deleteRadiology(String id,String encounter, CallBack callBack, boolean progress) {

        String url = String.format(Urls.deleteRadiologyUrl(), AppData.getUserToken());

        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);

        // The encounter is optional and added only when it has a value, so the delete can run
        // outside an encounter.
        if(TextUtils.isValidValues(encounter)){
            params.put("encounter", encounter);
        }

        post(url, params, callBack, GeneralModel.getInstance(), progress);

    }

    public void deleteEducation(String id, String encounter, CallBack callBack, boolean progress) {

        String url = String.format(Urls.deleteEducationUrl(), AppData.getUserToken());

        // If building the JSON throws, the exception is logged and nothing is posted, so the
        // callback never fires.
        try {
            JSONObject param = new JSONObject();
            param.put("id", id);
            if(TextUtils.isValidValues(encounter)){
                param.put("encounter", encounter);
            }
            postWithJson(url, param, callBack, GeneralModel.getInstance(), progress);
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    public void addRadiology(String encounter, JSONObject param, CallBack callBack, boolean progress) {

        String url = String.format(Urls.getAddRadiologyUrl(), AppData.getUserToken());

        // Here the encounter goes on the URL, unencoded, instead of in the body. A null or empty
        // encounter leaves the URL unchanged.
        if(encounter != null && !encounter.isEmpty()){
            url += "&encounter="+encounter;
        }
        postWithJson(url, param, callBack, SaveRadiologyModel.getInstance(), progress);
    }

    public void addLabRadFav(JSONObject param, CallBack callBack, Boolean progress) {

        String url = String.format(Urls.addFavLabRadUrl(), AppData.getUserToken());

        postWithJson(url, param, callBack, GeneralModel.getInstance(), progress);
    }

    public void getPlanSummary(String pid, String encounterId, String type, CallBack callBack, boolean progress) {

        // Format arguments are token, pid, encounterId and type; the result fills the
        // PlanSummaryModel singleton.
        String updated_url = String.format(Urls.getPlanSummaryUrl(), AppData.getUserToken(), pid,encounterId,type);

        get(updated_url, callBack, PlanSummaryModel.getInstance(), progress);
    }

    public void getCCMSummary(String pid, String encounter, CallBack callBack, boolean progress) {

        // Format arguments are token, pid and encounter.
        String url = String.format(Urls.getCCMSummary(), AppData.getUserToken(), pid,encounter);

        get(url, callBack, CCMSummaryModel.getInstance(), progress);
    }


    public void deleteConsent(String id, CallBack callBack, boolean progress) {

        String url = String.format(Urls.deleteConsentUrl(), AppData.getUserToken());

        HashMap<String, String> params = new HashMap<>();
        // Deletion is by id alone; no pid or encounter is sent.
        params.put("id", id);

        post(url, params, callBack, GeneralModel.getInstance(), progress);

    }

    public void deleteSupportProvider(String id, CallBack callBack, boolean progress){

        String url = String.format(Urls.deleteSupportProviderUrl(), AppData.getUserToken());

        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);

        post(url, params, callBack, GeneralModel.getInstance(), progress);

    }

    public void getOrderFile(HashMap<String, String> param, CallBack callBack, boolean progress){

        String url = String.format(Urls.getOrderFileUrl(), AppData.getUserToken());
        // Fetched with a POST of the caller's map; the response is parsed into OrderFileModel.
        post(url,param, callBack, OrderFileModel.getInstance(), progress);

    }
    public void associateLabEncounter(HashMap<String, String> param, CallBack callBack, boolean progress){

        String url = String.format(Urls.getAssociateEncounterUrl(), AppData.getUserToken());
        // The association and the un-association below both take their parameters entirely from
        // the caller and differ only in URL.
        post(url,param, callBack, GeneralModel.getInstance(), progress);

    }
    public void unAssociateLabEncounter(HashMap<String, String> param, CallBack callBack, boolean progress){

        String url = String.format(Urls.getUnAssociateEncounterUrl(), AppData.getUserToken());
        post(url,param, callBack, GeneralModel.getInstance(), progress);

    }

    /**
     * The minutes value is sent under the key goal_value. A JSON failure is only logged, and then
     * no request is made.
     */
    public void performCCmTypeUpdate(String minutes, String pid, String encounterNo, CallBack patientCallBack, boolean progress) {

        String url = String.format(Urls.ccmTypeUpdateUrl(), AppData.getUserToken());
        try {
            JSONObject params = new JSONObject();
            params.put("pid", pid);
            params.put("encounter", encounterNo);
            params.put("goal_value", minutes);
            postWithJson(url, params, patientCallBack, GeneralModel.getInstance(), progress);
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    public void performGenerateCCMTypeBill(String pid, String encounterNo, CallBack patientCallBack, boolean progress) {
        // The last format argument joins pid and the current date with "_". Example: pid "42"
        // gives "42_" followed by DateTimeUtil.getCurrentDate(false).
        String url = String.format(Urls.ccmTypeBillingUrl(), AppData.getUserToken(), encounterNo, pid + ("_" + DateTimeUtil.getCurrentDate(false)));
        get(url, patientCallBack, GeneralModel.getInstance(), progress);
    }

    public void performGenerateRPMTypeBill(String pid, String encounterNo, CallBack patientCallBack, boolean progress) {
        // Unlike the CCM bill, pid is also passed on its own before the encounter, so the argument
        // order is token, pid, encounter, then the pid-date value.
        String url = String.format(Urls.rpmTypeBillingUrl(), AppData.getUserToken(), pid, encounterNo, pid + ("_" + DateTimeUtil.getCurrentDate(false)));
        get(url, patientCallBack, GeneralModel.getInstance(), progress);
    }

    public void performCarePlanSign(String pid, CallBack patientCallBack, boolean progress){


        String url = String.format(Urls.getCarePlanSignUrl(), AppData.getUserToken());
        try {
            JSONObject params = new JSONObject();
            // The patient id goes under the key "r", not "pid".
            params.put("r", pid);
            postWithJson(url, params, patientCallBack, GeneralModel.getInstance(), progress);
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    public void getConsentCategoryList(String pid, CallBack callBack, boolean progress) {

        // Argument order is pid then token, and the token comes from getUserToken() rather than
        // AppData.
        String url = String.format(Urls.getConsentCatUrl(), pid, getUserToken());

        get(url, callBack, ConsentCategoryModel.getInstance(), progress);
    }

    public void getConsentTemplateList(CallBack callBack, boolean progress) {

        String url = String.format(Urls.getConsentTempUrl(), getUserToken());

        get(url, callBack, ConsentTemplateModel.getInstance(), progress);
    }

    /**
     * Posts to the same addConsentUrl endpoint as addNewConsent, but with a caller-built JSON body
     * instead of form parameters.
     */
    public void addEConsent(JSONObject param, CallBack callBack, boolean progress) {

        String url = String.format(Urls.addConsentUrl(), AppData.getUserToken());

        postWithJson(url, param, callBack, GeneralModel.getInstance(), progress);
    }

    public void assignContactPOA(SupportListModel.Contact obj, String pid, CallBack callBack, boolean progress) {

        String url = String.format(Urls.getAssignPOAUrl(), AppData.getUserToken());

        try {
            // The contact is serialized through GsonUtil, then pid and a string "1" poa flag are
            // added. A JSONException is logged and nothing is sent.
            JSONObject contact = GsonUtil.getJSONObj(obj);
            contact.put("pid",pid);
            contact.put("poa", "1");
            postWithJson(url, contact, callBack, GeneralModel.getInstance(), progress);

        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

}
