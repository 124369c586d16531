/*
 * Hosts a ViewPager whose tabs come from HospiceUtil.getPagerData. The page fragments are created
 * through the child fragment manager, and a tab strip is bound to the pager. Once the views exist,
 * it also starts a hospice metadata load through HospiceUtil.
 */
package fragments.Hospice.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Hospice.HospiceUtil;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.PagerUtil.PagerObjectModel;
import util.utilities.PagerUtil.PagerTabUtil;

public class OrgParentFragment extends BaseFragment {

    /**
     * Built once in onCreate and used both for the pager adapter and for the offscreen limit.
     */
    private ArrayList<PagerObjectModel> mPagerData;

    public static OrgParentFragment newInstance() {
        OrgParentFragment fragment = new OrgParentFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPagerData = HospiceUtil.getPagerData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_organization_parent, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        initViews(view);

        HospiceUtil.getInstance().loadMetaData(getAct(), false, null);
    }

    private void initViews(final View rootView) {
        ViewPager viewPager = PagerTabUtil.getViewPager(rootView);

        viewPager.setAdapter(null);
        // The child fragment manager makes the tab fragments belong to this fragment, not to the
        // activity.
        viewPager.setAdapter(PagerTabUtil.getInstance().getTabPagerAdapter(getChildFragmentManager(), mPagerData));
        // Setting the limit to the page count keeps every tab's fragment alive once created, so
        // swiping between tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(mPagerData.size());

        PagerTabUtil.getInstance().setPagerTabStrip(getActivity(), rootView, viewPager);
    }

}
