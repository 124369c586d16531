/*
 * Holds the infections part of the OB/GYN history in a singleton together with its Gson-mapped
 * reply tree, Response to Data to Infection. setList installs a parsed instance and flags it as
 * loaded, and onClearData drops it so getInstance rebuilds an empty one. isValidInfection reads
 * the singleton, not the receiver.
 */
package fragments.AWV.Histories.OBGynHistory.models;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import models.BaseModel;

public class InfectionsHistoryModel extends BaseModel implements ClearAllModelsListener {
    private static InfectionsHistoryModel instance = null;
    public boolean isDataLoaded = false;
    public Response response;

    //Singleton instance
    public static InfectionsHistoryModel getInstance() {
        if (instance == null) instance = new InfectionsHistoryModel();
        return instance;
    }

    /**
     * The argument becomes the singleton and gets the loaded flag, so it must be non-null.
     */
    public void setList(InfectionsHistoryModel model) {
        instance = model;
        model.isDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        // Needs a non-null instance at call time, because the flag is written before the reference
        // is cleared.
        instance.isDataLoaded = false;
        instance = null;
        return true;
    }

    public boolean isDataLoaded() {
        return isDataLoaded;
    }

    /**
     * True only when the response, data and infection of the singleton are all present. A null at
     * any level returns false.
     */
    public boolean isValidInfection() {
        return getInstance().response != null && getInstance().response.data != null && getInstance().response.data.infection != null;
    }

    public class Response extends BaseModel {
        public String code;
        public String message;
        public Data data;
    }

    public class Data extends BaseModel {
        public Infection infection;
    }

    public static class Infection extends BaseModel {
        public String id;
        public String pid;
        public String others;
        public String comments;
        public String created;
        public String updated;

        @SerializedName("updated_by")
        public String updatedBy;

        public String hepatitis;

        @SerializedName("stis_pid")
        public String stisPid;

        public String tb;

        @SerializedName("history_id")
        public String historyId;

        @SerializedName("gbs_infection")
        public String gbsInfection;

        @SerializedName("genital_herpe")
        public String genitalHerpe;

        @SerializedName("hiv_infection")
        public String hivInfection;

        @SerializedName("zika_virus")
        public String zikaVirus;

        @SerializedName("recent_travel")
        public String recentTravel;

        @SerializedName("created_by")
        public String createdBy;

        @SerializedName("stis_chlamydia")
        public String stisChlamydia;

        @SerializedName("stis_gonorrhea")
        public String stisGonorrhea;

        @SerializedName("stis_hpv")
        public String stisHpv;

        @SerializedName("stis_syphilis")
        public String stisSyphilis;

        /**
         * The JSON value "created_by_name" is stored in the field named updatedByName.
         */
        @SerializedName("created_by_name")
        public String updatedByName;

        @SerializedName("viral_illness")
        public String viralIllness;
    }

}
