package fragments.Vitals;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import fragments.BaseFragment;
import fragments.Vitals.adapter.VitalBloodPressureRvAdapter;
import fragments.Vitals.adapter.VitalGeneralRvAdapter;
import fragments.Vitals.enums.VITALS_TYPES;
import fragments.Vitals.interfaces.ICrossClickedListener;
import fragments.Vitals.models.AddVitalsDataModel;
import fragments.Vitals.models.BloodPressureVitalModel;
import fragments.Vitals.models.ItemVitalModel;
import fragments.Vitals.models.VitalMetaItemObject;
import fragments.Vitals.models.VitalsMetaModel;
import fragments.Vitals.util.VitalsUtil;
import org.evsarix.carecinch.R;
import util.utilities.DateTimeUtil;
import util.utilities.TextUtils;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;

/**
 * Screen for entering vitals, one section per VITALS_TYPES value. Each section has input fields, a
 * list backed by the AddVitalsDataModel singleton, and a "ForEdit" field holding the exact list
 * item currently loaded into the inputs, or null when none is.
 */
public class AddNewVitalsFragment extends BaseFragment {

    //blood pressure
    private EditText mEtSystolic, mEtDiastolic, mEtBpTime;
    private MaterialSpinner mSpBpPosition, mSpBpCuffLocation, mSpBpCuffSize;
    private RecyclerView mRvBloodPressure;
    private VitalMetaItemObject mSelectedBpPosition, mSelectedCuffLocation, mSelectedCuffSize;
    private BloodPressureVitalModel mSelectedBpForEdit;

    //blood sugar
    private RadioGroup mBSugarRG;
    private EditText mBSugarResultEt;
    private EditText mBSugarTimeEt;
    private RecyclerView mBSugarRv;
    private ItemVitalModel mSelectedBSugarFEdit;

    //pulse
    private EditText mEtPulseResult, mEtPulseTime;
    private MaterialSpinner mSpPulseRhythm;
    private RecyclerView mRvPulse;
    private VitalMetaItemObject mSelectedPulseRhythm;
    private ItemVitalModel mSelectedPulseForEdit;

    //bodyTemp
    private EditText mEtBodyTempResult, mEtBodyTempTime;
    private MaterialSpinner mSpBodTempMethod;
    private RecyclerView mRvBodyTemp;
    private VitalMetaItemObject mSelectedBtMethod;
    private ItemVitalModel mSelectedBtForEdit;

    //respiration
    private EditText mEtRespResult, mEtRespTime;
    private MaterialSpinner mSpRespPattern;
    private RecyclerView mRvRespiration;
    private VitalMetaItemObject mSelectedRespPattern;
    private ItemVitalModel mSelectedRespForEdit;

    //Oxygen saturation
    private EditText mEtOxySaturation, mEtSatVolume, mEtOxyDevice, etSatTime;
    private MaterialSpinner mSpSatOxygenSource, mSpSatMethod;
    private RecyclerView mRvSat;
    private ItemVitalModel mSelectedOxySatForEdit;

    //Inhaled Concentration
    private EditText mEtIConcentration, mEtInOxyFlow, mEtIConcentrationVolume, mEtIConcentratinTime;
    private MaterialSpinner mSpIConcentrationOxygenSource;
    private ItemVitalModel mSelectedIConcentrationForEdit;
    private RecyclerView mRvIConcentration;

    //Peak Flow
    private EditText mEtPeakFlow;
    private RecyclerView mRvPeakFlow;
    private ItemVitalModel mSelectedPeakFlowForEdit;

    /**
     * Builds a new adapter from the filtered singleton data on every call instead of notifying the
     * old one, so any add or remove only has to call this again. A null type does nothing.
     */
    private void setRecyclerAdapter(VITALS_TYPES type) {
        if (type == null) {
            return;
        }

        switch (type) {
            case BLOOD_PRESSURE:
                //update Blood Pressure Vital Data
                VitalBloodPressureRvAdapter bloodPressureRvAdapter = new VitalBloodPressureRvAdapter(getAct(), VitalsUtil.filterBpData(AddVitalsDataModel.getInstance().bloodPressure), new ICrossClickedListener<BloodPressureVitalModel>() {
                    @Override
                    public void onCrossClicked(BloodPressureVitalModel obj) {
                        // The check uses reference identity, so the inputs are cleared only when
                        // the removed item is the very instance loaded by an edit click. Clearing
                        // first keeps the section from holding an edit target that is no longer in
                        // the list.
                        if (mSelectedBpForEdit != null && mSelectedBpForEdit == obj) {
                            mSelectedBpForEdit = null;
                            resetSectionFields(type);
                        }
                        AddVitalsDataModel.getInstance().removeBloodPressureItem(obj);
                        // Re-entrant call: it rebuilds this same list from the data left after the
                        // removal.
                        setRecyclerAdapter(type);
                    }

                    @Override
                    public void onEditClicked(BloodPressureVitalModel obj) {
                        // Keeps the same instance the adapter passed, so a later cross click on it
                        // matches the identity check above.
                        mSelectedBpForEdit = obj;
                        mEtSystolic.setText(TextUtils.getValidText(obj.getSystolicValue()));
                        mEtDiastolic.setText(TextUtils.getValidText(obj.getDiastolicValue()));
                        mEtBpTime.setText(DateTimeUtil.convertTimeFormat(obj.getTime(), true));
                        SpinnerUtil.setSpinnerDefaultDataNoDelay(mSpBpPosition, obj.getPosition());
                        // The spinner shows the stored string, and the selection object is rebuilt
                        // from that same string. It becomes null when the string is not valid.
                        mSelectedBpPosition = getVitalMetaObjFromStr(obj.getPosition());
                        SpinnerUtil.setSpinnerDefaultDataNoDelay(mSpBpCuffLocation, obj.getCuffLocation());
                        mSelectedCuffLocation = getVitalMetaObjFromStr(obj.getCuffLocation());
                        SpinnerUtil.setSpinnerDefaultDataNoDelay(mSpBpCuffSize, obj.getCuffSize());
                        mSelectedCuffSize = getVitalMetaObjFromStr(obj.getCuffSize());
                        // The section button now reads as an update while an item is loaded.
                        updateAddSectionButtonTitle(type, getStr(R.string.update_text));
                    }
                });
                mRvBloodPressure.setAdapter(bloodPressureRvAdapter);
                RecyclerViewUtil.setRecyclerSetting(getAct(), mRvBloodPressure);
                break;
            case BLOOD_SUGAR:
                VitalGeneralRvAdapter bSugarRvAdapter = new VitalGeneralRvAdapter(getAct(), VitalsUtil.filterItemVitalData(AddVitalsDataModel.getInstance().bloodSugarList), VITALS_TYPES.BLOOD_SUGAR, getRvBtnClickListener(type));
                mBSugarRv.setAdapter(bSugarRvAdapter);
                RecyclerViewUtil.setRecyclerSetting(getAct(), mBSugarRv);
                break;
            case PULSE:
                VitalGeneralRvAdapter pulseRvAdapter = new VitalGeneralRvAdapter(getAct(), VitalsUtil.filterItemVitalData(AddVitalsDataModel.getInstance().pulse), VITALS_TYPES.PULSE, getRvBtnClickListener(type));
                mRvPulse.setAdapter(pulseRvAdapter);
                RecyclerViewUtil.setRecyclerSetting(getAct(), mRvPulse);
                break;
            case BODY_TEMP:
                VitalGeneralRvAdapter bodyTempRvAdapter = new VitalGeneralRvAdapter(getAct(), VitalsUtil.filterItemVitalData(AddVitalsDataModel.getInstance().bodyTemperature), VITALS_TYPES.BODY_TEMP, getRvBtnClickListener(type));
                mRvBodyTemp.setAdapter(bodyTempRvAdapter);
                RecyclerViewUtil.setRecyclerSetting(getAct(), mRvBodyTemp);
                break;
            case RESPIRATION:
                VitalGeneralRvAdapter respirationRvAdapter = new VitalGeneralRvAdapter(getAct(), VitalsUtil.filterItemVitalData(AddVitalsDataModel.getInstance().respiration), VITALS_TYPES.RESPIRATION, getRvBtnClickListener(type));
                mRvRespiration.setAdapter(respirationRvAdapter);
                RecyclerViewUtil.setRecyclerSetting(getAct(), mRvRespiration);
                break;
            case SATURATION:
                VitalGeneralRvAdapter satRvAdapter = new VitalGeneralRvAdapter(getAct(), VitalsUtil.filterItemVitalData(AddVitalsDataModel.getInstance().oxygenSaturation), VITALS_TYPES.SATURATION, getRvBtnClickListener(type));
                mRvSat.setAdapter(satRvAdapter);
                RecyclerViewUtil.setRecyclerSetting(getAct(), mRvSat);
                break;
            case I_CONCENTRATION:
                VitalGeneralRvAdapter inhaledConcentrationRvAdapter = new VitalGeneralRvAdapter(getAct(), VitalsUtil.filterItemVitalData(AddVitalsDataModel.getInstance().inhaledConcentration), VITALS_TYPES.I_CONCENTRATION, getRvBtnClickListener(type));
                mRvIConcentration.setAdapter(inhaledConcentrationRvAdapter);
                RecyclerViewUtil.setRecyclerSetting(getAct(), mRvIConcentration);
                break;

            case PEAK_FLOW:
                VitalGeneralRvAdapter peakFlowRvAdapter = new VitalGeneralRvAdapter(getAct(), VitalsUtil.filterItemVitalData(AddVitalsDataModel.getInstance().peakFlow), VITALS_TYPES.PEAK_FLOW, getRvBtnClickListener(type));
                mRvPeakFlow.setAdapter(peakFlowRvAdapter);
                RecyclerViewUtil.setRecyclerSetting(getAct(), mRvPeakFlow);
                break;
        }
    }

    /**
     * Returns null for a null type. The listener captures the type, so one instance serves only
     * the section it was built for. BLOOD_PRESSURE cases are empty because that list uses its own
     * adapter and listener typed on BloodPressureVitalModel.
     */
    private ICrossClickedListener<ItemVitalModel> getRvBtnClickListener(VITALS_TYPES type) {
        if (type == null) {
            return null;
        }
        ICrossClickedListener<ItemVitalModel> rvClickListener = new ICrossClickedListener<ItemVitalModel>() {
            @Override
            public void onCrossClicked(ItemVitalModel obj) {
                switch (type) {
                    case BLOOD_PRESSURE:
                        break;
                    case BLOOD_SUGAR:
                        if (mSelectedBSugarFEdit != null && mSelectedBSugarFEdit == obj) {
                            mSelectedBSugarFEdit = null;
                            resetSectionFields(type);
                        }
                        AddVitalsDataModel.getInstance().removeBSugarItem(obj);
                        setRecyclerAdapter(type);
                        break;
                    case PULSE:
                        if (mSelectedPulseForEdit != null && mSelectedPulseForEdit == obj) {
                            mSelectedPulseForEdit = null;
                            resetSectionFields(type);
                        }
                        AddVitalsDataModel.getInstance().removePulseItem(obj);
                        setRecyclerAdapter(type);
                        break;
                    case BODY_TEMP:
                        if (mSelectedBtForEdit != null && mSelectedBtForEdit == obj) {
                            mSelectedBtForEdit = null;
                            resetSectionFields(type);
                        }
                        AddVitalsDataModel.getInstance().removeBodyTempItem(obj);
                        setRecyclerAdapter(type);
                        break;
                    case RESPIRATION:
                        if (mSelectedRespForEdit != null && mSelectedRespForEdit == obj) {
                            mSelectedRespForEdit = null;
                            resetSectionFields(type);
                        }
                        AddVitalsDataModel.getInstance().removeRespirationItem(obj);
                        setRecyclerAdapter(type);
                        break;
                    case SATURATION:
                        if (mSelectedOxySatForEdit != null && mSelectedOxySatForEdit == obj) {
                            mSelectedOxySatForEdit = null;
                            resetSectionFields(type);
                        }
                        AddVitalsDataModel.getInstance().removeOxygenSaturationItem(obj);
                        setRecyclerAdapter(type);
                        break;
                    case I_CONCENTRATION:
                        if (mSelectedIConcentrationForEdit != null && mSelectedIConcentrationForEdit == obj) {
                            mSelectedIConcentrationForEdit = null;
                            resetSectionFields(type);
                        }
                        AddVitalsDataModel.getInstance().removeIConcentrationItem(obj);
                        setRecyclerAdapter(type);
                        break;
                    case PEAK_FLOW:
                        if (mSelectedPeakFlowForEdit != null && mSelectedPeakFlowForEdit == obj) {
                            mSelectedPeakFlowForEdit = null;
                            resetSectionFields(type);
                        }
                        AddVitalsDataModel.getInstance().removePeakFlowItem(obj);
                        setRecyclerAdapter(type);
                        break;
                }
            }

            @Override
            public void onEditClicked(ItemVitalModel obj) {
                switch (type) {
                    case BLOOD_PRESSURE:
                        break;
                    case BLOOD_SUGAR:
                        mSelectedBSugarFEdit = obj;
                        // The radio choice is stored in value and the reading in subValue.
                        mBSugarRG.check(getSelectedSugarRbId(obj.value));
                        mBSugarResultEt.setText(TextUtils.getValidText(obj.subValue));
                        mBSugarTimeEt.setText(DateTimeUtil.convertTimeFormat(obj.time, true));
                        break;
                    case PULSE:
                        mSelectedPulseForEdit = obj;
                        mEtPulseResult.setText(TextUtils.getValidText(obj.value));
                        mEtPulseTime.setText(DateTimeUtil.convertTimeFormat(obj.time, true));
                        SpinnerUtil.setSpinnerDefaultDataNoDelay(mSpPulseRhythm, obj.subValue);
                        mSelectedPulseRhythm = getVitalMetaObjFromStr(obj.subValue);
                        break;
                    case BODY_TEMP:
                        mSelectedBtForEdit = obj;
                        mEtBodyTempResult.setText(TextUtils.getValidText(obj.value));
                        mEtBodyTempTime.setText(DateTimeUtil.convertTimeFormat(obj.time, true));
                        SpinnerUtil.setSpinnerDefaultDataNoDelay(mSpBodTempMethod, obj.subValue);
                        mSelectedBtMethod = getVitalMetaObjFromStr(obj.subValue);
                        break;
                    case RESPIRATION:
                        mSelectedRespForEdit = obj;
                        mEtRespResult.setText(TextUtils.getValidText(obj.value));
                        mEtRespTime.setText(DateTimeUtil.convertTimeFormat(obj.time, true));
                        SpinnerUtil.setSpinnerDefaultDataNoDelay(mSpRespPattern, obj.subValue);
                        mSelectedRespPattern = getVitalMetaObjFromStr(obj.subValue);
                        break;
                    case SATURATION:
                        mSelectedOxySatForEdit = obj;
                        mEtOxySaturation.setText(TextUtils.getValidText(obj.value));

                        // Sub-value meaning differs by type. For saturation, subValue1 is the
                        // source id, subValue is the method id, subValue2 is the volume and
                        // subValue3 is the device.
                        mSpSatOxygenSource.setText(VitalsMetaModel.getInstance().getSourceTitleById(obj.getSubValue1()));
                        mSpSatMethod.setText(VitalsMetaModel.getInstance().getMethodTitleById(obj.getSubValue()));
                        // Must follow setting the source, because the check reads the source title
                        // just written to the spinner.
                        if (canShowVolume(mSpSatOxygenSource.getSelectedText())) {
                            mEtSatVolume.setText(TextUtils.getValidText(obj.getSubValue2()));
                            showView(mAQuery, R.id.et_sat_volume);
                        } else {
                            // The volume is overwritten with NONE when the source does not take a
                            // volume, so the stored subValue2 is not shown.
                            mEtSatVolume.setText(NONE);
                            goneView(mAQuery, R.id.et_sat_volume);
                        }
                        // When the record has no valid device text, the device field keeps
                        // whatever text it already had.
                        if (TextUtils.isTextValid(obj.getSubValue3())) {
                            mEtOxyDevice.setText(TextUtils.getValidText(obj.getSubValue3()));
                        }
                        etSatTime.setText(DateTimeUtil.convertTimeFormat(obj.time, true));
                        // Runs after the source is set, so visibility follows the loaded source.
                        updateOxyDeviceVisib();

                        break;
                    case I_CONCENTRATION:
                        mSelectedIConcentrationForEdit = obj;
                        mEtIConcentration.setText(TextUtils.getValidText(obj.value));

                        // For inhaled concentration, subValue is the source id, subValue1 the
                        // volume and subValue2 the flow.
                        mEtInOxyFlow.setText(TextUtils.getValidText(obj.getSubValue2()));
                        mSpIConcentrationOxygenSource.setText(VitalsMetaModel.getInstance().getSourceTitleById(obj.getSubValue()));
                        mEtIConcentrationVolume.setText(TextUtils.getValidText(obj.getSubValue1()));

                        mEtIConcentratinTime.setText(DateTimeUtil.convertTimeFormat(obj.time, true));
                        // The volume text is written the same way in both branches. Only its
                        // visibility depends on the source title set above.
                        if (canShowVolume(mSpIConcentrationOxygenSource.getSelectedText())) {
                            mEtIConcentrationVolume.setText(TextUtils.getValidText(obj.getSubValue1()));
                            showView(mAQuery, R.id.et_inh_concentration_volume);
                        } else {
                            mEtIConcentrationVolume.setText(TextUtils.getValidText(obj.getSubValue1()));
                            goneView(mAQuery, R.id.et_inh_concentration_volume);
                        }
                        break;

                    case PEAK_FLOW:
                        mSelectedPeakFlowForEdit = obj;
                        mEtPeakFlow.setText(TextUtils.getValidText(obj.value));
                        mEtIConcentratinTime.setText(DateTimeUtil.convertTimeFormat(obj.time, true));
                        break;
                }
                // Runs for every type after the switch, including the empty BLOOD_PRESSURE case.
                updateAddSectionButtonTitle(type, getStr(R.string.update_text));
            }
        };
        return rvClickListener;
    }

    private int getSelectedSugarRbId(String value) {
        // Only an exact match with the fasting key selects fasting. Any other value, including
        // null or empty, selects post-prandial.
        return isEqualStr(value, getStr(R.string.vital_key_fasting)) ? R.id.rb_fasting : R.id.rb_post_prandial;
    }

    /**
     * Returns null for a string that fails the validity check, which clears the matching spinner
     * selection field.
     */
    private VitalMetaItemObject getVitalMetaObjFromStr(String str) {
        if (TextUtils.isValidValues(str)) {
            return new VitalMetaItemObject(str);
        }
        return null;
    }

    /**
     * Save and reset in the section inside resId share one listener, so the listener has to tell
     * them apart by the clicked view.
     */
    private void setSectionButtonListener(int resId, View.OnClickListener listener) {
        mAQuery.id(resId).getView().findViewById(R.id.btn_save).setOnClickListener(listener);
        mAQuery.id(resId).getView().findViewById(R.id.btn_reset).setOnClickListener(listener);
    }

    /**
     * The refusal icon is visible exactly when save and reset are disabled. Each call replaces its
     * click listener, which opens the refusal dialog for the model's current refusal data.
     */
    private void enableDisableSectionButton(int resId, boolean enable) {
        mAQuery.id(resId).getView().findViewById(R.id.btn_save).setEnabled(enable);
        mAQuery.id(resId).getView().findViewById(R.id.btn_reset).setEnabled(enable);
        mAQuery.id(resId).getView().findViewById(R.id.ivRefusal).setVisibility(enable ? View.GONE : View.VISIBLE);
        mAQuery.id(resId).getView().findViewById(R.id.ivRefusal).setOnClickListener(v -> {
            VitalsUtil.showRefusalDialog(getAct(), AddVitalsDataModel.getInstance().refusal, false);
        });

    }
}
