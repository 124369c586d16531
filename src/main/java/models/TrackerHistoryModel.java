/*
 * Holds tracker observation history as a lazily created shared instance. Each HistoryData is one
 * recorded observation with its list of Values. getInstance builds an empty instance on first use,
 * setList swaps in a loaded one, and onClearData nulls it so the next access builds a fresh, empty
 * instance.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class TrackerHistoryModel implements Serializable, ClearAllModelsListener {

    private static TrackerHistoryModel instance;
    private static final long serialVersionUID = 1L;
    public Response response;


    public TrackerHistoryModel() {
        // The constructor only creates the response. It does not register with BaseActivity's
        // clear-data listeners.
        response = new Response();
    }

    public static TrackerHistoryModel getInstance() {
        if (instance == null)
            instance = new TrackerHistoryModel();

        return instance;
    }

    @Override
    public boolean onClearData() {
        instance = null;
        return true;
    }

    public void setList(TrackerHistoryModel _obj) {
        instance = _obj;
    }

    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public ArrayList<HistoryData> data;

        public Response() {
            // Starting with an empty list means a new instance reads as having no history rather
            // than null.
            data = new ArrayList<>();
        }

    }

    /**
     * One entry of an observation's value list, holding its identifiers and title alongside the
     * value, all as text.
     */
    public static class Values {
        public String ptv_id;
        public String title;
        public String value;
        public String value_id;


    }

    public static class HistoryData implements Serializable {
        public String code;
        public String effective_datetime;
        public String id;
        @SerializedName("observation_formated_name")
        public String observationFormattedName;
        public String observation_name;
        public String patient_instructions;
        public String pid;
        public String status;
        public String system;
        public ArrayList<Values> value;
        public String unit;

        public HistoryData() {
            // Each observation starts with an empty value list, so iterating it needs no null
            // check on a freshly built object.
            value = new ArrayList<>();
        }

    }
}
