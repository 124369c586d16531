/*
 * Keeps one shared scheduled-appointment detail response for the whole process; its data is an
 * OakMedAppointment. Every constructed instance registers itself with BaseActivity's clear-data
 * listeners. onClearData drops the shared instance so the next getInstance builds an empty one,
 * and setList replaces it with a parsed object.
 */
package fragments.Calendar.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.Calendar.oakmed.models.OakMedAppointment;

import listener.ClearAllModelsListener;

public class AppointSchDetailModel implements ClearAllModelsListener{
    private static AppointSchDetailModel _obj;
    public Response response = new Response();
    public AppointSchDetailModel(){
        BaseActivity.addClearDataListener(this);
    }

    public static AppointSchDetailModel getInstance() {
        if (_obj == null) {
            _obj = new AppointSchDetailModel();
        }
        return _obj;
    }
    public void setList(AppointSchDetailModel obj){
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    /**
     * Reads the shared instance rather than this one, so the result reflects whatever setList last
     * stored.
     */
    public boolean isValidData(){
        return getInstance().response.data != null;
    }

    public static class Response {
        public String code;
        public String msg;
        @SerializedName("data")
        public OakMedAppointment data = new OakMedAppointment();
    }

}
