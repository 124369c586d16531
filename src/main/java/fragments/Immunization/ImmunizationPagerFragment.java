/*
 * Hosts a two-tab pager for the selected patient's immunizations: a "Charts" page and a "List"
 * page. onCreate reads the patient and the navigation direction, then builds both child fragments
 * with that direction, so the direction must be read first. onViewCreated binds those pages to the
 * pager and tab strip, and each tab change notifies the newly shown page and restyles the tab
 * text. onDestroy drops the page references and clears the shared pager listener.
 */
package fragments.Immunization;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import fragments.BaseFragment;
import fragments.Immunization.fragments.ImmunizationChartsListFragment;
import fragments.Immunization.fragments.ImmunizationListFragment;
import fragments.Immunization.models.ImmunitiesSearchModel;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.PagerSlidingTabStrip;
import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.PagerUtil.OnPageChangeListener;
import util.utilities.PagerUtil.PagerObjectModel;
import util.utilities.PagerUtil.PagerTabUtil;
import util.utilities.PatientUtil;
import util.utilities.listAdapterUtil.ListUtil;

public class ImmunizationPagerFragment extends BaseFragment {

    /**
     * Tab order follows list order, index 0 being Charts and 1 being List; onPageSelected looks
     * pages up by that same index.
     */
    private final ArrayList<PagerObjectModel> mPagerDataList = new ArrayList<>();
    /**
     * Replaced by the argument value in onCreate; Bundle.getString gives null there if the key was
     * never put.
     */
    private String mNavigationDirection = "";

    public ImmunizationPagerFragment() {
    }

    /**
     * The direction travels in the arguments Bundle, so the platform can restore it when it
     * recreates the fragment.
     */
    public static ImmunizationPagerFragment newInstance(String navigationDirection) {
        ImmunizationPagerFragment fragment = new ImmunizationPagerFragment();
        Bundle b = new Bundle();
        b.putString(CCMUtils.DIRECTION_KEY, navigationDirection);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mSelectedPatient = AppData.getInstance().getSelectedPatient();
        if (null != getArguments()) {
            this.mNavigationDirection = getArguments().getString(CCMUtils.DIRECTION_KEY);
        }
        // A retained instance is not recreated on configuration changes, so mPagerDataList and its
        // child fragments carry over.
        setRetainInstance(true);
        // Must come after the direction is read, because both child fragments are created with it.
        setPagerFragments();
        // Resets the shared search singleton so each opening of this pager starts without leftover
        // search state.
        ImmunitiesSearchModel.getInstance().onClearData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_viewpager_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        ViewPager vpPager = PagerTabUtil.getViewPager(view);
        // Uses the child fragment manager so the pages are nested under this fragment rather than
        // the activity.
        vpPager.setAdapter(PagerTabUtil.getInstance().getTabPagerAdapter(getChildFragmentManager(), mPagerDataList));
        PagerSlidingTabStrip pagerTabStrip = PagerTabUtil.getTabStrip(getActivity(), view);
        pagerTabStrip.setViewPager(vpPager);
        // The strip's first child is the row of tab views; setupTabText restyles the tab at a
        // given index inside it.
        final LinearLayout layout = (LinearLayout) pagerTabStrip.getChildAt(0);
        pagerTabStrip.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Tells the page fragment at the selected index that it is now shown, then marks
                // its tab text.
                PagerTabUtil.invokeListener(mPagerDataList.get(position).fragment);
                PagerTabUtil.setupTabText(layout, position);
            }
        });
        // Tab 0 is styled directly, so the first tab's text is set without relying on a
        // page-change callback.
        vpPager.setCurrentItem(0);
        PagerTabUtil.setupTabText(layout, 0);
    }

    private void setPagerFragments() {
        PagerObjectModel pagerObjectModel;
        // Clearing first keeps a repeated call from producing four tabs instead of two.
        mPagerDataList.clear();
        pagerObjectModel = new PagerObjectModel();
        pagerObjectModel.name = "Charts";
        pagerObjectModel.fragment = ImmunizationChartsListFragment.newInstance(mNavigationDirection);
        mPagerDataList.add(pagerObjectModel);

        pagerObjectModel = new PagerObjectModel();
        pagerObjectModel.name = "List";
        pagerObjectModel.fragment = ImmunizationListFragment.newInstance(mNavigationDirection);
        mPagerDataList.add(pagerObjectModel);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The patient title bar is set only when this screen was not opened from the patient pager
        // direction.
        if (!PatientUtil.isDirectionPatientPager(this.mNavigationDirection)) {
            setTitleBarForPatient(this.mSelectedPatient);
        }
    }

    @Override
    public void onDestroy() {
        // Failures in cleanup are swallowed so that super.onDestroy is always reached.
        try {
            if (ListUtil.isValidList(mPagerDataList)) {
                mPagerDataList.forEach(model -> model.fragment = null);
            }
            mPagerDataList.clear();
            PagerTabUtil.clearChangeListener();
        } catch (Exception e) {
        }
        super.onDestroy();
    }
}
