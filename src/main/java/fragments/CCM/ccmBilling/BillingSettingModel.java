package fragments.CCM.ccmBilling;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;

/**
 * BillingSettingModel is a singleton data holder for the list of billing settings
 * fetched from the backend.
 */
public class BillingSettingModel implements ClearAllModelsListener {

    private static BillingSettingModel instance;
    public Response response = new Response();

    private BillingSettingModel() {
        // Private constructor to prevent direct instantiation (singleton pattern)
    }

    public static BillingSettingModel getInstance() {
        if (instance == null) {
            instance = new BillingSettingModel();
        }
        return instance;
    }

    /**
     * Replaces the singleton itself rather than copying into it, so references obtained earlier
     * from getInstance() keep the old data. Passing null makes the next getInstance() build an
     * empty model.
     */
    public void setList(BillingSettingModel obj) {
        instance = obj;
    }

    /** Releases the singleton so it is re-created fresh on next access. */
    @Override
    public boolean onClearData() {
        instance = null;
        return true;
    }

    /**
     * Reads the current singleton, not this object, and creates one if it was cleared. The null
     * check covers a replaced model whose dataList is null.
     */
    public boolean isValidData() {
        return getInstance().response.dataList != null && !getInstance().response.dataList.isEmpty();
    }

    public class Response {

        public String code;
        @SerializedName("msg")
        public String message;

        @SerializedName("data")
        public ArrayList<Data> dataList = new ArrayList<>();
        public Meta meta = new Meta();
    }

    public class Meta {

        public String count;
        @SerializedName("rpm_activity_id")
        public String rpmActivityId;
    }

    public static class Data implements Serializable {
        public String id;
        public String title;
        public String active;
        public String notes;

        /**
         * Returns the title passed through TextUtils.getValidText().
         *
         * @return the activity title as display text
         */
        @Override
        public String toString() {
            return TextUtils.getValidText(title);
        }

    }
}
