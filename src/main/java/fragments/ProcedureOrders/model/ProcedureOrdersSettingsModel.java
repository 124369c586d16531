/*
 * Caches the procedure order settings response in one lazily built shared instance. The response
 * holds order and result statuses, locations, urgency levels, search filters, modifiers and units.
 * setList swaps in a parsed response and onClearData drops it. Each list check first runs
 * isValidResponse, so a missing response, code or data makes it return false before any list is
 * read. The nested classes describe the JSON pieces, and several override toString to give an
 * item's label.
 */
package fragments.ProcedureOrders.model;

import com.google.gson.annotations.SerializedName;

import fragments.CCM.PlanWizard.models.InsuranceMeta;
import fragments.CCM.PlanWizard.models.MetaKeyValue;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.volley.ServiceUtil;

public class ProcedureOrdersSettingsModel implements ClearAllModelsListener {
    private static ProcedureOrdersSettingsModel _obj = null;
    public Response response = new Response();

    private ProcedureOrdersSettingsModel() {
    }

    public static ProcedureOrdersSettingsModel getInstance() {
        if (_obj == null) {
            _obj = new ProcedureOrdersSettingsModel();
        }
        return _obj;
    }

    /**
     * Replaces the shared instance for all callers, not just this object's response.
     */
    public void setList(ProcedureOrdersSettingsModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    /**
     * Needs a non-null response, data and code, then lets ServiceUtil.isValidCode judge the code.
     */
    public boolean isValidResponse() {
        return response != null && response.data != null && response.code != null && ServiceUtil.isValidCode(response.code);
    }

    /**
     * A success code with data whose order_status list is missing fails here, while
     * isValidLocations may still pass.
     */
    public boolean isValidOrderStatus() {
        return isValidResponse() && ListUtil.isValidArrayList(response.data.orderStatuses);

    }

    public boolean isValidLocations() {
        return isValidResponse() && ListUtil.isValidArrayList(response.data.locations);

    }

    public boolean isValidResultStatus() {
        return isValidResponse() && ListUtil.isValidArrayList(response.data.resultStatuses);

    }

    public boolean isValidUrgencyData() {
        return isValidResponse() && ListUtil.isValidArrayList(response.data.urgency);

    }

    public boolean isValidModifierData() {
        return isValidResponse() && ListUtil.isValidArrayList(response.data.modifiers);

    }

    public static class Response {

        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;
        public Data data;
    }

    public static class Data {
        @SerializedName("order_status")
        public ArrayList<MetaKeyValue> orderStatuses;

        @SerializedName("result_status")
        public ArrayList<MetaKeyValue> resultStatuses;

        public ArrayList<Location> locations;

        /**
         * A single location, separate from the locations list above.
         */
        @SerializedName("patient_location")
        public Location patientLocation;

        public ArrayList<MetaKeyValue> urgency;

        @SerializedName("search_fields")
        public ArrayList<ProcedureFilter> filters;

        public ArrayList<Modifier> modifiers;

        public ArrayList<MetaKeyValue> unites;


    }


    public static class Encounter {
        public String type;
        /**
         * Read from a capitalized Location key; the Provider field below likewise uses its own
         * capitalized name as its key.
         */
        @SerializedName("Location")
        public Location location;
        public AWVProvider Provider;

        public static class AWVProvider {
            public String fname;
            public String id;
            public String lname;
        }
    }

    public static class Provider {
        public String name;
        @SerializedName("jid")
        public String jid;
        public String specialty;

        @SerializedName("user_id")
        public String userId;
    }

    public static class ProcedureFilter {
        public String key;
        public String title;
        public String field_type;

        /**
         * Gives the title, which stays null if the JSON had none.
         */
        @Override
        public String toString() {
            return title;
        }
    }


    public static class Lab implements Serializable {
        public String key;
        public String value;

        /**
         * Capitalizes the first letter of value through TextUtils.
         */
        @Override
        public String toString() {
            return TextUtils.makeFirstLetterCapital(value);
        }
    }

    public static class Modifier {
        @SerializedName("option_id")
        public String optionId;
        public String title;

        /**
         * Joins id and title with " - ": an optionId of "25" and a title of "Bilateral" give "25 -
         * Bilateral".
         */
        @Override
        public String toString() {
            return optionId + " - " + title;
        }
    }

    public static class Location {
        public String id;
        public String name;

        @Override
        public String toString() {
            return name;
        }
    }

    public static class PatientInsurance {
        public String type;
        public ArrayList<InsuranceMeta> list;
    }
}
