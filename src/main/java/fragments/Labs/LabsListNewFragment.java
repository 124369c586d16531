/*
 * Shows a paged list of one patient's lab orders (pending mode) or lab results (completed mode),
 * and changes its row actions, buttons and selection behavior according to the navigation
 * direction string passed in its arguments. onCreate reads the arguments. onViewCreated builds the
 * views and either loads the list at once or first fetches lab settings, with settingsCallBack
 * then starting the load. getLabsAPI requests one page at a time, and labsListCallBack merges each
 * page into the shared LabsListModel singleton before setLabsAdapter rebuilds the adapter over
 * that same list. Sign, acknowledge, unlink and delete requests all end in callbacks that reload
 * the list. Row selection lives in each LabOrder's checked flag and is mirrored into
 * EncOpenFormNew, followed by setTransferData(null).
 */
package fragments.Labs;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static util.utilities.Constants.COLON;
import static util.utilities.Constants.COMMA;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.ACL.GlobalACLModel;
import fragments.AWV.AWVUtil;
import fragments.AWV.utils.AWVSetupUtils;
import fragments.AWV.wizard.models.AWVStepperDataModel;
import fragments.BaseFragment;
import fragments.CCM.Interventions.models.OrderFileModel;
import fragments.CCM.PlanWizard.models.CCMStepperDataModel;
import fragments.CCM.PlanWizard.services.WizardService;
import fragments.CCM.goal.GoalUtil;
import fragments.CCM.goal.models.AddGoalDataModel;
import fragments.CCM.models.LinkTypeModel;
import fragments.CCM.shareData.models.PatAttachLabResultModelNEW;
import fragments.CCM.shareData.utils.ShDataUtilNEW;
import fragments.Documents.DocumentsUtil;
import fragments.TCM.TCMUtil;
import fragments.TCM.models.DischargeInfoModel;
import fragments.TCM.services.TCMService;
import fragments.encounter.EncounterUtil;
import fragments.encounter.providerNote.EncOpenFormNew;
import fragments.encounter.providerNote.models.NoteLab;
import fragments.encounter.providerNote.models.NoteLabResult;
import fragments.encounter.providerNote.models.ParseDataListModel;
import fragments.encounter.services.EncounterServicesUtil;
import fragments.encounter.utils.PNoteSelectAllUtil;
import fragments.womenWellness.WWellnessUtil;

import java.util.ArrayList;
import java.util.HashMap;

import models.CCMGoalsModel;
import models.GeneralModel;
import models.Labs.AddLabOrderDataModel;
import models.Labs.LabFilterModel;
import models.Labs.LabObservation;
import models.Labs.LabOrder;
import models.Labs.LabSettingsModel;
import models.Labs.LabsListModel;
import models.Labs.TestResultDataModel;

import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;
import services.LabService;

import util.irecyclerview.IRecyclerView;
import util.utilities.AppData;
import util.utilities.AppPrefs;
import util.utilities.CCMUtils;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.GlobalMenuUtil;
import util.utilities.Logger;
import util.utilities.PatientUtil;
import util.utilities.ScrollViewUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.LoadMoreListener;
import util.utilities.listAdapterUtil.OnCustomClickListener;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;
import util.utilities.progressDialog.ServiceProgressDialog;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

/**
 * Most branches depend on two inputs: isResult, which picks the completed or the pending
 * singletons, and mNavigationDirection, which picks the calling flow. The helpers on
 * EncounterUtil, TCMUtil, AWVUtil, ShDataUtilNEW, GlobalMenuUtil and WWellnessUtil decide which
 * flow applies.
 */
public class LabsListNewFragment extends BaseFragment {

    /**
     * Bundle key for the serialized LabFilterOptions given to newInstance.
     */
    public static final String LAB_FILTER_KEY = "keyLabFilter";
    private static final String LAB_STATUS_KEY = "LAB_STATUS_KEY";
    private static final String WIZARD_KEY = "FromWizardKey";
    public static final String CHECKED_KEY = "checked";
    private static final String GOAL_KEY = "goal_key";
    private static final String ATTACH = "Attach";
    private WizardService mWizardService;
    private LabService labService;

    /**
     * True for the completed-results list and false for pending orders. It picks the LabsListModel
     * and LabFilterModel instances, the file service used for printing, and the row icons.
     */
    private boolean isResult;
    /**
     * When true, calculateStatus always returns "pending", shouldShowProgress turns off the
     * progress dialog, and each successful load triggers the CCM stepper service.
     */
    private boolean mIsFromWizard;

    private CallBack mCallBack;
    private LabsListAdapter mLabsListAdapter;
    private IRecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * One-based page index for getLabOrders. Load-more increments it before each request. Refresh,
     * clearing filters and returning from a sub-screen reset it to 1. labsListCallBack clears the
     * stored list only when the page is 1, and appends for any other page.
     */
    private int page = 1;
    private LoadMoreListener loadMoreListener;
    /**
     * Set to true by the filter screen's done listener and to false by the close button. It gates
     * populateSearchFilters' summary and stops the filter screen from being opened again while
     * filters apply.
     */
    private boolean isFromFilters;
    private View mCloseBtn;
    /**
     * Direction string from the arguments, stored by Util.putDirKey and read back by getArgDirStr.
     * It stays NONE when the arguments are invalid.
     */
    private String mNavigationDirection = NONE;
    /**
     * Id of the order whose delete request was sent last. deleteOrderCallback passes it to the
     * provider-note preview update.
     */
    private String mDeletedId = NONE;
    /**
     * Built only on the provider-note path, and only when extracted lab results exist. It stays
     * null otherwise, so callers check it before notifying.
     */
    private RecyclerViewAdapter<NoteLabResult> mLabResultRvAdapter;
    /**
     * mSelectAllCheckbox toggles every order row in share-data mode. mCheckBoxAllLabR toggles the
     * extracted lab results from the provider note.
     */
    private CheckBox mSelectAllCheckbox, mCheckBoxAllLabR;
    private TextView mExtractedViewTitleTv, mExtractedDateTv,mExtractedStatusTv;
    private LinearLayout mLabExtractedLL;
    /**
     * Non-null when labs are being linked to a CCM goal. Rows then show checkboxes, action icons
     * are hidden, and the bottom bar offers only Done.
     */
    private CCMGoalsModel.CCMGoal mSelectedGoal;
    private TCMService mTCMService;
    /**
     * Kept on the fragment rather than the adapter, so it survives setLabsAdapter replacing the
     * adapter. setLabsAdapter sets it again in share-data mode.
     */
    private OnCustomClickListener mOnCheckChangeListener;

    /**
     * Packs every input into the argument Bundle so the fragment can be recreated. labFilter and
     * selectedGoal go through putSerializable, so both must be Serializable or null.
     */
    public static LabsListNewFragment newInstance(boolean isFromWizard, boolean isResult, LabFilterOptions labFilter, CCMGoalsModel.CCMGoal selectedGoal, String direction) {
        LabsListNewFragment fragment = new LabsListNewFragment();
        Bundle args = new Bundle();
        args.putSerializable(LAB_FILTER_KEY, labFilter);
        args.putBoolean(LAB_STATUS_KEY, isResult);
        args.putBoolean(WIZARD_KEY, isFromWizard);
        args.putSerializable(GOAL_KEY, selectedGoal);
        Util.putDirKey(args, direction);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The services are built here, before any view exists, because onViewCreated and the row
        // handlers call them. Each one needs the hosting activity from getAct().
        mWizardService = new WizardService(getAct());
        mTCMService = new TCMService(getAct());
        // The row binding reads mSelectedPatient.isActive directly, so the patient selected in
        // AppData must be set before this screen opens.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        labService = new LabService(getAct());
        // When the arguments are invalid, the fields keep their defaults: pending mode, not from a
        // wizard, no goal, and direction NONE.
        if (isValidArgs()) {
            isResult = getArgBool(LAB_STATUS_KEY);
            mIsFromWizard = getArgBool(WIZARD_KEY);
            mSelectedGoal = (CCMGoalsModel.CCMGoal) getSerialize(GOAL_KEY);
            mNavigationDirection = getArgDirStr();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_labslist_new, container, false);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a valid activity nothing is built or loaded, and the view stays as inflated.
        if (!isValidAct()) {
            return;
        }
        mAQuery = new AQuery(getAct(), view);
        // The generic bottom bar is always hidden. Goal and share-data modes use lab_bottom_btn
        // further down instead.
        mAQuery.id(R.id.llBottomButtons).gone();

        NestedScrollView lab_nestedScroll = ScrollViewUtil.getNScroll(mAQuery, R.id.lab_nestedScroll);
        lab_nestedScroll.setNestedScrollingEnabled(true);
        lab_nestedScroll.setSmoothScrollingEnabled(true);

        // The recycler is fetched together with its empty view. The empty text starts as NONE so
        // that no "no data" message shows before the first response arrives.
        mRecyclerView = (IRecyclerView) RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.pre_order_lab_rv);
        RecyclerViewUtil.setRecyclerSettingWithFooter(getAct(), mRecyclerView);
        Util.setRecyclerViewEmptyViewText(mAQuery, R.id.pre_order_lab_rv, NONE);


        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.labListSwipeView);
        // The adapter is built before the load-more listener and before any request. It therefore
        // shows whatever the LabsListModel singleton already holds from an earlier visit until the
        // new page arrives.
        setLabsAdapter();

        // Paging stops when canLoadData says there is no more to load, and in TCM mode, because
        // getTcmAssociationsData takes no page parameter. Otherwise the page is bumped and the
        // next page is requested without the progress dialog.
        loadMoreListener = new LoadMoreListener(mRecyclerView) {
            @Override
            public void onLoadMore() {
                if (!canLoadData() || TCMUtil.isFromTCM(mNavigationDirection)) {
                    stopLoading();
                    return;
                }
                startLoading();
                page += 1;
                loadLabListFromApi(false);
            }
        };


        // The no-divider settings are applied first, and the load-more settings then attach
        // loadMoreListener to the same recycler.
        RecyclerViewUtil.setRecyclerSettingNoDivider(getAct(), mRecyclerView);
        RecyclerViewUtil.setRecyclerSettingWithLoadMore(getAct(), mRecyclerView, loadMoreListener);

        EncounterUtil.handleSearchFilters(mAQuery, mNavigationDirection);

        TextView tv_case_search = mAQuery.id(R.id.tv_case_search).getTextView();
        mCloseBtn = mAQuery.id(R.id.img_Cross).getView();

        // Opens the filter screen only when no filter is active. Its done listener only resets the
        // page, sets isFromFilters and turns on isFiltering for the matching filter singleton. It
        // sends no request itself.
        tv_case_search.setOnClickListener(view1 -> {
            if (!isFromFilters) {
                LabOrderFilterFragment fragment = LabOrderFilterFragment.newInstance(!isResult, LabsUtil.KEY_LAB_TYPE_QUEST);
                fragment.setOnDoneListener(() -> {
                    isFromFilters = true;
                    page = 1;
                    if (!isResult) {
                        LabFilterModel.getInstance().isFiltering = true;
                    } else {
                        LabFilterModel.getInstanceResult().isFiltering = true;
                    }
                });
                pushScreen(fragment);
            }
        });

        // Clearing filters works the same way in both modes, but on the matching LabFilterModel
        // instance. It turns off isFiltering, wipes that instance's data, reloads page 1 (with
        // progress unless from a wizard) and redraws the summary, which now hides itself because
        // isFromFilters is false.
        mCloseBtn.setOnClickListener(view1 -> {
            page = 1;
            if (!isResult) {
                isFromFilters = false;
                loadMoreListener.startLoading();
                LabFilterModel.getInstance().isFiltering = false;
                LabFilterModel.onClearData();
                loadLabListFromApi(!mIsFromWizard);
                populateSearchFilters();
            } else {
                isFromFilters = false;
                loadMoreListener.startLoading();
                LabFilterModel.getInstanceResult().isFiltering = false;
                LabFilterModel.onClearDataResult();
                loadLabListFromApi(!mIsFromWizard);
                populateSearchFilters();
            }
        });

        // The LabFilterModel instances are static singletons, so a filter set on an earlier visit
        // can still be active here. In that case the close button starts visible.
        if (!isResult) {
            mCloseBtn.setVisibility(LabFilterModel.getInstance().isFiltering ? VISIBLE : GONE);
        } else {
            mCloseBtn.setVisibility(LabFilterModel.getInstanceResult().isFiltering ? VISIBLE : GONE);
        }

        mCheckBoxAllLabR = getCheckBox(mAQuery, R.id.check_all_lab_result);
        mCheckBoxAllLabR.setText("Select All");

        // Before the add-order screen opens, the shared add-order model and both filter models are
        // cleared, so stale input and filters do not carry over. Returning with data resets paging
        // through autoCheckAndReload.
        mAQuery.id(R.id.addFloatingBtn).clicked(v -> {
            AddLabOrderDataModel.getInstance().onClear();
            LabFilterModel.onClearData();
            LabFilterModel.onClearDataResult();
            AddLabOrderFragment fragment = AddLabOrderFragment.newInstance(isResult, mNavigationDirection, null, null, null, NONE, NONE);
            fragment.setDataPassListener(data -> autoCheckAndReload());
            pushScreen(fragment);
        });

        // The add button needs lab-add permission, an active patient, pending mode, and a
        // direction that is not lab linking. The AWV helper may then adjust it further for the AWV
        // wizard.
        if (GlobalACLModel.getInstance().isValidLabAdd() && isPatActive() && !isResult && !LabsUtil.isLinkingLabs(mNavigationDirection)) {
            showView(mAQuery, R.id.addFloatingBtn);
            AWVUtil.handleAddButtonForAWVWizard(mAQuery, mNavigationDirection);
        } else {
            goneView(mAQuery, R.id.addFloatingBtn);
        }

        // Lab settings are fetched once and kept in LabSettingsModel; setTests uses them to map
        // specimen keys to display values. When they are not cached yet, the list load is chained
        // through settingsCallBack.
        if (LabSettingsModel.getInstance().isValidResponse()) {
            loadLabListFromApi(shouldShowProgress());
        } else {
            labService.getLabSettings(getPatPid(), LabsUtil.getEncounterByDirection(mSelectedPatient, mNavigationDirection), new CallBack(this, "settingsCallBack"), shouldShowProgress());
        }

        // In TCM mode a pull only stops the spinner and load-more, and requests nothing. In every
        // other mode it reloads page 1 without the progress dialog, so the swipe spinner is the
        // only indicator.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> {
            if (TCMUtil.isFromTCM(mNavigationDirection)) {
                if (TCMUtil.isFromTCM(mNavigationDirection)) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    loadMoreListener.stopLoading();
                } else {
                    getTcmAssociationsData();
                }
            } else {
                mSwipeRefreshLayout.setRefreshing(true);
                if (!TCMUtil.isFromTCM(mNavigationDirection)) {
                    page = 1;
                    loadLabListFromApi(false);
                }
            }

        });
        RefreshLayoutUtil.setRefreshScrollListener(mRecyclerView, mSwipeRefreshLayout);

        // The left import button appears only on the pending list. calculateStatus also returns
        // "pending" for wizard flows. The button is also hidden for the global menu, goal linking,
        // TCM and provider note.
        if (!GlobalMenuUtil.isFromGlobalMenu(mNavigationDirection) && calculateStatus().equalsIgnoreCase("pending") && mSelectedGoal == null && !TCMUtil.isFromTCM(mNavigationDirection) && !isFromProNote()) {
            mAQuery.id(R.id.addFloatingBtnLeft).visible();
        } else {
            mAQuery.id(R.id.addFloatingBtnLeft).gone();
        }

        goneView(mAQuery, R.id.lab_bottom_btn);

        // In goal mode Save is hidden and Cancel is relabeled Done, so Done is the only way to
        // submit the checked rows.
        if (mSelectedGoal != null) {
            showView(mAQuery, R.id.lab_bottom_btn);
            mAQuery.id(R.id.btnSave).visibility(View.GONE);
            mAQuery.id(R.id.btnCancel).text("Done").visibility(View.VISIBLE).clicked(view1 -> {
                // When a goal is still being built (AddGoalDataModel has a goal id), checked
                // orders are stored locally through GoalUtil and the screen pops at once.
                // Otherwise the checked labs become interventions, and only after confirmation are
                // they linked to the existing goal on the server. An empty selection does nothing.
                if (AddGoalDataModel.getInstance().isValidGoalId()) {
                    for (LabOrder order : mLabsListAdapter.mList) {
                        if (order.checked) {
                            GoalUtil.setGoalInterventionData(order.id, order, LabsUtil.KEY_TYPE, order.orderNumber);
                        }
                    }
                    popupBack();
                } else {
                    ArrayList interventions = LabsUtil.getInterventionsFromSelectedLabs(mLabsListAdapter.mList);

                    if (!ListUtil.isValidArrayList(interventions)) {
                        return;
                    }
                    DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, "Are you sure, you want to link Lab Order(s)?", which -> {
                        if (which == DialogUtil.CONFIRM_YES) {
                            CCMUtils.linkIntervention(getAct(), mSelectedGoal.id, interventions, new CallBack(this, "linkInterventionCallBack"));
                        }
                    });

                }

            });
        }

        // The left button gets the import icon whatever its visibility. A tap opens encounter lab
        // selection only for an active patient.
        mAQuery.id(R.id.addFloatingBtnLeft).getImageView().setImageResource(R.drawable.ic_import_icon);
        mAQuery.id(R.id.addFloatingBtnLeft).clicked(v -> {
            if (!PatientUtil.getInstance().isPatientActive())
                return;
            pushScreen(EncounterLabSelectionFragment.newInstance(mNavigationDirection));
        });

        // Puts the summary, the select-all checkbox and the parsed-data sections into their
        // starting state. The parsed sections start hidden and are shown only by the provider-note
        // block below.
        populateSearchFilters();
        updateSelectAllChk();
        setSelectAllChkListener();
        goneView(mAQuery, R.id.ll_parsed_lab, R.id.lab_results_layout);


        // The provider-note setup is queued to mUiHandler instead of running inline. It fills the
        // extracted-data sections only in pending mode and only when ParseDataListModel holds
        // parsed labs or results.
        if (isFromProNote()) {
            mUiHandler.post(() -> {
                if (ParseDataListModel.getInstance().isValidLabsList() && !isResult) {
                    mExtractedViewTitleTv = mAQuery.id(R.id.tv_title).getTextView();
                    mExtractedDateTv = mAQuery.id(R.id.tv_extracted_date).getTextView();
                    mExtractedStatusTv = mAQuery.id(R.id.tv_lab_status).getTextView();
                    mLabExtractedLL = (LinearLayout) mAQuery.id(R.id.ll_lab_testes).getView();
                    populateParsedLabData();
                    showView(mAQuery, R.id.ll_parsed_lab);
                }

                // updateLabResults runs before the adapter is built. The adapter then wraps
                // response.data.labResults itself, so checkbox toggles write straight into the
                // ParseDataListModel objects.
                if (ParseDataListModel.getInstance().isValidLabResults() && !isResult) {
                    mAQuery.id(R.id.lab_result_tv_title).text("  Extracted Lab Results");

                    RecyclerView labRvR = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.lab_result_rv);
                    labRvR.setPadding(3, 3, 3, 5);
                    labRvR.setClipToPadding(false);

                    ParseDataListModel.getInstance().updateLabResults();
                    mLabResultRvAdapter = new RecyclerViewAdapter<NoteLabResult>(ParseDataListModel.getInstance().response.data.labResults) {

                        @Override
                        public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
                            View view = ListItemUtil.getInflatedLayout(getAct(), R.layout.lab_result_list_item, parent);
                            return new LabRViewHolder(view);
                        }

                        @Override
                        public void onBindData(RecyclerView.ViewHolder viewHolder, NoteLabResult data) {

                            LabsListNewFragment.LabRViewHolder holder = (LabsListNewFragment.LabRViewHolder) viewHolder;
                            // A non-empty unit gets a leading space. For example, value "90" with
                            // unit "mg/dL" shows as "90 mg/dL" after the label NAME plus COLON.
                            String unit = TextUtils.isTextValid(data.UNIT) ? " " + data.UNIT : LabsListNewFragment.this.NONE;
                            TextUtils.setItemLabelText(holder.titleTv, data.NAME + COLON, data.VALUE + unit);

                            holder.checkBox.setChecked(data.isActive);
                            // Checking a result sets isActive and clears isDeleted, and unchecking
                            // does the reverse. labResultAllCheck then syncs the header checkbox
                            // and the form flag.
                            holder.checkBox.setOnClickListener(view1 -> {
                                data.isActive = holder.checkBox.isChecked();
                                data.isDeleted = !data.isActive;

                                labResultAllCheck();

                            });

                            // The date row is hidden first because holders are recycled. It is
                            // shown again only when this item has a display date.
                            goneViews(holder.dateLayout);
                            if (isTextValid(data.displayDate)) {
                                holder.dateTv.setText(data.displayDate);
                                showViews(holder.dateLayout);
                            }

                        }
                    };
                    labRvR.setAdapter(mLabResultRvAdapter);

                    RecyclerViewUtil.setRecyclerSetting(getAct(), labRvR);
                    Util.setRecyclerViewEmptyViewText(mAQuery, R.id.lab_result_rv, "");
                    RefreshLayoutUtil.setRefreshScrollListener(labRvR, mSwipeRefreshLayout);
                    showView(mAQuery, R.id.lab_results_layout);

                    // The header checkbox sets every extracted result at once through updateLabR,
                    // relabels itself, resyncs the form, notifies the caller and redraws the rows.
                    mCheckBoxAllLabR.setOnClickListener(view1 -> {
                        ParseDataListModel.getInstance().updateLabR(mCheckBoxAllLabR.isChecked());
                        updateLabRAll();
                        labResultAllCheck();
                        setTransferData(null);
                        if (mLabResultRvAdapter != null) {
                            mLabResultRvAdapter.notifyDataSetChanged();
                        }


                    });
                }

            });


        }

        // In share-data mode Cancel just goes back. Attach copies clones of the checked orders
        // into PatAttachLabResultModelNEW, and returns only when a data-pass listener is set. With
        // nothing checked it shows a toast and stays.
        if (ShDataUtilNEW.Companion.isFromShareData(mNavigationDirection)) {
            showView(mAQuery, R.id.lab_bottom_btn);
            showView(mAQuery, R.id.suggested_select_all_layout);

            mAQuery.id(R.id.btnCancel).clicked(v -> onCustomBackPress());
            mAQuery.id(R.id.btnSave).text("Attach").clicked(view1 -> {
                if (mLabsListAdapter != null) {
                    ArrayList<LabOrder> mLabsListAdapterSelectedItem = mLabsListAdapter.getSelectedItem();
                    if (ListUtil.isValidList(mLabsListAdapterSelectedItem)) {
                        PatAttachLabResultModelNEW.Companion.getInstance().addLabOrderList(mLabsListAdapterSelectedItem);
                        if (mOnPassDataListener != null) {
                            setTransferData(null);
                            onCustomBackPress();
                        }
                    } else {
                        this.showToast("Please select at least one Lab Result to continue.");
                    }
                }
            });
        }

        // The share select-all checkbox is made visible and unchecked on every view creation. By
        // the time the click listener runs, the checkbox already holds its new state, so the
        // label, every row and the ids sent to EncOpenFormNew all follow that state.
        mSelectAllCheckbox = this.mAQuery.id(R.id.suggested_select_all_checkbox).visible().getCheckBox();
        mSelectAllCheckbox.setChecked(false);

        mSelectAllCheckbox.setOnClickListener(view1 -> {
            updateTopCheckText();
            mLabsListAdapter.updateAllItem(mSelectAllCheckbox.isChecked());
            EncOpenFormNew.getInstance().updateAllIds(mLabsListAdapter.getCheckedIds(), mSelectAllCheckbox.isChecked());
            setTransferData(null);

        });
    }

    /**
     * Binds LabOrder rows. mList is the very list held in the LabsListModel singleton, not a copy,
     * so setting checked here changes the shared model objects.
     */
    private class LabsListAdapter extends RecyclerViewAdapter<LabOrder> {

        /**
         * Same reference passed to super. The selection helpers below read this list, while
         * getSelectedIds reads the singleton.
         */
        private final ArrayList<LabOrder> mList;

        public LabsListAdapter(ArrayList<LabOrder> list) {
            super(list);
            mList = list;
        }

        @Override
        public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
            return new LabsListRowHolder(ListItemUtil.getInflatedLayout(getAct(), R.layout.lab_order_item_new, parent));
        }


        @SuppressLint("SimpleDateFormat")
        @Override
        public void onBindData(RecyclerView.ViewHolder viewHolder, final LabOrder model) {
            // Every row property is set again on each bind because holders are recycled. The order
            // of the steps matters: later blocks override the visibility set by earlier ones, and
            // the read-only block near the end hides the action icons last.
            final LabsListRowHolder holder = (LabsListRowHolder) viewHolder;

            setOrderingNumber(holder, model);
            setLabName(holder, model);
            setOrderingProvider(holder, model);
            setAssignedToProvider(holder, model);
            setLabStatus(holder, model);
            setTests(holder, model);
            // The checkbox starts hidden. Only the provider-note, goal and share-data branches
            // show it again.
            goneViews(holder.selectChkbox);
            if (model.orderDatetime != null) {
                holder.tvOrderDate.setText("On: " + DateTimeUtil.getValidDateFormatAMPM(model.orderDatetime));
            } else {
                holder.tvOrderDate.setText(NONE);
            }

            holder.tvOrderDate.setTextColor(getColor(R.color.cyan_light));

            // In results mode this icon opens the result viewer. For an unsigned pending order it
            // becomes an edit icon that opens the order editor, hidden when the order belongs to
            // another encounter. For a signed pending order it stays hidden. The editor fragment
            // is created at bind time, not on click.
            holder.ivViewResult.setVisibility(View.GONE);
            if (isResult) {
                holder.ivViewResult.setVisibility(VISIBLE);
                holder.ivViewResult.setOnClickListener(view -> pushScreen(ViewLabResultFragment.newInstance(NONE, model)));
            } else if (!model.signed) {
                holder.ivViewResult.setVisibility((!model.otherEncounterOrder) ? VISIBLE : View.GONE);
                holder.ivViewResult.setImageResource(R.drawable.ic_edit_result);
                AddLabOrderFragment fragment = AddLabOrderFragment.newInstance(true, mNavigationDirection, model, null, null, NONE, NONE);
                fragment.setDataPassListener(data -> autoCheckAndReload());
                holder.ivViewResult.setOnClickListener(v -> pushScreen(fragment));
            }

            showViews(holder.ivPrint);
            // Results mode fetches the result file and pending mode fetches the requisition. Both
            // use getRequisitionFileCallBack, which opens the PDF when a UUID comes back.
            holder.ivPrint.setOnClickListener((v -> {
                if (isResult) {
                    labService.getLabResultFile(model.id, new CallBack(LabsListNewFragment.this, "getRequisitionFileCallBack"), true);
                } else {
                    labService.getLabRequisitionFile(model.id, new CallBack(LabsListNewFragment.this, "getRequisitionFileCallBack"), true);
                }
            }));

            // A linked lab outside the provider note is unlinked rather than deleted, and gets the
            // unlink message. Otherwise, an order with canDelete false shows noDeleteReason and
            // stops before any dialog.
            holder.ivDelete.setOnClickListener((view -> {
                String message = getStr(R.string.lab_delete_confirm_msg);
                if (model.linkedLab && !isFromProNote()) {
                    message = getStr(R.string.lab_unassociate_confirm_msg);
                } else if (!model.canDelete) {
                    showToast(model.noDeleteReason);
                    return;
                }


                DialogUtil.showConformationDialog(getAct(), LabsUtil.CONFIRMATION_MESSAGE, message, which -> {
                    // This dialog proceeds only when which equals 0. The sign and acknowledge
                    // dialogs use DialogUtil.isAccept instead.
                    if (which != 0) return;
                    if (model.linkedLab && !isFromProNote()) {
                        ArrayList<String> list = new ArrayList<>();
                        list.add(model.id);
                        // Unlinks only this order's id. The flag built here is false for AWV and
                        // global-menu directions and true for all others.
                        mWizardService.unAssociateLabEncounter(LabsUtil.getAssociateParams(mSelectedPatient, !(LabsUtil.isFromAWV(mNavigationDirection) || GlobalMenuUtil.isFromGlobalMenu(mNavigationDirection)), list), new CallBack(LabsListNewFragment.this, "acknowledgeResultCallback"), true);
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("lab_order_id", model.id);
                            // The id is recorded before the request so that deleteOrderCallback
                            // can update the provider-note preview for this order.
                            mDeletedId = model.id;
                            EncounterUtil.addProviderNoteParam(mNavigationDirection, jsonObject);
                            labService.deleteLabOrder(jsonObject, new CallBack(LabsListNewFragment.this, "deleteOrderCallback"), true);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                });
            }));

            // The icon uses the same condition as the click handler, so the unlink icon always
            // leads to the unlink path.
            holder.ivDelete.setImageResource((model.linkedLab && !isFromProNote()) ? R.drawable.ic_unlink : R.drawable.ic_delete);

            // A signed order can be unlinked only when it is a linked lab outside the global menu
            // and the provider note. Otherwise the signed order shows no delete icon.
            if (model.signed) {
                if (model.linkedLab && !GlobalMenuUtil.isFromGlobalMenu(mNavigationDirection) && !isFromProNote()) {
                    holder.ivDelete.setVisibility(VISIBLE);
                } else {
                    holder.ivDelete.setVisibility(View.GONE);
                }

                if (!isResult) {
                    holder.ivSign.setImageResource(R.drawable.ic_unsign);
                    showViews(holder.ivSign);
                } else
                    goneViews(holder.ivSign);

                showViews(holder.ivPrint);
                if ((model.otherEncounterOrder && isFromProNote()) || model.signed) {
                    goneViews(holder.ivSign);
                }

                // The share icon appears only for signed orders. It opens the email dialog titled
                // by mode with this order's id and number.
                showViews(holder.shareImgV);
                holder.shareImgV.setOnClickListener((v -> ShDataUtilNEW.Companion.getInstance().showEmailDialogFragment(LabsListNewFragment.this, isResult ? "Share Result" : "Share Order",
                        model.id,
                        model.orderNumber,
                        mSelectedPatient, false, true)));

            } else {
                // An unsigned order has no print or share. Its delete icon is hidden only for
                // linked labs in the global menu. The sign icon is shown.
                goneViews(holder.ivPrint, holder.shareImgV);
                holder.ivDelete.setVisibility(GlobalMenuUtil.isFromGlobalMenu(mNavigationDirection) && model.linkedLab ? View.GONE : VISIBLE);

                showViews(holder.ivSign);
                holder.ivSign.setImageResource(R.drawable.ic_sign);

            }

            // The results list never offers delete, whatever the signed state.
            if (isResult) {
                goneViews(holder.ivDelete);
            }
            // For a signed order with canUnsign false, noUnsignReason is shown and nothing is
            // sent. The first argument works out as follows: signed with canUnsign true gives
            // !true, which is false; unsigned gives true.
            holder.ivSign.setOnClickListener((view -> {
                String message = getStr(R.string.lab_sign_confirm_msg);
                if (model.signed) {
                    if (!model.canUnsign) {
                        showToast(TextUtils.getValidText(model.noUnsignReason));
                        return;
                    }
                    message = getStr(R.string.lab_unsign_confirm_msg);
                }
                DialogUtil.showConformationDialog(getAct(), LabsUtil.CONFIRMATION_MESSAGE, message, which -> {
                    if (!DialogUtil.isAccept(which)) return;
                    labService.signLabOrder(model.signed ? !model.canUnsign : true, model.id, new CallBack(LabsListNewFragment.this, "acknowledgeResultCallback"), true);
                });
            }));

            // The acknowledge icon shows only for orders that have a result not yet acknowledged.
            // A successful request reloads the list through acknowledgeResultCallback.
            if (!model.acknowledged && model.hasResult) {
                showViews(holder.ivAck);
                holder.ivAck.setOnClickListener((view -> {
                    DialogUtil.showConformationDialog(getAct(), LabsUtil.CONFIRMATION_MESSAGE, getStr(R.string.lab_ack_result_confirm_msg), which -> {
                        if (!DialogUtil.isAccept(which)) return;
                        labService.acknowledgeResult(model.id, new CallBack(LabsListNewFragment.this, "acknowledgeResultCallback"), true);
                    });
                }));
            } else
                goneViews(holder.ivAck);

            // The status and acknowledge legends exist only in results mode. The goal-link icon is
            // hidden there.
            if (!isResult) {
                goneViews(holder.ivStatusLegend, holder.ivAckLegend);
            } else {
                goneViews(holder.linkedImgView);
            }

            // In the provider note, orders from another encounter show a disabled, unchecked box.
            // Tapping any other row flips checked, reports the id to EncOpenFormNew, refreshes the
            // select-all state and redraws only that row.
            if (isFromProNote()) {
                showCheckBox(holder, model, !model.otherEncounterOrder);
                holder.selectChkbox.setChecked(!model.otherEncounterOrder && model.checked);
                holder.selectChkbox.setEnabled(!model.otherEncounterOrder);

                holder.mParentView.setOnClickListener(view -> {
                    if (!model.otherEncounterOrder) {
                        model.checked = !model.checked;
                        updateBottomBtn(model.id, model.checked);
                        updateSelectAllChk();
                        notifyItemChanged(getItemPosition(model));
                    } else {
                        showToast("Order is linked with some other encounter");
                    }
                });
            } else if (mSelectedGoal != null || isResult) {
                if (mSelectedGoal != null) {
                    holder.linkedImgView.setVisibility(View.GONE);
                }
                holder.mParentView.setOnClickListener(view -> {
                    if (isResult) {
                        TestResultDataModel.getInstance().onClear();
                        return;
                    }
                    if (AWVUtil.isFromAWV(mNavigationDirection) || !PatientUtil.getInstance().isPatientActive())
                        return;

                    if (mSelectedGoal == null) {
                        if (model.status != null && (model.status.equalsIgnoreCase(NONE) || model.status.equalsIgnoreCase("complete"))) {
                            AppPrefs.setBooleanPrefrences(getAct(), "completed", true);
                            pushScreen(LabDetailsFragment.newInstance(model));
                        } else {
                            AppPrefs.setBooleanPrefrences(getAct(), "completed", false);
                        }
                    } else {
                        model.checked = !model.checked;
                        notifyDataSetChanged();
                    }

                });
            }


            // From the care plan or CCM, unsigned pending orders get a link icon that opens goal
            // linking for this lab.
            if ((CCMUtils.isFromCarePlan(mNavigationDirection) || AWVUtil.isFromCCM(mNavigationDirection)) && !isResult && !model.signed) {
                holder.linkedImgView.setVisibility(View.VISIBLE);
                holder.linkedImgView.setOnClickListener(v -> GoalUtil.invokeGoal(getAct(), false, LinkTypeModel.getObj(CCMUtils.LAB, model), false, mNavigationDirection));
            } else {
                holder.linkedImgView.setVisibility(View.GONE);
            }

            // In goal mode every row shows its checkbox. A row already linked to this goal is
            // forced checked and loses both click listeners, so it cannot be unchecked here.
            if (mSelectedGoal != null) {
                showCheckBox(holder, model, true);
                if (GoalUtil.isInterventionLinked(model.goalData, mSelectedGoal.id)) {
                    holder.linkedImgView.setVisibility(View.VISIBLE);
                    holder.mParentView.setOnLongClickListener(null);
                    holder.mParentView.setOnClickListener(null);
                    model.checked = true;
                    holder.selectChkbox.setChecked(model.checked);
                }

            } else if (AWVUtil.isAWVWizard(mNavigationDirection)) {
                if (AWVUtil.isValueTrue(model.linkedWithAwv)) {
                    holder.linkedImgView.setVisibility(View.GONE);
                }
            }

            if (isFromProNote()) {
                goneViews(holder.ivPrint);
            }


            // This runs after all the icon logic, so an inactive patient, lab linking, goal mode
            // or women's wellness always ends with every action icon hidden.
            if (!mSelectedPatient.isActive || LabsUtil.isLinkingLabs(mNavigationDirection) || mSelectedGoal != null || WWellnessUtil.getInstance().isFromWWellness(mNavigationDirection)) {
                goneViews(holder.ivAck, holder.ivSign, holder.ivPrint, holder.ivViewResult, holder.ivDelete, holder.linkedImgView);
            }

            if (ShDataUtilNEW.Companion.isFromShareData(mNavigationDirection)) {
                showCheckBoxFShareData(holder, model, true);
            }
        }

        /**
         * The box is checked when the order is already in the attach model or is marked checked,
         * and that value is written back to model.checked. The model is kept as the view's tag so
         * the listener updates whichever order is bound now.
         */
        private void showCheckBoxFShareData(LabsListRowHolder rowHolder, final LabOrder model, boolean enabled) {
            rowHolder.selectChkbox.setClickable(true);
            rowHolder.selectChkbox.setEnabled(enabled);
            rowHolder.selectChkbox.setVisibility(View.VISIBLE);

            rowHolder.selectChkbox.setChecked(PatAttachLabResultModelNEW.Companion.getInstance().isLabResultExistInList(model.id) || model.checked);
            model.checked = rowHolder.selectChkbox.isChecked();
            rowHolder.selectChkbox.setTag(model);
            rowHolder.selectChkbox.setOnCheckedChangeListener((compoundButton, b) -> {
                LabOrder tempModel = (LabOrder) compoundButton.getTag();
                tempModel.checked = b;
                if (mOnCheckChangeListener != null) {
                    mOnCheckChangeListener.onItemClick(tempModel);
                }
            });
        }

        /**
         * The box is not clickable, so it only reflects labOrder.checked. Toggling happens through
         * the row click handlers, which then rebind the row.
         */
        private void showCheckBox(LabsListRowHolder rowHolder, LabOrder labOrder, boolean enabled) {
            rowHolder.selectChkbox.setClickable(false);
            rowHolder.selectChkbox.setEnabled(enabled);
            rowHolder.selectChkbox.setVisibility(View.VISIBLE);
            rowHolder.selectChkbox.setChecked(labOrder.checked);
        }

        /**
         * The lab name row is hidden first and shown only when the order has a lab name, which
         * clears any value left from recycling.
         */
        private void setLabName(LabsListRowHolder viewHolder, LabOrder model) {
            ListItemUtil.goneViews(viewHolder.labNameLayout);
            if (isTextValid(model.labName)) {
                viewHolder.tvLabNameLbl.setText(getStr(R.string.lab_lab_label));
                viewHolder.tvLabName.setText(model.labName);
                setSecondaryColor(viewHolder.tvLabName);
                ListItemUtil.showViews(viewHolder.labNameLayout);
            }

        }

        /**
         * Returns clones of the checked orders in list order, or an empty list when none are
         * checked. Changes to the result do not reach mList.
         */
        public ArrayList<LabOrder> getSelectedItem() {
            ArrayList<LabOrder> items = new ArrayList<>();
            for (LabOrder item : mList) {
                if (item.checked) {
                    items.add(item.clone());
                }
            }
            return items;
        }

        /**
         * Joins the ids of the checked orders with TextUtils.join, and returns NONE when nothing
         * is checked.
         */
        public String getCheckedIds() {
            ArrayList<LabOrder> labsCopy = getSelectedItem();
            if (labsCopy.size() > 0) {
                ArrayList<String> ids = new ArrayList<>(labsCopy.size());
                for (LabOrder item : labsCopy) {
                    ids.add(item.id);
                }
                return TextUtils.join(ids);
            }
            return NONE;
        }

        /**
         * Sets every order, including orders from other encounters. updateAllItemsStatus is the
         * variant that skips those.
         */
        public void updateAllItem(boolean check) {
            for (LabOrder item : mList) {
                item.checked = check;
            }
            notifyDataSetChanged();
        }

        public void setOnCheckChangeListener(OnCustomClickListener listener) {
            mOnCheckChangeListener = listener;
        }

        /**
         * Returns true for an empty list because the loop finds nothing unchecked. allItemsChecked
         * returns false in that case.
         */
        public boolean getAllChecked() {
            for (LabOrder item : mList) {
                if (!item.checked) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Ignores mList. It returns true as soon as any extracted lab result in ParseDataListModel
         * is active, and false when there are none.
         */
        public boolean getCheckedForValue() {

            if (ListUtil.isValidList(ParseDataListModel.getInstance().response.data.labResults))
                for (NoteLabResult item : ParseDataListModel.getInstance().response.data.labResults) {
                    if (item.isActive) {
                        return true;
                    }
                }
            return false;
        }

        /**
         * The status text comes from resultStatus in results mode and from status otherwise. The
         * background follows it, compared without case: draft or partial, corrected, final, and
         * signed (pending mode only) each pick their own drawable. For example, a "final" result
         * gets low_bg.
         */
        private void setLabStatus(LabsListRowHolder viewHolder, LabOrder model) {
            String status = model.status;
            if (isResult) {
                status = model.resultStatus;
                viewHolder.tvStatus.setText(TextUtils.makeFirstLetterCapital(model.resultStatus));
            } else {
                viewHolder.tvStatus.setText(TextUtils.makeFirstLetterCapital(model.status));
            }

            if (status.equalsIgnoreCase("draft") || status.equalsIgnoreCase("partial")) {
                viewHolder.mStatusLayout.setBackgroundResource(R.drawable.draf_bg);
            }

            // The tick legend is the default and is replaced by the final icon when the order is
            // reviewed.
            viewHolder.ivStatusLegend.setImageResource(R.drawable.ic_tick);

            if (model.reviewed) {
                viewHolder.ivStatusLegend.setImageResource(R.drawable.ic_final);
            }

            if (status.equalsIgnoreCase("corrected")) {
                viewHolder.mStatusLayout.setBackgroundResource(R.drawable.medium_bg);
            }

            if (status.equalsIgnoreCase("final")) {
                viewHolder.mStatusLayout.setBackgroundResource(R.drawable.low_bg);
            }

            if (status.equalsIgnoreCase("signed") && !isResult) {
                viewHolder.mStatusLayout.setBackgroundResource(R.drawable.ack_bg);
            }
            if (model.acknowledged) {
                viewHolder.ivAckLegend.setVisibility(VISIBLE);
            } else {
                viewHolder.ivAckLegend.setVisibility(View.GONE);
            }
            viewHolder.tvStatus.setTextColor(getResources().getColor(R.color.white));
        }

        /**
         * The provider row is hidden for orders where isImportXlu is true, even when a provider
         * name is present.
         */
        private void setOrderingProvider(LabsListRowHolder viewHolder, LabOrder model) {

            ListItemUtil.goneViews(viewHolder.labProLayout);
            if (!model.isImportXlu() && isTextValid(model.orderingProviderName)) {
                viewHolder.tvProviderNameLbl.setText(getStr(R.string.lab_provider_label));
                viewHolder.tvProviderName.setText(model.orderingProviderName);
                setSecondaryColor(viewHolder.tvProviderName);
                ListItemUtil.showViews(viewHolder.labProLayout);
            }

        }

        /**
         * Uses INVISIBLE rather than GONE, so the order-number slot keeps its space. The status
         * text shares the same layout.
         */
        private void setOrderingNumber(LabsListRowHolder viewHolder, LabOrder model) {
            viewHolder.textViewOrderNo.setVisibility(View.INVISIBLE);
            if (isTextValid(model.orderNumber)) {
                viewHolder.textViewOrderNo.setText(getStr(R.string.lab_order_no_label) + model.orderNumber);

                viewHolder.textViewOrderNo.setTextColor(getColor(R.color.cyan_light));
                ListItemUtil.showViews(viewHolder.textViewOrderNo);
            }
        }

        /**
         * An assignee value that is invalid or equal to "0" hides the row the same way a missing
         * one does.
         */
        private void setAssignedToProvider(LabsListRowHolder viewHolder, LabOrder model) {

            if(!TextUtils.isValidValues(model.assignTo)||model.assignTo.equalsIgnoreCase("0")){

                viewHolder.mAssignTo.setVisibility(View.GONE);
            }
            else {
                viewHolder.mAssignTo.setVisibility(View.VISIBLE);
                viewHolder.tvAssignedToLbl.setText(getStr(R.string.lab_assign_to_label));
                viewHolder.tvAssignedTo.setText(TextUtils.getValidText(model.assignToName));
                setSecondaryColor(viewHolder.tvAssignedTo);
            }

        }

        /**
         * Test rows are removed and inflated again on every bind, one per observation. When there
         * are no observations the container stays empty.
         */
        private void setTests(LabsListRowHolder viewHolder, final LabOrder model) {
            viewHolder.mTestLayout.removeAllViews();
            if (ListUtil.isValidArrayList(model.LabObservations)) {
                for (LabObservation item : model.LabObservations) {
                    View testsView = LayoutInflater.from(getAct()).inflate(R.layout.lab_test_item, null);
                    TextView lblTvTestCode = testsView.findViewById(R.id.labTestTV).findViewById(R.id.leftLabelTV);
                    LinearLayout labUrgencyLayout = testsView.findViewById(R.id.labUrgencyTV);
                    TextView lblUrgency = labUrgencyLayout.findViewById(R.id.leftLabelTV);
                    TextView tvUrgency = labUrgencyLayout.findViewById(R.id.rightLabelTV);
                    LinearLayout labSpecimenLayout = testsView.findViewById(R.id.labSpecimenTV);
                    TextView lblTvSpecimen = labSpecimenLayout.findViewById(R.id.leftLabelTV);
                    TextView tvSpecimen = labSpecimenLayout.findViewById(R.id.rightLabelTV);

                    ImageView ivAddResult = testsView.findViewById(R.id.imgAddResult);
                    // The two checks cover every case. Existing results or manual entry not
                    // allowed give the edit icon. No results with manual entry allowed gives the
                    // add icon.
                    if (ListUtil.isValidArrayList(item.testResults) || !model.allowManualResults) {

                        ivAddResult.setImageResource(R.drawable.ic_edit_result);
                    }

                    if (!ListUtil.isValidArrayList(item.testResults) && model.allowManualResults) {

                        ivAddResult.setImageResource(R.drawable.ic_add_report);
                    }
                    TextView tv_result_date = testsView.findViewById(R.id.tvResultDate);

                    lblTvTestCode.setTextColor(getResources().getColor(R.color.cyan_light));

                    lblTvTestCode.setText(item.code + " " + item.shortDescription);
                    if (item.urgency != null && !item.urgency.isEmpty()) {
                        tvUrgency.setText(TextUtils.makeFirstLetterCapital(item.urgency));
                        lblUrgency.setText(getStr(R.string.lab_urgency_label));
                    } else
                        testsView.findViewById(R.id.labUrgencyTV).setVisibility(View.GONE);

                    // The specimen key is looked up in the cached settings options. The option's
                    // value is shown when found, and the raw key, capitalized, when settings are
                    // missing or hold no match.
                    if (item.specimen != null && !item.specimen.isEmpty()) {
                        LabSettingsModel.LabOption selectedVal = null;
                        if (LabSettingsModel.getInstance().isValidResponse()
                                && ListUtil.isValidArrayList(LabSettingsModel.getInstance().response.data.specimen)) {
                            selectedVal = LabsUtil.getLabOptionByKey(LabSettingsModel.getInstance().response.data.specimen, item.specimen);
                        }

                        if (selectedVal != null) {
                            tvSpecimen.setText(TextUtils.makeFirstLetterCapital(selectedVal.value));
                        } else {
                            tvSpecimen.setText(TextUtils.makeFirstLetterCapital(item.specimen));
                        }
                        lblTvSpecimen.setText(R.string.lab_specimen_label);
                    } else
                        testsView.findViewById(R.id.labSpecimenTV).setVisibility(View.GONE);


                    if (item.hasResult) {
                        // The result time is converted from the "yyyy-MM-dd HH:mm:ss" pattern to
                        // "MM/dd/yyyy h:mm a".
                        tv_result_date.setText(DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy h:mm a", item.resultDatetime));
                        LabsUtil.setSecondaryColory(tv_result_date);
                        showViews(tv_result_date);
                    } else {
                        goneViews(tv_result_date);
                    }

                    // Results can be added or edited only on signed orders outside goal mode and
                    // women's wellness, and only when the order has a result or allows manual
                    // results.
                    if (model.signed && mSelectedGoal == null && (model.hasResult || model.allowManualResults) && !WWellnessUtil.getInstance().isFromWWellness(mNavigationDirection)) {
                        ivAddResult.setVisibility(View.VISIBLE);
                    } else {
                        goneViews(ivAddResult);
                    }

                    viewHolder.mTestLayout.addView(testsView);
                    // The observation is stored as the view's tag so the click opens the result
                    // screen for this exact test. After a save, paging resets through
                    // autoCheckAndReload.
                    ivAddResult.setTag(item);
                    ivAddResult.setOnClickListener(v -> {
                        LabObservation observation = (LabObservation) v.getTag();
                        TestResultDataModel.getInstance().onClear();
                        TestResultFragment fragment = TestResultFragment.newInstance(true, mNavigationDirection, model, observation);
                        fragment.setDataPassListener(data -> autoCheckAndReload());
                        pushScreen(fragment);
                    });

                }

            }

        }

        /**
         * Applies a fixed hex color to the value text of the label rows.
         */
        private void setSecondaryColor(TextView textView) {
            textView.setTextColor(Color.parseColor("#707070"));
        }

        /**
         * Unlike getAllChecked, this returns false for an empty or invalid list, so the
         * provider-note select-all is never shown checked with no rows.
         */
        public boolean allItemsChecked() {
            if (ListUtil.isValidList(mList)) {
                for (LabOrder item : mList) {
                    if (!item.checked) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }

        /**
         * Passes the field names to the ListUtil helper, which sets "checked" and keys on
         * "otherEncounterOrder". When checking it returns getSelectedIds, which reads the model
         * singleton rather than mList. When unchecking it returns an empty string.
         */
        public String updateAllItemsStatus(boolean check) {
            ListUtil.checkListByKeyNotLinkedWithOtherEnc(mList, "checked", check, "otherEncounterOrder");
            notifyDataSetChanged();
            return check ? getSelectedIds() : "";
        }

        /**
         * Uses the adapter position as the stable id.
         */
        @Override
        public long getItemId(int i) {
            return i;
        }
    }

    /**
     * Most rows reuse one label/value sublayout with leftLabelTV and rightLabelTV. The
     * order-number row puts the number on the left and the status on the right.
     */
    static class LabsListRowHolder extends RecyclerView.ViewHolder {
        TextView tvLabName, tvLabNameLbl, textViewOrderNo, tvAssignedTo, tvAssignedToLbl, tvStatus, tvProviderName, tvProviderNameLbl, tvSignStatus, tvOrderDate;
        LinearLayout labNameLayout, mParentView, labProLayout,mAssignTo;
        ImageView linkedImgView;
        ImageView ivAck, ivSign, ivDelete, ivPrint, shareImgV;
        ImageView ivViewResult, ivStatusLegend, ivAckLegend, ivCancel;
        LinearLayoutCompat mStatusLayout;
        LinearLayoutCompat mTestLayout;
        CheckBox selectChkbox;

        LabsListRowHolder(View v) {
            super(v);
            labNameLayout = v.findViewById(R.id.labTitleTv);
            tvLabName = labNameLayout.findViewById(R.id.rightLabelTV);
            tvLabNameLbl = labNameLayout.findViewById(R.id.leftLabelTV);
            View labOrderNumberLayout = v.findViewById(R.id.labOrderTV);
            textViewOrderNo = labOrderNumberLayout.findViewById(R.id.leftLabelTV);
            labProLayout = v.findViewById(R.id.labProviderTv);
            tvProviderName = labProLayout.findViewById(R.id.rightLabelTV);
            tvProviderNameLbl = labProLayout.findViewById(R.id.leftLabelTV);
            mAssignTo=v.findViewById(R.id.assignToName);
            tvAssignedTo = mAssignTo.findViewById(R.id.rightLabelTV);
            tvAssignedToLbl = mAssignTo.findViewById(R.id.leftLabelTV);
            tvStatus = labOrderNumberLayout.findViewById(R.id.rightLabelTV);
            tvOrderDate = v.findViewById(R.id.textViewOrderDate);
            tvSignStatus = v.findViewById(R.id.tvSignStatus);
            mParentView = v.findViewById(R.id.labParentView);
            linkedImgView = v.findViewById(R.id.imgLinkedGoals);
            ivAck = v.findViewById(R.id.imgAckStatus);
            ivSign = v.findViewById(R.id.imgSign);
            ivDelete = v.findViewById(R.id.imgDelete);
            ivPrint = v.findViewById(R.id.imgPrint);
            mTestLayout = v.findViewById(R.id.llTests);
            ivViewResult = v.findViewById(R.id.imgViewResult);
            ivStatusLegend = v.findViewById(R.id.imgStatus);
            ivAckLegend = v.findViewById(R.id.imgAck);
            mStatusLayout = v.findViewById(R.id.llStatus);
            selectChkbox = v.findViewById(R.id.checked);
            ivCancel = ListItemUtil.getImgV(v, R.id.imgCancel);
            shareImgV = ListItemUtil.getImgV(v, R.id.imgShare);
        }
    }

    /**
     * Only resets the page and calls startLoading on the listener. It sends no request by itself.
     */
    private void autoCheckAndReload() {
        page = 1;
        loadMoreListener.startLoading();
    }

    /**
     * Records one order's checked state in EncOpenFormNew, then notifies the caller through
     * setTransferData.
     */
    private void updateBottomBtn(String selectedId, boolean checked) {
        EncOpenFormNew.getInstance().setNewId(selectedId, checked);
        setTransferData(null);
    }

    /**
     * Without active filters the summary is cleared and the close button hidden. Otherwise each
     * set filter adds COMMA, a space and "label COLON value", and the leading separator is
     * stripped. For example, with only a location set, ", Location:X" becomes "Location:X".
     */
    private void populateSearchFilters() {
        if (!isFromFilters) {
            mCloseBtn.setVisibility(View.GONE);
            mAQuery.id(R.id.tv_case_search).getTextView().setText(NONE);
            return;
        }

        if (!isResult) {
            StringBuilder sb = new StringBuilder();

            if (LabFilterModel.getInstance().orderingProvider != null && LabFilterModel.getInstance().isValidOrderingProvider()) {
                sb.append(getStr(R.string.lab_provider_name_label)).append(COLON).append(LabFilterModel.getInstance().orderingProvider.name);
            }
            if (LabFilterModel.getInstance().isValidLocation()) {
                sb.append(COMMA).append(" ").append(getStr(R.string.lab_location_label)).append(COLON).append(LabFilterModel.getInstance().isValidLocation() ? LabFilterModel.getInstance().location.name : NONE);
            }

            if (LabFilterModel.getInstance().isValidDateFrom() || LabFilterModel.getInstance().isValidDateTo()) {
                sb.append(COMMA).append(" ").append(getString(R.string.lab_date_label)).append(COLON);
                if (LabFilterModel.getInstance().isValidDateFrom()) {
                    sb.append(DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", LabFilterModel.getInstance().dateFrom));
                }

                // The " - " is always added inside the date part, so a range with only a start
                // date ends with a trailing dash.
                sb.append(" - ");
                if (LabFilterModel.getInstance().isValidDateTo()) {
                    sb.append(DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", LabFilterModel.getInstance().dateTo));
                }

            }

            if (LabFilterModel.getInstance().orderNumber != null && TextUtils.isTextValid(LabFilterModel.getInstance().orderNumber)) {
                sb.append(COMMA).append(" ").append(getString(R.string.lab_order_number_label)).append(COLON).append(LabFilterModel.getInstance().orderNumber);
            }

            if (LabFilterModel.getInstance().isValidLab()) {
                sb.append(COMMA).append(" ").append(getString(R.string.lab_laboratory_label)).append(COLON).append(LabFilterModel.getInstance().lab.value);
            }

            if (LabFilterModel.getInstance().isValidStatus()) {
                setStatus(sb, LabFilterModel.getInstance().status.value);
            }

            if (LabFilterModel.getInstance().isValidAssignTo()) {
                setAssignTo(sb, LabFilterModel.getInstance().assignedTo.name);
            }
            // A chosen test takes priority over a free-text keyword. Only one of them is shown.
            if (LabFilterModel.getInstance().test != null) {
                sb.append(COMMA).append(" ").append(getStr(R.string.lab_test_label)).append(COLON).append(LabFilterModel.getInstance().test.code).append(" - ").append(LabFilterModel.getInstance().test.shortDescription);
            } else if (LabFilterModel.getInstance().isValidKeyword()) {
                sb.append(COMMA).append(" ").append(getStr(R.string.lab_test_label)).append(COLON).append(LabFilterModel.getInstance().keyword);
            }

            appendNotAssigned(sb, LabFilterModel.getInstance().isNotAssigned);
            String sbStr = sb.toString();
            if (sbStr.startsWith(COMMA + " "))
                sbStr = sbStr.replaceFirst(COMMA + " ", NONE);

            mAQuery.id(R.id.tv_case_search).text(sbStr);
            showView(mAQuery, R.id.tv_case_search);
        } else {

            // Same layout as the pending branch, but it reads the result filter instance.
            StringBuilder sb = new StringBuilder();

            if (LabFilterModel.getInstanceResult().orderingProvider != null && LabFilterModel.getInstanceResult().isValidOrderingProvider()) {
                sb.append(getStr(R.string.lab_provider_name_label)).append(COLON).append(LabFilterModel.getInstanceResult().orderingProvider.name);
            }

            if (LabFilterModel.getInstanceResult().isValidLocation()) {
                sb.append(COMMA).append(" ").append(getStr(R.string.lab_location_label)).append(COLON).append(LabFilterModel.getInstanceResult().isValidLocation() ? LabFilterModel.getInstanceResult().location.name : NONE);
            }

            if (LabFilterModel.getInstanceResult().isValidDateFrom() || LabFilterModel.getInstanceResult().isValidDateTo()) {
                sb.append(COMMA).append(" ").append(getStr(R.string.lab_date_label)).append(COLON);
                if (LabFilterModel.getInstanceResult().isValidDateFrom()) {
                    sb.append(DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", LabFilterModel.getInstanceResult().dateFrom));
                }

                sb.append(" - ");

                if (LabFilterModel.getInstanceResult().isValidDateTo()) {
                    sb.append(DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", LabFilterModel.getInstanceResult().dateTo));
                }
            }

            if (LabFilterModel.getInstanceResult().orderNumber != null && TextUtils.isTextValid(LabFilterModel.getInstanceResult().orderNumber)) {
                sb.append(COMMA).append(" ").append(getStr(R.string.lab_order_number_label)).append(COLON).append(LabFilterModel.getInstanceResult().orderNumber);
            }

            if (LabFilterModel.getInstanceResult().isValidLab()) {
                sb.append(COMMA).append(" ").append(getStr(R.string.lab_laboratory_label)).append(COLON).append(LabFilterModel.getInstanceResult().lab.value);
            }

            if (LabFilterModel.getInstanceResult().isValidStatus()) {
                setStatus(sb, LabFilterModel.getInstanceResult().status.value);
            }

            if (LabFilterModel.getInstanceResult().isValidAssignTo()) {
                setAssignTo(sb, LabFilterModel.getInstanceResult().assignedTo.name);
            }

            if (LabFilterModel.getInstanceResult().isValidTest()) {
                sb.append(COMMA).append(" ").append(getStr(R.string.lab_test_label)).append(COLON).append(LabFilterModel.getInstanceResult().test.code).append(" - ").append(LabFilterModel.getInstanceResult().test.shortDescription);
            } else if (LabFilterModel.getInstanceResult().isValidKeyword()) {
                sb.append(COMMA).append(" ").append(getStr(R.string.lab_test_label)).append(COLON).append(LabFilterModel.getInstanceResult().keyword);
            }

            appendNotAssigned(sb, LabFilterModel.getInstanceResult().isNotAssigned);

            String sbStr = sb.toString();
            if (sbStr.startsWith(COMMA + " "))
                sbStr = sbStr.replaceFirst(COMMA + " ", NONE);


            mAQuery.id(R.id.tv_case_search).text(sbStr);
            showView(mAQuery, R.id.tv_case_search);
        }


    }

    /**
     * Adds the status filter as a separated "label COLON value" part.
     */
    private void setStatus(StringBuilder sb, String status) {
        sb.append(COMMA).append(" ").append(getStr(R.string.lab_status_label)).append(COLON).append(status);
    }

    private void setAssignTo(StringBuilder sb, String name) {
        sb.append(COMMA).append(" ").append(getStr(R.string.lab_assign_to_label)).append(COLON).append(name);
    }

    /**
     * Adds only the not-assigned label, with no value, and only when that flag is set.
     */
    private void appendNotAssigned(StringBuilder sb, boolean notAssigned) {
        if (notAssigned) {
            sb.append(COMMA).append(" ").append(getStr(R.string.lab_not_assigned));
        }
    }

    /**
     * The wizard check comes last, so a wizard always gets "pending" even in results mode.
     */
    private String calculateStatus() {
        String status = NONE;
        if (isResult) {
            status = "complete";
        } else {
            status = "pending";
        }

        if (mIsFromWizard) {
            status = "pending";
        }
        return status;
    }


    @Override
    public void onResume() {
        super.onResume();
        // In the AWV flow the review layout is set up again on every resume.
        if (mNavigationDirection.equalsIgnoreCase(AWVUtil.InterventionDirection.FROM_AWV)) {
            AWVUtil.setReviewLayout(getAct(), "awv_interv_labs", R.id.lab_review_layout, mNavigationDirection);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The share-data and women's wellness check runs after the TCM one, so if both match, "Lab
        // Results" is the title that stays.
        if (TCMUtil.isFromTCM(mNavigationDirection)) {
            setTitleBarBelowText("Labs");
        }

        if (ShDataUtilNEW.Companion.isFromShareData(mNavigationDirection) || WWellnessUtil.getInstance().isFromWWellness(mNavigationDirection)) {
            setTitleBarBelowText("Lab Results");
        }

        Logger.log("onStart LabListWizardPagerFragment");
    }

    /**
     * In TCM mode the TCM association data is loaded instead. Otherwise the encounter id comes
     * from the direction, except in the provider note, where the static EncounterUtil.encounterId
     * is used.
     */
    private void loadLabListFromApi(boolean isProgressShow) {
        if (!TCMUtil.isFromTCM(mNavigationDirection)) {
            String encounterId = LabsUtil.getEncounterByDirection(mSelectedPatient, mNavigationDirection);
            if (isFromProNote()) encounterId = EncounterUtil.encounterId;
            getLabsAPI(isResult, isProgressShow, encounterId);
        } else {
            getTcmAssociationsData();
        }
    }

    /**
     * Fetches the "labs" section for the static TCMUtil.TCM_ID with the progress dialog. The
     * result arrives in tcmAssociationCallback.
     */
    public void getTcmAssociationsData() {
        mTCMService.getTcmById(TCMUtil.TCM_ID, "labs", new CallBack(this, "tcmAssociationCallback"), true);
    }

    /**
     * TCM labs are written into the pending singleton whatever the value of isResult, and the
     * adapter is rebuilt over them. The spinner stops only when the code and the data are valid.
     */
    public void tcmAssociationCallback(Object caller, Object model) {
        DischargeInfoModel.getInstance().setList((DischargeInfoModel) model);
        if (ServiceUtil.isValidCode(DischargeInfoModel.getInstance().response.code) && DischargeInfoModel.getInstance().isValidInfoData()) {
            if (ListUtil.isValidList(DischargeInfoModel.getInstance().response.dischargeInfo.labs)) {
                LabsListModel.getPendingInstance().response.data = DischargeInfoModel.getInstance().response.dischargeInfo.labs;
                setLabsAdapter();
            } else {
                RecyclerViewUtil.setEmptyMessage(mAQuery, mRecyclerView, "No Labs associated yet");
            }
            mSwipeRefreshLayout.setRefreshing(false);
        }

    }

    /**
     * A static flag per mode in LabsUtil blocks a second request while one is in flight, including
     * from other instances of this fragment. Only labsListCallBack clears it.
     */
    public void getLabsAPI(boolean isResult, boolean isProgressShow, String encounterId) {
        if (isResult) {
            if (LabsUtil.sIsLabResultCalled) {
                return;
            } else {
                LabsUtil.sIsLabResultCalled = true;
            }
        } else {
            if (LabsUtil.sIsLabListCalled) {
                return;
            } else {
                LabsUtil.sIsLabListCalled = true;
            }
        }


        // The singleton for the current mode is passed to the service, which parses the response
        // into it.
        LabsListModel labsModel = isResult ? LabsListModel.getCompletedInstance() : LabsListModel.getPendingInstance();
        mCallBack = new CallBack(this, "labsListCallBack");
        labService.getLabOrders(getPatPid(), encounterId, isResult, page, isFromProNote(), labsModel, mCallBack, isProgressShow);
    }

    /**
     * On a valid code, page 1 clears the stored list first. Provider-note pages are preselected
     * from the ids in EncOpenFormNew. In goal mode, orders already among the goal's labs are
     * marked checked, based on LabOrder equality. The page is then appended, and its meta is
     * passed on for paging.
     */
    public void labsListCallBack(Object caller, final Object model) {
        final LabsListModel listModel = (LabsListModel) model;
        if (ServiceUtil.isValidCode(listModel.response.code)) {
            String selectedID = EncOpenFormNew.getInstance().getNewIds();

            if (isResult) {
                if (page == 1)
                    LabsListModel.getCompletedInstance().response.data.clear();
                if (isFromProNote() && ListUtil.isValidArrayList(listModel.response.data)) {
                    LabsUtil.selectLabOrdersByIds(listModel.response.data, selectedID);
                }
                LabsListModel.getCompletedInstance().appendComplete(listModel);
                loadMoreListener.dataLoaded(listModel.response.meta);
            } else {
                if (page == 1)
                    LabsListModel.getPendingInstance().response.data.clear();
                if (isFromProNote() && ListUtil.isValidArrayList(listModel.response.data)) {
                    LabsUtil.selectLabOrdersByIds(listModel.response.data, selectedID);
                }

                if (mSelectedGoal != null && ListUtil.isValidArrayList(listModel.response.data)) {
                    for (LabOrder labs : listModel.response.data) {
                        if (mSelectedGoal.interventions != null && mSelectedGoal.interventions.labs.contains(labs)) {
                            labs.checked = true;
                        }
                    }
                }


                LabsListModel.getPendingInstance().appendPending(listModel);
                loadMoreListener.dataLoaded(listModel.response.meta);
            }


            mLabsListAdapter.notifyDataSetChanged();

            if (mIsFromWizard) {
                CCMStepperDataModel.getInstance().performStepperService(getAct(), "interventions", getPatPid(),true,false);
            }

            if (mNavigationDirection.equalsIgnoreCase(AWVUtil.InterventionDirection.FROM_AWV)) {
                AWVStepperDataModel.getInstance().performStepperService(getAct(), AWVSetupUtils.StepperSlug.INTERVENTIONS, true,false,null);
            }

            Util.setRecyclerViewEmptyViewText(mAQuery, R.id.pre_order_lab_rv, NONE);
        }
        // These steps run even on an error code, so the adapter, the spinner, the progress dialog
        // and the in-flight flag are always reset.
        setLabsAdapter();
        updateSelectAllChk();
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
        mCallBack = null;
        ServiceProgressDialog.dismissDialog();

        if (isResult) {
            LabsUtil.sIsLabResultCalled = false;
        } else {
            LabsUtil.sIsLabListCalled = false;
        }
    }

    /**
     * Requires mLabsListAdapter to exist, which setLabsAdapter ensures once the recycler is set.
     */
    private boolean isDataEmpty() {
        return mLabsListAdapter.getItemCount() == 0;
    }

    private boolean isFromProNote() {
        return EncounterUtil.isFromProviderNote(mNavigationDirection);
    }


    /**
     * The provider-note select-all shows only for add or provider-note directions, and only with
     * rows. Its checked state mirrors allItemsChecked.
     */
    private void updateSelectAllChk() {

        if (!EncounterUtil.isAddOrFromPrvNote(mNavigationDirection)) {
            PNoteSelectAllUtil.showSelectAllChk(mAQuery, false);
            return;
        }

        if (isDataEmpty()) {
            PNoteSelectAllUtil.showSelectAllChk(mAQuery, false);
        } else {
            PNoteSelectAllUtil.showSelectAllChk(mAQuery, true);
            PNoteSelectAllUtil.updateCheckBox(mAQuery, mLabsListAdapter.allItemsChecked());
        }

    }

    /**
     * Checks or unchecks the rows, skipping those tied to other encounters, then sends the
     * resulting ids to EncOpenFormNew and notifies the caller.
     */
    private void setSelectAllChkListener() {
        PNoteSelectAllUtil.getSelectAllChkListener(mAQuery, (compoundButton, isChecked) -> {
            String selectedId = mLabsListAdapter.updateAllItemsStatus(isChecked);
            EncOpenFormNew.getInstance().updateAllIds(selectedId, isChecked);
            setTransferData(null);
        });
    }

    /**
     * Unlike the other callbacks, this one checks the GeneralModel response code directly. It
     * leaves the screen with popupBackDefault on success.
     */
    public void associateLabCallBack(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        showToast(Constants.getGeneralMsg());
        if (ServiceUtil.isValidCode(GeneralModel.getInstance().response.code)) {
            popupBackDefault();
        }
    }

    /**
     * Builds a new adapter over the singleton's list itself, or over a fresh empty list when that
     * data is invalid. Because of this it runs after every load. The empty message depends on the
     * mode and on the AWV wizard.
     */
    private void setLabsAdapter() {
        ArrayList<LabOrder> labs = isResult ? (LabsListModel.getCompletedInstance().isValidCompletedData() ? LabsListModel.getCompletedInstance().response.data : new ArrayList<>()) :
                (!LabsListModel.getPendingInstance().isValidPendingData() ? new ArrayList<>() : LabsListModel.getPendingInstance().response.data);
        if (mRecyclerView != null) {
            mLabsListAdapter = new LabsListAdapter(labs);
            mRecyclerView.setIAdapter(mLabsListAdapter);
            RecyclerViewUtil.setRecyclerSettingNoDivider(getAct(), mRecyclerView);
            mLabsListAdapter.notifyDataSetChanged();

            if (isDataEmpty()) {
                if (!isResult) {
                    Util.setRecyclerViewEmptyViewText(mAQuery, R.id.pre_order_lab_rv, getStr(AWVUtil.isAWVWizard(mNavigationDirection) ? R.string.lab_no_orders_msg : R.string.lab_no_lab_msg));
                } else {
                    Util.setRecyclerViewEmptyViewText(mAQuery, R.id.pre_order_lab_rv, getStr(R.string.lab_no_results_msg));
                }
            }
        }


        // In share-data mode every row toggle re-evaluates the header checkbox and its label.
        if (ShDataUtilNEW.Companion.isFromShareData(mNavigationDirection)) {
            showView(mAQuery, R.id.suggested_select_all_layout);
            if (mLabsListAdapter != null) {

                mLabsListAdapter.setOnCheckChangeListener((data) -> {
                    mSelectAllCheckbox.setChecked(mLabsListAdapter.getAllChecked());
                    updateTopCheckText();
                });
            }
        }

    }

    /**
     * Reads ids of checked orders straight from the mode's singleton through PNoteSelectAllUtil,
     * with the keys "id" and "checked".
     */
    public String getSelectedIds() {
        return (!isResult) ? PNoteSelectAllUtil.getListByKeyAndCheck(LabsListModel.getPendingInstance().response.data,
                "id", "checked", true) :
                PNoteSelectAllUtil.getListByKeyAndCheck(LabsListModel.getCompletedInstance().response.data,
                        "id", "checked", true);

    }

    /**
     * Clears isActive on every extracted lab result, in pending mode only. It does not redraw.
     */
    public void getUncheckAll() {
        if (!isResult && ListUtil.isValidList(ParseDataListModel.getInstance().response.data.labResults))
            for (NoteLabResult item : ParseDataListModel.getInstance().response.data.labResults) {
                if (item.isActive) {
                    item.isActive = false;
                }
            }

    }

    /**
     * Leaves the screen only when the shared general response code is valid. A toast shows the
     * message either way.
     */
    public void linkInterventionCallBack(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        showToast(Constants.getGeneralMsg());
        if (ServiceUtil.isValidCode(Constants.getGeneralCode())) {
            popupBack();
        }
    }

    public void deleteTestCallback(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        showToast(Constants.getGeneralMsg());
        if (ServiceUtil.isValidCode(Constants.getGeneralCode())) {
            loadLabListFromApi(true);
        }
    }

    /**
     * On success, the provider-note preview is updated for the remembered id before the list
     * reloads.
     */
    public void deleteOrderCallback(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        showToast(Constants.getGeneralMsg());
        if (ServiceUtil.isValidCode(Constants.getGeneralCode())) {
            if (isFromProNote()) {
                EncounterServicesUtil.getInstance().performPreviewUpdateOnDelete(getAct(), TextUtils.getValidText(mDeletedId));
            }
            loadLabListFromApi(true);
        }
    }

    /**
     * Only shows the returned message. It does not reload.
     */
    public void cancelOrderCallback(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        showToast(Constants.getGeneralMsg());
    }

    /**
     * Maps the direction to a document subdirectory; the first match wins. Any direction not
     * listed leaves subDir empty, and then no PDF opens.
     */
    private void showInterventionPDF() {
        String subDir = "";

        if (TextUtils.isValidValues(mNavigationDirection)) {
            if (mNavigationDirection.equalsIgnoreCase(AWVUtil.InterventionDirection.FROM_AWV)) {
                subDir = "DIRECTION_LAB_AWV";
            } else if (mNavigationDirection.equalsIgnoreCase(AWVUtil.InterventionDirection.FROM_CCM)) {
                subDir = "DIRECTION_LAB_CCM";
            } else if (mNavigationDirection.equalsIgnoreCase(CCMUtils.DIRECTION_CARE_PLAN)) {
                subDir = "DIRECTION_LAB_CARE_PLAN";
            } else if (GlobalMenuUtil.isFromGlobalMenu(mNavigationDirection)) {
                subDir = "DIRECTION_LAB_LIST";
            } else if (mNavigationDirection.equalsIgnoreCase("direction_provider_note_review")) {
                subDir = "DIRECTION_LAB_PROVIDER_NOTE";
            } else if (mNavigationDirection.equalsIgnoreCase(TCMUtil.LABS_FROM_TCM)) {
                subDir = "DIRECTION_LAB_TCM";
            }
        }
        if (TextUtils.isValidValues(subDir)) {
            invokeViewIntervention(subDir);
        }
    }

    /**
     * Opens the PDF whose UUID the file callback has just stored in the OrderFileModel singleton,
     * and only while the activity is valid.
     */
    private void invokeViewIntervention(String subDir) {
        if (isValidAct()) {
            DocumentsUtil.invokeViewPdf(getAct(), subDir, OrderFileModel.getInstance().response.data.fileUUID);

        }
    }

    /**
     * Opens the file only when the code is valid and a UUID is present.
     */
    public void getRequisitionFileCallBack(Object caller, Object model) {
        OrderFileModel.getInstance().setList((OrderFileModel) model);
        if (ServiceUtil.isValidCode(OrderFileModel.getInstance().response.code) && OrderFileModel.getInstance().isValidUUID()) {
            showInterventionPDF();
        }
    }

    /**
     * Shared by the acknowledge, sign/unsign and unlink requests. Each success reloads the list
     * with the progress dialog.
     */
    public void acknowledgeResultCallback(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        showToast(Constants.getGeneralMsg());
        if (ServiceUtil.isValidCode(Constants.getGeneralCode())) {
            loadLabListFromApi(true);
        }
    }

    /**
     * Sends the patient id, order id, the fixed "labs" type and the user token. The response goes
     * to getOrderFileCallBack.
     */
    private void getOrderFile(LabOrder labs) {
        HashMap<String, String> params = new HashMap<>();
        params.put("pid", getPatPid());
        params.put("order_id", labs.id);
        params.put("order_type", "labs");
        params.put("token", AppData.getUserToken());
        CallBack callBack = new CallBack(this, "getOrderFileCallBack");
        mWizardService.getOrderFile(params, callBack, true);
    }

    public void getOrderFileCallBack(Object caller, Object model) {
        OrderFileModel.getInstance().setList((OrderFileModel) model);
        if (ServiceUtil.isValidCode(OrderFileModel.getInstance().response.code) && OrderFileModel.getInstance().isValidUUID()) {
            showInterventionPDF();
        }
    }

    /**
     * The list loads only after valid settings. With an error code nothing loads, and the list
     * stays as cached.
     */
    public void settingsCallBack(Object caller, Object model) {
        LabSettingsModel.getInstance().setList((LabSettingsModel) model);
        if (ServiceUtil.isValidCode(LabSettingsModel.getInstance().response.code)) {
            loadLabListFromApi(shouldShowProgress());
        }
    }

    /**
     * True only for the pending list outside a wizard. Results mode and wizard flows load
     * silently.
     */
    private boolean shouldShowProgress() {
        boolean isFromAddService = (mIsFromWizard);
        return !isResult && !isFromAddService;
    }

    /**
     * Labels the share select-all with the action it no longer offers: checked shows "Deselect
     * All".
     */
    private void updateTopCheckText() {
        mSelectAllCheckbox.setText((mSelectAllCheckbox.isChecked() ? "Deselect All" : "Select All"));
    }

    private void updateLabRAll() {
        mCheckBoxAllLabR.setText((mCheckBoxAllLabR.isChecked() ? "Deselect All" : "Select All"));
    }

    /**
     * The order matters. The header's state is taken from the model first, so its label and the
     * form flag from getCheckedForValue are computed after it. The caller is notified last.
     */
    private void labResultAllCheck() {

        mCheckBoxAllLabR.setChecked(ParseDataListModel.getInstance().areAllLabRChecked());

        updateLabRAll();

        EncOpenFormNew.getInstance().updateForm(mLabsListAdapter.getCheckedForValue());
        setTransferData(null);
    }


    /**
     * Holder for one extracted lab result row. The constructor adjusts the date text's margins,
     * gravity and padding. The cast requires dateTv to sit inside a LinearLayout.
     */
    public static class LabRViewHolder extends RecyclerView.ViewHolder {
        public TextView titleTv;
        public CheckBox checkBox;
        public LinearLayout dateLayout;
        public TextView dateTv;

        public LabRViewHolder(View itemView) {
            super(itemView);
            titleTv = ListItemUtil.getTV(itemView, R.id.tv_title);
            checkBox = ListItemUtil.getCheckBox(itemView, R.id.chk_problem);

            dateLayout = ListItemUtil.getLinearLayout(itemView, R.id.dateLayout);
            dateTv = ListItemUtil.getTV(dateLayout, R.id.textViewHeaderTitle);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) dateTv.getLayoutParams();
            layoutParams.setMargins(2, 2, 0, 2);
            dateTv.setGravity(Gravity.START);
            dateTv.setPadding(5, 2, 2, 2);
        }
    }

    /**
     * Uses only the first parsed lab. The date shown is the current time, not one taken from the
     * data. Tapping the card turns it into a LabOrder and opens the order editor prefilled with
     * it.
     */
    private void populateParsedLabData() {
        mExtractedViewTitleTv.setText("Extracted From Voice Notes");
        final String dateTime = "Date" + COLON + " " + DateTimeUtil.getCurrentDateTimeAMPM();

        mExtractedDateTv.setText(dateTime);
        NoteLab noteLab = ParseDataListModel.getInstance().response.data.labsList.get(0);
        if (noteLab != null) {
            if (TextUtils.isValidValues(noteLab.status)) {
                String status = "Status" + COLON + " " + TextUtils.makeFirstLetterCapital(noteLab.status);
                mExtractedStatusTv.setText(status);
            }
            if (noteLab.isValidLabTestes()) {
                LabsUtil.populateExtractedTestesLayout(getAct(), mLabExtractedLL, noteLab.labTestList);
            }

            mAQuery.id(R.id.ll_lab_content).clicked((v) -> {

                LabOrder labModel = LabsUtil.getLabOrderFromParsedData(noteLab);
                if (isValidAct() && labModel != null) {
                    pushScreen(AddLabOrderFragment.newInstance(true, mNavigationDirection, labModel, null, null, NONE, NONE));
                }

            });
        }
    }
}
