/*
 * Builds the selected patient's remote-monitoring dashboard as a five-tab ViewPager with Trackers,
 * Problems, Medications, Notes and Billing tabs. getInstance stores a navigation direction in the
 * argument bundle, and onCreate reads it back. That direction then decides in onStart whether the
 * action bar is retitled, and it is also passed on to the billing tab. onViewCreated builds the
 * tab list, attaches a PagerTabUtil adapter backed by the child fragment manager, and binds the
 * tab strip to the pager. The patient read from AppData in onCreate is the one setActionBar shows.
 */
package fragments.RemoteMonitoring.rpmDashboard;

import activities.DocToMeApplication;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.CCM.problems.ProblemListFragment;
import fragments.NewNote.summaryNote.SummaryNoteListFragment;
import fragments.RemoteMonitoring.rpmBilling.RPMBillingMonthFragment;
import fragments.RemoteMonitoring.trackers.RPMPagerTrackerFragment;
import fragments.RemoteMonitoring.util.RPMUtil;
import fragments.eRx.ERXPagerFragment;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.NavigationDirections;
import util.utilities.PagerUtil.PagerObjectModel;
import util.utilities.PagerUtil.PagerTabUtil;
import util.utilities.PatientUtil;
import util.utilities.navDrawer.NavToolBar;

public class RPMParentPagerFragment extends BaseFragment {

    private ArrayList<PagerObjectModel> pagerData;
    private NavigationDirections mNavigationDirections;

    /**
     * The direction travels in the argument bundle under "direction_key", which onCreate reads
     * back under the same key, so it is still there when Android re-creates the fragment from its
     * arguments.
     */
    public static RPMParentPagerFragment getInstance(NavigationDirections mNavigationDirections) {
        RPMParentPagerFragment fragment = new RPMParentPagerFragment();
        Bundle args = new Bundle();
        args.putSerializable("direction_key", mNavigationDirections);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        // The direction is read only when isValidArgs() passes. Otherwise mNavigationDirections
        // stays null, and both the onStart check and the billing tab see null.
        if (isValidArgs()) mNavigationDirections = (NavigationDirections) getSerialize("direction_key");
        NavToolBar.getInstance().hideTopMenuButton();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only entries from the left menu and from enrollment retitle the action bar. For any
        // other direction, including null, this fragment leaves the action bar as it is.
        if (mNavigationDirections == NavigationDirections.RPM_DASHBOARD_FROM_LEFT_MENU || mNavigationDirections == NavigationDirections.RPM_ENROLLMENT) setActionBar();
    }

    private void setActionBar() {
        // An inactive patient gets the third-row text for inactive patients and a title set with
        // an empty first argument. An active patient gets the title and subtitle pair that AppData
        // builds.
        if (!PatientUtil.getInstance().isPatientActive()) {
            DocToMeApplication.prefs.setActionBarThirdItem(PatientUtil.getThirdRowTextForInactivePatient());
            setActionBarTitle("", mSelectedPatient, false);
        } else {
            setActionBarSubTitle(AppData.getInstance().getPatientTitle(mSelectedPatient),
                    AppData.getInstance().getPatientSubTitle(mSelectedPatient), false);
        }
        // Dereferences mSelectedPatient, so a patient must already be selected in AppData when
        // onCreate runs.
        setHeaderImage(false, mSelectedPatient.pid);
        NavToolBar.getInstance().setHeaderIconVisibility(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rpm_parent_pager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        initViews(view);
    }

    private void initViews(View rootView) {
        populatePagerData();
        ViewPager viewPager = PagerTabUtil.getViewPager(rootView);
        // Clears any adapter left from an earlier view before the newly built one is attached.
        viewPager.setAdapter(null);
        viewPager.setAdapter(PagerTabUtil.getInstance().getTabPagerAdapter(getChildFragmentManager(), pagerData));
        // The offscreen limit equals the tab count, which is 5 here. That covers the other four
        // pages from any position, so once a tab's fragment is created it stays alive while the
        // user switches tabs.
        viewPager.setOffscreenPageLimit(pagerData.size());
        PagerTabUtil.getInstance().setPagerTabStrip(getActivity(), rootView, viewPager);
    }

    /**
     * Creates a new list on each call, so re-creating the view never duplicates tabs. Each
     * position value matches the entry's index in the list. Every child fragment has its options
     * menu switched off.
     */
    private void populatePagerData() {
        pagerData = new ArrayList<>();

        PagerObjectModel trackerRPM = new PagerObjectModel();
        trackerRPM.name = "Trackers";
        trackerRPM.position = 0;
        trackerRPM.fragment = RPMPagerTrackerFragment.getInstance();
        trackerRPM.fragment.setHasOptionsMenu(false);
        pagerData.add(trackerRPM);

        PagerObjectModel problemRxPager = new PagerObjectModel();
        problemRxPager.name = "Problems";
        problemRxPager.position = 1;
        problemRxPager.fragment = ProblemListFragment.newInstance(null, RPMUtil.HC_FROM_RPM_PAGER);
        problemRxPager.fragment.setHasOptionsMenu(false);
        pagerData.add(problemRxPager);

        PagerObjectModel medsPager = new PagerObjectModel();
        medsPager.name = "Medications";
        medsPager.position = 2;
        medsPager.fragment = ERXPagerFragment.newInstance("", RPMUtil.ERX_FROM_RPM_PAGER);
        medsPager.fragment.setHasOptionsMenu(false);
        pagerData.add(medsPager);

        PagerObjectModel notesPager = new PagerObjectModel();
        notesPager.name = "Notes";
        notesPager.position = 3;
        notesPager.fragment = SummaryNoteListFragment.newInstance("", "");
        notesPager.fragment.setHasOptionsMenu(false);
        pagerData.add(notesPager);

        PagerObjectModel billingRPM = new PagerObjectModel();
        billingRPM.name = "Billing";
        billingRPM.position = 4;
        billingRPM.fragment = RPMBillingMonthFragment.getInstance(mNavigationDirections);
        billingRPM.fragment.setHasOptionsMenu(false);
        pagerData.add(billingRPM);
    }
}
