/*
 * Shows the Young's rule page of the dose calculator: it collects a dose, an age, a frequency and
 * a dose unit, plus a drug concentration in mg and ml when the dose is measured in ml. newInstance
 * keeps one shared fragment and a static accept listener, onCreate reads the ml flag, and
 * onViewCreated builds AQuery and then calls initViews. initViews wires every field, watcher and
 * button. The shared DoseCalculatorModel singleton holds the dose, unit and age, and the spinner
 * callback, the Calculate click and the Reset click all write its doseUnit. The Accept button
 * starts disabled here.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerUtil;

public class DoseByYoungCalculatorFragment extends BaseFragment{
    private static DoseByYoungCalculatorFragment instance;
    private View mRootView;
    private EditText mDoseEt, mAgeEt, mDrugMgEt, mDrugMlEt;
    private AutoCompleteTextView mFrequencyAutoTv;
    private MaterialSpinner mDoseUnitSp;
    private boolean mIsDoseUnitMl;
    private String mDefaultDoseUnit = NONE;
    private static OnDoneListener mAcceptListener;

    /**
     * Once created, the static instance is returned on every call and only its arguments are
     * replaced. Because the listener is static, the listener from the latest call is the one any
     * page of this class invokes.
     */
    public static DoseByYoungCalculatorFragment newInstance(boolean isDoseMl, OnDoneListener acceptListener){
        if (instance == null)
            instance = new DoseByYoungCalculatorFragment();

        mAcceptListener = acceptListener;

        Bundle args = new Bundle();
        args.putBoolean("key", isDoseMl);

        instance.setArguments(args);
        instance.setArguments(args);

        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // After the base setup, the ml flag is read from the "key" argument. When the arguments
        // are not valid, mIsDoseUnitMl keeps its false default and the concentration section is
        // not shown.
        super.onCreate(savedInstanceState);

        //Handle arguments
        if (isValidArgs())
            mIsDoseUnitMl = getArgBool("key");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dose_calculator_by_young, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mAQuery is inherited from BaseFragment and is bound to this page's root view, so every
        // later id lookup searches only this layout.
        if(isValidAct())
            mAQuery = new AQuery(getAct(), (View) view);

        mRootView = view;

        initViews(view);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {

    }

    protected void initViews(View view){
        // This must run first, because the spinner default set further down reads
        // mDefaultDoseUnit.
        initData();

        // The mg/ml concentration block is shown only for ml doses. For any other dose it stays in
        // its layout default.
        if (mIsDoseUnitMl)
            showView(mAQuery, R.id.ll_drug_concentration);

        //Frequency
        mFrequencyAutoTv = AutoCompleteUtil.getAutoTvFromParentV(mAQuery, R.id.auto_frequency, "Select Frequency", true);

        //Calculate Dose
        mAQuery.id(R.id.btnSave).text("Calculate").clicked( l-> {
                    // The checks run in a fixed order: dose, then age, then frequency. The first
                    // missing field shows its toast and returns before the progress dialog appears
                    // or the model is written.
                    if(!TextUtils.isValidEditTextString(mDoseEt)) {
                        showToast("Please provide Dose");
                        return;
                    }

                    if(!TextUtils.isValidEditTextString(mAgeEt)) {
                        showToast("Please provide Age");
                        return;
                    }

                    if(!TextUtils.isTextValid(TextUtils.getFieldText(mFrequencyAutoTv))) {
                        showToast("Please provide Frequency");
                        return;
                    }

                    // Copies the current dose, unit and age into the shared model right before the
                    // calculation call.
                    ServiceProgressDialog.showProgressBar(getAct(), "Calculating Dose");
                    DoseCalculatorModel.getInstance().dose = TextUtils.getFieldText(mDoseEt);
                    DoseCalculatorModel.getInstance().doseUnit = mDoseUnitSp.getSelectedText();
                    DoseCalculatorModel.getInstance().age = TextUtils.getFieldText(mAgeEt);
                    // The root view and the BY_YOUNG_RULE mode are passed so the shared utility
                    // knows which page and which formula to use.
                    DoseCalculatorUtil.performCalculate(getAct(), view, DoseCalculatorEnum.BY_YOUNG_RULE);
                }
        );

        //Accept
        mAQuery.id(R.id.btnThree).text("Accept").enabled(false).clicked(view1 -> {
            // popupBack runs even when no listener was supplied, so Accept always leaves the page.
            if (mAcceptListener != null)
                mAcceptListener.performDone();

            popupBack();
        });

        //Frequency Settings and Validations
        DoseCalculatorUtil.setFrequencySettings(getAct(), view, mFrequencyAutoTv);

        //Dose
        mDoseEt = Util.getNumberFloatingInput(mAQuery, ERXUtils.DOSE, R.id.et_dose, 0, true);

        //Age
        mAgeEt = Util.getNumberFloatingInput(mAQuery, "Age", R.id.et_age, 0, true);

        //Drug Concentration
        mDrugMgEt = Util.getNumberFloatingInput(mAQuery, "mg", R.id.et_mg, 0, false);
        // Both concentration fields are created and watched even when their section is hidden, so
        // their watchers exist in either mode.
        mDrugMlEt = Util.getNumberFloatingInput(mAQuery, "ml", R.id.et_ml, 0, false);

        //Spinner1: Dose Unit
        mDoseUnitSp = SpinnerUtil.getCustomSpinnerForDialog(getAct(), view, NONE, R.id.sp_dose_unit, false, null);
        // The options come from youngDoseUnitList. Each selection writes item.dataItem's string
        // form straight into the shared model, so the model follows the spinner without waiting
        // for Calculate.
        SpinnerUtil.setSpinnerAdapter(getAct(), mDoseUnitSp, SpinnerUtil.getSpinnerData(MedicationOptionModel.getInstance().response.data.doseCalculator.youngDoseUnitList),
                item -> DoseCalculatorModel.getInstance().doseUnit = item.dataItem.toString());
        SpinnerUtil.setSpinnerDefaultData(mDoseUnitSp, mDefaultDoseUnit);
        // The default unit is written to the model right away, so it matches the spinner even if
        // the user never opens it. For a list [A, B], both the spinner and the model start at
        // A.toString().
        DoseCalculatorModel.getInstance().doseUnit = mDefaultDoseUnit;

        //Text Watcher
        DoseCalculatorUtil.addDoseEtWatcher(getAct(), view, mDoseEt);
        // Watchers are attached after the default unit is set, so setting the default does not
        // pass through them.
        DoseCalculatorUtil.addAgeEtWatcher(getAct(), view, mAgeEt);
        DoseCalculatorUtil.addDrugMgWatcher(getAct(), view, mDrugMgEt);
        DoseCalculatorUtil.addDrugMlWatcher(getAct(), view, mDrugMlEt);

        //Clear
        mAQuery.id(R.id.btnCancel).text("Reset").clicked(view1 -> {
            // onClearData runs first and doseUnit is written afterwards, so after a reset the
            // model again holds the spinner's default unit.
            DoseCalculatorModel.getInstance().onClearData();
            mDoseEt.setText(NONE);
            mAgeEt.setText(NONE);
            mDrugMgEt.setText(NONE);
            mDrugMlEt.setText(NONE);
            SpinnerUtil.setSpinnerDefaultData(mDoseUnitSp, mDefaultDoseUnit);
            DoseCalculatorModel.getInstance().doseUnit = mDefaultDoseUnit;

            DoseCalculatorUtil.clearFrequency(view, mFrequencyAutoTv);

            // Hides the dose, administration, concentration and note message views so no earlier
            // result stays on screen.
            goneView(mAQuery, R.id.ll_dose_msg, R.id.ll_admin_msg, R.id.tv_con_head_msg, R.id.ll_con_dose_msg, R.id.ll_con_admin_msg, R.id.tv_note_msg);
        });
    }

    /**
     * This relies on mRootView, which is set only in onViewCreated. parentId must contain a child
     * with id img_cross.
     */
    private void updateCrossImgVisib(int parentId, boolean needVisib) {
        mRootView.findViewById(parentId).findViewById(R.id.img_cross).setVisibility(needVisib ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCustomBackPress() {
        super.onCustomBackPress();
    }

    @Override
    public void showHideKeyboard(boolean needShow) {
        handleKeyboard(needShow, R.id.llBottomButtons);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initData(){
        // Takes element 0 as the default unit. The response, data and doseCalculator chain must be
        // non-null, and the list must have at least one element, or this throws.
        mDefaultDoseUnit = MedicationOptionModel.getInstance().response.data.doseCalculator.youngDoseUnitList.get(0).toString();
    }
}
