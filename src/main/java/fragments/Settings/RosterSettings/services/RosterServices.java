/*
 * Builds roster endpoint URLs from Urls format strings and the user token, then hands each request
 * to BaseService. The list is fetched with a GET, a roster is added with a JSON POST, and one is
 * deleted with a form POST carrying its id.
 */
package fragments.Settings.RosterSettings.services;

import android.app.Activity;

import fragments.Settings.RosterSettings.models.RosterSettingsListModel;

import java.util.HashMap;

import models.GeneralModel;

import org.json.JSONObject;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.Urls;

public class RosterServices extends BaseService {
    public RosterServices(Activity act) {
        super(act);
    }

    public void getRosterSettingsList(String locationId, CallBack callBack, boolean isProgressDialogRequired) {
        // The format string takes the token first and the location id second, so the placeholders
        // must appear in that order.
        String url = String.format(Urls.getRosterSettingListUrl(), AppData.getUserToken(), locationId);

        get(url, callBack, RosterSettingsListModel.getInstance(), isProgressDialogRequired);
    }

    /**
     * The caller chooses the model that the response is parsed into.
     */
    public void addRosterSetting(JSONObject params, Object model, CallBack callBack, boolean isProgressDialogRequired) {
        String url = String.format(Urls.getAddRosterSettingUrl(), AppData.getUserToken());
        postWithJson(url, params, callBack, model, isProgressDialogRequired);
    }

    public void deleteRosterSetting(String rosterId, CallBack callBack, boolean isProgressDialogRequired) {
        String url = String.format(Urls.getDeleteRosterSettingUrl(), AppData.getUserToken());

        HashMap<String, String> params = new HashMap<>();
        params.put("id", rosterId);

        // The delete reply is parsed into the shared GeneralModel instance.
        post(url, params, callBack, GeneralModel.getInstance(), isProgressDialogRequired);
    }
}
