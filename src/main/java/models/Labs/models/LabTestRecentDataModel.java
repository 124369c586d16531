/*
 * Keeps the recent lab tests response in one lazily created shared instance, reached through
 * getInstance, replaced wholesale by setList and dropped by onClearData. Response wraps a status
 * code, a message and a list of RecentLabTest entries; each entry points at one EntityData and
 * renders itself as code and short description. Test and Datum describe lab orders and their test
 * lines with richer fields, and Datum.tests holds Test items. The Gson annotations map snake_case
 * JSON keys onto the camel-case fields.
 */
package models.Labs.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class LabTestRecentDataModel implements Serializable, ClearAllModelsListener {

    /**
     * Shared by all callers. It is null until the first getInstance call and again after
     * onClearData.
     */
    private static LabTestRecentDataModel _obj;

    public static LabTestRecentDataModel getInstance() {
        if (_obj == null) {
            _obj = new LabTestRecentDataModel();
        }
        return _obj;
    }

    /**
     * This is an instance method, yet it overwrites the static slot. Any earlier reference held
     * elsewhere stops being the one getInstance returns.
     */
    public void setList(LabTestRecentDataModel obj) {
        _obj = obj;
    }

    /**
     * Only forgets the shared instance; objects already handed out keep their data.
     */
    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public Response response = new Response();

    public static class Response implements Serializable {

        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;

        /**
         * Stays null when the payload has no data key, since no default list is assigned.
         */
        public ArrayList<RecentLabTest> data;

    }

    public static class RecentLabTest {

        public String id;

        @SerializedName("user_id")
        public String userId;

        @SerializedName("entity_type")
        public String entityType;

        @SerializedName("entity_code")
        public String entityCode;

        @SerializedName("source_id")
        public String sourceId;

        @SerializedName("entity_data")
        public EntityData entityData;

        public String frequency;

        public String modules;

        public boolean active;

        public String created;

        public String updated;

        public String title;

        /**
         * Not annotated, so Gson fills it only from a key named isCheckedAll; otherwise it is
         * false.
         */
        public boolean isCheckedAll;

        /**
         * Joins the code and short description of entityData, each passed through getValidText,
         * with " - " between them. With no entityData the result is the empty string, so a missing
         * entity shows as blank text.
         */
        @Override
        public String toString() {
            return entityData != null ? TextUtils.getValidText(entityData.code) + " - " + TextUtils.getValidText(entityData.shortDescription) : "";
        }
    }


    /**
     * A non-static inner class, so creating one with new needs an enclosing
     * LabTestRecentDataModel. Its boxed Boolean and Integer fields stay null when their keys are
     * absent, which tells a missing value apart from false or zero.
     */
    public class Test {

        public String id;

        @SerializedName("practice_id")
        public String practiceId;

        public String code;
        @SerializedName("code_system")
        public String codeSystem;
        @SerializedName("code_system_name")
        public String codeSystemName;

        @SerializedName("short_desc")
        public String shortDesc;

        @SerializedName("long_desc")
        public String longDesc;

        @SerializedName("cpt_code")
        public String cptCode;
        public String type;
        public String urgency;

        @SerializedName("lab_order_id")
        public String labOrderId;

        public String updated;
        public String created;
        public String category;
        public String units;

        @SerializedName("range_min")
        public String rangeMin;
        @SerializedName("range_max")
        public String rangeMax;

        @SerializedName("collected_at")
        public String collectedAt;

        @SerializedName("base_order")
        public String baseOrder;

        public String specimen;
        public String diet;

        @SerializedName("patient_instructions")
        public String patientInstructions;

        @SerializedName("health_conditions")
        public String healthConditions;
        public String loinc;
        public Boolean active;
        public Boolean tnp;

        @SerializedName("specimen_value")
        public String specimenValue;

        @SerializedName("search_criteria")
        public String searchCriteria;
        public String pid;
        public String props;

        /**
         * Integer here, unlike the string observationsCount in EntityData. A JSON number or
         * numeric string parses; any other text makes Gson's parse fail.
         */
        @SerializedName("observations_count")
        public Integer observationsCount;

        @SerializedName("observation_id")
        public Integer observationId;

        public String volume;
        public String abbreviation;

        @SerializedName("volume_unit")
        public String volumeUnit;

        @SerializedName("test_instructions")
        public String testInstructions;

        @SerializedName("specimen_collected_date")
        public String specimenCollectedDate;

        @SerializedName("abnormal_results")
        public Boolean abnormalResults;

        @SerializedName("manual_upload")
        public Boolean manualUpload;

        @SerializedName("with_ob_case")
        public Boolean withObCase;

        @SerializedName("result_datetime")
        public String resultDatetime;

        @SerializedName("has_result")
        public Boolean hasResult;

        @SerializedName("file_id")
        public String fileId;

        @SerializedName("file_title")
        public String fileTitle;

        @SerializedName("mime_type")
        public String mimeType;

        @SerializedName("file_saved_at")
        public String fileSavedAt;

        @SerializedName("updated_by")
        public String updatedBy;

        @SerializedName("created_by")
        public String createdBy;

        @SerializedName("file_saved_by")
        public Integer fileSavedBy;
        @SerializedName("file_saved_by_name")
        public String fileSavedByName;

        public Boolean selected;

        /**
         * The element type is Object, so Gson fills it with its generic values such as maps,
         * lists, strings and doubles. It is null when the key is absent.
         */
        @SerializedName("questions")
        public ArrayList<Object> questions = null;

        @SerializedName("answers")
        public ArrayList<Object> answers = null;

    }

    public class Datum {

        public String id;

        @SerializedName("practice_id")
        public String practiceId;

        public String name;

        public String type;

        public Boolean active;

        public String created;

        public String updated;

        @SerializedName("provider_id")
        public String providerId;

        @SerializedName("updated_by")
        public String updatedBy;

        /**
         * Holds Test entries; null when the payload has no tests key.
         */
        @SerializedName("tests")
        public ArrayList<Test> tests = null;

        @SerializedName("is_deleted")
        public Boolean isDeleted;

        @SerializedName("Lab_name")
        public String labName;

        @SerializedName("all_providers")
        public Boolean allProviders;

        @SerializedName("source_id")
        public String sourceId;

        @SerializedName("created_by")
        public String createdBy;

        @SerializedName("test_data")
        public String testData;

    }

    /**
     * Reads the shared instance's data list, not this object's, and creates a shared instance if
     * none exists yet.
     */
    public boolean isValidData() {
        return ListUtil.isValidList(getInstance().response.data);
    }

}
