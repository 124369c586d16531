/*
 * Keeps the patient search settings response in one shared instance, which setList replaces and
 * onClearData drops. The response holds inactive reasons, billable statuses, contact types and AWV
 * due types. Gson fills the nested Data lists through their SerializedName keys. The isValid
 * checks confirm a list is present before it is used, and getKeyByValue turns a shown billable
 * label back into its key.
 */
package fragments.PatientsList.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class PatientSearchSettingsModel implements ClearAllModelsListener {

    public Response response = new Response();
    private static PatientSearchSettingsModel instance;

    public static PatientSearchSettingsModel getInstance() {
        if (instance == null) {
            instance = new PatientSearchSettingsModel();
        }
        return instance;
    }

    /**
     * Replaces the shared instance with the given object, so later getInstance calls return it;
     * passing null makes the next getInstance build a fresh, empty model.
     */
    public void setList(PatientSearchSettingsModel list) {
        instance = list;
    }

    @Override
    public boolean onClearData() {
        if (instance != null)
            instance = null;
        return true;
    }


    public static class Response {
        public String msg;
        public String code;
        public Data data;
    }

    public static class Data {
        @SerializedName("inactivate_reasons")
        public ArrayList<SpDataObject> inactiveReasonList;

        @SerializedName("billable")
        public ArrayList<SpDataObject> billableList;
        @SerializedName("contact_types")
        public ArrayList<SpKeyValue> contactTypes;
        @SerializedName("awv_type_due")
        public ArrayList<SpDataObject> awvTypeDueList;
    }


    /**
     * The two item types differ only in the name of the display field (value here, val in
     * SpDataObject). toString returns that field, so anything that renders items through toString
     * shows the label, not the key.
     */
    public static class SpKeyValue {
        public String key;
        public String value;

        @Override
        public String toString() {
            return value;
        }
    }

    public static class SpDataObject {
        public String key;
        public String val;

        @Override
        public String toString() {
            return val;
        }
    }

    public boolean isValidInactiveReasonList() {
        return isValidData() && ListUtil.isValidArrayList(getInstance().response.data.inactiveReasonList);
    }

    public boolean isValidBillableStatusList() {
        return isValidData() && ListUtil.isValidArrayList(getInstance().response.data.billableList);
    }

    public boolean isValidAwvTypeDueList() {
        return isValidData() && ListUtil.isValidArrayList(getInstance().response.data.awvTypeDueList);
    }

    public boolean isValidContactTypes() {
        return isValidData() && ListUtil.isValidArrayList(getInstance().response.data.contactTypes);
    }

    /**
     * Every isValid check goes through here, so a missing data block makes all of them false
     * before any list is read.
     */
    private boolean isValidData() {
        return getInstance().response.data != null;
    }

    /**
     * Searches only billableList, comparing labels without regard to case, and returns the first
     * match's key, or "" when nothing matches or the list is absent. For example, an entry with
     * key "b1" and val "Yes" makes getKeyByValue("yes") return "b1".
     */
    public String getKeyByValue(String value) {
        if (TextUtils.isTextValid(value) && getInstance().isValidBillableStatusList()) {
            for (SpDataObject obj : getInstance().response.data.billableList) {
                if (TextUtils.areTwoStrEqIgnore(obj.val, value))
                    return TextUtils.getValidText(obj.key);
            }
        }
        return "";
    }
}
