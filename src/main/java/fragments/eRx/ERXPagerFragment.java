/*
 * Shows medication-related screens as swipeable tabs, one tab per feature the user's permissions
 * allow, and tells registered listeners which tab fragment is selected. The encounter and
 * direction go in through newInstance arguments, which onCreate reads; onViewCreated then builds
 * the tab list and binds the pager adapter in that order. Page selection is reported through a
 * static listener list held in ERXUtils, which other screens join or leave with the two static
 * methods. onDestroyView detaches the adapter, clears and nulls the shared listener list, and
 * clears the ERX UI data.
 */
package fragments.eRx;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import fragments.ACL.GlobalACLModel;
import fragments.BaseFragment;
import fragments.CCM.PatientPharmacyFragment;
import fragments.NewNote.summaryNote.SummaryNoteListFragment;
import fragments.eRx.ImportMedicationFromDictation.MedicationNotesListFragment;
import fragments.eRx.models.RefillReqSearchModel;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.PagerSlidingTabStrip;
import util.utilities.AppData;
import util.utilities.DataUtil;
import util.utilities.ERXUtils;
import util.utilities.Logger;
import util.utilities.PagerUtil.PagerObjectModel;
import util.utilities.PagerUtil.PagerPageChangeListener;
import util.utilities.PagerUtil.PagerTabUtil;
import util.utilities.PatientUtil;

public class ERXPagerFragment extends BaseFragment {
	/**
	 * Argument key for the encounter; onCreate reads it back into mSelectedEncounter.
	 */
	private static final String ENCOUNTER_BUNDLE_KEY = "encounterBundleKey";

	private ViewPager mERXDashboardPager;
	private PagerSlidingTabStrip mPagerSlidingTabStrip;
	private PagerTabUtil.TabPagerAdapter tabPagerAdapter;

	/**
	 * Tab models in display order; the list index matches the pager position, which is how
	 * onPageSelected finds the fragment for a selected page.
	 */
	private ArrayList<PagerObjectModel> pagerData;
	/**
	 * Stays empty when the fragment has no valid arguments.
	 */
	private String mSelectedEncounter = "";
	private String mNavigationDirection;


	// add pagerChangeListner
	public static void setPagerPageChangeListener(PagerPageChangeListener pagerPageChangeListener) {
		// The shared list is created on first use because onDestroyView sets it to null.
		if (ERXUtils.sPagerPageChangeListenerList == null) {
			ERXUtils.sPagerPageChangeListenerList = new ArrayList<>();
		}

		// Duplicate registrations are skipped; contains compares with equals, so a listener added
		// twice is still notified only once per page change.
		if (!ERXUtils.sPagerPageChangeListenerList.contains(pagerPageChangeListener)) {
			ERXUtils.sPagerPageChangeListenerList.add(pagerPageChangeListener);
		}
	}

	// remove pagerChangeListner
	public static void removePagerPageChangeListener(PagerPageChangeListener pagerPageChangeListener) {
		// The null check covers calls made after onDestroyView has nulled the list.
		if (ERXUtils.sPagerPageChangeListenerList != null) {
			ERXUtils.sPagerPageChangeListenerList.remove(pagerPageChangeListener);
		}
	}

	/**
	 * Create new instance for pager view
	 *
	 * @param encounter encounter passed to the summary notes tab
	 * @param direction navigation direction
	 * @return new instance
	 */
	public static ERXPagerFragment newInstance(String encounter, String direction) {
		// Values go into the arguments bundle so they survive recreation; the direction uses the
		// literal key "direction_key", which onCreate must match.
		ERXPagerFragment fragment = new ERXPagerFragment();
		Bundle bundle = new Bundle();
		bundle.putString(ENCOUNTER_BUNDLE_KEY, encounter);
		bundle.putString("direction_key", direction);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Drops listeners left by an earlier instance before the new tabs register their own.
		ERXUtils.clearPagerListeners();
		mSelectedPatient = AppData.getInstance().getSelectedPatient();
		// Retained instance: fields such as the encounter and direction outlive configuration
		// changes.
		setRetainInstance(true);
		// Without valid arguments the encounter stays "" and the direction stays null.
		if (isValidArgs()) {
			mSelectedEncounter = getArgStr(ENCOUNTER_BUNDLE_KEY);
			mNavigationDirection = getArgStr("direction_key");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_erx_pager_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		setHasOptionsMenu(true);
		// Must run before initializeViews, which builds the adapter from pagerData.
		populateFragmentsData();
		initializeViews(view);
	}


	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the patient on every resume because the selection may have changed while
		// paused.
		mSelectedPatient = AppData.getInstance().getSelectedPatient();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Inside the patient pager the title and header are left to that host.
		if (!PatientUtil.isDirectionPatientPager(mNavigationDirection)) {
			setActionBarTitle("Care Plan", mSelectedPatient, false);
			setHeaderImage(false, getPatPid());
		}
	}

	@Override
	public void onDestroyView() {

		// Teardown errors are only logged, so super.onDestroyView always runs.
		try {
			if (mERXDashboardPager != null) {
				mERXDashboardPager.setAdapter(null);
			}

			tabPagerAdapter = null;
			pagerData.clear();
			pagerData = null;

			mERXDashboardPager = null;
			mPagerSlidingTabStrip.setOnPageChangeListener(null);
			mPagerSlidingTabStrip = null;

			if (pagerData != null) {
				pagerData.clear();
				pagerData = null;
			}

			// Clearing and nulling the shared list makes the next setPagerPageChangeListener call
			// start with a new list.
			if (ERXUtils.sPagerPageChangeListenerList != null) {
				ERXUtils.sPagerPageChangeListenerList.clear();
				ERXUtils.sPagerPageChangeListenerList = null;
			}

			DataUtil.clearERXUIData();
			ERXUtils.clearPagerListeners();
		} catch (Exception e) {
			Logger.logException(e);
		}
		super.onDestroyView();
	}

	/**
	 * To initialize views i.e. Pager and Tabs
	 *
	 * @param view inflated parent view
	 */
	private void initializeViews(View view) {
		//Initialize ViewPager and Sliding tabs and bind pager adapter to viewpager
		mERXDashboardPager = view.findViewById(R.id.erxViewPager);
		mPagerSlidingTabStrip = PagerTabUtil.getTabStrip(getAct(), view);

		// Clears any earlier adapter before the new one is set.
		mERXDashboardPager.setAdapter(null);
		// The adapter shows pagerData's fragments in list order.
		tabPagerAdapter = PagerTabUtil.getInstance().getTabPagerAdapter(getChildFragmentManager(), pagerData);
		mERXDashboardPager.setAdapter(tabPagerAdapter);
		mERXDashboardPager.setOffscreenPageLimit(0);
		mPagerSlidingTabStrip.setViewPager(mERXDashboardPager);
		// The strip's first child holds the tab views; setupTabText receives it together with the
		// selected position.
		LinearLayout layout = (LinearLayout) mPagerSlidingTabStrip.getChildAt(0);

		mPagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				Logger.log("setOnPageChangeListener ::" + position);
				// Every registered listener receives the fragment stored at the selected index in
				// pagerData.
				if (ERXUtils.sPagerPageChangeListenerList != null && !ERXUtils.sPagerPageChangeListenerList.isEmpty()) {// Inform to all the listener that page has been changed.
					for (PagerPageChangeListener listener : ERXUtils.sPagerPageChangeListenerList) {
						listener.onPageSelected(pagerData.get(position).fragment);
					}
				}
				PagerTabUtil.setupTabText(layout, position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// The first tab's text is set directly here because onPageSelected is not triggered for
		// the page that is shown at start.
		mERXDashboardPager.setCurrentItem(0);
		PagerTabUtil.setupTabText(layout, 0);

		// After a medication parse, the flag is reset and a second jump to the first tab is posted
		// to the UI handler 300 ms later.
		if(MedUtil.sIsMedParsed) {
			MedUtil.sIsMedParsed = false;
			mUiHandler.postDelayed(() -> mERXDashboardPager.setCurrentItem(0), 300L);
		}

	}

	/**
	 * To add fragments for pager and set title and position for each tab.
	 */
	private void populateFragmentsData() {
		pagerData = new ArrayList<>();
		PagerObjectModel erxModel;
		// Counts tab positions. Example: with eRx, Pharmacy and History granted, the tabs are eRx
		// 0, Speech Drafts 1, Pharmacy 2 and History 3.
		int currentCount = 0;
		if (GlobalACLModel.getInstance().isErxView()) {
			erxModel = new PagerObjectModel();
			erxModel.name = "eRx";
			erxModel.position = 0;
			erxModel.fragment = ERXListFragment.newInstance(mNavigationDirection);
			pagerData.add(erxModel);
			currentCount++;

			erxModel = new PagerObjectModel();
			erxModel.name = "Speech Drafts";
			// Speech Drafts takes currentCount without incrementing it; every later tab
			// pre-increments, so it follows directly after.
			erxModel.position = currentCount;
			erxModel.fragment = MedicationNotesListFragment.newInstance(mNavigationDirection);
			pagerData.add(erxModel);

		}

		if (GlobalACLModel.getInstance().isCoverageDetailView()) {
			erxModel = new PagerObjectModel();
			erxModel.name = "Plan";
			erxModel.position = ++currentCount;
			erxModel.fragment = MedicationPlanFragment.newInstance(mNavigationDirection);
			pagerData.add(erxModel);
		}

		if (GlobalACLModel.getInstance().isPharmacyView()) {
			erxModel = new PagerObjectModel();
			erxModel.name = "Pharmacy";
			erxModel.position = ++currentCount;
			erxModel.fragment = PatientPharmacyFragment.newInstance(mNavigationDirection);
			pagerData.add(erxModel);
		}

		if (GlobalACLModel.getInstance().isMedHistoryView()) {
			erxModel = new PagerObjectModel();
			erxModel.name = "History";
			erxModel.position = ++currentCount;
			erxModel.fragment = MedicationHistoryFragment.newInstance(mNavigationDirection);
			pagerData.add(erxModel);
		}

		if (GlobalACLModel.getInstance().isRxRefillView()) {
			// The refill search state is reset each time the tab list is rebuilt with the refill
			// tab.
			RefillReqSearchModel.getInstance().onClearData();
			erxModel = new PagerObjectModel();
			erxModel.name = "Refill Requests";
			erxModel.position = ++currentCount;
			erxModel.fragment = RefillRequestListFragment.newInstance(mNavigationDirection);
			pagerData.add(erxModel);
		}

		if (GlobalACLModel.getInstance().isRxChReqView()) {
			erxModel = new PagerObjectModel();
			erxModel.name = "RxChange Requests";
			erxModel.position = ++currentCount;
			erxModel.fragment = RxChReqListFragment.newInstance(mNavigationDirection);
			pagerData.add(erxModel);
		}

		if (GlobalACLModel.getInstance().isRxChResView()) {
			erxModel = new PagerObjectModel();
			erxModel.name = "RxChange Response";
			erxModel.position = ++currentCount;
			erxModel.fragment = RxChResListFragment.newInstance(mNavigationDirection);
			pagerData.add(erxModel);
		}
		// The Notes tab needs both this practice type id and the summary-note permission.
		if(AppData.getInstance().getPracticeTypeId().equalsIgnoreCase("11743")
				&& GlobalACLModel.getInstance().isSummaryNoteView()){
			erxModel = new PagerObjectModel();
			erxModel.name = "Notes";
			erxModel.position = ++currentCount;
			// Unlike the other tabs, this one gets the encounter instead of the navigation
			// direction.
			erxModel.fragment = SummaryNoteListFragment.newInstance(mSelectedEncounter, "");
			// Turned off so the Notes tab adds no menu items of its own.
			erxModel.fragment.setHasOptionsMenu(false);
			pagerData.add(erxModel);
		}
	}

}
