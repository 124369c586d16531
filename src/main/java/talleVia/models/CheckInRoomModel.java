/*
 * Keeps the parsed check-in-room response as a static instance, registered with BaseActivity so
 * that onClearData can drop it. setList installs a new response and, when it carries data, asks
 * OpenVidManager to set the visitor data. The getters return the uuid, id, session id or status
 * from that data, or "" when data is null or TextUtils.isTextValid rejects the value, so callers
 * need no null checks.
 */
package talleVia.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import talleVia.utils.OpenVidManager;

import util.utilities.TextUtils;

public class CheckInRoomModel implements ClearAllModelsListener {
    private static CheckInRoomModel _obj;
    public Response response = new Response();

    public CheckInRoomModel() {
        //Means observer is need
        BaseActivity.addClearDataListener(this);
    }

    public static CheckInRoomModel getInstance() {
        if (_obj == null) {
            _obj = new CheckInRoomModel();
        }
        return _obj;
    }

    /**
     * The assignment comes first so that isValidData, and any read of getInstance() during
     * setVisitorData, sees the new response. A response with null data skips the manager call.
     */
    public void setList(CheckInRoomModel _list) {
        _obj = _list;
        if (isValidData())
            OpenVidManager.getInstance().setVisitorData();
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public String getUUID() {
        if (getInstance().isValidData()
                && TextUtils.isTextValid(getInstance().response.data.uuid)) {
            return getInstance().response.data.uuid;
        }
        return "";
    }

    public String getID() {
        if (getInstance().isValidData()
                && TextUtils.isTextValid(getInstance().response.data.id)) {
            return getInstance().response.data.id;
        }
        return "";
    }

    public String getSessionId() {
        if (getInstance().isValidData()
                && TextUtils.isTextValid(getInstance().response.data.sessionId)) {
            return getInstance().response.data.sessionId;
        }
        return "";
    }
    public String getCallStatus() {
        if (getInstance().isValidData()
                && TextUtils.isTextValid(getInstance().response.data.status)) {
            return getInstance().response.data.status;
        }
        return "";
    }
    /**
     * True only when data exists and TextUtils.isValidValues accepts both the id and the uuid; the
     * getters' "" fallbacks are what reach that check.
     */
    public boolean isValidUuidAndId() {
        return getInstance().isValidData() && TextUtils.isValidValues(getInstance().getID()
                , getInstance().getUUID());
    }
    /**
     * True only when data exists and the status equals "in-progress".
     */
    public boolean isStatusPending() {
        return getInstance().isValidData() && TextUtils.areTwoStringEqual(getCallStatus(), "in-progress");
    }
    private boolean isValidData() {
        return getInstance().response.data != null;
    }

    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public Data data;
    }

    public class Data {
        public String uuid;
        public String id;
        public String status;
        /**
         * Mapped from the JSON key session_id and read through getSessionId.
         */
        @SerializedName("session_id") public String sessionId;
    }
}
