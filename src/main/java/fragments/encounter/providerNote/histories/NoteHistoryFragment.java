/*
 * Shows a patient's history sections as a list and, when opened from the provider note, lets the
 * user pick which sections to accept. On view creation it first draws from whatever the
 * NoteHistoryModel and FamilyPlanningHistoryModel singletons already hold. It then requests note
 * history, only if not yet flagged as loaded, and family planning history; each callback stores
 * its response and rebuilds the list. Selection lives in each section's badgeCount and in
 * EncOpenFormNew's ids, which also decide whether Accept is enabled. Accept writes the selected
 * keys to ParseDataListModel and leaves; Cancel asks before discarding pending changes.
 */
package fragments.encounter.providerNote.histories;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.AWV.Histories.FamilyHistory.model.FamilyHistoryData;
import fragments.AWV.Histories.FamilyPlanningHistory.models.FamilyPlanningHistoryData;
import fragments.AWV.Histories.FamilyPlanningHistory.models.FamilyPlanningHistoryModel;
import fragments.AWV.Histories.FamilyPlanningHistory.services.FamilyPlanningHistService;
import fragments.AWV.Histories.HistoryUtil;
import fragments.AWV.Histories.MedicalHistory.model.MedicalHistoryData;
import fragments.AWV.Histories.OBGynHistory.models.OBGynHistoryData;
import fragments.AWV.Histories.PastMedicalHistory.HospitalizationHistory.model.HospitalHistoryData;
import fragments.AWV.Histories.PastMedicalHistory.SurgicalHistory.model.SurgicalHistoryData;
import fragments.AWV.Histories.SocialHistory.model.SocialHistoryData;
import fragments.AWV.services.HistoryService;
import fragments.BaseFragment;
import fragments.encounter.EncounterUtil;
import fragments.encounter.providerNote.ComponentDataLoadingUtil;
import fragments.encounter.providerNote.EncOpenFormNew;
import fragments.encounter.providerNote.histories.models.HistorySection;
import fragments.encounter.providerNote.histories.models.NoteHistoryModel;
import fragments.encounter.providerNote.models.ParseDataListModel;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

public class NoteHistoryFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Cleared and refilled by populateSectionData, and the same instance is handed to each new
     * adapter, so the adapter and the select-all logic read the same sections.
     */
    private final ArrayList<HistorySection> mSectionList = new ArrayList<>();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private HistoryListAdapter mHistoryListAdapter;
    private String mNavigationDirection;
    private HistoryService mHistoryService;
    private CheckBox mAllCheckBox;
    private RecyclerView mSectionListView;

    /**
     * The tag is stored as the navigation direction argument and read back in onCreate; it decides
     * whether the accept/cancel bar appears and is passed on to the adapter and the detail
     * screens.
     */
    public static NoteHistoryFragment newInstance(String fragmentTag) {
        NoteHistoryFragment mFragment = new NoteHistoryFragment();
        Bundle bundle = new Bundle();
        Util.putDirKey(bundle, fragmentTag);
        mFragment.setArguments(bundle);
        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mHistoryService = new HistoryService(getAct());
        mNavigationDirection = getArgDirStr();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_erx_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        mAllCheckBox = getCheckBox(mAQuery, R.id.suggested_select_all_checkbox);

        // Initializing RecyclerView
        mSectionListView = RecyclerViewUtil.getRVHeightMatchFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);
        Util.setListViewEmptyViewText(mAQuery, NONE);
        goneViews(mSectionListView);

        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.erxListSwipeView);
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> getListingData(false));
        RefreshLayoutUtil.setRefreshScrollListener(mSectionListView, mSwipeRefreshLayout);

        // Renders at once from either cached model, so data can appear before any network response
        // returns.
        if (NoteHistoryModel.getInstance().isValidData() || FamilyPlanningHistoryModel.getInstance().isValidData()) {
            setListAdapter();
        }

        // Load the histories only if they have not been loaded yet
        if (!ComponentDataLoadingUtil.getInstance().isHistoriesDataLoaded()) {
            getListingData(true);
        }
        // Family planning history is requested here even when histories are already flagged as
        // loaded; when getListingData(true) ran just above, this makes a second family-planning
        // request.
        callFamilyPlanHistApi(true);

        goneView(mAQuery, R.id.parseAttentionTv, R.id.llBottomButtons, R.id.addFloatingBtn);
        // The bottom buttons and the select-all handler are wired only in provider-note mode.
        if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
            showView(mAQuery, R.id.llBottomButtons);
            goneView(mAQuery, R.id.chkKnownAllergy);

            mAQuery.id(R.id.btnCancel).clicked(this);
            // Accept starts enabled only if EncOpenFormNew already records a change.
            mAQuery.id(R.id.btnSave).enabled(EncOpenFormNew.getInstance().isChange()).text("Accept").clicked(this);

            // Checking sets badgeCount to 1 for each section that has data and 0 for the rest;
            // unchecking sets every badge to 0. With seven sections of which three hold data,
            // checking selects those three keys; if none holds data, selectedList stays empty and
            // the box is reset to unchecked.
            mAllCheckBox.setOnClickListener(v -> {
                boolean isAllChecked = mAllCheckBox.isChecked();

                if (ListUtil.isValidList(mSectionList)) {
                    ArrayList<String> selectedList = new ArrayList<>();
                    for (HistorySection section : mSectionList) {
                        section.badgeCount = isAllChecked && HistoryListAdapter.getHasData(section) ? 1 : 0;
                        if (isAllChecked && section.badgeCount > 0) {
                            selectedList.add(section.key);
                        }
                    }
                    mAllCheckBox.setChecked(ListUtil.isValidArrayList(selectedList));
                    // The chosen keys are joined into one string and passed with the checked flag,
                    // so EncOpenFormNew is updated for the whole list in one call.
                    EncOpenFormNew.getInstance().updateAllIds(ListUtil.getStrFromArray(selectedList), isAllChecked);
                    updateAcceptBtn();
                    notifyAdapters();
                }
            });
        }
    }

    /**
     * isOnViewCreate is forwarded to both services; the swipe-refresh listener passes false.
     * Nothing is requested when no patient is selected.
     */
    private void getListingData(boolean isOnViewCreate) {
        if (null != mSelectedPatient) {
            Util.setListViewEmptyViewText(mAQuery, NONE);
            mHistoryService.getNoteHistory(getPatPid(), isOnViewCreate, new CallBack(this, "getHistoryCallBack"));

            callFamilyPlanHistApi(isOnViewCreate);
        }
    }

    /**
     * Takes the pid from AppData directly rather than through getPatPid as the note-history
     * request does.
     */
    private void callFamilyPlanHistApi(boolean isOnViewCreate){
        FamilyPlanningHistService familyPlanningHistService = new FamilyPlanningHistService(getAct());
        familyPlanningHistService.getFamilyPlanningHistory(AppData.getInstance().getPatPid(), new CallBack(this, "familyPlanningHistoryCallback"),isOnViewCreate);
    }

    /**
     * The response is stored in the shared singleton before its code is checked. On success the
     * list is rebuilt and the loaded flag set, which keeps onViewCreated from requesting note
     * history again next time; on failure the empty text shows the history error message. The
     * refresh spinner stops in both cases.
     */
    public void getHistoryCallBack(Object modelList, Object responseData) {
        NoteHistoryModel noteHistoryModel = (NoteHistoryModel) responseData;
        NoteHistoryModel.getInstance().setList(noteHistoryModel);

        if (ServiceUtil.isValidCode(NoteHistoryModel.getInstance().response.code)) {
            setListAdapter();
            ComponentDataLoadingUtil.getInstance().setHistoriesDataLoaded(true);
        } else {
            Util.setListViewEmptyViewText(mAQuery, HistoryUtil.EMPTY_MSG);
        }

        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    /**
     * Unlike the note-history callback, an invalid code leaves the list and empty text as they
     * were and does not stop the refresh spinner; a valid one also sets the histories-loaded flag.
     */
    public void familyPlanningHistoryCallback(Object modelList, Object responseData) {
        FamilyPlanningHistoryModel familyPlanningHistoryModel = (FamilyPlanningHistoryModel) responseData;
        FamilyPlanningHistoryModel.getInstance().setList(familyPlanningHistoryModel);

        if (ServiceUtil.isValidCode(FamilyPlanningHistoryModel.getInstance().response.code)) {
            setListAdapter();
            ComponentDataLoadingUtil.getInstance().setHistoriesDataLoaded(true);
        }
    }

    /**
     * Rebuilds the sections and creates a fresh adapter on every call, from either callback or
     * from onViewCreated. populateSectionData always adds six or seven sections. Any exception is
     * logged, leaving the screen as it was.
     */
    private void setListAdapter() {
        try {
            populateSectionData();

            if (ListUtil.isValidList(mSectionList)) {
                showViews(mSectionListView);
                mHistoryListAdapter = null;
                mHistoryListAdapter = new HistoryListAdapter(mNavigationDirection, getAct(), mSectionList);
                RecyclerViewUtil.setStickySetting(mSectionListView, true);
                mSectionListView.setAdapter(mHistoryListAdapter);
                // Each row's checkbox reports its section key and new state to updateBottomBtn.
                mHistoryListAdapter.setOnMedCheckedListener(this::updateBottomBtn);
                mHistoryListAdapter.setOnItemClickListener(mItemData -> {
                    final HistorySection mData = (HistorySection) mItemData;
                    if (null != mData) {
                        // In free-text mode every section opens the comments screen; otherwise the
                        // key picks the detail screen and childItemData is cast to that section's
                        // data type, so a key must always carry data of the matching type.
                        if (AppData.getInstance().isHisFreeText()) {
                            pushScreen(HistoryCommentsFragment.getInstance(mNavigationDirection, mData));
                        } else if (isEqualStr(mData.key, "family_history")) {
                            HistoryUtil.invokeFamilyHistory(getAct(), mNavigationDirection, (FamilyHistoryData) mData.childItemData);
                        } else if (isEqualStr(mData.key, "medical_history")) {
                            HistoryUtil.invokeMedicalHistory(getAct(), mNavigationDirection, (MedicalHistoryData) mData.childItemData);
                        } else if (isEqualStr(mData.key, "social_history")) {
                            HistoryUtil.invokeSocialHistory(getAct(), mNavigationDirection, (SocialHistoryData) mData.childItemData);
                        } else if (isEqualStr(mData.key, "surgical_history")) {
                            HistoryUtil.invokeSurgicalHistory(getAct(), mNavigationDirection, (SurgicalHistoryData) mData.childItemData);
                        } else if (isEqualStr(mData.key, "hospitalization_history")) {
                            HistoryUtil.invokeHospitalHistory(getAct(), mNavigationDirection, (HospitalHistoryData) mData.childItemData);
                        } else if (mData.key.equalsIgnoreCase("obgyn_history")) {
                            HistoryUtil.invokeOBGynHistory(getAct(), mNavigationDirection, (OBGynHistoryData) mData.childItemData);
                        } else if (mData.key.equalsIgnoreCase("family_planning_history")) {
                            HistoryUtil.invokeFamilyPlanningHistory(getAct(), mNavigationDirection, (FamilyPlanningHistoryData) mData.childItemData);
                        }
                    }
                });

                showView(mAQuery, R.id.select_all_checkbox);
                // The select-all box reflects whether every section that has data is already
                // selected.
                mAllCheckBox.setChecked(isAllItemsChecked());
            } else {
                notifyAdapters();
                Util.setListViewEmptyViewText(mAQuery, ListUtil.isValidList(mSectionList) ? NONE : HistoryUtil.EMPTY_MSG);
                goneViews(mSectionListView);
                goneView(mAQuery, R.id.select_all_checkbox);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Records the toggled section in EncOpenFormNew, then recomputes the select-all box and the
     * Accept button from that state.
     */
    private void updateBottomBtn(String sectionKey, boolean isChecked) {
        EncOpenFormNew.getInstance().setNewId(sectionKey, isChecked);
        mAllCheckBox.setChecked(getAllChecked(isChecked));
        updateAcceptBtn();
    }

    /**
     * Unchecking any row while select-all is checked clears select-all without scanning the list;
     * in every other case the list decides.
     */
    private boolean getAllChecked(boolean isChecked) {
        if (mAllCheckBox.isChecked() && !isChecked) {
            return false;
        }

        return isAllItemsChecked();
    }

    /**
     * Sections with null childItemData are skipped: if only social and medical hold data and both
     * have badge 1, the result is true even though the other sections have badge 0. An empty list
     * gives false.
     */
    private boolean isAllItemsChecked() {
        if (ListUtil.isValidList(mSectionList)) {
            for (HistorySection section1 : mSectionList) {
                if (section1.badgeCount == 0 && section1.childItemData != null) {
                    return false;
                }
            }
            return true;
        }

        return false;
    }

    private void updateAcceptBtn() {
        mAQuery.id(R.id.btnSave).enabled(EncOpenFormNew.getInstance().isChange());
    }

    /**
     * Posted to the UI handler so the refresh runs on the main thread after the current event; it
     * is skipped while no adapter exists yet.
     */
    private void notifyAdapters() {
        mUiHandler.post(() -> {
            if (mHistoryListAdapter != null)
                mHistoryListAdapter.notifyDataSetChanged();
        });
    }

    /**
     * The order of adds is the display order. Each section is built with the ids currently stored
     * in EncOpenFormNew. OBGYN is added only for female patients outside free-text mode, giving
     * seven sections instead of six.
     */
    private void populateSectionData() {
        mSectionList.clear();
        String activeIds = EncOpenFormNew.getInstance().getNewIds();

        mSectionList.add(HistoryUtil.getSectionData("Social History", "social_history", activeIds));
        mSectionList.add(HistoryUtil.getSectionData("Medical History", "medical_history", activeIds));
        mSectionList.add(HistoryUtil.getSectionData("Surgical History", "surgical_history", activeIds));
        mSectionList.add(HistoryUtil.getSectionData("Family History", "family_history", activeIds));
        mSectionList.add(HistoryUtil.getSectionData("Hospitalization History", "hospitalization_history", activeIds));

        if (isPatFemale() && !AppData.getInstance().isHisFreeText()){
            mSectionList.add(HistoryUtil.getSectionData("OBGYN History", "obgyn_history", activeIds));
        }
        mSectionList.add(HistoryUtil.getSectionData("Family Planning", "family_planning_history", activeIds));
    }

    /**
     * Collects the keys of sections whose badgeCount is above 0, in display order; an empty array
     * comes back when none is selected.
     */
    private String[] getSelectedIds() {
        ArrayList<String> selectedList = new ArrayList<>();
        if (ListUtil.isValidList(mSectionList)) {
            for (HistorySection section : mSectionList) {
                if (section.badgeCount > 0) {
                    selectedList.add(section.key);
                }
            }
        }

        return selectedList.toArray(new String[0]);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                // The early return keeps the screen open until the dialog is answered; only a yes
                // leaves through clearData.
                if (EncOpenFormNew.getInstance().isChange()) {
                    DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, DialogUtil.DISCARD_MSG, i -> {
                        if (i == DialogUtil.CONFIRM_YES) {
                            clearData();
                        }
                    });
                    return;
                } else {
                    clearData();
                }
                break;

            case R.id.btnSave:
                // Selected keys are saved only when sections exist, but the screen is popped
                // either way.
                if (ListUtil.isValidList(mSectionList)) {
                    ParseDataListModel.getInstance().setActiveHistories(getSelectedIds());
                }
                popupBack();
                break;
        }

        setActiveDataBack();
    }

    private void clearData() {
        // Resets EncounterUtil.lastClickedId to -1 before leaving the screen.
        EncounterUtil.lastClickedId = -1;
        popupBack();
    }

    private void setActiveDataBack() {
    }

    @Override
    public void onCustomBackPress() {
        setActiveDataBack();
        super.onCustomBackPress();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The title text set here is hidden again in onDestroyView.
        setTitleBarBelowText("Histories");
    }

    @Override
    public void onDestroyView() {
        hideTitleBarBelowTv();
        super.onDestroyView();
    }
}
