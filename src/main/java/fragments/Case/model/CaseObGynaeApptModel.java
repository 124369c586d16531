/*
 * Keeps the latest obstetric appointment response in a process-wide singleton, split into first,
 * second and third trimesters, each with a list of appointments whose date block carries a list of
 * calendar entries. Every query reads getInstance() rather than this, so the singleton, which
 * setList can replace, is what they inspect. The isvalid checks guard each level before the
 * lookups walk into it, and getApptNewObj builds a blank appointment seeded from the first
 * calendar entry found. onClearData, reached through the BaseActivity listener each instance
 * registers, drops the singleton so the next getInstance starts empty.
 */
package fragments.Case.model;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class CaseObGynaeApptModel implements ClearAllModelsListener {
    /**
     * Starts with an empty Data, so isDataValid is true on a fresh model until data is set to
     * null.
     */
    public Response response = new Response();

    private static CaseObGynaeApptModel _obj;

    public CaseObGynaeApptModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static CaseObGynaeApptModel getInstance() {
        if (_obj == null) {
            _obj = new CaseObGynaeApptModel();
        }
        return _obj;
    }

    /**
     * Replaces the shared singleton with obj; the instance this is called on is left as it was.
     */
    public void setList(CaseObGynaeApptModel obj) {
        _obj = obj;
    }


    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;

        return true;
    }


    /**
     * True only when data and firstTrimester are both non-null; the appointment list inside is not
     * checked here.
     */
    public boolean isvalidFirstTrimester() {
        return isDataValid() &&getInstance()
                                .response
                                .data
                                .firstTrimester != null;
    }

    public boolean isvalidSecTrimester() {
        return isDataValid() && getInstance()
                                .response.data
                                .secondTrimester != null;
    }

    public boolean isvalidThirdTrimester() {
        return isDataValid() && getInstance()
                                .response
                                .data
                                .thirdTrimester != null;
    }

    public boolean isDataValid() {
        return getInstance().response.data != null;

    }

    /**
     * Builds an appointment with blank date and duration, the reason copied from CaseDataModel's
     * singleton, and a calendar list holding the clone() of the entry getApptCalendarAtZero finds,
     * or an empty list when it finds none.
     */
    public Appts getApptNewObj() {
        Appts appt = new Appts();
        appt.date = new ApptDate();
        appt.date.apptDate = "";
        appt.date.reason = CaseDataModel.getInstance().reason;
        appt.date.duration = "";
        appt.date.apptCal = new ArrayList<>();
        ApptCalendar apptCal = getApptCalendarAtZero();
        if (apptCal != null) {
            appt.date.apptCal.add(apptCal.clone());
        }
        return appt;
    }

    /**
     * Looks only at the first appointment of each trimester and the first calendar entry of its
     * date, trying the first, then second, then third trimester. Example: if the first trimester's
     * first appointment has a null date, the second trimester is tried even when a later
     * first-trimester appointment has calendars, unlike isAnyCalAvailable, which scans every
     * appointment.
     */
    private ApptCalendar getApptCalendarAtZero() {
        if (isvalidFirstTrimester() && ListUtil.isValidArrayList(getInstance().response
                .data
                .firstTrimester.lsAppoinments) && getInstance().response
                .data
                .firstTrimester
                .lsAppoinments
                .get(0).date != null && ListUtil.isValidArrayList(getInstance().response
                .data
                .firstTrimester.lsAppoinments.get(0).date.apptCal)) {
            return getInstance().response
                    .data
                    .firstTrimester
                    .lsAppoinments
                    .get(0).date.apptCal
                    .get(0);
        } else {
            // Reached only when the first trimester's first appointment yielded no calendar entry.
            if (isvalidSecTrimester() && ListUtil.isValidArrayList(getInstance().response
                    .data
                    .secondTrimester.lsAppoinments) && getInstance()
                    .response
                    .data
                    .secondTrimester
                    .lsAppoinments
                    .get(0).date != null && ListUtil.isValidArrayList(getInstance().response
                    .data
                    .secondTrimester.lsAppoinments.get(0).date.apptCal)) {
                return getInstance().response
                        .data
                        .secondTrimester
                        .lsAppoinments
                        .get(0).date.apptCal
                        .get(0);
            } else {
                if (isvalidThirdTrimester() && ListUtil.isValidArrayList(getInstance().response
                        .data
                        .thirdTrimester.lsAppoinments) && getInstance()
                        .response
                        .data
                        .thirdTrimester
                        .lsAppoinments
                        .get(0).date != null && ListUtil.isValidArrayList(getInstance().response
                        .data
                        .thirdTrimester.lsAppoinments.get(0).date.apptCal)) {
                    return getInstance().response
                            .data
                            .thirdTrimester
                            .lsAppoinments
                            .get(0).date.apptCal
                            .get(0);
                } else {
                    // No trimester's first appointment carries a calendar; getApptNewObj then
                    // leaves its calendar list empty.
                    return null;
                }
            }
        }
    }

    /**
     * Scans every appointment of every trimester and returns true at the first date whose calendar
     * list passes ListUtil.isValidArrayList; false when none does or when data is null.
     */
    public boolean isAnyCalAvailable() {
        if (isvalidFirstTrimester() && ListUtil.isValidArrayList(getInstance().response.data.firstTrimester.lsAppoinments)) {
            for (Appts appt : getInstance().response.data.firstTrimester.lsAppoinments) {
                if(appt.date != null
                        && ListUtil.isValidArrayList(appt.date.apptCal)) {
                    return true;
                }
            }
        }

        if (isvalidSecTrimester() && ListUtil.isValidArrayList(getInstance().response.data.secondTrimester.lsAppoinments)) {
            for (Appts appt : getInstance().response.data.secondTrimester.lsAppoinments) {
                if(appt.date != null
                        && ListUtil.isValidArrayList(appt.date.apptCal)) {
                    return true;
                }
            }
        }
        if (isvalidThirdTrimester() && ListUtil.isValidArrayList(getInstance().response.data.thirdTrimester.lsAppoinments)) {
            for (Appts appt : getInstance().response.data.thirdTrimester.lsAppoinments) {
                if(appt.date != null
                        && ListUtil.isValidArrayList(appt.date.apptCal)) {
                    return true;
                }
            }
        }
        return false;
    }





    /**
     * Inner (non-static) classes: each Response and Data instance belongs to an enclosing model
     * instance.
     */
    public class Response {

        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;

        public Data data = new Data();

    }

    public class Data {

        @SerializedName("first_trimester")
        public Trimester firstTrimester;
        @SerializedName("second_trimester")
        public Trimester secondTrimester;
        @SerializedName("third_trimester")
        public Trimester thirdTrimester;

    }

    public static class Trimester {

        public String start;
        public String end;
        /**
         * Read from the "appointments" key; initialised empty, so a Trimester created in code has
         * a non-null list.
         */
        @SerializedName("appointments")
        public ArrayList<Appts> lsAppoinments = new ArrayList<>();

    }

    public static class Appts {
        public ApptDate date;
    }

    public static class ApptDate  {

        @SerializedName("appointment_date")
        public String apptDate;
        public String reason;
        public String duration;
        @SerializedName("calendar")
        public ArrayList<ApptCalendar> apptCal = new ArrayList<>();
    }



}
