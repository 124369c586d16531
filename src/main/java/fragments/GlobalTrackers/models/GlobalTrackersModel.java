/*
 * Models a server reply listing trackers, kept as one shared instance that the private constructor
 * registers with BaseActivity, so a clear-data pass drops it. The reply nests the trackers under
 * data. Each tracker carries its frequency, thresholds, linked problem conditions and latest
 * logged reading as nested serializable classes. setList installs another reply object, and
 * isValidTrackersList judges whichever instance is current.
 */
package fragments.GlobalTrackers.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.CCM.problems.models.ProblemData;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class GlobalTrackersModel implements ClearAllModelsListener, Serializable {

    private GlobalTrackersModel() {
        BaseActivity.addClearDataListener(this);
    }

    private static GlobalTrackersModel instance = null;

    private static final long serialVersionUID = 1;

    public static GlobalTrackersModel getInstance() {
        if (instance == null) {
            instance = new GlobalTrackersModel();
        }
        return instance;
    }

    public Response response = new Response();

    public class Response {
        public String code;
        
        @SerializedName("msg")
        public String message;
        public CarePlanData data = new CarePlanData();
    }

    public static class CarePlanData {
        public ArrayList<Trackers> trackers = new ArrayList<>();
    }

    @Override
    public boolean onClearData() {
        instance = null;
        return true;
    }

    public void setList(GlobalTrackersModel obj) {
        instance = obj;
    }

    public boolean isValidTrackersList() {
        // Checks data for null first, because a reply whose data is JSON null overwrites the
        // default object. It then asks ListUtil.isValidList about the trackers list.
        return !(getInstance().response.data == null || !ListUtil.isValidList(getInstance().response.data.trackers));
    }

    public static class LastValues implements Serializable {
        private static final long serialVersionUID = 1;

        public String title;
        public String value;
    }

    public static class LatestLoggedValues implements Serializable {
        private static final long serialVersionUID = 1;

        public String id;
        /**
         * Holds the title-value pairs recorded in one logged entry.
         */
        public ArrayList<LastValues> value = new ArrayList<>();
        public String pid;
        public String tracker_id;
        public String created;
        public String unit;
        public String datetime;
    }

    public static class CCMThreshold implements Serializable {
        private static final long serialVersionUID = 1;

        /**
         * Bounds are kept as strings exactly as received, so callers must parse them before
         * comparing.
         */
        public String max;
        public String min;
        public String title;
        public String unit;
    }

    public static class CCMFrequency implements Serializable {
        private static final long serialVersionUID = 1;

        public String time;
        public String type;
    }

    public static class Trackers implements Serializable, Cloneable {
        private static final long serialVersionUID = 1;
        public String id;
        public String pid;

        
        /**
         * The JSON name field is stored in slug. The is_ccm and is_rpm flags arrive as strings
         * rather than booleans.
         */
        @SerializedName("name")
        public String slug;
        
        @SerializedName("is_ccm")
        public String isCCM;

        
        @SerializedName("is_rpm")
        public String isRPM;
        public String health_conditions;
        public String updated_by_name;
        public String tracker_unit;
        public String description;
        public String notify;
        public String instructions;
        public String formated_name;
        public String updated;
        public String created;
        public String type;
        public String tracker_id;
        public CCMFrequency frequency = new CCMFrequency();
        public ArrayList<CCMThreshold> threshold = new ArrayList<>();

        @SerializedName("health_conditions_objs")
        public ArrayList<ProblemData> associatedConditionsList = new ArrayList<>();
        public LatestLoggedValues latest_logged_value;

        /**
         * Shallow copy from Object.clone. The frequency, threshold list, condition list and latest
         * value stay shared with the original, so editing them through the copy changes both.
         */
        @Override
        public Trackers clone() {
            try {
                return (Trackers) super.clone();
            } catch (CloneNotSupportedException e) {
                // Not expected in practice, because Trackers implements Cloneable. The exception
                // is wrapped so callers need not catch a checked exception.
                throw new RuntimeException(e);
            }
        }
    }

}
