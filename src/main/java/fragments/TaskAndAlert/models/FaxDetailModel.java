/*
 * Lazily created singleton holding one parsed fax-detail response whose data key maps to a
 * FaxData. setList swaps in a deserialized object and onClearData drops it. Unlike the sibling
 * models, no constructor here registers it with BaseActivity.
 */
package fragments.TaskAndAlert.models;

import com.google.gson.annotations.SerializedName;

import fragments.Fax.models.FaxData;

import listener.ClearAllModelsListener;

public class FaxDetailModel implements ClearAllModelsListener {
    public Response response;
    private static FaxDetailModel instance = null;

    public static FaxDetailModel getInstance() {
        if (instance == null)
            instance = new FaxDetailModel();
        return instance;
    }

    public void setList(FaxDetailModel obj) {
        instance = obj;
    }

    @Override
    public boolean onClearData() {
        instance = null;
        return true;
    }

    /**
     * Checks the shared instance, creating an empty one if needed; a new instance has a null
     * response and yields false.
     */
    public boolean isValidFaxDetailData() {
        return getInstance().response != null && getInstance().response.faxDetailData != null;
    }

    public class Response {
        public String code;

        public String message;

        @SerializedName("data")
        public FaxData faxDetailData;

    }
}
