/*
 * Builds a tabbed pager of the selected patient's histories. onCreate caches the patient from
 * AppData. onViewCreated then copies each HistoriesPagerDataModel entry into a PagerObjectModel,
 * hands the list to the adapter built by PagerTabUtil, binds the tab strip to the pager and
 * restyles the tab titles whenever a page is selected. The tab set and order come from
 * HistoriesPagerDataModel at the moment the view is created.
 */
package fragments.Patients.histories;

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
import util.utilities.AppData;
import util.utilities.PagerUtil.OnPageChangeListener;
import util.utilities.PagerUtil.PagerObjectModel;
import util.utilities.PagerUtil.PagerTabUtil;

/**
 * The patient's histories (dynamic, family, medical, social, surgical, hospitalization and, when
 * they apply, OBGYN and family planning) as tabs; the tabs come from HistoriesPagerDataModel.
 */
public class HistoriesPagerViewFragment extends BaseFragment {

    public static HistoriesPagerViewFragment newInstance(String direction) {
        HistoriesPagerViewFragment fragment = new HistoriesPagerViewFragment();
        Bundle args = new Bundle();
        args.putString("direction_key", direction);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history_pager_layout, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        ArrayList<PagerObjectModel> pagerData = new ArrayList<>();
        for (HistoriesPagerDataModel.PagerData data : HistoriesPagerDataModel.getInstance().getPagerData()) {
            PagerObjectModel page = new PagerObjectModel();
            page.name = data.title;
            // position is the list size before the add, so pages are numbered 0, 1, 2… in the
            // model's order.
            page.position = pagerData.size();
            page.fragment = data.fragment;
            pagerData.add(page);
        }
        ViewPager viewPager = rootView.findViewById(R.id.historyViewPager);
        viewPager.setAdapter(PagerTabUtil.getInstance().getTabPagerAdapter(getChildFragmentManager(), pagerData));
        // The limit equals the page count, so every created page stays alive on either side and
        // switching tabs does not rebuild the child fragments; with 8 tabs the limit is 8.
        viewPager.setOffscreenPageLimit(pagerData.size());
        PagerSlidingTabStrip tabStrip = PagerTabUtil.getTabStrip(getActivity(), rootView);
        tabStrip.setViewPager(viewPager);
        // The strip's first child is the LinearLayout that holds the tab views; setupTabText
        // styles them by position.
        final LinearLayout tabs = (LinearLayout) tabStrip.getChildAt(0);
        tabStrip.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                PagerTabUtil.setupTabText(tabs, position);
            }
        });
        // The listener only reacts to page changes, so the first tab's text is set up directly on
        // the next line.
        viewPager.setCurrentItem(0);
        PagerTabUtil.setupTabText(tabs, 0);
    }
}
