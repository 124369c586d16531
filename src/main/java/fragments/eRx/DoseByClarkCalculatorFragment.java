/*
 * Builds a dose calculator screen that collects a dose, a weight, their units and a frequency,
 * then runs DoseCalculatorUtil.performCalculate with DoseCalculatorEnum.BY_CLARK_RULE. Unit
 * choices come from the dose calculator lists in MedicationOptionModel. Every input is mirrored
 * into the shared DoseCalculatorModel singleton, which the util works from. newInstance must run
 * before onCreate so the ml flag can be read back, and initViews runs from onViewCreated because
 * every view lookup goes through mAQuery. Accept splits the weight into the vitals data, notifies
 * the static listener and leaves the screen; Reset clears the model and the form.
 */
package fragments.eRx;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.eRx.models.DoseCalculatorModel;
import fragments.eRx.models.MedicationOptionModel;

import interfaces.OnDoneListener;

import org.evsarix.carecinch.R;

import util.utilities.DoseCalculatorUtil;
import util.utilities.ERXUtils;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.enumUtil.DoseCalculatorEnum;
import util.utilities.progressDialog.ServiceProgressDialog;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;

public class DoseByClarkCalculatorFragment extends BaseFragment {

    /**
     * Static, so it is shared by every instance and replaced on each newInstance call; it may be
     * null, which the Accept handler checks.
     */
    private static OnDoneListener mAcceptListener;
    /**
     * The one fragment handed out by newInstance; it is created once, and later calls reuse it
     * with new arguments and a new listener.
     */
    private static DoseByClarkCalculatorFragment instance = null;
    private AutoCompleteTextView mFrequencyAutoTv;
    private EditText mDoseEt;
    private MaterialSpinner mDoseUnitSp;
    private EditText mWeightValEt;
    private MaterialSpinner mWeightUnitSp;
    /**
     * Both defaults start empty and are filled in initViews from the option lists; Reset puts the
     * spinners and the model back to them.
     */
    private String mDefaultWeightUnit = NONE;
    private String mDefaultDoseUnit = NONE;
    private EditText mDrugMgEt;
    private EditText mDrugMlEt;
    /**
     * When true, the drug concentration section holding the mg and ml fields is shown.
     */
    private boolean mIsDoseUnitMl;


    /**
     * Each call stores isDoseMl under "key" in a fresh Bundle, which onCreate reads back into
     * mIsDoseUnitMl.
     */
    public static DoseByClarkCalculatorFragment newInstance(boolean isDoseMl, OnDoneListener acceptListener) {
        if (instance == null)
            instance = new DoseByClarkCalculatorFragment();
        mAcceptListener = acceptListener;
        Bundle bundle = new Bundle();
        bundle.putBoolean("key", isDoseMl);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the flag keeps its default false, and the concentration section stays
        // hidden.
        if (isValidArgs()) {
            mIsDoseUnitMl = getArgBool("key");
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dose_calculator_by_clark, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isValidAct())
            mAQuery = new AQuery(getAct(), view);
        // Must come after mAQuery is set, since initViews finds every field and button through it.
        initViews(view);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    protected void initViews(View view) {
        // The default weight unit is the second entry of weightUnitList and the default dose unit
        // the first entry of clarkDoseUnitList, so the lists need at least two and one entries or
        // get throws IndexOutOfBoundsException.
        mDefaultWeightUnit = MedicationOptionModel.getInstance().response.data.doseCalculator.weightUnitList.get(1).toString();
        mDefaultDoseUnit = MedicationOptionModel.getInstance().response.data.doseCalculator.clarkDoseUnitList.get(0).toString();
        if (mIsDoseUnitMl)
            showView(mAQuery, R.id.ll_drug_concentration);

        mFrequencyAutoTv = AutoCompleteUtil.getAutoTvFromParentV(mAQuery, R.id.auto_frequency, "Select Frequency", true);
        mDoseEt = Util.getFloatingLabelInput(mAQuery, ERXUtils.DOSE, R.id.et_dose, 0, true);
        mWeightValEt = Util.getDecimalNumberFloatingInput(mAQuery, "Weight", R.id.et_weight_val, 0, true);
        mDrugMgEt = Util.getFloatingLabelInput(mAQuery, "mg", R.id.et_mg, 0, false);
        mDrugMlEt = Util.getFloatingLabelInput(mAQuery, "ml", R.id.et_ml, 0, false);


        ((AQuery) mAQuery.id(R.id.btnSave).text("Calculate")).clicked(v -> {
            // Dose, weight and frequency are checked in that order, and only the first missing one
            // is reported; the calculation starts only when all three are present.
            if (!TextUtils.isValidEditTextString(mDoseEt)) {
                showToast("Please provide Dose");
            } else if (!TextUtils.isValidEditTextString(mWeightValEt)) {
                showToast("Please provide Weight");
            } else if (!TextUtils.isTextValid(TextUtils.getFieldText(mFrequencyAutoTv))) {
                showToast("Please provide Frequency");
            } else {
                ServiceProgressDialog.showProgressBar(getAct(), "Calculating Dose");
                // The dose, the selected dose and weight units and the raw weight text are copied into
                // the shared model right before calculating, as another page may have set its own.
                DoseCalculatorModel.getInstance().dose = TextUtils.getFieldText(mDoseEt);
                DoseCalculatorModel.getInstance().doseUnit = mDoseUnitSp.getSelectedText();
                DoseCalculatorModel.getInstance().weightUnit = mWeightUnitSp.getSelectedText();
                DoseCalculatorModel.getInstance().getVitalsData().weightVal = TextUtils.getFieldText(mWeightValEt);
                // BY_CLARK_RULE picks the rule; the weight-based screen fills the same model
                // fields and passes BY_WEIGHT.
                DoseCalculatorUtil.performCalculate(getAct(), view, DoseCalculatorEnum.BY_CLARK_RULE);
            }
        });

        ((AQuery) mAQuery.id(R.id.btnThree).text("Accept").enabled(false)).clicked(v -> {
            // The weight is converted before the listener runs, so the listener already sees the
            // split weight in the vitals data.
            convertNSaveWeight();
            if (mAcceptListener != null)
                mAcceptListener.performDone();
            popupBack();
        });

        DoseCalculatorUtil.addDoseEtWatcher(getAct(), view, mDoseEt);
        DoseCalculatorUtil.addWeightEtWatcher(getAct(), view, mWeightValEt, "Weight", true);
        DoseCalculatorUtil.addDrugMgWatcher(getAct(), view, mDrugMgEt);
        DoseCalculatorUtil.addDrugMlWatcher(getAct(), view, mDrugMlEt);

        DoseCalculatorUtil.setFrequencySettings(getAct(), view, mFrequencyAutoTv);

        // The spinners are built after the Calculate handler is registered; that handler reads
        // them only on a click, by which time they exist.
        mWeightUnitSp = SpinnerUtil.getCustomSpinnerForDialog(getAct(), view, NONE, R.id.sp_weight_unit, false, null);
        mDoseUnitSp = SpinnerUtil.getCustomSpinnerForDialog(getAct(), view, NONE, R.id.sp_dose_unit, false, null);


        // Each selection writes its text straight into the model's doseUnit, so the model follows
        // the spinner between calculations.
        SpinnerUtil.setSpinnerAdapter(getAct(), mDoseUnitSp, SpinnerUtil.getSpinnerData(MedicationOptionModel.getInstance().response.data.doseCalculator.clarkDoseUnitList), obj -> {
            DoseCalculatorModel.getInstance().doseUnit = obj.dataItem.toString();
        });
        SpinnerUtil.setSpinnerDefaultData(mDoseUnitSp, mDefaultDoseUnit);
        // Set directly so the model matches the shown default even if setting the default fires no
        // selection callback.
        DoseCalculatorModel.getInstance().doseUnit = mDefaultDoseUnit;

        SpinnerUtil.setSpinnerAdapter(getAct(), mWeightUnitSp, SpinnerUtil.getSpinnerData(MedicationOptionModel.getInstance().response.data.doseCalculator.weightUnitList), obj -> {
            DoseCalculatorModel.getInstance().weightUnit = obj.dataItem.toString();
        });
        SpinnerUtil.setSpinnerDefaultData(mWeightUnitSp, mDefaultWeightUnit);
        DoseCalculatorModel.getInstance().weightUnit = mDefaultWeightUnit;


        ((AQuery) mAQuery.id(R.id.btnCancel).text("Reset")).clicked(v -> {
            // The model is cleared first; the fields are emptied next, and then the defaults are
            // applied again to both spinners and the model.
            DoseCalculatorModel.getInstance().onClearData();
            mDoseEt.setText(NONE);
            mWeightValEt.setText(NONE);
            mDrugMgEt.setText(NONE);
            mDrugMlEt.setText(NONE);

            SpinnerUtil.setSpinnerDefaultData(mDoseUnitSp, mDefaultDoseUnit);
            DoseCalculatorModel.getInstance().doseUnit = mDefaultDoseUnit;

            SpinnerUtil.setSpinnerDefaultData(mWeightUnitSp, mDefaultWeightUnit);
            DoseCalculatorModel.getInstance().weightUnit = mDefaultWeightUnit;

            DoseCalculatorUtil.clearFrequency(view, mFrequencyAutoTv);


            // Hides the result and note sections so earlier output does not stay on screen after a
            // reset.
            goneView(mAQuery, R.id.ll_dose_msg, R.id.ll_admin_msg, R.id.tv_con_head_msg, R.id.ll_con_dose_msg, R.id.ll_con_admin_msg, R.id.tv_note_msg);
        });

    }

    @Override
    public void onCustomBackPress() {
        super.onCustomBackPress();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void showHideKeyboard(boolean shown) {
        // Hands the bottom button bar to handleKeyboard each time the keyboard is shown or hidden.
        handleKeyboard(shown, R.id.llBottomButtons);
    }

    /**
     * Stores the weight in the vitals data as weightVal and weightSubVal, with the unit read from
     * the weight spinner. For lbs the text is split at the dot: the part before it becomes
     * weightVal and the part after it feeds weightSubVal. Any other unit is multiplied by 2.205
     * and rounded, so 10 becomes 22.05 and then 22. A lone dot splits into no parts, so both
     * values end up empty.
     */
    private void convertNSaveWeight() {
        String weight = TextUtils.getEditTextValue(mWeightValEt);
        if (TextUtils.areTwoStringEqualIgnoreCase(mWeightUnitSp.getSelectedText(), "lbs")) {
            String[] weightArr = weight.split("\\.");
            if (weightArr.length > 1) {
                // The digits after the dot are parsed, multiplied by 16 and rounded; for 9.7 this
                // gives 7 × 16 = 112.
                String subValue = (NONE + Math.round(TextUtils.getDoubleValue(weightArr[1]) * 16));
                // Only the first two characters are kept, so 112 becomes "11".
                if (subValue.length() > 1)
                    subValue = subValue.substring(0, 2);
                DoseCalculatorModel.getInstance().getVitalsData().weightSubVal = subValue;
            } else {
                // A weight without a dot clears any earlier sub-value.
                DoseCalculatorModel.getInstance().getVitalsData().weightSubVal = NONE;
            }
            if (weightArr.length > 0) {
                DoseCalculatorModel.getInstance().getVitalsData().weightVal = weightArr[0];
            } else {
                DoseCalculatorModel.getInstance().getVitalsData().weightVal = NONE;
            }

        } else {
            // Converts kilograms to pounds
            String[] weightArr = (NONE + Math.round((TextUtils.getDoubleValue(weight) * 2.205))).split("\\.");
            if (weightArr.length > 1) {
                DoseCalculatorModel.getInstance().getVitalsData().weightSubVal = NONE + Math.round(TextUtils.getDoubleValue(weightArr[1]));
            } else {
                DoseCalculatorModel.getInstance().getVitalsData().weightSubVal = NONE;
            }
            if (weightArr.length > 0) {
                DoseCalculatorModel.getInstance().getVitalsData().weightVal = weightArr[0];
            } else {
                DoseCalculatorModel.getInstance().getVitalsData().weightVal = NONE;
            }

        }
    }
}
