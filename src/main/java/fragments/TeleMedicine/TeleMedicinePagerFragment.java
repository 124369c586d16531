/*
 * Hosts a two-page ViewPager whose page list is built in checkACLForAddingFragments before
 * setViewPagerData creates the adapter, so that order in onViewCreated matters. Every reload goes
 * through performService. performService asks GarvaVoUtil.loadGarvaVoList to fetch the list into
 * GarvaVoListModel and then calls updateAdapter. Swipe-to-refresh reloads without a progress
 * dialog, while first display, a child's notify and the update broadcast show one. updateAdapter
 * rebuilds the pager only when this fragment is on top, but it always ends the refresh spinner.
 */
package fragments.TeleMedicine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.TeleMedicine.Utils.GarvaVoEnum;
import fragments.TeleMedicine.Utils.GarvaVoUtil;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.AppParam;
import util.utilities.Constants;
import util.utilities.PagerUtil.PagerObjectModel;
import util.utilities.PagerUtil.PagerTabUtil;
import util.utilities.ReceiverUtil;
import util.utilities.Util;
import util.utilities.refreshUtil.RefreshLayoutUtil;

/**
 * Two-tab pager (Available, Offline) of GarvaVoProviderFragment pages. It reloads the GarvaVo list
 * on swipe, on a child's notify, and on the update broadcast.
 */
public class TeleMedicinePagerFragment extends BaseFragment {

    public static TeleMedicinePagerFragment newInstance() {
        TeleMedicinePagerFragment pagerFragment = new TeleMedicinePagerFragment();
        pagerFragment.setArguments(new Bundle());
        return pagerFragment;
    }

    /**
     * Layout Views
     */
    // View pager object
    private ViewPager mTriageViewPager;
    // Pager Adapter Object
    private FragmentPagerAdapter mPagerAdapter;
    // Swipe Refresh layout object
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private ArrayList<PagerObjectModel> pagerData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trigae_viewpager, container, false);
        return view;
    }

    @Override
    public void onViewCreated(final View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        mAQuery = new AQuery(getAct(), rootView);
        showView(mAQuery, R.id.topSearchLayout);
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.triageSwipeView);

        // Must come before setViewPagerData, which reads pagerData.size() and would throw on a
        // null list.
        checkACLForAddingFragments();
        mTriageViewPager = rootView.findViewById(R.id.importDataViewPager);
        setViewPagerData(rootView);

        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> performService(false));
        // Registered through a static setter on GarvaVoProviderFragment so that the child pages
        // can trigger a reload of this pager.
        GarvaVoProviderFragment.setPagerNotifyListener(mSwipeRefreshLayout, () -> performService(true));

        performService(true);
    }

    private void performService(boolean progress) {
        // The listener replaces GarvaVoUtil's shared load listener, and updateAdapter runs after
        // garvaVoListCallBack stores the list.
        GarvaVoUtil.getInstance().loadGarvaVoList(getAct(), progress, this::updateAdapter);
    }

    private void updateAdapter() {
        // Skipped when another fragment is on top, so a late response does not rebuild a hidden
        // pager; the spinner is stopped either way.
        if (Util.isFragOnTop(getAct(), getClass().getName())) {
            setViewPagerData(getView());
            notifyAdapter();
        }
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    /**
     * This method is used to set ViewPager data here
     **/
    private void setViewPagerData(View rootView) {
        if (mTriageViewPager != null) {
            // The selected tab is saved before the adapter is replaced and restored afterwards, so
            // a reload while on Offline (1) stays on Offline. Index 0 is the first page and needs
            // no restore.
            int currentItem = mTriageViewPager.getCurrentItem();

            mPagerAdapter = null;
            // The old adapter is detached before the new one is built from the same pagerData.
            mTriageViewPager.setAdapter(null);
            mPagerAdapter = PagerTabUtil.getInstance().getTabPagerAdapter(getChildFragmentManager(), pagerData);
            mTriageViewPager.setAdapter(mPagerAdapter);
            // The offscreen limit equals the page count (2 here), so both pages stay alive while
            // swiping.
            mTriageViewPager.setOffscreenPageLimit(pagerData.size());
            PagerTabUtil.getInstance().setPagerTabStrip(getAct(), rootView, mTriageViewPager);

            if (currentItem > 0)
                mTriageViewPager.setCurrentItem(currentItem);
        }
    }

    private void notifyAdapter() {
        // Deferred through mUiHandler instead of running inline; the null check covers an adapter
        // cleared before the post runs.
        mUiHandler.post(() -> {
            if (mPagerAdapter != null)
                mPagerAdapter.notifyDataSetChanged();
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Telemedicine Pool", null, true);
        // Paired with the unregister in onDestroyView; for the update action the receiver calls
        // performService(true).
        ReceiverUtil.registerReceiver(getAct(), mUpdateReceiver, Constants.APP_TELE_MED_UPDATE_ACTION);
    }

    private void checkACLForAddingFragments() {
        pagerData = new ArrayList<>();

        // Positions 0 and 1 fix the tab order, and each page receives the GarvaVoEnum key it
        // lists, "Available" or "Offline".
        PagerObjectModel mData = new PagerObjectModel();
        mData.name = "Available";
        mData.position = 0;
        mData.fragment = GarvaVoProviderFragment.newInstance(GarvaVoEnum.AVAILABLE.getKey());
        pagerData.add(mData);

        PagerObjectModel mData2 = new PagerObjectModel();
        mData2.name = "Offline";
        mData2.position = 1;
        mData2.fragment = GarvaVoProviderFragment.newInstance(GarvaVoEnum.OFFLINE.getKey());
        pagerData.add(mData2);
    }

    /**
     * Broad cast receiver which receive actions sent by other classes
     */
    private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, final Intent intent) {
            // Reacts only to the GarvaVo update action.
            if (AppParam.isIntentActExist(intent, Constants.APP_TELE_MED_UPDATE_ACTION)) {
                performService(true);
            }
        }

    };

    @Override
    public void onDestroyView() {
        // The fields take the values returned by the clear helpers; because setViewPagerData
        // checks mTriageViewPager for null, a reload finishing later skips the pager rebuild.
        mTriageViewPager = clearViewPager(mTriageViewPager);
        mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
        ReceiverUtil.unregisterReceiver(getAct(), mUpdateReceiver);
        try {
            mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
        } catch (Exception ignored) {
        }
        super.onDestroyView();
    }

    @Override
    public void onCustomBackPress() {
        super.onCustomBackPress();
    }

}
