/*
 * Holds, as a process-wide singleton, the server's answer on whether an appointment slot is
 * available. setList installs a parsed object, and BaseActivity's clear-data hook discards it.
 * isSlotAvailable unwraps the nested data, availability and success chain of the shared instance.
 */
package fragments.Calendar.models;

import activities.BaseActivity;

import java.io.Serializable;

import listener.ClearAllModelsListener;

public class AppointmentAvailabilityModel implements ClearAllModelsListener, Serializable {
    private static final long serialVersionUID = 1L;
    private static AppointmentAvailabilityModel _obj;
    public Response response = new Response();

    public AppointmentAvailabilityModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static AppointmentAvailabilityModel getInstance() {
        if (_obj == null) {
            _obj = new AppointmentAvailabilityModel();
        }
        return _obj;
    }

    public void setList(AppointmentAvailabilityModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    /**
     * A missing level, such as null data or null availability, yields false rather than an
     * exception; only an explicit success of true returns true.
     */
    public boolean isSlotAvailable() {
        return getInstance().response.data != null
                && getInstance().response.data.availability != null
                && getInstance().response.data.availability.success;
    }

    public class Response {
        public String code;
        public String msg;
        public Data data = new Data();
    }

    public static class Data {
        public Availability availability;
    }

    public static class Availability {
        public boolean success;
    }
}
