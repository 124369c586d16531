/*
 * Models the server reply to adding a remark on a radiology result, kept in a shared instance that
 * is created on first use. Gson maps the JSON keys onto the nested Response and Data classes
 * through the SerializedName names. setList swaps the given object in as the shared instance, so
 * getInstance() returns it from then on.
 */
package fragments.CCM.Interventions.radiology.models;

import com.google.gson.annotations.SerializedName;

public class AddRemarksModel {
    private static AddRemarksModel instance;

    public static AddRemarksModel getInstance() {
        if (instance == null) {
            instance = new AddRemarksModel();
        }
        return instance;
    }

    /**
     * Passing null makes the next getInstance() call create an empty model.
     */
    public void setList(AddRemarksModel newList) {
        instance = newList;
    }

    public Response response;

    /**
     * Response starts non-null, but its data field stays null until it is filled.
     */
    public AddRemarksModel() {
        response = new Response();

    }

    /**
     * An inner class, not static, so each Response is tied to an enclosing AddRemarksModel.
     */
    public class Response {

        public String code;

        @SerializedName("msg")
        public String message;
        public Data data;
    }

    public class Data {
        public String id;
        public String remarks;
        public String created;

        @SerializedName("created_by")
        public String createdBy;

        @SerializedName("created_by_name")
        public String createdByName;

        @SerializedName("created_ago")
        public String createdAgo;

        @SerializedName("test_id")
        public String testId;

        @SerializedName("radiology_result_id")
        public String radiologyResultId;

        @SerializedName("radiology_id")
        public String radiologyId;

        /**
         * Keys missing from the reply leave these flags at false, the Java default.
         */
        @SerializedName("is_deleted")
        public boolean isDeleted;

        @SerializedName("is_reviewed")
        public boolean isReviewed;

    }
}
