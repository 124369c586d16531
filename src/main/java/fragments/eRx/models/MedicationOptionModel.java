/*
 * Process-wide cache of the option lists a medication form offers, plus diagnoses, measurements
 * and dose calculator units, as returned by a service. getInstance lazily creates the shared
 * object, setList swaps in a parsed response and onClearData drops it. The isValid checks guard
 * the nullable parts of the response, and the getters look options up by id, name or value and
 * return null when nothing matches. Every method reads the shared instance through getInstance,
 * not the object it is called on.
 */
package fragments.eRx.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import models.MedicationFormList;
import models.Provider;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class MedicationOptionModel implements Serializable, ClearAllModelsListener {

    private static final long serialVersionUID = 1L;

    /**
     * Null until the first getInstance or setList, and null again after onClearData.
     */
    private static MedicationOptionModel _obj;

    public Response response = new Response();
    public boolean isServiceDataLoaded;

    private MedicationOptionModel() {
    }

    public static MedicationOptionModel getInstance() {
        if (_obj == null) {
            _obj = new MedicationOptionModel();
        }
        return _obj;
    }

    /**
     * Makes obj the shared instance and sets isServiceDataLoaded on the receiver.
     */
    public void setList(MedicationOptionModel obj) {
        _obj = obj;
        isServiceDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        // The flag is reset before the reference is dropped, so anything still holding the old
        // object sees it as not loaded.
        _obj.isServiceDataLoaded = false;
        _obj = null;
        return true;
    }

    /**
     * Needs data and medication present and, through getValidMedication, at least one of dispense
     * units, frequencies, quantities or routes usable; the other lists may be missing.
     */
    public boolean isValidData() {
        return getInstance().response.data != null && getInstance().response.data.medication != null
                && getValidMedication();
    }

    /**
     * No null checks here; call isValidDiagList first, since a missing data object throws.
     */
    public ArrayList<MedicationFormList.Diagnosis> getDiagList() {
        return getInstance().response.data.diagList;
    }

    /**
     * Returns a new list of the dosage units whose id passes TextUtils.isTextValid, in response
     * order, or an empty list when dosageUnits is not usable, so callers never get null.
     */
    public ArrayList<MedicationOption> getDosageUnit() {
        if (isValidDosageUnits()) {
            ArrayList<MedicationOption> list = new ArrayList<>(getInstance().response.data.medication.dosageUnits.size());
            getInstance().response.data.medication.dosageUnits.forEach((dosageUnits) -> {
                if (TextUtils.isTextValid(dosageUnits.id)) {
                    list.add(dosageUnits);
                }
            });
            return list;
        } else {
            return new ArrayList<>(0);
        }
    }

    /*Start: Validation of Data*/
    private boolean getValidMedication() {
        // Any one usable list is enough, so a response with only routes passes.
        return ListUtil.isValidList(getInstance().response.data.medication.dispense_units)
                || ListUtil.isValidList(getInstance().response.data.medication.frequencies)
                || ListUtil.isValidList(getInstance().response.data.medication.quantities)
                || ListUtil.isValidList(getInstance().response.data.medication.routes);
    }

    /**
     * These data-level checks build on isValidData, so each also fails when none of the four core
     * medication lists is usable.
     */
    public boolean isValidDiagList() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.diagList);
    }

    public boolean isValidMeasurement() {
        return isValidData() && getInstance().response.data.measurements != null;
    }

    /**
     * All six unit lists must be usable; one unusable list makes the whole calculator invalid.
     */
    public boolean isValidDoseCalculator() {
        return isValidData() && getInstance().response.data.doseCalculator != null
                && ListUtil.isValidList(getInstance().response.data.doseCalculator.freqUnitList)
                && ListUtil.isValidList(getInstance().response.data.doseCalculator.weightUnitList)
                && ListUtil.isValidList(getInstance().response.data.doseCalculator.clarkDoseUnitList)
                && ListUtil.isValidList(getInstance().response.data.doseCalculator.weightDoseUnitList)
                && ListUtil.isValidList(getInstance().response.data.doseCalculator.bsaDoseUnitList)
                && ListUtil.isValidList(getInstance().response.data.doseCalculator.youngDoseUnitList);
    }
    /*End: Validation of Data*/


    /*Start: Validation of Medication data*/
    private boolean isValidMed() {
        // Lighter than isValidData: only data and medication must exist, so the single-list checks
        // below can pass even when the four core lists are empty.
        return getInstance().response.data != null && getInstance().response.data.medication != null;
    }

    public boolean isValidRoutes() {
        return isValidMed() && ListUtil.isValidList(getInstance().response.data.medication.routes);
    }

    public boolean isValidDispenseUnit() {
        return isValidMed() && ListUtil.isValidList(getInstance().response.data.medication.dispense_units);
    }

    public boolean isValidFrequency() {
        return isValidMed() && ListUtil.isValidList(getInstance().response.data.medication.frequencies);
    }

    public boolean isValidIntakeAction() {
        return isValidMed() && ListUtil.isValidList(getInstance().response.data.medication.intakeActions);
    }

    public boolean isValidDrugSchedules() {
        return isValidMed() && ListUtil.isValidList(getInstance().response.data.medication.drugSchedules);
    }

    public boolean isValidDrugTypes() {
        return isValidMed() && ListUtil.isValidList(getInstance().response.data.medication.drugTypes);
    }

    public boolean isValidQuantity() {
        return isValidMed() && ListUtil.isValidList(getInstance().response.data.medication.quantities);
    }

    public boolean isValidDosageUnits() {
        return isValidMed() && ListUtil.isValidList(getInstance().response.data.medication.dosageUnits);
    }

    public boolean isValidRefillRequestList() {
        return isValidMed() && ListUtil.isValidList(getInstance().response.data.medication.refillStatusList);
    }
    /*End: Validation of Medication data*/

    /*Start: Get Object*/
    public MedicationOption getRouteOptionById(String routeId) {
        // Returns the first route whose id equals routeId ignoring case, so ORAL finds an option
        // with id oral; a null routeId matches nothing, and null comes back when no route matches
        // or routes are not usable.
        if (getInstance().isValidRoutes()) {
            for (MedicationOption option : getInstance().response.data.medication.routes) {
                if (option.id.equalsIgnoreCase(routeId)) {
                    return option;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    public MedicationOption getFrequencyOptionById(String frequency) {
        // Matches either id or mapping, and the first option in list order wins: for option A with
        // id 2 and mapping BID followed by option B with id BID, the query bid returns A.
        if (getInstance().isValidFrequency()) {
            for (MedicationOption option : getInstance().response.data.medication.frequencies) {
                if (option.id.equalsIgnoreCase(frequency) || option.mapping.equalsIgnoreCase(frequency)) {
                    return option;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    public MedicationOption getDosageOptionById(String dosageUnit) {
        // Unlike the other lookups this compares the unit's name, not its id, ignoring case.
        if (getInstance().isValidDosageUnits()) {
            for (MedicationOption dosage : getInstance().response.data.medication.dosageUnits) {
                if (dosage.name.equalsIgnoreCase(dosageUnit)) {
                    return dosage;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    public MedicationFormList.KeyValData getRefillStatusByNameVal(String val) {
        // Matches on val through TextUtils.areTwoStringEqualIgnoreCase, and returns null without
        // searching when val fails TextUtils.isTextValid.
        if (isValidRefillRequestList() && TextUtils.isTextValid(val)) {
            for (MedicationFormList.KeyValData refillStatus : getInstance().response.data.medication.refillStatusList) {
                if (TextUtils.areTwoStringEqualIgnoreCase(refillStatus.val, val)) {
                    return refillStatus;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /*End: Get Object*/

    /*Start: Prescribing Agent*/
    public boolean isValidPrscAgentList() {
        return isValidMed() && ListUtil.isValidList(getInstance().response.data.medication.prescAgentList);
    }

    public Provider getPrscAgentById(String id) {
        // The id is checked first, so an invalid id returns null before the list is examined;
        // otherwise the first agent whose id matches through TextUtils.areTwoStrEqIgnore is
        // returned.
        if (TextUtils.isTextValid(id) && isValidPrscAgentList()) {
            for (Provider agent : getInstance().response.data.medication.prescAgentList) {
                if (TextUtils.areTwoStrEqIgnore(id, agent.id)) {
                    return agent;
                }
            }
            return null;
        } else {
            return null;
        }
    }
    /*End: Prescribing Agent*/


    /**
     * Response main model
     */
    public static class Response {
        public String code;

        @SerializedName("msg")
        public String message;

        /**
         * May be null after parsing; every validity check above tests it first.
         */
        public MedicationOptionModel.Data data;
    }

    /**
     * Data model
     */
    public static class Data {
        public MedicationFormList.Measurements measurements;

        public MedicationOptionModel.Medication medication;

        @SerializedName("problems")
        public ArrayList<MedicationFormList.Diagnosis> diagList;

        @SerializedName("dose_calculator")
        public MedicationOptionModel.DoseCalculator doseCalculator;
    }

    /**
     * DoseCalculator model
     */
    public static class DoseCalculator {
        /**
         * Each of these six lists is required by isValidDoseCalculator.
         */
        @SerializedName("frequency_units")
        public ArrayList<MedicationOption> freqUnitList;

        @SerializedName("weight_units")
        public ArrayList<MedicationOption> weightUnitList;

        @SerializedName("clark_dosage_units")
        public ArrayList<MedicationOption> clarkDoseUnitList;

        @SerializedName("weight_dosage_units")
        public ArrayList<MedicationOption> weightDoseUnitList;

        @SerializedName("bsa_dosage_units")
        public ArrayList<MedicationOption> bsaDoseUnitList;

        @SerializedName("young_dosage_units")
        public ArrayList<MedicationOption> youngDoseUnitList;
    }

    /**
     * Medication model
     */
    public static class Medication {
        /**
         * routes, frequencies, quantities and dispense_units carry no annotation, so Gson reads
         * them from keys with those exact names.
         */
        public ArrayList<MedicationOption> routes;

        public ArrayList<MedicationOption> frequencies;

        public ArrayList<MedicationOption> quantities;

        public ArrayList<MedicationOption> dispense_units;

        @SerializedName("dosage_units")
        public ArrayList<MedicationOption> dosageUnits;

        @SerializedName("drug_types")
        public ArrayList<MedicationOption> drugTypes;

        @SerializedName("drug_schedules")
        public ArrayList<MedicationOption> drugSchedules;

        @SerializedName("intake_actions")
        public ArrayList<MedicationOption> intakeActions;

        @SerializedName("rxfill_status_requests")
        public ArrayList<MedicationFormList.KeyValData> refillStatusList;

        /**
         * Parsed into Provider objects, which getPrscAgentById searches by id.
         */
        @SerializedName("prescriber_agent_providers")
        public ArrayList<Provider> prescAgentList;
    }

    /**
     * MedicationOption model
     */
    public static class MedicationOption {
        /**
         * One option shape serves every list, and the lookups above use different fields of it: id
         * for routes, name for dosage units, id or mapping for frequencies.
         */
        public String id;

        public String name;

        public String description;

        @SerializedName("auto_calculate_dispense")
        public String autoCalculateDispense;

        public String val;

        public String mapping;

        public String key;

        /**
         * Falls back to TextUtils.getValidText(val) when name is not valid, so options carrying
         * only val are described by that value.
         */
        @Override
        public String toString() {
            if (TextUtils.isTextValid(name)) {
                return name;
            } else {
                return TextUtils.getValidText(val);
            }
        }
    }


}
