/*
 * Lets a user create or edit a patient's global tracker: its frequency, per-measurement min/max
 * thresholds, instructions, linked health conditions and type (General, CCM, RPM or CCM plus RPM).
 * newInstance packs the patient, tracker, navigation direction and edit flag into arguments, and
 * onCreate reads them back. initViews snapshots the incoming tracker into mOldTrackerValues before
 * populateTrackerData fills the form, including threshold rows whose view ids are computed rather
 * than declared in XML. On save, collectCCMAddTrackerData builds a fresh Trackers from the form
 * and validates it. It then hands off to saveTracker on the summary and enrollment paths, or to
 * checkTrackerTypeChangeAndPrompt otherwise; both may confirm through a dialog before calling
 * CCMService.addGlobalTracker. savePatientTrackerCallback handles the reply, and onPause writes
 * the form back into mSelectedTracker.
 */
package fragments.GlobalTrackers;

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

import com.androidquery.AQuery;
import com.google.android.material.textfield.TextInputLayout;

import fragments.BaseFragment;
import fragments.CCM.problems.models.ProblemData;
import fragments.GlobalTrackers.models.GlobalTrackersModel;
import fragments.GlobalTrackers.models.GlobalTrackersModel.CCMThreshold;
import fragments.GlobalTrackers.models.GlobalTrackersModel.Trackers;
import fragments.RemoteMonitoring.util.RPMUtil;

import java.util.ArrayList;
import java.util.Arrays;

import models.GeneralModel;
import models.Patient;

import org.evsarix.carecinch.R;

import services.CCMService;
import services.CallBack;

import util.utilities.CCMUtils;
import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.multiSelectionDialog.AssociateProblemsUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;

public class AddGlobalTrackerFragment extends BaseFragment {

    /**
     * Argument keys shared by newInstance and onCreate; both sides must use the same strings or
     * onCreate reads null or false.
     */
    private static final String TRACKER_KEY = "tracker_key";
    private static final String IS_EDIT_KEY = "edit_key";
    private MaterialSpinner spinnerFreqValue, spinnerFreqTime;

    /**
     * Tracker being shown; populateTrackerData reassigns it, and saveDataIntoModel writes form
     * values into this same instance on pause.
     */
    private Trackers mSelectedTracker;
    private LinearLayout llThresholdLayout;
    private Button btnCancel, btnAddTracker;
    private EditText etFrequency, mEtInstructions;
    private CCMService ccmService;
    /**
     * isAsNeeded is set by populateFrequencyValues when the chosen frequency is neither Every nor
     * Daily, and when true both save paths skip frequency and value validation.
     */
    private boolean isEdit = false, isAsNeeded = false;
    private ArrayList<ProblemData> healthData;
    private ListView mHealtConditionList;
    private ImageView mAddHealthConditionImg;
    private Trackers mOldTrackerValues;// Tracker as it was before editing, used to warn the user when a type change removes an existing association.
    /**
     * Set by spinner selections and threshold comparisons, then overwritten in
     * collectCCMAddTrackerData with whether the tracker type is unchanged; saveTracker reads that
     * last value to decide whether to show its confirmation dialog.
     */
    private boolean mIsValueChanged;
    private TextView mTvTimes;
    private String ADD_TRACKER = "Add Tracker", UPDATE_TRACKER = "Update Tracker",
            TRACKER_UPDATED_MESSAGE = "Tracker updated successfully",
            TRACKER_ADDED_MESSAGE = "Tracker added successfully";
    private String strSpinnerFreqValue = "", strSpinnerFreqTime, WEEKS = "Weeks", MONTHS = "Months", YEARS = "Years", EVERY = "Every", DAILY = "Daily";
    /**
     * mIsChange is sent to the service as the change flag: "1" after a confirmed type change, "0"
     * after a rejected one, and empty when no prompt was shown. reminderSetting is passed
     * unchanged on every addGlobalTracker call.
     */
    private String mIsChange = "", reminderSetting = "inapp", mNavigationDirection = "";
    /**
     * Encounter id sent with summary-path saves; saveTracker fills it from the RPM or last CCM
     * encounter depending on the navigation direction.
     */
    String encounter = "";

    /**
     * Builds the fragment with its arguments; the tracker and patient go in as Serializable, so
     * onCreate receives them through the Bundle.
     */
    public static AddGlobalTrackerFragment newInstance(String direction, Patient mPatient, Trackers mSelectedTracker, boolean isEdit) {
        AddGlobalTrackerFragment fragment = new AddGlobalTrackerFragment();
        Bundle args = new Bundle();
        args.putSerializable("patientPassingKey", mPatient);
        args.putString("direction_key", direction);
        args.putSerializable(TRACKER_KEY, mSelectedTracker);
        args.putBoolean(IS_EDIT_KEY, isEdit);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read only when isValidArgs passes; otherwise the fields keep their
        // defaults, and initViews later dereferences mSelectedTracker and mSelectedPatient.
        if (isValidArgs()) {
            mNavigationDirection = getArgDirStr();
            mSelectedPatient = (Patient) getArguments().getSerializable("patientPassingKey");
            mSelectedTracker = (Trackers) getArguments().getSerializable(TRACKER_KEY);
            isEdit = getArguments().getBoolean(IS_EDIT_KEY);
        }
        // Created on every onCreate; all saves and type-change confirmations go through this
        // service instance.
        ccmService = new CCMService(getAct());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ccm_add_tracker, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mAQuery is bound to the inflated view here, so initViews and every later mAQuery.id
        // lookup depend on onViewCreated having run.
        mAQuery = new AQuery(getAct(), view);
        initViews(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle((isEdit) ? ADD_TRACKER : ADD_TRACKER, mSelectedPatient, false);
        setTitleBarBelowText((isEdit) ? UPDATE_TRACKER : ADD_TRACKER);
    }

    private void initViews(View view) {
        // Snapshot of the tracker before any form edits; type-change prompts, rejected-change
        // saves and threshold comparisons all compare against this copy.
        mOldTrackerValues = mSelectedTracker.clone();
        btnCancel = mAQuery.id(R.id.btnCancel).getButton();
        btnCancel.setOnClickListener((v) -> {
            onCustomBackPress();
        });
        btnAddTracker = mAQuery.id(R.id.btnSave).getButton();
        healthData = new ArrayList<>();
        llThresholdLayout = view.findViewById(R.id.llThresholdPanel);
        spinnerFreqValue = SpinnerUtil.getCustomSpinner(getAct(), "Frequency", R.id.spinnerFreqValue, true, null);
        spinnerFreqTime = SpinnerUtil.getCustomSpinner(getAct(), "Interval", R.id.spinnerFreqTime, true, null);
        mTvTimes = mAQuery.id(R.id.tvTimes).getTextView();
        Util.setTextViewFontSize(mTvTimes);
        // Frequency count field, created through Util with a limit of 3, and centred to sit
        // between the two spinners.
        etFrequency = Util.getNumberFloatingInput(mAQuery, "Value", R.id.etFrequency, 3, true);
        etFrequency.setGravity(Gravity.CENTER);
        mAQuery.id(R.id.llInstructions).visible();
        mEtInstructions = Util.getFloatingLabelInput(mAQuery, "Tracker Instructions", R.id.edt_instructions, 0, false);
        Util.hideKeyboard(mEtInstructions);
        setupHealthConditionsList();
        // Edit mode labels the button Update and fills the form with the stored tracker; add mode
        // pre-checks General before populating, and populateTrackerData may then change the
        // checkboxes from the tracker's stored flags.
        if (isEdit) {
            btnAddTracker.setText("Update");
            populateTrackerData(mSelectedTracker, true);
        } else {
            btnAddTracker.setText("Save");
            mAQuery.id(R.id.chkGeneral).checked(true);
            populateTrackerData(mSelectedTracker, false);
        }

        // The Type section is hidden when the tracker is opened from RPM Summary, CCM Summary or the enrollment wizard.
        if (isFromRPMSummary() || isFromCCMSummary() || isFromCCMEnrollment()) {
            mAQuery.id(R.id.ll_Type).gone();
            mAQuery.id(R.id.tvTrackerTypeTitle).gone();
        } else {
            mAQuery.id(R.id.ll_Type).visible();
            mAQuery.id(R.id.tvTrackerTypeTitle).visible().getTextView().setText(TextUtils.getTextWithRedStar("Type"));
        }

        // The RPM option can only be selected when the patient's RPM program is active
        if (mSelectedPatient.rpmStatus.equalsIgnoreCase("active"))  // RPM Active
            mAQuery.id(R.id.chkRPM).enabled(true);
        else    // RPM InActive
            mAQuery.id(R.id.chkRPM).enabled(false);
        mAQuery.id(R.id.chkCCM).enabled(isEqualStr(mSelectedPatient.ccmStatus, "active"));

        // Each type checkbox routes through handleTypeToggles, which keeps General exclusive of
        // CCM and RPM.
        mAQuery.id(R.id.chkGeneral).clicked((v) -> {
            handleTypeToggles("General");
        });
        mAQuery.id(R.id.chkCCM).clicked((v) -> {
            handleTypeToggles("CCM");
        });
        mAQuery.id(R.id.chkRPM).clicked((v) -> {
            handleTypeToggles("RPM");
        });

        // A new, empty Trackers is passed each time, so every save starts from a fresh object and
        // copies only id, tracker_id and created from the edited one.
        btnAddTracker.setOnClickListener((v) -> {
            collectCCMAddTrackerData(new Trackers());
        });
    }

    /**
     * Called from onPause to copy the form into mSelectedTracker, so the shared instance keeps the
     * user's edits when the view is rebuilt. The validation checks mirror
     * collectCCMAddTrackerData, but here an early return still leaves instructions, type flags and
     * conditions already written.
     */
    public void saveDataIntoModel() {
        mSelectedTracker.instructions = TextUtils.getFieldText(mEtInstructions);
        if (mAQuery.id(R.id.chkCCM).isChecked()) {
            mSelectedTracker.isCCM = "1";
        }
        if (mAQuery.id(R.id.chkRPM).isChecked()) {
            mSelectedTracker.isRPM = "1";
        }
        // Runs after the CCM and RPM checks, so a checked General box overrides them and sets both
        // flags to "0".
        if (mAQuery.id(R.id.chkGeneral).isChecked()) {
            mSelectedTracker.isCCM = "0";
            mSelectedTracker.isRPM = "0";
        }
        mSelectedTracker.associatedConditionsList = healthData;
        // Stays 1 for As Needed, where the count field is hidden and never read.
        int value = 1;
        String type, strFrequency = spinnerFreqValue.getText().toString();
        if (!isAsNeeded) {
            if (strFrequency.isEmpty()) {
                showToast("Select frequency and try again");
                return;
            }
            if (TextUtils.isNotPositiveInt(etFrequency.getText().toString())) {
                showToast("Frequency can't be empty or 0");
                return;
            }
            value = TextUtils.getIntegerValue(etFrequency.getText().toString());
            if (strFrequency.equalsIgnoreCase(EVERY) && spinnerFreqTime.getText().toString().isEmpty()) {
                showToast("Please select frequency interval");
                return;
            }
        }
        // The stored time is "count~unit". For example Daily with 2 gives "2~Times", and Every
        // with 3 and Weeks gives "3~Weeks"; any other selection is stored as As Needed with an
        // empty time.
        if (strFrequency.equalsIgnoreCase(DAILY)) {
            type = value + "~" + "Times";
        } else if (strFrequency.equalsIgnoreCase(EVERY)) {
            type = value + "~" + spinnerFreqTime.getText().toString();
        } else {
            strFrequency = CCMUtils.AS_NEEDED;
            type = "";
        }
        mSelectedTracker.frequency.time = type;
        mSelectedTracker.frequency.type = strFrequency;
    }

    /**
     * The parameter shadows the field of the same name: the unqualified name is the new tracker
     * being built, while this.mSelectedTracker is the one shown on screen. Validation failures
     * show a toast and return before anything is sent.
     */
    private void collectCCMAddTrackerData(Trackers mSelectedTracker) {
        // Disables the save button for 2000 ms on the main looper to absorb repeated taps; it is
        // re-enabled by the timer whether or not validation passes.
        btnAddTracker.setEnabled(false);
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> btnAddTracker.setEnabled(true), 2000);
        int value = 1;
        mSelectedTracker.id = this.mSelectedTracker.id;
        mSelectedTracker.tracker_id = this.mSelectedTracker.tracker_id;
        mSelectedTracker.created = this.mSelectedTracker.created;
        // Health conditions are sent as IDs extracted from healthData, while saveDataIntoModel
        // stores the full list.
        mSelectedTracker.health_conditions = AssociateProblemsUtil.getProblemIds(healthData);
        String type, strFrequency = spinnerFreqValue.getText().toString();
        if (!isAsNeeded) {
            if (strFrequency.isEmpty()) {
                showToast("Select frequency and try again");
                return;
            }
            if (TextUtils.isNotPositiveInt(etFrequency.getText().toString())) {
                showToast("Frequency can't be empty or 0");
                return;
            }
            value = TextUtils.getIntegerValue(etFrequency.getText().toString());
            if (strFrequency.equalsIgnoreCase(EVERY) && spinnerFreqTime.getText().toString().isEmpty()) {
                showToast("Please select frequency interval");
                return;
            }
        }
        if (strFrequency.equalsIgnoreCase(DAILY)) {
            type = value + "~" + "Times";
        } else if (strFrequency.equalsIgnoreCase(EVERY)) {
            type = value + "~" + spinnerFreqTime.getText().toString();
        } else {
            strFrequency = CCMUtils.AS_NEEDED;
            type = "";
        }
        // Compared case-insensitively against the saved "count~unit" string; this value is
        // replaced again further down before anything reads it.
        if (!type.equalsIgnoreCase(mOldTrackerValues.frequency.time)) {
            mIsValueChanged = true;
        }
        // Threshold EditText ids are reconstructed exactly as populateTrackerData assigned them:
        // with 2 thresholds the start is 104, row 0 reads min 104 and max 103, and row 1 reads min
        // 102 and max 101. Changing the id scheme in addThresholdRow requires changing this loop
        // too.
        int viewId = this.mSelectedTracker.threshold.size() * 2 + 100;
        for (int i = 0; i < this.mSelectedTracker.threshold.size(); i++) {
            CCMThreshold obj = new CCMThreshold();
            obj.title = this.mSelectedTracker.threshold.get(i).title;
            obj.min = mAQuery.id(viewId).getEditText().getText().toString();
            obj.max = mAQuery.id(--viewId).getEditText().getText().toString();
            viewId--;
            // A min that is empty or not a positive integer stops the save. Max is checked only
            // relative to min, so for example min "60" with max "40" is rejected, while equal
            // values pass.
            if (TextUtils.isNotPositiveInt(obj.min)) {
                showToast(Util.getFirstLetterCapital(obj.title) + " min value cannot be less than 1");
                return;
            }
            if (!checkMinMaxValidValues(obj.min, obj.max)) {
                showToast(Util.getFirstLetterCapital(obj.title) + " max value cannot be less than min value");
                return;
            }
            mSelectedTracker.threshold.add(obj);
        }
        mSelectedTracker.frequency.time  = type;
        mSelectedTracker.frequency.type = strFrequency;

        // In edit mode the shared GlobalTrackersModel list entry with the same id
        // (case-insensitive) is replaced by the new tracker. This happens before the type checks
        // and the network call below, and entries or trackers with a null id are skipped.
        if (isEdit) {
            for (int i = 0; i < GlobalTrackersModel.getInstance().response.data.trackers.size(); i++) {
                if (GlobalTrackersModel.getInstance().response.data.trackers.get(i).id != null && mSelectedTracker.id != null) {
                    if (GlobalTrackersModel.getInstance().response.data.trackers.get(i).id.equalsIgnoreCase(mSelectedTracker.id)) {
                        GlobalTrackersModel.getInstance().response.data.trackers.set(i, mSelectedTracker);
                    }
                }
            }
        }

        mSelectedTracker.instructions = TextUtils.getFieldText(mEtInstructions);
        // Net effect of the next checks: isCCM mirrors the CCM checkbox and isRPM mirrors the RPM
        // checkbox, each as "1" or "0"; the General checkbox is not consulted.
        if (mAQuery.id(R.id.chkCCM).isChecked()) {
            mSelectedTracker.isCCM = "1";
        }
        if (mAQuery.id(R.id.chkRPM).isChecked()) {
            mSelectedTracker.isRPM = "1";
        }
        if (!mAQuery.id(R.id.chkRPM).isChecked()) {
            mSelectedTracker.isRPM = "0";
        }
        if (!mAQuery.id(R.id.chkCCM).isChecked()) {
            mSelectedTracker.isCCM = "0";
        }
        if (!mAQuery.id(R.id.chkCCM).isChecked() && !mAQuery.id(R.id.chkRPM).isChecked()) {
            mSelectedTracker.isRPM = "0";
            mSelectedTracker.isCCM = "0";
        }

        // Holds true when the tracker's type string equals the original, and saveTracker reads it
        // right after.
        mIsValueChanged = TextUtils.areTwoStringEqual(mSelectedTracker.type, mOldTrackerValues.type);
        // An RPM tracker needs at least one associated health condition; health_conditions is the
        // ID text built above.
        if(mAQuery.id(R.id.chkRPM).isChecked() && !TextUtils.isTextValid(mSelectedTracker.health_conditions)){
            showToast("Please select atleast one problem.");
            return;
        }
        // Type options are hidden on these paths, so the tracker is saved directly.
        if(isFromCCMSummary() || isFromCCMEnrollment() || isFromRPMSummary() ){
            saveTracker(mSelectedTracker);
        }
        // One of the type options has to be selected.
        else if(!mAQuery.id(R.id.chkCCM).isChecked() && !mAQuery.id(R.id.chkRPM).isChecked() && !mAQuery.id(R.id.chkGeneral).isChecked() ){
            showToast("Type is required.");
        }else{
            checkTrackerTypeChangeAndPrompt(mSelectedTracker);
        }
    }

    // Checks whether the current tracker is selected as general
    private boolean isCurrentTrackerTypeGeneral(Trackers mSelectedTracker) {
        boolean isTrackerTypeGeneral = false;
        if (TextUtils.isValueZero(mSelectedTracker.isCCM) && TextUtils.isValueZero(mSelectedTracker.isRPM))
            isTrackerTypeGeneral = true;

        return isTrackerTypeGeneral;
    }

    // Checks whether the tracker was general before editing
    private boolean isOldTrackerTypeGeneral() {
        boolean isTrackerTypeGeneral = false;
        if (TextUtils.isValueZero(mOldTrackerValues.isCCM) && TextUtils.isValueZero(mOldTrackerValues.isRPM))
            isTrackerTypeGeneral = true;

        return isTrackerTypeGeneral;
    }

    // Checks whether the tracker was CCM only before editing
    private boolean isOldTrackerTypeCCM() {
        boolean isTrackerTypeGeneral = false;
        if (TextUtils.isValueOne(mOldTrackerValues.isCCM) && TextUtils.isValueZero(mOldTrackerValues.isRPM))
            isTrackerTypeGeneral = true;

        return isTrackerTypeGeneral;
    }

    // Checks whether the tracker was RPM only before editing
    private boolean isOldTrackerTypeRPM() {
        boolean isTrackerTypeGeneral = false;
        if (TextUtils.isValueZero(mOldTrackerValues.isCCM) && TextUtils.isValueOne(mOldTrackerValues.isRPM))
            isTrackerTypeGeneral = true;

        return isTrackerTypeGeneral;
    }

    // Compares old and new tracker types and asks the user to confirm a change that affects existing associations.
    private void checkTrackerTypeChangeAndPrompt(Trackers mSelectedTracker) {
        // Branches are checked top to bottom and the first match decides the prompt wording. For
        // example, old CCM=1, RPM=0 with both new flags 0 gives the CCM to General prompt. Only
        // when no branch matches is the tracker saved directly, with an empty change flag and
        // encounter.
        if (TextUtils.isValueOne(mOldTrackerValues.isCCM) && TextUtils.isValueZero(mOldTrackerValues.isRPM) && isCurrentTrackerTypeGeneral(mSelectedTracker)) {
            showTypeChangePrompt(this.mSelectedTracker.formated_name, "CCM", "General", mSelectedTracker);
        } else if (TextUtils.isValueOne(mOldTrackerValues.isRPM) && TextUtils.isValueZero(mOldTrackerValues.isCCM) && isCurrentTrackerTypeGeneral(mSelectedTracker)) {
            showTypeChangePrompt(this.mSelectedTracker.formated_name, "RPM", "General", mSelectedTracker);
        } else if (isOldTrackerTypeCCM() && TextUtils.isValueOne(mSelectedTracker.isRPM) && TextUtils.isValueZero(mSelectedTracker.isCCM)) {
            showTypeChangePrompt(this.mSelectedTracker.formated_name, "CCM", "RPM", mSelectedTracker);
        } else if (isOldTrackerTypeRPM() && TextUtils.isValueOne(mSelectedTracker.isCCM) && TextUtils.isValueZero(mSelectedTracker.isRPM)) {
            showTypeChangePrompt(this.mSelectedTracker.formated_name, "RPM", "CCM", mSelectedTracker);
        } else if (TextUtils.isValueOne(mOldTrackerValues.isCCM) && TextUtils.isValueOne(mOldTrackerValues.isRPM) && isCurrentTrackerTypeGeneral(mSelectedTracker)) {
            showTypeChangePrompt(this.mSelectedTracker.formated_name, "CCM and RPM", "General", mSelectedTracker);
        } else if (TextUtils.isValueOne(mOldTrackerValues.isCCM) && TextUtils.isValueOne(mOldTrackerValues.isRPM) && TextUtils.isValueOne(mSelectedTracker.isCCM)) {
            showTypeChangePrompt(this.mSelectedTracker.formated_name, "CCM and RPM", "CCM", mSelectedTracker);
        } else if (TextUtils.isValueOne(mOldTrackerValues.isCCM) && TextUtils.isValueOne(mOldTrackerValues.isRPM) && TextUtils.isValueOne(mSelectedTracker.isRPM)) {
            showTypeChangePrompt(this.mSelectedTracker.formated_name, "CCM and RPM", "RPM", mSelectedTracker);
        } else if (isOldTrackerTypeCCM() && TextUtils.isValueOne(mSelectedTracker.isCCM) && TextUtils.isValueOne(mSelectedTracker.isRPM)) {
            showTypeChangePrompt(this.mSelectedTracker.formated_name, "CCM", "CCM and RPM", mSelectedTracker);
        } else if (isOldTrackerTypeRPM() && TextUtils.isValueOne(mSelectedTracker.isCCM) && TextUtils.isValueOne(mSelectedTracker.isRPM)) {
            showTypeChangePrompt(this.mSelectedTracker.formated_name, "RPM", "CCM and RPM", mSelectedTracker);
        } else if (isOldTrackerTypeGeneral() && TextUtils.isValueOne(mSelectedTracker.isCCM) && TextUtils.isValueZero(mSelectedTracker.isRPM)) {
            showTypeChangePrompt(this.mSelectedTracker.formated_name, "General", "CCM", mSelectedTracker);
        } else if (isOldTrackerTypeGeneral() && TextUtils.isValueOne(mSelectedTracker.isRPM) && TextUtils.isValueZero(mSelectedTracker.isCCM)) {
            showTypeChangePrompt(this.mSelectedTracker.formated_name, "General", "RPM", mSelectedTracker);
        } else if (isOldTrackerTypeGeneral() && TextUtils.isValueOne(mSelectedTracker.isRPM) && TextUtils.isValueOne(mSelectedTracker.isCCM)) {
            showTypeChangePrompt(this.mSelectedTracker.formated_name, "General", "CCM/RPM", mSelectedTracker);
        } else {
            // No type transition matched, so the tracker is sent without confirmation.
            ccmService.addGlobalTracker(mSelectedTracker, mSelectedPatient.pid, "", "", reminderSetting, isEdit,
                    new CallBack(this, "savePatientTrackerCallback"));
        }
    }

    /**
     * Builds a confirmation message from the old and new type labels. For example, old "CCM and
     * RPM" with new "CCM" says the association is removed from RPM. Accepting sends the edited
     * tracker with change flag "1". Declining does not cancel: it restores the checkboxes and
     * sends mOldTrackerValues with flag "0".
     */
    private void showTypeChangePrompt(String trackerName, String oldTrackerType, String newTrackerType, Trackers mSelectedTracker) {
        String strMessage;
        // Either wording for the combined type gets the association-with-both message; the two
        // following branches would therefore only matter for other labels.
        if (newTrackerType.equalsIgnoreCase("CCM/RPM") || newTrackerType.equalsIgnoreCase("CCM and RPM")) {
            strMessage = trackerName + " is currently configured as a " + oldTrackerType + " tracker. Changing tracker type to " + newTrackerType
                    + " will associate it with both CCM and RPM. Are you sure you want to continue?";
        } else if (oldTrackerType.equalsIgnoreCase("CCM") && newTrackerType.equalsIgnoreCase("CCM and RPM")) {
            strMessage = trackerName + " is currently configured as a " + oldTrackerType + " tracker. Changing tracker type to RPM and CCM"
                    + " will associate it with both RPM and CCM. Are you sure you want to continue?";
        } else if (oldTrackerType.equalsIgnoreCase("RPM") && newTrackerType.equalsIgnoreCase("CCM and RPM")) {
            strMessage = trackerName + " is currently configured as a " + oldTrackerType + " tracker. Changing tracker type to RPM and CCM"
                    + " will associate it with both RPM and CCM. Are you sure you want to continue?";
        } else if ((oldTrackerType.equalsIgnoreCase("CCM") && newTrackerType.equalsIgnoreCase("RPM"))
                || (oldTrackerType.equalsIgnoreCase("RPM") && newTrackerType.equalsIgnoreCase("CCM"))) {
            strMessage = trackerName + " is currently configured for " + oldTrackerType + ". Changing tracker type will remove its association from "
                    + oldTrackerType + ". Are you sure you want to continue?";
        } else if (oldTrackerType.equalsIgnoreCase("CCM and RPM")) {
            strMessage = trackerName + " is currently configured as a " + oldTrackerType + " tracker. Changing tracker type to " + newTrackerType
                    + " will remove its association from " + (newTrackerType.equalsIgnoreCase("CCM") ? "RPM" : "CCM") + " . Are you sure you want to continue?";
        } else {
            strMessage = trackerName + " is currently configured as a " + oldTrackerType + " tracker. Changing tracker type to " + newTrackerType
                    + " will associate it with " + newTrackerType + ". Are you sure you want to continue?";
        }

        // The dialog result arrives asynchronously, so mSelectedTracker here is the parameter
        // captured from the caller, not the field.
        DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, strMessage, (which) -> {
            if (DialogUtil.isAccept(which)) {
                mIsChange = "1";
                ccmService.addGlobalTracker(mSelectedTracker, mSelectedPatient.pid, mIsChange, "", reminderSetting, isEdit,
                        new CallBack(this, "savePatientTrackerCallback"));
            } else {
                // Branches are tried in order and only the first match restores its pair of
                // checkboxes; since isRPM is normally "1" or "0", one of the first two usually
                // applies.
                if (TextUtils.isValueOne(mOldTrackerValues.isRPM)) {
                    mAQuery.id(R.id.chkRPM).checked(true);
                    mAQuery.id(R.id.chkGeneral).checked(false);
                } else if (TextUtils.isValueZero(mOldTrackerValues.isRPM)) {
                    mAQuery.id(R.id.chkRPM).checked(false);
                    mAQuery.id(R.id.chkGeneral).checked(false);
                } else if (TextUtils.isValueOne(mOldTrackerValues.isCCM)) {
                    mAQuery.id(R.id.chkCCM).checked(true);
                    mAQuery.id(R.id.chkGeneral).checked(false);
                } else if (TextUtils.isValueZero(mOldTrackerValues.isCCM)) {
                    mAQuery.id(R.id.chkCCM).checked(false);
                    mAQuery.id(R.id.chkGeneral).checked(false);
                } else if (isOldTrackerTypeGeneral()) {
                    handleTypeToggles("General");
                }
                mIsChange = "0";
                // Even when reverting, an RPM original still needs at least one condition in the
                // edited tracker's health_conditions, otherwise nothing is sent.
                if(TextUtils.isValueOne(mOldTrackerValues.isRPM)  && !isTextValid(mSelectedTracker.health_conditions)){
                    showToast("Please select atleast one problem.");
                    return;
                }
                ccmService.addGlobalTracker(mOldTrackerValues, mSelectedPatient.pid, mIsChange, NONE, reminderSetting, isEdit,
                        new CallBack(this, "savePatientTrackerCallback"));
            }
        });
    }

    /**
     * Used when the type section is hidden. The save forces the type of the screen the user came
     * from. From RPM Summary, RPM is always set, and if CCM is also on and the type flag is set,
     * the user confirms turning the tracker into CCM plus RPM. From CCM Summary or enrollment the
     * same applies with CCM and RPM swapped.
     */
    private void saveTracker(Trackers mSelectedTracker) {
        if (isFromRPMSummary()) {
            encounter = getPatRpmEncounterId();
            if (TextUtils.isValueOne(mSelectedTracker.isCCM) && mIsValueChanged) {
                DialogUtil.showConformationDialog(getAct(), "Alert!", "Already configured trackers are going to be updated. Do you wish to continue?", (which) -> {
                    // Index 0 is treated as acceptance here, while showTypeChangePrompt uses
                    // DialogUtil.isAccept for the same dialog helper.
                    if (which == 0) {
                        mSelectedTracker.isRPM = "1";
                        mSelectedTracker.isCCM = "1";
                        mIsChange = "1";
                        ccmService.addGlobalTracker(mSelectedTracker, mSelectedPatient.pid, mIsChange, encounter,
                                reminderSetting, isEdit, new CallBack(this, "savePatientTrackerCallback"));
                    } else {
                        if(TextUtils.isValueOne(mOldTrackerValues.isRPM)  && !TextUtils.isTextValid(mSelectedTracker.health_conditions)){
                            showToast("Please select atleast one problem.");
                            return;
                        }
                        // Declining sends the unedited snapshot, so the server keeps the tracker's
                        // previous values for this encounter.
                        ccmService.addGlobalTracker(mOldTrackerValues, mSelectedPatient.pid, "", encounter, reminderSetting, isEdit,
                                new CallBack(this, "savePatientTrackerCallback"));
                    }
                });
            } else if (TextUtils.isValueOne(mSelectedTracker.isCCM) && !mIsValueChanged) {
                // CCM stays as it was and RPM is added, so the tracker is saved under both
                // programs without a prompt.
                mSelectedTracker.isRPM = "1";
                ccmService.addGlobalTracker(mSelectedTracker, mSelectedPatient.pid, "", encounter, reminderSetting, isEdit,
                        new CallBack(this, "savePatientTrackerCallback"));
            } else if (TextUtils.isValueZero(mSelectedTracker.isCCM)) {
                mSelectedTracker.isRPM = "1";
                // Opened from RPM Summary, so the tracker is saved as RPM only
                mSelectedTracker.isCCM = "0";
                ccmService.addGlobalTracker(mSelectedTracker, mSelectedPatient.pid, "", encounter, reminderSetting, isEdit,
                        new CallBack(this, "savePatientTrackerCallback"));
            }
        } else if (isFromCCMSummary() || isFromCCMEnrollment()) {
            encounter = getPatLastCCMEncId();
            if (TextUtils.isValueOne(mSelectedTracker.isRPM) && mIsValueChanged) {
                DialogUtil.showConformationDialog(getAct(), "Alert!", "Already configured trackers are going to be updated. Do you wish to continue?", (which) -> {
                    if (which == 0) {
                        mSelectedTracker.isRPM = "1";
                        mSelectedTracker.isCCM = "1";
                        mIsChange = "1";
                        ccmService.addGlobalTracker(mSelectedTracker, mSelectedPatient.pid, mIsChange, encounter,
                                reminderSetting, isEdit, new CallBack(this, "savePatientTrackerCallback"));
                    } else {
                        if(TextUtils.isValueOne(mOldTrackerValues.isRPM)  && !TextUtils.isTextValid(mSelectedTracker.health_conditions)){
                            showToast("Please select atleast one problem.");
                            return;
                        }
                        ccmService.addGlobalTracker(mOldTrackerValues, mSelectedPatient.pid, "", encounter, reminderSetting, isEdit,
                                new CallBack(this, "savePatientTrackerCallback"));
                    }
                });
            } else if (TextUtils.isValueOne(mSelectedTracker.isRPM) && !mIsValueChanged) {
                // Mirror of the RPM Summary case: RPM is kept and CCM is added.
                mSelectedTracker.isCCM = "1";
                ccmService.addGlobalTracker(mSelectedTracker, mSelectedPatient.pid, "", encounter, reminderSetting, isEdit,
                        new CallBack(this, "savePatientTrackerCallback"));
            } else if (TextUtils.isValueZero(mSelectedTracker.isRPM)) {
                mSelectedTracker.isRPM = "0";
                mSelectedTracker.isCCM = "1";
                ccmService.addGlobalTracker(mSelectedTracker, mSelectedPatient.pid, "", encounter, reminderSetting, isEdit,
                        new CallBack(this, "savePatientTrackerCallback"));
            }
        }
    }

    /**
     * Invoked through CallBack objects that name it by the string "savePatientTrackerCallback", so
     * renaming the method requires changing those strings. The response is stored into the
     * GeneralModel singleton first; code "0" counts as success, which replaces the message and
     * pops the fragment, and any other code shows the server's message.
     */
    public void savePatientTrackerCallback(Object caller, Object object) {
        GeneralModel model = (GeneralModel) object;
        GeneralModel global = GeneralModel.getInstance();
        global.setList(model);
        String strMsg = Constants.getGeneralMsg();
        if (Constants.getGeneralCode().equalsIgnoreCase("0")) {
            strMsg = (isEdit) ? TRACKER_UPDATED_MESSAGE : TRACKER_ADDED_MESSAGE;
            popupBack();
        }
        showToast(strMsg);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Writing the form back on every pause keeps mSelectedTracker in step with the screen, for
        // example when the condition picker or a dialog covers the fragment.
        saveDataIntoModel();
    }

    /**
     * Falls back to the tracker's own associatedConditionsList when healthData is empty, so both
     * names can refer to the same list object. The picker callback clears that object before the
     * reference is swapped for the picker's result.
     */
    private void setupHealthConditionsList() {
        if (!ListUtil.isValidList(healthData)) {
            healthData = mSelectedTracker.associatedConditionsList;
        }
        AssociateProblemsUtil.addHealthConditions(getAct(), mAQuery, healthData, (data) -> {
            healthData.clear();
            if (data != null) {
                healthData = data;
                AssociateProblemsUtil.setHealthConditionData(healthData);
            }
            setHealthConditionsAdapter();
        }, "problemFromGlobalTracker");
        // The ListView is fetched after the picker is wired but before the first adapter call,
        // which needs it non-null.
        mHealtConditionList = Util.getListViewWithEmptyView(mAQuery);
        setHealthConditionsAdapter();
    }


    /**
     * No adapter is set for an empty list, so the empty view stays shown. The removal callback
     * replaces healthData with the adapter's updated list and resizes the ListView to fit.
     */
    private void setHealthConditionsAdapter() {
        if (ListUtil.isValidList(healthData)) {
            AssociateProblemsUtil.setProblemsListAdapter(mAQuery, mHealtConditionList, healthData,(condModel)->{
                healthData=condModel;
                Util.setListViewLayoutParam(mAQuery, mHealtConditionList);
            });
        }
    }

    // Threshold minimum must not exceed the maximum
    private boolean checkMinMaxValidValues(String min, String max) {
        // Values parsed by Util.getIntegerValue are compared as integers, so "9" and "10" compare
        // numerically rather than as text.
        int minVal = Util.getIntegerValue(min);
        int maxVal = Util.getIntegerValue(max);
        return minVal <= maxVal;
    }

    // Selecting General clears CCM and RPM; selecting CCM or RPM clears General.
    private void handleTypeToggles(String type) {
        // General unchecks CCM and RPM; CCM and RPM each only uncheck General, so both can be
        // checked together.
        if (type.equalsIgnoreCase("General")) {
            resetRadios();
        } else if (type.equalsIgnoreCase("RPM")) {
            mAQuery.id(R.id.chkGeneral).checked(false);
        } else {
            mAQuery.id(R.id.chkGeneral).checked(false);
        }
    }

    // Unchecks the CCM and RPM options
    private void resetRadios() {
        mAQuery.id(R.id.chkCCM).checked(false);
        mAQuery.id(R.id.chkRPM).checked(false);
    }

    /**
     * Fills every form section from obj. Spinner listeners are attached here, and threshold rows
     * are rebuilt after removeAllViews, so calling it again does not duplicate rows.
     */
    private void populateTrackerData(Trackers obj, boolean isEdit) {
        mSelectedTracker = obj;
        llThresholdLayout.removeAllViews();

        if (TextUtils.isValidValues(mSelectedTracker.formated_name)) {
            mAQuery.id(R.id.tvTrackerName).getTextView().setText(mSelectedTracker.formated_name);
        }

        if (TextUtils.isValidValues(mSelectedTracker.instructions)) {
            mEtInstructions.setText(mSelectedTracker.instructions);
        }

        // Warning banner for a tracker already set up under the other program; from RPM Summary it
        // flags CCM, from the CCM screens it flags RPM.
        if ((isFromRPMSummary()) && TextUtils.isValueOne(mSelectedTracker.isCCM)) {
            mAQuery.id(R.id.tvNoTrackers).visible().text("This tracker has already been setup under Chronic Care Management. Any changes made to it's Frequency or Threshold will reflect in CCM as well.");
        }

        // Tell the user when the tracker is already set up under RPM
        if ((isFromCCMEnrollment() || isFromCCMSummary()) && TextUtils.isValueOne(mSelectedTracker.isRPM)) {
            mAQuery.id(R.id.tvNoTrackers).visible().text("This tracker has already been setup under Remote Physiological Monitoring. Any changes made to it's Frequency or Threshold will reflect in RPM as well.");
        }

        // Default to general if all values are empty
        if (!TextUtils.isValidValues(mSelectedTracker.frequency.type) && !TextUtils.isValidValues(mSelectedTracker.frequency.time) && !TextUtils.isValidValues(mSelectedTracker.updated_by_name)
                && !TextUtils.isValidValues(mSelectedTracker.updated) && !TextUtils.isValidValues(mSelectedTracker.type) && !TextUtils.isValidValues(mSelectedTracker.formated_name)
                && !TextUtils.isValidValues(mSelectedTracker.tracker_unit)) {
            handleTypeToggles("General");
        } else {
            // Otherwise check CCM/RPM/both according to the stored values
            if (TextUtils.isValidValues(mSelectedTracker.isRPM) && TextUtils.isValidValues(mSelectedTracker.isCCM)) {
                if (TextUtils.isValueOne(mSelectedTracker.isRPM) && TextUtils.isValueOne(mSelectedTracker.isCCM)) {
                    mAQuery.id(R.id.chkCCM).checked(true);
                    mAQuery.id(R.id.chkRPM).checked(true);
                    mAQuery.id(R.id.chkGeneral).checked(false);
                } else if (TextUtils.isValueZero(mSelectedTracker.isRPM) && TextUtils.isValueZero(mSelectedTracker.isCCM)) {
                    mAQuery.id(R.id.chkGeneral).checked(true);
                    resetRadios();
                } else if (TextUtils.isValueOne(mSelectedTracker.isRPM)) {
                    mAQuery.id(R.id.chkRPM).checked(true);
                } else {
                    mAQuery.id(R.id.chkCCM).checked(true);
                }
            }
        }
        ArrayList<String> spinnerFreqValueDefualtArray = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.frequency_value_array)));
        ArrayList<String> spinnerFreqTimeDefaultData = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.frequency_time_array)));
        // Preselects the stored frequency type before the adapter is attached below.
        if (obj.frequency != null && obj.frequency.type != null) {
            SpinnerUtil.setSpinnerDefaultData(spinnerFreqValue, obj.frequency.type);
        }
        // Selecting an interval only records the choice; the saved interval is read from the
        // spinner text at save time.
        SpinnerUtil.setSpinnerAdapter(getAct(), spinnerFreqTime, SpinnerUtil.getSpinnerDataForString(spinnerFreqTimeDefaultData), (model) -> {
            mIsValueChanged = true;
            String strValue = (String) model.dataItem;
            if (strValue != null) {
                strSpinnerFreqTime = strValue;
            }
        });

        // Choosing a frequency type immediately re-runs populateFrequencyValues, which toggles the
        // count field, interval spinner and Times label and sets isAsNeeded.
        SpinnerUtil.setSpinnerAdapter(getAct(), spinnerFreqValue, SpinnerUtil.getSpinnerDataForString(spinnerFreqValueDefualtArray), (model) -> {
            mIsValueChanged = true;
            String strValue = (String) model.dataItem;
            if (strValue != null) {
                strSpinnerFreqValue = strValue;
                populateFrequencyValues(strValue, false);
            }
        });

        if (isEdit) {
            if (obj.frequency != null && obj.frequency.time != null && obj.frequency.type != null) {
                populateFrequencyValues(obj.frequency.type, true);
            }
            if (obj.associatedConditionsList != null) {
                if (!obj.associatedConditionsList.isEmpty()) {
                    healthData = obj.associatedConditionsList;
                    setHealthConditionsAdapter();
                }
            }
        }
        // The stored time "count~unit" supplies the interval. For example "3~Months" selects index
        // 2 of frequency_time_array. Weeks, Months and Years map to indexes 1, 2 and 3, and any
        // other unit falls back to index 0.
        if (TextUtils.isValidValues(obj.frequency.type)) {
            if (obj.frequency != null && obj.frequency.time != null && obj.frequency.type != null) {
                populateFrequencyValues(obj.frequency.type, true);
            }

            if (obj.frequency != null && obj.frequency.time != null && !obj.frequency.time.isEmpty()) {
                String strTimeType = obj.frequency.time.split("~")[1];
                if (strTimeType != null && !strTimeType.isEmpty()) {
                    String strTime = spinnerFreqTimeDefaultData.get(0);
                    if (strTimeType.equalsIgnoreCase(WEEKS)) {
                        strTime = spinnerFreqTimeDefaultData.get(1);
                    } else if (strTimeType.equalsIgnoreCase(MONTHS)) {
                        strTime = spinnerFreqTimeDefaultData.get(2);
                    } else if (strTimeType.equalsIgnoreCase(YEARS)) {
                        strTime = spinnerFreqTimeDefaultData.get(3);
                    }
                    SpinnerUtil.setSpinnerDefaultData(spinnerFreqTime, strTime);
                    strSpinnerFreqTime = strTime;
                }
            }
        }

        // Ids count down from threshold count × 2 + 100, two per row: min gets the higher id and
        // max the next lower, which collectCCMAddTrackerData relies on when reading values back.
        if (obj.threshold != null) {
            int viewId = obj.threshold.size() * 2 + 100;
            for (int i = 0; i < obj.threshold.size(); i++) {
                addThresholdRow(viewId, obj.threshold.get(i));
                viewId--;
                viewId--;
                // Each threshold is compared against the snapshot at the same index, and the
                // second assignment replaces the first on every pass.
                mIsValueChanged = TextUtils.areTwoStringEqual(obj.threshold.get(i).min, mOldTrackerValues.threshold.get(i).min);
                mIsValueChanged = TextUtils.areTwoStringEqual(obj.threshold.get(i).max, mOldTrackerValues.threshold.get(i).max);
            }
        }

    }

    /**
     * Matching uses contains, so any label containing Every or Daily selects that layout. Every
     * shows the count and the interval spinner; Daily shows the count and the Times label;
     * anything else is As Needed, hiding both and setting isAsNeeded. With isEdit the count and
     * spinners are also refilled from the stored time.
     */
    private void populateFrequencyValues(String selectedType, boolean isEdit) {
        if (selectedType.contains(CCMUtils.EVERY)) {
            mAQuery.id(R.id.spinnerFreqTime).visible();
            mAQuery.id(R.id.etFrequency).visible();
            mTvTimes.setVisibility(View.GONE);
            isAsNeeded = false;
            if (isEdit) {
                etFrequency.setText(getFrequencyTimeText());
                SpinnerUtil.setSpinnerDefaultData(spinnerFreqTime, getFrequencyTime());
                SpinnerUtil.setSpinnerDefaultData(spinnerFreqValue, CCMUtils.EVERY);
            }
        } else if (selectedType.contains(CCMUtils.DAILY)) {
            mAQuery.id(R.id.spinnerFreqTime).gone();
            mAQuery.id(R.id.etFrequency).visible();
            mTvTimes.setVisibility(View.VISIBLE);
            isAsNeeded = false;
            if (isEdit) {
                etFrequency.setText(getFrequencyTimeText());
                SpinnerUtil.setSpinnerDefaultData(spinnerFreqValue, CCMUtils.DAILY);
            }
        } else {
            mAQuery.id(R.id.spinnerFreqTime).gone();
            mAQuery.id(R.id.etFrequency).invisible();
            mTvTimes.setVisibility(View.INVISIBLE);
            isAsNeeded = true;
            if (isEdit)
                SpinnerUtil.setSpinnerDefaultData(spinnerFreqValue, CCMUtils.AS_NEEDED);
        }
    }

    /**
     * Returns the unit after the last "~": "3~Weeks" gives "Weeks", and a time with no "~" is
     * returned whole. A null frequency or time is caught and logged, giving "".
     */
    private String getFrequencyTime() {
        String type = "";
        try {
            String[] arrWeek = mSelectedTracker.frequency.time.split("~");
            if (arrWeek.length > 0) {
                type = arrWeek[arrWeek.length - 1];
            }

        } catch (Exception e) {
            Logger.logException(e);
        }

        return type;
    }

    /**
     * Returns the count only when the time splits into exactly two parts: "3~Weeks" gives "3",
     * while "3" or "" gives "".
     */
    private String getFrequencyTimeText() {
        String type = "";

        try {
            String[] arrWeek = mSelectedTracker.frequency.time.split("~");
            if (arrWeek.length == 2) {
                type = arrWeek[0];
            }

        } catch (Exception e) {
            Logger.logException(e);
        }

        return type;
    }

    /**
     * Builds one horizontal row: title (weight 1.5), Min and Max inputs (weight 1 each) and an
     * optional unit label (weight 0.8) added only when the unit is non-empty. -1 and -2 are
     * MATCH_PARENT and WRAP_CONTENT. Min takes id commonInt and Max takes commonInt - 1, the ids
     * read back on save.
     */
    private void addThresholdRow(int commonInt, CCMThreshold threshold) {
        LinearLayout linearLayoutMain = new LinearLayout(getAct());
        linearLayoutMain.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        linearLayoutMain.setGravity(Gravity.BOTTOM);
        linearLayoutMain.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, -1, 1);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0, -1, 1.5f);
        TextView textViewHeadline = new TextView(getAct());
        textViewHeadline.setText(Util.getFirstLetterCapital(threshold.title));
        textViewHeadline.setSingleLine(true);
        textViewHeadline.setGravity(Gravity.CENTER_VERTICAL);
        textViewHeadline.setEllipsize(android.text.TextUtils.TruncateAt.END);
        textViewHeadline.setLayoutParams(params2);

        TextInputLayout textInputLayoutMin = new TextInputLayout(getAct());
        textInputLayoutMin.setLayoutParams(params1);
        textInputLayoutMin.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        textInputLayoutMin.setHint("Min");
        EditText etMinVal = new EditText(getAct());
        etMinVal.setId(commonInt);
        textInputLayoutMin.addView(etMinVal);
        etMinVal.setSingleLine(true);
        etMinVal = Util.setInputTextLength(etMinVal, 3);
        etMinVal.setMaxLines(1);
        etMinVal.setInputType(InputType.TYPE_CLASS_NUMBER);
        etMinVal.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        etMinVal.setText(threshold.min);
        // This filter array replaces any filters set earlier, including whatever
        // Util.setInputTextLength applied.
        etMinVal.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});// Limits min/max values to three digits
        TextInputLayout textInputLayoutMax = new TextInputLayout(getAct());
        textInputLayoutMax.setLayoutParams(params1);
        textInputLayoutMax.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        textInputLayoutMax.setHint("Max");
        EditText etMaxVal = new EditText(getAct());
        etMaxVal.setId(commonInt - 1);
        textInputLayoutMax.addView(etMaxVal);
        etMaxVal.setSingleLine(true);
        etMaxVal = Util.setInputTextLength(etMaxVal, 3);
        etMaxVal.setMaxLines(1);
        etMaxVal.setInputType(InputType.TYPE_CLASS_NUMBER);
        etMaxVal.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        etMaxVal.setText(threshold.max);
        etMaxVal.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});

        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(0, -1, 0.8f);
        TextView textViewUnit = new TextView(getAct());
        textViewUnit.setLayoutParams(params3);
        textViewUnit.setGravity(Gravity.CENTER_VERTICAL);

        textViewUnit.setText(threshold.unit);
        linearLayoutMain.addView(textViewHeadline);
        linearLayoutMain.addView(textInputLayoutMin);
        linearLayoutMain.addView(textInputLayoutMax);
        if (threshold.unit != null && !threshold.unit.isEmpty()) {
            linearLayoutMain.addView(textViewUnit);
        }
        llThresholdLayout.addView(linearLayoutMain);
    }

    /**
     * Hides the Cancel and Save bar while the keyboard is shown so it does not sit above the
     * keyboard.
     */
    @Override
    public void showHideKeyboard(boolean isShow) {
        mAQuery.id(R.id.llBottomButtons).visibility((isShow) ? View.GONE : View.VISIBLE);
    }

    /**
     * Navigation origins are told apart only by comparing the direction argument with these
     * constants; the summary and enrollment origins hide the type section and route saves through
     * saveTracker.
     */
    private boolean isFromCCMSummary() {
        return isEqualStr(mNavigationDirection, CCMUtils.DIRECTION_CARE_PLAN);
    }

    private boolean isFromRPMSummary() {
        return isEqualStr(mNavigationDirection, RPMUtil.RPM_SUMMARY_GLOBAL_TRACKERS);
    }

    private boolean isFromGlobalNode() {
        return isEqualStr(mNavigationDirection, PatientUtil.DIRECTION_PATIENT_PAGER);
    }

    private boolean isFromCCMEnrollment() {
        return isEqualStr(mNavigationDirection, CCMUtils.DIRECTION_CCM_WIZARD);
    }
}
