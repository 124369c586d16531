/*
 * Lets a user record a patient's Medicare and annual wellness exam dates, pick care team providers
 * and a billing location, and then either save the dates or start an exam encounter. Dates from
 * the selected patient fill the fields, and validateDates re-runs on each picker set or clear to
 * update the status line and the mIsValidDates flag. Provider and location choices are written
 * into the shared CCMCareTeamDataModel singleton, which startExam later checks and merges into the
 * request parameters. A successful start stores the returned encounter id, prefetches wizard data
 * and offers to begin the questionnaire.
 */
package fragments.AWV.dashboard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.AWV.AWVUtil;
import fragments.AWV.models.AWVEncounterModel;
import fragments.AWV.services.DashboardService;
import fragments.AWV.utils.AWVSetupUtils;
import fragments.AWV.wizard.models.AWVStepperDataModel;
import fragments.BaseFragment;
import fragments.CCM.EnrollmentWizard.ProviderTypeEnum;
import fragments.CCM.EnrollmentWizard.models.CCMCareTeamDataModel;
import fragments.Calendar.models.LocationData;
import fragments.Calendar.models.PracticeLocationModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DataUtil;
import util.utilities.DateCrossListener;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.LocationUtil;
import util.utilities.Logger;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.providerSearchUtil.ProviderSearchEventCallback;
import util.utilities.providerSearchUtil.ProviderSearchLayoutUtil;
import util.utilities.providerSearchUtil.ProviderSearchModel;
import util.utilities.providerSearchUtil.ProviderSearchType;

/**
 * Implements the date picker and date-clear listener interfaces so that any change to the three
 * exam date fields routes back into validateDates.
 */
public class AWVStartExamFragment extends BaseFragment implements DateTimePickerUtil.OnDateSetCustomListener, DateCrossListener {
    private static final String SAVE_DATES_MSG = "Are you sure you want to save exam dates?";
    private static final String START_EXAM_MSG = "Are you sure you want to start annual wellness exam?";
    private DashboardService mDashboardService;
    private Handler mHandler;
    private EditText mInitialDateEt;
    private EditText mLocationEt;
    private EditText mMedicareEnrollmentDateEt;
    private TextView mStatusTv;
    private EditText mSubsequentDateEt;
    private EditText mWelcomeDateEt;
    /**
     * Status texts shown after "Status: " in mStatusTv; each one reflects the branch of
     * validateDates that was taken.
     */
    private String NO_EXAM_DUE = "No exam due at this time";
    private String PATIENT_ELIGIBLE_FOR_INITIAL = "Patient is eligible for Initial Annual Wellness exam at this time";
    private String PATIENT_ELIGIBLE_FOR_SUBSEQUENT = "Patient is eligible for Subsequent Annual Wellness exam at this time";
    private String PATIENT_NOT_ELIGIBLE = "Patient is not eligible for an Annual wellness exam at this time";
    private String PATIENT_ELIGIBLE_FOR_WELCOME = "Patient is eligible for Welcome to Medicare Annual Wellness exam at this time";
    /**
     * Set by validateDates as a side effect; the Save Dates button depends on it without
     * re-validating. It can be true while validateDates returns false, meaning the dates are
     * consistent enough to save but no exam may be started.
     */
    private boolean mIsValidDates = false;
    /**
     * Defaults to NONE and is replaced from the "indexKey" argument; onCreate, setFieldsVisibility
     * and startExam all branch on whether it holds valid text.
     */
    private String mAppointmentId = NONE;
    /**
     * Set from the argument bundle in onCreate; isFromAppointment compares it with
     * AWVUtil.DIRECT_AWV_APPOINTMENT.
     */
    private String mDirection;

    /**
     * Packs the direction and appointment id into the fragment arguments; onCreate reads them back
     * under the same "indexKey" key.
     */
    public static AWVStartExamFragment newInstance(String dir, String appointmentId) {
        AWVStartExamFragment myFragment = new AWVStartExamFragment();

        Bundle args = new Bundle();
        putArgDirStr(args, dir);
        args.putString("indexKey", appointmentId);

        myFragment.setArguments(args);

        return myFragment;
    }

    private boolean isFromAppointment() {
        return TextUtils.isValidDir(mDirection, AWVUtil.DIRECT_AWV_APPOINTMENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_awv_start_exam, container, false);
    }

    /**
     * Resets wizard state on every creation, so data from an earlier exam session cannot carry
     * over into this screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataUtil.clearAWVWizardData();
        mHandler = new Handler();

        if (isValidArgs()) {
            mDirection = getArgDirStr();
            mAppointmentId = getArgStr("indexKey");
        }

        // When no appointment id arrived, the rendering provider is copied into the care team
        // model, so setProviderLayout can later show it as the default.
        if (!isTextValid(mAppointmentId)) {
            CCMCareTeamDataModel.getInstance().copyRenderingProviderToCareTeamModel();
        }
    }

    /**
     * Order matters: setFieldsVisibility must fill the date fields before validateDates reads
     * them, and the picker listener is registered before the date fields get their click handlers.
     */
    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mDashboardService = new DashboardService(getAct());
        mAQuery.id(R.id.medicareInfoText).text(TextUtils.getDifferentFontText("Medicare Information ", "(Choose date to automatically determine appropriate Visit)"));
        mStatusTv = mAQuery.id(R.id.statusTv).getTextView();
        // Enrollment date is the only date field built with a null listener, so it is not wired to
        // re-validation, while the other three pass this fragment.
        mMedicareEnrollmentDateEt = Util.getDisableFloatingCommentInput(mAQuery, "Medicare Enrollment", R.id.medicareEnrollmentDate, true, false, null);
        mWelcomeDateEt = Util.getDisableFloatingInput(mAQuery, "Welcome to Medicare", R.id.welcomeAWVDate, false, this, true);
        mInitialDateEt = Util.getDisableFloatingInput(mAQuery, "Initial Annual Wellness", R.id.initialAWVDate, false, this, true);
        mSubsequentDateEt = Util.getDisableFloatingInput(mAQuery, "Subsequent AWV", R.id.subsequentAWVDate, false, this, true);
        mLocationEt = Util.getDisableFloatingInput(mAQuery, "Billing Location", R.id.et_location, true, null, false);
        setFieldsVisibility();
        // Registering here makes onDateSetCustom fire after a date is picked, which re-runs
        // validateDates to refresh the status text and save flag.
        DateTimePickerUtil.getInstance().setOnDateSetCustomListener(this);
        mAQuery.id(mWelcomeDateEt).clicked(view1 -> DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mWelcomeDateEt, false, true));
        mAQuery.id(mInitialDateEt).clicked(view1 -> DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mInitialDateEt, false, true));
        mAQuery.id(mSubsequentDateEt).clicked(view1 -> DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mSubsequentDateEt, false, true));

        // The same startExam method serves both buttons; true takes the full Start Exam checks,
        // and false is the Save Dates path below.
        mAQuery.id(R.id.btnSave).text("Start Exam").clicked(view1 -> startExam(true));

        mAQuery.id(R.id.btnCancel).clicked(view1 -> DialogUtil.showConformationDialog(getAct(), "Cancel", Constants.CANCEL_MSG, i -> {
            if (DialogUtil.isAccept(i)) {
                onCustomBackPress();
            }
        }));

        mAQuery.id(R.id.btnSaveDates).clicked(view1 -> startExam(false));

        // Runs once with the prefilled dates so the status line is correct before the user changes
        // anything; it may show a toast right away if the stored dates conflict.
        validateDates();

        // Rendering and billing providers are marked compulsory; the referring provider and
        // attending nurse are optional.
        setProviderLayout("Rendering Provider", R.id.ll_rendering_provider, ProviderTypeEnum.RENDERING_PROVIDER, true);
        setProviderLayout("Billing Provider", R.id.ll_billing_provider, ProviderTypeEnum.BILLING_PROVIDER, true);
        setProviderLayout("Referring Provider", R.id.ll_referring_provider, ProviderTypeEnum.REFFERING_PROVIDER, false);
        setProviderLayout("Attending Nurse", R.id.ll_attending_nurse, ProviderTypeEnum.ATTENDING_NURSE, false);
        mAQuery.id(R.id.awv_bill_header).text("Billing Location");
        mAQuery.id(R.id.addReasonImgV).gone();
        loadPracticeLocationData();
    }

    /**
     * Loads practice locations only when the shared model lacks valid data, then posts back
     * through mHandler; otherwise it uses the cached data directly.
     */
    private void loadPracticeLocationData() {
        if (!PracticeLocationModel.getInstance().isValidData()) {
            ProviderUtil.getInstance().loadPracticeLocations(getActivity(), false, () -> mHandler.post(this::setLocationSpinnerAdapter));
        } else {
            setLocationSpinnerAdapter();
        }

        // Runs 450 ms later on mUiHandler; the null check guards against the field being gone by
        // then. It shows the chosen location name or NONE, and enables the location picker.
        mUiHandler.postDelayed(() -> {
            if (mLocationEt != null) {
                mLocationEt.setText(CCMCareTeamDataModel.getInstance().isLocationDataValid() ? CCMCareTeamDataModel.getInstance().selectedLocation.name : NONE);
                mLocationEt.setOnClickListener(view -> shownLocationDialog());
            }
        }, 450);
    }

    private void setLocationSpinnerAdapter() {
        if (PracticeLocationModel.getInstance().isValidData()) {
            if (CCMCareTeamDataModel.getInstance().selectedLocation != null) {
                CCMCareTeamDataModel.getInstance().selectedLocation.toString();
            }
        }
    }

    /**
     * Copies the patient's stored dates into the fields, then hides later exam fields according to
     * a status key. A dashboard type in AppData takes priority over the appointment-based patient
     * status.
     */
    private void setFieldsVisibility() {
        setDateForEditText(mMedicareEnrollmentDateEt, mSelectedPatient.medicareEnrollmentDate);
        setDateForEditText(mWelcomeDateEt, mSelectedPatient.awvWelcomeDate);
        setDateForEditText(mInitialDateEt, mSelectedPatient.awvInitialDate);
        setDateForEditText(mSubsequentDateEt, mSelectedPatient.awvSubsequentDate);
        if (AppData.getInstance().isValidDBTypeObj()) {
            handelDateField(DashboardUtil.getDashboardKeyFromAppData());
        } else if (isTextValid(mAppointmentId)) {
            // The patient's awvStatus gets an "awv_" prefix so it matches the same keys that
            // handelDateField checks for the dashboard path.
            handelDateField("awv_" + mSelectedPatient.awvStatus);
        }
    }

    /**
     * For "awv_welcome" both later fields are hidden and cleared; for "awv_initial" only the
     * subsequent field is. Clearing the text matters because validateDates reads these fields even
     * when they are hidden.
     */
    private void handelDateField(String status) {
        if (status.equalsIgnoreCase("awv_welcome")) {
            mAQuery.id(R.id.initialAWVDate).gone();
            mAQuery.id(R.id.subsequentAWVDate).gone();
            mInitialDateEt.setText("");
            mSubsequentDateEt.setText("");
        } else if (status.equalsIgnoreCase("awv_initial")) {
            mAQuery.id(R.id.subsequentAWVDate).gone();
            mSubsequentDateEt.setText("");
        } else if (status.equalsIgnoreCase("awv_subsequent")) {

        } else if (status.equalsIgnoreCase("awv_unknown")) {

        }
    }

    /**
     * Wires one provider search row to one field of CCMCareTeamDataModel. Selecting a provider
     * stores it and the cross button clears it, so the model always mirrors the visible choice for
     * startExam.
     */
    private void setProviderLayout(String hint, int layoutID, final ProviderTypeEnum type, boolean isCompulsory) {
        ProviderSearchLayoutUtil.SearchLayout layout = ProviderSearchLayoutUtil.getInstance().setSearchLayoutData(hint, getActivity(), layoutID, isCompulsory, new ProviderSearchEventCallback() {
            @Override
            public void onProviderSearchCallback(ProviderSearchModel data) {
                /**Get Selected Provider*/
                switch (type) {
                    case RENDERING_PROVIDER:
                        CCMCareTeamDataModel.getInstance().renderingProvider = data;
                        break;
                    case REFFERING_PROVIDER:
                        CCMCareTeamDataModel.getInstance().referringProvider = data;
                        break;
                    case BILLING_PROVIDER:
                        CCMCareTeamDataModel.getInstance().billingProvider = data;
                        break;
                    case ATTENDING_NURSE:
                        CCMCareTeamDataModel.getInstance().attendingNurse = data;
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onCrossClick() {
                switch (type) {
                    case RENDERING_PROVIDER:
                        CCMCareTeamDataModel.getInstance().renderingProvider = null;
                        break;
                    case REFFERING_PROVIDER:
                        CCMCareTeamDataModel.getInstance().referringProvider = null;
                        break;
                    case BILLING_PROVIDER:
                        CCMCareTeamDataModel.getInstance().billingProvider = null;
                        break;
                    case ATTENDING_NURSE:
                        CCMCareTeamDataModel.getInstance().attendingNurse = null;
                        break;
                    default:
                        break;
                }
            }
        });
        // After 450 ms each row gets its search type. Only rendering and referring rows are
        // prefilled from the model; the billing row uses the no-argument setup and the nurse row
        // gets no default.
        mUiHandler.postDelayed(() -> {
            switch (type) {
                case RENDERING_PROVIDER:
                    layout.setSearchLayout(ProviderSearchType.RENDERING_PROVIDER).setDefaultProvider(CCMCareTeamDataModel.getInstance().renderingProvider);
                    break;
                case REFFERING_PROVIDER:
                    layout.setSearchLayout(ProviderSearchType.REFERRING_PROVIDER_NEW).setDefaultProvider(CCMCareTeamDataModel.getInstance().referringProvider);
                    break;
                case BILLING_PROVIDER:
                    layout.setSearchLayout();
                    break;
                case ATTENDING_NURSE:
                    layout.setSearchLayout(ProviderSearchType.ATTENDING_NURSE);
                    break;
                default:
                    break;
            }
        }, 450);
    }

    /**
     * Server dates come as yyyy-MM-dd and are shown as MM/dd/yyyy. Invalid text or
     * Constants.DEFAULT_SERVER_EMPTY_DATE leaves the field unchanged, so it stays empty and counts
     * as a missing date in validateDates.
     */
    private void setDateForEditText(EditText editText, String date) {
        if (TextUtils.isValidValues(date)) {
            if (!date.equalsIgnoreCase(Constants.DEFAULT_SERVER_EMPTY_DATE)) {
                editText.setText(DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", date));
            }
        }
    }

    /**
     * With showScreen true it re-validates and then requires a billing location and valid care
     * team data, checked in that order, so only the first failing rule is reported. With false it
     * trusts the last stored mIsValidDates. Both paths end in a confirmation dialog before any
     * request is sent.
     */
    private void startExam(final boolean showScreen) {
        String callbackMethodStr;
        String title;
        String msg;
        if (showScreen) {
            if (!validateDates()) {
                return;
            }
            if ( !  CCMCareTeamDataModel.getInstance().isLocationDataValid()){
                showToast("Please choose billing location.");
                return;
            }
            if ( !  CCMCareTeamDataModel.getInstance().isCareTeamDataValid()){
                showToast("Please provide care team information.");
                return;
            }
            // These strings must stay equal to the names of the public callback methods below,
            // which are referenced only through these strings.
            callbackMethodStr = "updateAWVDatesCallback";
            title = "Start Exam";
            msg = START_EXAM_MSG;
        } else if (mIsValidDates) {
            title = "Save Dates";
            msg = SAVE_DATES_MSG;
            callbackMethodStr = "saveDatesCallback";
        } else {
            showToast("Invalid Dates");
            return;
        }
        DialogUtil.showConformationDialog(getActivity(), title, msg, i -> {
            // Only a dialog result of 0 builds and sends the request; any other result does
            // nothing.
            if (i == 0) {
                HashMap<String, String> params = new HashMap<>();
                params.put("pid", getPatPid());
                params.put("medicare_id", mSelectedPatient.medicareId);
                params.put("start_exam", showScreen ? "true" : "false");
                // The appointment id is sent only when starting an exam; saving dates omits the
                // key entirely.
                if (showScreen) {
                    params.put("appointment_id", mAppointmentId);
                }
                // Field text is in MM/dd/yyyy form, so each value goes through
                // DateTimeUtil.getServerDate before it is sent.
                params.put("medicare_enrollment_date", DateTimeUtil.getServerDate(getFieldText(mMedicareEnrollmentDateEt)));
                params.put("awv_welcome_date", DateTimeUtil.getServerDate(getFieldText(mWelcomeDateEt)));
                params.put("awv_initial_date", DateTimeUtil.getServerDate(getFieldText(mInitialDateEt)));
                params.put("awv_subsequent_date", DateTimeUtil.getServerDate(getFieldText(mSubsequentDateEt)));

                // The care team model adds its provider and location entries to the same map and
                // returns the map that is actually sent.
                params = CCMCareTeamDataModel.getInstance().getCareTeamsParams(params);

                mDashboardService.updateAWVDates(params, new CallBack(AWVStartExamFragment.this, callbackMethodStr), true);
            }
        });
    }

    /**
     * Handles the Save Dates response by storing it in the shared encounter model and showing the
     * server message; no navigation follows.
     */
    public void saveDatesCallback(Object caller, Object data) {
        AWVEncounterModel.getInstance().setList((AWVEncounterModel) data);
        showToast(AWVEncounterModel.getInstance().response.message + "");
    }

    /**
     * Success requires a response code whose string form is "0"; appending "" also turns a null
     * code into "null", which fails the check. It also requires valid data. On success the
     * encounter id goes to both the selected patient and AppData before the prefetches that depend
     * on it. The server message toast is shown in every case.
     */
    public void updateAWVDatesCallback(Object caller, Object data) {
        AWVEncounterModel.getInstance().setList((AWVEncounterModel) data);
        if ((AWVEncounterModel.getInstance().response.code + "").equalsIgnoreCase("0")) {
            if (AWVEncounterModel.getInstance().isDataValid()) {
                AppData.getInstance().getSelectedPatient().awvEncounterId = AWVEncounterModel.getInstance().response.data.encounterId;
                AppData.getInstance().setAWVEncounterId(TextUtils.getValidText(AWVEncounterModel.getInstance().response.data.encounterId));
                AWVUtil.getInstance().getReviewedByProviderService(getActivity(), "", false);
                AWVStepperDataModel.getInstance().performStepperService(getActivity(), AWVSetupUtils.StepperSlug.SELF_ASSESSMENT, false, false, null);
                showOptionsDialog();
            }
        }
        showToast(AWVEncounterModel.getInstance().response.message + "");
    }

    /**
     * Shows a dialog that cannot be dismissed by touching outside it. Start pops this fragment,
     * clears wizard data and opens the wizard; the email button keeps the dialog open and asks for
     * the patient's email.
     */
    private void showOptionsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getAct());
        LayoutInflater inflater = getAct().getLayoutInflater();
        View contentView = inflater.inflate(R.layout.dialog_awv_start_exam_options, null);
        builder.setView(contentView);
        Dialog dialog = builder.create();
        AQuery aQuery = new AQuery(getAct(), contentView);
        String title = "";
        // Without a dashboard type the title stays empty, so the text reads "the  Exam" with a
        // double space.
        if (AppData.getInstance().isValidDBTypeObj()) {
            title = TextUtils.getValidText(DashboardUtil.getDashboardTitleFromAppData());
        }
        aQuery.id(R.id.startExamText).text("The first step for the " + title + " Exam is to complete the patient questionnaire. Choose below how you'd like to proceed.");
        aQuery.id(R.id.startExamBtn).clicked(view -> {
            dialog.dismiss();
            popupBack();
            AWVUtil.clearAWVWizardData();
            AWVUtil.getInstance().startAWVWizard(getAct(), false);
        });

        aQuery.id(R.id.btn_send_patient_email).clicked(view -> AWVUtil.getInstance().showDialogForPatientEmailInput(getAct(), getPatPid(), null));
        dialog.setCanceledOnTouchOutside(false);
        DialogUtil.show(dialog, getAct());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onDestroyView, which hides this text again when the view goes away.
        setTitleBarBelowText(DashboardUtil.getDashboardCategoryTitle());
    }

    @Override
    public void onDateSetCustom() {
        validateDates();
    }

    /**
     * Returns true only when an exam may be started, and sets mIsValidDates when the dates are at
     * least consistent enough to save. It first applies ordering and spacing rules between each
     * pair of dates present, then picks a case by which dates are filled. Missing dates are
     * skipped because the helpers below return false or 0 for blanks. Every enrollment-only case
     * ends in an eligible status and returns true.
     */
    private boolean validateDates() {
        String enrollmentDate = mMedicareEnrollmentDateEt.getText().toString();
        String welcomeDate = mWelcomeDateEt.getText().toString();
        String initialDate = mInitialDateEt.getText().toString();
        String subsequentDate = mSubsequentDateEt.getText().toString();
        if (!isTextValid(enrollmentDate)) {
            showToast("Enrollment date is compulsory");
            mIsValidDates = false;
            return false;
        } else if (isTextValid(welcomeDate) || isTextValid(initialDate) || isTextValid(subsequentDate)) {
            int diff;
            if (isStartDateGreater(enrollmentDate, welcomeDate)) {
                showToast("Welcome to Medicare visit date cannot be prior to Medicare Enrollment");
                mStatusTv.setText(TextUtils.getDifferentFontText("Status: ", PATIENT_NOT_ELIGIBLE));
                mIsValidDates = false;
                return false;
            } else if (differenceInMonths(enrollmentDate, welcomeDate) >= 12) {
                showToast("Welcome to Medicare visit cannot be after 1 year of Medicare Enrollment");
                mStatusTv.setText(TextUtils.getDifferentFontText("Status: ", PATIENT_NOT_ELIGIBLE));
                mIsValidDates = false;
                return false;
            } else if (isStartDateGreater(enrollmentDate, initialDate)) {
                showToast("Initial Annual Wellness Exam cannot be performed prior to Medicare Enrollment");
                mStatusTv.setText(TextUtils.getDifferentFontText("Status: ", PATIENT_NOT_ELIGIBLE));
                mIsValidDates = false;
                return false;
            } else if (isStartDateGreater(enrollmentDate, subsequentDate)) {
                showToast("Subsequent Annual Wellness Exam cannot be performed prior to Medicare Enrollment");
                mStatusTv.setText(TextUtils.getDifferentFontText("Status: ", PATIENT_NOT_ELIGIBLE));
                mIsValidDates = false;
                return false;
            } else if (isStartDateGreater(welcomeDate, initialDate)) {
                showToast("Initial Annual Wellness Exam cannot be performed prior to Welcome to Medicare visit");
                mStatusTv.setText(TextUtils.getDifferentFontText("Status: ", PATIENT_NOT_ELIGIBLE));
                mIsValidDates = false;
                return false;
            } else if (differenceInMonths(welcomeDate, initialDate) < 11 && TextUtils.isValidValues(welcomeDate, initialDate)) {
                showToast("Initial Annual Wellness Exam cannot be performed within 11 months of Welcome to Medicare Visit");
                mStatusTv.setText(TextUtils.getDifferentFontText("Status: ", PATIENT_NOT_ELIGIBLE));
                mIsValidDates = false;
                return false;
            } else if (isStartDateGreater(welcomeDate, subsequentDate)) {
                showToast("Subsequent Annual Wellness Exam cannot be performed prior to Welcome to Medicare visit");
                mStatusTv.setText(TextUtils.getDifferentFontText("Status: ", PATIENT_NOT_ELIGIBLE));
                mIsValidDates = false;
                return false;
            } else if (isStartDateGreater(initialDate, subsequentDate)) {
                showToast("Subsequent Annual Wellness Exam cannot be performed prior to Initial Annual Wellness Exam");
                mStatusTv.setText(TextUtils.getDifferentFontText("Status: ", PATIENT_NOT_ELIGIBLE));
                mIsValidDates = false;
                return false;
            } else if (differenceInMonths(initialDate, subsequentDate) < 11 && TextUtils.isValidValues(initialDate, subsequentDate)) {
                showToast("Subsequent Annual Wellness Exam cannot be performed within 11 months of Initial Annual Wellness Visit");
                mStatusTv.setText(TextUtils.getDifferentFontText("Status: ", PATIENT_NOT_ELIGIBLE));
                mIsValidDates = false;
                return false;
            } else if (isTextValid(subsequentDate) && !isTextValid(initialDate) && !isTextValid(welcomeDate)) {
                diff = differenceInMonths(enrollmentDate, subsequentDate);
                if (diff >= 23) {
                    mIsValidDates = true;
                    mStatusTv.setText(TextUtils.getDifferentFontText("Status: ", PATIENT_ELIGIBLE_FOR_SUBSEQUENT));
                    return true;
                }
                showToast("Subsequent Annual Wellness Exam cannot be performed within 23 months of Medicare Enrollment");
                mStatusTv.setText(TextUtils.getDifferentFontText("Status: ", PATIENT_NOT_ELIGIBLE));
                mIsValidDates = false;
                return false;
            } else if (TextUtils.isValidValues(enrollmentDate, welcomeDate) && !isTextValid(initialDate) && !isTextValid(subsequentDate)) {
                diff = Util.differenceInMonths(welcomeDate, DateTimeUtil.getCurrentDate(true));
                if (diff < 11) {
                    mStatusTv.setText(TextUtils.getDifferentFontText("Status: ", PATIENT_NOT_ELIGIBLE));
                    mIsValidDates = true;
                    return false;
                }
                mStatusTv.setText(TextUtils.getDifferentFontText("Status: ", PATIENT_ELIGIBLE_FOR_INITIAL));
                mIsValidDates = true;
                return true;
            } else if (TextUtils.isValidValues(welcomeDate, subsequentDate) && !isTextValid(initialDate)) {
                if (Util.differenceInMonths(welcomeDate, subsequentDate) >= 22) {
                    mStatusTv.setText(TextUtils.getDifferentFontText("Status: ", PATIENT_ELIGIBLE_FOR_INITIAL));
                    mIsValidDates = true;
                    return true;
                }
                showToast("Subsequent Annual Wellness Exam cannot be performed within 22 months of Welcome to Medicare Visit");
                mStatusTv.setText(TextUtils.getDifferentFontText("Status: ", PATIENT_NOT_ELIGIBLE));
                mIsValidDates = false;
                return false;
            } else if (!isTextValid(welcomeDate) && !isTextValid(subsequentDate) && TextUtils.isValidValues(enrollmentDate, initialDate)) {
                if (differenceInMonths(enrollmentDate, initialDate) < 11) {
                    showToast("Initial Annual Wellness Exam cannot be performed within 11 months of Medicare Enrollment");
                    mStatusTv.setText(TextUtils.getDifferentFontText("Status: ", PATIENT_NOT_ELIGIBLE));
                    mIsValidDates = false;
                    return false;
                } else if (differenceInMonths(initialDate, DateTimeUtil.getCurrentDate(true)) >= 11) {
                    mStatusTv.setText(TextUtils.getDifferentFontText("Status: ", PATIENT_ELIGIBLE_FOR_SUBSEQUENT));
                    mIsValidDates = true;
                    return true;
                } else {
                    showToast(NO_EXAM_DUE);
                    mStatusTv.setText(TextUtils.getDifferentFontText("Status: ", PATIENT_NOT_ELIGIBLE));
                    mIsValidDates = true;
                    return false;
                }
            } else if (!TextUtils.isValidValues(enrollmentDate, welcomeDate, initialDate)) {
                return false;
            } else {
                if (differenceInMonths(enrollmentDate, welcomeDate) >= 12) {
                    showToast("Welcome to Medicare visit cannot be after 1 year of Medicare Enrollment");
                    mStatusTv.setText(TextUtils.getDifferentFontText("Status: ", PATIENT_NOT_ELIGIBLE));
                    mIsValidDates = false;
                    return false;
                } else if (differenceInMonths(welcomeDate, initialDate) < 11) {
                    showToast("Initial Annual Wellness Exam cannot be performed within 11 months of Medicare Enrollment");
                    mStatusTv.setText(TextUtils.getDifferentFontText("Status: ", PATIENT_NOT_ELIGIBLE));
                    mIsValidDates = false;
                    return false;
                } else {
                    diff = differenceInMonths(initialDate, DateTimeUtil.getCurrentDate(true));
                    if (diff < 11) {
                        showToast(NO_EXAM_DUE);
                        mStatusTv.setText(TextUtils.getDifferentFontText("Status: ", PATIENT_NOT_ELIGIBLE));
                        mIsValidDates = true;
                        return false;
                    } else if (isTextValid(subsequentDate)) {
                        diff = differenceInMonths(initialDate, subsequentDate);
                        if (diff < 11) {
                            showToast("Subsequent Annual Wellness Exam cannot be performed within 11 months of Initial Annual Wellness Visit");
                            mStatusTv.setText(TextUtils.getDifferentFontText("Status: ", PATIENT_NOT_ELIGIBLE));
                            mIsValidDates = false;
                            return false;
                        }
                        diff = differenceInMonths(subsequentDate, DateTimeUtil.getCurrentDate(true));
                        if (diff < 11) {
                            showToast(NO_EXAM_DUE);
                            mStatusTv.setText(TextUtils.getDifferentFontText("Status: ", PATIENT_NOT_ELIGIBLE));
                            mIsValidDates = true;
                            return false;
                        }
                    }
                    mIsValidDates = true;
                    mStatusTv.setText(TextUtils.getDifferentFontText("Status: ", PATIENT_ELIGIBLE_FOR_SUBSEQUENT));
                    return true;
                }
            }
        } else if (Util.differenceInMonths(enrollmentDate, DateTimeUtil.getCurrentDate(true)) < 12) {
            mStatusTv.setText(TextUtils.getDifferentFontText("Status: ", PATIENT_ELIGIBLE_FOR_WELCOME));
            mIsValidDates = true;
            return true;
        } else {
            mIsValidDates = true;
            mStatusTv.setText(TextUtils.getDifferentFontText("Status: ", PATIENT_ELIGIBLE_FOR_INITIAL));
            return true;
        }
    }

    /**
     * Blank-safe wrapper that returns 0 when either date is missing. Callers comparing with "<"
     * must add their own presence check, as done above.
     */
    private int differenceInMonths(String start, String end) {
        if (TextUtils.isValidValues(start, end)) {
            return Util.differenceInMonths(start, end);
        }
        return 0;
    }

    /**
     * Returns false when either date is missing, so ordering rules never fail because a date is
     * absent.
     */
    private boolean isStartDateGreater(String start, String end) {
        return TextUtils.isValidValues(start, end) && DateTimeUtil.isStartDateGreater(start, end);
    }


    @Override
    public void crossClicked() {
        validateDates();
    }


    @Override
    public void onDestroyView() {
        hideTitleBarBelowTv();
        super.onDestroyView();
    }

    @Override
    public void showHideKeyboard(boolean isShown) {
        handleKeyboard(isShown, R.id.bottom_btn_layout);
    }

    /**
     * Opens only when practice locations are loaded. The current choice is passed as the
     * preselection, and the first entry of the returned list becomes the selected billing location
     * used by startExam.
     */
    private void shownLocationDialog() {
        if (PracticeLocationModel.getInstance().isValidData()) {
            ArrayList preSelectionData = new ArrayList<>();

            if (CCMCareTeamDataModel.getInstance().isLocationDataValid()) {
                preSelectionData.add(CCMCareTeamDataModel.getInstance().selectedLocation);
            }

            // A cast or access failure inside the result handler is logged and swallowed, leaving
            // the previous selection in place.
            LocationUtil.loadLocationSearchDialog(this, PracticeLocationModel.getInstance().response.data, preSelectionData, true, true, data -> {
                try {
                    if (ListUtil.isValidList(data)) {
                        CCMCareTeamDataModel.getInstance().selectedLocation = (LocationData) data.get(0);
                        mLocationEt.setText(CCMCareTeamDataModel.getInstance().selectedLocation != null ? CCMCareTeamDataModel.getInstance().selectedLocation.name : "Billing Location");
                    }
                } catch (Exception e) {
                    Logger.logException(e);

                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isFromAppointment()){
            setActionBarTitle(NONE,mSelectedPatient,false);
        }
    }
}
