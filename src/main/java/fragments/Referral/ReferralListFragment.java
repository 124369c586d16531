/*
 * Shows a patient's incoming or outgoing referrals in a paginated, pull-to-refresh list, and
 * offers edit, eFax, follow up, portal share, print and delete from a long-press menu. onCreate
 * reads the fragment arguments and starts the settings and insurance requests. onViewCreated wires
 * the views and asks for the list. Each response comes back through a CallBack that names a method
 * on this fragment; those methods store results in shared singleton models (ReferralModel,
 * ReferralListSearchModel and others) and rebuild the adapter. For a TCM direction the rows come
 * from the TCM record's associated referrals instead. Provider-note and share-data directions
 * switch to a selection mode with Save/Attach and Cancel buttons, which writes the checked
 * referrals into another shared model before popping back.
 */
package fragments.Referral;

import activities.BaseActivity;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.CCM.shareData.utils.ShDataUtilNEW;
import fragments.Demographic.models.insurances.InsuranceModel;
import fragments.Fax.fragments.ZalteRoPdfPreviewFragment;
import fragments.Fax.models.PatAttachReferralModel;
import fragments.Fax.utils.FaxUtil;
import fragments.Referral.adapters.ReferralsListAdapter;
import fragments.Referral.model.AddReferralsModel;
import fragments.Referral.model.PrintReferralPdfModel;
import fragments.Referral.model.RefPrintModel;
import fragments.Referral.model.ReferralListSearchModel;
import fragments.Referral.model.ReferralModel;
import fragments.Referral.model.ReferralSettingsModel;
import fragments.Referral.model.ReferralsObject;
import fragments.Referral.service.ReferralService;
import fragments.TCM.TCMUtil;
import fragments.TCM.models.DischargeInfoModel;
import fragments.TCM.services.TCMService;
import fragments.encounter.EncounterUtil;
import fragments.encounter.models.EncounterSettingsModel;
import fragments.encounter.providerNote.EncOpenFormNew;
import fragments.encounter.providerNote.models.ParseDataListModel;
import fragments.encounter.services.EncounterServicesUtil;

import java.util.ArrayList;

import listener.inputField.InputTextWatcher;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.irecyclerview.IRecyclerView;
import util.utilities.AppData;
import util.utilities.AppHint;
import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.PaginationUtil;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.LoadMoreListener;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

public class ReferralListFragment extends BaseFragment{

    private EditText mReferralsSearchEdt;
    /**
     * Id of the referral whose delete request is pending, kept so deleteCallback can update
     * encounter previews for that id after the server confirms.
     */
    private String mDeletedId;
    private AQuery mAQuery;
    private IRecyclerView mReferralRv;
    private ReferralService mReferralService;
    private TCMService mTCMService;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * True while no load-more is in flight. onLoadMore sets it to false before advancing the page,
     * and loadMoreCallBack sets it back to true; while it is false, further load-more triggers
     * only stop the refresh spinner.
     */
    private boolean isLoadingMore = true;
    /**
     * Static, so it is shared by the incoming and outgoing list instances. Pull-to-refresh sets
     * it, and referralsListCallback clears it; a second pull while it is set only stops the
     * spinner.
     */
    private static boolean IS_REFRESH;
    /**
     * Chooses between the incoming and outgoing variants of the url, model, stored list, search
     * text and search hint.
     */
    private boolean mIsIncoming;
    private ReferralsPagerFragment.ReloadDataListener mReloadDataListener;
    /**
     * Direction string the screen was opened with; it is checked against the TCM, provider-note,
     * share-data and patient-pager cases to change layout and data source.
     */
    private String mNavigationDirection;
    private CheckBox mSelectAllChk;
    private ReferralsListAdapter mAdapter;

    /**
     * The "isIncoming" key must match the getArgBool lookup in onCreate, and navigate is stored
     * under "direction_key".
     */
    public static ReferralListFragment getInstance(String navigate,boolean isIncoming) {
        ReferralListFragment fragment = new ReferralListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("direction_key", navigate);
        bundle.putBoolean("isIncoming", isIncoming);
        fragment.setArguments(bundle);
        return fragment;
    }

    //<editor-fold desc="Default Methods">
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The patient is captured before the service objects are built, because
        // getReferralSettings and the encounter-settings check below both rely on the patient id.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mReferralService = new ReferralService(getAct());
        mTCMService = new TCMService(getAct());
        mNavigationDirection = getArgDirStr();
        mIsIncoming = getArgBool("isIncoming");
        // Resets the shared referral models before this screen's requests start filling them.
        ReferralUtil.clearAllModels();
        setHasOptionsMenu(true);
        // Referral settings are fetched only if they have not been loaded yet; patient insurances
        // are fetched on every creation.
        getReferralSettings();
        // Encounter settings are loaded only when their location data is not already valid and a
        // valid patient is selected.
        if(!EncounterSettingsModel.getInstance().isLocationsValid() && isValidPat()){
            EncounterUtil.getInstance().loadEncounterSettings(getAct(),getPatPid(),NONE,false,null,"");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The patient title, subtitle and header image are set only for a valid patient outside
        // the patient-pager direction, and the image only when the pid is non-empty.
        if (isValidPat() && !PatientUtil.isDirectionPatientPager(mNavigationDirection)) {
            setActionBarSubTitle(AppData.getInstance().getPatientTitle(mSelectedPatient), AppData.getInstance().getPatientSubTitle(mSelectedPatient),false);
            if(TextUtils.isTextValid(getPatPid()))setHeaderImage(false,getPatPid());
        }

        // TCM, provider-note and share-data flows always show the "Outgoing Referrals" caption,
        // whatever mIsIncoming holds.
        if (TCMUtil.isFromTCM(mNavigationDirection) || isAddOrFromPrvNote() || isFromShareData()) setTitleBarBelowText("Outgoing Referrals");
    }

    /**
     * Uses the static TCM id in TCMUtil and asks for the "referrals" associations of that record,
     * with a progress indicator.
     */
    private void getTcmAssociationsData(){
        mTCMService.getTcmById(TCMUtil.TCM_ID, "referrals", new CallBack(this, "tcmAssociationCallback"), true);
    }
    /**
     * On a valid code and valid discharge info, copies the TCM record's referral list into the
     * ReferralModel singleton (same list object, not a copy) and builds the adapter from it.
     * Otherwise it clears the recycler and shows the "No Referrals associated yet" text.
     */
    public void tcmAssociationCallback(Object caller, Object object) {
        DischargeInfoModel.getInstance().setList((DischargeInfoModel) object);
        if (ServiceUtil.isValidCode(DischargeInfoModel.getInstance().response.code)) {
            if (DischargeInfoModel.getInstance().isValidInfoData()) {
                if (ListUtil.isValidList(DischargeInfoModel.getInstance().response.dischargeInfo.referrals)) {
                    ReferralModel.getInstance().response.data = DischargeInfoModel.getInstance().response.dischargeInfo.referrals;
                    if(ReferralModel.getInstance().isValidData()){
                        setReferralAdapter(false);
                        Util.setListViewEmptyViewText(mAQuery,"");
                    }else{
                        mReferralRv.setAdapter(null);
                        Util.setListViewEmptyViewText(mAQuery,"No Referrals associated yet");
                    }
                }else{
                    mReferralRv.setAdapter(null);
                    Util.setListViewEmptyViewText(mAQuery,"No Referrals associated yet");

                }
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    //</editor-fold>

    //<editor-fold desc="View Created">

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        // The recycler is created together with the floating add button configured by
        // getAddBtnOption.
        mReferralRv = RecyclerViewUtil.getIRecyclerViewWithFloatingButton(mAQuery, getAddBtnOption());
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
        // Pull-to-refresh calls loadRefreshRecords; the scroll listener links the swipe layout to
        // the recycler's scrolling.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, this::loadRefreshRecords);
        RefreshLayoutUtil.setRefreshScrollListener(mReferralRv, mSwipeRefreshLayout);
        // Search is shown by default and hidden for TCM, whose rows come from the TCM record
        // rather than a searchable query.
        showView(mAQuery, R.id.ll_search_parent);
        if (TCMUtil.isFromTCM(mNavigationDirection)){
            goneView(mAQuery, R.id.ll_search_parent);
        }

        // The first load runs without a blocking progress dialog; getReferralList itself routes
        // TCM directions to the TCM association request.
        if (ReferralUtil.fromSearch || TCMUtil.isFromTCM(mNavigationDirection)) {
            getReferralList(false);
        } else {
            getReferralList(false);
        }

        mReferralsSearchEdt = mAQuery.id(R.id.et_referrals_search).getEditText();
        mReferralsSearchEdt.setHint(mIsIncoming ? "Search Incoming Referrals" : "Search Outgoing Referrals");

        // disable editing
        Util.markDisableEditText(mReferralsSearchEdt);

        //<editor-fold desc="Clicks and TextChange listeners">
        mAQuery.id(R.id.img_Cross).clicked(view1 -> {
            // Clearing resets this direction's search criteria and empties the field, which lets
            // the text watcher hide the cross icon. It then reloads page 1 with a progress
            // indicator.
            ReferralListSearchModel.getModel(mIsIncoming).resetAllSearchData(mIsIncoming);
            mReferralsSearchEdt.setText(NONE);
            getReferralList(true);
        });


        // text change listener
        mReferralsSearchEdt.addTextChangedListener(mSearchWatcher);

        //search edit text click
        mReferralsSearchEdt.setOnClickListener(view12 -> {
            // The field is not edited in place; a tap opens the dedicated search screen.
            // fromSearch stays true until the next referralsListCallback clears it, and
            // clearSearchFor tells the search screen which list type it belongs to.
            ReferralUtil.fromSearch = true;
            ReferralListSearchModel.getInstance().clearSearchFor=mIsIncoming?ReferralListSearchModel.TYPE_INCOMING: ReferralListSearchModel.TYPE_OUTGOING;

            pushScreen(ReferralsListSearchFragment.getInstance(mIsIncoming,()->{}));
        });
        mAQuery.id(R.id.addFloatingBtn).clicked(view1 -> {
            // Before the add form opens, the shared add-form model and the static diagnosis,
            // medication and CCD flags are reset, so a new referral starts with no state left from
            // an earlier edit.
            AddReferralsModel.getInstance().onClearData();
            AddReferralsModel.getInstance().fromEdit = false;
            ReferralUtil.fromCCD = false;
            ReferralUtil.SAVE_ADD_MORE_DIAGNOSIS = false;
            ReferralUtil.ADD_NEW_DIAGNOSIS = false;
            ReferralUtil.ADD_NEW_MEDICATION = false;
            BaseActivity.replaceFragmentByTag(getAct(),AddReferralsFragment.getInstance(mNavigationDirection, mIsIncoming));
        });

        // Select-all checkbox; its click listener is attached only in selection mode inside
        // setLayoutForPNote.
        mSelectAllChk=getCheckBox(mAQuery,R.id.suggested_select_all_checkbox);

        //</editor-fold>

        //<editor-fold desc="Nav Back Scenarios">
        /// FOR PNOTE AND EDIT PNOTE
        setLayoutForPNote();
        //</editor-fold>
    }

    /**
     * Public entry for a forced reload from page 1 with a progress indicator.
     */
    public void reloadList(){
        ReferralListSearchModel.getInstance().page = 1;
        getReferralList(true);
    }
    /**
     * The listener is told, with this fragment's direction flag, after each successful list
     * response.
     */
    public void setOnReloadDataListener(ReferralsPagerFragment.ReloadDataListener reloadDataListener) {
        this.mReloadDataListener = reloadDataListener;
    }

    private void setLayoutForPNote() {
        // Bottom buttons start hidden and are configured by EncounterUtil for the direction;
        // selection mode below shows them only for provider-note or share-data flows.
        goneView(mAQuery,R.id.llBottomButtons);
        EncounterUtil.setBottomButtonsForProviderNote(mAQuery, mNavigationDirection);
        if (isAddOrFromPrvNote() || isFromShareData()){
            goneView(mAQuery, R.id.ll_search_parent);
            // In the provider-note flow Save is enabled only while EncOpenFormNew reports a
            // change; updateBottomBtn and the select-all handler re-evaluate this after each
            // toggle.
            if (isAddOrFromPrvNote())((AQuery) mAQuery.id(R.id.btnSave)).enabled(EncOpenFormNew.getInstance().isChange());
            if (isFromShareData())((AQuery) mAQuery.id(R.id.btnSave)).text("Attach");
            showView(mAQuery,R.id.llBottomButtons);
            ((AQuery) mAQuery.id(R.id.btnSave)).clicked(view -> {
                // Share-data flow adds the selected referral objects to PatAttachReferralModel;
                // provider-note flow stores only the selected ids as active referrals. The screen
                // pops back in both cases, even when no adapter exists yet.
                if (mAdapter != null) {
                    if (isFromShareData()){
                        PatAttachReferralModel.getInstance().addEncList(mAdapter.getSelected());

                        setTransferData(null);
                    }else
                    ParseDataListModel.getInstance().setActiveReferrals(mAdapter.getSelectedIds());
                }
                popupBack();
            });
            ((AQuery) mAQuery.id(R.id.btnCancel)).clicked(view -> {
                // In the provider-note flow, cancelling resets EncounterUtil.lastClickedId to -1
                // before leaving.
                if (isAddOrFromPrvNote()) EncounterUtil.lastClickedId = -1;
                popupBack();
            });

            mSelectAllChk.setOnClickListener(view -> {
                boolean isChecked = mSelectAllChk.isChecked();

                if (mAdapter!=null) {
                    // Applies the checkbox state to every adapter item, then refreshes Save's
                    // enabled state for the provider-note flow.
                    mAdapter.selectAllItem(isChecked);
                    if (isAddOrFromPrvNote())((AQuery) mAQuery.id(R.id.btnSave)).enabled(EncOpenFormNew.getInstance().isChange());
                }
            });
        }
    }

    private boolean isAddOrFromPrvNote(){
        return EncounterUtil.isAddOrFromPrvNote(mNavigationDirection);
    }
    //</editor-fold>

    //<editor-fold desc="Layouts and API Calls">
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_referrals, container, false);
    }

    /**
     * GETTING SETTINGs
     */
    private void getReferralSettings() {
        // Settings load only once per process while isDataLoaded stays false; both requests run
        // without progress dialogs.
        if (!ReferralSettingsModel.getInstance().isDataLoaded)
            mReferralService.getReferralSettings(new CallBack(this, "getReferralSettingsCallback"), false);
        mReferralService.getPatientInsurances(getPatPid(), new CallBack(this, "getInsuranceCallback"), false);
    }

    //</editor-fold>

    /**
     * ON RESUME
     */
    @Override
    public void onResume() {
        super.onResume();
        // The field is cleared and then refilled with any stored search text for this direction,
        // so returning from the search screen shows the active query. Each setText also runs the
        // watcher, which toggles the cross icon.
        mReferralsSearchEdt.setText(NONE);
        String searchText = ReferralUtil.getSearchText(mIsIncoming);
        if (TextUtils.isTextValid(searchText)) {
            mReferralsSearchEdt.setText(searchText);
        }
    }

    /**
     * Stores the referral settings response in its shared singleton for later screens.
     */
    public void getReferralSettingsCallback(Object caller, Object object) {
        ReferralSettingsModel.getInstance().setList((ReferralSettingsModel) object);
    }

    /**
     * Stores the patient insurances in the shared InsuranceModel singleton.
     */
    public void getInsuranceCallback(Object caller, Object object) {
        InsuranceModel.getInstance().setList((InsuranceModel) object);
    }

    /**
     * -------------- GET REFERRALS LIST -------------
     */
    private void getReferralList(boolean showProgress) {
        // TCM directions ignore the selected patient and load the TCM record. Otherwise a selected
        // patient is required, the page counter is reset to 1, and the url and target model are
        // picked by direction.
        if(TCMUtil.isFromTCM(mNavigationDirection)) {
            getTcmAssociationsData();
        }else {
            if (mSelectedPatient != null) {
                ReferralListSearchModel.getInstance().page = 1;
                String url = ReferralUtil.getReferralUrl(mIsIncoming);
                ReferralModel model = ReferralModel.getModel(mIsIncoming);
                mReferralService.getReferralList(url, new CallBack(this, "referralsListCallback"), model, showProgress);
            }
        }
    }

    public void referralsListCallback(Object caller, Object object) {
        // The response is written to the shared singleton first, because the pagination and
        // empty-list checks below read from it. The per-direction model is then updated with the
        // same object.
        ReferralModel.getInstance().setList((ReferralModel) object);
        if (ServiceUtil.isValidCode(((ReferralModel) object).response.code)) {
            if (mReloadDataListener!=null)mReloadDataListener.onReloadData(mIsIncoming);
            PaginationUtil.getInstance().setPaginationMeta(ReferralModel.getInstance().response.meta);
            ReferralModel.setModel(mIsIncoming, (ReferralModel) object);
            // The empty text is cleared first and replaced with "No Referrals Found" only when
            // this direction's list is empty.
            Util.setListViewEmptyViewText(mAQuery,NONE);
            if (!ListUtil.isValidList(ReferralUtil.getReferralList(mIsIncoming))){
                Util.setListViewEmptyViewText(mAQuery,"No Referrals Found");
            }

            setReferralAdapter(false);
        }
        // The refresh flag, the search flag and the spinner are reset whether or not the response
        // code was valid, so a failed request does not leave pull-to-refresh locked.
        if(IS_REFRESH){
            IS_REFRESH = false;
        }
        ReferralUtil.fromSearch=false;

        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    /**
     * SETTING LAYOUT ON LISTING PAGE
     */
    private void setReferralAdapter( boolean isFromLoadMore) {
        // Skips view work when the activity is no longer valid, since this runs from network
        // callbacks.
        if (isValidAct()) {
            // Load-more responses only notify the existing adapter; every other call rebuilds the
            // adapter from scratch.
            if (mAdapter != null && isFromLoadMore) {
                mAdapter.notifyDataSetChanged();
            } else {
                mReferralRv.setAdapter(null);
                // Selection flows first make sure the singleton list is non-null, then pre-check
                // rows: the provider-note flow uses EncOpenFormNew's pending ids, and the
                // share-data flow uses referrals already in the attach model.
                if (isAddOrFromPrvNote()){
                    initRefDataList();
                    updateMatchActiveReferrals(ReferralModel.getInstance().response.data);
                }
                if (isFromShareData()){
                    initRefDataList();
                    updateShareActiveReferrals(ReferralModel.getInstance().response.data);
                }
                // TCM rows come from the singleton list filled by tcmAssociationCallback; other
                // directions use the list ReferralUtil returns for mIsIncoming.
                if (TCMUtil.isFromTCM(mNavigationDirection)){
                    initRefDataList();
                    mAdapter = new ReferralsListAdapter(getAct(), mNavigationDirection, ReferralModel.getInstance().response.data);
                }else {
                    mAdapter = new ReferralsListAdapter(getAct(), mNavigationDirection, ReferralUtil.getReferralList(mIsIncoming));
                }

                RecyclerViewUtil.setRecyclerSetting(getAct(), mReferralRv);

                // For TCM there is no paging, so only the loading view is stopped. Otherwise the
                // trigger is skipped while a load is in flight or the pagination meta rejects the
                // current page. If neither applies, the busy flag is set, the spinner and footer
                // start, and the page counter goes up by one, for example from 1 to 2 after the
                // first page.
                RecyclerViewUtil.setRecyclerSettingWithLoadMore(getAct(), mReferralRv, new LoadMoreListener(mReferralRv) {
                    @Override
                    public void onLoadMore() {

                        if (TCMUtil.isFromTCM(mNavigationDirection)){
                            stopLoading();
                        }else {
                            if (!isLoadingMore) {
                                RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
                                return;
                            }
                            if (PaginationUtil.getInstance().isNotValidNextPage(ReferralListSearchModel.getInstance().page)) {
                                RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
                                return;
                            }
                            isLoadingMore = false;
                            RefreshLayoutUtil.setRefresh(mSwipeRefreshLayout);
                            startLoading();
                            ReferralListSearchModel.getInstance().page++;
                        }


                    }
                });
                mReferralRv.setIAdapter(mAdapter);
                // Long press opens the action menu. A checkbox toggle records the id, refreshes
                // Save, then sets select-all to whether every row is now checked.
                mAdapter.setOnItemClickListener(new ReferralsListAdapter.CustomItemClickListener() {

                    @Override
                    public void onItemLongClick(Object item) {
                        performItemLongClick((ReferralsObject) item);
                    }

                    @Override
                    public void onItemChecked(Object item, boolean isChecked) {
                        updateBottomBtn((String) item,isChecked);
                        mSelectAllChk.setChecked(isAllItemChecked(mAdapter.getDataList()));
                    }
                });

                // The select-all row appears in the provider-note flow even for an empty list, but
                // in the share-data flow only when rows exist.
                if (isAddOrFromPrvNote() || (isFromShareData() && ListUtil.isValidArrayList(mAdapter.getDataList()))) {
                    showView(mAQuery, R.id.suggested_select_all_layout);
                }
                // An empty list leaves select-all unchecked, because isAllItemChecked would return
                // true for it.
                boolean isAllChk = ListUtil.isValidArrayList(mAdapter.getDataList()) && isAllItemChecked(mAdapter.getDataList());
                mSelectAllChk.setChecked(isAllChk);
            }
        }
    }

    /**
     * Each row's checked state is set to whether its id is already in PatAttachReferralModel, so
     * earlier attachments appear selected.
     */
    private void updateShareActiveReferrals(ArrayList<ReferralsObject> referral){
        if (ListUtil.isValidList(referral)){
            for (ReferralsObject obj:referral){
                obj.isChecked = PatAttachReferralModel.getInstance().isRefExistInList(obj.id);
            }
        }
    }
    /**
     * Replaces a null or empty list with a new ArrayList so later code can iterate it and the TCM
     * adapter has a list to hold.
     */
    private void initRefDataList(){
        if (!ListUtil.isValidList(ReferralModel.getInstance().response.data)){
            ReferralModel.getInstance().response.data = new ArrayList<>();
        }
    }

    /**
     * PERFORM ITEM LONG CLICK
     * @param obj referral object
     */
    private void performItemLongClick(ReferralsObject obj) {
        // The menu is built per referral: "Send via eFax" appears only for type "Outgoing", so
        // choices are matched by label, not index. For example, index 1 is "Follow Up" for an
        // incoming referral but "Send via eFax" for an outgoing one.
        if (obj != null) {
            ArrayList<String> list = new ArrayList<>();
            list.add("Edit");
            if (TextUtils.isTextEquals(obj.referralType, "Outgoing")) list.add("Send via eFax");
            list.add("Follow Up");
            list.add(AppHint.SHARE_TO_PP);
            list.add("Print");
            list.add("Delete");
            DialogUtil.showOptionDialog(getAct(), NONE, ListUtil.getArrayFromList(list), item -> {
                if (TextUtils.isTextEquals(list.get(item), "Edit")) {
                    // Edit clears the add-more-diagnosis flag and marks the add model as editing
                    // before the form opens.
                    ReferralUtil.SAVE_ADD_MORE_DIAGNOSIS = false;
                    AddReferralsModel.getInstance().fromEdit = true;
                    performEdit(obj,false);
                } else if (TextUtils.isTextEquals(list.get(item), "Delete")) {
                    // Deletion needs confirmation; the id is saved before the request so
                    // deleteCallback can use it.
                    DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, "Are you sure you want to delete this referral?", answer -> {
                        if (DialogUtil.isAccept(answer)) {
                            mDeletedId = obj.id;
                            mReferralService.removeReferrals(obj.id, new CallBack(this, "deleteCallback"), true);
                        }
                    });

                } else if (TextUtils.isTextEquals(list.get(item), "Send via eFax")){
                    // eFax first asks for the referral PDF; printPdfCallback opens the fax
                    // composer once the uuid arrives.
                    mReferralService.getReferralPrintPdf(obj.id, new CallBack(this, "printPdfCallback"), true);
                }else if (TextUtils.isTextEquals(list.get(item), "Follow Up")){
                    performEdit(obj,true);
                }else if (isEqualStr(list.get(item),AppHint.SHARE_TO_PP)) {
                    // Portal sharing shows the general message toast when ReferralUtil runs the
                    // completion callback.
                    ReferralUtil.getInstance().shareToPortal(getAct(),obj,()-> showToast(Constants.getGeneralMsg()));
                }else if (isEqualStr(list.get(item), "Print")) {
                    // Print first loads the referral summary into RefPrintModel, then opens the
                    // PDF preview limited to the print option.
                    ReferralUtil.getInstance().loadRefSummary(getAct(),obj.id,()->{

                        ZalteRoPdfPreviewFragment fragment=ZalteRoPdfPreviewFragment.newInstance("DIRECTION_REFERRAL",
                                RefPrintModel.getInstance().response.data,NONE,"Referral Summary");
                        fragment.setForcePrintOptOnly(true);
                        pushScreen(fragment);
                    });
                }
            });


        }
    }

    /**
     * POSITIVE CALLBACK FOR DELETE API.
     */
    public void deleteCallback(Object caller, Object object) {
        // On success, encounter previews are updated for the deleted id, if one was stored, and
        // the list reloads without a progress dialog.
        if (parseGenModel(object)) {
            if(TextUtils.isTextValid(mDeletedId))
                EncounterServicesUtil.getInstance().performPreviewUpdateOnDelete(getAct(),mDeletedId);
            getReferralList(false);
        }
    }

    /**
     * The fax composer opens only for a valid response code and a non-empty document uuid.
     */
    public void printPdfCallback(Object caller, Object object) {
        PrintReferralPdfModel.getInstance().setList((PrintReferralPdfModel) object);
        if (ServiceUtil.isValidCode(PrintReferralPdfModel.getInstance().response.code)) {

            if (TextUtils.isTextValid(PrintReferralPdfModel.getInstance().response.uuid)) {
                FaxUtil.invokeSendFax(getAct(), "COMPOSE", null,  PrintReferralPdfModel.getInstance().response.uuid, "DIRECTION_REFERRAL");
            }
        }
    }

    /**
     * PERFORM EDIT
     * @param referralsObject referral list object
     * @param gotoFollowUp boolean for directly open follow up screen
     */

    private void performEdit(ReferralsObject referralsObject,boolean gotoFollowUp) {
        // The selected referral goes to ReferralUtil.transformData before either screen opens.
        // Follow up keeps this fragment's direction flag, while edit derives incoming from the
        // referral's own type.
        ReferralUtil.transformData(referralsObject);
        if (gotoFollowUp){
            BaseActivity.replaceFragmentByTag(getAct(),ReferralActions.getInstance(mNavigationDirection,mIsIncoming));
        }else {
            ReferralUtil.fromCCD = false;

            boolean isIncoming = TextUtils.isTextEquals(referralsObject.referralType, "Incoming");
            BaseActivity.replaceFragmentByTag(getAct(),AddReferralsFragment.getInstance(mNavigationDirection,isIncoming));
        }
    }

    /**
     * REFRESH METHOD
     */
    private void loadRefreshRecords() {
        // For TCM, refresh only stops the spinner and loads nothing. Otherwise a refresh already
        // in progress is ignored; else the page counter and the search model are reset and page 1
        // is requested.
        if(TCMUtil.isFromTCM(mNavigationDirection))
            mSwipeRefreshLayout.setRefreshing(false);
        else {
            if (IS_REFRESH) {
                RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
                return;
            }
            IS_REFRESH = true;
            ReferralListSearchModel.getInstance().page = 1;
            ReferralListSearchModel.getInstance().onClearData();
            getReferralList(false);
        }
    }

    /**
     * Lazy loading
     */
    public void loadMoreCallBack(Object caller, Object object) {
        // Appends the new page, notifies the existing adapter, allows the next load-more and hides
        // the footer and the spinner.
        appendList(object);
        setReferralAdapter(true);
        isLoadingMore = true;
        RecyclerViewUtil.stopLoadMoreView(mAQuery);
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    /**
     * APPEND NEW LIST ON SCROLL TO LAST ITEM
     */
    private void appendList(Object object) {
        // A page the pagination meta accepts is appended and a clone of its meta becomes the
        // stored meta. Otherwise the counter is stepped back, for example from 3 to 2, so the page
        // that failed is requested again next time.
        ReferralModel newReferralModel = (ReferralModel) object;
        if (PaginationUtil.getInstance().isValidPage(newReferralModel.response.meta)) {
            ReferralModel.getInstance().appendReferrals(newReferralModel);
            //To update page count
            ReferralModel.getInstance().response.meta = newReferralModel.response.meta.clone();
        } else ReferralListSearchModel.getInstance().page--;
    }

    @Override
    public void onCustomBackPress() {
        super.onCustomBackPress();
    }

    /**
     * UPDATING REFERRAL ITEM
     */
    private void updateMatchActiveReferrals(ArrayList<ReferralsObject> data){
        // EncOpenFormNew holds the pending ids as one string. A row is checked when its id occurs
        // in that string; rows already checked stay checked.
        String ids=EncOpenFormNew.getInstance().getNewIds();
        if (TextUtils.isValidValues(ids)){
            for (ReferralsObject obj:data){
                if (ids.contains(obj.id))obj.isChecked=true;
            }
        }

    }
    /**
     * Records the toggled id as added or removed in EncOpenFormNew, then enables Save only if the
     * set differs from the saved one.
     */
    private void updateBottomBtn(String id,boolean isChecked){
        EncOpenFormNew.getInstance().setNewId(id,isChecked);
        ((AQuery) mAQuery.id(R.id.btnSave)).enabled(EncOpenFormNew.getInstance().isChange());
    }
    /**
     * Stops at the first unchecked row; an empty list yields true.
     */
    private boolean isAllItemChecked(ArrayList<ReferralsObject> referralList) {
        boolean isAllChkChecked = true;
        for (ReferralsObject obj : referralList) {
            if (!obj.isChecked) {
                isAllChkChecked = false;
                break;
            }

        }
        return isAllChkChecked;
    }

    @Override
    public void onDestroyView() {
        // Listeners and view references are released before the base class tears the view down.
        clearVariables();
        super.onDestroyView();
    }

    private void clearVariables() {
        // The try block keeps any exception out of onDestroyView; steps after a failing one are
        // skipped.
        try {
            mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
            mReferralRv = RecyclerViewUtil.clearRv(mReferralRv);
            ((AQuery) mAQuery.id(R.id.addFloatingBtn)).clicked(null);
            mAQuery = null;
            mSelectAllChk.setOnClickListener(null);
            mSelectAllChk = null;
            mReferralsSearchEdt.setOnClickListener(null);
            mReferralsSearchEdt.removeTextChangedListener(mSearchWatcher);
            mReferralsSearchEdt = null;
        } catch (Exception ignored) {
        }
    }

    /**
     * Share-data mode is decided by the direction string through ShDataUtilNEW.
     */
    public boolean isFromShareData(){
        return ShDataUtilNEW.Companion.isFromShareData(mNavigationDirection);
    }

    /**
     * The cross icon is visible only while the field has text. The mAQuery check covers text
     * changes arriving after clearVariables has nulled it.
     */
    private final InputTextWatcher mSearchWatcher = new InputTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            if (mAQuery != null) {
                String data = s.toString();
                mAQuery.id(R.id.img_Cross).getImageView().setVisibility(data.isEmpty() ? View.GONE : View.VISIBLE);
            }
        }
    };
}
