/*
 * Builds log and call-status records and posts them to backend URLs through BaseService, storing
 * each reply in the shared GeneralModel singleton. Every request passes a CallBack holding this
 * instance and the name of one of its handler methods, so the reply goes to saveLogCallback,
 * saveConferenceCallStatusLogCallback or pusherServiceCallBack. The exception is
 * savePatientBilling, where the caller supplies its own CallBack. Requests that need an account
 * read the user id or token from AppData.
 */
package communication.util;

import activities.MainActivity;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.format.Formatter;

import androidx.fragment.app.FragmentActivity;

import communication.ComManager;

import java.util.HashMap;

import models.GeneralModel;

import org.json.JSONObject;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.DateTimeUtil;
import util.utilities.Logger;
import util.utilities.Urls;

public class LogUtil {
    // log strings
    public static final String INCOMING_CALL = " Incoming call from ::";

    public static final String NEW_CALL = "Start new call by ::";

    public static final String CALL_ACCEPT = "Call accept by ::";

    public static final String CALL_REJECT = "Call Rejected by ::";

    public static final String CALL_END    = "Call ended by ::";

    public static final String CONNECTED = "Call connected to ::";

    public static final String DISC = "Disconnected from ::";

    public static final String CONN_CLOSE = "Call connection closed for ::";

    public static final String FOR = "for";

    public static final String SESSION_ID = "call_session_id";

    public static final String FROM = "from";

    private static LogUtil _instance;

    public static final String QB_NOTIFICATION_TYPE = "qb_notification_type";

    public static final String QB_USER_IDS = "qb_user_ids";

    public static final String USERS = "users";

    public static final String DIALOG_ID = "dialog_id";

    public static final String MESSAGE_ID = "message_id";

    public static final String MESSAGE_BODY = "message_body";

    public static final String STATUS = "status";
    
    /**
     * Creates the single instance on the first call and returns that same object on every later
     * call.
     */
    public static LogUtil getInstance() {
        if (null == _instance) {
            _instance = new LogUtil();
        }

        return _instance;
    }


    /**
     * Only the IP lookup uses context; the request itself is built on MainActivity.sMainInstance.
     * Any exception while building or sending is caught and logged, so the caller never sees a
     * failure.
     */
    public void saveLog(Context context, String action, String importantV,
                         String content) {
        try {
            BaseService service = new BaseService(MainActivity.sMainInstance);
            HashMap<String, String> map = new HashMap<>();
            map.put("user_id", AppData.getUserId());
            // Resolves to an empty string when there is no usable context or Wi-Fi service.
            map.put("ip", getIPAddress(context));

            map.put("action", action);
            map.put("action_time", DateTimeUtil
                    .getTimeForSavingLog() + "");
            map.put("debug_content", content);
            map.put("important_variables",
                    getImportantVariables(importantV));
            // The handler is named by the string "saveLogCallback" and is not called directly from
            // this class, so renaming that method means changing this string too.
            service.post(Urls.saveLogUrl(), map, new CallBack(this,
                            "saveLogCallback"), GeneralModel.getInstance(),
                    false);
            
        } catch (Exception e) {
            // A failed log upload is only recorded locally and is not retried.
            Logger.logException(e);
        }

    }

    /**
     * Copies the reply into the GeneralModel singleton before reading it, so the response fields
     * below reflect this reply.
     */
    @SuppressWarnings("unused")
    public void saveLogCallback(Object callie, Object vm) {
        GeneralModel.getInstance().setList((GeneralModel) vm);
        // Concatenating with "" turns the code into text, so the check matches a code of 0 whether
        // it arrives as a number or a string. The message line below is logged whatever the code
        // is.
        if ((GeneralModel.getInstance().response.code + "")
                .equalsIgnoreCase("0")) {
            Logger.log("saveLogCallback successfully");
        }
        Logger.log("saveLogCallback message :: "
                + GeneralModel.getInstance().response.message);
        
    }

    /**
     * Appends device details to the caller's text, for example "inCall" becomes "inCall--M, P, 33,
     * 13": manufacturer, model, SDK level and release.
     */
    private String getImportantVariables(String importantV) {
        return importantV + "--" + android.os.Build.MANUFACTURER + ", "
                + android.os.Build.MODEL + ", "
                + android.os.Build.VERSION.SDK_INT + ", "
                + android.os.Build.VERSION.RELEASE;

    }

    /**
     * Returns "" when context or its application context is null or no WifiManager is returned.
     * The application context is used to look up the Wi-Fi service.
     */
    private String getIPAddress(Context context) {
        WifiManager wm;
        String ip = "";
        if (null != context && null != context.getApplicationContext()) {
            wm = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            if (null != wm) {
                ip = Formatter.formatIpAddress(wm.getConnectionInfo()
                        .getIpAddress());
            }
        }
        return ip;
    }

    public void saveConferenceCallStatus(final Context context, String dialogId, String status) {
        try {
            // The URL template's placeholder is filled with the current user token.
            String url = String.format(Urls.saveConferenceCallStatusUrl(), AppData.getUserToken());

            BaseService service = new BaseService(MainActivity.sMainInstance);
            HashMap<String, String> map = new HashMap<>();
            map.put(STATUS, status);
            map.put(DIALOG_ID, dialogId);

            // The users field is sent only when a current call and its chat dialog both exist.
            // Without them the request carries only status and dialog id.
            if (ComManager.getInstance(context).getCallGroup().getCall() != null && ComManager.getInstance(context).getCallGroup().getCall().chatDialog != null) {
                map.put(USERS, IMUtil.getCallingOpponents(ComManager.getInstance(context).getCallGroup().getCall().chatDialog).toString());
            }

            service.post(url, map, new CallBack(this,
                            "saveConferenceCallStatusLogCallback"), GeneralModel.getInstance(),
                    false);

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void saveConferenceCallStatusLogCallback(Object callie, Object vm) {
        GeneralModel.getInstance().setList((GeneralModel) vm);
    }


    /**
     * Posts the given JSON as is, to a URL built from the user token. Unlike the methods above,
     * this call has no try/catch of its own.
     */
    public void performPusherService(JSONObject postData) {
        String url = String.format(Urls.getCallForPusherUrl(), AppData.getUserToken());
        BaseService service = new BaseService(MainActivity.sMainInstance);
        service.postWithJson(url, postData, new CallBack(this, "pusherServiceCallBack"), GeneralModel.getInstance(), false);
    }

    public void pusherServiceCallBack(Object caller, Object responseModel) {
        GeneralModel.getInstance().setList((GeneralModel) responseModel);
    }


    /**
     * The reply goes to the caller's CallBack, and the request is built on the caller's activity
     * rather than on MainActivity.
     */
    public void savePatientBilling(FragmentActivity fa, JSONObject jsonObject, CallBack cb) {
        String url = String.format(Urls.getCallBillingUrl(), AppData.getUserToken());
        BaseService service = new BaseService(fa);
        service.postWithJson(url, jsonObject, cb, GeneralModel.getInstance(), true);
    }


    /**
     * Only stores the reply in GeneralModel; it runs nothing else.
     */
    @SuppressWarnings("unused")
    public void chatPushCallBack(Object caller, Object response) {
        GeneralModel.getInstance().setList((GeneralModel) response);
    }
}
