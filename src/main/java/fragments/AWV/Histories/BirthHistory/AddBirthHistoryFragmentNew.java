/*
 * Builds the birth-history entry form: the layout is inflated, and once the view exists and the
 * activity is valid, every field is looked up through AQuery and set up. Free-text fields are
 * editable with a 100-character limit. Date, time and medication fields are not editable and are
 * filled by pickers or a search dialog instead. The spinners are built through SpinnerUtil with
 * only a hint. Cancel pops the screen, and the title-bar text is set 200 ms after start.
 */
package fragments.AWV.Histories.BirthHistory;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.androidquery.AQuery;

import fragments.AWV.Histories.BirthHistory.models.BirthHistoryMetaModel;
import fragments.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import listener.OnMultiSearchSelectionListener;

import org.evsarix.carecinch.R;

import util.utilities.DateTimePickerUtil;
import util.utilities.Util;
import util.utilities.appDialog.SearchUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;

public class AddBirthHistoryFragmentNew extends BaseFragment {

    private View.OnClickListener mDocDateListener, mEdcDateListener, mDisDateListener,
            mCallDateListener, mBirthTimeListener, mDisTimeListener, mCallTimeListener,
            mMethTimeListener;
    private EditText mDocDateEt, mMatAgeEt, mEdcDateEt, mGarvidaEt, mParaEt,
            mAbEt, mPregMedEt, mLivingEt, mLabHourEt, mGesWeekEt, mGesDayEt, mBirthLbsEt,
            mBirthOzEt, mBirthDefEt, mFormulaEt, mBirthTimeEt, mMethTimeEt, mRomHourEt, mBirLengEt,
            mHeadCircEt, mMethPerEt, mNurDayEt, mDisDateEt, mDisTimeEt, mBirthOrdEt, mDisLbsEt, mCallDateEt,
            mCallTimeEt, mBirthNumEt, mBilLevelEt, mPhotoDayEt, mAntiBioDayEt, mOxyReqDayEt, mNurReasonEt, mDisOzEt,
            mGivenMedEt, m1MinEt, m5MinEt, m10MinEt;
    private ArrayList<String> mSelectPregMed;
    private MaterialSpinner mMeritalSp, mHistObtReasonSp, mUltSoundAbnormSp, mTypOfDelivSp, mCoombSp,
        mDelivReasonSp, mLengUnitSp, mHeadUnitSp, mInfBloodTypeSp, mMatBloodTypeSp, mMethodologySp, mAbnormSp,
        mOxyRouteSp;

    /**
     * Factory used by the list screen, which passes its own navigation direction. The direction is
     * stored under "direction_key", the same key the list fragment's factory uses.
     */
    public static AddBirthHistoryFragmentNew getInstance(String dirStr) {
        AddBirthHistoryFragmentNew abhfn = new AddBirthHistoryFragmentNew();
        Bundle bundle = new Bundle();
        bundle.putString("direction_key", dirStr);
        abhfn.setArguments(bundle);
        return abhfn;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_add_birth_history_new, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are only wired when the activity is valid, so every field reference stays null if
        // this check fails.
        if(isValidAct()) {
            mAQuery = new AQuery(getAct(), view);
            initViews();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The title is set through the UI handler with a 200 ms delay rather than directly in
        // onStart.
        mUiHandler.postDelayed(() -> {
            setTitleBarBelowText("Birth History");
        }, 200);
    }

    private void initViews() {
        ((AQuery) mAQuery.id(R.id.btnCancel)).clicked(v -> {
            popupBackDefault();
        });
        ((AQuery) mAQuery.id(R.id.btnSave)).clicked(v -> {
        });
        // The non-editable fields created here are the ones that get picker or dialog listeners
        // below, so they must be assigned before those listeners capture them.
        mDocDateEt = getFloatableDisableEt("Last detailed doc date", R.id.et_doc_date);
        mMatAgeEt = getFloatableEt("Maternal Age", R.id.et_maternal_age);
        mEdcDateEt = getFloatableDisableEt("EDC", R.id.et_edc);
        mGarvidaEt = getFloatableEt("Garvida", R.id.et_garvida);
        mParaEt = getFloatableEt("Para", R.id.et_para);
        mAbEt = getFloatableEt("AB", R.id.et_ab);
        mLivingEt = getFloatableEt("Living", R.id.et_living);
        mPregMedEt = getFloatableDisableEt("Medications During Pragnancy", R.id.et_preg_med);
        mLabHourEt = getFloatableEt("Hours of labor", R.id.et_labor_hours);
        mGesWeekEt = getFloatableEt("weeks", R.id.et_weeks);
        mGesDayEt = getFloatableEt("days", R.id.et_days);
        mBirthLbsEt = getFloatableEt("lbs", R.id.et_birth_lbs);
        mBirthOzEt = getFloatableEt("oz", R.id.et_birth_oz);
        mBirLengEt = getFloatableEt("Length", R.id.et_length);
        mHeadCircEt = getFloatableEt("Head circ", R.id.et_head_circ);
        mBirthOrdEt = getFloatableEt("Birth order", R.id.et_birth_order);
        mBirthNumEt = getFloatableEt("Number of births in the multiple birth", R.id.et_num_births);
        mRomHourEt = getFloatableEt("hrs", R.id.et_hrs);
        m1MinEt = getFloatableEt("1 min", R.id.et_1min);
        m5MinEt = getFloatableEt("5 min", R.id.et_5min);
        m10MinEt = getFloatableEt("10 min", R.id.et_10min);
        mBilLevelEt = getFloatableEt("Peak bilirubin level", R.id.et_peak_bil_level);
        mPhotoDayEt = getFloatableEt("# of days", R.id.et_photo_days);
        mAntiBioDayEt = getFloatableEt("Antibiotics", R.id.et_antibiotics);
        mOxyReqDayEt = getFloatableEt("# days", R.id.et_oxy_days);
        // The field with id et_meth_percent gets the hint "# days" and is stored in mMethPerEt.
        mMethPerEt = getFloatableEt("# days", R.id.et_meth_percent);
        mNurDayEt = getFloatableEt("Days", R.id.et_nursary_days);
        mBirthDefEt = getFloatableEt(NONE, R.id.et_birth_defects);
        mGivenMedEt = getFloatableEt("Medication", R.id.et_med_given);
        mFormulaEt = getFloatableEt("Formula type", R.id.et_formula_type);
        mDisDateEt = getFloatableDisableEt("Discharge Date", R.id.et_discharge_date);
        mDisTimeEt = getFloatableDisableEt("Discharge time", R.id.et_discharge_time);
        mDisLbsEt = getFloatableEt("lbs", R.id.et_discharge_lbs);
        mDisOzEt = getFloatableEt("oz", R.id.et_discharge_oz);
        mCallDateEt = getFloatableDisableEt("Date", R.id.et_followup_date);
        mCallTimeEt = getFloatableDisableEt("Time", R.id.et_followup_time);
        // Each spinner gets only a hint and a view id here, and no item list is supplied at this
        // point.
        mHistObtReasonSp = getMatSpinner("Reason", R.id.sp_hist_obt_reason);
        mMeritalSp = getMatSpinner("Merital Status", R.id.sp_merital_status);
        mUltSoundAbnormSp = getMatSpinner("Select", R.id.sp_ultrasound);
        mTypOfDelivSp = getMatSpinner("Type Of Delivery", R.id.sp_delivery_type);
        mDelivReasonSp = getMatSpinner("Reason", R.id.sp_delivery_reason);
        mLengUnitSp = getMatSpinner("Unit", R.id.sp_length_unit);
        mHeadUnitSp = getMatSpinner("Unit", R.id.sp_head_unit);
        mInfBloodTypeSp = getMatSpinner("Infant Blood Type", R.id.sp_infant_blood_type);
        mCoombSp = getMatSpinner("Coombs", R.id.sp_coombs);
        mOxyRouteSp = getMatSpinner("Route", R.id.sp_oxy_route);
        mAbnormSp = getMatSpinner("Abnormality", R.id.sp_screen_abnormality);

        // Each date field is bound twice: to the view found by the id and to the EditText itself.
        // Either tap opens a date picker that writes into that EditText.
        setDateListener(mDocDateListener, mDocDateEt, R.id.et_doc_date);
        setDateListener(mEdcDateListener, mEdcDateEt, R.id.et_edc);
        setDateListener(mDisDateListener, mDisDateEt, R.id.et_discharge_date);
        setDateListener(mCallDateListener, mCallDateEt, R.id.et_followup_date);
        // Only the discharge and follow-up time fields get time pickers. The birth and method time
        // EditTexts are declared but not assigned in initViews.
        setTimeListener(mDisTimeListener, mDisTimeEt, R.id.et_discharge_time);
        setTimeListener(mCallTimeListener, mCallTimeEt, R.id.et_followup_time);

        // The metadata check happens once, when the view is built. If the pregnancy medication
        // list is not valid at that moment, the field gets no click handler for this view's
        // lifetime.
        if(BirthHistoryMetaModel.getInstance().isValidPregMedList()) {
            mPregMedEt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnMultiSearchSelectionListener mosl = new OnMultiSearchSelectionListener() {
                        @Override
                        public void onItemSelected(List<?> secCompModalList) {
                            // The selection callback only calls setKeyBoardListener. The chosen
                            // items are not copied into a field by this code.
                            setKeyBoardListener();
                        }
                    };
                    // Opens a searchable multi-select dialog titled "Medications" over the
                    // metadata list, with mSelectPregMed passed as the current selection. This
                    // fragment is the host, and mosl receives the result.
                    SearchUtil.getInstance().loadSearchDialog(AddBirthHistoryFragmentNew.this,
                            BirthHistoryMetaModel.getInstance().getPregMedList(), "Medications",
                            mSelectPregMed, false, false, mosl);
                }
            });
        }
    }

    /**
     * Wraps an editable floating-hint input with a fixed maximum length of 100.
     */
    private EditText getFloatableEt(String hint, int resId) {
        return Util.getCommentLayoutWithFixedLength(mAQuery, hint, resId, 100, false);
    }

    /**
     * Wraps the input through Util.getDisableFloatingInput, for fields filled only by pickers or
     * dialogs.
     */
    private EditText getFloatableDisableEt(String hint, int resId) {
        return Util.getDisableFloatingInput(mAQuery, hint, resId, false, null, false);
    }

    private MaterialSpinner getMatSpinner(String hint, int resId) {
        return SpinnerUtil.getCustomSpinner(getAct(), hint, resId, false, null);
    }

    /**
     * A new listener is created on each call. It captures editText so the date picker writes its
     * result back into that field.
     */
    private void setDateListener(View.OnClickListener listener, EditText editText, int textId) {
        listener = v -> {
            DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), editText, false, false);
        };
        ((AQuery) mAQuery.id(textId)).clicked(listener);
        editText.setOnClickListener(listener);
    }

    /**
     * Same as setDateListener, but the listener opens a time picker for the captured EditText.
     */
    private void setTimeListener(View.OnClickListener listener, EditText editText, int textId) {
        listener = v -> {
            DateTimePickerUtil.getInstance().showTimePickerDialog(getAct(), editText, false, false);
        };
        ((AQuery) mAQuery.id(textId)).clicked(listener);
        editText.setOnClickListener(listener);
    }

    /**
     * Keyboard show/hide is delegated to the base class with the bottom button bar's id.
     */
    @Override
    public void showHideKeyboard(boolean showKeyboard) {
        handleKeyboard(showKeyboard, R.id.llBottomButtons);
    }
}
