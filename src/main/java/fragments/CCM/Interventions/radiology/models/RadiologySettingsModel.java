/*
 * Holds the radiology settings reply from the server, such as locations, statuses, urgency,
 * insurances and the encounter, in a shared instance created on first use and filled by Gson
 * through the SerializedName keys. setList installs a reply as the shared instance, and
 * onClearData drops it, so the next getInstance() builds an empty model whose response is null.
 * The isValid methods guard each list or object so callers can then read response.data fields
 * without null checks. getUrgencyByKey looks up one urgency option by its key.
 */
package fragments.CCM.Interventions.radiology.models;

import com.google.gson.annotations.SerializedName;

import fragments.CCM.PlanWizard.models.InsuranceMeta;
import fragments.CCM.PlanWizard.models.MetaIdName;
import fragments.CCM.PlanWizard.models.MetaKeyTitle;
import fragments.CCM.PlanWizard.models.MetaKeyValue;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class RadiologySettingsModel implements ClearAllModelsListener {

    private static RadiologySettingsModel instance;

    public Response response;

    public static RadiologySettingsModel getInstance() {
        if (instance == null) {
            instance = new RadiologySettingsModel();
        }
        return instance;
    }

    /**
     * Can be called on any instance but sets the static one; passing null makes the next
     * getInstance() create an empty model.
     */
    public void setList(RadiologySettingsModel newList) {
        instance = newList;
    }

    /**
     * Only drops the instance and returns true; a replacement is built later by the next
     * getInstance() call.
     */
    @Override
    public boolean onClearData() {
        instance = null;
        return true;
    }


    public boolean isValidRadiologyLocations() {
        // Most checks read the shared instance through getInstance() rather than this object; this
        // one uses ListUtil.isValidList, while the others use isValidArrayList.
        return isValidData() && ListUtil.isValidList(getInstance().response.data.locations);
    }

    public boolean isValidData() {
        // Gate for every check below: both the response and its data must be present before any
        // field of data is read.
        return getInstance().response != null && getInstance().response.data != null;
    }

    public boolean isValidStatus() {
        return isValidData() && ListUtil.isValidArrayList(getInstance().response.data.status);
    }

    public boolean isValidSearchFields() {
        return isValidData() && ListUtil.isValidArrayList(getInstance().response.data.searchFields);
    }

    public boolean isValidResultStatus() {
        return isValidData() && ListUtil.isValidArrayList(getInstance().response.data.resultStatus);
    }

    public boolean isValidRadiologyPractice() {
        return isValidData() && ListUtil.isValidArrayList(getInstance().response.data.radiologyPractice);
    }

    public boolean isValidInsurance() {
        return isValidData() && ListUtil.isValidArrayList(response.data.patientInsurances);
    }

    public boolean isValidLocation() {
        return isValidData() && response.data.patientLocation != null;
    }

    public boolean isValidEncounter() {
        return isValidData() && getInstance().response.data.encounter != null;
    }

    /**
     * isValidEncounter already calls isValidData, so the leading call only lets the check stop
     * earlier.
     */
    public boolean isValidEncounterLocation() {
        return isValidData() && isValidEncounter() && response.data.encounter.location != null;
    }

    public boolean isValidEncounterProvider() {
        return isValidData() && isValidEncounter() && response.data.encounter.Provider != null;
    }

    public boolean isValidUrgency() {
        return isValidData() && ListUtil.isValidArrayList(getInstance().response.data.urgency);
    }

    /**
     * Compares keys without regard to case and returns the first match, e.g. key "a1" finds an
     * option keyed "A1". Returns null when the key is not valid text, when the urgency list is
     * missing or empty, or when nothing matches.
     */
    public MetaKeyValue getUrgencyByKey(String key) {
        if (isValidUrgency() && TextUtils.isTextValid(key)) {
            for (MetaKeyValue value : getInstance().response.data.urgency) {
                if (TextUtils.areTwoStringEqualIgnoreCase(key, value.key)) {
                    return value;
                }
            }
        }

        return null;
    }


    public class Response {

        public String code;

        @SerializedName("msg")
        public String message;
        public Data data;
    }

    public static class Data {

        /**
         * The JSON key is the capitalised "Encounter", and the nested location likewise uses
         * "Location".
         */
        @SerializedName("Encounter")
        public Encounter encounter;

        @SerializedName("locations")
        public ArrayList<MetaIdName> locations;

        @SerializedName("order_status")
        public ArrayList<MetaKeyValue> orderStatus;

        @SerializedName("diet")
        public ArrayList<MetaKeyValue> diet;

        @SerializedName("urgency")
        public ArrayList<MetaKeyValue> urgency;

        @SerializedName("bill_to")
        public ArrayList<MetaKeyValue> billTo;

        @SerializedName("patient_location")
        public MetaIdName patientLocation;

        /**
         * Has no SerializedName, so under Gson's default naming it maps from a key spelled exactly
         * "status".
         */
        public ArrayList<MetaKeyValue> status;

        @SerializedName("result_status")
        public ArrayList<MetaKeyValue> resultStatus;

        @SerializedName("patient_insurances")
        public ArrayList<PatientInsurance> patientInsurances;

        @SerializedName("search_fields")
        public ArrayList<MetaKeyTitle> searchFields;

        @SerializedName("radiology_practice")
        public ArrayList<MetaIdName> radiologyPractice;

        @SerializedName("rendering")
        public Provider renderingProvider;

    }

    public static class Encounter {

        public String type;

        @SerializedName("Location")
        public MetaIdName location;

        /**
         * Field named Provider with no annotation, so its JSON key is "Provider" under default
         * naming; isValidEncounterProvider checks it for null.
         */
        public AWVProvider Provider;

        public static class AWVProvider {

            public String id;
            public String fname;
            public String lname;

        }
    }

    public static class Location {

        public String id;
        public String name;

        /**
         * Returns name as the display text, which is null when the reply had no name.
         */
        @Override
        public String toString() {
            return name;
        }
    }

    public static class PatientInsurance {
        public String type;
        public ArrayList<InsuranceMeta> list;
    }

    public static class Provider {

        public String name;
        public String specialty;

        @SerializedName("jid")
        public String jid;

        @SerializedName("user_id")
        public String userId;

    }
}
