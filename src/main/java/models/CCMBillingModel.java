/*
 * Holds one shared, lazily created copy of a billing response whose data pairs a summary of
 * seconds and points with a list of billing rows. Each row joins a CcmBilling record, which may
 * carry attached files, with its Provider. getInstance creates the copy on first use, setList
 * replaces it, onClearData drops it, and isDataValid tests the shared copy's row list. Unlike most
 * models here, Response.data and Data.list start as null rather than empty, so readers must expect
 * null before a response is assigned.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class CCMBillingModel implements ClearAllModelsListener {

    public Response response = new Response();
    private static CCMBillingModel _obj;

    public CCMBillingModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static CCMBillingModel getInstance() {
        if (_obj == null) {
            _obj = new CCMBillingModel();
        }
        return _obj;
    }

    public void setList(CCMBillingModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public boolean isDataValid() {
        CCMBillingModel billingModel = CCMBillingModel.getInstance();
        // The explicit null test on list comes first, before the call to ListUtil.isValidList.
        return billingModel.response.data.list != null &&
                ListUtil.isValidList(billingModel.response.data.list);

    }

    public static class Data {
        public Summary summary = new Summary();
        /**
         * No initializer, so list stays null until filled.
         */
        public ArrayList<BillingData> list;
    }

    public static class Summary {
        @SerializedName("total_seconds")
        public String totalSeconds;
        @SerializedName("total_points")
        public String totalPoints;
    }

    public static class BillingData {
        @SerializedName("CcmBilling")
        public CcmBilling ccmBilling = new CcmBilling();
        @SerializedName("Provider")
        public Provider provider = new Provider();
    }

    public static class Provider {
        @SerializedName("lname")
        public String lName;
        @SerializedName("fname")
        public String fName;
        /**
         * The JSON key provider_name holds the full name separately from fname and lname.
         */
        @SerializedName("provider_name")
        public String completeName;
    }

    public static class CcmBilling {
        public String created;
        @SerializedName("provider_id")
        public String providerId;
        public String updated;
        public String pid;
        public String id;
        public String points;
        @SerializedName("created_by")
        public String createdBy;
        @SerializedName("updated_by")
        public String updatedBy;
        @SerializedName("charge_id")
        public String chargeId;
        @SerializedName("bill_date")
        public String billDate;
        public String secs;
        public String entity;
        @SerializedName("entity_id")
        public String entityId;
        @SerializedName("is_paused")
        public String isPaused;
        @SerializedName("entity_action")
        public String entityAction;
        @SerializedName("entity_action_id")
        public String entity_action_id;
        public String description;
        public String status;
        @SerializedName("entity_html")
        public String entityHtml;
        /**
         * Read as a boolean, whereas the other flags in this record are kept as strings.
         */
        @SerializedName("is_billed")
        public boolean isBilled;
        public ArrayList<BillingFile> files;

        /**
         * Delegates the check on files, which has no initializer and may be null, to
         * ListUtil.isValidList.
         */
        public boolean isValidFilesList() {
            return ListUtil.isValidList(files);
        }
    }

    public static class BillingFile {
        public String id;
        public String uuid;
        @SerializedName("mime_type")
        public String mimeType;
    }

    public static class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
        /**
         * No initializer, so a freshly constructed Response has null data.
         */
        public Data data;
    }
}
