/*
 * Holds the trackers list reply as a serializable, Gson-mapped model kept in one process-wide
 * instance. The fragment swaps a reply model into place with setList, tests it with isValidData
 * and lists response.data. onClearData drops the instance so the next getInstance starts empty.
 * The nested classes mirror the reply: each tracker has a frequency, thresholds and a last tracked
 * entry whose readings are a list of values.
 */
package fragments.Trackers.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class PatientTrackerModel implements Serializable, ClearAllModelsListener {

    private static final long serialVersionUID = 1L;

    public Response response = new Response();

    /**
     * Created lazily by getInstance, replaced wholesale by setList and dropped by onClearData.
     */
    private static PatientTrackerModel instance = null;

    public static PatientTrackerModel getInstance() {
        if (instance == null) {
            instance = new PatientTrackerModel();
        }
        return instance;
    }

    @Override
    public boolean onClearData() {
        instance = null;
        return true;
    }

    /**
     * Makes obj itself the shared instance instead of copying into this object, so anyone holding
     * the old instance keeps the old data; passing null just makes the next getInstance build an
     * empty model.
     */
    public void setList(PatientTrackerModel obj) {
        instance = obj;
    }

    /**
     * Tests the current shared instance, not this object, so it reflects the latest setList
     * whichever instance it is called on; null and empty data both count as invalid.
     */
    public boolean isValidData() {
        return getInstance().response.data != null
                && !getInstance().response.data.isEmpty();
    }

    /**
     * Inner rather than static, so each Response belongs to an enclosing model.
     */
    public class Response implements Serializable {

        private static final long serialVersionUID = 1L;

        public String code;

        @SerializedName("msg")
        public String message;

        /**
         * Starts empty, but a reply carrying null here leaves it null, which isValidData checks
         * for.
         */
        public ArrayList<TrackerData> data = new ArrayList<>();
    }

    public static class TrackerData implements Serializable {

        private static final long serialVersionUID = 1L;

        public String id;
        public String name;
        public String description;
        public String formatted_name;
        public String unit;

        public CDMFrequency frequency = new CDMFrequency();

        public String upcoming_track_time;

        @SerializedName("threshold")
        public ArrayList<Threshold> threshold = new ArrayList<>();

        /**
         * The fragment hides the date when this is null and otherwise shows its time and values.
         */
        @SerializedName("last_tracked")
        public LastTracked lastTracked = new LastTracked();
    }

    public static class CDMFrequency implements Serializable {

        private static final long serialVersionUID = 1L;

        public String time;
        public String type;
    }

    public static class Threshold implements Serializable {

        private static final long serialVersionUID = 1L;

        public String min;
        public String max;
        public String unit;
        public String title;
    }

    public static class LastTracked implements Serializable {

        private static final long serialVersionUID = 1L;

        public String id;
        public String system;
        public String code;
        public String patient_instructions;
        public String effective_datetime;
        public String pid;
        public String status;
        /**
         * A reading may hold several values; the fragment joins them with "/".
         */
        public ArrayList<Value> value = new ArrayList<>();
    }

    public static class Value implements Serializable {

        private static final long serialVersionUID = 1L;

        public String value_id;
        public String value;
        public String title;
    }
}
