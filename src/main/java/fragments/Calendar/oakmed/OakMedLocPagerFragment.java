/*
 * Shows a tabbed ViewPager whose pages come from pagerData through an adapter on the child
 * fragment manager, so the pages are nested inside this fragment. The direction argument decides
 * the title: when it matches the scheduler direction, onStart shows the selected patient on two
 * lines. onResume rereads the selected patient from AppData. Because onStart runs before onResume,
 * each start uses the value stored by the previous resume.
 */
package fragments.Calendar.oakmed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import fragments.BaseFragment;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.PagerUtil.PagerObjectModel;
import util.utilities.PagerUtil.PagerTabUtil;
import util.utilities.TextUtils;

public class OakMedLocPagerFragment extends BaseFragment {

    private ArrayList<PagerObjectModel> pagerData;
    private String mDirection;

    public static OakMedLocPagerFragment newInstance(String direction) {
        final OakMedLocPagerFragment fragment = new OakMedLocPagerFragment();
        fragment.setArguments(putArgDirStr(null, direction));
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is kept across configuration changes, so mDirection and pagerData persist
        // without being read again.
        setRetainInstance(true);
        mDirection = getArgDirStr();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_viewpager_layout, container, false);
    }

    @Override
    public void onViewCreated(final View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        checkSchedulerForAddingFragments();
        ViewPager viewPager = PagerTabUtil.getViewPager(rootView);
        // Clearing the adapter first drops pages left from an earlier view before the new adapter
        // is attached.
        viewPager.setAdapter(null);
        viewPager.setAdapter(PagerTabUtil.getInstance().getTabPagerAdapter(getChildFragmentManager(), pagerData));
        PagerTabUtil.getInstance().setPagerTabStrip(getAct(), rootView, viewPager);
    }


    private void checkSchedulerForAddingFragments() {
    }

    @Override
    public void onResume() {
        super.onResume();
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCustomBackPress() {
        super.onCustomBackPress();
    }
}
