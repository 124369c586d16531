/*
 * Wraps the inherited get and postWithJson calls for the referral screens. Each method fills a
 * Urls template with String.format, usually inserting AppData.getUserToken() and any ids. It then
 * hands that URL, a callback, a target model from that model's getInstance() and a showProgress
 * flag to the base class. Write calls send a JSONObject built by the caller, except
 * removeReferrals and removeReferralsAttachment, which build their own small bodies. The service
 * is created with an Activity, which is passed on to BaseService.
 */
package fragments.Referral.service;

import android.app.Activity;

import fragments.Demographic.models.insurances.InsuranceModel;
import fragments.Referral.model.ClearHouseLookupModel;
import fragments.Referral.model.PatEigibHistEdiListModel;
import fragments.Referral.model.PatEigibHistListModel;
import fragments.Referral.model.PatEligViewListModel;
import fragments.Referral.model.PrintReferralPdfModel;
import fragments.Referral.model.ReceiptConfirmationModel;
import fragments.Referral.model.ReferralCCResponseModel;
import fragments.Referral.model.ReferralContactHistListModel;
import fragments.Referral.model.ReferralGeneralModel;
import fragments.Referral.model.ReferralReviewResponseModel;
import fragments.Referral.model.ReferralSettingsModel;
import fragments.Referral.model.ReferralsZipFileUUIDModel;
import fragments.Referral.model.TypeOfServiceListModel;
import fragments.TaskAndAlert.models.TaskAndAlertSettingModel;
import fragments.encounter.EncounterUtil;

import models.GeneralModel;

import org.json.JSONException;
import org.json.JSONObject;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.Urls;

public class ReferralService extends BaseService {

    public ReferralService(Activity act) {
        super(act);
    }

    /**
     * Unlike the other calls, the caller supplies the full URL and the target model.
     */
    public void getReferralList(String url, CallBack callback, Object modal, boolean showProgress) {
        get(url, callback, modal, showProgress);
    }

    public void getReferralSettings(CallBack callback, boolean showProgress) {
        get(String.format(Urls.getReferralsSettingsUrl(), AppData.getUserToken()), callback, ReferralSettingsModel.getInstance(), showProgress);
    }

    public void getTypeOfservice(CallBack callback, boolean showProgress) {
        get(String.format(Urls.getTypeOfServiceUrl(), AppData.getUserToken()), callback, TypeOfServiceListModel.Companion.getInstance(), showProgress);
    }

    /**
     * Arguments must follow the template's placeholder order: here the referral id comes before
     * the token, whereas most other templates take the token first.
     */
    public void getReferralContHistList(String refId, CallBack callback, boolean showProgress) {
        get(String.format(Urls.getRefContHistListUrl(), refId, AppData.getUserToken()), callback, ReferralContactHistListModel.Companion.getInstance(), showProgress);
    }

    public void getPatEligHistList(String patID, CallBack callback, boolean showProgress) {
        get(String.format(Urls.patEligHistUrl(), AppData.getUserToken(), patID), callback, PatEigibHistListModel.Companion.getInstance(), showProgress);
    }

    /**
     * Patient id and patient insurance id travel as one argument joined by "~", so "12" and "7"
     * become "12~7". The five values after them fill the next placeholders in order.
     */
    public void checkPatElig(String patID, String patInsID, String instID, String dos, String refServId, String refProvId, String refLocId, CallBack callback, boolean showProgress) {
        get(String.format(Urls.checkPatEligUrl(), AppData.getUserToken(), patID+"~"+patInsID, instID, dos, refServId, refProvId, refLocId), callback, PatEligViewListModel.Companion.getInstance(), showProgress);
    }

    public void getPatEligEdiHist(String ediId, CallBack callback, boolean showProgress) {
        get(String.format(Urls.patEligEDIHistUrl(), AppData.getUserToken(), ediId), callback, PatEigibHistEdiListModel.Companion.getInstance(), showProgress);
    }

    /**
     * Uses the same PatEligViewListModel target as checkPatElig.
     */
    public void getPatEligViewList(String ediId, CallBack callback, boolean showProgress) {
        get(String.format(Urls.patEligViewUrl(), AppData.getUserToken(), ediId), callback, PatEligViewListModel.Companion.getInstance(), showProgress);
    }

    public void getClearingHouse(CallBack callback, boolean showProgress) {
        get(String.format(Urls.clearingHouseLookupUrl(), AppData.getUserToken()), callback, ClearHouseLookupModel.Companion.getInstance(), showProgress);
    }

    public void addRefContHist(JSONObject jsonObject, CallBack callback, boolean showProgress) {
        postWithJson(String.format(Urls.addRefContHistUrl(), AppData.getUserToken()), jsonObject, callback, GeneralModel.getInstance(), showProgress);
    }

    public void delRefContHist(JSONObject jsonObject, CallBack callback, boolean showProgress) {
        postWithJson(String.format(Urls.delRefContHistUrl(), AppData.getUserToken()), jsonObject, callback, GeneralModel.getInstance(), showProgress);
    }

    public void addReferrals(JSONObject refObject, CallBack callBack, boolean showProgress) {
        postWithJson(String.format(Urls.getAddReferralsUrl(), AppData.getUserToken()), refObject, callBack, ReferralReviewResponseModel.getInstance(), showProgress);
    }

    public void receiptConfirmation(JSONObject jsonObject, CallBack callBack, boolean showProgress) {
        postWithJson(String.format(Urls.receiptConfirmation(), AppData.getUserToken()), jsonObject, callBack, ReceiptConfirmationModel.getInstance(), showProgress);
    }

    public void sendEMessage(JSONObject eMessageObj, CallBack callback, boolean showProgress) {
        // Takes the token from the inherited getUserToken() rather than from
        // AppData.getUserToken() like the other methods.
        postWithJson(String.format(Urls.sendRefEMsg(), getUserToken()), eMessageObj, callback, GeneralModel.getInstance(), showProgress);
    }

    /**
     * Targets the ReferralsZipFileUUIDModel singleton; getRefZipUuid() reads the uuid back from
     * that singleton's response.data.
     */
    public void getZipFileUUID(String refId, CallBack callback, boolean showProgress){
        get(String.format(Urls.getZipFileUUID(), AppData.getUserToken(), refId), callback, ReferralsZipFileUUIDModel.getInstance(), showProgress);
    }

    public void downloadCCDFile(String uuid, CallBack callback, boolean showProgress){
        get(String.format(Urls.downloadCCDFile(), AppData.getUserToken(), uuid), callback, GeneralModel.getInstance(), showProgress);
    }

    public void addReferralsReview(JSONObject refObject, CallBack callBack, boolean showProgress) {
        postWithJson(String.format(Urls.addRefReview(), AppData.getUserToken()), refObject, callBack, ReferralReviewResponseModel.getInstance(), showProgress);
    }

    public void removeReferrals(String refID, CallBack callBck, boolean showProgress){
        String url = String.format(Urls.deleteReferral(), AppData.getUserToken() );
        JSONObject jsonObject = new JSONObject();
        try{
            // The body carries the referral id, plus the static EncounterUtil.encounterId whenever
            // TextUtils.isValidValues accepts it.
            jsonObject.put("id", refID);

            if (TextUtils.isValidValues(EncounterUtil.encounterId)){
                jsonObject.put("encounter", EncounterUtil.encounterId);
            }
        }catch (JSONException ex){
            // A JSONException is only printed, and the request is still posted with whatever
            // fields were put before the failure.
            ex.printStackTrace();
        }
        postWithJson(url, jsonObject, callBck, GeneralModel.getInstance(), showProgress);
    }

    public void getPatCCDFile(String patientpid, CallBack callBck, boolean showProgress){
        get(String.format(Urls.getPatCCDFile(), AppData.getUserToken(), patientpid), callBck, ReferralCCResponseModel.getInstance(), showProgress);
    }

    public void removeReferralsAttachment(String attachmentUUID, CallBack callBck, boolean showProgress) {
        String url = String.format(Urls.deleteReferralAttachment(), AppData.getUserToken());
        JSONObject jsonObject = new JSONObject();
        try {
            // The attachment is identified by its uuid alone, since the token already goes into
            // the URL.
            jsonObject.put("uuid", attachmentUUID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postWithJson(url, jsonObject, callBck, GeneralModel.getInstance(), showProgress);
    }

    public void getPatientInsurances(String pId, CallBack callback, boolean showProgress) {
        get(String.format(Urls.patientInsurancesUrl(), pId, "1", AppData.getUserToken()), callback, InsuranceModel.getInstance(), showProgress);
    }

    /**
     * The referral id comes before the token in this template.
     */
    public void getReferralPrintPdf(String referralId, CallBack callback, boolean p) {
        get(String.format(Urls.getReferralsPrintUrl(), referralId, AppData.getUserToken()), callback, PrintReferralPdfModel.getInstance(), p);
    }

    public void getReferralNum(CallBack callback, boolean showProgress){
        get( String.format( Urls.getReferralNum(), AppData.getUserToken() ), callback, ReferralGeneralModel.getInstance(), showProgress );
    }

    /**
     * Builds its URL through ProviderUtil.getDocUrl instead of a Urls template, and loads the
     * result into TaskAndAlertSettingModel.
     */
    public void loadInternalProviders(CallBack callback, boolean progress) {
        get(ProviderUtil.getDocUrl("",""), callback, TaskAndAlertSettingModel.getInstance(), progress);
    }
}
