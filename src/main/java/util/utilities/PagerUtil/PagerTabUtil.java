/*
 * Sets up tabbed ViewPager screens. It finds a tab strip or TabLayout in a view, binds it to a
 * ViewPager and restyles the tab labels as pages change. It also supplies two adapters that read
 * titles and fragments from a caller-owned list of PagerObjectModel. A singleton holds the adapter
 * factories and setPagerTabStrip, and the other methods are static. setPagerTabStrip runs
 * getTabStrip, binds the pager and then calls setPagerListener, which keeps the selected tab fully
 * opaque and dims the rest. A static list shared by the whole process lets other code register
 * PagerPageChangeListener instances, which invokeListener notifies and clearChangeListener
 * empties.
 */
package util.utilities.PagerUtil;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import communication.fragments.RecentChatFragment;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.PagerSlidingTabStrip;
import util.utilities.AdapterUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;

public class PagerTabUtil {

    private static final PagerTabUtil sInstance = new PagerTabUtil();

    public static PagerTabUtil getInstance() {
        return sInstance;
    }

    private PagerTabUtil() {

    }

    /**
     * Looks up R.id.pager_tabs in the given view, so a view without it makes the setter call throw
     * NullPointerException. It sets the font size from the activity and gives every tab zero
     * horizontal padding.
     */
    public static PagerSlidingTabStrip getTabStrip(FragmentActivity activity, View view) {
        PagerSlidingTabStrip tabStrip = view.findViewById(R.id.pager_tabs);
        tabStrip.setTextSize(TextUtils.getTabLabelFont(activity));
        tabStrip.setTabPaddingLeftRight(0);
        return tabStrip;
    }

    /**
     * Casts every child of the strip to TextView, so a child of any other type throws
     * ClassCastException. All labels are white, and only the tab at position gets alpha 1.0. For
     * example, position 2 of 4 tabs leaves tabs 0, 1 and 3 at 0.5, and a position out of range
     * dims every tab.
     */
    public static void setupTabText(LinearLayout tabStrip, int position) {
        int padding = TextUtils.getTabLabelPadding();
        if (tabStrip != null) {
            int white = ContextCompat.getColor(tabStrip.getContext(), com.zaltero.sdk.R.color.white);
            // One params object is shared by all tabs. Weight 1.0 with wrap content splits the
            // leftover width evenly between them.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
            int countChild = tabStrip.getChildCount();
            for (int i = 0; i < countChild; i++) {
                TextView textView = (TextView) tabStrip.getChildAt(i);
                textView.setLayoutParams(layoutParams);
                textView.setPadding(padding, 0, padding, 0);
                // Clears the drawables first, so a badge added in an earlier pass goes away once
                // no unread messages remain.
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                // Concatenating with "" turns null text into "null" instead of throwing.
                String text = "" + textView.getText();
                // These labels, matched ignoring case, get a badge on the right only while
                // RecentChatFragment reports unread messages.
                if (text.equalsIgnoreCase("recent") || text.equalsIgnoreCase("Notes") || text.equalsIgnoreCase("Alerts")) {
                    if (RecentChatFragment.getInstance().hasUnreadMessages()) {
                        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.chat_badge_round, 0);
                    }
                }

                if (i == position) {
                    textView.setTextColor(white);
                    textView.setAlpha(1.0f);
                } else {
                    textView.setTextColor(white);
                    textView.setAlpha(0.5f);
                }
            }
        }
    }

    /**
     * A null strip is ignored. The strip's first child is taken as the LinearLayout that holds the
     * tab views.
     */
    public static void setPagerListener(final PagerSlidingTabStrip pagerSlidingTabStrip) {
        if (pagerSlidingTabStrip != null) {
            final LinearLayout tabStrip = (LinearLayout) pagerSlidingTabStrip.getChildAt(0);
            // Only selection is handled: each newly selected page restyles all labels.
            pagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int pos) {
                    setupTabText(tabStrip, pos);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // Styles the tabs at once with page 0 as the selected one, so the labels look right
            // before any page change.
            setupTabText(tabStrip, 0);
        }
    }


    /**
     * Binds the pager to the strip first, then attaches the listener that styles the strip's tab
     * children.
     */
    public void setPagerTabStrip(FragmentActivity activity, View view, ViewPager viewPager) {
        PagerSlidingTabStrip pagerSlidingTabStrip = getTabStrip(activity, view);
        pagerSlidingTabStrip.setViewPager(viewPager);
        setPagerListener(pagerSlidingTabStrip);
    }

    public static ViewPager getViewPager(View view) {
        return view.findViewById(R.id.view_pager);
    }

    /**
     * Keeps the caller's list by reference, so the caller and the adapter share it. Changes to the
     * list need notifyDataSetChanged, which removeItem calls.
     */
    public static class TabPagerAdapter extends FragmentPagerAdapter {

        private final ArrayList<PagerObjectModel> mDataList;

        /**
         * Package-private, so other packages get instances through getTabPagerAdapter.
         */
        TabPagerAdapter(FragmentManager fm, ArrayList<PagerObjectModel> dataList) {
            super(fm);
            this.mDataList = dataList;
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mDataList.get(position).name;
        }

        @Override
        public Fragment getItem(int position) {
            return mDataList.get(position).fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        public PagerObjectModel getItemAtPosition(int position) {
            return mDataList.get(position);
        }

        /**
         * Removes the item from the shared list and notifies the pager. An index out of range
         * throws IndexOutOfBoundsException.
         */
        public void removeItem(int position) {
            mDataList.remove(position);
            notifyDataSetChanged();
        }

        /**
         * POSITION_NONE makes the pager treat every page as gone on each notify, so it rebuilds
         * the pages and removed items disappear.
         */
        @Override
        public int getItemPosition(Object o) {
            return POSITION_NONE;
        }
    }

    /**
     * Follows the same list-backed rules as TabPagerAdapter but builds on
     * FragmentStatePagerAdapter, which saves and restores fragment state.
     */
    public static class FragmentStatePager extends FragmentStatePagerAdapter {

        private final ArrayList<PagerObjectModel> mDataList;

        FragmentStatePager(FragmentManager fragmentManager, ArrayList<PagerObjectModel> dataList) {
            super(fragmentManager);
            this.mDataList = dataList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mDataList.get(position).name;
        }

        @Override
        public Fragment getItem(int position) {
            return mDataList.get(position).fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        public PagerObjectModel getItemAtPosition(int position) {
            return mDataList.get(position);
        }

        public void removeItem(int position) {
            mDataList.remove(position);
            notifyDataSetChanged();
        }

        @Override
        public void restoreState(final Parcelable state, final ClassLoader loader) {
            try {
                super.restoreState(state, loader);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemPosition(Object o) {
            return POSITION_NONE;
        }
    }

    public TabPagerAdapter getTabPagerAdapter(FragmentManager fm, ArrayList<PagerObjectModel> dataList) {
        return new TabPagerAdapter(fm, dataList);
    }

    public FragmentStatePager getFragmentStatePager(FragmentManager fragmentManager, ArrayList<PagerObjectModel> dataList) {
        return new FragmentStatePager(fragmentManager, dataList);
    }

    /**
     * Binds the TabLayout with id pager_tab_layout to the pager with autoRefresh true, so the tabs
     * follow adapter changes. It adds middle dividers when the first child is a LinearLayout and
     * gives some titles the notification_badge layout.
     */
    public static TabLayout setupPagerTabLayout(View view, ViewPager viewPager) {
        final TabLayout tabLayout = view.findViewById(R.id.pager_tab_layout);
        tabLayout.setupWithViewPager(viewPager, true);
        if (tabLayout.getChildAt(0) instanceof LinearLayout) {
            LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
            linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            linearLayout.setDividerDrawable(ContextCompat.getDrawable(linearLayout.getContext(), R.drawable.tab_layout_divider));
        }

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                // For Notes and Alerts the custom view receives both a badge text and the tab
                // title.
                if (isTabTextSame(tab, "Notes") || isTabTextSame(tab, "Alerts")) {
                    tab.setCustomView(R.layout.notification_badge);
                    if (tab.getCustomView() != null) {
                        TextView badgeTv = tab.getCustomView().findViewById(R.id.tvBadge);
                        TextView titleTv = tab.getCustomView().findViewById(R.id.tvTitle);
                        badgeTv.setText("9");
                        titleTv.setText(tab.getText());
                    }
                }

                // For these titles the custom view gets only the title, and the badge keeps
                // whatever text the layout supplies.
                if (TextUtils.areTwoStringEqualIgnoreCase("" + tab.getText(), "Processing", "Processed", "Shared")) {
                    tab.setCustomView(R.layout.notification_badge);
                    if (tab.getCustomView() != null) {
                        TextView titleTv = tab.getCustomView().findViewById(R.id.tvTitle);
                        titleTv.setText(tab.getText());
                    }
                }
            }
        }

        // Only Notes and Alerts tabs with a custom view are recoloured: white when selected and
        // white_la when unselected. Other tabs keep their style.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null) {
                    if (isTabTextSame(tab, "Notes") || isTabTextSame(tab, "Alerts")) {
                        TextView titleTv = tab.getCustomView().findViewById(R.id.tvTitle);
                        titleTv.setTextColor(ResourcesCompat.getColor(tabLayout.getContext().getResources(), com.zaltero.sdk.R.color.white, null));
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null) {
                    if (isTabTextSame(tab, "Notes") || isTabTextSame(tab, "Alerts")) {
                        TextView titleTv = tab.getCustomView().findViewById(R.id.tvTitle);
                        titleTv.setTextColor(ResourcesCompat.getColor(tabLayout.getContext().getResources(), R.color.white_la, null));
                    }
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        return tabLayout;
    }

    /**
     * Compares ignoring case. A null tab gives false, and null text compares as "null".
     */
    private static boolean isTabTextSame(TabLayout.Tab tab, String str) {
        return tab != null && ("" + tab.getText()).equalsIgnoreCase(str);
    }

    public static ArrayList<OnPageSelectListener> sPageSelectedList = new ArrayList<>();

    /**
     * Created lazily in addPagerListener. Being static, registrations outlive a single screen
     * until clearChangeListener runs.
     */
    public static ArrayList<PagerPageChangeListener> sPagerPageChangeListenerList;

    public static void clearChangeListener() {
        try {
            if (sPagerPageChangeListenerList != null) {
                sPagerPageChangeListenerList.clear();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * contains uses equals, so registering the same listener twice adds it only once.
     */
    public static void addPagerListener(PagerPageChangeListener listener) {
        if (sPagerPageChangeListenerList == null) {
            sPagerPageChangeListenerList = new ArrayList<>();
        }

        if (!sPagerPageChangeListenerList.contains(listener)) {
            sPagerPageChangeListenerList.add(listener);
        }

    }

    /**
     * Runs only when AdapterUtil accepts the list, then calls each listener in registration order
     * with the fragment. An exception from a listener stops the loop and is discarded, so the
     * listeners after it are not called.
     */
    public static void invokeListener(Fragment fragment) {
        try {
            if (AdapterUtil.isValidItemList(sPagerPageChangeListenerList)) {
                for (PagerPageChangeListener listener : sPagerPageChangeListenerList) {
                    listener.onPageSelected(fragment);
                }
            }
        } catch (Exception e) {

        }
    }
}
