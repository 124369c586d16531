/*
 * Shows a paged, searchable list of lot numbers for one vaccine and passes a tapped active lot
 * back to a listener before closing. Rows and paging state live in shared singletons:
 * LotNumberListModel holds fetched rows and meta, LotNumberListSearchModel holds the current page,
 * and PaginationUtil holds the paging meta. Opening the view, search edits, the clear button and
 * pull-to-refresh all go through loadLotNumberList, which restarts at page 1; lotListCallBack then
 * replaces the list and rebuilds the adapter. Scrolling to the end requests the next page, and
 * loadMoreCallBack appends it and refreshes the existing adapter.
 */
package fragments.Immunization.fragments;

import activities.BaseActivity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Immunization.Util.LotNumberSelectListener;
import fragments.Immunization.adapters.VaccineLotListAdapter;
import fragments.Immunization.models.LotNumberListModel;
import fragments.Immunization.models.LotNumberListSearchModel;
import fragments.Immunization.models.LotNumberSearchModel;
import fragments.Immunization.models.VaccineSearchModel;
import fragments.Immunization.services.ImmunizationServices;

import interfaces.DialogOptionCallBack;

import java.util.ArrayList;

import listener.inputField.InputTextWatcher;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.irecyclerview.IRecyclerView;
import util.utilities.AppData;
import util.utilities.DialogUtil;
import util.utilities.PaginationUtil;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.listAdapterUtil.LoadMoreListener;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;

public class VaccineLotListFragment extends BaseFragment {

    /**
     * Label of the single long-press menu entry, also matched against the clicked entry to pick
     * the action.
     */
    public static final String EDIT_STR = "Edit";

    /**
     * Argument key under which newInstance stores the serialized vaccine that onCreate reads back.
     */
    private static final String BUNDLE_KEY_CATEGORY = "bundle_key_category";
    private IRecyclerView mLotListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private EditText mEtSearchKeyword;
    private ImmunizationServices mImmunizationServices;
    private VaccineSearchModel mSelectedVaccine;
    private VaccineLotListAdapter mImmunizationListAdapter;
    /**
     * May stay null, in which case selecting a lot only pops back.
     */
    private LotNumberSelectListener mLotNumberSelectListener;

    public void setLotNumberSelectListener(LotNumberSelectListener lotNumberSelectListener) {
        mLotNumberSelectListener = lotNumberSelectListener;
    }

    /**
     * True means a load-more request may start; it turns false while one is pending and true again
     * in loadMoreCallBack.
     */
    private boolean isLoadingMore = true;
    /**
     * Blocks overlapping first-page requests; only lotListCallBack clears it.
     */
    private boolean mLoadingData = false;

    /**
     * No arguments are set, so mSelectedVaccine stays null and getVaccineId puts an empty id into
     * the URL.
     */
    public static VaccineLotListFragment getInstance() {

        return new VaccineLotListFragment();
    }

    public static VaccineLotListFragment newInstance(VaccineSearchModel vaccineSearchModel) {

        VaccineLotListFragment fragment = new VaccineLotListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY_CATEGORY, vaccineSearchModel);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mImmunizationServices = new ImmunizationServices(getActivity());
        // Null when the fragment came from getInstance.
        mSelectedVaccine = (getArguments() != null) ? (VaccineSearchModel) getArguments()
                .getSerializable(BUNDLE_KEY_CATEGORY) : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_vaccine_lot_list,
                container,
                false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        mLotListView = RecyclerViewUtil.getIRecyclerViewWithFloatingButton(mAQuery,
                FloatBtnEnum.SHOW_BTN);
        // Empty-view text stays blank until a result decides between rows and "No data found.".
        Util.setListViewEmptyViewText(mAQuery, "");
        mEtSearchKeyword = mAQuery.id(R.id.searchTopEditText)
                .getEditText();
        mEtSearchKeyword.addTextChangedListener(searchTextWatcher);
        mAQuery.id(R.id.panel_search_crossView)
                .getImageView()
                .setOnClickListener(mCrossPanelClickListener);
        // Valid rows already in the singleton are shown at once, and the delayed reload then runs
        // without a progress indicator; progress is shown only when nothing is cached.
        boolean isCallApi = false;
        if (LotNumberListModel.getInstance().isValidData()) setLotListAdapter(false);
        else isCallApi = true;
        final boolean finalIsCallApi = isCallApi;
        mUiHandler.postDelayed(() -> loadLotNumberList(finalIsCallApi), 300L);
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> {
            loadLotNumberList(false);
        });
        RefreshLayoutUtil.setRefreshScrollListener(mLotListView, mSwipeRefreshLayout);
        // The add button is shown only for an active patient, but its click handler is set either
        // way.
        if(PatientUtil.getInstance().isPatientActive())((AQuery)mAQuery.id(R.id.addFloatingBtn)).visible();
        ((AQuery)mAQuery.id(R.id.addFloatingBtn)).clicked(v ->
                BaseActivity.replaceFragmentByTag(getActivity(), AddVaccineLotNumberFragment.newInstance(mSelectedVaccine, null)));

    }

    private void loadLotNumberList(boolean isProgress) {

        // Calls made while a request is pending are ignored rather than queued.
        if (!mLoadingData) {
            mLoadingData = true;
            // Every fresh load restarts at page 1, which getListUrl then reads.
            LotNumberListSearchModel.getInstance().page = 1;
            String url = getListUrl();
            mImmunizationServices.getVaccineLotList(url, new CallBack(this,
                    "lotListCallBack"), isProgress);
        }
    }

    /**
     * Fills the URL format with token, vaccine id, page and keyword in that order; the page comes
     * from the shared search model, so callers must set it before calling.
     */
    private String getListUrl() {

        String keyWord = TextUtils.getFieldText(mEtSearchKeyword);
        return String.format(Urls.getVaccineLotListUrl(),
                AppData.getUserToken(),
                getVaccineId(),
                LotNumberListSearchModel.getInstance()
                        .getPage(),
                keyWord);
    }

    private String getVaccineId() {

        return (mSelectedVaccine != null) ? TextUtils.getValidText(mSelectedVaccine.id) : "";
    }

    /**
     * Setting empty text runs searchTextWatcher, which calls loadLotNumberList itself, so the
     * following call is dropped by the mLoadingData guard whenever that one started a request.
     */
    private View.OnClickListener mCrossPanelClickListener = v -> {

        if (mEtSearchKeyword != null) {
            mEtSearchKeyword.setText("");
            loadLotNumberList(true);
        }
    };

    private TextWatcher searchTextWatcher = new InputTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {

            // The clear button shows only while the field holds text.
            if (s.length() == 0) ((AQuery) mAQuery.id(R.id.panel_search_crossView)).gone();
            else ((AQuery) mAQuery.id(R.id.panel_search_crossView)).visible();
            loadLotNumberList(false);
        }
    };

    /**
     * Handles the page-1 result: the rows are stored first, then the response code is compared as
     * text, and only code "0" stores pagination meta. A non-zero code or invalid data shows the
     * empty message; otherwise a new adapter is built.
     */
    public void lotListCallBack(Object caller, Object responseObj) {

        LotNumberListModel.getInstance()
                .setList((LotNumberListModel) responseObj);
        String response = LotNumberListModel.getInstance().response.code + "";
        if (response.equalsIgnoreCase("0"))
            PaginationUtil.getInstance()
                    .setPaginationMeta(LotNumberListModel.getInstance().response.meta);
        if (!response.equalsIgnoreCase("0") || !LotNumberListModel.getInstance()
                .isValidData()) setEmptyMessage();
        else setLotListAdapter(false);
        // Clearing the guard here is what lets the next loadLotNumberList call send a request.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
        mLoadingData = false;
    }

    protected void setEmptyMessage() {

        // Removes the adapter, hides the list and clears the header text before showing the empty
        // message.
        mLotListView.setAdapter(null);
        mLotListView.setVisibility(View.GONE);
        RecyclerViewUtil.setListTopText(mAQuery, null);
        Util.setListViewEmptyViewText(mAQuery, "No data found.");
    }

    /**
     * With isLoadMore true and an adapter present, the adapter is only notified; otherwise a new
     * adapter is built from the singleton's rows and the load-more and click listeners are wired
     * again.
     */
    private void setLotListAdapter(boolean isLoadMore) {

        if (!LotNumberListModel.getInstance().isValidData()) {
            setEmptyMessage();
            return;
        }
        RecyclerViewUtil.setListTopText(mAQuery, LotNumberListModel.getInstance().response.meta);
        if (mImmunizationListAdapter != null && isLoadMore) mImmunizationListAdapter.notifyDataSetChanged();
        else {
            mImmunizationListAdapter = new VaccineLotListAdapter(getActivity(),
                    LotNumberListModel.getInstance().response.data,
                    mViewScaler);
            RecyclerViewUtil.setRecyclerSettingNoDivider(getActivity(), mLotListView);
            RecyclerViewUtil.setRecyclerSettingWithLoadMore(getActivity(),
                    mLotListView,
                    new LoadMoreListener(mLotListView) {
                        @Override
                        public void onLoadMore() {

                            // A load-more request is already pending, so this scroll only ends the
                            // refresh spinner.
                            if (!isLoadingMore) {
                                RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
                                return;
                            }
                            // The stored meta says there is no page after the current one.
                            if (PaginationUtil.getInstance().isNotValidNextPage(LotNumberListSearchModel.getInstance().page)) {
                                RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
                                return;
                            }
                            // Order matters: mark busy, show the spinner, then raise the page
                            // before getListUrl reads it, e.g. page 1 becomes 2 and the URL asks
                            // for page 2.
                            isLoadingMore = false;
                            RefreshLayoutUtil.setRefresh(mSwipeRefreshLayout);
                            startLoading();
                            LotNumberListSearchModel.getInstance().page++;
                            if (mImmunizationServices != null) {
                                String url = getListUrl();
                                mImmunizationServices.getVaccineLotList(url,
                                        new CallBack(VaccineLotListFragment.this,
                                                "loadMoreCallBack"), false);
                            }
                        }
                    });
            mLotListView.setIAdapter(mImmunizationListAdapter);
            mLotListView.setVisibility(View.VISIBLE);
            // Each item view carries its LotNumberSearchModel as its tag.
            mImmunizationListAdapter.setOnClickListener(v -> performItemClick( (LotNumberSearchModel) v.getTag()));
            mImmunizationListAdapter.setOnLongClickListener( v -> {
                performLongClick((LotNumberSearchModel) v.getTag());
                return true;
            });
            Util.setListViewEmptyViewText(mAQuery, "");
        }
    }

    private void performLongClick(LotNumberSearchModel lotNumberSearchModel) {

        ArrayList<String> menuData = new ArrayList<>();
        menuData.add(EDIT_STR);
        if (!menuData.isEmpty())
            DialogUtil.showOptionDialog(getActivity(),
                    "",
                    menuData.toArray(new String[menuData.size()]),
                    new DialogOptionCallBack() {
                        @Override
                        public void passClickedPosition(int i) {

                            // The clicked index maps back into menuData; choosing Edit opens the
                            // add screen with this lot for editing.
                            if (menuData.get(i)
                                    .equalsIgnoreCase(EDIT_STR)) BaseActivity.replaceFragmentByTag(getActivity(),
                                    AddVaccineLotNumberFragment.newInstance(mSelectedVaccine,
                                    lotNumberSearchModel));
                        }
                    });
    }

    private void performItemClick(LotNumberSearchModel lotNumberSearchModel) {

        // Inactive lots cannot be picked; a toast is shown and the list stays open.
        if(!lotNumberSearchModel.active)
        {
            showToast("Please select an active lot.");
            return;
        }
        // The listener is told before the fragment pops itself.
        if(mLotNumberSelectListener != null) mLotNumberSelectListener.onLotNumberSelected(lotNumberSearchModel);
        popupBack();
    }

    /**
     * Handles a next-page result; resetting isLoadingMore lets the following scroll request
     * another page.
     */
    public void loadMoreCallBack(Object caller, Object response){
        appendList(response);
        setLotListAdapter(true);
        isLoadingMore = true;
        RecyclerViewUtil.stopLoadMoreView(mAQuery);
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    private void appendList(Object responseObj) {

        LotNumberListModel lotNumberListModel = (LotNumberListModel) responseObj;
        // On a valid page meta the rows are merged and the meta copied; otherwise the page is
        // stepped back, e.g. from 3 to 2, so the next scroll asks for the same page again.
        if (PaginationUtil.getInstance().isValidPage(lotNumberListModel.response.meta)) {
            LotNumberListModel.getInstance().appendList(lotNumberListModel);
            LotNumberListModel.getInstance().response.meta = lotNumberListModel.response.meta.clone();
        }
        else LotNumberListSearchModel.getInstance().page--;
    }

    @Override
    public void onStart() {

        super.onStart();
        // Sets the text shown under the title bar while this list is on screen.
        setTitleBarBelowText("Lot Number List");
    }

    @Override
    public void onDestroyView() {

        // Title text and list views are cleared before the base class tears down the view.
        hideTitleBarBelowTv();
        clearVariables();
        super.onDestroyView();
    }

    private void clearVariables() {

        RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
        RecyclerViewUtil.clearRv(mLotListView);
    }
}
