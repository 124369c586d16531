/*
 * Form for creating a new lab result code under the selected test of a lab order. Code and
 * description are required. After the user confirms, the field values are sent as one JSON object
 * through LabService, together with a parent id, the order's lab ppid and an optional unit key.
 * The screen pops back only when the reply is judged valid. Creating the fragment clears the
 * shared AddTestResultModel.
 */
package fragments.Labs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.androidquery.AQuery;

import fragments.BaseFragment;

import models.GeneralModel;
import models.Labs.AddTestResultModel;
import models.Labs.LabObservation;
import models.Labs.LabOrder;
import models.Labs.LabSettingsModel;

import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;
import services.LabService;

import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

public class AddResultCodeFragment extends BaseFragment {
	private static final String LAB_ORDER = "selected_lab_order";
	private static final String LAB_TEST = "selected_lab_test";
	private LabOrder mSelectedLabOrder;
	private LabObservation mSelectedTest;
	private EditText mCodeEt;
	private EditText mDescriptionEt;
	private MaterialSpinner mUniteSp;
	private EditText mLOINCEt;
	private EditText mLOINCDescEt;
	private EditText mRangeMinEt;
	private EditText mRangeMaxEt;
	private LabService mLabService;
	/**
	 * Stays null until a unit is picked; while null, the "units" key is left out of the request.
	 */
	LabSettingsModel.LabOption mUniteLabOption = null;

	public static AddResultCodeFragment newInstance(LabOrder labOrder, LabObservation test) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(LAB_ORDER, labOrder);
		bundle.putSerializable(LAB_TEST, test);
		AddResultCodeFragment fragment = new AddResultCodeFragment();
		fragment.setArguments(bundle);
		AddTestResultModel.getInstance().onClearData();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order and test are read only when isValidArgs passes; otherwise both stay null.
		if (isValidArgs()) {
			mSelectedLabOrder = (LabOrder) getSerialize(LAB_ORDER);
			mSelectedTest = (LabObservation) getSerialize(LAB_TEST);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_add_lab_result_code, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mLabService = new LabService(getAct());
		mAQuery = new AQuery(getAct(), view);
		mCodeEt = Util.getFloatingLabelInput(mAQuery, "Code", R.id.etCode, 10, true);
		mDescriptionEt = Util.getFloatingLabelInput(mAQuery, "Description", R.id.etDescription, 200, true);
		mUniteSp = SpinnerUtil.getCustomSpinner(getAct(), getString(R.string.lab_unit_label), R.id.spUnite, false,
				null);
		mLOINCEt = Util.getFloatingLabelInput(mAQuery, "LOINC", R.id.etLOINC, 10, false);
		mLOINCDescEt = Util.getFloatingLabelInput(mAQuery, "LOINC Description", R.id.etLOINCDescription, 200, false);
		mRangeMinEt = Util.getAlphaNumericFloatingInput(mAQuery, "Min Range", R.id.etRangeMin, 20, false);
		mRangeMaxEt = Util.getAlphaNumericFloatingInput(mAQuery, "Max Range", R.id.etRangeMax, 20, false);
		mAQuery.id(R.id.btnSave).clicked(clickEvent -> {
			if(validate()){
				// The JSON is built and sent only when the confirmation dialog is accepted.
				DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, "Are you sure you want to save new result code?" , isAccepted -> {
					if(DialogUtil.isAccept(isAccepted)){
						// Any exception while building or sending is logged, and nothing further
						// happens.
						try {
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("loinc_code", TextUtils.getEditTextValue(mLOINCEt));
							jsonObject.put("range_min", TextUtils.getEditTextValue(mRangeMinEt));
							jsonObject.put("range_max", TextUtils.getEditTextValue(mRangeMaxEt));
							jsonObject.put("name", TextUtils.getEditTextValue(mDescriptionEt));
							jsonObject.put("description", TextUtils.getEditTextValue(mLOINCDescEt));
							jsonObject.put("procedure_code", TextUtils.getEditTextValue(mCodeEt));
							jsonObject.put("parent", getValidParentId());
							jsonObject.put("lab_ppid", mSelectedLabOrder.labPpid);
							if(mUniteLabOption != null){
								jsonObject.put("units", mUniteLabOption.key);
							}
							// The string names saveResultCodeCallback below as the reply handler,
							// so renaming that method means changing this string too.
							mLabService.saveNewResultCode(jsonObject , new CallBack(this, "saveResultCodeCallback") , true);
						}catch (Exception e){
							Logger.log(e);
						}
					}
				});

			}
		});
		setSpinnerAdapter();
		mAQuery.id(R.id.btnCancel).clicked(v -> {
			popupBackDefault();
		});
	}

	/**
	 * Prefers a valid testId other than "0", then a valid id, then the literal "undefined".
	 * Example: testId "12" gives "12"; testId "0" with id "7" gives "7"; neither valid gives
	 * "undefined".
	 */
	private String getValidParentId(){
		if(TextUtils.isTextValid(mSelectedTest.testId) && !TextUtils.areTwoStrEqIgnore(mSelectedTest.testId, "0")){
			return mSelectedTest.testId;
		}else if(TextUtils.isTextValid(mSelectedTest.id)){
			return mSelectedTest.id;
		}else{
			return "undefined";
		}

	}

	private void setSpinnerAdapter() {
		SpinnerUtil.setSpinnerAdapter(getAct(), mUniteSp,
				SpinnerUtil.getSpinnerData(LabSettingsModel.getInstance().response.data.volume_units),
				item -> {
					mUniteLabOption = (LabSettingsModel.LabOption) item.dataItem;
				});
	}

	/**
	 * Stores the reply in GeneralModel, then pops back only if ServiceUtil reports a valid general
	 * code; otherwise the form stays open with its input.
	 */
	public  void saveResultCodeCallback(Object caller, Object result) {
		GeneralModel.getInstance().setList((GeneralModel) result);
		if(ServiceUtil.isGeneralCodeValid()){
			popupBackDefault();
		}
	}

	/**
	 * Code is checked before description, so only the first missing field is reported.
	 */
	private boolean validate(){
		if(!TextUtils.isValidEditTextString(mCodeEt)){
			showToast("Please add Code");
			return false;
		}
		if(!TextUtils.isValidEditTextString(mDescriptionEt)){
			showToast("Please add Description");
			return false;
		}
		return true;
	}

	@Override
	public void onStart() {
		super.onStart();
		setTitleBarBelowText("Add New Result Code");
	}

	/**
	 * Hides the subtitle that onStart set, so it does not remain on the screen shown next.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		hideTitleBarBelowTv();
	}

	@Override
	public void showHideKeyboard(boolean show) {
		handleKeyboard(show, R.id.llBottomButtons);
	}

}
