/*
 * Holds the reply to an add-suggested-goals request as one static shared instance that Gson fills.
 * The data part lists the ids of goals that were attached, read from the JSON key
 * ccm_patient_goals_id_list. isValidIDs reports whether response, data and that list are all
 * present and pass ListUtil's check.
 */
package fragments.encounter.providerNote.goal.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import util.utilities.listAdapterUtil.ListUtil;

public class AddSuggestedGoalModel {
    private static AddSuggestedGoalModel instance;
    public Response response;

    public static AddSuggestedGoalModel getInstance() {
        if (instance == null) {
            instance = new AddSuggestedGoalModel();
        }
        return instance;
    }

    /**
     * Replaces the shared instance with obj, whichever instance this is called on.
     */
    public void setList(AddSuggestedGoalModel obj) {
        instance = obj;
    }


    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public Data data;
    }

    public class Data {
        @SerializedName("ccm_patient_goals_id_list")
        public ArrayList<String> attachedIds;
    }


    /**
     * Reads the shared instance, not this object; it is false as soon as response or data is null.
     */
    public boolean isValidIDs() {
        return getInstance().response != null && getInstance().response.data != null &&
                ListUtil.isValidArrayList(getInstance().response.data.attachedIds);
    }
}
