/*
 * Holds the patient tracker readings returned by the server as one process-wide object. The object
 * has a response with a code, a message and a list of trackers. Each tracker carries its recorded
 * values, and a value may carry an attachment. Callers read the shared object through getInstance
 * and replace it whole with setList after parsing a new response. The @SerializedName annotations
 * tie fields to the JSON keys Gson reads.
 */
package fragments.RemoteMonitoring.trackers.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import util.utilities.listAdapterUtil.ListUtil;

public class PatientTrackerDataModel {

    /**
     * Created lazily by getInstance and overwritten by setList, so any caller that kept an older
     * reference keeps seeing the older data.
     */
    private static PatientTrackerDataModel instance;
    public Response response = new Response();

    public static PatientTrackerDataModel getInstance() {
        if (instance == null) {
            instance = new PatientTrackerDataModel();
        }
        return instance;
    }

    public void setList(PatientTrackerDataModel obj) {
        instance = obj;
    }

    /**
     * Checks the shared instance rather than the receiver, so calling it on a detached copy still
     * reports on whatever setList last stored.
     */
    public boolean isTrackersDataValid() {
        return (ListUtil.isValidArrayList(getInstance().response.trackersDataList));
    }

    public class Response {
        public String code;
        public String message;

        @SerializedName("data")
        public ArrayList<Data> trackersDataList = new ArrayList<>();
    }


    public class Data {
        @SerializedName("tracker_id")
        public String trackerId;
        public String name;
        public String description;
        public ArrayList<Value> values = new ArrayList<>();
        public boolean noRecordObj;
    }

    public static class Value {
        @SerializedName("added_by_user")
        public String addedByUser;

        @SerializedName("title")
        public String title;
        public boolean isSelected;

        @SerializedName("tracker_id")
        public String trackerId;
        @SerializedName("color")
        public String color;

        public String id;

        @SerializedName("value")
        public String value;

        public String source;

        @SerializedName("time_ago_in_words")
        public String timeAgoInWords;

        @SerializedName("observation_id")
        public String observationId;

        @SerializedName("effective_datetime")
        public String effectiveDatetime;

        @SerializedName("reviewed")
        public String reviewed;

        @SerializedName("reviewed_by")
        public String reviewedBy;

        public String noRecordMsg = "";
        public boolean noRecordObj;
        public Attachment attachment;

    }

    public class Attachment {
        public String path;
        public String title;
        @SerializedName("attachment_id")
        public String attachmentId;

    }
}
