/*
 * Lists a patient's radiology orders, or their results when opened for results, and fetches them
 * page by page through WizardService. Pages are cached in the shared CCMRadiologyModel, which uses
 * getInstance for orders and getInstanceResults for results, and the adapter reads its rows
 * straight from that cache. The navigation direction given to newInstance decides most behavior:
 * whether rows can be checked to link to a goal, picked for a provider note or attached for data
 * sharing, and which row actions appear. onCreate reads the arguments; onViewCreated wires
 * buttons, filters and pull-to-refresh, then requests a page; getRadiologyCallBack stores or
 * appends it and rebuilds the adapter after a short delay. Row actions such as sign, send,
 * acknowledge, unlink and delete call services whose callbacks are the public methods named by
 * string in each CallBack, and each successful one reloads the list.
 */
package fragments.CCM.Interventions.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;
import com.melnykov.fab.FloatingActionButton;

import fragments.AWV.AWVUtil;
import fragments.AWV.utils.AWVSetupUtils;
import fragments.AWV.wizard.models.AWVStepperDataModel;
import fragments.BaseFragment;
import fragments.CCM.Interventions.models.CCMRadiology;
import fragments.CCM.Interventions.models.CCMRadiologyModel;
import fragments.CCM.Interventions.models.OrderFileModel;
import fragments.CCM.Interventions.radiology.AddRadiologyDataModel;
import fragments.CCM.Interventions.radiology.AddRadiologyFragment;
import fragments.CCM.Interventions.radiology.AddRadiologyResultFragment;
import fragments.CCM.Interventions.radiology.EncounterRadiologySelectionFragment;
import fragments.CCM.Interventions.radiology.RadiologyFilterFragment;
import fragments.CCM.Interventions.radiology.RadiologyResult;
import fragments.CCM.Interventions.radiology.RadiologyUtil;
import fragments.CCM.Interventions.radiology.SearchRadiology;
import fragments.CCM.Interventions.radiology.ViewRadiologyResultFragment;
import fragments.CCM.Interventions.radiology.models.AddRadiologyResultModel;
import fragments.CCM.Interventions.radiology.models.RadiologyFilterModel;
import fragments.CCM.Interventions.radiology.models.RadiologySettingsModel;
import fragments.CCM.Interventions.radiology.services.RadiologyService;
import fragments.CCM.PlanWizard.models.CCMStepperDataModel;
import fragments.CCM.PlanWizard.models.LinkInterventionModel;
import fragments.CCM.PlanWizard.services.WizardService;
import fragments.CCM.goal.GoalUtil;
import fragments.CCM.goal.models.AddGoalDataModel;
import fragments.CCM.models.LinkTypeModel;
import fragments.CCM.shareData.models.AttachRadResultModel;
import fragments.CCM.shareData.utils.ShDataUtilNEW;
import fragments.Documents.DocumentsUtil;
import fragments.Fax.fragments.SendFaxFragment;
import fragments.encounter.EncounterUtil;
import fragments.encounter.providerNote.EncOpenFormNew;
import fragments.encounter.services.EncounterServicesUtil;
import fragments.encounter.utils.PNoteSelectAllUtil;
import fragments.womenWellness.WWellnessUtil;

import interfaces.DialogOptionCallBack;

import java.util.ArrayList;
import java.util.HashMap;

import models.CCMGoalsModel;
import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.irecyclerview.IRecyclerView;
import util.utilities.AdapterUtil;
import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.GlobalMenuUtil;
import util.utilities.LayoutUtil;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.LoadMoreListener;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

/**
 * Screen state is spread over fields and shared singletons, so every reload must go through
 * getRadiologyAPI with the page, limit and totalCount fields set first; the results flag picks
 * which singleton cache and which filter model is read at each step.
 */
public class CCMRadiologyListFragment extends BaseFragment {

    private IRecyclerView mRadiologyRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RadiologyRecyclerAdapter mAdapter;
    private WizardService mWizardService;
    private RadiologyService radiologyService;
    /**
     * Bundle keys for the arguments written by newInstance and read back in onCreate; the
     * direction itself goes under CCMUtils.DIRECTION_KEY.
     */
    private static final String DIRECTION_KEY_FROMAWV = "direction_key_awv";
    private static final String GOAL_KEY = "goal_key";
    private static final String CHECKED_KEY = "checked";
    private static final String RESULT_KEY = "result_key";
    /**
     * True when opened from the care plan wizard; each successful list load then asks
     * CCMStepperDataModel to refresh the interventions step.
     */
    private boolean mIsFromWizard;
    /**
     * Row whose sign, unsign or send request is in flight; signRadiologyCallBack uses it to find
     * the row to redraw and then resets it to null.
     */
    private CCMRadiology mSelectedRadiology;
    /**
     * Starts as NONE so the string comparisons in onResume, setPageTitle and the adapter never
     * meet a null when no direction argument was given.
     */
    private String mNavigationDirection = NONE;
    private CCMGoalsModel.CCMGoal mSelectedGoal;
    /**
     * Paging state: page is 1-based and limit is the page size, both sent as strings to the
     * service; totalCount holds the server's count and decides whether load-more stays enabled.
     */
    private int limit = 10;
    private int page = 1;
    private int totalCount;
    private static final String RADIOLOGY_RESULTS = "Radiology Results";
    /**
     * Selects results mode: the service is asked for results ("1"), the results cache and results
     * filter model are used, and the add button is hidden.
     */
    private boolean isResults = false;
    /**
     * Order ids already attached to the selected goal; while GoalUtil.isLinkingOnly is set, rows
     * whose id is in this list cannot be toggled.
     */
    private ArrayList<String> goalInterventionIdsCSV = new ArrayList<>();
    /**
     * Id of the order last sent for deletion, kept so deleteItemCallback can update the provider
     * note preview for it after the server confirms.
     */
    private String mDeletedOrderId = NONE;


    /**
     * Builds the fragment with all four values in its arguments; goalData may be null, and a null
     * goal turns off the goal-linking mode with its Done button and row checkboxes.
     */
    public static CCMRadiologyListFragment newInstance(boolean isFromWizard, CCMGoalsModel.CCMGoal goalData, String direction, boolean isForResults) {
        CCMRadiologyListFragment fragment = new CCMRadiologyListFragment();
        Bundle args = new Bundle();
        args.putBoolean(DIRECTION_KEY_FROMAWV, isFromWizard);
        args.putSerializable(GOAL_KEY, goalData);
        args.putString(CCMUtils.DIRECTION_KEY, direction);
        args.putBoolean(RESULT_KEY, isForResults);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both services take the current activity and are created before any view exists, so
        // onViewCreated can request data at once.
        mWizardService = new WizardService(getAct());
        radiologyService = new RadiologyService(getAct());
        mSelectedPatient = AppData.getInstance().getSelectedPatient();

        // The argument fields keep their defaults (false, null, NONE) when isValidArgs fails, so
        // the screen then behaves as a plain order list.
        if (isValidArgs()) {
            mIsFromWizard = getArgBool(DIRECTION_KEY_FROMAWV);
            mSelectedGoal = (CCMGoalsModel.CCMGoal) getSerialize(GOAL_KEY);
            mNavigationDirection = getArgStr(CCMUtils.DIRECTION_KEY);
            isResults = getArgBool(RESULT_KEY);
        }

        // Order ids already linked to the goal are read once here; they are not refreshed when the
        // goal changes while the screen is open.
        if (mSelectedGoal != null) {
            goalInterventionIdsCSV = RadiologyUtil.getOrderIdsFromGoal(mSelectedGoal);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ccm_radiology, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        // Pull-to-refresh and the recycler come from shared helpers; HIDE_BTN asks the helper for
        // a recycler without its own floating button.
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.interventionsSwipeView);
        mRadiologyRecyclerView = RecyclerViewUtil.getIRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);
        // The empty text is cleared until the first response arrives, so no "no data" message
        // flashes while loading.
        Util.setListViewEmptyViewText(mAQuery, "");
        // The add button is hidden first and shown only for an active patient; results mode and
        // the checks near the end of this method hide it again.
        mAQuery.id(R.id.addFloatingBtn).gone();
        if (isPatActive()) {
            mAQuery.id(R.id.addFloatingBtn).visible();
        }
        // Adding a new order starts from a blank form: the draft model, pending goal links and the
        // matching filter model are all cleared before the add screen opens.
        mAQuery.id(R.id.addFloatingBtn).clicked(v -> {
            AddRadiologyDataModel.getInstance().onClear();
            GoalUtil.clearInterventionGoals();
            if (isResults) {
                RadiologyFilterModel.getInstanceResults().onClearData();
            } else {
                RadiologyFilterModel.getInstance().onClearData();
            }
            // Nothing opens until the radiology settings have loaded; they are requested further
            // down in this method when missing.
            if (RadiologySettingsModel.getInstance().isValidData()) {
                AddRadiologyFragment frag = AddRadiologyFragment.newInstance(null, mSelectedGoal, mNavigationDirection);
                pushScreen(frag);
                // From a provider note the add screen reports back through its listener, which
                // reselects and reloads this list so the new order shows at once.
                if (EncounterUtil.isFromProviderNote(mNavigationDirection))
                    frag.setDataPassListener(o -> autocheckAndReload());
            }
        });
        // Goal mode: only the bottom bar with a Done button is shown, and Save and the import
        // button are hidden.
        if (mSelectedGoal != null) {
            showView(mAQuery, R.id.llBottomButtons);
            mAQuery.id(R.id.btnSave).visibility(View.GONE);
            mAQuery.id(R.id.addFloatingBtnLeft).visibility(View.GONE);
            mAQuery.id(R.id.btnCancel).text("Done").visibility(View.VISIBLE).clicked(v -> {

                // In linking-only mode the checked rows are sent to the server in one
                // linkIntervention call after confirmation; linkInterventionCallBack then closes
                // the screen. With no checked rows nothing happens.
                if (GoalUtil.isLinkingOnly) {
                    ArrayList<LinkInterventionModel> ids = RadiologyUtil.getInterventionsFromSelectedOrders(CCMRadiologyModel.getInstance().response.data);
                    if (ListUtil.isValidArrayList(ids)) {
                        DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, getStr(R.string.radiology_link_goal_confirm_msg),
                                index -> {
                                    if (index == DialogUtil.CONFIRM_YES) {
                                        CCMUtils.linkIntervention(getAct(), mSelectedGoal.id, ids, new CallBack(this, "linkInterventionCallBack"));
                                    }
                                });
                    }
                } else if (AddGoalDataModel.getInstance().isValidGoalId()) {
                    for (CCMRadiology model : CCMRadiologyModel.getInstance().response.data) {
                        if (model.checked)
                            GoalUtil.setGoalInterventionData(model.id, model, CCMUtils.RADIOLOGY.toLowerCase(), model.orderNumber);
                        else
                            GoalUtil.removeGoalInterventionData(model.id, CCMUtils.RADIOLOGY.toLowerCase());
                    }
                    popupBack();
                }
            });
        } else {
            // Outside goal mode the bottom buttons are hidden here; handleBottomBtnFShData may
            // show them again for data sharing.
            mAQuery.id(R.id.btnSave).gone();
            mAQuery.id(R.id.btnCancel).gone();
            goneView(mAQuery, R.id.llBottomButtons);
        }

        handleBottomBtnFShData();

        // The import button is not offered from the global menu, for results or from a provider
        // note.
        if (GlobalMenuUtil.isFromGlobalMenu(mNavigationDirection) || isResults
                || EncounterUtil.isFromProviderNote(mNavigationDirection))
            mAQuery.id(R.id.addFloatingBtnLeft).gone();

        if (isResults)
            mAQuery.id(R.id.addFloatingBtn).gone();
        ((FloatingActionButton) mAQuery.id(R.id.addFloatingBtnLeft).getView()).setImageResource(R.drawable.ic_import_icon);
        mAQuery.id(R.id.addFloatingBtnLeft).clicked(v -> {
            if (PatientUtil.getInstance().isPatientActive()) {
                pushScreen(EncounterRadiologySelectionFragment.newInstance(mNavigationDirection));
            }
        });

        // Refresh always starts over from page one with a fresh count, so getRadiologyCallBack
        // replaces the cache instead of appending; no progress dialog is shown because the swipe
        // spinner is already visible.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> {
            page = 1;
            limit = 10;
            totalCount = 0;
            if (isResults) {
                getRadiologyAPI(false, RadiologyFilterModel.getInstanceResults().isFiltering);
            } else {
                getRadiologyAPI(false, RadiologyFilterModel.getInstance().isFiltering);
            }

        });
        RefreshLayoutUtil.setRefreshScrollListener(mRadiologyRecyclerView, mSwipeRefreshLayout);

        // Any cached list is shown at once through a full adapter rebuild, and a new request then
        // replaces it with current data.
        if (!isResults) {
            if (CCMRadiologyModel.getInstance().isValidData()) {
                setRadiologyAdapter(-1);
            }
            getRadiologyAPI(RadiologyFilterModel.getInstance().isFiltering, RadiologyFilterModel.getInstance().isFiltering);
        } else {
            if (CCMRadiologyModel.getInstanceResults().isValidDataResults()) {
                setRadiologyAdapter(-1);
            }
            // For results the filtering flag is read from the results filter model, so results
            // filters apply to the request.
            getRadiologyAPI(RadiologyFilterModel.getInstance().isFiltering, RadiologyFilterModel.getInstanceResults().isFiltering);
        }

        populateSearchFilters();
        AWVUtil.handleAddButtonForAWVWizard(mAQuery, mNavigationDirection);
        EncounterUtil.handleSearchFilters(mAQuery, mNavigationDirection);
        // opens the filter screen when no filter is applied yet
        mAQuery.id(R.id.tv_case_search).clicked(v -> {
            if (!TextUtils.isTextValid(mAQuery.id(R.id.tv_case_search).getTextView().getText().toString())) {
                if (RadiologySettingsModel.getInstance().isValidData()) {
                    // The first argument is true for orders and false for results, so the filter
                    // screen edits the filter model that matches this list.
                    RadiologyFilterFragment frag = RadiologyFilterFragment.newInstance(!isResults, CCMUtils.DIRECTION_FROM_RESULTS);
                    // When filters are confirmed, paging is reset and the old rows are removed,
                    // and the matching filter model is marked as filtering so the next request
                    // from this screen sends the filters.
                    frag.setOnDoneListener(() -> {
                        page = 1;
                        limit = 10;
                        totalCount = 0;
                        mRadiologyRecyclerView.setAdapter(null);
                        if (!isResults) {
                            RadiologyFilterModel.getInstance().isFiltering = true;
                        } else
                            RadiologyFilterModel.getInstanceResults().isFiltering = true;
                    });
                    pushScreen(frag);
                }
            }
        });

        // Settings are requested when missing so that the add and filter buttons work; they need
        // the encounter chosen from the direction and the patient id.
        if (!RadiologySettingsModel.getInstance().isValidData())
            RadiologyUtil.getInstance().loadSettings(getAct(), RadiologyUtil.getEncounterByDirection(mSelectedPatient, mNavigationDirection), mSelectedPatient.pid);

        // Checked again after all other setup, so the add button ends up hidden for results or an
        // inactive patient whatever the earlier branches did.
        if (isResults || !isPatActive()){
            mAQuery.id(R.id.addFloatingBtn).gone();
        }
        // The select-all checkbox is set up here and again after every load, because its
        // visibility depends on the adapter having rows.
        updateSelectAllChk();
        setSelectAllChkListener();
    }

    /**
     * Data-sharing mode: Attach hands clones of the checked rows to AttachRadResultModel and
     * closes; Cancel closes without attaching.
     */
    private void handleBottomBtnFShData() {
        if (ShDataUtilNEW.Companion.isFromShareData(mNavigationDirection)) {
            mAQuery.id(R.id.rad_bottom_btn).visible();
            mAQuery.id(R.id.btnSave).visible().text("Attach").clicked(v -> {
                AttachRadResultModel.Companion.getInstance().addRadResultList(mAdapter.getSelectedItems());
                popupBackDefault();
            });
            mAQuery.id(R.id.btnCancel).visible().clicked(v -> {
                popupBackDefault();
            });
        }
    }

    /**
     * Reloads with a progress dialog after an order or result changed; from a provider note
     * setTransferData is called first so the host sees the current selection.
     */
    private void autocheckAndReload() {
        if (EncounterUtil.isFromProviderNote(mNavigationDirection))
            setTransferData(null);
        limit = 10;
        totalCount = 0;
    if (isResults) {
        getRadiologyAPI(true, RadiologyFilterModel.getInstanceResults().isFiltering);
    } else {
        getRadiologyAPI(true, RadiologyFilterModel.getInstance().isFiltering);
    }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mNavigationDirection.equalsIgnoreCase(AWVUtil.InterventionDirection.FROM_AWV)) {
            AWVUtil.setReviewLayout(getAct(), "awv_interv_radiology", R.id.radiology_review_layout, mNavigationDirection);
        }
    }

    /**
     * No request is sent without a selected patient. The encounter is NONE from the global menu,
     * the provider note's encounter from a provider note, and otherwise the one RadiologyUtil
     * picks for the direction.
     */
    private void getRadiologyAPI(boolean isProgress, boolean isFilters) {
        if (mSelectedPatient != null) {
            String encounterId = GlobalMenuUtil.isFromGlobalMenu(mNavigationDirection) ? NONE :
                    RadiologyUtil.getEncounterByDirection(mSelectedPatient, mNavigationDirection);
            if (EncounterUtil.isFromProviderNote(mNavigationDirection))
                encounterId = EncounterUtil.encounterId;
            // The third argument asks for results ("1") or orders ("0"); page and limit go as
            // strings, and the response arrives in getRadiologyCallBack.
            mWizardService.getRadiologyList(mSelectedPatient.pid, encounterId, isResults ? "1" : "0", EncounterUtil.isFromProviderNote(mNavigationDirection),
                    new CallBack(this, "getRadiologyCallBack"), isProgress, isFilters, String.valueOf(page), String.valueOf(limit));
        }
    }

    /**
     * The select-all checkbox is offered only when adding or from a provider note, or when sharing
     * data, and only when the adapter has rows; it shows checked only when every row is checked.
     */
    private void updateSelectAllChk() {
        if (EncounterUtil.isAddOrFromPrvNote(mNavigationDirection) || ShDataUtilNEW.Companion.isFromShareData(mNavigationDirection)) {
            if (mAdapter == null || mAdapter.getItemCount() == 0)
                PNoteSelectAllUtil.showSelectAllChk(mAQuery, false);
            else {
                PNoteSelectAllUtil.showSelectAllChk(mAQuery, true);
                PNoteSelectAllUtil.updateCheckBox(mAQuery, mAdapter.allItemsChecked());
            }
        } else {
            PNoteSelectAllUtil.showSelectAllChk(mAQuery, false);
        }
    }

    /**
     * Select-all checks or unchecks all rows in the adapter, then passes the resulting id list
     * (empty when unchecking) to the provider note form and to setTransferData.
     */
    private void setSelectAllChkListener() {
        PNoteSelectAllUtil.getSelectAllChkListener(mAQuery, (b, isChecked) -> {
            String ids = mAdapter != null ? mAdapter.updateAllItemsStatus(isChecked) : NONE;
            EncOpenFormNew.getInstance().updateAllIds(ids, isChecked);
            setTransferData(null);
        });
    }

    /**
     * oldSize stays -1 for a first page, an empty cache or a failed call, which makes
     * setRadiologyAdapter rebuild the adapter; for later pages it holds the row count before
     * appending.
     */
    public void getRadiologyCallBack(Object caller, Object model) {
        CCMRadiologyModel ccmModel = (CCMRadiologyModel) model;
        int oldSize = -1;
        if (ServiceUtil.isValidCode(ccmModel.response.code)) {
            // From a provider note, rows are checked by the ids the note already holds, before the
            // page is stored.
            if (EncounterUtil.isFromProviderNote(mNavigationDirection))
                checkPreselectedItems(ccmModel.response.data, EncOpenFormNew.getInstance().getNewIds());
            // In goal mode, rows that the goal already lists under its radiology interventions
            // arrive checked.
            if (mSelectedGoal != null && ListUtil.isValidArrayList(ccmModel.response.data)) {
                for (CCMRadiology radiology : ccmModel.response.data) {
                    if (mSelectedGoal.interventions != null && mSelectedGoal.interventions.radiology.contains(radiology))
                        radiology.checked = true;
                }
            }

            // Page one replaces the cache and later pages are appended; an empty cache after that
            // clears the list and shows the empty message.
            if (!isResults) {
                if (page == 1) {
                    CCMRadiologyModel.getInstance().setList(ccmModel);
                } else {
                    oldSize = CCMRadiologyModel.getInstance().response.data.size();
                    CCMRadiologyModel.getInstance().append(ccmModel);
                }
                if (!CCMRadiologyModel.getInstance().isValidData()) {
                    mRadiologyRecyclerView.setAdapter(null);
                    setEmptyMessage();
                } else
                    Util.setRecyclerViewEmptyViewText(mAQuery, R.id.customListTopLayout, "");
            } else {
                if (page == 1) {
                    CCMRadiologyModel.getInstanceResults().setListResults(ccmModel);
                } else {
                    oldSize = CCMRadiologyModel.getInstanceResults().response.data.size();
                    CCMRadiologyModel.getInstanceResults().appendResults(ccmModel);
                }
                if (!CCMRadiologyModel.getInstanceResults().isValidDataResults()) {
                    mRadiologyRecyclerView.setAdapter(null);
                    setEmptyMessage();
                } else
                    Util.setRecyclerViewEmptyViewText(mAQuery, R.id.customListTopLayout, "");
            }

            // totalCount comes from the response metadata of the cache in use and drives the
            // load-more check below.
            if (!isResults)
                totalCount = CCMRadiologyModel.getInstance().getMetaCount();
            else
                totalCount = CCMRadiologyModel.getInstanceResults().getRMetaCount();

            setRadiologyAdapter(oldSize);

            // Wizard steppers are refreshed after each successful load so their step status
            // follows the list.
            if (mIsFromWizard)
                CCMStepperDataModel.getInstance().performStepperService(getAct(), "interventions", mSelectedPatient.pid, true, false);
            if (isEqualStr(mNavigationDirection, AWVUtil.InterventionDirection.FROM_AWV))
                AWVStepperDataModel.getInstance().performStepperService(getAct(), AWVSetupUtils.StepperSlug.INTERVENTIONS, true, false, null);
            // Load-more stays on only while more rows exist. With limit 10 and totalCount 25: page
            // 2 gives 20 < 25, so it stays on; page 3 gives 30 >= 25, so it turns off and the
            // footer is hidden.
            try {
                if (page * limit >= totalCount) {
                    mRadiologyRecyclerView.setLoadMoreEnabled(false);
                    if (mRadiologyRecyclerView.getLoadMoreFooterView() != null)
                        mRadiologyRecyclerView.getLoadMoreFooterView().setVisibility(View.GONE);

                } else {
                    mRadiologyRecyclerView.setLoadMoreEnabled(true);
                    if (mRadiologyRecyclerView.getLoadMoreFooterView() != null)
                        mRadiologyRecyclerView.getLoadMoreFooterView().setVisibility(View.VISIBLE);

                }
            } catch (Exception e) {
            }
        } else {
            // A failed response clears the list and shows the empty message; the refresh spinner
            // still stops below.
            mRadiologyRecyclerView.setAdapter(null);
            setEmptyMessage();
        }
        // These run for success and failure alike so the select-all box and the refresh spinner
        // never stay stale.
        updateSelectAllChk();
        setSelectAllChkListener();
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    /**
     * The empty message differs for orders and for results.
     */
    private void setEmptyMessage() {
        if (!isResults)
            Util.setRecyclerViewEmptyViewText(mAQuery, R.id.customListTopLayout, getStr(R.string.radiology_no_data_msg));
        else
            Util.setRecyclerViewEmptyViewText(mAQuery, R.id.customListTopLayout, getStr(R.string.radiology_no_results_msg));

    }

    /**
     * Records one row's checked state in the provider note form by id, then calls setTransferData.
     */
    private void updateBottomBtn(String patId, boolean checked) {
        EncOpenFormNew.getInstance().setNewId(patId, checked);
        setTransferData(null);
    }

    /**
     * Returns the ids of checked rows in the cache in use, built by PNoteSelectAllUtil from each
     * row's id and checked fields; updateAllItemsStatus returns this when select-all is checked.
     */
    public String getSelected() {
        String str = NONE;
        ArrayList<CCMRadiology> dataList;
        if (!isResults)
            dataList = CCMRadiologyModel.getInstance().response.data;
        else
            dataList = CCMRadiologyModel.getInstanceResults().response.data;
        str = PNoteSelectAllUtil.getListByKeyAndCheck(dataList, "id", "checked", true);
        return str;
    }

    /**
     * Nothing changes when the list or the id string is empty. Otherwise each row's checked is set
     * by whether its id occurs in selectedIds, so rows not found are unchecked.
     */
    private void checkPreselectedItems(ArrayList<CCMRadiology> dataList, String selectedIds) {
        if (ListUtil.isValidArrayList(dataList) && TextUtils.isValidValues(selectedIds)) {
            for (CCMRadiology model : dataList) {
                model.checked = selectedIds.contains(model.id);
            }
        }
    }

    /**
     * Runs 450 ms later on the UI handler. A positive oldSize only notifies at the old end of the
     * list; -1 discards the adapter and builds a new one over the cache in use.
     */
    private void setRadiologyAdapter(int oldSize) {
        mUiHandler.postDelayed(() -> {
            // after loading more, only notify the inserted position; otherwise rebuild the adapter
            if (oldSize != -1) {
                mRadiologyRecyclerView.getIAdapter().notifyItemInserted(oldSize);
            } else {
                mRadiologyRecyclerView.setAdapter(null);
                if (!isResults) {
                    mAdapter = new RadiologyRecyclerAdapter(getAct(), CCMRadiologyModel.getInstance().response.data);
                    mRadiologyRecyclerView.setIAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                } else {
                    mAdapter = new RadiologyRecyclerAdapter(getAct(), CCMRadiologyModel.getInstanceResults().response.data);
                    mRadiologyRecyclerView.setIAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                }
                RecyclerViewUtil.setRecyclerSetting(getAct(), mRadiologyRecyclerView);
                // The load-more listener asks for the next page only while page × limit is below
                // totalCount, increments page before the request and keeps load-more on;
                // getRadiologyCallBack then appends that page.
                RecyclerViewUtil.setRecyclerSettingWithLoadMore(getAct(), mRadiologyRecyclerView, new LoadMoreListener(mRadiologyRecyclerView) {
                    @Override
                    public void onLoadMore() {
                            if (page * limit < totalCount) {
                                startLoading();
                                page++;
                                mRadiologyRecyclerView.setLoadMoreEnabled(true);
                                if (isResults) {
                                    getRadiologyAPI(false, RadiologyFilterModel.getInstanceResults().isFiltering);
                                } else {
                                    getRadiologyAPI(false, RadiologyFilterModel.getInstance().isFiltering);
                                }
                            }
                    }
                });
            }
        }, 450);
    }

    /**
     * The server message is always shown. On success the changed row is redrawn if it is still in
     * the orders cache, otherwise the whole list is, and then the list is reloaded.
     */
    public void signRadiologyCallBack(Object caller, Object data) {
        GeneralModel model = (GeneralModel) data;
        ToastUtil.getInstance().showToastMsg(getAct(), "" + model.response.message);
        if (ServiceUtil.isValidCode(model.response.code)) {
            try {
                if (mRadiologyRecyclerView.getIAdapter() != null) {
                    if (CCMRadiologyModel.getInstance().response.data.contains(mSelectedRadiology)) {
                        mRadiologyRecyclerView.getIAdapter().notifyItemChanged(CCMRadiologyModel.getInstance()
                                .response.data.indexOf(mSelectedRadiology));
                    } else
                        mRadiologyRecyclerView.getIAdapter().notifyDataSetChanged();
                }
            } catch (Exception e) {
            }
            mSelectedRadiology = null;
            if (isResults)
                getRadiologyAPI(false, RadiologyFilterModel.getInstanceResults().isFiltering);
            else
                getRadiologyAPI(false, RadiologyFilterModel.getInstance().isFiltering);
        }
    }

    /**
     * Shows the server message and reloads the list on success so the acknowledge icon goes away.
     */
    public void acknowledgeResultCallback(Object caller, Object data) {
        GeneralModel model = (GeneralModel) data;
        ToastUtil.getInstance().showToastMsg(getAct(), "" + model.response.message);
        if (ServiceUtil.isValidCode(model.response.code)) {
            if (isResults)
                getRadiologyAPI(false, RadiologyFilterModel.getInstanceResults().isFiltering);
            else
                getRadiologyAPI(false, RadiologyFilterModel.getInstance().isFiltering);
        }
    }

    /**
     * Callback for unlinking an order from its encounter or wizard: shows the message and reloads
     * on success.
     */
    public void unAssociateOrderCallBack(Object caller, Object data) {
        GeneralModel model = (GeneralModel) data;
        ToastUtil.getInstance().showToastMsg(getAct(), "" + model.response.message);
        if (ServiceUtil.isValidCode(model.response.code)) {
            if (isResults)
                getRadiologyAPI(false, RadiologyFilterModel.getInstanceResults().isFiltering);
            else
                getRadiologyAPI(false, RadiologyFilterModel.getInstance().isFiltering);
        }
    }

    private void getOrderFile(CCMRadiology radiology) {
        HashMap<String, String> params = new HashMap<>();
        params.put("pid", mSelectedPatient.pid);
        params.put("order_id", radiology.id);
        params.put("order_type", CCMUtils.RADIOLOGY.toLowerCase());
        params.put("token", AppData.getUserToken());
        mWizardService.getOrderFile(params, new CallBack(this, "getOrderFileCallBack"), true);
    }

    /**
     * The response is stored in the OrderFileModel singleton. A PDF opens only when the code is
     * valid and a file UUID exists, and only for the AWV, CCM, care plan or global menu
     * directions; the fax attachment list is cleared first.
     */
    public void getOrderFileCallBack(Object caller, Object data) {
        OrderFileModel model = (OrderFileModel) data;
        OrderFileModel.getInstance().setList(model);
        if (ServiceUtil.isValidCode(OrderFileModel.getInstance().response.code) && OrderFileModel.getInstance().isValidUUID()) {
            SendFaxFragment.mAttachmentList.clear();
            if (AWVUtil.isFromAWV(mNavigationDirection))
                invokeIntervention("DIRECTION_RADIOLOGY_AWV");
            else if (AWVUtil.isFromCCM(mNavigationDirection))
                invokeIntervention("DIRECTION_RADIOLOGY_CCM");
            else if (CCMUtils.isFromCarePlan(mNavigationDirection))
                invokeIntervention("DIRECTION_RADIOLOGY_CARE_PLAN");
            else if (GlobalMenuUtil.isFromGlobalMenu(mNavigationDirection))
                invokeIntervention("DIRECTION_RADIOLOGY_GLOBAL");
        }
    }

    /**
     * Opens the stored file by its UUID, only while the activity is still valid.
     */
    private void invokeIntervention(String direction) {
        if (isValidAct())
            DocumentsUtil.invokeViewPdf(getAct(), direction, OrderFileModel.getInstance().response.data.fileUUID);
    }

    /**
     * Stores the response in the shared GeneralModel and reads its code and message back through
     * Constants; a success reloads the list with a progress dialog.
     */
    public void addHealthConditionCallback(Object caller, Object data) {
        GeneralModel.getInstance().setList((GeneralModel) data);
        if (ServiceUtil.isValidCode(Constants.getGeneralCode())) {
            if (isResults)
                getRadiologyAPI(true, RadiologyFilterModel.getInstanceResults().isFiltering);
            else
                getRadiologyAPI(true, RadiologyFilterModel.getInstance().isFiltering);
        }
        showToast(Constants.getGeneralMsg());
    }

    /**
     * After a successful delete the list reloads, and from a provider note the note preview drops
     * the deleted order by mDeletedOrderId and the selection is pushed again.
     */
    public void deleteItemCallback(Object caller, Object data) {
        GeneralModel.getInstance().setList((GeneralModel) data);
        if (ServiceUtil.isValidCode(Constants.getGeneralCode())) {
            if (isResults)
                getRadiologyAPI(true, RadiologyFilterModel.getInstanceResults().isFiltering);
            else
                getRadiologyAPI(true, RadiologyFilterModel.getInstance().isFiltering);
            if (EncounterUtil.isFromProviderNote(mNavigationDirection)){
                EncounterServicesUtil.getInstance().performPreviewUpdateOnDelete(getAct(), mDeletedOrderId);
                setTransferData(null);
                updateSelectAllChk();
            }
        }
        showToast(Constants.getGeneralMsg());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only from women's wellness is the title bar subtitle set; onDestroyView hides it again.
        if (WWellnessUtil.getInstance().isFromWWellness(mNavigationDirection)) {
            setTitleBarBelowText(RADIOLOGY_RESULTS);
        }
    }

    @Override
    public void onDestroyView() {
        hideTitleBarBelowTv();
        super.onDestroyView();
    }

    /**
     * Both the result and order filters are cleared on back, so the next opening starts
     * unfiltered.
     */
    @Override
    public void onCustomBackPress() {
        RadiologyFilterModel.getInstance().onClearDataResult();
        RadiologyFilterModel.getInstance().onClearData();
        super.onCustomBackPress();
    }

    private void setPageTitle() {
        // no title inside the wizards
        if (mIsFromWizard || mNavigationDirection.equalsIgnoreCase(AWVUtil.InterventionDirection.FROM_AWV)
                || mNavigationDirection.equalsIgnoreCase(AWVUtil.InterventionDirection.FROM_CCM))
            return;
        setTitleBarBelowText("Radiology");
    }

    /**
     * Shows the server message and closes the screen only when linking succeeded, so a failure
     * leaves the selection in place.
     */
    public void linkInterventionCallBack(Object caller, Object data) {
        GeneralModel.getInstance().setList((GeneralModel) data);
        showToast(Constants.getGeneralMsg());
        if (ServiceUtil.isValidCode(Constants.getGeneralCode()))
            popupBack();
    }

    /**
     * Renders the list passed in, which is the data list of the cache in use; row checkboxes write
     * straight into those shared objects.
     */
    private class RadiologyRecyclerAdapter extends RecyclerView.Adapter<RadiologyViewHolder> {
        private final Context mContext;
        private final ArrayList<CCMRadiology> dataList;

        RadiologyRecyclerAdapter(Context context, ArrayList<CCMRadiology> dataList) {
            this.mContext = context;
            this.dataList = dataList;
        }

        @Override
        public RadiologyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutUtil.getLayoutInflater(mContext).inflate(R.layout.radiology_order_item, parent, false);
            return new RadiologyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RadiologyViewHolder rowHolder, int position) {
            // Holders are recycled, so each action icon is hidden or shown on every bind rather
            // than relying on earlier state.
            final CCMRadiology radModel = dataList.get(position);
            setRadiologyName(rowHolder, radModel);
            setOrderingProvider(rowHolder, radModel);
            setAssignedToProvider(rowHolder, radModel);
            setOrderingNumber(rowHolder, radModel);
            setOrderStatus(rowHolder, radModel);
            setTests(rowHolder, radModel);
            // The server timestamp is shown in 12-hour month/day/year form; a missing date clears
            // the field.
            if (radModel.dateTime != null)
                rowHolder.tvOrderDate.setText("On: " + DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy h:mm a", radModel.dateTime));
            else
                rowHolder.tvOrderDate.setText("");
            rowHolder.tvOrderDate.setTextColor(ContextCompat.getColor(mContext, R.color.cyan_light));
            goneViews(rowHolder.ivViewResult);

            // Women's wellness rows get neither result icon. Results rows open the result viewer;
            // unsigned orders open the edit screen, which reloads this list when it reports back.
            if(!WWellnessUtil.getInstance().isFromWWellness(mNavigationDirection)) {
                if (isResults) {
                    showViews(rowHolder.ivViewResult);
                    rowHolder.ivViewResult.setImageResource(R.drawable.ic_view_result);
                    rowHolder.ivViewResult.setOnClickListener(v -> pushScreen(ViewRadiologyResultFragment.newInstance(NONE, radModel)));
                } else if (!radModel.signed) {
                    showViews(rowHolder.ivViewResult);
                    rowHolder.ivViewResult.setImageResource(R.drawable.ic_edit_result);
                    rowHolder.ivViewResult.setOnClickListener(v -> {
                        AddRadiologyFragment frag = AddRadiologyFragment.newInstance(radModel, null, mNavigationDirection);
                        frag.setDataPassListener(o -> autocheckAndReload());
                        pushScreen(frag);
                    });
                }
            }
            // Only signed rows can print: results fetch the result report and orders the
            // requisition report, both handled by getOrderFileCallBack.
            if (radModel.signed) {
                showViews(rowHolder.ivPrint);
                rowHolder.ivPrint.setOnClickListener(v -> {
                    // fetch the report from the service
                    if (isResults)
                        radiologyService.getResultReport(radModel.id, new CallBack(CCMRadiologyListFragment.this, "getOrderFileCallBack"), true);
                    else
                        radiologyService.getRequisitionReport(radModel.id, new CallBack(CCMRadiologyListFragment.this, "getOrderFileCallBack"), true);
                });
            } else {
                goneViews(rowHolder.ivPrint);
            }

            // Signed rows show delete only for linked orders outside the global menu and never
            // from a provider note, and offer unsign only for unsent orders that allow it; results
            // never get unsign.
            goneViews(rowHolder.ivSign);
            if (radModel.signed) {
                rowHolder.ivDelete.setVisibility(radModel.linkedOrder && !GlobalMenuUtil.isFromGlobalMenu(mNavigationDirection) ? View.VISIBLE : View.GONE);
                if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
                    goneViews(rowHolder.ivDelete);
                }
                if (!isResults && radModel.canUnsign && !radModel.sent) {
                    rowHolder.ivSign.setImageResource(R.drawable.ic_unsign);
                    showViews(rowHolder.ivSign);
                }
            } else {
                if (GlobalMenuUtil.isFromGlobalMenu(mNavigationDirection) && radModel.linkedOrder) {
                    goneViews(rowHolder.ivDelete);
                } else {
                    showViews(rowHolder.ivDelete);
                }
                showViews(rowHolder.ivSign);
                rowHolder.ivSign.setImageResource(R.drawable.ic_sign);
                rowHolder.ivDelete.setImageResource(radModel.linkedOrder && (!EncounterUtil.isFromProviderNote(mNavigationDirection)) ? R.drawable.ic_unlink : R.drawable.ic_delete);
                rowHolder.ivDelete.setOnClickListener(v -> {
                    String msg = radModel.linkedOrder && (!EncounterUtil.isFromProviderNote(mNavigationDirection)) ? getStr(R.string.radiology_unlink_confirm_msg) : getStr(R.string.radiology_delete_confirm_msg);
                    // canDelete is checked after the tap, so a row that cannot be deleted shows
                    // the server's reason instead of a dialog.
                    if (!radModel.canDelete) {
                        showToast(TextUtils.getValidText(radModel.noDeleteReason));
                        return;
                    }
                    DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, msg, index -> {
                        if (index == 0) {
                            if (radModel.linkedOrder && !EncounterUtil.isFromProviderNote(mNavigationDirection)) {
                                // unlink the order; the list is refreshed on success
                                ArrayList<String> orderId = new ArrayList<>();
                                orderId.add(radModel.id);
                                // The unlink request passes the single order id, with a flag that
                                // is false from AWV or the global menu.
                                radiologyService.unlinkOrders(RadiologyUtil
                                        .getAssociateParams(mSelectedPatient, !RadiologyUtil.isFromAWV(mNavigationDirection) &&
                                                !GlobalMenuUtil.isFromGlobalMenu(mNavigationDirection), orderId), new CallBack(CCMRadiologyListFragment.this, "unAssociateOrderCallBack"), true);
                            } else {
                                // The id is kept before the request so deleteItemCallback can
                                // update the provider note preview.
                                mDeletedOrderId = radModel.id;
                                mWizardService.deleteRadiology(radModel.id, RadiologyUtil.getEncounterByDirection(mSelectedPatient, mNavigationDirection), new CallBack(CCMRadiologyListFragment.this, "deleteItemCallback"), true);
                            }
                        }
                    });
                });
            }
            // One click handler serves both sign and unsign; for a signed row, canUnsign decides
            // whether the dialog opens or the server's reason is shown. The request passes the
            // negated signed flag and no send.
            rowHolder.ivSign.setOnClickListener(v -> {
                String str = getStr(R.string.radiology_sign_confirm_msg);
                if (radModel.signed) {
                    if (!radModel.canUnsign) {
                        showToast(TextUtils.getValidText(radModel.noUnsignReason));
                        return;
                    }
                    str = getStr(R.string.radiology_unsign_confirm_msg);
                }
                DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, str, index -> {
                    if (index == DialogUtil.CONFIRM_YES) {
                        mSelectedRadiology = radModel;
                        mWizardService.signRadiology(radModel.id, !radModel.signed, false,
                                new CallBack(CCMRadiologyListFragment.this, "signRadiologyCallBack"), true);
                    }
                });
            });
            // Send is offered only for signed, unsent orders that isRadSendOrder allows; it keeps
            // the signed flag and asks the server to send.
            goneViews(rowHolder.ivSend);
            if (radModel.signed && !radModel.sent && radModel.isRadSendOrder()) {
                showViews(rowHolder.ivSend);
            }
            rowHolder.ivSend.setOnClickListener(v -> {
                DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, getStr(R.string.radiology_send_confirm_msg), index -> {
                    if (index == DialogUtil.CONFIRM_YES) {
                        mSelectedRadiology = radModel;
                        mWizardService.signRadiology(radModel.id, radModel.signed, true,
                                new CallBack(CCMRadiologyListFragment.this, "signRadiologyCallBack"), true);
                    }
                });
            });
            // Sign-and-send is offered for unsigned, unsent orders that isRadSendOrder allows and
            // asks the server to sign and send in one call.
            goneViews(rowHolder.ivSignSend);
            if (!radModel.signed && !radModel.sent && radModel.isRadSendOrder()) {
                showViews(rowHolder.ivSignSend);
            }
            rowHolder.ivSignSend.setOnClickListener(v -> {
                DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, getStr(R.string.radiology_sign_send_confirm_msg), index -> {
                    if (index == DialogUtil.CONFIRM_YES) {
                        mSelectedRadiology = radModel;
                        mWizardService.signRadiology(radModel.id, true, true,
                                new CallBack(CCMRadiologyListFragment.this, "signRadiologyCallBack"), true);
                    }
                });
            });
            // Acknowledge appears only for rows that have a result and are not yet acknowledged.
            if (!radModel.acknowledged && radModel.hasResult) {
                rowHolder.ivAck.setVisibility(View.VISIBLE);
                rowHolder.ivAck.setOnClickListener(v -> {
                    DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, getStr(R.string.radiology_ack_confirm_msg), new DialogOptionCallBack() {
                        @Override
                        public void passClickedPosition(int index) {
                            if (index == DialogUtil.CONFIRM_YES) {
                                mWizardService.acknowledgeRadiology(radModel.id, new CallBack(CCMRadiologyListFragment.this,
                                        "acknowledgeResultCallback"), true);
                            }
                        }
                    });
                });
            } else
                rowHolder.ivAck.setVisibility(View.GONE);

            // Received and reviewed icons belong to results; the goal link icon belongs to orders.
            if (!isResults)
                goneViews(rowHolder.ivReceived, rowHolder.ivReviewed);
            else
                goneViews(rowHolder.linkedImgView);

            // In goal mode tapping a row toggles its checkbox for an active patient, except from
            // AWV; in linking-only mode rows already on the goal stay fixed.
            if (mSelectedGoal != null) {
                goneViews(rowHolder.linkedImgView);
                rowHolder.mParentView.setOnClickListener(v -> {
                    if (!mNavigationDirection.equalsIgnoreCase(AWVUtil.InterventionDirection.FROM_AWV) && isPatActive() && mSelectedGoal != null) {
                        if (!GoalUtil.isLinkingOnly) {
                            radModel.checked = !radModel.checked;
                            notifyDataSetChanged();
                        } else {
                            if (!goalInterventionIdsCSV.contains(radModel.id)) {
                                radModel.checked = !radModel.checked;
                                notifyDataSetChanged();
                            }
                        }
                    }
                });
            }

            // The goal link icon is offered for unsigned orders from the care plan or CCM, and
            // opens goal linking for that order.
            if ((CCMUtils.isFromCarePlan(mNavigationDirection) || AWVUtil.isFromCCM(mNavigationDirection)) && (!isResults) && (!radModel.signed)) {
                showViews(rowHolder.linkedImgView);
                rowHolder.linkedImgView.setOnClickListener(v -> GoalUtil.invokeGoal(getAct(), false, LinkTypeModel.getObj(CCMUtils.RADIOLOGY, radModel), false, mNavigationDirection));
            } else {
                goneViews(rowHolder.linkedImgView);
            }

            // In goal mode rows already linked to this goal are forced checked with their click
            // handlers removed, so they cannot be unchecked here.
            if (mSelectedGoal != null) {
                rowHolder.checked.setVisibility(View.VISIBLE);
                rowHolder.checked.setChecked(radModel.checked);
                if (GoalUtil.isInterventionLinked(radModel.goalData, mSelectedGoal.id)) {
                    linkGoalVew(rowHolder, radModel);
                }
            } else {
                // Outside goal mode a row linked to any goal shows the link icon and loses its
                // click handlers; other rows hide the checkbox unless sharing data.
                if (ListUtil.isValidList(radModel.goalData)) {
                    linkGoalVew(rowHolder, null);
                } else {
                    if (!ShDataUtilNEW.Companion.isFromShareData(mNavigationDirection))
                        rowHolder.checked.setVisibility(View.GONE);
                    //if from awv wizard
                    if (mNavigationDirection.equalsIgnoreCase(CCMUtils.DIRECTION_AWV_WIZARD)
                            && AWVUtil.isValueTrue(radModel.linkedWithAwv))
                        rowHolder.linkedImgView.setVisibility(View.GONE);
                }
            }

            // Inactive patients, linking directions, goal mode and women's wellness get a
            // read-only row with every action icon hidden.
            if (!mSelectedPatient.isActive || RadiologyUtil.isLinkingRadiology(mNavigationDirection) || mSelectedGoal != null
            || WWellnessUtil.getInstance().isFromWWellness(mNavigationDirection))
                goneViews(rowHolder.ivAck, rowHolder.ivSign, rowHolder.ivPrint, rowHolder.ivViewResult, rowHolder.ivDelete, rowHolder.linkedImgView);

            // From a provider note or data sharing every row shows a checkbox; rows that belong to
            // another encounter are shown but disabled, and tapping the others toggles the row and
            // updates the note and select-all state.
            if(EncounterUtil.isFromProviderNote(mNavigationDirection) || ShDataUtilNEW.Companion.isFromShareData(mNavigationDirection)){
                goneViews(rowHolder.ivPrint);
                showViews(rowHolder.checked);
                rowHolder.checked.setChecked((!radModel.otherEncounterOrder && radModel.checked) || isSelectedFShData(radModel.id, radModel.checked));
                rowHolder.checked.setEnabled(!radModel.otherEncounterOrder);
                rowHolder.mParentView.setOnClickListener(v -> {
                    if (!radModel.otherEncounterOrder){
                        radModel.checked = !radModel.checked;
                        updateBottomBtn(radModel.id, radModel.checked);
                        updateSelectAllChk();
                        notifyItemChanged(position);
                    }
                });
            }
        }

        /**
         * Shared data keeps a row checked only while its id is already in the attached radiology
         * results list.
         */
        private boolean isSelectedFShData(String id, boolean isChecked) {
            return (ShDataUtilNEW.Companion.isFromShareData(mNavigationDirection) &&
                    isChecked && AttachRadResultModel.Companion.getInstance().isRadResultExistInList(id));
        }

        /**
         * Marks a row as goal-linked: the link icon shows and tap and long-tap handlers are
         * removed. With a model it is also forced checked; with null only the view changes.
         */
        private void linkGoalVew(RadiologyViewHolder rowHolder, CCMRadiology radModel) {
            rowHolder.linkedImgView.setVisibility(View.VISIBLE);
            rowHolder.mParentView.setOnLongClickListener(null);
            rowHolder.mParentView.setOnClickListener(null);
            if (radModel != null) {
                radModel.checked = true;
                rowHolder.checked.setChecked(radModel.checked);
            }
        }

        private void setRadiologyName(RadiologyViewHolder holder, CCMRadiology radModel) {
            holder.tvRadiologyNameLbl.setText(getStr(R.string.radiology_label_practice));
            holder.tvRadiologyName.setText(radModel.radiologyPracticeName);
            setSecondaryColor(holder.tvRadiologyName);
        }

        /**
         * Results use resultStatus and orders use statusText for the label. The later checks
         * override the earlier ones, so "final" gives the low background and signed orders the
         * acknowledge background.
         */
        private void setOrderStatus(RadiologyViewHolder holder, CCMRadiology radModel) {
            String status = NONE;
            if (isResults) {
                status = radModel.resultStatus;
                holder.tvStatus.setText(TextUtils.makeFirstLetterCapital(status));
            } else {
                status = radModel.status;
                holder.tvStatus.setText(TextUtils.makeFirstLetterCapital(radModel.statusText));
            }
            if (isEqualStr(status, "draft") || isEqualStr(status, "partial")) {
                holder.mStatusLayout.setBackgroundResource(R.drawable.draf_bg);
            }
            // A reviewed row shows only the reviewed icon, and an acknowledged row then shows the
            // received icon again with the acknowledge image.
            holder.ivReceived.setImageResource(R.drawable.ic_tick);
            holder.ivReceived.setVisibility(View.VISIBLE);
            if(radModel.reviewed) {
                holder.ivReviewed.setVisibility(View.VISIBLE);
                holder.ivReviewed.setImageResource(R.drawable.ic_final);
                holder.ivReceived.setVisibility(View.GONE);
            } else{
                holder.ivReviewed.setVisibility(View.GONE);
            }

            if(radModel.acknowledged){
                holder.ivReceived.setVisibility(View.VISIBLE);
                holder.ivReceived.setImageResource(R.drawable.ic_acknowledge);
            }
            if (isEqualStr(status, "corrected")) {
                holder.mStatusLayout.setBackgroundResource(R.drawable.medium_bg);
            }
            if (isEqualStr(status, "final")) {
                holder.mStatusLayout.setBackgroundResource(R.drawable.low_bg);
            }
            if ((isEqualStr(status, "signed") || isEqualStr(status, "signed_sent"))
                    && !isResults) {
                holder.mStatusLayout.setBackgroundResource(R.drawable.ack_bg);
            }

            holder.tvStatus.setTextColor(ContextCompat.getColor(mContext,R.color.white));
        }

        private void setOrderingProvider(RadiologyViewHolder holder, CCMRadiology radModel) {
            holder.tvProviderNameLbl.setText(getStr(R.string.radiology_label_provider));
            holder.tvProviderName.setText(radModel.orderingProviderName);
            setSecondaryColor(holder.tvProviderName);
        }

        private void setOrderingNumber(RadiologyViewHolder holder, CCMRadiology radModel) {
            holder.textViewOrderNo.setText(getStr(R.string.radiology_label_order_no) + radModel.orderNumber);
            holder.textViewOrderNo.setTextColor(ContextCompat.getColor(mContext,R.color.cyan_light));
        }

        /**
         * The assigned-to line is hidden when the model has no valid assignee.
         */
        private void setAssignedToProvider(RadiologyViewHolder holder, CCMRadiology radModel) {
            if (radModel.isValidAssignTo()) {
                holder.mAssignTo.setVisibility(View.VISIBLE);
                holder.tvAssignedToLbl.setText(getStr(R.string.radiology_label_assign_to));
                holder.tvAssignedTo.setText(radModel.assignedToName);
                setSecondaryColor(holder.tvAssignedTo);
            } else
                holder.mAssignTo.setVisibility(View.GONE);

        }

        /**
         * Test rows are rebuilt from scratch on every bind, one inflated view per test with code
         * and description; empty urgency or diet lines are hidden.
         */
        private void setTests(RadiologyViewHolder holder, final CCMRadiology radModel) {
            holder.mTestLayout.removeAllViews();
            if (ListUtil.isValidArrayList(radModel.radiologyData)) {
                for (SearchRadiology searchRadiology : radModel.radiologyData) {
                    View testView = LayoutInflater.from(getAct()).inflate(R.layout.radiology_test_item, null);
                    TextView tvName = (TextView) testView.findViewById(R.id.labTestTV).findViewById(R.id.leftLabelTV);
                    TextView tvUrgencyLabel = (TextView) testView.findViewById(R.id.labUrgencyTV).findViewById(R.id.leftLabelTV);
                    TextView tvUrgency = (TextView) testView.findViewById(R.id.labUrgencyTV).findViewById(R.id.rightLabelTV);
                    TextView tvDietLabel = (TextView) testView.findViewById(R.id.labSpecimenTV).findViewById(R.id.leftLabelTV);
                    TextView tvDiet = (TextView) testView.findViewById(R.id.labSpecimenTV).findViewById(R.id.rightLabelTV);
                    ImageView ivAdd = (ImageView) testView.findViewById(R.id.imgAddResult);
                    // A test with a result shows the edit icon instead of add.
                    if(searchRadiology.result != null)
                        ivAdd.setImageResource(R.drawable.ic_edit_result);
                    TextView tvResultDate = (TextView) testView.findViewById(R.id.tvResultDate);
                    tvName.setTextColor(ContextCompat.getColor(mContext,R.color.cyan_light));
                    tvName.setText(searchRadiology.codes + " - " + searchRadiology.description);
                    if (searchRadiology.urgency == null || searchRadiology.urgency.isEmpty())
                        testView.findViewById(R.id.labUrgencyTV).setVisibility(View.GONE);
                    else {
                        tvUrgency.setText(TextUtils.makeFirstLetterCapital(searchRadiology.urgency));
                        tvUrgencyLabel.setText(getStr(R.string.radiology_label_urgency));
                    }
                    if (searchRadiology.diet == null || searchRadiology.diet.isEmpty())
                        testView.findViewById(R.id.labSpecimenTV).setVisibility(View.GONE);
                    else {
                        tvDiet.setText(TextUtils.makeFirstLetterCapital(searchRadiology.diet));
                        tvDietLabel.setText(R.string.radiology_label_diet);
                    }

                    if (searchRadiology.result != null && searchRadiology.result.resultDate != null) {
                        tvResultDate.setText(DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy h:mm a"
                                , searchRadiology.result.resultDate));
                        showViews(tvResultDate);
                    } else
                        goneViews(tvResultDate);

                    // The add or edit result icon appears only on signed orders that the server
                    // allows results for, outside goal mode and women's wellness.
                    if (radModel.signed && TextUtils.getBoolFromStr(radModel.canSaveResults) && mSelectedGoal == null
                         && !WWellnessUtil.getInstance().isFromWWellness(mNavigationDirection) )
                            showViews(ivAdd);
                    else
                        goneViews(ivAdd);

                    holder.mTestLayout.addView(testView);
                    // The test is stored as the icon's tag and read back in the click handler to
                    // find which test the result belongs to.
                    ivAdd.setTag(searchRadiology);
                    ivAdd.setOnClickListener(v -> {
                        SearchRadiology obj = (SearchRadiology) v.getTag();
                        AddRadiologyResultModel.getInstance().onClear();
                        AddRadiologyResultFragment frag = AddRadiologyResultFragment.newInstance(radModel, obj, mNavigationDirection);
                        // When the result screen reports back, the entered values are copied into
                        // the test and its order in memory, the list is redrawn and the draft is
                        // cleared; from a provider note the list also reloads.
                        frag.setDataPassListener(o -> {
                            if (obj.result == null)
                                obj.result = new RadiologyResult();
                            obj.result.result = AddRadiologyResultModel.getInstance().result;
                            obj.result.resultDate = AddRadiologyResultModel.getInstance().resultDate;
                            obj.result.accessionNumber = AddRadiologyResultModel.getInstance().accNumber;
                            obj.result.Remarks = AddRadiologyResultModel.getInstance().remarks;
                            obj.result.testNotes = AddRadiologyResultModel.getInstance().testNotes;
                            radModel.accessionNumber = AddRadiologyResultModel.getInstance().accNumber;
                            radModel.resultNotes = AddRadiologyResultModel.getInstance().notes;
                            notifyDataSetChanged();
                            AddRadiologyResultModel.getInstance().onClear();
                            if (EncounterUtil.isFromProviderNote(mNavigationDirection))
                                autocheckAndReload();
                        });
                        pushScreen(frag);
                    });
                }
            }
        }

        private void setSecondaryColor(TextView tv) {
            tv.setTextColor(Color.parseColor("#707070"));
        }

        @Override
        public int getItemCount() {
            // Row count comes from AdapterUtil over the shared list.
            return AdapterUtil.getItemCount(dataList);
        }

        /**
         * An empty or invalid list counts as not all checked, so select-all never shows checked
         * with no rows.
         */
        public boolean allItemsChecked() {
            if(ListUtil.isValidList(dataList)) {
                for (CCMRadiology radiology : dataList) {
                    if(!radiology.checked){
                        return false;
                    }
                }
                return true;
            } else
                return false;
        }

        /**
         * Sets checked on rows through ListUtil, keyed on the otherEncounterOrder flag, redraws,
         * and returns the checked ids when checking or "" when unchecking.
         */
        public String updateAllItemsStatus(boolean isChecked) {
            ListUtil.checkListByKeyNotLinkedWithOtherEnc(dataList, "checked", isChecked, "otherEncounterOrder");
            notifyDataSetChanged();
            return isChecked ? getSelected() : "";
        }

        /**
         * Returns clones of the checked rows so the attached list does not share objects with this
         * screen's cache.
         */
        public ArrayList<CCMRadiology> getSelectedItems(){
            ArrayList<CCMRadiology> selectedItems = new ArrayList<>();
            for (CCMRadiology radiology : dataList) {
                if(radiology.checked)
                    selectedItems.add(radiology.clone());
            }
            return selectedItems;
        }
    }

    /**
     * Holds the views of one row layout; several labels come from left and right label views
     * nested inside shared row containers.
     */
    static
    class RadiologyViewHolder extends RecyclerView.ViewHolder {
        TextView tvRadiologyName;
        TextView tvRadiologyNameLbl;
        TextView textViewOrderNo;
        TextView tvProviderName;
        TextView tvProviderNameLbl;
        TextView tvAssignedTo;
        TextView tvAssignedToLbl;
        TextView tvOrderDate;
        TextView tvSignStatus;
        LinearLayout mParentView;
        ImageView linkedImgView;
        ImageView ivAck;
        ImageView ivSign;
        ImageView ivSend;
        ImageView ivSignSend;
        ImageView ivDelete;
        ImageView ivPrint;
        LinearLayoutCompat mTestLayout;
        ImageView ivViewResult;
        LinearLayoutCompat mStatusLayout;
        ImageView ivReceived;
        ImageView ivReviewed;
        TextView tvStatus;
        CheckBox checked;
        LinearLayout mAssignTo;

        RadiologyViewHolder(View view) {
            super(view);
            tvRadiologyName = view.findViewById(R.id.labTitleTv).findViewById(R.id.rightLabelTV);
            tvRadiologyNameLbl = view.findViewById(R.id.labTitleTv).findViewById(R.id.leftLabelTV);
            textViewOrderNo = view.findViewById(R.id.labOrderTV).findViewById(R.id.leftLabelTV);
            tvStatus = view.findViewById(R.id.labOrderTV).findViewById(R.id.rightLabelTV);
            tvProviderName = view.findViewById(R.id.labProviderTv).findViewById(R.id.rightLabelTV);
            tvProviderNameLbl = view.findViewById(R.id.labProviderTv).findViewById(R.id.leftLabelTV);
            mAssignTo = view.findViewById(R.id.assignToName);
            tvAssignedTo = mAssignTo.findViewById(R.id.rightLabelTV);
            tvAssignedToLbl = mAssignTo.findViewById(R.id.leftLabelTV);
            tvOrderDate = view.findViewById(R.id.textViewOrderDate);
            tvSignStatus = view.findViewById(R.id.tvSignStatus);
            mParentView = view.findViewById(R.id.labParentView);
            linkedImgView = view.findViewById(R.id.imgLinkedGoals);
            ivAck = view.findViewById(R.id.imgAckStatus);
            ivSign = view.findViewById(R.id.imgSign);
            ivSend = view.findViewById(R.id.imgSend);
            ivSignSend = view.findViewById(R.id.imgSignSend);
            ivDelete = view.findViewById(R.id.imgDelete);
            ivPrint = view.findViewById(R.id.imgPrint);
            mTestLayout = view.findViewById(R.id.llTests);
            ivViewResult = view.findViewById(R.id.imgViewResult);
            ivReceived = view.findViewById(R.id.imgStatus);
            ivReviewed = view.findViewById(R.id.imgAck);
            mStatusLayout = view.findViewById(R.id.llStatus);
            checked = view.findViewById(R.id.checked);
        }
    }

    /**
     * Builds the one-line summary of active filters for orders or results and shows it with a
     * cross button; when the filter model in use is not filtering, nothing is shown.
     */
    private void populateSearchFilters() {
        if (!isResults) {
            if (!RadiologyFilterModel.getInstance().isFiltering)
                return;

            StringBuilder filtersBuilder = new StringBuilder();
            if (RadiologyFilterModel.getInstance().orderingProvider != null && RadiologyFilterModel.getInstance().isValidOrderingProvider()) {
                filtersBuilder.append(getStr(R.string.lab_provider_name_label) + Constants.COLON + RadiologyFilterModel.getInstance().orderingProvider.name);
            }
            if (RadiologyFilterModel.getInstance().isValidLocation()) {
                appendCommaSpace(filtersBuilder);
                filtersBuilder.append(getStr(R.string.radiology_label_location) + Constants.COLON);
                filtersBuilder.append(RadiologyFilterModel.getInstance().location.name);
            }
            // The date part shows whichever ends exist around " - "; with only a from date it
            // reads "from - ".
            if (RadiologyFilterModel.getInstance().isValidFromDate() || RadiologyFilterModel.getInstance().isValidToDate()) {
                appendCommaSpace(filtersBuilder);
                filtersBuilder.append(getStr(R.string.lab_date_label) + Constants.COLON);
                if (RadiologyFilterModel.getInstance().isValidFromDate())
                    filtersBuilder.append(RadiologyFilterModel.getInstance().fromDate);
                filtersBuilder.append(" - ");
                if (RadiologyFilterModel.getInstance().isValidToDate())
                    filtersBuilder.append(RadiologyFilterModel.getInstance().toDate);
            }
            if (RadiologyFilterModel.getInstance().orderNo != null && TextUtils.isTextValid(RadiologyFilterModel.getInstance().orderNo)) {
                appendCommaSpace(filtersBuilder);
                filtersBuilder.append(getStr(R.string.lab_order_number_label) + Constants.COLON);
                filtersBuilder.append(RadiologyFilterModel.getInstance().orderNo);
            }
            if (RadiologyFilterModel.getInstance().isValidPractice()) {
                appendCommaSpace(filtersBuilder);
                filtersBuilder.append(getStr(R.string.radiology_label_practice_name) + Constants.COLON);
                filtersBuilder.append(RadiologyFilterModel.getInstance().radiologyPractice.name);
            }
            if (RadiologyFilterModel.getInstance().isValidStatus()) {
                appendCommaSpace(filtersBuilder);
                filtersBuilder.append(getStr(R.string.lab_status_label) + Constants.COLON);
                filtersBuilder.append(RadiologyFilterModel.getInstance().status.value);
            }

            if (RadiologyFilterModel.getInstance().isValidAssignToProvider()) {
                appendCommaSpace(filtersBuilder);
                filtersBuilder.append(getStr(R.string.lab_assign_to_label) + Constants.COLON);
                filtersBuilder.append(RadiologyFilterModel.getInstance().assignTo.name);
            }
            if (RadiologyFilterModel.getInstance().isValidTest()) {
                appendCommaSpace(filtersBuilder);
                filtersBuilder.append(getStr(R.string.radiology_label_test) + Constants.COLON);
                filtersBuilder.append(RadiologyFilterModel.getInstance().test.description);
            }
            // Each part after the first is prefixed with ", ", so a summary that starts without a
            // provider begins with that prefix and it is removed here. For example ", Location: X"
            // becomes "Location: X".
            String searchText = filtersBuilder.toString();
            if (searchText.startsWith((Constants.COMMA + " "))) {
                searchText = searchText.replaceFirst(Constants.COMMA + " ", "");
            }
            mAQuery.id(R.id.tv_case_search).getView().setVisibility(View.VISIBLE);
            mAQuery.id(R.id.tv_case_search).getTextView().setText(searchText);
        } else {
            if (!RadiologyFilterModel.getInstanceResults().isFiltering)
                return;

            StringBuilder filtersBuilder = new StringBuilder();
            if (RadiologyFilterModel.getInstanceResults().orderingProvider != null && RadiologyFilterModel.getInstanceResults().isValidOrderingProvider()) {
                filtersBuilder.append(getStr(R.string.lab_provider_name_label) + Constants.COLON + RadiologyFilterModel.getInstanceResults().orderingProvider.name);
            }
            if (RadiologyFilterModel.getInstanceResults().isValidLocation()) {
                appendCommaSpace(filtersBuilder);
                filtersBuilder.append(getStr(R.string.radiology_label_location) + Constants.COLON);
                filtersBuilder.append(RadiologyFilterModel.getInstanceResults().location.name);
            }
            if (RadiologyFilterModel.getInstanceResults().isValidFromDate() || RadiologyFilterModel.getInstanceResults().isValidToDate()) {
                appendCommaSpace(filtersBuilder);
                filtersBuilder.append(getStr(R.string.lab_date_label) + Constants.COLON);
                if (RadiologyFilterModel.getInstanceResults().isValidFromDate())
                    filtersBuilder.append(RadiologyFilterModel.getInstanceResults().fromDate);
                filtersBuilder.append(" - ");
                if (RadiologyFilterModel.getInstanceResults().isValidToDate())
                    filtersBuilder.append(RadiologyFilterModel.getInstanceResults().toDate);
            }
            if (RadiologyFilterModel.getInstanceResults().orderNo != null && TextUtils.isTextValid(RadiologyFilterModel.getInstanceResults().orderNo)) {
                appendCommaSpace(filtersBuilder);
                filtersBuilder.append(getStr(R.string.lab_order_number_label) + Constants.COLON);
                filtersBuilder.append(RadiologyFilterModel.getInstanceResults().orderNo);
            }
            if (RadiologyFilterModel.getInstanceResults().isValidPractice()) {
                appendCommaSpace(filtersBuilder);
                filtersBuilder.append(getStr(R.string.radiology_label_practice_name) + Constants.COLON);
                filtersBuilder.append(RadiologyFilterModel.getInstanceResults().radiologyPractice.name);
            }
            if (RadiologyFilterModel.getInstanceResults().isValidStatus()) {
                appendCommaSpace(filtersBuilder);
                filtersBuilder.append(getStr(R.string.lab_status_label) + Constants.COLON);
                filtersBuilder.append(RadiologyFilterModel.getInstanceResults().status.value);
            }

            if (RadiologyFilterModel.getInstanceResults().isValidAssignToProvider()) {
                appendCommaSpace(filtersBuilder);
                filtersBuilder.append(getStr(R.string.lab_assign_to_label) + Constants.COLON);
                filtersBuilder.append(RadiologyFilterModel.getInstanceResults().assignTo.name);
            }
            if (RadiologyFilterModel.getInstanceResults().isValidTest()) {
                appendCommaSpace(filtersBuilder);
                filtersBuilder.append(getStr(R.string.radiology_label_test) + Constants.COLON);
                filtersBuilder.append(RadiologyFilterModel.getInstanceResults().test.description);
            }
            String searchText = filtersBuilder.toString();
            if (searchText.startsWith((Constants.COMMA + " "))) {
                searchText = searchText.replaceFirst(Constants.COMMA + " ", "");
            }
            mAQuery.id(R.id.tv_case_search).getView().setVisibility(View.VISIBLE);
            mAQuery.id(R.id.tv_case_search).getTextView().setText(searchText);
        }

        // The cross clears the matching filter model and the summary, reloads with a progress
        // dialog and then hides itself.
        mAQuery.id(R.id.img_Cross).getView().setVisibility(View.VISIBLE);
        mAQuery.id(R.id.img_Cross).getView().setOnClickListener(v -> {
            if (!isResults)
                RadiologyFilterModel.getInstance().onClearData();
            else
                RadiologyFilterModel.getInstanceResults().onClearData();
            mAQuery.id(R.id.tv_case_search).getTextView().setText("");
            if (isResults)
                getRadiologyAPI(true, RadiologyFilterModel.getInstanceResults().isFiltering);
            else
                getRadiologyAPI(true, RadiologyFilterModel.getInstance().isFiltering);
            v.setVisibility(View.GONE);
        });
    }

    /**
     * Separator used between filter parts in the search summary.
     */
    private void appendCommaSpace(StringBuilder filtersBuilder) {
        filtersBuilder.append(Constants.COMMA).append(" ");
    }
}
