/*
 * Adds or edits a patient problem through a form with name, diagnosis, SNOMED, type, chronicity,
 * status, severity, onset and end dates, comments and, on the awv_wizard path only, an assessment.
 * newInstance packs a diagnosis, an optional problem record, a direction string and a chronic flag
 * into the arguments. onCreate unpacks them and, when the diagnosis id matches a problem in the
 * shared ProblemDataModel list, switches to edit mode with a clone of that problem plus a second
 * clone kept for change detection. Saving validates the form, builds a JSON body whose extra keys
 * depend on the direction, and sends it through CCMService. addHealthConditionCallBack then
 * updates the shared models and pops back to a screen chosen from the same direction string, while
 * back presses ask before discarding edits.
 */
package fragments.CCM.problems;

import activities.BaseActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.androidquery.AQuery;

import communication.util.IMUtil;

import fragments.AWV.AWVUtil;
import fragments.AWV.wizard.fragments.AWVWizardPagerFragment;
import fragments.BaseFragment;
import fragments.CCM.EnrollmentWizard.EnrollmentUtil;
import fragments.CCM.Interventions.fragments.AddEducationFragment;
import fragments.CCM.Interventions.otherInterventions.AddOtherInterventionFragment;
import fragments.CCM.PlanWizard.models.EnrollmentMetaModel;
import fragments.CCM.PlanWizard.models.MetaKeyValue;
import fragments.CCM.PlanWizard.models.ProblemMeta;
import fragments.CCM.goal.AddGoalFragment;
import fragments.CCM.problems.ImportProblemsViaDictation.ParsedProblemsListFragment;
import fragments.CCM.problems.models.AddProblemResponseModel;
import fragments.CCM.problems.models.ProblemData;
import fragments.CCM.problems.models.ProblemDataModel;
import fragments.GlobalTrackers.AddGlobalTrackerFragment;
import fragments.Labs.AddLabOrderFragment;
import fragments.OBGynae.OBGynaePagerFragment;
import fragments.OBGynae.OBGynaeUtil;
import fragments.Patients.PatientPagerFragment;
import fragments.ProcedureOrders.AddProcedureOrderFragment;
import fragments.ProcedureOrders.model.AddProcedureOrderDataModel;
import fragments.RemoteMonitoring.rpmSummary.RPMSummaryPagerFragment;
import fragments.RemoteMonitoring.util.RPMUtil;
import fragments.TCM.TCMUtil;
import fragments.TCM.models.DischargeInfoModel;
import fragments.encounter.EncounterUtil;
import fragments.encounter.providerNote.EncOpenFormNew;
import fragments.encounter.providerNote.models.ParseDataListModel;

import java.util.ArrayList;

import models.Labs.AddLabOrderDataModel;
import models.Labs.ICDDataModel;

import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CCMService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.Constants;
import util.utilities.DataUtil;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.NuanceUtil;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;

public class AddProblemFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Argument keys for the Bundle that newInstance builds and onCreate reads back.
     */
    private static final String KEY_SELECTED_DESTINATION = "dest_key";
    private static final String KEY_SELECTED_CODE = "codeKey";
    private static final String KEY_SELECTED_TITLE = "title_key";
    private static final String DIRECTION_KEY = "direction_key";
    private static final String KEY_CHRONIC = "chronic_key";

    /**
     * User-facing texts: the add-more button label, title bar texts, toast messages and
     * confirmation wording.
     */
    private final String SAVE_AND_CREATE_MORE = "Save & Add more";
    private final String ADD_HEALTH_CONDITION_TITLE = "Add Problem";
    private final String UPDATE_HEALTH_CONDITION_TITLE = "Update Problem";
    private final String HEALTH_CONDITION_TITLE_ERROR = "Please provide the title first!";
    private final String ICD_MISSING_ERROR = "Please select Diagnosis first!";
    private final String START_DATE_ERROR = "Start data cannot be future data";
    private final String END_DATE_VALIDATION_ERROR = "End Date cannot be older than start date";

    private final String HEALTH_CONDITION_TITLE = "Problem";
    private final String HEALTH_CONDITION_SAVE_CONFIRMATION = "Are you sure, you want to save problem?";
    private final String HEALTH_CONDITION_UPDATE_CONFIRMATION = "Are you sure, you want to update problem?";
    private final String HEALTH_CONDITION_SAVE_SUCCESSFULLY = "Problem added successfully.";

    private EditText etName;
    private EditText mEtOnsetDate;
    private EditText mTvICDCode;
    private EditText mEtSNOMED, mEtEndDate, mEtComments, mEtAssessment;

    private MaterialSpinner mTypeSp;
    private MaterialSpinner spChroniCity;
    private MaterialSpinner spStatus;
    private MaterialSpinner spSeverity;

    /**
     * Current chronicity, status and severity choices. Each is set by its spinner or by the set
     * methods when prefilling, and reset to null by the spinner's lambda; saveHealthConditions
     * sends an empty id for any that is null.
     */
    private ProblemMeta mProblemChronicity;
    private ProblemMeta mProblemStatus;
    private ProblemMeta mProblemSeverity;

    /**
     * Chosen problem type. showSaveConfirmDialog requires it, and its key field is sent as type.
     */
    private MetaKeyValue mProbType;

    /**
     * Diagnosis passed in. Its id selects the problem to edit, and its code, destination and
     * SNOMED fields fill both the form and the request.
     */
    private ICDDataModel mSelectedIcd;
    /**
     * Set by the Save & Add more button and read in addHealthConditionCallBack, where it makes the
     * screen pop just one level instead of routing by direction.
     */
    private boolean mIsAddMore;
    /**
     * When true and chronicity meta is loaded, setSpinnerData preselects the entry titled Chronic.
     */
    private boolean isChronic;
    /**
     * True when the passed diagnosis lacks a code or a destination; only then does tapping the
     * Diagnosis field open ICD selection.
     */
    private boolean isForNoIcd;
    /**
     * Clone of the stored problem whose id equals the diagnosis id. A non-null value means edit
     * mode, which decides the title, the prefill and the id sent on save.
     */
    private ProblemData mSelectedHC;
    private CCMService ccmService;
    /**
     * Problem record passed by the caller. On provider-note paths its id is sent, and its plan and
     * assessment are kept when the problem is put into the note list.
     */
    private ProblemData mSelectedProblemData;
    /**
     * Caller tag that decides assessment visibility, extra JSON keys and the screen returned to
     * after saving; saveHealthConditions and the callback call equalsIgnoreCase on it directly, so
     * callers must pass a value.
     */
    private String directionFrom;
    private static final String KEY_PROBLEM_DATA = "key_problem_data";
    /**
     * Copy of the problem as it was loaded, taken in onCreate; isDataChanged compares the form
     * against it.
     */
    private ProblemData mCloneObj;


    /**
     * Everything goes into the arguments, so the values come back in onCreate after the fragment
     * is re-created; the diagnosis and the problem record are stored with putSerializable.
     */
    public static AddProblemFragment newInstance(String directionFrom, boolean isChronic,
                                                 ICDDataModel selectedItem,
                                                 ProblemData mSelectedProblemData) {
        AddProblemFragment f = new AddProblemFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_SELECTED_CODE, selectedItem);
        bundle.putSerializable(KEY_PROBLEM_DATA, mSelectedProblemData);
        bundle.putString(DIRECTION_KEY, directionFrom);
        bundle.putBoolean(KEY_CHRONIC, isChronic);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The patient comes from the AppData singleton, not from the arguments.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        if (getArguments() != null) {
            directionFrom = getArguments().getString(DIRECTION_KEY);
            // The service is created only when arguments exist; the save and load calls use it.
            ccmService = new CCMService(getActivity());
            isChronic = getArguments().getBoolean(KEY_CHRONIC, false);
            mSelectedIcd = (ICDDataModel) getArguments().getSerializable(KEY_SELECTED_CODE);
            mSelectedProblemData = (ProblemData)
                    getArguments().getSerializable(KEY_PROBLEM_DATA);
            // Edit mode is decided here. A diagnosis whose id matches a stored problem yields a
            // clone of it; for example, id 42 matching stored item 42 puts the form into update
            // mode, and no match leaves it in add mode.
            if (isValidIcd() && TextUtils.isTextValid(mSelectedIcd.id)) {
                mSelectedHC = getSelectedHC(mSelectedIcd.id);
                if (isValidProblem()) {
                    // A separate clone gives isDataChanged its own baseline copy of the loaded
                    // values.
                    mCloneObj = mSelectedHC.clone();
                }
            }
        }
    }

    private boolean isValidIcd() {
        return mSelectedIcd != null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_problem, container, false);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Closes the shared dictation helper before the listeners are detached and the view is
        // torn down.
        NuanceUtil.getInstance().close();
        clearVariables();
        super.onDestroyView();
    }

    private void clearVariables() {
        // Detaches listeners from the spinners and from the end date and diagnosis fields; any
        // exception here is ignored, so super.onDestroyView still runs.
        try {
            mTypeSp = clearSpListener(mTypeSp);
            spSeverity = clearSpListener(spSeverity);
            spStatus = clearSpListener(spStatus);
            spChroniCity = clearSpListener(spChroniCity);
            mEtEndDate.setOnClickListener(null);
            mAQuery.id(R.id.etEndDate).clicked(null);
            mTvICDCode.setOnClickListener(null);
        } catch (Exception e) {
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every later view lookup goes through this AQuery bound to the inflated view, so it must
        // be created first.
        mAQuery = new AQuery(getAct(), view);
        mEtComments = Util.getFloatingLabelCommentInput(mAQuery, "Comments", R.id.edtComment, false);
        mEtAssessment = Util.getFloatingLabelCommentInput(mAQuery, "Assessment and Plan", R.id.edtAssessment, false);
        // Assessment is shown only for the awv_wizard direction, and saveHealthConditions sends it
        // only in that case as well.
        if (!checkAWVDirection(directionFrom)) mEtAssessment.setVisibility(View.GONE);
        etName = Util.getFloatingLabelCommentInput(mAQuery, "Name", R.id.etName, true);
        mTypeSp = getSpinner("Type", R.id.spType, true, null);
        // The trailing lambdas reset the matching held selection when getSpinner invokes them; for
        // status the lambda also hides End Date.
        spChroniCity = getSpinner("Chronicity", R.id.spChronicity, false, () -> mProblemChronicity = null);
        spStatus = getSpinner("Status", R.id.spStatus, false, () -> {
            mProblemStatus = null;
            mAQuery.id(R.id.etEndDate).gone();
        });
        spSeverity = getSpinner("Severity", R.id.spSeverity, false, () -> mProblemSeverity = null);
        // btnCancel is the primary Save button, relabelled Update in onStart for edits, and
        // btnSave is Save & Add more; both go to onClick.
        mAQuery.id(R.id.btnCancel).text("Save").clicked(this);
        mAQuery.id(R.id.btnSave).text(SAVE_AND_CREATE_MORE).clicked(this);
        // Diagnosis and SNOMED cannot be typed into; they are filled by updateIcdCodeTvText.
        mTvICDCode = Util.getFloatingLabelDisableCommentInputNoFocus(mAQuery, "Diagnosis", R.id.tvSelectedCode, true);
        mEtSNOMED = Util.getFloatingLabelDisableCommentInput(mAQuery, "SNOMED", R.id.etSnomed, true);
        mEtOnsetDate = Util.getFloatingLabelInput(mAQuery, "OnSet", R.id.etStartDate, 50, false);
        mEtEndDate = Util.getDisableFloatingInput(mAQuery, "End Date", R.id.etEndDate, false, null, true);
        // End Date starts hidden and is shown only for a Resolved status. Clicks on it open a date
        // picker that writes into mEtEndDate.
        mAQuery.id(R.id.etEndDate).gone();
        mEtEndDate.setOnClickListener(mEndDateClickListener);
        mAQuery.id(R.id.etEndDate).clicked(mEndDateClickListener);
        // A diagnosis with both code and destination is shown as the bold code, a dash and the
        // destination; otherwise the form is flagged as having no ICD.
        if (isValidIcd() && TextUtils.isValidValues(mSelectedIcd.code, mSelectedIcd.destination)) {
            updateIcdCodeTvText();
        } else {
            isForNoIcd = true;
        }
        if (isForNoIcd) {
            // The selection screen opens only in edit mode, as showSelectProblemFragment checks.
            mTvICDCode.setOnClickListener(view1 -> showSelectProblemFragment());
        }
        if (isValidIcd() && TextUtils.isValidValues(mSelectedIcd.short_desc)) {
            // The name is prefilled from the diagnosis short description, posted to the UI
            // handler.
            mUiHandler.post(() -> etName.setText(mSelectedIcd.short_desc));
        }
        // The adapters are installed before populateData selects stored values on them.
        // updateAddMoreViewVisibility then hides the add-more button unless both the edited
        // problem and the passed record are absent.
        setSpinnerData();
        populateData();
        updateAddMoreViewVisibility();
    }

    /**
     * True only for the direction awv_wizard as compared by areTwoStringEqual; a null or empty
     * direction gives false.
     */
    private boolean checkAWVDirection(String directionFrom) {
        if (TextUtils.isTextValid(directionFrom)) {
            return TextUtils.areTwoStringEqual(directionFrom, "awv_wizard");
        }
        return false;
    }

    private void updateIcdCodeTvText() {
        // Posted to the UI handler. Each field is set only when its source values are present, so
        // a missing SNOMED code leaves that field untouched.
        mUiHandler.post(() -> {
            if (isValidIcd() && TextUtils.isValidValues(
                    mSelectedIcd.code, mSelectedIcd.destination)) {
                mTvICDCode.setText(TextUtils.fromHtml("<b>" + mSelectedIcd.code + "</b>" + " - " +
                        mSelectedIcd.destination));
            }
            if (isValidIcd() && TextUtils.isTextValid(mSelectedIcd.snomedCode)) {
                mEtSNOMED.setText(TextUtils.fromHtml("<b>" + mSelectedIcd.snomedCode + "</b>"));
            }
        });
    }

    private void showSelectProblemFragment() {
        // mSelectedHC is set only when mSelectedIcd is non-null, so the listener can write into
        // this.mSelectedIcd. The chosen code's short description goes into both destination and
        // short_desc, and a null result changes nothing.
        if (isValidProblem()) {
            ICDCodeSelectionFragment fragment =
                    ICDCodeSelectionFragment.newInstance(mSelectedHC.name, "direction_add_problem");
            fragment.setDataPassListener(o -> {
                if (o == null) {
                    return;
                }
                ICDDataModel mSelectedIcd = (ICDDataModel) o;
                this.mSelectedIcd.code = mSelectedIcd.code;
                this.mSelectedIcd.destination = mSelectedIcd.short_desc;
                this.mSelectedIcd.short_desc = mSelectedIcd.short_desc;
            });
            BaseActivity.replaceFragmentByTag(getAct(), fragment);
        }
    }

    private void updateAddMoreViewVisibility() {
        // The add-more button is hidden in edit mode and whenever a problem record was passed in.
        if (!showAddMoreButton()) {
            goneView(mAQuery, R.id.btnSave);
        }
    }

    private boolean showAddMoreButton() {
        return mSelectedHC == null && mSelectedProblemData == null;
    }

    private void populateData() {
        // In edit mode the add-more button is hidden and the stored values are copied into the
        // fields and spinners.
        if (isValidProblem()) {
            goneView(mAQuery, R.id.btnSave);
            if (TextUtils.isValidValues(mSelectedHC.onsetDate)) {
                mEtOnsetDate.setText(mSelectedHC.onsetDate);
            }
            // The end date is converted from the stored yyyy-MM-dd form to the MM/dd/yyyy display
            // form; saveHealthConditions converts it back.
            mEtEndDate.setText(DateTimeUtil.
                    getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy",
                            mSelectedHC.enddate));
            if (TextUtils.isValidValues(mSelectedHC.chornicityId)) {
                setProblemChronicity(mSelectedHC.chornicityId);
            }
            if (TextUtils.isValidValues(mSelectedHC.status)) {
                setProblemStatus(mSelectedHC.status);
            }
            if (TextUtils.isValidValues(mSelectedHC.severity)) {
                setProblemSeverity(mSelectedHC.severity);
            }
            // End Date is revealed only when the stored status title is Resolved, which matches
            // the status spinner's own rule.
            if (TextUtils.isValidValues(mSelectedHC.statusTitle)
                    && mSelectedHC.statusTitle.equalsIgnoreCase("Resolved")) {
                mAQuery.id(R.id.etEndDate).visible();
            }
            mEtComments.setText(TextUtils.getFormatText(mSelectedHC.comments));
            mEtAssessment.setText(TextUtils.getFormatText(mSelectedHC.assessment));
        }
        // The type comes from the stored problem. Failing that, an ICD code starting with z or Z
        // gives situation and any other code gives problem, for example Z87 gives situation and
        // E11 gives problem. With neither, no type is preset and saving asks for one.
        if (isValidProblem() && TextUtils.isTextValid(mSelectedHC.type)) {
            populateTrypData(mSelectedHC.type);
        } else if (isValidIcd() &&
                TextUtils.isTextValid(mSelectedIcd.code)) {
            if (mSelectedIcd.code.toLowerCase().startsWith("z")) {
                populateTrypData("situation");
            } else {
                populateTrypData("problem");
            }
        }
    }

    private boolean isValidProblem() {
        return mSelectedHC != null;
    }

    private void populateTrypData(String key) {
        // If the key is not in the type meta list, mProbType stays null and the spinner keeps its
        // current state.
        mProbType = getObjByKey(key);
        if (isValidProbType()) {
            SpinnerUtil.setSpinnerDefaultData(mTypeSp, mProbType.toString());
        }
    }

    private boolean isValidProbType() {
        return mProbType != null;
    }

    /**
     * Returns null while the type meta is not loaded; otherwise returns the entry whose key field
     * equals the given key, found through DataUtil.
     */
    private MetaKeyValue getObjByKey(String key) {
        if (EnrollmentMetaModel.getInstance().isValidType()) {
            return (MetaKeyValue) DataUtil.getObjByKV(
                    EnrollmentMetaModel.getInstance().response.data.problems.type, "key", key);
        }
        return null;
    }

    /**
     * getProblemMeta never returns null, only an empty object when nothing matches, so the id
     * check below decides whether the spinner gets a default.
     */
    private void setProblemStatus(String status) {
        mProblemStatus = getProblemMeta(status,
                EnrollmentMetaModel.getInstance().response.data.problems.status, false);
        if (TextUtils.isValidValues(mProblemStatus.id)) {
            SpinnerUtil.setSpinnerDefaultData(spStatus, mProblemStatus.title);
        }
    }

    private void setProblemSeverity(String severity) {
        mProblemSeverity = getProblemMeta(severity,
                EnrollmentMetaModel.getInstance().response.data.problems.severity, false);
        if (TextUtils.isValidValues(mProblemSeverity.id)) {
            SpinnerUtil.setSpinnerDefaultData(spSeverity, mProblemSeverity.title);
        }
    }

    /**
     * An empty id together with the chronicity flag makes getProblemMeta pick the Chronic entry;
     * this is how isChronic preselects it.
     */
    private void setProblemChronicity(String chronicLevelId) {
        mProblemChronicity = getProblemMeta(chronicLevelId,
                EnrollmentMetaModel.getInstance().response.data.problems.chronicLevel, true);
        if (TextUtils.isValidValues(mProblemChronicity.id)) {
            SpinnerUtil.setSpinnerDefaultData(spChroniCity, mProblemChronicity.title);
        }
    }

    /**
     * Each spinner is filled only if its meta list is valid. When the meta is incomplete, the
     * enrollment meta is reloaded for ccm_consent with this method as the completion, so it runs
     * again once the data arrives.
     */
    private void setSpinnerData() {
        if (EnrollmentMetaModel.getInstance().isChronicLevelDataValid()) {
            SpinnerUtil.setSpinnerAdapter(getAct(), spChroniCity,
                    SpinnerUtil.getSpinnerData(EnrollmentMetaModel.getInstance().response.data.problems.chronicLevel),
                    item -> mProblemChronicity = (ProblemMeta) item.dataItem);
            if (isChronic) {
                setProblemChronicity("");
            }
        }
        if (EnrollmentMetaModel.getInstance().isStatusDataValid()) {
            SpinnerUtil.setSpinnerAdapter(getAct(), spStatus,
                    SpinnerUtil.getSpinnerData(EnrollmentMetaModel.getInstance().response.data.problems.status),
                    item -> {
                        // Selecting a status hides End Date first and shows it again only for
                        // Resolved, compared without case, so switching away from Resolved hides
                        // it.
                        mProblemStatus = (ProblemMeta) item.dataItem;
                        mAQuery.id(R.id.etEndDate).gone();
                        if (mProblemStatus.title.equalsIgnoreCase("Resolved")) {
                            mAQuery.id(R.id.etEndDate).visible();
                        }
                    });
        }
        if (EnrollmentMetaModel.getInstance().isSeverityDataValid()) {
            SpinnerUtil.setSpinnerAdapter(getAct(), spSeverity,
                    SpinnerUtil.getSpinnerData(EnrollmentMetaModel.getInstance().response.data.problems.severity),
                    item -> mProblemSeverity = (ProblemMeta) item.dataItem);
        }
        if (EnrollmentMetaModel.getInstance().isValidType()) {
            SpinnerUtil.setSpinnerAdapter(getAct(), mTypeSp,
                    SpinnerUtil.getSpinnerData(EnrollmentMetaModel.getInstance().response.data.problems.type),
                    item -> mProbType = (MetaKeyValue) item.dataItem);
        }
        if (!EnrollmentMetaModel.getInstance().isValidSpData()) {
            EnrollmentUtil.mEnrMetaUrl = NONE;
            EnrollmentUtil.getInstance().loadEnrollmentMeta(false, NONE, getAct(),
                    getPatPid(), "ccm_consent", this::setSpinnerData, true);
        }
    }

    /**
     * Copies title, id, active and notes of the match into a new object, so callers never hold the
     * list entries themselves. An id match stops the loop. With an empty id and isChronicity, the
     * entry titled Chronic is copied and the loop continues. For example, id 3 among ids 1, 2 and
     * 3 copies entry 3, while id 9 returns an empty ProblemMeta.
     */
    private ProblemMeta getProblemMeta(String statusId, ArrayList<ProblemMeta> arrayList,
                                       boolean isChronicity) {
        ProblemMeta problemMeta = new ProblemMeta();
        for (ProblemMeta meta : arrayList) {
            if (statusId.isEmpty() && isChronicity && meta.title.equalsIgnoreCase("Chronic")) {
                problemMeta.title = meta.title;
                problemMeta.id = meta.id;
                problemMeta.active = meta.active;
                problemMeta.notes = meta.notes;
                continue;
            }
            if (meta.id.equalsIgnoreCase(statusId)) {
                problemMeta.title = meta.title;
                problemMeta.id = meta.id;
                problemMeta.active = meta.active;
                problemMeta.notes = meta.notes;
                break;
            }
        }
        return problemMeta;
    }

    /**
     * Opens the shared date picker, which writes the chosen date into mEtEndDate.
     */
    private final View.OnClickListener mEndDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), mEtEndDate, false,
                    true);
        }
    };

    @Override
    public void onStart() {
        super.onStart();

        // The title and the primary button label depend on whether a stored problem is being
        // edited.
        if (mSelectedHC == null) {
            setTitleBarBelowText(ADD_HEALTH_CONDITION_TITLE);
        } else {
            setTitleBarBelowText(UPDATE_HEALTH_CONDITION_TITLE);
            mAQuery.id(R.id.btnCancel).text("Update");
        }
        // Dictation is turned off for the structured fields and stays on only for comments and
        // assessment.
        disableSpeechView(etName, mTvICDCode, mEtOnsetDate, mEtEndDate,
                spChroniCity, spStatus, spSeverity);
        enableSpeechView(mEtComments, mEtAssessment);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Both buttons run the same validation and save; only the add-more button sets mIsAddMore,
        // which the save callback reads.
        if (id == R.id.btnCancel) {
            showSaveConfirmDialog();
        } else if (id == R.id.btnSave) {
            showSaveConfirmDialog();
            mIsAddMore = true;
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // The keyboard is hidden for both free-text fields when the screen is paused.
        IMUtil.hideKeyboard(mEtComments);
        IMUtil.hideKeyboard(mEtAssessment);
    }

    /**
     * Checks the diagnosis text, then the name, then the type, stopping at the first failure with
     * a toast. There is no dialog step: valid input goes straight to saveHealthConditions.
     */
    private void showSaveConfirmDialog() {
        if (!TextUtils.isValidValues(TextUtils.getFormatText(mTvICDCode.getText().toString()))) {
            ToastUtil.getInstance().showToastMsg(getActivity(), ICD_MISSING_ERROR);
            return;
        }
        if (!TextUtils.isValidValues(TextUtils.getFormatText(etName.getText().toString()))) {
            ToastUtil.getInstance().showToastMsg(getActivity(), HEALTH_CONDITION_TITLE_ERROR);
            return;
        }
        // The dates are passed as raw field text; onset is sent unchanged, while the end date is
        // reformatted in saveHealthConditions.
        String startDate = mEtOnsetDate.getText() + "";
        String endDate = mEtEndDate.getText() + "";

        if (!isValidProbType()) {
            showToast("Please select type");
            return;
        }
        saveHealthConditions(startDate, endDate);
    }


    /**
     * Builds the request body from the form and the held selections and posts it through
     * CCMService, with addHealthConditionCallBack as the reply handler. Any exception while
     * building it is swallowed, and in that case nothing is sent.
     */
    private void saveHealthConditions(String startDate, String endDate) {
        try {
            final String name = TextUtils.getFormatText(etName.getText().toString());
            // icd10_id carries the ICD code text, not the model's id, and is empty when no code
            // exists.
            String mIcdCodeId = "";
            if (isValidIcd() && TextUtils.isValidValues(mSelectedIcd.code)) {
                mIcdCodeId = mSelectedIcd.code;
            }
            String desitnation = "";
            // Holds the end date converted from MM/dd/yyyy display form to yyyy-MM-dd, sent under
            // enddate.
            desitnation = DateTimeUtil.
                    getFormattedDate("MM/dd/yyyy", "yyyy-MM-dd", endDate);
            JSONObject jsObj = new JSONObject();
            // The destination and SNOMED keys are added only when a diagnosis was passed in.
            if (isValidIcd()) {
                jsObj.put("destination", mSelectedIcd.destination);
                jsObj.put("snomed_code", mSelectedIcd.snomedCode);
                jsObj.put("snomed_description", mSelectedIcd.snomedDesc);

            }
            if (isValidProbType()) {
                jsObj.put("type", mProbType.key);
            }
            jsObj.put("name", name);
            jsObj.put("pid", getPatPid());
            jsObj.put("icd10_id", mIcdCodeId);

            jsObj.put("onset", startDate);
            jsObj.put("enddate", desitnation);
            // Chronicity, status and severity are sent as ids, or as empty strings when nothing is
            // selected; status goes under outcome and chronicity under occurrence.
            String mChornicityId = "";
            if (mProblemChronicity != null
                    && TextUtils.isValidValues(mProblemChronicity.id)) {
                mChornicityId = mProblemChronicity.id;
            }
            String mOutComeId = "";
            if (mProblemStatus != null
                    && TextUtils.isValidValues(mProblemStatus.id)) {
                mOutComeId = mProblemStatus.id;
            }
            String mSeverityId = "";
            if (mProblemSeverity != null
                    && TextUtils.isValidValues(mProblemSeverity.id)) {
                mSeverityId = mProblemSeverity.id;
            }
            jsObj.put("severity", "" + mSeverityId);
            jsObj.put("outcome", "" + mOutComeId);
            jsObj.put("occurrence", "" + mChornicityId);
            // Comments are always sent, even when empty; assessment is added only on the
            // awv_wizard path.
            jsObj.put("comments", "" + mEtComments.getText());

            if (checkAWVDirection(directionFrom)) {
                jsObj.put("assessment", "" + mEtAssessment.getText());
            }


            // The direction checks below do not exclude each other. A direction matching several
            // of them adds each one's keys, and a later put of encounter or is_rpm replaces the
            // earlier value.
            if (directionFrom.equalsIgnoreCase(CCMUtils.HC_FROM_RPM_ENROLL_WIZARD)) {
                jsObj.put("enroll_type", "rpm");
            }

            if (RPMUtil.isFromRpm(directionFrom)) {
                jsObj.put("encounter", getPatRpmEncounterId());
                jsObj.put("is_rpm", "1");
            }

            if (RPMUtil.isFromRpmEnrollment(directionFrom)) {
                jsObj.put("is_rpm", "1");
            }

            if (CCMUtils.isFromCCM(directionFrom)) {
                jsObj.put("encounter", getPatLastCCMEncId());
                jsObj.put("is_ccm", "1");
            }

            if (TCMUtil.isFromTCM(directionFrom)) {
                // TCM saves are tied to the discharge record currently held in the
                // DischargeInfoModel singleton.
                jsObj.put("entity", TCMUtil.TCM_ENTITY);
                jsObj.put("entity_id", DischargeInfoModel
                        .getInstance().response.dischargeInfo.id);
            }

            // On provider-note paths the id comes from the passed problem record, and elsewhere
            // from the edited problem; with neither, no id key is sent.
            if (EncounterUtil.isFromProviderNote(directionFrom)) {
                jsObj.put("encounter", PatientUtil.
                        getRespectiveEncounter(mSelectedPatient, directionFrom));
                if (mSelectedProblemData != null) {
                    jsObj.put("id", mSelectedProblemData.id);
                }
            } else {
                if (isValidProblem()) {
                    jsObj.put("id", mSelectedHC.id);
                }
            }
            ccmService.addHealthConditions(jsObj,
                    new CallBack(this, "addHealthConditionCallBack"), true);

        } catch (Exception e) {
        }
    }

    /**
     * Caches the reply in AddProblemResponseModel. A code that prints as 0 means success, whether
     * it is the integer 0 or the string "0"; any other code shows the server message instead. A
     * toast is shown in both cases.
     */
    public void addHealthConditionCallBack(Object caller, Object object) {
        AddProblemResponseModel.getInstance().setList((AddProblemResponseModel) object);
        String toastMsg;
        if (("" + AddProblemResponseModel.getInstance().response.code).equalsIgnoreCase("0")) {
            toastMsg = HEALTH_CONDITION_SAVE_SUCCESSFULLY;
            // The shared problem list is updated before navigating away.
            addProblemInModel();
            // Add-more only pops this screen. Provider-note paths first push the saved problem
            // into the note.
            if (mIsAddMore) {
                if (EncounterUtil.isFromProviderNote(directionFrom)) {
                    addProblemInProviderNote();
                }
                popupBack();
            } else {
                // Routes back by direction. The branches are checked in order and the first match
                // wins, with the plan pager as the fallback. The procedure and lab order paths
                // also hand the saved problem to their order model before popping.
                if (directionFrom.equalsIgnoreCase(CCMUtils.HC_FROM_CCM_ENROLL_WIZARD)
                        || directionFrom.equalsIgnoreCase(CCMUtils.HC_FROM_RPM_ENROLL_WIZARD)) {
                    popupUntilPassFrag(Constants.TAG.FRAGMENT_ENROLLMENT_WIZARD);
                } else if (directionFrom.equalsIgnoreCase(CCMUtils.HC_FROM_CCM)) {
                    popupUntilPassFrag(Constants.TAG.FRAGMENT_SUMMARY_PAGER);
                } else if (directionFrom.equalsIgnoreCase("awv_wizard") ||
                        directionFrom.equalsIgnoreCase("directionFromHistory")) {
                    popupUntilPassFrag(Constants.TAG.FRAGMENT_AWV_PAGER);
                } else if (directionFrom.equalsIgnoreCase(AWVUtil.InterventionDirection.FROM_AWV)) {
                    popupUntilPassFrag(AWVWizardPagerFragment.class.getName());
                } else if (directionFrom.equalsIgnoreCase(AWVUtil.InterventionDirection.FROM_ADD_PROCEDURE)) {
                    if (AddProblemResponseModel.getInstance().isValidCurrentObject()) {
                        AddProcedureOrderDataModel.getInstance().addProblem(
                                AddProblemResponseModel.getInstance().response.data.currentObj);
                    }
                    popupUntilPassFrag(AddProcedureOrderFragment.class.getName());
                } else if (directionFrom.equalsIgnoreCase(AWVUtil.InterventionDirection.FROM_ADD_LAB_ORDER)) {
                    if (AddProblemResponseModel.getInstance().isValidCurrentObject()) {
                        AddLabOrderDataModel.getInstance().addProblem(
                                AddProblemResponseModel.getInstance().response.data.currentObj);
                    }
                    popupUntilPassFrag(AddLabOrderFragment.class.getName());
                } else if (directionFrom.equalsIgnoreCase(AWVUtil.InterventionDirection.FROM_ADD_EDUCATION)) {
                    popupUntilPassFrag(AddEducationFragment.class.getName());
                } else if (directionFrom.equalsIgnoreCase(AWVUtil.InterventionDirection.FROM_ADD_OTHER_INTERVENTION)) {
                    popupUntilPassFrag(AddOtherInterventionFragment.class.getName());
                } else if (PatientUtil.isDirectionPatientPager(directionFrom)) {
                    popupUntilPassFrag(Constants.TAG.FRAGMENT_PATIENT_PAGER);
                } else if (directionFrom.equalsIgnoreCase(RPMUtil.HC_FROM_RPM_PAGER)) {
                    popupUntilPassFrag(Constants.TAG.FRAGMENT_RPM_PAGER);
                } else if (directionFrom.equalsIgnoreCase(RPMUtil.RPM_SUMMARY_PROB)
                        || directionFrom.equalsIgnoreCase(RPMUtil.RPM_SUMMARY_GLOBAL_TRACKERS)) {
                    popupUntilPassFrag(RPMSummaryPagerFragment.class.getName());
                } else if (directionFrom.equalsIgnoreCase(PatientUtil.DIRECTION_PATIENT_PAGER)) {
                    popupUntilPassFrag(PatientPagerFragment.class.getName());
                } else if (TCMUtil.isFromTCM(directionFrom)) {
                    popupUntilPassFrag(ProblemListFragment.class.getName());
                } else if (EncounterUtil.isFromProviderNote(directionFrom)) {
                    addProblemInProviderNote();
                    popupUntilPassFrag(ParsedProblemsListFragment.class.getName());
                } else if (directionFrom.equalsIgnoreCase("problemFromGlobalTracker")) {
                    popupUntilPassFrag(AddGlobalTrackerFragment.class.getName());
                } else if(EncounterUtil.isFromAddProNote(directionFrom)){
                    // Here the pop waits for the problem list to reload, so AddGoalFragment is
                    // reached only after that load completes.
                    ProblemUtil.getInstance().loadProblemsData(getAct(),
                            AppData.getInstance().getPatPid(),NONE,NONE,true,
                            () -> popupUntilPassFrag(AddGoalFragment.class.getName()));
                    
                }else if (OBGynaeUtil.isFromOBGynae(directionFrom)) {
                    popupUntilPassFrag(OBGynaePagerFragment.class.getName());
                } else {
                    popupUntilPassFrag(Constants.TAG.FRAGMENT_PLAN_PAGER);
                }
            }
        } else {
            toastMsg = AddProblemResponseModel.getInstance().response.message + "";
        }
        ToastUtil.getInstance().showToastMsg(getActivity(), toastMsg);
    }

    /**
     * Adds a clone of the returned problem when neither an edited problem nor a passed record
     * exists, and updates it otherwise. Nothing happens if the reply has no current object.
     */
    private void addProblemInModel() {
        if (AddProblemResponseModel.getInstance().isValidCurrentObject()) {
            ProblemData data = AddProblemResponseModel.getInstance().response.data.currentObj.clone();
            if (mSelectedProblemData == null && !isValidProblem()) {
                ProblemDataModel.getInstance().addNewProblem(data);
            } else {
                ProblemDataModel.getInstance().updateProblem(data);
            }
        }
    }

    /**
     * Marks the saved problem as checked and not deleted and carries over plan and assessment from
     * the passed record. It then updates or adds the problem, or adds it as active, in
     * ParseDataListModel, and refreshes the open note form for its id. Exceptions are logged.
     */
    private void addProblemInProviderNote() {
        try {
            if (AddProblemResponseModel.getInstance().isValidCurrentObject()) {
                ProblemData data = AddProblemResponseModel.getInstance().response.data.currentObj.clone();
                data.isChecked = true;
                data.isDeleted = false;
                if (mSelectedProblemData != null) {
                    data.plan = mSelectedProblemData.plan;
                    data.assessment = mSelectedProblemData.assessment;
                    ParseDataListModel.getInstance().updateOrAddActiveIfExist(data);
                } else {
                    ParseDataListModel.getInstance().addActiveProblem(data);
                }
                EncOpenFormNew.getInstance().updateEditForm(data.id);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Linear scan of the shared problem list, comparing ids without case.
     */
    private boolean isAlreadyAdded(String mHealthConditionID) {
        int size = ProblemDataModel.getInstance().response.data.size();
        for (int i = 0; i < size; i++) {
            if (mHealthConditionID.equalsIgnoreCase(ProblemDataModel.getInstance()
                    .response.data.get(i).id)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void showHideKeyboard(boolean isShow) {
        // The bottom buttons hide while the keyboard is up. When they come back, the add-more
        // button is shown again only in pure add mode, since updateAddMoreViewVisibility hid it
        // otherwise.
        if (isShow) {
            mAQuery.id(R.id.llBottomButtons).gone();
        } else {
            mAQuery.id(R.id.llBottomButtons).visible();
            if (showAddMoreButton()) {
                showView(mAQuery, R.id.btnSave);
            }
        }
    }

    @Override
    public void onCustomBackPress() {
        showDiscardConfirmation();
    }

    private void showDiscardConfirmation() {
        // Asks only when isDataChanged reports edits. A dialog status of 0 continues with the
        // normal back handling; any other status keeps the screen open.
        if (isDataChanged()) {
            DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, DialogUtil.DISCARD_MSG
                    , status -> {
                        if (status == 0) {
                            AddProblemFragment.super.onCustomBackPress();
                        }
                    });
        } else {
            super.onCustomBackPress();
        }
    }

    /**
     * In add mode, where there is no clone, any non-empty name, selection id, date or comment
     * counts as a change. In edit mode each value is compared with the clone using the matching
     * TextUtils comparison, and the name is compared without case.
     */
    private boolean isDataChanged() {
        String problemTitle = TextUtils.
                getFormatText(etName.getText().toString());
        String problemChroniCityId = mProblemChronicity != null
                && mProblemChronicity.id != null ? mProblemChronicity.id : "";
        String problemStatusId = mProblemStatus != null
                && mProblemStatus.id != null ? mProblemStatus.id : "";
        String problemSeverityId = mProblemSeverity != null
                && mProblemSeverity.id != null ? mProblemSeverity.id : "";
        String onsetDate = TextUtils.
                getFormatText(mEtOnsetDate.getText().toString());
        String endDate = TextUtils.
                getFormatText(mEtEndDate.getText().toString());

        String comment = TextUtils.
                getFormatText(mEtComments.getText().toString());
        if (mCloneObj == null) {
            return TextUtils.isValidValues(problemTitle)
                    || TextUtils.isValidValues(problemChroniCityId)
                    || TextUtils.isValidValues(problemStatusId)
                    || TextUtils.isValidValues(problemSeverityId)
                    || TextUtils.isValidValues(onsetDate)
                    || TextUtils.isValidValues(endDate)
                    || TextUtils.isValidValues(comment);
        } else {
            return !problemTitle.equalsIgnoreCase(mCloneObj.name)
                    || TextUtils.isChangeInIntegerValue(problemChroniCityId,
                    mCloneObj.chornicityId)
                    || TextUtils.isChangeInIntegerValue(problemStatusId, mCloneObj.status)
                    || TextUtils.isChangeInIntegerValue(problemSeverityId, mCloneObj.severity)
                    || TextUtils.isChangeInValue(onsetDate, mCloneObj.onsetDate)
                    || TextUtils.isChangeInDateValue(endDate, mCloneObj.enddate)
                    || TextUtils.isChangeInValue(comment, mCloneObj.comments);
        }
    }


    /**
     * Returns a clone, so the form never edits the cached list item; an empty id or no match gives
     * null.
     */
    private ProblemData getSelectedHC(String healthConditionId) {
        if (TextUtils.isValidValues(healthConditionId)) {
            for (ProblemData item : ProblemDataModel.getInstance().response.data) {
                if (healthConditionId.equalsIgnoreCase(item.id)) {
                    return item.clone();
                }
            }
        }
        return null;
    }

    /**
     * Loads every problem of the patient into ProblemDataModel. The RPM enrollment wizard
     * direction sends enroll type rpm, and only the RPM summary direction passes the patient's RPM
     * encounter. Nothing is loaded without a selected patient.
     */
    private void loadAllHealthConditions(boolean isShowLoader) {
        String mEnrollType = "";
        if (directionFrom.equalsIgnoreCase(CCMUtils.HC_FROM_RPM_ENROLL_WIZARD)) {
            mEnrollType = "rpm";
        }
        if (mSelectedPatient != null) {
            Util.setListViewEmptyViewText(mAQuery, "");
            if (directionFrom.equalsIgnoreCase(RPMUtil.RPM_SUMMARY_PROB)) {
                performService(isShowLoader, mEnrollType, mSelectedPatient.rpmEncounter);
            } else {
                performService(isShowLoader, mEnrollType, NONE);
            }
        }
    }

    private void performService(boolean isShowLoader, String mEnrollType, String encId) {
        ccmService.getPatientAllHealthConditions(getPatPid(), mEnrollType, encId,
                new CallBack(this, "getHealthConditionsCallback"), isShowLoader);
    }

    /**
     * The model arrives as the second argument and replaces the shared problem list.
     */
    public void getHealthConditionsCallback(Object object, Object object1) {
        ProblemDataModel.getInstance().setList((ProblemDataModel) object1);
    }
}
