/*
 * Holds the reply to an add-goal request as one static shared instance that Gson fills from JSON.
 * setList installs a parsed reply, and isValidID checks that response, data and id are all present
 * before getGoalId reads the new goal's id.
 */
package fragments.encounter.providerNote.goal.model;

import com.google.gson.annotations.SerializedName;

import util.utilities.TextUtils;

public class AddNoteGoalModel {
    private static AddNoteGoalModel instance;
    public Response response;

    public static AddNoteGoalModel getInstance() {
        if (instance == null) {
            instance = new AddNoteGoalModel();
        }
        return instance;
    }

    /**
     * Replaces the shared instance with obj, whichever instance this is called on.
     */
    public void setList(AddNoteGoalModel obj) {
        instance = obj;
    }


    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public Data data;
    }

    public class Data {
        public String type;
        public String id;
    }

    /**
     * Reads the chain without null checks, so call isValidID first; a reply with no response or
     * data would throw.
     */
    public String getGoalId() {
        return getInstance().response.data.id;
    }

    /**
     * Reads the shared instance, not this object, so it checks whatever setList last stored.
     */
    public boolean isValidID() {
        return getInstance().response != null && getInstance().response.data != null &&
                TextUtils.isValidValues(getInstance().response.data.id);
    }
}
