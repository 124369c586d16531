/*
 * Caches one appointment detail response as a process-wide singleton whose data is a full
 * Appointment. Construction registers the instance with BaseActivity's clear-data listeners,
 * onClearData drops the shared instance, and setList installs a parsed one. The validity checks
 * read the shared instance, not the receiver. Nested classes describe other payload shapes, such
 * as initiator, user and guest records.
 */
package fragments.Calendar.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import models.Patient;

import util.utilities.listAdapterUtil.ListUtil;

public class AppointmentDetailModel implements ClearAllModelsListener {
    private static AppointmentDetailModel _obj;
    public Response response = new Response();
    public AppointmentDetailModel(){
        BaseActivity.addClearDataListener(this);
    }

    public static AppointmentDetailModel getInstance() {
        if (_obj == null) {
            _obj = new AppointmentDetailModel();
        }
        return _obj;
    }
    public void setList(AppointmentDetailModel obj){
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public boolean isValidData(){
        return getInstance().response.data != null;
    }

    /**
     * Requires data and a valid providers list, which Appointment.getProvider also needs to return
     * a real provider instead of an empty one.
     */
    public boolean isValidProviderData(){
        return isValidData() && ListUtil.isValidArrayList(getInstance().response.data.providers);
    }

    public static class Response {
        public String code;
        public String msg;
        @SerializedName("data")
        public Appointment data = new Appointment();
    }

    /**
     * Groups the patient, the calendar event, the initiator and the user under capitalised JSON
     * keys. Each part starts as an empty object, so keys missing from the JSON leave those
     * defaults instead of null.
     */
    public static class AppointmentData {
        @SerializedName("external_guest")
        public String externalGuests;
        @SerializedName("Patient")
        public Patient patient = new Patient();
        @SerializedName("OpenemrPostcalendarEvent")
        public Appointment eventInfo = new Appointment();
        @SerializedName("InitiatedBy")
        public InitiatedBy initiated = new InitiatedBy();
        @SerializedName("User")
        public AppointmentUser user = new AppointmentUser();
    }
    public  static  class InitiatedBy {
        public String id;
        @SerializedName("fname")
        public String firstName;
        @SerializedName("lname")
        public String lastName;
        public String specialty;
        @SerializedName("jid")
        public String callingId;
        public String facility;
    }

    public static class User {
        @SerializedName("jid")
        public String callingId;
        public String id;
        @SerializedName("fname")
        public String firstName;
        @SerializedName("lname")
        public String lastName;
        @SerializedName("specialty")
        public String specialty;
    }
    public class Guest {
        @SerializedName("jid")
        public String callingId;
        public String username;
        public String password;
        public String email;
    }
}
