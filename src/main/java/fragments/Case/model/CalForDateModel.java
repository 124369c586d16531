/*
 * Keeps a process-wide, lazily created holder for a calendar-for-date response: a code, a message
 * and a list of dates, each with its calendar entries. A caller swaps in a parsed response with
 * setList. Other code reads it through getInstance, and onClearData drops it so the next
 * getInstance builds a fresh, empty one.
 */
package fragments.Case.model;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class CalForDateModel implements ClearAllModelsListener {

    /**
     * The shared instance. getInstance creates it on demand, and setList or onClearData replace
     * it.
     */
    private static CalForDateModel _obj;

    public Response response;

    public CalForDateModel() {

        response = new Response();

        // Each construction registers the new object with BaseActivity's clear-data listeners,
        // including construction inside getInstance.
        BaseActivity.addClearDataListener(this);

    }

    public static CalForDateModel getInstance() {
        if (_obj == null) {
            _obj = new CalForDateModel();
        }

        return _obj;
    }

    /**
     * Replaces the shared instance with the given object rather than copying its list into the
     * current one.
     */
    public void setList(CalForDateModel calForDateModel) {

        _obj = calForDateModel;

    }

    @Override
    public boolean onClearData() {

        // Blanks code and message before dropping the reference, so any holder of the old object
        // sees them emptied.
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    /**
     * Reads the shared instance, not this one. A new Response has no data list, so the result
     * rests on ListUtil's check for a null list.
     */
    public boolean isDataValid() {

        return ListUtil.isValidArrayList(CalForDateModel.getInstance().response.data);
    }

    public class Response {

        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;

        public ArrayList<Data> data;
    }

    public class Data {

        @SerializedName("calendar")
        public ArrayList<ApptCalendar> apptCal;

        @SerializedName("appointment_date")
        public String appointmentDate;

        {
            // Every Data starts with an empty calendar list, so it can be iterated without a null
            // check.
            apptCal = new ArrayList<>();
        }
    }

}
