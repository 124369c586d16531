/*
 * Wraps the case, obstetric and gynaecology endpoints in a service bound to an Activity. Each
 * method except getCaseList builds its URL with String.format on a template from Urls, with the
 * user token always as the first argument and the method's own arguments after it in order. The
 * request then goes through the inherited get, post or postWithJson helpers. Each call passes the
 * singleton instance of the model matching the response, plus a flag that, judging by its name and
 * the hard-coded true in several methods, controls a progress indicator.
 */
package fragments.Case.services;

import android.app.Activity;

import fragments.Case.model.CalForDateModel;
import fragments.Case.model.CaseGestAgeModel;
import fragments.Case.model.CaseListModel;
import fragments.Case.model.CaseObGynaeApptModel;
import fragments.Case.model.CaseSettingsModel;
import fragments.Case.model.OBPatientDataModel;
import fragments.Case.model.PatDefLocationModel;
import fragments.OBGynae.model.GynaeDashboardModel;
import fragments.OBGynae.model.GynaeTimelineModel;

import java.util.HashMap;

import models.CaseGeneralModel;
import models.GeneralModel;

import org.json.JSONException;
import org.json.JSONObject;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.Urls;

public class CaseService extends BaseService {

    public CaseService(Activity act) {
        super(act);
    }

    /**
     * The URL is used as given, so the caller must already have put the token and any ids into it.
     */
    public void getCaseList(String url, CallBack callBack, boolean isProgr) {
        get(url, callBack, CaseListModel.getInstance(), isProgr);
    }

    public void getCaseSettings(String pid, CallBack callBack, boolean isProgr) {
        String url = String.format(Urls.getCaseSettingsUrl(), AppData.getUserToken(), pid);
        get(url, callBack, CaseSettingsModel.getInstance(), isProgr);
    }

    public void getGestAge(String lmpDate, String conceptionDate, String week, String days, CallBack callBack) {
        String url = String.format(Urls.getGestAge(), AppData.getUserToken(), lmpDate, conceptionDate, week, days);
        get(url, callBack, CaseGestAgeModel.getInstance(), true);
    }

    public void getGynaeApptDates(String caseID, String providerId, String locationID, CallBack callBack) {
        // The array is spread as varargs into format, so the template placeholders are filled in
        // this order: token, case id, provider id, location id.
        String[] args = {AppData.getUserToken(), caseID, providerId, locationID};
        get(String.format(Urls.getGynaeApptDates(), args), callBack, CaseObGynaeApptModel.getInstance(), true);
    }

    public void delGynaeAppt(JSONObject param, CallBack callBack) {
        // The JSON body is sent unchanged; only the token is formatted into the URL.
        String mUrl = String.format(Urls.delGynaeAppt(), AppData.getUserToken());
        postWithJson(mUrl, param, callBack, GeneralModel.getInstance(), true);
    }

    public void getObDashboard(String pid, CallBack callBack) {
        String url = String.format(Urls.getObDashboard(), AppData.getUserToken(), pid);
        get(url, callBack, GynaeDashboardModel.getInstance(), true);
    }

    public void getObTimeline(String pid, CallBack callBack) {
        String url = String.format(Urls.getOBTimeline(), AppData.getUserToken(), pid);
        get(url, callBack, GynaeTimelineModel.getInstance(), true);
    }

    public void getPatDefLocation(String pid, CallBack callBack) {
        String url = String.format(Urls.getPatDefLocation(), AppData.getUserToken(), pid);
        get(url, callBack, PatDefLocationModel.getInstance(), true);
    }

    public void performToSaveCase(HashMap<String, String> params, CallBack callBack) {
        String url = String.format(Urls.getSaveCaseUrl(), AppData.getUserToken());
        // Unlike the JSON posts here, this sends the map through post, with a CaseGeneralModel as
        // the response model.
        post(url, params, callBack, CaseGeneralModel.getInstance(), true);
    }

    public void updateCaseReminder(String case_id, String remind_later, CallBack callBack, boolean isProgr) {
        // The token comes from the inherited getUserToken rather than AppData.
        String url = String.format(Urls.getUpdateCaseReminderUrl(), getUserToken());
        JSONObject param = new JSONObject();
        try {
            param.put("case_id", case_id);
            param.put("remind_later", remind_later);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postWithJson(url, param, callBack, GeneralModel.getInstance(), isProgr);
    }

    public void getOBPatientData(String pid, CallBack callBack, boolean isProgr) {
        String url = String.format(Urls.getObPatientDataUrl(), AppData.getUserToken(), pid);
        get(url, callBack, OBPatientDataModel.getInstance(), isProgr);
    }

    public void getCalForDate(String prvId, String locId, String date, CallBack callBack, boolean isProgr) {
        String url = String.format(Urls.getCalForDateUrl(), getUserToken(), prvId, locId, date);
        get(url, callBack, CalForDateModel.getInstance(), isProgr);
    }
}
