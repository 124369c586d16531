/*
 * Holds the upcoming appointments response as a lazily created shared instance. Each Data entry
 * joins one calendar event with the patient, the user and the initiator it involves, read from the
 * capitalised JSON keys given in SerializedName. getInstance builds an empty instance on first
 * use, setList replaces it, and onClearData discards it so the next access starts over. The
 * constructor registers every new instance for that clear.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class UpComingAppointmentsModel implements ClearAllModelsListener {

    private static UpComingAppointmentsModel _obj;
    public Response response;

    public UpComingAppointmentsModel() {
        response = new Response();
        BaseActivity.addClearDataListener(this);
    }

    public static UpComingAppointmentsModel getInstance() {
        if (_obj == null)
            _obj = new UpComingAppointmentsModel();

        return _obj;
    }

    public void setList(UpComingAppointmentsModel _obj) {
        UpComingAppointmentsModel._obj = _obj;

    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public static class Response {
        public String code;
        public String msg;
        public ArrayList<Data> data;

        public Response() {
            // An empty default list means a fresh instance has no appointments rather than null.
            data = new ArrayList<>();
        }
    }

    /**
     * The person who started the appointment. The JSON key jid is read into userjid.
     */
    public class InitiatedBy {
        public String facility;
        public String fname;
        public String id;
        public String lname;
        public String specialty;
        public String user_type;
        @SerializedName("jid")
        public String userjid;
        public String uuid;
    }

    public class User {
        public String fname;
        public String id;
        public String lname;
        public String specialty;
        public String user_type;
        public String uuid;
    }

    /**
     * All patient fields arrive as text, including age and the date of birth read from the key
     * DOB.
     */
    public class Patient {
        public String age;
        public String city;
        @SerializedName("DOB")
        public String dob;

        public String fname;
        public String id;
        public String lname;
        public String mrn;
        public String occupation;
        @SerializedName("phoneHome")
        public String phoneHome;
        public String pid;
        public String sex;
        public String state;
        public String street;
        public String uuid;
    }

    /**
     * The calendar event record. Every field, including dates, times and duration, is kept as the
     * raw string sent by the server.
     */
    public class OpenEmrPostCalendarEvent {
        public String confirm;
        public String current_status;
        public String initiated_by;
        public String pc_aid;
        public String pc_catid;
        public String pc_comments;
        public String pc_duration;
        public String pc_eid;
        public String pc_endDate;
        public String pc_endTime;
        public String pc_eventDate;
        public String pc_hometext;
        public String pc_initiated_by;
        public String pc_pid;
        public String pc_startTime;
        public String pc_time;
        public String pc_title;
    }

    public class Data {
        @SerializedName("OpenemrPostcalendarEvent")
        public OpenEmrPostCalendarEvent eventData;
        @SerializedName("Patient")
        public Patient patient;
        @SerializedName("User")
        public User user;
        @SerializedName("InitiatedBy")
        public InitiatedBy initiatedBy;


        /**
         * All four parts are pre-built, so a freshly created Data exposes non-null members whose
         * fields callers can read directly.
         */
        public Data() {
            eventData = new OpenEmrPostCalendarEvent();
            patient = new Patient();
            user = new User();
            initiatedBy = new InitiatedBy();

        }
    }
}
