/*
 * Builds screening request URLs and form maps from the stored user token and hands them to the
 * inherited get and post helpers, together with the caller's callback and the model singleton that
 * receives the reply. Read calls fill a Urls template with String.format, where each argument goes
 * in by position. Write calls put string fields into a map. Add and delete first log the URL and a
 * copy of the parameters without the token, then post the full map.
 */
package fragments.screening1.services;

import android.app.Activity;

import fragments.screening1.models.ScreeningDetailModel;
import fragments.screening1.models.ScreeningListModel;
import fragments.screening1.models.ScreeningTypeModel;
import fragments.screening1.models.ScreeningViewModel;

import java.util.HashMap;

import models.GeneralModel;

import org.json.JSONException;
import org.json.JSONObject;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.Logger;
import util.utilities.Urls;

/**
 * Manage all the API Calls related to Screening
 */
public class ScreeningService extends BaseService {

    public ScreeningService(Activity activity) {
        super(activity);
    }

    public void getScreeningList(String pid, String encounter, String type, CallBack dataCallBack, boolean showProgress) {
        // Arguments fill the template's placeholders in order: token, pid, encounter, type. A
        // template with a different number or order of slots would shift or drop values.
        String url = String.format(Urls.getScreeningListUrl(), AppData.getUserToken(), pid, encounter, type);
        get(url, dataCallBack, ScreeningListModel.getInstance(), showProgress);
    }

    public void getScreeningViewList(String pid, String screeningTypeId, CallBack dataCallBack, boolean showProgress) {
        // Uses the details template with an empty screening id, so the same endpoint is asked for
        // every screening of that type instead of one.
        String url = String.format(Urls.getScreeningDetailsUrl(), AppData.getUserToken(), pid, screeningTypeId, "");
        get(url, dataCallBack, ScreeningViewModel.getInstance(), showProgress);
    }

    public void getScreeningDetails(String pid, String screeningTypeId, String screeningId, CallBack dataCallBack, boolean showProgress) {
        // Same template as the view list, but with the screening id filled in, and the reply goes
        // to ScreeningDetailModel instead of ScreeningViewModel.
        String url = String.format(Urls.getScreeningDetailsUrl(), AppData.getUserToken(), pid, screeningTypeId, screeningId);
        get(url, dataCallBack, ScreeningDetailModel.getInstance(), showProgress);
    }

    public void getScreeningTypes(String type, CallBack dataCallBack, boolean showProgress) {
        String url = String.format(Urls.getScreeningTypesUrl(), AppData.getUserToken(), type);
        get(url, dataCallBack, ScreeningTypeModel.getInstance(), showProgress);
    }

    public void addPatientScreening(String id, String healthCondition, String formTitle,
                                    String pid, String encounter, String screeningTypeId, String frequencyTime,
                                    String frequencyType, String reminderSettings, CallBack dataCallBack, boolean showProgress) {
        // Every value put here is a String, and the type field is fixed to "provider" whatever the
        // caller passes.
        HashMap reqData = new HashMap<>();
        reqData.put("token", AppData.getUserToken());
        reqData.put("pid", pid);
        reqData.put("form_title", formTitle);
        reqData.put("screening_type_id", screeningTypeId);
        reqData.put("reminder_settings", reminderSettings);
        reqData.put("encounter", encounter);
        reqData.put("type", "provider");
        reqData.put("health_conditions", healthCondition);
        reqData.put("id", id);

        // Frequency travels as one nested JSON object serialised to a string, for example type
        // "month" and time "3" become a single text field holding both keys.
        JSONObject frequency = new JSONObject();
        // A JSONException is only logged, so the request is still posted with whatever frequency
        // keys were set.
        try {
            frequency.put("type", frequencyType);
            frequency.put("time", frequencyTime);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        reqData.put("frequency", frequency.toString());

        // the token is left out of the logged parameters
        HashMap loggedData = new HashMap<>(reqData);
        loggedData.remove("token");
        Logger.log("Add Screening URL: " + Urls.addScreeningURL());
        Logger.log("Add Screening Params: " + loggedData.toString());
        // The reply is parsed into GeneralModel rather than a screening model.
        post(Urls.addScreeningURL(), reqData, dataCallBack, GeneralModel.getInstance(), showProgress);

    }

    /**
     * Deletion needs only the screening id besides the token, and logs and posts the same way as
     * the add call.
     */
    public void deleteScreening(String id, CallBack dataCallBack, boolean showProgress) {
        HashMap reqData = new HashMap<>();
        reqData.put("token", AppData.getUserToken());
        reqData.put("id", id);
        // the token is left out of the logged parameters
        HashMap loggedData = new HashMap<>(reqData);
        loggedData.remove("token");
        Logger.log("Delete Screening URL: " + Urls.deleteScreeningURL());
        Logger.log("Delete Screening Params: " + loggedData.toString());
        post(Urls.deleteScreeningURL(), reqData, dataCallBack, GeneralModel.getInstance(), showProgress);
    }
}
