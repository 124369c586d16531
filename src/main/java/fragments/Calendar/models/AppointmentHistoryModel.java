/*
 * Caches triage history entries as a process-wide singleton registered with BaseActivity's
 * clear-data listeners. setList installs a parsed object and flags it loaded. onClearData only
 * drops the shared reference, so the next getInstance returns a new object whose loaded flag is
 * false. isValidData checks the shared list with ListUtil.isValidList.
 */
package fragments.Calendar.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class AppointmentHistoryModel implements ClearAllModelsListener {
    private static AppointmentHistoryModel _obj;
    public Response response = new Response();
    public boolean isServiceDataLoaded;

    public AppointmentHistoryModel(){
        BaseActivity.addClearDataListener(this);
    }

    public static AppointmentHistoryModel getInstance() {
        if (_obj == null) {
            _obj = new AppointmentHistoryModel();
        }
        return _obj;
    }

    public void setList(AppointmentHistoryModel obj){
        _obj = obj;
        obj.isServiceDataLoaded = true;
    }

    public boolean isValidData(){
        return ListUtil.isValidList(getInstance().response.data);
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
        public ArrayList<TriageHistory> data;
    }
}
