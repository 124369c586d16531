/*
 * Shows the locations of the currently selected practice in a fast-scroll list. A snapshot of the
 * locations is copied in onCreate. When there are several locations, a synthetic "All Locations"
 * entry is put at the top. The toolbar is set up in onStart and onResume and put back in
 * onDestroyView. A broadcast receiver listens for location updates: it refetches the practice
 * list, re-applies the selected practice and rebuilds the list. A practice update instead pops the
 * fragment off the back stack.
 */
package fragments.Practices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Practices.adapters.LocationAdapter;
import fragments.Practices.models.PracticeData;
import fragments.Practices.models.PracticeLocationData;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.ReceiverUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.navDrawer.NavToolBar;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.userManagementUtil.LogoutUtil;

public class PracticeLocationsListFragment extends BaseFragment {
    private IndexFastScrollRecyclerView mLocationRV;
    /**
     * Working copy of the selected practice's locations. This same list object is handed to the
     * adapter, and it may gain the synthetic all-locations entry at index 0.
     */
    private ArrayList<PracticeLocationData> mLocationsData;
    public static PracticeLocationsListFragment getInstance() {
        PracticeLocationsListFragment pf = new PracticeLocationsListFragment();
        return pf;
    }

    /**
     * The locations are loaded here, before any view exists, so mLocationsData is never null by
     * the time onViewCreated reads it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadPracticeLocation();
    }

    private void loadPracticeLocation() {
        // A fresh list is built on every call, so a reload after a broadcast drops any
        // all-locations entry added earlier instead of stacking a second one.
        mLocationsData = new ArrayList<>();
        if (Util.isValidList(AppData.getInstance().getSelectedPractice().practicesLocations)) {
            mLocationsData.addAll(AppData.getInstance().getSelectedPractice().practicesLocations);
        }
    }

    /**
     * Both actions share one receiver, which is registered here and unregistered in onDestroyView.
     * The drawers are locked here too and only unlocked in onDestroyView.
     */
    @Override
    public void onStart() {
        super.onStart();
        if(getActivity()!=null) {
            NavToolBar.getInstance().lockDrawers();
            setActionBarTitle("ethizo", null, true);
            NavToolBar.getInstance().setNavigationIconVisibility(false);
            NavToolBar.getInstance().setHeaderIconVisibility(true);
            ReceiverUtil.registerReceiver(getAct(), mUpdateReceiver, Constants.UPDATE_PRACTICE_ACTION);
            ReceiverUtil.registerReceiver(getAct(), mUpdateReceiver, Constants.UPDATE_LOCATION_ACTION);
        }
    }

    /**
     * The title and icons are reapplied on every resume. The subtitle is the practice name, shown
     * only when a practice is selected.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(getActivity()!=null) {
            setActionBarTitle("ethizo", null, true);

            NavToolBar.getInstance().setNavigationIconVisibility(false);
            NavToolBar.getInstance().setHeaderIconVisibility(true);

            if (AppData.getInstance().getSelectedPractice() != null){
                setTitleBarBelowText(TextUtils.getValidText(AppData.getInstance().getSelectedPractice().name));
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_practice_locations, container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        mLocationRV = (IndexFastScrollRecyclerView) mAQuery.id(R.id.fast_scroller_recycler).getView();
        // If the practice has no locations, the list still gets one row: the synthetic
        // all-locations entry.
        if (!ListUtil.isValidList(mLocationsData)){
            mLocationsData.add(0,PracticeUtil.getInstance().getAllLocationData());
        }
        if (ListUtil.isValidList(mLocationsData))
            populateProviderPracticeLocations();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_logout, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_logout) {
            LogoutUtil.showLogoutDialog(getActivity());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }





    /**
     * The adapter takes mLocationsData itself, so an entry inserted below, after construction,
     * still appears in the list.
     */
    private void populateProviderPracticeLocations(){
        LocationAdapter mLocationAdapter = new LocationAdapter(getAct(),getContext(),mLocationsData,
                null,0);
        // The all-locations entry is prepended when there are two or more entries, or when the
        // lone entry is not already an all-locations entry by name. Example: three real locations
        // give a size of 3, which is greater than 1, so four rows are shown.
        if (ListUtil.getListSize(mLocationsData) > 1 || (ListUtil.getListSize(mLocationsData) == 1 && !(NONE + mLocationsData.get(0).id).isEmpty()
                && !isEqualStr(NONE + mLocationsData.get(0).name, PracticeUtil.ALL_LOCATIONS_NAME))) {
            mLocationsData.add(0, PracticeUtil.getInstance().getAllLocationData());
        }
        // mLocationRV is only assigned in onViewCreated, so a broadcast that arrives without a
        // view skips binding.
        if (isValidRv()) {
            RecyclerViewUtil.setFastScrollRvSetting(getContext(), mLocationRV, mLocationAdapter);
        }

    }

    /**
     * Reverses the toolbar and drawer changes made in onStart and onResume, and unregisters the
     * receiver before the base class tears the view down.
     */
    @Override
    public void onDestroyView() {
        NavToolBar.getInstance().setNavigationIconVisibility(true);
        NavToolBar.getInstance().setHeaderIconVisibility(false);
        NavToolBar.getInstance().unLockDrawers();
        hideTitleBarBelowTv();
        ReceiverUtil.unregisterReceiver(getAct(), mUpdateReceiver);
        super.onDestroyView();
    }

    private boolean isValidRv(){
        return mLocationRV != null;
    }

    private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, final Intent intent) {
            // Broadcasts with no action, or that arrive when no valid activity is attached, are
            // ignored.
            if (intent != null && intent.getAction() != null && isValidAct()) {
                if(intent.getAction().equalsIgnoreCase(Constants.UPDATE_LOCATION_ACTION)) {
                    // The list is fetched again with a progress indicator. The practice matching
                    // the current selection is applied as a clone, which also clears the selected
                    // location. The locations are then re-read from AppData and rebound.
                    PracticeUtil.getInstance().loadPracticeList(getAct(),true,result->{
                        PracticeData mSelectedPractice = PracticeUtil.getInstance().getSelectedPractice();
                        if (mSelectedPractice != null) {
                            PracticeUtil.getInstance().performPracticeOperation(getAct(),mSelectedPractice.clone());
                            loadPracticeLocation();
                            populateProviderPracticeLocations();
                        }
                    });

                }else  if(intent.getAction().equalsIgnoreCase(Constants.UPDATE_PRACTICE_ACTION)) {
                    // A practice-level update closes this screen rather than refreshing it.
                    popupBack();
                }
            }
        }
    };


}
