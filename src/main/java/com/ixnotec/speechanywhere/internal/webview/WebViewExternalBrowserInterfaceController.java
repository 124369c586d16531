/*
 * Bridges the native SDK core and the SpeechAnywhere JavaScript running in a WebView, by
 * serializing commands to JSON and evaluating them as calls to fixed global JS functions.
 * setEnvironment sends device, server and license data, and it also reconciles the JS-side event
 * and request counters with the core's open-session info. openSessionOnBrowser, synchronize,
 * showView, hideView and toggleRecording each build one command object and pass it through
 * invokeBrowserMethod, which escapes it and hands it to executeJavaScript. executeJavaScript posts
 * the call to the WebView's UI thread. openSessionInfoOfWebView is package-visible and shared with
 * WebViewNetworkHandler, which raises its request and event ids as JS requests pass through.
 */
package com.ixnotec.speechanywhere.internal.webview;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.ixnotec.speechanywhere.internal.Logger;
import com.ixnotec.speechanywhere.internal.SessionImplementation;
import com.ixnotec.speechanywhere.internal.core.AndroidClientConnectionInfo;
import com.ixnotec.speechanywhere.internal.core.AndroidOpenSessionInfo;
import com.ixnotec.speechanywhere.internal.core.AndroidSdkCore;
import com.ixnotec.speechanywhere.internal.core.RecordEventType;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

class WebViewExternalBrowserInterfaceController
{
    private final static String module = "WebViewExternalBrowserInterfaceController";

    /**
     * Fully qualified JS functions that receive the escaped command string; control, GUI, recorder
     * and hosted-view commands go to different entry points.
     */
    private final static String kSDKControlMethod = "NUSAI.External.nativeSDKControl";
    private final static String kSDKGuiMethod = "NUSAI.External.nativeSDKGui";
    private final static String kSDKRecorderMethod = "NUSAI.External.nativeSDKRecorder";
    private final static String kSDKHostedBridge = "NUSAI.External.nativeSDKHostedView";

    private final static String kMethodParameterName = "method";

    private WebView webView = null;

    private SessionImplementation _sessionImplementation = null;
    private AndroidSdkCore _core = null;
    /**
     * Bound to the main looper so reuseServerSession runs its work on the UI thread whatever
     * thread calls it.
     */
    private Handler _handler;

    /**
     * Counters last reported by the JS side; setEnvironment zeroes them and then copies any values
     * present in the incoming JSON.
     */
    int lastEventId = 0;
    int lastRequestId = 0;
    int lastProcessedReplaceTextEvent = 0;

    /**
     * Session state mirrored from the WebView; starts with an empty session id, which every reader
     * treats as "no session", until setEnvironment rebinds it to the core's info.
     */
    AndroidOpenSessionInfo openSessionInfoOfWebView;

    WebViewExternalBrowserInterfaceController(WebView browser, SessionImplementation sessionImplementation)
    {
        webView = browser;
        _sessionImplementation = sessionImplementation;
        // The core is taken once here, so later calls use this instance even if the session
        // implementation hands out another.
        _core = sessionImplementation.getAndroidCore();
        openSessionInfoOfWebView = new AndroidOpenSessionInfo("");
        _handler = new Handler(Looper.getMainLooper());

    }

    /**
     * set SpeechAnywhere environment variables
     *
     */
    void setEnvironment(JSONObject jsonObject, UUID authToken) throws JSONException
    {
        JSONObject params = new JSONObject();

        try {
            // Runtime string
            String runtime = "Android " + Build.VERSION.RELEASE + ", manufacturer:" +
                    Build.MANUFACTURER + ", device:" + Build.DEVICE + ", model:" +
                    Build.MODEL + ", product:"  + Build.PRODUCT;

            // Server URL list
            String serverURLlist = _core.GetServerUrlList();

            // With no list from the core, a one-element JSON array literal is built from the
            // session's server URL, so serverURL is always sent as an array string.
            if (serverURLlist.isEmpty()) {
                // Construct list of Server URLs with 1 item
                serverURLlist = "[\"" + _sessionImplementation.getServerURL() + "\"]";
            }

            AndroidClientConnectionInfo ci = _core.GetClientConnectionInfo();
            params.put("method", "setEnvironment");
            params.put("uuid", authToken.toString());
            params.put("sdkName", "android");
            params.put("version", "4.2.4251.102");
            params.put("inputChannel", "MobileMic");
            params.put("runtime", runtime);
            params.put("serverURL", serverURLlist);
            params.put("applicationName", ci.getApplicationName());
            params.put("userId", ci.getUserId());
            // Without an active VUI controller, topic and language fall back to the fixed defaults
            // GeneralMedicine and en.
            params.put("topic", _sessionImplementation.getActiveVuiController() != null ? _sessionImplementation.getActiveVuiController().getTopic() : "GeneralMedicine");
            params.put("language",_sessionImplementation.getActiveVuiController() != null ? _sessionImplementation.getActiveVuiController().getLanguage() : "en");
            params.put("licenseGuid", ci.getAccountToken());
            params.put("partnerGuid", ci.getPartnerToken());
            params.put("onlineHelpURL", "");
            params.put("modalViews", true);
            params.put("nhidMode", false);
            params.put("nhidToken", "");
            params.put("nhidInstanceGuid", "");
            params.put("allowsOutOfBandShowView", true);
            params.put("contentEditableDefaultSelection", _sessionImplementation.isDefaultSelectionForContentEditable());

            // Correction mode
            if (_core.IsCorrectionModeCapable()) { params.put("correctionModeCapable", true); }
            // Like the capability flag just above, correctionMode is added only when true, so the
            // JS side sees the key missing rather than false.
            if (_core.IsCorrectionModeEnabled()) { params.put("correctionMode", true); }

            // Reset the values before parsing the values,
            // if one of the values is missing from SessionInfo JSON received, it should be set to the default value
            // For the member lastEventId & requestId, only updating the value in session Object if the value received from SessionInfo is greater than the current value
            //  to make sure we always get the latest values
            lastEventId = 0;
            lastRequestId = 0;
            lastProcessedReplaceTextEvent = 0;
            // Rebound to whatever the core returns now, so the raises below write into that object
            // and not into the one set up earlier.
            openSessionInfoOfWebView = _core.GetOpenSessionInfo();

            // no session if still empty
            if (!openSessionInfoOfWebView.getSessionId().isEmpty())
                params.put("sessionId", openSessionInfoOfWebView.getSessionId());

            // getInt can throw here; the catch below then logs it and skips the invoke, leaving
            // the counters partly updated.
            if (jsonObject.has("lastEventId"))
                lastEventId = (jsonObject.getInt("lastEventId"));
            if (jsonObject.has("lastRequestId"))
                lastRequestId = (jsonObject.getInt("lastRequestId"));
            if (jsonObject.has("lastProcessedReplaceTextEvent"))
                lastProcessedReplaceTextEvent = (jsonObject.getInt("lastProcessedReplaceTextEvent"));

            // Raised only when the session has an event id other than -1 and the JS value is
            // larger; e.g. stored 12 and JS 15 gives 15, while JS 10 keeps 12.
            if (openSessionInfoOfWebView.getEventId()!=-1 && lastEventId>openSessionInfoOfWebView.getEventId())
                openSessionInfoOfWebView.setEventId(lastEventId);
            // Both request id slots are kept equal, and like the event id they only move upward.
            if (openSessionInfoOfWebView.getRequestId0()!=-1 && lastRequestId >openSessionInfoOfWebView.getRequestId0()){
                openSessionInfoOfWebView.setRequestId0(lastRequestId);
                openSessionInfoOfWebView.setRequestId1(lastRequestId);
            }

            invokeSDKControlMethod( params.toString() );

        } catch (JSONException e) {
            Logger.e(module, e.toString());
        }
    }
    /**
     * Merges JSON values into the current mirrored session object; after setEnvironment rebinds
     * that object, updates apply to the new one.
     */
    public void updateOpenSessionValueObject(JSONObject WebViewOpenSessionJson) throws JSONException {
        openSessionInfoOfWebView.updateParamValuesFromJson(WebViewOpenSessionJson);
    }
    /**
     * call toggleRecording
     */
    void toggleRecording(RecordEventType reasonString)
    {
        Logger.i(module, "ToggleRecording :" +reasonString);
        try {
            // The command carries fixed reason values; reasonString is only written to the log.
            JSONObject params = new JSONObject();
            params.put("method", "toggleRecording");
            params.put("reasonString", "RecordEventType_StartRecordingViaGui");
            params.put("reason", 2);
            invokeSDKGuiMethod(params.toString());
        } catch (JSONException e) {
            Logger.e(module, e.toString());
        }
    }

    public void openSessionOnBrowser( JSONObject jsonObject ) throws JSONException{
        // Reads the core's session info directly, not openSessionInfoOfWebView, so the JS side
        // reopens the same server session the native side holds.
        AndroidOpenSessionInfo currentOpenSessionInfo = _core.GetOpenSessionInfo();
        Logger.i(module,"Inside openSessionOnBrowser Method>>>> /n/n/n");

        //Checking if session id is already there or not
        if (!currentOpenSessionInfo.getSessionId().isEmpty()){
            Logger.i(module,"openSessionOnBrowser Method> SessionID of currentOpenSessionInfo >>> /n/n/n"+currentOpenSessionInfo.getSessionId());

            // Runtime string
            String runtime = "Android " + Build.VERSION.RELEASE + ", manufacturer:" +
                    Build.MANUFACTURER + ", device:" + Build.DEVICE + ", model:" +
                    Build.MODEL + ", product:"  + Build.PRODUCT;

            JSONObject params = new JSONObject();
            params.put("method", "openSession");
            // The replace-text counter always restarts at 0 for the reopened session, while
            // requestId and eventId carry over from the core.
            params.put("lastProcessedReplaceTextEvent", 0);
            params.put("logLevel", currentOpenSessionInfo.getLogLevel());
            // same playback capability as the active session
            params.put("playbackCapability", currentOpenSessionInfo.getPlayBackCapabilityLevel());
            params.put("version", "4.2.4251.102");
            params.put("sdkName", "android");
            params.put("runtime", runtime);
            params.put("inputChannel", "MobileMic");
            params.put("sessionId",currentOpenSessionInfo.getSessionId());
            params.put("serviceUrl", _core.GetActiveServerUrl());
            params.put("serverVersion", currentOpenSessionInfo.getServerVersion());
            params.put("requestId", currentOpenSessionInfo.getRequestId0());
            params.put("eventId",currentOpenSessionInfo.getEventId());
            params.put("multiVuiFormCapable", currentOpenSessionInfo.getMultiVuiFormCapable());
            params.put("embeddedFieldsCapable", currentOpenSessionInfo.getEmbeddedFieldsCapable());
            params.put("truncateAudioCapable", currentOpenSessionInfo.getTruncateAudioCapable());
            params.put("documentContinuationCapable", currentOpenSessionInfo.getDocumentContinuationCapable());
            params.put("refreshAutotextsCapable", currentOpenSessionInfo.getRefreshAutoTextsCapable());
            params.put("refreshSbsCommandsCapable", currentOpenSessionInfo.getRefreshSbsCommandsCapable());
            params.put("realtimeKpiEnabled", currentOpenSessionInfo.getRealtimeKpiEnabled());
            params.put("speechBarMenuContentCapable", currentOpenSessionInfo.getSpeechBarMenuContentCapable());

            invokeSDKControlMethod(params.toString());
        } else {
            // With no session id nothing is sent, so the JS side stays without an open session.
            Logger.i(module,"Skipping openSessionOnBrowser Method Session ID Empty> v/n/n/n");
        }

    }


    /**
     * call synchronize
     */
    void synchronize()
    {
        // Sends only the method name; synchronize carries no parameters.
        try {
            JSONObject params = new JSONObject();
            params.put("method", "synchronize");
            invokeSDKControlMethod( params.toString() );
        } catch (JSONException e) {
            Logger.e(module, e.toString());
        }
    }


    /**
     * call showView
     */
    void showView(String contentType)
    {
        try {
            JSONObject params = new JSONObject();
            params.put("method", "showView");
            params.put("contentType", contentType);
            invokeSDKControlMethod(params.toString());
        } catch (JSONException e) {
            Logger.e(module, e.toString());
        }
    }

    /**
     * call hideView
     */
    void hideView()
    {
        try {
            JSONObject params = new JSONObject();
            params.put("method", "hideView");
            invokeSDKGuiMethod(params.toString());
        } catch (JSONException e) {
            Logger.e(module, e.toString());
        }
    }

    /**
     * invoke JavaScript Interface SDKControl method
     *
     */
    void invokeSDKControlMethod(String commandJSON)
    {
        // Control commands such as setEnvironment, openSession, synchronize and showView go
        // through here; network responses from WebViewNetworkHandler also come back this way.
        invokeBrowserMethod(kSDKControlMethod, commandJSON);
    }

    /**
     * invoke JavaScript Interface SDKGui method
     *
     */
    void invokeSDKGuiMethod(String commandJSON)
    {
        invokeBrowserMethod(kSDKGuiMethod, commandJSON);
    }

    void invokeSDKRecorderMethod(String commandJSON)
    {
        invokeBrowserMethod(kSDKRecorderMethod, commandJSON);
    }

    /**
     * invoke JavaScript SDKHostedBridge method
     */
    void invokeSDKHostedBridgeMethod(String commandJSON) { invokeBrowserMethod(kSDKHostedBridge, commandJSON); }

    /**
     * invoke JavaScript method with an escaped JSON string
     *
     */
    void invokeBrowserMethod( String method, String commandJSON )
    {
        // The whole JSON string has to be escaped if there are quotes
        String jsString = jsonEscapeString( commandJSON );
        // Example: {"method":"synchronize"} becomes NUSAI.External.nativeSDKControl(
        // '{\"method\":\"synchronize\"}' ); and the JS single-quoted literal turns \" back into ",
        // restoring the original JSON.
        if ( jsString != null )
            // note: wrap the parameter string in single quotes, to avoid conflict with the escaped control characters, i.e. inner double quotes
            jsString = method + "( '" + jsString + "' );";
        else
            jsString = method + "();";

        executeJavaScript(jsString);

    }

    /**
     * invoke JavaScript
     *
     */
    void executeJavaScript(String jsString)
    {
        Logger.t(module + " executeJavaScript - ", jsString);
        // evaluateJavascript must run on the WebView's UI thread, and callers include Volley
        // worker threads, so the call is posted rather than run directly.
        webView.post( () -> {
            // The evaluation result is discarded by the empty callback; the script only triggers
            // JS-side handling.
            webView.evaluateJavascript( jsString, value -> {} );
        } );
    }

    /**
     * escape a JSON string
     */
    public String jsonEscapeString( String jsonString )
    {
        // Backslashes are doubled first so the backslashes added by later replacements are not
        // doubled again; single quotes are escaped because the result sits inside a single-quoted
        // JS literal.
        return jsonString.replace("\\", "\\\\").replace("\"", "\\\"").replace("/", "\\/")
                .replace("\n", "\\\n")
                .replace("'", "\\'");
    }


    public void reuseServerSession(){
        Logger.trace(module, "reuseServerSession Called");

        // The session id is checked when the posted task runs, so a setEnvironment or update that
        // runs before it on the same thread decides the outcome.
        _handler.post(new Runnable() {
            @Override
            public void run() {
                Logger.trace(module, "Inside reuseServerSession interfaceController.openSessionInfoOfWebView.getSessionId() " + openSessionInfoOfWebView.getSessionId());

                if (!openSessionInfoOfWebView.getSessionId().isEmpty()) {
                    // Goes through the global session implementation instance rather than
                    // _sessionImplementation, passing along that instance's cookie store.
                    AndroidSdkCore androidSdkCore = SessionImplementation.getSessionImplementationInstance().getAndroidCore();
                    androidSdkCore.ReuseServerSession(openSessionInfoOfWebView, SessionImplementation.getSessionImplementationInstance().getSessionCookieStore());
                }
            }
        });
    }
}
