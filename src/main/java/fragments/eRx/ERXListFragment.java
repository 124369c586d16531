/*
 * Shows a patient's medications as a sectioned list (Pending, Active, Inactive, Favorites, plus
 * refused items) built from the shared ERXMedicationModel singleton, or, when opened from the TCM
 * flow, from the discharge-info medications. loadMedicationList first repaints whatever the model
 * already holds, then performAsyncThread fetches fresh data on a background thread. updateMedList
 * posts back to the UI thread, sorts the model and rebuilds through setERXGridAdapter, which fills
 * mErxSectionsList, and setErxListAdapter, which wires a new adapter to it. Two broadcast
 * receivers, registered in onStart, reload the list when refill or cancel-response updates name
 * this patient. While the bulk-order button is visible, both the fetch and the adapter rebuild are
 * skipped.
 */
package fragments.eRx;

import activities.BaseActivity;
import activities.DocToMeApplication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;
import com.google.gson.JsonObject;
import com.melnykov.fab.FloatingActionButton;

import communication.util.NonUiThread;

import fragments.ACL.GlobalACLModel;
import fragments.BaseFragment;
import fragments.CCM.goal.CCMInterventionGoalsFragment;
import fragments.TCM.TCMUtil;
import fragments.TCM.models.DischargeInfoModel;
import fragments.TCM.services.TCMService;
import fragments.eRx.adapters.ERXListAdapter;
import fragments.eRx.models.ERXMedication;
import fragments.eRx.models.ERXMedicationModel;
import fragments.eRx.models.ErxFavouriteListModel;
import fragments.eRx.models.InteractionDirectModel;
import fragments.eRx.models.MedicationInteraction;
import fragments.encounter.listeners.OnLoadSettingListener;

import interfaces.OnDoneListener;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.Constants;
import util.utilities.ERXUtils;
import util.utilities.GsonUtil;
import util.utilities.Logger;
import util.utilities.PagerUtil.PagerPageChangeListener;
import util.utilities.PatientUtil;
import util.utilities.ReceiverUtil;
import util.utilities.RefusalsUtil.RefusalsUtil;
import util.utilities.RefusalsUtil.models.RefusalDataModel;
import util.utilities.SortUtil;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.enumUtil.InteractSourceEnum;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceResponseAsStringListener;
import util.utilities.volley.ServiceUtil;

/**
 * @Description Fragment to display Medication and Pharmacy list
 */
public class ERXListFragment extends BaseFragment implements PagerPageChangeListener {
    /**
     * Panel shown in place of the list when the patient has no pharmacy; setERXGridAdapter hides
     * it on every rebuild.
     */
    private LinearLayout llPharmacyPanel;
    private FloatingActionButton mAddMedBtn;
    private RecyclerView mERXListView;
    private TextView mAlertBadgeTv;
    private ERXListAdapter mErxListAdapter;
    /**
     * Flat list of section headers and rows that the adapter reads directly; it is cleared and
     * refilled on each rebuild, and the sort dialog reorders it in place, so it must stay the same
     * instance.
     */
    private final ArrayList<Object> mErxSectionsList = new ArrayList<>();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TCMService mTCMService;
    /**
     * Set when a row opens the care-plan goals screen, so the next onResume skips the cached
     * repaint and only fetches; onResume clears it again.
     */
    private boolean isLinkingGoal = false;
    /**
     * Read from the arguments in onCreate; it picks the TCM path or the server path, decides
     * whether refresh shows progress, and is passed to every adapter and dialog.
     */
    private String mNavigationDirection = "";
    private AQuery mAQuery;
    /**
     * Filter criteria kept for the fragment's lifetime and handed by reference to SortUtil's
     * filter UI and to every section filter, so each rebuild applies the same filters.
     */
    private final JsonObject mFilters = new JsonObject();

    /**
     * Reloads silently only while RxChReqListFragment is the top fragment, the action matches, and
     * this patient's pid matches the pid list in the "refill_pids" extra.
     */
    private final BroadcastReceiver mRefillReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // Reload the list when the refill list of this patient is updated
            if (isFragOnTop(RxChReqListFragment.class.getName())
                    && intent != null && intent.getAction() != null
                    && intent.getAction().equalsIgnoreCase("REFILL_LIST_UPDATE_ACTION")
                    && TextUtils.areSimpleAndCommaSepStrEqual(getPatPid(), intent.getStringExtra("refill_pids"))) {
                loadMedicationList(false);
            }
        }
    };

    /**
     * Same rule as the refill receiver, keyed on the cancel-response action and the
     * "cancel_response_pids" extra.
     */
    private final BroadcastReceiver mCanResReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // Reload the list when the cancel response list of this patient is updated
            if (isFragOnTop(RxChReqListFragment.class.getName())
                    && intent != null && intent.getAction() != null
                    && intent.getAction().equalsIgnoreCase("CANCEL_RESPONSE_LIST_UPDATE_ACTION")
                    && TextUtils.areSimpleAndCommaSepStrEqual(getPatPid(), intent.getStringExtra("cancel_response_pids"))) {
                loadMedicationList(false);
            }
        }
    };

    /**
     * Called by the filter UI when criteria change; the rebuild is delayed 300 ms on the UI
     * handler rather than run immediately.
     */
    private final OnDoneListener mFilterListener = () -> {
        // rebuild the list with the current filters
        mUiHandler.postDelayed(ERXListFragment.this::setERXGridAdapter, 300);
    };

    /**
     * This fragment gets added multiple times with different instances of same object
     * To prevent, the overriding or conflicting of instances, store necessary information in argument
     * and extract in onCreate() to get instance of object
     *
     * @return fragment object
     */
    public static ERXListFragment newInstance(String navigationDirection) {
        // The direction goes into the arguments bundle under "direction_key" so it survives
        // fragment recreation; onCreate reads it back only when the arguments are valid.
        ERXListFragment fragment = new ERXListFragment();
        Bundle args = new Bundle();
        args.putString("direction_key", navigationDirection);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The TCM service is only used by getTcmAssociationsData and is released in onDestroyView.
        mTCMService = new TCMService(getAct());
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        if (isValidArgs()) {
            mNavigationDirection = getArgStr("direction_key");
        }
        // Runs once per fragment creation for the current patient's pid, before any view exists.
        ERXUtils.getInstance().checkDoseSpotAvailability(getAct(), getPatPid());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_erx_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        // The parse-attention text starts hidden.
        goneView(mAQuery, R.id.parseAttentionTv);

        ERXUtils.loadPatPharmacy(getAct(), getPatPid());
        mAQuery.id(R.id.btn_bulk_order).clicked(v -> {
        });

        mSelectedPatient = AppData.getInstance().getSelectedPatient();

        // The add button starts hidden; showAddBtn reveals it only when ERXUtils grants the add
        // permission.
        mAddMedBtn = (FloatingActionButton) mAQuery.id(R.id.addFloatingBtn).gone().getView();
        mERXListView = RecyclerViewUtil.getRVHeightMatchFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);
        // The pharmacy panel and the filter view start hidden, and the empty-list text is set to
        // NONE so no message shows before data arrives.
        llPharmacyPanel = (LinearLayout) mAQuery.id(R.id.llPharmacyPanel).gone().getView();
        mAQuery.id(R.id.filter_View).gone();
        Util.setListViewEmptyViewText(mAQuery, NONE);

        final TextView alertTV = getTV(mAQuery, R.id.tv_allergy_alert);
        if (alertTV != null) {
            alertTV.setOnClickListener(v -> {
                // Three outcomes: no allergy interactions gives a toast, no view permission gives
                // a different toast, otherwise the interaction list opens with the ERX source.
                if (ListUtil.isValidArrayList(getMedInstance().response.data.allergyInteractions)) {
                    if (GlobalACLModel.getInstance().isInteractionView()) {
                        InteractionDirectModel interactionModel = InteractionDirectModel.getInstance(null, getMedInstance().response.data.allergyInteractions,
                                null, "allergy key", NONE, NONE, NONE, NONE, NONE);
                        interactionModel.setSourceEnum(InteractSourceEnum.ERX);
                        BaseActivity.replaceFragmentByTag(getAct(), InteractionAlertsListFragment.newInstance(mNavigationDirection, interactionModel));
                    } else {
                        showToast("You don't have permissions to view allergy interactions");
                    }
                } else {
                    showToast("No interactions for Allergies");
                }
            });
        }

        /**
         * The visibility was set to gone at overall level, so to tally with that flow
         * Below conditions are implemented
         */
        if (SortUtil.getInstance().isValidFilters(mFilters)) {
            // Redraws the filter UI when mFilters already holds criteria, for example when the
            // view is recreated on the same fragment instance.
            SortUtil.getInstance().showFilters(getAct(), mAQuery, mERXListView, mFilters, mFilterListener);
        }
        mAlertBadgeTv = getTV(mAQuery, R.id.tv_alert_badge);
        // The list stays hidden until setErxListAdapter has a non-empty section list to show.
        goneViews(mERXListView);

        showAddBtn();

        // In the TCM flow a pharmacy is required, and the six saved search fields are reset so the
        // drug search opens blank; outside TCM an options dialog opens, seeded with a cloned copy
        // of the active medications.
        mAddMedBtn.setOnClickListener(v -> {
            if (TCMUtil.isFromTCM(mNavigationDirection)) {
                if (ERXUtils.checkPharmacyAdded()) {
                    DocToMeApplication.prefs.setSearchedERX(NONE);
                    DocToMeApplication.prefs.setSearchDrugCode(NONE);
                    DocToMeApplication.prefs.setSearchedERXStrength(NONE);
                    DocToMeApplication.prefs.setSearchedERXDesc(NONE);
                    DocToMeApplication.prefs.setSearchedERXBrand(NONE);
                    DocToMeApplication.prefs.setSearchedERXForm(NONE);
                    MedUtil.invokeSearchMed(getAct(), mNavigationDirection, mSelectedPatient, 0);
                } else {
                    showToast("This patient does not have any selected Pharmacy. Please add pharmacy first.");
                }
            } else {
                MedUtil.showMedicationOptionsDialog(getAct(), mNavigationDirection, mSelectedPatient, getActMedList());
            }
        });

        // Adding a pharmacy is hidden for inactive patients.
        mAQuery.id(R.id.btnAddPharmacy).visibility(isPatNotActive() ? View.GONE : View.VISIBLE);
        mAQuery.id(R.id.btnAddPharmacy).clicked(nullView -> MedUtil.invokeSearchPharmacy(getAct(), mNavigationDirection, null, NONE));

        // A medication left pending in AppData (isAddERX flag set and erxMedication present) opens
        // the medication screen straight away when the view is created.
        if (AppData.getInstance().isAddERX && AppData.getInstance().erxMedication != null) {
            MedUtil.invokeErxMed(null, getAct(), mNavigationDirection, 0, NONE,
                    AppData.getInstance().erxMedication, NONE, NONE, "", "", "", NONE,
                    NONE, NONE, NONE, "", false, null, false, false);
        }

        // Registered here and removed in onDestroyView; the callback only sets
        // ERXUtils.sErxPagerStarted.
        ERXPagerFragment.setPagerPageChangeListener(this);
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.erxListSwipeView);
        // Pull-to-refresh never reloads in TCM and only stops the spinner; it reloads without the
        // progress flag when a pharmacy is added or the direction is patient pager or provider
        // note review; otherwise it just ends the refresh.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> {
            if (TCMUtil.isFromTCM(mNavigationDirection)) {
                mSwipeRefreshLayout.setRefreshing(false);
            } else if (ERXUtils.checkPharmacyAdded() || PatientUtil.isDirectionPatientPager(mNavigationDirection)
                    || CCMUtils.isFromProviderNoteReview(mNavigationDirection)) {
                loadMedicationList(false);
            } else {
                RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
            }
        });
        RefreshLayoutUtil.setRefreshScrollListener(mERXListView, mSwipeRefreshLayout);

        // Prepares the shared error layout for this view.
        MedUtil.setErrorLayout(mAQuery);
    }

    /**
     * Load Medication list from server
     *
     * @param showProgress TRUE / FALSE for loading progress
     */
    private void loadMedicationList(boolean showProgress) {
        // With cached model data, an existing adapter is only notified, while a missing adapter
        // triggers a full build; in both cases the server fetch still follows. TCM ignores
        // showProgress and loads discharge associations instead.
        if (!TCMUtil.isFromTCM(mNavigationDirection)) {
            if (getMedInstance().isValidData() && mErxListAdapter != null) {
                mErxListAdapter.notifyAllSectionsDataSetChanged();
            } else if (getMedInstance().isValidData()) {
                setERXGridAdapter();
            }
            performAsyncThread(showProgress);
        } else {
            getTcmAssociationsData();
        }
    }

    /**
     * @param shouldShowLoading should show progress
     */
    private void performAsyncThread(boolean shouldShowLoading) {
        // Nothing is fetched while a bulk order is shown, so the selection behind it is not
        // rebuilt away.
        if (isBulkInProgress()) {
            return;
        }

        if (!TCMUtil.isFromTCM(mNavigationDirection)) {
            // Refusals and favourites load independently and each calls setERXGridAdapter on
            // completion, so one refresh can rebuild the list up to three times, once per
            // response.
            loadRefusalMed();
        }


        ERXUtils.getInstance().loadFavMedList(getAct(), false, o -> setERXGridAdapter());
        if (shouldShowLoading && mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(true);
        }

        // The background thread is named "Completed" and is quit from the success callback once
        // the response is stored.
        final NonUiThread nonUiThread = new NonUiThread("Completed");

        final Runnable runnable = () -> {
            try {
                // The format fills an empty first placeholder, then the patient pid and user
                // token; include_all_tabs_data=1 is appended before BaseService adds the time-zone
                // offset.
                String apiUrl = String.format(Urls.getERXMedicationList(), "", getPatPid(), AppData.getUserToken());
                apiUrl = BaseService.getTimeZoneOffSet(apiUrl + "&include_all_tabs_data=1");
                ServiceUtil.getInstance().callServiceAsString(apiUrl, "Medication",
                        new ServiceResponseAsStringListener() {
                            @Override
                            public void setSuccessResult(String response) {
                                try {
                                    // A parse failure is only logged: the model keeps its previous
                                    // data and updateMedList still redraws it.
                                    ERXMedicationModel model = GsonUtil.getGson().fromJson(response, ERXMedicationModel.class);
                                    if (model != null) {
                                        getMedInstance().setList(model);
                                    }
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                                NonUiThread.quitThread(nonUiThread);
                                updateMedList();
                            }

                            @Override
                            public void setErrorResult(String response) {
                                // On error the cached model is redrawn, so the list shows the last
                                // known data.
                                updateMedList();
                            }
                        });
            } catch (Exception e) {
                Logger.logException(e);
            }
        };
        NonUiThread.startThread(getAct(), nonUiThread, runnable);
    }

    private void updateMedList() {
        // Posted to the UI handler because the service callback may arrive off the main thread;
        // sorting runs before the rebuild so every section follows the chosen order.
        mUiHandler.post(() -> {
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            SortUtil.getInstance().setMedicationSorting(getMedInstance());
            // A valid response code with valid data gives a full section rebuild; otherwise only
            // the allergy banner refreshes and the adapter is rebuilt from the current section
            // list, which shows the empty-state text when that list is empty.
            if (ServiceUtil.isValidCode(getMedInstance().response.code) && getMedInstance().isValidData()) {
                setERXGridAdapter();
            } else {
                updateAllergyInteraction();
                setErxListAdapter();
            }
            RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
        });
    }


    /**
     * Load all refusal data for module & pid
     */
    private void loadRefusalMed() {
        // Refusals are requested for the "medication" module; completion rebuilds the list so
        // refused rows join the sections.
        RefusalsUtil.getInstance().loadRefusalList(getAct(), getPatPid(), "medication",
                NONE, this::setERXGridAdapter);
    }

    private void getTcmAssociationsData() {
        // The callback target is named by string, so the method name tcmAssociationCallback must
        // stay in step with it.
        mTCMService.getTcmById(TCMUtil.TCM_ID, "medications", new CallBack(this,
                "tcmAssociationCallback"), true);
    }

    /**
     * Copies the TCM response into DischargeInfoModel and, when valid, writes its medications into
     * the shared ERXMedicationModel, so any other reader of that singleton sees the discharge
     * list.
     */
    public void tcmAssociationCallback(Object caller, Object obj) {
        DischargeInfoModel.getInstance().setList((DischargeInfoModel) obj);
        if (ServiceUtil.isValidCode(DischargeInfoModel.getInstance().response.code) &&
                DischargeInfoModel.getInstance().isValidInfoData()) {
            if (DischargeInfoModel.getInstance().response.dischargeInfo.
                    medications != null) {
                getMedInstance().response.data = DischargeInfoModel.getInstance().response.dischargeInfo.medications;
                if (getMedInstance().isValidData()) {
                    setERXGridAdapter();
                } else {
                    // Valid discharge info with no usable medications leaves the list as it was
                    // and only sets the empty text.
                    Util.setListViewEmptyViewText(mAQuery, "No Medication associated yet");
                }
            } else {
                mERXListView.setVisibility(View.GONE);
                Util.setListViewEmptyViewText(mAQuery, "No Medication associated yet");
            }
            // Reached only when the discharge response is valid.
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cached data and no pending goal link gives a repaint plus fetch; TCM reloads
        // associations; otherwise the fetch runs with progress, except from the patient pager.
        if (getMedInstance().isValidData() && !isLinkingGoal) {
            loadMedicationList(false);
        } else if (TCMUtil.isFromTCM(mNavigationDirection)) {
            getTcmAssociationsData();
        } else {
            isLinkingGoal = false;
            // No loading progress when opened from the patient pager
            performAsyncThread(!ERXUtils.isFromPatPager(mNavigationDirection));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (TCMUtil.isFromTCM(mNavigationDirection)) {
            setTitleBarBelowText("Medications");
        }
        // Receivers are registered on every start and unregistered in onDestroyView.
        ReceiverUtil.registerReceiver(getAct(), mRefillReceiver, "REFILL_LIST_UPDATE_ACTION");
        ReceiverUtil.registerReceiver(getAct(), mCanResReceiver, "CANCEL_RESPONSE_LIST_UPDATE_ACTION");
    }

    // Provides filter across the list
    private void showFilterView() {
        showView(mAQuery, R.id.filter_View);
        SortUtil.getInstance().showFilters(getAct(), mAQuery, mERXListView, mFilters, mFilterListener);
    }

    /**
     * Returns 0 when there are no valid pending interactions; the count is shown in the Pending
     * section header.
     */
    private int getPendingCount() {
        return getMedInstance().isValidPendingInteractions() ? getMedInstance().response.data.interactions.pendingAlerts.size() : 0;
    }

    /**
     * Same rule for the active interactions, shown in the Active section header.
     */
    private int getActiveCount() {
        return getMedInstance().isValidActiveInteractions() ? getMedInstance().response.data.interactions.activeAlerts.size() : 0;
    }

    /**
     * Set the adapter for medication list.
     */
    private void setERXGridAdapter() {
        // All three views must exist, so a late callback after onDestroyView does nothing.
        if (mERXListView != null && mAQuery != null && llPharmacyPanel != null) {
            updateAllergyInteraction();
                mERXListView.setVisibility(View.VISIBLE);
                llPharmacyPanel.setVisibility(View.GONE);
                mErxSectionsList.clear();
                // Sections are added in a fixed order: Pending, Active, Inactive, Favorites. The
                // first three each need an ACL view permission and valid model data, while
                // Favorites is added whenever the model data is valid. Each list is cloned first
                // so filtering and sorting leave the model untouched; only Pending and Active
                // carry an interaction count.
                if (getMedInstance().isDataValid()) {
                    if (GlobalACLModel.getInstance().isErxPendingView() && getMedInstance().isValidPendingMed()) {
                        SortUtil.getInstance().filterMedicationsAndSortByFilter(ERXUtils.getSectionData("Pending", ERXUtils.getClonedMed(
                                getMedInstance().response.data.pendingMedication), getPendingCount(), false), mFilters, mErxSectionsList);
                    }
                    if (GlobalACLModel.getInstance().isErxActiveView() && getMedInstance().isValidApproveMed()) {
                        SortUtil.getInstance().filterMedicationsAndSortByFilter(ERXUtils.getSectionData("Active", ERXUtils.getClonedMed(
                                getMedInstance().response.data.approvedMedication), getActiveCount(), false), mFilters, mErxSectionsList);
                    }
                    if (GlobalACLModel.getInstance().isErxInActiveView() && getMedInstance().isValidInActiveMed()) {
                        SortUtil.getInstance().filterMedicationsAndSortByFilter(ERXUtils.getSectionData("Inactive", ERXUtils.getClonedMed(
                                getMedInstance().response.data.inactiveMedication), 0, false), mFilters, mErxSectionsList);
                    }
                    SortUtil.getInstance().filterMedicationsAndSortByFilter(ERXUtils.getSectionData("Favorites", ERXUtils.getClonedMed(
                            ErxFavouriteListModel.getInstance().getDataList()), 0, false), mFilters, mErxSectionsList);
                    // The filter bar appears only after a valid data set has been sectioned.
                    showFilterView();
                }
                // Refused items are appended even when the model data is invalid, so a list with
                // only refusals still renders.
                RefusalsUtil.getInstance().addRefusalMed(mErxSectionsList);
                setErxListAdapter();
        }
    }

    /**
     * Shows the allergy row only when the model has allergy interactions, and the badge then shows
     * their count.
     */
    private void updateAllergyInteraction() {
        if (getMedInstance().isDataValid() && mAQuery != null) {
            mAQuery.id(R.id.ll_allergies_inter).visibility(isAllergyAlertValid() ? View.VISIBLE : View.GONE);
            if (mAlertBadgeTv != null && isAllergyAlertValid()) {
                mAlertBadgeTv.setText(NONE + getMedInstance().response.data.allergyInteractions.size());
                mAlertBadgeTv.setVisibility(View.VISIBLE);
            }
        }
    }

    private boolean isAllergyAlertValid() {
        return ListUtil.isValidList(getMedInstance().response.data.allergyInteractions);
    }

    /**
     * Every call builds a new adapter over the shared section list and re-attaches all listeners.
     * The work is posted to the UI thread and aborts if the fragment has lost its activity by
     * then. Any pending bulk selection is hidden first.
     */
    private void setErxListAdapter() {
        if (isBulkInProgress()) {
            return;
        }
        clearBulkSelection();
        mUiHandler.post(() -> {
            if (getAct() == null) {
                return;
            }
            try {
                if (ListUtil.isValidList(mErxSectionsList)) {
                    showViews(mERXListView);
                    mErxListAdapter = new ERXListAdapter(mNavigationDirection, getAct(), mErxSectionsList);
                    RecyclerViewUtil.setStickySetting(mERXListView, true);
                    mERXListView.setAdapter(mErxListAdapter);
                    mErxListAdapter.setOnAlertListener(alertOption -> {
                        // Alert option 0 opens pending interactions, any other value opens active
                        // ones (see getInteractionsList).
                        final ArrayList<MedicationInteraction> interactionsList = getInteractionsList(alertOption);
                        if (ListUtil.isValidList(interactionsList)) {
                            MedUtil.invokeMedInteraction(mNavigationDirection, getAct(), InteractSourceEnum.ERX, interactionsList,
                                    MedUtil.getTypeKey(alertOption));
                        } else {
                            showToast("No interactions for the Medicine");
                        }
                    });
                    mErxListAdapter.setOnInteractionListener(medication -> {
                        if (isPatActive()) {
                            // Marks the goal link so the onResume after returning from the goals
                            // screen skips the cached repaint.
                            isLinkingGoal = true;
                            pushScreen(CCMInterventionGoalsFragment.newInstance(medication.goalData,
                                    CCMUtils.getRespectiveInterventionModel(medication.id, CCMUtils.MEDICATION.toLowerCase()),
                                    CCMUtils.DIRECTION_CARE_PLAN));
                        }
                    });
                    ERXUtils.setMedEduDirection(getAct(), mErxListAdapter);
                    mErxListAdapter.setOnLongClickListener((obj, sectionName) -> {
                        // Rows in the "Refused" section are RefusalDataModel and all other rows
                        // are ERXMedication, so the cast depends on the section name reported by
                        // the adapter.
                        if (sectionName.equalsIgnoreCase("Refused")) {
                            RefusalDataModel refusalModel = (RefusalDataModel) obj;
                            RefusalsUtil.showRefusedDialog(getAct(), mSelectedPatient, refusalModel, this::loadRefusalMed);
                        } else {
                            ERXMedication model = (ERXMedication) obj;
                            // The section dialogs open only for active patients; a long press on
                            // an inactive patient's row does nothing.
                            if (isPatActive()) {
                                if (sectionName.equalsIgnoreCase("Favorites")) {
                                    ERXUtils.showFavMedDialog(getAct(), model, mNavigationDirection, () -> loadMedicationList(true));
                                } else if (sectionName.equalsIgnoreCase("Pending")) {
                                    MedUtil.showPendingDialog(getAct(), InteractSourceEnum.ERX, mSelectedPatient, model, mNavigationDirection, sectionName,
                                            mRemoveMedListener);
                                } else if (sectionName.equalsIgnoreCase("Active")) {
                                    MedUtil.showApprovedDialog(getAct(), this, mSelectedPatient,
                                            model, mNavigationDirection, sectionName, mRemoveMedListener);
                                } else if (sectionName.equalsIgnoreCase("Inactive")) {
                                    ERXUtils.showInactiveDialog(getAct(), model, result -> {
                                        // A result of 1 reloads with progress; the general message
                                        // toast shows for every result.
                                        if (result == 1) {
                                            loadMedicationList(true);
                                        }
                                        showToast(Constants.getGeneralMsg());
                                    });
                                }
                            }
                        }
                    });

                    Util.setListViewEmptyViewText(mAQuery, NONE);
                    // Sorting reorders mErxSectionsList in place, so only a notify is needed
                    // afterwards, not a rebuild.
                    mErxListAdapter.setSortClickListener(sectionName -> {
                        if (sectionName instanceof String) {
                            SortUtil.getInstance().showMedicationSortingOptions(getAct(), (String) sectionName,
                                    () -> {
                                        mErxListAdapter.notifyDataSetChanged();
                                        clearBulkSelection();
                                    }, mErxSectionsList);
                        }
                    });
                } else {
                    // An empty section list keeps any old adapter and notifies it; the message
                    // differs between active filters and no medications at all.
                    if (mErxListAdapter != null) {
                        mErxListAdapter.notifyAllSectionsDataSetChanged();
                        clearBulkSelection();
                    }
                    Util.setListViewEmptyViewText(mAQuery, SortUtil.getInstance().isValidFilters(mFilters)
                            ? "No results found against your search!"
                            : "No medication found.\nPress plus(+) button to add new medication.");
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        });
    }

    /**
     * A bulk order counts as in progress while the bulk-order button is visible; any exception,
     * such as a null mAQuery after onDestroyView, is logged and treated as not in progress.
     */
    private boolean isBulkInProgress() {
        boolean isInProgress = false;
        try {
            View view = mAQuery.id(R.id.btn_bulk_order).getView();
            isInProgress = view != null && view.getVisibility() == View.VISIBLE;
        } catch (Exception e) {
            Logger.log(e.getMessage());
        }
        return isInProgress;
    }

    /**
     * Returns the model's own pending or active alert list, not a copy, or a new empty list when
     * the chosen list is not valid.
     */
    private ArrayList<MedicationInteraction> getInteractionsList(int AlertOption) {

        ArrayList<MedicationInteraction> interactionsList = new ArrayList<>();

        if (AlertOption == 0) {
            if (getMedInstance().isValidPendingInteractions()) {
                interactionsList = getMedInstance().response.data.interactions.pendingAlerts;
            }
        } else {
            if (getMedInstance().isValidActiveInteractions()) {
                interactionsList = getMedInstance().response.data.interactions.activeAlerts;
            }
        }
        return interactionsList;
    }

    /**
     * Passed to the pending and approved dialogs so that removing a medication reloads the list
     * with progress.
     */
    private final OnLoadSettingListener mRemoveMedListener = () ->
            // Reload the medication list
            loadMedicationList(true);

    /**
     * Get the medication model instance.
     *
     * @return medication model
     */
    private ERXMedicationModel getMedInstance() {
        return ERXMedicationModel.getInstance();
    }

    /**
     * Get active medication list details.
     *
     * @return approved medication list
     */
    private ArrayList<ERXMedication> getActMedList() {
        // Returns a clone so the options dialog cannot change the model's approved list; with no
        // valid approved data it returns an empty list.
        return getMedInstance().isValidApproveMed() ? ERXUtils.getClonedMed(getMedInstance().response.data.approvedMedication)
                : new ArrayList<>();
    }

    /**
     * Toggle the view if Pharmacy is added or not
     *
     * @param pharmacyExist - TRUE/FALSE for pharmacy exist or not.
     */
    private void togglePharmacyView(boolean pharmacyExist) {
        // With a pharmacy, reloads with progress and shows the list, plus the add button for
        // active patients; without one, hides the list and button and shows the pharmacy panel.
        if (pharmacyExist) {
            loadMedicationList(true);
            mERXListView.setVisibility(View.VISIBLE);
            llPharmacyPanel.setVisibility(View.GONE);
            if (PatientUtil.getInstance().isPatientActive()) {
                mAQuery.id(R.id.addFloatingBtn).visible();
            }
        } else {
            mAQuery.id(R.id.addFloatingBtn).invisible();
            llPharmacyPanel.setVisibility(View.VISIBLE);
            mERXListView.setVisibility(View.GONE);
            Util.setListViewEmptyViewText(mAQuery, NONE);
        }
    }

    /**
     * Interface implementation to check the fragment visited.
     *
     * @param frag - Fragment instance
     */
    @Override
    public void onPageSelected(Fragment frag) {
        // Any page selection sets the shared pager-started flag; the fragment argument is ignored.
        ERXUtils.sErxPagerStarted = true;
    }

    // Show the add medication button when the user has permission to add
    private void showAddBtn() {
        // The button was hidden in onViewCreated, so without add permission it stays hidden.
        if (ERXUtils.getAddERXPermission()) {
            showViews(mAddMedBtn);
        }
    }

    @Override
    public void onDestroyView() {

        // All cleanup runs inside one try, and super.onDestroyView is still called if a step
        // throws.
        try {
            mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
            ReceiverUtil.unregisterReceiver(getAct(), mRefillReceiver);
            ReceiverUtil.unregisterReceiver(getAct(), mCanResReceiver);

            // Unregisters from the pager and drops the adapter and views so posted callbacks find
            // null guards instead of stale views.
            ERXPagerFragment.removePagerPageChangeListener(this);
            mErxSectionsList.clear();
            if (mERXListView != null) {
                mERXListView.setAdapter(null);
                mErxListAdapter = null;
                mERXListView = null;
            }

            llPharmacyPanel = null;
            mTCMService = null;
            mAddMedBtn.setOnClickListener(null);
            mAddMedBtn = null;
            mAlertBadgeTv = null;
            // ERXUtils's own view cleanup runs before mAQuery is cleared.
            ERXUtils.getInstance().onDestroyView();
            mAQuery = null;
        } catch (Exception ignored) {

        }
        super.onDestroyView();
    }

    private void clearBulkSelection() {
        // Hiding the bulk-order button is what ends the bulk-in-progress state checked by
        // isBulkInProgress.
        goneView(mAQuery, R.id.btn_bulk_order);
    }
}
