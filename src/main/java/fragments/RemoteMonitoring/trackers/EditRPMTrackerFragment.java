/*
 * Lets the user edit one remote-monitoring tracker's frequency, instructions, threshold ranges and
 * associated problems, then posts it to the remote monitoring service. The patient, tracker and
 * edit flag arrive as fragment arguments; onViewCreated builds the form and, in edit mode,
 * populateTrackerSettings fills it, adding one generated min/max row per threshold. On save,
 * collectRPMAddTrackerData validates the form into a new TrackerData, handlingRulesForDataUpdate
 * checks the problems and asks for confirmation when the frequency changed, and addRpmTracker
 * sends the JSON built by makePostObject. Threshold rows are found again by numeric view ids, so
 * the id scheme in populateTrackerSettings, addThresholdRow and collectRPMAddTrackerData must stay
 * in step.
 */
package fragments.RemoteMonitoring.trackers;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.androidquery.AQuery;
import com.google.android.material.textfield.TextInputLayout;

import fragments.BaseFragment;
import fragments.CCM.problems.models.ProblemData;
import fragments.RemoteMonitoring.services.RemoteMonitoringService;
import fragments.RemoteMonitoring.trackers.models.RPMTrackerModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import models.GeneralModel;
import models.Patient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.CCMUtils;
import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.multiSelectionDialog.AssociateProblemsUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

/**
 * Three pieces of state feed the request body: mSelectedTracker is the tracker being edited,
 * mOldTrackerValues is its snapshot taken before the form is filled, and healthData holds the
 * currently associated problems.
 */
public class EditRPMTrackerFragment extends BaseFragment {

    /**
     * Container that populateTrackerSettings clears and refills with one generated row per
     * threshold.
     */
    private LinearLayout llThresholdLayout;

    private static final String TRACKER_KEY = "tracker_key";
    private static final String IS_EDIT_KEY = "edit_key";
    private String UPDATE_TRACKER = "Update Tracker";
    private String TRACKER_UPDATED_MESSAGE = "CCM tracker updated successfully";
    private String WEEKS = "Weeks";
    private String MONTHS = "Months";
    private String YEARS = "Years";
    private String EVERY = "Every";
    private String DAILY = "Daily";
    private String IN_APP = "inapp";
    /**
     * True when the chosen frequency is neither Every nor Daily; populateFrequencyValues sets it,
     * and it makes collectRPMAddTrackerData skip frequency validation.
     */
    private boolean isAsNeeded = false;
    /**
     * Set when the new frequency time or type differs from a non-empty stored value, and it
     * triggers the confirmation dialog before saving; once true it stays true for the life of this
     * fragment.
     */
    private boolean mIsValueChanged = false;
    private RemoteMonitoringService mRpmTrackerService;
    private EditText etFrequency;
    private TextView mTvTimes;
    private MaterialSpinner spinnerFreqValue;
    private MaterialSpinner spinnerFreqTime;
    private EditText mEtInstructions;
    private RPMTrackerModel.TrackerData mSelectedTracker;
    /**
     * Clone taken in onViewCreated before the form is populated; the new frequency is compared
     * against it, and it is sent instead of the edits when the user declines the update dialog.
     */
    private RPMTrackerModel.TrackerData mOldTrackerValues;
    private boolean isEdit = false;
    private Button btnAddTracker;
    private Button btnCancel;
    private static Dialog dialog;
    private ListView mHealtConditionList;
    private ImageView mAddHealthConditionImg;
    private ArrayList<ProblemData> healthData;
    /**
     * Written by the spinner listeners; collectRPMAddTrackerData reads the spinners' text directly
     * instead.
     */
    private String strSpinnerFreqValue = "", strSpinnerFreqTime;
    /**
     * Value for the is_changed request field: "1" when the user accepted a frequency change, "0"
     * when they declined, NONE when nothing changed; makePostObject adds it only if
     * TextUtils.isValidValues accepts it.
     */
    private String mIsChange = "";

    /**
     * Packs the patient, tracker and edit flag into the arguments bundle; the patient key string
     * must match the one onCreate reads back.
     */
    public static EditRPMTrackerFragment newInstance(Patient mPatient, RPMTrackerModel.TrackerData mSelectedTracker, boolean isEdit) {
        EditRPMTrackerFragment mFrag = new EditRPMTrackerFragment();
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("patientPassingKey", mPatient);
        mBundle.putSerializable(TRACKER_KEY, mSelectedTracker);
        mBundle.putBoolean(IS_EDIT_KEY, isEdit);
        mFrag.setArguments(mBundle);
        return mFrag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads back the three values stored by newInstance, only when the arguments pass
        // isValidArgs.
        if (isValidArgs()) {
            mSelectedPatient = (Patient) getSerialize("patientPassingKey");
            mSelectedTracker = (RPMTrackerModel.TrackerData) getSerialize(TRACKER_KEY);
            isEdit = getArguments().getBoolean(IS_EDIT_KEY);
        }
        // Service bound to the activity; addRpmTracker uses it to post the tracker.
        mRpmTrackerService = new RemoteMonitoringService(getAct());

    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ccm_add_tracker, container, false);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mAQuery is scoped to this view, so the id lookups below, and the numeric threshold ids
        // later, resolve inside this layout.
        mAQuery = new AQuery(getAct(), view);
        btnCancel = mAQuery.id(R.id.btnCancel).getButton();
        btnAddTracker = mAQuery.id(R.id.btnSave).getButton();
        healthData = new ArrayList<>();
        llThresholdLayout = view.findViewById(R.id.llThresholdPanel);
        // etFrequency holds the count for Every or Daily; populateFrequencyValues shows or hides
        // it depending on the type.
        etFrequency = Util.getNumberFloatingInput(mAQuery, "Value", R.id.etFrequency, 3, true);
        etFrequency.setGravity(Gravity.CENTER);
        btnCancel.setOnClickListener(v -> onCustomBackPress());
        mTvTimes = Util.setTextViewFontSize(mAQuery.id(R.id.tvTimes).getTextView());
        mAQuery.id(R.id.addPlusTitleTv).text(TextUtils.getTextWithRedStar("Associate Problems"));
        spinnerFreqValue = SpinnerUtil.getCustomSpinner(getAct(), "Frequency", R.id.spinnerFreqValue, true, null);
        spinnerFreqTime = SpinnerUtil.getCustomSpinner(getAct(), "Interval", R.id.spinnerFreqTime, true, null);
        // Must run after mAQuery exists and after onCreate set mSelectedTracker, because it falls
        // back to the tracker's associated conditions when healthData is not a valid list.
        setupHealthConditionsList();
        mAQuery.id(R.id.llInstructions).visible();
        mEtInstructions = Util.getFloatingLabelInput(mAQuery, "Tracker Instructions", R.id.edt_instructions, 0, false);

        // The snapshot must be taken before populateTrackerSettings so it keeps the stored
        // frequency and thresholds for change detection.
        mOldTrackerValues = mSelectedTracker.clone();
        // Each save starts from an empty TrackerData filled from the form, rather than editing
        // mSelectedTracker in place.
        btnAddTracker.setOnClickListener(v -> collectRPMAddTrackerData(new RPMTrackerModel.TrackerData()));
        // Only edit mode fills the form and attaches the spinner adapters, which this class sets
        // only in populateTrackerSettings.
        if (isEdit) {
            btnAddTracker.setText(CCMUtils.UPDATE);
            populateTrackerSettings(mSelectedTracker, true);
        }
    }

    private void collectRPMAddTrackerData(RPMTrackerModel.TrackerData mTrackerData) {

// prevent rapid multiple click
        Handler mHandler = new Handler(Looper.getMainLooper());
        // The button comes back after 2000 ms whether or not the validation below returns early.
        btnAddTracker.setEnabled(false);
        mHandler.postDelayed(() -> btnAddTracker.setEnabled(true), 2000L);


        // Identity fields are copied from the tracker being edited; everything else is rebuilt
        // from the form.
        mTrackerData.trackerId = mSelectedTracker.trackerId;
        mTrackerData.created = mSelectedTracker.created;
        mTrackerData.instructions = TextUtils.getFieldText(mEtInstructions);
        // Stays 1 for the as-needed case, where the count field is hidden and not read.
        int frequency = 1;
        String strFrequencyTimes = "";
        String strFrequencyType = spinnerFreqValue.getText().toString();
        // Validation is skipped entirely for as-needed, so an empty spinner text then falls into
        // the as-needed branch below.
        if (!isAsNeeded) {
            if (strFrequencyType.isEmpty()) {
                ToastUtil.getInstance().showToastMsg(getAct(), "Select frequency and try again");
                return;
            }
            if (TextUtils.isNotPositiveInt(etFrequency.getText().toString())) {
                ToastUtil.getInstance().showToastMsg(getAct(), "Frequency can't be empty or 0");
                return;
            }
            frequency = TextUtils.getIntegerValue(etFrequency.getText().toString());

            // Every also needs an interval such as Weeks; Daily has none.
            if (strFrequencyType.equalsIgnoreCase(EVERY)) {
                String strFreTime = spinnerFreqTime.getText().toString();
                if (strFreTime.isEmpty()) {
                    ToastUtil.getInstance().showToastMsg(getAct(), "Please select frequency interval");
                    return;
                }

            }
        }


        // Builds the stored time string as count~unit: count 3 with Daily gives "3~Times", and
        // count 2 with Every and Weeks gives "2~Weeks"; getFrequencyTimeText and getFrequencyTime
        // later split it on the tilde.
        if (strFrequencyType.equalsIgnoreCase(DAILY)) { // Daily

            strFrequencyTimes = frequency + "" + "~" + "Times";

        } else if (strFrequencyType.equalsIgnoreCase(EVERY)) { // Every
            String strFreTime = spinnerFreqTime.getText().toString();
            strFrequencyTimes = frequency + "" + "~" + strFreTime;
        } else { // As needed
            // Any other type is normalised to the as-needed constant, and the time string stays
            // empty.
            strFrequencyType = CCMUtils.AS_NEEDED;
        }

        // A change counts only when the stored value is present: stored "2~Weeks" against new
        // "3~Weeks" marks a change, while a tracker with no stored time never does.
        if (TextUtils.isTextValid(mOldTrackerValues.frequency.time) && !strFrequencyTimes.equalsIgnoreCase(mOldTrackerValues.frequency.time)) {
            mIsValueChanged = true;
        }

        if (TextUtils.isTextValid(mOldTrackerValues.frequency.type) && !strFrequencyType.equalsIgnoreCase(mOldTrackerValues.frequency.type)) {
            mIsValueChanged = true;
        }

        // Must start from the same id as in populateTrackerSettings: with 3 thresholds the rows
        // use min/max ids 106/105, 104/103 and 102/101, in the order the rows were added.
        int mCurrentThrsholdTagTitle = mSelectedTracker.thresholds.size() * 2 + 100;

        // Titles come from the stored tracker and only min and max are read from the form, so the
        // threshold list must not have changed since the rows were added.
        for (int i = 0; i < mSelectedTracker.thresholds.size(); i++) {
            RPMTrackerModel.Threshold mThresHold = new RPMTrackerModel.Threshold();

            mThresHold.title = mSelectedTracker.thresholds.get(i).title;
            mThresHold.min = mAQuery.id(mCurrentThrsholdTagTitle).getEditText().getText().toString();// Min
            mThresHold.max = mAQuery.id(mCurrentThrsholdTagTitle - 1).getEditText().getText().toString();// Max
            // Min Value Zero not allowed
            if (TextUtils.isNotPositiveInt(mThresHold.min)) {
                // Any min that isNotPositiveInt flags stops the whole save; max is checked only
                // through the comparison below.
                ToastUtil.getInstance().showToastMsg(getAct(),
                        Util.getFirstLetterCapital(mThresHold.title) + " min value cannot be less than 1");
                return;
            }
            // Min can't be greater than Max value
            if (!checkMinMaxValidValues(mThresHold.min, mThresHold.max)) {
                ToastUtil.getInstance().showToastMsg(getAct(),
                        Util.getFirstLetterCapital(mThresHold.title) + " max value cannot be less than min value");
                return;
            }

            // Move to the next row's id
            mCurrentThrsholdTagTitle -= 2;

            // Add All values in array list
            mTrackerData.thresholds.add(mThresHold);
        }
        // Set only after every threshold passed, so an early return leaves mTrackerData unused.
        mTrackerData.frequency.time = strFrequencyTimes; // Add Frequency Times
        mTrackerData.frequency.type = strFrequencyType; // Add Frequency Type
        // Update tracker Value In original list if Tracker is Edit type
        if (isEdit) {
            // In edit mode the cached tracker list in the shared RPMTrackerModel instance is
            // overwritten with the new data, matched case-insensitively by trackerId, before the
            // problem check and the confirmation dialog run.
            for (int i = 0; i < RPMTrackerModel.getTrackerInstance().response.trackerData.size(); i++) {
                if (RPMTrackerModel.getTrackerInstance().response.trackerData.get(i).trackerId != null && mTrackerData.trackerId != null) {
                    if (RPMTrackerModel.getTrackerInstance().response.trackerData.get(i).trackerId.equalsIgnoreCase(mTrackerData.trackerId)) {
                        // Set Original List TrackerDATA Value
                        RPMTrackerModel.getTrackerInstance().response.trackerData.set(i, mTrackerData);
                    }
                }
            }
        }
        // The remaining checks and the actual request happen here.
        handlingRulesForDataUpdate(mTrackerData);
    }


    /**
     * Equal values pass: min 5 and max 5 returns true, while min 10 and max 8 returns false.
     * Parsing is left to Util.getIntegerValue.
     */
    private boolean checkMinMaxValidValues(String strMin, String strMax) {
        int min = Util.getIntegerValue(strMin);
        int max = Util.getIntegerValue(strMax);
        return min <= max; // Return True :: Min is not greater than Max value
    }

    @Override
    public void onStart() {
        super.onStart();
        // The title is set on each start rather than once at creation.
        setActionBarTitle(UPDATE_TRACKER, mSelectedPatient, false);
    }

    /**
     * Handles a save response: a general code of "0" means success, closes the screen and, in edit
     * mode, replaces the server message with the local one; the message is shown either way.
     */
    public void savePatientTrackerCallback(Object serviceModelObject, Object serviceType) {

        GeneralModel mServiceModel = (GeneralModel) serviceType;
        GeneralModel.getInstance().setList(mServiceModel);
        String msg = Constants.getGeneralMsg();
        if (Constants.getGeneralCode().equalsIgnoreCase("0")) {
            if (isEdit) {
                msg = TRACKER_UPDATED_MESSAGE;
            }
            popupBack();
        }
        ToastUtil.getInstance().showToastMsg(getAct(), msg);
    }

    /**
     * Fills the form from the tracker and installs both spinner adapters; the parameters shadow
     * the fields, and the tracker argument is also stored in mSelectedTracker.
     */
    private void populateTrackerSettings(RPMTrackerModel.TrackerData mSelectedTracker, boolean isEdit) {
        this.mSelectedTracker = mSelectedTracker;
        // Cleared first so repeated calls do not stack duplicate threshold rows, whose repeated
        // ids would confuse the lookup when saving.
        llThresholdLayout.removeAllViews();
        if (TextUtils.isValidValues(mSelectedTracker.instructions)) {
            mEtInstructions.setText(mSelectedTracker.instructions);
        }
        mAQuery.id(R.id.tvNoTrackers).gone();
        // The notice view was hidden just above and is shown only when isCCM is "1".
        if (TextUtils.isValidValues(mSelectedTracker.isCCM) && mSelectedTracker.isCCM.equalsIgnoreCase("1")) {
            mAQuery.id(R.id.tvNoTrackers).visible().text("This tracker has already been setup in CCM. Any change made to its frequency or threshold will reflect in CCM once RPM is activated.");
        }
        mAQuery.id(R.id.tvTrackerName).getTextView().setText(Util.getFirstLetterCapital(this.mSelectedTracker.description));
        ArrayList<String> frequencyValueList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.frequency_value_array)));
        ArrayList<String> frequencyTimeList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.frequency_time_array)));
        if (mSelectedTracker.frequency != null) {
            if (mSelectedTracker.frequency.type != null) {
                String value = mSelectedTracker.frequency.type; // Time Type Example :: Daily , Every etc

                // Preselects the stored type before the adapter is attached below.
                SpinnerUtil.setSpinnerDefaultData(spinnerFreqValue, value);

            }
        }
        SpinnerUtil.setSpinnerAdapter(getAct(), spinnerFreqTime, SpinnerUtil.getSpinnerDataForString(frequencyTimeList),
                i -> {
                    String value = (String) i.dataItem;
                    if (value != null) {
                        strSpinnerFreqTime = value;
                    }
                });
        // Choosing a frequency type only toggles the visible inputs (isEdit false), leaving the
        // count field as typed.
        SpinnerUtil.setSpinnerAdapter(getAct(), spinnerFreqValue, SpinnerUtil.getSpinnerDataForString(frequencyValueList),
                i -> {
                    String value = (String) i.dataItem;
                    if (value != null) {
                        strSpinnerFreqValue = value;
                        populateFrequencyValues(value, false);
                    }

                });
        // added for frequency
        if (isEdit) {
            if (mSelectedTracker.frequency != null) {
                if (mSelectedTracker.frequency.time != null && mSelectedTracker.frequency.type != null) {
                    populateFrequencyValues(mSelectedTracker.frequency.type, true);
                }
            }
        }
        // Added for Associated health
        if (isEdit) {
            // healthData then refers to the tracker's own list rather than a copy.
            if (ListUtil.isValidList(mSelectedTracker.associatedConditionsList)) {
                healthData = mSelectedTracker.associatedConditionsList;
                setHealthConditionsAdapter();
            }
        }


        if (isEdit) {
            if (mSelectedTracker.frequency != null) {

                if (mSelectedTracker.frequency != null && mSelectedTracker.frequency.time != null && !mSelectedTracker.frequency.time.isEmpty()) {

                    // Takes the unit after the tilde, such as "Weeks" from "2~Weeks"; the time
                    // string is expected to contain a tilde here.
                    String strFreqTime = mSelectedTracker.frequency.time.split("~")[1];


                    if (strFreqTime != null && !strFreqTime.isEmpty()) {
                        // Maps the stored unit to an entry of frequency_time_array by position:
                        // Weeks to index 1, Months to 2, Years to 3, and any other unit to index
                        // 0.
                        String strF = frequencyTimeList.get(0); // Days
                        if (strFreqTime.equalsIgnoreCase(WEEKS)) { // Weeks
                            strF = frequencyTimeList.get(1);
                        } else if (strFreqTime.equalsIgnoreCase(MONTHS)) { // Months
                            strF = frequencyTimeList.get(2);
                        } else if (strFreqTime.equalsIgnoreCase(YEARS)) { // Years
                            strF = frequencyTimeList.get(3);
                        }

                        // Set Value into Spinner from model
                        SpinnerUtil.setSpinnerDefaultData(spinnerFreqTime, strF);
                        // Save into Model
                        strSpinnerFreqTime = strF;


                    }


                }

            }
        }
        // Added for Threshold
        if (mSelectedTracker.thresholds != null) {

            // Rows are added from the highest id down; collectRPMAddTrackerData reads them back in
            // the same order.
            int mIfCurrentId = mSelectedTracker.thresholds.size() * 2 + 100;
            for (int i = 0; i < mSelectedTracker.thresholds.size(); i++) {
                addThresholdRow(mIfCurrentId, mSelectedTracker.thresholds.get(i));
                // Move to the next row's id
                mIfCurrentId -= 2;

            }
        }

    }

    /**
     * Builds one horizontal row: the title, a Min field with id ID, a Max field with id ID - 1,
     * and a unit label when the unit is not empty; weights of 1.5, 1, 1 and 0.8 share the width.
     */
    private void addThresholdRow(int ID, RPMTrackerModel.Threshold threshold) {

        LinearLayout llMain = new LinearLayout(getAct());
        LinearLayout.LayoutParams layoutMain = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llMain.setLayoutParams(layoutMain);
        llMain.setGravity(Gravity.BOTTOM);
        llMain.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutInput = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);

        // Add Title TextView
        LinearLayout.LayoutParams layoutTitle = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.5f);
        TextView tvTitle = new TextView(getAct());
        tvTitle.setText(Util.getFirstLetterCapital(threshold.title));
        tvTitle.setSingleLine(true);
        tvTitle.setGravity(Gravity.CENTER_VERTICAL);
        tvTitle.setEllipsize(android.text.TextUtils.TruncateAt.END);
        tvTitle.setLayoutParams(layoutTitle);

        LinearLayout.LayoutParams layoutMin = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        TextInputLayout edt_MinValue = new TextInputLayout(getAct());
        edt_MinValue.setLayoutParams(layoutInput);
        edt_MinValue.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        edt_MinValue.setHint("Min");
        EditText edtMin = new EditText(getAct());
        // These ids are the only link between a row and its threshold when saving.
        edtMin.setId(ID);
        edt_MinValue.addView(edtMin);
        edtMin.setSingleLine(true);
        edtMin = Util.setInputTextLength(edtMin, 3);
        edtMin.setMaxLines(1);
        edtMin.setInputType(InputType.TYPE_CLASS_NUMBER);
        edtMin.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        edtMin.setText(threshold.min);
        InputFilter[] FilterM = new InputFilter[1];
        // setFilters replaces the view's filter array, so this three-character cap is the one in
        // effect, whatever filters were set earlier on this view.
        FilterM[0] = new InputFilter.LengthFilter(3);
        edtMin.setFilters(FilterM);

        TextInputLayout edt_MaxValue = new TextInputLayout(getAct());
        edt_MaxValue.setLayoutParams(layoutInput);
        edt_MaxValue.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        edt_MaxValue.setHint("Max");
        EditText edtMax = new EditText(getAct());
        edtMax.setId(ID - 1);
        edt_MaxValue.addView(edtMax);
        edtMax.setSingleLine(true);
        edtMax = Util.setInputTextLength(edtMax, 3);
        edtMax.setMaxLines(1);
        edtMax.setInputType(InputType.TYPE_CLASS_NUMBER);
        edtMax.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        edtMax.setText(threshold.max);
        InputFilter[] FilterMax = new InputFilter[1];
        FilterMax[0] = new InputFilter.LengthFilter(3);
        edtMax.setFilters(FilterMax);

        // Add TextView For Unit
        LinearLayout.LayoutParams layoutUnit = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.8f);
        TextView tvUnit = new TextView(getAct());
        tvUnit.setLayoutParams(layoutUnit);
        tvUnit.setGravity(Gravity.CENTER_VERTICAL);
        tvUnit.setText(threshold.unit);

        // Add the row's views
        llMain.addView(tvTitle);
        llMain.addView(edt_MinValue);
        llMain.addView(edt_MaxValue);
        // Rows without a unit get no unit label, so the title and inputs share the width.
        if (threshold.unit != null && !threshold.unit.isEmpty()) {
            llMain.addView(tvUnit);
        }
        llThresholdLayout.addView(llMain);
    }

    @Override
    public void showHideKeyboard(boolean shouldShow) {
        // The bottom buttons are hidden while the keyboard is up and restored when it closes.
        if (shouldShow) {
            mAQuery.id(R.id.llBottomButtons).gone();
        } else {
            mAQuery.id(R.id.llBottomButtons).visible();
        }
    }


    /**
     * Switches the visible inputs for a frequency type and sets isAsNeeded. Matching uses
     * contains, and the Every constant is checked first. With isEdit true it also fills the count
     * field and interval spinner from the stored time string and reselects the type.
     */
    private void populateFrequencyValues(String value, boolean isEdit) {

        if (value.contains(CCMUtils.EVERY)) { // Every
            mAQuery.id(R.id.spinnerFreqTime).visible();
            mAQuery.id(R.id.etFrequency).visible();
            mTvTimes.setVisibility(View.GONE);
            isAsNeeded = false;
            if (isEdit) {
                etFrequency.setText(getFrequencyTimeText());
                SpinnerUtil.setSpinnerDefaultData(spinnerFreqTime, getFrequencyTime());
                SpinnerUtil.setSpinnerDefaultData(spinnerFreqValue, CCMUtils.EVERY);
            }
        } else if (value.contains(CCMUtils.DAILY)) { // Daily
            mAQuery.id(R.id.spinnerFreqTime).gone();
            mAQuery.id(R.id.etFrequency).visible();
            mTvTimes.setVisibility(View.VISIBLE);
            isAsNeeded = false;
            if (isEdit) {
                etFrequency.setText(getFrequencyTimeText());
                SpinnerUtil.setSpinnerDefaultData(spinnerFreqValue, CCMUtils.DAILY);
            }
        } else {
            // Any other type is treated as as-needed: the count field becomes invisible and saving
            // skips its validation.
            mAQuery.id(R.id.spinnerFreqTime).gone();
            mAQuery.id(R.id.etFrequency).invisible();
            mTvTimes.setVisibility(View.INVISIBLE);
            isAsNeeded = true;
            if (isEdit) {
                SpinnerUtil.setSpinnerDefaultData(spinnerFreqValue, CCMUtils.AS_NEEDED);
            }
        }

    }


    /**
     * Returns the part after the last tilde, such as "Weeks" for "2~Weeks"; a string without a
     * tilde is returned whole, and an exception such as a null time is logged and yields an empty
     * string.
     */
    private String getFrequencyTime() {
        String mTime = "";
        try {
            String strFreqTime[] = mSelectedTracker.frequency.time.split("~");

            if (strFreqTime != null && strFreqTime.length > 0) {
                mTime = strFreqTime[strFreqTime.length - 1];
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        return mTime;
    }

    /**
     * Returns the count before the tilde only when the time splits into exactly two parts, such as
     * "2" from "2~Weeks"; otherwise, or on an exception, it returns an empty string.
     */
    private String getFrequencyTimeText() {
        String mTime = "";
        try {
            String strFreqTime[] = mSelectedTracker.frequency.time.split("~");

            if (strFreqTime != null && strFreqTime.length == 2) {
                mTime = strFreqTime[0];
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return mTime;
    }

    @Override
    public void onCustomBackPress() {
        showDiscardConfirmation();
    }

    /**
     * Asks before leaving only when adding a tracker and the count field has text; choice 0
     * confirms. Edits always leave without asking.
     */
    private void showDiscardConfirmation() {
        if (!isEdit && etFrequency.getText().toString().length() > 0) {
            DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, DialogUtil.DISCARD_MSG, i -> {
                if (i == 0) {
                    // Qualified super skips this class's override, which would only show the
                    // dialog again.
                    EditRPMTrackerFragment.super.onCustomBackPress();
                }
            });
        } else {
            super.onCustomBackPress();
        }
    }

    // Handling rules for data update
    private void handlingRulesForDataUpdate(RPMTrackerModel.TrackerData mTrackerData) {
        // Both flags mark the tracker as RPM in the payload, as for_rpm and is_rpm. They are set
        // on the new data only; the snapshot sent when the user declines keeps its own values.
        mTrackerData.forRpm = true;  // For RPM
        mTrackerData.isRPM = "1"; // For RPM

        // At least one associated problem id is required; this check runs after the shared list
        // has already been updated in edit mode.
        if (!TextUtils.isTextValid(AssociateProblemsUtil.getProblemIds(healthData))) {
            showToast("Please select atleast one problem.");
            return;
        }
        // If change in Frequency or Time
        if (mIsValueChanged) {
            // Choice 0 sends the edited data with is_changed "1"; any other choice sends the
            // unchanged snapshot with "0", so a request is made either way.
            DialogUtil.showConformationDialog(getAct(),
                    "Alert!",
                    "Already configured trackers are going to be updated. Do you wish to continue?",
                    which -> {
                        if (which == 0) {
                            mIsChange = "1"; // Values has changed
                            addRpmTracker(mTrackerData);
                        } else {
                            mIsChange = "0"; // no changes
                            // Set Old Value and Save data
                            addRpmTracker(mOldTrackerValues);
                        }
                    }
            );
        } else {
            // No changes in Frequency
            mIsChange = NONE; // No Change
            // With no frequency change there is no dialog, and the edits are sent directly.
            addRpmTracker(mTrackerData);
        }

    }

    // Save data

    private void addRpmTracker(RPMTrackerModel.TrackerData mTrackerData) {
        // The body wraps a single tracker in the rpm_trackers array next to the patient id. The
        // response reaches addRpmTrackerCallback by method name, so that method must keep its name
        // and signature.
        JSONObject mainObject = new JSONObject();
        try {
            mainObject.put("pid", mSelectedPatient.pid);
            JSONArray mArrJson = new JSONArray();
            JSONObject mDataObject = makePostObject(mTrackerData);

            mArrJson.put(mDataObject);
            mainObject.put("rpm_trackers", mArrJson); // Add Values into Main array key
            mRpmTrackerService.addRpmTracker(mainObject,
                    new CallBack(this, "addRpmTrackerCallback"), true);

        } catch (Exception ex) {
            // JSON errors are only logged, so no request is sent and nothing is shown to the user.
            Logger.logException(ex);
        }

    }


    /**
     * Identity and audit fields come from mSelectedTracker, while frequency, instructions, flags
     * and thresholds come from the data passed in, which is either the edited form or the
     * snapshot; health_conditions always uses the current healthData.
     */
    private JSONObject makePostObject(RPMTrackerModel.TrackerData mTrackerData) throws JSONException {
        JSONObject mDataObject = new JSONObject();
        // Added if Required
        if (TextUtils.isValidValues(mIsChange)) {
            mDataObject.put("is_changed", mIsChange);
        }
        mDataObject.put("name", mSelectedTracker.name);


        JSONObject mJsonObjectFequency = new JSONObject();
        mJsonObjectFequency.put("type", mTrackerData.frequency.type);
        mJsonObjectFequency.put("time", mTrackerData.frequency.time);
        // Add into MAIN Json obj
        mDataObject.put("frequency", mJsonObjectFequency);
        mDataObject.put("instructions", mTrackerData.instructions);
        mDataObject.put("pid", mSelectedPatient.pid);
        mDataObject.put("is_rpm", mTrackerData.isRPM);
        mDataObject.put("is_ccm", mSelectedTracker.isCCM);
        mDataObject.put("encounter", "-1");
        mDataObject.put("default_days", mSelectedTracker.defaultDays);
        mDataObject.put("notify", mSelectedTracker.notify);
        mDataObject.put("is_deleted", mSelectedTracker.isDeleted);
        mDataObject.put("created_by", mSelectedTracker.createdBy);
        mDataObject.put("created", mSelectedTracker.created);
        mDataObject.put("last_tracked", mSelectedTracker.lastTracked);
        mDataObject.put("patient_reminder_settings", IN_APP);
        mDataObject.put("updated_by", mSelectedTracker.updatedBy);
        mDataObject.put("updated", mSelectedTracker.updated);
        mDataObject.put("start_datetime", mSelectedTracker.startDateTime);
        // The id field is sent only when present.
        if (TextUtils.isValidValues(mSelectedTracker.id)) {
            mDataObject.put("id", mSelectedTracker.id);
        }

        // Threshold
        JSONArray mArrayThresHold = new JSONArray();
        for (int i = 0; i < mTrackerData.thresholds.size(); i++) {
            JSONObject mJsonObject = new JSONObject();
            mJsonObject.put("min", mTrackerData.thresholds.get(i).min);
            mJsonObject.put("max", mTrackerData.thresholds.get(i).max);
            mJsonObject.put("title", mTrackerData.thresholds.get(i).title);
            mJsonObject.put("unit", mTrackerData.thresholds.get(i).unit);
            // loinc_code and $$hashKey are always sent empty.
            mJsonObject.put("loinc_code", "");
            mJsonObject.put("$$hashKey", "");
            mArrayThresHold.put(mJsonObject);
        }
        mDataObject.put("threshold", mArrayThresHold); // Add Threshold
        mDataObject.put("for_rpm", mTrackerData.forRpm);
        mDataObject.put("health_conditions", AssociateProblemsUtil.getProblemIds(healthData));
        mDataObject.put("description", mSelectedTracker.description);
        mDataObject.put("tracker_id", mSelectedTracker.trackerId);
        return mDataObject;
    }


    /**
     * Stores the response in the shared GeneralModel, shows its message, and closes the screen
     * only for a code that ServiceUtil accepts; on failure the form stays open for another try.
     */
    public void addRpmTrackerCallback(Object serviceModelObject, Object serviceType) {
        GeneralModel mServiceModel = (GeneralModel) serviceType;
        GeneralModel.getInstance().setList(mServiceModel);
        showToast(GeneralModel.getInstance().response.message);
        if (ServiceUtil.isValidCode(mServiceModel.response.code)) {
            popupBack();
        }

    }


    /**
     * Wires the add-problems control. Its callback clears the list currently held, which after the
     * fallback is the tracker's own list, then adopts the picked list and refreshes the adapter.
     */
    private void setupHealthConditionsList() {
        if (!ListUtil.isValidList(healthData)) {
            healthData = mSelectedTracker.associatedConditionsList;
        }

        AssociateProblemsUtil.addHealthConditions(getAct(), mAQuery, healthData,
                (ArrayList<ProblemData> data) -> {
                    healthData.clear();
                    if (data != null) {
                        healthData = data;
                        AssociateProblemsUtil.setHealthConditionData(data);
                    }

                    setHealthConditionsAdapter();
                }, CCMUtils.HC_FROM_CCM);
        // The list view must exist before setHealthConditionsAdapter runs, and the picker callback
        // also calls that method.
        mHealtConditionList = Util.getListViewWithEmptyView(mAQuery);
        setHealthConditionsAdapter();
    }

    /**
     * Does nothing for an invalid list, so any earlier adapter stays; the adapter's callback
     * replaces healthData and resizes the list view.
     */
    private void setHealthConditionsAdapter() {
        if (ListUtil.isValidList(healthData)) {
            AssociateProblemsUtil.setProblemsListAdapter(mAQuery, mHealtConditionList, healthData
                    , (ArrayList<ProblemData> data) -> {
                        healthData = data;
                        Util.setListViewLayoutParam(mAQuery, mHealtConditionList);
                    });
        }
    }
}
