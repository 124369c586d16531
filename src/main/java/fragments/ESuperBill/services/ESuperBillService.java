/*
 * Builds request URLs for the e-superbill screens and hands each one to the inherited get, post or
 * postWithJson call, together with a callback, a loader flag and a singleton model for the
 * expected response. Most methods fill a Urls template with String.format, putting the user token
 * first and then their own arguments in the order that template expects. Some append extra query
 * parameters after formatting. Two static fields remember the last settings and codes URLs so that
 * a repeated identical request is skipped, and every instance of the service shares them.
 */
package fragments.ESuperBill.services;

import android.app.Activity;

import fragments.AWV.wizard.models.EncounterESuperBillModel;
import fragments.Dental.models.DentalCodeSearchModel;
import fragments.Dental.models.DentalFeeScheduleModel;
import fragments.ESuperBill.model.ClaimIncTypeModel;
import fragments.ESuperBill.model.CopayTypeModel;
import fragments.ESuperBill.model.ESuperBillChargeDataListModel;
import fragments.ESuperBill.model.ESuperBillChargeTemplateModel;
import fragments.ESuperBill.model.ESuperBillChargesModel;
import fragments.ESuperBill.model.ESuperBillCptModel;
import fragments.ESuperBill.model.ESuperBillLastCptModel;
import fragments.ESuperBill.model.ESuperBillLastIcdModel;
import fragments.ESuperBill.model.ESuperBillLastVisitModel;
import fragments.ESuperBill.model.ESuperBillMostFreqModel;
import fragments.ESuperBill.model.ESuperBillProcedureModel;
import fragments.ESuperBill.model.ESuperBillSettingModel;
import fragments.ESuperBill.model.ESuperLastBillModel;
import fragments.ESuperBill.model.EncEnmSettingModel;
import fragments.ESuperBill.model.PatientInsuranceModel;
import fragments.ESuperBill.model.SharePreviewModel;
import fragments.encounter.listeners.OnLoadSettingListener;

import java.util.HashMap;

import models.GeneralModel;
import models.Labs.LabsCodeModel;

import org.json.JSONObject;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.TextUtils;
import util.utilities.Urls;

public class ESuperBillService extends BaseService {

    /**
     * Static, so the repeat checks in getBillingSetting and loadESuperCodes apply across all
     * instances of this service, not just the one that made the earlier request.
     */
    public static String mBillSettingUrl = "", mBillCodeUrl = "", mEncEnmUrl;

    public ESuperBillService(Activity mActivity) {
        super(mActivity);
    }

    /**
     * The arguments fill the template after the token as category type, charge type and provider
     * id; String.format fills by position, throws MissingFormatArgumentException when too few are
     * given and ignores extras.
     */
    public void getChargeTemplateList(String catType,
                                      String chargeType,
                                      String providerId,
                                      CallBack callBack,
                                      boolean showLoader) {
        String url = String.format(
                Urls.getChargeTemplateUrl(),
                AppData.getUserToken(),
                catType, chargeType, providerId);

        get(url, callBack, ESuperBillChargeTemplateModel.getInstance(), showLoader);
    }

    /**
     * Order after the token is patient, provider, service date, facility, then charge type,
     * matching the last-used template's placeholders.
     */
    public void getLastUsedIcdCptList(String patientId,
                                      String providerId,
                                      String serviceDate,
                                      String facilityId,
                                      String chargeType,
                                      CallBack callBack, boolean showLoader) {
        String url = String.format(
                Urls.getLastUsedIctCptUrl(),
                AppData.getUserToken(), patientId, providerId, serviceDate, facilityId, chargeType);

        get(url, callBack, ESuperBillLastVisitModel.getInstance(), showLoader);
    }

    public void getMostFreqIcdCptList(String patientId,
                                      String providerId,
                                      CallBack callBack, boolean showLoader) {
        String url = String.format(
                Urls.getMostFreqIctCptUrl(),
                AppData.getUserToken(), patientId, providerId);

        get(url, callBack, ESuperBillMostFreqModel.getInstance(), showLoader);
    }

    /**
     * The list scope is fixed to "all", and paging is appended after formatting; for example,
     * status "signed" and pid "42" give the filled template followed by
     * "&limit=1000&page=1&from_mobile=1", so a single page of up to 1000 charges is requested.
     */
    public void getChargeList(String status, String pid, CallBack callBack,
                              boolean showLoader) {
        String url = String.format(
                Urls.getChargeListUrl(),
                AppData.getUserToken(),
                "all", pid, status) + "&limit=1000&page=1&from_mobile=1";
        get(url, callBack, ESuperBillChargesModel.getInstance(), showLoader);
    }

    /**
     * Builds the settings URL, skips the request when it matches the last one sent, and otherwise
     * records it and loads into ESuperBillSettingModel.
     */
    public void getBillingSetting(OnLoadSettingListener mListener, String pid, boolean isEncountersPage,
                                  String encounterId, CallBack callBack,
                                  boolean showLoader) {
        String url = String.format(
                Urls.getChargeSettingUrl(),
                AppData.getUserToken(), pid);
        // Encounter filters are added only from the encounters page with a valid id, so encounter
        // id "7" appends "&encounter_type_code=1&encounter_id=7"; moving between encounter and
        // plain contexts therefore changes the URL and forces a reload.
        if (isEncountersPage && TextUtils.isTextValid(encounterId)) {
            url += "&encounter_type_code=1";
            url += "&encounter_id=" + encounterId;
        }
        // An identical URL means these settings were already requested, so no network call is made
        // and the listener, if given, is told the load succeeded; callBack is not called on this
        // path.
        if (TextUtils.areTwoStringEqual(mBillSettingUrl, url)) {
            if (mListener != null) {
                mListener.onLoadSuccess();
            }
            return;
        }
        // Recorded before the request is sent, so a later call with the same URL is skipped
        // whatever the outcome of this one.
        mBillSettingUrl = url;
        get(url, callBack, ESuperBillSettingModel.getInstance(), showLoader);
    }


    public void getCptsSearch(String word, CallBack callBack, boolean showLoader) {
        String url = String.format(
                Urls.getSearchCptsUrl(),
                AppData.getUserToken(),
                word);
        get(url, callBack, GeneralModel.getInstance(), showLoader);
    }


    /**
     * Sends params as a JSON body rather than form fields, and always shows the loader.
     */
    public void performToSaveEBill(JSONObject params, CallBack callBack) {
        String url = String.format(
                Urls.getSaveChargeSheetUrl(),
                AppData.getUserToken());
        postWithJson(url, params, callBack, GeneralModel.getInstance(), true);
    }


    public void loadESuperChargeDataList(String pid, CallBack callBack, boolean showLoader) {
        String url = String.format(
                Urls.getESuperBillChargeDataUrl(), AppData.getUserToken(), pid);
        get(url, callBack, ESuperBillChargeDataListModel.getInstance(), showLoader);
    }

    public void loadESuperCodes(String pid, CallBack callBack, boolean showLoader) {
        String url = String.format(Urls.getEBillCodesUrl(), AppData.getUserToken(), pid);
        // Compared ignoring case; on a match the method returns without a request and without
        // calling callBack, so the caller gets no notification at all.
        if (TextUtils.areTwoStrEqIgnore(mBillCodeUrl, url))
            return;
        mBillCodeUrl = url;
        get(url, callBack, LabsCodeModel.getInstance(), showLoader);
    }

    /**
     * Shares its template with loadESuperLastVisitCpt; this one passes "icd" in the third slot and
     * parses into LabsCodeModel, while that one passes "cpt" and uses ESuperBillProcedureModel.
     */
    public void loadESuperLastVisitCodes(String serviceDate, String pid, CallBack callBack, boolean showLoader) {
        String url = String.format(Urls.getEBillCodesVisitUrl(), AppData.getUserToken(), serviceDate, "icd", pid);
        get(url, callBack, LabsCodeModel.getInstance(), showLoader);
    }


    public void loadESuperLastVisitCpt(String serviceDate, String pid, CallBack callBack, boolean showLoader) {
        String url = String.format(Urls.getEBillCodesVisitUrl(), AppData.getUserToken(), serviceDate, "cpt", pid);
        get(url, callBack, ESuperBillProcedureModel.getInstance(), showLoader);
    }

    public void loadESuperCptCodes(String patientId, String localpredict, CallBack callBack, boolean showLoader) {
        String url = String.format(Urls.getEBillCptLoadedUrl(), AppData.getUserToken(), patientId, localpredict);
        get(url, callBack, ESuperBillCptModel.getInstance(), showLoader);
    }

    /**
     * Same argument layout as the last-visit lookups, but with a fixed "3" in the type slot and
     * the dental search model.
     */
    public void loadDentalCodes(String serviceDate, String pid, CallBack callBack, boolean showLoader) {
        String url = String.format(Urls.getDentalCodeLookUrl(), AppData.getUserToken(), serviceDate, "3", pid);
        get(url, callBack, DentalCodeSearchModel.getInstance(), showLoader);
    }

    /**
     * Eight values follow the token, and their order must match the fee-schedule template exactly,
     * because a swap silently puts, for example, fromDate where serviceDate is expected.
     */
    public void getFeeSchedule(String key, String localOrderReasonID, String localInsuranceOrderType,
                               String serviceDate, String pid, String fromDate, String toDate
            , String primaryInsuranceId, CallBack callBack, boolean showLoader) {
        String url = String.format(Urls.getFeeSchedule(), AppData.getUserToken(), key, localOrderReasonID
                , localInsuranceOrderType, serviceDate, pid, fromDate, toDate, primaryInsuranceId);
        get(url, callBack, DentalFeeScheduleModel.getInstance(), showLoader);
    }


    /**
     * Fills the template with the token, the logged-in user's id from AppData, then the patient
     * id.
     */
    public void getLastSignedBill(String pid, CallBack callBack, boolean showLoader) {
        String url = String.format(Urls.getLastSignedUrl(),
                AppData.getUserToken(),
                AppData.getUserId(),
                pid);
        get(url, callBack, ESuperLastBillModel.getInstance(), showLoader);
    }

    /**
     * The bill id and reason travel as form fields "id" and "delete_reason"; only the token goes
     * in the URL.
     */
    public void performDelete(String billId, String deleteReason, CallBack callBack, boolean showLoader) {
        String url = String.format(Urls.getDeleteEBillUrl(), AppData.getUserToken());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", billId);
        params.put("delete_reason", deleteReason);

        post(url, params, callBack, GeneralModel.getInstance(), showLoader);
    }

    /**
     * The caller builds every form field; the response model passed is the SharePreviewModel
     * singleton.
     */
    public void sharePreviewESuperBill(HashMap<String, String> params, CallBack callBack, boolean showLoader) {
        post(String.format(Urls.getSharePreviewSuperBillUrl(), AppData.getUserToken()),
                params, callBack, SharePreviewModel.getInstance(), showLoader);
    }

    /**
     * Posts to the same URL and with the same model as shareEFaxProvider, so the two differ only
     * in the params the caller supplies.
     */
    public void shareESuperBill(HashMap<String, String> params, CallBack callBack, boolean showLoader) {
        post(String.format(Urls.getShareESuperBillUrl(), AppData.getUserToken()),
                params, callBack, GeneralModel.getInstance(), showLoader);
    }

    public void getEncounterESuperBill(String encounterId, String pid, CallBack callBack, boolean showLoader) {
        String url = String.format(
                Urls.getEncounterESuperBill(), AppData.getUserToken(), encounterId, pid);
        get(url, callBack, EncounterESuperBillModel.getInstance(), showLoader);
    }

    /**
     * Reuses the charge-list template in "detailed" mode for the patient currently selected in
     * AppData, which must be set, and narrows the result to one encounter with page 1 and limit 1.
     */
    public void geteSuperBillDetail(String status, String encounterId, CallBack callBack,
                                    boolean showLoader) {
        String url = String.format(
                Urls.getChargeListUrl(),
                AppData.getUserToken(),
                "detailed",
                AppData.getInstance().getSelectedPatient().pid,
                status) + "&encounter_id=" + encounterId + "&page=1&limit=1";
        get(url, callBack, ESuperBillChargesModel.getInstance(), showLoader);
    }

    public void shareEFaxProvider(HashMap<String, String> params, CallBack callBack, boolean showLoader) {

        post(String.format(Urls.getShareESuperBillUrl(), AppData.getUserToken()),
                params, callBack, GeneralModel.getInstance(), showLoader);
    }

    /**
     * Shares its template with getLastUsedIcd; the "cpt" or "icd" literal is the only URL
     * difference, and each parses into its own model.
     */
    public void getLastUsedCpt(CallBack callBack, boolean showLoader) {
        get(String.format(Urls.getLastUserCptIcdUrl(), AppData.getUserToken(), "cpt"),
                callBack, ESuperBillLastCptModel.getInstance(), showLoader);
    }

    public void getLastUsedIcd(CallBack callBack, boolean showLoader) {
        get(String.format(Urls.getLastUserCptIcdUrl(), AppData.getUserToken(), "icd"),
                callBack, ESuperBillLastIcdModel.getInstance(), showLoader);
    }

    /**
     * Sends only the bill id as a form field; unlike performDelete, no reason is posted.
     */
    public void performUndelete(String billId, CallBack callBack, boolean showLoader) {
        String url = String.format(Urls.getUndeleteEBillUrl(), AppData.getUserToken());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", billId);

        post(url, params, callBack, GeneralModel.getInstance(), showLoader);
    }

    /**
     * The bill id fills the first placeholder and the token the second, the reverse of most
     * methods here, and signing is requested with a GET.
     */
    public void performSignBill(String billId, CallBack callBack, boolean showLoader) {
        String url = String.format(Urls.getSignBillUrl(), billId, AppData.getUserToken());
        get(url, callBack, GeneralModel.getInstance(), showLoader);
    }

    /**
     * The patient id comes before the token, and the token comes from the inherited getUserToken()
     * rather than from AppData.
     */
    public void getPatientInsurance(String patientId, CallBack callBack, boolean showLoader) {
        get(String.format(Urls.getPatientInsuranceUrl(), patientId, getUserToken())
                , callBack, PatientInsuranceModel.getInstance(), showLoader);
    }

    /**
     * Only the token is formatted in; the same pattern is used by getClaimIncTypes.
     */
    public void getCopayTypes(CallBack callBack, boolean showLoader) {
        get(String.format(Urls.getCopayTypeUrl(), getUserToken())
                , callBack, CopayTypeModel.getInstance(), showLoader);
    }

    public void getClaimIncTypes(CallBack callBack, boolean showLoader) {
        get(String.format(Urls.getClaimIncTypeUrl(), getUserToken())
                , callBack, ClaimIncTypeModel.getInstance(), showLoader);
    }

    /**
     * Fills the template with pid and then patientId after the token; unlike getBillingSetting,
     * there is no repeat-URL check, so each call sends a request.
     */
    public void getEncEnmSetting(OnLoadSettingListener mListener, String pid, String patientId,
                                 CallBack callBack, boolean showLoader) {
        String url = String.format(
                Urls.getEncEnmListUrl(),
                AppData.getUserToken(), pid, patientId);
        get(url, callBack, EncEnmSettingModel.getInstance(), showLoader);

    }
}
