/*
 * Holds a paged list of patient appointments in a lazily created shared instance. setList installs
 * the first loaded page as that instance and marks it loaded. appendList then merges later pages
 * into it. onClearData marks the instance unloaded and releases it.
 */
package fragments.Calendar.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class PatientAppointmentModel implements Serializable, ClearAllModelsListener {
    public Response response = new Response();
    public boolean isServiceDataLoaded;
    private static final long serialVersionUID = 1L;
    private static PatientAppointmentModel _obj;

    public PatientAppointmentModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static PatientAppointmentModel getInstance() {
        if (_obj == null)
            _obj = new PatientAppointmentModel();
        return _obj;
    }

    public void setList(PatientAppointmentModel oppList) {
        _obj = oppList;
        oppList.isServiceDataLoaded = true;
    }

    /**
     * Expects the shared instance and both appointment lists to exist. An incoming appointment is
     * added only if contains, which uses Appointment's equals, does not already find it, so
     * overlapping pages add no repeats. Arrival order is kept.
     */
    public void appendList(PatientAppointmentModel oppList) {
        for (Appointment appointitems : oppList.response.data.appointments) {
            if (!_obj.response.data.appointments.contains(appointitems))
                _obj.response.data.appointments.add(appointitems);
        }
    }

    public static class Response {
        public String code;
        public Data data;
        public String msg;
    }

    public static class Data {
        public Meta meta;
        public ArrayList<Appointment> appointments;
    }

    /**
     * Paging details: the current page, the page size from page_limit, and the total from
     * total_count.
     */
    public static class Meta {
        public int page;

        @SerializedName("page_limit")
        public int limit;

        @SerializedName("total_count")
        public int total;
    }

    /**
     * Requires both data and a valid appointments list on the shared instance.
     */
    public boolean isValidData() {
        return (getInstance().response.data != null && ListUtil.isValidList(getInstance().response.data.appointments));
    }

    @Override
    public boolean onClearData() {
        _obj.isServiceDataLoaded = false;
        _obj = null;
        return true;
    }
}
