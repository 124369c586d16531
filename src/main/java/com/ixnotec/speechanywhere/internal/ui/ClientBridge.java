/*
 * Exposes itself to a WebView page as the JavaScript object "external". The page calls
 * StartExecution with a reference id and a JSON request, and the "method" field picks the handler.
 * Handlers that answer reply through HostedExecutionSink(refid, json). Bridge events, and
 * recording start and stop once addToListeners has registered this object with the session, are
 * pushed through HostedEventSink. Every script is posted to the main looper before it runs.
 */
package com.ixnotec.speechanywhere.internal.ui;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.ixnotec.speechanywhere.internal.IRecordingEventListener;
import com.ixnotec.speechanywhere.internal.Logger;
import com.ixnotec.speechanywhere.internal.SessionImplementation;
import com.ixnotec.speechanywhere.internal.core.RecordEventType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientBridge implements IRecordingEventListener {

    private WebView webView;
    private static final String capabilities = "Base=\"true\" FixedEscaping=\"true\"";
    private static final String module = "ClientBridge";

    private Handler handler;

    public ClientBridge(WebView webView)
    {
        this.webView = webView;
        // JavascriptInterface methods run on a WebView background thread, and this main-thread
        // Handler lets results be written back to the WebView.
        this.handler = new Handler(Looper.getMainLooper());
        // The page reaches this object as window.external; only methods marked
        // @JavascriptInterface are callable from it.
        this.webView.addJavascriptInterface(this, "external");
    }

    /**
     * Needed for the page to receive recordingStateChanged events; removeFromListeners undoes it.
     */
    public void addToListeners()
    {
        SessionImplementation.getSessionImplementationInstance()
                .addRecordingEventListener(this);
    }

    public void removeFromListeners()
    {
        SessionImplementation.getSessionImplementationInstance()
                .removeRecordingEventListener(this);
    }

    @SuppressWarnings("unused") // internal javascript interface
    @JavascriptInterface
    public void StartExecution(int refid, String requestJson, boolean isUtteranceBreaking)
    {
        Logger.t(module, "StartExecution(refid=" + refid +  ", requestJson= " + requestJson + ", isUtteranceBreaking=" + isUtteranceBreaking + ")");
        // Every field defaults to empty or false, so a request without "method" lands in the
        // default branch below.
        String method = "";
        String level = "";
        String logLine = "";
        String viewName = "";
        boolean isSingleUtterance = false;

        JSONObject json = getJsonObject(requestJson);
        if (json == null) {
            Logger.error(module, "requestJson object is null, exiting StartExecution ...");
            return;
        }

        try {
            if (json.has("method")) {
                method = json.getString("method");
            }
            if (json.has("level")) {
                level = json.getString("level");
            }
            if (json.has("logLine")) {
                logLine = json.getString("logLine");
            }
            if (json.has("viewName")) {
                viewName = json.getString("viewName");
            }
            if (json.has("isSingleUtterance")) {
                isSingleUtterance = json.getBoolean("isSingleUtterance");
            }

        } catch (JSONException e) {
            // A type error on one key stops reading the remaining keys, which keep their defaults
            // while earlier ones keep their values; dispatch still goes ahead.
            Logger.e(module, e.toString());
        }

        // Only getEnvironment, bridgeAction, isRecording and unknown methods answer the refid;
        // log, showView, hideView, startRecording and stopRecording send no response.
        switch (method) {
            case "getEnvironment":
                getEnvironment(refid);
                break;
            case "log":
                executeLog(level, logLine);
                break;
            case "showView":
                showView(viewName);
                break;
            case "hideView":
                hideView();
                break;
            case "bridgeAction":
                bridgeAction(refid, requestJson, isUtteranceBreaking);
                break;
            case "startRecording":
            {
                // -1 is passed on when the request omits a limit or timeout.
                int soundLengthLimitMs = -1;
                int recordingIdleTimeoutMs = -1;
                try {
                    if (json.has("soundLengthLimitMs")) {
                        soundLengthLimitMs = json.getInt("soundLengthLimitMs");
                    }
                    if (json.has("recordingIdleTimeoutMs")){
                        recordingIdleTimeoutMs = json.getInt("recordingIdleTimeoutMs");
                    }
                } catch (JSONException e) {
                    Logger.e(module, e.toString());
                }
                startRecording(isSingleUtterance, soundLengthLimitMs, recordingIdleTimeoutMs);
                break;
            }
            case "stopRecording":
                stopRecording();
                break;
            case "isRecording":
                isRecording(refid);
                break;
            default:
                Logger.w(module, "Unknown method: " + method);
                // Answers with an empty payload so the page still gets a reply for this refid,
                // e.g. HostedExecutionSink(4, '').
                sendResponse(refid, null);
                break;
        }
    }

    private JSONObject getJsonObject(String requestJson) {
        JSONObject ret;
        try {
            ret = new JSONObject(requestJson);
        } catch (JSONException e) {
            ret =null;
            Logger.error(module, "There was an error parsing the json string: " + e.toString());
        }
        return ret;
    }

    @Override
    public void onRecordingStarted() {
        onRecordingStateChanged(true, null);
    }

    @Override
    public void onRecordingStopped(String reason) {
        onRecordingStateChanged(false, reason);
    }

    private void onRecordingStateChanged(Boolean isRecording, String reason) {
        Logger.t(module, "onRecordingStateChanged(isRecording = " + isRecording + ",reason = " + reason + ")");
        String reasonItem = "";
        // Null or empty reasons leave the key out; a stop with reason "idle" sends
        // {"clientEvent":"recordingStateChanged","recordingState":false,"reason":"idle"}.
        if (reason != null && !reason.isEmpty()) {
            reasonItem = ",\"reason\":" + JSONObject.quote(reason);
        }
        String message = "{\"clientEvent\":\"recordingStateChanged\",\"recordingState\":" + isRecording + reasonItem + "}";
        sendEvent(message);
    }

    public void onBridgeEvent(int actionId, String details) {
        Logger.t(module, "onBridgeEvent(actionId = " + actionId + ", details = " + details + ")");
        // Outside support mode, details is quoted into a JSON string; in support mode it is
        // inserted as is, so it must already be valid JSON for the message to parse.
        if (!SessionImplementation.getSessionImplementationInstance().isSupportMode()) {
            details = JSONObject.quote(details);
        }
        String message = "{\"clientEvent\": \"bridgeEvent\", \"actionId\": " + actionId + ",\"details\": " + details + "}";
        sendEvent(message);
    }

    private void executeLog(String level, String logLine) {
        // Any level other than warn, error or debug, including an empty one, is logged as info.
        switch (level) {
            case "warn":
                Logger.w(module, logLine);
                break;
            case "error":
                Logger.e(module, logLine);
                break;
            case "debug":
                Logger.t(module, logLine);
                break;
            default:
                Logger.i(module, logLine);
                break;
        }
    }

    private void getEnvironment(int refid) {
        // Double-brace initialization fills an anonymous HashMap subclass, so the response is a
        // JSON object with these three keys.
        sendResponse(refid, new HashMap<String, Object>() {{
            put("sdkName", "android");
            put("sdkVersion", "4.2.4251.102");
            put("capabilities", capabilities);
        }});
    }

    private void showView(String viewName){
        SessionImplementation.getSessionImplementationInstance().showView(viewName);
    }

    private void hideView(){
       SessionImplementation.getSessionImplementationInstance().hideView();
    }

    private void bridgeAction(int refid, String requestJson, boolean isUtteranceBreaking){
        Logger.trace(module, "bridgeAction(refid = " + refid + ", requestJson = " + requestJson + ", isUtteranceBreaking = " + isUtteranceBreaking + ")");
        // The id the session returns for this action is answered to the page as {"actionId": id}
        // under the same refid.
        final int actionId = SessionImplementation.getSessionImplementationInstance().bridgeAction(requestJson, isUtteranceBreaking);
        sendResponse(refid, new HashMap<String, Object>() {{
            put("actionId", actionId);
        }});
    }

    private void startRecording(boolean isSingleUtterance, int soundLengthLimitMs, int recordingIdleTimeoutMs){
        Logger.trace(module, "startRecording(isSingleUtterance = " + isSingleUtterance + ",soundLengthLimitMs=" + soundLengthLimitMs
                + ",recordingIdleTimeoutMs=" + recordingIdleTimeoutMs + ")");
        // Only the single-utterance path uses the limits from the request, and the plain start
        // ignores them; both record the start as StartRecordingViaHostedView.
        if (isSingleUtterance) {
            SessionImplementation.getSessionImplementationInstance().startRecordingOneUtterance(RecordEventType.StartRecordingViaHostedView, soundLengthLimitMs, recordingIdleTimeoutMs);
        }
        else {
            SessionImplementation.getSessionImplementationInstance().startRecording(RecordEventType.StartRecordingViaHostedView);
        }
    }

    private void stopRecording(){
        SessionImplementation.getSessionImplementationInstance().stopRecording(RecordEventType.StopRecordingViaHostedView);
    }

    private void isRecording(int refid){
        final boolean isRecording = SessionImplementation.getSessionImplementationInstance().isRecording();
        sendResponse(refid, new HashMap<String, Object>() {{
            // Sent as 1 or 0 rather than a JSON boolean, e.g. {"isRecording":1}.
            put("isRecording", isRecording ? 1 : 0);
        }});
    }

    private void sendResponse(int refid, Map<String, Object> responseDictionary){
        String responseJson = convertToJson(responseDictionary);
        // The JSON text goes into a single-quoted JavaScript literal, so refid 5 with
        // {"isRecording":1} gives HostedExecutionSink(5, '{"isRecording":1}');.
        String script = "HostedExecutionSink(" + refid + ", '" + responseJson + "');";
        executeJavaScript(script);
    }

    private void sendEvent(String message){
        String script = "HostedEventSink(" + toJavaScriptString(message) + ");";
        executeJavaScript(script);
    }

    /**
     * Older JavaScript engines treat U+2028 and U+2029 as line terminators inside string literals,
     * so any left raw by the quoting are escaped to keep the script parseable.
     */
    private static String toJavaScriptString(String value) {
        return JSONObject.quote(value)
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    private void executeJavaScript(final String script) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                // evaluateJavascript exists from API 19, and earlier versions run the script by
                // loading a javascript: URL; the result callback is empty, so return values are
                // discarded.
                if (Build.VERSION.SDK_INT >= 19) {
                    webView.evaluateJavascript(script, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                        }
                    });
                } else
                    webView.loadUrl("javascript:" + script);
            }
        });
    }

    private String convertToJson(Map<String, Object> dictionary) {
        JSONObject json;
        String response;
        // A null map yields an empty string rather than "{}".
        if (dictionary == null) {
            response = "";
        }
        else {
            json = new JSONObject(dictionary);
            response = json.toString();
        }
        return response;
    }

    /**
     * The same capabilities string that getEnvironment reports to the page.
     */
    public static String getHostedBridgeCapabilities()
    {
        return capabilities;
    }
}
