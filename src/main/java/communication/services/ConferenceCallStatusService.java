/*
 * Fetches the active conference sessions for one dialog into the model the caller passes in, using
 * the user token and dialog ID in the URL.
 */
package communication.services;

import activities.DocToMeApplication;

import android.app.Activity;

import communication.models.ConferenceCallStatusModel;

import talleVia.utils.AppUrls;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;

public class ConferenceCallStatusService extends BaseService {

    public ConferenceCallStatusService(Activity activity) {
        super(activity);
    }

    public void getConferenceCallStatus(String dialogId, ConferenceCallStatusModel model, final CallBack callBack, boolean showProgress) {
        String token = AppData.getUserToken();
        String url = String.format(AppUrls.getActiveSessions(), token, dialogId);
        // While preferences report the app in the background, no request is made and the callback
        // never fires.
        if (!DocToMeApplication.prefs.isAppInBackground()) {
            get(url, callBack, model, showProgress);
        }
    }
}
