/*
 * Drives an Android screen that enters or edits one vitals record and sends it to the vitals
 * service. onCreate fills the AddVitalsDataModel singleton from the arguments or from the
 * ParseDataListModel note data. onViewCreated builds and wires the inputs, then a delayed
 * populateDataFromModel copies that singleton back into the fields. Repeatable sections keep their
 * rows in singleton lists, which the add*ObjectInModel methods extend or change in place, while
 * the height and weight inputs drive local BMI and BSA maths and server percentile lookups whose
 * visibility depends on the patient's age at the effective date. saveVitals validates everything,
 * folds pending section inputs into the lists, builds the JSON request, and addVitalsCallback
 * decides where to go once the server answers.
 */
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
import util.utilities.Util;
import util.utilities.spinnerUtil.SpinnerUtil;
import activities.BaseActivity;
import android.widget.TextView;
import fragments.Vitals.enums.VitalSpinnerEnum;
import fragments.Vitals.models.AddVitalRefusalDataModel;
import util.utilities.ColorUtil;
import fragments.CCM.PlanWizard.models.MetaKeyTitle;
import fragments.Vitals.models.BmiPercentModel;
import fragments.Vitals.models.HeadCircumPercentModel;
import fragments.Vitals.models.MeasurementValuesModel;
import fragments.encounter.providerNote.EncOpenFormNew;
import java.text.DecimalFormat;
import util.utilities.AppHint;
import util.utilities.Logger;
import fragments.Vitals.util.DualValueResult;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import fragments.Vitals.enums.VitalsValidationTypes;
import org.json.JSONException;
import org.json.JSONObject;
import services.CallBack;
import util.utilities.GsonUtil;
import util.utilities.PatientUtil;
import fragments.CareStream.CareStreamListFragment;
import fragments.Vitals.models.AddVitalsResponseModel;
import fragments.Vitals.models.VitalsMetaModel;
import fragments.Vitals.models.VitalsRuleModel;
import fragments.Vitals.util.VitalsMetaUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.volley.ServiceUtil;
import fragments.Vitals.adapter.VitalBloodPressureRvAdapter;
import fragments.Vitals.adapter.VitalGeneralRvAdapter;
import fragments.Vitals.interfaces.ICrossClickedListener;
import android.widget.Button;
import android.widget.PopupMenu;
import fragments.Vitals.models.WeightFLengthPercentModel;
import util.utilities.NumberUtil;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.spinnerUtil.SpinnerCrossClickListener;

/**
 * Form for adding or editing vitals. Field values pass through the AddVitalsDataModel singleton,
 * so that model is shared state rather than owned by one fragment instance.
 * <p/>
 * Fragment is Responsible for:
 * Providing interface to add new vitals record
 * <p/>
 * Screen for entering vitals, one section per VITALS_TYPES value. Each section has input fields, a
 * list backed by the AddVitalsDataModel singleton, and a "ForEdit" field holding the exact list
 * item currently loaded into the inputs, or null when none is.
 */
public class AddNewVitalsFragment extends BaseFragment {

    public static final String PLEASE_ENTER_RESULT = "Please enter result";
    public static final String UNIT_BMI = "kg/m<sup>2</sup>";
    public static final String UNIT_BSA = "m<sup>2</sup>";
    /**
     * Maximum text length handed to the comment dialog opened by commentClickListener for the
     * comments or TUG notes field.
     */
    public static final int COMMENTS_LENGTH = 1000;
    private static final String PLEASE_ENTER_SPO2 = "Please enter Oxygen Saturation";
    private static final String PLEASE_ENTER_OX_CONC = "Please enter Inhaled O2 Concentration";
    private final int BTN_TEXT_SIZE = 12;
    /**
     * Scrolled by requestFocusAndScroll to bring a failing field into view, and scrolled back by
     * commentClickListener after the comment dialog closes.
     */
    private ScrollView mScrollView;
    /**
     * One list per repeatable section. setRecyclerViews binds them once, and setRecyclerAdapter
     * gives them a new adapter whenever the matching singleton list changes.
     */
    private RecyclerView mRvBloodPressure, mRvPulse, mRvBodyTemp, mRvRespiration, mRvSat, mRvOxySat,
            mRvIConcentration, mRvPeakFlow;
    /**
     * Effective date-time of the whole record. Its text feeds the age calculation behind the
     * percentile fields, the date passed to each percentile lookup, and the date_time request
     * field.
     */
    private EditText mEtDateTime;
    /**
     * Measurement inputs. In standard units each Val1 field holds pounds or feet and each Val2
     * field ounces or inches; in metric units Val1 holds kilograms or centimetres and
     * handleMeasurementUnit blanks and disables Val2.
     */
    private EditText mEtHeightVal1, mEtHeightVal2, mEtWeightVal1, mEtWeightVal2, mEtBmi, mEtBsa, mEtBmiPercent,
            mEtWaist, mEtWieFLenPercent, mEtHeadCircumference, mEtHeadCircumPercent, mEtRecommendedWeightVal1,
            mEtRecommendedWeightVal2, mEtPregWeightVal1, mEtPregWeightVal2, mEtEstimateWeightVal1, mEtEstimateWeightVal2,
            mEtComments;
    // DateAndTime and Result Common EditText for columns
    private EditText mEtPulseTime, mEtPulseResult, mEtRespTime, mEtRespResult, mEtBodyTempTime,
            mEtBodyTempResult, mEtBpTime, mEtSystolic, mEtDiastolic, mEtIConcentratinTime, mEtIConcentration,
            mEtIConcentrationVolume, mEtInOxyFlow, mEtOxyDevice, mEtPfTime, mEtPeakFlow;
    /**
     * Option spinners of the repeatable sections. setSpinnerAdapters mirrors each choice into a
     * matching mSelected* field, and getSpinnerCancelClickListener clears that field again.
     */
    private MaterialSpinner mSpPulseRhythm, mSpRespPattern, mSpBodTempMethod, mSpIConcentrationOxygenSource,
            mSpBpPosition, mSpBpCuffSize, mSpBpCuffLocation, mSpPainScale;

    // segmented group
    private SegmentedGroup mSgUnits;
    /**
     * Units picked from the unit popup for head circumference and waist. They travel with the
     * values and decide which validation rule applies and whether head circumference is converted
     * to centimetres for its percentile lookup.
     */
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
    /**
     * The method spinner decides whether the device field is shown; the oxygen source spinner
     * decides whether the volume field is shown.
     */
    private MaterialSpinner mSpSatMethod, mSpSatOxygenSource;
    /**
     * Office test inputs. initViews creates them only when the vital type is office tests, so they
     * are null for every other type.
     */
    private EditText mLeftEyeVision1, mLeftEyeVision2, mRightEyeVision1, mRightEyeVision2,
            mTimeToUpAndGoEtU, mWhisperAttempt1EtU, mWhisperAttempt2EtU;
    /**
     * Sends the finished request from saveVitals; the answer comes back through addVitalsCallback.
     */
    private VitalsService mVitalService;
    // Selected spinner items
    private VitalMetaItemObject mSelectSatMethod, mSelectSatOxygenSource,
            mSelectICSource, mSelectedBpPosition, mSelectedRespPattern, mSelectedPulseRhythm,
            mSelectedCuffSize, mSelectedCuffLocation, mSelectedBtMethod, mSelectedBloodGroup;

    /**
     * Items built by the add*ObjectInModel methods when isFromAddMore is false. They wait here
     * until addNewValuesToModel appends them to the singleton lists at save time.
     */
    private ItemVitalModel mNewRespObj, mNewPulseObj, mNewBodyTempObj, mNewOxySatObj,
            mNewIConcentrationObj, mNewBSugarObj, mNewPeakFlowObj;
    /**
     * Pending blood pressure pair, held the same way as the single-value pending items above.
     */
    private BloodPressureVitalModel mNewBpObject;
    /**
     * Each holds the very object inside the singleton list that is loaded into the inputs, so the
     * add methods change that object in place rather than adding a copy. The delete handlers
     * compare with == against these fields.
     */
    private ItemVitalModel mSelectedRespForEdit, mSelectedPulseForEdit, mSelectedBtForEdit,
            mSelectedBSugarFEdit, mSelectedOxySatForEdit, mSelectedIConcentrationForEdit,
            mSelectedPeakFlowForEdit;

    /**
     * Blood pressure counterpart of the edit fields above; it points at a pair object inside the
     * singleton list.
     */
    private BloodPressureVitalModel mSelectedBpForEdit;

    /**
     * Direction string read from the arguments. It decides whether onCreate loads provider note
     * data, whether an encounter is attached to a new record, and where addVitalsCallback
     * navigates after a save.
     */
    private String mNavigationDirection;

    /**
     * Record passed in for editing, or null for a new entry. Null also keeps the effective
     * date-time clickable and gives the Add Vitals title.
     */
    private VitalsListItemModel mSelectedVitalData;
    /**
     * Decides which type-specific blocks initViews shows, the title of the comment field, the
     * entry type sent for new records, and whether office test values are loaded and sent.
     */
    private VitalsTypeEnum mVitalType;

    private static final String KEY_SPO2 = "SPO2";
    /**
     * True until populateDataFromModel has set the unit toggle. While it is true,
     * updateMeasurementValuesInModel leaves the saved body temperature rows unconverted, so only a
     * unit switch made after loading converts them.
     */
    private boolean isChangedProgrammatically = true;

    private VitalMetaItemObject mPeakFlow;


    /**
     * Bundle key for the record being edited; the vital type is stored under the literal key
     * vital_type_key.
     */
    private static final String KEY_VITAL_DATA = "key_vital_data";

    /**
     * Packs the record (null for a new entry), the vital type and the navigation direction into
     * the arguments that onCreate reads back. Because they live in the Bundle, the platform
     * restores them when it recreates the fragment.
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

    /**
     * Loads the singleton before any view exists. The date-time is set to now first, then the
     * provider note path or the edit path may overwrite it and fill the rest. Without arguments
     * nothing is read, so mVitalType and the direction stay null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read once here. The patient's dob, pid and pregnancy flag are used later for percentile
        // age, the request and the BMI skip.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        // Built with the activity; saveVitals uses it to send the request.
        mVitalService = new VitalsService(getAct());
        if (getArguments() != null) {
            mNavigationDirection = DirectionUtil.getDirectionStringFromArgs(getArguments());
            mSelectedVitalData = (VitalsListItemModel) getArguments().getSerializable(KEY_VITAL_DATA);
            mVitalType = (VitalsTypeEnum) getArguments().getSerializable("vital_type_key");

            // Default effective date-time is the current moment in the display format; both
            // branches below may replace it from their own data.
            AddVitalsDataModel.getInstance().dateTime = DateTimeUtil.
                    getCurrentDateTimeWithFormat("MM/dd/yyyy h:mm a");

            // data for provider note
            if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
                // Provider-note navigation always takes the note's data, even when a record was
                // passed as well.
                populateDataModelForProviderNote();
            } else {
                // if data coming to edit|view, populate if valid data
                if (isValidVitalData()) {
                    // For a new record the singleton keeps whatever else it already held; only the
                    // date-time is set here.
                    copyDataFromInModelForEdit();
                }
            }
        }
    }

    /**
     * Copies the provider note's parsed vitals into the singleton so the screen opens with them.
     * When the note has no valid vitals the method returns before touching anything, so ids and
     * lists left from earlier use of the singleton stay.
     */
    private void populateDataModelForProviderNote() {
        // return if valid vitals are not present
        if (!ParseDataListModel.getInstance().isValidVitals()) {
            return;
        }

        // Every value below is read from this one note object.
        NoteVitalsModel vitalData = ParseDataListModel.getInstance().response.data.vitals;

        // set date & time
        AddVitalsDataModel.getInstance().dateTime = DateTimeUtil.
                getDisplayDateTimeFAMPM(vitalData.dateTime);

        // Blank ids make saveVitals treat the save as a new record, because it sends id and
        // encounter only when oldVitalId is valid text.
        AddVitalsDataModel.getInstance().oldVitalId = "";
        AddVitalsDataModel.getInstance().oldEncounterId = "";
        AddVitalsDataModel.getInstance().entryType = "";

        // set data model for imperial flag
        boolean isMetric = VitalsUtil.getCheckForIsMetric(getAct(), vitalData.height, vitalData.weight);
        // getCheckForIsMetric infers the unit system from the note's height and weight. The flag
        // is stored as text and turned back into a boolean by getBoolFromStr in
        // populateDataFromModel.
        AddVitalsDataModel.getInstance().isMetricUnit = TextUtils.getStringFromBoolean(isMetric);

        // blood pressure parse list
        AddVitalsDataModel.getInstance().bloodPressure = new ArrayList<>();
        // Each list is replaced with a new ArrayList before copying, so rows from an earlier
        // screen are dropped even when the note has none for that section.
        if (ListUtil.isValidList(vitalData.bloodPressure)) {
            // Blood pressure rows go through getBpParsedDataList; the other sections copy the
            // note's rows unchanged.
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
        // Height is converted with convertHeightFromPN using the same inferred unit flag, while
        // weight is taken as it stands.
        AddVitalsDataModel.getInstance().height = VitalsUtil.
                convertHeightFromPN(vitalData.height, TextUtils.getStringFromBoolean(isMetric));

        // others
        AddVitalsDataModel.getInstance().bmi = vitalData.bmi;
        // Pregnancy, estimated and recommended weights, blood group, pain scale and the office
        // test values are not set on this path and keep their earlier contents.
        AddVitalsDataModel.getInstance().bsa = vitalData.bsa;
        AddVitalsDataModel.getInstance().waist = vitalData.waist;
        AddVitalsDataModel.getInstance().headCircumference = vitalData.headCircumference;
        AddVitalsDataModel.getInstance().headCircumferencePer = vitalData.headCircumferencePercentile;
        AddVitalsDataModel.getInstance().comments = TextUtils.getValidText(vitalData.comments);
    }

    /**
     * Inflates the vitals layout; all lookups and wiring happen in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_vitals, container, false);
    }

    /**
     * Builds the inputs, then schedules the copy of singleton data into them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every helper in the class looks views up through mAQuery, so it must be bound to this
        // view before initViews runs.
        mAQuery = new AQuery(getAct(), view);
        mScrollView = (ScrollView) mAQuery.id(R.id.sv_vitals_add).getView();

        // initViews is skipped when the activity is no longer valid; the delayed
        // populateDataFromModel checks the same condition when it runs.
        if (isValidAct()) {
            initViews();
        }

        // populateDataFromModel runs 200 ms later, after initViews has attached the text watchers,
        // so restoring the text also fires the BMI, BSA and percentile updates.
        mUiHandler.postDelayed(this::populateDataFromModel, 200);
    }

    /**
     * Last BMI, weight and height strings sent for percentile lookups. handleBMItextChange and
     * callWeiFLenPercent skip a request when nothing changed, and handleBmiPercentView and
     * handleWflPercentView reset them to force the next lookup.
     */
    private String mLastBmiStr = NONE, mLastWeightStr = NONE,
            mLastHeightStr = NONE;


    /**
     * Attached to the effective date-time field and the blood group test date. It opens the
     * pickers for the tapped field and registers a listener that rewrites the picked 24-hour text
     * into the 12-hour display form, so a time of 14:05 becomes 2:05 PM.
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
     * Used by every per-section time field. The picker works in h:mm a, and the converted text is
     * written back only when it is valid, so a failed conversion keeps the previous time.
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
     * Shared by both weight and both height inputs, so each edit recomputes BMI and BSA and, for
     * patients in the weight-for-length range, requests that percentile.
     */
    private final InputTextWatcher mMeasurementTextChangeListener = new InputTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            calculateBmiBsa();
            callWeiFLenPercent();
        }
    };

    /**
     * Attached to the effective date-time field; a new date recomputes the patient's age at that
     * date, which decides which percentile fields are shown.
     */
    private final InputTextWatcher mEffectiveDateWatcher = new InputTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            getAgeWrtEffectDateFPercentile();
        }
    };
    /**
     * Age at the effective date, read by the percentile visibility checks. The starting 50.0 is
     * above every threshold, so head circumference and both percentiles count as hidden until
     * getAgeWrtEffectDateFPercentile sets the real age.
     */
    private double mPatAgeWrtEffecDateFPerc = 50.0;

    /**
     * Each head circumference edit requests a new percentile after a short delay.
     */
    private final InputTextWatcher mHeadCircWatcher = new InputTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            handleHeadCircTextChange(s);
        }
    };

    /**
     * Fires whenever calculateBmiBsa or populateDataFromModel writes the BMI field, which is how a
     * new BMI reaches the percentile lookup.
     */
    private final InputTextWatcher mBmiWatcher = new InputTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            handleBMItextChange(s);
        }
    };

    /**
     * Opens the comment dialog seeded with the current comment text and limited to COMMENTS_LENGTH
     * characters.
     */
    private final View.OnClickListener commentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The scroll offset is captured before the dialog opens and restored 200 ms after
            // either save or cancel.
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
     * Pattern shared by every section: reset clears the inputs, while save validates them through
     * the section's add method with isFromAddMore true, which writes straight into the singleton
     * list. The list is redrawn and the inputs cleared only on success, so rejected input stays on
     * screen for correction.
     */
    private final View.OnClickListener mBpSecBtnListener = view -> {
        int id = view.getId();
        if (id == R.id.btn_reset) {
            resetSectionFields(VITALS_TYPES.BLOOD_PRESSURE);
        } else if (id == R.id.btn_save) {
            boolean isAdded = addBpObjectInModel(true);
            if (isAdded) {
                // When a row was being edited, its object already changed in place; a new adapter
                // shows the new values.
                setRecyclerAdapter(VITALS_TYPES.BLOOD_PRESSURE);
                // resetSectionFields also clears the edit selection and puts the Add More title
                // back.
                resetSectionFields(VITALS_TYPES.BLOOD_PRESSURE);
            }
        }
    };

    /**
     * Same flow for pulse; its add method also checks the pulse range rule.
     */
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
     * Blood sugar save accepts any non-empty result, with no range rule applied.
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

    /**
     * Body temperature is checked against the F or C rule of the current unit, but only when
     * temperature rules are loaded.
     */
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

    /**
     * Respiration is checked against its range rule before it is added.
     */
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
     * Saturation is checked against its rule, or against 1 to 100 when no rule is loaded.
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

    /**
     * Inhaled concentration uses its rule, or 1 to 100 when no rule is loaded.
     */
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

    /**
     * Peak flow needs a value; an empty field shows a toast when saving the row.
     */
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

    /**
     * Loads an existing record into the singleton for editing. Its id, encounter and entry type
     * are kept so saveVitals updates that record. Section lists are replaced only when the record
     * carries observation values; otherwise lists from earlier use of the singleton remain.
     */
    private void copyDataFromInModelForEdit() {
        if (mSelectedVitalData == null) return;
        // The record's effective date-time is converted to the AM/PM display form used by the date
        // field.
        AddVitalsDataModel.getInstance().dateTime = DateTimeUtil
                .getDisplayDateTimeFAMPM(mSelectedVitalData.effectiveDatetime);

        AddVitalsDataModel.getInstance().oldVitalId = mSelectedVitalData.id;
        AddVitalsDataModel.getInstance().oldEncounterId = mSelectedVitalData.encounterId;
        AddVitalsDataModel.getInstance().entryType = mSelectedVitalData.entryType;
        AddVitalsDataModel.getInstance().isMetricUnit = mSelectedVitalData.isMetric;
        // Provider note entries do not use the record's stored flag; the unit system is inferred
        // from their height and weight instead.
        if (VitalsUtil.isVitalTypeProviderNote(mSelectedVitalData.entryType)) {
            AddVitalsDataModel.getInstance().isMetricUnit = TextUtils
                    .getStringFromBoolean(VitalsUtil.getCheckForIsMetric(getAct(), mSelectedVitalData.height,
                            mSelectedVitalData.weight));
        }
        // All eight section lists depend on this check, so a record without observation values
        // leaves them as they were.
        if (mSelectedVitalData.getObservationValues() != null) {

            // Blood pressure rows are parsed by getBpParsedDataList before display, as in the
            // provider note path.
            AddVitalsDataModel.getInstance().bloodPressure = new ArrayList<>();
            if (ListUtil.isValidList(mSelectedVitalData.getObservationValues().getBloodPressure())) {
                AddVitalsDataModel.getInstance().bloodPressure
                        .addAll(VitalsUtil
                                .getBpParsedDataList(getAct(),
                                        mSelectedVitalData
                                                .getObservationValues()
                                                .getBloodPressure()));
            }
            AddVitalsDataModel.getInstance().bodyTemperature = new ArrayList<>();
            if (ListUtil
                    .isValidList(mSelectedVitalData.getObservationValues()
                            .getBodyTemperature())) {
                AddVitalsDataModel.getInstance().bodyTemperature
                        .addAll(mSelectedVitalData.getObservationValues()
                                .getBodyTemperature());
            }
            AddVitalsDataModel.getInstance().oxygenSaturation = new ArrayList<>();
            if (ListUtil
                    .isValidList(mSelectedVitalData.getObservationValues()
                            .getOxygenSaturation())) {
                AddVitalsDataModel.getInstance().oxygenSaturation
                        .addAll(mSelectedVitalData.getObservationValues()
                                .getOxygenSaturation());
            }
            AddVitalsDataModel.getInstance().inhaledConcentration = new ArrayList<>();
            if (ListUtil
                    .isValidList(mSelectedVitalData.getObservationValues()
                            .getOxygenInhaledConcentration())) {
                AddVitalsDataModel.getInstance().inhaledConcentration
                        .addAll(mSelectedVitalData.getObservationValues()
                                .getOxygenInhaledConcentration());
            }
            AddVitalsDataModel.getInstance().peakFlow = new ArrayList<>();
            if (ListUtil.isValidList(mSelectedVitalData.getObservationValues()
                    .getOxygenPeakFlow())) {
                AddVitalsDataModel.getInstance().peakFlow
                        .addAll(mSelectedVitalData.getObservationValues()
                                .getOxygenPeakFlow());
            }
            AddVitalsDataModel.getInstance().bloodSugarList = new ArrayList<>();
            if (ListUtil.isValidList(mSelectedVitalData.getObservationValues()
                    .getBloodSugars())) {
                AddVitalsDataModel.getInstance().bloodSugarList
                        .addAll(mSelectedVitalData.getObservationValues()
                                .getBloodSugars());
            }
            AddVitalsDataModel.getInstance().pulse = new ArrayList<>();
            if (ListUtil.isValidList(mSelectedVitalData.getObservationValues()
                    .getPulse())) {
                AddVitalsDataModel.getInstance().pulse
                        .addAll(mSelectedVitalData.getObservationValues()
                                .getPulse());
            }
            AddVitalsDataModel.getInstance().respiration = new ArrayList<>();
            if (ListUtil
                    .isValidList(mSelectedVitalData.getObservationValues()
                            .getRespiration())) {
                AddVitalsDataModel.getInstance().respiration
                        .addAll(mSelectedVitalData.getObservationValues()
                                .getRespiration());
            }
        }

        AddVitalsDataModel.getInstance().weight = mSelectedVitalData.getWeight();
        AddVitalsDataModel.getInstance().pregWeight = mSelectedVitalData.getPregnancyWeight();
        AddVitalsDataModel.getInstance().estimatedWeight = mSelectedVitalData.getEstimatedWeight();
        AddVitalsDataModel.getInstance().recommendedWeight = mSelectedVitalData.getRecommendedWeight();
        AddVitalsDataModel.getInstance().height = mSelectedVitalData.getHeight();
        AddVitalsDataModel.getInstance().bmi = mSelectedVitalData.getBmi();
        AddVitalsDataModel.getInstance().bsa = mSelectedVitalData.getBsa();
        AddVitalsDataModel.getInstance().waist = mSelectedVitalData.getWaist();
        // The refusal is what initViews later reads in disableBasedOnRefusal and in the refusal
        // button title.
        AddVitalsDataModel.getInstance().refusal = mSelectedVitalData.refusal;
        AddVitalsDataModel.getInstance().headCircumference = mSelectedVitalData.headCircumference;
        AddVitalsDataModel.getInstance().headCircumferencePer = mSelectedVitalData.headCircumferencePercentile;
        AddVitalsDataModel.getInstance().bloodGroup = mSelectedVitalData.bloodType;
        AddVitalsDataModel.getInstance().painScale = mSelectedVitalData.painScale;
        // The record's patient instructions become the comments text.
        AddVitalsDataModel.getInstance().comments = mSelectedVitalData.patientInstructions;
        // Office test values are loaded only for the office test type and only when the record has
        // additional tests.
        if (VitalsUtil.isTypeOfficeTests(mVitalType)
                && mSelectedVitalData.getAdditionalTests() != null) {
            AddVitalsDataModel.getInstance().leftEyeVision = mSelectedVitalData.getAdditionalTests().leftVision;
            AddVitalsDataModel.getInstance().rightEyeVision = mSelectedVitalData.getAdditionalTests().rightVision;
            AddVitalsDataModel.getInstance().whisper1 = mSelectedVitalData.getAdditionalTests().whisperTest1;
            AddVitalsDataModel.getInstance().whisper2 = mSelectedVitalData.getAdditionalTests().whisperTest2;
            AddVitalsDataModel.getInstance().whisper2 = mSelectedVitalData.getAdditionalTests().whisperTest2;
            AddVitalsDataModel.getInstance().a1c = mSelectedVitalData.getAdditionalTests().a1c;
            AddVitalsDataModel.getInstance().tugSeconds = mSelectedVitalData.getAdditionalTests().tug;
            // TUG notes are shown later in the shared comments field.
            AddVitalsDataModel.getInstance().tugNotes = mSelectedVitalData.getAdditionalTests().tugNotes;
        }
    }



    /**
     * Copies the singleton into the inputs. The unit toggle is set with its listener removed and
     * isChangedProgrammatically true, and handleMeasurementUnit runs with no conversion, so values
     * already stored in the saved unit only get matching labels and input types.
     */
    private void populateDataFromModel() {
        if (!isValidAct()) return;

        // Section lists come first, then the scalar fields.
        setAllRecyclerAdapters();
        mEtDateTime.setText(AddVitalsDataModel.getInstance().dateTime);
        // For an existing record the date-time field is locked to the record's value.
        if (isValidVitalData()) {
            Util.setEditTextEnabled(mAQuery, R.id.et_date_time,
                    getStr(R.string.date_time_label), true, false,
                    AddVitalsDataModel.getInstance().dateTime);
        }

        final boolean isMetric = TextUtils
                .getBoolFromStr(AddVitalsDataModel.getInstance().isMetricUnit);
        // With the listener removed, the check below cannot run updateMeasurementValuesInModel.
        setRadioListener(false);
        isChangedProgrammatically = true;
        mSgUnits.check(isMetric ? R.id.rb_unit_mertic
                : R.id.rb_unit_standard);
        handleMeasurementUnit(!isMetric, false);
        isChangedProgrammatically = false;
        if (isValidVitalData()) {
            Util.setUnitForNumberFloatingInput(mAQuery,
                    !isMetric ? "\u1d52F" : "\u1d52C",
                    R.id.etu_body_tmp_result);
        }
        // Every section time field starts at the current time.
        resetTimeField(mBSugarTimeEt);
        resetTimeField(mEtBpTime);
        resetTimeField(mEtPulseTime);
        resetTimeField(mEtBodyTempTime);
        resetTimeField(mEtRespTime);
        resetTimeField(etSatTime);
        resetTimeField(mEtIConcentratinTime);
        resetTimeField(mEtPfTime);
        // The listener is attached again only after every programmatic unit change above.
        setRadioListener(true);

        // Weight format depends on the unit: metric shows two decimals in the first field and
        // clears the second; standard shows whole pounds and ounces to one decimal. Each setText
        // fires the measurement watcher, so BMI and BSA are recomputed as the fields fill.
        if (AddVitalsDataModel.getInstance().weight != null) {
            if (isMetric) {
                mEtWeightVal1.setText(VitalsUtil.getDoubleValueDecimal(AddVitalsDataModel
                        .getInstance().weight.getValue(), 2));
                mEtWeightVal2.setText("");
            } else {
                mEtWeightVal1.setText(VitalsUtil.getDoubleValueDecimal(AddVitalsDataModel
                        .getInstance().weight.getValue(), 0));
                mEtWeightVal2.setText(VitalsUtil.getDoubleValueDecimal(AddVitalsDataModel
                        .getInstance().weight.getSubValue(), 1));
            }
        }

        if (AddVitalsDataModel.getInstance().pregWeight != null) {
            if (isMetric) {
                mEtPregWeightVal1.setText(VitalsUtil.getDoubleValueDecimal(AddVitalsDataModel
                        .getInstance().pregWeight.getValue(), 2));
                mEtPregWeightVal2.setText("");
            } else {
                mEtPregWeightVal1.setText(VitalsUtil.getDoubleValueDecimal(AddVitalsDataModel
                        .getInstance().pregWeight.getValue(), 0));
                mEtPregWeightVal2.setText(VitalsUtil.getDoubleValueDecimal(AddVitalsDataModel
                        .getInstance().pregWeight.getSubValue(), 1));
            }
        }
        if (AddVitalsDataModel.getInstance().estimatedWeight != null) {
            if (isMetric) {
                mEtEstimateWeightVal1.setText(VitalsUtil.getDoubleValueDecimal(AddVitalsDataModel
                        .getInstance().estimatedWeight.getValue(), 2));
                mEtEstimateWeightVal2.setText("");
            } else {
                mEtEstimateWeightVal1.setText(VitalsUtil.getDoubleValueDecimal(AddVitalsDataModel
                        .getInstance().estimatedWeight.getValue(), 0));
                mEtEstimateWeightVal2.setText(VitalsUtil.getDoubleValueDecimal(AddVitalsDataModel
                        .getInstance().estimatedWeight.getSubValue(), 1));
            }
        }
        if (AddVitalsDataModel.getInstance().recommendedWeight != null) {
            if (isMetric) {
                mEtRecommendedWeightVal1.setText(VitalsUtil.getDoubleValueDecimal(AddVitalsDataModel
                        .getInstance().recommendedWeight.getValue(), 2));
                mEtRecommendedWeightVal2.setText("");
            } else {
                mEtRecommendedWeightVal1.setText(VitalsUtil.getDoubleValueDecimal(AddVitalsDataModel
                        .getInstance().recommendedWeight.getValue(), 0));
                mEtRecommendedWeightVal2.setText(VitalsUtil.getDoubleValueDecimal(AddVitalsDataModel
                        .getInstance().recommendedWeight.getSubValue(), 1));
            }
        }
        // Height follows the same rule: centimetres with two decimals, or whole feet and inches to
        // one decimal.
        if (AddVitalsDataModel.getInstance().height != null) {
            if (isMetric) {
                mEtHeightVal1.setText(VitalsUtil.getDoubleValueDecimal(AddVitalsDataModel
                        .getInstance().height.getValue(), 2));
                mEtHeightVal2.setText("");
            } else {
                mEtHeightVal1.setText(VitalsUtil.getDoubleValueDecimal(AddVitalsDataModel
                        .getInstance().height.getValue(), 0));
                mEtHeightVal2.setText(VitalsUtil.getDoubleValueDecimal(AddVitalsDataModel
                        .getInstance().height.getSubValue(), 1));
            }
        }

        // The BMI watcher (attached in initViews) fires when the BMI text is set here, just as for a
        // computed value.
        if (AddVitalsDataModel.getInstance().bmi != null) {
            mEtBmi.setText(TextUtils.getValidText(VitalsUtil.getDoubleValueDecimal(AddVitalsDataModel
                    .getInstance().bmi.getValue(), 1)));
        }

        if (AddVitalsDataModel.getInstance().bsa != null) {
            mEtBsa.setText(VitalsUtil.getDoubleValueDecimal(AddVitalsDataModel
                    .getInstance().bsa.getValue(), 3));
        }

        // The waist unit is taken from the saved item; the digit limits and the unit label are
        // changed to it before the value is written.
        if (AddVitalsDataModel.getInstance().waist != null) {
            mSelectedWaistUnit = TextUtils
                    .getValidText(AddVitalsDataModel.getInstance().waist
                            .getUnit());
            updateWaistHeadCircumLength(mEtWaist, mSelectedWaistUnit);
            mEtWaist.setText(TextUtils.getValidText(VitalsUtil.getDoubleValueDecimal(
                    AddVitalsDataModel.getInstance().waist.getValue(), 2)));
            Util.setUnitSpForNumberFloatingInput(mAQuery, mSelectedWaistUnit,
                    R.id.etu_waist_val);
        }

        // The spinner shows the saved group, and mSelectedBloodGroup is rebuilt from the same text
        // so getMeasurementParam sends what is shown.
        if (AddVitalsDataModel.getInstance().bloodGroup != null) {
            SpinnerUtil.setSpinnerDefaultDataNoDelay(mSpBloodGroup,
                    AddVitalsDataModel.getInstance().bloodGroup.getValue());
            mSelectedBloodGroup = getVitalMetaObjFromStr(AddVitalsDataModel
                    .getInstance().bloodGroup.getValue());
            // The blood group item's time holds the test date.
            mEtTestDate.setText(AddVitalsDataModel.getInstance().bloodGroup
                    .getTime());
        }
        // The pain scale is stored as plain text, so the selection is the string itself.
        if (AddVitalsDataModel.getInstance().painScale != null) {
            SpinnerUtil.setSpinnerDefaultData(mSpPainScale,
                    AddVitalsDataModel.getInstance().painScale.getValue());
            mSelectedPainScale = AddVitalsDataModel.getInstance().painScale
                    .getValue();
        }
        // Office tests reuse the comments field for TUG notes; every other type shows the plain
        // comments.
        if (VitalsUtil.isTypeOfficeTests(mVitalType)) {

            if (AddVitalsDataModel.getInstance().leftEyeVision != null) {
                mLeftEyeVision1
                        .setText(AddVitalsDataModel.getInstance().leftEyeVision
                                .getValue());
                mLeftEyeVision2
                        .setText(AddVitalsDataModel.getInstance().leftEyeVision
                                .getSubValue());
            }
            if (AddVitalsDataModel.getInstance().rightEyeVision != null) {
                mRightEyeVision1
                        .setText(AddVitalsDataModel.getInstance().rightEyeVision
                                .getValue());
                mRightEyeVision2
                        .setText(AddVitalsDataModel.getInstance().rightEyeVision
                                .getSubValue());
            }

            if (AddVitalsDataModel.getInstance().whisper1 != null) {
                mWhisperAttempt1EtU.setText(AddVitalsDataModel.getInstance().whisper1
                        .getValue());
            }

            if (AddVitalsDataModel.getInstance().whisper2 != null) {
                mWhisperAttempt2EtU.setText(AddVitalsDataModel.getInstance().whisper2
                        .getValue());
            }

            if (AddVitalsDataModel.getInstance().a1c != null) {
                mA1cEtU.setText(AddVitalsDataModel.getInstance().a1c.getValue());
            }

            if (AddVitalsDataModel.getInstance().tugSeconds != null) {
                mTimeToUpAndGoEtU.setText(AddVitalsDataModel.getInstance().tugSeconds.getValue());
            }

            if (AddVitalsDataModel.getInstance().tugNotes != null) {
                mEtComments.setText(AddVitalsDataModel.getInstance().tugNotes.getValue());
            }
        } else {
            mEtComments.setText(TextUtils.getValidText(AddVitalsDataModel
                    .getInstance().comments));
        }
    }

    /**
     * Rebuilds every section list from the singleton; used after loading and after
     * saveDataInModel.
     */
    private void setAllRecyclerAdapters() {
        setRecyclerAdapter(VITALS_TYPES.BLOOD_PRESSURE);
        setRecyclerAdapter(VITALS_TYPES.BLOOD_SUGAR);
        setRecyclerAdapter(VITALS_TYPES.PULSE);
        setRecyclerAdapter(VITALS_TYPES.BODY_TEMP);
        setRecyclerAdapter(VITALS_TYPES.RESPIRATION);
        setRecyclerAdapter(VITALS_TYPES.SATURATION);
        setRecyclerAdapter(VITALS_TYPES.I_CONCENTRATION);
        setRecyclerAdapter(VITALS_TYPES.PEAK_FLOW);

    }

    /**
     * Builds and wires every input. The unit group and its listener come first, spinners exist
     * before their adapters, recycler views before their adapters, and disableBasedOnRefusal runs
     * last because it reaches into nearly every input and section button.
     */
    private void initViews() {
        mSgUnits = (SegmentedGroup) mAQuery.id(R.id.seg_unit_type).getView();
        // The listener is live from here on, so checks made during setup can start a unit
        // conversion.
        setRadioListener(true);

        ((AQuery) mAQuery.id(R.id.btnSave).textSize(12f)).clicked(v -> saveVitals());
        ((AQuery) mAQuery.id(R.id.tv_oxygenation).text("Oxygenation")).textColor(ColorUtil.getColor(getAct(), R.color.cyan_dark));

        ((AQuery) mAQuery.id(R.id.btnCancel).textSize(12f)).clicked(v -> onCustomBackPress());

        ((AQuery) mAQuery.id(R.id.btnThree).textSize(12f).text(getRefusalBtnTitle())).clicked(v -> {
            // Before opening the refusal screen, pending section inputs and measurements are
            // stored in the singleton so populateDataFromModel can restore them when this
            // fragment's view is created again.
            saveDataInModel();

            // The refusal screen's own singleton is cleared; the existing refusal is passed in as
            // an argument instead.
            AddVitalRefusalDataModel.getInstance().onClearData();
            AddVitalRefusalFragment obj = AddVitalRefusalFragment.newInstance("",
                    AddVitalsDataModel.getInstance().refusal);
            BaseActivity.replaceFragmentByTag(getAct(), obj);
            // The refusal screen hands back the new refusal; only the button title is refreshed
            // here.
            obj.setDataPassListener(o -> {
                AddVitalsDataModel.getInstance().refusal = (VitalsListItemModel.VitalRefusal) o;
                ((AQuery) mAQuery.id(R.id.btnThree)).text(getRefusalBtnTitle());
            });
        });
        ((AQuery) mAQuery.id(R.id.tv_head_measurement)).text(R.string.measurement_title);
        ((AQuery) mAQuery.id(R.id.tv_head_preg_weight)).text(R.string.pregnancy_weight_gain_title);
        ((AQuery) mAQuery.id(R.id.tv_head_bp)).text(R.string.blood_pressure);
        ((AQuery) mAQuery.id(R.id.tv_h_blood_sugar)).text(R.string.blood_sugar);
        ((AQuery) mAQuery.id(R.id.tv_head_pulse)).text(R.string.pulse_title);
        ((AQuery) mAQuery.id(R.id.tv_head_body_temp)).text(R.string.body_temp_title);
        ((AQuery) mAQuery.id(R.id.tv_head_respiration)).text(R.string.respiration_title);
        ((AQuery) mAQuery.id(R.id.tv_head_oxy_sat).text(R.string.oxygen_saturation_title)).textColor(ColorUtil.getBColor(getAct()));
        ((AQuery) mAQuery.id(R.id.tv_head_office_test)).text(R.string.office_test);
        ((AQuery) mAQuery.id(R.id.tv_head_inh_concentration).textColor(ColorUtil.getColor(getAct(), com.zaltero.sdk.R.color.black))).text("Inhaled O2 Concentration");
        ((AQuery) mAQuery.id(R.id.tv_head_peak_flow).textColor(ColorUtil.getColor(getAct(), com.zaltero.sdk.R.color.black))).text("Peak Flow");
        ((AQuery) mAQuery.id(R.id.tv_head_additional_test)).text(R.string.additional_tests_title);


        // Each section starts with its Add More title; editing a row switches it to the update
        // text until the section is reset.
        updateAddSectionButtonTitle(VITALS_TYPES.BLOOD_PRESSURE, getString(R.string.add_more_bp));
        updateAddSectionButtonTitle(VITALS_TYPES.PULSE, getString(R.string.add_more_pulse));
        updateAddSectionButtonTitle(VITALS_TYPES.BLOOD_SUGAR, getString(R.string.add_more_b_sugar));
        updateAddSectionButtonTitle(VITALS_TYPES.BODY_TEMP, getString(R.string.add_more_body_temp));
        updateAddSectionButtonTitle(VITALS_TYPES.RESPIRATION, getString(R.string.add_more_respiration));
        updateAddSectionButtonTitle(VITALS_TYPES.SATURATION, getString(R.string.add_more_oxy_sat));
        updateAddSectionButtonTitle(VITALS_TYPES.I_CONCENTRATION, "Add More Inhaled Concentration");
        updateAddSectionButtonTitle(VITALS_TYPES.PEAK_FLOW, "Add More Peak Flow");

        // Not typed into; mDateTimeClickListener is attached near the end, and only for new
        // records.
        mEtDateTime = Util.getDisableFloatingInput(mAQuery, getStr(R.string.date_time_label), R.id.et_date_time, true, null, false);
        mEtDateTime.addTextChangedListener(mEffectiveDateWatcher);

        // Blood group test date, also set only through mDateTimeClickListener.
        mEtTestDate=Util.getDisableFloatingInput(mAQuery,getStr(R.string.blood_grp_test_date),R.id.edt_test_date,false,null,false);

        // Weight and height start in standard units; handleMeasurementUnit switches labels, limits
        // and input types when metric is chosen.
        mEtWeightVal1 = Util.getNumberFloatingInputWithUnit(mAQuery, getStr(R.string.weight), R.id.etu_weight_1, 3, getStr(R.string.unit_lbs), false, null);
        mEtWeightVal2 = Util.getDecimalFloatingInputWithUnit(mAQuery, "", R.id.etu_weight_2, 0, getStr(R.string.unit_ounces), false, null);
        Util.setEditTextDecimalPlaces(mEtWeightVal2, 2, 1);
        // Label reads height/length only when the weight-for-length percentile applies; with the
        // default age this is the plain height label until handleWflPercentView updates it.
        mEtHeightVal1 = Util.getNumberFloatingInputWithUnit(mAQuery, getStr(isShowWeiFLenPercent() ? R.string.height_length : R.string.height), R.id.etu_height_1, 2, getStr(R.string.unit_feet), false, null);
        mEtHeightVal2 = Util.getDecimalFloatingInputWithUnit(mAQuery, "", R.id.etu_height_2, 0, getInchStr(), false, null);
        Util.setEditTextDecimalPlaces(mEtHeightVal2, 2, 1);
        // BMI and BSA are filled by calculateBmiBsa, not typed.
        mEtBmi = Util.getDisabledFloatingInputWithUnit(mAQuery, getStr(R.string.bmi_title), R.id.etu_bmi, "kg/m<sup>2</sup>", false);
        mEtBsa = Util.getDisabledFloatingInputWithUnit(mAQuery, getStr(R.string.bsa_title), R.id.etu_bsa, "m<sup>2</sup>", false);
        // Each BMI computed from the weight and height asks for its percentile.
        mEtBmiPercent = mAQuery.id(R.id.et_bmi_percent).getEditText();
        // From here every BMI written to the field, computed or restored, asks for its percentile.
        mEtBmi.addTextChangedListener(mBmiWatcher);
        Util.setEnOrDisField(mEtBmiPercent, true);

        Util.setUnitForNumberFloatingInput(mAQuery, TextUtils.fromHtml("kg/m<sup>2</sup>"), R.id.etu_bmi);
        Util.setUnitForNumberFloatingInput(mAQuery, TextUtils.fromHtml("m<sup>2</sup>"), R.id.etu_bsa);

        mEtWeightVal1.addTextChangedListener(mMeasurementTextChangeListener);
        mEtWeightVal2.addTextChangedListener(mMeasurementTextChangeListener);
        mEtHeightVal1.addTextChangedListener(mMeasurementTextChangeListener);
        mEtHeightVal2.addTextChangedListener(mMeasurementTextChangeListener);

        // Standard is the starting unit; populateDataFromModel later switches to the saved one.
        mSgUnits.check(R.id.rb_unit_standard);

        // When the refusal lists waist, the unit label is NONE; when hasWaistRefusal is true, no
        // unit popup is attached, so the unit cannot be changed.
        mEtWaist = Util.getDecimalFloatingInputWithUnit(mAQuery, getStr(R.string.waist_title), R.id.etu_waist_val, 3,
                AddVitalsDataModel.getInstance().isValidRefusal() &&
                        AddVitalsDataModel.getInstance().refusal.vitals.contains("waist") ? NONE : getInchStr(), false, hasWaistRefusal() ? null : view -> showWaistUnitPopup((TextView) view, true));
        // Waist starts in inches, matching the label set just above.
        mSelectedWaistUnit = getInchStr();
        updateWaistHeadCircumLength(mEtWaist, mSelectedWaistUnit);

        // Percentile fields are read-only outputs filled by the lookup callbacks.
        mEtHeadCircumPercent = mAQuery.id(R.id.etHeadCircumPer).getEditText();
        Util.setEnOrDisField(mEtHeadCircumPercent, true);
        // Tapping the unit label opens the same popup as waist, with isWaist false so the head
        // circumference unit is updated.
        mEtHeadCircumference = Util.getDecimalFloatingInputWithUnit(mAQuery, getStr(R.string.head_circumference_title), R.id.etu_head_circum_val, 3, getInchStr(), false, view -> showWaistUnitPopup((TextView) view, false));
        mEtHeadCircumference.addTextChangedListener(mHeadCircWatcher);
        mSelectedHeadCircumUnit = getInchStr();
        updateWaistHeadCircumLength(mEtHeadCircumference, mSelectedHeadCircumUnit);

        mEtWieFLenPercent = mAQuery.id(R.id.et_wei_f_len_percent).getEditText();
        Util.setEnOrDisField(mEtWieFLenPercent, true);

        mEtPregWeightVal1 = Util.getNumberFloatingInputWithUnit(mAQuery, getStr(R.string.pregnancy_weight), R.id.et_preg_weight_1, 3, getStr(R.string.unit_lbs), false, null);
        mEtPregWeightVal2 = Util.getNumberFloatingInputWithUnit(mAQuery, NONE, R.id.et_preg_weight_2, 3, getStr(R.string.unit_ounces), false, null);

        mEtEstimateWeightVal1 = Util.getNumberFloatingInputWithUnit(mAQuery, getStr(R.string.estimated_weight), R.id.et_estimate_weight_1, 3, getStr(R.string.unit_lbs), false, null);
        mEtEstimateWeightVal2 = Util.getNumberFloatingInputWithUnit(mAQuery, NONE, R.id.et_estimate_weight_2, 3, getStr(R.string.unit_ounces), false, null);

        mEtRecommendedWeightVal1 = Util.getNumberFloatingInputWithUnit(mAQuery, getStr(R.string.recommended_weight), R.id.et_recommended_weight_1, 3, getStr(R.string.unit_lbs), false, null);
        mEtRecommendedWeightVal2 = Util.getNumberFloatingInputWithUnit(mAQuery, NONE, R.id.et_recommended_weight_2, 3, getStr(R.string.unit_ounces), false, null);

        mEtSystolic = Util.getNumberFloatingInputWithUnit(mAQuery, getStr(R.string.systolic), R.id.etu_bp_sys, 3, getStr(R.string.unit_mmhg), false);
        mEtDiastolic = Util.getNumberFloatingInputWithUnit(mAQuery, getStr(R.string.diastolic), R.id.etu_bp_dia, 3, getStr(R.string.unit_mmhg), false);
        mEtBpTime = Util.getDisableFloatingInput(mAQuery, getStr(R.string.time_title), R.id.et_bp_time, false, () -> {}, true);

        mEtPulseResult = Util.getNumberFloatingInputWithUnit(mAQuery, getStr(R.string.result_str), R.id.etu_pulse_result, 3, getStr(R.string.unit_bpm_pulse), false, null);
        mEtPulseTime = Util.getDisableFloatingInput(mAQuery, getStr(R.string.time_title), R.id.et_pulse_time, false, () -> {}, true);

        // The temperature label follows the unit checked at this moment, which is standard right
        // after the check above.
        mEtBodyTempResult = Util.getDecimalFloatingInputWithUnit(mAQuery, getStr(R.string.result_str), R.id.etu_body_tmp_result, 3,
                isSelectedMeasurementUnitStandard() ? "\u1d52F" : "\u1d52C", false, null);
        Util.setEditTextDecimalPlaces(mEtBodyTempResult, 3, 2);
        mEtBodyTempTime = Util.getDisableFloatingInput(mAQuery, getStr(R.string.time_title), R.id.et_body_temp_time, false, () -> {}, true);

        mEtRespResult = Util.getNumberFloatingInputWithUnit(mAQuery, getStr(R.string.result_str), R.id.etu_resp_result, 2, getStr(R.string.unit_rpm), false, null);
        mEtRespTime = Util.getDisableFloatingInput(mAQuery, getStr(R.string.time_title), R.id.et_resp_time, false, () -> {}, true);

        mBSugarRG = (RadioGroup) mAQuery.id(R.id.rg_b_sugar).getView();
        mBSugarTimeEt = Util.getDisableFloatingInput(mAQuery, getString(R.string.time_title), R.id.et_b_sugar_time, false, null, false);
        mBSugarResultEt = Util.getNumberFloatingInputWithUnit(mAQuery, getStr(R.string.fasting_blood_sugar), R.id.et_b_sugar, 0, getString(R.string.unit_mg_dL), false, null);

        // Switching between fasting and post-prandial only relabels the result field; getBSugarVal
        // reads the checked button when the row is built.
        mBSugarRG.setOnCheckedChangeListener((radioGroup, i) -> Util.updateRequiredToOptionalNumInputWithUnit(mAQuery, i ==
                        R.id.rb_fasting ? getStr(R.string.fasting_blood_sugar) : getStr(R.string.postprad_blood_sugar),
                R.id.et_b_sugar, 0, false));

        mEtOxySaturation = Util.getDecimalFloatingInputWithUnit(mAQuery, "Saturation", R.id.etu_oxy_saturation, 3, "%", false, null);
        mEtOxyDevice = Util.getFloatingLabelInput(mAQuery, getStr(R.string.device), R.id.et_oxy_device, 0, false);

        mEtIConcentration = Util.getDecimalFloatingInputWithUnit(mAQuery,"Inhaled O2 Concentration",R.id.etu_inh_concentration,3,"%",false,null);
        mEtInOxyFlow = Util.getFloatingInputWithUnit(mAQuery, "Oxygen Flow", R.id.etu_oxy_flow, "L/min", 0, false);
        etSatTime=Util.getDisableFloatingInput(mAQuery,"Time",R.id.et_sat_time,true,null, false);
        mEtIConcentratinTime=Util.getDisableFloatingInput(mAQuery,"Time",R.id.et_inh_concentration_time,true,null,false);
        mEtPeakFlow=Util.getDecimalFloatingInputWithUnit(mAQuery,"Peak Flow",R.id.etu_pf,3,"L/min",false,null);
        mEtPfTime=Util.getDisableFloatingInput(mAQuery,"Time",R.id.et_pf_time,true,null,false);

        Util.setEditTextDecimalPlaces(mEtPeakFlow, 3, 1);
        Util.setEditTextDecimalPlaces(mEtIConcentration,3,1);
        Util.setEditTextDecimalPlaces(mEtOxySaturation, 3, 1);
        Util.setEditTextDecimalPlaces(mEtSatVolume, 2, 0);
        Util.setEditTextDecimalPlaces(mEtIConcentrationVolume,2,0);


        mSpBpPosition = getSpinner(getStr(R.string.position_title), R.id.sp_bp_position, false,
                getSpinnerCancelClickListener(VitalSpinnerEnum.BP_POSITION));

        mSpBpCuffLocation = getSpinner(getStr(R.string.cuff_location_title), R.id.sp_bp_cuff_location, false,
                getSpinnerCancelClickListener(VitalSpinnerEnum.BP_CUFF_LOCATION));


        mSpBpCuffSize = getSpinner(getStr(R.string.cuff_size_title), R.id.sp_bp_cuff_size, false,
                getSpinnerCancelClickListener(VitalSpinnerEnum.BP_CUFF_SIZE));

        mSpPulseRhythm = getSpinner(getStr(R.string.rhythm_str), R.id.sp_pulse_rhythm, false,
                getSpinnerCancelClickListener(VitalSpinnerEnum.PULSE_RHYTHM));

        mSpBodTempMethod = getSpinner(getStr(R.string.method_str), R.id.sp_body_temp_method, false,
                getSpinnerCancelClickListener(VitalSpinnerEnum.BT_METHOD));

        mSpRespPattern = getSpinner(getStr(R.string.pattern_str), R.id.sp_resp_pattern, false,
                getSpinnerCancelClickListener(VitalSpinnerEnum.RESP_PATTERN));

        // The method spinner gets no cancel handler, unlike the other spinners; resetSectionFields
        // sets SPO2 as its default.
        mSpSatMethod = getSpinner("Method", R.id.sp_sat_method, false, null);
        mSpSatOxygenSource = getSpinner("Oxygen Source", R.id.sp_oxy_source, false,
                getSpinnerCancelClickListener(VitalSpinnerEnum.SAT_SOURCE));

        mSpIConcentrationOxygenSource=getSpinner("Oxygen Source",R.id.sp_inh_concentration_source,false,getSpinnerCancelClickListener(VitalSpinnerEnum.INH_SOURCE));

        mSpBloodGroup=getSpinner("Blood Group",R.id.sp_blood_group,false,getSpinnerCancelClickListener(VitalSpinnerEnum.BLOOD_GROUP));

        // Pain scale is filled by setSpPainScaleAdapter with plain strings.
        mSpPainScale=getSpinner("Pain Scale (0-10)",R.id.sp_pain_scale,false);

        mEtSatVolume = Util.getFloatingInputWithUnit(mAQuery, "Volume", R.id.et_sat_volume, "L/min", 2, false);
        mEtIConcentrationVolume =Util.getFloatingInputWithUnit(mAQuery,"Volume",R.id.et_inh_concentration_volume,"L/min",2,false);

        // Not typed into directly; a tap opens the comment dialog through commentClickListener.
        mEtComments = Util.getDisableFloatingCommentInputNoFocus(mAQuery, getNuanceFieldTitle(), R.id.tv_comments, false, true, null);

        Util.setOnClickForDisabledViews(mAQuery, R.id.tv_comments, commentClickListener);

        // Type-specific blocks: office tests reveal and create the additional test inputs, and
        // provider note types show the comments field only for the provider-note add direction.
        if (!VitalsUtil.isTypeVitals(mVitalType)) {
            if (VitalsUtil.isTypeOfficeTests(mVitalType)) {
                ((AQuery) mAQuery.id(R.id.ll_additional_tests)).visible();

                mRightEyeVision1 = Util.getNumberFloatingInput(mAQuery, "", R.id.rightEyeEtVal1, 2, false);
                mRightEyeVision2 = Util.getNumberFloatingInput(mAQuery, "", R.id.rightEyeEtVal2, 2, false);

                mLeftEyeVision1 = Util.getNumberFloatingInput(mAQuery, "", R.id.leftEyeEtVal1, 2, false);
                mLeftEyeVision2 = Util.getNumberFloatingInput(mAQuery, "", R.id.leftEyeEtVal2, 2, false);

                mA1cEtU = Util.getDecimalFloatingInputWithUnit(mAQuery, getStr(R.string.a1c_title), R.id.a1cEtULayout, 3,
                        getStr(R.string.unit_percentage), false, null);

                mTimeToUpAndGoEtU = Util.getDecimalFloatingInputWithUnit(mAQuery, getStr(R.string.tug_title), R.id.timeToGoUpEtULayout, 5, getStr(R.string.seconds_title), false, null);

                mWhisperAttempt1EtU = Util.getNumberFloatingInputWithUnit(mAQuery, getStr(R.string.attempt1_title), R.id.whisperAttempt1EtULayout,
                        1, getStr(R.string.whisper_unit), false);
                mWhisperAttempt2EtU = Util.getNumberFloatingInputWithUnit(mAQuery, getStr(R.string.attempt2_title), R.id.whisperAttempt2EtULayout,
                        1, getStr(R.string.whisper_unit), false);

                Util.setGravityCenter(mRightEyeVision1);
                Util.setGravityCenter(mRightEyeVision2);
                Util.setGravityCenter(mLeftEyeVision1);
                Util.setGravityCenter(mLeftEyeVision2);
            } else if (VitalsUtil.isTypeProviderNote(mVitalType)) {
                if(VitalsUtil.isDirectionProviderNoteAdd(mNavigationDirection)){
                    showView(mAQuery, R.id.tv_comments);
                }else {
                    goneView(mAQuery, R.id.tv_comments);
                }
            }
        }

        // Each spinner gets its meta list and a callback that stores the choice in the matching
        // mSelected* field.
        setSpinnerAdapters(mSpBpPosition, VitalSpinnerEnum.BP_POSITION);
        setSpinnerAdapters(mSpBpCuffLocation, VitalSpinnerEnum.BP_CUFF_LOCATION);
        setSpinnerAdapters(mSpBpCuffSize, VitalSpinnerEnum.BP_CUFF_SIZE);
        setSpinnerAdapters(mSpPulseRhythm, VitalSpinnerEnum.PULSE_RHYTHM);
        setSpinnerAdapters(mSpBodTempMethod, VitalSpinnerEnum.BT_METHOD);
        setSpinnerAdapters(mSpRespPattern, VitalSpinnerEnum.RESP_PATTERN);
        setSpinnerAdapters(mSpSatMethod, VitalSpinnerEnum.SAT_METHOD);
        setSpinnerAdapters(mSpSatOxygenSource, VitalSpinnerEnum.SAT_SOURCE);
        setSpinnerAdapters(mSpIConcentrationOxygenSource, VitalSpinnerEnum.INH_SOURCE);
        setSpinnerAdapters(mSpBloodGroup, VitalSpinnerEnum.BLOOD_GROUP);
        setSpPainScaleAdapter();

        // Each section container holds a save and a reset button; both get the same listener,
        // which tells them apart by id.
        setSectionButtonListener(R.id.rl_bp_btn, mBpSecBtnListener);
        setSectionButtonListener(R.id.rl_b_sugar_btn, mBSugarSecBtnListener);
        setSectionButtonListener(R.id.rl_pulse_btn, mPulseSecBtnListener);
        setSectionButtonListener(R.id.rl_body_temp_btn, mBodyTempSecBtnListener);
        setSectionButtonListener(R.id.rl_respiration_btn, mRespSecBtnListener);
        setSectionButtonListener(R.id.rl_sat_btn, mSatSecBtnListener);
        setSectionButtonListener(R.id.rl_inh_concentration_btn,mIConcentrationSecBtnListener);
        setSectionButtonListener(R.id.rl_pf_btn,mPfSecBtnListener);

        // Putting saturation in its reset state sets SPO2 as the default method and shows the
        // device field before any data is loaded.
        resetSectionFields(VITALS_TYPES.SATURATION);

        // Creates the recycler views and fills them from the singleton, which may already hold
        // rows from onCreate.
        setRecyclerViews();

        // Setup time click listeners

        Util.setOnClickForDisabledViews(mAQuery, R.id.et_bp_time, mTimeClickListener);
        Util.setOnClickForDisabledViews(mAQuery, R.id.et_b_sugar_time, mTimeClickListener);
        Util.setOnClickForDisabledViews(mAQuery, R.id.et_pulse_time, mTimeClickListener);
        Util.setOnClickForDisabledViews(mAQuery, R.id.et_body_temp_time, mTimeClickListener);
        Util.setOnClickForDisabledViews(mAQuery, R.id.et_resp_time, mTimeClickListener);
        Util.setOnClickForDisabledViews(mAQuery,R.id.edt_test_date, mDateTimeClickListener);
        // The saturation, concentration and peak flow time pickers are attached unless the refusal
        // is the single all entry and its vitals list names that section.
        if (!isAllSelected() || !AddVitalsDataModel.getInstance().isValidRefusal() || !AddVitalsDataModel.getInstance().refusal.vitals.contains("oxygen_saturation")) {
            Util.setOnClickForDisabledViews(mAQuery, R.id.et_sat_time, mTimeClickListener);
        }
        if (!isAllSelected() || !AddVitalsDataModel.getInstance().isValidRefusal() || !AddVitalsDataModel.getInstance().refusal.vitals.contains("oxygen_concentration")) {
            Util.setOnClickForDisabledViews(mAQuery, R.id.et_inh_concentration_time, mTimeClickListener);
        }
        if (!isAllSelected() || !AddVitalsDataModel.getInstance().isValidRefusal() || !AddVitalsDataModel.getInstance().refusal.vitals.contains("oxygen_peak_flow")) {
            Util.setOnClickForDisabledViews(mAQuery, R.id.et_pf_time, mTimeClickListener);
        }
        // Only new records can change the effective date-time; an edited record keeps its original
        // time.
        if((mSelectedVitalData==null)){
            Util.setOnClickForDisabledViews(mAQuery,R.id.et_date_time,mDateTimeClickListener);
        }

        // Runs after every input and spinner exists, since it disables them by reference.
        disableBasedOnRefusal();

        // Pregnancy weight inputs are hidden unless the selected patient is pregnant.
        goneView(mAQuery, R.id.ll_preg_weight);
        if (AppData.getInstance().getSelectedPatient().isPatientPreg()) {
            showView(mAQuery, R.id.ll_preg_weight);
        }
    }

    /**
     * Runs 200 ms after a BMI change and requests the BMI percentile for the patient, effective
     * date and BMI text. The lookup is made whatever the age, though the percentile field is
     * visible only for ages 2 to 20.
     */
    private void handleBMItextChange(Editable s) {
        mUiHandler.postDelayed(() -> {
            String fieldText = getFieldText(mEtBmi);
            // s is read after the delay, so it reflects the field's text at that moment; an
            // unchanged BMI string sends no new request.
            if (s.length() > 0 && !isEqualStr(mLastBmiStr, fieldText)) {
                mLastBmiStr = fieldText;
                VitalsUtil.getInstance().getBmiPercent(getAct(), getPatPid(), getDateOnly(getFieldText(mEtDateTime)),
                        fieldText, () -> {
                            // If BMI was emptied while the request was running, the percentile is
                            // cleared instead of filled.
                            if (isTextValid(getFieldText(mEtBmi))) {
                                Logger.log("BMI PERCENTILE VALUE:: " + BmiPercentModel.getInstance()
                                        .response.data.percentileVal);
                                mEtBmiPercent.setText(
                                        getFormatedPercentile(BmiPercentModel.getInstance().response.data.percentileVal));
                            } else resetBmiPercentile();
                        });
            }
        }, 200L);
    }

    /**
     * After 200 ms, requests the head circumference percentile with the value in centimetres,
     * converting when inches are chosen, so 15 in is sent as 38.1. An empty field clears the
     * percentile at once; there is no duplicate check, so every change sends a request.
     */
    private void handleHeadCircTextChange(Editable s) {
        mUiHandler.postDelayed(() -> {
            if (s.length() > 0) {
                VitalsUtil.getInstance().getHeadCirmPercent(getAct(), getPatPid(),
                        getDateOnly(getFieldText(mEtDateTime)),
                        isEqualStr(mSelectedHeadCircumUnit, getInchStr()) ? getHeadCirCm(mEtHeadCircumference)
                                : getFieldText(mEtHeadCircumference), () -> {
                            if (isTextValid(getFieldText(mEtHeadCircumference))) {
                                Logger.log("VALUE:: " + HeadCircumPercentModel.getInstance().response.data.percentileVal);
                                mEtHeadCircumPercent.setText(
                                        getFormatedPercentile(
                                                HeadCircumPercentModel.getInstance().response.data.percentileVal));
                                showView(mAQuery, R.id.et_head_circum_percent);
                            } else resetHeadCircumPercentile();
                        });
                // clear percentile value if edittext is not valid.
            } else resetHeadCircumPercentile();
        }, 200L);
    }

    /**
     * Formats with ##0.##, so the request carries at most two decimals.
     */
    private String getHeadCirCm(EditText et) {
        double convertHeightInchesToCentimeters = convertHeightInchesToCentimeters(
                Util.getDoubleValue(TextUtils.getFieldText(et)));
        return new DecimalFormat("##0.##").format(convertHeightInchesToCentimeters);
    }

    private void resetHeadCircumPercentile() {
        mEtHeadCircumPercent.setText(NONE);
    }

    private void resetBmiPercentile() {
        mEtBmiPercent.setText(NONE);
    }

    private void resetWeiFLenPercentile() {
        mEtWieFLenPercent.setText(NONE);
    }

    /**
     * Unit labels and unit comparisons in this class all use this string, so a unit matches inches
     * only when it equals it exactly.
     */
    private String getInchStr() {
        return getStr(R.string.unit_inch);
    }

    /**
     * Passing false removes the listener so programmatic checks cause no conversion. After a user
     * switch, MeasurementValuesModel.isConverted records the direction: true after going to
     * metric, so the next switch back to standard converts from the stored unrounded kilograms
     * rather than the shown text.
     */
    private void setRadioListener(boolean setListener) {
        mSgUnits.setOnCheckedChangeListener(setListener ? (group, checkedId) -> {
            switch (checkedId) {
            case R.id.rb_unit_mertic: {
                handleMeasurementUnit(false, true);
                MeasurementValuesModel.getInstance().isConverted = true;
                break;
            }
            case R.id.rb_unit_standard: {
                handleMeasurementUnit(true, true);
                MeasurementValuesModel.getInstance().isConverted = false;
                break;
            }
            }
        } : null);
    }

    /**
     * Returns the F or C label for the current unit, followed by the extra suffix character when
     * withDegree is true.
     */
    private String getTemperatureUnit(boolean withDegree) {
        String s = isSelectedMeasurementUnitStandard() ? "\u1d52F" : "\u1d52C";
        return s + ((withDegree) ? "\u00B0" : NONE);
    }

    /**
     * True only for a valid refusal whose name list has exactly one entry with the key all, case
     * ignored.
     */
    private boolean isAllSelected() {
        return AddVitalsDataModel.getInstance().isValidRefusal() && ListUtil
                .isSizeOne(AddVitalsDataModel.getInstance().refusal.vitalNames) && TextUtils
                .getValidText(AddVitalsDataModel.getInstance().refusal.vitalNames.get(0).key)
                .equalsIgnoreCase("all");
    }

    /**
     * Locks inputs for refused vitals. The single all entry locks every measurement and section
     * input, seven section buttons and all option spinners; the loop then locks by key, with exact
     * matching, so an unknown key locks nothing. With no refusal, all refusal icons are hidden and
     * those seven buttons enabled.
     */
    private void disableBasedOnRefusal() {
        if (AddVitalsDataModel.getInstance().isValidRefusal() && ListUtil
                .isValidArrayList(AddVitalsDataModel.getInstance().refusal.vitalNames)) {
            if (isAllSelected()) {
                showRefusalIcon(true, AddVitalsDataModel.getInstance().refusal, R.id.ivRefWeight,
                        R.id.ivRefHeight, R.id.ivRefWaist, R.id.ivRefPrePregWeight, R.id.ivRefEstWeight,
                        R.id.ivRefRecWeight);
                markEnableEditText(false, mEtWeightVal1, mEtWeightVal2, mEtHeightVal1, mEtHeightVal2, mEtBmi, mEtBsa,
                        mEtWaist, mEtPregWeightVal1, mEtPregWeightVal2, mEtEstimateWeightVal1, mEtEstimateWeightVal2,
                        mEtRecommendedWeightVal1, mEtRecommendedWeightVal2, mEtHeadCircumference, mEtSystolic,
                        mEtDiastolic, mEtBpTime, mBSugarTimeEt, mEtPulseResult, mEtPulseTime, mEtBodyTempResult,
                        mEtBodyTempTime, mEtRespResult, mEtRespTime, mEtOxySaturation, etSatTime, mEtSatVolume,
                        mEtIConcentration, mEtIConcentrationVolume, mEtIConcentratinTime, mEtPeakFlow, mEtPfTime);
                enableDisableSectionButton(R.id.rl_body_temp_btn, false);
                enableDisableSectionButton(R.id.rl_respiration_btn, false);
                enableDisableSectionButton(R.id.rl_sat_btn, false);
                enableDisableSectionButton(R.id.rl_inh_concentration_btn, false);
                enableDisableSectionButton(R.id.rl_pf_btn, false);
                enableDisableSectionButton(R.id.rl_bp_btn, false);
                enableDisableSectionButton(R.id.rl_pulse_btn, false);
                markDisableSpinner(mSpBpPosition, mSpBpCuffLocation, mSpBpCuffSize, mSpPulseRhythm, mSpBodTempMethod,
                        mSpRespPattern, mSpSatMethod, mSpSatOxygenSource, mSpIConcentrationOxygenSource);
            }
            // Also runs for the all case, where the all key matches none of the cases.
            for (MetaKeyTitle title : AddVitalsDataModel.getInstance().refusal.vitalNames) {
                switch (title.key) {
                case "height":
                    showRefusalIcon(true, AddVitalsDataModel.getInstance().refusal, R.id.ivRefHeight,
                            R.id.ivRefBMI);
                    markEnableEditText(false, mEtHeightVal1, mEtHeightVal2);
                    break;
                case "weight":
                    showRefusalIcon(true, AddVitalsDataModel.getInstance().refusal, R.id.ivRefWeight,
                            R.id.ivRefBMI);
                    markEnableEditText(false, mEtWeightVal1, mEtWeightVal2);
                    break;
                case "waist":
                    showRefusalIcon(true, AddVitalsDataModel.getInstance().refusal, R.id.ivRefWaist);
                    markEnableEditText(false, mEtWaist);
                    break;
                case "prepregnancy_weight":
                    showRefusalIcon(true, AddVitalsDataModel.getInstance().refusal, R.id.ivRefPrePregWeight);
                    markEnableEditText(false, mEtPregWeightVal1, mEtPregWeightVal2);
                    break;
                case "estimated_weight_gain":
                    showRefusalIcon(true, AddVitalsDataModel.getInstance().refusal, R.id.ivRefEstWeight);
                    markEnableEditText(false, mEtEstimateWeightVal1, mEtEstimateWeightVal2);
                    break;
                case "recommended_weight_gain":
                    showRefusalIcon(true, AddVitalsDataModel.getInstance().refusal, R.id.ivRefRecWeight);
                    markEnableEditText(false, mEtRecommendedWeightVal1, mEtRecommendedWeightVal2);
                    break;
                case "blood_suagr":
                    enableDisableSectionButton(R.id.rl_b_sugar_btn, false);
                    markEnableEditText(false, mBSugarResultEt);
                    break;
                case "blood_pressure":
                    enableDisableSectionButton(R.id.rl_bp_btn, false);
                    markEnableEditText(false, mEtBpTime, mEtSystolic, mEtDiastolic);
                    markDisableSpinner(mSpBpPosition, mSpBpCuffLocation, mSpBpCuffSize);
                    break;
                case "pulse":
                    enableDisableSectionButton(R.id.rl_pulse_btn, false);
                    markEnableEditText(false, mEtPulseResult, mEtPulseTime);
                    markDisableSpinner(mSpPulseRhythm);
                    break;
                case "body_temperature":
                    enableDisableSectionButton(R.id.rl_body_temp_btn, false);
                    markEnableEditText(false, mEtBodyTempResult, mEtBodyTempTime);
                    markDisableSpinner(mSpBodTempMethod);
                    break;
                case "respiration":
                    enableDisableSectionButton(R.id.rl_respiration_btn, false);
                    markEnableEditText(false, mEtRespResult, mEtRespTime);
                    markDisableSpinner(mSpRespPattern);
                    break;
                case "oxygen_saturation":
                    enableDisableSectionButton(R.id.rl_sat_btn, false);
                    markEnableEditText(false, mEtSatVolume, mEtOxySaturation, etSatTime);
                    markDisableSpinner(mSpSatMethod, mSpSatOxygenSource);
                    break;
                case "oxygen_concentration":
                    enableDisableSectionButton(R.id.rl_inh_concentration_btn, false);
                    markEnableEditText(false, mEtIConcentration, mEtIConcentratinTime, mEtIConcentrationVolume);
                    markDisableSpinner(mSpIConcentrationOxygenSource);
                    break;
                case "oxygen_peak_flow":
                    enableDisableSectionButton(R.id.rl_pf_btn, false);
                    markEnableEditText(false, mEtPeakFlow, mEtPfTime);
                    break;
                }
            }
        } else {
            // Clears any icon state left from a previous refusal.
            goneView(mAQuery, R.id.ivRefWeight, R.id.ivRefBMI, R.id.ivRefHeight, R.id.ivRefWaist,
                    R.id.ivRefPrePregWeight, R.id.ivRefEstWeight, R.id.ivRefRecWeight);
            enableDisableSectionButton(R.id.rl_body_temp_btn, true);
            enableDisableSectionButton(R.id.rl_respiration_btn, true);
            enableDisableSectionButton(R.id.rl_sat_btn, true);
            enableDisableSectionButton(R.id.rl_inh_concentration_btn, true);
            enableDisableSectionButton(R.id.rl_pf_btn, true);
            enableDisableSectionButton(R.id.rl_bp_btn, true);
            enableDisableSectionButton(R.id.rl_pulse_btn, true);
        }
    }

    /**
     * Shows each icon and makes a tap open the refusal details for the given refusal.
     */
    private void showRefusalIcon(boolean show, VitalsListItemModel.VitalRefusal model, int... ids) {
        if (ids != null && ids.length > 0) {
            showView(mAQuery, ids);
            for (int i : ids) {
                ((AQuery) mAQuery.id(i)).clicked(v -> {
                    VitalsUtil.showRefusalDialog(getAct(), model, false);
                });
            }
        }
    }

    /**
     * Checks the raw vitals key list for all or waist; the result decides whether the waist unit
     * popup is attached.
     */
    private boolean hasWaistRefusal() {
        return AddVitalsDataModel.getInstance().refusal != null && AddVitalsDataModel.getInstance().refusal.vitals != null
                && (AddVitalsDataModel.getInstance().refusal.vitals.contains("all") || AddVitalsDataModel.getInstance()
                        .refusal.vitals.contains("waist"));
    }

    /**
     * The title reflects whether a refusal already exists, and the refusal screen's callback
     * refreshes it.
     */
    private String getRefusalBtnTitle() {
        return AddVitalsDataModel.getInstance().isValidRefusal() ? AppHint.Edit_REFUSAL : "Record Refusal";
    }

    /**
     * Mark enable or disable input controls editTexts.
     *
     * @param enable
     *            is enable or disable views.
     * @param editTexts
     *            collection of EditText.
     */
    private void markEnableEditText(boolean enable, EditText... editTexts) {
        // Null entries are skipped, so callers may pass inputs that initViews never created for
        // the current type.
        if (editTexts != null && editTexts.length > 0)
            for (EditText text : editTexts)
                if (text != null)
                    Util.markEnableOrDisableEditText(text, enable);
    }

    /**
     * Mark disable Spiners
     *
     * @param spiners
     *            collection of MetarialSpinner
     */
    private void markDisableSpinner(MaterialSpinner... spiners) {
        // Null entries are skipped in the same way as markEnableEditText.
        if (spiners != null && spiners.length > 0)
            for (MaterialSpinner spinner : spiners)
                if (spinner != null)
                    SpinnerUtil.disableSpinner(getAct(), spinner);
    }

    /**
     * save data in vitals.
     */
    private void saveDataInProviderNoteModel() {
        // Marks the encounter form as updated, then writes the screen into the provider note
        // model. Each section add can fail validation and return before any list is copied, but
        // isMapped is already true at that point.
        EncOpenFormNew.getInstance().updateForm(true);
        if (ParseDataListModel.getInstance().isValidVitals()) {
            ParseDataListModel.getInstance().response.data.vitals.isMapped = true;
            /* All section data save */
            if (!addBpObjectInModel(false))
                return;
            if (!addPulseObjectInModel(false))
                return;
            if (!addBodyTempObjectInModel(false))
                return;
            if (!addRespirationObjectInModel(false))
                return;
            if (!addOxySatObjectInModel(false))
                return;
            if (!addICObjectInModel(false))
                return;
            if (!addPFObjectInModel(false))
                return;
            /*
             * All new section data save
             */
            addNewValuesToModel();
            // Blood pressure goes back in the note's own format through getBpDataForProNote; the
            // other sections assign the singleton's list objects directly.
            ParseDataListModel.getInstance().response.data.vitals.bloodPressure = AddVitalsDataModel.getInstance()
                    .getBpDataForProNote(getAct());
            ParseDataListModel.getInstance().response.data.vitals.bloodSugar = AddVitalsDataModel.getInstance().bloodSugarList;
            ParseDataListModel.getInstance().response.data.vitals.pulse = AddVitalsDataModel.getInstance().pulse;
            ParseDataListModel.getInstance().response.data.vitals.bodyTemperature = AddVitalsDataModel.getInstance()
                    .bodyTemperature;
            ParseDataListModel.getInstance().response.data.vitals.respiration = AddVitalsDataModel.getInstance().respiration;
            ParseDataListModel.getInstance().response.data.vitals.oxygenSaturation = AddVitalsDataModel.getInstance()
                    .oxygenSaturation;
            ParseDataListModel.getInstance().response.data.vitals.oxygenInhaledConcentration = AddVitalsDataModel
                    .getInstance().inhaledConcentration;
            ParseDataListModel.getInstance().response.data.vitals.oxygenPeakFlow = AddVitalsDataModel.getInstance().peakFlow;

            /* Weight object Save */
            ParseDataListModel.getInstance().response.data.vitals.weight = null;
            // Each measurement is rebuilt from the current field text and unit labels, or set to
            // null when its fields are empty, so clearing a field removes it from the note.
            if (TextUtils.isAnyValidEtString(mEtWeightVal1, mEtWeightVal2)) {
                ParseDataListModel.getInstance().response.data.vitals.weight = new ItemVitalModel("",
                        getStr(R.string.weight), TextUtils.getFieldText(mEtWeightVal1),
                        getUnitStrForFloatingInput(R.id.etu_weight_1), "", TextUtils.getFieldText(mEtWeightVal2),
                        getUnitStrForFloatingInput(R.id.etu_weight_2));
            }
            /* Height object Save */
            ParseDataListModel.getInstance().response.data.vitals.height = null;
            if (TextUtils.isAnyValidEtString(mEtHeightVal1, mEtHeightVal2)) {
                ParseDataListModel.getInstance().response.data.vitals.height = new ItemVitalModel("",
                        getStr(R.string.height), TextUtils.getFieldText(mEtHeightVal1),
                        getUnitStrForFloatingInput(R.id.etu_height_1), "", TextUtils.getFieldText(mEtHeightVal2),
                        getUnitStrForFloatingInput(R.id.etu_height_2));
            }
            /* BMI object Save */
            ParseDataListModel.getInstance().response.data.vitals.bmi = null;
            if (TextUtils.isAnyValidEtString(mEtBmi)) {
                ParseDataListModel.getInstance().response.data.vitals.bmi = new ItemVitalModel("", getStr(R.string.bmi_title),
                        TextUtils.getFieldText(mEtBmi), getUnitStrForFloatingInput(R.id.etu_bmi), "");
            }
            /* BSA object save */
            ParseDataListModel.getInstance().response.data.vitals.bsa = null;
            if (TextUtils.isAnyValidEtString(mEtBsa)) {
                ParseDataListModel.getInstance().response.data.vitals.bsa = new ItemVitalModel("", getStr(R.string.bsa_title),
                        TextUtils.getFieldText(mEtBsa), getUnitStrForFloatingInput(R.id.etu_bsa), "");
            }
            /*
             * Waist object save
             */
            ParseDataListModel.getInstance().response.data.vitals.waist = null;
            if (TextUtils.isAnyValidEtString(mEtWaist)) {
                ParseDataListModel.getInstance().response.data.vitals.waist = new ItemVitalModel("",
                        getStr(R.string.waist_title), TextUtils.getFieldText(mEtWaist), mSelectedWaistUnit, "");
            }

            /*
             * Head Circumference object save
             */
            ParseDataListModel.getInstance().response.data.vitals.headCircumference = null;
            if (TextUtils.isValidEditTextString(mEtHeadCircumference)) {
                ParseDataListModel.getInstance().response.data.vitals.headCircumference = new ItemVitalModel("",
                        getStr(R.string.head_circumference_title), TextUtils.getFieldText(mEtHeadCircumference),
                        mSelectedHeadCircumUnit, "");
            }

            /* Write IsMetric and BloodType and Comments */
            ParseDataListModel.getInstance().response.data.vitals.isMetric = !isSelectedMeasurementUnitStandard();
            // Blood type is always written, with an empty value when no group is selected.
            ParseDataListModel.getInstance().response.data.vitals.bloodType = new ItemVitalModel("",
                    getStr(R.string.blood_type_title),
                    mSelectedBloodGroup != null ? mSelectedBloodGroup.toString() : "", "", "");
            ParseDataListModel.getInstance().response.data.vitals.comments = TextUtils.getFieldText(mEtComments);
            ParseDataListModel.getInstance().response.data.vitals.isActive = true;
        }
    }

    /**
     * Stores everything on screen into the singleton, used before leaving for the refusal screen.
     * Pending section inputs are added with their results ignored, the section inputs are reset,
     * and each measurement is stored or set to null from the current fields.
     */
    private void saveDataInModel() {
        addBpObjectInModel(false);
        addBSugarObjectInModel(false);
        addPulseObjectInModel(false);
        addBodyTempObjectInModel(false);
        addRespirationObjectInModel(false);
        addOxySatObjectInModel(false);
        addICObjectInModel(false);
        addPFObjectInModel(false);

        // Pending rows built by the add calls above are appended to their lists here.
        addNewValuesToModel();

        // Lists are redrawn before the inputs are cleared, so the new rows stay visible.
        setAllRecyclerAdapters();

        // Every section's inputs and edit selection are cleared, since their contents now live in
        // the lists.
        for (VITALS_TYPES types : VITALS_TYPES.values()) {
            resetSectionFields(types);
        }
        // These pending items are cleared once appended, so a later addNewValuesToModel does not
        // append them again.
        mNewPeakFlowObj = null;
        mNewIConcentrationObj = null;
        mNewOxySatObj = null;
        mNewBodyTempObj = null;
        mNewBpObject = null;
        mNewPulseObj = null;
        mNewRespObj = null;

        // Each scalar is rebuilt from the field text with the unit read from the field's label, or
        // set to null when the fields are empty.
        AddVitalsDataModel.getInstance().weight = null;
        if (TextUtils.isAnyValidEtString(mEtWeightVal1, mEtWeightVal2)) {
            AddVitalsDataModel.getInstance().weight = new ItemVitalModel("",
                    getStr(R.string.weight),
                    TextUtils.getFieldText(mEtWeightVal1),
                    getUnitStrForFloatingInput(R.id.etu_weight_1),
                    "",
                    TextUtils.getFieldText(mEtWeightVal2),
                    getUnitStrForFloatingInput(R.id.etu_weight_2));
        }
        AddVitalsDataModel.getInstance().pregWeight = null;
        if (TextUtils.isAnyValidEtString(mEtPregWeightVal1, mEtPregWeightVal2)) {
            AddVitalsDataModel.getInstance().pregWeight = new ItemVitalModel("",
                    getStr(R.string.pregnancy_weight),
                    TextUtils.getFieldText(mEtPregWeightVal1),
                    getUnitStrForFloatingInput(R.id.et_preg_weight_1),
                    "",
                    TextUtils.getFieldText(mEtPregWeightVal2),
                    getUnitStrForFloatingInput(R.id.et_preg_weight_1));
        }
        AddVitalsDataModel.getInstance().estimatedWeight = null;
        if (TextUtils.isAnyValidEtString(mEtEstimateWeightVal1, mEtEstimateWeightVal2)) {
            AddVitalsDataModel.getInstance().estimatedWeight = new ItemVitalModel("",
                    getStr(R.string.estimated_weight),
                    TextUtils.getFieldText(mEtEstimateWeightVal1),
                    getUnitStrForFloatingInput(R.id.et_estimate_weight_1),
                    "",
                    TextUtils.getFieldText(mEtEstimateWeightVal2),
                    getUnitStrForFloatingInput(R.id.et_estimate_weight_2));
        }
        AddVitalsDataModel.getInstance().recommendedWeight = null;
        if (TextUtils.isAnyValidEtString(mEtRecommendedWeightVal1, mEtRecommendedWeightVal2)) {
            AddVitalsDataModel.getInstance().recommendedWeight = new ItemVitalModel("",
                    getStr(R.string.recommended_weight),
                    TextUtils.getFieldText(mEtRecommendedWeightVal1),
                    getUnitStrForFloatingInput(R.id.et_recommended_weight_1),
                    "",
                    TextUtils.getFieldText(mEtRecommendedWeightVal2),
                    getUnitStrForFloatingInput(R.id.et_recommended_weight_2));
        }
        AddVitalsDataModel.getInstance().height = null;
        if (TextUtils.isAnyValidEtString(mEtHeightVal1, mEtHeightVal2)) {
            AddVitalsDataModel.getInstance().height = new ItemVitalModel(
                    "",
                    getStr(R.string.height),
                    TextUtils.getFieldText(mEtHeightVal1),
                    getUnitStrForFloatingInput(R.id.etu_height_1),
                    "",
                    TextUtils.getFieldText(mEtHeightVal2),
                    getUnitStrForFloatingInput(R.id.etu_height_2));
        }
        AddVitalsDataModel.getInstance().bmi = null;
        if (TextUtils.isAnyValidEtString(mEtBmi)) {
            AddVitalsDataModel.getInstance().bmi = new ItemVitalModel("",
                    getStr(R.string.bmi_title),
                    TextUtils.getFieldText(mEtBmi),
                    getUnitStrForFloatingInput(R.id.etu_bmi),
                    "");
        }
        AddVitalsDataModel.getInstance().bsa = null;
        if (TextUtils.isAnyValidEtString(mEtBsa)) {
            AddVitalsDataModel.getInstance().bsa = new ItemVitalModel("",
                    getStr(R.string.bsa_title),
                    TextUtils.getFieldText(mEtBsa),
                    getUnitStrForFloatingInput(R.id.etu_bsa),
                    "");
        }
        AddVitalsDataModel.getInstance().waist = null;
        if (TextUtils.isAnyValidEtString(mEtWaist)) {
            AddVitalsDataModel.getInstance().waist = new ItemVitalModel("",
                    getStr(R.string.waist_title),
                    TextUtils.getFieldText(mEtWaist),
                    mSelectedWaistUnit,
                    "");
        }
        AddVitalsDataModel.getInstance().headCircumference = null;
        if (TextUtils.isValidEditTextString(mEtHeadCircumference)) {
            AddVitalsDataModel.getInstance().headCircumference = new ItemVitalModel("",
                    getStr(R.string.head_circumference_title),
                    TextUtils.getFieldText(mEtHeadCircumference),
                    mSelectedHeadCircumUnit,
                    "");
        }
        AddVitalsDataModel.getInstance().headCircumferencePer = null;
        if (TextUtils.isValidEditTextString(mEtHeadCircumPercent)) {
            AddVitalsDataModel.getInstance().headCircumferencePer = new ItemVitalModel("",
                    getStr(R.string.head_circum_percent),
                    TextUtils.getFieldText(mEtHeadCircumPercent),
                    NONE,
                    NONE);
        }
        // Blood type is written into the note model only when it holds valid vitals.
        if (ParseDataListModel.getInstance().isValidVitals()) {
            ParseDataListModel.getInstance().response.data.vitals.bloodType = new ItemVitalModel(NONE,
                    getStr(R.string.blood_type_title),
                    mSelectedBloodGroup != null ? mSelectedBloodGroup.toString() : NONE,
                    NONE, NONE);
        }
        // Comments are stored even for office tests, where the field holds TUG notes.
        AddVitalsDataModel.getInstance().comments = TextUtils.getFieldText(mEtComments);

    }

    /**
     * Recomputes the age at the effective date and then refreshes the head circumference, BMI
     * percentile and weight-for-length views. The date text goes through getServerDate, keeps the
     * part before the first space and is reformatted for getAgeFVitals; nothing happens without a
     * valid patient and date.
     */
    private void getAgeWrtEffectDateFPercentile() {
        if (this.isValidPat() && TextUtils.isValidEditTextString(mEtDateTime)) {
            mPatAgeWrtEffecDateFPerc = DateTimeUtil.getAgeFVitals(
                    TextUtils.getValidText(mSelectedPatient.dob),
                    DateTimeUtil.getServerDateFormat(
                            getDateOnly(
                                    DateTimeUtil.getServerDate(
                                            TextUtils.getFieldText(mEtDateTime)))));
            handleHeadCircumView();
            handleBmiPercentView();
            handleWflPercentView();
        }
    }


    /**
     * Returns the text before the first space, which is the date part of a date-time; text with no
     * space is returned whole, and invalid text gives NONE.
     */
    private String getDateOnly(String date) {
        if (TextUtils.isTextValid(date)) {
            String[] parts = date.split(SPACE);
            if (parts.length > 0) {
                return parts[0];
            } else {
                return NONE;
            }
        } else {
            return NONE;
        }
    }

    /**
     * Head circumference and its percentile apply up to age 3, inclusive.
     */
    private boolean showHeadCircumference() {
        return mPatAgeWrtEffecDateFPerc <= 3;
    }

    /**
     * BMI percentile applies from 2 to 20 inclusive; at exactly 2 both this and weight-for-length
     * apply.
     */
    private boolean isShowBmiPercent() {
        return mPatAgeWrtEffecDateFPerc >= 2 && mPatAgeWrtEffecDateFPerc <= 20;
    }

    /**
     * Weight-for-length applies up to age 2, inclusive, and also switches the height label to
     * height/length.
     */
    private boolean isShowWeiFLenPercent() {
        return mPatAgeWrtEffecDateFPerc <= 2;
    }

    /**
     * Null means a new record; several setup steps branch on this.
     */
    private boolean isValidVitalData() {
        return mSelectedVitalData != null;
    }


    /**
     * Converts all measurement fields when the user switches units.
     * isSelectedMeasurementUnitStandard already reports the new unit, so the fields still hold
     * values in the old one: switching to standard reads centimetres and kilograms, switching to
     * metric reads feet, inches, pounds and ounces. Results go into MeasurementValuesModel and
     * back into the fields.
     */
    private void updateMeasurementValuesInModel() {

        // Still holds the previous switch's value here; it is true only when the last switch went
        // to metric, so returning to standard reads the stored unrounded kilograms rather than the
        // two-decimal field text.
        boolean isConverted = MeasurementValuesModel.getInstance().isConverted;

        String heightVal1 = mEtHeightVal1.getText().toString();
        String heightVal2 = mEtHeightVal2.getText().toString();
        String weightVal1 = isConverted ? TextUtils.getStringFromDouble(
                MeasurementValuesModel.getInstance().weightKgs) : mEtWeightVal1.getText().toString();
        String weightVal2 = isConverted ? TextUtils.getStringFromDouble(
                MeasurementValuesModel.getInstance().weightOz) : mEtWeightVal2.getText().toString();
        String pregweightVal1 = isConverted ? TextUtils.getStringFromDouble(
                MeasurementValuesModel.getInstance().pregWeightKgs) : getFieldText(mEtPregWeightVal1);
        String pregweightVal2 = isConverted ? TextUtils.getStringFromDouble(
                MeasurementValuesModel.getInstance().pregWeightOz) : getFieldText(mEtPregWeightVal2);
        String estiweightVal1 = isConverted ? TextUtils.getStringFromDouble(
                MeasurementValuesModel.getInstance().estimatedWeightKgs) : getFieldText(mEtEstimateWeightVal1);
        String estiweightVal2 = isConverted ? TextUtils.getStringFromDouble(
                MeasurementValuesModel.getInstance().estimatedWeightOz) : getFieldText(mEtEstimateWeightVal2);
        String recdweightVal1 = isConverted ? TextUtils.getStringFromDouble(
                MeasurementValuesModel.getInstance().recommendedWeightKgs) : getFieldText(mEtRecommendedWeightVal1);
        String recdweightVal2 = isConverted ? TextUtils.getStringFromDouble(
                MeasurementValuesModel.getInstance().recommendedWeightOz) : getFieldText(mEtRecommendedWeightVal2);

        // Prints whole numbers only, for the feet and pound fields.
        DecimalFormat formatter = new DecimalFormat("#");
        MeasurementValuesModel.getInstance().isStandard = isSelectedMeasurementUnitStandard();
        // Standard branch: the fields currently hold metric values.
        if (isSelectedMeasurementUnitStandard()) {
            //change kg to lbs, oz
            double mHeight1 = Util.getDoubleValue(heightVal1);

            MeasurementValuesModel.getInstance().heightInCm = mHeight1;
            // Example: 177.8 cm times 0.393701 is about 70.0 in. The int cast applies before the
            // division, so feet is 70 / 12 = 5, and the remainder 10.0 is the inches.
            double feetTemp = mHeight1 * 0.393701;
            MeasurementValuesModel.getInstance().heightInFeet = (int) feetTemp / 12;
            MeasurementValuesModel.getInstance().heightInInches = feetTemp % 12;

            MeasurementValuesModel.getInstance().weightKgs = Util.getDoubleValue(weightVal1);
            // 70 kg becomes 154 lb and about 5.18 oz, as traced in convertWeightKgToLbsOz.
            DualValueResult kgToLbsOz = convertWeightKgToLbsOz(Util.getDoubleValue(weightVal1));
            MeasurementValuesModel.getInstance().weightLbs = kgToLbsOz.first;
            MeasurementValuesModel.getInstance().weightOz = kgToLbsOz.second;

            MeasurementValuesModel.getInstance().pregWeightKgs = Util.getDoubleValue(pregweightVal1);
            kgToLbsOz = convertWeightKgToLbsOz(Util.getDoubleValue(pregweightVal1));
            MeasurementValuesModel.getInstance().pregWeightLbs = kgToLbsOz.first;
            MeasurementValuesModel.getInstance().pregWeightOz = kgToLbsOz.second;

            MeasurementValuesModel.getInstance().estimatedWeightKgs = Util.getDoubleValue(estiweightVal1);
            kgToLbsOz = convertWeightKgToLbsOz(Util.getDoubleValue(estiweightVal1));
            MeasurementValuesModel.getInstance().estimatedWeightLbs = kgToLbsOz.first;
            MeasurementValuesModel.getInstance().estimatedWeightOz = kgToLbsOz.second;

            MeasurementValuesModel.getInstance().recommendedWeightKgs = Util.getDoubleValue(recdweightVal1);
            kgToLbsOz = convertWeightKgToLbsOz(Util.getDoubleValue(recdweightVal1));
            MeasurementValuesModel.getInstance().recommendedWeightLbs = kgToLbsOz.first;
            MeasurementValuesModel.getInstance().recommendedWeightOz = kgToLbsOz.second;

            // A zero result blanks the field rather than showing 0.
            if (MeasurementValuesModel.getInstance().heightInInches > 0) {
                mEtHeightVal2.setText(formatDouble(MeasurementValuesModel.getInstance().heightInInches));
            } else {
                mEtHeightVal2.setText("");
            }
            // The temperature being typed is converted as well.
            if (TextUtils.isValidEditTextString(mEtBodyTempResult)) {
                mEtBodyTempResult.setText(""
                        + formatDouble(VitalsUtil.celciusToFHeight(
                                TextUtils.getEditTextString(mEtBodyTempResult))));
            }
            // Saved temperature rows are converted only for a user switch; during loading they are
            // already in the saved unit.
            if (AddVitalsDataModel.getInstance().isValidBodyTemperature() && !isChangedProgrammatically) {
                for (ItemVitalModel model : AddVitalsDataModel.getInstance().bodyTemperature) {
                    model.value = formatDouble(VitalsUtil.celciusToFHeight(model.value));
                    model.unit = "\u1D52F";
                }
                setRecyclerAdapter(VITALS_TYPES.BODY_TEMP);
            }

            // 5 feet shows as 5 and 154.0 lb as 154.
            if (MeasurementValuesModel.getInstance().heightInFeet > 0) {
                mEtHeightVal1.setText(formatter.format(MeasurementValuesModel.getInstance().heightInFeet));
            } else {
                mEtHeightVal1.setText("");
            }
            if (MeasurementValuesModel.getInstance().weightLbs > 0) {
                mEtWeightVal1.setText(formatter.format(MeasurementValuesModel.getInstance().weightLbs));
            } else {
                mEtWeightVal1.setText("");
            }
            if (MeasurementValuesModel.getInstance().weightOz > 0) {
                mEtWeightVal2.setText(formatDouble(
                        MeasurementValuesModel.getInstance().weightOz));
            } else {
                mEtWeightVal2.setText("");
            }
            if (MeasurementValuesModel.getInstance().pregWeightLbs > 0) {
                mEtPregWeightVal1.setText(formatter.format(MeasurementValuesModel.getInstance().pregWeightLbs));
            } else {
                mEtPregWeightVal1.setText("");
            }
            if (MeasurementValuesModel.getInstance().pregWeightOz > 0) {
                mEtPregWeightVal2.setText(formatDouble(
                        MeasurementValuesModel.getInstance().pregWeightOz));
            } else {
                mEtPregWeightVal2.setText("");
            }
            if (MeasurementValuesModel.getInstance().estimatedWeightLbs > 0) {
                mEtEstimateWeightVal1.setText(formatter.format(MeasurementValuesModel.getInstance().estimatedWeightLbs));
            } else {
                mEtEstimateWeightVal1.setText("");
            }
            if (MeasurementValuesModel.getInstance().estimatedWeightOz > 0) {
                mEtEstimateWeightVal2.setText(formatDouble(
                        MeasurementValuesModel.getInstance().estimatedWeightOz));
            } else {
                mEtEstimateWeightVal2.setText("");
            }
            if (MeasurementValuesModel.getInstance().recommendedWeightLbs > 0) {
                mEtRecommendedWeightVal1.setText(formatter.format(MeasurementValuesModel.getInstance().recommendedWeightLbs));
            } else {
                mEtRecommendedWeightVal1.setText("");
            }
            if (MeasurementValuesModel.getInstance().recommendedWeightOz > 0) {
                mEtRecommendedWeightVal2.setText(formatDouble(
                        MeasurementValuesModel.getInstance().recommendedWeightOz));
            } else {
                mEtRecommendedWeightVal2.setText("");
            }

        } else {
            //change lbs, oz to kg
            double mHeight1 = Util.getDoubleValue(heightVal1);
            // Metric branch: the fields currently hold feet, inches, pounds and ounces.
            double mHeight2 = Util.getDoubleValue(heightVal2);

            MeasurementValuesModel.getInstance().heightInInches = mHeight2;
            MeasurementValuesModel.getInstance().heightInFeet = (int) mHeight1;
            // Example: 5 ft 10 in gives (10 + 60) x 2.54 = 177.8 cm.
            MeasurementValuesModel.getInstance().heightInCm = (mHeight2
                    + (mHeight1 * 12)) * 2.54;
            MeasurementValuesModel.getInstance().weightLbs = Util.getDoubleValue(weightVal1);
            MeasurementValuesModel.getInstance().weightOz = Util.getDoubleValue(weightVal2);
            MeasurementValuesModel.getInstance().pregWeightLbs = Util.getDoubleValue(pregweightVal1);
            MeasurementValuesModel.getInstance().pregWeightOz = Util.getDoubleValue(pregweightVal2);
            MeasurementValuesModel.getInstance().estimatedWeightLbs = Util.getDoubleValue(estiweightVal1);
            MeasurementValuesModel.getInstance().estimatedWeightOz = Util.getDoubleValue(estiweightVal2);
            MeasurementValuesModel.getInstance().recommendedWeightLbs = Util.getDoubleValue(recdweightVal1);
            MeasurementValuesModel.getInstance().recommendedWeightOz = Util.getDoubleValue(recdweightVal2);


            if (TextUtils.isValidEditTextString(mEtBodyTempResult)) {
                mEtBodyTempResult.setText(""
                        + formatDouble(VitalsUtil.fHeightToCelcius(
                                TextUtils.getEditTextString(mEtBodyTempResult))));
            }
            if (AddVitalsDataModel.getInstance().isValidBodyTemperature() && !isChangedProgrammatically) {
                for (ItemVitalModel model : AddVitalsDataModel.getInstance().bodyTemperature) {
                    model.value = formatDouble(VitalsUtil.fHeightToCelcius(model.value));
                    model.unit = "\u1D52C";
                }
                setRecyclerAdapter(VITALS_TYPES.BODY_TEMP);
            }

            // 154 lb 8 oz gives 154.5 x 0.45359237, about 70.08 kg.
            MeasurementValuesModel.getInstance().weightKgs = convertLbsOzToKg(
                    MeasurementValuesModel.getInstance().weightLbs,
                    MeasurementValuesModel.getInstance().weightOz);
            MeasurementValuesModel.getInstance().pregWeightKgs = convertLbsOzToKg(
                    MeasurementValuesModel.getInstance().pregWeightLbs,
                    MeasurementValuesModel.getInstance().pregWeightOz);
            MeasurementValuesModel.getInstance().estimatedWeightKgs = convertLbsOzToKg(
                    MeasurementValuesModel.getInstance().estimatedWeightLbs,
                    MeasurementValuesModel.getInstance().estimatedWeightOz);
            MeasurementValuesModel.getInstance().recommendedWeightKgs = convertLbsOzToKg(
                    MeasurementValuesModel.getInstance().recommendedWeightLbs,
                    MeasurementValuesModel.getInstance().recommendedWeightOz);

            if (MeasurementValuesModel.getInstance().weightKgs > 0) {
                mEtWeightVal1.setText(formatDouble(MeasurementValuesModel.getInstance().weightKgs));
            } else {
                mEtWeightVal1.setText("");
            }
            // The second fields are blanked because metric keeps each value in one field.
            mEtWeightVal2.setText("");
            if (MeasurementValuesModel.getInstance().heightInCm > 0) {
                mEtHeightVal1.setText(formatDouble(MeasurementValuesModel.getInstance().heightInCm));
            } else {
                mEtHeightVal1.setText("");
            }
            mEtHeightVal2.setText("");
            if (MeasurementValuesModel.getInstance().pregWeightKgs > 0) {
                mEtPregWeightVal1.setText(formatDouble(MeasurementValuesModel.getInstance().pregWeightKgs));
            } else {
                mEtPregWeightVal1.setText("");
            }
            mEtPregWeightVal2.setText("");
            if (MeasurementValuesModel.getInstance().estimatedWeightKgs > 0) {
                mEtEstimateWeightVal1.setText(formatDouble(MeasurementValuesModel.getInstance().estimatedWeightKgs));
            } else {
                mEtEstimateWeightVal1.setText("");
            }
            mEtEstimateWeightVal2.setText("");
            if (MeasurementValuesModel.getInstance().recommendedWeightKgs > 0) {
                mEtRecommendedWeightVal1.setText(formatDouble(MeasurementValuesModel.getInstance().recommendedWeightKgs));
            } else {
                mEtRecommendedWeightVal1.setText("");
            }
            mEtRecommendedWeightVal2.setText("");

        }
        // Runs again on the final converted values after all fields are written.
        calculateBmiBsa();
        callWeiFLenPercent();
    }

    /**
     * 0.## keeps up to two decimals and drops trailing zeros: 10.00004 gives 10, and 5.1776 gives
     * 5.18.
     */
    private String formatDouble(double value) {
        DecimalFormat formatter1 = new DecimalFormat("0.##");
        return formatter1.format(value) + NONE;
    }

    /**
     * BMI and BSA are not calculated for pregnant patients, so those fields keep their last text.
     */
    private boolean isNotValidForBMI() {
        return isPatPregnant();
    }

    private boolean isPatPregnant() {
        return mSelectedPatient != null && mSelectedPatient.isPatientPreg();
    }

    private boolean isPatUnder2() {
        return mPatAgeWrtEffecDateFPerc < 2;
    }

    /**
     * Computes BSA and BMI from the current fields after bringing them to inches and pounds.
     * Example: 5 ft 10 in and 150 lb give 70 in, BSA 1.831 and BMI 21.52; writing BMI then fires
     * the percentile watcher.
     */
    private void calculateBmiBsa() {
        if (isNotValidForBMI()) return;

        // Despite their names, the weightStr variables hold the two height fields; the strWeight
        // variables hold the weights.
        String weightStr1 = mEtHeightVal1.getText().toString();
        String weightStr2 = mEtHeightVal2.getText().toString();
        String strWeight1 = mEtWeightVal1.getText().toString();
        String strWeight2 = mEtWeightVal2.getText().toString();

        double heightInch = 0.0, weightLbs = 0.0;
        boolean isStandardUnit = isSelectedMeasurementUnitStandard();

        if (isStandardUnit) {
            //Converting to inches will be easier for BSA Formula
            double height1 = Util.getDoubleValue(weightStr1);
            double height2 = Util.getDoubleValue(weightStr2);
            double weight1 = Util.getDoubleValue(strWeight1);
            double weight2 = Util.getDoubleValue(strWeight2);
            // Feet times 12 plus inches, and ounces divided by 16 added to pounds: 150 lb 8 oz is
            // 150.5 lb.
            heightInch = ((height1 * 12) + height2);
            weightLbs = weight1 + (weight2 / 16); //Converting to lbs from Ounces
        } else {
            //metric unit isSelectedMeasurementUnitStandard() returns false
            //Converting to inches and lbs
            double height1 = Util.getDoubleValue(weightStr1);
            double weight1 = Util.getDoubleValue(strWeight1);
            // Centimetres to inches and kilograms to pounds: 177.8 cm is about 70 in, and 68 kg
            // about 149.9 lb.
            heightInch = height1 * .393701; // in inches

            weightLbs = weight1 * 2.20462; // in lbs
        }

        // Only negative results reach this branch. A zero height or weight continues, and both
        // fields become NONE below because BSA and BMI come out as 0.
        if (!(heightInch >= 0 && weightLbs >= 0)) {
            mEtBsa.setText(NONE);
            mEtBmi.setText(NONE);
            return;
        }

        // Positive BSA is shown with up to three decimals; otherwise NONE.
        double bsa = calculateBsa(heightInch, weightLbs);
        String bsaStr = bsa > 0 ? new DecimalFormat("0.###").format(bsa) : NONE;

        mEtBsa.setText(bsaStr);

        // Positive BMI is shown with up to two decimals; otherwise NONE.
        double bmi = calculateBMI(heightInch, weightLbs);
        String bmiStr = bmi > 0 ? new DecimalFormat("0.##").format(bmi) : NONE;
        mEtBmi.setText(bmiStr);
    }

    /**
     * Takes inches and pounds: 70 in and 150 lb give sqrt(10500 / 3131), about 1.831.
     */
    private double calculateBsa(double heightInches, double weightLbs) {
        return Math.sqrt((heightInches * weightLbs) / 3131.0);
    }

    /**
     * Falls back to standard when neither unit button is checked.
     */
    private boolean isSelectedMeasurementUnitStandard() {
        final boolean isStandard;
        int selectedId = mSgUnits.getCheckedRadioButtonId();
        if (selectedId == R.id.rb_unit_standard) {
            isStandard = true;
        } else if (selectedId == R.id.rb_unit_mertic) {
            isStandard = false;
        } else {
            isStandard = true;//By default standard
        }
        return isStandard;
    }

    /**
     * Switches labels, input types and digit limits between standard and metric for every weight
     * and height field and the temperature label; with callUpdateModel true it also converts the
     * values shown.
     */
    private void handleMeasurementUnit(boolean isStandard, boolean callUpdateModel) {
        if (isStandard) {
            Util.setUnitForNumberFloatingInput(mAQuery, getStr(R.string.unit_lbs), R.id.etu_weight_1);
            Util.setUnitForNumberFloatingInput(mAQuery, getStr(R.string.unit_ounces), R.id.etu_weight_2);
            // Standard units enable the second field of each pair for ounces or inches.
            Util.setEditTextEnabledForUnit(mAQuery, R.id.etu_weight_2, "", false, true);
            Util.setUnitForNumberFloatingInput(mAQuery, getStr(R.string.unit_feet), R.id.etu_height_1);

            Util.setUnitForNumberFloatingInput(mAQuery, "\u1d52F", R.id.etu_body_tmp_result);
            Util.setUnitForNumberFloatingInput(mAQuery, getInchStr(), R.id.etu_height_2);
            Util.setEditTextEnabledForUnit(mAQuery, R.id.etu_height_2, "", false, true);
            // Whole numbers only in standard mode: up to 3 digits for weight, 2 for feet.
            Util.setEditTextDecimalPlaces(mEtWeightVal1, 3, 0);
            Util.setEditTextDecimalPlaces(mEtHeightVal1, 2, 0);
            Util.setEditTextTypeNumber(mEtWeightVal1);
            Util.setEditTextTypeNumber(mEtHeightVal1);

            Util.setUnitForNumberFloatingInput(mAQuery, getStr(R.string.unit_lbs), R.id.et_preg_weight_1);
            Util.setUnitForNumberFloatingInput(mAQuery, getStr(R.string.unit_ounces), R.id.et_preg_weight_2);
            Util.setEditTextEnabledForUnit(mAQuery, R.id.et_preg_weight_2, "", false, true);
            Util.setEditTextDecimalPlaces(mEtPregWeightVal1, 3, 0);
            Util.setEditTextTypeNumber(mEtPregWeightVal1);

            Util.setUnitForNumberFloatingInput(mAQuery, getStr(R.string.unit_lbs), R.id.et_estimate_weight_1);
            Util.setUnitForNumberFloatingInput(mAQuery, getStr(R.string.unit_ounces), R.id.et_estimate_weight_2);
            Util.setEditTextEnabledForUnit(mAQuery, R.id.et_estimate_weight_2, "", false, true);
            Util.setEditTextDecimalPlaces(mEtEstimateWeightVal1, 3, 0);
            Util.setEditTextTypeNumber(mEtEstimateWeightVal1);

            Util.setUnitForNumberFloatingInput(mAQuery, getStr(R.string.unit_lbs), R.id.et_recommended_weight_1);
            Util.setUnitForNumberFloatingInput(mAQuery, getStr(R.string.unit_ounces), R.id.et_recommended_weight_2);
            Util.setEditTextEnabledForUnit(mAQuery, R.id.et_recommended_weight_2, "", false, true);
            Util.setEditTextDecimalPlaces(mEtRecommendedWeightVal1, 3, 0);
            Util.setEditTextTypeNumber(mEtRecommendedWeightVal1);

            // Conversion runs only for user switches; populateDataFromModel passes false.
            if (callUpdateModel)
                updateMeasurementValuesInModel();

        } else {
            Util.setUnitForNumberFloatingInput(mAQuery, getStr(R.string.unit_kg), R.id.etu_weight_1);
            Util.setUnitForNumberFloatingInput(mAQuery, "", R.id.etu_weight_2);
            // Metric units blank the second field's label and disable it.
            Util.setEditTextEnabledForUnit(mAQuery, R.id.etu_weight_2, "", false, false);
            Util.setEditTextTypeDecimal(mEtWeightVal1);
            // Metric weights and heights take decimals, with two decimal places.
            Util.setEditTextDecimalPlaces(mEtWeightVal1, 3, 2);

            Util.setUnitForNumberFloatingInput(mAQuery, "\u1d52C", R.id.etu_body_tmp_result);
            Util.setUnitForNumberFloatingInput(mAQuery, getStr(R.string.unit_cm), R.id.etu_height_1);
            Util.setUnitForNumberFloatingInput(mAQuery, "", R.id.etu_height_2);
            Util.setEditTextEnabledForUnit(mAQuery, R.id.etu_height_2, "", false, false);
            Util.setEditTextTypeDecimal(mEtHeightVal1);
            Util.setEditTextDecimalPlaces(mEtHeightVal1, 3, 2);

            Util.setUnitForNumberFloatingInput(mAQuery, getStr(R.string.unit_kg), R.id.et_preg_weight_1);
            Util.setUnitForNumberFloatingInput(mAQuery, NONE, R.id.et_preg_weight_2);
            Util.setEditTextEnabledForUnit(mAQuery, R.id.et_preg_weight_2, "", false, false);
            Util.setEditTextTypeDecimal(mEtPregWeightVal1);
            Util.setEditTextDecimalPlaces(mEtPregWeightVal1, 3, 2);

            Util.setUnitForNumberFloatingInput(mAQuery, getStr(R.string.unit_kg), R.id.et_estimate_weight_1);
            Util.setUnitForNumberFloatingInput(mAQuery, NONE, R.id.et_estimate_weight_2);
            Util.setEditTextEnabledForUnit(mAQuery, R.id.et_estimate_weight_2, "", false, false);
            Util.setEditTextTypeDecimal(mEtEstimateWeightVal1);
            Util.setEditTextDecimalPlaces(mEtEstimateWeightVal1, 3, 2);


            Util.setUnitForNumberFloatingInput(mAQuery, getStr(R.string.unit_kg), R.id.et_recommended_weight_1);
            Util.setUnitForNumberFloatingInput(mAQuery, NONE, R.id.et_recommended_weight_2);
            Util.setEditTextEnabledForUnit(mAQuery, R.id.et_recommended_weight_2, "", false, false);
            Util.setEditTextTypeDecimal(mEtRecommendedWeightVal1);
            Util.setEditTextDecimalPlaces(mEtRecommendedWeightVal1, 3, 2);

            if (callUpdateModel)
                updateMeasurementValuesInModel();
        }
    }

    /**
     * Serializes each row with Gson into a JSON tree, adds the set sub-value titles as sub_val1,
     * sub_val2 and sub_val, and returns the array as text. An empty or invalid list returns NONE.
     */
    private String getOxygenJson(ArrayList<ItemVitalModel> oxygenList) {
        String strOxygenJson = NONE;
        if (ListUtil.isValidArrayList(oxygenList)) {
            //Adds the sub value titles as strings next to the serialized values
            ArrayList<JsonObject> oxGenSatArray = new ArrayList<>();
            Gson gson = GsonUtil.getGson();
            for (ItemVitalModel itemVitalModel : oxygenList) {
                JsonObject jsonObject = gson.toJsonTree(itemVitalModel).getAsJsonObject();
                if (TextUtils.isTextValid(itemVitalModel.subValue1Title))
                    jsonObject.addProperty("sub_val1", itemVitalModel.subValue1Title);

                if (TextUtils.isTextValid(itemVitalModel.subValue2Title))
                    jsonObject.addProperty("sub_val2", itemVitalModel.subValue2Title);

                if (TextUtils.isTextValid(itemVitalModel.subValueTitle))
                    jsonObject.addProperty("sub_val", itemVitalModel.subValueTitle);

                oxGenSatArray.add(jsonObject);
            }

            strOxygenJson = oxGenSatArray.toString();
        }
        return strOxygenJson;
    }

    /**
     * Validates the whole screen and sends it. At least one value, list row, refusal, office test
     * value or visible head circumference must be present; then the measurement checks, each
     * section add with isFromAddMore false and the whisper check must pass, after which pending
     * rows are appended and the request is built.
     */
    private void saveVitals() {
        //region validation of entered values
        boolean isAnyValueAddedInList = ListUtil.isValidList(AddVitalsDataModel.getInstance().measurement) ||
                ListUtil.isValidList(AddVitalsDataModel.getInstance().bloodPressure) || ListUtil.isValidList(AddVitalsDataModel.getInstance().bloodSugarList)
                || ListUtil.isValidList(AddVitalsDataModel.getInstance().bodyTemperature) || ListUtil.isValidList(AddVitalsDataModel.getInstance().oxygenSaturation) || ListUtil.isValidList(AddVitalsDataModel.getInstance().inhaledConcentration)
                || ListUtil.isValidList(AddVitalsDataModel.getInstance().peakFlow) || ListUtil.isValidList(AddVitalsDataModel.getInstance().pulse) || ListUtil.isValidList(AddVitalsDataModel.getInstance().respiration);

        // Any typed section input also counts, even before it is added to a list.
        boolean isAnyValuetEntered = TextUtils.isAnyValidEtString(mEtSystolic, mEtDiastolic, mBSugarResultEt, mEtPulseResult
                , mEtBodyTempResult, mEtRespResult);

        boolean isAnyValueSelected = isAnyValueAddedInList || isAnyValuetEntered;

        // A refusal alone is enough to save.
        if (!isAnyValueSelected) // for refusals
            isAnyValueSelected = AddVitalsDataModel.getInstance().isValidRefusal();

        // Measurement fields and the result fields of the device sections also count.
        if (!isAnyValueSelected) //when any weight is added
            isAnyValueSelected = TextUtils.isAnyValidEtString(mEtWeightVal1, mEtHeightVal1, mEtPregWeightVal1, mEtEstimateWeightVal1, mEtRecommendedWeightVal1, mEtWaist, //Added Device other test values
                    mEtBodyTempResult, mEtOxySaturation, mEtIConcentration, mEtPeakFlow);

        if (!isAnyValueSelected)
            isAnyValueSelected = !isAdditionalTestsValuesEmpty();

        // Head circumference counts only while its age makes the field visible.
        if (!isAnyValueSelected)// for head circumference
            isAnyValueSelected = showHeadCircumference() && TextUtils.isAnyValidEtString(mEtHeadCircumference);

        // Nothing is sent when no value of any kind is present.
        if (!isAnyValueSelected) {
            showToast("Please enter at least one vital.");
            return;
        }

        // Each verify method returns true to stop the save; the add methods below return false
        // instead.
        if (verifyWeightHeightValues())
            return;

        if (verifyWaistValue())
            return;

        if (verifyHeadCircumValue())
            return;

        // Each section add runs with isFromAddMore false: empty inputs pass, valid inputs become
        // pending mNew* rows or update the row being edited, and invalid inputs stop the save with
        // focus on the field.
        if (!addBpObjectInModel(false))
            return;
        //endregion

        //region adding blood sugar
        if (!addBSugarObjectInModel(false))
            return;

        //endregion

        //region pulse
        if (!addPulseObjectInModel(false))
            return;
        //endregion

        //region Body Temperature
        if (!addBodyTempObjectInModel(false))
            return;
        //endregion

        //region Respiration
        if (!addRespirationObjectInModel(false))
            return;
        //endregion

        //region pulse oxymetry
        if (!addOxySatObjectInModel(false))
            return;
        //endregion

        //region Inhaled concentration
        if (!addICObjectInModel(false))
            return;
        //endregion

        //region Peak flow
        if (!addPFObjectInModel(false))
            return;
        //endregion

        //region Whisper Test Result
        if (verifyWhisperTestValues())
            return;
        //endregion

        addNewValuesToModel();//Add the newly entered items to the model before saving

        //region Service Call save Vitals

        JSONObject params = new JSONObject();
        // Serializes the singleton lists and the refusal into JSON text.
        Gson gson = new Gson();
        try {
            // A kept oldVitalId means an update, so the record id, its encounter and the original
            // entry type are sent.
            if (isTextValid(AddVitalsDataModel.getInstance().oldVitalId)) {
                params.put("id", AddVitalsDataModel.getInstance().oldVitalId);
                params.put("encounter", AddVitalsDataModel.getInstance().oldEncounterId);
                params.put(getStr(R.string.vital_key_entry_type), AddVitalsDataModel.getInstance().entryType);
            } else {
                // New records use the office test key for office tests and vital otherwise, and
                // get an encounter for every valid direction except the patient pager.
                params.put(getStr(R.string.vital_key_entry_type), VitalsUtil.isTypeOfficeTests(mVitalType) ? VitalsUtil.getVitalTypeKey(mVitalType) : "vital");
                if (TextUtils.isValidValues(mNavigationDirection) && !mNavigationDirection.equalsIgnoreCase("direction_patient_pager"))
                    params = PatientUtil.putRespectiveEncounter(params, mSelectedPatient, mNavigationDirection);
            }

            // Additional tests go only with office tests that have values; comments are sent as
            // patient instructions only for the vitals type.
            if (VitalsUtil.isTypeOfficeTests(mVitalType) && !isAdditionalTestsValuesEmpty()) {
                params.put(getStr(R.string.vital_key_additional_tests), getAdditionalTests());
            } else if (VitalsUtil.isTypeVitals(mVitalType)) {
                params.put(getStr(R.string.vital_key_patient_inst), TextUtils.getFieldText(mEtComments));
            }

            // Measurements combine the previous model items with the current field text; see
            // getMeasurementParam.
            params.put(getStr(R.string.vital_key_measurement), getMeasurementParam());
            // Sent as the text 0 for standard units and 1 for metric.
            params.put(getStr(R.string.vital_key_is_metric), isSelectedMeasurementUnitStandard() ? "0" : "1");
            // The display date-time is converted to 24-hour form for the request.
            params.put(getStr(R.string.vital_key_date_time), DateTimeUtil.get24FormatDate(TextUtils.getFieldText(mEtDateTime)));
            params.put("pid", mSelectedPatient.pid);

            // The refusal goes as a JSON string built by Gson.
            if (AddVitalsDataModel.getInstance().isValidRefusal()) {
                params.put("refusal", gson.toJson(AddVitalsDataModel.getInstance().refusal));
            }

            // Each section list is sent as JSON text and left out when empty.
            if (ListUtil.isValidList(AddVitalsDataModel.getInstance().bloodPressure))
                params.put(getStr(R.string.vital_key_bp), gson.toJson(AddVitalsDataModel.getInstance().bloodPressure));

            if (ListUtil.isValidList(AddVitalsDataModel.getInstance().bodyTemperature))
                params.put(getStr(R.string.vital_key_body_temp), gson.toJson(AddVitalsDataModel.getInstance().bodyTemperature));

            if (ListUtil.isValidList(AddVitalsDataModel.getInstance().oxygenSaturation))
                params.put(getStr(R.string.vital_key_oxy_sat), gson.toJson(AddVitalsDataModel.getInstance().oxygenSaturation));

            if (ListUtil.isValidList(AddVitalsDataModel.getInstance().inhaledConcentration))
                params.put("oxygen_concentration", gson.toJson(AddVitalsDataModel.getInstance().inhaledConcentration));

            if (ListUtil.isValidList(AddVitalsDataModel.getInstance().peakFlow))
                params.put("oxygen_peak_flow", gson.toJson(AddVitalsDataModel.getInstance().peakFlow));

            if (ListUtil.isValidList(AddVitalsDataModel.getInstance().bloodSugarList))
                params.put(getString(R.string.vital_key_blood_sugar), gson.toJson(AddVitalsDataModel.getInstance().bloodSugarList));

            if (ListUtil.isValidList(AddVitalsDataModel.getInstance().pulse))
                params.put(getStr(R.string.vital_key_pulse), gson.toJson(AddVitalsDataModel.getInstance().pulse));

            if (ListUtil.isValidList(AddVitalsDataModel.getInstance().respiration))
                params.put(getStr(R.string.vital_key_respiration), gson.toJson(AddVitalsDataModel.getInstance().respiration));
        } catch (JSONException e) {
            // A JSON error is only logged, and the request still goes out with the keys added
            // before the failure.
            Logger.logException(e);
        }

        // The string names addVitalsCallback, so renaming that method means changing this string
        // too.
        mVitalService.addPatientVitals(params, true, new CallBack(this, "addVitalsCallback"));
        //endregion
    }

    /**
     * Appends every pending row built by the add methods with isFromAddMore false. Null items are
     * skipped, so sections without new input add nothing.
     */
    private void addNewValuesToModel() {
        //Added new values to model
        //Added BP values
        if (mNewBpObject != null) AddVitalsDataModel.getInstance().addBloodPressureItem(mNewBpObject);

        //Added BSugar values
        if (mNewBSugarObj != null) AddVitalsDataModel.getInstance().addBSugarItem(mNewBSugarObj);


        //Added Pulse values
        if (mNewPulseObj != null) AddVitalsDataModel.getInstance().addPulseItem(mNewPulseObj);

        //Added Body Temp values
        if (mNewBodyTempObj != null) AddVitalsDataModel.getInstance().addBodyTempItem(mNewBodyTempObj);

        //Added Respiration values
        if (mNewRespObj != null) AddVitalsDataModel.getInstance().addRespirationItem(mNewRespObj);

        //Added OxygenSaturation values
        if (mNewOxySatObj != null)
            AddVitalsDataModel.getInstance().addOxygenSaturationItem(mNewOxySatObj);

        //Added Inhaled Concentration values
        if (mNewIConcentrationObj != null)
            AddVitalsDataModel.getInstance().addIConcentrationItem(mNewIConcentrationObj);

        //Added Peak Flow values
        if (mNewPeakFlowObj != null)
            AddVitalsDataModel.getInstance().addPeakFlowItem(mNewPeakFlowObj);
    }

    /**
     * Returns true to block the save when head circumference is outside the rule for its unit; an
     * empty field passes.
     */
    private boolean verifyHeadCircumValue() {
        String value;
        value = TextUtils.getFieldText(mEtHeadCircumference);
        if (!isTextValid(value))
            return false;

        VitalsValidationTypes validationRule;
        // Any unit other than the inch string is validated with the centimetre rule.
        if (TextUtils.areTwoStringEqual(mSelectedHeadCircumUnit, getInchStr()))
            validationRule = VitalsValidationTypes.HEAD_CIRCUMFERENCE_IN;
        else
            validationRule = VitalsValidationTypes.HEAD_CIRCUMFERENCE_CM;

        if (isValueValidFromRule(value, validationRule)) return false;
        else return true;
    }

    /**
     * Returns true to block the save when waist is outside the rule for its unit; an empty field
     * passes.
     */
    private boolean verifyWaistValue() {
        String value;
        value = TextUtils.getFieldText(mEtWaist);
        if (!isTextValid(value))
            return false;

        VitalsValidationTypes validationRule;
        if (TextUtils.areTwoStringEqual(mSelectedWaistUnit, getInchStr()))
            validationRule = VitalsValidationTypes.WAIST_IN;
        else
            validationRule = VitalsValidationTypes.WAIST_CM;

        if (isValueValidFromRule(value, validationRule)) return false;
        else return true;

    }

    /**
     * Returns true to block the save. With rules loaded, standard weight and height are each
     * combined into one decimal value and checked; metric values are checked as typed. Without
     * rules, fixed ranges apply in standard units, and A1c is checked last.
     */
    private boolean verifyWeightHeightValues() {
        String val = "";
        // if weight/height values are added
        if (TextUtils.isAnyValidEtString(mEtWeightVal1, mEtWeightVal2,
                mEtHeightVal1, mEtHeightVal2)) {
            boolean isValid;
            VitalsValidationTypes types;

            // weight validation
            if (VitalsRuleModel.getInstance().isValidWeightValidationData()) {
                // Standard weight is checked in pounds, with ounces folded in.
                if (isSelectedMeasurementUnitStandard()) {
                    val = "0";
                    types = VitalsValidationTypes.WEIGHT_LBS;
                    double lbsValue = Util.getDoubleValue(TextUtils.getFieldText(mEtWeightVal1));
                    double ozValue = Util.getDoubleValue(TextUtils.getFieldText(mEtWeightVal2));
                    // When pounds and ounces both parse to zero, the value is 0 if either field
                    // has text and empty otherwise, such as when only height was entered.
                    if (lbsValue == 0 && ozValue == 0) {
                        val = "";
                        if (TextUtils.isAnyValidEtString(mEtWeightVal1, mEtWeightVal2)) {
                            val = "0";
                        }
                    } else {
                        // Example: 150 lb and 8 oz give 150 + 8 / 16 = 150.5, checked against the
                        // pound rule.
                        double doubleValueLbs = lbsValue + (ozValue > 0 ? ozValue / 16D : 0);
                        val = VitalsUtil.getDoubleValueDecimal(doubleValueLbs, 1);
                    }
                } else {
                    // Metric weight is checked as the kilogram text typed.
                    types = VitalsValidationTypes.WEIGHT_KG;
                    val = TextUtils.getFieldText(mEtWeightVal1);
                }
                isValid = isValueValidFromRule(val, types);
                if (!isValid) {
                    return true;
                }
            } else {
                // Without weight rules, standard units use fixed ranges: 1 to 999 lb and 1 to 15.9
                // oz. Metric returns false at once, which also skips the height and A1c checks.
                if (isSelectedMeasurementUnitStandard()) {
                    // weight validations
                    if (!VitalsUtil.validateValueWithRule(TextUtils.getFieldText(mEtWeightVal1), "1", "999")) {
                        String errorMsg = VitalsUtil.getFieldTitleFromType(getAct(), VitalsValidationTypes.WEIGHT_LBS);
                        String formattedMessage = VitalsUtil.getFormattedErrorMessage(getAct(), errorMsg, "1", "999", false);
                        showToast(formattedMessage);
                        mEtWeightVal1.requestFocus();
                        requestFocusAndScroll(mEtWeightVal1);
                        return true;
                    }
                    if (!VitalsUtil.validateValueWithRule(TextUtils.getFieldText(mEtWeightVal2), "1", "15.9")) {
                        String errorMsg = VitalsUtil.getFieldTitleFromType(getAct(), VitalsValidationTypes.WEIGHT_OZ);
                        String formattedMessage = VitalsUtil.getFormattedErrorMessage(getAct(), errorMsg, "1", "15.9", false);
                        showToast(formattedMessage);
                        requestFocusAndScroll(mEtWeightVal2);
                        return true;
                    }
                } else {
                    return false;
                }
            }
            /**HEIGHT*/
            val = "";
            // Height repeats the weight logic with the height rules.
            if (VitalsRuleModel.getInstance().isValidHeightValidationData()) {

                if (isSelectedMeasurementUnitStandard()) {
                    //height currently in separate fields [ft, in]
                    val = "0";
                    types = VitalsValidationTypes.HEIGHT_FT;
                    double ftValue = Util.getDoubleValue(TextUtils.getFieldText(mEtHeightVal1));
                    double inValue = Util.getDoubleValue(TextUtils.getFieldText(mEtHeightVal2));
                    // Same zero handling as weight: 0 when a field has text, empty when only
                    // weight was entered.
                    if (ftValue == 0 && inValue == 0) {
                        val = "";
                        if (TextUtils.isAnyValidEtString(mEtHeightVal1, mEtHeightVal2)) {
                            val = "0";
                        }
                    } else {
                        // Example: 5 ft 6 in gives 5 + 6 / 12 = 5.5, checked against the feet
                        // rule.
                        double doubleInToFt = ftValue + (inValue > 0 ? inValue / 12D : 0);
                        val = VitalsUtil.getDoubleValueDecimal(doubleInToFt, 1);
                    }
                } else {
                    //height currently in single field [cm]
                    types = VitalsValidationTypes.HEIGHT_CM;
                    val = TextUtils.getFieldText(mEtHeightVal1);
                }
                isValid = isValueValidFromRule(val, types);
                if (!isValid) {
                    return true;
                }
            } else {
                // Without height rules, both feet and inches must lie between 1 and 11.9; metric
                // returns false and skips the A1c check.
                if (isSelectedMeasurementUnitStandard()) {
                    String errorMsg;
                    String formattedMessage;

                    /* HEIGHT validation */
                    if (!VitalsUtil.validateValueWithRule(TextUtils.getFieldText(mEtHeightVal1), "1", "11.9")) {
                        errorMsg = VitalsUtil.getFieldTitleFromType(getAct(), VitalsValidationTypes.HEIGHT_FT);
                        formattedMessage = VitalsUtil.getFormattedErrorMessage(getAct(), errorMsg, "1", "11.9", false);
                        showToast(formattedMessage);
                        requestFocusAndScroll(mEtHeightVal1);
                        return true;
                    }
                    if (!VitalsUtil.validateValueWithRule(TextUtils.getFieldText(mEtHeightVal2), "1", "11.9")) {
                        errorMsg = VitalsUtil.getFieldTitleFromType(getAct(), VitalsValidationTypes.HEIGHT_IN);
                        formattedMessage = VitalsUtil.getFormattedErrorMessage(getAct(), errorMsg, "1", "11.9", false);
                        showToast(formattedMessage);
                        requestFocusAndScroll(mEtHeightVal2);
                        return true;
                    }
                } else {
                    return false;
                }
            }
        }

        // a1c validation
        if (VitalsUtil.isTypeVitals(mVitalType) && TextUtils.isValidEditTextString(mA1cEtU)) {
            // Applies only to the vitals type with a non-empty A1c field; values above 100 block
            // the save.
            if (TextUtils.getIntegerValue(TextUtils.getFieldText(mA1cEtU)) > 100) {
                String errorMsg = VitalsUtil.getFieldTitleFromType(getAct(), VitalsValidationTypes.A1C);
                String formattedMessage = VitalsUtil.getFormattedErrorMessage(getAct(), errorMsg, "1", "100", false);
                showToast(formattedMessage);
                requestFocusAndScroll(mA1cEtU);
                return true;
            }
        }
        return false;
    }

    /**
     * Despite the name, only scrolls: the scroll view moves to the field's bottom coordinate
     * within its parent. Null fields are ignored.
     */
    private void requestFocusAndScroll(EditText mEtWeightVal) {
        if (mEtWeightVal == null) {
            return;
        }
        mUiHandler.post(() -> mScrollView.scrollTo(0, mEtWeightVal.getBottom()));
    }

    /**
     * Types other than office tests count as empty, so their blank office inputs are never read.
     */
    private boolean isAdditionalTestsValuesEmpty() {
        if (!VitalsUtil.isTypeOfficeTests(mVitalType)) {
            return true;
        }

        return !TextUtils.isAnyValidValues(mRightEyeVision1.getText().toString(),
                mRightEyeVision2.getText().toString(),
                mLeftEyeVision1.getText().toString(),
                mLeftEyeVision2.getText().toString(),
                mA1cEtU.getText().toString(),
                mTimeToUpAndGoEtU.getText().toString(),
                mEtComments.getText().toString(), mWhisperAttempt1EtU.getText().toString(), mWhisperAttempt2EtU.getText().toString());
    }


    /**
     * Builds the measurement object for the request. Each entry passes the previous model item
     * along with the current text and unit to VitalsUtil.addDataOnJson; an exception is logged and
     * the object built so far is returned.
     */
    private JSONObject getMeasurementParam() {
        JSONObject jsonObject = new JSONObject();
        try {
            ///////// vitals fields //////////
            // waist field
            VitalsUtil.addDataOnJson(jsonObject, AddVitalsDataModel.getInstance().waist, getStr(R.string.vital_key_waist), TextUtils.getFieldText(mEtWaist), mSelectedWaistUnit, "");

            // weight field
            VitalsUtil.addDataOnJson(jsonObject, AddVitalsDataModel.getInstance().weight, getStr(R.string.vital_key_weight), TextUtils.getFieldText(mEtWeightVal1), getUnitStrForFloatingInput(R.id.etu_weight_1), TextUtils.getFieldText(mEtWeightVal2), getUnitStrForFloatingInput(R.id.etu_weight_2), "");

            // preg weight field
            VitalsUtil.addDataOnJson(jsonObject, AddVitalsDataModel.getInstance().pregWeight, getStr(R.string.vital_key_preg_weight), TextUtils.getFieldText(mEtPregWeightVal1), getUnitStrForFloatingInput(R.id.et_preg_weight_1), TextUtils.getFieldText(mEtPregWeightVal2), getUnitStrForFloatingInput(R.id.et_preg_weight_2), "");

            // estimated weight field
            VitalsUtil.addDataOnJson(jsonObject, AddVitalsDataModel.getInstance().estimatedWeight, getStr(R.string.vital_key_estimated_weight), TextUtils.getFieldText(mEtEstimateWeightVal1), getUnitStrForFloatingInput(R.id.et_estimate_weight_1), TextUtils.getFieldText(mEtEstimateWeightVal2), getUnitStrForFloatingInput(R.id.et_estimate_weight_2), "");

            // recommended weight field
            VitalsUtil.addDataOnJson(jsonObject, AddVitalsDataModel.getInstance().recommendedWeight, getStr(R.string.vital_key_recommended_weight), TextUtils.getFieldText(mEtRecommendedWeightVal1), getUnitStrForFloatingInput(R.id.et_recommended_weight_1), TextUtils.getFieldText(mEtRecommendedWeightVal2), getUnitStrForFloatingInput(R.id.et_recommended_weight_2), "");

            // height field
            VitalsUtil.addDataOnJson(jsonObject, AddVitalsDataModel.getInstance().height, getStr(R.string.vital_key_height), TextUtils.getFieldText(mEtHeightVal1), getUnitStrForFloatingInput(R.id.etu_height_1), TextUtils.getFieldText(mEtHeightVal2), getUnitStrForFloatingInput(R.id.etu_height_2), NONE);
            // bsa field
            VitalsUtil.addDataOnJson(jsonObject, AddVitalsDataModel.getInstance().bsa, getStr(R.string.vital_key_bsa), TextUtils.getFieldText(mEtBsa), getUnitStrForFloatingInput(R.id.etu_bsa), NONE);
            // bmi field
            VitalsUtil.addDataOnJson(jsonObject, AddVitalsDataModel.getInstance().bmi, getStr(R.string.vital_key_bmi), TextUtils.getFieldText(mEtBmi), getUnitStrForFloatingInput(R.id.etu_bmi), NONE);

            // head circumference field
            VitalsUtil.addDataOnJson(jsonObject, AddVitalsDataModel.getInstance().headCircumference, getStr(R.string.vital_key_head_circumference), TextUtils.getFieldText(mEtHeadCircumference), mSelectedHeadCircumUnit, NONE);

            // head circumference percentage value
            VitalsUtil.addDataOnJson(jsonObject, AddVitalsDataModel.getInstance().headCircumferencePer, getStr(R.string.vital_key_head_circumference_p), TextUtils.getFieldText(mEtHeadCircumPercent), NONE, NONE);
            // The blood group test date is sent as that entry's time.
            String testDate = TextUtils.getFieldText(mEtTestDate);
            VitalsUtil.addDataOnJson(jsonObject, AddVitalsDataModel.getInstance().bloodGroup, getStr(R.string.vital_key_blood_type), mSelectedBloodGroup != null ? mSelectedBloodGroup.toString() : NONE, NONE, testDate);
            // An unset pain scale is sent as NONE.
            String painScale = TextUtils.isTextValid(mSelectedPainScale) ? mSelectedPainScale : NONE;
            VitalsUtil.addDataOnJson(jsonObject, AddVitalsDataModel.getInstance().painScale, getStr(R.string.vital_key_pain_scale), painScale, NONE, NONE);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return jsonObject;
    }

    /**
     * Builds the office test object the same way, reading TUG notes from the shared comments
     * field.
     */
    private JSONObject getAdditionalTests() {
        JSONObject jsonObject = new JSONObject();
        try {
            ///////// AdditionalTests fields //////////
            //left vision field
            VitalsUtil.addDataOnJson(jsonObject, AddVitalsDataModel.getInstance().leftEyeVision, getStr(R.string.vital_key_left_vision), TextUtils.getFieldText(mLeftEyeVision1), "", TextUtils.getFieldText(mLeftEyeVision2), "", "");
            //right vision field
            VitalsUtil.addDataOnJson(jsonObject, AddVitalsDataModel.getInstance().rightEyeVision, getStr(R.string.vital_key_right_vision), TextUtils.getFieldText(mRightEyeVision1), "", TextUtils.getFieldText(mRightEyeVision2), "", "");
            //tug seconds field
            VitalsUtil.addDataOnJson(jsonObject, AddVitalsDataModel.getInstance().tugSeconds, getStr(R.string.vital_key_tug), TextUtils.getFieldText(mTimeToUpAndGoEtU), getStr(R.string.seconds_title), "");
            //tug notes field
            VitalsUtil.addDataOnJson(jsonObject, AddVitalsDataModel.getInstance().tugNotes, getStr(R.string.vital_key_tug_notes), TextUtils.getFieldText(mEtComments), "", "");
            //a1c
            VitalsUtil.addDataOnJson(jsonObject, AddVitalsDataModel.getInstance().a1c, getStr(R.string.vital_key_a1c), TextUtils.getFieldText(mA1cEtU), getStr(R.string.unit_percentage), "");
            //whisper attempt 1
            VitalsUtil.addDataOnJson(jsonObject, AddVitalsDataModel.getInstance().whisper1, getStr(R.string.vital_key_whisper_test1), TextUtils.getFieldText(mWhisperAttempt1EtU), getStr(R.string.whisper_unit), "");
            //whisper attempt 2
            VitalsUtil.addDataOnJson(jsonObject, AddVitalsDataModel.getInstance().whisper2, getStr(R.string.vital_key_whisper_test2), TextUtils.getFieldText(mWhisperAttempt2EtU), getStr(R.string.whisper_unit), "");
        } catch (Exception e) {
            Logger.logException(e);
        }
        return jsonObject;
    }

    /**
     * The unit is whatever the field's unit label currently shows, so it follows
     * handleMeasurementUnit.
     */
    private String getUnitStrForFloatingInput(int viewId) {
        return Util.getUnitStrForFloatingInput(mAQuery, viewId);
    }


    /**
     * Stores the save response and, for a valid result code, navigates by direction: back to the
     * message's list, to a new list screen, or back to the caller after updating the provider
     * note. The response message is shown in every case.
     */
    public void addVitalsCallback(Object object, Object responseObject) {
        AddVitalsResponseModel.getInstance().setList((AddVitalsResponseModel) responseObject);
        if (ServiceUtil.isValidCode(AddVitalsResponseModel.getInstance().response.code)) {
            // Saves started from a care stream message go back to that open care stream; those
            // from the encounter dashboard open the patient's care stream list.
            if (VitalsUtil.isDirectionCsMessage(mNavigationDirection)) {
                // popBackStack with the fragment class name and flags 0 pops the entries above
                // that entry and leaves it on top.
                getAct().getSupportFragmentManager().popBackStack(CareStreamListFragment.class.getName(), 0);
            } else if (VitalsUtil.isDirectionEncDashboard(mNavigationDirection)) {
                pushScreen(CareStreamListFragment.newInstance(mSelectedPatient, false, NONE));
            } else {
                // Provider-note add passes the new observation id to the open form when the
                // response carries one.
                if (VitalsUtil.isDirectionProviderNoteAdd(mNavigationDirection)) {
                    // pass vital data to provider note and update ui
                    if (AddVitalsResponseModel.getInstance().isValidVitalsId()) {
                        String observationId = AddVitalsResponseModel.getInstance().response.data.observationId;
                        EncOpenFormNew.getInstance().updateEditForm(observationId);

                    }
                } else if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
                    // Other provider-note directions copy the screen into the note model.
                    saveDataInProviderNoteModel();
                }
                // Tells the vitals list to reload before this screen is popped.
                VitalsUtil.getInstance().updateList = true;
                popupBack();
            }
        }
        // Shown whatever the result code, so failures also report the server's message.
        showToast(AddVitalsResponseModel.getInstance().response.message);

    }

    /**
     * Fills a spinner with the meta list for its type and stores each choice in the matching
     * mSelected* field. Null spinner or type does nothing.
     */
    private void setSpinnerAdapters(MaterialSpinner spinner, VitalSpinnerEnum type) {
        if (spinner == null || type == null) {
            return;
        }
        SpinnerUtil.setSpinnerAdapter(getAct(), spinner, VitalsMetaUtil.getSpinnerData(type), (item) -> {
            VitalMetaItemObject vitalMetaItemObject = (VitalMetaItemObject) item.dataItem;
            switch (type) {
                case BP_POSITION:
                    mSelectedBpPosition = vitalMetaItemObject;
                    break;
                case BP_CUFF_LOCATION:
                    mSelectedCuffLocation = vitalMetaItemObject;
                    break;
                case BP_CUFF_SIZE:
                    mSelectedCuffSize = vitalMetaItemObject;
                    break;
                case PULSE_RHYTHM:
                    mSelectedPulseRhythm = vitalMetaItemObject;
                    break;
                case BT_METHOD:
                    mSelectedBtMethod = vitalMetaItemObject;
                    break;
                case RESP_PATTERN:
                    mSelectedRespPattern = vitalMetaItemObject;
                    break;
                case SAT_SOURCE:
                    mSelectSatOxygenSource = vitalMetaItemObject;
                    // The volume field is shown only for the four volume sources; any other source
                    // clears and hides it.
                    if (vitalMetaItemObject != null && canShowVolume(vitalMetaItemObject.title)) {
                        showView(mAQuery, R.id.et_sat_volume);
                    } else {
                        mEtSatVolume.setText(NONE);

                        goneView(mAQuery, R.id.et_sat_volume);
                    }
                    // Focus is cleared from the spinner after a choice.
                    clearFocus(mSpSatOxygenSource);
                    break;
                case INH_SOURCE:
                    mSelectICSource = vitalMetaItemObject;
                    if (vitalMetaItemObject != null && canShowVolume(vitalMetaItemObject.title)) {
                        showView(mAQuery, R.id.et_inh_concentration_volume);
                    } else {
                        mEtIConcentrationVolume.setText(NONE);
                        goneView(mAQuery, R.id.et_inh_concentration_volume);
                    }
                    clearFocus(mSpIConcentrationOxygenSource);
                    break;
                case BLOOD_GROUP:
                    mSelectedBloodGroup = vitalMetaItemObject;
                    break;
                case SAT_METHOD:
                    mSelectSatMethod = vitalMetaItemObject;
                    // The method choice decides whether the device field is visible.
                    updateOxyDeviceVisib();
                    clearFocus(mSpSatMethod);
                    break;
                default:
                    break;
            }
        });

    }

    /**
     * The device field is visible only while the method spinner shows exactly SPO2; otherwise its
     * text is cleared and it is hidden.
     */
    private void updateOxyDeviceVisib() {
        if (isEqualStr(mSpSatMethod.getSelectedText(), "SPO2")) {

            showView(mAQuery, R.id.et_oxy_device);
        } else {
            TextUtils.clrEt(mEtOxyDevice);
            goneView(mAQuery, R.id.et_oxy_device);
        }

    }

    /**
     * Pain scale choices are plain strings, stored as they are.
     */
    private void setSpPainScaleAdapter() {
        SpinnerUtil.setSpinnerAdapter(getAct(), mSpPainScale, SpinnerUtil.getSpinnerData(VitalsMetaModel.getInstance().getPainScaleList()), (item) -> mSelectedPainScale = (String) item.dataItem);
    }

    /**
     * Matching ignores case; these four source titles are the only ones that show the volume
     * field.
     */
    private boolean canShowVolume(String title) {
        return TextUtils.getValidText(title).equalsIgnoreCase("Nasal Cannula") || TextUtils.getValidText(title).equalsIgnoreCase("Oxygen Mask") || TextUtils.getValidText(title).equalsIgnoreCase("Vent") || TextUtils.getValidText(title).equalsIgnoreCase("Trach Mask");
    }

    /**
     * Creates each section list with its empty view showing, then fills them from the singleton.
     */
    private void setRecyclerViews() {
        mBSugarRv = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.rv_b_sugar);
        mRvBloodPressure = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.rv_blood_pressure);
        mRvPulse = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.rv_pulse);
        mRvBodyTemp = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.rv_body_temp);
        mRvRespiration = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.rv_respiration);
        mRvSat = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.rv_sat);
        mRvIConcentration = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.rv_inh_concentration);
        mRvPeakFlow = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.rv_pf);

        Util.showHideRecyclerViewEmptyViewText(mAQuery, true, R.id.rv_blood_pressure);
        Util.showHideRecyclerViewEmptyViewText(mAQuery, true, R.id.rv_b_sugar);
        Util.showHideRecyclerViewEmptyViewText(mAQuery, true, R.id.rv_pulse);
        Util.showHideRecyclerViewEmptyViewText(mAQuery, true, R.id.rv_body_temp);
        Util.showHideRecyclerViewEmptyViewText(mAQuery, true, R.id.rv_respiration);
        Util.showHideRecyclerViewEmptyViewText(mAQuery, true, R.id.rv_sat);
        Util.showHideRecyclerViewEmptyViewText(mAQuery, true, R.id.rv_inh_concentration);
        Util.showHideRecyclerViewEmptyViewText(mAQuery, true, R.id.rv_pf);

        setAllRecyclerAdapters();
    }

    /**
     * Gives a section a new adapter built from the filtered singleton list. Blood pressure has its
     * own adapter and listener; the other sections share the general adapter and
     * getRvBtnClickListener.
     */
    private void setRecyclerAdapter(VITALS_TYPES type) {
        if (type == null) {
            return;
        }

        switch (type) {
            case BLOOD_PRESSURE:
                //update Blood Pressure Vital Data
                VitalBloodPressureRvAdapter bloodPressureRvAdapter = new VitalBloodPressureRvAdapter(getAct(), VitalsUtil.filterBpData(AddVitalsDataModel.getInstance().bloodPressure), new ICrossClickedListener<BloodPressureVitalModel>() {
                    // Delete: when the removed pair is the one loaded in the inputs (same object),
                    // the inputs are reset first so a later save cannot write into a removed pair.
                    @Override
                    public void onCrossClicked(BloodPressureVitalModel obj) {
                        if (mSelectedBpForEdit != null && mSelectedBpForEdit == obj) {
                            mSelectedBpForEdit = null;
                            resetSectionFields(type);
                        }
                        AddVitalsDataModel.getInstance().removeBloodPressureItem(obj);
                        setRecyclerAdapter(type);
                    }

                    // Edit: loads the pair into the inputs, rebuilds the spinner selections from
                    // their stored titles and switches the button to update.
                    @Override
                    public void onEditClicked(BloodPressureVitalModel obj) {
                        mSelectedBpForEdit = obj;
                        mEtSystolic.setText(TextUtils.getValidText(obj.getSystolicValue()));
                        mEtDiastolic.setText(TextUtils.getValidText(obj.getDiastolicValue()));
                        mEtBpTime.setText(DateTimeUtil.convertTimeFormat(obj.getTime(), true));
                        SpinnerUtil.setSpinnerDefaultDataNoDelay(mSpBpPosition, obj.getPosition());
                        mSelectedBpPosition = getVitalMetaObjFromStr(obj.getPosition());
                        SpinnerUtil.setSpinnerDefaultDataNoDelay(mSpBpCuffLocation, obj.getCuffLocation());
                        mSelectedCuffLocation = getVitalMetaObjFromStr(obj.getCuffLocation());
                        SpinnerUtil.setSpinnerDefaultDataNoDelay(mSpBpCuffSize, obj.getCuffSize());
                        mSelectedCuffSize = getVitalMetaObjFromStr(obj.getCuffSize());
                        updateAddSectionButtonTitle(type, getStr(R.string.update_text));
                    }
                });
                mRvBloodPressure.setAdapter(bloodPressureRvAdapter);
                RecyclerViewUtil.setRecyclerSetting(getAct(), mRvBloodPressure);
                break;
            case BLOOD_SUGAR:
                // The general adapter serves every single-value section with its own edit and
                // delete behaviour.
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
     * Returns the edit and delete behaviour for one section, or null for a null type. The blood
     * pressure cases do nothing because that section uses its own listener.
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
                        // Identity comparison: a deleted row that is loaded in the inputs resets
                        // the inputs first.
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

            // Edit loads the row into the section inputs and keeps the row itself as the edit
            // target, so the next save changes it in place.
            @Override
            public void onEditClicked(ItemVitalModel obj) {
                switch (type) {
                    case BLOOD_PRESSURE:
                        break;
                    case BLOOD_SUGAR:
                        mSelectedBSugarFEdit = obj;
                        // The row's value holds the fasting or post-prandial key, which selects
                        // the radio button.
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

                        // Rows store the source and method ids; their titles are looked up for the
                        // spinner text.
                        mSpSatOxygenSource.setText(VitalsMetaModel.getInstance().getSourceTitleById(obj.getSubValue1()));
                        mSpSatMethod.setText(VitalsMetaModel.getInstance().getMethodTitleById(obj.getSubValue()));
                        // Volume is shown and filled only for volume sources, matching the spinner
                        // callback.
                        if (canShowVolume(mSpSatOxygenSource.getSelectedText())) {
                            mEtSatVolume.setText(TextUtils.getValidText(obj.getSubValue2()));
                            showView(mAQuery, R.id.et_sat_volume);
                        } else {
                            mEtSatVolume.setText(NONE);
                            goneView(mAQuery, R.id.et_sat_volume);
                        }
                        // Device text is replaced only when the row has one; otherwise earlier
                        // text stays.
                        if (TextUtils.isTextValid(obj.getSubValue3())) {
                            mEtOxyDevice.setText(TextUtils.getValidText(obj.getSubValue3()));
                        }
                        etSatTime.setText(DateTimeUtil.convertTimeFormat(obj.time, true));
                        updateOxyDeviceVisib();

                        break;
                    case I_CONCENTRATION:
                        mSelectedIConcentrationForEdit = obj;
                        mEtIConcentration.setText(TextUtils.getValidText(obj.value));

                        // Rows store concentration source, volume and flow in subValue, subValue1
                        // and subValue2.
                        mEtInOxyFlow.setText(TextUtils.getValidText(obj.getSubValue2()));
                        mSpIConcentrationOxygenSource.setText(VitalsMetaModel.getInstance().getSourceTitleById(obj.getSubValue()));
                        mEtIConcentrationVolume.setText(TextUtils.getValidText(obj.getSubValue1()));

                        mEtIConcentratinTime.setText(DateTimeUtil.convertTimeFormat(obj.time, true));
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
                // Every edit switches the section button to the update text.
                updateAddSectionButtonTitle(type, getStr(R.string.update_text));
            }
        };
        return rvClickListener;
    }

    /**
     * Anything other than the fasting key selects post-prandial.
     */
    private int getSelectedSugarRbId(String value) {
        return isEqualStr(value, getStr(R.string.vital_key_fasting)) ? R.id.rb_fasting : R.id.rb_post_prandial;
    }

    /**
     * Edit rows store titles, not meta objects, so the selection is rebuilt from its text; empty
     * text gives null, which getTitleFromMetaObj turns into empty text.
     */
    private VitalMetaItemObject getVitalMetaObjFromStr(String str) {
        if (TextUtils.isValidValues(str)) {
            return new VitalMetaItemObject(str);
        }
        return null;
    }

    /**
     * Both buttons of a section share one listener, which checks the view id.
     */
    private void setSectionButtonListener(int resId, View.OnClickListener listener) {
        mAQuery.id(resId).getView().findViewById(R.id.btn_save).setOnClickListener(listener);
        mAQuery.id(resId).getView().findViewById(R.id.btn_reset).setOnClickListener(listener);
    }

    /**
     * Disabling also reveals the section's refusal icon, which opens the refusal details.
     */
    private void enableDisableSectionButton(int resId, boolean enable) {
        mAQuery.id(resId).getView().findViewById(R.id.btn_save).setEnabled(enable);
        mAQuery.id(resId).getView().findViewById(R.id.btn_reset).setEnabled(enable);
        mAQuery.id(resId).getView().findViewById(R.id.ivRefusal).setVisibility(enable ? View.GONE : View.VISIBLE);
        mAQuery.id(resId).getView().findViewById(R.id.ivRefusal).setOnClickListener(v -> {
            VitalsUtil.showRefusalDialog(getAct(), AddVitalsDataModel.getInstance().refusal, false);
        });

    }

    /**
     * Set Add Btn text on basis of save and cancel
     *
     * @param vType
     */
    private void updateAddSectionButtonTitle(VITALS_TYPES vType, String title) {
        // Finds the section's button container by type and sets the save button's text. A null
        // type does nothing.
        if (vType == null) {
            return;
        }
        Button btn_save = null;
        int resID = 0;
        switch (vType) {
            case BLOOD_PRESSURE:
                resID = R.id.rl_bp_btn;
                break;
            case BLOOD_SUGAR:
                resID = R.id.rl_b_sugar_btn;
                break;
            case PULSE:
                resID = R.id.rl_pulse_btn;
                break;
            case BODY_TEMP:
                resID = R.id.rl_body_temp_btn;
                break;
            case RESPIRATION:
                resID = R.id.rl_respiration_btn;
                break;
            case SATURATION:
                resID = R.id.rl_sat_btn;
                break;
            case I_CONCENTRATION:
                resID = R.id.rl_inh_concentration_btn;
                break;
            case PEAK_FLOW:
                resID = R.id.rl_pf_btn;
                break;

        }
        btn_save = (Button) mAQuery.id(resID).getView().findViewById(R.id.btn_save);
        btn_save.setText(TextUtils.getValidText(title));

    }


    /* -----------------------BP Block ----------------- */
    private boolean addBpObjectInModel(boolean isFromAddMore) {
        // Validates systolic and diastolic together and stores the pair. Returns true when both
        // are empty and isFromAddMore is false, or when the pair is valid; false when only one is
        // entered or a range rule fails. A valid new pair goes straight into the list for add-more
        // and otherwise waits in mNewBpObject.
        Boolean result = false;
        String systolic = TextUtils.getFieldText(mEtSystolic);
        String diastolic = TextUtils.getFieldText(mEtDiastolic);
        // The checks run only when at least one of the two values was entered.
        if (TextUtils.isValidValues(systolic) || TextUtils.isValidValues(diastolic)) {
            if (TextUtils.isValidValues(systolic) && TextUtils.isValidValues(diastolic)) {
                // Systolic is checked first, so a systolic failure focuses that field even when
                // diastolic is also out of range.
                if (isValueValidFromRule(systolic, VitalsValidationTypes.SYSTOLIC)) {
                    if (isValueValidFromRule(diastolic, VitalsValidationTypes.DIASTOLIC)) {
                        // Editing writes into the systolic and diastolic items of the selected
                        // pair, so no list change is needed.
                        if (mSelectedBpForEdit != null) {
                            if (mSelectedBpForEdit.systolic != null) {
                                mSelectedBpForEdit.systolic.value = systolic;
                                // Display time is turned back into the stored form with
                                // convertTimeFormat(…, false).
                                mSelectedBpForEdit.systolic.time = DateTimeUtil.convertTimeFormat(TextUtils.getFieldText(mEtBpTime), false);
                                mSelectedBpForEdit.systolic.subValue = getTitleFromMetaObj(mSelectedBpPosition);
                                mSelectedBpForEdit.systolic.subValue1 = getTitleFromMetaObj(mSelectedCuffSize);
                                mSelectedBpForEdit.systolic.subValue2 = getTitleFromMetaObj(mSelectedCuffLocation);
                            }
                            if (mSelectedBpForEdit.diastolic != null) {
                                mSelectedBpForEdit.diastolic.value = diastolic;
                                mSelectedBpForEdit.diastolic.time = DateTimeUtil.convertTimeFormat(TextUtils.getFieldText(mEtBpTime), false);
                                mSelectedBpForEdit.diastolic.subValue = getTitleFromMetaObj(mSelectedBpPosition);
                                mSelectedBpForEdit.diastolic.subValue1 = getTitleFromMetaObj(mSelectedCuffSize);
                                mSelectedBpForEdit.diastolic.subValue2 = getTitleFromMetaObj(mSelectedCuffLocation);
                            }
                        } else {
                            // Both halves carry the same time, position, cuff size and cuff
                            // location.
                            ItemVitalModel systolicObj = new ItemVitalModel("", getStr(R.string.vital_key_systolic), systolic, getStr(R.string.unit_mmhg), DateTimeUtil.convertTimeFormat(TextUtils.getFieldText(mEtBpTime), false), getTitleFromMetaObj(mSelectedBpPosition), "", getTitleFromMetaObj(mSelectedCuffSize), getTitleFromMetaObj(mSelectedCuffLocation), "");

                            ItemVitalModel diastolicObj = new ItemVitalModel("", getStr(R.string.vital_key_diastolic), diastolic, getStr(R.string.unit_mmhg), DateTimeUtil.convertTimeFormat(TextUtils.getFieldText(mEtBpTime), false), getTitleFromMetaObj(mSelectedBpPosition), "", getTitleFromMetaObj(mSelectedCuffSize), getTitleFromMetaObj(mSelectedCuffLocation), "");
                            mNewBpObject = new BloodPressureVitalModel(systolicObj, diastolicObj);
                            // Add-more stores the pair at once and clears the pending field so
                            // saveVitals does not append it again.
                            if (isFromAddMore) {
                                AddVitalsDataModel.getInstance().addBloodPressureItem(mNewBpObject);
                                mNewBpObject = null;
                            }
                        }
                    } else {
                        mEtDiastolic.requestFocus();
                        return result;
                    }
                } else {
                    mEtSystolic.requestFocus();
                    return result;
                }
            } else {
                // One value without the other always fails, with focus on the missing one.
                if (!TextUtils.isValidValues(systolic)) {
                    mEtSystolic.requestFocus();
                    showToast(getStr(R.string.systolic_diastolic_require_error));
                    return false;
                } else {
                    mEtDiastolic.requestFocus();
                    showToast(getStr(R.string.systolic_diastolic_require_error));
                    return false;
                }
            }
        } else if (isFromAddMore) {
            // An empty section on add-more is an error; at save time it simply passes.
            mEtSystolic.requestFocus();
            showToast(getStr(R.string.systolic_diastolic_require_error));
            return false;
        }
        // Reached when nothing was entered at save time, or the pair was stored.
        return true;
    }



    /**
     * Delegates to the loaded range rules for the given type.
     */
    private boolean isValueValidFromRule(String inputVal, VitalsValidationTypes type) {
        return VitalsUtil.isValueLimitValid(getAct(), inputVal, type);
    }

    /**
     * Fills a time field with the current time in h:mm a; null fields are ignored.
     */
    private void resetTimeField(EditText mEtTimeObj) {
        if (mEtTimeObj != null) {
            mEtTimeObj.setText(DateTimeUtil.getCurrentDateTimeWithFormat("h:mm a"));
        }
    }

    /* ---------------B Sugar block--------------- */
    private String getBSugarVal() {
        // Maps the checked button to the fasting key; any other state, including none checked,
        // counts as post-prandial.
        String bSugar_val;
        if (R.id.rb_fasting == mBSugarRG.getCheckedRadioButtonId()) {
            bSugar_val = getStr(R.string.vital_key_fasting);
        } else {
            bSugar_val = getStr(R.string.vital_key_postprandial);
        }

        return bSugar_val;
    }

    private boolean addBSugarObjectInModel(boolean isFromAddMore) {
        // Blood sugar has no range rule; any non-empty result is accepted.
        String bSugar_check = getBSugarVal();
        String bSugar_val = TextUtils.getFieldText(mBSugarResultEt);
        if (TextUtils.isValidValues(bSugar_val)) {
            // Editing changes the loaded row in place.
            if (mSelectedBSugarFEdit != null) {
                mSelectedBSugarFEdit.value = bSugar_check;
                mSelectedBSugarFEdit.subValue = bSugar_val;
                mSelectedBSugarFEdit.subUnit = getStr(R.string.unit_mg_dL);
                mSelectedBSugarFEdit.time = DateTimeUtil.convertTimeFormat(TextUtils.getFieldText(mBSugarTimeEt), false);
            } else {
                // The row's value is the fasting or post-prandial key, and the measured number
                // goes in subValue with mg/dL.
                mNewBSugarObj = new ItemVitalModel(NONE, getString(R.string.vital_key_blood_sugar), bSugar_check, NONE, DateTimeUtil.convertTimeFormat(TextUtils.getFieldText(mBSugarTimeEt), false), bSugar_val, getString(R.string.unit_mg_dL));
                if (isFromAddMore) {
                    AddVitalsDataModel.getInstance().addBSugarItem(mNewBSugarObj);
                    mNewBSugarObj = null;
                }
            }
            return true;
        } else if (isFromAddMore) {
            mBSugarResultEt.requestFocus();
            showToast("Please enter result");
            return false;
        }
        // Empty input at save time passes.
        return true;
    }

    private boolean addPulseObjectInModel(boolean isFromAddMore) {
        // Follows the blood sugar flow but checks the pulse rule first and stores the rhythm
        // title.
        String pulse_val = TextUtils.getFieldText(mEtPulseResult);
        if (TextUtils.isValidValues(pulse_val)) {
            if (isValueValidFromRule(pulse_val, VitalsValidationTypes.PULSE)) {
                if (mSelectedPulseForEdit != null) {
                    mSelectedPulseForEdit.value = pulse_val;
                    mSelectedPulseForEdit.subValue = getTitleFromMetaObj(mSelectedPulseRhythm);
                    mSelectedPulseForEdit.time = DateTimeUtil.convertTimeFormat(TextUtils.getFieldText(mEtPulseTime), false);
                } else {
                    mNewPulseObj = new ItemVitalModel("", getStr(R.string.vital_key_pulse), pulse_val, getStr(R.string.unit_bpm), DateTimeUtil.convertTimeFormat(TextUtils.getFieldText(mEtPulseTime), false), getTitleFromMetaObj(mSelectedPulseRhythm), "");
                    if (isFromAddMore) {
                        AddVitalsDataModel.getInstance().addPulseItem(mNewPulseObj);
                        mNewPulseObj = null;
                    }
                }
            } else {
                mEtPulseResult.requestFocus();
                return false;
            }
            return true;
        } else if (isFromAddMore) {
            mEtPulseResult.requestFocus();
            showToast("Please enter result");
            return false;
        }
        return true;
    }

    /**
     * Returns the selection's text, or empty text when nothing is selected.
     */
    private String getTitleFromMetaObj(VitalMetaItemObject obj) {
        if (obj == null) {
            return "";
        }

        return obj.toString();
    }

    /**
     * Temperature rules are checked only when loaded; the unit label saved on the row is the one
     * selected now.
     */
    private boolean addBodyTempObjectInModel(boolean isFromAddMore) {
        String temp_val = TextUtils.getFieldText(mEtBodyTempResult);
        if (TextUtils.isValidValues(temp_val)) {
            if (VitalsRuleModel.getInstance().isValidBodyTemp()) {
                if (isSelectedMeasurementUnitStandard()) {
                    if (!isValueValidFromRule(temp_val, VitalsValidationTypes.BODY_TEMP_FH)) {
                        mEtBodyTempResult.requestFocus();
                        return false;
                    }
                } else {
                    if (!isValueValidFromRule(temp_val, VitalsValidationTypes.BODY_TEMP_C)) {
                        mEtBodyTempResult.requestFocus();
                        return false;
                    }
                }
            }
            if (mSelectedBtForEdit != null) {
                mSelectedBtForEdit.value = temp_val;
                // An edited row takes the current unit, so changing units before saving relabels
                // it.
                mSelectedBtForEdit.unit = isSelectedMeasurementUnitStandard() ? "\u1d52F" : "\u1d52C";
                mSelectedBtForEdit.subValue = getTitleFromMetaObj(mSelectedBtMethod);
                mSelectedBtForEdit.time = DateTimeUtil.convertTimeFormat(TextUtils.getFieldText(mEtBodyTempTime), false);
            } else {
                mNewBodyTempObj = new ItemVitalModel("", getStr(R.string.vital_key_body_temp), temp_val, (isSelectedMeasurementUnitStandard() ? "\u1d52F" : "\u1d52C"), DateTimeUtil.convertTimeFormat(TextUtils.getFieldText(mEtBodyTempTime), false), getTitleFromMetaObj(mSelectedBtMethod), "");
                if (isFromAddMore) {
                    AddVitalsDataModel.getInstance().addBodyTempItem(mNewBodyTempObj);
                    mNewBodyTempObj = null;
                }
            }
            return true;
        } else if (isFromAddMore) {
            mEtBodyTempResult.requestFocus();
            showToast("Please enter result");
            return false;
        }
        return true;
    }

    /**
     * Same flow as pulse, with the respiration rule and pattern title.
     */
    private boolean addRespirationObjectInModel(boolean isFromAddMore) {
        String resp_val = TextUtils.getFieldText(mEtRespResult);
        if (TextUtils.isValidValues(resp_val)) {
            if (isValueValidFromRule(resp_val, VitalsValidationTypes.RESPIRATION)) {
                if (mSelectedRespForEdit != null) {
                    mSelectedRespForEdit.value = resp_val;
                    mSelectedRespForEdit.subValue = getTitleFromMetaObj(mSelectedRespPattern);
                    mSelectedRespForEdit.time = DateTimeUtil.convertTimeFormat(TextUtils.getFieldText(mEtRespTime), false);
                } else {
                    mNewRespObj = new ItemVitalModel("", getStr(R.string.vital_key_respiration), resp_val, getStr(R.string.unit_rpm), DateTimeUtil.convertTimeFormat(TextUtils.getFieldText(mEtRespTime), false), getTitleFromMetaObj(mSelectedRespPattern), "");
                    if (isFromAddMore) {
                        AddVitalsDataModel.getInstance().addRespirationItem(mNewRespObj);
                        mNewRespObj = null;
                    }
                }
                return true;
            } else {
                mEtRespResult.requestFocus();
                return false;
            }
        } else if (isFromAddMore) {
            mEtRespResult.requestFocus();
            showToast("Please enter result");
            return false;
        }
        return true;
    }

    /**
     * Validates saturation and stores method, source, volume and device with it. A missing method
     * moves focus to the method spinner but does not stop the add.
     */
    private boolean addOxySatObjectInModel(boolean isFromAddMore) {
        String sat_val = TextUtils.getFieldText(mEtOxySaturation);
        // Despite the name, methodTitle holds the method's option id; the display title goes into
        // subValueTitle or subValue1Title.
        String methodTitle = (mSelectSatMethod != null) ? TextUtils.getValidText(mSelectSatMethod.option_id) : NONE;
        // deviceName holds the oxygen source option id.
        String deviceName = (mSelectSatOxygenSource != null) ? TextUtils.getValidText(mSelectSatOxygenSource.option_id) : NONE;
        if (TextUtils.isValidEditTextString(mEtOxySaturation)) {
            if (!TextUtils.isValidEditTextString(mSpSatMethod)) {
                requestFocus(mSpSatMethod);
            }
            // The loaded saturation rule is used when present; otherwise the fixed 1 to 100 range.
            if (VitalsRuleModel.getInstance().isValidOxygenSaturationValidationData()) {
                if (!isValueValidFromRule(sat_val, VitalsValidationTypes.OXY_SAT)) {
                    requestFocus(mEtOxySaturation);
                    return false;
                }
            } else {
                //TODO Pick 1 and 100 from constants because there is are alot of validationd for 1 and 100 that is in pick
                if (!VitalsUtil.validateValueWithRule(sat_val, "1", "100")) {
                    String fieldTitle = VitalsUtil.getFieldTitleFromType(getAct(), VitalsValidationTypes.OXY_SAT);
                    String errorMsg = VitalsUtil.getFormattedErrorMessage(getAct(), fieldTitle, "1", "100", false);
                    showToast(errorMsg);
                    requestFocus(mEtOxySaturation);
                    return false;
                }
            }
            // For an edited row, subValue holds the method id, subValue1 the source spinner text,
            // subValue2 the volume and subValue3 the device.
            if (mSelectedOxySatForEdit != null) {
                mSelectedOxySatForEdit.value = sat_val;
                mSelectedOxySatForEdit.subValue = methodTitle;
                mSelectedOxySatForEdit.subValueTitle = (mSelectSatMethod != null) ? TextUtils.getValidText(mSelectSatMethod.title) : NONE;
                mSelectedOxySatForEdit.subValue1 = TextUtils.getFieldText(mSpSatOxygenSource);
                mSelectedOxySatForEdit.subValue2 = TextUtils.getFieldText(mEtSatVolume);
                mSelectedOxySatForEdit.subValue3 = TextUtils.getFieldText(mEtOxyDevice);
                mSelectedOxySatForEdit.time = DateTimeUtil.convertTimeFormat(TextUtils.getFieldText(etSatTime), false);
                // Hiding the volume field here leaves it hidden until a volume source is chosen
                // again.
                goneView(mAQuery, R.id.et_sat_volume);
            } else {
                mNewOxySatObj = new ItemVitalModel("", getStr(R.string.vital_key_oxy_sat), sat_val, getStr(R.string.unit_percentage), DateTimeUtil.convertTimeFormat(TextUtils.getFieldText(etSatTime), false), methodTitle, getStr(R.string.peak_flow_unit), deviceName, TextUtils.getFieldText(mEtSatVolume), TextUtils.getFieldText(mEtOxyDevice));
                // New rows also keep the method and source titles, which getOxygenJson can add as
                // sub_val1 and sub_val2.
                mNewOxySatObj.subValue1Title = (mSelectSatMethod != null) ? TextUtils.getValidText(mSelectSatMethod.title) : NONE;
                mNewOxySatObj.subValue2Title = (mSelectSatOxygenSource != null) ? TextUtils.getValidText(mSelectSatOxygenSource.title) : NONE;
                goneView(mAQuery, R.id.et_sat_volume);
                if (isFromAddMore) {
                    AddVitalsDataModel.getInstance().addOxygenSaturationItem(mNewOxySatObj);
                    mNewOxySatObj = null;
                }
            }
            return true;
        } else if (isFromAddMore) {
            requestFocus(mEtOxySaturation);
            showToast("Please enter Oxygen Saturation");
            return false;
        }
        return true;
    }

    /**
     * Same pattern as saturation: rule or 1 to 100, then in-place edit or a new row holding source
     * id, volume and flow.
     */
    private boolean addICObjectInModel(boolean isFromAddMore) {
        String con_val = TextUtils.getFieldText(mEtIConcentration);
        if (TextUtils.isValidEditTextString(mEtIConcentration)) {

            // The source option id is stored as the row's subValue.
            String method_name = (mSelectICSource != null) ? TextUtils.getValidText(mSelectICSource.option_id) : NONE;
            if (VitalsRuleModel.getInstance().isValidInhaledConcentrationValidationData()) {
                if (!isValueValidFromRule(con_val, VitalsValidationTypes.I_CONCENTRATION)) {
                    requestFocus(mEtIConcentration);
                    return false;
                }
            } else {
                //TODO Pick 1 and 100 from constants because there is are alot of validationd for 1 and 100 that is in pick
                if (!VitalsUtil.validateValueWithRule(con_val, "1", "100")) {
                    String fieldTitle = VitalsUtil.getFieldTitleFromType(getAct(), VitalsValidationTypes.I_CONCENTRATION);
                    String errorMsg = VitalsUtil.getFormattedErrorMessage(getAct(), fieldTitle, "1", "100", false);
                    showToast(errorMsg);
                    requestFocus(mEtIConcentration);
                    return false;
                }
            }
            if (mSelectedIConcentrationForEdit != null) {
                mSelectedIConcentrationForEdit.value = con_val;
                mSelectedIConcentrationForEdit.subValue = method_name;
                mSelectedIConcentrationForEdit.subValue1 = TextUtils.getFieldText(mEtIConcentrationVolume);
                mSelectedIConcentrationForEdit.subValue2 = TextUtils.getFieldText(mEtInOxyFlow);
                mSelectedIConcentrationForEdit.time = DateTimeUtil.convertTimeFormat(TextUtils.getFieldText(mEtIConcentratinTime), false);
                goneView(mAQuery, R.id.et_inh_concentration_volume);

            } else {
                mNewIConcentrationObj = new ItemVitalModel(NONE, "Inhaled O2 Concentration", con_val, getStr(R.string.unit_percentage), DateTimeUtil.convertTimeFormat(TextUtils.getFieldText(mEtIConcentratinTime), false), method_name, getStr(R.string.unit_percentage), TextUtils.getFieldText(mEtIConcentrationVolume), getFieldText(mEtInOxyFlow), NONE);
                goneView(mAQuery, R.id.et_inh_concentration_volume);
                if (isFromAddMore) {
                    AddVitalsDataModel.getInstance().addIConcentrationItem(mNewIConcentrationObj);
                    mNewIConcentrationObj = null;
                }
            }
            return true;
        } else if (isFromAddMore) {
            requestFocus(mEtIConcentration);
            showToast("Please enter Inhaled O2 Concentration");
            return false;
        }
        return true;
    }

    /**
     * Validates peak flow and stores it with the peak flow time. Empty input fails only on
     * add-more.
     */
    private boolean addPFObjectInModel(boolean isFromAddMore) {
        String value = TextUtils.getFieldText(mEtPeakFlow);
        if (!TextUtils.isValidEditTextString(mEtPeakFlow)) {
            if (isFromAddMore) {
                requestFocus(mEtPeakFlow);
                showToast("Please Enter Peak Flow");
                return false;
            } else {
                return true;
            }
        }
        // Peak flow uses the PEAK_FLOW_OXY_SAT rule when the inhaled concentration rules are
        // loaded, and the 1 to 100 range otherwise.
        if (VitalsRuleModel.getInstance().isValidInhaledConcentrationValidationData()) {
            if (!isValueValidFromRule(value, VitalsValidationTypes.PEAK_FLOW_OXY_SAT)) {
                requestFocus(mEtPeakFlow);
                return false;
            }
        } else {
            if (!VitalsUtil.validateValueWithRule(value, "1", "100")) {
                showToast(VitalsUtil.getFormattedErrorMessage(getAct(), VitalsUtil.getFieldTitleFromType(getAct(), VitalsValidationTypes.PEAK_FLOW_OXY_SAT), "1", "100", false));
                requestFocus(mEtPeakFlow);
                return false;
            }
        }
        if (mSelectedPeakFlowForEdit != null) { // For edit Peak Flow
            mSelectedPeakFlowForEdit.value = value;
            mSelectedPeakFlowForEdit.time = DateTimeUtil.convertTimeFormat(TextUtils.getFieldText(mEtPfTime), false);
        } else { // For add new Peak Flow
            mNewPeakFlowObj = new ItemVitalModel("", "Peak Flow", value, "L/min", DateTimeUtil.convertTimeFormat(TextUtils.getFieldText(mEtPfTime), false), NONE, NONE, "", NONE, "");
            if (isFromAddMore) {
                AddVitalsDataModel.getInstance().addPeakFlowItem(mNewPeakFlowObj);
                mNewPeakFlowObj = null;
            }
        }
        return true;
    }

    /**
     * Clears one section's inputs, selections and edit target, resets its time to now and restores
     * its Add More title. A null type does nothing; the keyboard is hidden for every other type.
     */
    private void resetSectionFields(VITALS_TYPES ACTION_TYPE) {
        if (ACTION_TYPE == null)
            return;

        switch (ACTION_TYPE) {
            case BLOOD_PRESSURE:
                mEtSystolic.setText("");
                mEtDiastolic.setText("");
                SpinnerUtil.setSpinnerDefaultData(mSpBpPosition, "");
                SpinnerUtil.setSpinnerDefaultData(mSpBpCuffLocation, "");
                SpinnerUtil.setSpinnerDefaultData(mSpBpCuffSize, "");
                mSelectedBpPosition = null;
                mSelectedCuffLocation = null;
                mSelectedCuffSize = null;
                resetTimeField(mEtBpTime);
                updateAddSectionButtonTitle(ACTION_TYPE, getStr(R.string.add_more_bp));
                mSelectedBpForEdit = null;
                break;

            case BLOOD_SUGAR:
                mBSugarRG.check(R.id.rb_fasting);
                mBSugarResultEt.setText(NONE);
                resetTimeField(mBSugarTimeEt);
                updateAddSectionButtonTitle(ACTION_TYPE, getString(R.string.add_more_b_sugar));
                mSelectedBSugarFEdit = null;
                break;

            case PULSE:
                mEtPulseResult.setText("");
                SpinnerUtil.setSpinnerDefaultData(mSpPulseRhythm, "");
                mSelectedPulseRhythm = null;
                resetTimeField(mEtPulseTime);
                updateAddSectionButtonTitle(ACTION_TYPE, getStr(R.string.add_more_pulse));
                mSelectedPulseForEdit = null;
                break;

            case BODY_TEMP:
                mEtBodyTempResult.setText("");
                SpinnerUtil.setSpinnerDefaultData(mSpBodTempMethod, "");
                mSelectedBtMethod = null;
                resetTimeField(mEtBodyTempTime);
                updateAddSectionButtonTitle(ACTION_TYPE, getStr(R.string.add_more_body_temp));
                mSelectedBtForEdit = null;
                break;

            case RESPIRATION:
                mEtRespResult.setText("");
                SpinnerUtil.setSpinnerDefaultData(mSpRespPattern, "");
                mSelectedRespPattern = null;
                resetTimeField(mEtRespTime);
                updateAddSectionButtonTitle(ACTION_TYPE, getStr(R.string.add_more_respiration));
                mSelectedRespForEdit = null;
                break;

            // Saturation resets to method SPO2 with option id spo2 rather than to empty, and the
            // device field visibility follows.
            case SATURATION:
                mEtOxySaturation.setText(NONE);
                mSpSatOxygenSource.setText(NONE);
                mSpSatMethod.setText("SPO2");
                mSelectSatMethod = new VitalMetaItemObject("SPO2");
                mSelectSatMethod.option_id = "SPO2".toLowerCase();
                mEtSatVolume.setText(NONE);
                mEtOxyDevice.setText(NONE);
                resetTimeField(etSatTime);
                updateAddSectionButtonTitle(ACTION_TYPE, getStr(R.string.add_more_oxy_sat));
                mSelectedOxySatForEdit = null;
                updateOxyDeviceVisib();
                break;

            case I_CONCENTRATION:

                mEtIConcentration.setText(NONE);
                mSpIConcentrationOxygenSource.setText(NONE);
                mEtIConcentrationVolume.setText(NONE);
                resetTimeField(mEtIConcentratinTime);
                updateAddSectionButtonTitle(ACTION_TYPE, "Add More Inhaled Concentration");
                mSelectedIConcentrationForEdit = null;
                TextUtils.clrEt(mEtInOxyFlow);

                break;

            case PEAK_FLOW:

                mEtPeakFlow.setText(NONE);
                mEtPfTime.setText(NONE);
                mEtIConcentrationVolume.setText(NONE);
                resetTimeField(mEtPfTime);
                updateAddSectionButtonTitle(ACTION_TYPE, "Add More Peak Flow");
                mSelectedPeakFlowForEdit = null;

                break;
        }
        // Hides the keyboard through the comments field whichever section was reset.
        KeyBoardUtil.hideKeyboard(mEtComments);
    }

    /**
     * Shows the add or update title below the title bar; every branch uses the same getTitle
     * result.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (VitalsUtil.isTypeOfficeTests(mVitalType)) {
            setTitleBarBelowText(getTitle());
        } else if (VitalsUtil.isTypeVitals(mVitalType)) {
            setTitleBarBelowText(getTitle());
        } else {
            setTitleBarBelowText(getTitle());
        }
    }

    /**
     * Depends only on whether a record was passed in.
     */
    private String getTitle() {
        return mSelectedVitalData == null ? "Add Vitals" : "Update Vitals";
    }

    /**
     * Hides the title text, detaches the percentile callbacks from the VitalsUtil singleton and
     * removes this view's text watchers.
     */
    @Override
    public void onDestroyView() {
        hideTitleBarBelowTv();
        // Detaches the lookup callbacks held by the VitalsUtil singleton.
        VitalsUtil.getInstance().removeListener();
        removeTextWatchers();
        super.onDestroyView();
    }

    /**
     * The watchers are fields, so the same instances that initViews added can be removed here.
     */
    private void removeTextWatchers() {
        mEtWeightVal1.removeTextChangedListener(mMeasurementTextChangeListener);
        mEtWeightVal2.removeTextChangedListener(mMeasurementTextChangeListener);
        mEtHeightVal1.removeTextChangedListener(mMeasurementTextChangeListener);
        mEtHeightVal2.removeTextChangedListener(mMeasurementTextChangeListener);
        mEtDateTime.removeTextChangedListener(mEffectiveDateWatcher);
        mEtHeadCircumference.removeTextChangedListener(mHeadCircWatcher);
        mEtBmi.removeTextChangedListener(mBmiWatcher);
    }

    /**
     * Returns a handler that clears the stored selection when a spinner's clear control is used; a
     * null type returns null.
     */
    private SpinnerCrossClickListener getSpinnerCancelClickListener(VitalSpinnerEnum spinner) {
        if (spinner == null)
            return null;

        return () -> {
            switch (spinner) {

                case BP_POSITION:

                    mSelectedBpPosition = null;

                    break;
                case BP_CUFF_LOCATION:
                    mSelectedCuffLocation = null;

                    break;
                case BP_CUFF_SIZE:
                    mSelectedCuffSize = null;
                    break;
                case PULSE_RHYTHM:
                    mSelectedPulseRhythm = null;
                    break;
                case BT_METHOD:
                    mSelectedBtMethod = null;
                    break;
                case RESP_PATTERN:
                    mSelectedRespPattern = null;
                    break;

                // Clearing the saturation source also clears and hides the volume field.
                case SAT_SOURCE:
                    mSelectSatOxygenSource = null;
                    goneView(mAQuery, R.id.et_sat_volume);
                    mEtSatVolume.setText(NONE);
                    break;
                case INH_SOURCE:
                    mSelectedIConcentrationForEdit = null;
                    goneView(mAQuery, R.id.et_inh_concentration_volume);
                    mEtIConcentrationVolume.setText(NONE);
                    break;
                case BLOOD_GROUP:
                    mSelectedBloodGroup = null;
                    break;
            }
        };
    }

    /**
     * Adjusts the bottom button bar when the keyboard shows or hides.
     */
    @Override
    public void showHideKeyboard(boolean isShown) {
        handleKeyboard(isShown, R.id.llBottomButtons);
    }

    /**
     * 70 kg / 0.45359237 is 154.3236 lb; the floor gives 154 lb, and the remainder 0.3236 x 16 is
     * about 5.18 oz.
     */
    private DualValueResult convertWeightKgToLbsOz(double kg) {
        double converted = kg / 0.45359237;
        double lb = Math.floor(converted);
        double oz = (converted - lb) * 16;
        return new DualValueResult(lb, oz);
    }

    /**
     * Zero short-circuits to 0; 40 cm gives about 15.75 in.
     */
    private double convertHeightCentimeterToInches(double cm) {
        if (cm == 0)
            return 0;

        return cm * 0.393701;
    }

    /**
     * Divides by the inch factor: 15 in gives about 38.1 cm.
     */
    private double convertHeightInchesToCentimeters(double inch) {
        if (inch == 0)
            return 0;

        return inch / 0.393701;
    }

    /**
     * 150 lb 0 oz gives 150 x 0.45359237, about 68.04 kg.
     */
    private double convertLbsOzToKg(double lbs, double oz) {
        return (lbs + oz / 16) * 0.45359237;
    }

    /**
     * Offers cm and inches for waist or head circumference. Choosing one relabels the field,
     * converts its current value from the old unit and then stores the new unit.
     */
    private void showWaistUnitPopup(final TextView view, boolean isWaist) {
        PopupMenu popup;
        popup = new PopupMenu(getAct(), view);
        String[] unitsNames = {getStr(R.string.unit_cm), getInchStr()};
        for (int i = 0; i < unitsNames.length; i++)
            popup.getMenu().add(0, i, 0, unitsNames[i]);
        // The old unit is passed before being replaced, so the conversion knows the direction.
        popup.setOnMenuItemClickListener(item -> {
            String unit = item.getTitle().toString();
            view.setText(unit);
            if (isWaist) {
                updateValueForUnit(mEtWaist, unit, mSelectedWaistUnit);
                mSelectedWaistUnit = unit;
            } else {
                updateValueForUnit(mEtHeadCircumference, unit, mSelectedHeadCircumUnit);
                mSelectedHeadCircumUnit = unit;
            }
            return true;
        });
        popup.show();
    }

    /**
     * Sets the digit limits for the new unit, then converts a non-empty value when the unit really
     * changed. Example: 15 in becomes 38.1 cm, and 40 cm becomes 15.75 in.
     */
    private void updateValueForUnit(EditText editText, String newUnit, String oldUnit) {
        updateWaistHeadCircumLength(editText, newUnit);

        if (TextUtils.isValidValues(newUnit, oldUnit) && TextUtils.isValidEditTextString(editText)) {
            if (!newUnit.equals(oldUnit)) {
                if (newUnit.equals(getStr(R.string.unit_cm))) {
                    double cm = convertHeightInchesToCentimeters(Util.getDoubleValue(TextUtils.getFieldText(editText)));
                    DecimalFormat formatter = new DecimalFormat("##0.##");
                    editText.setText(formatter.format(cm));
                } else if (newUnit.equals(getInchStr())) {
                    double inches = convertHeightCentimeterToInches(Util.getDoubleValue((TextUtils.getFieldText(editText))));
                    // Inches are capped at 99.99, so 300 cm becomes 99.99 rather than 118.11.
                    if (inches > 99.99) {
                        inches = 99.99;
                    }
                    DecimalFormat formatter = new DecimalFormat("#0.##");
                    editText.setText(formatter.format(inches));
                }
            }
        }
    }

    /**
     * Title of the comment field by type: comments for vitals and provider notes, TUG notes for
     * office tests, empty otherwise.
     */
    private String getNuanceFieldTitle() {
        if (VitalsUtil.isTypeVitals(mVitalType)) {
            return getStr(R.string.comment_title);
        } else if (VitalsUtil.isTypeOfficeTests(mVitalType)) {
            return getStr(R.string.tug_notes);
        } else if (VitalsUtil.isTypeProviderNote(mVitalType)) {
            return getStr(R.string.comment_title);
        } else {
            return "";
        }
    }

    /**
     * Office tests only: either whisper attempt above 3 blocks the save, with the first bad
     * attempt focused.
     */
    private boolean verifyWhisperTestValues() {
        if (VitalsUtil.isTypeOfficeTests(mVitalType)) {
            String whisperAttempt1 = mWhisperAttempt1EtU.getText().toString();
            String whisperAttempt2 = mWhisperAttempt2EtU.getText().toString();

            if (TextUtils.isValidValues(whisperAttempt1) && TextUtils.getIntegerValue(whisperAttempt1) > 3) {
                showToast(getStr(R.string.whisper_test_error));
                mWhisperAttempt1EtU.requestFocus();
                return true;
            }

            if (TextUtils.isValidValues(whisperAttempt2) && TextUtils.getIntegerValue(whisperAttempt2) > 3) {
                mWhisperAttempt2EtU.requestFocus();
                showToast(getStr(R.string.whisper_test_error));
                return true;
            }
        }

        return false;
    }

    /**
     * Inches get limits (2, 2) and centimetres (3, 2); any other unit leaves the limits unchanged.
     */
    private void updateWaistHeadCircumLength(EditText editText, String unit) {
        if (TextUtils.isValidValues(unit) && editText != null) {
            if (unit.equalsIgnoreCase(getInchStr())) {
                Util.setEditTextDecimalPlaces(editText, 2, 2);
            } else if (unit.equalsIgnoreCase(getStr(R.string.unit_cm))) {
                Util.setEditTextDecimalPlaces(editText, 3, 2);
            }
        }
    }

    /**
     * Standard: 150 lb 0 oz gives 68.04 kg, rounded to two decimals. Metric returns the first
     * field as typed.
     */
    private double getWeightKg() {
        String lbs = mEtWeightVal1.getText().toString();
        String oz = mEtWeightVal2.getText().toString();
        if (isSelectedMeasurementUnitStandard()) {
            return NumberUtil.round(convertLbsOzToKg(Util.getDoubleValue(lbs), Util.getDoubleValue(oz)), 2);
        } else {
            return Util.getDoubleValue(lbs);
        }
    }

    /**
     * Standard: 5 ft 10 in is 70 in, / 0.393701, 177.8 cm. Metric returns the first field as
     * typed.
     */
    private double getHeightCm() {
        String feet = mEtHeightVal1.getText().toString();
        String inches = mEtHeightVal2.getText().toString();
        if (isSelectedMeasurementUnitStandard()) {
            return NumberUtil.round(convertHeightInchesToCentimeters(Util.getDoubleValue(feet) * 12 + Util.getDoubleValue(inches)), 2);
        } else {
            return Util.getDoubleValue(feet);
        }
    }

    /**
     * Requests the weight-for-length percentile, only while that percentile applies. Both weight
     * and height must be positive; otherwise the percentile is cleared.
     */
    private void callWeiFLenPercent() {
        if (!isShowWeiFLenPercent())
            return;

        // Posted so it runs after the current text change finishes.
        mUiHandler.post(() -> {
            final double cmHeight = getHeightCm();
            double weight = getWeightKg();
            if (weight > 0 && cmHeight > 0) {
                // Despite its name, bmi holds the weight in kilograms, turned into text by
                // concatenation; 68.04 becomes 68.04.
                String bmi = weight + NONE;
                String newHeight = cmHeight + NONE;
                // A request is sent only when weight or height changed since the last one.
                if (!isEqualStr(bmi, mLastWeightStr) || !isEqualStr(newHeight, mLastHeightStr)) {
                    mLastWeightStr = bmi;
                    mLastHeightStr = newHeight;
                    VitalsUtil.getInstance().getWeightFLenPercent(getAct(), getPatPid(), getDateOnly(getFieldText(mEtDateTime)), bmi, newHeight, () -> {
                        // Fields emptied while the request was running clear the percentile.
                        if (isAllMeasurementGiven()) {
                            Logger.log("Weight For Length PERCENTILE VALUE:: " + WeightFLengthPercentModel.getInstance().response.data.percentileVal);
                            mEtWieFLenPercent.setText(getFormatedPercentile(WeightFLengthPercentModel.getInstance().response.data.percentileVal));
                        } else {
                            resetWeiFLenPercentile();
                        }
                    });
                }
            } else {
                resetWeiFLenPercentile();
            }
        });
    }

    /**
     * Needs some text in a weight field and some text in a height field.
     */
    private boolean isAllMeasurementGiven() {
        return TextUtils.isAnyValidEtString(mEtWeightVal1, mEtWeightVal2) && TextUtils.isAnyValidEtString(mEtHeightVal1, mEtHeightVal2);
    }

    /**
     * Text containing a dot is formatted to two decimals; anything else is returned through
     * getValidText.
     */
    private String getFormatedPercentile(String value) {
        if (TextUtils.isTextValid(value) && value.contains(".")) {
            return VitalsUtil.getDoubleValueDecimal(value, 2);
        } else {
            return TextUtils.getValidText(value);
        }
    }

    /**
     * Posted to the UI handler. Shows or hides head circumference and its percentile by age, then
     * reloads any saved value with its unit, limits and label, which fires the percentile watcher.
     */
    private void handleHeadCircumView() {
        mUiHandler.post(() -> {
            if (!showHeadCircumference()) {
                goneView(mAQuery, R.id.etu_head_circum_val, R.id.et_head_circum_percent);
            } else {
                showView(mAQuery, R.id.etu_head_circum_val, R.id.et_head_circum_percent);
            }

            // if a head circumference value already exists then show it
            if (AddVitalsDataModel.getInstance().headCircumference != null) {
                String headUnit = TextUtils.getValidText(AddVitalsDataModel.getInstance().headCircumference.getUnit());
                mSelectedHeadCircumUnit = headUnit;
                updateWaistHeadCircumLength(mEtHeadCircumference, headUnit);
                mEtHeadCircumference.setText(VitalsUtil.getDoubleValueDecimal(AddVitalsDataModel.getInstance().headCircumference.getValue(), 2));
                Util.setUnitSpForNumberFloatingInput(mAQuery, mSelectedHeadCircumUnit, R.id.etu_head_circum_val);
            }
        });

    }

    /**
     * Visible BMI percentile resets the last BMI string, so the next BMI change requests a fresh
     * lookup.
     */
    private void handleBmiPercentView() {
        if (isShowBmiPercent()) {
            mLastBmiStr = NONE;
            showView(mAQuery, R.id.et_head_bmi_percent);
        } else {
            goneView(mAQuery, R.id.et_head_bmi_percent);
        }
    }

    /**
     * Visible weight-for-length resets both last strings so the next change requests a fresh
     * lookup.
     */
    private void handleWflPercentView() {
        if (isShowWeiFLenPercent()) {
            mLastWeightStr = NONE;
            mLastHeightStr = NONE;
            showView(mAQuery, R.id.et_head_wei_f_len_percent);
        } else {
            goneView(mAQuery, R.id.et_head_wei_f_len_percent);
        }

        // The height label switches to height/length when the weight-for-length percentile
        // applies.
        String unitStr = isShowWeiFLenPercent() ? getStr(R.string.height_length) : getStr(R.string.height);
        Util.updateRequiredToOptionalNumInputWithUnit(mAQuery, unitStr, R.id.etu_height_1, 2, false);
    }

    /**
     * Despite the parameter name, callers pass inches and pounds: 150 lb and 70 in give 150 / 4900
     * x 703, about 21.52. Zero or negative inputs return 0.
     */
    private double calculateBMI(double heightCm, double weightLBS) {
        double weight = weightLBS;// lbs

        double height = heightCm; // inch
        if (height <= 0 || weight <= 0)
            return 0;
        double bmi = 0;
        bmi = (weight / (height * height)) * 703;// for weight BMI
        return bmi;
    }
}
