/*
 * Caches vitals form metadata in an app-wide singleton: Gson fills Response.data with option lists
 * such as positions, cuff sizes, temperature methods and oxygen sources, plus the vital types and
 * refusal reasons. The spinner getters turn an option list into SpinnerItems through SpinnerUtil
 * once ListUtil reports it valid, and otherwise return a new empty list, while the title lookups
 * map option ids back to titles. The refusal helpers compare a chosen set of vital types with the
 * entries AddVitalsDataModel holds, to list, filter or block vitals that already have data. As in
 * the list model, clear-data registration and getInstance() access tie every call to the current
 * singleton.
 */
package fragments.Vitals.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.CCM.PlanWizard.models.MetaKeyTitle;
import fragments.Vitals.util.VitalsUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerUtil;

public class VitalsMetaModel implements ClearAllModelsListener, Serializable {
    private static final long serialVersionUID = 1L;
    private static VitalsMetaModel _instance = null;

    public Response response = new Response();
    /**
     * Built on first use by getPainScaleList and then reused while ListUtil still reports it
     * valid.
     */
    private ArrayList<String> painScaleList;

    private VitalsMetaModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static VitalsMetaModel getInstance() {
        if (null == _instance) {
            _instance = new VitalsMetaModel();
        }
        return _instance;
    }

    /**
     * Replaces the static singleton with the given object, so later getInstance calls and every
     * method here read that object's response.
     */
    public void setList(VitalsMetaModel _obj) {
        _instance = _obj;
    }

    @Override
    public boolean onClearData() {
        _instance = null;
        return true;
    }


    /**
     * Checks only that data is non-null; the lists inside it may still be empty.
     */
    public boolean isValidData() {
        return getInstance().response.data != null;
    }

    /**
     * True only when all three option lists are valid: cuff location, cuff size and position.
     */
    public boolean isValidItemsData() {
        return isValidCuffLocationItems() && isValidCuffSizeItems() && isValidPositionItems();
    }

    /**
     * This and the other list checks dereference response.data directly, so data must be non-null
     * when they are called.
     */
    public boolean isValidCuffLocationItems() {
        return ListUtil.isValidList(getInstance().response.data.cuffLocation);
    }

    public boolean isValidCuffSizeItems() {
        return ListUtil.isValidList(getInstance().response.data.cuffSize);
    }

    public boolean isValidPositionItems() {
        return ListUtil.isValidList(getInstance().response.data.position);
    }

    public boolean isValidWeightList() {
        return ListUtil.isValidList(getInstance().response.data.vitalsWeight);
    }

    public boolean isValidHeightList() {
        return ListUtil.isValidList(getInstance().response.data.vitalsHeight);
    }

    public boolean isValidBMIList() {
        return ListUtil.isValidList(getInstance().response.data.vitalsBmi);
    }

    public boolean isValidBSAList() {
        return ListUtil.isValidList(getInstance().response.data.vitalsBsa);
    }

    public boolean isValidAgeRangeList() {
        return ListUtil.isValidList(getInstance().response.data.vitalsAgeRange);
    }

    public boolean isValidRhythmList() {
        return ListUtil.isValidList(getInstance().response.data.vitalsRhythm);
    }

    public boolean isValidBodyTempList() {
        return ListUtil.isValidList(getInstance().response.data.vitalsBodyTemp);
    }

    public boolean isValidRespirationList() {
        return ListUtil.isValidList(getInstance().response.data.vitalsRespiration);
    }

    public boolean isValidBloodTypeList() {
        return ListUtil.isValidList(getInstance().response.data.vitalsBloodType);
    }

    /**
     * Each spinner getter follows the same pattern: convert the option list when it is valid,
     * otherwise return a new empty list so callers never receive null from the fallback.
     */
    public ArrayList<SpinnerItem> getBloodTypeSpinnerData() {
        if (getInstance().isValidBloodTypeList()) {
            return SpinnerUtil.getSpinnerData(getInstance().response.data.vitalsBloodType);
        }
        return new ArrayList<>();
    }

    public ArrayList<SpinnerItem> getBpPoitionsSpinnerData() {
        if (getInstance().isValidPositionItems()) {
            return SpinnerUtil.getSpinnerData(getInstance().response.data.position);
        }
        return new ArrayList<>();
    }

    public ArrayList<SpinnerItem> getCuffLocationSpinnerData() {
        if (getInstance().isValidCuffLocationItems()) {
            return SpinnerUtil.getSpinnerData(getInstance().response.data.cuffLocation);
        }
        return new ArrayList<>();
    }

    public ArrayList<SpinnerItem> getCuffSizeSpinnerData() {
        if (getInstance().isValidCuffSizeItems()) {
            return SpinnerUtil.getSpinnerData(getInstance().response.data.cuffSize);
        }
        return new ArrayList<>();
    }

    public ArrayList<SpinnerItem> getPulsesRhythmSpinnerData() {
        if (getInstance().isValidRhythmList()) {
            return SpinnerUtil.getSpinnerData(getInstance().response.data.vitalsRhythm);
        }
        return new ArrayList<>();
    }

    public ArrayList<SpinnerItem> getBtMethodSpinnerData() {
        if (getInstance().isValidBodyTempList()) {
            return SpinnerUtil.getSpinnerData(getInstance().response.data.vitalsBodyTemp);
        }
        return new ArrayList<>();
    }

    public ArrayList<SpinnerItem> getRespirationSpinnerData() {
        if (getInstance().isValidRespirationList()) {
            return SpinnerUtil.getSpinnerData(getInstance().response.data.vitalsRespiration);
        }
        return new ArrayList<>();
    }

    public boolean isValidSaturationMethods() {
        return ListUtil.isValidList(getInstance().response.data.vitalsSaturationMethods);
    }

    public boolean isValidOxygenSources() {
        return ListUtil.isValidList(getInstance().response.data.vitalsOxygenSources);
    }

    /**
     * Scans the saturation methods in order and returns the title of the first item whose
     * option_id equals optionId, ignoring case; e.g. for optionId "m2" and items with option_id
     * "m1" and "M2", the second item's title comes back. Both checks must pass before the scan
     * runs; with no list, an invalid id or no match, the id itself is returned through
     * TextUtils.getValidText.
     */
    public String getMethodTitleById(String optionId) {
        if (isValidSaturationMethods() & TextUtils.isTextValid(optionId)) {
            for (VitalMetaItemObject item : getInstance().response.data.vitalsSaturationMethods) {
                if (TextUtils.getValidText(item.option_id).equalsIgnoreCase(optionId)) {
                    return item.title;
                }
            }
        }

        return TextUtils.getValidText(optionId);
    }

    /**
     * Same lookup as getMethodTitleById, but over the oxygen sources list, again falling back to
     * the id text.
     */
    public String getSourceTitleById(String optionId) {
        if (isValidOxygenSources() & TextUtils.isTextValid(optionId)) {
            for (VitalMetaItemObject item : getInstance().response.data.vitalsOxygenSources) {
                if (TextUtils.getValidText(item.option_id).equalsIgnoreCase(optionId)) {
                    return item.title;
                }
            }
        }

        return TextUtils.getValidText(optionId);
    }

    public ArrayList<SpinnerItem> getOxygenMethodSpinnerData() {
        if (getInstance().isValidSaturationMethods()) {
            return SpinnerUtil.getSpinnerData(getInstance().response.data.vitalsSaturationMethods);
        }

        return new ArrayList<>();
    }

    public ArrayList<SpinnerItem> getOxygenSourceSpinnerData() {
        if (getInstance().isValidOxygenSources()) {
            return SpinnerUtil.getSpinnerData(getInstance().response.data.vitalsOxygenSources);
        }

        return new ArrayList<>();
    }

    /**
     * Returns the vital types not yet chosen: a single selection whose key is "all", ignoring
     * case, yields an empty list, because nothing is left to add. Otherwise every type from the
     * metadata is copied and the selected ones are removed through removeAll, so the match depends
     * on MetaKeyTitle equality. A null selection or missing type list also yields an empty list.
     */
    public ArrayList<?> getVitalTypes(ArrayList<MetaKeyTitle> selectedList) {
        ArrayList<MetaKeyTitle> vitalTypes = new ArrayList<>();

        if (ListUtil.isSizeOne(selectedList)) {
            if (selectedList.get(0).key.equalsIgnoreCase("all")) {
                return vitalTypes;
            }
        }

        // Removing from a copy leaves response.data.vitalTypes itself unchanged.
        if (isValidVitalTypes() && selectedList != null) {
            vitalTypes.addAll(response.data.vitalTypes);
            vitalTypes.removeAll(selectedList);
        }

        return vitalTypes;
    }

    /**
     * Collects the title of each given vital that already has entered data in AddVitalsDataModel,
     * and builds the message that blocks a refusal. The names are joined by
     * ListUtil.getStrFromArray into the %s slot; e.g. for Weight and Pulse, with only weight
     * entered, just "Weight" is listed.
     */
    public String getErrorMessage(ArrayList<MetaKeyTitle> vitals) {
        ArrayList<String> vitalNames = new ArrayList<>();

        for (MetaKeyTitle item: vitals) {
            // A String switch throws NullPointerException on a null key, so each item's key must
            // be set; keys that match no case are ignored.
            switch (item.key) {
                case "weight":
                    if (AddVitalsDataModel.getInstance().isValidWeight()) {
                        vitalNames.add(item.title);
                    }
                    break;
                case "height":
                    if (AddVitalsDataModel.getInstance().isValidHeight()) {
                        vitalNames.add(item.title);
                    }
                    break;
                case "estimated_weight_gain":
                    if (AddVitalsDataModel.getInstance().isValidEstimatedWeight()) {
                        vitalNames.add(item.title);
                    }
                    break;
                case "recommended_weight_gain":
                    if (AddVitalsDataModel.getInstance().isValidRecommendedWeight()) {
                        vitalNames.add(item.title);
                    }
                    break;
                case "prepregnancy_weight":
                    if (AddVitalsDataModel.getInstance().isValidPrepregnancyWeight()) {
                        vitalNames.add(item.title);
                    }
                    break;
                case "waist":
                    if (AddVitalsDataModel.getInstance().isValidWaist()) {
                        vitalNames.add(item.title);
                    }
                    break;
                case "pulse":
                    // List-based vitals are filtered through VitalsUtil.filterItemVitalData first,
                    // and the vital counts as entered only if something remains after filtering.
                    if (ListUtil.isValidArrayList(VitalsUtil.filterItemVitalData(AddVitalsDataModel.getInstance().pulse))) {
                        vitalNames.add(item.title);
                    }
                    break;
                case "blood_pressure":
                    if (AddVitalsDataModel.getInstance().isValidBloodPressure()) {
                        vitalNames.add(item.title);
                    }
                    break;
                case "respiration":
                    if (ListUtil.isValidArrayList(VitalsUtil.filterItemVitalData(AddVitalsDataModel.getInstance().respiration))) {
                        vitalNames.add(item.title);
                    }
                    break;
                case "body_temperature":
                    if (ListUtil.isValidArrayList(VitalsUtil.filterItemVitalData(AddVitalsDataModel.getInstance().bodyTemperature))) {
                        vitalNames.add(item.title);
                    }
                    break;
                case "oxygen_concentration":
                    if (ListUtil.isValidArrayList(VitalsUtil.filterItemVitalData(AddVitalsDataModel.getInstance().inhaledConcentration))) {
                        vitalNames.add(item.title);
                    }
                    break;
                case "oxygen_saturation":
                    if (ListUtil.isValidArrayList(VitalsUtil.filterItemVitalData(AddVitalsDataModel.getInstance().oxygenSaturation))) {
                        vitalNames.add(item.title);
                    }
                    break;
                case "oxygen_peak_flow":
                    if (ListUtil.isValidArrayList(VitalsUtil.filterItemVitalData(AddVitalsDataModel.getInstance().peakFlow))) {
                        vitalNames.add(item.title);
                    }
                    break;
                // This key must be spelled exactly as the vital types list and removeAddedVitals
                // spell it, or the vital is never matched.
                case "blood_suagr":
                    if (ListUtil.isValidArrayList(VitalsUtil.filterItemVitalData(AddVitalsDataModel.getInstance().bloodSugarList))) {
                        vitalNames.add(item.title);
                    }
                    break;
            }
        }

        // Stays null when no given vital has data, which callers can read as "refusal allowed".
        String errorMsg = null;

        if (ListUtil.isValidArrayList(vitalNames)) {
            errorMsg = String.format("To refuse, please first delete the entries for %s Vital.",
                    ListUtil.getStrFromArray(vitalNames));
        }

        return errorMsg;
    }

    /**
     * Removes from the caller's list, in place, every vital type that already has entered data in
     * AddVitalsDataModel; e.g. [weight, pulse, waist] with weight and waist entered becomes
     * [pulse]. The key strings gathered here must match the keys in the vital types list.
     */
    public void removeAddedVitals(ArrayList<MetaKeyTitle> vitals) {
        if (ListUtil.isValidArrayList(vitals)) {
            ArrayList<String> vitalKeys = new ArrayList<>();

            if (AddVitalsDataModel.getInstance().isValidWeight()) {
                vitalKeys.add("weight");
            }

            if (AddVitalsDataModel.getInstance().isValidHeight()) {
                vitalKeys.add("height");
            }

            if (AddVitalsDataModel.getInstance().isValidWaist()) {
                vitalKeys.add("waist");
            }

            if (AddVitalsDataModel.getInstance().isValidBloodPressure()) {
                vitalKeys.add("blood_pressure");
            }

            if (AddVitalsDataModel.getInstance().isValidRespiration()) {
                vitalKeys.add("respiration");
            }

            if (AddVitalsDataModel.getInstance().isValidBodyTemperature()) {
                vitalKeys.add("body_temperature");
            }

            if (AddVitalsDataModel.getInstance().isValidOxygenSaturation()) {
                vitalKeys.add("oxygen_saturation");
            }

            if (AddVitalsDataModel.getInstance().isValidOxygenConcentration()) {
                vitalKeys.add("oxygen_concentration");
            }

            if (AddVitalsDataModel.getInstance().isValidOxygenPeakFlow()) {
                vitalKeys.add("oxygen_peak_flow");
            }

            if (AddVitalsDataModel.getInstance().isValidBSugar()) {
                vitalKeys.add("blood_suagr");
            }

            if (AddVitalsDataModel.getInstance().isValidPulse()) {
                vitalKeys.add("pulse");
            }

            if (ListUtil.isValidArrayList(vitalKeys)) {
                // Removing through the iterator avoids the ConcurrentModificationException that
                // calling vitals.remove inside a for-each loop would throw.
                for (Iterator<MetaKeyTitle> it = vitals.iterator(); it.hasNext(); ) {
                    MetaKeyTitle title = it.next();

                    if (vitalKeys.contains(title.key)) {
                        it.remove();
                    }
                }
            }
        }
    }

    /**
     * True when exactly one type is left unselected and its title is "All", ignoring case; e.g.
     * types [All, Weight, Height] with Weight and Height selected leave only [All]. Every element
     * of the list is a MetaKeyTitle, so the cast holds.
     */
    public boolean isAllVitalSelected(ArrayList<MetaKeyTitle> selectedList) {
        ArrayList<?> vitalTypes = getVitalTypes(selectedList);
        if (vitalTypes != null && vitalTypes.size() == 1) {
            return TextUtils.getValidText(((MetaKeyTitle) vitalTypes.get(0)).title).equalsIgnoreCase("All");
        }

        return false;
    }

    /**
     * Reads this object's response rather than getInstance(), so it reflects the object it is
     * called on.
     */
    private boolean isValidVitalTypes() {
        return isValidData() && ListUtil.isValidArrayList(response.data.vitalTypes);
    }

    /**
     * The new list is stored on getInstance() but filled through this object's field, so the
     * method must be called on the current singleton.
     */
    public ArrayList<String> getPainScaleList() {
        if (!ListUtil.isValidArrayList(getInstance().painScaleList)) {
            getInstance().painScaleList = new ArrayList<>();
            // The bounds are inclusive, giving eleven entries, "0" through "10".
            for (int cnt = 0; cnt <= 10; cnt++) {
                painScaleList.add(String.valueOf(cnt));
            }
        }

        return getInstance().painScaleList;
    }

    /**
     * Wraps the metadata response; data starts as an empty Data, so isValidData holds until a
     * parse sets it to null.
     */
    public class Response {
        @SerializedName("msg") public String message;
        public String code;
        public Data data = new Data();
    }

    /**
     * Every list starts empty, so a key missing from the response leaves an empty list rather than
     * null.
     */
    public class Data {
        @SerializedName("vitals_weight") public ArrayList<VitalMetaItemObject> vitalsWeight = new ArrayList<>();
        @SerializedName("vitals_height") public ArrayList<VitalMetaItemObject> vitalsHeight = new ArrayList<>();
        @SerializedName("vitals_bmi") public ArrayList<VitalMetaItemObject> vitalsBmi = new ArrayList<>();
        @SerializedName("vitals_bsa") public ArrayList<VitalMetaItemObject> vitalsBsa = new ArrayList<>();
        @SerializedName("vitals_age_range") public ArrayList<VitalMetaItemObject> vitalsAgeRange = new ArrayList<>();
        @SerializedName("vitals_rhythm") public ArrayList<VitalMetaItemObject> vitalsRhythm = new ArrayList<>();
        @SerializedName("vitals_body_temp") public ArrayList<VitalMetaItemObject> vitalsBodyTemp = new ArrayList<>();
        @SerializedName("vitals_respiration") public ArrayList<VitalMetaItemObject> vitalsRespiration = new ArrayList<>();
        @SerializedName("vitals_blood_type") public ArrayList<VitalMetaItemObject> vitalsBloodType = new ArrayList<>();
        @SerializedName("vitals_position") public ArrayList<VitalMetaItemObject> position = new ArrayList<>();
        @SerializedName("vitals_cuff_location") public ArrayList<VitalMetaItemObject> cuffLocation = new ArrayList<>();
        @SerializedName("vitals_cuff_size") public ArrayList<VitalMetaItemObject> cuffSize = new ArrayList<>();
        @SerializedName("vitals_saturation_methods") public ArrayList<VitalMetaItemObject> vitalsSaturationMethods = new ArrayList<>();
        @SerializedName("vitals_oxygen_sources") public ArrayList<VitalMetaItemObject> vitalsOxygenSources = new ArrayList<>();
        /**
         * The JSON key is "vitals", and its key/title pairs feed getVitalTypes and
         * isAllVitalSelected.
         */
        @SerializedName("vitals") public ArrayList<MetaKeyTitle> vitalTypes = new ArrayList<>();
        @SerializedName("refusal_reasons") public ArrayList<RefusalReason> refusalReasons = new ArrayList<>();
    }

    public class RefusalReason {
        public String code;
        public String reason;

        @Override
        public String toString() {
            return TextUtils.getValidText(reason);
        }
    }
}
