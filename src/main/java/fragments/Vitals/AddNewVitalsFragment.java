package fragments.Vitals;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Vitals.enums.VITALS_TYPES;
import fragments.Vitals.enums.VitalsTypeEnum;
import fragments.Vitals.models.AddVitalsDataModel;
import fragments.Vitals.models.BloodPressureVitalModel;
import fragments.Vitals.models.ItemVitalModel;
import fragments.Vitals.models.VitalMetaItemObject;
import fragments.Vitals.models.VitalsListItemModel;
import fragments.Vitals.services.VitalsService;
import fragments.Vitals.util.VitalsUtil;
import fragments.encounter.EncounterUtil;
import fragments.encounter.providerNote.models.NoteVitalsModel;
import fragments.encounter.providerNote.models.ParseDataListModel;

import info.hoang8f.android.segmented.SegmentedGroup;
import java.util.ArrayList;

import listener.inputField.InputTextWatcher;
import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DirectionUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.nuanceUtil.NuanceCommentsLayoutListener;
import util.utilities.spinnerUtil.MaterialSpinner;

public class AddNewVitalsFragment extends BaseFragment {

    public static final String PLEASE_ENTER_RESULT = "Please enter result";
    /**
     * Holds HTML superscript tags, so it must be shown through an HTML-aware text setter to
     * display correctly.
     */
    public static final String UNIT_BMI = "kg/m<sup>2</sup>";
    public static final String UNIT_BSA = "m<sup>2</sup>";
    /**
     * Maximum comment length passed to the dictation dialog.
     */
    public static final int COMMENTS_LENGTH = 1000;
    private static final String PLEASE_ENTER_SPO2 = "Please enter Oxygen Saturation";
    private static final String PLEASE_ENTER_OX_CONC = "Please enter Inhaled O2 Concentration";
    private final int BTN_TEXT_SIZE = 12;
    private ScrollView mScrollView;
    private RecyclerView mRvBloodPressure, mRvPulse, mRvBodyTemp, mRvRespiration, mRvSat, mRvOxySat,
            mRvIConcentration, mRvPeakFlow;
    private EditText mEtDateTime;
    private EditText mEtHeightVal1, mEtHeightVal2, mEtWeightVal1, mEtWeightVal2, mEtBmi, mEtBsa, mEtBmiPercent,
            mEtWaist, mEtWieFLenPercent, mEtHeadCircumference, mEtHeadCircumPercent, mEtRecommendedWeightVal1,
            mEtRecommendedWeightVal2, mEtPregWeightVal1, mEtPregWeightVal2, mEtEstimateWeightVal1, mEtEstimateWeightVal2,
            mEtComments;
    // DateAndTime and Result Common EditText for columns
    private EditText mEtPulseTime, mEtPulseResult, mEtRespTime, mEtRespResult, mEtBodyTempTime,
            mEtBodyTempResult, mEtBpTime, mEtSystolic, mEtDiastolic, mEtIConcentratinTime, mEtIConcentration,
            mEtIConcentrationVolume, mEtInOxyFlow, mEtOxyDevice, mEtPfTime, mEtPeakFlow;
    private MaterialSpinner mSpPulseRhythm, mSpRespPattern, mSpBodTempMethod, mSpIConcentrationOxygenSource,
            mSpBpPosition, mSpBpCuffSize, mSpBpCuffLocation, mSpPainScale;

    // segmented group
    private SegmentedGroup mSgUnits;
    private String mSelectedHeadCircumUnit, mSelectedWaistUnit, mSelectedPainScale;

    // blood sugar time date & blood group
    private EditText mEtTestDate, mA1cEtU, mBSugarTimeEt, mBSugarResultEt;

    // Blood group
    private MaterialSpinner mSpBloodGroup;
    // Blood Sugar Meal Time
    private RadioGroup mBSugarRG;

    // Blood Sugar Columns
    private RecyclerView mBSugarRv;

    // Sat
    private EditText etSatTime, mEtSatVolume, mEtOxySaturation;
    private MaterialSpinner mSpSatMethod, mSpSatOxygenSource;
    private EditText mLeftEyeVision1, mLeftEyeVision2, mRightEyeVision1, mRightEyeVision2,
            mTimeToUpAndGoEtU, mWhisperAttempt1EtU, mWhisperAttempt2EtU;
    private VitalsService mVitalService;
    // Selected spinner items
    private VitalMetaItemObject mSelectSatMethod, mSelectSatOxygenSource,
            mSelectICSource, mSelectedBpPosition, mSelectedRespPattern, mSelectedPulseRhythm,
            mSelectedCuffSize, mSelectedCuffLocation, mSelectedBtMethod, mSelectedBloodGroup;

    private ItemVitalModel mNewRespObj, mNewPulseObj, mNewBodyTempObj, mNewOxySatObj,
            mNewIConcentrationObj, mNewBSugarObj, mNewPeakFlowObj;
    private BloodPressureVitalModel mNewBpObject;
    private ItemVitalModel mSelectedRespForEdit, mSelectedPulseForEdit, mSelectedBtForEdit,
            mSelectedBSugarFEdit, mSelectedOxySatForEdit, mSelectedIConcentrationForEdit,
            mSelectedPeakFlowForEdit;

    private BloodPressureVitalModel mSelectedBpForEdit;

    private String mNavigationDirection;

    private VitalsListItemModel mSelectedVitalData;
    private VitalsTypeEnum mVitalType;

    private static final String KEY_SPO2 = "SPO2";
    private boolean isChangedProgrammatically = true;

    private VitalMetaItemObject mPeakFlow;


    private static final String KEY_VITAL_DATA = "key_vital_data";

    /**
     * The selected data may be null for a new entry; onCreate only copies it into the model when
     * isValidVitalData passes. The "vital_type_key" literal must match the key read back in
     * onCreate.
     */
    public static AddNewVitalsFragment newInstance(String direction, VitalsTypeEnum vitalsType,
                                                   VitalsListItemModel selectedData) {
        AddNewVitalsFragment fragment = new AddNewVitalsFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_VITAL_DATA, selectedData);
        args.putSerializable("vital_type_key", vitalsType);
        DirectionUtil.setArgumentForDirection(args, direction);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mVitalService = new VitalsService(getAct());
        // With no arguments, the direction, selected data and vital type all stay null and the
        // shared model is left untouched.
        if (getArguments() != null) {
            mNavigationDirection = DirectionUtil.getDirectionStringFromArgs(getArguments());
            mSelectedVitalData = (VitalsListItemModel) getArguments().getSerializable(KEY_VITAL_DATA);
            mVitalType = (VitalsTypeEnum) getArguments().getSerializable("vital_type_key");

            // The shared model starts at the current time in the same "MM/dd/yyyy h:mm a" form the
            // pickers write; the provider-note path overwrites it only when that note has valid
            // vitals.
            AddVitalsDataModel.getInstance().dateTime = DateTimeUtil.
                    getCurrentDateTimeWithFormat("MM/dd/yyyy h:mm a");

            // data for provider note
            if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
                populateDataModelForProviderNote();
            } else {
                // if data coming to edit|view, populate if valid data
                if (isValidVitalData()) {
                    copyDataFromInModelForEdit();
                }
            }
        }
    }

    /**
     * Copies the provider note's vitals into the shared AddVitalsDataModel singleton. If the note
     * has no valid vitals it returns at once, leaving the model's lists and values as they were
     * before this call.
     */
    private void populateDataModelForProviderNote() {
        // return if valid vitals are not present
        if (!ParseDataListModel.getInstance().isValidVitals()) {
            return;
        }

        NoteVitalsModel vitalData = ParseDataListModel.getInstance().response.data.vitals;

        // set date & time
        AddVitalsDataModel.getInstance().dateTime = DateTimeUtil.
                getDisplayDateTimeFAMPM(vitalData.dateTime);

        // Old vital and encounter ids and the entry type are blanked, so nothing read from the
        // note is tied to an earlier record.
        AddVitalsDataModel.getInstance().oldVitalId = "";
        AddVitalsDataModel.getInstance().oldEncounterId = "";
        AddVitalsDataModel.getInstance().entryType = "";

        // set data model for imperial flag
        boolean isMetric = VitalsUtil.getCheckForIsMetric(getAct(), vitalData.height, vitalData.weight);
        // The flag is stored as a string, and the same string is passed to the height conversion
        // below, so the stored height and the unit flag always agree.
        AddVitalsDataModel.getInstance().isMetricUnit = TextUtils.getStringFromBoolean(isMetric);

        // blood pressure parse list
        AddVitalsDataModel.getInstance().bloodPressure = new ArrayList<>();
        if (ListUtil.isValidList(vitalData.bloodPressure)) {
            AddVitalsDataModel.getInstance().bloodPressure.addAll(VitalsUtil.
                    getBpParsedDataList(getAct(), vitalData.bloodPressure));
        }

        // body temperature
        AddVitalsDataModel.getInstance().bodyTemperature = new ArrayList<>();
        if (ListUtil.isValidList(vitalData.bodyTemperature)) {
            AddVitalsDataModel.getInstance().bodyTemperature.addAll(vitalData.bodyTemperature);
        }


        // oxygen sat
        AddVitalsDataModel.getInstance().oxygenSaturation = new ArrayList<>();
        if (ListUtil.isValidList(vitalData.oxygenSaturation)) {
            AddVitalsDataModel.getInstance().oxygenSaturation.addAll(vitalData.oxygenSaturation);
        }


        // inhaled concentration
        AddVitalsDataModel.getInstance().inhaledConcentration = new ArrayList<>();
        if (ListUtil.isValidList(vitalData.oxygenInhaledConcentration)) {
            AddVitalsDataModel.getInstance().inhaledConcentration.addAll(vitalData.oxygenInhaledConcentration);
        }


        // peak flow
        AddVitalsDataModel.getInstance().peakFlow = new ArrayList<>();
        if (ListUtil.isValidList(vitalData.oxygenPeakFlow)) {
            AddVitalsDataModel.getInstance().peakFlow.addAll(vitalData.oxygenPeakFlow);
        }

        // blood sugar
        AddVitalsDataModel.getInstance().bloodSugarList = new ArrayList<>();
        if (ListUtil.isValidList(vitalData.bloodSugar)) {
            AddVitalsDataModel.getInstance().bloodSugarList.addAll(vitalData.bloodSugar);
        }

        // pulse
        AddVitalsDataModel.getInstance().pulse = new ArrayList<>();
        if (ListUtil.isValidList(vitalData.pulse)) {
            AddVitalsDataModel.getInstance().pulse.addAll(vitalData.pulse);
        }

        // respiration
        AddVitalsDataModel.getInstance().respiration = new ArrayList<>();
        if (ListUtil.isValidList(vitalData.respiration)) {
            AddVitalsDataModel.getInstance().respiration.addAll(vitalData.respiration);
        }

        // weight & height
        AddVitalsDataModel.getInstance().weight = vitalData.weight;
        AddVitalsDataModel.getInstance().height = VitalsUtil.
                convertHeightFromPN(vitalData.height, TextUtils.getStringFromBoolean(isMetric));

        // others
        AddVitalsDataModel.getInstance().bmi = vitalData.bmi;
        AddVitalsDataModel.getInstance().bsa = vitalData.bsa;
        AddVitalsDataModel.getInstance().waist = vitalData.waist;
        AddVitalsDataModel.getInstance().headCircumference = vitalData.headCircumference;
        AddVitalsDataModel.getInstance().headCircumferencePer = vitalData.headCircumferencePercentile;
        // Comments are passed through getValidText, while the other scalar values above are copied
        // unchanged.
        AddVitalsDataModel.getInstance().comments = TextUtils.getValidText(vitalData.comments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_vitals, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAQuery = new AQuery(getAct(), view);
        mScrollView = (ScrollView) mAQuery.id(R.id.sv_vitals_add).getView();

        if (isValidAct()) {
            initViews();
        }

        // Model data is pushed into the views after a 200 ms delay. This runs even when initViews
        // was skipped because the activity was not valid.
        mUiHandler.postDelayed(this::populateDataFromModel, 200);
    }

    private String mLastBmiStr = NONE, mLastWeightStr = NONE,
            mLastHeightStr = NONE;


    /**
     * Opens the time picker and then the date picker on the same field. When the time is set, the
     * 24-hour "MM/dd/yyyy HH:mm" text is rewritten as "MM/dd/yyyy h:mm a"; for example 15:05
     * becomes 3:05 PM.
     */
    private final View.OnClickListener mDateTimeClickListener = view -> {
        DateTimePickerUtil.getInstance().showTimePickerDialog(getAct(), view,
                false, false);
        DateTimePickerUtil.getInstance().setOnTimeSetCustomListener(() -> {
            EditText editText = (EditText) view;
            String time = DateTimeUtil.
                    convertTimeFormat("MM/dd/yyyy HH:mm",
                            "MM/dd/yyyy h:mm a",
                            editText.getText().toString());
            editText.setText(time);
        });
        DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), view,
                false, false);
    };

    /**
     * The converted time is written back only when it is valid, so a failed conversion keeps the
     * field's previous text.
     */
    private final View.OnClickListener mTimeClickListener = view -> {
        DateTimePickerUtil.getInstance().showTimePickerDialog(getAct(),
                view, "h:mm a");
        DateTimePickerUtil.getInstance().setOnTimeSetCustomListener(() -> {
            EditText editText = (EditText) view;
            String time = DateTimeUtil.convertTimeFormat(editText.getText().toString(), true);
            if (isTextValid(time)) {
                editText.setText(time);
            }
        });
    };

    /**
     * Any height or weight edit recomputes BMI/BSA first and then the weight-for-length
     * percentile.
     */
    private final InputTextWatcher mMeasurementTextChangeListener = new InputTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            calculateBmiBsa();
            callWeiFLenPercent();
        }
    };

    /**
     * The percentile age depends on the effective date, so it is recomputed whenever that date
     * changes.
     */
    private final InputTextWatcher mEffectiveDateWatcher = new InputTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            getAgeWrtEffectDateFPercentile();
        }
    };
    private double mPatAgeWrtEffecDateFPerc = 50.0;

    private final InputTextWatcher mHeadCircWatcher = new InputTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            handleHeadCircTextChange(s);
        }
    };

    private final InputTextWatcher mBmiWatcher = new InputTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            handleBMItextChange(s);
        }
    };

    /**
     * The scroll position is captured before the dictation dialog opens. It is restored 200 ms
     * after either save or cancel, so the form returns to the comments field whichever way the
     * dialog closes.
     */
    private final View.OnClickListener commentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int oldScroll = mScrollView.getScrollY();
            showNuanceDialog(getNuanceFieldTitle(), TextUtils.getFieldText(mEtComments),
                    COMMENTS_LENGTH, new NuanceCommentsLayoutListener() {
                        @Override
                        public void onCommentsSave(String msg) {
                            mEtComments.setText(msg);
                            mUiHandler.postDelayed(() ->
                                    mScrollView.smoothScrollTo(0, oldScroll), 200);
                        }

                        @Override
                        public void onCancel() {
                            mUiHandler.postDelayed(() ->
                                    mScrollView.smoothScrollTo(0, oldScroll), 200);
                        }
                    }, null);
        }
    };

    /**
     * Save adds the entry to the model, rebuilds the section's list, and only then clears the
     * inputs. When the add is rejected, nothing is cleared and the user's entry stays for
     * correction. The other section listeners below follow the same order.
     */
    private final View.OnClickListener mBpSecBtnListener = view -> {
        int id = view.getId();
        if (id == R.id.btn_reset) {
            resetSectionFields(VITALS_TYPES.BLOOD_PRESSURE);
        } else if (id == R.id.btn_save) {
            boolean isAdded = addBpObjectInModel(true);
            if (isAdded) {
                setRecyclerAdapter(VITALS_TYPES.BLOOD_PRESSURE);
                resetSectionFields(VITALS_TYPES.BLOOD_PRESSURE);
            }
        }
    };

    private final View.OnClickListener mPulseSecBtnListener = view -> {
        int id = view.getId();
        if (id == R.id.btn_reset) {
            resetSectionFields(VITALS_TYPES.PULSE);
        } else if (id == R.id.btn_save) {
            boolean isAdded = addPulseObjectInModel(true);
            if (isAdded) {
                setRecyclerAdapter(VITALS_TYPES.PULSE);
                resetSectionFields(VITALS_TYPES.PULSE);
            }
        }
    };

    /**
     * Same save-then-refresh-then-reset order as blood pressure, but for blood sugar entries.
     */
    private final View.OnClickListener mBSugarSecBtnListener = view -> {
        int id = view.getId();
        if (id == R.id.btn_reset) {
            resetSectionFields(VITALS_TYPES.BLOOD_SUGAR);
        } else if (id == R.id.btn_save) {
            boolean isAdded = addBSugarObjectInModel(true);
            if (isAdded) {
                setRecyclerAdapter(VITALS_TYPES.BLOOD_SUGAR);
                resetSectionFields(VITALS_TYPES.BLOOD_SUGAR);
            }
        }
    };

    private final View.OnClickListener mBodyTempSecBtnListener = view -> {
        int id = view.getId();
        if (id == R.id.btn_reset) {
            resetSectionFields(VITALS_TYPES.BODY_TEMP);
        } else if (id == R.id.btn_save) {
            boolean isAdded = addBodyTempObjectInModel(true);
            if (isAdded) {
                setRecyclerAdapter(VITALS_TYPES.BODY_TEMP);
                resetSectionFields(VITALS_TYPES.BODY_TEMP);
            }
        }
    };

    private final View.OnClickListener mRespSecBtnListener = view -> {
        int id = view.getId();
        if (id == R.id.btn_reset) {
            resetSectionFields(VITALS_TYPES.RESPIRATION);
        } else if (id == R.id.btn_save) {
            boolean isAdded = addRespirationObjectInModel(true);
            if (isAdded) {
                setRecyclerAdapter(VITALS_TYPES.RESPIRATION);
                resetSectionFields(VITALS_TYPES.RESPIRATION);
            }
        }
    };

    /**
     * Saturation save goes through addOxySatObjectInModel and refreshes the SATURATION list.
     */
    private final View.OnClickListener mSatSecBtnListener = view -> {
        int id = view.getId();
        if (id == R.id.btn_reset) {
            resetSectionFields(VITALS_TYPES.SATURATION);
        } else if (id == R.id.btn_save) {
            boolean isAdded = addOxySatObjectInModel(true);
            if (isAdded) {
                setRecyclerAdapter(VITALS_TYPES.SATURATION);
                resetSectionFields(VITALS_TYPES.SATURATION);
            }
        }
    };

    private final View.OnClickListener mIConcentrationSecBtnListener = view -> {
        int id = view.getId();
        if (id == R.id.btn_reset) {
            resetSectionFields(VITALS_TYPES.I_CONCENTRATION);
        } else if (id == R.id.btn_save) {
            boolean isAdded = addICObjectInModel(true);
            if (isAdded) {
                setRecyclerAdapter(VITALS_TYPES.I_CONCENTRATION);
                resetSectionFields(VITALS_TYPES.I_CONCENTRATION);
            }
        }
    };

    private final View.OnClickListener mPfSecBtnListener = view -> {
        int id = view.getId();
        if (id == R.id.btn_reset) {
            resetSectionFields(VITALS_TYPES.PEAK_FLOW);
        } else if (id == R.id.btn_save) {
            boolean isAdded = addPFObjectInModel(true);
            if (isAdded) {
                setRecyclerAdapter(VITALS_TYPES.PEAK_FLOW);
                resetSectionFields(VITALS_TYPES.PEAK_FLOW);
            }
        }
    };
}
