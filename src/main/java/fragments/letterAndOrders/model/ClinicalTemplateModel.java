/*
 * Holds the parsed list of clinical templates as one shared instance. getInstance creates it on
 * first use, setList swaps in a freshly deserialized object, and readers reach response.data
 * through getInstance. Gson fills each field from the JSON key named in its @SerializedName, or
 * from the field name when there is none.
 */
package fragments.letterAndOrders.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import util.utilities.listAdapterUtil.ListUtil;

public class ClinicalTemplateModel {
    private static ClinicalTemplateModel _obj = null;

    public static ClinicalTemplateModel getInstance() {
        if (_obj == null) {
            _obj = new ClinicalTemplateModel();
        }
        return _obj;
    }

    /**
     * Replaces the shared instance with obj but leaves the receiver unchanged, so callers must go
     * back through getInstance to see the new data.
     */
    public void setList(ClinicalTemplateModel obj) {
        _obj = null;
        _obj = obj;
    }

    @SerializedName("response")
    public ClinicalTemplateModel.Response response;

    public static class Response {
        public String code;
        public String msg;
        public ArrayList<Data> data;
    }

    public static class Data {
        public String id;
        @SerializedName("practice_id")
        public String practiceId;
        @SerializedName("template_name")
        public String templateName;
        @SerializedName("template_type")
        public String templateType;
        @SerializedName("system_generated")
        public Boolean systemGenerated;
        @SerializedName("only_show_in_mapped_modules")
        public Boolean onlyShowInMappedModules;
        public String template;
        @SerializedName("template_header")
        public String templateHeader;
        @SerializedName("is_active")
        public String isActive;
        @SerializedName("created_by")
        public String createdBy;
        @SerializedName("updated_by")
        public String updatedBy;
        public String updated;
        public String created;
    }

    /**
     * Checks the shared instance rather than this one; response must already be set or this throws
     * NullPointerException.
     */
    public boolean isValidData() {
        return ListUtil.isValidArrayList(getInstance().response.data);
    }
}
