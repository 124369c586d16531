/*
 * Caches a service's calendar-event list in a lazily created shared instance. setList installs a
 * loaded response object and marks it loaded. isValidData checks whichever instance is current.
 * onClearData drops the instance, so the next getInstance starts from an empty Response.
 */
package fragments.Calendar.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class AppointmentModel implements ClearAllModelsListener {
    public Response response = new Response();
    public boolean isServiceDataLoaded;
    private static AppointmentModel _obj;

    /**
     * Registers with BaseActivity's clear-data broadcast so that onClearData can reset the shared
     * instance.
     */
    public AppointmentModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static AppointmentModel getInstance() {
        if (_obj == null)
            _obj = new AppointmentModel();
        return _obj;
    }

    public class Response {
        public String code;
        @SerializedName("data")
        public ArrayList<CalendarEvent> data;
        public String msg;
    }

    public void setList(AppointmentModel oppList) {
        _obj = oppList;
        oppList.isServiceDataLoaded = true;
    }

    /**
     * Reads the shared instance through getInstance, not necessarily this object.
     */
    public boolean isValidData() {
        return ListUtil.isValidList(getInstance().response.data);
    }

    /**
     * One event entry as read from JSON; apptDate comes from the appt_date key.
     */
    public class CalendarEvent {
        public String counter;

        @SerializedName("appt_date")
        public String apptDate;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

}
