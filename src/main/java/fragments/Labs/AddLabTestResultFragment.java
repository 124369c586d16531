/*
 * Lets the user enter a new lab test result, or edit an existing one, for an observation within a
 * lab order. State lives in the shared AddTestResultModel singleton. newInstance clears it,
 * onCreate fills it from an existing result, and prepopulateData copies it into the fields after a
 * 350 ms delay. Picking an observation in the search box, or a unit or flag in a spinner, writes
 * into the singleton. Done copies the text fields into it, validates, calls the done listener and
 * pops back. Opening AddResultCodeFragment also clears the same singleton.
 */
package fragments.Labs;

import activities.BaseActivity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.BaseFragment;

import java.util.ArrayList;

import models.Labs.AddTestResultModel;
import models.Labs.LabObservation;
import models.Labs.LabOrder;
import models.Labs.LabSettingsModel;
import models.Labs.LabTestResult;

import org.evsarix.carecinch.R;

import services.LabService;

import util.utilities.AppData;
import util.utilities.LayoutUtil;
import util.utilities.NuanceUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;

public class AddLabTestResultFragment extends BaseFragment {
	private static final String LAB_ORDER = "selected_lab_order";
	private static final String LAB_TEST = "selected_lab_test";
	private static final String LAB_TEST_RESULT = "lab_test_result";
	private LabOrder mSelectedLabOrder;
	private LabTestResult mSelectedResult;
	/**
	 * Static, so every instance shares it and the most recently created fragment's value wins; the
	 * same holds for mDirection.
	 */
	private static boolean isFromOrders = false;
	private LabObservation mSelectedTest;
	private LabOrderFilterFragment.OnDoneListener onDoneListener;
	private LabService labService;
	private AutoCompleteTextView mAutoCompleteTextView;
	private View mAutoTVLayout;
	private View mObservationLayout;
	private MaterialSpinner mUniteSp;
	private MaterialSpinner mFlagSp;
	private EditText mRangeMinEt;
	private EditText mRangeMaxEt;
	private EditText mNotesEt;
	private EditText mResultEt;
	private TextView tvCounterResult;
	private final static int HEIGHT = 100;
	private String mNavigationDirection = "";
	private String mUploadFileName = "";
	private static String mDirection;
	private float IMG_WIDTH = 14.4f;
	private float IMG_HEIGHT = 16.4f;
	private TextView billIcdItemTv;
	ImageView btnCross;
	Button btnAttachment;
	private LinearLayout mAddAttachmentLayout;
	private LinearLayout mAttachmentsLayout;

	/**
	 * A null result leaves LAB_TEST_RESULT out of the bundle, which onCreate reads as adding a new
	 * result rather than editing. The shared model is cleared here, at construction, before the
	 * fragment is shown.
	 */
	public static AddLabTestResultFragment newInstance(boolean isFromOrders_, String direction, LabOrder labOrder, LabObservation test, LabTestResult result) {
		Bundle bundle = new Bundle();
		bundle.putBoolean(LabsUtil.KEY_FROM_ORDERS, isFromOrders_);
		bundle.putString(LabsUtil.BUNDLE_DIRECTION_KEY, direction);
		bundle.putSerializable(LAB_ORDER, labOrder);
		bundle.putSerializable(LAB_TEST, test);
		if (result != null){
			bundle.putSerializable(LAB_TEST_RESULT, result);
		}
		AddLabTestResultFragment fragment = new AddLabTestResultFragment();
		fragment.setArguments(bundle);
		AddTestResultModel.getInstance().onClearData();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSelectedPatient = AppData.getInstance().getSelectedPatient();
		mDirection = getArguments().getString(LabsUtil.BUNDLE_DIRECTION_KEY);
		isFromOrders = getArguments().getBoolean(LabsUtil.KEY_FROM_ORDERS);
		mSelectedLabOrder = (LabOrder) getArguments().getSerializable(LAB_ORDER);
		mSelectedTest = (LabObservation) getArguments().getSerializable(LAB_TEST);
		mSelectedResult = (LabTestResult) getArguments().getSerializable(LAB_TEST_RESULT);
		// Editing path: copies the saved result into the shared model. Flag and unit keys are
		// turned back into LabOption objects from the loaded LabSettingsModel, so those settings
		// must already be present. The result's observationId becomes the model test's id.
		if (mSelectedResult != null) {
			AddTestResultModel.getInstance().test = new LabObservation();
			AddTestResultModel.getInstance().test.code = mSelectedResult.code;
			AddTestResultModel.getInstance().test.shortDescription = mSelectedResult.shortDesc;
			AddTestResultModel.getInstance().flag = LabsUtil
					.getLabOptionByKey(LabSettingsModel.getInstance().response.data.labFlags, mSelectedResult.flag);
			AddTestResultModel.getInstance().unite = LabsUtil
					.getLabOptionByKey(LabSettingsModel.getInstance().response.data.volume_units, mSelectedResult.unit);
			AddTestResultModel.getInstance().rangeMin = mSelectedResult.range;
			AddTestResultModel.getInstance().rangeMax = mSelectedResult.rangeMax;
			AddTestResultModel.getInstance().result = mSelectedResult.result;
			AddTestResultModel.getInstance().notes = mSelectedResult.notes;
			AddTestResultModel.getInstance().test.id = mSelectedResult.observationId;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_add_lab_test_result, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		labService = new LabService(getAct());
		mAQuery = new AQuery(getAct(), view);
		mUniteSp = SpinnerUtil.getCustomSpinner(getAct() , getString(R.string.lab_unit_label), R.id.spUnite , false, null);
		mFlagSp = SpinnerUtil.getCustomSpinner(getAct() , getString(R.string.lab_flag_label), R.id.spFlag , false, null);
		mAttachmentsLayout = (LinearLayout) mAQuery.id(R.id.llAttachmentLayout).getView();
		mAddAttachmentLayout = (LinearLayout) mAQuery.id(R.id.addAttachmentLayout).getView();
		mAQuery.id(R.id.addBarrierPlusTitleTv).text(R.string.lab_attachments_label);
		// onDoneListener must have been set through setOnDoneListener before Done is tapped; the
		// listener runs before the fragment pops back.
		mAQuery.id(R.id.btn_forward_fax).text("Done").clicked(v->{
			if(validate()){
				onDoneListener.performDone();
				popupBack();
			}
		});
		// Clears the shared model so the next opening of this screen starts empty.
		mAQuery.id(R.id.btn_reply_fax).text("Cancel").clicked(v->{
			AddTestResultModel.getInstance().onClearData();
			popupBack();
		});
		// AddResultCodeFragment.newInstance clears the shared model, dropping what was entered
		// here so far.
		mAQuery.id(R.id.btnAddResult).clicked(v->{
			BaseActivity.replaceFragmentByTag(getAct(),AddResultCodeFragment.newInstance(mSelectedLabOrder,mSelectedTest));
		});
		goneView(mAQuery,R.id.btn_link_patient);
		mAutoTVLayout = mAQuery.id(R.id.testAutoTV).getView();
		mObservationLayout = mAQuery.id(R.id.testObservationLayout).getView();
		mAutoCompleteTextView = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery , R.id.testAutoTV, getString(R.string.lab_search_observation_label), true);
		billIcdItemTv = mAQuery.id(R.id.billIcdItemTv).getTextView();
		btnCross = mAQuery.id(R.id.btnCross).getImageView();
		// Removes the chosen observation from the model and shows the search box and add-code
		// button again.
		btnCross.setOnClickListener(v -> {
			AddTestResultModel.getInstance().test = null;
			populateTestObservation(null);
		});
		mRangeMinEt = Util.getAlphaNumericFloatingInput(mAQuery, "Min Range", R.id.etRangeMin, 20, false);
		mRangeMaxEt = Util.getAlphaNumericFloatingInput(mAQuery, "Max Range", R.id.etRangeMax, 20, false);
		mNotesEt = Util.getFloatingLabelMultilineInputWithCharCount(mAQuery, "Notes", R.id.etResultNotes, 500 , false);
		mResultEt = Util.getFloatingLabelMultilineInputWithCharCount(mAQuery, getString(R.string.lab_result_label), R.id.etResult, 500 , true);
		initializeSpinners();
		prepopulateData();
		manageProviderAutoTv();
	}

	/**
	 * Result text is required first. The trimmed result, ranges and notes are copied into the
	 * model before the test check, so they stay stored even when that check fails.
	 */
	private boolean validate(){
		if(!TextUtils.isValidEditTextString(mResultEt)){
			ToastUtil.getInstance().showToastMsg(getAct(), String.format(getString(R.string.lab_input_error_msg),
					getString(R.string.lab_result_label)));
			return false;
		}
		AddTestResultModel.getInstance().result = mResultEt.getText().toString().trim();
		AddTestResultModel.getInstance().rangeMin = TextUtils.getEditTextString(mRangeMinEt);
		AddTestResultModel.getInstance().rangeMax = TextUtils.getEditTextString(mRangeMaxEt);
		AddTestResultModel.getInstance().notes = TextUtils.getEditTextString(mNotesEt);
		if(!AddTestResultModel.getInstance().isValidTest()){
			showToast(String.format(getString(R.string.lab_input_error_msg), getString(R.string.lab_test_label)));
			return false;
		}
		return true;
	}

	/**
	 * The search URL is filled with the user token, the order's lab ppid, the result type and the
	 * selected test's id, plus two empty trailing values. This requires both mSelectedLabOrder and
	 * mSelectedTest to be non-null. On a pick, the query is cleared, the search box hidden and the
	 * observation stored. populateTestObservation then sets its ranges and unit in the model, and
	 * prepopulateData refreshes the fields so those values appear.
	 */
	private void manageProviderAutoTv() {
		AutoCompleteAdapterUtil adapterUtil = new AutoCompleteAdapterUtil();
		String url = String.format(Urls.getSearchLabObservationsUrl(), AppData.getUserToken(), mSelectedLabOrder.labPpid,
				LabsUtil.TYPE_RESULT, mSelectedTest.testId, "", "");
		adapterUtil.setParams(getAct(), mAQuery, url, R.id.testAutoTV, (result, filterListener) -> {
			filterListener.setRequiredData(LabsUtil.getLabObservationList(result));
		});
		mAutoCompleteTextView.setAdapter(adapterUtil.getAutocompleteAdapter());
		AutoCompleteUtil.setItemListener(mAutoCompleteTextView, item -> {
			mAutoCompleteTextView.setText("");
			mAutoTVLayout.setVisibility(View.GONE);
			LabObservation labObservation = (LabObservation) (item.itemData);
			AddTestResultModel.getInstance().test = labObservation;
			populateTestObservation(labObservation);
			prepopulateData();
		});

	}

	/**
	 * A non-null observation overwrites the model's min and max range and unit with the
	 * observation's own values, replacing any set earlier. Because validate copies the range
	 * fields back into the model, these overwritten ranges only last until Done. A null
	 * observation swaps back to the search box.
	 */
	private void populateTestObservation(LabObservation testObservation){
		if(testObservation != null){
			showViews(mObservationLayout);
			goneView(mAQuery, R.id.testAutoTV , R.id.btnAddResult);
			billIcdItemTv.setText(testObservation.code + " - " + testObservation.shortDescription);
			AddTestResultModel.getInstance().rangeMin = testObservation.rangeMin;
			AddTestResultModel.getInstance().rangeMax = testObservation.rangeMax;
			AddTestResultModel.getInstance().unite = LabsUtil
					.getLabOptionByKey(LabSettingsModel.getInstance().response.data.volume_units, TextUtils.getValidText(testObservation.units));
		}else{
			showView(mAQuery, R.id.testAutoTV , R.id.btnAddResult);
			goneViews(mObservationLayout);
		}
	}

	private void initializeSpinners() {
		setSpinnerAdapter(mUniteSp, LabsUtil.getVolumeUnites());
		setSpinnerAdapter(mFlagSp, LabsUtil.getFlags());
	}

	/**
	 * Runs on the calling thread's Looper 350 ms after being posted. Each field is written only
	 * when its model value passes the matching validity check; otherwise the field keeps whatever
	 * it already shows. The observation row is refreshed after the fields, and the heading shows
	 * the selected test's code and description.
	 */
	private void prepopulateData() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (AddTestResultModel.getInstance().isValidFlag()) {
					mFlagSp.setText(AddTestResultModel.getInstance().flag.toString());
				}
				if (AddTestResultModel.getInstance().isValidUnite()) {
					mUniteSp.setText(AddTestResultModel.getInstance().unite.toString());
				}

				if (AddTestResultModel.getInstance().isValidResult()) {
					mResultEt.setText(AddTestResultModel.getInstance().result);
				}
				if (AddTestResultModel.getInstance().isValidNotes()) {
					mNotesEt.setText(AddTestResultModel.getInstance().notes);
				}
				if (AddTestResultModel.getInstance().isValidMinRange()) {
					mRangeMinEt.setText(AddTestResultModel.getInstance().rangeMin);
				}
				if (AddTestResultModel.getInstance().isValidMaxRange()) {
					mRangeMaxEt.setText(AddTestResultModel.getInstance().rangeMax);
				}
				populateTestObservation(AddTestResultModel.getInstance().test);
				if(mSelectedTest != null){
					mAQuery.id(R.id.testInformation).text(mSelectedTest.code + " - " + mSelectedTest.shortDescription);
				}
			}
		}, 350);

	}

	/**
	 * Spinner adapter over LabSpData that shows LabsUtil.getTitle for each item, reusing
	 * convertView when one is passed in. The drop-down rows inflate R.layout.spinner_item and
	 * write into its tvTitle.
	 */
	private class LabSpinnerAdapter extends ArrayAdapter<LabSpData> {
		private ArrayList<LabSpData> mObjects;
		private int mResourceId;

		public LabSpinnerAdapter(int layout, ArrayList<LabSpData> data) {
			super(AddLabTestResultFragment.this.getAct(), layout, data);
			this.mObjects = data;
			this.mResourceId = layout;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = LayoutUtil.getLayoutInflater(AddLabTestResultFragment.this.getAct()).inflate(this.mResourceId, parent, false);
			}
			TextView textViewItem = (TextView) view.findViewById(android.R.id.text1);
			textViewItem.setText(LabsUtil.getTitle(getItem(position)));
			textViewItem.setPadding(15, 30, 15, 30);
			return view;
		}

		@Override
		public LabSpData getItem(int position) {
			return mObjects.get(position);
		}

		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutUtil.getLayoutInflater(AddLabTestResultFragment.this.getAct()).inflate(R.layout.spinner_item, parent, false);
			}
			String title = LabsUtil.getTitle(getItem(position));
			if (title != null) {
				TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
				tvTitle.setTextColor(Color.BLACK);
				tvTitle.setText(title);
			}
			return convertView;
		}
	}

	/**
	 * On selection, LabSpData.setEncDataType is applied to the item first. Then an item of type 8
	 * sets the model's unit and type 10 sets its flag; other types change nothing.
	 */
	private void setSpinnerAdapter(final MaterialSpinner mSpinner, ArrayList<LabSpData> arrayList) {

		LabSpinnerAdapter labSpinnerAdapter = new LabSpinnerAdapter(android.R.layout.simple_spinner_item, arrayList);
		labSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(labSpinnerAdapter);
		mSpinner.setOnItemClickListener((adapterView, view, position, id) -> {
			final LabSpData item = (LabSpData) adapterView.getItemAtPosition(position);
			LabSpData.setEncDataType(item);
			if (item.type == 8) {
				AddTestResultModel.getInstance().unite = (LabSettingsModel.LabOption) item.item;
			}
			if (item.type == 10) {
				AddTestResultModel.getInstance().flag = (LabSettingsModel.LabOption) item.item;
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		disableSpeechViewDelay(mAutoCompleteTextView, mUniteSp, mFlagSp);
		enableSpeechViewDelay(mResultEt);
		// The title reads "update" when the selected test already has a non-empty testResults
		// list, otherwise "add"; mSelectedTest must be non-null here.
		if (ListUtil.isValidArrayList(mSelectedTest.testResults)) {
			setTitleBarBelowText(getString(R.string.lab_update_result_title));
		} else {
			setTitleBarBelowText(getString(R.string.lab_add_result_title));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		NuanceUtil.getInstance().close();
	}

	/**
	 * Also closes the NuanceUtil speech session and hides the title-bar subtitle, so it is meant
	 * to be called once when the fragment is wired up.
	 */
	public void setOnDoneListener(LabOrderFilterFragment.OnDoneListener listener) {
		onDoneListener = listener;
		NuanceUtil.getInstance().close();
		hideTitleBarBelowTv();
	}

	@Override
	public void showHideKeyboard(boolean show) {
		handleKeyboard(show, com.zaltero.uiextensions.R.id.ll_bottom_buttons);
	}

}
