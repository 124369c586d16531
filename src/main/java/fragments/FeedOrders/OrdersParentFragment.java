/*
 * Hosts a tab strip over a ViewPager of five order lists for the selected patient, one list per
 * order status. onViewCreated wires the adapter, the tab strip and tab navigation mode. A pager
 * position saved in app preferences is applied once and then reset to 0, so later visits open on
 * the first tab. TabpagerAdapter builds each page as an OrderListPagerFragment with a status key.
 */
package fragments.FeedOrders;

import activities.DocToMeApplication;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.androidquery.AQuery;

import fragments.BaseFragment;

import org.evsarix.carecinch.R;

import util.PagerSlidingTabStrip;
import util.utilities.AppData;
import util.utilities.PagerUtil.PagerTabUtil;
import util.utilities.Util;

public class OrdersParentFragment extends BaseFragment {
    private TabpagerAdapter pagerAdapter;

    public static OrdersParentFragment newInstance() {
        return new OrdersParentFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The patient comes from AppData rather than from arguments. The parent and every tab
        // therefore use whichever patient is selected when this fragment is created.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_orders_feed, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Util.setNavigationMode(getActivity(), ActionBar.NAVIGATION_MODE_TABS);
        mAQuery = new AQuery(getActivity(), view);
        ViewPager pager = (ViewPager) view.findViewById(R.id.order_pager);
        // Pages are nested fragments, so they are managed by the child fragment manager rather
        // than the activity's.
        pagerAdapter = new TabpagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setOffscreenPageLimit(0);
        PagerSlidingTabStrip indicator = PagerTabUtil.getTabStrip(getActivity(), view);
        indicator.setViewPager(pager);
        // A stored 0 needs no action because the pager already starts on the first tab.
        if (DocToMeApplication.prefs.getPagerPosition() != 0) {
            pager.setCurrentItem(DocToMeApplication.prefs.getPagerPosition());
            DocToMeApplication.prefs.setPagerPosition(0);
        }
        PagerTabUtil.setPagerListener(indicator);
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Orders", mSelectedPatient, false);
    }

    public class TabpagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Titles are matched by index to the cases in getItem, and getCount comes from this array,
         * so adding a tab means updating both.
         */
        String[] TITLES = {"Chart", "Active", "Pending", "Discontinued", "Completed"};

        public TabpagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The status keys sent for the last two tabs are "disc" and "comp", not the tab
            // titles.
            switch (position) {
                case 0:
                    // Patients Feed for Chart tab
                    return OrderListPagerFragment.getInstance(mSelectedPatient, "chart");
                case 1:
                    // Patients Feed for Active tab
                    return OrderListPagerFragment.getInstance(mSelectedPatient, "active");
                case 2:
                    // Patients Feed for Pending tab
                    return OrderListPagerFragment.getInstance(mSelectedPatient, "pending");
                case 3:
                    // Patients Feed for Discontinued tab
                    return OrderListPagerFragment.getInstance(mSelectedPatient, "disc");
                case 4:
                    // Patients Feed for Completed tab
                    return OrderListPagerFragment.getInstance(mSelectedPatient, "comp");
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager drop and rebuild every page on
            // notifyDataSetChanged instead of keeping the existing fragments.
            return PagerAdapter.POSITION_NONE;
        }
    }

}
