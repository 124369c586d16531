/*
 * Shows a patient's vitals as a paged, pull-to-refresh list, fetched through VitalsService into
 * the shared VitalsListModel singleton and drawn by VitalsListRvAdapter. The navigation direction
 * given at creation picks the mode. From a provider note, a header shows vitals extracted from
 * voice notes, a select-all checkbox and Save/Cancel buttons, and the ids of checked rows are
 * tracked in EncOpenFormNew. From the patient pager, vitals of every type are requested. The
 * active filter (all, this encounter or a date range) and the page number go into the request URL,
 * and load-more appends each further page. Network results come back through methods named by
 * string in each CallBack, so renaming them means changing those strings too.
 */
package fragments.Vitals;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.ACL.GlobalACLModel;
import fragments.AWV.AWVUtil;
import fragments.CCM.CCMWizardBaseFragment;
import fragments.Fax.models.PaginationMetaModel;
import fragments.OBGynae.OBGynaeUtil;
import fragments.Vitals.adapter.VitalsListRvAdapter;
import fragments.Vitals.adapter.VitalsRowViewHolder;
import fragments.Vitals.enums.VitalsFilterEnum;
import fragments.Vitals.enums.VitalsTypeEnum;
import fragments.Vitals.models.AddVitalsDataModel;
import fragments.Vitals.models.GrowthChartFiltersModel;
import fragments.Vitals.models.GrowthChartSettingsModel;
import fragments.Vitals.models.HeadCircumPercentModel;
import fragments.Vitals.models.ItemVitalModel;
import fragments.Vitals.models.LastPreWeightModel;
import fragments.Vitals.models.MeasurementValuesModel;
import fragments.Vitals.models.VitalsListItemModel;
import fragments.Vitals.models.VitalsListModel;
import fragments.Vitals.services.VitalsService;
import fragments.Vitals.util.VitalsUtil;
import fragments.charts.GrowthChartFragment;
import fragments.charts.LabTrendsActivity;
import fragments.encounter.EncounterUtil;
import fragments.encounter.providerNote.EncOpenFormNew;
import fragments.encounter.providerNote.models.NoteVitalsModel;
import fragments.encounter.providerNote.models.ParseDataListModel;
import fragments.encounter.services.EncounterServicesUtil;
import fragments.encounter.utils.PNoteSelectAllUtil;

import java.util.ArrayList;

import listener.IRvCheckChangeListener;
import listener.IRvLongClickListener;

import models.GeneralModel;
import models.Patient;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.irecyclerview.IRecyclerView;
import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.Constants;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.Logger;
import util.utilities.PaginationUtil;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.LoadMoreListener;
import util.utilities.navDrawer.BottomSheetType;
import util.utilities.navDrawer.NavToolBar;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

/**
 * Uses mSelectedPatient and helpers such as getPatPid, pushScreen and showToast from
 * CCMWizardBaseFragment; the list data itself lives in the VitalsListModel singleton, not in this
 * fragment.
 */
public class VitalsListFragment extends CCMWizardBaseFragment {
    /**
     * The current-vitals header view id also serves as the holder of the select-all checkbox, so
     * PNoteSelectAllUtil and updateCurrentHeader both act on this one id.
     */
    private static final int SELECT_ALL_RES_ID = R.id.header_current;
    private Button btnEndDate;
    private Button btnStartDate;
    private AQuery mAQuery;
    private AQuery headerQuery;
    /**
     * Set when a delete is confirmed, so that deleteVitalCallback can remove that row and
     * performUpdatePreview can send its id. Only the most recent delete is remembered.
     */
    private VitalsListItemModel mDeletedItem;
    /**
     * Read by getVitalsUrl to decide which query parameters are filled. Null or ALL leaves the
     * encounter and date parameters empty.
     */
    private VitalsFilterEnum mFilterEnum;
    private MenuItem mMenuAllEncounter;
    private MenuItem mMenuDateFilter;
    private MenuItem mMenuThisEncounter;
    private String mNavigationDirection;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView mTvCurrentHeader;
    private VitalsListRvAdapter mVitalListAdapter;
    private VitalsTypeEnum mVitalType;
    private IRecyclerView mVitalsRView;
    /**
     * Clone of the provider note's vitals taken in onCreate. Cancel restores it, and a delete
     * preview swaps it in for a while; it stays null when the note had no valid vitals.
     */
    private NoteVitalsModel noteBackupData;
    private PaginationMetaModel paginationMetaModel;
    private VitalsService vitalsService;
    /**
     * Dates in yyyy-MM-dd form, empty until the date filter dialog fills them. Only used when
     * mFilterEnum is DATE_RANGE.
     */
    private String paramStartDate = "";
    private String paramEndDate = "";
    /**
     * True while a load-more request may start. onLoadMore sets it false before sending a request,
     * and loadMoreCallBack sets it back to true, so scrolling can't send overlapping page
     * requests.
     */
    private boolean isLoadingMore = true;
    /**
     * Stops loadVitals from sending a second first-page request while one is pending.
     * getVitalsCallBack clears it.
     */
    private boolean mLoadingData = false;
    /**
     * One-based page sent in the URL. Reset to 1 on every full load, raised before each load-more
     * request and lowered again if the returned page is invalid.
     */
    private int page = 1;
    /**
     * Sends each row's id and new checked state to updateBottomBtn, which updates EncOpenFormNew,
     * the Save button and the select-all box.
     */
    private final IRvCheckChangeListener<VitalsListItemModel> mItemCheckChangeListener = (model, button, z) ->
            updateBottomBtn(model.id, z);
    private final IRvLongClickListener<VitalsListItemModel> mItemLongClickListener = this::showLongClickMenu;

    public VitalsListFragment() {
    }

    /**
     * The argument keys here must match the ones onCreate reads back.
     */
    public static VitalsListFragment newInstance(Patient patient, String navigationDirection, VitalsTypeEnum vitalType) {
        VitalsListFragment fragment = new VitalsListFragment();
        Bundle args = new Bundle();
        args.putSerializable("patientPassingKey", patient);
        args.putString("direction_key", navigationDirection);
        args.putSerializable("vital_type_key", vitalType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the arguments when present and, in provider-note mode, keeps a snapshot of the note's
     * vitals so Cancel can undo changes made while this screen is open.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vitalsService = new VitalsService(getAct());
        if (isValidArgs()) {
            mSelectedPatient = (Patient) getSerialize("patientPassingKey");
            mNavigationDirection = getArgStr("direction_key");
            mVitalType = (VitalsTypeEnum) getSerialize("vital_type_key");
        }
        // The backup is cleared first, so a note without valid vitals leaves it null rather than
        // keeping an older value; onCustomBackPress then writes that null back into the note.
        if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
            noteBackupData = null;
            if (ParseDataListModel.getInstance().isValidVitals()) {
                noteBackupData = ParseDataListModel.getInstance().response.data.vitals.clone();
            }
        }
    }

    /**
     * The menu is cleared before inflating so items from other screens don't stay. The patient
     * pager hides both encounter filters, which leaves only the date filter there.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menu.clear();
        menuInflater.inflate(R.menu.lab_filter_menu, menu);
        mMenuThisEncounter = menu.findItem(R.id.action_this_encounter);
        mMenuAllEncounter = menu.findItem(R.id.action_all);
        mMenuDateFilter = menu.findItem(R.id.action_date_filter);
        if (PatientUtil.isDirectionPatientPager(mNavigationDirection)) {
            mMenuThisEncounter.setVisible(false);
            mMenuAllEncounter.setVisible(false);
        }
    }

    /**
     * Each encounter filter reloads page one with a progress dialog. The date filter only opens
     * the dialog, whose Update button sets DATE_RANGE and reloads.
     */
    public boolean onOptionsItemSelected(final MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_all) {
            mFilterEnum = VitalsFilterEnum.ALL;
            loadVitals(true);
            return true;
        } else if (itemId == R.id.action_date_filter) {
            showLabsDateFilterDialog();
            return true;
        } else if (itemId == R.id.action_this_encounter) {
            mFilterEnum = VitalsFilterEnum.THIS_ENCOUNTER;
            loadVitals(true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_vitals_list, viewGroup, false);
    }

    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        mLoadingData = false;
        // AWV and provider-note flows drop the options menu, so their filter stays fixed at the
        // value chosen by updateFilterOnRefresh.
        if (TextUtils.isTextValid(mNavigationDirection)
                && (AWVUtil.isAWVDirection(mNavigationDirection) || AWVUtil.isFromAWVSummary(mNavigationDirection) ||
                EncounterUtil.isFromProviderNote(mNavigationDirection))) {
            setHasOptionsMenu(false);
        }
        // The mode's default filter is set before any load so that the first URL carries it.
        updateFilterOnRefresh();
        mAQuery = new AQuery(getAct(), view);
        mVitalsRView = RecyclerViewUtil.getIRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.SHOW_BTN);
        mVitalsRView.setPadding(0, mVitalsRView.getTop(), 0, mVitalsRView.getBottom());
        RecyclerViewUtil.setRecyclerSettingNoDivider(getAct(), mVitalsRView);
        Util.setListViewEmptyViewText(mAQuery, "");
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
        // Pull-to-refresh resets the filter to the mode default, so a date range or encounter
        // filter picked earlier is lost. It then reloads page one without a progress dialog.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> {
            updateFilterOnRefresh();
            loadVitals(false);
        });
        RefreshLayoutUtil.setRefreshScrollListener(mVitalsRView, mSwipeRefreshLayout);
        mAQuery.id(R.id.addFloatingBtn).clicked(view1 -> {
            // Pregnant patients start from their last recorded pregnancy weight.
            if (AppData.getInstance().getSelectedPatient().isPatientPreg()) {
                getLastUpdatedPregWeight();
            } else {
                openNewVitalForm(null);
            }
        });
        mAQuery.id(R.id.addFloatingBtnLeft).image(R.drawable.ic_chart).visible().clicked(view1 -> {
            // Both growth chart singletons are cleared before the chart opens, so filters and
            // settings from an earlier chart session are not reused.
            GrowthChartFiltersModel.getInstance().onClearData();
            GrowthChartSettingsModel.getInstance().onClearData();
            pushScreen(GrowthChartFragment.newInstance());
        });
        mAQuery.id(R.id.btnVitalTrends).getButton().setOnClickListener(view1 -> {
            Intent intent = new Intent(getActivity(), LabTrendsActivity.class);
            intent.putExtra("catId", "vitals");
            // The trends screen gets a window from 30 days back up to the current day, passed as
            // -30 and 0 to DateTimeUtil.getCustomDate.
            intent.putExtra("startDate", DateTimeUtil.getCustomDate(-30));
            intent.putExtra("endDate", DateTimeUtil.getCustomDate(0));
            intent.putExtra("patientPassingKey", mSelectedPatient);
            intent.putExtra("catName", "Vitals");
            // A failure to start the activity is logged instead of crashing the fragment.
            try {
                startActivity(intent);
            } catch (Exception e) {
                Logger.logException(e);
            }
        });
        // The provider-note header must exist before the list is filled, because setVitalsAdapter
        // and setEmptyMessage use headerQuery and mTvCurrentHeader.
        updateLayoutForProviderNote();
        // The add button is shown only when the access-control model allows adding vitals.
        mAQuery.id(R.id.addFloatingBtn).visibility(GlobalACLModel.getInstance().isVitalsAdd() ? View.VISIBLE : View.GONE);
        // When the shared updateList flag is set, the list is fetched again, with a progress
        // dialog except in the patient pager. Otherwise the rows already held in VitalsListModel
        // are shown without a request.
        if (VitalsUtil.getInstance().updateList) {
            loadVitals(!PatientUtil.isDirectionPatientPager(mNavigationDirection));
            VitalsUtil.getInstance().updateList = false;
        } else {
            setVitalsAdapter(false);
        }
        loadVitalsMeta();
        // The review layout is set up in every mode, but its checkbox is hidden unless the
        // direction is the AWV wizard.
        AWVUtil.setReviewLayout(getActivity(), "awv_office_test", R.id.rlVitalParent, CCMUtils.DIRECTION_AWV_WIZARD);
        mAQuery.id(R.id.awvReviewCheckbox).gone();
        if (AWVUtil.isAWVDirection(mNavigationDirection)) {
            mAQuery.id(R.id.awvReviewCheckbox).visible();
        }
    }

    /**
     * The add and edit form gets its own provider-note direction; every other direction is passed
     * on unchanged.
     */
    private String getDirectionForAddForm() {
        return EncounterUtil.isFromProviderNote(mNavigationDirection) ?
                "direction_provider_note_add" : mNavigationDirection;
    }

    /**
     * Only in provider-note mode: inflates a header with two sections, "Extracted From Voice
     * Notes" and "Vitals", adds it above the list, and wires the Cancel and Save buttons.
     */
    private void updateLayoutForProviderNote() {
        if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
            showView(mAQuery, R.id.llBottomButtons);
            View v = LayoutUtil.getLayoutInflater(getAct()).inflate(R.layout.pn_vitals_header_layout, null,
                    false);
            headerQuery = new AQuery(v);
            // The header is added only when the recycler view was found, but headerQuery is set up
            // either way, so the calls below still work on the detached header.
            if (isValidRv()) {
                mVitalsRView.addHeaderView(v);
            }
            ((TextView) headerQuery.id(R.id.header_extracted).getView().findViewById(R.id.tv_title)).setText("Extracted From Voice Notes");
            mTvCurrentHeader = headerQuery.id(R.id.header_current).getView().findViewById(R.id.tv_title);
            mTvCurrentHeader.setText("Vitals");
            // The select-all area stays hidden until list data arrives and setVitalsAdapter shows
            // it.
            updateCurrentHeader(false);
            EncounterUtil.setBottomButtonsForProviderNote(mAQuery, mNavigationDirection);
            updateSaveBtn();
            mAQuery.id(R.id.btnCancel).clicked(view -> onCustomBackPress());
            mAQuery.id(R.id.btnSave).clicked(view -> saveDataIntoClinicalData());
            // The extracted section is shown only when the note holds valid vitals; otherwise it
            // is hidden and the header shows only the list section.
            if (ParseDataListModel.getInstance().isValidVitals()) {
                headerQuery.id(R.id.ll_extracted_layout).visible();
                populatePNVitalsInLayout(headerQuery);
            } else {
                headerQuery.id(R.id.ll_extracted_layout).gone();
            }
            updateSelectAllChk();
            setSelectAllChkListener();
        }
    }

    private boolean isValidRv() {
        return mVitalsRView != null;
    }

    /**
     * In add or provider-note flows, puts the note's vitals back to the onCreate snapshot and
     * resets EncounterUtil.lastClickedId to -1 before the normal back handling.
     */
    public void onCustomBackPress() {
        if (EncounterUtil.isAddOrFromPrvNote(mNavigationDirection)) {
            EncounterUtil.lastClickedId = -1;
            ParseDataListModel.getInstance().response.data.vitals = noteBackupData;
        }
        super.onCustomBackPress();
    }

    /**
     * Calls setNewId with false for the note's own extracted vitals id, then copies the collected
     * ids into the note's vitals ids and leaves the screen.
     */
    private void saveDataIntoClinicalData() {
        if (ParseDataListModel.getInstance().isValidVitals()) {
            String id = ParseDataListModel.getInstance().response.data.vitals.id;
            EncOpenFormNew.getInstance().setNewId(id, false);
        }
        ParseDataListModel.getInstance().setVitalsIds(EncOpenFormNew.getInstance().getNewIds());
        popupBack();
    }

    /**
     * Fills the header row from the note's vitals, converted into a list item model so the normal
     * row layout code can draw it.
     */
    private void populatePNVitalsInLayout(AQuery commonHeaderQuery) {
        View pnVitalView = commonHeaderQuery.id(R.id.ll_vital_pn).getView();
        VitalsRowViewHolder row = new VitalsRowViewHolder(pnVitalView);
        NoteVitalsModel modelData = ParseDataListModel.getInstance().response.data.vitals;
        VitalsListItemModel model = VitalsUtil.transformPNToVitalsModel(getAct(), modelData);
        row.checkBox.setOnClickListener(view1 -> {
            // With no note vitals the checkbox click does nothing; otherwise it flips isActive and
            // records that id with the new state.
            if (modelData != null) {
                modelData.isActive = !modelData.isActive;
                row.checkBox.setChecked(modelData.isActive);
                updateBottomBtn(modelData.id, modelData.isActive);
            }
        });
        VitalsUtil.setVitalsLayoutFromModel(getAct(), model, row, true);
        // Tapping the extracted row opens the add form in PROVIDER_NOTE mode with no list item,
        // after clearing head-circumference data left from earlier.
        pnVitalView.setOnClickListener(view1 -> {
            HeadCircumPercentModel.getInstance().onClearData();
            pushScreen(AddNewVitalsFragment.newInstance(mNavigationDirection, VitalsTypeEnum.PROVIDER_NOTE, null));
        });
    }

    /**
     * ALL is the default. THIS_ENCOUNTER applies for provider-note review, care plans, and
     * office-test vitals opened from the AWV wizard or summary.
     */
    private void updateFilterOnRefresh() {
        mFilterEnum = VitalsFilterEnum.ALL;
        if (CCMUtils.isFromProviderNoteReview(mNavigationDirection) ||
                (((mVitalType == VitalsTypeEnum.OFFICE_TESTS) &&
                        (AWVUtil.isAWVDirection(mNavigationDirection) || AWVUtil.isFromAWVSummary(mNavigationDirection)))
                ) || CCMUtils.isFromCarePlan(mNavigationDirection)) {
            mFilterEnum = VitalsFilterEnum.THIS_ENCOUNTER;
        }
    }

    /**
     * Only one first-page load runs at a time; a call made while one is pending is dropped without
     * notice. Each load starts again at page 1 and also refreshes the vitals settings.
     */
    private void loadVitals(boolean isProgressShow) {
        if (!mLoadingData) {
            mLoadingData = true;
            page = 1;
            vitalsService.getPatientVitals(getVitalsUrl(),
                    new CallBack(this, "getVitalsCallBack"), isProgressShow);
            loadVitalsMeta();
        }
    }

    /**
     * Requests the vitals settings and rules for the current patient, passing false and no
     * callback to both.
     */
    private void loadVitalsMeta() {
        VitalsUtil.getInstance().loadVitalsSettings(getActivity(), getPatPid(), false, null);
        VitalsUtil.getInstance().loadVitalsRulesSettings(getActivity(), getPatPid(), false, null);
    }

    /**
     * Sets the toolbar by direction. Review, AWV wizard, patient pager, provider note and OB/Gyn
     * flows leave the patient title and header image alone: the pager shows the global menu, and a
     * provider note only sets the "Vitals" subtitle.
     */
    public void onStart() {
        super.onStart();
        if (CCMUtils.isFromProviderNoteReview(mNavigationDirection) ||
                isEqualStr(mNavigationDirection, CCMUtils.DIRECTION_AWV_WIZARD) ||
                TextUtils.getValidText(mNavigationDirection).equalsIgnoreCase("direction_patient_pager") ||
                EncounterUtil.isFromProviderNote(mNavigationDirection) ||
                OBGynaeUtil.isFromOBGynae(mNavigationDirection)) {
            if (TextUtils.isValidDir(mNavigationDirection, "direction_patient_pager")) {
                NavToolBar.getInstance().showTopMenuButton(BottomSheetType.TYPE_GLOBAL_MENU);
            } else if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
                setTitleBarBelowText("Vitals");
            }
        } else {
            setTitleBarBelowText("Vitals");
            NavToolBar navToolBar = NavToolBar.getInstance();
            navToolBar.showTopMenuButton(BottomSheetType.TYPE_NORMAL);
            setActionBarTitle("", mSelectedPatient, false);
            setHeaderImage(false, getPatPid());
        }
    }

    /**
     * The header image is refreshed on every resume, not only on the first start.
     */
    public void onResume() {
        super.onResume();
        setHeaderImage(false, getPatPid());
    }

    /**
     * Result of a first-page load. Code "0" means success: the pagination meta is kept for
     * load-more and the updateList flag is cleared. The rows are shown only if the data is also
     * valid. The refresh spinner and mLoadingData are reset in every case.
     */
    public void getVitalsCallBack(Object tag, final Object model) {
        getListInstance().setList((VitalsListModel) model);
        // Appending an empty string turns the code into text, so a numeric code and a null code
        // (which becomes "null") can both be compared with "0".
        String code = getListInstance().response.code + "";
        if (code.equalsIgnoreCase("0")) {
            paginationMetaModel = getListInstance().response.meta;
            VitalsUtil.getInstance().updateList = false;
        }
        if (code.equalsIgnoreCase("0") && getListInstance().isValidData()) {
            setVitalsAdapter(false);
        } else {
            setEmptyMessage();
            RecyclerViewUtil.setListTopText(mAQuery, null);
        }
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
        mLoadingData = false;
    }

    /**
     * In provider-note mode an empty adapter is set instead of null. "No record found" appears
     * only when neither the note nor the list has vitals, because the extracted header may still
     * hold data.
     */
    private void setEmptyMessage() {
        if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
            PNoteSelectAllUtil.showSelectAllChk(headerQuery, SELECT_ALL_RES_ID, false);
            updateCurrentHeader(false);
            if (isValidRv()) {
                mVitalsRView.setIAdapter(new VitalsListRvAdapter(getActivity(), new ArrayList<>(),
                        EncounterUtil.isFromProviderNote(mNavigationDirection)));
                RecyclerViewUtil.setRecyclerSettingNoDivider(getAct(), mVitalsRView);
            }
            if (!ParseDataListModel.getInstance().isValidVitals() &&
                    !getListInstance().isValidData()) {
                Util.setListViewEmptyViewText(mAQuery, "No record found");
            }
        } else {
            if (isValidRv()) {
                mVitalsRView.setAdapter(null);
            }
            Util.setListViewEmptyViewText(mAQuery, "No vital found. \n Press plus(+) button to add new vital.");
        }
        updateSaveBtn();
    }

    /**
     * A load-more result only refreshes the existing adapter, since appendList has already grown
     * the shared list. Any other call builds a new adapter and attaches a new load-more listener.
     */
    private void setVitalsAdapter(boolean isFromLoadMore) {
        if (!getListInstance().isValidData()) {
            setEmptyMessage();
            return;
        }
        PNoteSelectAllUtil.showSelectAllChk(headerQuery, SELECT_ALL_RES_ID, true);
        updateCurrentHeader(true);
        // Checked flags must be set from EncOpenFormNew before the adapter binds rows, or
        // previously selected vitals would show as unchecked.
        updatePreSelectedVitals();
        // SET MAIN LIST HEADER
        RecyclerViewUtil.setListTopText(mAQuery, getListInstance().response.meta);
        if (mVitalListAdapter != null && isFromLoadMore) {
            mVitalListAdapter.notifyDataSetChanged();
        } else {
            mVitalListAdapter = new VitalsListRvAdapter(getActivity(), getListInstance().response.data,
                    EncounterUtil.isFromProviderNote(mNavigationDirection));
            if (isValidRv()) {
                RecyclerViewUtil.setRecyclerSettingNoDivider(getAct(), mVitalsRView);
                RecyclerViewUtil.setRecyclerSettingWithLoadMore(getAct(), mVitalsRView, new LoadMoreListener(mVitalsRView) {
                    public void onLoadMore() {
                        // A request is already pending, so this scroll event only stops the
                        // spinner.
                        if (!isLoadingMore) {
                            RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
                            return;
                        }
                        // Stops when the meta from the last response shows no page after the
                        // current one.
                        if (PaginationUtil.isNotValidNextPage(page, paginationMetaModel)) {
                            RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
                            return;
                        }
                        isLoadingMore = false;
                        RefreshLayoutUtil.setRefresh(mSwipeRefreshLayout);
                        startLoading();
                        // page is raised before the URL is built, so with page at 1 this request
                        // asks for page 2; appendList lowers it again if that page comes back
                        // invalid.
                        page = page + 1;
                        if (vitalsService != null)
                            vitalsService.getPatientVitals(getVitalsUrl(), new CallBack(VitalsListFragment.this, "loadMoreCallBack"), false);
                    }
                });
                mVitalsRView.setIAdapter(mVitalListAdapter);
            }
            mVitalListAdapter.setLongClickListener(mItemLongClickListener);
            mVitalListAdapter.setRvCheckChangeListener(mItemCheckChangeListener);
            Util.setListViewEmptyViewText(mAQuery, "");
        }
        updateSelectAllChk();
        updateSaveBtn();
    }

    private VitalsListModel getListInstance() {
        return VitalsListModel.getInstance();
    }

    /**
     * Appends the new page and refreshes the rows. isLoadingMore is reset even when the page was
     * invalid, so scrolling can try again.
     */
    public void loadMoreCallBack(Object tag, Object model) {
        appendList(model);
        setVitalsAdapter(true);
        isLoadingMore = true;
        RecyclerViewUtil.stopLoadMoreView(mAQuery);
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    /**
     * A valid page is appended, and its meta replaces the stored meta so the next-page check uses
     * the newest totals. An invalid page lowers page, so with page at 3 the next scroll asks for
     * page 3 again.
     */
    private void appendList(Object model) {
        VitalsListModel mLabsModel = (VitalsListModel) model;
        if (PaginationUtil.getInstance().isValidPage(mLabsModel.response.meta)) {
            getListInstance().appendList(mLabsModel);
            getListInstance().response.meta = mLabsModel.response.meta.clone();
        } else {
            page = page - 1;
        }
    }

    /**
     * The Urls.getVitalsList format takes, in order: user token, patient pid, encounter, start
     * date, end date, type key and page. Filters that are not active send empty strings.
     */
    private String getVitalsUrl() {
        String typeKey = VitalsUtil.getVitalTypeKey(mVitalType);
        // The patient pager and provider notes list every type, so the fragment's own vital type
        // is replaced by "all".
        if (PatientUtil.isDirectionPatientPager(mNavigationDirection) ||
                EncounterUtil.isFromProviderNote(mNavigationDirection)) {
            typeKey = "all";
        }
        String thisEnc = "";
        String start = "";
        String end = "";
        if (mFilterEnum != null) {
            // ALL has no case here, so the encounter and both dates stay empty.
            switch (mFilterEnum) {
                case THIS_ENCOUNTER:
                    thisEnc = PatientUtil.getRespectiveEncounter(mSelectedPatient, mNavigationDirection);
                    break;
                case DATE_RANGE:
                    start = paramStartDate;
                    end = paramEndDate;
                    break;
            }
        }
        return String.format(Urls.getVitalsList(), AppData.getUserToken(), getPatPid(), thisEnc, start, end, typeKey, page);
    }

    /**
     * Options are matched by their label text, not by position, so the order of the two entries
     * can change safely.
     */
    private void showLongClickMenu(VitalsListItemModel item) {
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add(getStr(R.string.edit_vital));
        arrayList.add(getStr(R.string.delete_vital));
        DialogUtil.showOptionDialog(getActivity(), NONE, ListUtil.getArrayFromList(arrayList), (i) -> {
            if (arrayList.get(i).equalsIgnoreCase(getStr(R.string.delete_vital))) {
                showDeleteConfirmationDialog(item);
            } else if (arrayList.get(i).equalsIgnoreCase(getStr(R.string.edit_vital))) {
                VitalsTypeEnum type = mVitalType;
                // The patient pager lists mixed types, so the edit form takes its type from the
                // item's entryType instead of the fragment's vital type.
                if (PatientUtil.isDirectionPatientPager(mNavigationDirection)) {
                    type = VitalsUtil.getVitalTypeFromKey(item.entryType);
                }
                // The add-form singletons are cleared so values from an earlier form don't show up
                // in this edit.
                AddVitalsDataModel.getInstance().onClearData();
                MeasurementValuesModel.getInstance().onClearData();
                HeadCircumPercentModel.getInstance().onClearData();
                pushScreen(AddNewVitalsFragment.newInstance(getDirectionForAddForm(), type, item));
            }
        });
    }

    /**
     * The item is remembered and deleted only after the user accepts the confirmation.
     */
    private void showDeleteConfirmationDialog(VitalsListItemModel item) {
        DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM,
                getStr(R.string.delete_vital_msg_confirmation), (optionName) -> {
                    if (DialogUtil.isAccept(optionName)) {
                        mDeletedItem = item;
                        deleteVital(item.id);
                    }
                });
    }

    private void deleteVital(String id) {
        // The provider-note encounter for the current direction is sent along with the delete.
        vitalsService.deleteVital(id, EncounterUtil.getProviderNoteEncounter(mNavigationDirection), getPatPid(),
                new CallBack(VitalsListFragment.this, "deleteVitalCallback"), true);
    }

    /**
     * On a valid code, the note preview is updated, the remembered item is removed from the shared
     * list and the adapter is refreshed. The server message is shown as a toast whether the delete
     * worked or not.
     */
    public void deleteVitalCallback(Object tag, final Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        if (ServiceUtil.isValidCode(Constants.getGeneralCode())) {
            performUpdatePreview();
            getListInstance().removeItem(mDeletedItem);
            if (mVitalListAdapter != null) {
                mVitalListAdapter.notifyDataSetChanged();
            }
        }
        showToast(Constants.getGeneralMsg());
    }

    private void performUpdatePreview() {
        // The preview update runs against the backed-up note vitals; the current vitals are restored afterwards.
        if (ParseDataListModel.getInstance().isValidVitals()) {
            NoteVitalsModel currentData = ParseDataListModel.getInstance().response.data.vitals.clone();
            ParseDataListModel.getInstance().response.data.vitals = noteBackupData;
            EncounterServicesUtil.getInstance().performPreviewUpdateOnDelete(getAct(), mDeletedItem.id, true, () ->
                    ParseDataListModel.getInstance().response.data.vitals = currentData);
        } else {
            // Without note vitals, the preview update gets only the deleted id and no restore
            // step.
            EncounterServicesUtil.getInstance().performPreviewUpdateOnDelete(getAct(), mDeletedItem.id);
        }
    }

    /**
     * Builds the date filter dialog. Buttons show dates as MM/dd/yyyy and the params hold
     * yyyy-MM-dd, and both are converted by splitting and reordering the parts.
     */
    private void showLabsDateFilterDialog() {
        Dialog dialog = new Dialog(getActivity(), R.style._AppTheme);
        ColorDrawable colorDrawable = new ColorDrawable(Color.BLACK);
        colorDrawable.setAlpha(180);
        dialog.getWindow().setBackgroundDrawable(colorDrawable);
        dialog.setContentView(R.layout.date_filter_dialog);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = 300;
        layoutParams.height = 600;
        layoutParams.gravity = Gravity.CENTER;
        Button btnCancel = dialog.findViewById(R.id.btnCancel);
        btnStartDate = dialog.findViewById(R.id.btStartDate);
        btnEndDate = dialog.findViewById(R.id.btEndDate);
        Button btnUpdateChart = dialog.findViewById(R.id.btnUpdateChart);
        final Spinner spinnerLabCodes = dialog.findViewById(R.id.spinnerLabCodes);
        // Both date buttons stay disabled until the spinner's custom range entry (position 4) is
        // picked.
        btnStartDate.setEnabled(false);
        btnEndDate.setEnabled(false);
        ArrayAdapter<CharSequence> charSequenceArrayAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.trend_filter_array, android.R.layout.simple_spinner_item);
        charSequenceArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerLabCodes.setAdapter(charSequenceArrayAdapter);
        // An earlier range is shown again: a param such as YYYY-MM-DD splits on "-" into year,
        // month and day, and is shown as MM/DD/YYYY. With no earlier range both buttons show the
        // current date.
        if (!paramStartDate.isEmpty()) {
            String[] strings = paramStartDate.split("-");
            btnStartDate.setText(strings[1] + "/" + strings[2] + "/" + strings[0]);
        } else {
            btnStartDate.setText(DateTimeUtil.getCurrentDate(true));
        }
        if (!paramEndDate.isEmpty()) {
            String[] strings1 = paramEndDate.split("-");
            btnEndDate.setText(strings1[1] + "/" + strings1[2] + "/" + strings1[0]);
        } else {
            btnEndDate.setText(DateTimeUtil.getCurrentDate(true));
        }

        spinnerLabCodes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to 3 set a range ending today and starting 1, 2, 7 or 30 days back.
                // Position 4 only enables the buttons, and its dates are read when Update is
                // pressed.
                switch (position) {
                    case 0:
                        paramStartDate = DateTimeUtil.getCustomDateFromDays(-1);
                        paramEndDate = DateTimeUtil.getCustomDateFromDays(0);
                        break;
                    case 1:
                        paramStartDate = DateTimeUtil.getCustomDateFromDays(-2);
                        paramEndDate = DateTimeUtil.getCustomDateFromDays(0);
                        break;
                    case 2:
                        paramStartDate = DateTimeUtil.getCustomDateFromDays(-7);
                        paramEndDate = DateTimeUtil.getCustomDateFromDays(0);
                        break;
                    case 3:
                        paramStartDate = DateTimeUtil.getCustomDateFromDays(-30);
                        paramEndDate = DateTimeUtil.getCustomDateFromDays(0);
                        break;
                    case 4:
                        btnStartDate.setEnabled(true);
                        btnEndDate.setEnabled(true);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The listener reads the button's text after the picker has set it and converts it from
        // MM/dd/yyyy to the yyyy-MM-dd param form.
        btnStartDate.setOnClickListener(v -> {
            DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), v, false, false);
            DateTimePickerUtil.getInstance().setOnDateSetCustomListener(() -> {
                paramStartDate = DateTimeUtil.getFormattedDate("MM/dd/yyyy", "yyyy-MM-dd", btnStartDate.getText() + "");
            });
        });
        btnEndDate.setOnClickListener(v -> {
            DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), v, false, false);
            DateTimePickerUtil.getInstance().setOnDateSetCustomListener(() -> {
                paramEndDate = DateTimeUtil.getFormattedDate("MM/dd/yyyy", "yyyy-MM-dd", btnEndDate.getText() + "");
            });
        });
        btnCancel.setOnClickListener(view -> dialog.dismiss());
        // Always switches to DATE_RANGE and reloads. When "Date Range" is selected, the button
        // texts are parsed again and override the params; preset entries keep the values set when
        // they were picked.
        btnUpdateChart.setOnClickListener(view -> {
            dialog.dismiss();
            mFilterEnum = VitalsFilterEnum.DATE_RANGE;
            if (spinnerLabCodes.getSelectedItem().toString().equalsIgnoreCase("Date Range")) {
                String startDate = btnStartDate.getText().toString();
                String endDate = btnEndDate.getText().toString();
                String[] strings = startDate.split("/");
                String[] strings1 = endDate.split("/");
                // Reorders split MM/DD/YYYY parts into YYYY-MM-DD, so month, day, year becomes
                // year-month-day.
                startDate = strings[2] + "-" + strings[0] + "-" + strings[1];
                endDate = strings1[2] + "-" + strings1[0] + "-" + strings1[1];
                paramStartDate = startDate;
                paramEndDate = endDate;
            }
            loadVitals(true);
        });
        DialogUtil.show(dialog, getActivity());
    }

    /**
     * Records the selection first, so the Save and select-all updates that follow read the new
     * state.
     */
    private void updateBottomBtn(String id, boolean isCheck) {
        EncOpenFormNew.getInstance().setNewId(id, isCheck);
        updateSaveBtn();
        updateSelectAllChk();
    }

    /**
     * Save is enabled only when EncOpenFormNew reports a change. The null check keeps this safe
     * after onDestroyView clears mAQuery.
     */
    private void updateSaveBtn() {
        if (mAQuery != null)
            mAQuery.id(R.id.btnSave).enabled(EncOpenFormNew.getInstance().isChange());
    }

    /**
     * Every row is first unchecked, then checked again if its id is in the comma-separated list of
     * selected ids, so unselected rows don't keep a stale check.
     */
    private void updatePreSelectedVitals() {
        if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
            String addedIds = EncOpenFormNew.getInstance().getNewIds();
            for (VitalsListItemModel model : getListInstance().response.data) {
                model.checked = false;
                if (TextUtils.isTextValid(addedIds) && TextUtils.isCommaSepStringContainsVal(model.id, addedIds)) {
                    model.checked = true;
                }
            }
        }
    }

    /**
     * Acts only in provider-note mode once the header title exists, so in other modes headerQuery
     * is never touched here.
     */
    private void updateCurrentHeader(boolean isShow) {
        if (EncounterUtil.isFromProviderNote(mNavigationDirection) && mTvCurrentHeader != null) {
            if (isShow) {
                headerQuery.id(SELECT_ALL_RES_ID).visible();
            } else {
                headerQuery.id(SELECT_ALL_RES_ID).gone();
            }
        }
    }

    /**
     * Outside add or provider-note flows, and before any adapter exists, the select-all box is
     * hidden. Otherwise it is ticked only when the adapter reports every item checked.
     */
    private void updateSelectAllChk() {
        if (!EncounterUtil.isAddOrFromPrvNote(mNavigationDirection)) {
            PNoteSelectAllUtil.showSelectAllChk(headerQuery, SELECT_ALL_RES_ID, false);
            return;
        }
        if (mVitalListAdapter != null) {
            PNoteSelectAllUtil.updateCheckBox(headerQuery, SELECT_ALL_RES_ID, mVitalListAdapter.allItemsChecked());
        } else {
            PNoteSelectAllUtil.showSelectAllChk(headerQuery, SELECT_ALL_RES_ID, false);
        }
    }

    /**
     * Toggling select-all marks every row, and the ids it returns are added to or removed from
     * EncOpenFormNew in one step before the Save button is updated.
     */
    private void setSelectAllChkListener() {
        PNoteSelectAllUtil.getSelectAllChkListener(headerQuery, SELECT_ALL_RES_ID, ((buttonView, isChecked) -> {
            String selectAllIds = mVitalListAdapter.updateAllItemsStatus(isChecked);
            EncOpenFormNew.getInstance().updateAllIds(selectAllIds, isChecked);
            updateSaveBtn();
        }));
    }

    private void getLastUpdatedPregWeight() {
        // Uses the pid of AppData's selected patient, which is also the patient onViewCreated
        // checked for pregnancy.
        vitalsService.getLastUpdatedPregWeight(AppData.getInstance().getPatPid(), new CallBack(VitalsListFragment.this, "lastUpdatedPregWeightCallback"), true);
    }

    /**
     * A failed code opens nothing. On success the add form opens with the pregnancy weights filled
     * in when observation values exist, and empty otherwise.
     */
    public void lastUpdatedPregWeightCallback(Object o, Object model) {
        LastPreWeightModel.getInstance().setList((LastPreWeightModel) model);
        if (ServiceUtil.isValidCode(LastPreWeightModel.getInstance().response.code)) {
            VitalsListItemModel data = LastPreWeightModel.getInstance().isValidObservationValues() ?
                    transformPregnancyWeighData() : null;
            openNewVitalForm(data);
        }
    }

    private void openNewVitalForm(VitalsListItemModel addVitalsData) {
        AddVitalsDataModel.getInstance().onClearData();
        MeasurementValuesModel.getInstance().onClearData();
        HeadCircumPercentModel.getInstance().onClearData();
        pushScreen(AddNewVitalsFragment.newInstance(getDirectionForAddForm(),
                mVitalType, addVitalsData));
    }

    /**
     * Scans the observation values and matches them by valueText. A later entry with the same key
     * replaces an earlier one, and a key with no match leaves its field null.
     */
    private VitalsListItemModel transformPregnancyWeighData() {
        VitalsListItemModel item = null;
        if (LastPreWeightModel.getInstance().isValidObservationValues()) {
            item = new VitalsListItemModel();
            for (ItemVitalModel itemVitalModel : LastPreWeightModel.getInstance().response.data.ObservationValues) {
                if (TextUtils.areTwoStrEqIgnore(itemVitalModel.valueText, "prepregnancy_weight")) {
                    item.pregnancyWeight = itemVitalModel;
                }
                if (TextUtils.areTwoStrEqIgnore(itemVitalModel.valueText, "estimated_weight_gain")) {
                    item.estimatedWeight = itemVitalModel;
                }
                if (TextUtils.areTwoStrEqIgnore(itemVitalModel.valueText, "recommended_weight_gain")) {
                    item.recommendedWeight = itemVitalModel;
                }
            }
        }
        return item;
    }

    /**
     * Releases the swipe layout, recycler view and AQuery handles. Errors are ignored so
     * super.onDestroyView always runs, and the cleared mAQuery turns later updateSaveBtn calls
     * into no-ops.
     */
    public void onDestroyView() {
        try {
            mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
            mVitalsRView = RecyclerViewUtil.clearRv(mVitalsRView);
            mAQuery = null;
            headerQuery = null;
        } catch (Exception e) {
        }
        super.onDestroyView();
    }
}
