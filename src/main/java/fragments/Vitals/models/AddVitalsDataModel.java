/*
 * Holds the vitals entry being built as one shared instance: Gson-named header fields, a list for
 * each repeatable vital, and single ItemVitalModel fields for one-off measurements. Each add
 * method creates its list when ListUtil.isValidList rejects it, then appends the item if it is not
 * null. Each remove method either drops an item from its list or, when the item already has a
 * value id, keeps it and sets delete to "1" so the deletion stays in the data. The isValid checks
 * report which parts hold data, and onClearData discards the instance so the next getInstance
 * starts blank.
 */
package fragments.Vitals.models;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import org.evsarix.carecinch.R;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class AddVitalsDataModel implements ClearAllModelsListener, Serializable {
    private static AddVitalsDataModel _obj;
    @SerializedName("effective_datetime")
    public String dateTime;
    @SerializedName("entry_type")
    public String entryType;
    @SerializedName("is_metric")
    public String isMetricUnit;
    public String comments;
    /**
     * oldEncounterId starts as an empty string, while pid and oldVitalId start null.
     */
    public String oldEncounterId = "", pid, oldVitalId;

    public ArrayList<BloodPressureVitalModel> bloodPressure = new ArrayList<>();
    public ArrayList<ItemVitalModel> bloodSugarList = new ArrayList<>();
    public ArrayList<ItemVitalModel> bodyTemperature = new ArrayList<>();
    public ArrayList<ItemVitalModel> oxygenSaturation = new ArrayList<>();
    /**
     * inhaledConcentration and peakFlow start null, unlike the other lists; addIConcentrationItem
     * and addPeakFlowItem create them on first use.
     */
    public ArrayList<ItemVitalModel> inhaledConcentration;
    public ArrayList<ItemVitalModel> peakFlow;
    public ArrayList<ItemVitalModel> pulse = new ArrayList<>();
    public ArrayList<ItemVitalModel> respiration = new ArrayList<>();
    public ArrayList<MeasurementVitalModel> measurement = new ArrayList<>();

    public ItemVitalModel height;
    public ItemVitalModel weight;
    public ItemVitalModel waist;
    public ItemVitalModel a1c;
    public ItemVitalModel whisper1;
    public ItemVitalModel whisper2;
    public ItemVitalModel leftEyeVision;
    public ItemVitalModel rightEyeVision;
    public ItemVitalModel tugSeconds;

    public ItemVitalModel headCircumference;
    public ItemVitalModel headCircumferencePer;
    public ItemVitalModel pregWeight;
    public ItemVitalModel bloodGroup;
    public ItemVitalModel estimatedWeight;
    public ItemVitalModel recommendedWeight;
    public ItemVitalModel tugNotes;
    public ItemVitalModel bmi;
    public ItemVitalModel bsa;
    public ItemVitalModel painScale;
    public VitalsListItemModel.VitalRefusal refusal;

    private AddVitalsDataModel() {


    }

    /**
     * Creates the instance on the first call, and again after each onClearData.
     */
    public static AddVitalsDataModel getInstance() {
        if (_obj == null) {
            _obj = new AddVitalsDataModel();
        }
        return _obj;
    }

    @Override
    public boolean onClearData() {
        // Only the static reference is dropped: objects already handed out keep their data, but
        // any of their methods that call getInstance act on the new instance.
        if (_obj != null) {
            _obj = null;
        }
        return true;
    }

    /**
     * Works on getInstance() rather than this, so on an object left over from before onClearData
     * it writes into the new shared instance. A null item still leaves a fresh list in place when
     * the old one was rejected.
     */
    public void addBloodPressureItem(BloodPressureVitalModel item) {
        if (!ListUtil.isValidList(getInstance().bloodPressure))
            getInstance().bloodPressure = new ArrayList<>();
        if (item != null) getInstance().bloodPressure.add(item);
    }

    public void removeBloodPressureItem(BloodPressureVitalModel data) {
        if (data == null) return;
        // If either half has a valid value id, both halves get delete = "1" and the pair stays in
        // the list, so isBpDeleted reports it; for example, a systolic half with an id and a
        // diastolic half without one still flags both. Only a pair with no valid id on either half
        // is removed from the list.
        if ((data.systolic != null && TextUtils.isValidValues(data.systolic.getValueId())) ||
                (data.diastolic != null && TextUtils.isValidValues(data.diastolic.getValueId()))
        ) {
            if (data.systolic != null) data.systolic.delete = "1";
            if (data.diastolic != null) data.diastolic.delete = "1";
        } else {
            getInstance().bloodPressure.remove(data);
        }
    }

    public void addBSugarItem(ItemVitalModel item) {
        if (!ListUtil.isValidList(getInstance().bloodSugarList))
            getInstance().bloodSugarList = new ArrayList<>();
        if (item != null) getInstance().bloodSugarList.add(item);
    }
    public void addPulseItem(ItemVitalModel item) {
        if (!ListUtil.isValidList(getInstance().pulse))
            getInstance().pulse = new ArrayList<>();
        if (item != null) getInstance().pulse.add(item);
    }
    /**
     * An item with a valid value id is flagged rather than removed, and the same flag is set when
     * the list itself fails isValidList, so remove is only called on a list that passed. Removal
     * goes by equals and takes out only the first matching entry.
     */
    public void removeBSugarItem(ItemVitalModel data) {
        if (data == null) return;
        if (TextUtils.isValidValues(data.getValueId()) || !ListUtil.isValidList(getInstance().bloodSugarList)) {
            data.delete = "1";
        } else {
            getInstance().bloodSugarList.remove(data);
        }
    }

    /**
     * Same flag-or-remove rule as removeBSugarItem, applied to pulse.
     */
    public void removePulseItem(ItemVitalModel data) {
        if (data == null) return;
        if (TextUtils.isValidValues(data.getValueId()) || !ListUtil.isValidList(getInstance().pulse)) {
            data.delete = "1";
        } else {
            getInstance().pulse.remove(data);
        }
    }

    public void addBodyTempItem(ItemVitalModel item) {
        if (!ListUtil.isValidList(getInstance().bodyTemperature))
            getInstance().bodyTemperature = new ArrayList<>();
        if (item != null) getInstance().bodyTemperature.add(item);
    }

    /**
     * Same flag-or-remove rule, applied to bodyTemperature.
     */
    public void removeBodyTempItem(ItemVitalModel data) {
        if (data == null) return;
        if (TextUtils.isValidValues(data.getValueId()) || !ListUtil.isValidList(getInstance().bodyTemperature)) {
            data.delete = "1";
        } else {
            getInstance().bodyTemperature.remove(data);
        }
    }

    public void addRespirationItem(ItemVitalModel item) {
        if (!ListUtil.isValidList(getInstance().respiration))
            getInstance().respiration = new ArrayList<>();
        if (item != null) getInstance().respiration.add(item);
    }

    /**
     * Same flag-or-remove rule, applied to respiration.
     */
    public void removeRespirationItem(ItemVitalModel data) {
        if (data == null) return;
        if (TextUtils.isValidValues(data.getValueId()) || !ListUtil.isValidList(getInstance().respiration)) {
            data.delete = "1";
        } else {
            getInstance().respiration.remove(data);
        }
    }

    public void addOxygenSaturationItem(ItemVitalModel item) {
        if (!ListUtil.isValidList(getInstance().oxygenSaturation))
            getInstance().oxygenSaturation = new ArrayList<>();
        if (item != null) getInstance().oxygenSaturation.add(item);
    }
    public void addIConcentrationItem(ItemVitalModel item) {
        if (!ListUtil.isValidList(getInstance().inhaledConcentration))
            getInstance().inhaledConcentration = new ArrayList<>();
        if (item != null) getInstance().inhaledConcentration.add(item);
    }

    /**
     * Same flag-or-remove rule, applied to inhaledConcentration.
     */
    public void removeIConcentrationItem(ItemVitalModel data) {
        if (data == null) return;
        if (TextUtils.isValidValues(data.getValueId()) || !ListUtil.isValidList(getInstance().inhaledConcentration)) {
            data.delete = "1";
        } else {
            getInstance().inhaledConcentration.remove(data);
        }
    }

    public void addPeakFlowItem(ItemVitalModel item) {
        if (!ListUtil.isValidList(getInstance().peakFlow))
            getInstance().peakFlow = new ArrayList<>();
        if (item != null) getInstance().peakFlow.add(item);
    }

    /**
     * Same flag-or-remove rule, applied to peakFlow.
     */
    public void removePeakFlowItem(ItemVitalModel data) {
        if (data == null) return;
        if (TextUtils.isValidValues(data.getValueId()) || !ListUtil.isValidList(getInstance().peakFlow)) {
            data.delete = "1";
        } else {
            getInstance().peakFlow.remove(data);
        }
    }

    /**
     * Same flag-or-remove rule, applied to oxygenSaturation.
     */
    public void removeOxygenSaturationItem(ItemVitalModel data) {
        if (data == null) return;
        if (TextUtils.isValidValues(data.getValueId()) || !ListUtil.isValidList(getInstance().oxygenSaturation)) {
            data.delete = "1";
        } else {
            getInstance().oxygenSaturation.remove(data);
        }
    }
    /**
     * Turns each non-null blood pressure pair into one ItemVitalModel row whose value comes from
     * getBpValForPn (systolic 120 and diastolic 80 give "120/80"). Each row carries the systolic
     * unit, time, position, cuff size and cuff location, with the bp label string as valueText.
     * The returned list is empty when bloodPressure fails the check, and the activity is needed
     * only to read that label.
     */
    public ArrayList<ItemVitalModel> getBpDataForProNote(FragmentActivity activity) {
        ArrayList<ItemVitalModel> list = new ArrayList<>();
        if (ListUtil.isValidList(getInstance().bloodPressure)) {
            ItemVitalModel vitalModel;
            for (BloodPressureVitalModel data : bloodPressure) {
                if (data != null) {
                    vitalModel = new ItemVitalModel("", "", data.getBpValForPn(),
                            data.getSystolicUnit(), data.getTime(), data.getPosition(), "",
                            data.getCuffSize(), data.getCuffLocation(), "");
                    vitalModel.valueText = activity.getString(R.string.vital_key_bp);
                    list.add(vitalModel);
                }
            }
        }
        return list;
    }

    /**
     * A refusal counts whenever one is set, whatever its content.
     */
    public boolean isValidRefusal() {
        return refusal != null;
    }

    /**
     * True as soon as one of these eleven checks passes, since the || chain stops at the first
     * true.
     */
    public boolean isAnyValidVital() {
        return isValidRespiration() || isValidOxygenSaturation() ||
                isValidOxygenConcentration() || isValidOxygenPeakFlow() ||
                isValidBloodPressure() || isValidBodyTemperature() ||
                isValidPulse() || isValidBloodMeasurement() ||
                isValidHeight() || isValidWeight() || isValidWaist();
    }

    /**
     * These list checks go through getInstance(), so they read the current shared instance, which
     * need not be the object they are called on.
     */
    public boolean isValidRespiration() {
        return ListUtil.isValidArrayList(getInstance().respiration);
    }

    public boolean isValidOxygenSaturation() {
        return ListUtil.isValidArrayList(getInstance().oxygenSaturation);
    }

    public boolean isValidOxygenConcentration() {
        return ListUtil.isValidArrayList(getInstance().inhaledConcentration);
    }

    public boolean isValidOxygenPeakFlow() {
        return ListUtil.isValidArrayList(getInstance().peakFlow);
    }

    public boolean isValidBloodPressure() {
        return ListUtil.isValidArrayList(getInstance().bloodPressure);
    }

    public boolean isValidBodyTemperature() {
        return ListUtil.isValidArrayList(getInstance().bodyTemperature);
    }

    public boolean isValidBSugar() {
        return ListUtil.isValidArrayList(getInstance().bloodSugarList);
    }

    public boolean isValidPulse() {
        return ListUtil.isValidArrayList(getInstance().pulse);
    }

    public boolean isValidBloodMeasurement() {
        return ListUtil.isValidArrayList(getInstance().measurement);
    }

    /**
     * A single measurement counts only when its object exists and its value text passes
     * TextUtils.isTextValid; the checks below follow the same rule.
     */
    public boolean isValidHeight() {
        return getInstance().height != null && TextUtils.isTextValid(getInstance().height.getValue());
    }

    public boolean isValidWeight() {
        return getInstance().weight != null && TextUtils.isTextValid(getInstance().weight.getValue());
    }
    public boolean isValidWaist() {
        return getInstance().waist != null && TextUtils.isTextValid(getInstance().waist.getValue());
    }
    public boolean isValidPrepregnancyWeight() {
        return getInstance().pregWeight != null && TextUtils.isTextValid(getInstance().pregWeight.getValue());
    }
    public boolean isValidEstimatedWeight() {
        return getInstance().estimatedWeight != null && TextUtils.isTextValid(getInstance().estimatedWeight.getValue());
    }
    public boolean isValidRecommendedWeight() {
        return getInstance().recommendedWeight != null && TextUtils.isTextValid(getInstance().recommendedWeight.getValue());
    }
}
