/*
 * Hosts three ConsentListFragment tabs (active, pending, expired) in a ViewPager and loads the
 * patient's consents from the server into the shared ConsentModel that the tabs read. When the
 * view is created, it builds the tab entries, installs the adapter, fetches consents with a
 * progress indicator and wires pull-to-refresh to fetch again without one. It also registers with
 * ConsentListFragment's static listener so tabs can request a reload. Each valid response
 * refreshes and rebuilds the adapter while keeping the selected tab.
 */
package fragments.Demographic.Consent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Demographic.Consent.models.ConsentModel;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.DemographicsService;

import util.utilities.AppData;
import util.utilities.PagerUtil.PagerObjectModel;
import util.utilities.PagerUtil.PagerTabUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

public class ConsentPagerFragment extends BaseFragment {

    /**
     * Tab title and fragment pairs in display order; they are cleared when the view is destroyed.
     */
    private final ArrayList<PagerObjectModel> mPagerDataList = new ArrayList<>();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ViewPager mViewPager;
    private FragmentPagerAdapter mPagerAdapter;

    public static ConsentPagerFragment getInstance() {
        return new ConsentPagerFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the shared model so tabs created before the first response find no data left over
        // from earlier.
        ConsentModel.getInstance().onClearData();
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_consent_pager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AQuery aQuery = new AQuery(getAct(), view);
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(aQuery, R.id.consentSwipeView);
        mViewPager = view.findViewById(R.id.pager_consent);
        setPagerDataList();
        setViewPagerData(view);
        getPatientConsentAPI(true);
        RefreshLayoutUtil.setOnRefreshListener(aQuery, mSwipeRefreshLayout,
                () -> getPatientConsentAPI(false));
        // Tab-requested reloads show the progress indicator, unlike pull-to-refresh, which has its
        // own spinner.
        ConsentListFragment.setPagerNotifyListener(mSwipeRefreshLayout, () -> getPatientConsentAPI(true));
    }

    /**
     * Remembers the selected tab, detaches the old adapter and builds a new one from the same tab
     * list. The offscreen limit equals the tab count, so all three tabs stay alive. A new adapter
     * starts on the first tab, so the position is only restored when it was past 0.
     */
    private void setViewPagerData(View view) {
        if (mViewPager != null) {
            int position = mViewPager.getCurrentItem();
            mPagerAdapter = null;
            mViewPager.setAdapter(null);
            PagerTabUtil pagerTabUtil = PagerTabUtil.getInstance();
            PagerTabUtil.TabPagerAdapter pagerAdapter = (PagerTabUtil.TabPagerAdapter)
                    pagerTabUtil.getTabPagerAdapter(getChildFragmentManager(), mPagerDataList);
            mPagerAdapter = pagerAdapter;
            mViewPager.setAdapter(pagerAdapter);
            mViewPager.setOffscreenPageLimit(mPagerDataList.size());
            PagerTabUtil.getInstance().setPagerTabStrip(getAct(), view, mViewPager);
            if (position > 0)
                mViewPager.setCurrentItem(position);
        }
    }


    private void notifyAdapter() {
        // Posted through the UI handler; it runs only if an adapter exists by then.
        mUiHandler.post(() -> {
            if (mPagerAdapter != null)
                mPagerAdapter.notifyDataSetChanged();
        });
    }


    /**
     * Builds exactly three entries in the fixed order active, pending, expired, each with its
     * title from ConsentUtils.
     */
    private void setPagerDataList() {
        mPagerDataList.clear();
        PagerObjectModel pagerObjectModel = new PagerObjectModel();
        pagerObjectModel.name = ConsentUtils.getPageTitle(ConsentUtils.ConsentTypes.ACTIVE);
        pagerObjectModel.fragment = ConsentListFragment.getInstance(ConsentUtils.ConsentTypes.ACTIVE);
        mPagerDataList.add(pagerObjectModel);
        PagerObjectModel pagerObjectModel2 = new PagerObjectModel();
        pagerObjectModel2.name = ConsentUtils.getPageTitle(ConsentUtils.ConsentTypes.PENDING);
        pagerObjectModel2.fragment = ConsentListFragment.getInstance(ConsentUtils.ConsentTypes.PENDING);
        mPagerDataList.add(pagerObjectModel2);
        PagerObjectModel pagerObjectModel3 = new PagerObjectModel();
        pagerObjectModel3.name = ConsentUtils.getPageTitle(ConsentUtils.ConsentTypes.EXPIRED);
        pagerObjectModel3.fragment = ConsentListFragment.getInstance(ConsentUtils.ConsentTypes.EXPIRED);
        mPagerDataList.add(pagerObjectModel3);

    }

    /**
     * The patient id and last CCM encounter id scope the request; the response arrives in
     * getConsentCallBack.
     */
    private void getPatientConsentAPI(boolean showProgress) {
        DemographicsService demographicsService = new DemographicsService(getAct());
        demographicsService.getPatientConsents(getPatPid(), getPatLastCCMEncId(), new
                CallBack(this, "getConsentCallBack"), showProgress);
    }


    /**
     * The response is stored even when invalid. The adapter is refreshed only when the data and
     * response code are both valid, and the refresh spinner is stopped in every case.
     */
    public void getConsentCallBack(Object caller, Object object) {
        ConsentModel.getInstance().setList((ConsentModel) object);
        if (ConsentModel.getInstance().isDataValid()) {
            if (ServiceUtil.isValidCode(ConsentModel.getInstance().response.code)) {
                notifyAdapter();
                setViewPagerData(getView());
            }
        }
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleBarBelowText("Patient Consents");
    }

    @Override
    public void onDestroyView() {
        // The title text is hidden and the swipe layout and tab list are released before the base
        // class tears down the view.
        hideTitleBarBelowTv();
        clearVariables();
        super.onDestroyView();
    }

    private void clearVariables() {
        // Any exception while clearing is ignored, so teardown continues.
        try {
            mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
            mPagerDataList.clear();
        } catch (Exception ignored) {

        }
    }


}
