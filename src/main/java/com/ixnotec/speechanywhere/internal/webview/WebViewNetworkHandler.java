/*
 * Runs HTTP requests on behalf of the SpeechAnywhere JavaScript in the WebView, using a Volley
 * queue, and reports each result back as a requestCompleted command. processSendRequest first
 * raises the shared request and event ids in the interface controller's session info, then
 * dispatches a GET or a POST built from the request JSON. Responses are handled in
 * parseNetworkResponse, or in MyErrorListener for HTTP errors, and both paths use sendResponse.
 * sendResponse copies the request fields, the status and the body text into JSON and sends it
 * through interfaceController.invokeSDKControlMethod. A session cookie taken from the openSession
 * response is kept in sessionCookie and added to every later request.
 */
package com.ixnotec.speechanywhere.internal.webview;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixnotec.speechanywhere.internal.Logger;
import com.ixnotec.speechanywhere.internal.SessionImplementation;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewNetworkHandler
{
    private final static String MODULE = "WebViewNetworkHandler";

    private final static String REQUEST_CALLBACK_NAME_KEY = "requestCallbackName";
    /**
     * The JS callback name that marks an openSession response; only such responses may replace the
     * stored session cookie.
     */
    private final static String OPEN_SESSION_COMPLETED_METHOD = "NUSAICtrl_onOpenSessionCompleted";

    /**
     * Markers used by getErrorIdFromResponseString to find an XML fault id; ERROR_COMMUNICATION is
     * its fallback when no id can be found.
     */
    private final static String ERROR_TAG_CLIENTERRORDETAIL = "ClientErrorDetail";
    private final static String ERROR_TAG_IDSTART = "<Id>";
    private final static String ERROR_TAG_IDEND = "</Id>";
    private final static String ERROR_COMMUNICATION = "ERROR_COMMUNICATION";

    private final static String COOKIE_KEY = "cookie";
    private final static String SET_COOKIE_KEY = "set-cookie";
    /**
     * Raw Set-Cookie value from the last openSession response, sent back as the cookie header;
     * empty means no cookie header is added.
     */
    private String sessionCookie = "";

    private Context context = null;
    private RequestQueue requestQueue;
    private WebViewExternalBrowserInterfaceController interfaceController;

    /**
     * WebViewNetworkHandler constructor
     */
    public WebViewNetworkHandler(Context context, WebViewExternalBrowserInterfaceController interfaceController) {
        this.context = context;
        VolleyLog.DEBUG = false;
        // Created once per handler; the queue uses the application context so it is not tied to
        // the lifetime of the passed context.
        requestQueue = getRequestQueue();
        this.interfaceController = interfaceController;
    }

    /**
     * Get a RequestQueue object from Volley
     *
     */
    RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * clear the members
     *
     */
    public void clear()
    {
        // The request and response paths use interfaceController, so they depend on this not
        // having run yet.
        context = null;
        interfaceController = null;
    }


    /**
     * process send request JSON received from JavaScript
     *
     */
    public void processSendRequest(JSONObject requestJson) throws JSONException {
        // url, isXml and requestMethod are required; a missing key throws JSONException to the
        // caller before anything is sent.
        String method = requestJson.getString("requestMethod");
        String url = requestJson.getString("url");
        boolean isXml = requestJson.getBoolean("isXml");

        if (requestJson.has("requestId") && requestJson.get("requestId")!= JSONObject.NULL){
            int requestId = requestJson.getInt("requestId");
            // Only positive ids above the stored one are taken, and both slots move together; e.g.
            // stored 7 and incoming 9 sets both to 9, while incoming 5 changes nothing.
            if ((requestId>0) && requestId>interfaceController.openSessionInfoOfWebView.getRequestId0()){
                interfaceController.openSessionInfoOfWebView.setRequestId0(requestId);
                interfaceController.openSessionInfoOfWebView.setRequestId1(requestId);
            }
        }

        // The event id only moves upward; unlike requestId there is no positivity check.
        if (requestJson.has("lastEventId") && requestJson.get("lastEventId")!= JSONObject.NULL){
            if (requestJson.getInt("lastEventId") > interfaceController.openSessionInfoOfWebView.getEventId())
                interfaceController.openSessionInfoOfWebView.setEventId(requestJson.getInt("lastEventId"));
        }

        // The method name is compared without regard to case; a method other than post or get
        // sends nothing and gives no callback.
        if (method.equalsIgnoreCase("post")) {
            sendPostRequest(requestJson, url, isXml);
        } else if (method.equalsIgnoreCase("get")) {
            sendGetRequest(requestJson, url, isXml);
        }
    }

    /**
     * Send a POST request to a server by using Volley.
     *
     */
    private void sendPostRequest(JSONObject requestJson, String url, boolean isXml) throws JSONException
    {
        String eventURL = requestJson.getString("url");
        boolean isXmlFlag = requestJson.getBoolean("isXml");
        // body is required for POST; getString throws if it is missing.
        String postBody = requestJson.getString("body");

        final JSONObject myRequestJson = requestJson;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, eventURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {}
                }, new MyErrorListener(myRequestJson))
        {
            @Override
            public Priority getPriority()
            {
                // Volley dispatches higher-priority requests from its queue first, so these go
                // ahead of normal-priority ones.
                return Priority.HIGH;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headersMap = new HashMap<>();
                // isXml selects between text/xml and a UTF-8 JSON content type.
                if (isXmlFlag)
                    headersMap.put("Content-Type", "text/xml");
                else
                    headersMap.put("Content-Type", "text/json; charset=utf-8");

                // Content-Length for a non-empty body
                if (!postBody.isEmpty())
                    headersMap.put("Content-Length", String.valueOf((long) getBody().length));


                // session cookie, if any
                if (!sessionCookie.isEmpty())
                    headersMap.put(COOKIE_KEY, sessionCookie);

                return headersMap;
            }

            @Override
            public byte[] getBody()
            {
                // The body is encoded as UTF-8, and getHeaders uses the same bytes for
                // Content-Length; e.g. a body of "é" is one character but two bytes, so the length
                // sent is 2.
                return postBody == null ? null : postBody.getBytes(StandardCharsets.UTF_8);
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response)
            {
                // Use the original requestJson which sent into this method
                sendResponse(myRequestJson, response);

                // parseNetworkResponse runs on a Volley network thread for success responses, so
                // the JS callback is raised there rather than in the empty onResponse.
                return super.parseNetworkResponse(response);
            }
        };

        // 5000 ms initial timeout, up to 5 retries, backoff multiplier 1.0, so every attempt waits
        // the same 5 s.
        stringRequest.setRetryPolicy( new DefaultRetryPolicy(5000, 5, 1.0F) );

        // Add the request to the RequestQueue.
        requestQueue.add(stringRequest);
    }

    /**
     * Send a GET request to a server.
     *
     */
    private void sendGetRequest(JSONObject requestJson, String url, boolean isXml) throws JSONException
    {
        final JSONObject myRequestJson = requestJson;

        // Unlike POST, GET uses the url argument and sends no body or Content-Length.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {}
                }, new MyErrorListener(myRequestJson))
        {
            @Override
            public Priority getPriority()
            {
                return Priority.HIGH;
            }

            @Override
            public Map<String, String> getHeaders()
            {
                HashMap<String, String> headersMap = new HashMap<>();
                if (isXml)
                    headersMap.put("Content-Type", "text/xml");
                else
                    headersMap.put("Content-Type", "text/json; charset=utf-8");

                if (!sessionCookie.isEmpty())
                    headersMap.put(COOKIE_KEY, sessionCookie);
                return headersMap;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response)
            {
                // Use the original requestJson which sent into this method
                sendResponse(myRequestJson, response);

                return super.parseNetworkResponse(response);
            }
        };

        stringRequest.setRetryPolicy( new DefaultRetryPolicy(5000, 5, 1.0F) );

        // Add the request to the RequestQueue.
        requestQueue.add(stringRequest);
    }

    /**
     * send the server response to JavaScript
     *
     */
    private void sendResponse(JSONObject requestJson, NetworkResponse response)
    {
        try
        {
            if ( response.data != null ) {

                // The charset comes from the response Content-Type, with Volley's default when
                // none is given.
                String responseString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

                // async, isXml, log, callId, url, requestMethod, body and requestCallbackName must
                // all be present; a missing key throws and the empty catch drops the response, so
                // JS never gets its callback.
                boolean isAsync = requestJson.getBoolean("async");
                boolean isXml = requestJson.getBoolean("isXml");
                boolean log = requestJson.getBoolean("log");

                Map<String, String> headers = response.headers;

                // The cookie is replaced only when the response has a set-cookie header and
                // answers openSession, so other responses cannot overwrite it.
                if (headers != null && headers.containsKey(SET_COOKIE_KEY) &&
                        requestJson.getString(REQUEST_CALLBACK_NAME_KEY).equalsIgnoreCase(OPEN_SESSION_COMPLETED_METHOD)) {
                    // after each openSession, reset sessionCookie to the one from the server
					sessionCookie = headers.get(SET_COOKIE_KEY);

					// Pass the session cookie on to the session implementation
					SessionImplementation.getSessionImplementationInstance().setSessionCookieFromWebView(sessionCookie, URI.create(requestJson.getString("url")));
                }

                String requestBody = requestJson.getString("body");
                // A body equal to the text "null" in any letter case is replaced before being
                // echoed back; any other body is echoed unchanged.
                if (requestBody.equalsIgnoreCase("null")) {
                    requestBody = "ul";
                } else {
                    requestBody = requestJson.getString("body");
                }

                String sessionId = null;
                if (requestJson.has("sessionId") && !requestJson.isNull("sessionId"))
                    sessionId = requestJson.getString("sessionId");

                // -1 is sent when the request had no requestId or it was JSON null.
                int requestId = -1;
                if (requestJson.has("requestId") && requestJson.get("requestId")!= JSONObject.NULL)
                    requestId = requestJson.getInt("requestId");

                int httpStatus = response.statusCode;

                String httpStatusMessage;
                // Only status 200 gets "OK"; any other status, 2xx included, takes its statusText
                // from the error id found in the body.
                if (httpStatus == 200)
                    httpStatusMessage = "OK";
                else
                    httpStatusMessage = getErrorIdFromResponseString(responseString);

                // Create JSON object from parameters
                JSONObject responseJson = new JSONObject();
                responseJson.put("method", "requestCompleted");
                if (sessionId != null)
                    responseJson.put("sessionId", sessionId);
                responseJson.put("requestId", requestId);
                responseJson.put("isXml", isXml);
                responseJson.put("async", isAsync);
                responseJson.put("log", log);
                responseJson.put("url", requestJson.getString("url"));
                responseJson.put("requestMethod", requestJson.getString("requestMethod"));
                // readyState 4 is the XMLHttpRequest DONE state, so the JS side can treat this
                // like a finished XHR.
                responseJson.put("readyState", 4);
                responseJson.put("status", httpStatus);
                responseJson.put("statusText", httpStatusMessage);
                responseJson.put("callId", requestJson.getInt("callId"));
                responseJson.put("requestCallbackName", requestJson.getString("requestCallbackName"));

                responseJson.put("body", requestBody);
                // The raw body string goes into both responseXML and responseText; nothing is
                // parsed here.
                responseJson.put("responseXML", responseString);
                responseJson.put("responseText", responseString);

                // Call JS method
                String callbackScript = responseJson.toString();

                // Results go back through the control entry point, whose posted evaluation puts
                // the callback on the WebView's UI thread.
                interfaceController.invokeSDKControlMethod(callbackScript);
            }

        } catch (UnsupportedEncodingException | JSONException e) {
        }
    }

    public void setSessionCookies( String cookie ) {
            // An empty string is ignored, so this can set or replace the cookie but never clear
            // it.
            if (!cookie.isEmpty())
                sessionCookie = cookie;
    }

    String getErrorIdFromResponseString(String responseString)
    {
        // Length of "<Id>", used to skip past the opening tag.
        final int idLength = 4;
        String errStr = ERROR_COMMUNICATION;

        // if reason is a web service Fault type, error id should be get from response
        // like:
        // <InvalidLicense xmlns:i="http://www.w3.org/2001/XMLSchema-instance">
        //   <ClientErrorDetail xmlns="http://schemas.datacontract.org/2004/07/Nuance.SpeechAnywhere.Interfaces.Packages">
        //     <Id>20</Id>
        //   </ClientErrorDetail>
        // </InvalidLicense>
        // # return err string is 20
        if ( responseString.indexOf(ERROR_TAG_CLIENTERRORDETAIL) >= 0 )
        {
            // Both tags are found from the start of the string, so the first <Id>...</Id> pair is
            // used.
            int startPos = responseString.indexOf(ERROR_TAG_IDSTART);
            if ( startPos < 0 )
                return errStr;
            // E.g. with "<Id>" at index 10, the id text starts at 14 and runs up to the index of
            // "</Id>".
            startPos += idLength;
            int endPos = responseString.indexOf(ERROR_TAG_IDEND);
            if ( endPos < 0 )
                return errStr;
            errStr = responseString.substring(startPos, endPos);
        }
        else
        {
            // otherwise take the error id from a JSON response
            try {
                // A body that is not JSON, or has no Id key, throws here; the error is logged and
                // ERROR_COMMUNICATION is returned.
                JSONObject response = new JSONObject( responseString );
                errStr = response.getString("Id");
                if (errStr.isEmpty())
                    errStr = ERROR_COMMUNICATION;
            } catch (JSONException e) {
                Logger.error(MODULE, "JSON error - " + e);
            }
        }

        return errStr;
    }

    /**
     * MyErrorListener class for error handling in sendRequest methods
     */
    class MyErrorListener implements Response.ErrorListener
    {
        private JSONObject _request;

        public MyErrorListener(JSONObject request)
        {
            _request = request;
        }

        @Override
        public void onErrorResponse(VolleyError error)
        {
            Logger.t(MODULE + " MyErrorListener.onErrorResponse - ", error.toString());
            // Volley supplies a networkResponse for HTTP error statuses, so those reach JS through
            // sendResponse; errors without one, such as timeouts once retries run out, send no
            // callback.
            NetworkResponse myResponse = error.networkResponse;
            if ( myResponse != null )
                sendResponse(_request, myResponse);
        }

    }

}
