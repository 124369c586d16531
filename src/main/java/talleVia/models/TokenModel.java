/*
 * Holds the token response for a call session as a process-wide singleton: getInstance creates it
 * lazily, setList replaces it, and onClearData, reached through the listener the constructor
 * registers, resets it. Response wraps Data, which carries the session id, ping interval, ICE
 * servers and a nested GarvavoVisit. The model's accessors read through getInstance() and check
 * data, and garvavoVisit where used, for null first, returning "", 0, false or an empty list
 * instead.
 */
package talleVia.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.DateTimeUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class TokenModel implements ClearAllModelsListener {

    private static TokenModel _obj;
    public Response response = new Response();

    public TokenModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static TokenModel getInstance() {
        if (_obj == null)
            _obj = new TokenModel();
        return _obj;
    }


    public void setList(TokenModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }


    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;

        public Data data;
    }

    public class Data {
        String id;
        @SerializedName("session_id")
        public String sessionId;
        @SerializedName("session_started_in_this_call")
        boolean sessionStarted;
        @SerializedName("ping_duration")
        public int pingDuration = 0;
        String session;
        @SerializedName("garvavo_visit")
        GarvavoVisit garvavoVisit;
        String role;
        @SerializedName("iceServers")
        public ArrayList<IceServer> iceServers;
        String token;

        public Data() {
        }

    }

    public static class GarvavoVisit {
        int id;
        public String uuid;
        public String status;
        public String title;
        public String description;
        public String datetime;
        public String is_host;
        public String started_at;
        public String ended_at;
        public String created;
        public String updated;
        public String visit_key;
        public String user_name;
        int user_id;
        @SerializedName("session_started_in_this_call")
        boolean sessionStarted;
    }

    /**
     * getUrl reads only url; the urls field is never returned.
     */
    public static class IceServer {
        String url;
        String urls;
        String username;
        String credential;

        public String getUrl() {
            // String concatenation turns a null field into the text "null", not an empty string;
            // getUsername, getPassword, getToken and getId behave the same.
            return "" + url;
        }

        public String getUsername() {
            return "" + username;
        }

        public String getPassword() {
            return "" + credential;
        }
    }

    public boolean isHost() {
        // False when data or garvavoVisit is absent. Otherwise is_host is read as a string flag
        // through TextUtils.getBoolFromStr.
        return isValidGarvaVo() && TextUtils.getBoolFromStr(getInstance().response.data.garvavoVisit.is_host);
    }

    public String getToken() {
        return isValidData() ? ("" + getInstance().response.data.token) : "";
    }

    public String getId() {
        return isValidData() ? ("" + getInstance().response.data.id) : "";
    }

    public boolean isValidIceServers() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.iceServers);
    }

    public int getPingTime() {
        return isValidData() ? getInstance().response.data.pingDuration : 0;
    }

    public boolean isStatusInProgress() {
        // True only when the visit status equals "in-progress" under TextUtils.areTwoStringEqual.
        return isValidGarvaVo() && TextUtils.areTwoStringEqual(getInstance().response.data.garvavoVisit.status, "in-progress");
    }

    public String getTitle() {
        return isValidGarvaVo() ? TextUtils.getValidText(getInstance().response.data.garvavoVisit.title) : "";
    }

    public String getHostName() {
        // The name is wrapped in HTML bold tags, so the result carries markup, not plain text.
        return isValidGarvaVo() ? ("<b>" + TextUtils.getValidText(getInstance().response.data.garvavoVisit.user_name) + "</b>") : "";
    }

    public String getDateTime() {
        // Reparses datetime from yyyy-MM-dd HH:mm:ss into a long form with weekday, month name,
        // day, year and 12-hour time.
        return isValidGarvaVo() ? DateTimeUtil.getFormattedTime("yyyy-MM-dd HH:mm:ss", "EEEE, MMMM dd, yyyy h:mm a", getInstance().response.data.garvavoVisit.datetime) : "";
    }

    public ArrayList<IceServer> getIceServers() {
        // Hands back the stored list itself when valid, so caller changes reach the model;
        // otherwise a fresh empty list.
        return isValidIceServers() ? getInstance().response.data.iceServers : new ArrayList<>();
    }

    private boolean isValidData() {
        return getInstance().response.data != null;
    }

    private boolean isValidGarvaVo() {
        return isValidData() && getInstance().response.data.garvavoVisit != null;
    }

    public boolean isSessionStartedInCall() {
        // True if either the top-level or the visit's session_started_in_this_call flag is set,
        // each read only when its parent exists.
        return (isValidData() && getInstance().response.data.sessionStarted) || (isValidGarvaVo() && getInstance().response.data.garvavoVisit.sessionStarted);
    }

}
