/*
 * Collects one office-test visit for the selected patient and posts it as a single JSON request.
 * The visit covers weight, height, waist, blood pressure with position and cuff details, vision,
 * A1C, the timed up-and-go test and two whisper attempts. Edits to weight or height, unit picks
 * and the standard/metric radio choice all lead to calculateBmiBsa, which fills the read-only BMI
 * and BSA fields using inch-and-pound formulas. On pause, field text and unit labels are copied
 * into the AddOfficeTestDataModel singleton, and on resume they are written back, so entries
 * survive the fragment leaving the foreground. Saving runs the empty, blood-pressure and whisper
 * checks, asks for confirmation, builds the payload and sends it; the callback pops the screen
 * only when the response code is "0".
 */
package fragments.AWV.officeTests;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.AWV.officeTests.models.AddOfficeTestDataModel;
import fragments.AWV.officeTests.models.WeightBMIModel;
import fragments.AWV.services.OfficeTestService;
import fragments.CCM.CCMWizardBaseFragment;
import fragments.Vitals.models.VitalMetaItemObject;
import fragments.Vitals.models.VitalsMetaModel;

import interfaces.DialogOptionCallBack;

import java.text.DecimalFormat;
import java.util.ArrayList;

import listener.inputField.InputTextWatcher;

import models.GeneralModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.NuanceUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerItemClickListener;
import util.utilities.spinnerUtil.SpinnerUtil;

/**
 * Relies on the base fragment for mAQuery, mSelectedPatient, popupBack and the speech and
 * title-bar helpers, none of which are declared here.
 */
public class AddOfficeTestFragment extends CCMWizardBaseFragment implements View.OnClickListener {
	/**
	 * Shown when either whisper attempt parses to a number above 3.
	 */
	private static final String WHISPER_VALUE_ERROR_MSG = "Whisper test value should be between 0 to 3";
	private EditText mWeightEt, mHeightEt, mWaistEt;
	private EditText mRightEyeVision1, mRightEyeVision2, mLeftEyeVision1, mLeftEyeVision2;
	private EditText mBMIEtU, mBSAEtU, mBpSystolicEtU, mBpDiastolicU, mHeightFeet;
	private EditText mA1cEtU, mTimeToUpAndGoEtU, mWhisperAttempt1EtU, mWhisperAttempt2EtU;
	private EditText mTimeToUpAndGoCommentsEt;
	private MaterialSpinner mPositionSpinner, mCuffLocationSpinner, mCuffSizeSpinner;
	/**
	 * Unit choices offered by showUnitPopup; the array order becomes the menu order and the item
	 * ids 0..n-1.
	 */
	private String[] HEIGHT_UNIT = {"cm", "in"};
	private String[] WAIST_UNIT = {"in", "cm"};
	private String[] WEIGHT_UNIT = {"lbs", "kg"};
	/**
	 * Titles for the vitals entries in the request; saveOfficeTest uses indexes 0 to 4.
	 */
	private String[] POST_KEYS = {"Systolic", "Diastolic", "Weight", "Height", "Waist", "BMI"};
	private RadioGroup radGroupBMIMethod;
	/**
	 * STANDARD means feet plus inches and pounds, METRIC means centimetres and kilograms.
	 */
	private int STANDARD = 1;
	private int METRIC = 2;
	/**
	 * Starts as STANDARD and is changed only by checkedChangeListener; it decides whether the feet
	 * field is added to height in saveOfficeTest and calculateBmiBsa.
	 */
	private int SELECTED_BMI_METHOD = STANDARD;
	private OfficeTestService mOfficeTestService;

	public static AddOfficeTestFragment newInstance() {
		AddOfficeTestFragment fragment = new AddOfficeTestFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The patient is captured once at creation; saveOfficeTest later reads pid and
		// awvEncounterId from it.
		this.mSelectedPatient = AppData.getInstance().getSelectedPatient();
		this.mOfficeTestService = new OfficeTestService(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs after onViewCreated, so the views exist; setting the weight and height text fires
		// bmiBSACalculateWatcher, so BMI and BSA are recomputed as a side effect of restoring.
		populateDataFromModel();
	}

	@Override
	public void onStart() {
		super.onStart();
		setTitleBarBelowText("Add Office Test");
		// Speech input is turned off for every numeric field and spinner; the next line leaves it
		// on only for the free-text TUG notes.
		disableSpeechViewNew(mWeightEt, mHeightEt, mBMIEtU, mBSAEtU, mWaistEt, mBpSystolicEtU,
							 mBpDiastolicU, mRightEyeVision1,
							 mRightEyeVision2, mLeftEyeVision1, mLeftEyeVision2, mA1cEtU,
							 mWhisperAttempt1EtU, mWhisperAttempt2EtU, mPositionSpinner,
							 mCuffLocationSpinner, mCuffSizeSpinner, mTimeToUpAndGoEtU, mHeightFeet);
		enableSpeechViewDelay(mTimeToUpAndGoCommentsEt);
	}

	@Override
	public void onDestroy() {
		// Releases the shared speech helper before the title-bar text is hidden and the base class
		// tears down.
		NuanceUtil.getInstance().close();
		hideTitleBarBelowTv();
		clearVariables();
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_awv_add_office_tests, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// mAQuery must exist before initViews and initSpinners, because both look up their views
		// through it.
		mAQuery = new AQuery(getActivity(), view);
		initViews();
		initSpinners();
		((AQuery) mAQuery.id(R.id.btnSave)).clicked(view1 -> showSaveDialog());
		((AQuery) mAQuery.id(R.id.btnCancel)).clicked(view1 -> showCancelDialog());
	}

	/**
	 * Checks run in order: the whole form, then the blood-pressure pair, then the whisper range.
	 * The first failure shows a toast and stops before the confirmation dialog.
	 */
	private void showSaveDialog() {
		if (isAllFormEmpty()) {
			showToast("Please enter at least one test.");
			return;
		}
		String mBpSystolic = mBpSystolicEtU.getText().toString();
		String mBpDiastolic = mBpDiastolicU.getText().toString();
		// Trips when at least one blood-pressure field holds a value and either the pair is not
		// both valid or one value is not a positive number. Example: systolic "120" with diastolic
		// "" fails, while both empty skips the check.
		if (TextUtils.isAnyValidValues(mBpSystolic, mBpDiastolic) && (
				!TextUtils.isValidValues(mBpSystolic, mBpDiastolic) || (
						TextUtils.isNotPositiveDouble(mBpSystolic) || TextUtils.isNotPositiveDouble(
								mBpDiastolic)))) {
			showToast("Please fill both Systolic & Diastolic");
			return;
		}
		// A true result means a toast was already shown, so saving is abandoned.
		if (verifyWhisperTestValues()) {
			return;
		}
		// Only index 0, the confirm choice, leads to saveOfficeTest; any other index does nothing.
		DialogUtil.showConformationDialog(getActivity(), "Save", Constants.SAVE_MSG, i -> {
			if (i == 0) {
				saveOfficeTest();
			}
		});
	}

	/**
	 * Attempt 1 is checked before attempt 2, and the method returns at the first failure, so only
	 * one toast appears. Only the upper bound is checked: "4" fails, "3" passes, and empty fields
	 * are skipped.
	 */
	private boolean verifyWhisperTestValues() {
		String whisperAttempt1 = mWhisperAttempt1EtU.getText().toString();
		String whisperAttempt2 = mWhisperAttempt2EtU.getText().toString();
		if (TextUtils.isValidValues(whisperAttempt1) && TextUtils.getIntegerValue(whisperAttempt1) > 3) {
			showToast(WHISPER_VALUE_ERROR_MSG);
			return true;
		} else if (TextUtils.isValidValues(whisperAttempt2) && TextUtils.getIntegerValue(whisperAttempt2) > 3) {
			showToast(WHISPER_VALUE_ERROR_MSG);
			return true;
		}
		return false;
	}

	private void saveOfficeTest() {
		String weight = mWeightEt.getText().toString();
		String weightUnit = mAQuery.id(R.id.tvWeightUnit).getText().toString();
		String systolic = mBpSystolicEtU.getText().toString();
		String diastolic = mBpDiastolicU.getText().toString();
		String waist = mWaistEt.getText().toString();
		String waistUnit = mAQuery.id(R.id.tvWaistUnit).getText().toString();
		String position = "" + mPositionSpinner.getText().toString();
		String cuffLocation = "" + mCuffLocationSpinner.getText().toString();
		String cuffSize = "" + mCuffSizeSpinner.getText().toString();
		String rightVision1 = mRightEyeVision1.getText().toString();
		String rightVision2 = mRightEyeVision2.getText().toString();
		String leftVision1 = mLeftEyeVision1.getText().toString();
		String leftVision2 = mLeftEyeVision2.getText().toString();
		String a1c = mA1cEtU.getText().toString();
		String tugTest = mTimeToUpAndGoEtU.getText().toString();
		String tugNotes = mTimeToUpAndGoCommentsEt.getText().toString();
		String whisperAttempt1 = mWhisperAttempt1EtU.getText().toString();
		String whisperAttempt2 = mWhisperAttempt2EtU.getText().toString();


		// A lone "." in weight shows a toast and skips the whole request; an empty weight passes
		// and is sent as "".
		if (TextUtils.isValidValues(weight) && weight.equalsIgnoreCase("."))
			ToastUtil.getInstance().showToastMsg(getActivity(), "Please provide valid Weight");
		else {
			String heightInFeet = mHeightFeet.getText().toString();
			String heightInCM = mHeightEt.getText().toString();
			String heightUnit;
			// The same lone "." rule applies to the height field, but here the method returns
			// explicitly.
			if (TextUtils.isValidValues(heightInCM) && heightInCM.equalsIgnoreCase(
					".")) {
				ToastUtil.getInstance().showToastMsg(getActivity(), "Please provide valid Height");
				return;
			} else {
				// A field that is empty or "." contributes 0.0 rather than failing the parse.
				double finalHeightInCM = 0.0;
				if (TextUtils.isValidValues(heightInCM) && !heightInCM.equalsIgnoreCase(".")) {
					finalHeightInCM = Util.getDoubleValue(heightInCM);
				}
				double finalHeightInInches = 0;
				if (TextUtils.isValidValues(heightInFeet) && !heightInFeet.equalsIgnoreCase(".")) {
					// Feet become inches, so "5" gives 60.
					finalHeightInInches = Util.getDoubleValue(heightInFeet) * 12;
				}
				// In standard mode heightInCM actually holds total inches: 5 ft and 7 in gives
				// "67.0" with unit "in". In metric mode it holds the centimetre value, the unit
				// comes from tvHeightUnit, and the feet field is ignored.
				if (SELECTED_BMI_METHOD == STANDARD) {
					heightInCM = "" + (finalHeightInInches + finalHeightInCM);
					heightUnit = "in";
				} else {
					heightUnit = mAQuery.id(R.id.tvHeightUnit).getText().toString();
					heightInCM = "" + finalHeightInCM;
				}
			}
			// The payload has vitals as an array of title/value/unit objects and the other tests
			// under additional_tests, plus patient, encounter, timestamp and token.
			JSONArray vitalArray = new JSONArray();
			JSONObject mainObject = new JSONObject();
			try {
				// The same attachment object, holding position, cuff location and cuff size, is
				// put on both the systolic and the diastolic entries.
				JSONObject object = new JSONObject();
				object.put("position", position);
				object.put("cuff_location", cuffLocation);
				object.put("cuff_size", cuffSize);
				JSONObject systolicObj = new JSONObject();
				systolicObj.put("title", POST_KEYS[0]);
				systolicObj.put("value", systolic);
				systolicObj.put("unit", "mmHg");
				systolicObj.put("attachment", object);
				vitalArray.put(systolicObj);
				JSONObject diastolicObj = new JSONObject();
				diastolicObj.put("title", POST_KEYS[1]);
				diastolicObj.put("value", diastolic);
				diastolicObj.put("unit", "mmHg");
				diastolicObj.put("attachment", object);
				vitalArray.put(diastolicObj);
				JSONObject weightObj = new JSONObject();
				weightObj.put("title", POST_KEYS[2]);
				weightObj.put("value", weight);
				weightObj.put("unit", weightUnit);
				vitalArray.put(weightObj);
				JSONObject heightObj = new JSONObject();
				heightObj.put("title", POST_KEYS[3]);
				heightObj.put("value", heightInCM);
				heightObj.put("unit", heightUnit);
				vitalArray.put(heightObj);
				JSONObject waistObj = new JSONObject();
				waistObj.put("title", POST_KEYS[4]);
				waistObj.put("value", waist);
				waistObj.put("unit", waistUnit);
				vitalArray.put(waistObj);
				JSONObject additionalTests = new JSONObject();
				additionalTests.put("right_vision_1", rightVision1);
				additionalTests.put("right_vision_2", rightVision2);
				additionalTests.put("left_vision_1", leftVision1);
				additionalTests.put("left_vision_2", leftVision2);
				additionalTests.put("a1c", a1c);
				additionalTests.put("tug", tugTest);
				additionalTests.put("tug_notes", tugNotes);
				additionalTests.put("whisper_test_1", whisperAttempt1);
				additionalTests.put("whisper_test_2", whisperAttempt2);
				// The effective date is the device's current time in "yyyy-MM-dd HH:mm" form.
				mainObject.put("effective_date",
							   DateTimeUtil.getCurrentDateTimeWithFormat("yyyy-MM-dd HH:mm"));
				mainObject.put("additional_tests", additionalTests);
				mainObject.put("pid", mSelectedPatient.pid);
				mainObject.put("encounter", mSelectedPatient.awvEncounterId);
				mainObject.put("vitals", vitalArray);
				mainObject.put("token", AppData.getUserToken());


			} catch (JSONException e) {
				// A JSONException is only logged; the request below is still sent with whatever
				// keys were put before the failure.
				Logger.logException(e);
			}
			// The CallBack names its handler by string, so the string must keep matching
			// addOfficeTestCallBack.
			mOfficeTestService.addOfficeTests(mainObject, true,
											  new CallBack(this, "addOfficeTestCallBack"));
		}


	}

	/**
	 * Stores the response in the GeneralModel singleton, then reads code and message from it. Code
	 * "0" pops the screen, and the server message is toasted in every case, including failures.
	 */
	public void addOfficeTestCallBack(Object sender, Object response) {

		GeneralModel.getInstance().setList((GeneralModel) response);

		String code = "" + GeneralModel.getInstance().response.code;
		String message = "" + GeneralModel.getInstance().response.message;
		if (code.equalsIgnoreCase("0"))
			popupBack();
		ToastUtil.getInstance().showToastMsg(getActivity(), message);
	}


	private void showCancelDialog() {
		// Position 0 confirms the discard and pops back; any other choice keeps the form open.
		DialogUtil.showConformationDialog(getActivity(), "Cancel", DialogUtil.DISCARD_MSG,
										  new DialogOptionCallBack() {
											  @Override
											  public void passClickedPosition(int position) {
												  if (position == 0) {
													  popupBack();
												  }
											  }
										  });
	}

	@Override
	public void onCustomBackPress() {
		// The back key goes through the same discard confirmation instead of leaving at once.
		showCancelDialog();
	}

	private void initViews() {
		mWeightEt = Util.getDecimalNumberFloatingInput(mAQuery, "Weight", R.id.vitalweightEditText,
													   5, false);
		mHeightEt = Util.getDecimalNumberFloatingInput(mAQuery, "Height", R.id.vitalheightEditText, 5, false);
		mBMIEtU = Util.getDisabledFloatingInputWithUnit(mAQuery, "BMI", R.id.bmiEtULayout,
														"kg/m2", false);
		mBSAEtU = Util.getDisabledFloatingInputWithUnit(mAQuery, "BSA", R.id.bsaEtULayout,
														"m2", false);
		mBpSystolicEtU = Util.getNumberFloatingInputWithUnit(mAQuery, "Systolic",
															 R.id.bpSystolicEtULayout, 3, "mmHg",
															 false);
		mBpDiastolicU = Util.getNumberFloatingInputWithUnit(mAQuery, "Diastolic",
															R.id.bpDiastolicEtULayout, 3, "mmHg",
															false);
		mWaistEt = Util.getNumberFloatingInput(mAQuery, "Waist", R.id.vitalwaistEditText,
											   3, false);
		mRightEyeVision1 = Util.getNumberFloatingInput(mAQuery, "", R.id.rightEyeEtVal1, 2, false);
		mRightEyeVision2 = Util.getNumberFloatingInput(mAQuery, "", R.id.rightEyeEtVal2, 2, false);
		mLeftEyeVision1 = Util.getNumberFloatingInput(mAQuery, "", R.id.leftEyeEtVal1, 2, false);
		mLeftEyeVision2 = Util.getNumberFloatingInput(mAQuery, "", R.id.leftEyeEtVal2, 2, false);
		mA1cEtU = Util.getDecimalFloatingInputWithUnit(mAQuery, "A1C", R.id.a1cEtULayout, 4, "%",
													   false, null);
		mTimeToUpAndGoEtU = Util.getDecimalFloatingInputWithUnit(mAQuery, "TUG", R.id.timeToGoUpEtULayout, 5,
																 "Seconds", false, null);
		mWhisperAttempt1EtU = Util.getNumberFloatingInputWithUnit(mAQuery, "1st Attempt",
																  R.id.whisperAttempt1EtULayout, 1, "/ 3", false);
		mWhisperAttempt2EtU = Util.getNumberFloatingInputWithUnit(mAQuery, "2nd Attempt",
																  R.id.whisperAttempt2EtULayout, 1, "/ 3", false);
		mTimeToUpAndGoCommentsEt = Util.getFloatingLabelCommentInput(mAQuery, "TUG Notes",
																	 R.id.timeToUpAndGoComments, false);

		// The radio group is the only place SELECTED_BMI_METHOD changes.
		radGroupBMIMethod = (RadioGroup) mAQuery.id(R.id.bmiMethodRadioGroup).getView();
		radGroupBMIMethod.setOnCheckedChangeListener(checkedChangeListener);
		mHeightFeet = Util.getNumberFloatingInputWithUnit(mAQuery, "", R.id.heightInFeet, 5, "ft",
														  false);

		// Any edit to weight, height in inches or cm, or feet recomputes BMI and BSA.
		mWeightEt.addTextChangedListener(bmiBSACalculateWatcher);
		mHeightEt.addTextChangedListener(bmiBSACalculateWatcher);
		mHeightFeet.addTextChangedListener(bmiBSACalculateWatcher);

		Util.setGravityCenter(mRightEyeVision1);
		Util.setGravityCenter(mRightEyeVision2);
		Util.setGravityCenter(mLeftEyeVision1);
		Util.setGravityCenter(mLeftEyeVision2);

		((AQuery) mAQuery.id(R.id.tvWaistUnit)).clicked(this);
	}

	@Override
	public void onClick(View v) {
		// Each unit label opens a popup with the unit list that matches its field.
		switch (v.getId()) {
			case R.id.tvHeightUnit:
				showUnitPopup(v, POPUP_OPTIONS.HEIGHT);
				break;
			case R.id.tvWaistUnit:
				showUnitPopup(v, POPUP_OPTIONS.WAIST);
				break;
			case R.id.tvWeightUnit:
				showUnitPopup(v, POPUP_OPTIONS.WEIGHT);
				break;
		}
	}

	/**
	 * Switches the mode, shows or hides the feet field, resets the weight and height labels,
	 * converts the current entries and then recalculates.
	 */
	RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
			if (checkedId == R.id.radioStandardMethod) {
				SELECTED_BMI_METHOD = STANDARD;
				((AQuery) mAQuery.id(R.id.heightInFeet)).visible();
				((AQuery) mAQuery.id(R.id.tvWeightUnit)).text("lbs");
				((AQuery) mAQuery.id(R.id.tvHeightUnit)).text("in");
				// Runs after the labels change, so the watcher-triggered recalculations inside it
				// already see the new units.
				toggleBMIMethod(true);

			} else if (checkedId == R.id.radioMetricMethod) {
				SELECTED_BMI_METHOD = METRIC;
				((AQuery) mAQuery.id(R.id.heightInFeet)).gone();
				((AQuery) mAQuery.id(R.id.tvWeightUnit)).text("kg");
				((AQuery) mAQuery.id(R.id.tvHeightUnit)).text("cm");
				toggleBMIMethod(false);
			}
			// A final recalculation catches the case where the conversion wrote nothing, for
			// example empty fields.
			calculateBmiBsa();
		}
	};

	/**
	 * User can toggle the method for the bmi via radiogroup and then the locally saved values to be updated here
	 */
	private void toggleBMIMethod(boolean isStandardMethod) {
		// If WeightBMIModel does not report valid data, it is filled from the current field text;
		// the stored values are then written back into the fields. Once the model reports valid
		// data, the fields are not re-read. A field is set only when its value is above zero, so
		// blank entries stay blank.
		String strHeightInch = mHeightEt.getText().toString();
		String strHeightFeet = mHeightFeet.getText().toString();
		String strWeightLbs = mWeightEt.getText().toString();
		double heightInInches = 0.0;
		DecimalFormat df = new DecimalFormat("#.00");
		if (isStandardMethod) {
			if (!WeightBMIModel.getInstance().isValidData()) {
				if (TextUtils.isValidValues(strHeightInch) && !strHeightInch.equalsIgnoreCase(".")) {
					heightInInches = Util.getDoubleValue(strHeightInch);
				}
				// The cm value times 0.393701 gives inches: 170 cm gives 66.93 in, which splits
				// into 5 ft, and 66.93 % 12 = 6.93 rounds to 7 in.
				double heightInCentimeter = convertHeightCentimeterToInches(heightInInches);
				if (heightInCentimeter > 0.0) {
					WeightBMIModel.getInstance().heightInCM = heightInInches;
					WeightBMIModel.getInstance().heightInFeet = ((int) heightInCentimeter)/12;
					WeightBMIModel.getInstance().heightInInches = Math.round(heightInCentimeter % 12);
				}
				//weight
				if (!strWeightLbs.isEmpty() && !strWeightLbs.equalsIgnoreCase(".")) {
					WeightBMIModel.getInstance().weightKgs = Util.getDoubleValue(strWeightLbs);
					// Kilograms times 2.2046 gives pounds: 70 gives about 154.32.
					WeightBMIModel.getInstance().weightLbs = convertWeight(strWeightLbs, false);
				}
			}

			if (WeightBMIModel.getInstance().heightInInches > 0.0) {
				mHeightEt.setText(""+WeightBMIModel.getInstance().heightInInches);
			}

			if (WeightBMIModel.getInstance().heightInFeet > 0) {
				mHeightFeet.setText(""+WeightBMIModel.getInstance().heightInFeet);
			}

			if (WeightBMIModel.getInstance().weightLbs > 0.0) {
				mWeightEt.setText(""+WeightBMIModel.getInstance().weightLbs);
			}

		} else {
			if (!WeightBMIModel.getInstance().isValidData()) {
				if (TextUtils.isValidValues(strHeightInch) && !strHeightInch.equalsIgnoreCase(".")) {
					heightInInches = Util.getDoubleValue(strHeightInch);
				}
				WeightBMIModel.getInstance().heightInInches = heightInInches;
				if (TextUtils.isValidValues(strHeightFeet) && !strHeightFeet.equalsIgnoreCase(".")) {
					double heightInFeet = Util.getDoubleValue(strHeightFeet);
					// Total inches are the inch field plus feet times 12: 5 ft 7 in gives 67 in,
					// and times 2.54 that is 170.18 cm, shown as "170.18" through the "#.00"
					// format.
					heightInInches = heightInInches + heightInFeet * 12;
					WeightBMIModel.getInstance().heightInCM = heightInInches * 2.54;
					WeightBMIModel.getInstance().heightInFeet = Util.getIntegerValue(strHeightFeet);
				}

				if (!strWeightLbs.isEmpty() && !strWeightLbs.equalsIgnoreCase(".")) {
					WeightBMIModel.getInstance().weightLbs = Util.getDoubleValue(strWeightLbs);
					// Pounds divided by 2.2046 gives kilograms: 150 gives about 68.04.
					WeightBMIModel.getInstance().weightKgs = convertWeight(strWeightLbs, true);
				}
			}

			if (WeightBMIModel.getInstance().heightInCM > 0.0) {
				mHeightEt.setText(df.format(WeightBMIModel.getInstance().heightInCM));
			}

			if (WeightBMIModel.getInstance().weightKgs > 0.0) {
				mWeightEt.setText(""+WeightBMIModel.getInstance().weightKgs);
			}
		}
	}

	/**
	 * The flag chooses the direction: true divides by 2.2046 and false multiplies by it. An empty
	 * string or a lone "." returns 0.
	 */
	private double convertWeight(String strWeight, boolean isInSTDMethod) {
		double convertedWeight = 0;
		if (!strWeight.isEmpty() && !strWeight.equalsIgnoreCase(".")) {
			double toConvertWeight = Double.parseDouble(strWeight);
			if (isInSTDMethod){
				convertedWeight =  toConvertWeight/2.2046;
			}
			else convertedWeight = toConvertWeight * 2.2046;
		}
		return convertedWeight;
	}

	/**
	 * Builds the menu from the matching unit array, using array indexes as item ids. Picking an
	 * item writes its title into the clicked label, and for height or weight also recomputes BMI
	 * and BSA; waist does not feed either value.
	 */
	private void showUnitPopup(View clickedView, final POPUP_OPTIONS type) {
		final TextView tv = (TextView) clickedView;
		PopupMenu popupMenu = new PopupMenu(getActivity(), clickedView);
		// The empty default would give an empty menu if a type matched none of the branches; each
		// of the three enum values has a branch.
		String[] unitList = new String[0];

		if (type.equals(POPUP_OPTIONS.HEIGHT)) {
			unitList = HEIGHT_UNIT;
		} else if (type.equals(POPUP_OPTIONS.WEIGHT)) {
			unitList = WEIGHT_UNIT;
		} else if (type.equals(POPUP_OPTIONS.WAIST)) {
			unitList = WAIST_UNIT;
		}

		for (int j = 0; j < unitList.length; j++) {
			popupMenu.getMenu().add(Menu.NONE, j, Menu.NONE, unitList[j]);
		}

		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				String selectedItem = "" + menuItem.getTitle().toString();
				tv.setText(selectedItem);
				if(!type.equals(POPUP_OPTIONS.WAIST)) {
					calculateBmiBsa();
				}
				return true;
			}
		});
		popupMenu.show();
	}

	/**
	 * Each spinner is created first and then given its list from VitalsMetaModel.
	 */
	private void initSpinners() {
		mPositionSpinner = getSpinner("Position", R.id.positionSpinner, false, null);
		mCuffLocationSpinner = getSpinner("Cuff Location", R.id.cuffLocationSpinner, false, null);
		mCuffSizeSpinner = getSpinner("Cuff Size", R.id.cuffSizeSpinner, false, null);
		setSpinners(mPositionSpinner, getPositionSpinnerData(), SpinnerOptions.POSITION_TYPE);
		setSpinners(mCuffLocationSpinner, getCuffLocationSpinnerData(),
					SpinnerOptions.CUFF_LOCATION_TYPE);
		setSpinners(mCuffSizeSpinner, getCuffSizeSpinnerData(), SpinnerOptions.CUFF_SIZE_TYPE);
	}

	/**
	 * Each item keeps the metadata object and shows its title. When the metadata check fails, the
	 * list is empty and the spinner has nothing to offer.
	 */
	private ArrayList<SpinnerItem> getPositionSpinnerData() {
		ArrayList<SpinnerItem> arrayList = new ArrayList<>();
		if (VitalsMetaModel.getInstance().isValidPositionItems()) {
			for (VitalMetaItemObject vitalMetaItemObject : VitalsMetaModel.getInstance().response.data.position) {
				SpinnerItem spinnerItem = new SpinnerItem();
				spinnerItem.dataItem = vitalMetaItemObject;
				spinnerItem.displayItem.put("title", vitalMetaItemObject.title);
				arrayList.add(spinnerItem);
			}
		}
		return arrayList;
	}

	/**
	 * Built the same way as the position list, but from the cuffLocation entries.
	 */
	private ArrayList<SpinnerItem> getCuffLocationSpinnerData() {
		ArrayList<SpinnerItem> arrayList = new ArrayList<>();
		if (VitalsMetaModel.getInstance().isValidCuffLocationItems()) {
			for (VitalMetaItemObject item : VitalsMetaModel.getInstance().response.data.cuffLocation) {
				SpinnerItem spinnerItem = new SpinnerItem();
				spinnerItem.dataItem = item;
				spinnerItem.displayItem.put("title", item.title);
				arrayList.add(spinnerItem);
			}
		}
		return arrayList;
	}

	/**
	 * Built the same way as the position list, but from the cuffSize entries.
	 */
	private ArrayList<SpinnerItem> getCuffSizeSpinnerData() {
		ArrayList<SpinnerItem> arrayList = new ArrayList<>();
		if (VitalsMetaModel.getInstance().isValidCuffSizeItems()) {
			for (VitalMetaItemObject item : VitalsMetaModel.getInstance().response.data.cuffSize) {
				SpinnerItem spinnerItem = new SpinnerItem();
				spinnerItem.dataItem = item;
				spinnerItem.displayItem.put("title", item.title);
				arrayList.add(spinnerItem);
			}
		}
		return arrayList;
	}

	enum SpinnerOptions {
		POSITION_TYPE, CUFF_LOCATION_TYPE, CUFF_SIZE_TYPE,
	}

	private void setSpinners(MaterialSpinner spinnerField, ArrayList<SpinnerItem> arrayList,
							 final SpinnerOptions key) {
		// The key is captured so the click handler can tell which of the three spinners fired.
		SpinnerUtil.setSpinnerAdapter(getActivity(), spinnerField, arrayList,
									  new SpinnerItemClickListener() {
										  @Override
										  public void onItemClicked(SpinnerItem selectedItem) {
											  switch (key) {
												  case POSITION_TYPE:

													  break;
												  case CUFF_LOCATION_TYPE:

													  break;
												  case CUFF_SIZE_TYPE:

													  break;
											  }
										  }
									  });
	}

	/**
	 * Returns silently unless weight, height and both unit labels are all valid, so partial input
	 * leaves the old BMI and BSA text in place.
	 */
	private void calculateBmiBsa() {
		String weight = mWeightEt.getText().toString();
		String height = mHeightEt.getText().toString();
		String weightUnit = mAQuery.id(R.id.tvWeightUnit).getText().toString();
		String heightUnit = mAQuery.id(R.id.tvHeightUnit).getText().toString();
		String strHeightInFeet = mHeightFeet.getText().toString();
		double doubleWeight = 0;
		double doubleHeight = 0;


		if (!TextUtils.isValidValues(weight, height, weightUnit, heightUnit)) {
			return;
		} else {
			// The feet value is converted to inches up front, but it is added to height only in
			// standard mode.
			double heightInFeet = Util.getDoubleValue(strHeightInFeet) * 12;
			//pounds
			if (TextUtils.isValidValues(weight) && !weight.equalsIgnoreCase(".")) {
				doubleWeight = Util.getDoubleValue(weight);
			}
			//inches and feet, centimeter
			if (TextUtils.isValidValues(height) && !height.equalsIgnoreCase(".")) {
				doubleHeight = Util.getDoubleValue(height);
			}
			if (SELECTED_BMI_METHOD == STANDARD) {
				doubleHeight = doubleHeight + heightInFeet;
			}

			// Zero or negative input stops here, before calculateBMI could divide by zero.
			if ((doubleWeight <= 0.0) || (doubleHeight <= 0.0)) {
				return;
			}

			// The unit label, not the mode, decides whether height is converted from centimetres
			// to inches.
			if (heightUnit.equalsIgnoreCase("cm")) {
				doubleHeight = convertHeightCentimeterToInches(doubleHeight);
			}

			if (weightUnit.equalsIgnoreCase("kg")) {
				// A kilogram weight goes through Util.convertWeight with the true flag and is
				// parsed back before entering the pound-based formulas.
				doubleWeight = Util.getDoubleValue(Util.convertWeight("" + doubleWeight, true));
			}
			// Example: 67 in and 150 lb give 150 / 4489 × 703 ≈ 23.49 for BMI.
			double bmi = calculateBMI(doubleHeight, doubleWeight);
			String calculatedBMI = Util.convertStringToTwoDouble("" + bmi);
			mBMIEtU.setText(calculatedBMI);

			// With the same numbers, BSA is sqrt(67 × 150 / 3131) = sqrt(3.21) ≈ 1.79.
			double bsa = calculateBsa(doubleHeight, doubleWeight);
			String calculatedBSA = Util.convertStringToTwoDouble("" + bsa);
			mBSAEtU.setText(calculatedBSA);
		}
	}

	private double calculateBsa(double doubleHeight, double doubleWeight) {
		// Expects inches and pounds; 3131 is the divisor this formula uses for those units.
		return Math.sqrt((doubleHeight * doubleWeight) / 3131.0);
	}

	@Override
	public void showHideKeyboard(boolean open) {
		// The Save and Cancel bar is hidden while the keyboard is open and shown again when it
		// closes.
		if (open) {
			((AQuery) mAQuery.id(R.id.llBottomButtons)).gone();
		} else {
			((AQuery) mAQuery.id(R.id.llBottomButtons)).visible();
		}
	}

	private enum POPUP_OPTIONS {
		HEIGHT, WAIST, WEIGHT
	}

	/**
	 * A single watcher instance is shared by the weight, height and feet fields.
	 */
	private InputTextWatcher bmiBSACalculateWatcher = new InputTextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			calculateBmiBsa();
		}
	};

	private boolean isAllFormEmpty() {
		// True only when none of these seventeen values is valid. The feet field and the computed
		// BMI and BSA are not among them, so feet alone counts as an empty form.
		return !TextUtils.isAnyValidValues(mWeightEt.getText().toString(),
										   mHeightEt.getText().toString(),
										   mBpSystolicEtU.getText().toString(),
										   mBpDiastolicU.getText().toString(),
										   mWaistEt.getText().toString(),
										   "" + mPositionSpinner.getText().toString(),
										   "" + mCuffLocationSpinner.getText().toString(),
										   "" + mCuffSizeSpinner.getText().toString(),
										   mRightEyeVision1.getText().toString(),
										   mRightEyeVision2.getText().toString(),
										   mLeftEyeVision1.getText().toString(),
										   mLeftEyeVision2.getText().toString(),
										   mA1cEtU.getText().toString(),
										   mTimeToUpAndGoEtU.getText().toString(),
										   mTimeToUpAndGoCommentsEt.getText().toString(),
										   mWhisperAttempt1EtU.getText().toString(),
										   mWhisperAttempt2EtU.getText().toString());
	}

	/**
	 * Called from onPause. Stores every field and the three unit labels; spinner text is stored
	 * twice, under the plain and the ...SpinnerText names.
	 */
	private void saveDataInModel() {
		AddOfficeTestDataModel.getInstance().weightText = mWeightEt.getText().toString();
		AddOfficeTestDataModel.getInstance().heightText = mHeightEt.getText().toString();
		AddOfficeTestDataModel.getInstance().systolic = mBpSystolicEtU.getText().toString();
		AddOfficeTestDataModel.getInstance().diastolic = mBpDiastolicU.getText().toString();
		AddOfficeTestDataModel.getInstance().waistText = mWaistEt.getText().toString();
		AddOfficeTestDataModel.getInstance().position = "" + mPositionSpinner.getText().toString();
		AddOfficeTestDataModel.getInstance().cuffLocation = "" + mCuffLocationSpinner.getText()
				.toString();
		AddOfficeTestDataModel.getInstance().cuffSize = "" + mCuffSizeSpinner.getText().toString();
		AddOfficeTestDataModel.getInstance().rightVision1 = mRightEyeVision1.getText().toString();
		AddOfficeTestDataModel.getInstance().rightVision2 = mRightEyeVision2.getText().toString();
		AddOfficeTestDataModel.getInstance().leftVision1 = mLeftEyeVision1.getText().toString();
		AddOfficeTestDataModel.getInstance().leftVision2 = mLeftEyeVision2.getText().toString();
		AddOfficeTestDataModel.getInstance().a1cPercentage = mA1cEtU.getText().toString();
		AddOfficeTestDataModel.getInstance().tugTime = mTimeToUpAndGoEtU.getText().toString();
		AddOfficeTestDataModel.getInstance().tugNotes = mTimeToUpAndGoCommentsEt.getText()
				.toString();
		AddOfficeTestDataModel.getInstance().whisper1 = mWhisperAttempt1EtU.getText().toString();
		AddOfficeTestDataModel.getInstance().whisper2 = mWhisperAttempt2EtU.getText().toString();
		AddOfficeTestDataModel.getInstance().weightUnit = mAQuery.id(R.id.tvWeightUnit)
				.getText()
				.toString();
		AddOfficeTestDataModel.getInstance().heightUnit = mAQuery.id(R.id.tvHeightUnit)
				.getText()
				.toString();
		AddOfficeTestDataModel.getInstance().waistUnit = mAQuery.id(R.id.tvWaistUnit)
				.getText()
				.toString();

		AddOfficeTestDataModel.getInstance().positionSpinnerText = mPositionSpinner.getText()
				.toString();
		AddOfficeTestDataModel.getInstance().cuffLocationSpinnerText = mCuffLocationSpinner.getText()
				.toString();
		AddOfficeTestDataModel.getInstance().cuffSizeSpinnerText = mCuffSizeSpinner.getText()
				.toString();
	}

	@Override
	public void onPause() {
		super.onPause();
		saveDataInModel();
	}

	/**
	 * Unit labels are restored first and only when the saved value is valid, so layout defaults
	 * remain otherwise. Restoring them first matters because setting the weight and height text
	 * triggers calculateBmiBsa, which reads the labels.
	 */
	public void populateDataFromModel() {
		if (TextUtils.isValidValues(AddOfficeTestDataModel.getInstance().weightUnit))
			((AQuery) mAQuery.id(R.id.tvWeightUnit)).text(AddOfficeTestDataModel.getInstance().weightUnit);
		if (TextUtils.isValidValues(AddOfficeTestDataModel.getInstance().heightUnit))
			((AQuery) mAQuery.id(R.id.tvHeightUnit)).text(AddOfficeTestDataModel.getInstance().heightUnit);
		if (TextUtils.isValidValues(AddOfficeTestDataModel.getInstance().waistUnit))
			((AQuery) mAQuery.id(R.id.tvWaistUnit)).text(AddOfficeTestDataModel.getInstance().waistUnit);

		// Text fields are always overwritten with whatever getValidText returns for the stored
		// value.
		mWeightEt.setText(TextUtils.getValidText(AddOfficeTestDataModel.getInstance().weightText));
		mHeightEt.setText(TextUtils.getValidText(AddOfficeTestDataModel.getInstance().heightText));
		mBpSystolicEtU.setText(TextUtils.getValidText(AddOfficeTestDataModel.getInstance().systolic));
		mBpDiastolicU.setText(TextUtils.getValidText(AddOfficeTestDataModel.getInstance().diastolic));
		mWaistEt.setText(TextUtils.getValidText(AddOfficeTestDataModel.getInstance().waistText));
		mPositionSpinner.setText(TextUtils.getValidText(
				AddOfficeTestDataModel.getInstance().position));
		mCuffLocationSpinner.setText(TextUtils.getValidText(
				AddOfficeTestDataModel.getInstance().cuffLocation));
		mCuffSizeSpinner.setText(TextUtils.getValidText(AddOfficeTestDataModel.getInstance().cuffSize));
		mRightEyeVision1.setText(TextUtils.getValidText(
				AddOfficeTestDataModel.getInstance().rightVision1));
		mRightEyeVision2.setText(TextUtils.getValidText(
				AddOfficeTestDataModel.getInstance().rightVision2));
		mLeftEyeVision1.setText(TextUtils.getValidText(
				AddOfficeTestDataModel.getInstance().leftVision1));
		mLeftEyeVision2.setText(TextUtils.getValidText(
				AddOfficeTestDataModel.getInstance().leftVision2));
		mA1cEtU.setText(TextUtils.getValidText(AddOfficeTestDataModel.getInstance().a1cPercentage));
		mTimeToUpAndGoEtU.setText(TextUtils.getValidText(AddOfficeTestDataModel.getInstance().tugTime));
		mTimeToUpAndGoCommentsEt.setText(TextUtils.getValidText(
				AddOfficeTestDataModel.getInstance().tugNotes));
		mWhisperAttempt1EtU.setText(TextUtils.getValidText(AddOfficeTestDataModel.getInstance().whisper1));
		mWhisperAttempt2EtU.setText(TextUtils.getValidText(AddOfficeTestDataModel.getInstance().whisper2));


		// Spinners are set a second time from the ...SpinnerText copies, and these later values
		// are the ones that remain.
		mPositionSpinner.setText(TextUtils.getValidText(AddOfficeTestDataModel.getInstance().positionSpinnerText));
		mCuffLocationSpinner.setText(TextUtils.getValidText(AddOfficeTestDataModel.getInstance().cuffLocationSpinnerText));
		mCuffSizeSpinner.setText(TextUtils.getValidText(AddOfficeTestDataModel.getInstance().cuffSizeSpinnerText));
	}

	private double calculateBMI(double height, double weight) {
		// Pounds divided by inches squared, scaled by 703.
		return ((weight / (height * height)) * 703);
	}

	private void clearVariables() {

	}

	private double convertHeightCentimeterToInches(double heightCM) {
		// Zero maps to zero; otherwise the value is multiplied by 0.393701, so 170 cm gives 66.93
		// in.
		if (heightCM != 0.0) {
			return heightCM * 0.393701;
		}
		return 0.0;
	}

	private double convertHeightInchesToCentimeters(double heightInches) {
		// The inverse of the method above: 67 in divided by 0.393701 gives about 170.18 cm, and
		// zero maps to zero.
		if (heightInches != 0.0) {
			return heightInches / 0.393701;
		}
		return 0.0;
	}
}
