/*
 * Wraps four education-settings requests: loading the settings, searching education items, mapping
 * items to a setting and deleting an item. Each URL template is filled with the user token through
 * String.format and handed to BaseService's get or postWithJson. The shared singleton model that
 * receives the reply is passed along. Callers get the result through the CallBack.
 */
package fragments.Settings.SpecialtyBasedSettings.OBGYNEducation.services;

import android.app.Activity;

import fragments.Settings.SpecialtyBasedSettings.OBGYNEducation.model.OBGynEduSearchModel;
import fragments.Settings.SpecialtyBasedSettings.OBGYNEducation.model.OBGynEduSettingModel;

import models.GeneralModel;

import org.json.JSONException;
import org.json.JSONObject;

import services.BaseService;
import services.CallBack;

import util.utilities.Urls;

public class OBGynEduService extends BaseService {

    public OBGynEduService(Activity act) {
        super(act);
    }

    public void getOBGynEduSettings(CallBack callback, boolean showProgress) {
        // The template's first placeholder takes the user token.
        String url = String.format(Urls.getOBGynEduSettingUrl(), getUserToken());
        get(url, callback, OBGynEduSettingModel.getInstance(), showProgress);
    }

    public void getOBGynEduSearch(String searchText, CallBack callback, boolean showProgress) {
        // The search text goes into the URL as given, after the token; no encoding happens here.
        String url = String.format(Urls.getOBGynEduSearchUrl(), getUserToken(), searchText);
        get(url, callback, OBGynEduSearchModel.getInstance(), showProgress);
    }

    public void mapEducation(JSONObject params, CallBack callback, boolean showProgress) {
        String url = String.format(Urls.getMapEduUrl(), getUserToken());
        // params may be null when the caller failed to build its JSON.
        postWithJson(url, params, callback, GeneralModel.getInstance(), showProgress);
    }

    public void deleteOBGynEducation(String eduId, CallBack callBack, boolean showProgress) {
        String url = String.format(Urls.getDeleteOBEduUrl(), getUserToken());
        JSONObject params = new JSONObject();
        // The body holds only the id; the catch is there because put declares JSONException.
        try {
            params.put("id", eduId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postWithJson(url, params, callBack, GeneralModel.getInstance(), showProgress);
    }
}
