/*
 * Holds the list of call logs a user can rejoin as a singleton, which setList replaces with the
 * parsed server reply and the clear-data broadcast drops. Each RejoinLog holds ids that tie it to
 * a call, a multi-call log and a meeting point, plus the attendee list as a single string.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class RejoinModel implements ClearAllModelsListener {
    private static RejoinModel _obj;
    public Response response;

    public RejoinModel() {
        response = new Response();
        BaseActivity.addClearDataListener(RejoinModel.this);
    }

    public static RejoinModel getInstance() {
        if (_obj == null) {
            _obj = new RejoinModel();
        }
        return _obj;
    }

    public void setList(RejoinModel rejoinModel) {
        _obj = rejoinModel;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public class RejoinLog {
        public String id, token;
        @SerializedName("call_id")
        public String callId;
        @SerializedName("multi_call_log_id")
        public String multiCallLogId;
        public String uuid;
        public String status;
        @SerializedName("attendee_list")
        public String attendeeList;
        @SerializedName("meeting_point")
        public String meetingPointId;
        @SerializedName("created_at")
        public String createdAt;
    }

    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public ArrayList<RejoinLog> data;

        /**
         * The list starts empty rather than null, so a fresh singleton can be iterated before any
         * reply arrives.
         */
        public Response() {
            data = new ArrayList<>();
        }
    }
}
