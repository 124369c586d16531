/*
 * Records a patient's estimated delivery date (EDD) from several dating methods, each pairing an
 * entry date, sometimes gestational weeks and days, and a computed EDD. onViewCreated builds every
 * input in initViews, then getPatientEDD loads the saved record, whose callback fills the form
 * from it or else from the dashboard model's first OB/Gynae entry. Picking a date or a spinner
 * value calls OBGynaeUtil.calculateEDD, or CaseUtil's gestational age call for LMP, and writes the
 * result into the paired EDD field. Three radio groups set the LMP certainty and which EDD feeds
 * the initial and final EDD, and Save posts every field as one JSON object.
 */
package fragments.OBGynae;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Case.CaseUtil;
import fragments.Case.model.CaseGestAgeModel;
import fragments.Case.model.CaseOBGynae;
import fragments.Case.model.CaseSettingsModel;
import fragments.OBGynae.model.CalculateEDDModel;
import fragments.OBGynae.model.GynaeDashboardModel;
import fragments.OBGynae.model.PatientEDDModel;
import fragments.encounter.services.ObGynaeService;

import java.util.ArrayList;

import models.GeneralModel;

import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerItemClickListener;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

/**
 * Holds only its views, the service and the navigation direction. Patient data lives in shared
 * singletons (PatientEDDModel, GynaeDashboardModel, GeneralModel), which the service callbacks
 * overwrite.
 */
public class AddEddConfirmationFragment extends BaseFragment {

    /**
     * Date and EDD inputs, one pair per dating method plus the initial and final EDD. All are
     * created in initViews, so they are null until onViewCreated has run with a valid activity.
     */
    private EditText mLMPDateEdt, mConceptionDateEdt, mConceptionEddEdt, mInitialExamDateEdt, mInitialExamEddEdt;
    private EditText mInitialUltraDateEdt, mInitialUltraEddEdt, mInitialDateEdt, mQuickeningDateEdt, mQuickeningEddEdt;
    private EditText mFundalHgtUmbilDateEdt, mFundalHgtUmbilEddEdt, mFetoscopeDateEdt, mFetoscopeEddEdt;
    private EditText mUltrasoundDateEdt, mUltrasoundEddEdt, mFinalEddDateEdt;
    /**
     * Weeks/days pairs for the four methods that need a gestational age. Changing either spinner
     * in a pair reruns that method's calculate*Edd.
     */
    private MaterialSpinner mConceptWeekSp, mConceptDaysSp, mInitialExamWeeksSp, mInitialExamDaysSp;
    private MaterialSpinner mInitialUltraWeeksSp, mInitialUltraDaysSp, mUltrasoundWeekSp, mUltrasoundDaysSp;

    /**
     * The tag of each group's checked button is saved as type, init_default_show and
     * final_default_show.
     */
    private RadioGroup mLMPRg, mInitialEddRg, mFinalEddRg;
    private ObGynaeService mObGynaeService;

    /**
     * Stays NONE unless the fragment was created with valid arguments.
     */
    private String mNavigationDirection = NONE;

    /**
     * Stores the navigation direction under "direction_key" and onCreate reads it back through
     * getArgDirStr, so create the fragment here rather than with the constructor.
     */
    public static AddEddConfirmationFragment getInstance(String navDir){
        AddEddConfirmationFragment instance = new AddEddConfirmationFragment();

        Bundle bundle = new Bundle();
        bundle.putString("direction_key",navDir);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isValidArgs())
            mNavigationDirection = getArgDirStr();
        // The service needs the host activity, so it is only built when isValidAct holds.
        if (isValidAct())
            mObGynaeService = new ObGynaeService(getAct());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_edd_confirmation, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run before getPatientEDD, because the load callback writes into the
        // inputs that initViews creates.
        if (isValidAct()){
            mAQuery = new AQuery(getAct(),view);
            initViews();
            getPatientEDD();
        }
    }

    private void initViews(){
        // After an LMP date is picked, the gestational age call fills the conception weeks/days
        // spinners and the conception EDD field. The LMP radio buttons later copy that field as
        // the LMP-based EDD.
        mLMPDateEdt = Util.getDisableFloatingInput(mAQuery,"LMP",R.id.edt_lmp_date,false,null,false);
        mLMPDateEdt.setOnClickListener(view -> {
            if (isValidAct()){
                DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(),view,false,false);
                // The date-set listener is registered right after the dialog is shown, on every
                // tap, so the callback that runs belongs to the input just tapped.
                DateTimePickerUtil.getInstance().setOnDateSetCustomListener(()-> {
                    // The picked date is read back from the input's text and turned into server
                    // format with DateTimeUtil.getServerDate.
                    String lmp = DateTimeUtil.getServerDate(TextUtils.getEditTextString(mLMPDateEdt));

                    OBGynaeUtil.getInstance()
                    .calculateEDD(getAct(), lmp, NONE, NONE, OBGynaeUtil.InitEDDType.LMP, resultObj -> {
                        // Runs inside calculateEDD's callback, so the gestational age request
                        // starts only after the LMP calculation returns. It sends the displayed
                        // texts of LMP, conception and the two conception spinners.
                        CaseUtil.getInstance()
                        .callGestAgeEdd(getAct(), TextUtils.getFieldText(mLMPDateEdt),
                        TextUtils.getFieldText(mConceptionDateEdt), TextUtils.getFieldText(mConceptWeekSp),
                        TextUtils.getFieldText(mConceptDaysSp),response -> {
                            CaseGestAgeModel model = (CaseGestAgeModel) response;
                            // The spinners and conception EDD are overwritten only when the
                            // response code is valid; otherwise the earlier values stay.
                            if (ServiceUtil.isValidCode(model.response.code)){
                                SpinnerUtil.setSpinnerDefaultData(mConceptWeekSp,model.response.data.weeks);
                                SpinnerUtil.setSpinnerDefaultData(mConceptDaysSp,model.response.data.days);
                                mConceptionEddEdt.setText(model.response.data.edd);
                            }
                        });
                    });
                });
            }
        });

        // A picked conception date makes the weeks and days spinners required and recalculates the
        // conception EDD. calculateEdd skips that request until both spinners hold a value.
        mConceptionDateEdt = Util.getDisableFloatingInput(mAQuery,"Conception",R.id.edt_conception_date,false,null,false);
        mConceptionDateEdt.setOnClickListener(view -> {
            if (isValidAct()){
                DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(),view,false,false);
                DateTimePickerUtil.getInstance().setOnDateSetCustomListener(()-> {
                    setSpinnerRequire(" Weeks ",R.id.sp_concept_week,true);
                    setSpinnerRequire(" Days ",R.id.sp_concept_days,true);
                    calculateConceptEdd();
                });
            }
        });
        mConceptWeekSp = SpinnerUtil.getCustomSpinner(getAct()," Weeks ",R.id.sp_concept_week,false,null);
        mConceptDaysSp = SpinnerUtil.getCustomSpinner(getAct()," Days ",R.id.sp_concept_days,false,null);
        mConceptionEddEdt = Util.getDisableFloatingInput(mAQuery,"EDD",R.id.edt_conception_edd,false,null,false);

        // Same pattern as conception, with the result going to mInitialExamEddEdt.
        mInitialExamDateEdt = Util.getDisableFloatingInput(mAQuery,"Initial Exam",R.id.edt_initial_exam_date,false, null,false);
        mInitialExamDateEdt.setOnClickListener(view -> {
            if (isValidAct()){
                DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(),view,false,false);
                DateTimePickerUtil.getInstance().setOnDateSetCustomListener(()-> {
                    setSpinnerRequire(" Weeks ",R.id.sp_initial_exam_weeks,true);
                    setSpinnerRequire(" Days ",R.id.sp_initial_exam_days,true);
                    calculateInitialExamEdd();
                });
            }
        });
        mInitialExamWeeksSp = SpinnerUtil.getCustomSpinner(getAct()," Weeks ",R.id.sp_initial_exam_weeks,false, null);
        mInitialExamDaysSp = SpinnerUtil.getCustomSpinner(getAct()," Days ",R.id.sp_initial_exam_days,false, null);
        mInitialExamEddEdt = Util.getDisableFloatingInput(mAQuery,"EDD",R.id.edt_initial_exam_edd,false,null,false);

        // Same pattern again for the initial ultrasound, with the result going to
        // mInitialUltraEddEdt.
        mInitialUltraDateEdt = Util.getDisableFloatingInput(mAQuery,"Initial Ultrasound",R.id.edt_initial_ultra_date, false,null,false);
        mInitialUltraDateEdt.setOnClickListener(view -> {
            if (isValidAct()){
                DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(),view,false,false);
                DateTimePickerUtil.getInstance().setOnDateSetCustomListener(()-> {
                    setSpinnerRequire(" Weeks ",R.id.sp_initial_ultra_weeks,true);
                    setSpinnerRequire(" Days ",R.id.sp_initial_ultra_days,true);
                    calculateInitialUltraEdd();
                });
            }
        });
        mInitialUltraWeeksSp = SpinnerUtil.getCustomSpinner(getAct()," Weeks ",R.id.sp_initial_ultra_weeks,false, null);
        mInitialUltraDaysSp = SpinnerUtil.getCustomSpinner(getAct()," Days ",R.id.sp_initial_ultra_days,false,null);
        mInitialUltraEddEdt = Util.getDisableFloatingInput(mAQuery,"EDD",R.id.edt_initial_ultra_edd,false,null,false);
        // The initial EDD can be picked directly. The initial EDD radio buttons also fill it by
        // copying one of the computed EDDs.
        mInitialDateEdt = Util.getDisableFloatingInput(mAQuery,"Initial EDD",R.id.edt_initial_date,false,null, false);
        mInitialDateEdt.setOnClickListener(view -> {
            if (isValidAct())
                DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(),view,false,false);
        });

        // Quickening needs no gestational age: calculateEDD gets only the picked date, with NONE
        // for week and day, so it bypasses the guard in calculateEdd.
        mQuickeningDateEdt = Util.getDisableFloatingInput(mAQuery,"Quickening",R.id.edt_quickening_date,false,null,false);
        mQuickeningDateEdt.setOnClickListener(view -> {
            if (isValidAct()){
                DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(),view,false,false);
                DateTimePickerUtil.getInstance().setOnDateSetCustomListener(()-> {
                    String lmp = DateTimeUtil.getServerDate(TextUtils.getEditTextString(mQuickeningDateEdt));

                    OBGynaeUtil.getInstance()
                    .calculateEDD(getAct(),lmp, NONE, NONE, OBGynaeUtil.FinalEDDType.QUICKANING, o -> {
                        CalculateEDDModel model = (CalculateEDDModel) o;
                        // The lambda reads mQuickeningEddEdt when the result arrives, so assigning
                        // that field a few lines below is fine. The same holds for every EDD field
                        // assigned after its listener.
                        mQuickeningEddEdt.setText(OBGynaeUtil.getInstance().getEddDateFrom(model));
                    });
                });
            }
        });

        mQuickeningEddEdt = Util.getDisableFloatingInput(mAQuery,"EDD",R.id.edt_quickening_edd,false,null,false);

        // Works like quickening, but with type UMBIL, and writes to mFundalHgtUmbilEddEdt.
        mFundalHgtUmbilDateEdt = Util.getDisableFloatingInput(mAQuery,"Fundal Height at UMBIL",R.id.edt_fundal_hgt_umbil_date,false,null, false);
        mFundalHgtUmbilDateEdt.setOnClickListener(view -> {
            if (isValidAct()){
                DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(),view,false,false);
                DateTimePickerUtil.getInstance().setOnDateSetCustomListener(()-> {
                    String lmp = DateTimeUtil.getServerDate(TextUtils.getEditTextString(mFundalHgtUmbilDateEdt));
                    OBGynaeUtil.getInstance()
                    .calculateEDD(getAct(), lmp, NONE, NONE, OBGynaeUtil.FinalEDDType.UMBIL, o -> {
                        CalculateEDDModel model = (CalculateEDDModel) o;
                        mFundalHgtUmbilEddEdt.setText(OBGynaeUtil.getInstance().getEddDateFrom(model));
                    });
                });
            }
        });
        mFundalHgtUmbilEddEdt = Util.getDisableFloatingInput(mAQuery,"EDD",R.id.edt_fundal_hgt_umbil_edd,false,null,false);

        // Works like quickening, but with type FHTW, and writes to mFetoscopeEddEdt.
        mFetoscopeDateEdt = Util.getDisableFloatingInput(mAQuery,"FHTW/Fetoscope",R.id.edt_fetoscope_date,false,null, false);
        mFetoscopeDateEdt.setOnClickListener(view -> {
            if (isValidAct()) {
                DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), view, false, false);
                DateTimePickerUtil.getInstance().setOnDateSetCustomListener(()-> {
                    String lmp = DateTimeUtil.getServerDate(TextUtils.getEditTextString(mFetoscopeDateEdt));
                    OBGynaeUtil.getInstance()
                    .calculateEDD(getAct(), lmp, NONE, NONE, OBGynaeUtil.FinalEDDType.FHTW, o -> {
                        CalculateEDDModel model = (CalculateEDDModel) o;
                        mFetoscopeEddEdt.setText(OBGynaeUtil.getInstance().getEddDateFrom(model));
                    });
                });
            }
        });
        mFetoscopeEddEdt = Util.getDisableFloatingInput(mAQuery,"EDD",R.id.edt_fetoscope_edd,false,null,false);

        // Ultrasound takes the gestational age path like conception, using
        // FinalEDDType.ULTRASOUND.
        mUltrasoundDateEdt = Util.getDisableFloatingInput(mAQuery,"Ultrasound",R.id.edt_ultrasound_date,false,null,false);
        mUltrasoundDateEdt.setOnClickListener(view -> {
            if (isValidAct()){
                DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(),view,false,false);
                DateTimePickerUtil.getInstance().setOnDateSetCustomListener(()-> {
                    setSpinnerRequire(" Weeks ",R.id.sp_ultrasound_week,true);
                    setSpinnerRequire(" Days ",R.id.sp_ultrasound_days,true);
                    calculateUltrasoundEdd();
                });
            }
        });
        mUltrasoundWeekSp = SpinnerUtil.getCustomSpinner(getAct()," Weeks ",R.id.sp_ultrasound_week,false,null);
        mUltrasoundDaysSp = SpinnerUtil.getCustomSpinner(getAct()," Days ",R.id.sp_ultrasound_days,false,null);
        mUltrasoundEddEdt = Util.getDisableFloatingInput(mAQuery,"EDD",R.id.edt_ultrasound_edd,false,null,false);

        // The final EDD can be picked directly or copied from a computed EDD by the final EDD
        // radio buttons.
        mFinalEddDateEdt = Util.getDisableFloatingInput(mAQuery,"Final EDD",R.id.edt_final_edd_date,false,null,false);
        mFinalEddDateEdt.setOnClickListener(view -> {
            if (isValidAct())
                DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(),view,false,false);
        });

        // getRadioGpOption reads the checked button of these groups, and setRadioGroupFields sets
        // it.
        mLMPRg = (RadioGroup) mAQuery.id(R.id.rg_Lmp).getView();
        mInitialEddRg = (RadioGroup) mAQuery.id(R.id.rg_initial_edd).getView();
        mFinalEddRg = (RadioGroup) mAQuery.id(R.id.rg_final_edd).getView();

        // Save builds and posts the whole form. Cancel leaves through onCustomBackPress without
        // saving.
        mAQuery.id(R.id.btnSave).clicked(view -> addPatientEdd());

        mAQuery.id(R.id.btnCancel).clicked(view -> onCustomBackPress());

        // These steps need the spinners and radio buttons created above, so they must stay at the
        // end of initViews.
        setWeekDaysSpinnerData();
        handleLMPRadioCheck();
        handleInitialEddRadioClicks();
        handleFinalEddRadioClicks();
    }


    /**
     * Installs week/day lists on all four spinner pairs. Each selection recalculates only the EDD
     * of its own method.
     */
    private void setWeekDaysSpinnerData(){
        setConceptWeekDaySpinner();

        setSpinnerAdapter(mInitialExamWeeksSp,true,childAdapterWeeks -> calculateInitialExamEdd());
        setSpinnerAdapter(mInitialExamDaysSp,false,childAdapterDays -> calculateInitialExamEdd());

        setSpinnerAdapter(mInitialUltraWeeksSp,true,childAdapterWeeks -> calculateInitialUltraEdd());
        setSpinnerAdapter(mInitialUltraDaysSp,false,childAdapterDays ->calculateInitialUltraEdd());

        setSpinnerAdapter(mUltrasoundWeekSp,true,childAdapterWeeks -> calculateUltrasoundEdd());
        setSpinnerAdapter(mUltrasoundDaysSp,false,childAdapterDays ->calculateUltrasoundEdd());
    }

    /**
     * Kept separate because enableDisableConceptFields runs it again when the conception fields
     * are re-enabled.
     */
    private void setConceptWeekDaySpinner(){
        setSpinnerAdapter(mConceptWeekSp,true,childAdapterWeeks -> calculateConceptEdd());
        setSpinnerAdapter(mConceptDaysSp,false,childAdapterDays -> calculateConceptEdd());
    }

    /**
     * Week spinners use gestAgeWeeks and day spinners use gestAgeDays from CaseSettingsModel. When
     * the matching list is not valid, the spinner still gets the listener but an empty list, so it
     * offers no choices. A null spinner is ignored.
     */
    private void setSpinnerAdapter(MaterialSpinner spinner, boolean isWeek, final SpinnerItemClickListener listener){
        if (spinner != null) {
            ArrayList<SpinnerItem> finalList = new ArrayList<>();

            if ((isWeek && CaseSettingsModel.getInstance().isValidGestWeekList())
            || (!isWeek && CaseSettingsModel.getInstance().isValidGestDaysList()))
                finalList = isWeek ? SpinnerUtil.getSpinnerData(CaseSettingsModel.getInstance().response.data.gestAgeWeeks)
                : SpinnerUtil.getSpinnerData(CaseSettingsModel.getInstance().response.data.gestAgeDays);

            SpinnerUtil.setSpinnerAdapter(getAct(), spinner, finalList, listener);
        }
    }

    /**
     * Shared by "definite" and "approximate". LMP becomes required and conception with its
     * weeks/days optional. The LMP-based EDD buttons are enabled and the conception button
     * disabled, then all LMP and conception inputs are cleared.
     */
    private final View.OnClickListener lmpClickListener = view -> {
        enableDisableConceptFields(false,true);
        setFieldRequire("LMP",R.id.edt_lmp_date,true);
        mAQuery.id(R.id.rb_lmp).enabled(true);
        mAQuery.id(R.id.rb_final_lmp).enabled(true);
        mAQuery.id(R.id.rb_conception).enabled(false);
        setFieldRequire("Conception",R.id.edt_conception_date,false);
        setSpinnerRequire(" Weeks ",R.id.sp_concept_week,false);
        setSpinnerRequire(" Days ",R.id.sp_concept_days,false);
        clearLMPFields();
    };

    private void handleLMPRadioCheck(){
        // "Unknown" is the reverse. The conception inputs are enabled and their spinners cleared,
        // conception becomes required and LMP optional, and only the conception EDD button stays
        // usable.
        mAQuery.id(R.id.rb_unknown).clicked(view -> {
            enableDisableConceptFields(true,true);
            setFieldRequire("Conception",R.id.edt_conception_date,true);
            setFieldRequire("LMP",R.id.edt_lmp_date,false);
            mAQuery.id(R.id.rb_lmp).enabled(false);
            mAQuery.id(R.id.rb_final_lmp).enabled(false);
            mAQuery.id(R.id.rb_conception).enabled(true);
            clearLMPFields();
        });

        mAQuery.id(R.id.rb_definite).clicked(lmpClickListener);
        mAQuery.id(R.id.rb_approx).clicked(lmpClickListener);
    }

    /**
     * Clears LMP and the whole conception block, including the shared conception EDD field, so the
     * initial and final EDD buttons cannot copy a stale value.
     */
    private void clearLMPFields(){
        mLMPDateEdt.setText(NONE);

        mConceptionDateEdt.setText(NONE);
        SpinnerUtil.setSpinnerDefaultData(mConceptWeekSp,NONE);
        SpinnerUtil.setSpinnerDefaultData(mConceptDaysSp,NONE);
        mConceptionEddEdt.setText(NONE);
    }

    /**
     * Copies the chosen method's computed EDD into the initial EDD field. rb_lmp and rb_conception
     * both take mConceptionEddEdt because that field holds the result of both the LMP path and the
     * conception path. If the chosen method has no date yet, its date input is marked required.
     */
    private final View.OnClickListener mInitialEddBtnClickListener = view -> {
        if (view.getId() == R.id.rb_lmp || view.getId() == R.id.rb_conception)
            mInitialDateEdt.setText(TextUtils.getFieldText(mConceptionEddEdt));
        else if (view.getId() == R.id.rb_initial_exam) {
            mInitialDateEdt.setText(TextUtils.getFieldText(mInitialExamEddEdt));
            if (!TextUtils.isTextValid(TextUtils.getFieldText(mInitialExamDateEdt)))
                setFieldRequire("Initial Exam",R.id.edt_initial_exam_date,true);
        }
        else if (view.getId() == R.id.rb_initial_ultra) {
            mInitialDateEdt.setText(TextUtils.getFieldText(mInitialUltraEddEdt));
            if (!TextUtils.isTextValid(TextUtils.getFieldText(mInitialUltraDateEdt)))
                setFieldRequire("Initial Ultrasound",R.id.edt_initial_ultra_date,true);
        }
    };

    /**
     * All four buttons share one listener, which branches on the view id.
     */
    private void handleInitialEddRadioClicks(){
        mAQuery.id(R.id.rb_lmp).clicked(mInitialEddBtnClickListener);
        mAQuery.id(R.id.rb_conception).clicked(mInitialEddBtnClickListener);
        mAQuery.id(R.id.rb_initial_exam).clicked(mInitialEddBtnClickListener);
        mAQuery.id(R.id.rb_initial_ultra).clicked(mInitialEddBtnClickListener);
    }

    /**
     * Mirrors the initial EDD listener for the final EDD. rb_final_lmp copies mConceptionEddEdt,
     * and every other method copies its own EDD field and flags its empty date as required.
     */
    private final View.OnClickListener mFinalEddBtnClickListener = view -> {
        if (view.getId() == R.id.rb_final_lmp)
            mFinalEddDateEdt.setText(TextUtils.getFieldText(mConceptionEddEdt));
        else if (view.getId() == R.id.rb_quickening) {
            mFinalEddDateEdt.setText(TextUtils.getFieldText(mQuickeningEddEdt));
            if (!TextUtils.isTextValid(TextUtils.getFieldText(mQuickeningDateEdt)))
                setFieldRequire("Quickening", R.id.edt_quickening_date, true);
        }
        else if (view.getId() == R.id.rb_fundal_hgt_umbil) {
            mFinalEddDateEdt.setText(TextUtils.getFieldText(mFundalHgtUmbilEddEdt));
            if (!TextUtils.isTextValid(TextUtils.getFieldText(mFundalHgtUmbilDateEdt)))
                setFieldRequire("Fundal Height at UMBIL", R.id.edt_fundal_hgt_umbil_date, true);
        }
        else if (view.getId() == R.id.rb_fetoscope) {
            mFinalEddDateEdt.setText(TextUtils.getFieldText(mFetoscopeEddEdt));
            if (!TextUtils.isTextValid(TextUtils.getFieldText(mFetoscopeDateEdt)))
                setFieldRequire("FHTW/Fetoscope", R.id.edt_fetoscope_date, true);
        }
        else if (view.getId() == R.id.rb_ultrasound) {
            mFinalEddDateEdt.setText(TextUtils.getFieldText(mUltrasoundEddEdt));
            if (!TextUtils.isTextValid(TextUtils.getFieldText(mUltrasoundDateEdt)))
                setFieldRequire("Ultrasound", R.id.edt_ultrasound_date, true);
        }
    };

    private void handleFinalEddRadioClicks(){
        mAQuery.id(R.id.rb_final_lmp).clicked(mFinalEddBtnClickListener);
        mAQuery.id(R.id.rb_quickening).clicked(mFinalEddBtnClickListener);
        mAQuery.id(R.id.rb_fundal_hgt_umbil).clicked(mFinalEddBtnClickListener);
        mAQuery.id(R.id.rb_fetoscope).clicked(mFinalEddBtnClickListener);
        mAQuery.id(R.id.rb_ultrasound).clicked(mFinalEddBtnClickListener);
    }

    /**
     * Fetches the current patient's EDD record using AppData's patient id. The result arrives in
     * getPatientEDDListCallback, which is named by the string given to CallBack, so renaming that
     * method means changing the string too.
     */
    private void getPatientEDD(){
        mObGynaeService.getPatientEDD(AppData.getInstance().getPatPid(), new CallBack(this,"getPatientEDDListCallback"),true);
    }

    /**
     * The response is stored in the PatientEDDModel singleton before its code is checked, so the
     * singleton holds the latest response even when the form is not filled.
     */
    public void getPatientEDDListCallback(Object caller, Object data){
        PatientEDDModel.getInstance().setList((PatientEDDModel) data);
        if (ServiceUtil.isValidCode(PatientEDDModel.getInstance().response.code))
            populateFormData();
    }

    /**
     * A saved EDD record takes precedence. Only when there is none is the form seeded from the
     * first OB/Gynae entry of the dashboard model.
     */
    private void populateFormData(){
        if (PatientEDDModel.getInstance().isValidData()){
            PatientEDDModel.PatientEDD model = PatientEDDModel.getInstance().response.patientEDD;
            // Entry dates are reformatted with getFormDisplayDate. EDD fields other than the final
            // EDD go through DateTimeUtil.getDisplayDate instead.
            mLMPDateEdt.setText(getFormDisplayDate(model.lmp));

            mConceptionDateEdt.setText(getFormDisplayDate(model.conception));
            SpinnerUtil.setSpinnerDefaultData(mConceptWeekSp,PatientEDDModel.getInstance().response.patientEDD.cgWeek);
            SpinnerUtil.setSpinnerDefaultData(mConceptDaysSp,PatientEDDModel.getInstance().response.patientEDD.cgDays);
            mConceptionEddEdt.setText(DateTimeUtil.getDisplayDate(model.conceptionEdd));

            mInitialExamDateEdt.setText(getFormDisplayDate(model.initialExam));
            SpinnerUtil.setSpinnerDefaultData(mInitialExamWeeksSp, model.egWeek);
            SpinnerUtil.setSpinnerDefaultData(mInitialExamDaysSp, model.egDays);
            mInitialExamEddEdt.setText(DateTimeUtil.getDisplayDate(model.initialExamEdd));

            mInitialUltraDateEdt.setText(getFormDisplayDate(model.initialUltrasound));
            SpinnerUtil.setSpinnerDefaultData(mInitialUltraWeeksSp, model.euWeek);
            SpinnerUtil.setSpinnerDefaultData(mInitialUltraDaysSp, model.euDays);
            mInitialUltraEddEdt.setText(DateTimeUtil.getDisplayDate(model.initialUltrasoundEdd));

            mInitialDateEdt.setText(DateTimeUtil.getDisplayDate(model.initialEdd));

            mQuickeningDateEdt.setText(getFormDisplayDate(model.quickaning));
            mQuickeningEddEdt.setText(DateTimeUtil.getDisplayDate(model.quickaningEdd));

            mFundalHgtUmbilDateEdt.setText(getFormDisplayDate(model.umbil));
            mFundalHgtUmbilEddEdt.setText(DateTimeUtil.getDisplayDate(model.umbilEdd));

            mFetoscopeDateEdt.setText(getFormDisplayDate(model.fhtw));
            mFetoscopeEddEdt.setText(DateTimeUtil.getDisplayDate(model.fhtwEdd));

            mUltrasoundDateEdt.setText(getFormDisplayDate(model.ultrasound));
            SpinnerUtil.setSpinnerDefaultData(mUltrasoundWeekSp, model.uWeek);
            SpinnerUtil.setSpinnerDefaultData(mUltrasoundDaysSp, model.uDays);
            mUltrasoundEddEdt.setText(DateTimeUtil.getDisplayDate(model.ultrasoundEdd));

            mFinalEddDateEdt.setText(getFormDisplayDate(model.finalEdd));

            // The radio groups are set last. Setting the LMP group also enables or disables the
            // conception inputs, without clearing the values just filled.
            setRadioGroupFields(model.type, mLMPRg);
            setRadioGroupFields(model.initDefaultShow, mInitialEddRg);
            setRadioGroupFields(model.finalDefaultShow, mFinalEddRg);
        }
        else if (GynaeDashboardModel.getInstance().isDataValid()
                && ListUtil.isValidArrayList(GynaeDashboardModel.getInstance().response.data.obGynae)){
            // Only the first dashboard entry is used, and a null first entry leaves the form
            // unchanged.
            CaseOBGynae ob = GynaeDashboardModel.getInstance().response.data.obGynae.get(0);
            if (ob != null){
                mLMPDateEdt.setText(getFormDisplayDate(ob.lmpDate));
                // The initial EDD selection starts on LMP and switches to conception when the
                // entry is marked unknown.
                setRadioGroupFields(OBGynaeUtil.InitEDDType.LMP,mInitialEddRg);

                if (TextUtils.getBoolFromStr(ob.isUnknown)) {
                    mConceptionDateEdt.setText(getFormDisplayDate(ob.conceptionDate));
                    setRadioGroupFields(OBGynaeUtil.InitEDDType.CONCEPTION,mInitialEddRg);
                }

                SpinnerUtil.setSpinnerDefaultData(mConceptWeekSp,GynaeDashboardModel.getInstance().response.data.weeks);
                SpinnerUtil.setSpinnerDefaultData(mConceptDaysSp,GynaeDashboardModel.getInstance().response.data.days);
                mConceptionEddEdt.setText(GynaeDashboardModel.getInstance().response.data.edd);
                mInitialDateEdt.setText(GynaeDashboardModel.getInstance().response.data.edd);

                // Precedence is definite, then approximate, then unknown, and with none of them
                // set lmpType stays NONE. isAvailable becomes true only for definite or
                // approximate.
                String lmpType = NONE;
                boolean isAvailable = false;
                if (TextUtils.getBoolFromStr(ob.isDefinite)){
                    isAvailable = true;
                    lmpType = OBGynaeUtil.LMPType.DEFINITE;
                }
                else if (TextUtils.getBoolFromStr(ob.isApproximate)){
                    isAvailable = true;
                    lmpType = OBGynaeUtil.LMPType.APPROXIMATE;
                }
                else if (TextUtils.getBoolFromStr(ob.isUnknown))
                    lmpType = OBGynaeUtil.LMPType.UNKNOWN;

                if (isAvailable){
                    setFieldRequire("LMP",R.id.edt_lmp_date,true);
                    setSpinnerRequire(" Weeks ",R.id.sp_concept_week,false);
                    setSpinnerRequire(" Days ",R.id.sp_concept_days,false);
                    mAQuery.id(R.id.rb_lmp).enabled(true);
                    mAQuery.id(R.id.rb_final_lmp).enabled(true);
                    mAQuery.id(R.id.rb_conception).enabled(false);
                }
                else{
                    // Without a definite or approximate LMP, conception becomes required. The
                    // LMP/conception button toggles change only when the stored conception date
                    // parses as "yyyy-MM-dd HH:mm:ss".
                    setFieldRequire("Conception",R.id.edt_conception_date,true);
                    if (DateTimeUtil.isDateValid(ob.conceptionDate,"yyyy-MM-dd HH:mm:ss")) {
                        mAQuery.id(R.id.rb_lmp).enabled(false);
                        mAQuery.id(R.id.rb_final_lmp).enabled(false);
                        mAQuery.id(R.id.rb_conception).enabled(true);
                    }
                }
                setRadioGroupFields(lmpType,mLMPRg);
            }
        }
    }

    /**
     * Reformats a server timestamp from "yyyy-MM-dd HH:mm:ss" to the "MM/dd/yyyy" form used in the
     * inputs.
     */
    private String getFormDisplayDate(String date){
        return DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss","MM/dd/yyyy",date);
    }

    /**
     * Maps a stored option string to a radio button id, comparing case-insensitively, and the
     * first matching constant wins. LMP certainty options also switch the conception inputs on or
     * off without clearing them. An option that matches nothing leaves rBtnId at -1, and
     * RadioGroup.check(-1) clears the group's selection. A blank option or null group does
     * nothing.
     */
    private void setRadioGroupFields(String selectedOption, RadioGroup rGroup){
        if (TextUtils.isTextValid(selectedOption) && rGroup != null){
            int rBtnId = -1;

            if (TextUtils.areTwoStrEqIgnore(selectedOption, OBGynaeUtil.LMPType.DEFINITE)) {
                rBtnId = R.id.rb_definite;
                enableDisableConceptFields(false, false);
            } else if (TextUtils.areTwoStrEqIgnore(selectedOption, OBGynaeUtil.LMPType.APPROXIMATE)) {
                rBtnId = R.id.rb_approx;
                enableDisableConceptFields(false, false);
            }
            else if (TextUtils.areTwoStrEqIgnore(selectedOption, OBGynaeUtil.LMPType.UNKNOWN)) {
                rBtnId = R.id.rb_unknown;
                enableDisableConceptFields(true, false);
            }
            else if (TextUtils.areTwoStrEqIgnore(selectedOption,OBGynaeUtil.InitEDDType.LMP)) {
                rBtnId = R.id.rb_lmp;
                // the final EDD group uses its own LMP radio button
                if (TextUtils.areTwoStrEqIgnore("" + rGroup.getTag(), OBGynaeUtil.RADIO_GROUP_FINAL_TAG))
                    rBtnId = R.id.rb_final_lmp;
            }
            else if (TextUtils.areTwoStrEqIgnore(selectedOption,OBGynaeUtil.InitEDDType.CONCEPTION)) {
                rBtnId = R.id.rb_conception;
            }
            else if (TextUtils.areTwoStrEqIgnore(selectedOption,OBGynaeUtil.InitEDDType.INITIAL_EXAM)) {
                rBtnId = R.id.rb_initial_exam;
            }
            else if (TextUtils.areTwoStrEqIgnore(selectedOption,OBGynaeUtil.InitEDDType.INITIAL_ULTRASOUND)) {
                rBtnId = R.id.rb_initial_ultra;
            }
            else if (TextUtils.areTwoStrEqIgnore(selectedOption,OBGynaeUtil.FinalEDDType.QUICKANING)) {
                rBtnId = R.id.rb_quickening;
            }
            else if (TextUtils.areTwoStrEqIgnore(selectedOption,OBGynaeUtil.FinalEDDType.UMBIL)) {
                rBtnId = R.id.rb_fundal_hgt_umbil;
            }
            else if (TextUtils.areTwoStrEqIgnore(selectedOption,OBGynaeUtil.FinalEDDType.FHTW)) {
                rBtnId = R.id.rb_fetoscope;
            }
            else if (TextUtils.areTwoStrEqIgnore(selectedOption,OBGynaeUtil.FinalEDDType.ULTRASOUND)) {
                rBtnId = R.id.rb_ultrasound;
            }
            rGroup.check(rBtnId);
        }
    }

    /**
     * Returns the checked button's tag as a string, or NONE when the group is null or nothing is
     * checked; a button without a tag yields "null". Tags must equal the OBGynaeUtil constants for
     * setRadioGroupFields to restore a saved choice on the next load.
     */
    private String getRadioGpOption(RadioGroup rGroup){
        if (rGroup != null){
            int id = rGroup.getCheckedRadioButtonId();
            if (id != -1){
                RadioButton rBtn = (RadioButton) mAQuery.id(id).getView();
                if (rBtn != null)
                    return "" + rBtn.getTag();
            }
        }
        return NONE;
    }

    /**
     * Sends every field whether filled or not. Dates are converted with
     * DateTimeUtil.getServerDate, while spinner texts are sent as displayed.
     */
    private void addPatientEdd(){
        JSONObject requestObj = new JSONObject();
        try {
            requestObj.put("pid", AppData.getInstance().getPatPid());
            requestObj.put("lmp", DateTimeUtil.getServerDate(TextUtils.getEditTextString(mLMPDateEdt)));
            requestObj.put("type", getRadioGpOption(mLMPRg));

            requestObj.put("conception", DateTimeUtil.getServerDate(TextUtils.getEditTextString(mConceptionDateEdt)));
            requestObj.put("cg_week", TextUtils.getEditTextString(mConceptWeekSp));
            requestObj.put("cg_days", TextUtils.getEditTextString(mConceptDaysSp));
            requestObj.put("conception_edd", DateTimeUtil.getServerDate(TextUtils.getEditTextString(mConceptionEddEdt)));

            requestObj.put("initial_exam", DateTimeUtil.getServerDate(TextUtils.getEditTextString(mInitialExamDateEdt)));
            requestObj.put("eg_week", TextUtils.getEditTextString(mInitialExamWeeksSp));
            requestObj.put("eg_days", TextUtils.getEditTextString(mInitialExamDaysSp));
            requestObj.put("initial_exam_edd", DateTimeUtil.getServerDate(TextUtils.getEditTextString(mInitialExamEddEdt)));

            requestObj.put("initial_ultrasound", DateTimeUtil.getServerDate(TextUtils.getEditTextString(mInitialUltraDateEdt)));
            requestObj.put("eu_week", TextUtils.getEditTextString(mInitialUltraWeeksSp));
            requestObj.put("eu_days", TextUtils.getEditTextString(mInitialUltraDaysSp));
            requestObj.put("initial_ultrasound_edd", DateTimeUtil.getServerDate(TextUtils.getEditTextString(mInitialUltraEddEdt)));

            requestObj.put("initial_edd", DateTimeUtil.getServerDate(TextUtils.getEditTextString(mInitialDateEdt)));
            requestObj.put("quickaning", DateTimeUtil.getServerDate(TextUtils.getEditTextString(mQuickeningDateEdt)));
            requestObj.put("quickaning_edd", DateTimeUtil.getServerDate(TextUtils.getEditTextString(mQuickeningEddEdt)));
            requestObj.put("umbil", DateTimeUtil.getServerDate(TextUtils.getEditTextString(mFundalHgtUmbilDateEdt)));
            requestObj.put("umbil_edd", DateTimeUtil.getServerDate(TextUtils.getEditTextString(mFundalHgtUmbilEddEdt)));
            requestObj.put("fhtw", DateTimeUtil.getServerDate(TextUtils.getEditTextString(mFetoscopeDateEdt)));
            requestObj.put("fhtw_edd", DateTimeUtil.getServerDate(TextUtils.getEditTextString(mFetoscopeEddEdt)));
            requestObj.put("ultrasound", DateTimeUtil.getServerDate(TextUtils.getEditTextString(mUltrasoundDateEdt)));
            requestObj.put("u_week", TextUtils.getEditTextString(mUltrasoundWeekSp));
            requestObj.put("u_days", TextUtils.getEditTextString(mUltrasoundDaysSp));
            requestObj.put("ultrasound_edd", DateTimeUtil.getServerDate(TextUtils.getEditTextString(mUltrasoundEddEdt)));
            requestObj.put("final_edd", DateTimeUtil.getServerDate(TextUtils.getEditTextString(mFinalEddDateEdt)));
            requestObj.put("init_default_show", getRadioGpOption(mInitialEddRg));
            requestObj.put("final_default_show", getRadioGpOption(mFinalEddRg));

        } catch (JSONException e){
            // If a put throws, the exception is only printed, and the request below is still sent
            // with the keys added before the failure.
            e.printStackTrace();
        }
        // The reply goes to addPatientEDDCallback, which is named by the string given to CallBack.
        mObGynaeService.addPatientEDD(requestObj,new CallBack(this,"addPatientEDDCallback"),true);
    }

    /**
     * The response message is shown whatever the outcome, so the user sees failures too.
     */
    public void addPatientEDDCallback(Object caller, Object response){
        GeneralModel.getInstance().setList((GeneralModel) response);
        showToast(Constants.getGeneralMsg());

        // The screen closes only when GeneralModel's code is valid, so a failed save keeps the
        // form open for another attempt.
        if (ServiceUtil.isGeneralCodeValid())
            popupBackDefault();
    }

    /**
     * Both concept spinners are disabled here in every case. When enable is true,
     * setConceptWeekDaySpinner rebuilds their adapters and listeners. isClearData resets only the
     * spinners, not the conception date or EDD.
     */
    private void enableDisableConceptFields(boolean enable, boolean isClearData){
        enableDisableField(mConceptionDateEdt,enable);
        SpinnerUtil.disableSpinner(getAct(),mConceptWeekSp);
        SpinnerUtil.disableSpinner(getAct(),mConceptDaysSp);
        if (isClearData){
            SpinnerUtil.setSpinnerDefaultData(mConceptWeekSp,NONE);
            SpinnerUtil.setSpinnerDefaultData(mConceptDaysSp,NONE);
        }
        if (enable)
            setConceptWeekDaySpinner();
    }

    private void enableDisableField(EditText editText, boolean enable){
        if (editText != null)
            editText.setEnabled(enable);
    }

    /**
     * Switches a floating input's hint between required and optional through
     * Util.updateRequiredToOptional, so pass the same hint text the input was created with.
     */
    private void setFieldRequire(String hint, int id, boolean isRequire){
        Util.updateRequiredToOptional(mAQuery,hint,id,isRequire);
    }

    /**
     * Spinner counterpart of setFieldRequire; it does nothing without a valid activity.
     */
    private void setSpinnerRequire(String hint, int id, boolean isRequire){
        if (isValidAct())
            SpinnerUtil.updateRequiredToOptional(getAct(),hint,id,isRequire);
    }

    /**
     * Reads the conception date in server format and the weeks/days as displayed, then hands them
     * to calculateEdd with type CONCEPTION.
     */
    private void calculateConceptEdd(){
        String conceptionDate = DateTimeUtil.getServerDate(TextUtils.getEditTextString(mConceptionDateEdt));
        String conceptWeek = TextUtils.getFieldText(mConceptWeekSp);
        String conceptDay = TextUtils.getFieldText(mConceptDaysSp);

        calculateEdd(conceptionDate,conceptWeek, conceptDay,OBGynaeUtil.InitEDDType.CONCEPTION, mConceptionEddEdt);
    }

    /**
     * Same as calculateConceptEdd for the initial exam, writing to mInitialExamEddEdt.
     */
    private void calculateInitialExamEdd(){
        String inExamDate = DateTimeUtil.getServerDate(TextUtils.getEditTextString(mInitialExamDateEdt));
        String week = TextUtils.getFieldText(mInitialExamWeeksSp);
        String day = TextUtils.getFieldText(mInitialExamDaysSp);

        calculateEdd(inExamDate,week, day,OBGynaeUtil.InitEDDType.INITIAL_EXAM, mInitialExamEddEdt);
    }

    /**
     * Same again for the initial ultrasound, writing to mInitialUltraEddEdt.
     */
    private void calculateInitialUltraEdd(){
        String inUltraDate = DateTimeUtil.getServerDate(TextUtils.getEditTextString(mInitialUltraDateEdt));
        String week = TextUtils.getFieldText(mInitialUltraWeeksSp);
        String day = TextUtils.getFieldText(mInitialUltraDaysSp);

        calculateEdd(inUltraDate,week, day,OBGynaeUtil.InitEDDType.INITIAL_ULTRASOUND, mInitialUltraEddEdt);
    }

    /**
     * Uses FinalEDDType.ULTRASOUND rather than an InitEDDType, since this method feeds the final
     * EDD choices.
     */
    private void calculateUltrasoundEdd(){
        String ultraDate = DateTimeUtil.getServerDate(TextUtils.getEditTextString(mUltrasoundDateEdt));
        String week = TextUtils.getFieldText(mUltrasoundWeekSp);
        String day = TextUtils.getFieldText(mUltrasoundDaysSp);

        calculateEdd(ultraDate,week,day,OBGynaeUtil.FinalEDDType.ULTRASOUND, mUltrasoundEddEdt);
    }

    /**
     * Requests an EDD only when both week and day are non-blank; the date itself is not checked
     * here. Example: week "20" with no day chosen returns without a request and leaves eddEdt
     * unchanged. Week "20" and day "3" call calculateEDD, and getEddDateFrom of the result is
     * written into eddEdt when it arrives.
     */
    private void calculateEdd(String lmp, String week, String day, String type, EditText eddEdt){
        if (TextUtils.isTextValid(week) && TextUtils.isTextValid(day)){
            OBGynaeUtil.getInstance().calculateEDD(getAct(), lmp, week, day, type, obj -> {
                CalculateEDDModel model = (CalculateEDDModel) obj;
                if (eddEdt != null)
                    eddEdt.setText(OBGynaeUtil.getInstance().getEddDateFrom(model));
            });
        }
    }
}
