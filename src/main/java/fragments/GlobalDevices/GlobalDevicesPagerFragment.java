/*
 * Hosts a two-tab pager, "General" and "Implantable", with a sliding tab strip, and builds each
 * page fragment with this fragment's navigation direction. A page change forwards the selected
 * page's fragment to every listener in PagerTabUtil.sPagerPageChangeListenerList and restyles the
 * tab text. onStart sets the patient title bar unless the direction is the patient pager.
 */
package fragments.GlobalDevices;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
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

public class GlobalDevicesPagerFragment extends BaseFragment {

    private String mNavigationDirection = "";
    private final ArrayList<PagerObjectModel> mPagerDataList = new ArrayList<>();

    public GlobalDevicesPagerFragment() { }

    public static GlobalDevicesPagerFragment newInstance(String direction) {
        GlobalDevicesPagerFragment fragment = new GlobalDevicesPagerFragment();
        Bundle b = new Bundle();
        b.putString("direction_key", direction);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        if (isValidArgs()) {
            mNavigationDirection = getArgDirStr();
        }
        // The fragment instance is kept across configuration changes, so mPagerDataList outlives
        // the view. This is why setPagerFragments clears the list before adding the pages.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_viewpager_layout,  container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        ViewPager vp = PagerTabUtil.getViewPager(view);
        setPagerFragments();
        vp.setAdapter(PagerTabUtil.getInstance().getTabPagerAdapter(getChildFragmentManager(), mPagerDataList));
        PagerSlidingTabStrip tabStrip = PagerTabUtil.getTabStrip(getAct(), view);
        tabStrip.setViewPager(vp);
        // A limit of 2 covers the other page, so the General and Implantable pages both stay alive
        // while the user switches between them.
        vp.setOffscreenPageLimit(2);
        // The strip's first child is the container of tab views that setupTabText restyles for the
        // selected position.
        LinearLayout tabsContainer = (LinearLayout) tabStrip.getChildAt(0);
        tabStrip.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (AdapterUtil.isValidItemList(PagerTabUtil.sPagerPageChangeListenerList)) {
                    for (PagerPageChangeListener listener : PagerTabUtil.sPagerPageChangeListenerList) {
                        // position indexes mPagerDataList, so the order in which setPagerFragments
                        // adds pages sets which fragment each tab reports.
                        listener.onPageSelected(mPagerDataList.get(position).fragment);
                    }
                }
                PagerTabUtil.setupTabText(tabsContainer, position);
            }
        });
        // ViewPager sends no onPageSelected for the page shown at setup, so the first tab's text
        // is styled here directly.
        PagerTabUtil.setupTabText(tabsContainer, 0);
    }


    /**
     * Adds General first and Implantable second; the tab positions follow this order.
     */
    private void setPagerFragments() {
        mPagerDataList.clear();
        PagerObjectModel general = new PagerObjectModel();
        general.name = "General";
        general.fragment = GlobalGeneralDevicesPagerFragment.newInstance(mNavigationDirection);
        mPagerDataList.add(general);

        PagerObjectModel implantable = new PagerObjectModel();
        implantable.name = "Implantable";
        implantable.fragment = GlobalImplantableDevicesPagerFragment.newInstance(mNavigationDirection);
        mPagerDataList.add(implantable);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The patient title bar is set only for directions that PatientUtil does not treat as the
        // patient pager.
        if (!PatientUtil.isDirectionPatientPager(mNavigationDirection)) {
            setTitleBarForPatient(mSelectedPatient);
        }
    }

}
