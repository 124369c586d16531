/*
 * Holds one shared, lazily created copy of a parsed activity-feed response whose data list carries
 * entries that bundle a feed record, message, event, procedure order, order, note and observation
 * values. Callers reach the copy through getInstance, replace it with setList, or merge more
 * entries into it with appendList. The constructor hands each new instance to
 * BaseActivity.addClearDataListener, and onClearData drops the shared copy so the next getInstance
 * builds an empty one. The instance methods work on the static shared copy rather than on the
 * object they are called on.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import models.Labs.LabOrder;

import util.utilities.listAdapterUtil.ListUtil;

public class ActivityFeedModel implements ClearAllModelsListener {

    /**
     * Parsed payload; starts with an empty data list so a fresh instance can be read without null
     * checks.
     */
    public Response response = new Response();
    /**
     * Shared copy read and replaced by getInstance, setList, appendList, onClearData and
     * isDataValid.
     */
    private static ActivityFeedModel _obj;

    /**
     * Private, so only getInstance creates instances inside this class; each new one registers
     * itself for clear-data callbacks.
     */
    private ActivityFeedModel() {
        BaseActivity.addClearDataListener(this);
    }

    /**
     * Builds the shared copy on first use and returns the same one until onClearData or setList
     * replaces it.
     */
    public static ActivityFeedModel getInstance() {
        if (_obj == null) {
            _obj = new ActivityFeedModel();
        }
        return _obj;
    }

    /**
     * Empties the old shared copy's data list before swapping, so anyone still holding that old
     * object sees no entries; passing null makes the next getInstance build a fresh copy.
     */
    public void setList(ActivityFeedModel obj) {
        _obj.response.data.clear();
        _obj = obj;
    }

    /**
     * Adds each entry of obj that contains does not find in the shared list; Data does not
     * override equals, so only the very same object counts as present, e.g. shared [a, b] merged
     * with [b, c] gives [a, b, c] when b is one object, but four entries when the two b entries
     * are separate objects.
     */
    public void appendList(ActivityFeedModel obj) {
        for (ActivityFeedModel.Data data : obj.response.data) {
            if (!_obj.response.data.contains(data))
                _obj.response.data.add(data);
        }
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    /**
     * Checks the shared copy, not this object, and creates an empty one through getInstance if
     * none exists.
     */
    public boolean isDataValid() {
        ActivityFeedModel activityFeedModel = ActivityFeedModel.getInstance();
        return ListUtil.isValidList(activityFeedModel.response.data);
    }

    /**
     * File metadata for an activity entry; the JSON key mime_type maps to mimeType.
     */
    public static class ActivityAttachment {
        public String size;
        public String hash;
        public String duration;
        public String title;
        @SerializedName("mime_type")
        public String mimeType;
        public String uuid;

    }

    /**
     * Core activity record; attachments starts as an empty list, so iteration works even when the
     * JSON omits it.
     */
    public static class ActivityFeed {
        public String pid;
        public String patient_name;
        public String object_id;
        public String created;
        public String object;
        public String object_action;
        public String provider_id;
        public String provider_name;
        public String id;
        @SerializedName("is_shared")
        public String isShared;
        @SerializedName("shared_date")
        public String sharedDate;
        @SerializedName("object_data")
        public String objectData;
        public ArrayList<ActivityAttachment> attachments = new ArrayList<>();
    }

    public static class PatientProgressNotes {
        public String pid;
        public String id;
        public String parent_id;
        public String note;
        public String note_type;
        public String encounter;
        public String type;
        public String note_type_id;
    }

    public static class CareTeam {
        @SerializedName("primary_nurse")
        public PrimaryNurse primaryNurse = new PrimaryNurse();
        @SerializedName("primary_doctor")
        public PrimaryDoctor primaryDoctor = new PrimaryDoctor();
    }

    public static class PrimaryDoctor {
        public String name;
        public String id;
        public String specialty;
    }

    public static class PrimaryNurse {
        public String name;
        public String specialty;
        public String id;
    }

    /**
     * Serializable, so a message can be passed whole where Java serialization is used; attachments
     * come from the JSON key MessageAttachment.
     */
    public static class Message implements Serializable {
        public String pid;
        public String id;
        public String sender_id;
        public String sender_name;
        public String body;
        public String deleted;
        public String created;
        public String encounter;
        public String message_type;

        @SerializedName("MessageAttachment")
        public ArrayList<MessageAttachment> attachment = new ArrayList<>();
    }

    public static class MessageAttachment {
        public String file;
        public String type;
        public String play_length;
        public String object_id;
        public String mimeType;
        public String id;
        public String pnotes_id;
    }

    /**
     * Non-static inner class, unlike most siblings, so each instance is tied to an enclosing
     * ActivityFeedModel; both parts start non-null.
     */
    public class Event {
        @SerializedName("OpenemrPostcalendarEvent")
        public OpenEMRPostCalendarEvent calendarEvevent = new OpenEMRPostCalendarEvent();
        @SerializedName("User")
        public User user = new User();
    }

    public static class OpenEMRPostCalendarEvent {
        public String pc_duration;
        public String pc_endDate;
        public String pc_eventDate;
        public String pc_location;
        public String pc_time;
        public String pc_startTime;
        public String pc_title;
    }

    public static class VitalObservation {
        public String status;
        public String unit;
        public String datetime;
        public String value_text;
        public String created;
        public String value;
        public String id;
    }

    public static class Order {
        public String additional_instructions;
        public String administration_instruction;
        public String calculation_number;
        public String calculation_type;
        public String comments;
        public String created_at;
        public String drug_frequency_id;
        public String duration;
        public String duration_unit;
        public String end_time;
        public String id;
        public String order_class_id;
        public String pid;
        public String provider_id;
        public String questions;
        public String reminder_settings;
        public String signed_required_by;
        public String signed_required;
        public String start_time;
        public String unit;
        public String status;
        public String route;
        public String signed_datetime;
        public String is_signed;
        public String priority;
        public String dosage;
        public String entity;
        public String entity_id;
        public String title;
        public String summary;
        public String starting_time;
        public String phase_of_care_id;
    }

    public static class User {
        public String uuid;
        public String fname;
        public String user_type;
        public String lname;
    }

    /**
     * One feed entry; every sub-object starts created, so a fresh Data never holds null parts, and
     * each is filled from the JSON key named on it.
     */
    public class Data {

        @SerializedName("ActivityFeed")
        public ActivityFeedModel.ActivityFeed activityFeed = new ActivityFeedModel.ActivityFeed();
        @SerializedName("Message")
        public ActivityFeedModel.Message message = new ActivityFeedModel.Message();
        @SerializedName("Event")
        public ActivityFeedModel.Event event = new ActivityFeedModel.Event();
        @SerializedName("ProcedureOrder")
        public LabOrder procedureOrder = new LabOrder();
        @SerializedName("Order")
        public Order order = new Order();
        @SerializedName("Note")
        public PatientProgressNotes notes = new PatientProgressNotes();
        /**
         * Observation values arrive as a list under ObservationValue, so one entry may carry
         * several readings.
         */
        @SerializedName("ObservationValue")
        public ArrayList<VitalObservation> vitalObservations = new ArrayList<>();
    }

    /**
     * Top-level payload; the JSON keys msg and code map to message and code, and data holds the
     * feed entries.
     */
    public class Response {
        public Meta meta = new Meta();
        @SerializedName("data")
        public ArrayList<ActivityFeedModel.Data> data = new ArrayList<>();
        @SerializedName("msg")
        public String message;
        @SerializedName("code")
        public String code;
    }
}
