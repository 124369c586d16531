/*
 * Shows the settings screen as an expandable list: createMenuData builds groups from mainTitles,
 * filtered by whether the current user is a parent or child account, and SettingListAdapter
 * renders them. A group tap opens another screen, opens the lock-duration dialog, or, for
 * Security, expands to its Change Password and Change Pin rows, whose taps open update dialogs.
 * The lock duration is kept in DocToMeApplication.prefs in seconds; the dialog writes it and the
 * Lock Screen group row reads it back into its title. Views are reached through mAQuery, which
 * onViewCreated sets before anything else uses it.
 */
package fragments.Settings;

import activities.BaseActivity;
import activities.DocToMeApplication;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Fax.setting.EFaxSettingsFragment;
import fragments.Hospice.fragments.OrgParentFragment;
import fragments.Hospice.models.OrgSearchModel;
import fragments.Settings.LeftMenuOptions.LeftMenuSortListFragment;
import fragments.Settings.SnoozeNotification.SnoozeNotificationListFragment;
import fragments.Settings.SpecialtyBasedSettings.OBGYNEducation.OBGynEducationFragment;
import fragments.Settings.preferences.PreferencesFragment;
import fragments.Terms.TermsAndConditionsFragment;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import services.Users.UserService;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.LockScreen;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Util;

/**
 * Use the {@link SettingsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SettingsFragment extends BaseFragment {
	private static final String CHANGE_PASSWORD = "Change Password";
	private static final String CHANGE_PIN = "Change Pin";
	private static final String OBGYN_Settings = "OBGYN Education";

	private final String SECURITY = "Security";
	private final String PERSONAL_DETAIL = "Personal Detail";
	private final String ACTIVE_SESSION = "Active Sessions";
	private final String LOCK_SCREEN = "Lock Screen Duration";
	private final String FAX = "eFax Setting";
	private final String NOTIFICATION_SNOOZE = "Snooze Notification Setting";
	private final String MENU_OPTIONS = "Menu Options";
	private final String PREFERENCS = "Preferences";
	private final String ABOUT = "About";
	/**
	 * Order matters: createMenuData pairs each title with the icon at the same position of
	 * iconRes, and the group listener matches groups by these exact strings, ignoring case.
	 */
	private final String[] mainTitles = {SECURITY, PERSONAL_DETAIL, ACTIVE_SESSION, LOCK_SCREEN, FAX,
			NOTIFICATION_SNOOZE, MENU_OPTIONS, PREFERENCS, "Organizations", ABOUT};

	public static boolean isFirstLogin;
	public static SettingsFragment newInstance() {
		return new SettingsFragment();
	}

	public SettingsFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	private Dialog mPasswordDialog;
	private UserService mUserService;
	private SettingListAdapter mSettingListAdapter;
	private long selectedDuration;
	private Dialog mLockDurationDialog;
	private Dialog pinUpdateDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_settings, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// mAQuery must exist first because setOptionAdapter, setVersionText and the snooze switch
		// all look up views through it.
		mAQuery = new AQuery(getActivity(), view);
		mUserService = new UserService(getActivity());
		setOptionAdapter();
		setVersionText();

		LockScreen.setSnoozeSwitch(getActivity(),mAQuery,LockScreen.isSnoozeEnabled());

	}


	private void setOptionAdapter() {
		mSettingListAdapter = new SettingListAdapter(createMenuData());
		mAQuery.id(R.id.setting_listView).getExpandableListView().setAdapter(mSettingListAdapter);
		// Both listeners route taps by the title strings held in the adapter's items, not by
		// position.
		mAQuery.id(R.id.setting_listView).getExpandableListView().setOnGroupClickListener(settingListGroupClickListener);
		mAQuery.id(R.id.setting_listView).getExpandableListView().setOnChildClickListener(settingListChildClickListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the snooze state on every resume, so the switch shows any change made while
		// another screen was on top.
		LockScreen.setSnoozeSwitch(getActivity(),mAQuery,LockScreen.isSnoozeEnabled());
	}

	private void setVersionText() {
		// Build and version labels are fixed literals here.
		String versionText = "Build: " + "10.10.8" + " (" + 482 + ")";
		mAQuery.id(R.id.buildText).getTextView().setText(versionText);
		mAQuery.id(R.id.versionText).getTextView().setText("Version: 2.0");
		mAQuery.id(R.id.tvRights).text(Util.getRightsReservedText());
	}

	@Override
	public void onStart() {
		super.onStart();
		setActionBarTitle("Settings", null, true);
	}

	/**
	 * Builds one group per title in mainTitles, skipping Snooze for parent or child users and also
	 * Active Sessions and eFax for child users. Only Security gets child rows (Change Password,
	 * Change Pin); every other group gets an empty list, so getChildrenCount is 0 for it.
	 */
	private ArrayList<SettingsItems> createMenuData() {
		ArrayList<String> securityItems = new ArrayList<>();
		securityItems.add(CHANGE_PASSWORD);
		securityItems.add(CHANGE_PIN);

		ArrayList<String> specialtySettings = new ArrayList<>();
		specialtySettings.add(OBGYN_Settings);

		ArrayList<SettingsItems> dataList = new ArrayList<>();
		// Icons are listed in mainTitles order; the lock screen icon serves both Lock Screen
		// Duration and eFax Setting.
		int iconRes[] = {R.drawable.ic_setting_security, R.drawable.ic_setting_profile,
				R.drawable.ic_setting_sessions, R.drawable.ic_setting_lock_screen,
				R.drawable.ic_setting_lock_screen, R.drawable.ic_snooze, R.drawable.ic_menu_update,
				R.drawable.ic_preferences, R.drawable.ic_hospice, R.drawable.ic_about};

		int i=0;
		for (String title : mainTitles) {
			if(((AppData.getInstance().isCurrentUserParent()) || (AppData.getInstance().isCurrentUserChild())) && title.equalsIgnoreCase(NOTIFICATION_SNOOZE)) {
				continue;
			}
			if (AppData.getInstance().isCurrentUserChild() && ((title.equalsIgnoreCase(ACTIVE_SESSION) || title.equalsIgnoreCase(FAX)))) {
				continue;
			}
			if (title.equalsIgnoreCase("Security")) {
				dataList.add(new SettingsItems(title, securityItems, iconRes[i]));
			} else {
				dataList.add(new SettingsItems(title, new ArrayList<String>(), iconRes[i]));
			}
			i++;
		}

		return dataList;
	}


	/**
	 * Returning true consumes the tap so the list does not toggle the group; returning false lets
	 * the default expand toggle run, which is how Security shows its two rows.
	 */
	ExpandableListView.OnGroupClickListener settingListGroupClickListener = (parent, v, groupPosition, id) -> {

		SettingsItems selectedGroupData = (SettingsItems) parent.getExpandableListAdapter().getGroup(groupPosition);
		String tite = selectedGroupData.title;

		if (tite.equalsIgnoreCase(PERSONAL_DETAIL)) {
			BaseActivity.replaceFragmentByTag(getActivity(), ViewProfileFragment.newInstance());
			return true;
		}
		if (tite.equalsIgnoreCase(ACTIVE_SESSION)) {
			BaseActivity.replaceFragmentByTag(getActivity(), UsersSessionsListFragment.newInstance());
			return true;
		}
		if (tite.equalsIgnoreCase(LOCK_SCREEN)) {
			showDurationDialog();
			return true;
		}
		if(tite.equalsIgnoreCase(FAX)) {
			BaseActivity.replaceFragmentByTag(getActivity(),EFaxSettingsFragment.newInstance());
			return true;
		}
		if(tite.equalsIgnoreCase(NOTIFICATION_SNOOZE)) {
			BaseActivity.replaceFragmentByTag(getActivity(),SnoozeNotificationListFragment.newInstance());
			return true;
		}

		if(tite.equalsIgnoreCase("Organizations")) {
			// Resets the shared OrgSearchModel singleton before the organizations screen is
			// opened.
			OrgSearchModel.getInstance().onClear();
			BaseActivity.replaceFragmentByTag(getActivity(),OrgParentFragment.newInstance());
		}else if (tite.equalsIgnoreCase(MENU_OPTIONS)) {
			BaseActivity.replaceFragmentByTag(getAct(), LeftMenuSortListFragment.newInstance());
		}  else if (tite.equalsIgnoreCase(PREFERENCS)) {
			BaseActivity.replaceFragmentByTag(getActivity(), PreferencesFragment.newInstance());
		}else if (tite.equalsIgnoreCase(ABOUT)) {
			BaseActivity.replaceFragmentByTag(getActivity(), TermsAndConditionsFragment.newInstance(true));
			return true;
		}
		return false;
	};


	/**
	 * Child taps act only while isValidAct holds; Change Password opens the password dialog
	 * fragment with false, Change Pin opens the PIN dialog fragment, each shown under its tag from
	 * Constants.TAG. The listener always returns false.
	 */
	ExpandableListView.OnChildClickListener settingListChildClickListener = (parent, v, groupPosition, childPosition, id) -> {
		String str = (String) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
		if (isValidAct()) {
			if (str.equalsIgnoreCase(CHANGE_PASSWORD)) {
				UpdatePasswordDialogFragment.newInstance(false)
						.show(getAct().getSupportFragmentManager(), Constants.TAG.FRAGMENT_UPDATE_PASSWORD);
			} else if (str.equalsIgnoreCase(CHANGE_PIN)) {
				UpdatePinDialogFragment.newInstance()
						.show(getAct().getSupportFragmentManager(), Constants.TAG.FRAGMENT_DIALOG_UPDATE_PIN);

			} else if (TextUtils.areTwoStrEqIgnore(str,OBGYN_Settings)) {
				pushScreen(OBGynEducationFragment.getInstance());
			} else if (str.equalsIgnoreCase("Revoke CCM")) {
				// no action for revoke CCM
			}
		}
		return false;
	};

	/**
	 * Shows a single-choice list of durations from 30 seconds to 10 minutes, preselecting the one
	 * that matches the saved value; for example a saved 120 seconds becomes "2 Minutes" through
	 * getMints and matches index 2.
	 */
	public void showDurationDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		final String items[] = {"30 Seconds", "1 Minutes", "2 Minutes", "3 Minutes", "4 Minutes", "5 Minutes", "6 Minutes", "7 Minutes", "8 Minutes", "9 Minutes", "10 Minutes"};
		alertDialogBuilder.setTitle("Screen Lock duration");
		long currentDuration = DocToMeApplication.prefs.getLastSavedTime();
		Logger.log("currentDuration :: " + currentDuration);
		String presentDuration = getMints(currentDuration);
		int index = 0;
		// Walks all 11 labels, counting up until a label equals the saved duration text, so index
		// ends at the position of that match.
		for (int i = 0; i < 11; i++) {
			if (items[i].equalsIgnoreCase(presentDuration)) {
				break;
			} else {
				index += 1;
			}
		}

		alertDialogBuilder.setSingleChoiceItems(items, index, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Converts the tapped label to seconds into the selectedDuration field: "30
				// Seconds" gives 30, "5 Minutes" gives 5 * 60 = 300.
				String selected_duration = items[which];
				if (selected_duration.contains("Seconds")) {
					String split_duration[] = selected_duration.split(" ");
					selectedDuration = Long.valueOf(split_duration[0]);
				} else {
					String split_duration[] = selected_duration.split(" ");
					selectedDuration = Long.valueOf(split_duration[0]) * 60;
				}

			}
		});
		alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Logger.log("selectedDuration :: " + selectedDuration);
				// selectedDuration is 0 until an option has been tapped in this fragment, so OK
				// before any choice saves nothing and does not enable the lock.
				if (selectedDuration != 0) {
					DocToMeApplication.prefs.setLastSavedTime(selectedDuration);
					LockScreen.enableLock(getActivity());

				}

				// Refreshing the adapter redraws the Lock Screen group title, which reads the
				// saved duration each time it is drawn.
				mUiHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mSettingListAdapter != null) {
							mSettingListAdapter.notifyDataSetChanged();
						}
					}
				});

			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		DialogUtil.show(alertDialog, getActivity());
	}

	/**
	 * Turns seconds into the same label format the dialog uses: 60 or more gives whole minutes
	 * with the remainder dropped (90 gives "1 Minutes"), below 60 gives seconds (30 gives "30
	 * Seconds").
	 */
	private String getMints(long lastSavedTimeInSec) {
		if (lastSavedTimeInSec >= 60) {
			long min = lastSavedTimeInSec / 60;
			return String.valueOf(min) + " Minutes";
		} else {
			return String.valueOf(lastSavedTimeInSec) + " Seconds";
		}

	}

	private void getTimeDuration(int progress, TextView showDurationTextView, boolean isPre) {
		int addTwoMins = 300;
		if (!isPre) {
			progress += addTwoMins;
		}

		selectedDuration = progress;

		if (progress < 60) {
			showDurationTextView.setText("00:" + twoDigitString(progress));
		} else {
			int minutes = progress / 60;
			int seconds = progress % 60;
			showDurationTextView.setText(twoDigitString(minutes) + ":" + twoDigitString(seconds));
		}
	}

	/**
	 * Pads numbers below 10 to two digits: 7 gives "07", 0 gives "00", 12 stays "12".
	 */
	private String twoDigitString(int number) {
		if (number == 0) {
			return "00";
		} else if (number < 10) {
			return "0" + number;
		} else {
			return String.valueOf(number);
		}
	}


	/**
	 * Adapter over the SettingsItems list; group ids are positions in the list and child ids are
	 * positions in that group's subItems.
	 */
	private class SettingListAdapter extends BaseExpandableListAdapter {
		LayoutInflater mInflater;
		ArrayList<SettingsItems> menuDataList;

		SettingListAdapter(ArrayList<SettingsItems> dataListMap) {
			mInflater = LayoutUtil.getLayoutInflater(getActivity());
			menuDataList = dataListMap;
		}

		@Override
		public int getGroupCount() {
			return menuDataList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return menuDataList.get(groupPosition).subItems.size();
		}

		@Override
		public SettingsItems getGroup(int groupPosition) {
			return menuDataList.get(groupPosition);
		}

		@Override
		public String getChild(int groupPosition, int childPosition) {
			return getGroup(groupPosition).subItems.get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * Reuses recycled rows through the holder kept in the row's tag. For the Lock Screen group
		 * the saved duration is appended to the title, e.g. "Lock Screen Duration (5 Minutes)" for
		 * 300 seconds.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			SettingListGroupRowHolder mainHolder;
			if (convertView == null) {
				mainHolder = new SettingListGroupRowHolder();
				convertView = mInflater.inflate(R.layout.setting_list_group_item, null, false);

				mainHolder.icon = (ImageView) convertView.findViewById(R.id.settingListGroupIcon);
				mainHolder.group_title = (TextView) convertView.findViewById(R.id.settingListGroupTitle);
				convertView.setTag(mainHolder);
			} else {
				mainHolder = (SettingListGroupRowHolder) convertView.getTag();
			}
			String dynamicTitle = getGroup(groupPosition).title;
			if (dynamicTitle.equalsIgnoreCase(LOCK_SCREEN)) {
				String duration = getMints(DocToMeApplication.prefs.getLastSavedTime());
				dynamicTitle = dynamicTitle + " (" + duration + ")";
			}
			mainHolder.group_title.setText(dynamicTitle);
			mainHolder.icon.setBackgroundResource(getGroup(groupPosition).iconRes);
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			String subItemText = getChild(groupPosition, childPosition);
			SettingListChildRowHolder mainHolder;

			if (convertView == null) {
				mainHolder = new SettingListChildRowHolder();
				convertView = mInflater.inflate(R.layout.setting_list_child_item, null, false);

				mainHolder.child_title = (TextView) convertView.findViewById(R.id.settingListChildTitle);
				convertView.setTag(mainHolder);
			} else {
				mainHolder = (SettingListChildRowHolder) convertView.getTag();
			}
			mainHolder.child_title.setText(subItemText);


			return convertView;
		}

	}

	/**
	 * One group row: its title, the labels of its child rows and its icon drawable id.
	 */
	private class SettingsItems {
		String title;
		ArrayList<String> subItems;
		int iconRes;

		SettingsItems() {
		}

		SettingsItems(String title, ArrayList<String> subItems, int iconRes) {
			this.title = title;
			this.subItems = subItems;
			this.iconRes = iconRes;
		}
	}

	private class SettingListChildRowHolder {
		TextView child_title;
	}

	private class SettingListGroupRowHolder {
		TextView group_title;
		ImageView icon;
	}
}
