/*
 * Wraps the e-prescribing server calls for medications, pharmacies, refills, change and cancel
 * requests, EPCS and DoseSpot. Each method formats a URL template from Urls with the user token
 * from AppData and its own arguments. It then hands the URL to one of the three BaseService
 * request methods: get, post with a form map, or postWithJson with a JSON body. Each request is
 * paired with a CallBack, the dialog flag, and the model object meant to take the response,
 * usually obtained from that model's static getInstance(). Some state is shared across calls: the
 * search filters in ERXSearchModel, the ERXUtils.isPatPharmacyLoaded flag, and the static
 * sDoseSpotUrl cache. Because String.format fills placeholders by position, the argument order in
 * every call must match its template, and that order varies from method to method.
 */
package services;

import android.app.Activity;

import fragments.eRx.ImportMedicationFromDictation.models.MedicationOrderModel;
import fragments.eRx.models.AcceptRefillReqModel;
import fragments.eRx.models.AddPharmacyModel;
import fragments.eRx.models.BulkMedOrderServiceModel;
import fragments.eRx.models.DenyRefillReqModel;
import fragments.eRx.models.DispenseUnitModel;
import fragments.eRx.models.DoseCalculationResponseModel;
import fragments.eRx.models.DoseSpotRegisterModel;
import fragments.eRx.models.DrugRestrictionModel;
import fragments.eRx.models.DupMedChkModel;
import fragments.eRx.models.ERXCounterModel;
import fragments.eRx.models.ERXHistoryModel;
import fragments.eRx.models.ERXMedDetailModel;
import fragments.eRx.models.ERXMedicationModel;
import fragments.eRx.models.ERXPayerModel;
import fragments.eRx.models.ERXSearchModel;
import fragments.eRx.models.EpcsAgreementModel;
import fragments.eRx.models.EpcsLacModel;
import fragments.eRx.models.ErxFavouriteListModel;
import fragments.eRx.models.FavoritePharmacyModel;
import fragments.eRx.models.FreqUsedPharmacyListModel;
import fragments.eRx.models.MedInteractionListModel;
import fragments.eRx.models.MedicationOptionModel;
import fragments.eRx.models.MedicineStrengthModel;
import fragments.eRx.models.MostUsedSigModel;
import fragments.eRx.models.PharmacySearchFieldsModel;
import fragments.eRx.models.PrescriberDashboardModel;
import fragments.eRx.models.PrescriptionLogModel;
import fragments.eRx.models.RefillRequestModel;
import fragments.eRx.models.ReplyToRxChReqModel;
import fragments.eRx.models.RxCanResModel;
import fragments.eRx.models.RxChReqListModel;
import fragments.eRx.models.RxChResModel;
import fragments.eRx.models.RxCuiPrescriptionModel;
import fragments.eRx.models.RxFillResListModel;
import fragments.eRx.models.SOSUrlModel;
import fragments.eRx.models.SearchPharmacyModel;
import fragments.eRx.models.SelfReportedMedModel;
import fragments.eRx.models.SendPrescriptionModel;
import fragments.eRx.models.SigBreakdownModel;
import fragments.eRx.models.TransmissionErrorModel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import models.GeneralModel;
import models.PatientModel;
import models.PatientPharmacy;
import models.PatientPharmacyModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.utilities.AppData;
import util.utilities.ERXUtils;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Urls;

/**
 * Every method returns void, so any result reaches the caller only through the CallBack it
 * supplies.
 */
public class ERXService extends BaseService {

    /**
     * The Activity goes straight to BaseService, which owns all request handling used below.
     */
    public ERXService(Activity context) {
        super(context);
    }

    /**
     * The encounter id is formatted before the pid, and the token comes last, unlike most other
     * calls in this class.
     */
    public void getMedicationList(String pid, String encounterId, CallBack obj, boolean dialog) {
        get(String.format(Urls.getERXMedicationList(), encounterId, pid, AppData.getUserToken()),
                obj, ERXMedicationModel.getInstance(), dialog);
    }

    /**
     * The token is formatted first here, then the medication id, then the patient id.
     */
    public void getERXMedicationDetail(String medId, String pId, CallBack obj, boolean dialog) {
        get(String.format(Urls.getERXMedicationDetail(), AppData.getUserToken(), medId, pId),
                obj, ERXMedDetailModel.getInstance(), dialog);
    }

    public void getEpcsAgreement(CallBack obj, boolean dialog) {
        get(String.format(Urls.getEpcsAgreementUrl(), AppData.getUserToken()), obj,
                EpcsAgreementModel.getInstance(), dialog);
    }

    /**
     * The status string is sent unchanged as the single form field "agreed", and the reply goes to
     * GeneralModel.
     */
    public void saveEpcsAgreement(String status, CallBack obj, boolean dialog) {
        String url = String.format(Urls.saveEpcsAgreementUrl(),
                AppData.getUserToken());
        HashMap<String, String> map = new HashMap<>();
        map.put("agreed", status);
        post(url, map, obj, GeneralModel.getInstance(), dialog);
    }

    public void getMedicationOptions(String pid, String rcopiaId, CallBack obj, boolean dialog) {
        get(String.format(Urls.getMedicineOptions(), AppData.getUserToken(), pid, rcopiaId),
                obj, MedicationOptionModel.getInstance(), dialog);
    }

    /**
     * The caller passes in the model that receives the response instead of one from getInstance(),
     * so each caller controls which object is filled.
     */
    public void getMostUsedSig(String rcopiaId, MostUsedSigModel drugModel, CallBack obj,
                               boolean dialog) {
        get(String.format(Urls.getMostUsedSigUrl(), rcopiaId, AppData.getUserToken()),
                obj, drugModel, dialog);
    }

    public void searchFreqUsedPharmacy(CallBack callBack, boolean dialog) {
        get(String.format(Urls.getFreqUsedPharmacyUrl(), AppData.getUserToken()), callBack,
                FreqUsedPharmacyListModel.getInstance(), dialog);
    }

    /**
     * The search text goes through encodeUrlString so spaces or symbols cannot break the query.
     * The encounter date is appended without encoding, and only when TextUtils.isTextValid accepts
     * it. The "&" join relies on the formatted template already containing a query string.
     */
    public void searchMedStrength(JSONObject jsonObject, String text, String pId, String encounterStatus,
                                  CallBack obj, boolean dialog, String encounterDate) {
        String url = String.format(Urls.searchMedicineStrengthUrl(), encodeUrlString(text),
                AppData.getUserToken(), pId, encounterStatus);
        if (TextUtils.isTextValid(encounterDate))
            url = url + "&encounter=" + encounterDate;

        postWithJson(url, jsonObject, obj, MedicineStrengthModel.getInstance(), dialog);
    }

    /**
     * This builds the same URL as searchMedStrength but fills a caller-supplied
     * MedicineStrengthModel, so several bulk lookups can each keep their own result instead of
     * sharing one instance.
     */
    public void searchMedStrengthFBulk(JSONObject jsonObject, MedicineStrengthModel medicineStrengthModel, String text, String pId, String encounterStatus,
                                  CallBack obj, boolean dialog, String encounterDate) {
        String url = String.format(Urls.searchMedicineStrengthUrl(), encodeUrlString(text),
                AppData.getUserToken(), pId, encounterStatus);
        if (TextUtils.isTextValid(encounterDate))
            url = url + "&encounter=" + encounterDate;

        postWithJson(url, jsonObject, obj, medicineStrengthModel, dialog);
    }

    /**
     * The response goes to SelfReportedMedModel, the same model that addSelfReportedMedicine
     * fills.
     */
    public void addNewMedication(JSONObject medHashMap, String pId, CallBack obj, boolean dialog) {
        postWithJson(String.format(Urls.addERXMedicationUrl(),
                AppData.getUserToken(), pId), medHashMap, obj, SelfReportedMedModel.getInstance(), dialog);
    }

    /**
     * The patient id goes into the URL, and the JSON body is forwarded untouched.
     */
    public void checkDupMedication(JSONObject jsonObject, String pid, CallBack obj, boolean dialog) {
        postWithJson(String.format(Urls.chkDupMedicationUrl(),
                AppData.getUserToken(), pid), jsonObject, obj, DupMedChkModel.getInstance(), dialog);
    }

    /**
     * Only the token is placed in the URL, so all dose inputs must travel in the JSON body.
     */
    public void calculateDose(JSONObject jsonObject, CallBack obj, boolean dialog) {
        postWithJson(String.format(Urls.getCalculateDoseUrl(),
                AppData.getUserToken()), jsonObject, obj, DoseCalculationResponseModel.getInstance(), dialog);
    }

    /**
     * The result goes to DrugRestrictionModel, separate from the DoseCalculationResponseModel that
     * calculateDose fills.
     */
    public void callDrugDoseCheck(JSONObject jsonObject, String pid, CallBack obj, boolean dialog) {
        postWithJson(String.format(Urls.getDrugDoseCheckUrl(),
                AppData.getUserToken(), pid), jsonObject, obj, DrugRestrictionModel.getInstance(), dialog);
    }

    /**
     * The JSON body is passed through as given, and the token is the only URL argument.
     */
    public void callSigBreakdown(JSONObject jsonObject, CallBack obj, boolean dialog) {
        postWithJson(String.format(Urls.getSigBreakdownUrl(),
                AppData.getUserToken()), jsonObject, obj, SigBreakdownModel.getInstance(), dialog);
    }

    /**
     * The URL carries only the token, so the JSON body must identify the medication and patient.
     */
    public void deleteMedication(JSONObject medHashMap, CallBack obj, boolean dialog) {
        String tempUrl = String.format(Urls.deleteERXMedicationUrl(),
                AppData.getUserToken());

        // The request is sent as JSON, unlike removeMedication, which sends a form map.
        postWithJson(tempUrl, medHashMap, obj, GeneralModel.getInstance(), dialog);
    }

    public void addSelfReportedMedicine(JSONObject medHashMap, String pId, CallBack obj,
                                        boolean dialog) {
        String url = String.format(Urls.addSelfReportedMedicineUrl(),
                AppData.getUserToken(), pId);
        postWithJson(url, medHashMap, obj, SelfReportedMedModel.getInstance(), dialog);
    }

    /**
     * All seven filter fields are always put in the form, whatever their value, and the server has
     * to treat blanks as "no filter". The type and patient id go into the URL instead of the form.
     */
    public void searchPharmacy(String pId, String type, String searchParam, String city,
                               String state, String zipCode, String specialty, String address,
                               String pharmaType, CallBack obj, boolean dialog) {
        String url = String.format(Urls.searchPharmacyUrl(),
                AppData.getUserToken(), type, pId);

        HashMap<String, String> map = new HashMap<>();
        map.put("name", searchParam);
        map.put("city", city);
        map.put("state", state);
        map.put("zip_code", zipCode);
        map.put("specialty", specialty);
        map.put("address", address);
        map.put("pharmacy_type", pharmaType);
        post(url, map, obj, SearchPharmacyModel.getInstance(), dialog);
    }

    /**
     * The patient argument is formatted before the token here.
     */
    public void getPatientPharmacy(String pArg, CallBack obj, boolean dialog) {
        get(String.format(Urls.patientPharmacyUrl(), pArg,
                AppData.getUserToken()), obj, PatientPharmacyModel.getInstance(), dialog);
    }

    public void getFavoritePharmacies(String pid, CallBack obj, boolean dialog) {
        get(String.format(Urls.favoritePharmacyUrl(), pid,
                AppData.getUserToken()), obj, FavoritePharmacyModel.getInstance(), dialog);
    }

    /**
     * The patient id is sent twice, once in the URL and once as the "pid" form field, alongside
     * the pharmacy id to remove.
     */
    public void deleteFavoritePharmacy(String pid, String id, CallBack obj, boolean dialog) {
        String url = String.format(Urls.removeFavoritePharmacyUrl(), AppData.getUserToken(),
                pid);

        HashMap<String, String> map = new HashMap<>();

        map.put("pid", pid);
        map.put("pharmacy_id", id);

        post(url, map, obj, GeneralModel.getInstance(), dialog);
    }

    /**
     * The pharmacy fields are copied one by one into the form, and pharmacy_specialties is the
     * field addToFavPharmacy does not send. The type comes first in the URL, then the pid, then
     * the token.
     */
    public void addPatientPharmacy(String pid, String pType, PatientPharmacy obj, CallBack callback,
                                   boolean dialog) {

        String url = String.format(Urls.savePatientPharmacy(), pType, pid,
                AppData.getUserToken());

        HashMap<String, String> map = new HashMap<>();

        map.put("pharmacy_id", obj.pharmacyId);
        map.put("name", obj.name);
        map.put("address1", obj.address1);
        map.put("address2", obj.address2);
        map.put("city", obj.city);
        map.put("state", obj.state);
        map.put("zip_code", obj.zipCode);
        map.put("primary_phone", obj.primaryPhone);
        map.put("primary_phone_type", obj.primaryPhoneType);
        map.put("primary_fax", obj.primaryFax);
        map.put("pharmacy_specialties", obj.pharmacySpecialties);
        map.put("pid", pid);

        post(url, map, callback, AddPharmacyModel.getInstance(), dialog);
        // The flag is cleared right after the request is issued, not when it finishes. Any code
        // that checks it will therefore treat patient pharmacy data as not loaded from this point
        // on.
        ERXUtils.isPatPharmacyLoaded = false;
    }

    /**
     * The form is the same as in addPatientPharmacy minus pharmacy_specialties, and this method
     * leaves ERXUtils.isPatPharmacyLoaded as it is.
     */
    public void addToFavPharmacy(String pId, String type, PatientPharmacy obj, CallBack callback, boolean dialog) {
        String url = String.format(Urls.addFavoritePharmacyUrl(), AppData.getUserToken(), type, pId);

        HashMap<String, String> map = new HashMap<>();

        map.put("pharmacy_id", obj.pharmacyId);
        map.put("name", obj.name);
        map.put("address1", obj.address1);
        map.put("address2", obj.address2);
        map.put("city", obj.city);
        map.put("state", obj.state);
        map.put("zip_code", obj.zipCode);
        map.put("primary_phone", obj.primaryPhone);
        map.put("primary_phone_type", obj.primaryPhoneType);
        map.put("primary_fax", obj.primaryFax);
        map.put("pid", pId);

        post(url, map, callback, AddPharmacyModel.getInstance(), dialog);
    }

    /**
     * The search parameter is formatted into the URL without encoding, unlike the search text in
     * searchMedStrength.
     */
    public void getAllStates(String searchParam, CallBack callback, boolean dialog) {

        get(String.format(Urls.pharmacySearchFields(), AppData.getUserToken(), searchParam),
                callback, PharmacySearchFieldsModel.getInstance(), dialog);
    }

    /**
     * The medicine and strength are always URL-encoded. The rcopia id is encoded only when it is
     * valid text; otherwise it goes to String.format unchanged, which prints a null as the text
     * "null". The formatted order is medicine, strength, rcopia id, token, encounter, then pid.
     */
    public void getMedInfo(String medicine, String strength, String rcopiaId, String pid,
                           String encounter, CallBack callBack, boolean dialog) {

        medicine = encodeUrlString(medicine);
        strength = encodeUrlString(strength);

        if(TextUtils.isTextValid(rcopiaId))
            rcopiaId = encodeUrlString(rcopiaId);

        get(String.format(Urls.getMedInfoUrl(), medicine, strength, rcopiaId,
                AppData.getUserToken(), encounter, pid), callBack
                , DispenseUnitModel.getInstance(), dialog);
    }

    /**
     * The prescription id is formatted before the token, and the log reply fills
     * PrescriptionLogModel.
     */
    public void fetchPrescLog(String presId, CallBack obj, boolean dialog) {
        get(String.format(Urls.getPresLogUrl(), presId, AppData.getUserToken()), obj, PrescriptionLogModel.getInstance(), dialog);
    }

    /**
     * The encounter id and patient id go into the URL, and the medication details are posted as a
     * form.
     */
    public void removeMedication(String medId, String patId, String medType, String status,
                                 String completedOn, String comment, String synced, String eId,
                                 CallBack obj, boolean dialog) {

        String url = String.format(Urls.getRemoveMedicationUrl(), AppData.getUserToken(), eId, patId);

        HashMap<String, String> map = new HashMap<>();

        map.put("med_id", medId);
        map.put("pid", patId);
        map.put("med_type", medType);

        // The synced flag is turned into a strict "1" or "0", so the server never receives the
        // caller's raw text.
        if(TextUtils.getBoolFromStr(synced)) {
            map.put("synced", "1");
        } else {
            map.put("synced", "0");
        }

        map.put("status", status);
        map.put("comment", comment);
        // The completion date is sent only when it is valid text and the status matches
        // "completed" ignoring case. For example, status "Completed" with a date includes
        // completed_on, while status "active" with the same date drops it.
        if(TextUtils.isTextValid(completedOn)
                && TextUtils.areTwoStrEqIgnore(status, "completed")) {
            map.put("completed_on", completedOn);
        }

        post(url, map, obj, GeneralModel.getInstance(), dialog);
    }

    /**
     * Reordering is a GET with token, pid and medication id in the URL, and only a GeneralModel
     * reply is expected.
     */
    public void reorderMedication(String pid, String medId, CallBack obj, boolean dialog) {
        get(String.format(Urls.reorderMedicationUrl(), AppData.getUserToken(), pid, medId), obj, GeneralModel.getInstance(), dialog);
    }

    /**
     * The pid comes first, then the token, the encounter id and finally the provider id, which is
     * a different order from the method's parameters.
     */
    public void getSSOUrl(String pid, String providerDrId, String eId, CallBack obj, boolean dialog) {
        get(String.format(Urls.getSSOUrl(), pid, AppData.getUserToken(), eId, providerDrId), obj
                , SOSUrlModel.getInstance(), dialog);

    }

    /**
     * ERXUtils.isFromPatPager(status) picks the scope. When it is true, the given pId is used with
     * an empty users value. When it is false, pId is ignored and the patients and users filters
     * come from ERXSearchModel. The page is always formatted last.
     */
    public void getRefillRequests(String status, String pId, CallBack obj, String page, boolean dialog) {
        boolean isFromPatPager = ERXUtils.isFromPatPager(status);
        get(String.format(Urls.getRefillListUrl(), AppData.getUserToken(), isFromPatPager ? pId
                        : ERXSearchModel.getInstance().getPatients(),
                isFromPatPager ? "" : ERXSearchModel.getInstance().getUsers(), page),
                obj, RefillRequestModel.getInstance(), dialog);

    }

    /**
     * The approved value is sent as rxfill_status_for, and the change comment as notes.
     */
    public void acceptRefillRequest(String pid, String approved, String requestId,
                                    String providerId, String rxRefills, String rxChgCmnt,
                                    CallBack obj, boolean dialog) {

        String url = String.format(Urls.acceptRefillUrl(), AppData.getUserToken());
        HashMap<String, String> map = new HashMap<>();

        map.put("pid", pid);
        map.put("request_id", requestId);
        map.put("provider_rcopia_id", providerId);
        map.put("notes", rxChgCmnt);
        map.put("refills", rxRefills);
        map.put("rxfill_status_for", approved);

        post(url, map, obj, AcceptRefillReqModel.getInstance(), dialog);
    }

    /**
     * The request body is JSON so the medication list can be nested whole under
     * new_medication_obj.
     */
    public void denyRefillRequest(JSONObject medicationList, String requestId, String providerId,
                                  String rxDenyReason, String rxChgCmnt,
                                  CallBack obj, boolean dialog) {
        String url = String.format(Urls.denyRefillUrl(), AppData.getUserToken());

        // If any put throws, postWithJson is never reached and only a stack trace is printed, so
        // the CallBack gets no reply.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("new_medication_obj", medicationList);
            jsonObject.put("request_id", requestId);
            jsonObject.put("provider_rcopia_id", providerId);
            jsonObject.put("reason_code", rxDenyReason);
            jsonObject.put("notes", rxChgCmnt);

            postWithJson(url, jsonObject, obj, GeneralModel.getInstance(), dialog);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only pid, notification id, permission and the medication id are placed in the body.
     */
    public void sendAndApproveMedication(String pId, String medId, String notifyId, String permission,
                                         String drugInformation, String priorId, CallBack obj, boolean dialog) {

        String url = String.format(Urls.sendAndApproveUrl(), AppData.getUserToken());
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            // The single medication id is wrapped in a one-element JSON array, so med_id is always
            // an array.
            jsonArray.put(medId);

            jsonObject.put("med_id", jsonArray);
            jsonObject.put("pid", pId);
            jsonObject.put("notification_id", notifyId);
            jsonObject.put("rxfill_status_for", permission);
            // The model is cleared before the request goes out, so the reply is not mixed with
            // data from an earlier send.
            SendPrescriptionModel.getInstance().onClearData();
            postWithJson(url, jsonObject, obj, SendPrescriptionModel.getInstance(), dialog);
        } catch (Exception ex) {
            // Any failure while building the body is logged and the request is skipped.
            Logger.logException(ex);
        }
    }

    /**
     * The reply is written to ERXMedicationModel, the same model that getMedicationList fills.
     */
    public void printMedication(String pid, String medId, CallBack obj, boolean dialog) {
        String url = String.format(Urls.printMedicationUrl(), AppData.getUserToken());
        HashMap<String, String> map = new HashMap<>();
        map.put("pid", pid);
        map.put("med_id", medId);
        post(url, map, obj, ERXMedicationModel.getInstance(), dialog);
    }

    public void getTransmissionErrors(CallBack obj, boolean dialog) {
        get(String.format(Urls.getTransmissionAndErrorsUrl(), AppData.getUserToken()),
                obj, TransmissionErrorModel.getInstance(), dialog);
    }

    /**
     * The NPI is placed in the URL after the token.
     */
    public void getEpcsLacUi(String npi, CallBack obj, boolean dialog) {
        get(String.format(Urls.getEpcsLACUrl(), AppData.getUserToken(), npi), obj, EpcsLacModel.getInstance(), dialog);
    }

    public void getPrescriberDashoard(CallBack obj, boolean dialog) {
        get(String.format(Urls.getPrescriberDashboardUrl(), AppData.getUserToken()), obj, PrescriberDashboardModel.getInstance(), dialog);
    }

    /**
     * Unlike the refill and change lists, this list always uses the ERXSearchModel patients and
     * users filters and has no per-patient mode.
     */
    public void getRxFillResList(CallBack obj, String page, boolean dialog) {
        get(String.format(Urls.getRxFillResListUrl(), AppData.getUserToken(),
                ERXSearchModel.getInstance().getPatients(), ERXSearchModel.getInstance().getUsers(), page),
                obj, RxFillResListModel.getInstance(), dialog);
    }

    /**
     * This uses the same scope choice as getRefillRequests: the pager status decides between the
     * given pId and the ERXSearchModel filters.
     */
    public void getRxChangeList(String status, String pId, CallBack obj, String page, boolean dialog) {
        boolean isFromPatPager = ERXUtils.isFromPatPager(status);
        get(String.format(Urls.getRxChangeListUrl(), AppData.getUserToken(), isFromPatPager ? pId
                        : ERXSearchModel.getInstance().getPatients(),
                isFromPatPager ? "" : ERXSearchModel.getInstance().getUsers(), page),
                obj, RxChReqListModel.getInstance(), dialog);
    }

    /**
     * This uses the same scope rule again, with the reply going to RxChResModel.
     */
    public void getRxChangeResList(String status, String pId, CallBack obj, String page, boolean dialog) {
        boolean isFromPatPager = ERXUtils.isFromPatPager(status);
        get(String.format(Urls.getRxChResListUrl(), AppData.getUserToken(), isFromPatPager ? pId
                        : ERXSearchModel.getInstance().getPatients(),
                isFromPatPager ? "" : ERXSearchModel.getInstance().getUsers(), page),
                obj, RxChResModel.getInstance(), dialog);
    }

    /**
     * The URL adds the practice id from AppData after the patients and users filters, and there is
     * no page argument.
     */
    public void getRxCancelStatus(CallBack obj, boolean dialog) {
        get(String.format(Urls.getRxCancelStatusUrl(), AppData.getUserToken(),
                ERXSearchModel.getInstance().getPatients(), ERXSearchModel.getInstance().getUsers(),
                AppData.getInstance().getPracticeId()),
                obj, RxCanResModel.getInstance(), dialog);
    }

    /**
     * The caller builds the whole reply in JSON, and only the token goes into the URL.
     */
    public void processRxChangReq(JSONObject jsonObject, CallBack obj, boolean dialog) {
        postWithJson(String.format(Urls.getReplyToRxChangeReqUrl(), AppData.getUserToken()),
                jsonObject, obj, ReplyToRxChReqModel.getInstance(), dialog);
    }

    /**
     * The reply goes to DenyRefillReqModel, not GeneralModel.
     */
    public void modifyRefillReq(JSONObject jsonObject, CallBack obj, boolean dialog) {
        postWithJson(String.format(Urls.getModifyRefillUrl(), AppData.getUserToken()),
                jsonObject, obj, DenyRefillReqModel.getInstance(), dialog);
    }

    /**
     * The NPI data travels in the JSON body, and only a general reply is expected.
     */
    public void verifyNpi(JSONObject jsonObject, CallBack obj, boolean dialog) {
        postWithJson(String.format(Urls.getVerifyNpiUrl(), AppData.getUserToken()),
                jsonObject, obj, GeneralModel.getInstance(), dialog);
    }

    /**
     * Only the token is in the URL, so the JSON must name the prescription.
     */
    public void activateCancelPresc(JSONObject jsonObject, CallBack obj, boolean dialog) {
        postWithJson(String.format(Urls.getActivateCancelPrescUrl(), AppData.getUserToken()),
                jsonObject, obj, GeneralModel.getInstance(), dialog);
    }

    /**
     * The interaction list is filled from the reply, which goes to MedInteractionListModel.
     */
    public void getMedInteractions(JSONObject jsonObject, CallBack obj, boolean dialog) {
        postWithJson(String.format(Urls.getInteractionUrl(), AppData.getUserToken()),
                jsonObject, obj, MedInteractionListModel.getInstance(), dialog);
    }

    /**
     * The token, patient id and page are formatted in that order.
     */
    public void getFavouriteMedList(String pId, CallBack obj, String page, boolean dialog) {
        get(String.format(Urls.getFavouriteMedListUrl(), AppData.getUserToken(), pId, page),
                obj, ErxFavouriteListModel.getInstance(), dialog);
    }

    /**
     * The JSON body is passed as given, and only the token is in the URL.
     */
    public void updateFavouriteMed(JSONObject jsonObject, CallBack obj, boolean dialog) {
        postWithJson(String.format(Urls.updateFavouriteMedUrl(), AppData.getUserToken()),
                jsonObject, obj, GeneralModel.getInstance(), dialog);
    }

    /**
     * This is built the same way as updateFavouriteMed, with a different endpoint.
     */
    public void deleteFavouriteMed(JSONObject jsonObject, CallBack obj, boolean dialog) {
        postWithJson(String.format(Urls.deleteFavouriteMedUrl(), AppData.getUserToken()),
                jsonObject, obj, GeneralModel.getInstance(), dialog);
    }

    /**
     * The action argument is sent under the form key "reason".
     */
    public void ignoreTransmissionError(String medId, String action, CallBack obj,
                                        boolean dialog) {
        String url = String.format(Urls.ignoreErrorUrl(), AppData.getUserToken());
        HashMap<String, String> map = new HashMap<>();
        map.put("med_id", medId);
        map.put("reason", action);
        post(url, map, obj, GeneralModel.getInstance(), dialog);
    }

    /**
     * The pid goes both into the URL and into the form, next to status and med_type.
     */
    public void activateMedication(String pId, String medId, String medStatus, String medType,
                                   CallBack obj, boolean dialog) {

        String url = String.format(Urls.activateMedicationUrl(), AppData.getUserToken(), pId);

        HashMap<String, String> map = new HashMap<>();
        map.put("med_id", medId);
        map.put("pid", pId);
        map.put("status", medStatus);
        map.put("med_type", medType);

        post(url, map, obj, GeneralModel.getInstance(), dialog);
    }

    /**
     * The reply fills ERXCounterModel, and no filter arguments are sent.
     */
    public void getRefillErrorBadges(CallBack obj, boolean dialog) {
        get(String.format(Urls.refillErrorCounterUrl(), AppData.getUserToken()),
                obj, ERXCounterModel.getInstance(), dialog);
    }

    /**
     * The pid goes into the URL, while the refill details travel in the JSON body.
     */
    public void linkRefillWithPatient(String pid, JSONObject jsonObject, CallBack obj,
                                      boolean dialog) {
        postWithJson(String.format(Urls.linkRefillUrl(), AppData.getUserToken(), pid),
                jsonObject, obj, GeneralModel.getInstance(), dialog);
    }

    /**
     * The encounter id and then the refill request id follow the token in the URL.
     */
    public void acceptNewPatient(String eId, String rRId, JSONObject jsonObject, CallBack obj,
                                 boolean dialog) {

        postWithJson(String.format(Urls.acceptNewPatientUrl(), AppData.getUserToken(), eId, rRId),
                jsonObject, obj, GeneralModel.getInstance(), dialog);
    }

    /**
     * The keyword is encoded with URLEncoder as UTF-8, so "john smith" becomes "john+smith". If
     * encoding throws, the exception is logged and the raw keyword is used.
     */
    public void searchGlobalPatient(String keyword, CallBack obj, boolean dialog) {
        try {
            keyword = URLEncoder.encode(keyword, "utf-8");
        } catch (UnsupportedEncodingException e) {
            Logger.logException(e);
        }
        get(String.format(Urls.searchGlobalPatient(), keyword, AppData.getUserToken()), obj, PatientModel.getInstance(), dialog);
    }

    /**
     * The patient id comes before the token in this URL.
     */
    public void getDsPayerInfo(String pId, CallBack obj, boolean dialog) {
        get(String.format(Urls.dsPayerInfoUrl(), pId, AppData.getUserToken()), obj, ERXPayerModel.getInstance(), dialog);
    }

    /**
     * The patient id precedes the token, and the reply fills ERXHistoryModel.
     */
    public void getPrescriptionHistory(String pid, CallBack obj, boolean dialog) {
        get(String.format(Urls.patientPrescriptionHistoryUrl(), pid, AppData.getUserToken()), obj, ERXHistoryModel.getInstance(), dialog);
    }

    /**
     * The RxCUI comes first, then the token, then the pid.
     */
    public void getMedicineByRxCui(String rxCui, String pid, CallBack obj, boolean dialog) {
        get(String.format(Urls.searchByRxCuiUrl(), rxCui, AppData.getUserToken(), pid), obj, RxCuiPrescriptionModel.getInstance(), dialog);
    }

    /**
     * This holds the last DoseSpot registration check URL. Because it is static, every ERXService
     * instance shares it; it starts empty.
     */
    public static String sDoseSpotUrl = "";

    public void checkRegisterOnDoseSpot(String pId, CallBack obj, boolean dialog) {
        // The request is skipped, and the CallBack is not called, when the stored URL contains the
        // pid text and the model reports valid data. The test is a substring match, so any earlier
        // URL containing the pid's characters counts.
        if (sDoseSpotUrl.contains(pId) && DoseSpotRegisterModel.getInstance().isValidData()) {
            return;
        }
        // The URL is stored before the request is sent, so later calls see it even if this request
        // fails. In that case the isValidData check decides whether to repeat it.
        sDoseSpotUrl = String.format(Urls.getDoseSpotRegCheckUrl(), AppData.getUserToken(), pId);
        get(sDoseSpotUrl, obj, DoseSpotRegisterModel.getInstance(), dialog);
    }

    /**
     * The patient id is read from AppData's selected patient instead of a parameter, so a patient
     * must be selected before this is called.
     */
    public void changeMedPharmacy(String medId, String pharmacyId, CallBack obj, boolean dialog) {

        String url = String.format(Urls.changePharmacyUrl(), AppData.getUserToken(), AppData.getInstance().getSelectedPatient().getPid());

        // If building the JSON fails, the error is logged and no request is sent.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("med_id", medId);
            jsonObject.put("pharmacy_id", pharmacyId);
            postWithJson(url, jsonObject, obj, GeneralModel.getInstance(), dialog);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * The medication id passes through TextUtils.getValidText before it is formatted into the URL.
     */
    public void getGetMedicationForOrder(String medId, CallBack callBack, boolean progressDialog) {
        get(String.format(Urls.getMedForOrderUrl(), AppData.getUserToken(),
                TextUtils.getValidText(medId)),
                callBack, MedicationOrderModel.getInstance(), progressDialog);
    }

    /**
     * The caller builds the full JSON body, and only the token is in the URL.
     */
    public void acceptRxChangePatient(JSONObject jsonObject, CallBack obj, boolean dialog) {
        postWithJson(String.format(Urls.getRxChangeAcceptPatientUrl(), AppData.getUserToken()),
                jsonObject, obj, GeneralModel.getInstance(), dialog);
    }

    /**
     * Several orders go in one JSON body, and the reply fills BulkMedOrderServiceModel.
     */
    public void orderMultiMeds(JSONObject jsonObject, CallBack obj, boolean dialog) {
        postWithJson(String.format(Urls.getOrderMultiMedsUrl(), AppData.getUserToken()),
                jsonObject, obj, BulkMedOrderServiceModel.getInstance(), dialog);
    }

    /**
     * This mirrors acceptRxChangePatient, with a different endpoint.
     */
    public void linkRxChangePatient(JSONObject jsonObject, CallBack callBack,
                                    boolean dialog) {
        postWithJson(String.format(Urls.getRxChangeLinkPatientUrl(), AppData.getUserToken()),
                jsonObject, callBack, GeneralModel.getInstance(), dialog);
    }

}
