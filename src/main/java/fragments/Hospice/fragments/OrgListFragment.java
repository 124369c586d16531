/*
 * Shows a pull-to-refresh list of organizations filtered by the status passed in the fragment
 * arguments. On view creation, on a swipe refresh and after a search, it asks HospiceService for
 * organizations using that status plus the keyword and type held in the shared OrgSearchModel
 * singleton. The reply arrives through a CallBack that calls organizationListCallback by name.
 * That callback stores the reply in the HospiceOrganizationModel singleton and rebuilds the
 * RecyclerView adapter from it. A boolean flag stops a second request from starting while one is
 * pending, and tapping a row or the floating button opens the add-organization flow.
 */
package fragments.Hospice.fragments;

import activities.BaseActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Hospice.HospiceUtil;
import fragments.Hospice.models.HospiceOrganizationModel;
import fragments.Hospice.models.OrgSearchModel;
import fragments.Hospice.models.Organization;
import fragments.Hospice.services.HospiceService;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

public class OrgListFragment extends BaseFragment {

    private HospiceUtil.OrganizationStatus mStatus;
    private RecyclerView mOrganizationRV;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private HospiceService mHospiceService;
    /**
     * Set when a request is sent and cleared only in organizationListCallback. While it is set,
     * getOrganizationList ignores new calls, such as a swipe during the first load. If the
     * callback never runs, the flag stays set and no later load can start.
     */
    private boolean mIsServiceCalled = false;

    /**
     * The status is stored as a Serializable under BUNDLE_STATUS_KEY, so it stays in the arguments
     * if the fragment is re-created; onCreate reads it back from there.
     */
    public static OrgListFragment newInstance(HospiceUtil.OrganizationStatus status) {
        OrgListFragment fragment = new OrgListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(HospiceUtil.BUNDLE_STATUS_KEY, status);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHospiceService = new HospiceService(getAct());
        // When the arguments are not valid, mStatus stays null and is passed to
        // HospiceUtil.getOrgStatus unchanged.
        if (isValidArgs()) {
            mStatus = (HospiceUtil.OrganizationStatus) getSerialize(HospiceUtil.BUNDLE_STATUS_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recycler_swipe_default, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        initViews();
        // The first load passes true to show a progress indicator, while the swipe refresh passes
        // false because the SwipeRefreshLayout already shows its own spinner.
        getOrganizationList(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Organizations", null, false);
    }

    private void initViews() {
        mOrganizationRV = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.SHOW_BTN);

        // The empty-view text is cleared before loading, so "No data found." appears only after a
        // reply says there is no data.
        Util.setListViewEmptyViewText(mAQuery, "");
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> {
            getOrganizationList(false);
        });
        RefreshLayoutUtil.setRefreshScrollListener(mOrganizationRV, mSwipeRefreshLayout);
        // Passes null as the organization, whereas a row click passes the tapped Organization.
        mAQuery.id(R.id.addFloatingBtn).clicked(view -> HospiceUtil.invokeAddOrg(getAct(), null, NONE, null));
    }

    private void getOrganizationList(boolean progress) {
        if (mIsServiceCalled) {
            return;
        }
        mIsServiceCalled = true;

        // The keyword and type come from the OrgSearchModel singleton, which SearchOrgFragment
        // writes. The filters therefore carry over between screens and apply to every load,
        // including refreshes.
        mHospiceService.getOrganizations(HospiceUtil.getOrgStatus(mStatus), OrgSearchModel.getInstance().getKeyword(),
                OrgSearchModel.getInstance().getTypeSearch(), new CallBack(this, "organizationListCallback"), progress);
    }

    // Invoked by name through CallBack
    @SuppressWarnings("unused")
    public void organizationListCallback(Object caller, Object model) {
        // The reply is cast to HospiceOrganizationModel and copied into the singleton. The adapter
        // is rebuilt only on a valid response code, so on failure the rows already shown stay. The
        // refresh spinner is stopped and the flag is cleared in both cases.
        HospiceOrganizationModel.getInstance().setList((HospiceOrganizationModel) model);

        if (ServiceUtil.isValidCode(HospiceOrganizationModel.getInstance().response.code)) {
            setOrganizationRVAdapter();
        }
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
        mIsServiceCalled = false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items that were already in the menu before inflating this fragment's search
        // menu, so they do not pile up.
        menu.clear();
        inflater.inflate(R.menu.pending_note_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_note_search) {
            invokeOrgSearch();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void invokeOrgSearch() {
        SearchOrgFragment fragment = SearchOrgFragment.newInstance();
        // The listener ignores its result and reloads with progress, picking up the filters that
        // the search screen saved to OrgSearchModel.
        fragment.setDataPassListener(result -> getOrganizationList(true));

        BaseActivity.replaceFragmentByTag(getAct(), fragment);
    }

    private void setOrganizationRVAdapter() {
        // Detaching the old adapter first means invalid data leaves an empty list with the "No
        // data found." text, not stale rows.
        mOrganizationRV.setAdapter(null);

        if (HospiceOrganizationModel.getInstance().isOrganizationDataValid()) {

            // Binds each Organization in the response list to an OrgViewHolder built from
            // organization_list_item.
            RecyclerViewAdapter adapter = new RecyclerViewAdapter<Organization>(HospiceOrganizationModel.getInstance().response.organizationList) {

                @Override
                public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
                    View inflatedLayout = ListItemUtil.getInflatedLayout(OrgListFragment.this.getActivity(), R.layout.organization_list_item, parent);
                    return new OrgViewHolder(inflatedLayout);

                }

                @Override
                public void onBindData(RecyclerView.ViewHolder viewHolder, Organization itemData) {
                    OrgViewHolder holder = (OrgViewHolder) viewHolder;
                    OrgListFragment.this.setAppearanceT(holder.tvName);

                    HospiceUtil.populateOrgListItem(OrgListFragment.this.getAct(), itemData, holder, true);

                    // A row click opens the same add-organization screen as the floating button,
                    // but passes the row's Organization.
                    holder.itemView.setOnClickListener(view -> HospiceUtil.invokeAddOrg(OrgListFragment.this.getAct(), itemData, OrgListFragment.this.NONE, null));
                }
            };

            mOrganizationRV.setAdapter(adapter);
            RecyclerViewUtil.setRecyclerSetting(getActivity(), mOrganizationRV);
            Util.setListViewEmptyViewText(mAQuery, "");
        } else {
            Util.setListViewEmptyViewText(mAQuery, "No data found.");
        }
    }

    @Override
    public void onCustomBackPress() {
        super.onCustomBackPress();
    }

}
