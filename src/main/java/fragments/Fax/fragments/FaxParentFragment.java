/*
 * Hosts a two-tab pager of fax lists, with Received at position 0 and Sent at position 1. The tab
 * shown in the pager decides which search model singleton, applied-filter list and options menu
 * are in use. onCreate builds both child fragments once and starts background loads. onViewCreated
 * builds the page list, adapter, tab listener and filter chip bar, then applies one-shot flags
 * from AppData and FaxLocalSettingsModel after a short delay. Search and clear actions update the
 * shared EFaxReceivedSearchModel, EFaxSentSearchModel and FaxLocalSettingsModel before asking the
 * current child fragment to search again.
 */
package fragments.Fax.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidquery.AQuery;
import com.zaltero.uiextensions.modules.signature.carecinchModels.CareCinchSignModel;

import fragments.BaseFragment;
import fragments.Fax.addressBook.AddressBookListFragment;
import fragments.Fax.draft.DraftListFragment;
import fragments.Fax.models.EFaxConsentModel;
import fragments.Fax.models.EFaxReceivedSearchModel;
import fragments.Fax.models.EFaxSentSearchModel;
import fragments.Fax.models.FaxLocalSettingsModel;
import fragments.Fax.models.PatientRecordDataModel;
import fragments.Fax.models.PractEFaxNumSearchModel;
import fragments.Fax.services.EFaxService;
import fragments.Fax.utils.FaxUtil;
import fragments.Fax.utils.pdfZalteroUtil.ZalteroEditorUtil;
import fragments.TaskAndAlert.TaskAndAlertListFragment;
import fragments.TaskAndAlert.TaskAndAlertUtil;
import fragments.TaskAndAlert.TaskHint;
import fragments.TaskAndAlert.models.TaskAndAlertListModel;
import fragments.TaskAndAlert.models.TaskSearchModel;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.PagerSlidingTabStrip;
import util.utilities.AppData;
import util.utilities.FilterUtil;
import util.utilities.Logger;
import util.utilities.PagerUtil.OnPageChangeListener;
import util.utilities.PagerUtil.PagerObjectModel;
import util.utilities.PagerUtil.PagerTabUtil;
import util.utilities.enumUtil.TaskEnum;

public class FaxParentFragment extends BaseFragment {
    /**
     * Tab titles whose array index equals the pager position given in setFragmentListData.
     */
    private static final String[] PAGER_KEYS = new String[]{"Received", "Sent"};
    /**
     * Static so that the static clearFilterLayout can reach the filter views. It holds the AQuery
     * of whichever instance ran onViewCreated most recently.
     */
    private static AQuery sAQuery;
    private final ArrayList<PagerObjectModel> mPagerDataList = new ArrayList<>();
    private ViewPager mPagerView;
    private ReceivedFaxCounterListFragment mReceivedFaxCounterListFragment;
    private SentFaxListFragment mSentFaxListFragment;
    private PagerTabUtil.TabPagerAdapter mTabPagerAdapter;
    /**
     * Both lists alias the filterStr lists inside the search model singletons, so clear() and
     * add() through these fields change the models directly. They are re-read in onViewCreated and
     * in performTopSearch so they point at the model's current list.
     */
    private ArrayList<String> mAppliedReceivedFilters = EFaxReceivedSearchModel.getInstance().filterStr;
    private ArrayList<String> mAppliedSentFilters = EFaxSentSearchModel.getInstance().filterStr;

    public FaxParentFragment() {
    }

    public static FaxParentFragment newInstance() {
        return new FaxParentFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Child fragments are created once per parent instance, before any view exists. The same
        // objects back the pager pages and the tab listener across view re-creation.
        mReceivedFaxCounterListFragment = ReceivedFaxCounterListFragment.newInstance("");
        mSentFaxListFragment = SentFaxListFragment.newInstance("sent");
        loadCategoryData();
        loadSignatureList();
    }

    private void loadSignatureList() {
        if(!isValidAct()){
            return;
        }
        // Clears the cached signature data before reloading. When loading finishes, the callback
        // uploads signatures from the database for the editor.
        CareCinchSignModel.getInstance().clearData();
        FaxUtil.getInstance().loadSignatureList(getAct(), false,()->{
                ZalteroEditorUtil.getInstance().uploadSignFromDB(getAct());
        });
    }

    private void loadCategoryData(){
        if(!isValidAct()){
            return;
        }
        FaxUtil.getInstance().loadDocumentCategories(getAct(), false, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_efax_pager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPagerView = view.findViewById(R.id.eFaxViewPager);
        mAQuery = new AQuery(getAct(), view);
        sAQuery = mAQuery;
        mAppliedReceivedFilters = EFaxReceivedSearchModel.getInstance().filterStr;
        mAppliedSentFilters = EFaxSentSearchModel.getInstance().filterStr;
        // Resets the patient record model every time the view is built.
        PatientRecordDataModel.clearModel();
        // Fetches the consent data with false for isShowPro. The CallBack names its handler by
        // string, so that string and the method name getEFaxConsentCallBack must stay matched.
        getEFaxConsent(false);

        PagerSlidingTabStrip tabStrip = PagerTabUtil.getTabStrip(getAct(), view);
        // Must run before the adapter is created, because the adapter receives mPagerDataList.
        setFragmentListData();

        mTabPagerAdapter = PagerTabUtil.getInstance().getTabPagerAdapter(getChildFragmentManager(), mPagerDataList);
        mPagerView.setAdapter(null);
        mPagerView.setAdapter(mTabPagerAdapter);
        tabStrip.setViewPager(mPagerView);
        // The strip's first child is the LinearLayout holding the tab views. setupTabText uses it
        // to mark the selected tab.
        LinearLayout layout = (LinearLayout) tabStrip.getChildAt(0);

        tabStrip.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The cast in the else branch relies on only two pages existing. Any page that is
                // not the Received fragment is treated as the Sent fragment.
                Fragment fragment = mPagerDataList.get(position).fragment;
                // The incoming tab takes over the back listener, and the outgoing tab's
                // multi-select mode is ended so no selection stays active on a hidden page.
                if(fragment instanceof ReceivedFaxCounterListFragment){
                    ((ReceivedFaxCounterListFragment)fragment).setBackListener();
                    if(mSentFaxListFragment!=null){
                        mSentFaxListFragment.destroyMultiSelect();
                    }
                }
                else{
                    ((SentFaxListFragment)fragment).setBackListener();
                    if(mReceivedFaxCounterListFragment!=null){
                        mReceivedFaxCounterListFragment.destroyMultiSelect();
                    }
                }
                // Forces onCreateOptionsMenu to run again, because the menu resource depends on
                // the tab.
                inValidateOptionMenu();

                PagerTabUtil.setupTabText(layout, position);

                // Redraws the chips from the newly selected tab's filter list.
                updateSearchFilters();
            }
        });

        // The listener only fires on a change, so the initial tab text for position 0 is set here.
        PagerTabUtil.setupTabText(layout, 0);

        // After 200 ms, a pending fromSentMsg flag is consumed and reset, and the pager jumps to
        // Sent. Resetting the flag stops a later view re-creation from jumping again.
        mUiHandler.postDelayed(() -> {
            if(AppData.getInstance().fromSentMsg){
                Logger.log("FaxParentFragment::: fromSentMsg " + AppData.getInstance().fromSentMsg);
                AppData.getInstance().fromSentMsg = false;
                mPagerView.setCurrentItem(1);
            }
            if(mTabPagerAdapter != null){
                mTabPagerAdapter.notifyDataSetChanged();
            }
        }, 200);

        updateSearchFilters();
        // With fromClear false, this copies the saved Received list state into the search model,
        // unless the settings report the list as shown.
        updateFaxState(false);
        // showTaskList is a one-shot request. It triggers one more delayed adapter refresh and is
        // then reset to false.
        if(FaxLocalSettingsModel.getInstance().mReceivedListSetting.showTaskList && mTabPagerAdapter != null){
            mUiHandler.postDelayed(() -> mTabPagerAdapter.notifyDataSetChanged(), 200);
            FaxLocalSettingsModel.getInstance().mReceivedListSetting.showTaskList = false;
        }

    }

    /**
     * FilterUtil draws chips for the current tab's list and returns the views to wire. Clearing on
     * Received calls updateFaxState(true) before onClearData, so the settings keep the model's
     * state from before the clear.
     */
    private void updateSearchFilters(){
        FilterUtil.showAppliedFilters(mAQuery, getAppliedFilters(), (filterLayout, filterView, clearView) ->
        {
            // Skips wiring when FilterUtil supplies any null view.
            if(clearView == null || filterView == null || filterLayout == null) return;
            clearView.setOnClickListener(view -> {
                filterLayout.removeAllViews();
                if(!isSentPage()) {
                    updateFaxState(true);
                    EFaxReceivedSearchModel.getInstance().onClearData();
                    mAppliedReceivedFilters.clear();
                }
                else{
                    EFaxSentSearchModel.getInstance().onClearData();
                    mAppliedSentFilters.clear();
                }
                performSearch(false);
                // Refreshes the result display with the current tab's filter count after the
                // clear.
                FilterUtil.performClearResults(mAQuery, getFiltersCount(), "");
            });
            filterLayout.setOnClickListener(view -> getSearchFilterFrag());
            filterView.setOnClickListener(view -> getSearchFilterFrag());
        });
    }

    /**
     * Returns the live list, not a copy, so the Failed eFaxes menu case adds its chip straight
     * into the current tab's filters.
     */
    private ArrayList<String> getAppliedFilters(){
        return isSentPage() ? mAppliedSentFilters : mAppliedReceivedFilters;
    }

    private int getFiltersCount(){
        return (isSentPage() ? mAppliedSentFilters : mAppliedReceivedFilters).size();
    }

    /**
     * Every tab-dependent decision here goes through this check. It needs mPagerView, which is set
     * in onViewCreated.
     */
    private boolean isSentPage(){
        return mPagerView.getCurrentItem() == 1;
    }

    private void getSearchFilterFrag() {
        updateFaxState(false);
        // Passes the tab index as a string, "0" or "1". When the search screen completes, it runs
        // performSearch(true).
        pushScreen(EFaxSearchFragment.getInstance(mPagerView.getCurrentItem() + "", ()-> performSearch(true)));
    }

    /**
     * Acts only on the Received tab and does nothing on Sent. With fromClear false, it loads the
     * saved state into the model. With fromClear true, it saves a non-null model state back into
     * the settings.
     */
    private void updateFaxState(boolean fromClear){
        if(!isSentPage()){
            if(!fromClear){
                if(!FaxLocalSettingsModel.getInstance().isShownList()){
                    EFaxReceivedSearchModel.getInstance().mFaxState = FaxLocalSettingsModel.getInstance().mReceivedListSetting.mFaxState;
                }
            }
            else if(EFaxReceivedSearchModel.getInstance().mFaxState != null){
                FaxLocalSettingsModel.getInstance().mReceivedListSetting.mFaxState = EFaxReceivedSearchModel.getInstance().mFaxState;
            }
        }
    }

    private void performSearch(boolean fromSearch) {

        updateSearchFilters();
        // Rebuilds the Received filter strings whichever tab is current.
        EFaxReceivedSearchModel.getInstance().setFilterStr();

        switch (mPagerView.getCurrentItem()) {
            case 0:
                // Because && binds tighter than ||, this reads as (fromSearch && size >= 1) ||
                // state == null. For example, a search with two filters selects LIST. A clear
                // (fromSearch false) with a non-null state copies that state into the settings
                // instead.
                if(fromSearch && EFaxReceivedSearchModel.getInstance().filterStr.size() >= 1 || EFaxReceivedSearchModel.getInstance().mFaxState == null){
                    FaxLocalSettingsModel.getInstance().mReceivedListSetting.mFaxState = FaxLocalSettingsModel.FaxListState.LIST;
                }
                else{
                    FaxLocalSettingsModel.getInstance().mReceivedListSetting.mFaxState = EFaxReceivedSearchModel.getInstance().mFaxState;
                }

                if(mReceivedFaxCounterListFragment!=null) {
                    mReceivedFaxCounterListFragment.performSearchOperation(fromSearch);
                }
                break;
            case 1:
                if(mSentFaxListFragment!=null) {
                    mSentFaxListFragment.performSearchOperation();
                }
                break;
        }

    }

    /**
     * Resets the filter display through the last created view's AQuery, with a count of 0.
     */
    static void clearFilterLayout() {
        FilterUtil.performClearResults(sAQuery, 0, "");
    }

    /**
     * This Pager fragment is working as a parent and it contains Received and Sent fragments
     */
    private void setFragmentListData(){
        // Clearing first stops repeated onViewCreated calls from adding duplicate pages. Each
        // entry's position matches its PAGER_KEYS index.
        mPagerDataList.clear();
        PagerObjectModel receivedFragmentObj = new PagerObjectModel();
        receivedFragmentObj.name = PAGER_KEYS[0];
        receivedFragmentObj.position = 0;
        receivedFragmentObj.fragment = mReceivedFaxCounterListFragment;
        mPagerDataList.add(receivedFragmentObj);
        PagerObjectModel sentFragmentObj = new PagerObjectModel();
        sentFragmentObj.name = PAGER_KEYS[1];
        sentFragmentObj.position = 1;
        sentFragmentObj.fragment = mSentFaxListFragment;
        mPagerDataList.add(sentFragmentObj);
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("My eFaxes", null, true);

        // After 400 ms, the back listener goes to the visible tab's fragment. The casts rely on
        // Sent being at index 1 and Received at index 0.
        mPagerView.postDelayed(()->{
            if(isSentPage()){
                ((SentFaxListFragment)mPagerDataList.get(1).fragment).setBackListener();
            }
            else{
                ((ReceivedFaxCounterListFragment)mPagerDataList.get(0).fragment).setBackListener();
            }
        },400);
    }

    private void inValidateOptionMenu(){
        if(isValidAct()){
            getAct().invalidateOptionsMenu();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The Sent tab inflates efax_send_menu, and the Received tab inflates address_book_menu.
        inflater.inflate(isSentPage() ? R.menu.efax_send_menu : R.menu.address_book_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_assigned_to_me:
                // Resets the task filters and models, then presets fax and document-review types,
                // all priorities and a pending status before opening the task list. The enum
                // ordinal is passed, so the order of the ListDirect constants matters.
                TaskAndAlertUtil.getInstance().resetFilter(null);
                TaskSearchModel.getInstance().onClearData();
                TaskAndAlertListModel.getInstance().onClearData();
                TaskSearchModel.getInstance().type = TaskHint.getFaxAndDocReviewAllType();
                TaskSearchModel.getInstance().priority = TaskHint.getAllType();
                TaskSearchModel.getInstance().statusList.add(TaskHint.getPendType());
                pushScreen(TaskAndAlertListFragment.getInstance(TaskEnum.ListDirect.FOR_ASSIGNED_FAX.ordinal()));
                return true;

            case R.id.shared_folder:
                pushScreen(SharedFaxListFragment.newInstance(""));
                return true;

            case R.id.address_book_menu_action:
                pushScreen(AddressBookListFragment.newInstance(NONE));
                return true;

            case R.id.draft_menu_action:
                pushScreen(DraftListFragment.newInstance());
                return true;

            case R.id.ic_menu_prac_filter:
                PractEFaxNumSearchModel.getInstance().onClearData();
                pushScreen(PracticeEFaxNumFragment.getInstance(NONE));
                // falls through to the failed eFaxes filter
            case R.id.ic_menu_failed:
                // Clears the sent search model so the failed flag is its only criterion. The chip
                // is then added to the current tab's list before searching again.
                EFaxSentSearchModel.getInstance().onClearData();
                EFaxSentSearchModel.getInstance().isFailed = true;
                getAppliedFilters().add("Failed eFaxes");
                performSearch(false);
                return true;

            case R.id.ic_unread_fax:
                performTopSearch(false);
                return true;

            case R.id.ic_read_fax:
                performTopSearch(true);
                return true;

            case R.id.search_action_menu:
                getSearchFilterFrag();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Clears the Received model and sets exactly one of isRead or isUnread. The filter strings are
     * rebuilt and the alias re-read before searching. If setFilterStr yields an entry,
     * performSearch switches the Received state to LIST.
     */
    private void performTopSearch(boolean forRead){
        EFaxReceivedSearchModel.getInstance().onClearData();
        if(forRead){
            EFaxReceivedSearchModel.getInstance().isRead = true;
        }
        else{
            EFaxReceivedSearchModel.getInstance().isUnread = true;
        }
        EFaxReceivedSearchModel.getInstance().setFilterStr();
        mAppliedReceivedFilters = EFaxReceivedSearchModel.getInstance().filterStr;
        updateFaxState(false);
        performSearch(true);
    }

    private void getEFaxConsent(boolean isShowPro){
        if(!isValidAct()){
            return;
        }
        EFaxService mEFaxService = new EFaxService(getAct());
        mEFaxService.getEFaxConsent(new CallBack(this, "getEFaxConsentCallBack"), isShowPro);
    }

    /**
     * Handler named in getEFaxConsent's CallBack. It copies the returned consent model into the
     * shared singleton.
     */
    public void getEFaxConsentCallBack(Object caller, Object model) {
        EFaxConsentModel.getInstance().setList((EFaxConsentModel) model);
    }
}
