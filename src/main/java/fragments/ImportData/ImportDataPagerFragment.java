/*
 * Hosts the import-data screen as a non-swipeable pager with two tabs, devices first and hospitals
 * second, wired to a sliding tab strip. onViewCreated builds the tab list, hands it to
 * PagerTabUtil's adapter over the child fragment manager, then binds the strip to the pager and
 * attaches the pager listener. onDestroyView reverses this by detaching the adapter, dropping both
 * view references and clearing shared connection data through DataUtil. The fragment itself is a
 * process-wide singleton, so the same object is reused each time the screen is shown.
 */
package fragments.ImportData;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fragments.BaseFragment;
import fragments.HnP.NonSwipeAbleViewPager;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.PagerSlidingTabStrip;
import util.utilities.AppData;
import util.utilities.DataUtil;
import util.utilities.Logger;
import util.utilities.PagerUtil.PagerObjectModel;
import util.utilities.PagerUtil.PagerTabUtil;

public class ImportDataPagerFragment extends BaseFragment {
    private NonSwipeAbleViewPager viewPager;
    private PagerSlidingTabStrip pagerTabStrip;
    private static ImportDataPagerFragment _instance;

    /**
     * Returns the one cached fragment: the first call creates it and later calls reuse it, because
     * nothing shown resets the static field.
     */
    public static ImportDataPagerFragment newInstance() {
        if (_instance == null)
            _instance = new ImportDataPagerFragment();
        return _instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Caches the patient chosen elsewhere in the app into the inherited field before any view
        // exists.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_importdata_pager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager = (NonSwipeAbleViewPager) view.findViewById(R.id.importDataViewPager);
        pagerTabStrip = PagerTabUtil.getTabStrip(getActivity(), view);
        // The adapter is created on the child fragment manager, so the tab fragments are nested
        // inside this fragment's lifecycle.
        viewPager.setAdapter(PagerTabUtil.getInstance().getTabPagerAdapter(getChildFragmentManager(), getPagerDataList()));
        pagerTabStrip.setViewPager(viewPager);
        PagerTabUtil.setPagerListener(pagerTabStrip);
    }

    /**
     * List order is tab order: index 0 is "Devices" and index 1 is "Hospitals".
     */
    private ArrayList<PagerObjectModel> getPagerDataList() {
        ArrayList<PagerObjectModel> list = new ArrayList<>();
        PagerObjectModel model = new PagerObjectModel();
        model.name = "Devices";
        model.fragment = DevicesListFragment.newInstance();
        list.add(model);
        model = new PagerObjectModel();
        model.name = "Hospitals";
        model.fragment = HospitalListFragment.newInstance();
        list.add(model);
        return list;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        // Detaching the adapter first stops the pager from holding child fragments after the view
        // is gone; any exception here is logged so super.onDestroyView still runs.
        try {
            if (viewPager != null)
                viewPager.setAdapter(null);
            viewPager = null;
            pagerTabStrip = null;
            DataUtil.clearMechoConnectData();
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onDestroyView();
    }
}
