/*
 * Holds care-plan data that the app loads from the server: medications, trackers, appointments,
 * events and barriers, each with nested records mapped from JSON through Gson's SerializedName
 * keys. Eight static slots each hold a separate CarePlanModel. Each slot has a lazy getter, a
 * setter that swaps in a parsed object, and in most cases a validity check on the one list it
 * serves. Every model built here registers with BaseActivity as a clear-data listener, and
 * onClearData empties all eight slots at once. The next getter call after a clear then returns a
 * fresh, empty model.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.CCM.problems.models.ProblemData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import listener.ClearAllModelsListener;

import util.utilities.Logger;
import util.utilities.listAdapterUtil.ListUtil;

public class CarePlanModel implements ClearAllModelsListener, Serializable {

    private static final long serialVersionUID = 1L;


    /**
     * Appears only inside CCMAppointment, where Gson fills it from the
     * "OpenemrPostcalendarCategory" object.
     */
    public static class CalendarEventCategory implements Serializable {
        private static final long serialVersionUID = 1L;
        @SerializedName("pc_catname")
        public String pc_catname;
    }


    /**
     * Each SerializedName key fixes the JSON name regardless of the Java field name, so for
     * example "pc_eventDate" lands in startDate and "pc_eid" in id. pc_catid has no annotation, so
     * it is matched by its own field name. Dates and times stay as the server's strings and are
     * not parsed here.
     */
    public static class CCMCalendarEvent implements Serializable {
        private static final long serialVersionUID = 1L;
        @SerializedName("pc_eid")
        public String id;
        public String pc_catid;
        @SerializedName("pc_time")
        public String pc_time;
        @SerializedName("current_status")
        public String current_status;
        @SerializedName("duration_formated")
        public String duration_formated;
        @SerializedName("health_conditions")
        public String health_conditions;
        @SerializedName("health_conditions_name")
        public String health_conditions_name;
        @SerializedName("initiated_by")
        public String initiated_by;
        /**
         * Arrives as text even though it is a count; callers must parse it before doing
         * arithmetic.
         */
        @SerializedName("no_external_guest")
        public String externalGuestCount;
        @SerializedName("updated_by")
        public String updated_by;
        @SerializedName("updated_by_name")
        public String updated_by_name;
        @SerializedName("updated")
        public String updated;
        @SerializedName("pc_title")
        public String title;
        @SerializedName("pc_eventDate")
        public String startDate;
        @SerializedName("pc_endDate")
        public String endDate;
        @SerializedName("pc_startTime_ampm")
        public String startTime;
        @SerializedName("pc_endTime_ampm")
        public String endTime;
        @SerializedName("facility_name")
        public String facilityName;
        @SerializedName("pc_facility")
        public String facility;

    }


    /**
     * Shared by CCMEvent and CCMTracker; both fields are kept as raw strings.
     */
    public static class CCMFrequency implements Serializable {
        private static final long serialVersionUID = 1L;
        public String time, type;
    }


    /**
     * A tracker can carry several of these in its threshold list; min and max are strings, so any
     * range comparison needs parsing first.
     */
    public static class CCMThreshold implements Serializable {

        private static final long serialVersionUID = 1L;
        public String max, min, title, unit;
    }

    /**
     * Plain holder with no SerializedName keys, so any JSON it is built from must use these exact
     * field names.
     */
    public static class CCMListModel implements Serializable {
        private static final long serialVersionUID = 1L;

        public int itemType;
        public String title;
        public String subtitle;
        public String updated_by;
        public String updated_date;
        public String prescribed_by;
        public String prescribed_date;
        public String condition_name;
    }

    public static class CCMEvent implements Serializable {

        private static final long serialVersionUID = 1L;
        public String id;
        public String pid;
        public String name;
        public String description;
        @SerializedName("health_conditions")
        public String healthConditions;
        public String last_tracked;
        public String event_date;
        public String reminder_date;
        public String updated;
        public String updated_by;
        public String created;
        public String created_by;
        public String active;
        @SerializedName("health_conditions_name")
        public String healthConditionsName;
        public String up_coming;
        public String reminder_settings;

        /**
         * The initializer means an event made through its constructor never has a null frequency
         * or health-condition list.
         */
        public CCMFrequency frequency = new CCMFrequency();
        @SerializedName("health_conditions_objs")
        public ArrayList<ProblemData> healthData = new ArrayList<>();

    }

    public static class LastValues implements Serializable {

        private static final long serialVersionUID = 1L;
        public String title;
        public String value;

    }

    public static class LatestLoggedValues implements Serializable {

        private static final long serialVersionUID = 1L;
        public String id;
        public String pid;
        public ArrayList<LastValues> value = new ArrayList<>();
        public String tracker_id;
        public String unit;
        public String datetime;
        public String created;

    }

    /**
     * Cloneable so a screen can work on a copy of a tracker; see clone for how much is actually
     * copied.
     */
    public static class CCMTracker implements Serializable, Cloneable {

        private static final long serialVersionUID = 1L;
        public String id;
        public String pid;
        public String tracker_id;
        @SerializedName("is_rpm")
        public String isRPM;

        @SerializedName("is_ccm")
        public String isCCM;

        @SerializedName("health_conditions_objs")
        public ArrayList<ProblemData> associatedConditionsList = new ArrayList<>();

        public String tracker_name;
        public String tracker_unit;
        public String formated_name;
        public String instructions;
        public String measure;
        public String upcoming_track_time;

        public CCMFrequency frequency = new CCMFrequency();
        public String created_by_name;
        public String updated_by_name;
        public String updated;
        public String created;
        /**
         * Has no initializer, unlike the lists above, so it is null whenever the server sends no
         * logged value.
         */
        public LatestLoggedValues latest_logged_value;
        public String patient_reminder_settings;
        public String health_conditions;
        public String health_conditions_name;
        public ArrayList<CCMThreshold> threshold = new ArrayList<>();

        /**
         * Object.clone gives a shallow copy: strings are shared harmlessly, but
         * associatedConditionsList, frequency, threshold and latest_logged_value are the same
         * objects in both trackers. Adding a threshold to the copy therefore also adds it to the
         * original.
         */
        @Override
        public CCMTracker clone() {
            CCMTracker o = null;
            try {
                o = (CCMTracker) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(e);
            }
            return o;
        }
    }

    /**
     * A non-static inner class, so every medication holds a hidden reference to an enclosing
     * CarePlanModel and cannot be created without one.
     */
    public class CCMMedication implements Serializable {

        private static final long serialVersionUID = 1L;
        public String id;
        public String drug;
        public String unit;
        public String route_id;
        public String route;
        public String dosage;
        public String frequency_id;
        public String frequency;
        public String start_date;
        public String end_date;
        public String prn;
        public String health_conditions;
        public String health_conditions_name;
        public String comments;
        public String provider_name;
        public String unit_id;
        public String summary;
        public String drug_info_erx;
        public String created;
        public String updated_datetime;
        public String updated_by_name;
        /**
         * The JSON key "date_added" fills prescribed_date.
         */
        @SerializedName("date_added")
        public String prescribed_date;
    }

    /**
     * The only nested record here without a serialVersionUID field.
     */
    public static class CCMBarriers implements Serializable {

        public String id;
        public String pid;
        public String encounter;
        @SerializedName("title")
        public String barrierTitle;
        @SerializedName("user_id")
        public String userId;
        public String created;
        public String created_by;
        public String updated;
        public String updated_by;
        @SerializedName("health_conditions")
        public String healthConditions;
        @SerializedName("health_conditions_name")
        public String healthConditionsName;
        @SerializedName("linked_with_awv")
        public String linkedWithAwv;
        @SerializedName("health_conditions_objs")
        public ArrayList<ProblemData> associatedConditions = new ArrayList<>();
    }

    public class CCMAppointmentProvider implements Serializable {

        private static final long serialVersionUID = 1L;
        public String id;
        public String user_type;
        public String fname;
        public String lname;
        public String title;
        public String email;
        public String specialty;
    }

    /**
     * Groups the four server objects that make up one appointment: the patient, the calendar
     * event, the provider user and the event category. Each object is filled from its capitalized
     * JSON key.
     */
    public class CCMAppointment implements Serializable {
        private static final long serialVersionUID = 1L;


        @SerializedName("Patient")
        public Patient patient = new Patient();

        @SerializedName("OpenemrPostcalendarEvent")
        public CCMCalendarEvent eventInfo = new CCMCalendarEvent();

        @SerializedName("User")
        public CCMAppointmentProvider provider = new CCMAppointmentProvider();

        @SerializedName("OpenemrPostcalendarCategory")
        public CalendarEventCategory eventCategory = new CalendarEventCategory();
    }


    /**
     * Eight independent slots, one per care-plan section. Each is written by its own setter, read
     * through its own getter and nulled only by onClearData.
     */
    private static CarePlanModel instance;
    private static CarePlanModel goalInstance;
    private static CarePlanModel medicationInstance;
    private static CarePlanModel guidelineInstance;
    private static CarePlanModel appointmentInstance;
    private static CarePlanModel eventInstance;
    private static CarePlanModel barriersInstance;
    private static CarePlanModel trackerInstance;
    /**
     * None of the setters in this class set this flag, unlike setList in the other models.
     */
    public boolean isServiceDataLoaded;
    public Response response = new Response();

    /**
     * Each construction adds this model to BaseActivity's clear-data listeners. A model built by a
     * getter after a clear is therefore registered again.
     */
    private CarePlanModel() {
        BaseActivity.addClearDataListener(this);
    }


    /**
     * Lazy creation: the first call builds an empty model, and later calls return the same object
     * until a setter replaces it or onClearData drops it.
     */
    public static CarePlanModel getInstance() {
        if (instance == null) {
            instance = new CarePlanModel();
        }
        return instance;
    }

    public static CarePlanModel getGoalInstance() {
        if (goalInstance == null) {
            goalInstance = new CarePlanModel();
        }
        return goalInstance;
    }

    public static CarePlanModel getMedicationInstance() {
        if (medicationInstance == null) {
            medicationInstance = new CarePlanModel();
        }
        return medicationInstance;
    }

    public static CarePlanModel getGuidelineInstance() {
        if (guidelineInstance == null) {
            guidelineInstance = new CarePlanModel();
        }
        return guidelineInstance;
    }

    public static CarePlanModel getAppointmentInstance() {
        if (appointmentInstance == null) {
            appointmentInstance = new CarePlanModel();
        }
        return appointmentInstance;
    }

    public static CarePlanModel getTrackerInstance() {
        if (trackerInstance == null) {
            trackerInstance = new CarePlanModel();
        }
        return trackerInstance;
    }

    public static CarePlanModel getEventInstance() {
        if (eventInstance == null) {
            eventInstance = new CarePlanModel();
        }
        return eventInstance;
    }

    public static CarePlanModel getBarriersInstance() {
        if (barriersInstance == null) {
            barriersInstance = new CarePlanModel();
        }
        return barriersInstance;
    }


    /**
     * All slots share this one shape. Each validity check looks at a single list in its own slot,
     * for example the tracker slot's trackers list.
     */
    public class CarePlanData {

        public ArrayList<CCMMedication> medication = new ArrayList<>();
        public ArrayList<CCMTracker> trackers = new ArrayList<>();
        public ArrayList<CCMAppointment> appointments = new ArrayList<>();
        /**
         * The JSON key is singular ("event") while the field is plural.
         */
        @SerializedName("event")
        public ArrayList<CCMEvent> events = new ArrayList<>();
        public ArrayList<CCMBarriers> barriers = new ArrayList<>();
    }

    /**
     * Mirrors the server envelope: a code, a message under "msg", and the data payload.
     */
    public class Response {
        public CarePlanData data = new CarePlanData();
        public String code;
        @SerializedName("msg")
        public String message;

    }

    /**
     * Works on the static slots, not on this object, so the call from any one registered instance
     * resets all eight sections at once.
     */
    @Override
    public boolean onClearData() {
        instance = null;
        goalInstance = null;
        medicationInstance = null;
        guidelineInstance = null;
        appointmentInstance = null;
        trackerInstance = null;
        eventInstance = null;
        barriersInstance = null;
        return true;
    }

    /**
     * An instance method that writes static state: whichever model it is called on, the shared
     * main slot now points at obj.
     */
    public void setList(CarePlanModel obj) {
        instance = obj;
    }

    /**
     * Like setList, these setters write only their own slot and leave isServiceDataLoaded
     * untouched.
     */
    public void setMedicationList(CarePlanModel obj) {
        medicationInstance = obj;
    }

    public void setGoalList(CarePlanModel obj) {
        goalInstance = obj;
    }

    public void setGuidelineList(CarePlanModel obj) {
        guidelineInstance = obj;
    }

    public void setAppointmentList(CarePlanModel obj) {
        appointmentInstance = obj;
    }

    public void setTrackerList(CarePlanModel obj) {
        trackerInstance = obj;
    }

    public void setEventList(CarePlanModel obj) {
        eventInstance = obj;
    }

    public void setBarriersList(CarePlanModel obj) {
        barriersInstance = obj;
    }


    /**
     * Goes through the getter rather than this, so it checks the shared appointment slot, which
     * the getter creates if it is null. The data null check covers a payload that parsed to null.
     */
    public boolean isAppointmentDataValid() {
        return (getAppointmentInstance().response.data != null && ListUtil.isValidList(getAppointmentInstance().response.data.appointments));
    }

    public boolean isTrackerDataValid() {
        return (getTrackerInstance().response.data != null && ListUtil.isValidList(getTrackerInstance().response.data.trackers));
    }

    /**
     * Removes at most one event, the first whose id matches ignoring case, from the shared event
     * slot. A null or empty id does nothing. An event with a null id never matches, because
     * equalsIgnoreCase(null) is false. The slot's response.data must be non-null here.
     */
    public void removeEventById(String id) {
        if (id != null && !id.isEmpty()) {
            Logger.log("event List Size :: " + getEventInstance().response.data.events.size());
            Iterator<CCMEvent> iterator = getEventInstance().response.data.events.iterator();
            while (iterator.hasNext()) {
                CCMEvent event = iterator.next();
                if (id.equalsIgnoreCase(event.id)) {
                    // The removal goes through the list, not the iterator, so the break that
                    // follows is required. Advancing the iterator after this structural change
                    // would throw ConcurrentModificationException.
                    getEventInstance().response.data.events.remove(event);
                    break;
                }
            }
        }
    }

    /**
     * Same single-removal rule as removeEventById, applied to the shared barriers slot.
     */
    public void removeBarrierById(String id) {
        if (id != null && !id.isEmpty()) {
            Logger.log("barrier List Size :: " + getBarriersInstance().response.data.barriers.size());
            Iterator<CCMBarriers> iterator = getBarriersInstance().response.data.barriers.iterator();
            while (iterator.hasNext()) {
                CCMBarriers barrier = iterator.next();
                if (id.equalsIgnoreCase(barrier.id)) {
                    // As with events, the following break keeps the iterator from advancing after
                    // the list was changed behind it.
                    getBarriersInstance().response.data.barriers.remove(barrier);
                    break;
                }
            }
        }
    }

    /**
     * Like the other checks, this reads the shared slot through its getter, so the result does not
     * depend on which instance it is called on.
     */
    public boolean isEventsDataValid() {
        return (getEventInstance().response.data != null && ListUtil.isValidList(getEventInstance().response.data.events));
    }

    public boolean isBarriersDataValid() {
        return (getBarriersInstance().response.data != null && ListUtil.isValidList(getBarriersInstance().response.data.barriers));
    }

    public boolean isMedicationDataValid() {
        return (getMedicationInstance().response.data != null && ListUtil.isValidList(getMedicationInstance().response.data.medication));

    }

}
