/*
 * Gson shapes for the family-planning history response, nested as Response, then Data, then
 * LegacyHistory, then JsonData, which holds the form answers. One static instance holds the loaded
 * result: setList installs a parsed object as that instance, isValidData checks it has records,
 * and onClearData discards it. Each field reads the JSON key named in its SerializedName
 * annotation, or its own field name when it has none.
 */
package fragments.AWV.Histories.FamilyPlanningHistory.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import models.BaseModel;

import util.utilities.listAdapterUtil.ListUtil;

public class FamilyPlanningHistoryModel extends BaseModel implements ClearAllModelsListener {

    public Response response;
    public static FamilyPlanningHistoryModel instance;

    public static FamilyPlanningHistoryModel getInstance() {
        if (instance == null) {
            instance = new FamilyPlanningHistoryModel();
        }
        return instance;
    }


    /**
     * Replaces the shared instance with the given object itself, so later getInstance calls return
     * that object.
     */
    public void setList(FamilyPlanningHistoryModel obj) {
        instance = obj;
    }


    @Override
    public boolean onClearData() {
        // Returns true only when an instance existed and was cleared; a second call in a row
        // returns false.
        if (instance != null) {
            instance = null;
            return true;
        }
        return false;
    }

    public boolean isValidData() {
        // Valid only when a response was parsed and its data list is a valid list.
        return getInstance().response != null && ListUtil.isValidArrayList(getInstance().response.data);
    }

    /*
    * Response info
    * */
    public class Response {
        /**
         * Status code and message that come with the record list.
         */
        public String code;
        public String msg;
        public ArrayList<Data> data;
    }

    /*
    * data objects
    * */
    public class Data {
        /**
         * Each record wraps its history entry under the "LegacyHistory" key, which the adapter
         * requires to be non-null before binding.
         */
        @SerializedName("LegacyHistory")
        public LegacyHistory legacyHistory;
    }

    /*
   * Legacy history entry
   * */
    public class LegacyHistory {
        public String active;
        public String created;
        @SerializedName("createdByName")
        public String created_by_name;
        @SerializedName("created_by")
        public String createdBy;
        @SerializedName("history_type")
        public String historyType;
        public String id;
        /**
         * Holds the answers themselves; the history adapter reads only this object, not the
         * entry's other metadata.
         */
        @SerializedName("json_data")
        public JsonData jsonData;
        @SerializedName("latest_update_type")
        public String latestUpdateType;
        @SerializedName("msg_text")
        public String msgText;
        @SerializedName("parent_id")
        public String parentId;
        public String pid;
        public String section;
        @SerializedName("sub_section")
        public String subSection;
        public String updated;
        @SerializedName("updated_by")
        public String updatedBy;
        @SerializedName("updated_by_name")
        public String updatedByName;
    }

    // json data
    public class JsonData {

        /**
         * Has no annotation, so it is read from a JSON key spelled "updated"; the adapter shows it
         * as the added date.
         */
        public String updated;

        @SerializedName("primary_method_of_birth_control")
        public String primaryMethodOfBirthControl;

        @SerializedName("how_many_children_do_you_have")
        public String howManyChildrenDoYouHave;

        @SerializedName("ever_use_condoms")
        public String everUseCondoms;

        /**
         * Multi-select answers arrive as string arrays, here and in hadStds, and are shown joined
         * with commas.
         */
        @SerializedName("ever_had_sex_types")
        public ArrayList<String> sexTypes;

        @SerializedName("last_unprotected_sexual_encounter")
        public String lastUnprotectedSexualEncounter;

        @SerializedName("concerned_about_getting_pregnant")
        public String concernedAboutGettingPregnant;

        @SerializedName("sexual_partners_past_year")
        public String sexualPartnersPastYear;

        @SerializedName("currently_sexually_active")
        public String sexuallyActive;

        @SerializedName("sex_with_man_woman")
        public String sexWithAny;

        /**
         * The field reads the key exactly as spelled here, so the spelling must not be corrected
         * on only one side.
         */
        @SerializedName("child_whitin_next_year")
        public String childWhitInNextYear;

        @SerializedName("ever_had_vaginal_anal_oral_sex")
        public String everHadSex;

        @SerializedName("ever_had_std_sti")
        public String everHadStdSti;

        @SerializedName("had_stds")
        public ArrayList<String> hadStds;


    }

}
