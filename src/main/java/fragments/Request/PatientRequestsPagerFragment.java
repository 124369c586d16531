/*
 * Hosts three tabs of patient requests, pending, accepted and rejected, each a
 * PatientRequestsListFragment created with its own direction key. Once the view exists it hides
 * the bottom button bar, builds a tab adapter from the page list on the child fragment manager,
 * and links the tab strip to the pager. The action bar title is set again on every start.
 */
package fragments.Request;

import activities.DocToMeApplication;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.HnP.NonSwipeAbleViewPager;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.PagerSlidingTabStrip;
import util.utilities.PagerUtil.PagerObjectModel;
import util.utilities.PagerUtil.PagerTabUtil;

public class PatientRequestsPagerFragment extends BaseFragment {
    private NonSwipeAbleViewPager labsViewPager;
    private String mNavigationDirection = "";

    public static PatientRequestsPagerFragment newInstance() {
        PatientRequestsPagerFragment f = new PatientRequestsPagerFragment();
        Bundle b = new Bundle();
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_labs_pager_parent, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        goneView(mAQuery, R.id.llBottomButtons);
        labsViewPager = (NonSwipeAbleViewPager) view.findViewById(R.id.labsViewPager);
        initPages();
    }


    private void initPages() {
        PagerSlidingTabStrip tabs = PagerTabUtil.getTabStrip(getActivity(), getView());
        // The child fragment manager makes the three list fragments children of this fragment, so
        // they are removed along with it.
        labsViewPager.setAdapter(PagerTabUtil.getInstance().getTabPagerAdapter(getChildFragmentManager(),
                getPagerDataList()));
        // The strip is linked only after the pager has its adapter, since the strip builds its
        // tabs from that adapter.
        tabs.setViewPager(labsViewPager);
        PagerTabUtil.setPagerListener(tabs);

    }


    @Override
    public void onStart() {
        super.onStart();
        if (mNavigationDirection.equalsIgnoreCase("direction_global_menu")) {
            DocToMeApplication.prefs.setActionBarThirdItem("");
        }
        setActionBarTitle("Patient Requests", mSelectedPatient, false);
    }

    /**
     * List order is tab order; the names are the tab labels, and each direction key must match the
     * strings PatientRequestsListFragment compares against.
     */
    private ArrayList<PagerObjectModel> getPagerDataList() {
        ArrayList<PagerObjectModel> arrayList = new ArrayList<>();

        PagerObjectModel requests = new PagerObjectModel();
        requests.name = "Requests";
        requests.fragment = PatientRequestsListFragment.newInstance("directionPending");
        arrayList.add(requests);

        PagerObjectModel accepted = new PagerObjectModel();
        accepted.name = "Accepted";
        accepted.fragment = PatientRequestsListFragment.newInstance("directionAccepted");
        arrayList.add(accepted);

        PagerObjectModel rejected = new PagerObjectModel();
        rejected.name = "Rejected";
        rejected.fragment = PatientRequestsListFragment.newInstance("directionRejected");
        arrayList.add(rejected);

        return arrayList;

    }

    @Override
    public void onDestroyView() {
        // Calls hideTitleBarBelowTv before the base teardown runs.
        hideTitleBarBelowTv();
        super.onDestroyView();
    }

}
