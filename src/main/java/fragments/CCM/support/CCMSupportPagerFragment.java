/*
 * Hosts three tabs in a ViewPager with a PagerSlidingTabStrip: Contact, a provider tab titled by
 * SupportUtil.getTitle, and Supplier. Each tab is a fragment built with this pager's navigation
 * direction. Child tabs register listeners through the static setPagerPageChangeListener into
 * PagerTabUtil's shared list. On each page change, the pager passes the selected fragment to
 * PagerTabUtil.invokeListener and restyles the tab text. The shared page-selected list is cleared
 * in onCreate and the listeners in onDestroyView, so that shared state is reset for each pager
 * instance.
 */
package fragments.CCM.support;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.androidquery.AQuery;

import fragments.CCM.CCMWizardBaseFragment;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.PagerSlidingTabStrip;
import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.PagerUtil.OnPageChangeListener;
import util.utilities.PagerUtil.PagerObjectModel;
import util.utilities.PagerUtil.PagerPageChangeListener;
import util.utilities.PagerUtil.PagerTabUtil;

/**
 * Pager fragment that sets up the support tab fragments.
 */
public class CCMSupportPagerFragment extends CCMWizardBaseFragment {
    /**
     * Stays empty when the arguments are not valid.
     */
    private String mNavigationDirection = "";
    /**
     * Rebuilt by setPagerFragments each time the view is created; the page listener indexes it by
     * tab position.
     */
    private final ArrayList<PagerObjectModel> mPagerDataList = new ArrayList<>();


    public static CCMSupportPagerFragment newInstance(String navigationDirection) {
        Bundle args = new Bundle();
        args.putString(CCMUtils.DIRECTION_KEY, navigationDirection);
        CCMSupportPagerFragment fragment = new CCMSupportPagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        if (isValidArgs()) {
            mNavigationDirection = getArgStr(CCMUtils.DIRECTION_KEY);
        }

        // The instance is retained across configuration changes, so onCreate, and with it the
        // clearing below, does not run again on recreation.
        setRetainInstance(true);
        PagerTabUtil.sPageSelectedList.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_viewpager_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        initViews(view);
    }

    private void initViews(View view) {
        ViewPager pager = PagerTabUtil.getViewPager(view);
        // The list must be filled before the adapter is built from it.
        setPagerFragments();
        pager.setAdapter(PagerTabUtil.getInstance().getTabPagerAdapter(getChildFragmentManager(), mPagerDataList));
        PagerSlidingTabStrip tabStrip = PagerTabUtil.getTabStrip(getActivity(), view);
        tabStrip.setViewPager(pager);
        // With three pages, a limit of 2 keeps every tab in memory from any selected position.
        pager.setOffscreenPageLimit(2);
        // The strip's first child is cast to the LinearLayout that setupTabText restyles for the
        // selected position.
        LinearLayout layout = (LinearLayout) tabStrip.getChildAt(0);
        tabStrip.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                PagerTabUtil.invokeListener(mPagerDataList.get(position).fragment);
                PagerTabUtil.setupTabText(layout, position);
            }
        });
        // The first tab is selected and styled directly at start, without going through
        // invokeListener.
        pager.setCurrentItem(0);
        PagerTabUtil.setupTabText(layout, 0);
    }

    private void setPagerFragments() {
        mPagerDataList.clear();
        PagerObjectModel obj = new PagerObjectModel();
        obj.name = "Contact";
        obj.fragment = CCMSupportContactFragment.newInstance(mNavigationDirection);
        mPagerDataList.add(obj);

        PagerObjectModel obj2 = new PagerObjectModel();
        obj2.name = SupportUtil.getTitle(mNavigationDirection);
        obj2.fragment = CCMSupportProviderFragment.newInstance(mNavigationDirection);
        mPagerDataList.add(obj2);

        PagerObjectModel obj3 = new PagerObjectModel();
        obj3.name = "Supplier";
        obj3.fragment = SupportSupplierFragment.newInstance(mNavigationDirection);
        mPagerDataList.add(obj3);

    }

    /**
     * Static, so a child tab can register without a reference to this pager.
     */
    public static void setPagerPageChangeListener(PagerPageChangeListener listener) {
        PagerTabUtil.addPagerListener(listener);
    }

    @Override
    public void onDestroyView() {
        // Clears the shared listeners before the views are destroyed.
        PagerTabUtil.clearChangeListener();
        super.onDestroyView();
    }


}
