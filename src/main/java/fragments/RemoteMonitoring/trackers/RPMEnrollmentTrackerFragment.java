/*
 * Lets the user view and edit min/max threshold pairs and a notify switch for six vital-sign
 * trackers (blood pressure, weight, glucose, heart rate, respiratory rate, body temperature),
 * either as a page of the enrollment wizard or when opened from the top menu. onCreate reads the
 * navigation direction and selected patient, and onViewCreated binds the views.
 * getTrackersCallback loads a response into the RPMTrackerModel singleton and copies it into the
 * views. saveTrackers checks each pair, writes the entered values back into that same singleton's
 * tracker objects, and sends them as JSON. saveTrackersCallback then either pops back or advances
 * the wizard, depending on the direction.
 */
package fragments.RemoteMonitoring.trackers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.stepstone.stepper.VerificationError;

import fragments.CCM.CCMWizardBaseFragment;
import fragments.CCM.EnrollmentWizard.EnrollmentWizardPagerFragment;
import fragments.RemoteMonitoring.services.RemoteMonitoringService;
import fragments.RemoteMonitoring.trackers.models.RPMTrackerModel;

import java.util.HashMap;

import models.GeneralModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.Logger;
import util.utilities.NavigationDirections;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;

/**
 * mAQuery, mSelectedPatient and mGoNextStepListener are not declared here, so they come from
 * CCMWizardBaseFragment.
 */
public class RPMEnrollmentTrackerFragment extends CCMWizardBaseFragment {

    /**
     * Created in onCreate and used by saveTrackers to send the thresholds request.
     */
    private RemoteMonitoringService mRpmTrackerService;
    /**
     * Read from the arguments in onCreate. It decides whether the save action is shown, what
     * encounter_id is sent, and whether a successful save pops back or moves to the next wizard
     * step.
     */
    private NavigationDirections mNavigationDirections;
    /**
     * Bound in initViews. saveTrackers reads their text as strings, and populateTrackerData fills
     * them from the model.
     */
    private EditText edtMinSystolic, edtMinDiastolic, edtMaxSystolic, edtMaxDiastolic, edtMinWeight, edtMaxWeight,
            edtMinGlucose, edtMaxGlucose, edtMinHeartRate, edtMaxHeartRate, edtMinRespRate, edtMaxRespRate,
            edtMinTemperature, edtMaxTemperature;
    /**
     * Each may be null if its section layout is not found, because getHeaderTitleTv returns null
     * in that case.
     */
    private TextView tvBPTitle, tvWeightTitle, tvGlucoseTitle, tvHeartRateTitle, tvRespTitle, tvBodyTempTitle;
    /**
     * The checked state maps to notify "1"/"0" through checkNotify and saveTrackers.
     */
    private Switch swBP, swWeight, swGlucose, swHeartRate, swResp, swBodyTemp;
    /**
     * Stays null until onCreateOptionsMenu runs, which is why toggleTopMenuItemVisibility checks
     * it.
     */
    private MenuItem mSaveMenuItem;

    /**
     * Clearing first removes items already in the menu, so only this fragment's menu is shown. The
     * save item is cached before its visibility is applied, because the toggle reads the cached
     * field.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.rpm_enrollment_tracker_menu, menu);
        mSaveMenuItem = menu.findItem(R.id.ic_action_save);
        toggleTopMenuItemVisibility();

    }

    /**
     * Returns true for every item, not only save, so every selection is reported as handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.ic_action_save) {
            saveTrackers();
        }
        return true;
    }

    /**
     * Stores the direction under "direction_key", the same key onCreate reads back.
     * putSerializable means NavigationDirections must be Serializable.
     */
    public static RPMEnrollmentTrackerFragment newInstance(NavigationDirections navigationDirections) {
        RPMEnrollmentTrackerFragment fragment = new RPMEnrollmentTrackerFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("direction_key", navigationDirections);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs arguments set by newInstance. A fragment built another way has no bundle to read
        // the direction from.
        mNavigationDirections = (NavigationDirections) getArguments().getSerializable("direction_key");
        mRpmTrackerService = new RemoteMonitoringService(getActivity());
        // saveTrackers later reads pid and rpmEncounter from the patient object fetched here.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rpm_enrollment_tracker, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be assigned before initViews, because getParentView and the Util input helpers both
        // look views up through mAQuery.
        mAQuery = new AQuery(getActivity(), view);
        initViews();
        getTrackers(true);
    }

    /**
     * The save action stays visible only when the screen was opened from the top menu. In the
     * wizard, saving is driven by verifyStep instead. A call made before the menu exists does
     * nothing.
     */
    public void toggleTopMenuItemVisibility() {
        if (mNavigationDirections != NavigationDirections.THRESHOLD_FROM_TOP_MENU) {
            if (mSaveMenuItem != null) {
                mSaveMenuItem.setVisible(false);
            }
        }
    }

    /**
     * Every tracker section reuses the same child ids (tv_tracker_name, sw_tracker_notify), so
     * headers are found by first locating the section's parent layout and searching inside it. The
     * min and max inputs of a pair share one label.
     */
    private void initViews() {

        //Header TextViews
        tvBPTitle = getHeaderTitleTv(R.id.ll_blood_pressure);
        tvWeightTitle = getHeaderTitleTv(R.id.ll_weight);
        tvGlucoseTitle = getHeaderTitleTv(R.id.ll_glucose);
        tvHeartRateTitle = getHeaderTitleTv(R.id.ll_heart_rate);
        tvRespTitle = getHeaderTitleTv(R.id.ll_respiratory_rate);
        tvBodyTempTitle = getHeaderTitleTv(R.id.ll_temperature);


        //Header Notify Switch
        swBP = getHeaderNotifySwitch(R.id.ll_blood_pressure);
        swWeight = getHeaderNotifySwitch(R.id.ll_weight);
        swGlucose = getHeaderNotifySwitch(R.id.ll_glucose);
        swHeartRate = getHeaderNotifySwitch(R.id.ll_heart_rate);
        swResp = getHeaderNotifySwitch(R.id.ll_respiratory_rate);
        swBodyTemp = getHeaderNotifySwitch(R.id.ll_temperature);


        edtMinSystolic = Util.getNumberFloatingInput(mAQuery, "Systolic", R.id.edt_min_systolic, 3, false);
        edtMinDiastolic = Util.getNumberFloatingInput(mAQuery, "Diastolic", R.id.edt_min_diastolic, 3, false);
        edtMaxSystolic = Util.getNumberFloatingInput(mAQuery, "Systolic", R.id.edt_max_systolic, 3, false);
        edtMaxDiastolic = Util.getNumberFloatingInput(mAQuery, "Diastolic", R.id.edt_max_diastolic, 3, false);

        edtMinWeight = Util.getDecimalNumberFloatingInput(mAQuery, "Weight", R.id.edt_min_weight, 5, false);
        edtMaxWeight = Util.getDecimalNumberFloatingInput(mAQuery, "Weight", R.id.edt_max_weight, 5, false);

        edtMinGlucose = Util.getDecimalNumberFloatingInput(mAQuery, "Glucose", R.id.edt_min_glucose, 5, false);
        edtMaxGlucose = Util.getDecimalNumberFloatingInput(mAQuery, "Glucose", R.id.edt_max_glucose, 5, false);

        edtMinHeartRate = Util.getDecimalNumberFloatingInput(mAQuery, "Heart Rate", R.id.edt_min_heart_rate, 5, false);
        edtMaxHeartRate = Util.getDecimalNumberFloatingInput(mAQuery, "Heart Rate", R.id.edt_max_heart_rate, 5, false);

        edtMinRespRate = Util.getDecimalNumberFloatingInput(mAQuery, "Respiratory Rate", R.id.edt_min_resp_rate, 5, false);
        edtMaxRespRate = Util.getDecimalNumberFloatingInput(mAQuery, "Respiratory Rate", R.id.edt_max_resp_rate, 5, false);

        edtMinTemperature = Util.getDecimalNumberFloatingInput(mAQuery, "Body Temperature", R.id.edt_min_temperature, 5, false);
        edtMaxTemperature = Util.getDecimalNumberFloatingInput(mAQuery, "Body Temperature", R.id.edt_max_temperature, 5, false);


    }

    /**
     * Acts only when opened from the top menu and the selected patient's rpmEncounter passes
     * TextUtils.isValidValues.
     */
    private void getTrackers(boolean progress) {
        if (mNavigationDirections == NavigationDirections.THRESHOLD_FROM_TOP_MENU) {
            if (TextUtils.isValidValues(mSelectedPatient.rpmEncounter)) {
                String encounter = mSelectedPatient.rpmEncounter;
            }
        }
    }

    /**
     * Replaces the singleton's contents with the incoming model and fills the views only when the
     * response code is "0" and the tracker data is valid. Appending "" turns the code into a
     * string whatever its type, so a code of 0 compares as "0".
     */
    public void getTrackersCallback(Object caller, Object model) {
        RPMTrackerModel.getInstance().setList((RPMTrackerModel) model);

        if ((RPMTrackerModel.getInstance().response.code + "").equalsIgnoreCase("0")) {
            if (RPMTrackerModel.getInstance().isTrackerDataValid()) {
                populateTrackerData();
            }
        }
    }


    /**
     * Each tracker is looked up by name. A missing tracker leaves its section as it was. Within a
     * tracker, thresholds are matched to fields by case-insensitive title, and titles that match
     * nothing change no field. These titles must stay identical to the ones saveTrackers matches,
     * or loaded values and saved values go to different rows.
     */
    private void populateTrackerData() {
        RPMTrackerModel.TrackerData bpData = RPMTrackerModel.getInstance().getTrackDataByName(TrackerUtil.TrackerNames.BLOOD_PRESSURE);
        if (bpData != null) {
            tvBPTitle.setText(bpData.description);
            swBP.setChecked(checkNotify(bpData.notify));
            if (ListUtil.isValidArrayList(bpData.thresholds)) {
                for (RPMTrackerModel.Threshold threshold : bpData.thresholds) {
                    if (threshold != null) {
                        // Blood pressure is the only tracker with two threshold rows: one titled
                        // systolic and one titled diastolic, each filling its own min/max pair.
                        if (threshold.title.equalsIgnoreCase("systolic")) {
                            edtMinSystolic.setText(threshold.min);
                            edtMaxSystolic.setText(threshold.max);
                        } else if (threshold.title.equalsIgnoreCase("diastolic")) {
                            edtMinDiastolic.setText(threshold.min);
                            edtMaxDiastolic.setText(threshold.max);
                        }
                    }
                }
            }

        }

        RPMTrackerModel.TrackerData weightData = RPMTrackerModel.getInstance().getTrackDataByName(TrackerUtil.TrackerNames.WEIGHT);
        if (weightData != null) {
            tvWeightTitle.setText(weightData.description);
            swWeight.setChecked(checkNotify(weightData.notify));
            if (ListUtil.isValidArrayList(weightData.thresholds)) {
                for (RPMTrackerModel.Threshold threshold : weightData.thresholds) {
                    if (threshold != null) {
                        if (threshold.title.equalsIgnoreCase("weight")) {
                            edtMinWeight.setText(threshold.min);
                            edtMaxWeight.setText(threshold.max);
                        }
                    }
                }
            }

        }

        RPMTrackerModel.TrackerData glucoseData = RPMTrackerModel.getInstance().getTrackDataByName(TrackerUtil.TrackerNames.GLUCOSE);
        if (glucoseData != null) {
            tvGlucoseTitle.setText(glucoseData.description);
            swGlucose.setChecked(checkNotify(glucoseData.notify));
            if (ListUtil.isValidArrayList(glucoseData.thresholds)) {
                for (RPMTrackerModel.Threshold threshold : glucoseData.thresholds) {
                    if (threshold != null) {
                        if (threshold.title.equalsIgnoreCase("glucose")) {
                            edtMinGlucose.setText(threshold.min);
                            edtMaxGlucose.setText(threshold.max);
                        }
                    }
                }
            }

        }

        RPMTrackerModel.TrackerData heartRateData = RPMTrackerModel.getInstance().getTrackDataByName(TrackerUtil.TrackerNames.HEART_RATE);
        if (heartRateData != null) {
            tvHeartRateTitle.setText(heartRateData.description);
            swHeartRate.setChecked(checkNotify(heartRateData.notify));
            if (ListUtil.isValidArrayList(heartRateData.thresholds)) {
                for (RPMTrackerModel.Threshold threshold : heartRateData.thresholds) {
                    if (threshold != null) {
                        // Matched case-insensitively, so a title of "heart rate" also matches
                        // here.
                        if (threshold.title.equalsIgnoreCase("Heart Rate")) {
                            edtMinHeartRate.setText(threshold.min);
                            edtMaxHeartRate.setText(threshold.max);
                        }
                    }
                }
            }

        }

        RPMTrackerModel.TrackerData respRateData = RPMTrackerModel.getInstance().getTrackDataByName(TrackerUtil.TrackerNames.RESPIRATORY_RATE);
        if (respRateData != null) {
            tvRespTitle.setText(respRateData.description);
            swResp.setChecked(checkNotify(respRateData.notify));
            if (ListUtil.isValidArrayList(respRateData.thresholds)) {
                for (RPMTrackerModel.Threshold threshold : respRateData.thresholds) {
                    if (threshold != null) {
                        // This title uses an underscore, unlike the space used in "Heart Rate" and
                        // "body temperature". Both the load and save code must use the same
                        // spelling.
                        if (threshold.title.equalsIgnoreCase("respiratory_rate")) {
                            edtMinRespRate.setText(threshold.min);
                            edtMaxRespRate.setText(threshold.max);
                        }
                    }
                }
            }

        }


        RPMTrackerModel.TrackerData temperatureData = RPMTrackerModel.getInstance().getTrackDataByName(TrackerUtil.TrackerNames.BODY_TEMPERATURE);
        if (temperatureData != null) {
            tvBodyTempTitle.setText(temperatureData.description);
            swBodyTemp.setChecked(checkNotify(temperatureData.notify));
            if (ListUtil.isValidArrayList(temperatureData.thresholds)) {
                for (RPMTrackerModel.Threshold threshold : temperatureData.thresholds) {
                    if (threshold != null) {
                        if (threshold.title.equalsIgnoreCase("body temperature")) {
                            edtMinTemperature.setText(threshold.min);
                            edtMaxTemperature.setText(threshold.max);
                        }
                    }
                }
            }

        }
    }

    /**
     * Returns true only for "1". Null, empty, "0" or any other value gives false. saveTrackers
     * writes "1" or "0" back, so a loaded value round-trips unchanged.
     */
    private boolean checkNotify(String value) {
        if (TextUtils.isAnyValidValues(value)) {
            if (value.equalsIgnoreCase("1")) {
                return true;
            }

        }
        return false;
    }

    /**
     * Returns null when the section with parentViewId is not in the layout, so callers may get a
     * null header.
     */
    private TextView getHeaderTitleTv(int parentViewId) {
        TextView tvTracker = null;
        if (getParentView(parentViewId) != null) {
            tvTracker = (TextView) getParentView(parentViewId).findViewById(R.id.tv_tracker_name);
        }
        return tvTracker;
    }

    /**
     * Same lookup pattern as getHeaderTitleTv, but for the notify switch inside the section.
     */
    private Switch getHeaderNotifySwitch(int parentViewId) {
        Switch sw = null;
        if (getParentView(parentViewId) != null) {
            sw = (Switch) getParentView(parentViewId).findViewById(R.id.sw_tracker_notify);
        }
        return sw;
    }

    /**
     * Searches within the root view that was passed to AQuery in onViewCreated.
     */
    private View getParentView(int parentViewId) {
        return mAQuery.id(parentViewId).getView();
    }

    /**
     * Stepstone's stepper treats a non-null VerificationError as a failed check, so the stepper
     * does not move on from this call. Advancing happens in saveTrackersCallback through
     * mGoNextStepListener once the server reports success. A failed range check in saveTrackers
     * leaves the page where it is.
     */
    @Override
    public VerificationError verifyStep() {
        saveTrackers();
        return new VerificationError("");
    }

    /**
     * Checks seven min/max pairs in a fixed order and returns at the first failing pair, after a
     * toast, without sending anything. After that it updates the singleton's tracker objects and
     * adds one JSON object per tracker, in the order blood pressure, weight, glucose, heart rate,
     * respiratory rate, body temperature.
     */
    private void saveTrackers() {
        // Appending "" turns the Editable into a String. An empty field yields "", which
        // isMinMaxValueValid lets through.
        String min_systolic = edtMinSystolic.getText() + "";
        String max_systolic = edtMaxSystolic.getText() + "";
        // Max is passed first to match the parameter order of isMinMaxValueValid. For example, min
        // "140" and max "90" give 90 < 140, so the check fails and the method returns here.
        if (!isMinMaxValueValid(max_systolic, min_systolic)) {
            ToastUtil.getInstance().showLongToastMsg(getActivity(), "Systolic max value should be less than min value");
            return;
        }

        String min_diastolic = edtMinDiastolic.getText() + "";
        String max_diastolic = edtMaxDiastolic.getText() + "";
        if (!isMinMaxValueValid(max_diastolic, min_diastolic)) {
            ToastUtil.getInstance().showLongToastMsg(getActivity(), "Diastolic max value should be less than min value");
            return;
        }

        String min_weight = edtMinWeight.getText() + "";
        String max_weight = edtMaxWeight.getText() + "";
        if (!isMinMaxValueValid(max_weight, min_weight)) {
            ToastUtil.getInstance().showLongToastMsg(getActivity(), "Weight max value should be less than min value");
            return;
        }

        String min_glucose = edtMinGlucose.getText() + "";
        String max_glucose = edtMaxGlucose.getText() + "";
        if (!isMinMaxValueValid(max_glucose, min_glucose)) {
            ToastUtil.getInstance().showLongToastMsg(getActivity(), "Glucose max value should be less than min value");
            return;
        }

        String min_heart_rate = edtMinHeartRate.getText() + "";
        String max_heart_rate = edtMaxHeartRate.getText() + "";
        if (!isMinMaxValueValid(max_heart_rate, min_heart_rate)) {
            ToastUtil.getInstance().showLongToastMsg(getActivity(), "Heart Rate max value should be less than min value");
            return;
        }

        String min_respiratory_rate = edtMinRespRate.getText() + "";
        String max_respiratory_rate = edtMaxRespRate.getText() + "";
        if (!isMinMaxValueValid(max_respiratory_rate, min_respiratory_rate)) {
            ToastUtil.getInstance().showLongToastMsg(getActivity(), "Respiratory Rate max value should be less than min value");
            return;
        }

        String min_temperature = edtMinTemperature.getText() + "";
        String max_temperature = edtMaxTemperature.getText() + "";
        if (!isMinMaxValueValid(max_temperature, min_temperature)) {
            ToastUtil.getInstance().showLongToastMsg(getActivity(), "Temperature max value should be less than min value");
            return;
        }


        JSONArray thresholds = new JSONArray();

        // Reads the same singleton that getTrackersCallback filled, so the tracker objects edited
        // below are the ones that were loaded and displayed.
        RPMTrackerModel.TrackerData bpData = RPMTrackerModel.getInstance().getTrackDataByName(TrackerUtil.TrackerNames.BLOOD_PRESSURE);
        // Encodes the switch the same way checkNotify decodes it: checked is "1", unchecked is
        // "0".
        bpData.notify = swBP.isChecked() ? "1" : "0";
        // Assigning here changes the threshold objects held by RPMTrackerModel itself. Later reads
        // of the model see the entered values whatever the server answers.
        for (RPMTrackerModel.Threshold threshold : bpData.thresholds) {
            if (threshold != null) {
                if (threshold.title.equalsIgnoreCase("systolic")) {
                    threshold.min = min_systolic;
                    threshold.max = max_systolic;
                } else if (threshold.title.equalsIgnoreCase("diastolic")) {
                    threshold.min = min_diastolic;
                    threshold.max = max_diastolic;
                }
            }
        }
        // getTrackerObj serializes the tracker after its notify flag and thresholds have been
        // updated above.
        thresholds.put(getTrackerObj(bpData));


        RPMTrackerModel.TrackerData weightData = RPMTrackerModel.getInstance().getTrackDataByName(TrackerUtil.TrackerNames.WEIGHT);
        weightData.notify = swWeight.isChecked() ? "1" : "0";
        for (RPMTrackerModel.Threshold threshold : weightData.thresholds) {
            if (threshold != null) {
                if (threshold.title.equalsIgnoreCase("weight")) {
                    threshold.min = min_weight;
                    threshold.max = max_weight;
                }
            }
        }

        thresholds.put(getTrackerObj(weightData));

        RPMTrackerModel.TrackerData glucoseData = RPMTrackerModel.getInstance().getTrackDataByName(TrackerUtil.TrackerNames.GLUCOSE);
        glucoseData.notify = swGlucose.isChecked() ? "1" : "0";
        for (RPMTrackerModel.Threshold threshold : glucoseData.thresholds) {
            if (threshold != null) {
                if (threshold.title.equalsIgnoreCase("glucose")) {
                    threshold.min = min_glucose;
                    threshold.max = max_glucose;
                }
            }
        }

        thresholds.put(getTrackerObj(glucoseData));

        RPMTrackerModel.TrackerData heartRateData = RPMTrackerModel.getInstance().getTrackDataByName(TrackerUtil.TrackerNames.HEART_RATE);
        heartRateData.notify = swHeartRate.isChecked() ? "1" : "0";
        for (RPMTrackerModel.Threshold threshold : heartRateData.thresholds) {
            if (threshold != null) {
                if (threshold.title.equalsIgnoreCase("Heart Rate")) {
                    threshold.min = min_heart_rate;
                    threshold.max = max_heart_rate;
                }
            }
        }

        thresholds.put(getTrackerObj(heartRateData));

        RPMTrackerModel.TrackerData respRateData = RPMTrackerModel.getInstance().getTrackDataByName(TrackerUtil.TrackerNames.RESPIRATORY_RATE);
        respRateData.notify = swResp.isChecked() ? "1" : "0";
        for (RPMTrackerModel.Threshold threshold : respRateData.thresholds) {
            if (threshold != null) {
                if (threshold.title.equalsIgnoreCase("respiratory_rate")) {
                    threshold.min = min_respiratory_rate;
                    threshold.max = max_respiratory_rate;
                }
            }
        }

        thresholds.put(getTrackerObj(respRateData));

        RPMTrackerModel.TrackerData temperatureData = RPMTrackerModel.getInstance().getTrackDataByName(TrackerUtil.TrackerNames.BODY_TEMPERATURE);
        temperatureData.notify = swBodyTemp.isChecked() ? "1" : "0";
        for (RPMTrackerModel.Threshold threshold : temperatureData.thresholds) {
            if (threshold != null) {
                if (threshold.title.equalsIgnoreCase("body temperature")) {
                    threshold.min = min_temperature;
                    threshold.max = max_temperature;
                }
            }
        }

        thresholds.put(getTrackerObj(temperatureData));

        // pid comes from the patient captured in onCreate. thresholds is the whole six-element
        // array sent as one JSON string.
        HashMap<String, String> params = new HashMap<>();
        params.put("pid", mSelectedPatient.pid);
        params.put("thresholds", thresholds.toString());
        // Sends the patient's rpmEncounter only when opened from the top menu and the value passes
        // TextUtils.isValidValues. The wizard flow always sends an empty string.
        params.put("encounter_id",
                (mNavigationDirections == NavigationDirections.THRESHOLD_FROM_TOP_MENU
                        && TextUtils.isValidValues(mSelectedPatient.rpmEncounter)) ? mSelectedPatient.rpmEncounter : "");

        // CallBack receives the handler's name as a string, so saveTrackersCallback must keep
        // exactly that name.
        mRpmTrackerService.saveTrackers(params, new CallBack(this, "saveTrackersCallback"), true);
    }

    /**
     * Shows the general message whatever the outcome. Navigation happens only on code "0": from
     * the top menu it pops back, and in the wizard it asks for the step after the current one. For
     * example, from position 2 it requests step 3. If the listener or the stepper layout is null,
     * nothing moves.
     */
    public void saveTrackersCallback(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);

        ToastUtil.getInstance().showToastMsg(getActivity(), Constants.getGeneralMsg());

        if (Constants.getGeneralCode().equalsIgnoreCase("0")) {
            if (mNavigationDirections == NavigationDirections.THRESHOLD_FROM_TOP_MENU) {
                popupBack();
            } else {
                if (mGoNextStepListener != null) {
                    if (EnrollmentWizardPagerFragment.getStepperLayout() != null) {
                        int nextStep = EnrollmentWizardPagerFragment.getStepperLayout().getCurrentStepPosition() + 1;
                        mGoNextStepListener.goNextStep(nextStep);
                    }
                }
            }
        }
    }

    /**
     * Returns false only when both values pass TextUtils.isValidValues and max is smaller than
     * min. Equal values, or one empty side, count as valid. For example, max "5.5" and min "6"
     * give false, while max "6" and min "6" give true. Text that is not a number makes
     * Float.valueOf throw NumberFormatException.
     */
    private boolean isMinMaxValueValid(String maxValue, String minValue) {
        if (TextUtils.isValidValues(maxValue) && TextUtils.isValidValues(minValue)) {
            if (Float.valueOf(maxValue) < Float.valueOf(minValue)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns null for a null tracker. Otherwise it copies the tracker's fields into a JSON
     * object. Frequency is passed through unchanged from the loaded data, since this screen does
     * not edit it. The "frequency" key is added only when the tracker has one, and "threshold"
     * only when the list passes ListUtil.isValidArrayList.
     */
    private JSONObject getTrackerObj(RPMTrackerModel.TrackerData trackerData) {
        if (trackerData == null) {
            return null;
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("tracker_id", trackerData.trackerId);
            obj.put("name", trackerData.name);
            obj.put("description", trackerData.description);
            obj.put("for_rpm", trackerData.forRpm);
            obj.put("is_deleted", trackerData.isDeleted);
            obj.put("created", trackerData.created);
            obj.put("pid", trackerData.pid);
            obj.put("encounter", trackerData.encounter);
            obj.put("notify", trackerData.notify);

            if (trackerData.frequency != null) {
                JSONObject freqObj = new JSONObject();
                freqObj.put("time", trackerData.frequency.time);
                freqObj.put("type", trackerData.frequency.type);
                obj.put("frequency", freqObj);
            }

            if (ListUtil.isValidArrayList(trackerData.thresholds)) {
                JSONArray thArray = new JSONArray();
                // Each threshold becomes an object with min, max, title and unit. min and max hold
                // the strings entered in saveTrackers, not parsed numbers.
                for (RPMTrackerModel.Threshold threshold : trackerData.thresholds) {
                    JSONObject thObj = new JSONObject();
                    thObj.put("min", threshold.min);
                    thObj.put("max", threshold.max);
                    thObj.put("title", threshold.title);
                    thObj.put("unit", threshold.unit);

                    thArray.put(thObj);
                }

                obj.put("threshold", thArray);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        return obj;
    }
}
