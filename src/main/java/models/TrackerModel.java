/*
 * Holds the list of available trackers as a lazily created shared instance. Each TrackerData
 * carries its frequency and threshold settings as GlobalTrackersModel types. getInstance creates
 * an empty instance on first use, setList replaces it and onClearData drops it. isValidData checks
 * the current instance rather than the receiver.
 */
package models;

import com.google.gson.annotations.SerializedName;

import fragments.GlobalTrackers.models.GlobalTrackersModel;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class TrackerModel implements Serializable, ClearAllModelsListener {

    private static TrackerModel instance;
    private static final long serialVersionUID = 1L;
    public Response response;


    public TrackerModel() {
        response = new Response();
    }

    public static TrackerModel getInstance() {
        if (instance == null)
            instance = new TrackerModel();

        return instance;
    }

    @Override
    public boolean onClearData() {
        instance = null;
        return true;
    }

    public void setList(TrackerModel _obj) {
        instance = _obj;
    }

    public boolean isValidData() {
        boolean isValid = false;
        // Valid only when the list exists and holds at least one tracker. A fresh instance has an
        // empty list, so it is invalid until setList installs loaded data.
        if (getInstance().response.data != null && !getInstance().response.data.isEmpty()) {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Static nested, so it can be built without an enclosing TrackerModel.
     */
    public static class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public ArrayList<TrackerData> data;

        public Response() {
            data = new ArrayList<>();
        }
    }

    public static class TrackerData {
        public String formatted_name;
        public String id;
        public String instructions;
        @SerializedName("is_ccm")
        public String isCCM;
        @SerializedName("is_rpm")
        public String isRPM;
        public String name;
        public GlobalTrackersModel.CCMFrequency frequency;
        @SerializedName("threshold")
        public ArrayList<GlobalTrackersModel.CCMThreshold> threshold;

        public TrackerData() {
            // These defaults give a newly built tracker a non-null frequency and an empty
            // threshold list.
            frequency = new GlobalTrackersModel.CCMFrequency();
            threshold = new ArrayList<>();

        }
    }
}
