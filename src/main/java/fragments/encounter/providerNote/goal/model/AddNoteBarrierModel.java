/*
 * Holds the reply to an add-barrier request as one static shared instance, with fields filled by
 * Gson from JSON. getInstance creates an empty instance if none exists, and setList swaps in a
 * parsed one. isValidBarrier then checks that barrier data is present, and clearData drops the
 * shared instance.
 */
package fragments.encounter.providerNote.goal.model;

import com.google.gson.annotations.SerializedName;

import fragments.CCM.goal.models.Barrier;

public class AddNoteBarrierModel {
    private static AddNoteBarrierModel instance;
    public Response response;

    public static AddNoteBarrierModel getInstance() {
        if (instance == null) {
            instance = new AddNoteBarrierModel();
        }
        return instance;
    }

    /**
     * Replaces the shared static instance with obj, no matter which instance this is called on.
     */
    public void setList(AddNoteBarrierModel obj) {
        instance = obj;
    }


    public class Response {
        public String code;
        /**
         * Gson maps the JSON key "msg" to this field.
         */
        @SerializedName("msg")
        public String message;
        public Barrier data;
    }

    public boolean isValidBarrier() {
        return getInstance().response != null && getInstance().response.data != null;
    }

    /**
     * After this, the next getInstance call returns a new, empty instance.
     */
    public void clearData() {
        if (getInstance() != null) {
            instance = null;
        }
    }
}
