/*
 * Groups the patient demographic requests: profile reads and updates, histories, insurance lookups
 * and saves, consents, contacts, images, activation status and dropdown lists. Every method takes
 * a template from Urls, fills it with String.format, and routes it to one inherited transport.
 * Reads use get, form maps use post, JSON bodies use postWithJson, and the image upload uses
 * postWithFile. The response is parsed into the model named by each call's getInstance(), and the
 * caller's progress flag is passed through. The token's position among the format arguments
 * differs between endpoints, so each call follows its own template's order.
 */
package services;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import fragments.Demographic.Consent.models.ConsentData;
import fragments.Demographic.Consent.models.ConsentModel;
import fragments.Demographic.models.ActInActHistoryModel;
import fragments.Demographic.models.NorrilinConfigModel;
import fragments.Demographic.models.AddPlanAddressModel;
import fragments.Demographic.models.ContactModel;
import fragments.Demographic.models.DemographicModel;
import fragments.Demographic.models.DemographicPreferencesModel;
import fragments.Demographic.models.DemographicSettingModel;
import fragments.Demographic.models.InsuranceAddressModel;
import fragments.Demographic.models.InsuranceDetailModel;
import fragments.Demographic.models.PractiseLocModel;
import fragments.Demographic.models.SaveInsPlanModel;
import fragments.Demographic.models.SearchPlanModel;
import fragments.Demographic.models.insurances.InsCopayModel;
import fragments.Demographic.models.insurances.InsDeductibleModel;
import fragments.Demographic.models.insurances.InsGenderModel;
import fragments.Demographic.models.insurances.InsMSPModel;
import fragments.Demographic.models.insurances.InsPlanModel;
import fragments.Demographic.models.insurances.InsRelationModel;
import fragments.Demographic.models.insurances.InsTitleModel;
import fragments.Demographic.models.insurances.InsUtilModel;
import fragments.Demographic.models.insurances.InsuranceModel;
import fragments.Demographic.models.insurances.InsurancePriorityModel;
import fragments.Patients.models.PatMetaModel;
import fragments.eRx.models.PharmacySearchFieldsModel;

import java.util.HashMap;

import models.GeneralModel;
import models.NewDemographicsModel;
import models.NewPatientModel;
import models.UploadPatientImageModel;

import org.json.JSONException;
import org.json.JSONObject;

import util.utilities.AppData;
import util.utilities.Urls;

public class DemographicsService extends BaseService {
    public DemographicsService(Activity act) {
        super(act);
    }

    public void getDemographics(String pid, CallBack obj, boolean progress) {
        String url = Urls.getDemographicUrl();
        // Here pid is the first format argument and the token the second.
        url = String.format(url, pid, AppData.getUserToken());
        get(url, obj, DemographicModel.getInstance(), progress);
    }

    /**
     * The post goes through a new BaseService built on the supplied FragmentActivity rather than
     * through this instance. The base class therefore receives that activity, not the one given to
     * this service's constructor.
     */
    public void patientSelfInsurance(FragmentActivity ctx, JSONObject json, boolean progress, CallBack callBack) {
        String url = Urls.patientSelfInsurancesUrl();
        url = String.format(url, AppData.getUserToken());
        new BaseService(ctx).postWithJson(url, json, callBack, GeneralModel.getInstance(), progress);
    }

    /**
     * Uses the same Urls.getDemographicUrl() template as getDemographics, with the token first and
     * pid second, and parses the reply into NewDemographicsModel.
     */
    public void getNewDemographics(String pid, CallBack obj, boolean progress) {
        String url = Urls.getDemographicUrl();
        url = String.format(url, AppData.getUserToken(), pid);
        get(url, obj, NewDemographicsModel.getInstance(), progress);
    }

    /**
     * This method and the three after it post the caller's map to a URL that is not formatted with
     * the token, so every field sent comes from the map itself.
     */
    public void updateDemographics(HashMap<String, String> map, CallBack obj, boolean progress) {
        String url = Urls.saveUpdateDemographicUrl();
        post(url, map, obj, GeneralModel.getInstance(), progress);
    }

    public void updateFamilyHistory(HashMap<String, String> map, CallBack obj, boolean progress) {
        String url = Urls.saveFamilyHistoryUrl();
        post(url, map, obj, GeneralModel.getInstance(), progress);
    }

    public void updateSocialHistory(HashMap<String, String> map, CallBack obj, boolean progress) {
        String url = Urls.saveSocialHistoryUrl();
        post(url, map, obj, GeneralModel.getInstance(), progress);
    }

    public void updateInsurance(HashMap<String, String> map, CallBack obj, boolean progress) {

        String url = Urls.saveInsuranceUrl();
        post(url, map, obj, GeneralModel.getInstance(), progress);
    }

    /**
     * The map holds Object values so it can carry a file beside text fields. It goes through
     * postWithFile, and the reply parses into UploadPatientImageModel.
     */
    public void updateProfileImage(HashMap<String, Object> map, CallBack obj, boolean progress) {

        String url = Urls.updatePatientImageUrl();
        postWithFile(url, map, obj, UploadPatientImageModel.getInstance(), progress);
    }

    /**
     * Unlike updateProfileImage, this posts plain string pairs to the attach endpoint with no file
     * part.
     */
    public void attachProfileImage(HashMap<String, String> map, CallBack obj, boolean progress) {

        String url = Urls.attachImageUrl();
        post(url, map, obj, GeneralModel.getInstance(), progress);
    }

    public void getPatientConsents(String pid, String id, CallBack obj, boolean progress) {
        String url = Urls.patientConsentUrl();
        // The argument order is pid, id, then token.
        url = String.format(url, pid, id, AppData.getUserToken());
        get(url, obj, ConsentModel.getInstance(), progress);
    }

    public void getPatientInsurances(String pid, CallBack obj, boolean progress) {
        String url = Urls.patientInsurancesUrl();
        // The second argument is fixed as an empty string, so a %s in that place renders as
        // nothing. The token comes third.
        url = String.format(url, pid, "", AppData.getUserToken());
        get(url, obj, InsuranceModel.getInstance(), progress);
    }

    public void getInsuranceAddress(String id, CallBack obj, boolean progress) {
        String url = Urls.getInsuranceAddress();
        url = String.format(url, AppData.getUserToken(), id);
        get(url, obj, InsuranceAddressModel.getInstance(), progress);
    }

    public void searchInsPlan(String val, CallBack obj, boolean progress) {
        String url = Urls.getInsurancePlan();
        // val goes into the URL after the token, unencoded by this method.
        url = String.format(url, AppData.getUserToken(), val);
        get(url, obj, SearchPlanModel.getInstance(), progress);
    }

    /**
     * Each lookup from here through getRaceList formats only the token and differs from the others
     * just in endpoint and response model.
     */
    public void getInsurancePriority(CallBack obj, boolean progress) {
        String url = Urls.getInsurancePriority();
        url = String.format(url, AppData.getUserToken());
        get(url, obj, InsurancePriorityModel.getInstance(), progress);
    }

    public void getRelationships(CallBack obj, boolean progress) {
        String url = Urls.getRelationships();
        url = String.format(url, AppData.getUserToken());
        get(url, obj, InsRelationModel.getInstance(), progress);
    }

    public void getInsCopayTypes(CallBack obj, boolean progress) {
        String url = Urls.getInsCopayTypes();
        url = String.format(url, AppData.getUserToken());
        get(url, obj, InsCopayModel.getInstance(), progress);
    }

    public void getInsDeductibleTypes(CallBack obj, boolean progress) {
        String url = Urls.getInsDeductibleTypes();
        url = String.format(url, AppData.getUserToken());
        get(url, obj, InsDeductibleModel.getInstance(), progress);
    }

    public void getInsMSPTypes(CallBack obj, boolean progress) {
        String url = Urls.getInsMSPTypes();
        url = String.format(url, AppData.getUserToken());
        get(url, obj, InsMSPModel.getInstance(), progress);
    }

    public void getInsPlanTypes(CallBack obj, boolean progress) {
        String url = Urls.getInsPlanTypes();
        url = String.format(url, AppData.getUserToken());
        get(url, obj, InsPlanModel.getInstance(), progress);
    }

    public void getTitleList(CallBack obj, boolean progress) {
        String url = Urls.getTitleList();
        url = String.format(url, AppData.getUserToken());
        get(url, obj, InsTitleModel.getInstance(), progress);
    }

    public void getGenderList(CallBack obj, boolean progress) {
        String url = Urls.getGenderList();
        url = String.format(url, AppData.getUserToken());
        get(url, obj, InsGenderModel.getInstance(), progress);
    }

    /**
     * From here through getRaceList, every list passes InsUtilModel.getInstance() as its model
     * rather than a model of its own.
     */
    public void getSuffixList(CallBack obj, boolean progress) {
        String url = Urls.getSuffixList();
        url = String.format(url, AppData.getUserToken());
        get(url, obj, InsUtilModel.getInstance(), progress);
    }

    public void getRefSourceList(CallBack obj, boolean progress) {
        String url = Urls.getRefSourceList();
        url = String.format(url, AppData.getUserToken());
        get(url, obj, InsUtilModel.getInstance(), progress);
    }

    public void getMaritalList(CallBack obj, boolean progress) {
        String url = Urls.getMaritalList();
        url = String.format(url, AppData.getUserToken());
        get(url, obj, InsUtilModel.getInstance(), progress);
    }

    public void getGenderIdentityList(CallBack obj, boolean progress) {
        String url = Urls.getGenderIdentityList();
        url = String.format(url, AppData.getUserToken());
        get(url, obj, InsUtilModel.getInstance(), progress);
    }

    public void getCountryList(CallBack obj, boolean progress) {
        String url = Urls.getCountryList();
        url = String.format(url, AppData.getUserToken());
        get(url, obj, InsUtilModel.getInstance(), progress);
    }

    public void getSexualOrientList(CallBack obj, boolean progress) {
        String url = Urls.getSexualOrientList();
        url = String.format(url, AppData.getUserToken());
        get(url, obj, InsUtilModel.getInstance(), progress);
    }

    public void getLanguageList(CallBack obj, boolean progress) {
        String url = Urls.getLanguageList();
        url = String.format(url, AppData.getUserToken());
        get(url, obj, InsUtilModel.getInstance(), progress);
    }

    public void getEthnicityList(CallBack obj, boolean progress) {
        String url = Urls.getEthnicityList();
        url = String.format(url, AppData.getUserToken());
        get(url, obj, InsUtilModel.getInstance(), progress);
    }

    public void getRaceList(CallBack obj, boolean progress) {
        String url = Urls.getRaceList();
        url = String.format(url, AppData.getUserToken());
        get(url, obj, InsUtilModel.getInstance(), progress);
    }

    /**
     * Practice locations, the config and the patient listing metadata also take only the token,
     * but each uses its own model.
     */
    public void getPractiseLocations(CallBack obj, boolean progress) {
        String url = Urls.getPractiseLocations();
        url = String.format(url, AppData.getUserToken());
        get(url, obj, PractiseLocModel.getInstance(), progress);
    }

    public void getNorrilinConfig(CallBack obj, boolean progress) {
        String url = Urls.getNorrilinConfig();
        url = String.format(url, AppData.getUserToken());
        get(url, obj, NorrilinConfigModel.getInstance(), progress);
    }

    public void getListing(CallBack obj, boolean progress) {
        String url = Urls.getListing();
        url = String.format(url, AppData.getUserToken());
        get(url, obj, PatMetaModel.getInstance(), progress);
    }

    /**
     * pid comes before the token here.
     */
    public void getPatientContacts(String pid, CallBack obj, boolean progress) {
        String url = Urls.patientContactsUrl();
        url = String.format(url, pid, AppData.getUserToken());
        get(url, obj, ContactModel.getInstance(), progress);
    }

    /**
     * The token comes first and the insurance id second, with the reply parsed into
     * InsuranceDetailModel.
     */
    public void getInsuranceDetail(String id, CallBack obj, boolean progress) {
        String url = Urls.insuranceDetailUrl();
        url = String.format(url, AppData.getUserToken(), id);
        get(url, obj, InsuranceDetailModel.getInstance(), progress);
    }

    /**
     * The token is formatted into the URL, while pid and comments go in the form body. No token
     * key is added to the map.
     */
    public void activatePatient(String pid, String comments, CallBack obj, boolean progress) {

        String url = Urls.getActivatePatientUrl();
        url = String.format(url, AppData.getUserToken());
        HashMap<String, String> map = new HashMap<>();
        map.put("pid", pid);
        map.put("comments", comments);

        post(url, map, obj, GeneralModel.getInstance(), progress);
    }

    /**
     * addPlanAddress, savePlanName and addPatient share this shape: the token in the URL, the
     * caller's object as the body, and an endpoint-specific model for the reply.
     */
    public void addPlanAddress(JSONObject json, CallBack obj, boolean progress) {

        String url = Urls.addPlanAddress();
        url = String.format(url, AppData.getUserToken());
        postWithJson(url, json, obj, AddPlanAddressModel.getInstance(), progress);
    }

    public void savePlanName(JSONObject json, CallBack obj, boolean progress) {

        String url = Urls.savePlanName();
        url = String.format(url, AppData.getUserToken());
        postWithJson(url, json, obj, SaveInsPlanModel.getInstance(), progress);
    }

    public void addPatient(JSONObject json, CallBack obj, boolean progress) {

        String url = Urls.addPatientUrl();
        url = String.format(url, AppData.getUserToken());
        postWithJson(url, json, obj, NewPatientModel.getInstance(), progress);

    }

    /**
     * Posts JSON to Urls.saveInsurance(), a different accessor from the Urls.saveInsuranceUrl()
     * used by the map-based updateInsurance.
     */
    public void saveInsurance(JSONObject json, CallBack obj, boolean progress) {

        String url = Urls.saveInsurance();
        url = String.format(url, AppData.getUserToken());
        postWithJson(url, json, obj, GeneralModel.getInstance(), progress);
    }

    /**
     * The model comes from a Kotlin companion object, which is reached from Java through the
     * Companion field.
     */
    public void getDemographicSetting(CallBack obj, boolean progress) {
        String url = Urls.demographicListing();
        url = String.format(url, AppData.getUserToken());
        get(url, obj, DemographicSettingModel.Companion.getInstance(), progress);
    }

    /**
     * date is sent under "deceased_date" beside the reason and comments. As in activatePatient,
     * the token is in the URL, not the map.
     */
    public void inactivatePatient(String pid, String reason, String comments, String date, CallBack obj, boolean progress) {

        String url = Urls.getInactivatePatientUrl();
        url = String.format(url, AppData.getUserToken());
        HashMap<String, String> map = new HashMap<>();
        map.put("pid", pid);
        map.put("reason", reason);
        map.put("comments", comments);
        map.put("deceased_date", date);

        post(url, map, obj, GeneralModel.getInstance(), progress);
    }

    public void getDemographicsHistory(String pid, CallBack obj, boolean progress) {
        String url = Urls.demographicHistoryUrl();
        url = String.format(url, AppData.getUserToken(), pid);
        get(url, obj, ActInActHistoryModel.getInstance(), progress);
    }

    /**
     * The token comes before pid, and the eRx pharmacy search fields parse into
     * PharmacySearchFieldsModel.
     */
    public void pharmacyMeta(String pid, CallBack obj, boolean progress) {
        String url = Urls.pharmacySearchFields();
        url = String.format(url, AppData.getUserToken(), pid);
        get(url, obj, PharmacySearchFieldsModel.getInstance(), progress);
    }

    /**
     * A null data returns without sending anything, so this method never hands the callback on.
     */
    public void performResentConsent(ConsentData data, CallBack obj, boolean progress) {
        if (data != null) {
            String url = Urls.getChangeConsentStatusUrls();
            url = String.format(url, AppData.getUserToken());
            JSONObject json = new JSONObject();
            // If a put throws, the stack trace is printed and the partly filled JSON is still
            // posted.
            try {
                json.put("consent_id", data.id);
                json.put("status", data.eConsentState);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            postWithJson(url, json, obj, GeneralModel.getInstance(), progress);
        }
    }
    /**
     * The caller's JSON is the body, sent to a URL formatted with the token and pid. The reply
     * parses into DemographicPreferencesModel.
     */
    public void getPreferencesImmunization(String pid, JSONObject json, CallBack obj, boolean progress) {

        String url = Urls.getImmunizationPrefUrl();
        url = String.format(url, AppData.getUserToken(), pid);


        postWithJson(url, json, obj, DemographicPreferencesModel.getInstance(), progress);
    }
}
