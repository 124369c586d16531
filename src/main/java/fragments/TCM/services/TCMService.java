/*
 * Wraps the TCM network calls for one Activity. Most methods fill a Urls template with
 * String.format, using the user token from AppData plus any ids. Each then hands the URL, callback
 * and progress flag to BaseService's get or postWithJson, along with the singleton model meant to
 * take that response. The order of format arguments differs per template, so it must match each
 * Urls pattern.
 */
package fragments.TCM.services;

import android.app.Activity;

import fragments.CCM.problems.models.ProblemDataModel;
import fragments.TCM.models.DischargeInfoModel;
import fragments.TCM.models.TCMGeneralModel;
import fragments.TCM.models.TCMListModel;
import fragments.TCM.models.TCMSettingsModel;

import models.GeneralModel;

import org.json.JSONException;
import org.json.JSONObject;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.Urls;

public class TCMService extends BaseService {

    public TCMService(Activity activity) {
        super(activity);
    }

    /**
     * Uses the given URL unchanged; the caller must supply any token or ids.
     */
    public void getTCMtList(String url, CallBack callBack, boolean showProgress){
        get(url, callBack, TCMListModel.getInstance(), showProgress);
    }

    public void addAdmissionInfo(JSONObject params, CallBack callBack, boolean showProgress){
        // The only format argument is the token; the posted body is the caller's params,
        // unchanged.
        String url = String.format(Urls.addAdmissionInfo(), AppData.getUserToken());
        postWithJson(url, params, callBack, GeneralModel.getInstance(), showProgress);
    }

    public void removeAdmissionInfo(JSONObject params, CallBack callBack, boolean showProgress) {
        String url = String.format(Urls.removeAdmissionInfo(), AppData.getUserToken());
        postWithJson(url, params, callBack, GeneralModel.getInstance(), showProgress);
    }

    /**
     * Posts to the same endpoint as removeAdmissionInfo, with a body that holds only the "id" key.
     */
    public void removeTCMRecord(String tcm_id, CallBack callBack, boolean showProgress) {
        String url = String.format(Urls.removeAdmissionInfo(), AppData.getUserToken());
        JSONObject params = new JSONObject();
        try {
            params.put("id", tcm_id);
        } catch (JSONException e) {
            // If the put fails, the exception is only printed, and the request is still sent with
            // whatever params holds.
            e.printStackTrace();
        }
        postWithJson(url, params, callBack, GeneralModel.getInstance(), showProgress);
    }

    public void getTcmById(String id, String component, CallBack callBack, boolean showProgress) {
        // The id comes before the token here, and component fills the third slot of the template.
        String url = String.format(Urls.getTCMById(), id, AppData.getUserToken(), component);
        get(url, callBack, DischargeInfoModel.getInstance(), showProgress);
    }

    public void addTCMRecord(JSONObject params, CallBack callBack, boolean showProgress){
        String url = String.format(Urls.addTCMRecord(), AppData.getUserToken());
        postWithJson(url, params, callBack, DischargeInfoModel.getInstance(), showProgress);
    }

    /**
     * Loads the option lists into the TCMSettingsModel singleton that its lookup methods read.
     */
    public void getTCMMeta(CallBack callback, boolean showProgress){
        String url = String.format(Urls.getTCMMeta(), AppData.getUserToken());
        get(url, callback, TCMSettingsModel.getInstance(), showProgress);
    }

    public void getTCMByEncounterID(String pid, String encounter_id, CallBack callBack, boolean showProgress){
        // Argument order is token, then patient id, then encounter id.
        String url = String.format(Urls.getTCMByEncounterID(), AppData.getUserToken(), pid, encounter_id);
        get(url, callBack, TCMGeneralModel.getInstance(), showProgress);
    }

    public void getPatientHealthCondition(String pid, String icd10_code, CallBack callBack, boolean showProgress) {
        // Looks up a health condition by ICD-10 code for one patient and routes the result to
        // ProblemDataModel's singleton.
        String url = String.format(Urls.getHealthConditionByCode(), AppData.getUserToken(), pid, icd10_code);
        get(url, callBack, ProblemDataModel.getInstance(), showProgress);
    }
}
