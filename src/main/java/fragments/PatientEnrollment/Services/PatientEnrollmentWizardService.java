/*
 * Wraps the network calls of the patient self-enrollment wizard on top of BaseService. Each method
 * formats an endpoint template from Urls with the current user token first and then any ids, and
 * then either GETs that URL or POSTs a JSON body to it. The reply is parsed into the model
 * instance from the given getInstance call and reported through the caller's CallBack, with
 * showProgress passed straight through to BaseService. Most save methods post a body the caller
 * has already built, but addSelfEnrollPatient and updateWizardLang build their own JSON.
 */
package fragments.PatientEnrollment.Services;

import android.app.Activity;

import fragments.Demographic.models.insurances.InsUtilModel;
import fragments.PatientEnrollment.CovidConsents.models.CovidQuestionsToPdfCallBackModel;
import fragments.PatientEnrollment.CovidConsents.models.PatEnrConsentQuestionsListModel;
import fragments.PatientEnrollment.CovidConsents.models.TotalFamilyIncomeCountModel;
import fragments.PatientEnrollment.models.AddSelfEnrolledPatientCallBackModel;
import fragments.PatientEnrollment.models.DravemexConfigModel;
import fragments.PatientEnrollment.models.PatEnrRegistrationsListModel;
import fragments.PatientEnrollment.models.PatEnrRelationshipsModel;
import fragments.PatientEnrollment.models.PatEnrUpdateDataModel;
import fragments.PatientEnrollment.models.PatEnrollmentConsentListModel;
import fragments.PatientEnrollment.models.PatEnrollmentHistoryMetaModel;
import fragments.PatientEnrollment.models.PatEnrollmentSummaryModel;
import fragments.PatientEnrollment.models.PendingPatientPseRequestModel;
import fragments.PatientEnrollment.models.PseEhrMetaListModel;

import java.util.ArrayList;

import models.GeneralModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.GsonUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.listAdapterUtil.ListUtil;

/**
 * Has no fields of its own, so one instance can issue any of these requests.
 */
public class PatientEnrollmentWizardService extends BaseService {
    public PatientEnrollmentWizardService(Activity act) {
        super(act);
    }

    /**
     * Creates a self-enrollment request and parses the reply into
     * AddSelfEnrolledPatientCallBackModel. The type, attending physician id, location id and
     * service_type_code object are always put. Phone, pid, email, components, language and consent
     * ids are added only when they pass their TextUtils or ListUtil checks, so a failing value is
     * left out of the body rather than sent.
     */
    public void addSelfEnrollPatient(String email, String patientPid, String type, String assignedProviderId,
                                     String phoneNumber,String locationId, ArrayList<String> enabledComponents,
                                     ArrayList<PatEnrollmentConsentListModel.PatEnrConsentData> selectedConsents,
                                     InsUtilModel.Data serviceTypeCode, InsUtilModel.Data categoryOfService,
                                     String language,CallBack callBack, boolean showProgress) {
        // Only the token fills this template; every other input travels in the JSON body.
        String url = String.format(Urls.getAddSelfPatientEnrollment(), AppData.getUserToken());
        JSONObject object = new JSONObject();
        try {
            object.put("type", type);
            object.put("attending_physician_id", assignedProviderId);
            object.put("location_id", locationId);
            if (TextUtils.isValidValues(phoneNumber)) {
                object.put("phone", phoneNumber);
            }
            if (TextUtils.isValidValues(patientPid)) {
                object.put("pid", patientPid);
            }
            if (TextUtils.isValidValues(email)) {
                object.put("email", email);
            }
            // GsonUtil turns the component names into a JSON array, and the key is skipped when
            // ListUtil rejects the list.
            if (ListUtil.isValidList(enabledComponents)) {
                object.put("components", GsonUtil.getJSONArr(enabledComponents));
            }
            if (TextUtils.isTextValid(language)) {
                // Only a match with Spanish, as tested by areTwoStrEqIgnore, gives es; any other
                // accepted language text, such as English, is sent as en.
                String lang = TextUtils.areTwoStrEqIgnore(language, "Spanish") ? "es" : "en";
                object.put("language", lang);
            }
            // Builds a nested object with optional service_type_code and service_type_category
            // entries, each a value/title pair taken from the chosen item's slug and title.
            JSONObject jsonObject = new JSONObject();
            if (serviceTypeCode != null) {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("value", serviceTypeCode.slug);
                jsonObj.put("title", serviceTypeCode.title);
                jsonObject.put("service_type_code", jsonObj);
            }
            if (categoryOfService != null) {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("value", categoryOfService.slug);
                jsonObj.put("title", categoryOfService.title);
                jsonObject.put("service_type_category", jsonObj);
            }
            // This is put even when both inputs are null, in which case the body carries an empty
            // service_type_code object.
            object.put("service_type_code", jsonObject);

            // Only the consent ids are sent, in list order, under allowed_consents.
            if (ListUtil.isValidList(selectedConsents)) {
                JSONArray array = new JSONArray();
                for (PatEnrollmentConsentListModel.PatEnrConsentData data : selectedConsents) {
                    array.put(data.id);
                }
                object.put("allowed_consents", array);
            }
        } catch (Exception e) {
            // A failed put is only logged, and the request below is still posted with whatever
            // keys were set before the failure.
            Logger.logException(e);
        }
        postWithJson(url, object, callBack, AddSelfEnrolledPatientCallBackModel.getInstance(), showProgress);
    }

    /**
     * Posts a body built by the caller; like the other save methods here, it parses the reply into
     * GeneralModel.
     */
    public void savePatientProfile(JSONObject object, CallBack callBack, boolean showProgress) {
        String url = String.format(Urls.getAddSelfPatEnrollmentProfileUrl(), AppData.getUserToken());
        postWithJson(url, object, callBack, GeneralModel.getInstance(), showProgress);
    }

    /**
     * Formats the same URL template as savePatientProfile, so the only difference between the two
     * requests is the body the caller passes.
     */
    public void savePaymentTransaction(JSONObject object, CallBack callBack, boolean showProgress) {
        String url = String.format(Urls.getAddSelfPatEnrollmentProfileUrl(), AppData.getUserToken());
        postWithJson(url, object, callBack, GeneralModel.getInstance(), showProgress);
    }

    public void saveInsurance(JSONObject object, CallBack callBack, boolean showProgress) {
        String url = String.format(Urls.getAddSelfPatEnrollmentInsuranceUrl(), AppData.getUserToken());
        postWithJson(url, object, callBack, GeneralModel.getInstance(), showProgress);
    }

    public void saveHistory(JSONObject object, CallBack callBack, boolean showProgress) {
        String url = String.format(Urls.getAddSelfPatEnrollmentHistoryUrl(), AppData.getUserToken());
        postWithJson(url, object, callBack, GeneralModel.getInstance(), showProgress);
    }

    public void saveDocuments(JSONObject object, CallBack callBack, boolean showProgress) {
        String url = String.format(Urls.getAddSelfPatEnrollmentDocumentsUrl(), AppData.getUserToken());
        postWithJson(url, object, callBack, GeneralModel.getInstance(), showProgress);
    }

    public void saveConsents(JSONObject object, CallBack callBack, boolean showProgress) {
        String url = String.format(Urls.getAddSelfPatEnrollmentConsentsUrl(), AppData.getUserToken());
        postWithJson(url, object, callBack, GeneralModel.getInstance(), showProgress);
    }

    public void saveFamilyMembers(JSONObject object, CallBack callBack, boolean showProgress) {
        String url = String.format(Urls.saveFamilyMembersUrl(), AppData.getUserToken());
        postWithJson(url, object, callBack, GeneralModel.getInstance(), showProgress);
    }

    public void saveFamilyMemberIncome(JSONObject object, CallBack callBack, boolean showProgress) {
        String url = String.format(Urls.saveFamilyMembersIncomeUrl(), AppData.getUserToken());
        postWithJson(url, object, callBack, GeneralModel.getInstance(), showProgress);
    }

    /**
     * Posts to the submission template rather than to one of the section templates used above.
     */
    public void saveProfileSubmission(JSONObject object, CallBack callBack, boolean showProgress) {
        String url = String.format(Urls.getSelfPatEnrollmentSubmissionUrl(), AppData.getUserToken());
        postWithJson(url, object, callBack, GeneralModel.getInstance(), showProgress);
    }

    /**
     * The template takes the token and then the patient uuid, and the reply is parsed into
     * PatEnrollmentHistoryMetaModel.
     */
    public void getHistoryMeta(String patientUuid, CallBack callBack, boolean showProgress) {
        get(String.format(Urls.getSelfPatEnrollmentHistoryMetaUrl(), AppData.getUserToken(), patientUuid), callBack, PatEnrollmentHistoryMetaModel.getInstance(), showProgress);
    }

    public void getSummary(String patientUuid, CallBack callBack, boolean showProgress) {
        get(String.format(Urls.getSelfPatEnrollmentSummarUrl(), AppData.getUserToken(), patientUuid), callBack, PatEnrollmentSummaryModel.getInstance(), showProgress);
    }

    /**
     * The token, uuid and pid fill the template in that order, so swapping the two ids would
     * request a different record.
     */
    public void getConsentListing(String uuid, String pid, CallBack callBack, boolean showProgress) {
        String url = String.format(Urls.getSelfPatEnrollmentConsentListUrl(), AppData.getUserToken(), uuid, pid);
        get(url, callBack, PatEnrollmentConsentListModel.getInstance(), showProgress);
    }

    public void getClaimRelationships(CallBack callBack, boolean showProgress) {
        get(String.format(Urls.getRelationships(), AppData.getUserToken()), callBack, PatEnrRelationshipsModel.getInstance(), showProgress);
    }

    /**
     * The status filter is fixed to patient_pending, and page is passed as a string placed after
     * it in the template.
     */
    public void getPendingRegistrationsList(CallBack callBack, String page, boolean showProgress) {
        get(String.format(Urls.getSelfPatEnrollmentRegistrationListUrl(), AppData.getUserToken(), "patient_pending", page), callBack, PatEnrRegistrationsListModel.getInstance(), showProgress);
    }

    public void getPatientDataByUuid(String uuid, CallBack callBack, boolean showProgress) {
        get(String.format(Urls.getSelfPatientEnrollmentData(), AppData.getUserToken(), uuid), callBack, PatEnrUpdateDataModel.getInstance(), showProgress);
    }

    public void getConsentQuestions(CallBack callBack, boolean showProgress) {
        get(String.format(Urls.getCovidConsentQuestionsUrl(), AppData.getUserToken()), callBack, PatEnrConsentQuestionsListModel.getInstance(), showProgress);
    }

    /**
     * Parses the reply into CovidQuestionsToPdfCallBackModel, whose uuid the consent list adapter
     * reads after a success to open the generated PDF for signing.
     */
    public void generatePdfFromQuestions(JSONObject rootObject, CallBack callBack, boolean showProgress) {
        postWithJson(String.format(Urls.getPdfFromQuestionsUrl(), AppData.getUserToken()), rootObject, callBack, CovidQuestionsToPdfCallBackModel.getInstance(), showProgress);
    }

    public void postPaymentData(JSONObject object, CallBack callBack, boolean showProgress) {
        postWithJson(String.format(Urls.getFattPaymentSaveUrl(), AppData.getUserToken()), object, callBack, GeneralModel.getInstance(), showProgress);
    }

    /**
     * Charging and saving payment data use separate templates, but both parse the reply into
     * GeneralModel.
     */
    public void chargeCopayPayment(JSONObject object, CallBack callBack, boolean showProgress) {
        postWithJson(String.format(Urls.getFattPaymentChargeUrl(), AppData.getUserToken()), object, callBack, GeneralModel.getInstance(), showProgress);
    }

    /**
     * The reply goes to TotalFamilyIncomeCountModel rather than GeneralModel, so the caller reads
     * the count result from that model.
     */
    public void countTotalIncome(JSONObject object, CallBack callBack, boolean showProgress) {
        postWithJson(String.format(Urls.getCountTotalIncomeUrl(), AppData.getUserToken()), object, callBack, TotalFamilyIncomeCountModel.getInstance(), showProgress);
    }

    public void saveCopayPayments(JSONObject object, CallBack callBack, boolean showProgress) {
        postWithJson(String.format(Urls.getSaveCopayPaymentUrl(), AppData.getUserToken()), object, callBack, GeneralModel.getInstance(), showProgress);
    }

    public void savePaymentInfoForSummary(JSONObject object, CallBack callBack, boolean showProgress) {
        postWithJson(String.format(Urls.getSaveCopayPaymentForSummaryUrl(), AppData.getUserToken()), object, callBack, GeneralModel.getInstance(), showProgress);
    }

    /**
     * The uuid follows the token in this config template, and the reply is parsed into
     * DravemexConfigModel.
     */
    public void loadDraveMexConfig(String uuid, CallBack callBack, boolean showProgress) {
        get(String.format(Urls.getFattmerchentConfigUrl(), AppData.getUserToken(), uuid), callBack, DravemexConfigModel.getInstance(), showProgress);
    }

    public void loadServiceTypesCodeList(CallBack callBack, boolean showProgress) {
        get(String.format(Urls.getPseEhrMetaUrl(), AppData.getUserToken()), callBack, PseEhrMetaListModel.getInstance(), showProgress);
    }

    /**
     * The language is sent twice: in the URL after the token, and in the body next to the patient
     * uuid. Unlike addSelfEnrollPatient, it is sent exactly as given, with no mapping to es or en.
     */
    public void updateWizardLang(String patientUuid, String lang, CallBack callBack, boolean showProgress) {
        String url = String.format(Urls.getUpdateWizardLang(), AppData.getUserToken(), lang);
        JSONObject object = new JSONObject();
        try {
            object.put("uuid", patientUuid);
            object.put("language", lang);
        } catch (JSONException e) {
            // On a put failure the request is still posted with the keys set so far.
            Logger.logException(e);
        }
        postWithJson(url, object, callBack, GeneralModel.getInstance(), showProgress);
    }

    /**
     * The template takes the token and then the pid, and the reply is parsed into
     * PendingPatientPseRequestModel.
     */
    public void getPendingPseRequest(String patientPid, CallBack callBack, boolean showProgress) {
        get(String.format(Urls.getPatEnrollmentAlreadyPending(), AppData.getUserToken(), patientPid), callBack, PendingPatientPseRequestModel.getInstance(), showProgress);
    }

}
