/*
 * Holds the gynae dashboard response as a lazily created singleton registered for app-wide data
 * clearing. Its Data block carries EDD, gestational timing, appointment and consent fields, plus a
 * list of OB/Gynae case entries. The count and reminder getters read only the first entry of that
 * list. Each getter checks isValidOBGynList first and returns an empty string when data is missing
 * or the list fails ListUtil's check.
 */
package fragments.OBGynae.model;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.Case.model.CaseOBGynae;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class GynaeDashboardModel implements ClearAllModelsListener {
    private static GynaeDashboardModel _obj;

    public Response response;

    public static GynaeDashboardModel getInstance() {
        if (_obj == null)
            _obj = new GynaeDashboardModel();

        return _obj;
    }

    /**
     * Replaces the shared instance, for example with a freshly parsed response, so that later
     * getInstance calls return it.
     */
    public void setList(GynaeDashboardModel _obj) {
        GynaeDashboardModel._obj = _obj;
    }

    public GynaeDashboardModel() {
        response = new Response();
        BaseActivity.addClearDataListener(this);
    }

    @Override
    public boolean onClearData() {
        _obj.response.message = "";
        _obj.response.code = "";
        _obj = null;
        return true;
    }

    /**
     * Reads the singleton, not this object; it is true whenever response.data is non-null, which
     * already holds after construction because Response builds an empty Data.
     */
    public boolean isDataValid() {
        return getInstance().response.data != null;
    }

    public boolean isValidOBGynList() {
        return isDataValid() && ListUtil.isValidArrayList(getInstance().response.data.obGynae);
    }

    /**
     * With obGynae holding two entries, this returns the maleCount of the first; with an empty
     * list, it returns "".
     */
    public String getMaleCount() {
        String cnt = "";

        if (isValidOBGynList())
            cnt = getInstance().response.data.obGynae.get(0).maleCount;

        return cnt;
    }

    public String getFemaleCount() {
        String cnt = "";

        if (isValidOBGynList())
            cnt = getInstance().response.data.obGynae.get(0).femaleCount;

        return cnt;
    }

    public String getMultipleGestation() {
        String cnt = "";

        if (isValidOBGynList())
            cnt = getInstance().response.data.obGynae.get(0).multipleGestation;

        return cnt;
    }

    public String getRemindLater() {
        String remindLater = "";

        if (isValidOBGynList())
            remindLater = getInstance().response.data.obGynae.get(0).remindLater;

        return remindLater;
    }


    /**
     * Inner, non-static classes, so each Response and Data is tied to an enclosing
     * GynaeDashboardModel instance.
     */
    public class Response {
        @SerializedName("msg")
        public String message;
        @SerializedName("code")
        public String code;
        public Data data;

        public Response() {
            data = new Data();
        }
    }

    public class Data {
        @SerializedName("edd")
        public String edd;
        @SerializedName("days")
        public String days;
        @SerializedName("weeks")
        public String weeks;
        @SerializedName("edd_due_week")
        public String eddDueWeeks;
        @SerializedName("next_appointment_due_week")
        public String nextAppointmentDue;
        @SerializedName("gestational_age")
        public String gestationalAge;
        @SerializedName("patient_consents")
        public String patConsents;
        @SerializedName("next_appointment")
        public String nextApptDate;
        @SerializedName("ob_gyn_data")
        public ArrayList<CaseOBGynae> obGynae;

        public Data() {
            obGynae = new ArrayList<>();
        }
    }

}
