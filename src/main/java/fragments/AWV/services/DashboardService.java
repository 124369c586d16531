/*
 * Loads the AWV dashboard and changes encounters from it: it fetches dashboard data, in full or by
 * key and filtered by the selected practice location, updates AWV dates, starts an exam and emails
 * the patient. Date updates and exam starts put their reply in the shared AWVEncounterModel, and
 * email replies go to GeneralModel.
 */
package fragments.AWV.services;

import android.app.Activity;

import fragments.AWV.models.AWVEncounterModel;

import java.util.HashMap;

import models.GeneralModel;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.Urls;
import util.utilities.volley.ServiceUtil;

public class DashboardService extends BaseService {
    public DashboardService(Activity act) {
        super(act);
    }

    public void getAWVDashboardData(Object getModel, CallBack callBack, boolean showProgress) {
        // With no valid practice location the location argument is an empty string; otherwise
        // string concatenation turns the id into text, so an id of 12 becomes "12".
        String locationId = AppData.getInstance().isValidPracticeLoc() ? "" + AppData.getInstance().getSelectedPracticeLocation().id : "";
        String url = String.format(Urls.getAWVDashboardDataUrl(), AppData.getUserToken(), locationId);
        // Hands just the built URL to ServiceUtil.callOnlyService instead of BaseService.get.
        ServiceUtil.getInstance().callOnlyService(url);
    }

    /**
     * The caller chooses the model the reply is parsed into, and these keyed loads always pass
     * false for showProgress.
     */
    public void getAWVDashboardDataByKey(String key, Object getModel, CallBack callBack) {
        String locationId = AppData.getInstance().isValidPracticeLoc() ? "" + AppData.getInstance().getSelectedPracticeLocation().id : "";
        String url = String.format(Urls.getAWVDashboardDataByKeyUrl(), key, AppData.getUserToken(), locationId);
        get(url, callBack, getModel, false);
    }

    public void updateAWVDates(HashMap<String, String> formParam, CallBack callback, boolean showProgress) {
        String url = String.format(Urls.updateAWVDatesUrl(), AppData.getUserToken());
        post(url, formParam, callback, AWVEncounterModel.getInstance(), showProgress);
    }

    /**
     * The caller builds the form fields; the only value added here is the user token, which goes
     * in the URL.
     */
    public void startAWVExam(HashMap<String, String> formParam, CallBack callback, boolean showProgress) {
        String url = String.format(Urls.startExamUrl(), AppData.getUserToken());
        post(url, formParam, callback, AWVEncounterModel.getInstance(), showProgress);
    }

    public void sendEmailToPatient(HashMap<String, String> formParam, CallBack callback, boolean showProgress) {
        String url = String.format(Urls.sendEmailToAwvPatient(), AppData.getUserToken());
        post(url, formParam, callback, GeneralModel.getInstance(), showProgress);
    }
}
