/*
 * Hosts the scribe notes screen as three tabs in a ViewPager: Offline, Queued and Processed. It
 * loads the offline model from preferences and marks the scribe module open until it is destroyed.
 * Selecting a tab passes that tab's fragment to PagerTabUtil.invokeListener and restyles the tab
 * text. The child list fragments register their refresh listeners through ScribeNotesUtil, and
 * onDestroyView clears both ScribeNotesUtil's and PagerTabUtil's listeners.
 */
package fragments.scribe.fragments;

import activities.DocToMeApplication;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.scribe.utils.ScribeDirectionEnum;
import fragments.scribe.utils.ScribeNotesUtil;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.PagerSlidingTabStrip;
import util.utilities.AppData;
import util.utilities.PagerUtil.OnPageChangeListener;
import util.utilities.PagerUtil.PagerObjectModel;
import util.utilities.PagerUtil.PagerTabUtil;

public class ScribePagerFragment extends BaseFragment {

    private final ArrayList<PagerObjectModel> mPagerDataList = new ArrayList<>();

    public static ScribePagerFragment newInstance(){
        return new ScribePagerFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppData.getInstance().setScribeModuleOpen(true);
        // Loads the offline list before the tab fragments are created, so the Offline and Queued
        // tabs find their data on first display.
        DocToMeApplication.prefs.loadScribeOfflineListModel();

        // The static listener list is created lazily, once, and is shared across instances.
        if(PagerTabUtil.sPagerPageChangeListenerList == null){
            PagerTabUtil.sPagerPageChangeListenerList = new ArrayList<>();
        }

        // With a retained instance, onCreate does not run again after a configuration change, so
        // the three tab fragments are built only once.
        setRetainInstance(true);
        setPagerFragments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_viewpager_layout,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(),view);
        initViews(view);
    }

    private void initViews(View view) {
        ViewPager mviewPager = PagerTabUtil.getViewPager(view);
        // Uses the child fragment manager, so the tab fragments are nested under this fragment.
        mviewPager.setAdapter(PagerTabUtil.getInstance()
                .getTabPagerAdapter(getChildFragmentManager(), mPagerDataList));

        PagerSlidingTabStrip mTabsStrip = PagerTabUtil.getTabStrip(getActivity(), view);
        mTabsStrip.setViewPager(mviewPager);
        // A limit of 3 covers all three pages, so no tab's view is torn down while the user
        // switches between tabs.
        mviewPager.setOffscreenPageLimit(3);

        // The strip's first child holds the tab views, and setupTabText uses it to mark the
        // selected tab.
        final LinearLayout linearLayout = (LinearLayout) mTabsStrip.getChildAt(0);

        mTabsStrip.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The position indexes mPagerDataList, so the list order must match the page order
                // given to the adapter.
                PagerTabUtil.invokeListener(mPagerDataList.get(position).fragment);
                PagerTabUtil.setupTabText(linearLayout, position);
            }
        });

        // Selecting page 0 on a new pager fires no page-selected callback, so the text of tab 0 is
        // styled directly.
        mviewPager.setCurrentItem(0);
        PagerTabUtil.setupTabText(linearLayout,0);
    }

    private void setPagerFragments() {
        // Cleared first so that a repeated call cannot add the tabs twice.
        mPagerDataList.clear();
        PagerObjectModel pagerObject = new PagerObjectModel();
        pagerObject.name = "Offline";
        pagerObject.fragment = ScribeOfflineNotesListFragment.newInstance(
                ScribeDirectionEnum.OFFLINE);
        mPagerDataList.add(pagerObject);

        PagerObjectModel pagerObject1 = new PagerObjectModel();
        pagerObject1.name = "Queued";
        pagerObject1.fragment = ScribeOfflineNotesListFragment.newInstance(
                ScribeDirectionEnum.QUEUE);
        mPagerDataList.add(pagerObject1);
        
        PagerObjectModel pagerObject2 = new PagerObjectModel();
        pagerObject2.name = "Processed";
        pagerObject2.fragment = ScribeNotesListFragment.newInstance(ScribeDirectionEnum.PROCESSED);
        mPagerDataList.add(pagerObject2);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the title comes back after another screen has changed it.
        setActionBarTitle("DIKTO",null,false);
        setTitleBarBelowText("Notes");
    }

    @Override
    public void onDestroy() {
        // The open flag is cleared in onDestroy, not in onDestroyView. With a retained instance
        // this happens only when the fragment is finally removed.
        AppData.getInstance().setScribeModuleOpen(false);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Clears the pager listeners so that no child fragment whose view was destroyed gets
        // refreshed on a later page change.
        hideTitleBarBelowTv();
        ScribeNotesUtil.clearPagerListener();
        PagerTabUtil.clearChangeListener();
        super.onDestroyView();
    }
}
