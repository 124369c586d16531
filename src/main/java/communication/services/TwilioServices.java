/*
 * Wraps the server requests used around voice calls: capability token, call SID, call comments,
 * call reasons and connectivity status. Each method formats an auth token into a URL template from
 * Urls, builds a form map where needed, and hands it to BaseService's post, get or
 * getTwilioTokenWithParams. Responses are parsed into the caller's model or the GeneralModel
 * singleton, and results reach the given CallBack.
 */
package communication.services;

import activities.DocToMeApplication;

import android.app.Activity;

import communication.models.TwilioCallStatusModel;
import communication.models.TwilioCapabilityModel;

import java.util.HashMap;

import models.GeneralModel;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.TextUtils;
import util.utilities.Urls;

//server calls for Twilio calls: capability token, call sid, comments, status
public class TwilioServices extends BaseService {
    public static final String CLIENT_KEY = "client";
    private static final String ALLOW_OUTGOING_KEY = "allowOutgoing";

    public TwilioServices(Activity activity) {
        super(activity);
    }

    /**
     * patient_phone must be non-null when isTwilioContact is true. pid is sent only when TextUtils
     * accepts it, and title and phone only for contact calls.
     */
    public void getCapabilityToken(boolean isTwilioContact, String show_name, String patient_phone,
                                   String pid, TwilioCapabilityModel model, CallBack callBack, boolean showProgress) {
        String token = DocToMeApplication.prefs.getParentToken();

        String capabilityUrl = Urls.getTwilioCapabilityTokenUrl();
        String url = String.format(capabilityUrl, token);

        HashMap<String, String> params = new HashMap<>();
        if (TextUtils.isValidValues(pid)) {
            params.put("pid", pid);
        }
        if (isTwilioContact) {
            params.put("title", show_name);
            // "+1" is prepended unless it appears anywhere in the number. For example,
            // "5551234567" is sent as "+15551234567", while "+15551234567" is sent unchanged.
            params.put("phone", (patient_phone.contains("+1")) ? patient_phone : "+1" + patient_phone);
        }
        getTwilioTokenWithParams(url, params, callBack, model, showProgress);
    }

    public void saveTwilioReason(HashMap<String, String> keyValue, CallBack callBack, boolean showProgress) {
        // This method uses the user token from AppData; the other requests here use the parent
        // token from prefs.
        String token = AppData.getUserToken();

        String twilioIds = Urls.getTwilioReasonSaveUrl();
        String url = String.format(twilioIds, token);

        // The caller builds the whole form body, so the keys sent depend on the caller.
        post(url, keyValue, callBack, GeneralModel.getInstance(), showProgress);
    }

    /**
     * Sends the call SID together with the voice token, adding pid only when it is valid, so the
     * server can link the call to its token and optional patient.
     */
    public void postTwilioCallSid(String callSid, String pid, String twilioToken, CallBack callBack, boolean showProgress) {
        String token = DocToMeApplication.prefs.getParentToken();

        String twilioIds = Urls.postTwilioSidUrl();
        String url = String.format(twilioIds, token);

        HashMap<String, String> params = new HashMap<>();
        params.put("twilio_token", twilioToken);
        if (TextUtils.isValidValues(pid)) {
            params.put("pid", pid);
        }
        params.put("call_sid", callSid);

        post(url, params, callBack, GeneralModel.getInstance(), showProgress);
    }

    public void postCallComments(String callSid, String pid, String comments,
                                 CallBack callBack, boolean showProgress) {
        String token = DocToMeApplication.prefs.getParentToken();

        String twilioIds = Urls.postTwilioCallCommentsUrl();
        String url = String.format(twilioIds, token);

        HashMap<String, String> params = new HashMap<>();
        if (TextUtils.isValidValues(pid)) {
            params.put("pid", pid);
        }
        params.put("call_sid", callSid);
        params.put("comments", comments);

        post(url, params, callBack, GeneralModel.getInstance(), showProgress);
    }

    public void getCallConnectivityStatus(String callSid, TwilioCallStatusModel model, CallBack callBack,
                                          boolean showProgress) {
        String token = DocToMeApplication.prefs.getParentToken();
        String twilioIds = Urls.getTwilioConnectivityStatusUrl();
        // This template takes two arguments, token first and then callSid, and their order must
        // match the template's placeholders.
        String url = String.format(twilioIds, token, callSid);

        get(url, callBack, model, showProgress);
    }
}
