/*
 * Shows shared patient data as a four-page tabbed pager: a selection page plus processing,
 * processed and shared lists. It also keeps count badges on the tabs titled Processing, Processed
 * and Shared in step with local broadcasts. onViewCreated builds the pages and adapter and
 * attaches the TabLayout, then initTabs finds those three tabs by title and hides their badges.
 * After that, count broadcasts go through myReceiver into the matching set*Count method. The
 * receiver is registered in onCreate and again on every resume, and unregistered in onDestroyView.
 */
package fragments.CCM.sharedData;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import fragments.BaseFragment;
import fragments.Labs.LabsUtil;

import java.util.ArrayList;
import java.util.Objects;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.LocalBroadcastUtil;
import util.utilities.Logger;
import util.utilities.PagerUtil.PagerObjectModel;
import util.utilities.PagerUtil.PagerTabUtil;
import util.utilities.navDrawer.NavToolBar;

public class ShDataPagerFragment extends BaseFragment {

	private TabLayout mTabLayout;
	private String mDirection;
	private PagerTabUtil.TabPagerAdapter mTabPagerAdapter;
	private ArrayList<PagerObjectModel> mPagerDataList;

	/**
	 * Filled in by initTabs; until the view is built these stay null, so a count broadcast that
	 * arrives earlier is simply dropped.
	 */
	private TabLayout.Tab mProcessingTab = null;
	private TabLayout.Tab mProcessedTab = null;
	private TabLayout.Tab mSharedTab = null;

	public static ShDataPagerFragment newInstance(String direction) {
		ShDataPagerFragment fragment = new ShDataPagerFragment();
		fragment.setArguments(putArgDirStr(null, direction));
		return fragment;
	}

	/* ----------------- set tab count's -----------------*/
	public void setProcessingCount(int count) {
		// The tab must have been found by initTabs and have a custom view holding tvBadge, or the
		// count is ignored. The count is concatenated with NONE to make the badge text, and only a
		// positive count shows the badge: 4 shows it, while 0 or a negative value hides it.
		if (mProcessingTab != null && mProcessingTab.getCustomView() != null) {
			TextView tvBadge = mProcessingTab.getCustomView().findViewById(R.id.tvBadge);
			if (tvBadge != null) {
				tvBadge.setText(count + NONE);
				tvBadge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
			}
		}
	}

	/**
	 * Same rule as the processing badge, applied to the Processed tab.
	 */
	public void setProcessedCount(int count) {
		if (mProcessedTab != null && mProcessedTab.getCustomView() != null) {
			TextView tvBadge = mProcessedTab.getCustomView().findViewById(R.id.tvBadge);
			if (tvBadge != null) {
				tvBadge.setText(count + NONE);
				tvBadge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
			}
		}
	}

	/**
	 * Same rule again, for the Shared tab.
	 */
	public void setSharedCount(int count) {
		if (mSharedTab != null && mSharedTab.getCustomView() != null) {
			TextView tvBadge = mSharedTab.getCustomView().findViewById(R.id.tvBadge);
			if (tvBadge != null) {
				tvBadge.setText(count + NONE);
				tvBadge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
			}
		}
	}

	/* ------------------- Broadcast Receiver --------------------*/
	private final BroadcastReceiver myReceiver = new BroadcastReceiver() {
		// Actions are matched case-insensitively, and each count is read from an extra named like
		// its action. A missing extra gives 0, which hides that badge.
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Logger.log("onReceive: " + action);
			if ("processing_count".equalsIgnoreCase(action)) {
				int count = intent.getIntExtra("processing_count", 0);
				setProcessingCount(count);
			} else if ("processed_count".equalsIgnoreCase(action)) {
				int count = intent.getIntExtra("processed_count", 0);
				setProcessedCount(count);
			} else if ("shared_count".equalsIgnoreCase(action)) {
				int count = intent.getIntExtra("shared_count", 0);
				setSharedCount(count);
			}
		}
	};

	private void hideBadge(TabLayout.Tab tab) {
		// Unlike the set*Count methods this does not skip quietly: a tab without a custom view
		// throws, and so does a custom view lacking tvBadge.
		Objects.requireNonNull(tab.getCustomView()).findViewById(R.id.tvBadge).setVisibility(View.GONE);
	}

	private void initTabs() {
		for (int i = 0; i < mTabLayout.getTabCount(); i++) {
			TabLayout.Tab tab = mTabLayout.getTabAt(i);
			if (tab != null) {
				// Tabs are recognised only by their title text, and a tab with no text throws
				// here. If a page name in onViewCreated is changed without changing these strings,
				// that tab's badge is never hidden or updated.
				if (isEqualStr(Objects.requireNonNull(tab.getText()).toString(), "Processing")) {
					mProcessingTab = tab;
					hideBadge(mProcessingTab);
				} else if (isEqualStr(tab.getText().toString(), "Processed")) {
					mProcessedTab = tab;
					hideBadge(mProcessedTab);
				} else if (isEqualStr(tab.getText().toString(), "Shared")) {
					mSharedTab = tab;
					hideBadge(mSharedTab);
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NavToolBar.getInstance().hideTopMenuButton();
		// init data
		mSelectedPatient = AppData.getInstance().getSelectedPatient();
		mDirection = getArgDirStr();
		// Registering in onCreate lets counts sent while the pages load reach the badges once
		// initTabs has run.
		registerReceiver();
		LabsUtil.getInstance().loadSettings(mSelectedPatient, NONE, getAct(), false, null);
	}

	private void registerReceiver() {
		LocalBroadcastUtil.getInstance().registerLocalReceiver(getAct(), myReceiver,
				"processing_count", "processed_count", "shared_count");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_data_share_pager, container, false);
	}

	@Override
	public void onViewCreated(final View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		ViewPager viewPager = PagerTabUtil.getViewPager(v);
		// Drops any earlier adapter before a fresh page list is built, because this method runs
		// again each time the view is recreated.
		viewPager.setAdapter(null); // clearing old.
		mPagerDataList = new ArrayList<>();
		// 1st Tab
		PagerObjectModel pagerDataModel = new PagerObjectModel();
		pagerDataModel.name = "Patient Data";
		pagerDataModel.fragment = ShDataSelectionFragment.newInstance(mDirection);
		mPagerDataList.add(pagerDataModel);
		// 2nd Tab
		pagerDataModel = new PagerObjectModel();
		pagerDataModel.name = "Processing";
		// The Processing and Shared pages get NONE rather than mDirection; only the selection and
		// processed pages take the direction.
		pagerDataModel.fragment = ShDataProcessingListFragment.newInstance(NONE);
		mPagerDataList.add(pagerDataModel);
		// 3rd Tab
		pagerDataModel = new PagerObjectModel();
		pagerDataModel.name = "Processed";
		pagerDataModel.fragment = ShDataProcessedListFragment.newInstance(mDirection);
		mPagerDataList.add(pagerDataModel);
		// 4th Tab
		pagerDataModel = new PagerObjectModel();
		pagerDataModel.name = "Shared";
		pagerDataModel.fragment = ShDataSharedListFragment.newInstance(NONE);
		mPagerDataList.add(pagerDataModel);

		mTabPagerAdapter = PagerTabUtil.getInstance().getTabPagerAdapter(getChildFragmentManager(), mPagerDataList);

		viewPager.setAdapter(mTabPagerAdapter);

		// setupPagerTabLayout must run before initTabs, since initTabs reads its tabs from
		// mTabLayout.
		mTabLayout = PagerTabUtil.setupPagerTabLayout(v, viewPager);
		// With four pages, a limit of 3 keeps every page alive whichever tab is selected, so each
		// list page keeps its view and its own receiver.
		viewPager.setOffscreenPageLimit(3);
		initTabs();
		// load shared data updated list.
		ShDataUtil.getInstance().getUpdatedLists(getAct());
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the first page, the selection page, receives activity results. mPagerDataList must
		// already have been built by onViewCreated.
		Fragment fragment = mPagerDataList.get(0).fragment;
		if (fragment != null && fragment instanceof ShDataSelectionFragment) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mSelectedPatient = AppData.getInstance().getSelectedPatient();
		// Refreshes the selected patient and registers the receiver on every resume, as well as in
		// onCreate.
		registerReceiver();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroyView() {
		// Unregistering happens when the view is torn down, so badge updates stop until onResume
		// registers the receiver again.
		LocalBroadcastUtil.getInstance().unregisterReceiver(getAct(), myReceiver);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCustomBackPress() {
		super.onCustomBackPress();
	}
}
