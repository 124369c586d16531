/*
 * Computes a drug dose from body surface area on an Android screen. Four height and weight fields
 * feed a read-only BSA field that is recomputed on every edit, in standard units (lbs/oz, ft/in)
 * or metric (kg, cm), chosen by a radio group. The singleton DoseCalculatorModel holds the stored
 * vitals, dose unit and other inputs across calls. Calculate validates the inputs, copies them
 * into the model and hands off to DoseCalculatorUtil.performCalculate with BY_BSA. Accept converts
 * the vitals back to standard units, stores them in the model, then notifies the static listener
 * and leaves the screen.
 */
package fragments.eRx;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.eRx.models.DoseCalculatorModel;
import fragments.eRx.models.MedicationOptionModel;

import interfaces.OnDoneListener;

import org.evsarix.carecinch.R;

import util.utilities.DoseCalculatorUtil;
import util.utilities.ERXUtils;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.enumUtil.DoseCalculatorEnum;
import util.utilities.progressDialog.ServiceProgressDialog;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;

public class DoseByBSACalculatorFragment extends BaseFragment
{
	/**
	 * Shared across calls: newInstance returns the same fragment object every time after the
	 * first, only replacing its arguments.
	 */
	private static DoseByBSACalculatorFragment instance;
	/**
	 * Static, so each newInstance call overwrites the listener that Accept will notify.
	 */
	private static OnDoneListener mAcceptListener;
	private MaterialSpinner mDoseUnitSp;
	/**
	 * Replaced in initViews by the first entry of bsaDoseUnitList; Reset puts the spinner and the
	 * model back to this value.
	 */
	private String mDefaultDoseUnit = NONE;
	private EditText mDrugMlEt;
	private EditText mDrugMgEt;
	private AutoCompleteTextView mFrequencyAutoTv;
	private RadioButton mStandardRb;
	private EditText mBsaEt;
	private EditText mHeightSubValEt;
	private EditText mHeightValEt;
	private TextWatcher mHeightWatcher;
	private EditText mWeightSubValEt;
	private EditText mWeightValEt;
	private TextWatcher mWeightWatcher;
	private EditText mDoseEt;
	/**
	 * Read from the "key" argument in onCreate; when true, initViews shows the drug concentration
	 * row.
	 */
	private boolean mIsDoseUnitMl;
	private RadioGroup mStdMetRg;

	/**
	 * The Bundle is rebuilt on every call, so the cached instance always carries the latest
	 * isDoseMl flag under "key".
	 */
	public static DoseByBSACalculatorFragment newInstance(boolean isDoseMl, OnDoneListener acceptListener)
	{
		if (instance == null) {
			instance = new DoseByBSACalculatorFragment();
		}
		mAcceptListener = acceptListener;
		Bundle bundle = new Bundle();
		bundle.putBoolean("key", isDoseMl);
		instance.setArguments(bundle);
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Without valid arguments mIsDoseUnitMl keeps its default false, so the concentration row
		// stays hidden.
		if (isValidArgs()) {
			mIsDoseUnitMl = getArgBool("key");
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_dose_calculator_by_bsa, container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(final View rootView, Bundle savedInstanceState)
	{
		super.onViewCreated(rootView, savedInstanceState);
		// initViews uses mAQuery throughout, so it must be created here before initViews runs.
		if (isValidAct()) {
			mAQuery = new AQuery(getAct(), rootView);
		}
		this.initViews(rootView);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}

	protected void initViews(final View rootView)
	{
		// Takes index 0 of the unit list, so an empty list throws here.
		mDefaultDoseUnit = MedicationOptionModel.getInstance().response.data.doseCalculator.bsaDoseUnitList
				.get(0).toString();
		if (mIsDoseUnitMl) {
			showView(mAQuery, R.id.ll_drug_concentration);
		}
		// The weight and height watchers are kept in fields, while the two sub-value fields get
		// anonymous watchers; all four only call setBsaVal.
		mWeightWatcher = new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{}

			@Override
			public void afterTextChanged(Editable s)
			{
				setBsaVal();
			}
		};
		mHeightWatcher = new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{}

			@Override
			public void afterTextChanged(Editable s)
			{
				setBsaVal();
			}
		};
		mFrequencyAutoTv = AutoCompleteUtil.getAutoTvFromParentV(mAQuery, R.id.auto_frequency, "Select Frequency",
				true);
		mDoseEt = Util.getNumberFloatingInput(mAQuery, ERXUtils.DOSE, R.id.et_dose, 0,
				true);
		mWeightValEt = Util.getDecimalNumberFloatingInput(mAQuery, "lbs", R.id.et_weight_val,
				0, false);
		mWeightSubValEt = Util.getNumberFloatingInput(mAQuery, "oz", R.id.et_weight_sub_val,
				0, false);
		mHeightValEt = Util.getDecimalNumberFloatingInput(mAQuery, "ft", R.id.et_height_val,
				0, false);
		mHeightSubValEt = Util.getNumberFloatingInput(mAQuery, "in", R.id.et_height_sub_val,
				0, false);
		handleVitalLabels(true);
		mBsaEt = Util.getFloatingLabelInput(mAQuery, "BSA", R.id.et_bsa, 0, true);
		// Disabled so that setBsaVal is the only writer of the BSA value.
		mBsaEt.setEnabled(false);
		// These prefills run before any watcher is attached, so they do not trigger setBsaVal,
		// which reads mStandardRb before it is looked up further down.
		mWeightValEt.setText(DoseCalculatorModel.getInstance().getVitalsData().weightVal);
		mWeightSubValEt.setText(DoseCalculatorModel.getInstance().getVitalsData().weightSubVal);
		mHeightValEt.setText(DoseCalculatorModel.getInstance().getVitalsData().heightVal);
		mHeightSubValEt.setText(DoseCalculatorModel.getInstance().getVitalsData().heightSubVal);
		mDrugMgEt = Util.getNumberFloatingInput(mAQuery, "mg", R.id.et_mg, 0, false);
		mDrugMlEt = Util.getNumberFloatingInput(mAQuery, "ml", R.id.et_ml, 0, false);
		DoseCalculatorUtil.addDoseEtWatcher(getAct(), rootView, mDoseEt);
		// From here on, any text change in the four vitals fields recomputes BSA through
		// setBsaVal.
		mWeightValEt.addTextChangedListener(mWeightWatcher);
		mWeightSubValEt.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{}

			@Override
			public void afterTextChanged(Editable s)
			{
				setBsaVal();
			}
		});
		mHeightValEt.addTextChangedListener(mHeightWatcher);
		mHeightSubValEt.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{}

			@Override
			public void afterTextChanged(Editable s)
			{
				setBsaVal();
			}
		});
		// Performing Settings.
		DoseCalculatorUtil.addBsaEtWatcher(getAct(), rootView, mBsaEt);
		DoseCalculatorUtil.addDrugMgWatcher(getAct(), rootView, mDrugMgEt);
		DoseCalculatorUtil.addDrugMlWatcher(getAct(), rootView, mDrugMlEt);
		DoseCalculatorUtil.setFrequencySettings(getAct(), rootView, mFrequencyAutoTv);
		// mStandardRb must be assigned before the first later setText on a vitals field, because
		// each watcher reads it through setBsaVal.
		mStdMetRg = (RadioGroup) mAQuery.id(R.id.rg_std_met).getView();
		mStandardRb = (RadioButton) mAQuery.id(R.id.rb_unit_standard).getView();
		mStdMetRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// Standard mode restores the stored lbs/oz and ft/in values from the model instead
				// of converting what was typed in metric; each setText fires a watcher, so BSA is
				// recomputed in standard units.
				if (checkedId == R.id.rb_unit_standard) {
					showView(mAQuery, R.id.et_weight_sub_val, R.id.et_height_sub_val);
					handleVitalLabels(true);
					Util.updateRequiredToOptional(mAQuery, "lbs", R.id.et_weight_val, false);
					Util.updateRequiredToOptional(mAQuery, "ft", R.id.et_height_val, false);
					if (mWeightValEt != null) {
						mWeightValEt.setText(DoseCalculatorModel.getInstance().getVitalsData().weightVal);
						mWeightSubValEt.setText(DoseCalculatorModel.getInstance().getVitalsData().weightSubVal);
					}
					if (mHeightValEt != null) {
						mHeightValEt.setText(DoseCalculatorModel.getInstance().getVitalsData().heightVal);
						mHeightSubValEt.setText(DoseCalculatorModel.getInstance().getVitalsData().heightSubVal);
					}
				} else {
					// Metric mode hides the oz and in fields and fills kg and cm converted from
					// the stored standard vitals, so the model is expected to hold standard units.
					Util.updateRequiredToOptional(mAQuery, "kg", R.id.et_weight_val, false);
					Util.updateRequiredToOptional(mAQuery, "cm", R.id.et_height_val, false);
					goneView(mAQuery, R.id.et_weight_sub_val, R.id.et_height_sub_val);
					handleVitalLabels(true);
					mWeightValEt.setText(
							DoseCalculatorUtil.getInstance().getWeightKg(DoseCalculatorModel.getInstance().getVitalsData().weightVal, DoseCalculatorModel.getInstance().getVitalsData().weightSubVal)
					);
					mHeightValEt.setText(
							DoseCalculatorUtil.getInstance().getHeightCm(DoseCalculatorModel.getInstance().getVitalsData().heightVal, DoseCalculatorModel.getInstance().getVitalsData().heightSubVal)
					);
				}
			}
		});
		// Each spinner selection writes the chosen unit straight into the shared model.
		mDoseUnitSp = SpinnerUtil
				.getCustomSpinnerForDialog(getAct(), rootView, NONE, R.id.sp_dose_unit, false, null);
		SpinnerUtil.setSpinnerAdapter(getAct(), mDoseUnitSp,
				SpinnerUtil.getSpinnerData(MedicationOptionModel.getInstance().response.data.doseCalculator.bsaDoseUnitList),
				item -> DoseCalculatorModel.getInstance().doseUnit = item.dataItem.toString());
		SpinnerUtil.setSpinnerDefaultData(mDoseUnitSp, mDefaultDoseUnit);
		// Set explicitly so the model has a unit even if the spinner is never touched.
		DoseCalculatorModel.getInstance().doseUnit = mDefaultDoseUnit;
		// ---------------Button Settings---------------------
		((AQuery) mAQuery.id(R.id.btnCancel).text("Reset")).clicked(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The model is cleared first; the following setText calls fire the vitals
				// watchers, so BSA is recomputed from empty fields. The unit radio group is not
				// reset.
				DoseCalculatorModel.getInstance().onClearData();
				mDoseEt.setText(NONE);
				mWeightValEt.setText(NONE);
				mWeightSubValEt.setText(NONE);
				mHeightValEt.setText(NONE);
				mHeightSubValEt.setText(NONE);
				mDrugMgEt.setText(NONE);
				mDrugMlEt.setText(NONE);
				SpinnerUtil.setSpinnerDefaultData(mDoseUnitSp, mDefaultDoseUnit);
				DoseCalculatorModel.getInstance().doseUnit = mDefaultDoseUnit;
				DoseCalculatorUtil.clearFrequency(rootView, mFrequencyAutoTv);
				goneView(mAQuery, R.id.ll_dose_msg, R.id.ll_admin_msg,
						R.id.tv_con_head_msg, R.id.ll_con_dose_msg, R.id.ll_con_admin_msg,
						R.id.tv_note_msg);
			}
		});
		((AQuery) mAQuery.id(R.id.btnSave).text("Calculate"))
				.clicked(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Weight and height pass if either the main or the sub field has text, for
						// example weight with only 8 in the oz field.
						if (!TextUtils.isValidEditTextString(mDoseEt)) {
							showToast("Please provide Dose");
							return;
						}
						if (!TextUtils.isValidEditTextString(mWeightValEt) &&
								!TextUtils.isValidEditTextString(mWeightSubValEt)) {
							showToast("Please provide Weight");
							return;
						}
						if (!TextUtils.isValidEditTextString(mHeightValEt) &&
								!TextUtils.isValidEditTextString(mHeightSubValEt)) {
							showToast("Please provide Height");
							return;
						}
						if (!TextUtils.isTextValid(TextUtils.getFieldText(mFrequencyAutoTv))) {
							showToast("Please provide Frequency");
							return;
						}
						// The progress bar is shown before the model is filled and
						// performCalculate runs.
						ServiceProgressDialog.showProgressBar(getAct(), "Calculating Dose");
						// These values are copied into the model right before performCalculate,
						// which works from the model (another page may have set its own dose).
						DoseCalculatorModel.getInstance().dose = TextUtils.getFieldText(mDoseEt);
						DoseCalculatorModel.getInstance().doseUnit = mDoseUnitSp.getSelectedText();
						DoseCalculatorModel.getInstance().bsa = TextUtils.getFieldText(mBsaEt);
						// Only the main weight field is copied here; the weight sub value and the
						// height vitals in the model keep their last stored values.
						DoseCalculatorModel.getInstance().getVitalsData().weightVal = TextUtils.getFieldText(mWeightValEt);
						DoseCalculatorUtil.performCalculate(getAct(), rootView, DoseCalculatorEnum.BY_BSA);
					}
				});
		((AQuery) mAQuery.id(R.id.btnThree).text("Accept").enabled(false))
				.clicked(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// A new task is created on each click, since an AsyncTask instance can run
						// only once.
						new AcceptCalculationTask(getAct()).execute();
					}
				});
		setBsaVal();
	}

	@Override
	public void onCustomBackPress()
	{
		super.onCustomBackPress();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}

	@Override
	public void showHideKeyboard(boolean isShown)
	{
		// Passes the bottom button bar to the base class keyboard handling.
		handleKeyboard(isShown, R.id.llBottomButtons);
	}

	/**
	 * Every call in this class passes true, so the labels are always set with a red star; false
	 * would hide both labels.
	 */
	private void handleVitalLabels(boolean isShow)
	{
		if (isShow) {
			((AQuery) mAQuery.id(R.id.tv_weight_label)).text(TextUtils.getTextWithRedStar(getStr(R.string.weight)));
			((AQuery) mAQuery.id(R.id.tv_height_label)).text(TextUtils.getTextWithRedStar(getStr(R.string.height)));
		} else {
			goneView(mAQuery, R.id.tv_weight_label, R.id.tv_height_label);
		}
	}

	/**
	 * The radio state tells getBsa whether the four strings are lbs, oz, ft and in, or kg and cm
	 * with empty sub fields.
	 */
	private void setBsaVal()
	{
		mBsaEt.setText(DoseCalculatorUtil.getInstance().getBsa(TextUtils.getFieldText(mWeightValEt), TextUtils.getFieldText(mWeightSubValEt),
				TextUtils.getFieldText(mHeightValEt), TextUtils.getFieldText(mHeightSubValEt),
				mStandardRb.isChecked()));
	}

	/**
	 * Stores weight in the model in standard form. For metric input the pound string is split at
	 * the dot, so "154.3" gives weightVal "154" and weightSubVal "3".
	 */
	private void convertNSaveWeight()
	{
		if (mStandardRb.isChecked()) {
			DoseCalculatorModel.getInstance().getVitalsData().weightVal = TextUtils.getEditTextValue(mWeightValEt);
			DoseCalculatorModel.getInstance().getVitalsData().weightSubVal = TextUtils.getEditTextValue(mWeightSubValEt);
		} else {
			// Metric input: convert to pounds and split into whole and fractional parts
			String[] ss = DoseCalculatorUtil.getInstance().getWeightLbs(TextUtils.getEditTextValue(mWeightValEt)).split("\\.");
			// With no dot in the string, weightSubVal keeps its previous value.
			if (ss.length > 1) {
				DoseCalculatorModel.getInstance().getVitalsData().weightSubVal = ss[1];
			}
			if (ss.length > 0) {
				DoseCalculatorModel.getInstance().getVitalsData().weightVal = ss[0];
			}
		}
	}

	/**
	 * Same as convertNSaveWeight for height: a feet string "5.7" gives heightVal "5" and
	 * heightSubVal "7".
	 */
	private void convertNSaveHeight()
	{
		if (mStandardRb.isChecked()) {
			DoseCalculatorModel.getInstance().getVitalsData().heightVal = TextUtils.getEditTextValue(mHeightValEt);
			DoseCalculatorModel.getInstance().getVitalsData().heightSubVal = TextUtils.getEditTextValue(mHeightSubValEt);
		} else {
			// Metric input: convert to feet and split into whole and fractional parts
			String[] ss = DoseCalculatorUtil.getInstance().getHeightFt(TextUtils.getEditTextValue(mHeightValEt)).split("\\.");
			// With no dot in the string, heightSubVal keeps its previous value.
			if (ss.length > 1) {
				DoseCalculatorModel.getInstance().getVitalsData().heightSubVal = ss[1];
			}
			if (ss.length > 0) {
				DoseCalculatorModel.getInstance().getVitalsData().heightVal = ss[0];
			}
		}
	}

	/**
	 * A non-static inner class, so it can call the fragment's conversion methods and popupBack.
	 */
	public class AcceptCalculationTask extends AsyncTask<Void, Void, Void>
	{
		FragmentActivity mContext;

		public AcceptCalculationTask(FragmentActivity context)
		{
			mContext = context;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// The dialog cannot be cancelled, which keeps the user on hold through both delayed
			// posts.
			ServiceProgressDialog.showDialogNotCancelable(mContext);
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			try {
				// The conversion reads views, so it is posted to the UI handler rather than run on
				// the background thread; postDelayed returns at once, so doInBackground finishes
				// almost immediately.
				mUiHandler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						convertNSaveWeight();
						convertNSaveHeight();
					}
				}, 300L);
			} catch (Exception e) {
				Logger.logException(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid)
		{
			super.onPostExecute(aVoid);
			// This 450 ms post is made after the 300 ms conversion post, so the model already
			// holds the converted vitals when the listener runs.
			mUiHandler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if (mAcceptListener != null) {
						mAcceptListener.performDone();
					}
					popupBack();
					ServiceProgressDialog.dismissProgressBar();
				}
			}, 450L);
		}
	}
}
