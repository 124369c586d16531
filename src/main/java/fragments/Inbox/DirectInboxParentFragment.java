/*
 * Hosts the Direct inbox as a two-tab ViewPager, "Inbox" then "Sent", where each page is a
 * DirectInboxListFragment created with its load type. The pager adapter and tab strip come from
 * the shared PagerTabUtil, and the action bar title is set on each start.
 */
package fragments.Inbox;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import fragments.BaseFragment;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.PagerUtil.PagerObjectModel;
import util.utilities.PagerUtil.PagerTabUtil;

public class DirectInboxParentFragment extends BaseFragment {


    public DirectInboxParentFragment() {
        // Required empty public constructor
    }

    public static DirectInboxParentFragment newInstance() {
        return new DirectInboxParentFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_direct_pager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewPager mViewPager = (ViewPager) view.findViewById(R.id.directViewPager);
        // The child fragment manager is used because the list pages are nested inside this
        // fragment and must follow its lifecycle.
        mViewPager.setAdapter(PagerTabUtil.getInstance().getTabPagerAdapter(getChildFragmentManager(), getPagerDataList()));
        PagerTabUtil.getInstance().setPagerTabStrip(getActivity(), view, mViewPager);
    }

    /**
     * List order is tab order, so the received list is the first page and the sent list the
     * second.
     */
    private ArrayList<PagerObjectModel> getPagerDataList() {
        ArrayList<PagerObjectModel> pagerObjectModels = new ArrayList<>();
        PagerObjectModel model1 = new PagerObjectModel();
        model1.name = "Inbox";
        model1.fragment = DirectInboxListFragment.newInstance(DirectInboxUtil.TYPE_RECEIVE);
        pagerObjectModels.add(model1);

        PagerObjectModel model2 = new PagerObjectModel();
        model2.name = "Sent";
        model2.fragment = DirectInboxListFragment.newInstance(DirectInboxUtil.TYPE_SEND);
        pagerObjectModels.add(model2);

        return pagerObjectModels;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The title matches the one the list fragments set.
        setActionBarTitle(DirectInboxUtil.DIRECT_TITLE, null, true);

    }
}
