/*
 * Hosts two tabs, Active and Inactive, each a GlobalGeneralDevicesListFragment built once in
 * onCreate with the same navigation direction. Both lists share mReloadListener, through which
 * either list can ask this pager to reload one tab by flag. initViews builds the pager adapter
 * from mPagerDataList, links the tab strip, and forwards each page change to the static listeners
 * held by PagerTabUtil.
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

public class GlobalGeneralDevicesPagerFragment extends BaseFragment {

    /**
     * Created in onCreate, so a recreated view reuses the same two list instances.
     */
    private GlobalGeneralDevicesListFragment mActiveList,mInactiveList;

    private String mNavigationDirection="";

    public static GlobalGeneralDevicesPagerFragment newInstance(String directionKey) {
        GlobalGeneralDevicesPagerFragment fragment = new GlobalGeneralDevicesPagerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("direction_key", directionKey);
        fragment.setArguments(bundle);
        return fragment;
    }

    private ArrayList<PagerObjectModel> mPagerDataList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNavigationDirection = getArgDirStr();
        mSelectedPatient = AppData.getInstance().getSelectedPatient();

        // The boolean selects the active (true) or inactive (false) list.
        mActiveList = GlobalGeneralDevicesListFragment.newInstance(mNavigationDirection, true);
        mActiveList.setOnReloadDataListener(mReloadListener);

        mInactiveList = GlobalGeneralDevicesListFragment.newInstance(mNavigationDirection, false);
        mInactiveList.setOnReloadDataListener(mReloadListener);

        mSelectedPatient = AppData.getInstance().getSelectedPatient();
    }

    public interface ReloadDataListener{
        void onReloadData(boolean isActiveList);
    }

    /**
     * A true flag reloads the active tab and false reloads the inactive one. A list that has not
     * been created yet is skipped.
     */
    private final ReloadDataListener mReloadListener = new ReloadDataListener() {
        @Override
        public void onReloadData(boolean isActiveList) {
            if(isActiveList) {
                if (mActiveList != null){
                    mActiveList.reloadList();
                }
            } else {
                if (mInactiveList != null){
                    mInactiveList.reloadList();
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_viewpager_layout, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        ViewPager pager = PagerTabUtil.getViewPager(view);
        // The page list must be filled before the adapter is built, since the adapter receives
        // mPagerDataList.
        setPagerFragments();
        pager.setAdapter(PagerTabUtil.getInstance().getTabPagerAdapter(getChildFragmentManager(), mPagerDataList));
        PagerSlidingTabStrip tabsStrip = PagerTabUtil.getTabStrip(getAct(), view);
        tabsStrip.setViewPager(pager);
        // A limit of 2 keeps both tab fragments alive while the user switches between them.
        pager.setOffscreenPageLimit(2);
        LinearLayout tabMain = (LinearLayout) tabsStrip.getChildAt(0);
        tabsStrip.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The position indexes mPagerDataList, where 0 is Active and 1 is Inactive, so
                // listeners receive that tab's fragment.
                if (AdapterUtil.isValidItemList(PagerTabUtil.sPagerPageChangeListenerList)) {
                    for (PagerPageChangeListener listener : PagerTabUtil.sPagerPageChangeListenerList) {
                        listener.onPageSelected(mPagerDataList.get(position).fragment);
                    }
                }
                PagerTabUtil.setupTabText(tabMain, position);
            }
        });
        // Styles the first tab's text at start, before any page change fires.
        PagerTabUtil.setupTabText(tabMain, 0);
    }

    private void setPagerFragments() {
        // Clearing first stops a recreated view from adding the two tabs a second time.
        mPagerDataList.clear();
        PagerObjectModel obj = new PagerObjectModel();
        obj.name = getString(R.string.impd_label_active);
        obj.fragment = mActiveList;
        mPagerDataList.add(obj);

        obj = new PagerObjectModel();
        obj.name = getString(R.string.impd_label_inactive);
        obj.fragment = mInactiveList;
        mPagerDataList.add(obj);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The patient title bar is set unless the direction says this pager is shown inside the
        // patient pager.
        if (!PatientUtil.isDirectionPatientPager(mNavigationDirection))
            setTitleBarForPatient(mSelectedPatient);
    }

}
