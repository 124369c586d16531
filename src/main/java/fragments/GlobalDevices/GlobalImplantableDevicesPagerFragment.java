/*
 * Shows the selected patient's implantable devices in two tabs, active and inactive, inside a view
 * pager. onCreate builds both list fragments once with the navigation direction and gives each the
 * same reload listener, which sends a reload to the active or inactive list according to its
 * boolean. initViews puts the two lists into mPagerDataList, attaches a tab strip, and on each
 * page change passes the selected fragment to every registered PagerTabUtil listener before
 * restyling the tab text.
 */
package fragments.GlobalDevices;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import fragments.BaseFragment;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.PagerSlidingTabStrip;
import util.utilities.AdapterUtil;
import util.utilities.AppData;
import util.utilities.PagerUtil.OnPageChangeListener;
import util.utilities.PagerUtil.PagerObjectModel;
import util.utilities.PagerUtil.PagerPageChangeListener;
import util.utilities.PagerUtil.PagerTabUtil;
import util.utilities.PatientUtil;

public class GlobalImplantableDevicesPagerFragment extends BaseFragment {
    private String mNavigationDirection = "";
    private final ArrayList<PagerObjectModel> mPagerDataList = new ArrayList<>();
    /**
     * Both lists are created in onCreate and reused whenever the view is rebuilt.
     */
    GlobalImplantableDevicesListFragment mActiveList, mInactiveList;

    public interface ReloadDataListener {
        void onReloadData(boolean isActiveView);
    }

    /**
     * Lets either list ask for a reload of one tab; the null checks cover a reload requested
     * before onCreate has built the lists.
     */
    private final ReloadDataListener mReloadListener = new ReloadDataListener() {
        @Override
        public void onReloadData(boolean isActiveView) {

            if (isActiveView) {
                if (mActiveList != null) {
                    mActiveList.reloadList();
                }
            } else {
                if (mInactiveList != null) {
                    mInactiveList.reloadList();
                }
            }
        }
    };

    public static GlobalImplantableDevicesPagerFragment newInstance(String navigationDirection) {
        GlobalImplantableDevicesPagerFragment fragment = new GlobalImplantableDevicesPagerFragment();
        Bundle args = new Bundle();
        // The direction is stored as a plain string, and onCreate reads it back with getArgDirStr.
        args.putString("direction_key", navigationDirection);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isValidArgs()) {
            mNavigationDirection = getArgDirStr();
        }
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mActiveList = GlobalImplantableDevicesListFragment.newInstance(mNavigationDirection, true);
        mActiveList.setOnReloadDataListener(mReloadListener);
        mInactiveList = GlobalImplantableDevicesListFragment.newInstance(mNavigationDirection, false);
        mInactiveList.setOnReloadDataListener(mReloadListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_viewpager_layout, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        ViewPager pager = PagerTabUtil.getViewPager(view);
        setPagerFragments();
        // Uses the child fragment manager because the list pages are nested inside this fragment.
        pager.setAdapter(PagerTabUtil.getInstance().getTabPagerAdapter(getChildFragmentManager(), mPagerDataList));
        PagerSlidingTabStrip tabStrip = PagerTabUtil.getTabStrip(getAct(), view);
        tabStrip.setViewPager(pager);
        // A limit of 2 keeps both pages loaded when the user switches tabs.
        pager.setOffscreenPageLimit(2);
        // The strip's first child is the row of tab views that setupTabText restyles.
        final LinearLayout linearLayout = (LinearLayout) tabStrip.getChildAt(0);
        tabStrip.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                if (AdapterUtil.isValidItemList(PagerTabUtil.sPagerPageChangeListenerList)) {
                    for (PagerPageChangeListener l : PagerTabUtil.sPagerPageChangeListenerList) {
                        // position indexes mPagerDataList in the order setPagerFragments adds
                        // items: 0 is active and 1 is inactive.
                        l.onPageSelected(mPagerDataList.get(position).fragment);
                    }
                }
                PagerTabUtil.setupTabText(linearLayout, position);
            }
        });
        // Styles the first tab at startup, because the listener fires only when the page changes.
        PagerTabUtil.setupTabText(linearLayout, 0);
    }

    private void setPagerFragments() {
        // Clearing is needed because initViews runs on every onCreateView; without it the tabs
        // would be duplicated.
        mPagerDataList.clear();

        PagerObjectModel activeFragObj = new PagerObjectModel();
        activeFragObj.name = getString(R.string.impd_label_active);
        activeFragObj.fragment = mActiveList;
        mPagerDataList.add(activeFragObj);

        PagerObjectModel inActiveFragObj = new PagerObjectModel();
        inActiveFragObj.name = getString(R.string.impd_label_inactive);
        inActiveFragObj.fragment = mInactiveList;
        mPagerDataList.add(inActiveFragObj);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The patient title bar is set only when the direction is not the patient pager.
        if (!PatientUtil.isDirectionPatientPager(mNavigationDirection)) {
            setTitleBarForPatient(mSelectedPatient);
        }
    }
}
