/*
 * Shows a form for setting a care-plan tracker's frequency, its min/max threshold limits and its
 * linked health conditions, then sends the result through CCMService. onCreate reads the patient,
 * the tracker and the edit flag from the arguments that newInstance bundles. onViewCreated binds
 * the views, clones the incoming tracker as a baseline, and calls populateTrackerSettings, which
 * fills the spinners and builds one generated min/max row per threshold. On save,
 * collectCCMAddTrackerData validates the input, reads the rows back by their generated view ids
 * and builds a fresh tracker. handlingRulesForDataUpdate may ask for confirmation before calling
 * the service, and savePatientTrackerCallback shows the outcome and pops back on code "0".
 */
package fragments.CCM;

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
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.androidquery.AQuery;
import com.google.android.material.textfield.TextInputLayout;

import fragments.BaseFragment;
import fragments.CCM.problems.models.ProblemData;

import java.util.ArrayList;
import java.util.Arrays;

import models.CarePlanModel;
import models.GeneralModel;
import models.Patient;
import models.Provider;

import org.evsarix.carecinch.R;

import services.CCMService;
import services.CallBack;
import services.ChronicDMService;

import util.utilities.CCMUtils;
import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listviewAdapterWithCross.ListViewWithCrossAdapter;
import util.utilities.multiSelectionDialog.AssociateProblemsUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;

/**
 * Spinner callbacks and the save path share state through these fields: isAsNeeded is written by
 * populateFrequencyValues and read during validation, and healthData is replaced by the condition
 * picker and the list adapter.
 */
public class AddCCMTrackerFragment extends BaseFragment {

    private Button btnCancel, btnAddTracker;
    private LinearLayout llThresholdLayout, llSettingButtons, llTrackerButtons;
    private ScrollView svTrackerSettings;
    private static Dialog dialog;
    private MaterialSpinner spinnerFreqTime, spinnerFreqValue;
    private EditText etFrequency;
    private String strSpinnerFreqTime;
    /**
     * mSelectedTracker comes from the arguments. mOldTrackerValues is its clone, taken before the
     * form is filled, and serves as the comparison baseline and as the payload sent when the user
     * declines an RPM update.
     */
    private CarePlanModel.CCMTracker mSelectedTracker, mOldTrackerValues;

    /**
     * The EVERY and DAILY labels are matched case-insensitively against the frequency spinner's
     * text. WEEKS, MONTHS and YEARS are matched against the stored interval unit.
     */
    private String ADD_TRACKER = "Add Tracker";
    private String UPDATE_TRACKER = "Update Tracker";
    private String VALID_FREQUENCY_ERROR = "Please provide valid frequency value";
    private String TRACKER_UPDATED_MESSAGE = "CCM tracker updated successfully";
    private String TRACKER_ADDED_MESSAGE = "CCM tracker added successfully";
    private String WEEKS = "Weeks";
    private String MONTHS = "Months";
    private String YEARS = "Years";
    private String EVERY= "Every";
    private String DAILY= "Daily";

    /**
     * True when the chosen frequency type is neither Every nor Daily; the count and interval
     * checks are then skipped on save.
     */
    private boolean isAsNeeded = false;
    private boolean mIsValueChanged = false;
    private boolean isEdit = false;
    private CCMService ccmService;
    private String strSpinnerFreqValue = "";
    private ChronicDMService chronicDMService;
    /**
     * Sent to the service as "1" only when the user confirms updating a tracker already set up
     * under RPM, and as "0" in every other case.
     */
    private String mIsChange = "";
    private ImageView mAddHealthConditionImg;
    private ListView mHealtConditionList;
    private ListViewWithCrossAdapter mListViewWithCrossAdapter;
    private ArrayList<ProblemData> healthData;
    private ArrayList<Provider> mSelectedProviderList;
    private EditText mSearchProviderET;
    private String IN_APP = "inapp";
    private TextView mTvTimes;


    /**
     * Argument keys shared by newInstance and onCreate.
     */
    static final String IS_EDIT_KEY = "edit_key";
    static final String TRACKER_KEY = "tracker_key";

    public AddCCMTrackerFragment() {
    }

    /**
     * The tracker passed here must be non-null, because onViewCreated clones it unconditionally.
     */
    public static AddCCMTrackerFragment newInstance(Patient mPatient, CarePlanModel.CCMTracker selectedTracker, boolean isEdit) {
        AddCCMTrackerFragment fragment = new AddCCMTrackerFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("patientPassingKey", mPatient);
        bundle.putSerializable(TRACKER_KEY, selectedTracker);
        bundle.putBoolean(IS_EDIT_KEY,isEdit);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the patient and tracker stay null and isEdit keeps its default of
        // false.
        if (isValidArgs()) {
            mSelectedPatient = (Patient) getSerialize("patientPassingKey");
            mSelectedTracker = (CarePlanModel.CCMTracker) getSerialize(TRACKER_KEY);
            isEdit = getArgBool(IS_EDIT_KEY);
        }
        chronicDMService = new ChronicDMService(getAct());
        ccmService = new CCMService(getAct());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ccm_add_tracker, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        btnCancel = mAQuery.id(R.id.btnCancel).getButton();
        btnAddTracker = mAQuery.id(R.id.btnSave).getButton();
        healthData = new ArrayList<>();
        svTrackerSettings = view.findViewById(R.id.svTrackerSettings);
        llThresholdLayout = view.findViewById(R.id.llThresholdPanel);
        llSettingButtons = view.findViewById(R.id.llBottomButtons);
        llTrackerButtons = view.findViewById(R.id.llBottomPanel);
        // Holds the numeric count used by the Every and Daily frequency types.
        etFrequency = Util.getNumberFloatingInput(mAQuery, "Value", R.id.etFrequency, 3, true);
        etFrequency.setGravity(Gravity.CENTER);

        btnCancel.setOnClickListener(v -> onCustomBackPress());
        mTvTimes = mAQuery.id(R.id.tvTimes).getTextView();
        mTvTimes = Util.setTextViewFontSize(mTvTimes);
        // spinnerFreqValue holds the frequency type (Every, Daily or As Needed). spinnerFreqTime
        // holds the interval unit, which only the Every type uses.
        spinnerFreqValue = getSpinner("Frequency", R.id.spinnerFreqValue, true, null);
        spinnerFreqTime = getSpinner("Interval", R.id.spinnerFreqTime, true, null);

        // Runs before populateTrackerSettings, because in edit mode that method may replace
        // healthData and rebind the adapter, which needs mHealtConditionList to exist.
        setupHealthConditionsList();
        // Must come before populateTrackerSettings, which reads mOldTrackerValues.threshold at
        // matching indices; the clone therefore captures the values exactly as they were passed
        // in.
        mOldTrackerValues = (CarePlanModel.CCMTracker) mSelectedTracker.clone();



        // Both modes build the form the same way; only edit mode also prefills the count, the
        // interval and the associated conditions.
        if (isEdit) {
            btnAddTracker.setText(CCMUtils.UPDATE);
            populateTrackerSettings(mSelectedTracker,true);

        } else {
            btnAddTracker.setText(CCMUtils.SAVE);
            populateTrackerSettings(mSelectedTracker,false);
            isEdit = false;
        }

        Handler buttonsDelayedHandler = new Handler(Looper.getMainLooper());
        // Each tap starts from an empty tracker, so nothing from a previous failed attempt carries
        // over.
        btnAddTracker.setOnClickListener(v->{
            collectCCMAddTrackerData(new CarePlanModel.CCMTracker());
        });
    }

    /**
     * Validates the form and copies the identity fields and reminder settings from
     * mSelectedTracker into dto. It then encodes the frequency, reads each threshold row back by
     * view id, and passes the finished dto to handlingRulesForDataUpdate.
     */
    private void collectCCMAddTrackerData(CarePlanModel.CCMTracker dto) {
        // Blocks double taps for 2000 ms; the button is re-enabled by the timer even if validation
        // returns early.
        btnAddTracker.setEnabled(false);
        new Handler(Looper.getMainLooper()).postDelayed(() -> btnAddTracker.setEnabled(true), 2000);
        dto.id  = mSelectedTracker.id;
        dto.tracker_id  = mSelectedTracker.tracker_id;
        dto.created  = mSelectedTracker.created;
        dto.tracker_name  = mSelectedTracker.tracker_name;
        dto.measure  = mSelectedTracker.measure;
        dto.patient_reminder_settings  = mSelectedTracker.patient_reminder_settings;
        // Conditions are taken from the current healthData, so picker additions and adapter
        // removals are included.
        dto.health_conditions = AssociateProblemsUtil.getProblemIds(healthData);
        String trackerFreqType  = spinnerFreqValue.getText().toString();
        String trackerFreqTime = "";
        // Stays 1 on the As Needed path, where the count field is hidden and never read.
        int trackerFrequency = 1;
        //Get frequency for Every Daily and As Needed
        if(!isAsNeeded){
            // Checks run in order (type chosen, count a positive integer, interval chosen for
            // Every), and the first failure shows a toast and stops the submission.
            if(trackerFreqType.isEmpty()){
                ToastUtil.getInstance().showToastMsg(getActivity(), "Select frequency and try again");
                return;
            }else if(TextUtils.isNotPositiveInt(etFrequency.getText().toString())){
                ToastUtil.getInstance().showToastMsg(getActivity(),"Frequency can't be empty or 0");
                return;
            }else{
                trackerFrequency = TextUtils.getIntegerValue(etFrequency.getText().toString());
            }

            //Checking condition for Every (Frequency Value)
            if (trackerFreqType.equalsIgnoreCase(EVERY) && spinnerFreqTime.getText().toString().isEmpty()){
                ToastUtil.getInstance().showToastMsg(getActivity(), "Please select frequency interval");
                return;
            }
        }

        // Encodes the frequency as count~unit. Daily with 3 gives "3~Times", and Every with 2 and
        // Weeks gives "2~Weeks". Any other type becomes CCMUtils.AS_NEEDED with an empty time.
        if(trackerFreqType.equalsIgnoreCase(DAILY)){
            trackerFreqTime=trackerFrequency+"~"+"Times";
        } else if (trackerFreqType.equalsIgnoreCase(EVERY)){
            trackerFreqTime=trackerFrequency+"~"+spinnerFreqTime.getText().toString(); //Appending Time value to the Numeric Value
        } else {
            trackerFreqType = CCMUtils.AS_NEEDED;
            trackerFreqTime = "";
        }

        // Needs the baseline tracker to carry a non-null frequency object.
        if (!trackerFreqTime.equalsIgnoreCase(mOldTrackerValues.frequency.time))
            mIsValueChanged = true;

        // Threshold rows use two view ids each: min at the counter, max at counter - 1
        int statNumCounter = (100 + (2 * mSelectedTracker.threshold.size()));
        // Ids mirror populateTrackerSettings. With 2 thresholds the counter starts at 104, so row
        // 0 reads min 104 and max 103, and row 1 reads min 102 and max 101. The threshold list
        // size must not change between building the rows and saving.
        for (int i = 0; i < mSelectedTracker.threshold.size(); i++) {
            CarePlanModel.CCMThreshold threshold = new CarePlanModel.CCMThreshold();
            threshold.title = mSelectedTracker.threshold.get(i).title;
            threshold.min = mAQuery.id(statNumCounter).getEditText().getText().toString();
            threshold.max = mAQuery.id(statNumCounter - 1).getEditText().getText().toString();
            // The min must be a positive integer; the max is only checked to be no smaller than
            // the min.
            if (TextUtils.isNotPositiveInt(threshold.min)) {
                ToastUtil.getInstance().showToastMsg(
                        getActivity(), Util.getFirstLetterCapital(threshold.title) + " min value cannot be less than 1");
                return;
            }
            if (!checkMinMaxValidValues(threshold.min, threshold.max)) {
                ToastUtil.getInstance().showToastMsg(
                        getActivity(), Util.getFirstLetterCapital(threshold.title) + " max value cannot be less than min value");
                return;
            }
            statNumCounter = statNumCounter - 2;
            mIsValueChanged = TextUtils.areTwoStringEqual(threshold.min, mOldTrackerValues.threshold.get(i).min);
            mIsValueChanged = TextUtils.areTwoStringEqual(threshold.max, mOldTrackerValues.threshold.get(i).max);
            dto.threshold.add(threshold);
        }

        dto.frequency.time = trackerFreqTime;
        dto.frequency.type = trackerFreqType;

        // In edit mode, the shared cached tracker list is updated in place before the server call.
        // Every entry whose id matches case-insensitively is replaced by dto, and entries with a
        // null id are skipped.
        if (isEdit){
            for (int i = 0; i <CarePlanModel.getTrackerInstance().response.data.trackers.size(); i++) {
                if(CarePlanModel.getTrackerInstance().response.data.trackers.get(i).id != null && dto.id != null ){
                    if(CarePlanModel.getTrackerInstance().response.data.trackers.get(i).id.equalsIgnoreCase(dto.id))  {
                        CarePlanModel.getTrackerInstance().response.data.trackers.set(i, dto);
                    }
                }

            }
        }
        // Set after the cache replacement, but because the cached entry is the same object, it
        // also receives these flags.
        dto.isRPM = mSelectedTracker.isRPM;
        dto.isCCM = mSelectedTracker.isCCM;
        handlingRulesForDataUpdate(dto);
    }

    /**
     * If the tracker is already marked RPM ("1"), the user must confirm. Confirming (which == 0)
     * sends dto with both flags "1" and change flag "1"; declining sends the unchanged baseline
     * with change flag "0". Trackers not marked RPM are sent as CCM-only with change flag "0".
     */
    private void handlingRulesForDataUpdate(CarePlanModel.CCMTracker dto) {
        if (dto.isRPM.equalsIgnoreCase("1")) {
            DialogUtil.showConformationDialog(getAct(), "Alert!", "Already configured trackers are going to be updated. Do you wish to continue?", which->{
                if(which == 0){
                    mIsChange = "1";
                    dto.isRPM  = "1";
                    dto.isCCM  = "1";
                    ccmService.addCCMTracker(dto, mSelectedPatient.pid, mIsChange, mSelectedPatient.getLastCcmEncounterId(), dto.health_conditions, IN_APP, isEdit, new CallBack(AddCCMTrackerFragment.this, "savePatientTrackerCallback"));
                } else {
                    mIsChange = "0";
                    ccmService.addCCMTracker(mOldTrackerValues, mSelectedPatient.pid, mIsChange, mSelectedPatient.getLastCcmEncounterId(), dto.health_conditions, IN_APP, isEdit, new CallBack(AddCCMTrackerFragment.this, "savePatientTrackerCallback"));
                }
            });
        } else {
            dto.isRPM = "0";
            dto.isCCM = "1";
            mIsChange = "0";
            ccmService.addCCMTracker(dto, mSelectedPatient.pid, mIsChange, mSelectedPatient.getLastCcmEncounterId(), dto.health_conditions, IN_APP, isEdit, new CallBack(AddCCMTrackerFragment.this, "savePatientTrackerCallback"));

        }
    }

    /**
     * Compares both values as integers, and equal values pass: min 60 with max 60 is accepted,
     * while min 90 with max 80 is rejected.
     */
    private boolean checkMinMaxValidValues(String minVal, String maxVal) {
        return Util.getIntegerValue(minVal) <= Util.getIntegerValue(maxVal);
    }

    /**
     * Registers the add-condition picker. On a result it clears the current list first, so a null
     * result leaves it empty; a non-null result replaces the list and is pushed into
     * AssociateProblemsUtil, and the adapter is rebound either way.
     */
    private void setupHealthConditionsList() {

        AssociateProblemsUtil.addHealthConditions(getAct(), mAQuery, healthData, data -> {
            healthData.clear();
            if (data != null) {
                healthData = data;
                AssociateProblemsUtil.setHealthConditionData(healthData);
            }
            setHealthConditionsAdapter();
        }, CCMUtils.HC_FROM_CCM);

        // The list view must exist before any adapter binding, including the one
        // populateTrackerSettings may trigger.
        mHealtConditionList = Util.getListViewWithEmptyView(mAQuery);
        setHealthConditionsAdapter();
    }

    /**
     * Binds only when ListUtil accepts healthData. A removal inside the adapter hands back the
     * shortened list, which replaces healthData and resizes the list view to fit.
     */
    private void setHealthConditionsAdapter() {

        if (ListUtil.isValidList(healthData)) {
            AssociateProblemsUtil.setProblemsListAdapter(mAQuery, mHealtConditionList, healthData, data -> {
                healthData = (ArrayList<ProblemData>) data;
                Util.setListViewLayoutParam(mAQuery,mHealtConditionList);
                return;
            });
        }

    }

    /**
     * The main title is always ADD_TRACKER; only the text below it reflects edit mode.
     */
    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle(ADD_TRACKER, mSelectedPatient, false);
        if (isEdit) {
            setTitleBarBelowText(UPDATE_TRACKER);
        } else {
            setTitleBarBelowText(ADD_TRACKER);
        }

    }

    /**
     * Stores the response in GeneralModel, then reads the general code and message through
     * Constants. Code "0" swaps in the local success text for the current mode and leaves the
     * screen; any other code shows the server's message and stays.
     */
    public void savePatientTrackerCallback(final Object caller, final Object response) {
        GeneralModel.getInstance().setList((GeneralModel) response);

        String msg = Constants.getGeneralMsg();
        if (Constants.getGeneralCode().equalsIgnoreCase("0")) {
            msg = isEdit ? TRACKER_UPDATED_MESSAGE : TRACKER_ADDED_MESSAGE;
            popupBack();

        }
        ToastUtil.getInstance().showToastMsg(getActivity(),msg);

    }

    /**
     * Rebuilds the whole form from selectedTracker: the RPM notice, the tracker name, both
     * spinners, the edit-mode prefills and one threshold row per threshold.
     */
    private void populateTrackerSettings(CarePlanModel.CCMTracker selectedTracker,boolean isEdit) {

        mSelectedTracker = selectedTracker;

        ((AQuery) mAQuery.id(R.id.tvNoTrackers)).gone();
        // The notice is shown only when isRPM is present and equals "1"; otherwise it stays hidden
        // from the line above.
        if (TextUtils.isValidValues(new String[]{selectedTracker.isRPM}) && selectedTracker.isRPM.equalsIgnoreCase("1")) {
            ((AQuery) mAQuery.id(R.id.tvNoTrackers).visible()).text("This tracker has already been setup under Remote Physiological Monitoring. Any changes made to it's Frequency or Threshold will reflect in RPM as well.");
        }

        // Clears earlier rows so that a repeated call does not duplicate the threshold inputs or
        // their view ids.
        llThresholdLayout.removeAllViews();

        mAQuery.id(R.id.tvTrackerName).getTextView().setText(mSelectedTracker.formated_name);

        // The interval array is indexed by position later: 0 is the default choice, followed by
        // Weeks, Months and Years at 1 to 3.
        ArrayList<String> frequencyValueArray = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.frequency_value_array)));
        ArrayList<String> frequencyTimeArray = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.frequency_time_array)));

        if (selectedTracker.frequency != null && selectedTracker.frequency.type != null){
            // Preselects the saved frequency type before the adapter is attached below.
            SpinnerUtil.setSpinnerDefaultData(spinnerFreqValue, selectedTracker.frequency.type);
        }

        SpinnerUtil.setSpinnerAdapter(getActivity(), spinnerFreqTime, SpinnerUtil.getSpinnerDataForString(frequencyTimeArray), spinnerTimeItem -> {
            mIsValueChanged =true;
            String strSelectedItem = (String) spinnerTimeItem.dataItem;
            if (strSelectedItem != null)
                strSpinnerFreqTime = strSelectedItem;
        });

        // A user change only toggles the visible fields (isEdit false), so nothing is prefilled
        // over what the user typed.
        SpinnerUtil.setSpinnerAdapter(getActivity(), spinnerFreqValue, SpinnerUtil.getSpinnerDataForString(frequencyValueArray), spinnerValueItem -> {
            mIsValueChanged =true;
            String strSelectedItem = (String) spinnerValueItem.dataItem;
            if (strSelectedItem != null) {
                strSpinnerFreqValue = strSelectedItem;
                populateFrequencyValues(strSelectedItem,false);
            }
        });

        // Edit mode shows the fields that match the stored type and prefills them. Stored
        // associated conditions replace healthData only when the list is non-empty.
        if(isEdit){
            if (selectedTracker.frequency != null && selectedTracker.frequency.time != null && selectedTracker.frequency.type != null){
                populateFrequencyValues(selectedTracker.frequency.type,true);
            }

            if(selectedTracker.associatedConditionsList!=null && !selectedTracker.associatedConditionsList.isEmpty()){
                healthData=(ArrayList<ProblemData>) selectedTracker.associatedConditionsList;
                setHealthConditionsAdapter();
            }
        }


        // Parses the unit after "~" and picks the matching spinner item; for example, "2~Months"
        // selects index 2. Any unit other than Weeks, Months or Years, such as "Times", falls back
        // to index 0.
        if (isEdit && selectedTracker.frequency != null &&selectedTracker.frequency.time != null && !selectedTracker.frequency.time.isEmpty()){
            String frequency = selectedTracker.frequency.time;
            String freqTime = frequency.split("~")[1];
            if (freqTime != null && !freqTime.isEmpty()) {
                String itemToBeSelected = frequencyTimeArray.get(0);
                if (freqTime.equalsIgnoreCase(WEEKS)) {
                    itemToBeSelected = frequencyTimeArray.get(1);
                } else if (freqTime.equalsIgnoreCase(MONTHS)) {
                    itemToBeSelected = frequencyTimeArray.get(2);
                } else if (freqTime.equalsIgnoreCase(YEARS)) {
                    itemToBeSelected = frequencyTimeArray.get(3);
                }
                SpinnerUtil.setSpinnerDefaultData(spinnerFreqTime, itemToBeSelected);
                strSpinnerFreqTime = itemToBeSelected;
            }
        }

        // A tracker with no thresholds gets no rows, and saving then sends none.
        if (selectedTracker.threshold == null)
            return;

        // Uses the same id formula as collectCCMAddTrackerData, so both sides address the same
        // EditTexts.
        int statNumCounter = (100 + (2 * selectedTracker.threshold.size()));
        for (int i = 0; i < selectedTracker.threshold.size(); i++) {
            addThresholdRow(statNumCounter, selectedTracker.threshold.get(i));
            statNumCounter = statNumCounter - 2;
            mIsValueChanged = TextUtils.areTwoStringEqual(selectedTracker.threshold.get(i).min, mOldTrackerValues.threshold.get(i).min);
            mIsValueChanged = TextUtils.areTwoStringEqual(selectedTracker.threshold.get(i).max, mOldTrackerValues.threshold.get(i).max);
        }

        return;
    }

    /**
     * Builds one horizontal row with a title (weight 1.5), a Min and a Max input (weight 1 each)
     * and an optional unit label (weight 0.8). The min input gets id statNumCounter and the max
     * gets statNumCounter - 1; the unit label is added only when the unit is non-empty.
     */
    private void addThresholdRow(int statNumCounter, CarePlanModel.CCMThreshold thresholdLimits) {
        LinearLayout ll = new LinearLayout(getActivity());
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        ll.setLayoutParams(lp1);
        ll.setGravity(Gravity.BOTTOM);
        ll.setOrientation(LinearLayout.HORIZONTAL);

        // Layout params for text field
        LinearLayout.LayoutParams layoutTextParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.5f);
        TextView textView = new TextView(getActivity());
        textView.setText(Util.getFirstLetterCapital(thresholdLimits.title));
        textView.setSingleLine(true);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setEllipsize(android.text.TextUtils.TruncateAt.END);
        textView.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
        TextInputLayout metCount = new TextInputLayout(getActivity());
        metCount.setLayoutParams(layoutTextParams);
        metCount.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        metCount.setHint("Min");

        EditText etWhrCount = new EditText(getActivity());
        etWhrCount.setId(statNumCounter);
        metCount.addView(etWhrCount);
        etWhrCount.setSingleLine(true);
        etWhrCount = Util.setInputTextLength(etWhrCount,3);
        etWhrCount.setMaxLines(1);
        etWhrCount.setInputType(InputType.TYPE_CLASS_NUMBER);
        etWhrCount.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        etWhrCount.setText(thresholdLimits.min);
        // setFilters replaces the EditText's whole filter array, leaving one 3-character limit, so
        // values run from 0 to 999.
        etWhrCount.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(3)
        });


        TextInputLayout metCount2 = new TextInputLayout(getActivity());
        metCount2.setLayoutParams(layoutTextParams);
        metCount2.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        metCount2.setHint("Max");

        EditText etWhrCount2 = new EditText(getActivity());
        etWhrCount2.setId(statNumCounter - 1);
        metCount2.addView(etWhrCount2);
        etWhrCount2.setSingleLine(true);
        etWhrCount2 = Util.setInputTextLength(etWhrCount2,3);
        etWhrCount2.setMaxLines(1);
        etWhrCount2.setInputType(InputType.TYPE_CLASS_NUMBER);
        etWhrCount2.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        etWhrCount2.setText(thresholdLimits.max);
        // Same single 3-character limit as the Min field.
        etWhrCount2.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(3)
        });


        LinearLayout.LayoutParams layoutdefParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 0.8f);
        TextView textDefView = new TextView(getActivity());
        textDefView.setLayoutParams(layoutdefParams);
        textDefView.setGravity(Gravity.CENTER_VERTICAL);
        textDefView.setText(thresholdLimits.unit);

        ll.addView(textView);
        ll.addView(metCount);
        ll.addView(metCount2);
        if (thresholdLimits.unit != null && !thresholdLimits.unit.isEmpty())
            ll.addView(textDefView);
        llThresholdLayout.addView(ll);
    }


    @Override
    public void showHideKeyboard(boolean isShown) {
        // Passes the bottom button bar's id so the shared keyboard handling can act on it.
        handleKeyboard(isShown, R.id.llBottomButtons);
    }

    /**
     * Chooses the fields by substring match on the type. Every shows the count and the interval;
     * Daily shows the count and the "times" label; anything else hides both and sets isAsNeeded.
     * The INVISIBLE state keeps the layout space, while GONE removes it.
     */
    private void populateFrequencyValues(String freqVal,boolean isEdit) {
        if (freqVal.contains(CCMUtils.EVERY)) {
            ((AQuery) mAQuery.id(R.id.spinnerFreqTime)).visible();
            ((AQuery) mAQuery.id(R.id.etFrequency)).visible();
            mTvTimes.setVisibility(View.GONE);
            isAsNeeded = false;
            if(isEdit){
                etFrequency.setText(getFrequencyTimeText());
                SpinnerUtil.setSpinnerDefaultData(spinnerFreqTime, getFrequencyTime());
                SpinnerUtil.setSpinnerDefaultData(spinnerFreqValue, CCMUtils.EVERY);
            }

        } else if (freqVal.contains(CCMUtils.DAILY)) {
            ((AQuery) mAQuery.id(R.id.spinnerFreqTime)).gone();
            ((AQuery) mAQuery.id(R.id.etFrequency)).visible();
            mTvTimes.setVisibility(View.VISIBLE);
            isAsNeeded = false;
            if(isEdit){
                etFrequency.setText(getFrequencyTimeText());
                SpinnerUtil.setSpinnerDefaultData(spinnerFreqValue, CCMUtils.DAILY);
            }
        } else {
            ((AQuery) mAQuery.id(R.id.spinnerFreqTime)).gone();
            ((AQuery) mAQuery.id(R.id.etFrequency)).invisible();
            mTvTimes.setVisibility(View.INVISIBLE);
            isAsNeeded = true;
            if(isEdit) {
                SpinnerUtil.setSpinnerDefaultData(spinnerFreqValue, CCMUtils.AS_NEEDED);
            }
        }
    }

    /**
     * Returns the last "~" segment: "2~Weeks" gives "Weeks", and an empty time gives "". Any
     * exception, such as a missing frequency, is logged and yields "".
     */
    private String getFrequencyTime() {
        String freqTime = "";
        try {
            String frequency = mSelectedTracker.frequency.time;
            String[] timeSplit = frequency.split("~");
            int len = timeSplit.length;
            if (len > 0)
                freqTime = timeSplit[len - 1];
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        return freqTime;
    }

    /**
     * Returns the count only when the time has exactly two parts: "3~Times" gives "3", while "3"
     * or "" gives "".
     */
    private String getFrequencyTimeText() {
        String freqTime = "";
        try {
            String frequency = mSelectedTracker.frequency.time;
            String[] timeSplit = frequency.split("~");
            if(timeSplit.length==2)
                freqTime = timeSplit[0];
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        return freqTime;
    }

    @Override
    public void onCustomBackPress() {
        showDiscardConfirmation();
    }

    /**
     * Only add mode with text in the count field asks before discarding; edit mode or an empty
     * count field goes straight back.
     */
    private void showDiscardConfirmation() {
        if(!isEdit && etFrequency.getText().toString().length()>0){
            discardDialog(() ->{
                super.onCustomBackPress();
            });
        }else{
            super.onCustomBackPress();
        }
    }
}
