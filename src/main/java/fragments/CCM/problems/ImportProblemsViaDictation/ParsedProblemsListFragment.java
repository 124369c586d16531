/*
 * Shows problems extracted from dictation for the selected patient and lets the user check, map
 * and save them, in one of two modes chosen by the navigation direction passed to newInstance. In
 * provider-note mode it lists the parsed problem facts from ParseDataListModel above active and
 * inactive lists built from ProblemDataModel, and the shared EncOpenFormNew change tracker decides
 * whether Save is enabled. In import mode it lists ImportParsedProblemsModel's problems and posts
 * the checked ones through ImportProblemsService. onCreate snapshots the parsed facts and active
 * problems so that a confirmed discard in onCustomBackPress can put them back. Checkbox changes
 * from every adapter arrive at medProblemClick, which updates the matching model entry by
 * case-insensitive code, then the change tracker, the Save button and the select-all header.
 */
package fragments.CCM.problems.ImportProblemsViaDictation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.AWV.wizard.fragments.AWVSummaryFragment;
import fragments.AWV.wizard.fragments.AWVWizardPagerFragment;
import fragments.BaseFragment;
import fragments.CCM.CCMSummaryPagerFragment;
import fragments.CCM.EnrollmentWizard.EnrollmentWizardPagerFragment;
import fragments.CCM.PlanWizard.fragments.CCMWizardPagerFragment;
import fragments.CCM.problems.ICDCodeSelectionFragment;
import fragments.CCM.problems.ImportProblemsViaDictation.adapters.ParsedProblemsListAdapter;
import fragments.CCM.problems.ImportProblemsViaDictation.models.ImportParsedProblemsModel;
import fragments.CCM.problems.ImportProblemsViaDictation.sevices.ImportProblemsService;
import fragments.CCM.problems.ProblemUtil;
import fragments.CCM.problems.models.AddProblemResponseModel;
import fragments.CCM.problems.models.ProblemData;
import fragments.CCM.problems.models.ProblemDataModel;
import fragments.RemoteMonitoring.util.RPMUtil;
import fragments.SocketIO.Utils.SocketUtil;
import fragments.eRx.ImportMedicationFromDictation.interfaces.ParseProblemClickListener;
import fragments.encounter.EncounterUtil;
import fragments.encounter.providerNote.EncOpenFormNew;
import fragments.encounter.providerNote.models.NoteSectionListModel;
import fragments.encounter.providerNote.models.ParseDataListModel;
import fragments.encounter.utils.PNoteSelectAllUtil;

import java.util.ArrayList;

import listener.IRvLongClickListener;

import models.GeneralModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.PatientUtil;
import util.utilities.SortUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.progressDialog.ServiceProgressDialog;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.volley.ServiceUtil;

public class ParsedProblemsListFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Snapshots taken in onCreate, only in provider-note mode and only when the parse model holds
     * valid data; otherwise they stay null. mBackupData is restored into problemFacts on a
     * confirmed discard, and mActiveData is written back as the active problem list by
     * setActiveDataBack.
     */
    private ArrayList<ProblemData> mBackupData, mActiveData;
    private RecyclerView mProblemsDraftsRV;
    /**
     * The parsed-facts adapter is built with a false last argument, while the active and inactive
     * adapters are built with true. Any of the three may be null until its list has been bound.
     */
    private ParsedProblemsListAdapter mParsedProblemsListAdapter, mActiveProblemAdapter, mInactiveProblemAdapter;
    private ImportProblemsService mImportProblemsService;
    private RecyclerView mActiveProblemRV;
    private RecyclerView mInactiveProblemRV;
    /**
     * Container ids for the two problem sections; setActiveProblemsLayout compares its argument
     * with activeProbResId to choose the title, padding and field.
     */
    private final int activeProbResId = R.id.parseProblemActive;
    private final int inactiveProbResId = R.id.parseProblemInactive;
    private String mNavigationDirection;

    /**
     * Long press on an active or inactive row opens ProblemUtil's option dialog. In its completion
     * callback, a valid response code marks the form as updated and refreshes Save; if the
     * response also carries a valid current object, that problem is written into ProblemDataModel
     * and both sections are rebuilt.
     */
    private final IRvLongClickListener<ProblemData> medProblemLongClick = data -> {
        ProblemUtil.getInstance().showOptionDialogOnClick(getAct(),mNavigationDirection,getPatPid(),data,()->{
            if (ServiceUtil.isValidCode(AddProblemResponseModel.getInstance().response.code)) {
                EncOpenFormNew.getInstance().updateForm(true);
                updateSaveBtn();
                if (AddProblemResponseModel.getInstance().isValidCurrentObject()) {
                    ProblemDataModel.getInstance().updateProblem(AddProblemResponseModel.getInstance().response.data.currentObj);
                    setProblemsAdapters();
                }
            }
        });
    };
    /**
     * Ids of the select-all headers for the two sections; getIdForSelectAll picks between them.
     */
    private static int SELECT_ALL_ACTIVE_ID = R.id.select_all_active_header;
    private static int SELECT_ALL_INACTIVE_ID = R.id.select_all_inactive_header;

    public static ParsedProblemsListFragment newInstance(String navigationDirection) {
        ParsedProblemsListFragment fragment = new ParsedProblemsListFragment();
        Bundle args = new Bundle();
        // The key must match the one read back in onCreate.
        args.putString("direction_key", navigationDirection);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImportProblemsService = new ImportProblemsService(getActivity());
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        // Runs on every create, before the mode is known, so the import list always starts fully
        // checked.
        ImportParsedProblemsModel.getInstance().tickAllChecks();
        if (getArguments() != null)
            mNavigationDirection = getArguments().getString("direction_key");
        // The two snapshots are taken only when entering from a provider note, and each only if
        // its list is valid.
        if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
            if (ParseDataListModel.getInstance().isValidProblemFacts()) {
                mBackupData = new ArrayList<>(ParseDataListModel.getInstance().response.data.problemFacts.size());
                mBackupData.addAll(ProblemUtil.getCloneProb(ParseDataListModel.getInstance().response.data.problemFacts));
            }
            if (ParseDataListModel.getInstance().isValidActiveProblems()) {
                mActiveData = new ArrayList<>(ParseDataListModel.getInstance().response.data.clinicalData.activeProblems.size());
                mActiveData.addAll(ProblemUtil.getCloneProb(ParseDataListModel.getInstance().response.data.clinicalData.activeProblems));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_parsed_problems_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        // View setup runs as a task posted to mUiHandler rather than inline, so the recycler
        // fields it assigns are not yet set when onViewCreated returns.
        mUiHandler.post(() -> {
            mProblemsDraftsRV = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.parseProblemRecycler);
            Util.setListViewEmptyViewText(mAQuery, "");
            if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
                showView(mAQuery, R.id.ll_parse_problem_header);
                ((TextView) mAQuery.id(R.id.ll_parse_problem_header).getView().findViewById(R.id.tv_title)).setText("Extracted From Voice Notes");
                // The scroll container appears when either saved problems or parsed facts exist,
                // so the active and inactive sections can show even with no facts.
                if (ProblemDataModel.getInstance().isValidData() || ParseDataListModel.getInstance().isValidProblemFacts()) {
                    showView(mAQuery, R.id.processProblemScroll);
                }
                if (ParseDataListModel.getInstance().isValidProblemFacts()) {
                    // The attention text is shown only while at least one parsed fact has no valid
                    // code; see isUnmappedProblemExist.
                    mAQuery.id(R.id.parseAttentionTv).visibility(isUnmappedProblemExist(ParseDataListModel.getInstance().response.data.problemFacts) ? View.VISIBLE : View.GONE);
                    // The facts are updated in the model before they are bound, so the adapter
                    // gets the updated list.
                    ParseDataListModel.getInstance().updateProblemFacts();
                    setListAdapter(ParseDataListModel.getInstance().response.data.problemFacts);
                    showView(mAQuery, R.id.processTopLayout);
                } else {
                    mProblemsDraftsRV.setAdapter(null);
                    goneView(mAQuery, R.id.processTopLayout, R.id.parseAttentionTv);
                }
                // Both section recyclers must be created here before setProblemsAdapters or
                // loadProblems bind adapters to them.
                setActiveProblemsLayout(activeProbResId);
                setActiveProblemsLayout(inactiveProbResId);
                updateSaveBtn();
                // performUpdateProblems is a static one-shot flag: it is cleared before reloading
                // so the server fetch happens once, and later view creations rebuild the sections
                // from the cached ProblemDataModel.
                if (ProblemUtil.performUpdateProblems) {
                    ProblemUtil.performUpdateProblems = false;
                    loadProblems();
                } else {
                    setProblemsAdapters();
                }
            } else if (ImportParsedProblemsModel.getInstance().isValidData()) {
                setListAdapter(ImportParsedProblemsModel.getInstance().response.data.data.problemsList);
                showView(mAQuery, R.id.processProblemScroll);
            }
            // The save button is relabelled "Add"; both buttons are handled in onClick.
            mAQuery.id(R.id.btnSave).text("Add").clicked(this);
            mAQuery.id(R.id.btnCancel).clicked(this);
            EncounterUtil.setBottomButtonsForProviderNote(mAQuery, mNavigationDirection);
            // The floating add button opens ICD code selection with an empty first argument only
            // in provider-note mode and is hidden otherwise.
            if(EncounterUtil.isFromProviderNote(mNavigationDirection)){
                mAQuery.id(R.id.addFloatingBtn).clicked(clickedView -> pushScreen(ICDCodeSelectionFragment.newInstance("", mNavigationDirection)));
            }
            else
                mAQuery.id(R.id.addFloatingBtn).gone();
        });
    }

    /**
     * Returns true at the first fact whose code fails TextUtils.isValidValues, for example codes
     * ["I10", ""] give true on the second item; a list that fails ListUtil.isValidList gives
     * false.
     */
    private boolean isUnmappedProblemExist(ArrayList<ProblemData> problemFacts) {
        if (ListUtil.isValidList(problemFacts)) {
            for (ProblemData problemData : problemFacts) {
                if (!TextUtils.isValidValues(problemData.code))
                    return true;
            }
        }
        return false;
    }

    /**
     * Sets the section title from the id and stores the recycler in the matching field. The active
     * section gets a bottom padding of 20, while the inactive section keeps its current bottom
     * padding.
     */
    private void setActiveProblemsLayout(int id) {
        ((TextView) mAQuery.id(id).getView().findViewById(R.id.tv_title)).setText(id == activeProbResId ? "Active Problems" : "Inactive Problems");
        if (id == activeProbResId) {
            mActiveProblemRV = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, id);
            mActiveProblemRV.setPadding(3, 0, 3, 20);
        } else {
            mInactiveProblemRV = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, id);
            mInactiveProblemRV.setPadding(3, 0, 3, mInactiveProblemRV.getPaddingBottom());
        }
    }

    /**
     * Order matters: EncounterUtil.setActiveProblem runs first, both sections are rebuilt from
     * ProblemDataModel, and updateMatchProblem then checks the parsed facts that match active
     * problems. Select-all listeners and states are posted so they run after the new adapters have
     * been assigned.
     */
    private void setProblemsAdapters() {
        EncounterUtil.setActiveProblem();
        setActiveProblemsFromList();
        setInactiveProblemsFromList();
        updateMatchProblem();
        if (ProblemDataModel.getInstance().isValidData()) {
            mProblemsDraftsRV.setPadding(3, 0, 3, 20);
        }
        mUiHandler.post(() -> {
            setSelectAllChkListener(true);
            setSelectAllChkListener(false);
            updateSelectAllChk(true);
            updateSelectAllChk(false);
        });
    }

    /**
     * Builds a list from ProblemUtil.isStatusMatch on each ProblemDataModel entry's active value,
     * adding the result of clone() for each match. Gives an empty list when the model has no valid
     * data.
     */
    private ArrayList<ProblemData> getFilteredData(boolean isActive) {
        ArrayList<ProblemData> list = new ArrayList<>();
        if (ProblemDataModel.getInstance().isValidData()) {
            for (ProblemData problemData : ProblemDataModel.getInstance().response.data) {
                if (ProblemUtil.isStatusMatch(problemData.active, isActive))
                    list.add(problemData.clone());
            }
        }
        return list;
    }

    /**
     * Rebuilds the active section from scratch: shows the select-all checkbox, sorts with the
     * "active" key, wires the sort icon, and replaces the adapter and its click and long-click
     * listeners. With no matching problems, the section is hidden and the old adapter field is
     * left unchanged.
     */
    private void setActiveProblemsFromList() {
        ArrayList<ProblemData> list = getFilteredData(true);
        if (ListUtil.isValidList(list)) {
            PNoteSelectAllUtil.showSelectAllChk(mAQuery, getIdForSelectAll(true), true);
            showView(mAQuery, activeProbResId);
            //set sorting
            SortUtil.getInstance().sortProblems(list, "active");
            //show sorting
            View ivSort = mAQuery.id(activeProbResId).getView().findViewById(R.id.ivSort);
            showViews(ivSort);
            ivSort.setOnClickListener(this::onSortActiveClick);
            //setAdapter
            mActiveProblemAdapter = null;
            mActiveProblemAdapter = new ParsedProblemsListAdapter(getAct(), mNavigationDirection, list, true);
            mActiveProblemRV.setAdapter(null);
            mActiveProblemRV.setAdapter(mActiveProblemAdapter);
            RecyclerViewUtil.setRecyclerSetting(getAct(), mActiveProblemRV);
            Util.setRecyclerViewEmptyViewText(mAQuery, activeProbResId, "");
            // set listener
            mActiveProblemAdapter.setOnClickListener(medProblemClick);
            mActiveProblemAdapter.setLongClickListener(medProblemLongClick);
        } else {
            goneView(mAQuery, activeProbResId);
        }
    }

    /**
     * The chosen sort is applied by running setActiveProblemsFromList again, which re-sorts and
     * rebinds the whole section.
     */
    private void onSortActiveClick(View clickedView) {
        SortUtil.getInstance().showProblemSortingOptions(getAct(), "active", this::setActiveProblemsFromList);
    }

    /**
     * Shows a progress dialog, fetches the patient's problems through ProblemUtil, then dismisses
     * the dialog, rebuilds both sections and applies the sort settings to ProblemDataModel, in
     * that order.
     */
    private void loadProblems() {
        //update loading status
        ServiceProgressDialog.showProgressBar(getAct(), "Updating problems");
        ProblemUtil.getInstance().loadProblemsData(getActivity(), getPatPid(), NONE, NONE, false, () -> {
            ServiceProgressDialog.dismissProgressBar();
            setProblemsAdapters();
            SortUtil.getInstance().setProblemSorting(ProblemDataModel.getInstance());
        });
    }

    /**
     * Finds the first ProblemDataModel entry whose code equals obj's code ignoring case, with both
     * codes valid. It copies the checked state, plan, assessment and chronic flag, sets deleted to
     * the opposite of checked and marks the entry as duplicate. Only the active adapter is
     * refreshed; nothing changes if no code matches.
     */
    private void updateActiveProblem(ProblemData obj, boolean isChecked) {
        if (ProblemDataModel.getInstance().isValidData()) {
            for (ProblemData problemData : ProblemDataModel.getInstance().response.data) {
                if (TextUtils.isValidValues(obj.code, problemData.code) && obj.code.equalsIgnoreCase(problemData.code)) {
                    problemData.isChecked = isChecked;
                    problemData.isDeleted = !problemData.isChecked;
                    problemData.plan = obj.plan;
                    problemData.assessment = obj.assessment;
                    problemData.isChronic = obj.isChronic;
                    problemData.isDuplicate = true;
                    break;
                }
            }
            if (mActiveProblemAdapter != null) {
                mActiveProblemAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Same matching rule as updateActiveProblem, applied to the parse model's problem facts and
     * without setting isDuplicate. Only the first match is changed, after which the parsed-facts
     * adapter is refreshed.
     */
    private void updateProblemAdapter(ProblemData obj, boolean isChecked) {
        if (ParseDataListModel.getInstance().isValidProblemFacts()) {
            for (ProblemData problemData : ParseDataListModel.getInstance().response.data.problemFacts) {
                if (TextUtils.isValidValues(obj.code, problemData.code) && obj.code.equalsIgnoreCase(problemData.code)) {
                    problemData.isChecked = isChecked;
                    problemData.isDeleted = !problemData.isChecked;
                    problemData.plan = obj.plan;
                    problemData.assessment = obj.assessment;
                    problemData.isChronic = obj.isChronic;
                    break;
                }
            }
            if (mParsedProblemsListAdapter != null) {
                mParsedProblemsListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * For each non-deleted active problem in the parse model, every parsed fact with the same
     * valid code, ignoring case, is set to checked and not deleted. For example, an active "I10"
     * checks a fact coded "i10". Facts that match nothing keep their state, so this never unchecks
     * anything.
     */
    private void updateMatchProblem() {
        if (ParseDataListModel.getInstance().isValidActiveProblems() && ParseDataListModel.getInstance().isValidProblemFacts()) {
            for (ProblemData problemData : ParseDataListModel.getInstance().response.data.clinicalData.activeProblems) {
                if (!problemData.isDeleted) {
                    for (ProblemData problemDataModel : ParseDataListModel.getInstance().response.data.problemFacts) {
                        if (TextUtils.isValidValues(problemDataModel.code) && TextUtils.isValidValues(problemData.code) && problemData.code.equalsIgnoreCase(problemDataModel.code)) {
                            problemDataModel.isChecked = true;
                            problemDataModel.isDeleted = false;
                        }
                    }
                }
            }
        }
    }

    /**
     * Binds the parsed list with a fresh adapter that gets the shared click listener but no
     * long-click listener. The header is shown here only for the add-provider-note direction. An
     * empty or invalid list detaches the adapter and hides the header and attention text.
     */
    private void setListAdapter(ArrayList<ProblemData> imodel) {
        if (ListUtil.isValidList(imodel)) {
            if (EncounterUtil.isFromAddProNote(mNavigationDirection))
                showView(mAQuery, R.id.ll_parse_problem_header);
            showView(mAQuery, R.id.processTopLayout);
            mParsedProblemsListAdapter = null;
            mParsedProblemsListAdapter = new ParsedProblemsListAdapter(getAct(), mNavigationDirection, imodel, false);
            mProblemsDraftsRV.setAdapter(null);
            mProblemsDraftsRV.setAdapter(mParsedProblemsListAdapter);
            RecyclerViewUtil.setRecyclerSetting(getAct(), mProblemsDraftsRV);
            mParsedProblemsListAdapter.setOnClickListener(medProblemClick);
        } else {
            mProblemsDraftsRV.setAdapter(null);
            goneView(mAQuery, R.id.ll_parse_problem_header, R.id.parseAttentionTv);
        }
    }

    /**
     * Shared by the parsed, active and inactive adapters, so both callbacks get a flag telling
     * them which kind of row raised the event.
     */
    private final ParseProblemClickListener medProblemClick = new ParseProblemClickListener() {
        @Override
        public void onItemClick(int position, boolean isActiveTaKen) {
            if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
                //do not open map icd 10 here, check for active icd10 mapping
                ProblemData respectiveProblem = EncounterUtil.getRespectiveProblem(position, isActiveTaKen);
                // With the flag set, an unmapped problem only shows a toast, and a mapped one
                // opens only when the note already has a plan or assessment section; otherwise the
                // tap does nothing.
                if(isActiveTaKen){
                    if (!TextUtils.isValidValues(respectiveProblem.code)) {
                        showToast("Please map the problem to ICD 10 by modifying");
                    } else {
                        if (NoteSectionListModel.getInstance().isPlanAssessmentExist()) {
                            invokeParseProblem(position, isActiveTaKen);
                        }
                    }
                }
                else { // a mapped problem opens for the note, otherwise it is mapped to ICD 10 first
                    if(respectiveProblem != null && TextUtils.isValidValues(respectiveProblem.code))
                        invokeParseProblem(position,isActiveTaKen);
                    else
                        pushScreen(MapParsedProblemToICDFragment.newInstance(mNavigationDirection, position, isActiveTaKen));
                }
            } else {
                // Outside provider-note mode, every tap opens the ICD mapping screen for that
                // position.
                pushScreen(MapParsedProblemToICDFragment.newInstance(mNavigationDirection, position, isActiveTaKen));
            }
        }


        @Override
        public void onItemChecked(Object object, boolean isChecked, boolean isActiveChecked) {
            // With the flag set, the parsed fact is updated and the parse model's active list is
            // rewritten from the current adapter selections, and the id stays obj.id. Otherwise
            // the id comes from EncOpenFormNew.getId and the ProblemDataModel entry is updated.
            // The select-all header to refresh is chosen from obj.active, not from the flag.
            ProblemData obj = (ProblemData) object;
            String newId = obj.id;
            if (isActiveChecked) {
                updateProblemAdapter(obj, isChecked);
                updateActiveProbInParseModel();
            } else {
                newId = EncOpenFormNew.getId(obj.id, obj.newId);
                updateActiveProblem(obj, isChecked);
            }
            updateBottomBtn(newId, isChecked, ProblemUtil.isStatusMatch(obj.active, true));
        }
    };

    private void invokeParseProblem(int position, boolean isActiveTaKen) {
        // Opens the provider-note problem screen for the position with null as its third argument.
        pushScreen(MapProblemForProviderNoteFragment.newInstance(position, isActiveTaKen, null));
    }

    @Override
    public void onClick(View v) {
        // Cancel goes through onCustomBackPress so the discard dialog can appear. In provider-note
        // mode, Save waits for SocketUtil's note-change check under the component lock, then
        // stores the selections in the parse model and closes. In import mode it posts the checked
        // problems instead.
        switch (v.getId()) {
            case R.id.btnCancel:
                onCustomBackPress();
                break;
            case R.id.btnSave:
                if(EncounterUtil.isFromProviderNote(mNavigationDirection))
                    SocketUtil.getInstance().isNoteDataChange(SocketUtil.mComponentLock, getAct(), () -> {
                        updateActiveProbInParseModel();
                        popupBack();
                    });
                else
                    saveProblems();
                break;
        }
    }

    /**
     * Replaces the parse model's active problem list with the selected problems of whichever
     * section adapters exist. With neither adapter it writes an empty list.
     */
    private void updateActiveProbInParseModel() {
        ArrayList<ProblemData> problems = new ArrayList<>();
        if (mActiveProblemAdapter != null)
            problems.addAll(mActiveProblemAdapter.getSelectedProblems());
        if (mInactiveProblemAdapter != null)
            problems.addAll(mInactiveProblemAdapter.getSelectedProblems());
        ParseDataListModel.getInstance().setActiveProblem(problems);
    }

    /**
     * Puts the onCreate snapshot of active problems back into the parse model; any exception is
     * logged and ignored.
     */
    private void setActiveDataBack() {
        try {
            if (ParseDataListModel.getInstance().isValidActiveProblems())
                ParseDataListModel.getInstance().setActiveProblem(mActiveData);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onCustomBackPress() {
        // Only provider-note mode with pending changes asks for confirmation; the method then
        // returns at once, and going back happens only inside the Yes branch. Without changes, it
        // resets lastClickedId and falls through to the normal back.
        if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
            boolean isDataChange = EncOpenFormNew.getInstance().isChange();
            if (isDataChange) {
                DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, DialogUtil.DISCARD_MSG, choice -> {
                    if (choice == DialogUtil.CONFIRM_YES) {
                        // On Yes, problemFacts is refilled from the backup, with the list created
                        // if it is null, and the backup is emptied after use. The active snapshot
                        // is restored and lastClickedId is reset to -1 before going back.
                        if (ListUtil.isValidList(mBackupData)) {
                            if (ParseDataListModel.getInstance().response.data.problemFacts == null)
                                ParseDataListModel.getInstance().response.data.problemFacts = new ArrayList<>(mBackupData.size());
                            else
                                ParseDataListModel.getInstance().response.data.problemFacts.clear();
                            ParseDataListModel.getInstance().response.data.problemFacts.addAll(ProblemUtil.getCloneProb(mBackupData));
                            mBackupData.clear();
                        }
                        setActiveDataBack();
                        EncounterUtil.lastClickedId = -1;
                        super.onCustomBackPress();
                    }
                });
                return;
            } else {
                EncounterUtil.lastClickedId = -1;
            }
        }
        super.onCustomBackPress();
    }

    /**
     * Builds the request with pid, speech_id, token and one object for each checked problem, each
     * with "selected" set to "1". A JSONException is logged, and the partly built object is still
     * used if a problem was selected.
     */
    private void saveProblems() {
        JSONObject jsonObject = new JSONObject();
        boolean isSelected = false;
        try {
            jsonObject.put("pid", mSelectedPatient.pid);
            jsonObject.put("speech_id", ImportParsedProblemsModel.getInstance().getSpeechId());

            JSONArray jsonArray = new JSONArray();

            for (ProblemData problemData : ImportParsedProblemsModel.getInstance().response.data.data.problemsList) {
                if (problemData.isChecked) {
                    isSelected = true;
                    JSONObject jObj = new JSONObject();
                    jObj.put("code", problemData.code);
                    jObj.put("code_system", problemData.codeSystem);
                    jObj.put("first_word_is_code", problemData.firstWordIsCode);
                    jObj.put("status", problemData.status);
                    jObj.put("selected", "1");
                    jObj.put("title", problemData.title);
                    jObj.put("is_chronic", problemData.isChronic);

                    jsonArray.put(jObj);
                }
            }
            jsonObject.put("problems", jsonArray);
            jsonObject.put("token", AppData.getUserToken());
        } catch (JSONException e) {
            Logger.logException(e);
        }
        // With no problem checked, only a toast is shown and no request is sent.
        if (!isSelected) {
            showToast("Please select at least 1 problem");
            return;
        }
        // The CallBack names saveProblemsCallback as the method that receives the result.
        mImportProblemsService.saveImportedProblems(jsonObject, new CallBack(this, "saveProblemsCallback"), true);
    }

    /**
     * Stores the response in GeneralModel and always shows its message. Only a valid code restores
     * the active snapshot and leaves the screen: an empty direction pops once, and a known
     * direction pops back to its matching pager or summary screen. Any other direction pops once.
     * On an invalid code the screen stays open.
     */
    public void saveProblemsCallback(Object caller, Object result) {
        GeneralModel.getInstance().setList((GeneralModel) result);
        showToast(Constants.getGeneralMsg());
        if (ServiceUtil.isValidCode(Constants.getGeneralCode())) {

            setActiveDataBack();

            if (!TextUtils.isValidValues(mNavigationDirection)) {
                popupBack();
                return;
            }
            if (mNavigationDirection.equals(CCMUtils.HC_FROM_CCM)) {
                popupUntilPassFrag(CCMSummaryPagerFragment.class.getName());
            } else if (mNavigationDirection.equals("awv_wizard")
                    || mNavigationDirection.equals("directionFromHistory")) {
                popupUntilPassFrag(AWVWizardPagerFragment.class.getName());
            } else if (mNavigationDirection.equals(CCMUtils.HC_FROM_PLAN_WIZARD)) {
                popupUntilPassFrag(CCMWizardPagerFragment.class.getName());
            } else if (mNavigationDirection.equals(CCMUtils.HC_FROM_CCM_ENROLL_WIZARD)
                || mNavigationDirection.equalsIgnoreCase(CCMUtils.HC_FROM_RPM_ENROLL_WIZARD)) {
                popupUntilPassFrag(EnrollmentWizardPagerFragment.class.getName());
            }else if (mNavigationDirection.equals(CCMUtils.HC_FROM_AWV_SUMMARY)) {
                popupUntilPassFrag(AWVSummaryFragment.class.getName());
            }else if (PatientUtil.isDirectionPatientPager(mNavigationDirection)){
                popupUntilPassFrag(Constants.TAG.FRAGMENT_PATIENT_PAGER);
            }else if (mNavigationDirection.equalsIgnoreCase(RPMUtil.HC_FROM_RPM_PAGER)){
                popupUntilPassFrag(Constants.TAG.FRAGMENT_RPM_PAGER);
            } else {
                popupBack();
            }
        }
    }

    /**
     * The title-bar subtitle is set on every start and hidden in onDestroy.
     */
    @Override
    public void onStart() {
        super.onStart();
        setTitleBarBelowText("Problems");
    }

    @Override
    public void onDestroy() {
        hideTitleBarBelowTv();
        super.onDestroy();
    }

    /**
     * Same as setActiveProblemsFromList, but for inactive problems, using the "inactive" sort key
     * and the inactive adapter field.
     */
    private void setInactiveProblemsFromList() {
        ArrayList<ProblemData> list = getFilteredData(false);
        if (ListUtil.isValidList(list)) {
            PNoteSelectAllUtil.showSelectAllChk(mAQuery, getIdForSelectAll(false), true);
            showView(mAQuery, inactiveProbResId);
            //set sorting
            SortUtil.getInstance().sortProblems(list, "inactive");
            mAQuery.id(inactiveProbResId).getView().findViewById(R.id.ivSort).setVisibility(View.VISIBLE);
            mAQuery.id(inactiveProbResId).getView().findViewById(R.id.ivSort).setOnClickListener(this::onSortInactiveClick);
            //setAdapter
            mInactiveProblemAdapter = null;
            mInactiveProblemAdapter = new ParsedProblemsListAdapter(getAct(), mNavigationDirection, list, true);
            mInactiveProblemRV.setAdapter(null);
            mInactiveProblemRV.setAdapter(mInactiveProblemAdapter);
            RecyclerViewUtil.setRecyclerSetting(getAct(), mInactiveProblemRV);
            Util.setRecyclerViewEmptyViewText(mAQuery, inactiveProbResId, "");
            mInactiveProblemAdapter.setOnClickListener(medProblemClick);
            mInactiveProblemAdapter.setLongClickListener(medProblemLongClick);
        } else {
            goneView(mAQuery, inactiveProbResId);
        }
    }

    private void onSortInactiveClick(View view) {
        // Re-runs setInactiveProblemsFromList once a sort option is picked.
        SortUtil.getInstance().showProblemSortingOptions(getAct(), "inactive", this::setInactiveProblemsFromList);
    }

    /**
     * Records the id's checked state in the change tracker, then refreshes Save and the select-all
     * header of the given section.
     */
    private void updateBottomBtn(String newId, boolean isChecked, boolean isActive) {
        EncOpenFormNew.getInstance().setNewId(newId, isChecked);
        updateSaveBtn();
        updateSelectAllChk(isActive);
    }

    private void updateSaveBtn() {
        // Save stays enabled only while EncOpenFormNew reports a change, so undoing every change
        // disables it again.
        mAQuery.id(R.id.btnSave).enabled(EncOpenFormNew.getInstance().isChange());
    }

    /**
     * In add or provider-note mode, the header checkbox reflects whether every item of the
     * section's adapter is checked, and it is hidden when that adapter is null. In every other
     * mode, both headers are hidden, whichever section was asked for.
     */
    private void updateSelectAllChk(boolean isActive) {
        if (EncounterUtil.isAddOrFromPrvNote(mNavigationDirection)) {
            if (getProblemsAdapter(isActive) != null) {
                PNoteSelectAllUtil.updateCheckBox(mAQuery, getIdForSelectAll(isActive), getProblemsAdapter(isActive).allItemsChecked());
            } else {
                PNoteSelectAllUtil.showSelectAllChk(mAQuery, getIdForSelectAll(isActive), false);
            }
        } else {
            PNoteSelectAllUtil.showSelectAllChk(mAQuery, getIdForSelectAll(isActive), false);
            PNoteSelectAllUtil.showSelectAllChk(mAQuery, getIdForSelectAll(!isActive), false);
        }
    }

    private void setSelectAllChkListener(boolean isActive) {
        // Toggling a header sets every item of its section, passes the ids the adapter returns to
        // the tracker, re-adds the other section's selected ids, and then refreshes Save.
        PNoteSelectAllUtil.getSelectAllChkListener(mAQuery, getIdForSelectAll(isActive), (buttonView, isChecked) -> {
            if (getProblemsAdapter(isActive) != null) {
                String ids = getProblemsAdapter(isActive).updateAllItemsStatus(isChecked);//update & get selected ids
                EncOpenFormNew.getInstance().updateAllIds(ids, isChecked); // for select all option
            }
            // if other is removed, we need to add those
            if (getProblemsAdapter(!isActive) != null)
                EncOpenFormNew.getInstance().addBulkIds(getProblemsAdapter(!isActive).getSelectedIds(), true);
            updateSaveBtn();
        });
    }

    /**
     * Maps the section flag to its select-all header id.
     */
    private int getIdForSelectAll(boolean isActive) {
        return isActive ? SELECT_ALL_ACTIVE_ID : SELECT_ALL_INACTIVE_ID;
    }

    /**
     * Maps the section flag to its adapter, which is null until that section has been bound with a
     * non-empty list.
     */
    private ParsedProblemsListAdapter getProblemsAdapter(boolean isActive) {
        return isActive ? mActiveProblemAdapter : mInactiveProblemAdapter;
    }

}
