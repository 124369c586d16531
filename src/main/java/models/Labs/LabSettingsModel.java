/*
 * Holds one shared lab settings response, mapped from JSON with Gson annotations, and reports
 * whether each part of it can be used. getInstance builds the shared object on first use. setList
 * swaps in a newly parsed model, and onClearData drops it so the next getInstance starts again
 * from an empty Response whose data is null. Each isValid* check first confirms the response has
 * data and a code that ServiceUtil.isValidCode accepts, then tests one list or nested object.
 * Callers should check before reading. The nested static classes mirror the JSON shape.
 */
package models.Labs;

import com.google.gson.annotations.SerializedName;

import fragments.CCM.PlanWizard.models.InsuranceMeta;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.volley.ServiceUtil;

public class LabSettingsModel implements ClearAllModelsListener {

    /**
     * Starts as an empty Response, so data stays null until a parsed model replaces the shared
     * instance.
     */
    public Response response;
    /**
     * Shared instance that getInstance, setList and onClearData all work on.
     */
    private static LabSettingsModel _obj;

    private LabSettingsModel() {
        response = new Response();
    }

    public static LabSettingsModel getInstance() {
        if (_obj == null) _obj = new LabSettingsModel();
        return _obj;
    }

    /**
     * An instance method that writes the static field, so calling it on any object replaces the
     * shared model for every caller.
     */
    public void setList(LabSettingsModel obj) {
        this._obj = obj;
    }

    @Override
    public boolean onClearData() {
        // Only drops the reference; the next getInstance call creates a fresh empty model.
        _obj = null;
        return true;
    }

    /**
     * Reads the shared instance rather than this object. It dereferences response.data without a
     * null check, so data must already be present when this is called.
     */
    public boolean isValidRendPro() {
        return getInstance().response.data.renderingProvider != null &&
                getInstance().response.data.renderingProvider.userId != null;
    }

    public boolean isValidResponse() {
        // Every list and encounter check below builds on this one, so a null code or null data
        // makes them all false.
        return response != null && response.data != null &&
                response.code != null && ServiceUtil.isValidCode(response.code);
    }

    public boolean isValidOrderStatus() {
        return isValidResponse() && ListUtil.isValidArrayList(response.data.orderStatuses);
    }

    public boolean isValidLocations() {
        return isValidResponse() && ListUtil.isValidArrayList(response.data.locations);
    }

    public boolean isValidLocationLabs() {
        return isValidResponse() && ListUtil.isValidArrayList(response.data.locationLabs);
    }

    public boolean isValidResultStatus() {
        return isValidResponse() && ListUtil.isValidArrayList(response.data.resultStatuses);
    }

    public boolean isValidLabs() {
        return isValidResponse() && ListUtil.isValidArrayList(response.data.labs);
    }

    public boolean isValidBillTo() {
        return isValidResponse() && ListUtil.isValidArrayList(response.data.billTo);
    }

    public boolean isValidCollectedAt() {
        return isValidResponse() && ListUtil.isValidArrayList(response.data.collectedAt);
    }

    public boolean isValidUrgency() {
        return isValidResponse() && ListUtil.isValidArrayList(response.data.urgency);
    }

    public boolean isValidSpecimen() {
        return isValidResponse() && ListUtil.isValidArrayList(response.data.specimen);
    }

    public boolean isValidVolumeUnites() {
        return isValidResponse() && ListUtil.isValidArrayList(response.data.volume_units);
    }

    public boolean isValidLabFlags() {
        return isValidResponse() && ListUtil.isValidArrayList(response.data.labFlags);
    }

    public boolean isValidInsurance() {
        return isValidResponse() && response.data.PatientInsurances != null &&
                ListUtil.isValidArrayList(response.data.PatientInsurances);
    }

    public boolean isValidEncounterProvider() {
        // Requires the whole chain down to the provider id to be non-null; a provider object with
        // a null id still fails.
        return isValidResponse() && response.data.awvEnvounter != null &&
                response.data.awvEnvounter.Provider != null && response.data.awvEnvounter.Provider.id != null;
    }

    public boolean isValidEncounterLocation() {
        return isValidResponse() && response.data.awvEnvounter != null &&
                response.data.awvEnvounter.location != null && response.data.awvEnvounter.location.id != null;
    }

    public boolean isValidEncounterType() {
        // Needs only a non-null type, while isValidEncounter also requires the type to pass
        // TextUtils.isValidValues.
        return isValidResponse() && response.data.awvEnvounter != null && response.data.awvEnvounter != null &&
                response.data.awvEnvounter.type != null;
    }

    public boolean isValidEncounter() {
        return isValidResponse() && response.data.awvEnvounter != null &&
                TextUtils.isValidValues(response.data.awvEnvounter.type);
    }

    public boolean isValidDemographics() {
        return isValidResponse() && response.data.demographics != null;
    }

    // Looks up a bill-to option by its key
    public LabOption getLabOptionByKey(String key) {
        // Searches the shared instance's bill-to list. It returns null when that list is unusable,
        // when the key fails TextUtils.isValidValues, or when nothing matches. With duplicate keys
        // the first entry in list order wins. For example, key "2" against entries keyed "1" and
        // "2" returns the second entry.
        if (isValidBillTo() && TextUtils.isValidValues(key)) {
            for (LabOption option : getInstance().response.data.billTo) {
                if (TextUtils.areTwoStringEqual(option.key, key)) {
                    return option;
                }
            }
        }
        return null;
    }

    /**
     * Top-level JSON body: code, msg (stored as message) and the data object.
     */
    public static class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
        public Data data;
    }

    /**
     * Fields without SerializedName, such as diet, locations, urgency, specimen, labs and filters,
     * are read from JSON keys of the same name. The encounter comes from the capitalised
     * "Encounter" key.
     */
    public static class Data {
        @SerializedName("rendering")
        public Provider renderingProvider;
        @SerializedName("patient_location")
        public Location patientLocation;
        @SerializedName("Encounter")
        public Encounter awvEnvounter;
        @SerializedName("lab_flags")
        public ArrayList<LabOption> labFlags;
        @SerializedName("bill_to")
        public ArrayList<LabOption> billTo;
        @SerializedName("collected_at")
        public ArrayList<LabOption> collectedAt;
        @SerializedName("location_labs")
        public ArrayList<Location> locationLabs;
        public ArrayList<LabOption> diet;
        public LabDemographics demographics;
        public ArrayList<Location> locations;
        @SerializedName("result_status")
        public ArrayList<LabOption> resultStatuses;
        @SerializedName("order_status")
        public ArrayList<LabOption> orderStatuses;
        public ArrayList<LabOption> urgency;
        public ArrayList<LabOption> specimen;
        @SerializedName("volume_units")
        public ArrayList<LabOption> volume_units;
        public ArrayList<Lab> labs;
        public ArrayList<LabFilter> filters;

        @SerializedName("patient_insurances")
        public ArrayList<PatientInsurance> PatientInsurances;
    }

    public static class Provider {
        @SerializedName("user_id")
        public String userId;
        @SerializedName("jid")
        public String jid;
        public String name;
        public String specialty;
    }

    /**
     * A key/value pair; toString returns the value, so any text rendering shows the value rather
     * than the key.
     */
    public static class LabOption {
        public String value;
        public String key;

        @Override
        public String toString() {
            return value;
        }

        @Override
        public boolean equals(Object o) {
            // Equality uses the key alone. Another LabOption with the same non-null key, or a
            // String equal to the key, counts as equal, and a null key on either side gives false.
            // For example, an option keyed "2" equals the string "2" and any option keyed "2",
            // whatever its value.
            if (key != null) {
                if (o instanceof LabOption) {
                    LabOption labOption = (LabOption) o;
                    if (labOption.key != null && key != null) {
                        return key.equals(labOption.key);
                    }
                }
                if(o instanceof String) return key.equals(o);
            }
            return false;
        }
    }

    /**
     * A filter entry whose toString shows its title; field_type is kept as plain text.
     */
    public static class LabFilter {
        public String title;
        public String key;
        public String field_type;

        @Override
        public String toString() {
            return title;
        }
    }

    /**
     * Serializable, and its toString shows value with the first letter capitalised through
     * TextUtils.makeFirstLetterCapital.
     */
    public static class Lab implements Serializable {
        public String value;
        public String name;
        public String type;
        public String ppid;
        @SerializedName("practice_id")
        public String practiceId;

        @Override
        public String toString() {
            return TextUtils.makeFirstLetterCapital(value);
        }
    }

    /**
     * toString returns the name. The same type is reused for patient location, location labs, the
     * locations list and the encounter's location.
     */
    public static class Location {
        public String name;
        public String id;

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Location is read from the JSON key "Location". Provider uses the nested AWVProvider type,
     * which holds an id and name parts.
     */
    public static class Encounter {
        public String type;
        @SerializedName("Location")
        public Location location;
        public AWVProvider Provider;


        public static class AWVProvider {
            public String id;
            public String fname;
            public String lname;
            public String specialty;
        }
    }

    public static class LabDemographics {
        @SerializedName("self_pay")
        public String selfPay;
    }

    /**
     * Insurance entries grouped under a type string, each group holding its InsuranceMeta records.
     */
    public static class PatientInsurance {
        public String type;
        public ArrayList<InsuranceMeta> list;
    }
}
