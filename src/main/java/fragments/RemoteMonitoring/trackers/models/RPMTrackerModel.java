/*
 * Models the tracker definitions returned for remote monitoring and keeps them in a lazily created
 * shared object. A parsed response is stored with setList, and then isTrackerDataValid and
 * getTrackDataByName search that stored list. Both read the shared instance no matter which object
 * they are called on. A second shared object from getTrackerInstance is kept apart and is never
 * replaced by setList. Each TrackerData carries its frequency, thresholds and linked health
 * conditions, and clone copies it.
 */
package fragments.RemoteMonitoring.trackers.models;

import com.google.gson.annotations.SerializedName;

import fragments.CCM.problems.models.ProblemData;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class RPMTrackerModel implements ClearAllModelsListener {

    /**
     * Two independent singletons: instance is the one setList replaces and the lookups read, while
     * trackerInstance is only handed out by getTrackerInstance.
     */
    private static RPMTrackerModel instance, trackerInstance;
    public Response response = new Response();

    public static RPMTrackerModel getInstance() {
        if (instance == null) {
            instance = new RPMTrackerModel();
        }
        return instance;
    }

    public void setList(RPMTrackerModel obj) {
        instance = obj;
    }

    public boolean isTrackerDataValid() {
        return (getInstance().response != null && ListUtil.isValidArrayList(
                getInstance().response.trackerData));
    }

    public static RPMTrackerModel getTrackerInstance() {
        if (trackerInstance == null) {
            trackerInstance = new RPMTrackerModel();
        }
        return trackerInstance;
    }

    /**
     * Returns the first tracker whose name matches ignoring case, so "weight" finds "Weight". It
     * returns null when TextUtils rejects name or the stored list is empty. Each entry checked
     * before a match needs a non-null name, since equalsIgnoreCase is called on it.
     */
    public TrackerData getTrackDataByName(String name) {
        if (TextUtils.isValidValues(name) && getInstance().isTrackerDataValid()) {
            for (TrackerData data : getInstance().response.trackerData) {
                if (data.name.equalsIgnoreCase(name)) {
                    return data;
                }
            }
        }
        return null;
    }

    /**
     * Reports false and leaves both shared objects as they are.
     */
    @Override
    public boolean onClearData() {
        return false;
    }

    public class Response {
        @SerializedName("data")
        public ArrayList<TrackerData> trackerData = new ArrayList<>();
        public String code;
        @SerializedName("msg")
        public String message;
    }

    public static class TrackerData implements Serializable, Cloneable {
        @SerializedName("tracker_id")
        public String trackerId;
        public String id;
        public String name;
        public String description;
        public String instructions;
        public String notify;
        public String pid;
        @SerializedName("is_ccm")
        public String isCCM;
        @SerializedName("is_rpm")
        public String isRPM;
        public String created;
        public String updated;
        @SerializedName("created_by")
        public String createdBy;
        @SerializedName("updated_by")
        public String updatedBy;
        @SerializedName("created_by_name")
        public String createdByName;
        @SerializedName("updated_by_name")
        public String updatedByName;
        @SerializedName("start_datetime")
        public String startDateTime;
        public Frequency frequency = new Frequency();
        public String encounter;
        @SerializedName("default_days")
        public String defaultDays;
        @SerializedName("is_deleted")
        public boolean isDeleted;
        @SerializedName("threshold")
        public ArrayList<Threshold> thresholds = new ArrayList<>();
        @SerializedName("last_tracked")
        public String lastTracked;
        @SerializedName("for_rpm")
        public boolean forRpm;
        @SerializedName("health_conditions_objs")
        public ArrayList<ProblemData> associatedConditionsList = new ArrayList<>();


        /**
         * Object.clone makes a shallow copy, so the copy shares frequency, thresholds and
         * associatedConditionsList with the original, and changes made to those through either
         * object show in both.
         */
        @Override
        public TrackerData clone() {
            try {
                return (TrackerData) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static class Frequency {
        public String time;
        public String type;
    }

    public static class Threshold implements Serializable {
        public String title;
        public String max;
        public String min;
        public String unit;
    }

}
