/*
 * Holds the result of a slot-availability check in a lazily created shared instance, mainly
 * whether the slot already has an appointment. setList installs a loaded response, and onClearData
 * blanks its code and message and releases it.
 */
package fragments.Calendar.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import models.BaseModel;

public class SlotAvailableModel extends BaseModel implements ClearAllModelsListener {
    private static SlotAvailableModel _obj;
    public Response response = new Response();

    public SlotAvailableModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static SlotAvailableModel getInstance() {
        if (_obj == null)
            _obj = new SlotAvailableModel();
        return _obj;
    }

    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    public void setList(SlotAvailableModel oppList) {
        _obj = oppList;
    }

    public class Data {
        public String message;

        @SerializedName("has_appointment")
        public boolean hasAppointment;
    }

    public class Response {
        public String code;
        public Data data;

        @SerializedName("msg")
        public String message;
    }

    /**
     * False whenever data is missing, so an unloaded response reads as having no appointment.
     */
    public boolean hasAppointment() {
        return isValidData() && getInstance().response.data.hasAppointment;
    }

    public boolean isValidData() {
        return (getInstance().response.data != null);
    }
}
