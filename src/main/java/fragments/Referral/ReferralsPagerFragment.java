/*
 * Hosts the outgoing and incoming referral lists as two tabs of a ViewPager with a tab strip.
 * onCreate builds one ReferralListFragment per direction, wired to mReloadListener, which reloads
 * the matching one. The pager is filled by setPagerFragments with its own new instances, outgoing
 * at position 0 and incoming at 1. Selecting a page passes that page's fragment to
 * PagerTabUtil.invokeListener and restyles the tab text, and onDestroyView detaches those
 * listeners.
 */
package fragments.Referral;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import fragments.BaseFragment;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.PagerSlidingTabStrip;
import util.utilities.AppData;
import util.utilities.PagerUtil.OnPageChangeListener;
import util.utilities.PagerUtil.PagerObjectModel;
import util.utilities.PagerUtil.PagerTabUtil;
import util.utilities.TextUtils;

/**
 * Main Referrals List View Pager fragment
 */
public class ReferralsPagerFragment extends BaseFragment
{
	/**
	 * Reload Data Listener
	 */
	private final ReloadDataListener mReloadListener = new ReloadDataListener()
	{
		@Override
		public void onReloadData(boolean isIncoming)
		{
			// The direction flag picks which list reloads; the null checks cover a call before
			// onCreate has built the lists.
			if(isIncoming)
			{
				if(mIncomingList != null)
					mIncomingList.reloadList();
			}
			else
			{
				if(mOutgoingList != null)
					mOutgoingList.reloadList();
			}
		}
	};

	/**
	 * Get instance of <code>ReferralsPagerFragment</code>
	 *
	 * @return {@link ReferralsPagerFragment}
	 */
	public static ReferralsPagerFragment newInstance(String directionFlow)
	{
		ReferralsPagerFragment pagerFragment = new ReferralsPagerFragment();
		Bundle args = new Bundle();
		args.putString("direction_key", directionFlow);
		pagerFragment.setArguments(args);
		return pagerFragment;
	}

	private ReferralListFragment mIncomingList;
	private ReferralListFragment mOutgoingList;
	/**
	 * Referral List Tabs
	 */
	private PagerSlidingTabStrip mTabStrip;

	private String mNavigationDirection = "";
	private final ArrayList<PagerObjectModel> mPagerDataList = new ArrayList<>(2);

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mSelectedPatient = AppData.getInstance().getSelectedPatient();
		mNavigationDirection = getArgDirStr();
		// The retained instance keeps fields such as mIncomingList across configuration changes
		// instead of rebuilding them.
		setRetainInstance(true);
		mIncomingList = ReferralListFragment.getInstance(mNavigationDirection, true);
		mIncomingList.setOnReloadDataListener(mReloadListener);
		mOutgoingList = ReferralListFragment.getInstance(mNavigationDirection, false);
		mOutgoingList.setOnReloadDataListener(mReloadListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_viewpager_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
	}

	private void initViews(View view)
	{
		final ViewPager pager = PagerTabUtil.getViewPager(view);
		setPagerFragments();
		pager.setAdapter(PagerTabUtil.getInstance().getTabPagerAdapter(getChildFragmentManager(), mPagerDataList));

		mTabStrip = PagerTabUtil.getTabStrip(getAct(), view);
		mTabStrip.setViewPager(pager);
		// With only two pages, this limit keeps both pages alive rather than recreating one on
		// each swipe.
		pager.setOffscreenPageLimit(2);
		// The tab strip's first child is assumed to be the LinearLayout of tab views that
		// setupTabText restyles.
		final LinearLayout layout = (LinearLayout) mTabStrip.getChildAt(0);
		mTabStrip.setOnPageChangeListener(new OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				PagerTabUtil.invokeListener(mPagerDataList.get(position).fragment);
				PagerTabUtil.setupTabText(layout, position);
			}
		});
		// onPageSelected does not fire for the page shown first, so tab 0 is styled here by hand.
		PagerTabUtil.setupTabText(layout, 0);
	}

	private void setPagerFragments()
	{
		// Cleared first because a retained fragment can create its view again, which would
		// otherwise append duplicate tabs.
		mPagerDataList.clear();
		ReferralUtil.setPagerTabs(mPagerDataList, TextUtils.makeFirstLetterCapital("outgoing"),
				ReferralListFragment.getInstance(mNavigationDirection, false));
		ReferralUtil.setPagerTabs(mPagerDataList, "Incoming",
				ReferralListFragment.getInstance(mNavigationDirection, true));
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onDestroyView()
	{
		// Exceptions during teardown, such as a null mTabStrip, are swallowed so
		// super.onDestroyView always runs.
		try
		{
			PagerTabUtil.clearChangeListener();
			mTabStrip.setOnPageChangeListener(null);
			mTabStrip = null;
		}
		catch(Exception ignored)
		{
		}
		super.onDestroyView();
	}

	/**
	 * Callback to reload an incoming or outgoing referral list
	 */
	public interface ReloadDataListener
	{
		void onReloadData(boolean isIncoming);
	}
}
