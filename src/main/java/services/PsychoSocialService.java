/*
 * Wraps the screening endpoints used by the psychosocial screens: list, per-type view, single
 * record, screening types, add and delete. Reads go through GET with URLs built from the user
 * token and ids. Add and delete instead send form parameters through POST, with the token in the
 * body rather than the URL.
 */
package services;

import android.app.Activity;

import fragments.PsychoSocial.PsychoSocialDetailModel;
import fragments.PsychoSocial.PsychoSocialListModel;
import fragments.PsychoSocial.PsychoSocialViewModel;
import fragments.screening1.models.ScreeningTypeModel;

import java.util.HashMap;

import models.GeneralModel;

import org.json.JSONException;
import org.json.JSONObject;

import util.utilities.AppData;
import util.utilities.Logger;
import util.utilities.Urls;

public class PsychoSocialService extends BaseService {

    public PsychoSocialService(Activity context) {
        super(context);

    }


    /**
     * The format arguments fill the pattern in the order token, patient, encounter, type.
     */
    public void getPsychoSocialList(String patientId,String encounter, String type,
                                    CallBack callBack, boolean isShowProgress) {

        String url = String.format(Urls.getScreeningListUrl(), AppData.getUserToken(), patientId, encounter,type);
        get(url, callBack, PsychoSocialListModel.getInstance(), isShowProgress);
    }

    /**
     * Uses the same details pattern as getPsychoSocialDetails but with an empty screening id slot,
     * and hands PsychoSocialViewModel to the request instead of the detail model.
     */
    public void getPsychoSocialViewList(String patientId, String screeningTypeId,
                                        CallBack callBack,boolean isShowProgress) {

        String url = String.format(Urls.getScreeningDetailsUrl(), AppData.getUserToken(), patientId,
                screeningTypeId , "");
        get(url, callBack, PsychoSocialViewModel.getInstance(), isShowProgress);
    }
    public void getPsychoSocialDetails(String patientId, String screeningTypeId, String screeningId,
                                        CallBack callBack, boolean isShowProgress) {

        String url = String.format(Urls.getScreeningDetailsUrl(), AppData.getUserToken(), patientId, screeningTypeId ,screeningId);
        get(url, callBack, PsychoSocialDetailModel.getInstance(), isShowProgress);
    }


    public void getScreeningTypes(String type, CallBack callBack, boolean isShowProgress) {

        String url = String.format(Urls.getScreeningTypesUrl(), AppData.getUserToken(), type);
        get(url, callBack, ScreeningTypeModel.getInstance(), isShowProgress);
    }


    /**
     * The screening id is sent as id, and type is always sent as "patient" whatever the arguments.
     */
    public void addPatientPsychoSocial(String screeningId, String healthConditionId, String screeningText,
                                       String patientId, String encounter, String screeningTypeId,
                                       String freqTime, String freqType, String reminderSettings,
                                       CallBack callBack, boolean isShowProgress) {

        HashMap<String, String> params = new HashMap<>();

        params.put("token", AppData.getUserToken());
        params.put("pid", patientId);
        params.put("form_title", screeningText);
        params.put("screening_type_id", screeningTypeId);
        params.put("reminder_settings", reminderSettings);
        params.put("encounter", encounter);
        params.put("health_conditions", healthConditionId);
        params.put("type", "patient");
        params.put("id", screeningId);

        // Frequency is sent as a single form field holding a JSON string. For example, freqType
        // "week" and freqTime "2" become an object with type "week" and time "2".
        JSONObject jsonobject = new JSONObject();
        try {
            jsonobject.put("type", freqType);
            jsonobject.put("time", freqTime);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        params.put("frequency", jsonobject.toString());

        post(Urls.addScreeningURL(), params, callBack, GeneralModel.getInstance(), isShowProgress);

    }

    /**
     * Sends only the token and the screening id, logging the endpoint before posting.
     */
    public void deletePsychoSocial(String screeningId, CallBack callBack, boolean isShowProgress) {

        HashMap<String, String> params = new HashMap<>();

        params.put("token", AppData.getUserToken());
        params.put("id", screeningId);

        Logger.log("Delete PsychoSocial URL: " + Urls.deleteScreeningURL());

        post(Urls.deleteScreeningURL(), params, callBack, GeneralModel.getInstance(), isShowProgress);

    }
}
