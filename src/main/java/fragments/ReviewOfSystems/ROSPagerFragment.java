/*
 * Shows a wizard step with two tabs, a review-of-systems list and a physical exam list, in a
 * ViewPager driven by a sliding tab strip. onCreate and onResume read the selected patient from
 * AppData into mSelectedPatient, and onStart uses it to set the action bar subtitle and header
 * image. onViewCreated must build the tab list before it creates the pager adapter from that list.
 * onDestroyView detaches the adapter and clears shared summary and notification data in DataUtil.
 */
package fragments.ReviewOfSystems;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.androidquery.AQuery;
import com.stepstone.stepper.VerificationError;

import fragments.CCM.CCMWizardBaseFragment;
import fragments.ReviewOfSystems.PhysicalExam.PEListFragment;
import fragments.ReviewOfSystems.ROS.ReviewsListFragment;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.PagerSlidingTabStrip;
import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.DataUtil;
import util.utilities.Logger;
import util.utilities.PagerUtil.PagerObjectModel;
import util.utilities.PagerUtil.PagerTabUtil;

public class ROSPagerFragment extends CCMWizardBaseFragment {


    private ViewPager mPatientDashboardPager;

    private PagerSlidingTabStrip mPagerSlidingTabStrip;

    private ArrayList<PagerObjectModel> mPagerDataList;

    public static ROSPagerFragment newInstance() {
        return new ROSPagerFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        // Keeps this fragment instance across configuration changes, but the tab list and adapter
        // are still rebuilt in every onViewCreated.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_viewpager_layout, container, false);
    }

    @Override
    public void onViewCreated(final View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        mAQuery = new AQuery(getActivity(), rootView);
        setHasOptionsMenu(true);
        // Must run before the adapter is built, because it creates mPagerDataList; without it the
        // size lookup below would fail on a null list.
        checkACLForAddingFragments();
        mPatientDashboardPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        mPagerSlidingTabStrip = PagerTabUtil.getTabStrip(getActivity(), rootView);
        // Clears any adapter the pager already holds before the new one is attached.
        mPatientDashboardPager.setAdapter(null);
        mPatientDashboardPager.setAdapter(PagerTabUtil.getInstance().getTabPagerAdapter(getChildFragmentManager(), mPagerDataList));
        // The limit equals the tab count, two here, so both tab fragments stay alive when the user
        // switches tabs.
        mPatientDashboardPager.setOffscreenPageLimit(mPagerDataList.size());
        mPagerSlidingTabStrip.setViewPager(mPatientDashboardPager);
        PagerTabUtil.setPagerListener(mPagerSlidingTabStrip);
    }

    @Override
    public void onResume() {
        super.onResume();
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Needs a selected patient from onCreate or onResume; a null mSelectedPatient would fail
        // on the pid lookup below.
        setActionBarSubTitle(AppData.getInstance().getPatientTitle(mSelectedPatient), AppData.getInstance().getPatientSubTitle(mSelectedPatient), false);
        setHeaderImage(false, mSelectedPatient.pid);
    }


    /**
     * Builds both tabs unconditionally, in list order with positions 0 and 1. Each child fragment
     * gets the AWV wizard direction and has its options menu turned off.
     */
    private void checkACLForAddingFragments() {
        mPagerDataList = new ArrayList<>();
        PagerObjectModel rosModel = new PagerObjectModel();
        rosModel.name = "ROS";
        rosModel.position = 0;
        rosModel.fragment = ReviewsListFragment.newInstance(CCMUtils.DIRECTION_AWV_WIZARD);
        rosModel.fragment.setHasOptionsMenu(false);
        mPagerDataList.add(rosModel);

        PagerObjectModel vitalModel = new PagerObjectModel();
        vitalModel.name = "Physical Exam";
        vitalModel.position = 1;
        vitalModel.fragment = PEListFragment.newInstance(CCMUtils.DIRECTION_AWV_WIZARD);
        vitalModel.fragment.setHasOptionsMenu(false);
        mPagerDataList.add(vitalModel);
    }

    @Override
    public void onDestroyView() {
        // Errors during cleanup are only logged, so super.onDestroyView still runs.
        try {
            if (mPatientDashboardPager != null) {
                mPatientDashboardPager.setAdapter(null);
            }
            mPatientDashboardPager = null;
            mPagerSlidingTabStrip = null;
            // DataUtil summary and notification data is static state shared with other screens,
            // cleared whenever this view is destroyed.
            DataUtil.clearSummaryData();
            DataUtil.clearNotificationData();
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onDestroyView();
    }

    @Override
    public void onCustomBackPress() {
        super.onCustomBackPress();
    }

    /**
     * Under the stepper library's convention a null VerificationError marks the step as valid, so
     * this step never blocks moving on.
     */
    @Override
    public VerificationError verifyStep() {
        return null;
    }
}
