/*
 * Builds allergy endpoint URLs by formatting Urls templates with the user token and patient,
 * encounter or search values. It sends each through BaseService get, postWithJson or post, paired
 * with the singleton model the reply is parsed into. Callers pass a CallBack that receives the
 * result. Search and the no-known-allergy toggle force the progress indicator on, while the other
 * calls let the caller choose.
 */
package fragments.Allergies;

import android.app.Activity;

import fragments.Allergies.models.AddAllergyModel;
import fragments.Allergies.models.AllergyListingModel;
import fragments.Allergies.models.SearchAllergyModel;
import fragments.eRx.models.AllergyParsedMedModel;
import fragments.encounter.providerNote.allergies.model.AllergySearchModel;

import java.util.HashMap;

import models.GeneralModel;

import org.json.JSONObject;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.TextUtils;
import util.utilities.Urls;

public class AllergyService extends BaseService {

    public AllergyService(Activity context) {
        super(context);
    }

    public void getPatientAllergies(String pId, String allergyFilter, String encounterId, boolean isShowProgress, CallBack onCallBack) {
        // Arguments must follow the template's placeholder order: patient id, token, encounter id,
        // filter. AllergiesUtil passes "all" or "active" with an empty encounter id.
        String url = String.format(Urls.getPatientAllergyUrl(), pId, AppData.getUserToken(), encounterId, allergyFilter);
        get(url, onCallBack, AllergyListingModel.getInstance(), isShowProgress);
    }

    /**
     * Unlike most calls here, search gives the caller no progress option; it passes true.
     */
    public void searchAllergyAPI(String pId, String searchText, CallBack onCallBack) {
        String url = String.format(Urls.searchAllergyUrl(), pId, AppData.getUserToken(), searchText);
        get(url, onCallBack, SearchAllergyModel.getInstance(), true);
    }
    /**
     * Add, update and checkAlreadyExist all name AddAllergyModel as their parse target. Callers
     * reading that model should know which of the three requests last filled it.
     */
    public void addPatientAllergy(JSONObject jsonObject, String pid, CallBack onCallBack, boolean isShowProgress) {
        String url = String.format(Urls.addAllergyUrl(), AppData.getUserToken(), pid);
        postWithJson(url, jsonObject, onCallBack, AddAllergyModel.getInstance(), isShowProgress);
    }

    /**
     * Posts the given JSON for the patient and parses the reply into AllergyParsedMedModel. Here
     * the token comes before the patient id in the format arguments.
     */
    public void parsePatAllergyMed(JSONObject jsonObject, String pId, CallBack onCallBack, boolean isShowProgress) {
        String url = String.format(Urls.parseAllergyMedUrl(), AppData.getUserToken(), pId);
        postWithJson(url, jsonObject, onCallBack, AllergyParsedMedModel.getInstance(), isShowProgress);
    }

    public void updatePatientAllergy(JSONObject jsonObject, String pid, CallBack onCallBack, boolean isShowProgress) {
        String url = String.format(Urls.updateAllergyUrl(), AppData.getUserToken(), pid);
        postWithJson(url, jsonObject, onCallBack, AddAllergyModel.getInstance(), isShowProgress);
    }

    public void toggleKnownAllergyStatus(String pId, String encId, String value, CallBack onCallBack) {
        // Only the token goes into the URL. Patient, optional encounter and the flag travel as
        // form parameters, and the encounter key is left out when encId fails
        // TextUtils.isValidValues.
        String url = String.format(Urls.toggleNoKnowAllergyUrl(), AppData.getUserToken());
        HashMap<String, String> params = new HashMap<>();
        params.put("pid", pId);
        if (TextUtils.isValidValues(encId)) {
            params.put("encounter", encId);
        }
        params.put("has_no_allergy", value);
        post(url, params, onCallBack, GeneralModel.getInstance(), true);
    }

    public void getAllergieSearch(String searchPhrase,String pid,String allergenType,boolean isShowProgress,CallBack onCallBack){
        // The search phrase is appended after formatting rather than placed through a placeholder,
        // so the template must end where the phrase belongs.
        String url = String.format(Urls.getSearchAllergiesUrl(),AppData.getUserToken(),pid,allergenType)+searchPhrase;
        get(url,onCallBack,AllergySearchModel.getInstance(),isShowProgress);
    }

    public void checkAlreadyExist(String pId, String title, CallBack onCallBack, boolean isShowProgress) {
        // The allergy title is formatted straight into the URL, and the reply is parsed into
        // AddAllergyModel.
        String url = String.format(Urls.existAllergyUrl(), AppData.getUserToken(), pId, title);
        get(url, onCallBack, AddAllergyModel.getInstance(), isShowProgress);
    }
}
