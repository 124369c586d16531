/*
 * Hosts the active and inactive device lists as the two tabs of a ViewPager. Both list fragments
 * are created once in onCreate and given the same ReloadDataListener. Marking a device on one tab
 * calls that listener, which reloads page 1 of the other tab. onCreate also calls onClearData on
 * the shared inactive holder but not on the active one.
 */
package fragments.ImplantableDevices;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import fragments.BaseFragment;
import fragments.ImplantableDevices.model.ImplantableDeviceListModel;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.PagerSlidingTabStrip;
import util.utilities.AdapterUtil;
import util.utilities.PagerUtil.OnPageChangeListener;
import util.utilities.PagerUtil.PagerObjectModel;
import util.utilities.PagerUtil.PagerPageChangeListener;
import util.utilities.PagerUtil.PagerTabUtil;

public class ImplantableDevicesPagerFragment extends BaseFragment {
    private String mNavigationDirection = "";
    private ArrayList<PagerObjectModel> mPagerDataList = new ArrayList();
    ImplantableDevicesListFragment mActiveList;
    ImplantableDevicesListFragment mInactiveList;
    /**
     * true reloads the active tab and false the inactive tab. The null checks cover calls made
     * before onCreate has created the fragments.
     */
    ReloadDataListener mReloadListener = (active) -> {
        if (active) {
            if (mActiveList != null) {
                mActiveList.reloadList();
            }
        } else if (mInactiveList != null) {
            mInactiveList.reloadList();
        }
    };

    public interface ReloadDataListener {
        void onReloadData(boolean active);
    }

    public static ImplantableDevicesPagerFragment newInstance(String direction) {
        ImplantableDevicesPagerFragment fragment = new ImplantableDevicesPagerFragment();
        Bundle args = new Bundle();
        args.putString("direction_key", direction);
        fragment.setArguments(args);
        return fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.mNavigationDirection = getArguments().getString("direction_key");
        }
        // Runs before the list fragments are created, so the inactive tab never starts from a
        // holder left over from an earlier pager.
        ImplantableDeviceListModel.getInactiveList().onClearData();
        this.mActiveList = ImplantableDevicesListFragment.newInstance(this.mNavigationDirection, true);
        this.mActiveList.setOnReloadDataListener(this.mReloadListener);
        this.mInactiveList = ImplantableDevicesListFragment.newInstance(this.mNavigationDirection, false);
        this.mInactiveList.setOnReloadDataListener(this.mReloadListener);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_viewpager_layout, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        ViewPager viewPager = PagerTabUtil.getViewPager(view);
        setPagerFragments();
        // The adapter reads mPagerDataList, so setPagerFragments must fill it first.
        viewPager.setAdapter(PagerTabUtil.getInstance().getTabPagerAdapter(getChildFragmentManager(), this.mPagerDataList));

        PagerSlidingTabStrip pagerTabStrip = PagerTabUtil.getTabStrip(getActivity(), view);
        pagerTabStrip.setViewPager(viewPager);
        // With only two pages, a limit of 2 keeps both list fragments alive, so the hidden tab can
        // still act on reloadList.
        viewPager.setOffscreenPageLimit(2);

        LinearLayout pagerSlidingStrip = (LinearLayout) pagerTabStrip.getChildAt(0);
        // On each page change, every globally registered PagerPageChangeListener gets the selected
        // fragment, then the tab titles are restyled for the new position.
        pagerTabStrip.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (AdapterUtil.isValidItemList(PagerTabUtil.sPagerPageChangeListenerList)) {
                    for (PagerPageChangeListener pageListener : PagerTabUtil.sPagerPageChangeListenerList) {
                        pageListener.onPageSelected(mPagerDataList.get(position).fragment);
                    }
                }
                PagerTabUtil.setupTabText(pagerSlidingStrip, position);
            }
        });
        viewPager.setCurrentItem(0);
        // The tab text is styled for position 0 directly, because selecting the page the pager
        // already shows does not raise onPageSelected.
        PagerTabUtil.setupTabText(pagerSlidingStrip, 0);
    }

    /**
     * The list is cleared first so a repeated onCreateView does not add duplicate tabs. Index 0 is
     * active and index 1 inactive, which matches setCurrentItem(0).
     */
    private void setPagerFragments() {
        this.mPagerDataList.clear();
        PagerObjectModel mPagerObjectModel = new PagerObjectModel();
        mPagerObjectModel.name = getString(R.string.impd_label_active);
        mPagerObjectModel.fragment = mActiveList;
        this.mPagerDataList.add(mPagerObjectModel);
        mPagerObjectModel = new PagerObjectModel();
        mPagerObjectModel.name = getString(R.string.impd_label_inactive);
        mPagerObjectModel.fragment = mInactiveList;
        this.mPagerDataList.add(mPagerObjectModel);
    }

    public void onStart() {
        super.onStart();
        setTitleBarForPatient(this.mSelectedPatient);
    }
}
