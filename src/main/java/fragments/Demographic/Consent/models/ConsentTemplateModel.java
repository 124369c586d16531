/*
 * Caches the consent template list of a server response in one shared instance. setList swaps in a
 * parsed object, and isValidTempList reads through getInstance, so it checks whichever object is
 * current.
 */
package fragments.Demographic.Consent.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import util.utilities.listAdapterUtil.ListUtil;

public class ConsentTemplateModel {

    private static ConsentTemplateModel instance;

    public Response response = new Response();

    public class Response {
        public String code;
        public String msg;
        /**
         * The JSON array under "data" fills this list directly, with no wrapping object.
         */
        @SerializedName("data")
        public ArrayList<TemplateData> consentTempList;
    }

    public class TemplateData {
        public String id;
        public String name;
        public String description;
        public String category;
        @SerializedName("created_by")
        public String createdBy;
        public String created;
        @SerializedName("file_uuid")
        public String fileUuid;
        @SerializedName("is_active")
        public Boolean isActive;
        @SerializedName("practice_id")
        public String practiceId;
        @SerializedName("updated_by")
        public String updatedBy;
        public String updated;

        /**
         * Returns name, so a template shows by its name wherever it is turned into a string.
         */
        @Override
        public String toString() {
            return name;
        }
    }


    public static ConsentTemplateModel getInstance() {
        if (instance == null) {
            instance = new ConsentTemplateModel();
        }
        return instance;
    }


    /**
     * Assigning through this still sets the static field, so the passed object replaces the shared
     * one.
     */
    public void setList(ConsentTemplateModel obj) {
        this.instance = obj;
    }


    /**
     * @return true if consent template list is valid else false
     */

    public boolean isValidTempList() {
        return ListUtil.isValidArrayList(getInstance().response.consentTempList);
    }


}
