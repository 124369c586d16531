/*
 * Shows shared eFax numbers (counters) in a list; tapping one fetches that number's shared faxes,
 * one page at a time, into the same ListView. The boolean isCounterShown records which of the two
 * views is showing, and it decides how clicks, long clicks, refresh, load-more and back presses
 * behave. Fetched data is kept in the SharedFaxCounterModel and SharedFaxModel singletons, and the
 * adapters are built from them. EFaxService delivers each result to a public method of this
 * fragment, named by the string given to CallBack.
 */
package fragments.Fax.fragments;

import activities.BaseActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;
import com.demievil.library.RefreshLayout;

import fragments.BaseFragment;
import fragments.Fax.adapters.FaxCounterListAdapter;
import fragments.Fax.adapters.FaxListAdapter;
import fragments.Fax.addressBook.AddAddressBookFragment;
import fragments.Fax.models.AddressBook;
import fragments.Fax.models.FaxAccountsModel;
import fragments.Fax.models.FaxCounter;
import fragments.Fax.models.FaxData;
import fragments.Fax.models.SharedFaxCounterModel;
import fragments.Fax.models.SharedFaxModel;
import fragments.Fax.services.EFaxService;
import fragments.Fax.setting.LinkPatientFragment;
import fragments.Fax.setting.models.LinkPatientDataModel;
import fragments.Fax.utils.FaxUtil;

import interfaces.DialogOptionCallBack;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.DialogUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;

public class SharedFaxListFragment extends BaseFragment {

    /**
     * Argument key under which newInstance stores the load type.
     */
    private static String LOAD_TYPE = "loadListKey";

    private ListView mFaxListView;
    private FaxListAdapter mFaxListAdapter;
    private FaxCounterListAdapter mCounterAdapter;

    private final String EMPTY_MSG = "No shared faxes found.";

    private RefreshLayout mRefreshLayout;
    /**
     * Static, so these flags are shared by every instance of this fragment rather than held per
     * instance.
     */
    private static boolean isRefresh, isLoadMore;
    private TextView tvSelectedFaxNumber;
    private String NO_FAX_MESSAGE = "You do not have an eFax number. Please contact your facility admin to get an eFax number";
    private ImageView imgToggleFaxes;
    /**
     * True while the list shows fax counters; false while it shows the faxes of
     * mSelectedFaxNumber.
     */
    private boolean isCounterShown = true;
    private EFaxService mEFaxService;
    private FaxCounter mSelectedFaxNumber;
    private LinearLayout llToggleFaxPanel;
    /**
     * Current page of the shared fax list; load-more increments it before each request, and
     * appendFaxList moves it back when the server returns page "0".
     */
    private Integer page = 1;
    private View listFooterView;
    private boolean mIsProgressShown = false;
    /**
     * Both come from the response meta of a successful first-page fetch; load-more uses them to
     * stop once page * pageLimit exceeds totalRecords.
     */
    private int pageLimit = 0, totalRecords = 0;
    /**
     * Acts as a gate: false while a load-more request is in flight, so a second onLoad cannot
     * request the next page twice.
     */
    private boolean isLoadingMore = true;

    public SharedFaxListFragment() {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears any items already in the menu so that only the shared fax menu is shown.
        menu.clear();
        inflater.inflate(R.menu.shared_fax_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.fax_menu_action) {
            // The fax menu action leaves this screen by popping back.
            popupBackDefault();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static SharedFaxListFragment newInstance(String type) {
        SharedFaxListFragment fragment = new SharedFaxListFragment();
        Bundle args = new Bundle();
        args.putString(LOAD_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEFaxService = new EFaxService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_shared_fax_list, container, false);
        mAQuery = new AQuery(getActivity(), contentView);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        // The load-more footer starts hidden; onLoad shows it and eFaxLoadMoreCallBack hides it
        // again.
        listFooterView = layoutInflater.inflate(R.layout.load_more_footer, null, false);
        listFooterView.setVisibility(View.GONE);

        mFaxListView = Util.getRefreshLayoutListView(mAQuery, listFooterView, refreshListener, loadMoreListener);
        // The empty text starts blank; EMPTY_MSG is only set once a counter fetch fails or returns
        // no valid data.
        Util.setListViewEmptyViewText(mAQuery, "");

        mRefreshLayout = Util.getRefreshLayout();
        setEFaxAdapter(false);
        mFaxListView.setOnScrollListener(listScrollListener);
        mFaxListView.setOnItemClickListener(faxListClickListener);
        mFaxListView.setOnItemLongClickListener(faxListItemLongClickListener);

        llToggleFaxPanel = (LinearLayout) mAQuery.id(R.id.ll_toggle_fax_number).getView();
        imgToggleFaxes = mAQuery.id(R.id.img_close_number).getImageView();
        tvSelectedFaxNumber = mAQuery.id(R.id.tv_selected_fax_number).getTextView();

        // If counters are already cached, they are shown at once and then refreshed without a
        // progress spinner; otherwise the fetch shows one.
        boolean showProgress = SharedFaxCounterModel.getInstance().isValidFaxCounterData() ? false : true;
        if (SharedFaxCounterModel.getInstance().isValidFaxCounterData()) {
            setCounterAdapter();
        }
        getSharedFaxCounters(showProgress);

        RefreshLayoutUtil.setRefreshScrollListener(mFaxListView, mRefreshLayout);
        LinkPatientDataModel.getInstance().clearData();

        imgToggleFaxes.setOnClickListener(view1 -> {
            // The close icon on the selected-number panel returns to counters by fetching them
            // again; the callback then hides the panel.
            getSharedFaxCounters(true);
        });

        mAQuery.id(R.id.addFloatingBtn).clicked(view1 -> {
            if (FaxAccountsModel.getInstance().isValidFaxData()) {
                // The shared attachment list is static, so it is cleared to keep earlier
                // attachments out of the new fax.
                SendFaxFragment.mAttachmentList.clear();
                FaxUtil.invokeSendFax(getAct(), "COMPOSE", null,
                        NONE, NONE);
            } else {
                // Composing needs a valid fax account; without one, only an information dialog is
                // shown.
                DialogUtil.showInformationDialog(getActivity(), "", NO_FAX_MESSAGE,
                        resultId -> { });
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Shared eFaxes", null, true);
        setTitleBarBelowText(TextUtils.getValidText(AppData.getInstance().getSelectedPractice().name));
    }

    @Override
    public void onDestroyView() {
        // Hides the subtitle that onStart set, before the view is torn down.
        hideTitleBarBelowTv();
        super.onDestroyView();
    }

    @Override
    public void onCustomBackPress() {
        // While the fax list is showing, back returns to the counters by fetching them without a
        // spinner; from the counter view, back is handled normally.
        if (!isCounterShown) {
            isCounterShown = true;
            getSharedFaxCounters(false);
        } else {
            super.onCustomBackPress();
        }
    }

    private void loadSharedFaxes(boolean showProgress, String faxNumber, int page) {
        mEFaxService.getSharedFaxList(faxNumber, String.valueOf(page),
                new CallBack(this, "getEFaxListCallback"), showProgress);
    }

    /**
     * Stores the response, rebuilds the adapter from it, and on response code 0 saves the paging
     * meta and switches to the fax list view. Concatenating the code with "" lets the comparison
     * work whatever type the code field has.
     */
    public void getEFaxListCallback(Object context, Object response) {
        SharedFaxModel.getInstance().setList((SharedFaxModel) response);
        setEFaxAdapter(false);

        if (("" + SharedFaxModel.getInstance().response.code).equalsIgnoreCase("0")) {
            pageLimit = ((SharedFaxModel) response).response.meta.limit;
            totalRecords = ((SharedFaxModel) response).response.meta.count;
            toggleReceivedList(true);
        }
        // This ends the pull-to-refresh spinner only when loadRefreshRecords started the request.
        if (isRefresh) {
            mRefreshLayout.setRefreshing(false);
            isRefresh = false;
        }
    }

    private void toggleReceivedList(boolean showDataList) {
        if (showDataList) {
            isCounterShown = false;
            llToggleFaxPanel.setVisibility(View.VISIBLE);
            populateSelectedNumberInfo();
        } else {
            isCounterShown = true;
            llToggleFaxPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the panel text from the selected counter. A name and a number give the name plus the
     * masked number; a number alone is shown unmasked; a name alone is shown as is; a null
     * selection gives empty text.
     */
    private void populateSelectedNumberInfo() {
        String numberInfo = "";
        if (mSelectedFaxNumber != null) {

            String numberName = TextUtils.isValidValues(mSelectedFaxNumber.numberDialedName) ? mSelectedFaxNumber.numberDialedName : "";
            numberInfo = numberName;

            if (TextUtils.isValidValues(mSelectedFaxNumber.numberDialed)) {
                numberInfo = numberName.isEmpty() ? mSelectedFaxNumber.numberDialed
                        : numberName + " " + PhoneNumberMaskUtil.getMaskedText(mSelectedFaxNumber.numberDialed);
            }
        }
        tvSelectedFaxNumber.setText(numberInfo);
    }

    private void getSharedFaxCounters(boolean showProgress) {
        mEFaxService.getSharedFaxCounters(
                new CallBack(this, "getSharedFaxCounterCallBack"), showProgress);
    }

    /**
     * On success with valid counter data, the list switches back to counters. Otherwise only the
     * empty text changes and the current adapter stays in place.
     */
    public void getSharedFaxCounterCallBack(Object context, Object response) {
        SharedFaxCounterModel.getInstance().setList((SharedFaxCounterModel) response);
        if (("" + SharedFaxCounterModel.getInstance().response.code).equalsIgnoreCase("0")
                && SharedFaxCounterModel.getInstance().isValidFaxCounterData()) {
            setCounterAdapter();
            toggleReceivedList(false);
        } else {
            Util.setListViewEmptyViewText(mAQuery, EMPTY_MSG);
        }
    }

    private void setCounterAdapter() {
        // The old adapter is detached before a new one is built from the singleton's current
        // counter list.
        mFaxListView.setAdapter(null);
        mCounterAdapter = new FaxCounterListAdapter(getActivity(), SharedFaxCounterModel.getInstance().response.data.counterList, false);
        mFaxListView.setAdapter(mCounterAdapter);
    }

    /**
     * Long clicks act only in the fax list view, and the event is consumed in both views.
     */
    private final AdapterView.OnItemLongClickListener faxListItemLongClickListener = (parent, view, position, id) -> {
        if (!isCounterShown) {
            FaxData faxData = ((FaxData) parent.getItemAtPosition(position));
            if (faxData != null)
                showLongClickMenu(faxData);
        }
        return true;
    };

    /**
     * Builds the option list: Link Patient is always offered, and Add to Inbox only when the fax
     * has no formatted dialed name.
     */
    private void showLongClickMenu(final FaxData faxData) {
        final ArrayList<String> menuData = new ArrayList<>();

        menuData.add(CCMUtils.MENU_LINK_PATIENT);
        if (TextUtils.getFormatText(faxData.numberDialedName).isEmpty())
            menuData.add(CCMUtils.MENU_ADD_TO_INBOX);

        if (!menuData.isEmpty()) {
            DialogUtil.showOptionDialog(getActivity(), "",
                    menuData.toArray(new String[menuData.size()]),
                    new DialogOptionCallBack() {
                        @Override
                        public void passClickedPosition(final int which) {
                            if (menuData.get(which).equalsIgnoreCase(CCMUtils.MENU_LINK_PATIENT)) {
                                BaseActivity.replaceFragmentByTag(getActivity(), LinkPatientFragment.newInstance(faxData));
                            } else if (menuData.get(which).equalsIgnoreCase(CCMUtils.MENU_ADD_TO_INBOX)) {
                                // The new address book entry takes the fax's accountId as its fax
                                // number; every other field is an empty string for
                                // AddAddressBookFragment to fill.
                                AddressBook addressBook = new AddressBook();
                                addressBook.id = "";
                                addressBook.fax = faxData.accountId;
                                addressBook.name = "";
                                addressBook.created = "";
                                addressBook.updated = "";
                                addressBook.practiceId = "";
                                addressBook.createdBy = "";
                                addressBook.updatedBy = "";
                                BaseActivity.replaceFragmentByTag(getActivity(),
                                        AddAddressBookFragment.newInstance(NONE, addressBook));
                            }
                        }
                    });
        }

    }

    private final AdapterView.OnItemClickListener faxListClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // In the counter view, a click selects that number and loads the current page of its
            // faxes; in the fax list view, a click opens the fax in the PDF viewer by its uuid.
            // Each branch checks the item type, so a row of the wrong type is ignored.
            if (isCounterShown) {
                if (parent.getItemAtPosition(position) instanceof FaxCounter) {
                    mSelectedFaxNumber = ((FaxCounter) parent.getItemAtPosition(position));
                    loadSharedFaxes(true, mSelectedFaxNumber.numberDialed, page);
                }
            } else {
                if (parent.getItemAtPosition(position) instanceof FaxData) {
                    isCounterShown = true;
                    FaxData faxModel = ((FaxData) parent.getItemAtPosition(position));
                    FaxUtil.invokeZalteroPdf(getAct(), "DIRECTION_SHARED_FAXES",
                            faxModel, "", faxModel.uuid,
                            null, false);
                }
            }
        }
    };

    /**
     * For load-more, the existing adapter is only notified, so the new rows appear only if
     * appendShareFaxes grows the list this adapter was built with. In every other case a new
     * adapter is built from the singleton.
     */
    private void setEFaxAdapter(boolean isLoadMore) {
        if (mFaxListAdapter != null && isLoadMore) {
            mFaxListAdapter.notifyDataSetChanged();
        } else {
            mFaxListView.setAdapter(null);
            mFaxListAdapter = new FaxListAdapter(getActivity(), SharedFaxModel.getInstance().response.data.eFaxList, true, false);
            mFaxListView.setAdapter(mFaxListAdapter);
        }
    }

    /**
     * Registers this fragment so that back presses reach onCustomBackPress.
     */
    public void setBackListener() {
        BaseActivity.setOnCustomBackPressListener(this);
    }


    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            loadRefreshRecords();
        }
    };

    /**
     * Refresh reloads page 1 of the selected number, and only in the fax list view with no refresh
     * already running. In any other case the spinner is stopped at once.
     */
    private void loadRefreshRecords() {
        if (!isCounterShown && !isRefresh) {
            isRefresh = true;
            page = 1;
            loadSharedFaxes(false, mSelectedFaxNumber.numberDialed, page);
        } else {
            mRefreshLayout.setRefreshing(false);
        }
    }

    private RefreshLayout.OnLoadListener loadMoreListener = new RefreshLayout.OnLoadListener() {
        @Override
        public void onLoad() {
            if (!isCounterShown && isLoadingMore) {
                // Example: with pageLimit 20 and totalRecords 50, at page 3 the product is 60 >
                // 50, so loading stops; at page 2 the product is 40, so page 3 is requested. A
                // totalRecords of 0 skips this check.
                if (totalRecords != 0 && (page * pageLimit) > totalRecords) {
                    mRefreshLayout.setLoading(false);
                    return;
                }
                isLoadingMore = false;
                mRefreshLayout.setLoading(true);
                listFooterView.setVisibility(View.VISIBLE);
                // With no selected number, no request is sent, and the footer and the
                // isLoadingMore gate stay as set above.
                if (mSelectedFaxNumber != null)
                    mEFaxService.getSharedFaxList(mSelectedFaxNumber.numberDialed,
                            String.valueOf(++page), new CallBack(SharedFaxListFragment.this, "eFaxLoadMoreCallBack"), false);
            } else {
                mRefreshLayout.setLoading(false);
            }
        }
    };

    private AbsListView.OnScrollListener listScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // pull-to-refresh stays enabled while the list is empty or scrolled to the top
            boolean enable = true;
            // The first child's top is negative once the list has scrolled, which disables refresh
            // until the list returns to the top.
            if (mFaxListView != null && mFaxListView.getChildCount() != 0) {
                int top = mFaxListView.getChildAt(0).getTop();
                enable = top >= 0;
            }
            mRefreshLayout.setEnabled(enable);
        }
    };

    /**
     * Appends the page, notifies the adapter, hides the loading footer and reopens the
     * isLoadingMore gate for the next page.
     */
    public void eFaxLoadMoreCallBack(Object context, Object response) {
        appendFaxList(response);
        setEFaxAdapter(true);
        mRefreshLayout.setLoading(false);
        listFooterView.setVisibility(View.GONE);
        isLoadingMore = true;
    }

    private void appendFaxList(Object response) {
        SharedFaxModel sharedFaxModel = (SharedFaxModel) response;
        // A page of "0" in the meta means no page was appended, so the page counter goes back to
        // the last loaded page.
        if (!sharedFaxModel.response.meta.page.equals("0")) {
            SharedFaxModel.getInstance().appendShareFaxes(sharedFaxModel);
        } else {
            page--;
        }
    }
}
