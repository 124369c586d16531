/*
 * Sends two overridden-interaction requests through BaseService. A GET to a URL the caller
 * supplies fills the shared OverriddenInteractionListModel instance. A JSON POST fills
 * OverrInterGeneralModel. Each passes the parsed result to the caller's CallBack.
 */
package fragments.INTERACTIONS.services;

import android.app.Activity;

import fragments.INTERACTIONS.model.OverriddenInteractionListModel;

import models.OverrInterGeneralModel;

import org.json.JSONObject;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.Urls;

public class OverriddenInteractionService extends BaseService {

    public OverriddenInteractionService(Activity act) {
        super(act);
    }

    public void getOverriddenInteractionList(String url, CallBack cBackF, boolean showP) {
        get(url, cBackF, OverriddenInteractionListModel.getInstance(), showP);
    }

    public void overrideInter(JSONObject params, CallBack cBackF, boolean showP) {
        String url = Urls.overrideInterUrl();
        // The override URL is a format template whose placeholder is filled with the current user
        // token.
        url = String.format(url, AppData.getUserToken());
        postWithJson(url, params, cBackF, OverrInterGeneralModel.getInstance(), showP);
    }
}
