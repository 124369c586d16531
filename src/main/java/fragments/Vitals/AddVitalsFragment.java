/*
 * Collects one set of patient vitals on a form, computes BMI live from height and weight, and
 * posts the readings through VitalsService. newInstance stores the care-stream flag and navigation
 * direction in the arguments, onCreate reads them, and onViewCreated binds the fields, unit labels
 * and buttons. Editing height or weight, or changing their unit, reruns calculateBMIFactor using
 * the heightUnit and weightUnit fields. Save either closes the screen in the provider-note flow or
 * validates, builds a JSON body and sends it, with saveVitalCallBack deciding where to navigate
 * when the server answers.
 */
package fragments.Vitals;

import activities.BaseActivity;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.CareStream.CareStreamListFragment;
import fragments.Vitals.services.VitalsService;
import fragments.encounter.EncounterUtil;

import java.util.Arrays;
import java.util.List;

import listener.inputField.InputTextWatcher;

import models.GeneralModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.Logger;
import util.utilities.NuanceUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;

public class AddVitalsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Argument key written by newInstance and read back in onCreate.
     */
    private static final String KEY_CARE_STREAM = "isFromCareStream";
    /**
     * Choices for the temperature-method popup. Each entry's index becomes its menu item id, and
     * the chosen title is later sent as the "Temp Method" value.
     */
    private String[] mTempLocList = {"Oral", "Tympanic Membrane", "Rectal", "Axillary", "Temporal Artery"};

    private EditText etSystolic;
    private EditText etDiastolic;
    private EditText etWeight;
    private EditText etHeight;
    private EditText etTemperature;
    private EditText etPulse;
    private EditText etRespRate;
    private EditText etBMI;
    private EditText etNote;
    private EditText etWaist;
    private EditText etHeadCirc;
    private EditText etOxySaturation;
    private TextView mVitalTempLocationButton;
    /**
     * Titles sent with each vital. savePatientVitals reads them by fixed index, so reordering this
     * array changes which title each value is sent under.
     */
    private String[] mPostKeys;

    private TextView mTempUnitTv;
    private TextView mHeightUnitTv;
    private TextView mWeightUnitTv;
    private TextView mWaistUnitTv;
    private TextView mHeadCirUnitTv;

    private static class SLUG {
        static String TEMPERATURE = "temperature";
    }

    //API Services
    private VitalsService vitalsService;
    /**
     * Units used only by the BMI calculation. They change only when the user picks from the height
     * or weight unit popup. Saving reads the units from the label text instead.
     */
    private String heightUnit = "cm";
    private String weightUnit = "lbs";
    private boolean isFromCareStream;
    private final List<String> slugs = Arrays.asList(new String[]{"height", "body_weight", "temperature", "heart_beat",
            "respiration", "waist", "oxygen_saturation", "note", "systolic", "diastolic"});

    public AddVitalsFragment() {
        // The indexes used in savePatientVitals are 0 to 7 and 10 to 12.
        mPostKeys = new String[]{"Systolic", "Diastolic", "Weight", "Height", "Temperature", "Temp Method", "Pulse", "Respiration", "BMI", "BMI Status", "Waist Circ", "Head Circ", "Oxygen Saturation", ""};
    }

    /**
     * The two values go into the arguments bundle so onCreate can read them back.
     */
    public static AddVitalsFragment newInstance(boolean isFromCareStream, String navigationDirectionString) {
        AddVitalsFragment fragment = new AddVitalsFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_CARE_STREAM, isFromCareStream);
        args.putString("direction_key", navigationDirectionString);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The patient is captured once here and used later for the pid, the encounter id and the
        // care-stream screen.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        isFromCareStream = getArguments().getBoolean(KEY_CARE_STREAM);
        vitalsService = new VitalsService(getActivity());
        if (getArguments() != null) {
            mNavigationDirection = getArguments().getString("direction_key");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.activity_feed_add_vitals, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        // Order matters: the fields and unit labels must be bound before the listeners below use
        // them, or the setOnClickListener calls would fail on null views.
        initUIControls();
        initUnitControls();
        mAQuery.id(R.id.btnCancel).clicked(v -> {
            // close current screen only
            onCustomBackPress();
        });

        // In the provider-note flow the save button is relabeled "Done". Its handler then calls
        // transformDataIntoModel and closes the screen without calling the vitals service.
        if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
            mAQuery.id(R.id.btnSave).text("Done");
        }
        mAQuery.id(R.id.btnSave).clicked(v -> {
            if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
                transformDataIntoModel();
                onCustomBackPress();
            } else {
                savePatientVitals();
            }
        });
        // This sets mVitalTempLocationButton, which savePatientVitals reads, and fills the time
        // button with the current date and time.
        initFormFields();
        mAQuery.id(R.id.vitalTimeButton).clicked(v -> {
            // Both the time and the date picker are opened for the same button. Its text is what
            // savePatientVitals later parses as "MM/dd/yyyy HH:mm".
            DateTimePickerUtil.getInstance().showTimePickerDialog(getActivity(), v, false, false);
            DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), v, false, true);
        });
        mAQuery.id(R.id.vitalTempLocationButton).clicked(v -> {
            // The menu is rebuilt on each click from mTempLocList. The selected title replaces the
            // button text, which the temperature check and the payload use.
            PopupMenu popupMenu = new PopupMenu(getActivity(), v);
            int i = 0;
            for (String s : mTempLocList) {
                popupMenu.getMenu().add(0, i, 0, s);
                i++;
            }
            popupMenu.show();
            popupMenu.setOnMenuItemClickListener(item -> {
                mAQuery.id(R.id.vitalTempLocationButton).text(item.getTitle());
                return false;
            });
        });
        // All five unit labels share onClick, which routes each one to its popup by view id.
        mTempUnitTv.setOnClickListener(this);
        mHeightUnitTv.setOnClickListener(this);
        mWeightUnitTv.setOnClickListener(this);
        mWaistUnitTv.setOnClickListener(this);
        mHeadCirUnitTv.setOnClickListener(this);
    }

    private void initUnitControls() {
        mWeightUnitTv = mAQuery.id(R.id.tvWeightUnit).getTextView();
        mHeightUnitTv = mAQuery.id(R.id.tvHeightUnit).getTextView();
        mTempUnitTv = mAQuery.id(R.id.tvTempUnit).getTextView();
        mWaistUnitTv = mAQuery.id(R.id.tvWaistUnit).getTextView();
        mHeadCirUnitTv = mAQuery.id(R.id.tvHeadCircUnit).getTextView();
    }

    private void setUnitValues(TextView unitTv, String unit) {
        if (TextUtils.isValidValues(unit)) {
            if (unit.equalsIgnoreCase("lb")) {
                unit = "lbs";
            }
            if (unit.equalsIgnoreCase("inch")) {
                unit = "in";
            }
            unitTv.setText(unit);
        }
    }

    @Override
    public void onDestroyView() {
        // Releases the speech helper and hides the title text set in onStart before the view goes
        // away.
        NuanceUtil.getInstance().close();
        hideTitleBarBelowTv();
        super.onDestroyView();
    }

    private void initUIControls() {
        etSystolic = Util.getNumberFloatingInput(mAQuery, "Systolic", R.id.vitalsystolicEditText, 3, false);
        etDiastolic = Util.getNumberFloatingInput(mAQuery, "Diastolic", R.id.vitaldialosticEditText, 3, false);
        etTemperature = Util.getDecimalNumberFloatingInput(mAQuery, "Temperature", R.id.vitaltempEditText, 5, false);
        etRespRate = Util.getDecimalNumberFloatingInput(mAQuery, "Resp. Rate", R.id.vitalRespRateEditText, 5, false);
        etPulse = Util.getNumberFloatingInput(mAQuery, "Pulse", R.id.vitalPulseEditText, 3, false);
        etHeight = Util.getDecimalNumberFloatingInput(mAQuery, "Height", R.id.vitalheightEditText, 5, false);
        etWeight = Util.getDecimalNumberFloatingInput(mAQuery, "Weight", R.id.vitalweightEditText, 5, false);
        etWaist = Util.getDecimalNumberFloatingInput(mAQuery, "Waist", R.id.vitalwaistEditText, 3, false);
        etHeadCirc = Util.getDecimalNumberFloatingInput(mAQuery, "Head Circ.", R.id.vitalheadcircEditText, 3, false);
        etOxySaturation = Util.getDecimalNumberFloatingInput(mAQuery, "Oxy. Saturation", R.id.vitaloxygensaturationEditText, 3, false);
        // BMI is filled only by calculateBMIFactor, so it must be assigned before the height and
        // weight watchers below can fire.
        etBMI = Util.getNumberFloatingInput(mAQuery, "BMI", R.id.vitalbmiEditText, 6, false);
        etBMI = Util.markDisableEditText(etBMI);
        etNote = Util.getFloatingLabelCommentInput(mAQuery, "", R.id.vitalNotesEditText, false);
        // Every change to height or weight recomputes BMI immediately, including when a field is
        // cleared, which blanks BMI.
        etHeight.addTextChangedListener(new InputTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                calculateBMIFactor();
            }
        });
        etWeight.addTextChangedListener(new InputTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                calculateBMIFactor();
            }
        });
    }

    /**
     * This method calculates the height in meter according to unit
     *
     * @return height in meter
     */
    private float getHeightInMeters(String height, String unit) {
        // Stays 0 for empty text or a unit other than "cm" or "in". getBMIValue treats 0 as no
        // value, so BMI stays blank. Example: 170 cm gives 1.70 m, and 67 in gives 67 × 0.0254 =
        // 1.7018 m.
        float meter = 0;

        if (!height.isEmpty()) {
            float floatHeight = Util.getFloatValue(height);

            if (!unit.isEmpty()) {
                Logger.log("getHeightInMeters :: " + unit);
                if (unit.equalsIgnoreCase("cm")) {
                    meter = floatHeight / 100;
                } else if (unit.equalsIgnoreCase("in")) {
                    meter = floatHeight * 0.0254f;
                }
            }
        }

        return meter;
    }

    /**
     * This method calculates the weight in kg according to unit
     *
     * @return weight in kg
     */
    private float getWeightInKg(String weight, String unit) {
        // Stays 0 for empty text or a unit other than "lbs" or "kg". Example: 154 lbs gives 154 /
        // 2.20462 ≈ 69.85 kg.
        float kgWeight = 0;

        if (!weight.isEmpty()) {
            float floatWeight = Util.getFloatValue(weight);

            if (!unit.isEmpty()) {
                Logger.log("getWeightInKg :: " + unit);
                if (unit.equalsIgnoreCase("lbs")) {
                    kgWeight = floatWeight / 2.20462f;
                } else if (unit.equalsIgnoreCase("kg")) {
                    kgWeight = floatWeight;
                }
            }
        }

        return kgWeight;
    }

    /**
     * Returns "" when either input is 0, which also avoids dividing by zero. Otherwise it returns
     * weight / height² to two decimals. Example: 69.85 kg and 1.70 m give 69.85 / 2.89 ≈ 24.17.
     */
    private String getBMIValue(float heightM, float weightKg) {
        String response1 = "";
        if (heightM != 0 && weightKg != 0) {
            float calculated = (weightKg) / (heightM * heightM);
            Logger.log("calculated::" + calculated);
            response1 = String.format("%.2f", calculated);
        }
        return response1;
    }

    /**
     * Converts both fields with the current heightUnit and weightUnit, then writes the result into
     * etBMI. If either field is empty, BMI is cleared instead.
     */
    private void calculateBMIFactor() {
        String height = etHeight.getText() + "";
        String weight = etWeight.getText() + "";

        String bmi = "";

        if (!height.isEmpty() && !weight.isEmpty()) {
            float heightMeter = getHeightInMeters(height, heightUnit);
            float weightKg = getWeightInKg(weight, weightUnit);

            bmi = getBMIValue(heightMeter, weightKg) + "";
            etBMI.setText(bmi);
        } else {
            bmi = "";
            etBMI.setText(bmi);
        }
    }

    @Override
    public void onClick(View view) {
        // Height, waist and head circumference share the cm/in popup. Only the height label feeds
        // back into the BMI units.
        switch (view.getId()) {

            case R.id.tvTempUnit:
                showTempUnitPopup(view);
                break;

            case R.id.tvHeightUnit:
                showMeasurementUnitPopup(view);
                break;
            case R.id.tvWeightUnit:
                showWeightUnitPopup(view);
                break;
            case R.id.tvWaistUnit:
                showMeasurementUnitPopup(view);
                break;
            case R.id.tvHeadCircUnit:
                showMeasurementUnitPopup(view);
                break;
            default:
                break;

        }
    }

    /**
     * Only changes the label text. The temperature unit is read from this label when saving and
     * has no effect on BMI.
     */
    private void showTempUnitPopup(View view) {
        TextView textView = (TextView) view;
        PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        popupMenu.getMenu().add(0, 1, 0, "F");
        popupMenu.getMenu().add(0, 2, 0, "C");
        popupMenu.setOnMenuItemClickListener(menuItem -> {
            textView.setText(menuItem.getTitle().toString());
            return true;
        });
        popupMenu.show();
    }

    private void showMeasurementUnitPopup(View view) {
        TextView textView = (TextView) view;
        PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        popupMenu.getMenu().add(0, 1, 0, "cm");
        popupMenu.getMenu().add(0, 2, 0, "in");
        popupMenu.setOnMenuItemClickListener(menuItem -> {
            String title = menuItem.getTitle().toString();
            textView.setText(title);
            // Only the height unit affects the BMI calculation
            if (view.getId() == R.id.tvHeightUnit) {
                heightUnit = title;
            }
            // Runs for waist and head circumference too. In those cases heightUnit is unchanged,
            // so the BMI result does not change.
            calculateBMIFactor();
            return true;
        });
        popupMenu.show();
    }



    private void showWeightUnitPopup(View view) {
        TextView textView = (TextView) view;
        PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        popupMenu.getMenu().add(0, 1, 0, "lbs");
        popupMenu.getMenu().add(0, 2, 0, "kg");
        popupMenu.setOnMenuItemClickListener(menuItem -> {
            String title = menuItem.getTitle().toString();
            textView.setText(title);
            // The label and weightUnit are updated together, so the saved unit and the BMI unit
            // match for weight.
            weightUnit = title;
            calculateBMIFactor();
            return true;
        });
        popupMenu.show();
    }


    @Override
    public void onStart() {
        super.onStart();
        setTitleBarBelowText("Add Vitals");

        // Voice input is turned off for every numeric field and kept only for the free-text note.
        disableSpeechViewNew(etHeight, etWeight, etSystolic, etDiastolic, etTemperature, etPulse, etRespRate, etWaist, etHeadCirc, etOxySaturation, etBMI);
        enableSpeechViewDelay(etNote);
    }

    /**
     * Checks run in order and stop at the first failure: at least one filled field, then both or
     * neither blood pressure value, then both or neither temperature and method, then a valid
     * time.
     */
    private void savePatientVitals() {
        if (isAllFormEmpty()) {
            showToast("Please enter at least one vital.");
            return;
        }

        // isFieldsNotEmpty returns true when only one of the pair is filled. That is the rejected
        // case here.
        if (isFieldsNotEmpty(etSystolic.getText().toString(), etDiastolic.getText().toString())) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Please fill both Systolic & Diastolic");
            return;
        }
        if (isFieldsNotEmpty(etTemperature.getText().toString(), mVitalTempLocationButton.getText() + "")) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Please fill both Temperature & It's Method");
            return;
        }

        // Converts the displayed "MM/dd/yyyy HH:mm" text to the "yyyy-MM-dd HH:mm" form sent as
        // effective_datetime.
        String date = DateTimeUtil.getFormattedDate("MM/dd/yyyy HH:mm", "yyyy-MM-dd HH:mm",
                mAQuery.id(R.id.vitalTimeButton).getText().toString())
                + "";

        if (TextUtils.isValidValues(date)) {
            // Every vital is added to the array whether or not its field was filled, so empty
            // fields are sent with an empty value.
            JSONArray bodyArray = new JSONArray();
            JSONObject bodyParam = new JSONObject();
            try {
                JSONObject jSystolic = new JSONObject();
                jSystolic.put("title", mPostKeys[0]);
                jSystolic.put("value", etSystolic.getText().toString());
                jSystolic.put("unit", "mmHg");
                bodyArray.put(jSystolic);

                JSONObject jDiastolic = new JSONObject();
                jDiastolic.put("title", mPostKeys[1]);
                jDiastolic.put("value", etDiastolic.getText().toString());
                jDiastolic.put("unit", "mmHg");
                bodyArray.put(jDiastolic);

                JSONObject jWeight = new JSONObject();
                jWeight.put("title", mPostKeys[2]);
                jWeight.put("value", etWeight.getText().toString());
                // Units for weight, height, temperature, waist and head circumference come from
                // the visible label text at save time.
                jWeight.put("unit", mAQuery.id(R.id.tvWeightUnit).getText());
                bodyArray.put(jWeight);

                JSONObject jHeight = new JSONObject();
                jHeight.put("title", mPostKeys[3]);
                jHeight.put("value", etHeight.getText().toString());
                jHeight.put("unit", mAQuery.id(R.id.tvHeightUnit).getText());
                bodyArray.put(jHeight);


                JSONObject jTemperature = new JSONObject();
                jTemperature.put("title", mPostKeys[4]);
                jTemperature.put("value", etTemperature.getText().toString());
                jTemperature.put("unit", mAQuery.id(R.id.tvTempUnit).getText());
                bodyArray.put(jTemperature);

                JSONObject jTempUnit = new JSONObject();
                jTempUnit.put("title", mPostKeys[5]);
                jTempUnit.put("value", mVitalTempLocationButton.getText() + "");
                jTempUnit.put("unit", mAQuery.id(R.id.tvTempUnit).getText());
                bodyArray.put(jTempUnit);

                JSONObject jPulse = new JSONObject();
                jPulse.put("title", mPostKeys[6]);
                jPulse.put("value", etPulse.getText().toString());
                jPulse.put("unit", "bmp");
                bodyArray.put(jPulse);

                JSONObject jRespRate = new JSONObject();
                jRespRate.put("title", mPostKeys[7]);
                jRespRate.put("value", etRespRate.getText().toString());
                jRespRate.put("unit", "bmp");
                bodyArray.put(jRespRate);

                //Waist Circ
                JSONObject jWaistCirc = new JSONObject();
                jWaistCirc.put("title", mPostKeys[10]);
                jWaistCirc.put("value", etWaist.getText().toString());
                jWaistCirc.put("unit", mAQuery.id(R.id.tvWaistUnit).getText());
                bodyArray.put(jWaistCirc);

                //Head Circ
                JSONObject jHeadCirc = new JSONObject();
                jHeadCirc.put("title", mPostKeys[11]);
                jHeadCirc.put("value", etHeadCirc.getText().toString());
                jHeadCirc.put("unit", mAQuery.id(R.id.tvHeadCircUnit).getText());
                bodyArray.put(jHeadCirc);

                //OXY Saturation
                JSONObject jOxySaturation = new JSONObject();
                jOxySaturation.put("title", mPostKeys[12]);
                jOxySaturation.put("value", etOxySaturation.getText().toString());
                jOxySaturation.put("unit", "%");
                bodyArray.put(jOxySaturation);

                bodyParam.put("effective_datetime", date);
                bodyParam.put("pid", mSelectedPatient.pid);
                // The encounter is taken from the patient's last CCM encounter, except when opened from the patient pager.
                if (TextUtils.isValidValues(mNavigationDirection) && !mNavigationDirection.equalsIgnoreCase("direction_patient_pager")) {
                    bodyParam.put("encounter", mSelectedPatient.getLastCcmEncounterId());
                }
                bodyParam.put("vitals", bodyArray);
                bodyParam.put("token", AppData.getUserToken());
                bodyParam.put("patient_instructions", "" + etNote.getText().toString());//  User entered text will be placed here.
            } catch (JSONException e) {
                Logger.logException(e);
            }
            // The callback is given this method's name as a string, so renaming saveVitalCallBack
            // also requires changing that string.
            vitalsService.addPatientVitals(bodyParam, true, new CallBack(this, "saveVitalCallBack"));
        } else {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Please fill the time first");
        }
    }

    /**
     * A response code of "0" counts as success. The server message is shown in both cases. On
     * success, a care-stream caller is replaced with a fresh care-stream list for the same
     * patient, and any other caller just goes back.
     */
    public void saveVitalCallBack(Object caller, Object response) {
        GeneralModel.getInstance().setList((GeneralModel) response);
        if (GeneralModel.getInstance().response.code.equalsIgnoreCase("0")) {
            ToastUtil.getInstance().showToastMsg(getActivity(), GeneralModel.getInstance().response.message);
            if (isFromCareStream) {
                BaseActivity.replaceFragmentByTag(getActivity(), CareStreamListFragment.newInstance(mSelectedPatient, false, ""));

            } else {
                onCustomBackPress();
            }
        } else {
            ToastUtil.getInstance().showToastMsg(getActivity(),
                    GeneralModel.getInstance().response.message);
        }
        Logger.log("saveVitalCallBack: " + GeneralModel.getInstance().response.toString());
    }

    private void initFormFields() {
        mVitalTempLocationButton = mAQuery.id(R.id.vitalTempLocationButton).getTextView();
        // Prefills the time so a user who never opens the pickers still passes the time check.
        mAQuery.id(R.id.vitalTimeButton).text(DateTimeUtil.getCurrentDateTime(false));
    }

    /**
     * Compares a pair of values. Exactly one filled gives true, and both filled gives false. Both
     * empty matches no branch and also gives false, so an untouched pair passes validation.
     */
    private boolean isFieldsNotEmpty(String systolic, String diastolic) {
        boolean isEmptyCheckPass = false;
        if (systolic == null && diastolic == null) {
            isEmptyCheckPass = true;
        } else if (systolic.isEmpty() && !diastolic.isEmpty()) {
            isEmptyCheckPass = true;
        } else if (!systolic.isEmpty() && diastolic.isEmpty()) {
            // when some text is there into systolic but diastolic is still empty.
            isEmptyCheckPass = true;
        } else if (!systolic.isEmpty() && !diastolic.isEmpty()) {
            isEmptyCheckPass = false;
        }
        return isEmptyCheckPass;
    }

    private boolean isAllFormEmpty() {
        boolean isAllFieldsEmpty = true;
        // BMI counts here as well, but it only has text when both height and weight produce a
        // nonzero result.
        EditText[] allEditText = {etHeight, etWeight, etSystolic, etDiastolic, etTemperature, etPulse, etRespRate, etWaist, etHeadCirc, etOxySaturation, etBMI, etNote};
        for (int i = 0; i < allEditText.length; i++) {
            if (TextUtils.isValidEditTextString(allEditText[i])) {
                isAllFieldsEmpty = false;
                break;
            }
        }
        return isAllFieldsEmpty;
    }

    private String mNavigationDirection;

    @Override
    public void showHideKeyboard(boolean isKeyboardVisible) {
        if (isKeyboardVisible) {
            mAQuery.id(R.id.llBottomButtons).gone();
        } else {
            mAQuery.id(R.id.llBottomButtons).visible();
        }
    }

    private void transformDataIntoModel() {
    }

}
