/*
 * Fills Urls format strings with the user token and request values, then sends the requests
 * through BaseService together with the singleton model tied to each response. The wizard list
 * goes with CounsellingDataModel and the saved patient list with PatientCounsellingModel. Saving
 * posts JSON and goes with GeneralModel.
 */
package fragments.MedicalCounselling;

import android.app.Activity;

import fragments.MedicalCounselling.models.CounsellingDataModel;
import fragments.MedicalCounselling.models.PatientCounsellingModel;

import models.GeneralModel;

import org.json.JSONObject;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.Urls;

public class CounsellingService extends BaseService {

    public CounsellingService(Activity context) {
        super(context);
    }

    public void getWizardCounseling(String pid, String encounter, CallBack callBack, boolean showProgress) {
        // The format string takes the token, the pid and the encounter in that order. From the
        // global menu the encounter passed in is empty.
        String url = String.format(Urls.getCounselingUrl(), AppData.getUserToken(), pid, encounter);
        get(url, callBack, CounsellingDataModel.getInstance(), showProgress);
    }

    public void getPatientCounselingList(String pid, CallBack callBack, boolean showProgress) {
        String url = String.format(Urls.getSavedCounselingListUrl(), AppData.getUserToken(), pid);
        get(url, callBack, PatientCounsellingModel.getInstance(), showProgress);
    }

    public void saveMedicalCounseling(JSONObject jsonParams, CallBack callBack, boolean showProgress) {
        // The save URL carries only the token; pid and the other data travel in the JSON body.
        String url = String.format(Urls.saveCounselingUrl(), AppData.getUserToken());
        postWithJson(url, jsonParams, callBack, GeneralModel.getInstance(), showProgress);
    }

}
