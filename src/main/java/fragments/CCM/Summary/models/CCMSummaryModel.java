/*
 * Holds the most recent care-management summary response as one shared instance and answers
 * null-checked questions about it. getInstance creates the instance on demand, setList swaps in a
 * parsed response, and onClearData drops it when BaseActivity broadcasts a data clear, so the next
 * getInstance starts empty. Every check and getter reads the shared instance rather than the
 * receiver. Callers should run the matching isValid check before any getter that dereferences
 * nested fields.
 */
package fragments.CCM.Summary.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.CCM.problems.models.ProblemData;
import fragments.RemoteMonitoring.rpmSummary.models.RPMSummaryModel;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import models.CCMReviewData;
import models.PatientSummaryModel;

import util.utilities.DateTimeUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class CCMSummaryModel implements ClearAllModelsListener {
    /**
     * Shared instance; null until getInstance or setList assigns it, and null again after
     * onClearData.
     */
    private static CCMSummaryModel _obj;
    public Response response = new Response();
    private static final String NONE = "";

    /**
     * Each construction registers with BaseActivity, so every instance receives clear-data events,
     * including one later passed to setList.
     */
    public CCMSummaryModel(){
        BaseActivity.addClearDataListener(this);
    }

    public static CCMSummaryModel getInstance() {
        if (_obj == null) _obj = new CCMSummaryModel();
        return _obj;
    }

    /**
     * Replaces the shared instance outright; later checks and getters read obj, not the model that
     * received this call.
     */
    public void setList(CCMSummaryModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        // Only the shared reference is dropped. The next getInstance builds a new model whose
        // response has null data, so every isValid check returns false until new data is set.
        _obj = null;
        return true;
    }

    /**
     * Also requires a patient in PatientSummaryModel, a separate shared model, so both responses
     * must be loaded for this to be true.
     */
    public boolean isValidPatient() {
        return isDataValid() && PatientSummaryModel.getInstance().response.data.patient != null;
    }

    public boolean isDataValid() {
        return CCMSummaryModel.getInstance().response.data != null;
    }

    public boolean isValidBillingHeader() {
        return isDataValid() && CCMSummaryModel.getInstance().response.data.billingHeader != null;

    }

    /**
     * Has no null checks: call it only after isValidBillingHeader returns true, or it throws.
     */
    public String getCCMActivationDate(){
        return CCMSummaryModel.getInstance().response.data.billingHeader.ccmActivated;
    }

    public boolean isValidFormEncounter() {
        return isDataValid() && CCMSummaryModel.getInstance().response.data.formEncounter != null;

    }

    public boolean isValidSummary() {
        return isDataValid() && isValidBillingHeader() && CCMSummaryModel.getInstance().response.data.billingHeader.summary != null;

    }

    public boolean isValidCCMReviewData() {
        return isDataValid() && CCMSummaryModel.getInstance().response.data.ccmReviewData != null;
    }

    public boolean isValidBillingList(){
        return isDataValid() && ListUtil.isValidList(CCMSummaryModel.getInstance().response.data.billing);
    }

    /**
     * Returns the activation value formatted by DateTimeUtil.getDisplayDate, or the empty NONE
     * string when the value fails TextUtils.isValidValues; billingHeader itself must already be
     * non-null.
     */
    public String CCMEnrollDate(){
        return TextUtils.isValidValues(CCMSummaryModel.getInstance().response.data.billingHeader.ccmActivated) ?
                DateTimeUtil.getDisplayDate(CCMSummaryModel.getInstance().response.data.billingHeader.ccmActivated) : NONE;
    }

    /**
     * Falls back to the literal "N/A" rather than NONE; formEncounter must be non-null, so guard
     * the call with isValidFormEncounter.
     */
    public String getSignedOnDate(){
        return TextUtils.isTextValid(CCMSummaryModel.getInstance().response.data.formEncounter.signedOn) ?
                DateTimeUtil.getDisplayDateTime(CCMSummaryModel.getInstance().response.data.formEncounter.signedOn)
                : "N/A";
    }

    public boolean isValidProbsList(){
        return isDataValid() && ListUtil.isValidList(CCMSummaryModel.getInstance().response.data.problems);
    }

    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public Data data;
    }

    public class Data {
        @SerializedName("billing_header") public BillingHeader billingHeader;
        @SerializedName("FormEncounter")  public FormEncounter formEncounter;
        /**
         * Starts as an empty object instead of null, so isValidCCMReviewData stays true unless
         * this field is later set to null.
         */
        @SerializedName("careplan_review_data") public CCMReviewData ccmReviewData = new CCMReviewData();
        public ArrayList<Billing> billing;
        public ArrayList<ProblemData> problems;
    }

    public static class FormEncounter{
        @SerializedName("careplan_signed_by_name")
        public String signedByName;
        @SerializedName("careplan_signed_on")
        public String signedOn;
    }

    public static class BillingHeader implements Serializable {
        @SerializedName("goal") public String goal;
        @SerializedName("completed_minutes") public String completedMins;
        @SerializedName("days_percentage") public String daysPercentage;
        @SerializedName("days_left") public String daysLeft;
        @SerializedName("goal_percentage") public String goalPercentage;
        @SerializedName("goal_type") public String goalType;
        @SerializedName("ccm_activated") public String ccmActivated;
        @SerializedName("show_billing_button") public String showBillingButton;
        @SerializedName("summary") public RPMSummaryModel.BillingHeaderSummary summary;
    }

    public static class Billing {
        public String year;
        public ArrayList<Months> months;
    }

    public static class Months {
        public String title;
        /**
         * Filled from the JSON key total_seconds; ActivityList.totalMins likewise comes from the
         * key secs.
         */
        @SerializedName("total_seconds") public int totalMins;
        public ArrayList<ActivityList> list;
    }

    public static class ActivityList {
        @SerializedName("entity_action") public String billingTitle;
        @SerializedName("secs") public int totalMins;
        @SerializedName("updated") public String billingUpdatedTime;
        @SerializedName("bill_date") public String billDate;
        @SerializedName("provider_name") public String providerName;
    }

}
