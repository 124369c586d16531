/*
 * Holds the menstrual part of the OB/GYN history in a singleton together with its Gson-mapped
 * reply tree, Response to Data to Menstrual. setList installs a parsed instance and flags it as
 * loaded, and onClearData drops it for a fresh getInstance. The two validity checks read the
 * singleton and build on each other.
 */
package fragments.AWV.Histories.OBGynHistory.models;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import models.BaseModel;

public class MenstrualHistoryModel extends BaseModel implements ClearAllModelsListener {

    /**
     * Public, so code outside this class can read or replace the singleton without going through
     * getInstance or setList.
     */
    public static MenstrualHistoryModel instance = null;
    public boolean isDataLoaded = false;
    public Response response;

    //Singleton instance
    public static MenstrualHistoryModel getInstance() {
        if (instance == null) instance = new MenstrualHistoryModel();
        return instance;
    }

    public void setList(MenstrualHistoryModel model) {
        instance = model;
        model.isDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        // Expects instance to be set; a second call with no getInstance in between would
        // dereference null.
        instance.isDataLoaded = false;
        instance = null;
        return true;
    }

    public boolean isDataLoaded() {
        return isDataLoaded;
    }

    /**
     * Checks only the response and data levels; menstrual itself may still be null.
     */
    public boolean isValidData() {
        return getInstance().response != null && getInstance().response.data != null;
    }

    /**
     * Adds the menstrual null check on top of isValidData. Short-circuiting keeps the data
     * dereference safe from nulls.
     */
    public boolean isValidMenstrualData() {
        return isValidData() && getInstance().response.data.menstrual != null;
    }

    public class Response extends BaseModel {
        public String code;
        public String message;
        public Data data;
    }

    public class Data extends BaseModel {
        public Menstrual menstrual;
        /**
         * The JSON key is spelled "perview" and lands in preview.
         */
        @SerializedName("perview")
        public String preview;
    }

    /**
     * A non-static inner class, so each Menstrual instance belongs to an enclosing
     * MenstrualHistoryModel.
     */
    public class Menstrual extends BaseModel {
        public String id;

        public String pid;

        public String menarche;

        public String hcg;

        public String updated;

        public String created;

        @SerializedName("history_id")
        public String historyId;

        @SerializedName("monthly_menses")
        public String monthlyMenses;

        @SerializedName("created_by")
        public String createdBy;

        public String comments;

        @SerializedName("updated_by")
        public String updatedBy;

        @SerializedName("last_month_period")
        public String lastMonthPeriod;

        @SerializedName("menstrual_days")
        public String menstrualDays;

        @SerializedName("bcp_conception")
        public String bcpConception;

        /**
         * The JSON key "perior_menses" is stored in priorMenses.
         */
        @SerializedName("perior_menses")
        public String priorMenses;

        @SerializedName("menstrual_flow")
        public String menstrualFlow;

        @SerializedName("normal_duration")
        public String normalDuration;

        @SerializedName("last_month_period_type")
        public String lastMonthPeriodType;

        @SerializedName("menstrual_frequency")
        public String menstrualFrequency;
    }

}
