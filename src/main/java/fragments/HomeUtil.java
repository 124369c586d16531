/*
 * Gathers dashboard helpers behind one eagerly created singleton: filter titles with their counts
 * and request keys, practice location addresses, the practice panel header and its click actions,
 * and a list of selected patient ids used by the care plan review prompt. Counts are read from the
 * DashboardFilterCountModel singleton and practice data from AppData, so each call reflects
 * whatever those hold at that moment. The nested adapter renders spinner items as titles with
 * counts.
 */
package fragments;

import activities.BaseActivity;
import activities.MainActivity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;

import fragments.AWV.dashboard.LocationNotesFragment;
import fragments.AWV.models.LocationNotesHistoryModel;
import fragments.AWV.models.LocationNotesModel;
import fragments.CCM.ccmBilling.CCMBillingTimerFragment;
import fragments.CCM.ccmBilling.CCMBillingTimerUtil;
import fragments.Practices.PracticeListFragment;
import fragments.Practices.PracticeUtil;
import fragments.Practices.models.DashboardFilterCountModel;
import fragments.Practices.models.PracticeLocationData;

import interfaces.CustomButtonsDialogCallBack;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.DialogUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.navDrawer.NavToolBar;
import util.utilities.spinnerUtil.SpinnerItem;

public class HomeUtil {

	private final static HomeUtil ourInstance = new HomeUtil();
	/**
	 * Display titles for dashboard filters; getTitleWithCount matches them exactly, while
	 * getKeyForFilter finds them as substrings of a title that may carry a count suffix.
	 */
	public static final String MINUTES_0_5 = "0-5 minutes";
	public static final String MINUTES_5_10 = "5-10 minutes";
	public static final String MINUTES_10_15 = "10-15 minutes";
	public static final String MINUTES_15_20 = "15-20 minutes";
	public static final String MINUTES_20 = "20+ minutes";
	public static final String ALL_PATIENTS = "All Patients";
	public static final String NON_CCM = "Non-CCM";
	public static final String PENDING_ERX = "Pending eRX Orders";
	/**
	 * Request keys that getKeyForFilter returns for the titles above; All Patients maps to an
	 * empty key instead.
	 */
	public static final String MINUTES_0_5_KEY = "ccm_zero";
	public static final String MINUTES_5_10_KEY = "ccm_five";
	public static final String MINUTES_10_15_KEY = "ccm_ten";
	public static final String MINUTES_15_20_KEY = "ccm_fifteen";
	public static final String MINUTES_20_KEY = "ccm_twenty";
	public static final String NON_CCM_KEY = "ccm_nonccm";
	public static final String PENDING_ERX_KEY = "other_pendingerx";
	public static final String CCM_BILLABLE_KEY = "ccm_billable";
	public static final String CCM_NONBILLABLE_KEY = "ccm_nonbillable";
	private static final String BILLING_TIMER_MSG =
			"There is an activity in progress for another patient. Please log it before moving"
					+ " on to next patient.";

	public static String SUPPORT_CONTACT_TYPE = "support_contact";

	/**
	 * Lives on the singleton, so every caller shares it until clearSelectedPids runs; adding does
	 * not check membership, so a repeated id is stored twice and a remove drops only one copy.
	 */
	private final ArrayList<String> selectedPatientsIds = new ArrayList<>();
	private static final String LOG_TEXT = "Log";
	private static final String LOG_ERROR_MSG =
			"Error ocure while log time, try again.";
	private static final String DISCARD_TEXT = "Discard";
	private static final String CANCEL_TEXT = "Cancel";
	private static final String PRACTICE_NAME = "Practice Name";
	private static final String PROVIDER_ROLE = "Doctor/Provider";

	public static String REVIEW_CCM_TYPE = "careplan";

	public static HomeUtil getInstance() {
		return ourInstance;
	}

	/**
	 * Appends the count in parentheses, e.g. "5-10 minutes" with a five count of 12 gives "5-10
	 * minutes (12)". When the count model is not valid or the title matches no case, the count
	 * stays "0". A null title makes the String switch throw NullPointerException.
	 */
	public static String getTitleWithCount(String title) {
		String count = "0";
		if (DashboardFilterCountModel.isValidData()) {
			switch (title) {
				case MINUTES_0_5:
					count = TextUtils
							.getValidText(DashboardFilterCountModel.getInstance().response.data.ccmDetails.zero);
					break;
				case MINUTES_5_10:
					count = TextUtils
							.getValidText(DashboardFilterCountModel.getInstance().response.data.ccmDetails.five);
					break;
				case MINUTES_10_15:
					count = TextUtils
							.getValidText(DashboardFilterCountModel.getInstance().response.data.ccmDetails.ten);
					break;
				case MINUTES_15_20:
					count = TextUtils
							.getValidText(DashboardFilterCountModel.getInstance().response.data.ccmDetails.fifteen);
					break;
				case MINUTES_20:
					count = TextUtils
							.getValidText(DashboardFilterCountModel.getInstance().response.data.ccmDetails.twenty);
					break;
				case ALL_PATIENTS:
					count = TextUtils
							.getValidText(DashboardFilterCountModel.getInstance().response.data.ccmDetails.all);
					break;
				case NON_CCM:
					count = TextUtils
							.getValidText(DashboardFilterCountModel.getInstance().response.data.ccmDetails.nonccm);
					break;
				case PENDING_ERX:
					count = TextUtils
							.getValidText(DashboardFilterCountModel.getInstance().response.data.otherDetails.pendingerx);
					break;
			}
		}
		title += (" (" + count + ")");
		return title;
	}

	public static String getKeyForFilter(String title) {
		// contains lets titles that already carry a count match, e.g. "10-15 minutes (4)" gives
		// ccm_ten. A title matching nothing returns the same empty key as All Patients, and a null
		// title throws.
		if (title.contains(ALL_PATIENTS)) {
			return "";
		} else if (title.contains(MINUTES_0_5)) {
			return MINUTES_0_5_KEY;
		} else if (title.contains(MINUTES_5_10)) {
			return MINUTES_5_10_KEY;
		} else if (title.contains(MINUTES_10_15)) {
			return MINUTES_10_15_KEY;
		} else if (title.contains(MINUTES_15_20)) {
			return MINUTES_15_20_KEY;
		} else if (title.contains(MINUTES_20)) {
			return MINUTES_20_KEY;
		}
		else if (title.contains(PENDING_ERX)) {
			return PENDING_ERX_KEY;
		}
		else if (title.contains(NON_CCM)) {
			return NON_CCM_KEY;
		}
		return "";
	}

	/**
	 * Returns "" for a null location and the bare name when the id is not valid. Otherwise it
	 * builds the address from each valid part in the order address1, address2, city, state, zip,
	 * country. address2 is joined with getUpdatedAddressWithSpace and the rest with
	 * getUpdatedAddress, and PracticeUtil decides the separators.
	 */
	public static String getLocationAddress(PracticeLocationData selectedLocation) {
		String locationAddress = "";
		if (selectedLocation == null) {
			return locationAddress;
		}
		else if (!TextUtils.isValidValues(selectedLocation.id)) {
			return selectedLocation.name;
		}
		if (TextUtils.isValidValues(selectedLocation.address1))
			locationAddress = selectedLocation.address1;
		if (TextUtils.isValidValues(selectedLocation.address2))
			locationAddress = PracticeUtil
					.getUpdatedAddressWithSpace(selectedLocation.address2,
							locationAddress);
		if (TextUtils.isValidValues(selectedLocation.city))
			locationAddress = PracticeUtil
					.getUpdatedAddress(selectedLocation.city, locationAddress);
		if (TextUtils.isValidValues(selectedLocation.state))
			locationAddress = PracticeUtil
					.getUpdatedAddress(selectedLocation.state, locationAddress);
		if (TextUtils.isValidValues(selectedLocation.zip))
			locationAddress = PracticeUtil
					.getUpdatedAddress(selectedLocation.zip, locationAddress);
		if (TextUtils.isValidValues(selectedLocation.country))
			locationAddress = PracticeUtil
					.getUpdatedAddress(selectedLocation.country, locationAddress);
		return locationAddress;
	}

	/**
	 * Switches the panel to the search prompt and hides the provider line.
	 */
	public void setSearchPatientOnPracticePanel(TextView tvPractice, TextView tvProvider) {
		tvPractice.setText(R.string.search_patient);
		tvProvider.setVisibility(View.GONE);
	}

	/**
	 * Starts from the generic practice label, then uses the practice name when one is set. The
	 * second line shows the provider role until a valid practice location supplies its name. Click
	 * actions are attached only when isAWV is true and isUserNotParentNorChild holds; otherwise
	 * the panel click is cleared.
	 */
	public void setPracticeAndLocation(
			final FragmentActivity mActivity, AQuery mAQuery, TextView tvPractice,
			TextView tvLocation,
			boolean isAWV) {
		tvLocation.setVisibility(View.VISIBLE);
		tvPractice.setText(PRACTICE_NAME);
		if (AppData.getInstance().getSelectedPractice() != null) {
			if (AppData.getInstance().getSelectedPractice().name != null)
				tvPractice.setText(AppData.getInstance().getSelectedPractice().name);
			tvLocation.setText(PROVIDER_ROLE);
			if (AppData.getInstance().isValidPracticeLoc()) {
				tvLocation.setText(getLocationName(AppData.getInstance().getSelectedPracticeLocation()));
			}
		}
		if (isAWV&&AppData.getInstance().isUserNotParentNorChild()) {
			// The notes icon appears only when the selected location has a valid id; tapping it
			// clears both notes models first, so the notes screen opens from empty models.
			mAQuery.id(R.id.ivNotes)
					.visibility(AppData.getInstance().isValidPracticeLoc() && TextUtils.isTextValid(AppData.getInstance().getSelectedPracticeLocation().id) ? View.VISIBLE : View.GONE).clicked(v -> {
				LocationNotesModel.getInstance().onClearData();
				LocationNotesHistoryModel.getInstance().onClearData();
				BaseActivity.replaceFragmentByTag(mActivity, LocationNotesFragment.newInstance());
			});
			mAQuery.id(R.id.llPracticePanel).clicked(v -> {
				// While the billing timer runs, tapping the panel asks the user to log or discard
				// the activity before changing patient; otherwise, on MainActivity, it opens the
				// search drawer.
				if (CCMBillingTimerUtil.getInstance().isTimerRunning()) {
					DialogUtil.showCustomConformationDialog(mActivity, CANCEL_TEXT, DISCARD_TEXT,
							LOG_TEXT,
							DialogUtil.CONFIRM, BILLING_TIMER_MSG, new CustomButtonsDialogCallBack() {
								// Cancel does nothing, so the dialog closes with the timer still
								// running.
								@Override
								public void onBtn1Clicked() {

								}

								@Override
								public void onBtn2Clicked() {
									// Discard stops the timer task and the floating service, drops
									// the cached timer fragment, locks the drawers and returns to
									// the practice list.
									CCMBillingTimerUtil.getInstance().stopTimerTask(mActivity);
									CCMBillingTimerUtil.getInstance().stopFloatingService(mActivity);
									CCMBillingTimerFragment.clearInstance();
									NavToolBar.getInstance().lockDrawers();
									BaseActivity.replaceFragmentByTag(mActivity,
											PracticeListFragment.getInstance());
								}

								@Override
								public void onBtn3Clicked() {
									// Log reopens the billing timer screen so the running activity
									// can be recorded.
									BaseActivity.replaceFragmentByTag(mActivity,
											CCMBillingTimerFragment.getInstance(""));

								}
							});
				} else if (mActivity instanceof MainActivity) {

					MainActivity mainActivity = (MainActivity) mActivity;
					// Nothing happens when the right search fragment has not been created yet.
					if (mainActivity.mRightNavigationSearchFragment != null) {
						NavToolBar.getInstance().openRightDrawer();
						mainActivity.mRightNavigationSearchFragment.notifyPreLoadedResults(true, true);

					}
				}
			});
		} else {
			// Removing the listener stops a panel reused from an AWV screen from keeping its old
			// click action.
			mAQuery.id(R.id.llPracticePanel).clicked(null);
		}
	}

	private static String getLocationName(PracticeLocationData practiceLoc) {
		if (practiceLoc == null)
			return "";
		return TextUtils.getValidText(practiceLoc.name);
	}

	/**
	 * Ids that fail isValidValues are ignored by both add and remove.
	 */
	void addSelectedPatId(String patientId) {
		if (TextUtils.isValidValues(patientId)) {
			this.selectedPatientsIds.add(patientId);
		}
	}

	void removePidFromSelectedPatList(String patientId) {
		if (TextUtils.isValidValues(patientId)) {
			this.selectedPatientsIds.remove(patientId);
		}
	}

	/**
	 * Returns the live list, not a copy, so callers that change it change the singleton's
	 * selection.
	 */
	ArrayList<String> getPidSelectionList() {
		return getInstance().selectedPatientsIds;
	}

	boolean isValidSelectedPidList() {
		return ListUtil.isValidList(getInstance().selectedPatientsIds);
	}

	public void clearSelectedPids() {
		if (isValidSelectedPidList()) {
			getInstance().selectedPatientsIds.clear();
		}
	}

	/**
	 * Inserts "all " only when more than one id is selected: three ids give "mark all patient’s
	 * care plan…", while one id or none give "mark patient’s care plan…".
	 */
	String getReviewMsg() {
		return "Are you sure, you want to mark " + (getInstance().isValidSelectedPidList() &&
				!ListUtil.isSizeOne(getInstance().getPidSelectionList()) ?
				"all " : "")
				+ "patient’s care plan as review and approve?";
	}

	/**
	 * Adapter for list dialogs whose items hold filter title strings; each row shows the title
	 * with its dashboard count.
	 */
	public static class ListArrayAdapter extends ArrayAdapter<SpinnerItem> {

		private final Activity context;
		private final ArrayList<SpinnerItem> list;

		/**
		 * Keeps its own reference to data, so getView reads the same list the base adapter was
		 * built on.
		 */
		ListArrayAdapter(Activity context, ArrayList<SpinnerItem> data) {
			super(context, R.layout.dialog_list_item, data);
			this.context = context;
			this.list = data;
		}

		@Override
		public SpinnerItem getItem(int position) {
			return super.getItem(position);
		}

		/**
		 * Reuses a recycled row through its ViewHolder tag and inflates only when no view is
		 * passed in. dataItem is cast to String, so any item that is not a String throws
		 * ClassCastException.
		 */
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder viewHolder;
			if (view == null) {
				LayoutInflater inflater = context.getLayoutInflater();
				view = inflater.inflate(R.layout.dialog_list_item, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.title = (TextView) view.findViewById(R.id.dialogListItemTitle);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			final String str = (String) list.get(position).dataItem;
			viewHolder.title
					.setText(getTitleWithCount(str));

			return view;
		}

		private class ViewHolder {

			protected TextView title;
		}
	}

}
