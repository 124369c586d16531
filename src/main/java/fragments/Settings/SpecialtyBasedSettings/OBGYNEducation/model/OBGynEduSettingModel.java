/*
 * Holds the education settings reply in a lazily created singleton. Each setting pairs a label and
 * map key with its list of education items. The settings adapter edits that list and posts the
 * whole setting back, so every field here is also sent to the server. setList replaces the shared
 * instance. isValidDataList checks the replaced instance's list.
 */
package fragments.Settings.SpecialtyBasedSettings.OBGYNEducation.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import models.BaseModel;

import util.utilities.listAdapterUtil.ListUtil;

public class OBGynEduSettingModel extends BaseModel {

    private static OBGynEduSettingModel instance;
    public Response response;

    public static OBGynEduSettingModel getInstance() {

        if (instance == null) {
            instance = new OBGynEduSettingModel();
        }
        return instance;
    }

    public void setList(OBGynEduSettingModel model) {
        instance = model;
    }

    public boolean isValidDataList() {
        // Checks the current singleton's list, not this object's.
        return ListUtil.isValidArrayList(getInstance().response.obgynEduDataList);
    }

    public class Response extends BaseModel{
        public String code;
        public String msg;
        @SerializedName("data")
        public ArrayList<OBGynSettingData> obgynEduDataList = new ArrayList<>();
    }

    /**
     * Gson turns every field of this setting, including audit fields such as created and
     * updated_by, back into JSON when the adapter posts it for mapping.
     */
    public class OBGynSettingData extends BaseModel{
        public String id;
        @SerializedName("user_created")
        public String userCreated;
        public String created;
        @SerializedName("created_by")
        public String createdBy;
        public String updated;
        @SerializedName("updated_by")
        public String updatedBy;
        @SerializedName("practice_id")
        public String practiceId;
        public String label;
        @SerializedName("place_holder")
        public String placeHolder;
        @SerializedName("map_key")
        public String mapKey;
        /**
         * The settings adapter adds and removes items here directly, so this list is the local
         * source of truth for what gets posted.
         */
        @SerializedName("education_data")
        public ArrayList<EducationData> educationData = new ArrayList<>();
    }
}
