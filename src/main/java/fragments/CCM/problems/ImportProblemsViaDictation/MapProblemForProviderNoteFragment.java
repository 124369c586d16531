/*
 * Lets the user review one problem's title, type, plan, assessment and chronic flag, and write
 * them back to the shared problem data. onCreate resolves the problem either from a serialized
 * argument (note-section mode) or by position and active flag through EncounterUtil (parsed-list
 * mode). onViewCreated fills the fields and wires the Done button. Done copies the edits into the
 * ProblemData, syncs entries with the same code in ProblemDataModel and ParseDataListModel (list
 * mode only), refreshes the provider note form and navigates back. onStart attaches a speech
 * controller and reloads the fields after a delay, and back press asks before discarding a changed
 * plan or assessment.
 */
package fragments.CCM.problems.ImportProblemsViaDictation;

import activities.BaseActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.androidquery.AQuery;
import com.ixnotec.speechanywhere.VuiController;

import fragments.BaseFragment;
import fragments.CCM.problems.models.ProblemData;
import fragments.CCM.problems.models.ProblemDataModel;
import fragments.encounter.EncounterUtil;
import fragments.encounter.providerNote.EncOpenFormNew;
import fragments.encounter.providerNote.models.NoteSectionListModel;
import fragments.encounter.providerNote.models.ParseDataListModel;

import info.hoang8f.android.segmented.SegmentedGroup;

import org.evsarix.carecinch.R;

import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.NuanceUtil;
import util.utilities.TextUtils;
import util.utilities.Util;

/**
 * Fragment to map selected problem for Provider Note
 */
public class MapProblemForProviderNoteFragment extends BaseFragment {
    /**
     * Slugs stored in ProblemData.problemType; getCheckedRbId and getProblemTypeSlug map them to
     * and from the segmented buttons, and the two past slugs make Done blank out plan and
     * assessment.
     */
    private static final String TYPE_CURRENT = "type_current";
    private static final String TYPE_PAST_ACTIVE = "type_past_active";
    private static final String TYPE_PAST_INACTIVE = "type_past_inactive";

    /**
     * Used both as floating-label hints and as speech concept names in updateViewsData.
     */
    public static final String PLAN_TEXT = "Plan";
    public static final String ASSESSMENT_TEXT = "Assessment";

    private AQuery mAQuery;
    private EditText mTitleET, mPlanET, mAssessmentET;
    private SegmentedGroup mSegProblemType;
    private VuiController mVuiController;
    /**
     * Stays -1 in note-section mode; in list mode it is also handed to the ICD-mapping screen
     * opened by Modify.
     */
    private int mSelectedPosition = -1;
    /**
     * Either flag hides the type selector, the chronic box and the Modify link; mIsFromSection
     * also skips model syncing and changes where Done navigates.
     */
    private boolean mIsActive, mIsFromSection;
    private ProblemData mSelectedProblem;
    private CheckBox mChronicChkBox;

    /**
     * position and isActive are only read when mProblemData is null; a non-null problem puts the
     * fragment into note-section mode.
     */
    public static MapProblemForProviderNoteFragment newInstance(int position, boolean isActive, ProblemData mProblemData) {
        MapProblemForProviderNoteFragment mapProblemForProviderNoteFragment = new MapProblemForProviderNoteFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position_key", position);
        bundle.putBoolean("problemActiveKey", isActive);
        bundle.putSerializable("PassProblemKey", mProblemData);
        mapProblemForProviderNoteFragment.setArguments(bundle);
        return mapProblemForProviderNoteFragment;
    }

    @Override
    public void onDestroyView() {
        // The speech session opened in onStart is closed here, and the listener is detached before
        // the views are released so updateEtViews is not triggered against them.
        hideTitleBarBelowTv();
        NuanceUtil.getInstance().close();
        try {
            mSegProblemType.setOnCheckedChangeListener(null);
            mSegProblemType = null;
            mTitleET = null;
            mPlanET = null;
            mAssessmentET = null;
            mChronicChkBox = null;
            mAQuery = null;
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A serialized problem marks note-section mode; without one the problem is looked up by
        // position in the active or parsed list.
        if (getArguments() != null) {
            mIsFromSection = true;
            mSelectedProblem = (ProblemData) getSerialize("PassProblemKey");
            if (mSelectedProblem == null) {
                mIsFromSection = false;
                mSelectedPosition = getArguments().getInt("position_key", -1);
                mIsActive = getArguments().getBoolean("problemActiveKey", false);
                mSelectedProblem = EncounterUtil.getRespectiveProblem(mSelectedPosition, mIsActive);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.provider_note_map_problem, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        mSegProblemType = (SegmentedGroup) mAQuery.id(R.id.seg_problem_type).getView();
        // Checked before the listener is attached, so restoring the stored type does not run
        // updateEtViews; it runs once explicitly after the fields are built.
        mSegProblemType.check(getCheckedRbId());
        // Any of the three buttons re-evaluates which of plan and assessment are shown.
        mSegProblemType.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.rb_current:
                case R.id.rb_past_active:
                case R.id.rb_past_inactive:
                    updateEtViews();
                    break;
            }
        });

        mTitleET = Util.getFloatingLabelDisableCommentInput(mAQuery, "", R.id.etNameCode, false);
        mTitleET.setText(getTitleText());

        mPlanET = Util.getFloatingLabelCommentInput(mAQuery, PLAN_TEXT, R.id.etPlan, false);
        mPlanET.setText(TextUtils.getValidText(mSelectedProblem.plan));
        // Plan and assessment are each capped at 1000 characters.
        Util.setInputTextLength(mPlanET, 1000);

        mAssessmentET = Util.getFloatingLabelCommentInput(mAQuery, ASSESSMENT_TEXT, R.id.etAssessment, false);
        mAssessmentET.setText(TextUtils.getValidText(mSelectedProblem.assessment));
        Util.setInputTextLength(mAssessmentET, 1000);

        // Hides the selector in active or section mode, then hides plan and assessment for a past
        // type or shows each only when the note has that section.
        updateEtViews();

        mChronicChkBox = mAQuery.id(R.id.isChronicChkBox).text("Chronic").textSize(TextUtils.getInputTextSize()).getCheckBox();

        // Hide the chronic option for active problems or when opened from a note section
        if (mIsActive || mIsFromSection) {
            goneViews(mChronicChkBox);
        }
        // Set even when the box is hidden, so Done writes the original flag back unchanged.
        mChronicChkBox.setChecked(mSelectedProblem.isChronic);

        // Modify appears only for a non-active problem from the parsed list and reopens ICD
        // mapping with the same position and active flag.
        mAQuery.id(R.id.modifyIcdTV).visibility(mIsActive || mIsFromSection ? View.GONE : View.VISIBLE);
        mAQuery.id(R.id.modifyIcdTV).text("Modify").clicked(v -> {
            BaseActivity.replaceFragmentByTag(getAct(), MapParsedProblemToICDFragment.newInstance(EncounterUtil.DIRECTION_PROB_MAP, mSelectedPosition, mIsActive));
        });
        // Save is hidden; the Cancel button is relabelled Done and acts as the commit action.
        mAQuery.id(R.id.btnSave).gone();
        mAQuery.id(R.id.btnCancel).text("Done");
        mAQuery.id(R.id.btnCancel).clicked(v -> {
            // When the selector is hidden, getProblemTypeSlug returns NONE, so the stored type
            // becomes NONE in active and section mode.
            mSelectedProblem.problemType = getProblemTypeSlug();
            mSelectedProblem.plan = TextUtils.getFieldText(mPlanET);
            mSelectedProblem.assessment = TextUtils.getFieldText(mAssessmentET);
            mSelectedProblem.isChronic = mChronicChkBox.isChecked();
            // For past types, any typed plan and assessment are replaced with NONE before syncing.
            if (TextUtils.areTwoStringEqualIgnoreCase(mSelectedProblem.problemType, TYPE_PAST_ACTIVE, TYPE_PAST_INACTIVE)) {
                mSelectedProblem.plan = NONE;
                mSelectedProblem.assessment = NONE;
            }
            // Set before syncing so both model copies receive the kept and selected flags.
            mSelectedProblem.isDeleted = false;
            mSelectedProblem.isChecked = true;
            putPlanToActiveProblem();
            putPlanToExtractProblem();
            EncOpenFormNew.getInstance().updateForm(true);

            // Section mode returns one screen and records the problem section as last clicked;
            // list mode pops back to ParsedProblemsListFragment, closing any screens above it.
            if (mIsFromSection) {
                EncounterUtil.lastClickedId = R.id.provider_note_problem;
                popupBack();
            } else {
                Util.popupUntilPassingFragment(getAct(), ParsedProblemsListFragment.class.getName());
            }
        });
    }

    private int getCheckedRbId() {
        // The stored type is honoured only while the group is visible; a missing or unknown slug
        // falls back to current, e.g. "type_past_inactive" selects rb_past_inactive while "xyz"
        // selects rb_current.
        if (mSegProblemType.getVisibility() == View.VISIBLE && TextUtils.isValidValues(mSelectedProblem.problemType)) {
            switch (mSelectedProblem.problemType) {
                case TYPE_CURRENT:
                    return R.id.rb_current;
                case TYPE_PAST_ACTIVE:
                    return R.id.rb_past_active;
                case TYPE_PAST_INACTIVE:
                    return R.id.rb_past_inactive;
            }
        }
        return R.id.rb_current;
    }

    private String getProblemTypeSlug() {
        // Returns NONE when the selector is gone or no recognised button is checked.
        if (mSegProblemType != null && mSegProblemType.getVisibility() == View.VISIBLE) {
            switch (mSegProblemType.getCheckedRadioButtonId()) {
                case R.id.rb_current:
                    return TYPE_CURRENT;
                case R.id.rb_past_active:
                    return TYPE_PAST_ACTIVE;
                case R.id.rb_past_inactive:
                    return TYPE_PAST_INACTIVE;
            }
        }
        return NONE;
    }

    private void updateEtViews() {
        if (mIsActive || mIsFromSection) {
            goneViews(mSegProblemType);
        }
        // Any checked button other than current hides both fields; for current, true asks whether
        // the note has a plan section and false an assessment section.
        if (mSegProblemType != null && mSegProblemType.getCheckedRadioButtonId() != R.id.rb_current) {
            goneView(mAQuery, R.id.etAssessment, R.id.etPlan);
        } else {
            mAQuery.id(R.id.etPlan).visibility(NoteSectionListModel.getInstance().isPlanAssessmentExist(true) ? View.VISIBLE : View.GONE);
            mAQuery.id(R.id.etAssessment).visibility(NoteSectionListModel.getInstance().isPlanAssessmentExist(false) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * method to put plan, assessment and isChronic to active problem list if exist
     */
    private void putPlanToActiveProblem() {
        // Note-section mode leaves both models untouched.
        if (mIsFromSection) {
            return;
        }
        // Entries are matched by code ignoring case, skipping any where either code fails
        // isValidValues; only the first match is updated, and updateOrAddActiveIfExist runs
        // whenever the model is valid, even with no match.
        if (ProblemDataModel.getInstance().isValidData()) {
            for (ProblemData item : ProblemDataModel.getInstance().response.data) {
                if (!TextUtils.isValidValues(mSelectedProblem.code, item.code)) {
                    continue;
                }
                if (mSelectedProblem.code.equalsIgnoreCase(item.code)) {
                    item.plan = mSelectedProblem.plan;
                    item.assessment = mSelectedProblem.assessment;
                    item.isChronic = mSelectedProblem.isChronic;
                    item.isDeleted = mSelectedProblem.isDeleted;
                    item.isChecked = mSelectedProblem.isChecked;
                    break;
                }
            }
            ParseDataListModel.getInstance().updateOrAddActiveIfExist(mSelectedProblem);
        }
    }

    /**
     * method to put plan, assessment and isChronic to problem extract question if exist
     */
    private void putPlanToExtractProblem() {
        if (mIsFromSection) {
            return;
        }
        // Unlike the active list there is no break, so every fact with the same code receives the
        // edits.
        if (ParseDataListModel.getInstance().isValidProblemFacts()) {
            for (ProblemData item : ParseDataListModel.getInstance().response.data.problemFacts) {
                if (!TextUtils.isValidValues(mSelectedProblem.code, item.code)) {
                    continue;
                }
                if (mSelectedProblem.code.equalsIgnoreCase(item.code)) {
                    item.plan = mSelectedProblem.plan;
                    item.assessment = mSelectedProblem.assessment;
                    item.isChronic = mSelectedProblem.isChronic;
                    item.isDeleted = mSelectedProblem.isDeleted;
                    item.isChecked = mSelectedProblem.isChecked;
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A controller is obtained on each start; the matching close happens in onDestroyView.
        mVuiController = NuanceUtil.getInstance().initWithVuiController(getActivity());
        enableSpeechViewDelay(mAssessmentET);
        updateViewsData();
    }

    private void updateViewsData() {
        // After 400 ms the fields are reloaded from mSelectedProblem, showing changes made while
        // the screen was stopped but also replacing unsaved plan and assessment text.
        mUiHandler.postDelayed(() -> {
            mVuiController.setConceptName(mPlanET, PLAN_TEXT);
            mVuiController.setConceptName(mAssessmentET, ASSESSMENT_TEXT);
            mTitleET.setText(getTitleText());
            mPlanET.setText(TextUtils.getValidText(mSelectedProblem.plan));
            mAssessmentET.setText(TextUtils.getValidText(mSelectedProblem.assessment));
            mChronicChkBox.setChecked(mSelectedProblem.isChronic);
        }, 400);
    }

    private String getTitleText() {
        // With both code and title valid the title reads "code - title", e.g. "E11" and "Diabetes"
        // give "E11 - Diabetes"; otherwise the plain name is used.
        if (TextUtils.isValidValues(mSelectedProblem.code, mSelectedProblem.title)) {
            return mSelectedProblem.code + " - " + mSelectedProblem.title;
        }
        return mSelectedProblem.name;
    }

    @Override
    public void showHideKeyboard(boolean shouldShow) {
        handleKeyboard(shouldShow, R.id.llBottomButtons);
    }

    @Override
    public void onCustomBackPress() {
        showDiscardConfirmation();
    }

    private void showDiscardConfirmation() {
        // Only plan and assessment are compared, so edits to the chronic box or type alone leave
        // without a prompt; on a difference, leaving happens only if the dialog is accepted.
        if (TextUtils.areTwoStringEqual(mSelectedProblem.assessment, TextUtils.getFieldText(mAssessmentET))
                && TextUtils.areTwoStringEqual(mSelectedProblem.plan, TextUtils.getFieldText(mPlanET))) {
            super.onCustomBackPress();
        } else {
            DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, DialogUtil.DISCARD_MSG, which -> {
                if (DialogUtil.isAccept(which)) {
                    super.onCustomBackPress();
                }
            });
        }
    }
}
