/*
 * Builds a side-by-side screen that compares each dictated note section with the matching section
 * of an existing encounter, lets the user pick which text, location and plan/assessment items to
 * keep, and saves the merged encounter. After the view is created, a 50 ms delayed task fills the
 * info headers, one comparison row per section from the LinkEncToDiktoNotesModel singleton, and
 * the location row. Plan and assessment sections also get one checkbox per dictated problem,
 * collected in planViewList and assessmentViewList. Saving asks for confirmation, turns the rows
 * into JSON section and problem-fact arrays, and passes them to ScribeNotesUtil; on success the
 * back stack is popped to ScribePagerFragment.
 */
package fragments.scribe.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.ixnotec.speechanywhere.VuiController;

import fragments.BaseFragment;
import fragments.CCM.problems.models.ProblemData;
import fragments.encounter.EncounterUtil;
import fragments.encounter.providerNote.EncOpenFormNew;
import fragments.scribe.models.DiktoSecComparisonViewHolder;
import fragments.scribe.models.LinkEncToDiktoNotesModel;
import fragments.scribe.models.ScribeSectionModel;
import fragments.scribe.utils.ScribeNotesUtil;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.evsarix.carecinch.R;

import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.LocationSearchUtil.LocationModel;
import util.utilities.Logger;
import util.utilities.NuanceUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;

public class DiktoSectionsComparisonFragment extends BaseFragment {
    private LinearLayout mDataLinearLayout;
    private VuiController mVuiController;
    /**
     * One holder per rendered section, in display order; rebuilt by populateDataViews and read
     * back at save time to collect the chosen texts.
     */
    private CopyOnWriteArrayList<DiktoSecComparisonViewHolder> editTextArrayList;
    /**
     * Created lazily when the first plan or assessment checkbox row is added, so either list can
     * be null; every reader goes through ListUtil.isValidList or the add helpers.
     */
    private CopyOnWriteArrayList<PlanAssessmentHolder> planViewList, assessmentViewList;
    /**
     * Set only when the dictated location differs from the encounter's location; when it stays
     * null, callSaveNoteService leaves the selected location untouched.
     */
    private DiktoSecComparisonViewHolder locationViewHolder;
    /**
     * Separate from the base fragment's mUiHandler so that onDestroyView can cancel only the
     * pending Nuance synchronize.
     */
    private final Handler mLocalUiHandler = new Handler(Looper.getMainLooper());
    /**
     * True while a synchronize is scheduled, so repeated invokeNuance calls schedule only one.
     */
    private boolean mNuanceSynced;

    /**
     * Ties one plan/assessment checkbox to the dictated problem it stands for, so the save step
     * can read the check state next to the problem data.
     */
    public static class PlanAssessmentHolder {
        public ProblemData problemData;
        public CheckBox checkBox;

        public PlanAssessmentHolder(View itemView) {
            checkBox = ListItemUtil.getCheckBox(itemView, R.id.chk_item);
        }
    }


    public static DiktoSectionsComparisonFragment newInstance() {
        return new DiktoSectionsComparisonFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dikto_section_comparison, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        mNuanceSynced = false;
        mAQuery.id(R.id.btnSave).clicked(view1 -> {
            handleSaveClick();
        });
        mAQuery.id(R.id.btnCancel).clicked(view1 -> {
            onCustomBackPress();
        });
        // Population runs 50 ms after the view is created, on the main looper, instead of directly
        // inside onViewCreated.
        mUiHandler.postDelayed(() -> {
            setInfoTexts();
            populateDataViews();
            setPatientLocationViews();
        }, 50);

    }

    private void setInfoTexts() {
        // The first block describes the dictation and goes to tv_dikto_info; the second block,
        // built from an empty string again, describes the encounter and goes to tv_enc_info.
        String infoText = appendNewLine("", "Created By", LinkEncToDiktoNotesModel.getInstance().getDiktoCreatedByName());
        infoText = appendNewLine(infoText, "Visit Reason", LinkEncToDiktoNotesModel.getInstance().getVisitReason());
        mAQuery.id(R.id.tv_dikto_info).text(TextUtils.fromHtml(infoText));
        infoText = appendNewLine("", "Date", LinkEncToDiktoNotesModel.getInstance().getEncDate());
        infoText = appendNewLine(infoText, "Visit Reason", LinkEncToDiktoNotesModel.getInstance().getEncVisitReason());
        infoText = appendNewLine(infoText, "Type", LinkEncToDiktoNotesModel.getInstance().getEncTypeTitle());
        infoText = appendNewLine(infoText, "Provider", LinkEncToDiktoNotesModel.getInstance().getEncProvider());
        mAQuery.id(R.id.tv_enc_info).text(TextUtils.fromHtml(infoText));
    }

    /**
     * The first call gets an empty string and so no prefix. For example, appending "Visit Reason"
     * to "Created By: X" gives "Created By: X<br>" followed by the coloured "Visit Reason: ..."
     * pair.
     */
    private String appendNewLine(String str, String title, String value) {
        String prefix = TextUtils.isValidValues(str) ? str + "<br>" : "";
        return prefix + TextUtils.getDifferentColorTextColon(title, value);
    }

    private void setPatientLocationViews() {
        // When both locations match, the location row stays hidden and locationViewHolder stays
        // null.
        if (LinkEncToDiktoNotesModel.getInstance().isLocationDifferent()) {
            if (isNotValidAct()) {
                return;
            }
            LinearLayout mLinearLayout = getLinearLayout(R.id.ll_patient_location, mAQuery);
            showViews(mLinearLayout);
            locationViewHolder = new DiktoSecComparisonViewHolder(mLinearLayout);
            locationViewHolder.tvTitle.setText(TextUtils.makeFirstLetterCapitals("Location"));
            locationViewHolder.etDikto.setMinimumHeight(mViewScaler.getPixelsFromPercentageOfHeight(7));
            locationViewHolder.etEncounter.setMinimumHeight(mViewScaler.getPixelsFromPercentageOfHeight(7));
            locationViewHolder.etEncounter.setText(LinkEncToDiktoNotesModel.getInstance().getEncLocationName());
            locationViewHolder.etDikto.setText(LinkEncToDiktoNotesModel.getInstance().getSelectedLocationName());

            // Both location fields are read-only; the choice is made only through the row's
            // checkbox, which callSaveNoteService reads.
            locationViewHolder.etEncounter.setEnabled(false);
            locationViewHolder.etDikto.setEnabled(false);
        }
    }

    private void handleSaveClick() {
        DialogUtil.showConformationDialog(getAct(),
                DialogUtil.CONFIRM,
                "Are you sure you want to save the notes ?",
                i -> {
                    // Index 0 is the confirming button; any other answer closes the dialog without
                    // saving.
                    if (i == 0) {
                        callSaveNoteService();
                    }
                });

    }

    private void callSaveNoteService() {
        JSONArray encounterDetail = new JSONArray();

        try {
            if (ListUtil.isValidList(editTextArrayList)) {
                for (DiktoSecComparisonViewHolder item : editTextArrayList) {

                    // item.data is the same model object that was placed in the row, so the
                    // assignments below change that model in place before it is serialised.
                    ScribeSectionModel newItem = item.data;
                    if (newItem != null) {
                        newItem.encounterText = TextUtils.getFieldText(item.etEncounter);
                        newItem.noteText = TextUtils.getFieldText(item.etDikto);
                        // With the dictation box checked, noteText keeps the dictated field and
                        // encounterText is cleared. Otherwise both texts become the encounter
                        // field, so noteText always carries the chosen text.
                        if (item.chkDikto.isChecked()) {
                            newItem.encounterText = "";
                        } else {
                            newItem.noteText = newItem.encounterText;
                        }
                        encounterDetail.put(Util.getJsonForObj(newItem));
                    }
                }
            }
        } catch (Exception e) {
            // An exception ends the loop early, but the sections already added stay in
            // encounterDetail and the save still goes ahead.
            Logger.logException(e);
        }
        // Choosing the encounter side replaces the selected location with the encounter's id and
        // name; otherwise the dictated location already selected in the model is kept.
        if (locationViewHolder != null && locationViewHolder.chkEncounter.isChecked()) {
            LinkEncToDiktoNotesModel.getInstance().selectedLocation = new LocationModel(LinkEncToDiktoNotesModel.getInstance().getEncLocationId(), LinkEncToDiktoNotesModel.getInstance().getEncLocationName(), NONE);
        }
        // On success the back stack is popped down to ScribePagerFragment; on failure the screen
        // stays open so the user can retry.
        ScribeNotesUtil.getInstance().createEncounterFromExisting(getAct(), encounterDetail, null, getProblemFactsData(), isSuccess -> {
            if (isSuccess) {
                Util.popupUntilPassingFragment(getAct(), ScribePagerFragment.class.getName());
            }
        });
    }

    /**
     * Assessments are applied first and plans second; both passes update the same list. Returns
     * null, not an empty array, when no problems result.
     */
    private JSONArray getProblemFactsData() {
        // start from the encounter's existing problems, then apply the selected assessments and plans
        ArrayList<ProblemData> problems = new ArrayList<>();
        if (LinkEncToDiktoNotesModel.getInstance().isValidEncProblemFacts()) {
            // addAll copies references, so the plan and assessment updates below change the
            // encounter's own ProblemData objects held by the singleton.
            problems.addAll(LinkEncToDiktoNotesModel.getInstance().encNoteData.problemFacts);
        }
        problems = getObjFromSelectedViews(problems, assessmentViewList, false);
        problems = getObjFromSelectedViews(problems, planViewList, true);

        if (ListUtil.isValidList(problems)) {
            JSONArray data = new JSONArray();
            try {
                for (ProblemData item : problems) {
                    data.put(Util.getJsonForObj(item));
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            return data;
        }
        return null;
    }

    /**
     * Each holder with problem data is merged into problems according to its checkbox; holders
     * without problem data are skipped, and a null input list starts empty.
     */
    private ArrayList<ProblemData> getObjFromSelectedViews(ArrayList<ProblemData> problems, CopyOnWriteArrayList<PlanAssessmentHolder> selectedViews, boolean updateForPlan) {
        if (problems == null) {
            problems = new ArrayList<>();
        }
        if (ListUtil.isValidList(selectedViews)) {
            for (PlanAssessmentHolder item : selectedViews) {
                if (item.problemData != null) {
                    problems = addOrUpdatePAValues(problems, item.problemData, updateForPlan, item.checkBox.isChecked());
                }
            }
        }
        return problems;
    }

    /**
     * Matches problems by the id string from EncOpenFormNew.getId, and only the first match is
     * updated. Example: the encounter has problem 5 with assessment "A" and a checked dictated
     * problem 5 has "B", so the result has "B"; unchecked, it has NONE.
     */
    private ArrayList<ProblemData> addOrUpdatePAValues(ArrayList<ProblemData> problems, ProblemData alertItem, boolean updateForPlan, boolean isSelected) {
        if (problems == null) {
            problems = new ArrayList<>();
        }
        boolean isFound = false;
        if (ListUtil.isValidList(problems)) {
            for (ProblemData item : problems) {
                if (TextUtils.areTwoStringEqual(EncOpenFormNew.getId(item.id, item.newId), EncOpenFormNew.getId(alertItem.id, alertItem.newId))) {
                    isFound = true;
                    if (updateForPlan) {
                        item.plan = isSelected ? alertItem.plan : NONE;
                    } else {
                        item.assessment = isSelected ? alertItem.assessment : NONE;
                    }

                    break;
                }
            }
        }
        if (!isFound) {
            // A problem that is not in the list is added as a clone, so setting the field below
            // changes the copy and not the dictated problem in diktoProblems.
            ProblemData newItem = alertItem.clone();
            if (updateForPlan) {
                newItem.plan = isSelected ? alertItem.plan : NONE;
            } else {
                newItem.assessment = isSelected ? alertItem.assessment : NONE;
            }
            problems.add(newItem);
        }
        return problems;
    }

    /**
     * Clears the old section views and holders before rebuilding, so a second call does not show
     * each section twice.
     */
    private void populateDataViews() {
        if (isValidDataLinearLayout()) {
            mDataLinearLayout.removeAllViews();
        }
        if (ListUtil.isValidList(editTextArrayList)) {
            editTextArrayList.clear();
        }
        editTextArrayList = new CopyOnWriteArrayList<>();
        mDataLinearLayout = getLinearLayout(R.id.customLL, mAQuery);
        ArrayList<ScribeSectionModel> data = LinkEncToDiktoNotesModel.getInstance().getTransformedData();
        if (ListUtil.isValidList(data)) {

            for (ScribeSectionModel item : data) {
                populateSections(item);
            }
        }
        // Called once every section EditText exists, so the voice controller can synchronise with
        // the whole set of fields.
        invokeNuance();
    }

    private void populateSections(ScribeSectionModel item) {
        if (isNotValidAct() || item == null) {
            return;
        }
        LinearLayout mContentLayout = (LinearLayout) ListItemUtil.getInflatedLayout(getAct(), R.layout.dikto_encounter_merge_item, null);
        DiktoSecComparisonViewHolder viewHolder = new DiktoSecComparisonViewHolder(mContentLayout);
        viewHolder.tvTitle.setText(TextUtils.makeFirstLetterCapitals(item.title));
        // Ids come from the title's hash, with "enc" added for the encounter field, so the two
        // fields in a row differ; two sections with the same title get the same ids.
        viewHolder.etDikto.setId(TextUtils.getValidText(item.title).hashCode());
        viewHolder.etEncounter.setId(TextUtils.getValidText(item.title + "enc").hashCode());

        viewHolder.etDikto.setMinimumHeight(mViewScaler.getPixelsFromPercentageOfHeight(10));
        viewHolder.etEncounter.setMinimumHeight(mViewScaler.getPixelsFromPercentageOfHeight(10));

        viewHolder.etEncounter.setText(getNoteText(item.encounterText));
        viewHolder.etDikto.setText(getNoteText(item.noteText));
        viewHolder.data = item;
        if (mVuiController != null) {
            // Registers the dictated field with the voice controller under the section title; this
            // is skipped while onStart has not yet created the controller.
            mVuiController.setConceptName(viewHolder.etDikto, item.title);
        }

        // will only execute when the diktos have their problem objects and only in case if they have plans/assessments
        if (EncounterUtil.isSlugPlan(item.slug) || EncounterUtil.isSlugAssessment(item.slug)) {
            addItemsInAssessmentPlanLayout(viewHolder, item);
        }

        // The row is shown and recorded together, so editTextArrayList follows the order of the
        // rows on screen.
        mDataLinearLayout.addView(mContentLayout);
        editTextArrayList.add(viewHolder);
    }

    private void addItemsInAssessmentPlanLayout(DiktoSecComparisonViewHolder viewHolder, ScribeSectionModel sectionModel) {

        if (viewHolder != null && viewHolder.llDiktoExtra != null) {
            if (sectionModel == null) {
                return;
            }
            // Without dictated problems the extra panel stays hidden and no checkbox rows are
            // added.
            if (!ListUtil.isValidList(LinkEncToDiktoNotesModel.getInstance().diktoProblems)) {
                return;
            }
            showViews(viewHolder.llDiktoExtra);
            // A click on select-all copies its new state to every row of this section's list.
            viewHolder.chkSelectAllDikto.setOnClickListener(view1 -> {
                updateSelectAllCheck(viewHolder.chkSelectAllDikto, true, EncounterUtil.isSlugPlan(sectionModel.slug));
            });

            for (ProblemData item : LinkEncToDiktoNotesModel.getInstance().diktoProblems) {
                // Only problems that have a non-empty value for this section's kind (plan or
                // assessment) get a row; all others are skipped.
                if ((EncounterUtil.isSlugPlan(sectionModel.slug) && TextUtils.isValidValues(item.plan)) || (EncounterUtil.isSlugAssessment(sectionModel.slug) && TextUtils.isValidValues(item.assessment))) {

                } else {
                    continue;
                }
                View mContentView = LayoutUtil.getLayoutInflater(getAct()).inflate(R.layout.dikto_plan_assessment_item, null);
                PlanAssessmentHolder mHolder = new PlanAssessmentHolder(mContentView);
                String value = EncounterUtil.isSlugPlan(sectionModel.slug) ? item.plan : item.assessment;
                mHolder.checkBox.setText(TextUtils.fromHtml(getBoldTitle(item.title, value)));
                mHolder.problemData = item;
                // Rows start checked, so by default a save carries every dictated plan or
                // assessment.
                mHolder.checkBox.setChecked(true);
                mHolder.checkBox.setOnClickListener(view1 -> {
                    updateSelectAllCheck(viewHolder.chkSelectAllDikto, false, EncounterUtil.isSlugPlan(sectionModel.slug));
                });
                viewHolder.llDiktoExtra.addView(mContentView);
                if (EncounterUtil.isSlugPlan(sectionModel.slug)) {
                    addViewInPlanViewsList(mHolder);
                } else {
                    addViewInAssessmentViewsList(mHolder);
                }

            }
            // After the rows are built, the select-all box is set from them; with all rows checked
            // it ends up checked.
            updateSelectAllCheck(viewHolder.chkSelectAllDikto, false, EncounterUtil.isSlugPlan(sectionModel.slug));
        }

    }

    /**
     * Works in two directions: from the select-all box it pushes the state to every row, and from
     * a row it sets the select-all box from whether all rows are checked. It does nothing when the
     * list for that section kind is null or empty.
     */
    private void updateSelectAllCheck(CheckBox checkBox, boolean updateFromCheck, boolean forPlan) {
        CopyOnWriteArrayList<PlanAssessmentHolder> holderList = forPlan ? planViewList : assessmentViewList;
        if (ListUtil.isValidList(holderList) && checkBox != null) {
            boolean isChecked = checkBox.isChecked();
            if (updateFromCheck) {
                updateChecksForPA(isChecked, holderList);
            } else {
                checkBox.setChecked(allPAItemsChecked(holderList));
            }
        }
    }

    /**
     * A null or empty list counts as all checked and returns true.
     */
    private boolean allPAItemsChecked(CopyOnWriteArrayList<PlanAssessmentHolder> pas) {
        if (ListUtil.isValidList(pas)) {
            for (PlanAssessmentHolder item : pas) {
                if (!item.checkBox.isChecked()) {
                    return false;
                }
            }
        }
        return true;
    }

    private void updateChecksForPA(boolean isChecked, CopyOnWriteArrayList<PlanAssessmentHolder> pas) {
        if (ListUtil.isValidList(pas)) {
            for (PlanAssessmentHolder item : pas) {
                item.checkBox.setChecked(isChecked);
            }
        }
    }

    private void addViewInPlanViewsList(PlanAssessmentHolder item) {
        if (planViewList == null) {
            planViewList = new CopyOnWriteArrayList<>();
        }
        planViewList.add(item);
    }

    private void addViewInAssessmentViewsList(PlanAssessmentHolder item) {
        if (assessmentViewList == null) {
            assessmentViewList = new CopyOnWriteArrayList<>();
        }
        assessmentViewList.add(item);
    }

    private String getBoldTitle(String title, String value) {
        // The colon is added only when a value exists; for example, title "cough" with an empty
        // value gives "<b>Cough</b>" with nothing after it.
        String colon = TextUtils.isValidValues(value) ? Constants.COLON + " " : NONE;
        return "<b>" + TextUtils.makeFirstLetterCapital(title) + colon + "</b>" + TextUtils.makeFirstLetterCapital(value);
    }

    private Spanned getNoteText(String str) {
        // Line breaks are turned into <br> before the HTML is parsed, because HTML parsing would
        // otherwise treat them as plain spaces.
        str = TextUtils.getFormatText(str).replace(Constants.NEW_LINE, "<br>");
        return TextUtils.fromHtml(str);
    }

    @Override
    public void showHideKeyboard(boolean isShown) {
        // Shows or hides the llBottomButtons bar when the keyboard opens or closes.
        handleKeyboard(isShown, R.id.llBottomButtons);
    }

    private boolean isValidDataLinearLayout() {
        return mDataLinearLayout != null && mDataLinearLayout.getChildCount() > 0;
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleBarBelowText("Merge Encounter");
        // A new voice controller is made on every start, which happens before the delayed
        // population task has run.
        mVuiController = NuanceUtil.getInstance().initWithVuiController(getActivity());
    }

    @Override
    public void onDestroyView() {
        // Pending synchronize calls are removed before Nuance is closed, so none runs against a
        // closed session.
        mLocalUiHandler.removeCallbacksAndMessages(null);
        NuanceUtil.getInstance().close();
        hideTitleBarBelowTv();
        super.onDestroyView();
    }

    @Override
    public void onCustomBackPress() {
        // Leaving needs a confirmed discard; only index 0 goes on to the base back handling.
        DialogUtil.showConformationDialog(getActivity(),
                DialogUtil.CONFIRM,
                DialogUtil.DISCARD_1_MSG,
                i -> {
                    if (i == 0) {
                        super.onCustomBackPress();
                    }
                });
    }

    /**
     * Waits 300 ms before calling synchronize and then clears the flag, so further calls made in
     * that window are ignored and calls after it can schedule again.
     */
    private synchronized void invokeNuance() {
        if (!ListUtil.isValidList(editTextArrayList)) {
            return;
        }
        if (mNuanceSynced) {
            return;
        }

        mNuanceSynced = true;
        mLocalUiHandler.postDelayed(() -> {
            try {
                if (mVuiController != null) {
                    // Inform VuiController that we have completed adding edittexts
                    mVuiController.synchronize();
                }
                mNuanceSynced = false;
            } catch (Exception e) {
                Logger.logException(e);
            }
        }, 300);
    }


}
