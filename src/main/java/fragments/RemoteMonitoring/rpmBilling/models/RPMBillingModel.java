/*
 * Holds parsed billing-entry responses, each entry pairing a billing record with its provider
 * name, plus point and second totals. One shared instance lives in a static field: getInstance
 * lazily creates an empty one, setList swaps in a parsed reply, and onClearData drops it so the
 * next getInstance starts empty. Every constructed instance registers itself with BaseActivity's
 * clear-data listeners.
 */
package fragments.RemoteMonitoring.rpmBilling.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class RPMBillingModel implements ClearAllModelsListener
{
    private static RPMBillingModel instance;

    public Response response = new Response();

    public RPMBillingModel()
    {
        // This also runs for each object built through the no-argument constructor, including any
        // that Gson creates while parsing, so each one joins the clear-data list.
        BaseActivity.addClearDataListener(this);
    }

    public static RPMBillingModel getInstance()
    {
        if (instance == null)
            instance = new RPMBillingModel();

        return instance;
    }

    /**
     * Replaces the shared instance; the receiver itself is not changed, so callers must read
     * results back through getInstance.
     */
    public void setList(RPMBillingModel list)
    {
        instance = list;
    }

    @Override
    public boolean onClearData()
    {
        // Returning true reports the clear as handled, and the next getInstance builds a fresh,
        // empty model.
        instance = null;
        return true;
    }

    /**
     * Checks the shared instance rather than this object, so the result reflects whatever setList
     * last stored.
     */
    public boolean isDataValid()
    {
        return getInstance().response.data != null && ListUtil.isValidArrayList(getInstance().response.data.list);
    }
    
    public class Response
    {
        public String code;
        @SerializedName("msg")
        public String message;
        /**
         * Defaults to empty objects, so when the reply omits these keys, the fields stay non-null
         * instead of null.
         */
        public Data data = new Data();
    }

    public class Data
    {
        public ArrayList<BillingData> list = new ArrayList<>();
        public Summary summary = new Summary();
    }

    public class BillingData
    {
        /**
         * The JSON key "CcmBilling" is mapped onto this field.
         */
        @SerializedName("CcmBilling")
        public RPMBilling rpmBilling = new RPMBilling();
        @SerializedName("Provider")
        public Provider provider = new Provider();
    }

    public class RPMBilling
    {
        public String id;
        public String pid;
        public String points;
        public String secs;
        public String description;
        public String entity;
        @SerializedName("entity_id")
        public String entityId;
        public String created;
        @SerializedName("created_by")
        public String createdBy;
        public String updated;
        @SerializedName("updated_by")
        public String updatedBy;
        @SerializedName("provider_id")
        public String providerId;
        @SerializedName("bill_date")
        public String billDate;
        @SerializedName("entity_action")
        public String entityAction;
        public String status;
    }

    public class Provider
    {
        @SerializedName("fname")
        public String fName;
        @SerializedName("lname")
        public String lName;
    }

    public class Summary
    {
        @SerializedName("total_points")
        public String totalPoints;
        @SerializedName("total_seconds")
        public String totalSeconds;
    }
}
