/*
 * Hosts a patient's RPM care-plan summary as a tabbed ViewPager. onCreate reads the patient from
 * the arguments, retains the instance and sets up the navigation toolbar. onViewCreated rebuilds
 * the page list each time: a summary page first, a problems page only when the care-plan ACL
 * allows health-condition viewing, then seven fixed sections. It then binds the pager, opens the
 * tab a notification points to and clears the voice care-plan flag. An options menu item opens
 * AddRPMTrackerFragment so patient data can be entered.
 */
package fragments.RemoteMonitoring.rpmSummary;

import activities.BaseActivity;
import activities.DocToMeApplication;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidquery.AQuery;

import fragments.ACL.GlobalACLModel;
import fragments.Allergies.fragments.AllergiesParentFragment;
import fragments.BaseFragment;
import fragments.CCM.ccmBilling.CCMBillingMonthFragment;
import fragments.CCM.problems.ProblemListFragment;
import fragments.CCM.support.CCMSupportPagerFragment;
import fragments.CareStream.CareStreamListFragment;
import fragments.Documents.DocumentsParentFragment;
import fragments.GlobalDevices.GlobalDevicesPagerFragment;
import fragments.GlobalTrackers.GlobalTrackersList;
import fragments.Notification.NotificationUtil;
import fragments.RemoteMonitoring.trackers.AddRPMTrackerFragment;
import fragments.RemoteMonitoring.util.RPMUtil;

import java.util.ArrayList;
import java.util.Arrays;

import models.Patient;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.Logger;
import util.utilities.PagerUtil.PagerObjectModel;
import util.utilities.PagerUtil.PagerTabUtil;
import util.utilities.PatientUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.navDrawer.NavToolBar;

public class RPMSummaryPagerFragment extends BaseFragment {
	/**
	 * Page position counter. The summary page takes its current value, and each addStepIntoModel
	 * increments it first, so later pages get 1, 2, 3 and so on.
	 */
	private int key = 0;
	private ViewPager summaryPager;
	/**
	 * Lists every tab title except SUMMARY. It is used only to work out which tab a notification
	 * points to.
	 */
	private String[] TITLES = {RPMTitles.PROBLEMS, RPMTitles.CARE_STREAM, RPMTitles.ALLERGIES, RPMTitles.DEVICES,
			RPMTitles.TRACKERS, RPMTitles.SUPPORT, RPMTitles.BILLING, RPMTitles.DOCUMENTS};
	/**
	 * Found in onCreateOptionsMenu and made visible in onPrepareOptionsMenu.
	 */
	private MenuItem enterPatientData;
	private ArrayList<PagerObjectModel> pagerData;

	public static RPMSummaryPagerFragment newInstance(Patient patient) {
		final RPMSummaryPagerFragment fragment = new RPMSummaryPagerFragment();
		final Bundle args = new Bundle();
		args.putSerializable("patientPassingKey", patient);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (isValidArgs()) {
			mSelectedPatient = (Patient) getSerialize("patientPassingKey");
		}

		// Keeps this fragment instance, and its fields, across activity re-creation such as
		// rotation.
		setRetainInstance(true);
		NavToolBar.getInstance().setNavActivity(getAct());
		NavToolBar.getInstance().hideTopMenuButton();

	}

	@Override
	public void onCreateOptionsMenu(Menu menu , MenuInflater inflater) {
		// Clears items added by the host first, so only this fragment's menu shows.
		menu.clear();
		inflater.inflate(R.menu.rpm_summary_menu , menu);

		enterPatientData = menu.findItem(R.id.action_enterPatientData);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning true consumes the selection. Other items fall through to the base handling.
		if (item.getItemId() == R.id.action_enterPatientData) {
			BaseActivity.replaceFragmentByTag(getAct() , AddRPMTrackerFragment.newInstance(RPMUtil.RPM_SUMMARY_ENTER_PATIENT_DATA));

			return true;
		}
		else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		enterPatientData.setVisible(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_viewpager_layout , container , false);
	}

	@Override
	public void onViewCreated(View view , Bundle savedInstanceState) {
		super.onViewCreated(view , savedInstanceState);
		try {
			mAQuery = new AQuery(getAct() , view);
			// Required for the option menu callbacks above to be called for this fragment.
			setHasOptionsMenu(true);

			// The list is rebuilt from scratch on every view creation, including for a retained
			// instance.
			pagerData = new ArrayList<>();
			populateRPMSteps();

			if (!ListUtil.isValidList(pagerData)) {
				showToast("You don't have permissions.");
				popupBack();
			}

			// A result of -1 means no tab is targeted, as the check below treats it, and the pager
			// stays on its first page.
			final int setNotification = NotificationUtil.setNotificationDirection(Arrays.asList(TITLES));

			summaryPager = PagerTabUtil.getViewPager(view);
			summaryPager.setAdapter(PagerTabUtil.getInstance().getTabPagerAdapter(getChildFragmentManager() , pagerData));
			// A limit equal to the page count keeps every tab's fragment alive instead of
			// recreating it when the user swipes away.
			summaryPager.setOffscreenPageLimit(pagerData.size());

			PagerTabUtil.getInstance().setPagerTabStrip(getAct() , view , summaryPager);

			if (setNotification != -1) {
				summaryPager.setCurrentItem(setNotification);
			}
			// Reset the voice care plan flag
			if (AppData.getInstance().isVoiceEnable() && AppData.getInstance().isVoiceCarePlan) {
				AppData.getInstance().isVoiceCarePlan = false;
			}
		}
		catch (Exception e) {
			Logger.logException(e);
		}

		setInactivePatView(mSelectedPatient);
	}

	@Override
	public void onStart() {
		super.onStart();
		// For an inactive patient, extra text is shown in the action bar's third row before the
		// title is set.
		if (!PatientUtil.getInstance().isPatientActive()) {
			DocToMeApplication.prefs.setActionBarThirdItem(PatientUtil.getThirdRowTextForInactivePatient());
		}
		setActionBarTitle("Care Plan" , mSelectedPatient , false);
		setHeaderImage(false , mSelectedPatient.pid);
	}

	@Override
	public void onDestroyView() {
		try {
			if (summaryPager != null) {
				// Detaching the adapter lets the child page fragments go with this view; the field
				// is then cleared for the next onCreateView.
				summaryPager.setAdapter(null);
			}
			summaryPager = null;
		}
		catch (Exception e) {
			Logger.logException(e);
		}

		super.onDestroyView();
	}

	/**
	 * Appends one tab. The pre-increment gives each added page the next position after the
	 * previous one.
	 */
	private void addStepIntoModel(String title , Fragment fragment) {
		final PagerObjectModel orderModel = new PagerObjectModel();
		orderModel.name = title;
		orderModel.position = ++key;
		orderModel.fragment = fragment;
		pagerData.add(orderModel);
	}

	/**
	 * Populate All Fragment in pager.
	 */
	private void populateRPMSteps() {
		PagerObjectModel pagerObject;

		// Summary.
		pagerObject = new PagerObjectModel();
		pagerObject.name = RPMTitles.SUMMARY;
		// Takes key without incrementing it, so the first page added by addStepIntoModel gets the
		// next value.
		pagerObject.position = key;
		pagerObject.fragment = RPMSummaryFragment.newInstance(RPMUtil.RPM_MAIN_SUMMARY);
		pagerData.add(pagerObject);

		// Without the care-plan ACL or with healthConditionView other than 1, the Problems tab is
		// skipped. Every later tab then sits one position lower; Care Stream, for example, gets 1
		// instead of 2.
		if (GlobalACLModel.getInstance().getCarePlan() != null) {
			if (GlobalACLModel.getInstance().getCarePlan().healthConditionView == 1) { // Health Condition View Permission
				addStepIntoModel(RPMTitles.PROBLEMS , ProblemListFragment.newInstance(null , RPMUtil.RPM_SUMMARY_PROB));
			}
		}

		// Care stream.
		addStepIntoModel(RPMTitles.CARE_STREAM , CareStreamListFragment.newInstance(mSelectedPatient , false , RPMUtil.RPM_SUMMARY_CARESTREAM));

		// Allergies.
		addStepIntoModel(RPMTitles.ALLERGIES , AllergiesParentFragment.newInstance(RPMUtil.RPM_SUMMARY_ALLERGY));

		// Devices.
		addStepIntoModel(RPMTitles.DEVICES , GlobalDevicesPagerFragment.newInstance(RPMUtil.RPM_SUMMARY_GLOBAL_DEVICES));

		// Trackers.
		addStepIntoModel(RPMTitles.TRACKERS , GlobalTrackersList.newInstance(RPMUtil.RPM_SUMMARY_GLOBAL_TRACKERS));

		//  Support
		addStepIntoModel(RPMTitles.SUPPORT , CCMSupportPagerFragment.newInstance(RPMUtil.RPM_SUMMARY_GLOBAL_SUPPORT));

		// Billing
		addStepIntoModel(RPMTitles.BILLING , CCMBillingMonthFragment.getInstance(RPMUtil.RPM_SUMMARY_BILLING));

		// Documents
		addStepIntoModel(RPMTitles.DOCUMENTS , DocumentsParentFragment.newInstance(mSelectedPatient , RPMUtil.RPM_SUMMARY_DOCUMENTS));
	}
}
