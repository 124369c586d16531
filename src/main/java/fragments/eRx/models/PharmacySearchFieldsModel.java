/*
 * Lazily created, process-wide holder for the pharmacy search options: states, pharmacy types and
 * specialties. Callers reach it through getInstance. setList replaces the shared instance, and
 * onClearData drops it so that the next getInstance builds an empty one. The validity checks and
 * getTypes always read the shared instance, not the object they are called on.
 */
package fragments.eRx.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class PharmacySearchFieldsModel implements Serializable, ClearAllModelsListener {
    private static PharmacySearchFieldsModel _obj;
    private static final long serialVersionUID = 1L;

    /**
     * Response is created eagerly, but its data starts null until a parsed model is installed with
     * setList.
     */
    public Response response = new Response();

    private PharmacySearchFieldsModel() {

    }

    public static PharmacySearchFieldsModel getInstance() {
        if (_obj == null) {
            _obj = new PharmacySearchFieldsModel();
        }
        return _obj;
    }

    /**
     * Replaces the static instance no matter which object this is called on. Passing null has the
     * same effect as onClearData.
     */
    public void setList(PharmacySearchFieldsModel obj) {
        _obj = obj;

    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    /**
     * Checks only that data exists. The lists inside it may still be null or empty.
     */
    public static boolean isValidData() {
        return getInstance().response.data != null;
    }

    public boolean isValidTypes() {
        // The isValidData check runs first, so the types lookup is never reached when data is
        // null.
        return isValidData() && ListUtil.isValidList(getInstance().response.data.types);
    }

    /**
     * Reads the shared instance without checking for null, so callers should test isValidTypes
     * first.
     */
    public ArrayList<PharmacyTypeModel> getTypes() {
        return getInstance().response.data.types;
    }

    public class Response {

        @SerializedName("msg")
        public String message;

        public String code;

        public Data data;
    }

    public class Data {

        public ArrayList<StateData> states;

        @SerializedName("pharmacy_types")
        public ArrayList<PharmacyTypeModel> types;

        public ArrayList<PharmacySpeciality> specialties;
    }

    /**
     * Static, unlike Response and Data, so it can be created without an enclosing model.
     */
    public static class PharmacySpeciality {
        public String id;
        public String name;
    }

    public static class StateData {

        @SerializedName("zone_country_id")
        public String zoneCountryId;

        @SerializedName("zone_id")
        public String zoneId;

        @SerializedName("zone_name")
        public String zoneName;

        @SerializedName("zone_code")
        public String zoneCode;

    }
}
