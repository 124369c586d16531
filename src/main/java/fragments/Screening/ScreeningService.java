/*
 * Wraps the screening endpoints on top of BaseService. Read calls put the user token and the given
 * ids into URL templates from Urls and send GET requests, passing the current singleton of the
 * matching model type. Write calls post form parameters that include the token and log the URL and
 * a copy of the parameters without it. Results go to the supplied CallBack.
 */
package fragments.Screening;

import android.app.Activity;

import fragments.screening1.models.ScreeningTypeModel;

import java.util.HashMap;

import models.GeneralModel;

import org.json.JSONException;
import org.json.JSONObject;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.Logger;
import util.utilities.Urls;

public class ScreeningService extends BaseService {

    public ScreeningService(Activity mActivity) {
        super(mActivity);
    }

    /**
     * Fills the list URL template with the token, pid, encounter and type, in that order, and
     * targets the shared ScreeningListModel.
     */
    public void getScreeningList(String pid, String encounter, String type, CallBack callBack, boolean isShowProgress) {
        get(String.format(Urls.getScreeningListUrl(), AppData.getUserToken(), pid, encounter, type), callBack, ScreeningListModel.getInstance(), isShowProgress);
    }

    /**
     * Uses the same details URL as getScreeningDetails but with an empty screening id, and targets
     * ScreeningViewModel.
     */
    public void getScreeningViewList(String pid, String screeningTypeId, CallBack callBack, boolean isShowProgress) {
        get(String.format(Urls.getScreeningDetailsUrl(), AppData.getUserToken(), pid, screeningTypeId, ""), callBack, ScreeningViewModel.getInstance(), isShowProgress);
    }

    public void getScreeningDetails(String pid, String screeningTypeId, String screeningId, CallBack callBack, boolean isShowProgress) {
        get(String.format(Urls.getScreeningDetailsUrl(), AppData.getUserToken(), pid, screeningTypeId, screeningId), callBack, ScreeningDetailModel.getInstance(), isShowProgress);
    }

    public void getScreeningTypes(String type, CallBack callBack, boolean isShowProgress) {
        get(String.format(Urls.getScreeningTypesUrl(), AppData.getUserToken(), type), callBack, ScreeningTypeModel.getInstance(), isShowProgress);
    }

    /**
     * Sends one form post for saving a screening, with the type fixed to "provider" and the
     * frequency sent as a JSON string.
     */
    public void addPatientScreening(String screeningId, String healthConditonIds, String screeningName, String patientId, String encounter, String screeningTypeId, String frequencyMonth, String frequencyType, String reminderDate, CallBack callBack, boolean isShowProgress) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", AppData.getUserToken());
        params.put("pid", patientId);
        params.put("form_title", screeningName);
        params.put("screening_type_id", screeningTypeId);
        params.put("reminder_settings", reminderDate);
        params.put("encounter", encounter);
        params.put("type", "provider");
        params.put("health_conditions", healthConditonIds);
        params.put("id", screeningId);

        // Frequency type and time are packed into one JSON object; if building it throws, the
        // error is logged and whatever was added is still sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", frequencyType);
            jsonObject.put("time", frequencyMonth);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        params.put("frequency", jsonObject.toString());
        Logger.log("Add Screening URL: " + Urls.addScreeningURL());
        /*the user token is kept out of the log*/
        HashMap<String, String> logParams = new HashMap<>(params);
        logParams.remove("token");
        Logger.log("Add Screening Params: " + logParams.toString());
        post(Urls.addScreeningURL(), params, callBack, GeneralModel.getInstance(), isShowProgress);
    }

    /**
     * Posts only the token and screening id; the response is parsed into the shared GeneralModel,
     * which deleteItemCallback reads.
     */
    public void deleteScreening(String screeningId, CallBack callBack, boolean isShowProgress) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", AppData.getUserToken());
        params.put("id", screeningId);
        Logger.log("Delete Screening URL: " + Urls.deleteScreeningURL());
        /*the user token is kept out of the log*/
        HashMap<String, String> logParams = new HashMap<>(params);
        logParams.remove("token");
        Logger.log("Delete Screening Params: " + logParams.toString());
        post(Urls.deleteScreeningURL(), params, callBack, GeneralModel.getInstance(), isShowProgress);
    }
}
