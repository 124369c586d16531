/*
 * Holds the appointment category list in one shared instance, where each entry wraps a category id
 * and name under its own JSON key. getInstance creates it lazily, setList replaces it and
 * onClearData drops it.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class GetCategoryAppointmentModel implements ClearAllModelsListener {
    private static GetCategoryAppointmentModel _obj;
    public Response response = new Response();

    public GetCategoryAppointmentModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static GetCategoryAppointmentModel getInstance() {
        if (_obj == null) {
            _obj = new GetCategoryAppointmentModel();
        }
        return _obj;
    }

    public void setList(GetCategoryAppointmentModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public class Response {
        public String code;

        public String msg;
        @SerializedName("data")
        public ArrayList<Data> data = new ArrayList<>();

    }

    public class Data {
        @SerializedName("OpenemrPostcalendarCategory")
        public CalendarEventCategory getEventCategory = new CalendarEventCategory();
    }

    public class CalendarEventCategory{
        @SerializedName("pc_catid")
        public String pc_catid;

        @SerializedName("pc_catname")
        public String pc_catname;
    }

    public boolean isValidData() {
        // True only when the shared list exists and is not empty.
        return getInstance().response.data != null
                && !getInstance().response.data.isEmpty();
    }
}
