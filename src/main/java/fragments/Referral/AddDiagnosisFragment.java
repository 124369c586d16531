/*
 * Lets the user add a diagnosis or edit one, depending on the static
 * ReferralUtil.ADD_NEW_DIAGNOSIS flag. The diagnosis name and object arrive through the arguments,
 * and onCreate guarantees a non-null mDiagnosisObj. Spinner selections and date picks write
 * straight into mDiagnosisObj as they happen, so saving in edit mode only adds the name and
 * comments before going back. In add mode the values are copied into a new DiagnosisData and
 * handed to AddReferralsModel.addDiagnosis.
 */
package fragments.Referral;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.CCM.EnrollmentWizard.EnrollmentUtil;
import fragments.CCM.PlanWizard.models.EnrollmentMetaModel;
import fragments.CCM.PlanWizard.models.ProblemMeta;
import fragments.Referral.model.AddReferralsModel;
import fragments.Referral.model.ReferralModel;
import fragments.Referral.service.ReferralService;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;

public class AddDiagnosisFragment extends BaseFragment {


    private MaterialSpinner mSpChroniCity;
    private MaterialSpinner mSpSeverity;
    private MaterialSpinner mSpStatus;

    private EditText mEtDate;
    private EditText mEtOnsetDate;
    private EditText mEtComments;

    private AutoCompleteTextView mAcDiagnosis;

    private ReferralModel.DiagnosisData mDiagnosisObj;
    private ReferralService mReferralService;
    /**
     * Read back in onCreate through getArgDirStr; nothing else here uses it.
     */
    private String mNavigationDirection = "";
    private String mDiagnosisName = "";
    private String mDate = "";
    private String mOnsetDate = "";

    private static final String PARAM_DIAGNOSIS = "diagnosisName";
    private static final String PARAM_KEY_DIAGNOSIS_OBJ = "keyDiagnosisObject";

    public static AddDiagnosisFragment getInstance(String direction, String diagnosisName, ReferralModel.DiagnosisData diagnosisObj) {
        AddDiagnosisFragment fragment = new AddDiagnosisFragment();
        Bundle args = new Bundle();
        args.putString("direction_key", direction);
        args.putString(PARAM_DIAGNOSIS, diagnosisName);
        args.putSerializable(PARAM_KEY_DIAGNOSIS_OBJ, diagnosisObj);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Toggled by the save-and-add-more checkbox and copied into
     * ReferralUtil.SAVE_ADD_MORE_DIAGNOSIS on each click.
     */
    private boolean mSaveAddMore = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mReferralService = new ReferralService(getAct());
        mNavigationDirection = getArgDirStr();

        // Name and object are read only when isValidArgs passes; otherwise they keep their
        // defaults.
        if (isValidArgs()) {
            mDiagnosisName = getArgStr(PARAM_DIAGNOSIS);
            mDiagnosisObj = (ReferralModel.DiagnosisData) getSerialize(PARAM_KEY_DIAGNOSIS_OBJ);
        }

        // Falling back to an empty object lets the spinner and date listeners and the save path
        // write fields without null checks.
        if (!isValidDiagnosis()) {
            mDiagnosisObj = new ReferralModel.DiagnosisData();
        }
    }

    private boolean isValidDiagnosis() {
        return mDiagnosisObj != null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_diagnosis, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The same static flag chooses the title, the visible checkbox and the save path.
        setTitleBarBelowText(ReferralUtil.ADD_NEW_DIAGNOSIS ? "Add Diagnosis" : "Update Diagnosis");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAQuery = new AQuery(getAct(), view);
        initViews();
    }

    @Override
    public void showHideKeyboard(boolean isKeyBoardShowing) {
        handleKeyboard(isKeyBoardShowing, R.id.llBottomButtons);
    }

    private void initViews() {
        // cancel button click
        mAQuery.id(R.id.btnCancel).clicked(v -> onCustomBackPress());

        // save button click
        mAQuery.id(R.id.btnSave).clicked(v -> saveDiagnosisDetail());

        // Spinners must exist before setSpinnerData attaches adapters and before
        // populateDiagnosisData selects stored values.
        mSpChroniCity = getSpinner("Chronicity", R.id.spChronicity, false, null);
        mSpSeverity = getSpinner("Severity", R.id.spSeverity, false, null);
        mSpStatus = getSpinner("Status", R.id.spStatus, false, null);

        setSpinnerData();


        mEtDate = Util.getDisableFloatingInput(mAQuery, "Date", R.id.date, true, null, false);
        mEtDate.setOnClickListener(v -> {
            DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mEtDate, false, true);
            // DateTimePickerUtil is a shared instance, so each click registers the listener again;
            // the picked text is converted back to server format and stored in the object.
            DateTimePickerUtil.getInstance().setOnDateSetCustomListener(()->{
                mDiagnosisObj.date = DateTimeUtil.getServerDate(mEtDate.getText() + "");
            });
        });

        mEtOnsetDate = Util.getDisableFloatingInput(mAQuery, "Onset Date", R.id.onsetDate, false, null, false);
        mEtOnsetDate.setOnClickListener(v -> {

            DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mEtOnsetDate, false, false);
            DateTimePickerUtil.getInstance().setOnDateSetCustomListener(()->{
                mDiagnosisObj.onsetDate = DateTimeUtil.getServerDate(mEtOnsetDate.getText() + "");
            });
        });


        mEtComments = Util.getFloatingLabelInput(mAQuery, "Comments", R.id.etComments, 0, false);
        KeyBoardUtil.hideKeyboard(mEtComments);


        // Runs after every input is created, since it sets their text; the checkbox is hidden
        // first and shown only in add mode.
        populateDiagnosisData();
        handleChkSaveAddMore();
        goneView(mAQuery, R.id.chkSaveAddMore);

        if (ReferralUtil.ADD_NEW_DIAGNOSIS) {
            showView(mAQuery, R.id.chkSaveAddMore);
        }
    }

    private void populateDiagnosisData() {



        mAcDiagnosis = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery, R.id.acDiagnosisName, "Diagnosis", false);
        // The name field cannot be edited by touch; it only shows the passed diagnosis name.
        mAcDiagnosis.setFocusableInTouchMode(false);
        AutoCompleteUtil.hideAutoCompleteCrossImage(mAQuery,R.id.acDiagnosisName);


        if (isValidDiagnosis()) {
            // The displayed name comes from the separate name argument, not from the object's name
            // field.
            mAcDiagnosis.setText(TextUtils.getValidText(mDiagnosisName));

            if (TextUtils.isTextValid(mDiagnosisObj.chronicity)) {
                SpinnerUtil.setSpinnerDefaultData(mSpChroniCity, mDiagnosisObj.chronicity);
            }

            if (TextUtils.isTextValid(mDiagnosisObj.severity)) {
                SpinnerUtil.setSpinnerDefaultData(mSpSeverity, mDiagnosisObj.severity);
            }

            if (TextUtils.isTextValid(mDiagnosisObj.outcome)) {
                SpinnerUtil.setSpinnerDefaultData(mSpStatus, mDiagnosisObj.outcome);
            }

            // Stored dates are in server format; getDisplayDate converts them for the fields.
            mEtDate.setText(DateTimeUtil.getDisplayDate(mDiagnosisObj.date));
            mEtOnsetDate.setText(DateTimeUtil.getDisplayDate(mDiagnosisObj.onsetDate));
            mEtComments.setText(mDiagnosisObj.comments);
        }
    }

    private void setSpinnerData() {

        // If any of the three metadata lists is missing, metadata is loaded with setSpinnerData as
        // the completion, so this method runs again and fills the spinners once data arrives; the
        // blocks below fill whichever lists are already valid.
        if(!EnrollmentMetaModel.getInstance().isChronicLevelDataValid() ||
                !EnrollmentMetaModel.getInstance().isStatusDataValid() ||
                !EnrollmentMetaModel.getInstance().isSeverityDataValid()){
           EnrollmentUtil.getInstance().loadEnrollmentMeta(false, "",getAct(),mSelectedPatient.pid,"ccm_consent",this::setSpinnerData,true);
        }


        if(EnrollmentMetaModel.getInstance().isChronicLevelDataValid()){
            // A choice stores the option's title, not an id, on the diagnosis.
            SpinnerUtil.setSpinnerAdapter(getAct(), mSpChroniCity, ReferralUtil.getSpinnerData(EnrollmentMetaModel.getInstance().response.data.problems.chronicLevel), customSpinnerData -> {
                mDiagnosisObj.chronicity = ((ProblemMeta)customSpinnerData.dataItem).title;
            });
        }


        if(EnrollmentMetaModel.getInstance().isStatusDataValid()){
            SpinnerUtil.setSpinnerAdapter(getAct(), mSpStatus,ReferralUtil.getSpinnerData(EnrollmentMetaModel.getInstance().response.data.problems.status), customSpinnerData -> mDiagnosisObj.outcome = ((ProblemMeta)customSpinnerData.dataItem).title );
        }


        if(EnrollmentMetaModel.getInstance().isSeverityDataValid()) {
            SpinnerUtil.setSpinnerAdapter(getAct(), mSpSeverity,ReferralUtil.getSpinnerData(EnrollmentMetaModel.getInstance().response.data.problems.severity), customSpinnerData -> mDiagnosisObj.severity = ((ProblemMeta)customSpinnerData.dataItem).title)   ;
        }

    }

    private void handleChkSaveAddMore() {
        // The checkbox starts unchecked and the flag is flipped by hand on each click.
        mAQuery.id(R.id.chkSaveAddMore).checked(false).clicked(v -> {
            mSaveAddMore = !mSaveAddMore;
            ReferralUtil.SAVE_ADD_MORE_DIAGNOSIS = mSaveAddMore;
        });
    }


    private void saveDiagnosisDetail() {
        // The date is the only required field; an empty one shows a toast and nothing is saved.
        if(TextUtils.getFieldText(mEtDate).isEmpty()){
            showToast("Please enter a valid date");

            return;
        }


        // Edit mode changes mDiagnosisObj in place, since its other fields were already set by the
        // listeners, then returns to the previous screen.
        if(!ReferralUtil.ADD_NEW_DIAGNOSIS){
            mDiagnosisObj.name = mDiagnosisName;
            mDiagnosisObj.comments = TextUtils.getFieldText(mEtComments);
            showToast("Updated successfully");
            popupBack();
        }else{
            // Add mode copies the values into a new object, so the one backing this screen is not
            // handed over.
            ReferralModel.DiagnosisData data = new ReferralModel.DiagnosisData();
            data.name = mDiagnosisName;
            data.chronicity = mDiagnosisObj.chronicity;
            data.severity = mDiagnosisObj.severity;
            data.date = mDiagnosisObj.date;
            data.comments = TextUtils.getFieldText(mEtComments);
            data.onsetDate = mDiagnosisObj.onsetDate;
            data.outcome = mDiagnosisObj.outcome;

            // Goes back only when addDiagnosis returns false; on true this screen stays open.
            if(!AddReferralsModel.getInstance().addDiagnosis(getAct(),data)){
                popupBack();
            }
        }

    }
}
