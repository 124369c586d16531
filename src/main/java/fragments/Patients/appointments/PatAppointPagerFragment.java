/*
 * Shows the selected patient's appointments in a two-tab ViewPager: one tab is a
 * PatAppointFragment built with FOR_TYPE_CURRENT and the other one built with FOR_TYPE_PAST.
 * onCreate reads the direction string from the arguments and the selected patient from AppData.
 * onViewCreated builds the tab list, then attaches the adapter and the tab strip. onDestroyView
 * releases the pager and the tab list. A back press clears the patient-access flag and revokes
 * access before the normal back handling.
 */
package fragments.Patients.appointments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import fragments.BaseFragment;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.Logger;
import util.utilities.PagerUtil.PagerObjectModel;
import util.utilities.PagerUtil.PagerTabUtil;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;

public class PatAppointPagerFragment extends BaseFragment {

    /**
     * Direction string from the arguments; only the "SchedulerDirection" value changes behaviour,
     * by setting the two-line patient title in onStart.
     */
    private String mDirection;


    private ArrayList<PagerObjectModel> pagerData;
    private ViewPager mPatientDashboardPager;


    /**
     * Stores dirStr in the fragment arguments through putArgDirStr, so onCreate can read it back
     * with getArgDirStr.
     */
    public static PatAppointPagerFragment newInstance(String dirStr) {
        PatAppointPagerFragment fragment = new PatAppointPagerFragment();
        fragment.setArguments(putArgDirStr(null,dirStr));
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        // The fragment instance is kept across configuration changes, so the direction and the
        // patient read here stay on the retained object.
        setRetainInstance(true);
        mDirection =  getArgDirStr();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_viewpager_layout, container, false);
    }

    @Override
    public void onViewCreated(final View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        // Must run before the adapter is built, because the adapter is created from pagerData;
        // each new view gets a fresh list with fresh tab fragments.
        checkACLForAddingFragments();

        mPatientDashboardPager = PagerTabUtil.getViewPager(rootView);
        // Any adapter left on the pager is detached before the new one built from this view's
        // pagerData is attached.
        mPatientDashboardPager.setAdapter(null);
        mPatientDashboardPager.setAdapter(PagerTabUtil.getInstance().getTabPagerAdapter(getChildFragmentManager(), pagerData));
        PagerTabUtil.getInstance().setPagerTabStrip(getAct(), rootView, mPatientDashboardPager);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the patient from AppData in case the selection changed while this screen was
        // paused.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();

    }

    @Override
    public void onStart() {
        super.onStart();
        if (isFromScheduler()) {
            setPatientTwoLinesTitle(mSelectedPatient);
        }
    }

    private boolean isFromScheduler() {
        return TextUtils.isValidDir(mDirection, "SchedulerDirection");
    }


    private void checkACLForAddingFragments() {
        // Capacity 2 matches the two tabs added below, at positions 0 and 1.
        pagerData = new ArrayList<>(2);

        PagerObjectModel currentAppointPager = new PagerObjectModel();
        currentAppointPager.name = "Current Appointments";
        currentAppointPager.position = 0;
        currentAppointPager.fragment = PatAppointFragment.newInstance(PatAppointEnum.FOR_TYPE_CURRENT);
        // Keeps the embedded appointment list from adding its own options-menu items to this
        // screen.
        currentAppointPager.fragment.setHasOptionsMenu(false);
        pagerData.add(currentAppointPager);

        PagerObjectModel pastAppointsPager = new PagerObjectModel();
        pastAppointsPager.name = "Past Appointments";
        pastAppointsPager.position = 1;
        pastAppointsPager.fragment = PatAppointFragment.newInstance(PatAppointEnum.FOR_TYPE_PAST);
        pastAppointsPager.fragment.setHasOptionsMenu(false);
        pagerData.add(pastAppointsPager);
    }

    @Override
    public void onDestroyView() {
        // Cleanup failures are only logged, so super.onDestroyView still runs.
        try {
            if (mPatientDashboardPager != null) mPatientDashboardPager.setAdapter(null);
            mPatientDashboardPager = null;
            if (pagerData != null) {
                pagerData.clear();
                pagerData = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onDestroyView();
    }

    @Override
    public void onCustomBackPress() {
        // The flag is cleared unconditionally, but access is revoked only while an activity is
        // still valid to pass to revokePatientAccess.
        PatientUtil.isAccessingPatient = false;
        if (isValidAct())PatientUtil.getInstance().revokePatientAccess(getAct(), mSelectedPatient);
        super.onCustomBackPress();
    }
}
