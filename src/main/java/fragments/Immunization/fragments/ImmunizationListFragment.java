/*
 * Shows a patient's immunizations in a paginated, pull-to-refresh list with a delayed keyword
 * search. When opened from a provider note, it also lets the user tick rows whose ids are gathered
 * for that note. onCreate clears the shared ImmunizationListModel and reads the navigation
 * direction. onViewCreated wires the views and, after a short delay, fetches page 1. Each response
 * is delivered to a method named by string in CallBack (immunizationListCallBack or
 * loadMoreCallBack), which fills the shared list model and rebuilds or refreshes the adapter.
 * Ticked ids are kept in EncOpenFormNew, and that state drives the Save button and the select-all
 * checkbox.
 */
package fragments.Immunization.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Immunization.Util.ImmunizationUtil;
import fragments.Immunization.adapters.ImmunizationListAdapter;
import fragments.Immunization.models.ImmunizationListItemModel;
import fragments.Immunization.models.ImmunizationListModel;
import fragments.Immunization.models.ImmunizationSearchModel;
import fragments.Immunization.services.ImmunizationServices;
import fragments.encounter.EncounterUtil;
import fragments.encounter.providerNote.EncOpenFormNew;
import fragments.encounter.providerNote.models.ParseDataListModel;
import fragments.encounter.utils.PNoteSelectAllUtil;

import java.util.Timer;
import java.util.TimerTask;

import listener.IRvCheckChangeListener;
import listener.inputField.InputTextWatcher;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.irecyclerview.IRecyclerView;
import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.PaginationUtil;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.listAdapterUtil.LoadMoreListener;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;

public class ImmunizationListFragment extends BaseFragment implements View.OnClickListener {
    private IRecyclerView mImmunizationListView;
    private ImmunizationServices mImmunizationServices;
    private ImmunizationListAdapter mImmunizationListAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * isLoadingMore is true when a load-more request may start and false while one is running.
     * mLoadingData stops a second page-1 load from starting while one is still in progress.
     */
    private boolean isLoadingMore = true, mLoadingData = false;
    private String mNavigationDirection;
    private EditText mEtSearchKeyword;
    /**
     * Pending search delay; each keystroke cancels it and the next edit schedules a new one.
     */
    private Timer mSearchTimer;

    /**
     * onCreate reads the direction back from the arguments, so the fragment needs to be built
     * through this method to have a Bundle.
     */
    public static ImmunizationListFragment newInstance(String mNavigationDirection) {

        ImmunizationListFragment mFragment = new ImmunizationListFragment();
        Bundle mBundle = new Bundle();
        mBundle.putString(CCMUtils.DIRECTION_KEY, mNavigationDirection);
        mFragment.setArguments(mBundle);

        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the shared list model so onViewCreated does not show rows left over from an
        // earlier use of this model.
        ImmunizationListModel.getInstance().onClearData();
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mNavigationDirection = getArguments().getString(CCMUtils.DIRECTION_KEY);
        mImmunizationServices = new ImmunizationServices(getActivity());
        // Contraindications for the patient are loaded here and loaded again on every pull to
        // refresh.
        ImmunizationUtil.getInstance().loadContraindications(getActivity(), getPatPid(), false, true, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_immunization_list, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
            setTitleBarBelowText("Immunizations");
        }
    }

    @Override
    public void onViewCreated(View mView, Bundle savedInstanceState) {
        super.onViewCreated(mView, savedInstanceState);
        mAQuery = new AQuery(getActivity(), mView);

        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
        mImmunizationListView = RecyclerViewUtil.getIRecyclerViewWithFloatingButton(mAQuery, getAddBtnOption());

        Util.setListViewEmptyViewText(mAQuery, "");

        mEtSearchKeyword = mAQuery.id(R.id.searchTopEditText).getEditText();
        mEtSearchKeyword.addTextChangedListener(searchTextWatcher);

        mAQuery.id(R.id.panel_search_crossView).getImageView().setOnClickListener(mCrossPanelClickListener);
        // After 300 ms, if the shared model already holds valid rows, they are shown at once and
        // the reload runs without a progress indicator. Otherwise the reload runs with one.
        new Handler().postDelayed(() -> {
            boolean loadData = true;
            if (ImmunizationListModel.getInstance().isValidData()) {
                loadData = false;
                setImmunizationAdapter(false);
            }
            loadImmunizationList(loadData);
        }, 300);

        // Refresh & load more listener
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> {
            loadImmunizationList(false);
            ImmunizationUtil.getInstance().loadContraindications(getActivity(), getPatPid(), false, true, null);
        });
        RefreshLayoutUtil.setRefreshScrollListener(mImmunizationListView, mSwipeRefreshLayout);

        mAQuery.id(R.id.addFloatingBtn).clicked(view -> ImmunizationUtil.getInstance().showAddImmunizationDialog(getActivity(), getPatPid(), null, mNavigationDirection, true));
        updateViewsForProviderNote();
    }

    /**
     * Bottom Save/Cancel buttons and the select-all checkbox are set up only when the screen was
     * reached from a provider note.
     */
    private void updateViewsForProviderNote() {
        if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
            showView(mAQuery, R.id.llBottomButtons);
            EncounterUtil.setBottomButtonsForProviderNote(mAQuery, mNavigationDirection);
            updateSaveBtn();
            mAQuery.id(R.id.btnSave).clicked(this);
            mAQuery.id(R.id.btnCancel).clicked(this);
            updateSelectAllChk();
            setSelectAllChkListener();
        }
    }


    /// Click listener
    @Override
    public void onClick(View mView) {
        int id = mView.getId();
        if (id == R.id.btnCancel) {
            onCustomBackPress();
        } else if (id == R.id.btnSave) {
            saveDataIntoClinicalData();
        }
    }

    @Override
    public void onCustomBackPress() {
        // Resets the shared last-clicked marker to -1 before the normal back handling runs.
        EncounterUtil.lastClickedId = -1;
        super.onCustomBackPress();
    }

    /**
     * Hands the comma-separated ids collected in EncOpenFormNew to ParseDataListModel, then leaves
     * the screen.
     */
    private void saveDataIntoClinicalData() {
        ParseDataListModel.getInstance().setImmunizationIds(EncOpenFormNew.getInstance().getNewIds());
        popupBack();
    }

    /**
     * Always fetches page 1. A call made while another page-1 load is running returns without
     * doing anything, including one started by the search delay.
     */
    private void loadImmunizationList(boolean isProgress) {
        if (mLoadingData) return;
        mLoadingData = true;

        // Resetting the page means later load-more calls count up from 1 again for the new result
        // set.
        ImmunizationSearchModel.getInstance().page = 1;
        String url = getImmunizationUrl();
        mImmunizationServices.getImmunizationsList(url, new CallBack(this, "immunizationListCallBack"), isProgress);
    }

    /**
     * Keywords shorter than three characters are sent as empty. For example, "ab" returns the full
     * list, while "abc" filters it. The format arguments are the token, patient pid, page and
     * keyword, in that order.
     */
    private String getImmunizationUrl() {
        String mSearchKeyword = TextUtils.getFieldText(mEtSearchKeyword);
        if (mSearchKeyword.length() < 3) {
            mSearchKeyword = "";
        }
        String url = Urls.getImmunizationsListUrl();
        return String.format(url, AppData.getUserToken(), mSelectedPatient.pid, ImmunizationSearchModel.getInstance().getPage(), mSearchKeyword);
    }

    /**
     * Stores every response, successful or not, in the shared model. Code "0" is treated as
     * success, and only then is the pagination meta updated. The adapter is rebuilt rather than
     * refreshed, so a new search replaces the old rows. mLoadingData is cleared last so the next
     * load can start.
     */
    public void immunizationListCallBack(Object mCallie, Object mModel) {
        ImmunizationListModel.getInstance().setList((ImmunizationListModel) mModel);
        String mCode = ImmunizationListModel.getInstance().response.code + "";
        if (mCode.equalsIgnoreCase("0")) {
            PaginationUtil.getInstance().setPaginationMeta(ImmunizationListModel.getInstance().response.meta);
        }

        if (mCode.equalsIgnoreCase("0") && ImmunizationListModel.getInstance().isValidData()) {
            setImmunizationAdapter(false);
        } else {
            setEmptyMessage();
        }

        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
        mLoadingData = false;
    }

    /**
     * Hides the list and select-all checkbox, clears the top count text and shows "No data found."
     * instead.
     */
    protected void setEmptyMessage() {
        PNoteSelectAllUtil.showSelectAllChk(mAQuery, false);
        mImmunizationListView.setAdapter(null);
        mImmunizationListView.setVisibility(View.GONE);

        RecyclerViewUtil.setListTopText(mAQuery, null);
        Util.setListViewEmptyViewText(mAQuery, "No data found.");
        updateSaveBtn();
    }

    /**
     * With isFromLoadMore true and an adapter already present, only a change notification is sent.
     * Otherwise a new adapter is built over the model's data along with a new load-more listener.
     */
    private void setImmunizationAdapter(boolean isFromLoadMore) {
        if (!ImmunizationListModel.getInstance().isValidData()) {
            setEmptyMessage();
            return;
        }
        PNoteSelectAllUtil.showSelectAllChk(mAQuery, true);
        updatePreSelectedImmunizations();
        RecyclerViewUtil.setListTopText(mAQuery, ImmunizationListModel.getInstance().response.meta);

        if (mImmunizationListAdapter != null && isFromLoadMore) {
            mImmunizationListAdapter.notifyDataSetChanged();
        } else {
            mImmunizationListAdapter = new ImmunizationListAdapter(getActivity(), ImmunizationListModel.getInstance().response.data, mNavigationDirection);

            RecyclerViewUtil.setRecyclerSettingNoDivider(getActivity(), mImmunizationListView);
            RecyclerViewUtil.setRecyclerSettingWithLoadMore(getActivity(), mImmunizationListView, new LoadMoreListener(mImmunizationListView) {
                @Override
                public void onLoadMore() {
                    // Skips the request when a load-more is already running or PaginationUtil
                    // reports no next page, and stops the refresh spinner in either case.
                    if (!isLoadingMore) {
                        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
                        return;
                    }
                    if (PaginationUtil.getInstance().isNotValidNextPage(ImmunizationSearchModel.getInstance().page)) {
                        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
                        return;
                    }
                    // The gate is closed and the page is incremented before the URL is built, so
                    // the request asks for the next page, e.g. page 1 becomes 2. loadMoreCallBack
                    // reopens the gate.
                    isLoadingMore = false;
                    RefreshLayoutUtil.setRefresh(mSwipeRefreshLayout);
                    startLoading();
                    ImmunizationSearchModel.getInstance().page++;

                    if (mImmunizationServices != null) {
                        String mUrl = getImmunizationUrl();
                        mImmunizationServices.getImmunizationsList(mUrl, new CallBack(ImmunizationListFragment.this, "loadMoreCallBack"), false);
                    }
                }
            });

            mImmunizationListView.setIAdapter(mImmunizationListAdapter);
            mImmunizationListView.setVisibility(View.VISIBLE);
            Util.setListViewEmptyViewText(mAQuery, "");
            // Rows with no tag are ignored. Returning true consumes the long press either way.
            mImmunizationListAdapter.setOnLongClickListener(mView -> {
                if (mView.getTag() == null) { return true;}
                performLongClickActions((ImmunizationListItemModel) mView.getTag());
                return true;
            });
            mImmunizationListAdapter.setRvCheckChangeListener(mItemCheckChangeListener);
        }
        updateSelectAllChk();
    }


    /// Pre Select Immunizations
    private void updatePreSelectedImmunizations() {
        // Marks rows whose id appears in the comma-separated selected ids. It only sets checked to
        // true and never clears it.
        String newIds = EncOpenFormNew.getInstance().getNewIds();
        if (ImmunizationListModel.getInstance().isValidData() && TextUtils.isValidValues(newIds)) {
            for (ImmunizationListItemModel model : ImmunizationListModel.getInstance().response.data) {
                if (TextUtils.isCommaSepStringContainsVal(model.id, newIds)) {
                    model.checked = true;
                }
            }
        }
    }

    private void performLongClickActions(ImmunizationListItemModel data) {
        // After the long-press menu action completes, page 1 is fetched again with a progress
        // indicator.
        ImmunizationUtil.getInstance().showLongClickMenuForImmunization(getActivity(), data, "", mNavigationDirection, false, () -> {
            loadImmunizationList(true);
        });
    }

    /**
     * Appends first so the adapter refresh sees the new rows, and only then reopens the load-more
     * gate and stops the loading views.
     */
    public void loadMoreCallBack(Object mCaller, Object mModel) {
        appendList(mModel);
        setImmunizationAdapter(true);
        isLoadingMore = true;
        RecyclerViewUtil.stopLoadMoreView(mAQuery);
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    /**
     * A page with valid meta is appended and its meta copied into the shared model. Otherwise the
     * page counter steps back, e.g. a failed page 3 leaves it at 2 so the next scroll asks for
     * page 3 again.
     */
    private void appendList(Object mModel) {
        ImmunizationListModel mListModel = (ImmunizationListModel) mModel;
        if (PaginationUtil.getInstance().isValidPage(mListModel.response.meta)) {
            ImmunizationListModel.getInstance().appendList(mListModel);
            ImmunizationListModel.getInstance().response.meta = mListModel.response.meta.clone();
        } else {
            ImmunizationSearchModel.getInstance().page--;
        }
    }

    /// Panel Top
    private TextWatcher searchTextWatcher = new InputTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (mSearchTimer != null) {
                mSearchTimer.cancel();
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            mSearchTimer = new Timer();
            mSearchTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Timer tasks run off the main thread, so the view changes and the reload are
                    // posted to mUiHandler.
                    mUiHandler.post(() -> {
                        // The clear-search cross is shown only while the field has text.
                        if (editable.length() == 0) {
                            mAQuery.id(R.id.panel_search_crossView).gone();
                        } else {
                            mAQuery.id(R.id.panel_search_crossView).visible();
                        }
                        loadImmunizationList(false);
                    });
                }
            }, 600); // delay in milli second
        }
    };

    // Click on cross
    private View.OnClickListener mCrossPanelClickListener = view -> {
        if (mEtSearchKeyword != null) {
            mEtSearchKeyword.setText("");
            loadImmunizationList(true);
        }
    };

    @Override
    public void onDestroyView() {
        hideTitleBarBelowTv();
        clearVariables();
        super.onDestroyView();
    }

    private void clearVariables() {
        RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
        RecyclerViewUtil.clearRv(mImmunizationListView);
    }

    /**
     * Records the row's ticked state in EncOpenFormNew, then updates Save and select-all to match.
     */
    private void updateBottomBtn(String mImmunizationId, boolean isChecked) {
        EncOpenFormNew.getInstance().setNewId(mImmunizationId, isChecked);
        updateSaveBtn();
        updateSelectAllChk();
    }

    private void updateSaveBtn() {
        // Save is enabled only while EncOpenFormNew reports a change in the selected ids.
        mAQuery.id(R.id.btnSave).enabled(EncOpenFormNew.getInstance().isChange());
    }

    @Override
    public void showHideKeyboard(boolean isShown) {
        if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
            handleKeyboard(isShown, R.id.llBottomButtons);
        }
    }

    /**
     * The select-all checkbox appears only for the add or provider-note directions and only once
     * an adapter exists. Its state shows whether every row is ticked.
     */
    private void updateSelectAllChk() {
        if (!EncounterUtil.isAddOrFromPrvNote(mNavigationDirection)) {
            PNoteSelectAllUtil.showSelectAllChk(mAQuery, false);
            return;
        }
        if (mImmunizationListAdapter != null) {
            PNoteSelectAllUtil.updateCheckBox(mAQuery, mImmunizationListAdapter.allItemsChecked());
        } else {
            PNoteSelectAllUtil.showSelectAllChk(mAQuery, false);
        }
        updateSaveBtn();
    }

    private void setSelectAllChkListener() {
        // Ticking select-all sets every row's state and passes the ids the adapter returns to
        // EncOpenFormNew, so the collected ids match the list.
        PNoteSelectAllUtil.getSelectAllChkListener(mAQuery, (btn, isChecked) -> {
            String updateIds = mImmunizationListAdapter.updateAllItemsStatus(isChecked);
            EncOpenFormNew.getInstance().updateAllIds(updateIds, isChecked);
            updateSaveBtn();
        });
    }

    /**
     * Each row's checkbox change is routed to updateBottomBtn with that row's id.
     */
    private IRvCheckChangeListener<ImmunizationListItemModel> mItemCheckChangeListener = (mModel, mBtnCheck, isChecked) -> updateBottomBtn(mModel.id, isChecked);


}
