/*
 * Holds the remote-monitoring summary for one patient as a shared instance whose nested inner
 * classes mirror the JSON through Gson @SerializedName keys. getInstance creates the shared object
 * on first use, setList swaps in another one, and onClearData, registered with BaseActivity by the
 * constructor, drops it so the next getInstance starts fresh. Every checker and formatter reads
 * through getInstance() rather than this, so its answer follows whichever instance is currently
 * shared, whatever object it is called on. Each checker guards only part of the chain it walks, so
 * callers must test in order: isDataValid, then isValidBillingHeader or a visit-history check,
 * before the formatters.
 */
package fragments.RemoteMonitoring.rpmSummary.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.CCM.problems.models.ProblemData;
import fragments.Calendar.models.Appointment;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.DateTimeUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class RPMSummaryModel implements ClearAllModelsListener {

    /**
     * Returned by the date formatters when the source value is missing or fails validation; text
     * formatters fall back to "N/A" instead.
     */
    private static final String NONE = "";
    /**
     * The shared instance: null before the first getInstance call and again after onClearData or
     * setList(null).
     */
    private static RPMSummaryModel _obj;

    /**
     * Starts as a Response whose data is already a non-null empty Data, so a freshly built model
     * passes isDataValid while billingHeader, rpmEnrollment and formEncounter are still null.
     */
    public Response response = new Response();

    public RPMSummaryModel()
    {
        // Every construction registers again, including each fresh instance getInstance builds
        // after a clear.
        BaseActivity.addClearDataListener(this);

    }

    public static RPMSummaryModel getInstance()
    {
        // Created lazily on the first call, or on the first call after the reference was cleared.
        if(_obj == null)
            _obj = new RPMSummaryModel();

        return _obj;
    }

    public void setList(RPMSummaryModel list){
        // Replaces the shared reference; afterwards every checker on any instance, this one
        // included, reads the new object.
        _obj = list;
    }



    @Override
    public boolean onClearData()
    {
        // Clears only the static reference, not this object's fields; a caller still holding the
        // old instance keeps its data. Always reports true.
        _obj = null;
        return true;
    }

    ////////////// checkers /////////////////////////


    public boolean isDataValid()
    {
        // False only when data has been set to null, since Response starts it as an empty Data.
        return getInstance().response.data != null;
    }

    public boolean isValidBillingHeader()
    {
        // Dereferences data without checking it, so isDataValid must hold first.
        return getInstance().response.data.billingHeader != null;
    }

    public boolean isValidSummary(){
        // Checks data but not billingHeader; a model with data but no header throws here, so call
        // isValidBillingHeader first. isValidStaffBreakdown below has the same requirement.
        return isDataValid() && getInstance().response.data.billingHeader.summary != null;
    }

    public boolean isValidStaffBreakdown(){
        return isDataValid() && getInstance().response.data.billingHeader.staffBreakdown != null;
    }

    public boolean isValidVisitHistory(){
        // Needs data and rpmEnrollment to be non-null; neither is checked here.
        return getInstance().response.data.rpmEnrollment.visitHistory != null;
    }

    public boolean isValidAppt(){
        // VisitHistory starts appointment as a new Appointment, so this is false only when the
        // field has been set to null.
        return getInstance().response.data.rpmEnrollment.visitHistory.appointment != null;
    }

    public boolean isValidFormEncounter(){
        return getInstance().response.data.formEncounter != null;
    }

    public boolean isF2FEncounter(){
        // Hands the visit-history flag string to TextUtils.isValueOne; needs the full chain down
        // to visitHistory to be non-null.
        return TextUtils.isValueOne(getInstance().response.data.rpmEnrollment.visitHistory.isFtfEncounter);
    }

    /**
     * Despite its name it returns text: the display-formatted encounter date, or NONE when the
     * value fails TextUtils.isValidValues.
     */
    public String isF2FEncounterDate() {
        return TextUtils.isValidValues(getInstance().response.data.rpmEnrollment.visitHistory.encounterDate) ? DateTimeUtil.getDisplayDate(getInstance().response.data.rpmEnrollment.visitHistory.encounterDate) : NONE;
    }

    public String RPMEnrollDate(){
        // The header check itself assumes data is non-null; a blank activation value yields NONE
        // instead of a formatted date.
        return isValidBillingHeader() && TextUtils.isTextValid(getInstance().response.data.billingHeader.rpmActivationDate) ?
                DateTimeUtil.getDisplayDate(getInstance().response.data.billingHeader.rpmActivationDate) : NONE;
    }

    public String RPMTenureStartDate(){
        // Formats timeInterval with the same date formatter as the enrollment date, so the field
        // must hold a date string for the display to make sense.
        return isValidBillingHeader() && TextUtils.isTextValid(getInstance().response.data.billingHeader.timeInterval) ?
                DateTimeUtil.getDisplayDate(getInstance().response.data.billingHeader.timeInterval) : NONE;
    }

    public String getVisitComments(){return TextUtils.isTextValid(getInstance().response.data.rpmEnrollment.visitHistory.comments) ?
            getInstance().response.data.rpmEnrollment.visitHistory.comments : "N/A";
    }

    public String getVisitProvider(){
        return TextUtils.isTextValid(getInstance().response.data.rpmEnrollment.visitHistory.providerName) ? getInstance().response.data.rpmEnrollment.visitHistory.providerName : "N/A";
    }
    public String getSignedOnDate(){
        // Only a value matching the yyyy-MM-dd pattern is formatted; anything else gives "N/A".
        // formEncounter must be non-null, so check isValidFormEncounter first.
        return DateTimeUtil.isDateValid(getInstance().response.data.formEncounter.signedOn,"yyyy-MM-dd") ?
                DateTimeUtil.getDisplayDate(getInstance().response.data.formEncounter.signedOn) : "N/A";
    }

    public boolean isValidRPMBillHeader(){
        // The list checkers pair isDataValid with ListUtil.isValidList; every list in Data starts
        // as an empty ArrayList, so a fresh model's result here rests on ListUtil alone.
        return isDataValid() && ListUtil.isValidList(getInstance().response.data.rpmBillingHeader);
    }

    public boolean isValidBillingList(){
        return isDataValid() && ListUtil.isValidList(getInstance().response.data.billing);
    }

    public boolean isValidProbsList(){
        return isDataValid() && ListUtil.isValidList(getInstance().response.data.problems);
    }

    public boolean isValidUpcomingTrackersList(){
        return isDataValid() && ListUtil.isValidList(getInstance().response.data.upcomingTrackers);
    }

    public boolean isValidMissingTrackersList(){
        return isDataValid() && ListUtil.isValidList(getInstance().response.data.missingTrackers);
    }

    public boolean isValidRecentTrackersList(){
        return isDataValid() && ListUtil.isValidList(getInstance().response.data.recentTrackers);
    }

    //////////mapping models  /////////////////

    public class Response {
        /**
         * Filled from the JSON key "msg"; code and data use their field names as keys.
         */
        @SerializedName("msg")
        public String message;
        public String code;
        public Data data = new Data();
    }

    /**
     * Lists start empty and object fields start null, so only the object fields need the null
     * checks above.
     */
    public class Data {
        @SerializedName("billing_header")
        public BillingHeader billingHeader;
        @SerializedName("rpm_billing_header")
        public ArrayList<RPMSummaryBillHeader> rpmBillingHeader = new ArrayList<>();
        @SerializedName("rpm_enrolment")
        public RPMEnrollment rpmEnrollment;
        public ArrayList<Billing> billing = new ArrayList<>();
        public ArrayList<ProblemData> problems = new ArrayList<>();
        @SerializedName("upcoming_trackers")
        public ArrayList<RPMSummaryTracker> upcomingTrackers = new ArrayList<>();
        @SerializedName("missing_trackers")
        public ArrayList<RPMSummaryTracker> missingTrackers = new ArrayList<>();
        @SerializedName("recent_trackers")
        public ArrayList<RPMSummaryTracker> recentTrackers = new ArrayList<>();
        @SerializedName("FormEncounter")
        public FormEncounter formEncounter;
    }

    public class BillingHeader implements Serializable {
        @SerializedName("completed_minutes")
        public String completedMins;
        @SerializedName("goal_percentage")
        public String goalPercentage;
        public String goal;
        @SerializedName("days_percentage")
        public String daysPercentage;
        @SerializedName("show_billing_button")
        public String showBillingButton;
        @SerializedName("days_left")
        public String daysLeft;
        /**
         * No annotation, so Gson matches the JSON key "summary" by field name.
         */
        public BillingHeaderSummary summary;
        @SerializedName("rpm_activated")
        public String rpmActivationDate;
        @SerializedName("time_interval")
        public String timeInterval;
        @SerializedName("staff_physician_minutes_breakdown")
        public StaffBreakdown staffBreakdown;
    }

    public class BillingHeaderSummary {
        @SerializedName("taken_by_name")
        public String providerName;
        public String type;
        public String start_date;
    }

    public class StaffBreakdown{
        public String goal_achievement_minutes;
        public String staff_minutes;
        public String physician_minutes;
    }

    public class PendingReadings {
        public String title;
        public String unit;
        public String datetime;
        public String value;
        public String provider_name;
        public String added_from;
        public String color;
    }



    public class ActivityList {

        @SerializedName("bill_date")
        public String billDate;
        @SerializedName("entity_action")
        public String billingTitle;
        @SerializedName("provider_name")
        public String providerName;
        /**
         * Populated from the JSON key "secs", so it holds whatever count the server sends under
         * that key.
         */
        @SerializedName("secs")
        public int totalMins;
        @SerializedName("updated")
        public String billingUpdatedTime;
    }

    public class Months {
        public String title;
        /**
         * Populated from "total_seconds" in the same way as ActivityList.totalMins.
         */
        @SerializedName("total_seconds")
        public int totalMins;
        public ArrayList<ActivityList> list = new ArrayList<>();
    }

    /**
     * Billing history nests as year, then months, then activity entries, each level in its own
     * list.
     */
    public class Billing {
        public String year;
        public ArrayList<Months> months = new ArrayList<>();
    }

    public class RPMSummaryBillHeader implements Serializable{
        @SerializedName("CPT_CODE")
        public String cptCode;
        @SerializedName("total_readings")
        public int totalReadings;
        /**
         * Pending and reviewed readings share the PendingReadings shape.
         */
        @SerializedName("pending_readings")
        public ArrayList<PendingReadings> pendingReadings = new ArrayList<>();
        @SerializedName("reviewed_readings")
        public ArrayList<PendingReadings> reviewedReadings = new ArrayList<>();
        @SerializedName("is_acknowledged")
        public String isAcknowledged;
        /**
         * An int flag, unlike isAcknowledged, which stays a String.
         */
        @SerializedName("is_billed_for_current_month")
        public int isBilledForCurrentMonth;
        @SerializedName("start_date")
        public String startDate;
        @SerializedName("end_date")
        public String endDate;
    }


    public class TrackerValue {
        public String value;
        public String unit;
        public String date;
        public String title;
    }

    public class RPMSummaryTracker{
        public String title;
        public ArrayList<TrackerValue> value = new ArrayList<>();
    }

    public class RPMEnrollment{
        @SerializedName("visit_history")
        public VisitHistory visitHistory;
        public String created;
    }

    public class VisitHistory{
        public String comments;
        @SerializedName("is_ftf_encounter")
        public String isFtfEncounter;
        @SerializedName("encounter_date")
        public String encounterDate;
        @SerializedName("provider_name")
        public String providerName;
        /**
         * Starts non-null, which is why isValidAppt only fails after an explicit null.
         */
        public Appointment appointment = new Appointment();
    }

    public class FormEncounter{
        /**
         * Read by getSignedOnDate, which expects the yyyy-MM-dd pattern.
         */
        @SerializedName("rpm_signed_on")
        public String signedOn;
        @SerializedName("rpm_signed_by_name")
        public String signedByName;
    }

}
