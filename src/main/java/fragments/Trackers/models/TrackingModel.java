/*
 * Models a tracking reply grouped by time slot, each slot holding the medications, trackers and
 * appointments due then, kept in one process-wide instance. getInstance creates the instance on
 * first use, setList swaps a whole reply in, and onClearData drops it so the next getInstance
 * starts empty. Field names follow the reply's keys, except msg, which Gson maps to message.
 */
package fragments.Trackers.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class TrackingModel implements Serializable, ClearAllModelsListener {
    private static final long serialVersionUID = 1L;

    public Response response = new Response();

    /**
     * Shared by every caller of getInstance and replaced, not merged, by setList.
     */
    private static TrackingModel instance = null;

    public static TrackingModel getInstance() {
        if (instance == null) {
            instance = new TrackingModel();
        }
        return instance;
    }

    @Override
    public boolean onClearData() {
        instance = null;
        return true;
    }

    /**
     * Stores obj itself as the shared instance; passing null has the same effect as onClearData.
     */
    public void setList(TrackingModel obj) {
        instance = obj;
    }

    /**
     * Inner, unlike the nested data classes, so each Response belongs to an enclosing model.
     */
    public class Response {
        public String code;

        @SerializedName("msg")
        public String message;

        public ArrayList<TrackerData> data = new ArrayList<>();
    }

    /**
     * One time slot; the three lists start empty rather than null whenever the object comes from
     * this constructor.
     */
    public static class TrackerData implements Serializable {
        private static final long serialVersionUID = 1L;

        public String time;

        public ArrayList<Medication> medications = new ArrayList<>();
        public ArrayList<Tracker> trackers = new ArrayList<>();
        public ArrayList<Appointment> appointments = new ArrayList<>();
    }

    /**
     * Declares no fields, so an appointment keeps none of the reply's data beyond its presence in
     * the list.
     */
    public static class Appointment implements Serializable {
        private static final long serialVersionUID = 1L;
    }

    public static class Tracker implements Serializable {
        private static final long serialVersionUID = 1L;

        public String id;
        public String required_time;
        public String date;
        public String object;
        public String object_id;
        public String status;
        public String logged_at;
        public String log_time;
        public String tracked;
        public String tracked_by;
        public String tracked_by_name;
        public String created;

        /**
         * Unlike the same fields in Medication, object_detail and details start null and need a
         * check before use.
         */
        public TrackerObjectDetails object_detail;

        /**
         * A list of MedicationDetails here, while Medication holds a single MedicationDetails
         * object.
         */
        public ArrayList<MedicationDetails> details;

        public String unit;

    }

    public static class TrackerObjectDetails implements Serializable {
        private static final long serialVersionUID = 1L;

        public String tracker_name;
        public String tracker_id;
        public String name;
        public String health_conditions;
        public String careteam_reminder_settings;
        public String tracker_unit;
        public String upcoming_track_time;
        public String patient_reminder_settings;
        public String datetime;
        public String pid;

        /**
         * Both lists start null when the reply omits them.
         */
        public ArrayList<TrackerDetails> details;
        public ArrayList<LastLoggedValues> latest_logged_value;

    }

    public static class TrackerDetails implements Serializable {
        public String title;
        public String value;
        public String ptv_id;
        public String value_id;
    }

    public static class LastLoggedValues implements Serializable {
        private static final long serialVersionUID = 1L;

        public String title;
        public String value;
    }

    public static class Medication implements Serializable {
        private static final long serialVersionUID = 1L;

        public String id;
        public String required_time;
        public String date;
        public String object;
        public String object_id;
        public String status;
        public String logged_at;
        public String log_time;
        public String tracked;
        public String tracked_by;
        public String tracked_by_name;
        public String created;

        /**
         * Both start as empty objects, so a medication whose reply lacks these keys still has
         * non-null details.
         */
        public MedicationObjectDetails object_detail = new MedicationObjectDetails();

        public MedicationDetails details = new MedicationDetails();
    }

    public static class MedicationObjectDetails implements Serializable {
        private static final long serialVersionUID = 1L;

        public String summary;
        public String name;
        public String dosage;
        public String form;

        public TrackInfo track_info = new TrackInfo();
    }

    public static class TrackInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        public String intime;
        public String tracked;
        public String dosage;
    }

    /**
     * Used as a single object by Medication and as a list element by Tracker.
     */
    public static class MedicationDetails implements Serializable {
        public String intime;
        public String tracked;
        public String dosage;
        public String comments;
        public String value;
    }
}
