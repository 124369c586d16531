/*
 * Shows the signed-in user's patients in a list that reads from the shared MyCareTeam singleton,
 * and lets the user take over a patient's care team by ticking that row's checkbox. onCreateView
 * binds the list and always calls loadMyPatientList. The result arrives in careTeamCallBack, which
 * stores it in the singleton and sets a fresh adapter. Ticking a row opens a confirmation dialog;
 * Yes sends makePrimaryCareTeam, and careTeamStatusChangeCallBack reloads the list and shows the
 * server message. careTeamChangeCallback chains a user-role reload into roleListCallBack, which
 * reloads patients only when both responses carry code 0.
 */
package fragments.Patients;

import activities.BaseActivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.CareTeam.CareTeamUtil;

import java.util.ArrayList;

import models.CareTeamModel;
import models.GeneralModel;
import models.MyCareTeam;
import models.Patient;
import models.UserRole;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.CareTeamService;

import util.utilities.AppData;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;

public class MyPatientFragment extends BaseFragment {

	/**
	 * Patient of the row whose checkbox last changed, read from the checkbox tag and overwritten
	 * on every toggle.
	 */
	private Patient mPatientData;
	/**
	 * Role that checkMyRole found for that last toggled patient: "Doctor", "Nurse" or empty.
	 */
	private String myRole;
	private CareTeamService mCareTeamService;
	private final int singleChoiceButton = -1;
	private final Fragment refFragment = this;

	public static MyPatientFragment newInstance() {
		return new MyPatientFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Made once per fragment instance and reused by the confirm dialog's Yes handler to send
		// the care-team change.
		mCareTeamService = new CareTeamService(getActivity());

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Removes items already in the menu, so only the entries from my_patient_menu show on this
		// screen.
		menu.clear();
		inflater.inflate(R.menu.my_patient_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_add_patient:
			BaseActivity.replaceFragmentByTag(getActivity(),
					AddPatientFragment.newInstance());
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Bound in onCreateView; the casts of its adapter further down assume it holds a
	 * CareTeamListAdapter.
	 */
	private ListView mTeamListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_careteam,
				container, false);
		mAQuery = new AQuery(getActivity(), view);
		mTeamListView = Util.getListViewWithEmptyView(mAQuery);
		boolean needProgress = false;
		// Empty while loading, so "No record found" does not appear before the first response;
		// careTeamCallBack sets that text afterwards.
		Util.setListViewEmptyViewText(mAQuery, "");
		setListWithAdapter();
		// With cached rows the list shows at once and refreshes quietly; with none, the reload
		// shows progress. The reload runs in both cases.
		if (MyCareTeam.getInstance().response.data != null
				&& !MyCareTeam.getInstance().response.data.isEmpty()) {
			((CareTeamListAdapter) mTeamListView.getAdapter())
					.notifyDataSetChanged();
		} else {
			needProgress = true;
		}
		loadMyPatientList(needProgress);
		return view;

	}

	private void loadMyPatientList(boolean needProgress) {
		// CallBack names the handler as a string, so careTeamCallBack must keep that exact name
		// and public signature.
		PatientUtil.getInstance().loadRequiredPatients(getActivity(), null,
				needProgress,
				new CallBack(MyPatientFragment.this, "careTeamCallBack"));

	}

	public void careTeamCallBack(Object caller, Object object) {
		// The adapter reads this singleton on every getCount and getView, so replacing its list
		// and setting a new adapter redraws all rows.
		MyCareTeam.getInstance().setCareTeamList((MyCareTeam) object);
		Logger.log("careTeamCallBack: "
				+ MyCareTeam.getInstance().response.toString());
		setListWithAdapter();
		Util.setListViewEmptyViewText(mAQuery, "No record found");
	}

	public void careTeamChangeCallback(Object caller, Object object) {
		CareTeamModel.getInstance().setList((CareTeamModel) object);
		// The code is turned into text before the comparison, so a numeric 0 and a string "0" both
		// count as success.
		if (("" + CareTeamModel.getInstance().response.code)
				.equalsIgnoreCase("0")) {
			getUserRole();
		} else {
			// On failure the message is shown and the rows are redrawn from the model, which
			// resets any checkbox the user toggled.
			ToastUtil.getInstance().showToastMsg(getActivity(),
					CareTeamModel.getInstance().response.message);
			((CareTeamListAdapter) mTeamListView.getAdapter())
					.notifyDataSetChanged();
		}
	}

	private void getUserRole() {
		UserRole.getInstance().loadUserRoleList(getActivity(), this,
				"roleListCallBack");

	}

	public void roleListCallBack(Object caller, Object object) {
		UserRole.getInstance().setUserRoleList((UserRole) object);
		if (("" + UserRole.getInstance().response.code).equalsIgnoreCase("0")) {
			// Quiet reload with no progress indicator; any other code leaves the list as it is.
			loadMyPatientList(false);
		}
	}

	private void setListWithAdapter() {
		// An adapter is set only when isValidData passes; otherwise any earlier adapter stays in
		// place.
		if (MyCareTeam.getInstance().isValidData()) {
			mTeamListView.setAdapter(new CareTeamListAdapter(getActivity()));
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		setActionBarTitle("My Patient", null, true);
	}

	/**
	 * Caches each row's views through setTag, so findViewById runs only when a row is first
	 * inflated.
	 */
	private static class CareTeamRowHolder {
		ImageView icon;
		TextView title;
		TextView role;
		TextView doctor;
		TextView nurse;
		CheckBox checkBox;
	}

	/**
	 * Holds no data of its own: each call reads the current MyCareTeam list, so
	 * notifyDataSetChanged after the singleton changes is enough to redraw.
	 */
	private class CareTeamListAdapter extends BaseAdapter {
		Context context;
		LayoutInflater mInflater;

		public CareTeamListAdapter(Context context) {
			this.context = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return MyCareTeam.getInstance().response.data.size();
		}

		@Override
		public Patient getItem(int arg0) {
			return MyCareTeam.getInstance().response.data.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// The position doubles as the id, so ids do not stay stable across reloads.
			return arg0;
		}

		@Override
		public View getView(final int arg0, View convertView, ViewGroup arg2) {
			CharSequence builder;
			CareTeamRowHolder holder;
			if (convertView == null) {
				holder = new CareTeamRowHolder();
				convertView = mInflater.inflate(R.layout.my_careteamlist_item,
						null);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.myTeamImageView);
				holder.title = (TextView) convertView
						.findViewById(R.id.myTeamNameTextView);
				holder.role = (TextView) convertView
						.findViewById(R.id.myTeamAgeTextView);
				holder.doctor = (TextView) convertView
						.findViewById(R.id.myTeamDoctorTextView);
				holder.nurse = (TextView) convertView
						.findViewById(R.id.myTeamNurseTextView);

				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.myTeamListCheckBox);
				convertView.setTag(holder);
			} else {
				holder = (CareTeamRowHolder) convertView.getTag();
			}
			Patient teamData = getItem(arg0);
			holder.title.setText(teamData.getPatientName());
			// Gender, then the age followed by " Year"; for example, age 45 ends the text with ",
			// 45 Year".
			holder.role.setText(TextUtils.makeFirstLetterCapital(teamData.gender)
					+ ", " + teamData.age + " Year");

			String userName = "";
			// A patient with no provider gets an empty doctor name instead of failing.
			if (teamData.provider != null) {
				userName = teamData.provider.userName;
			}
			String doctorName = TextUtils.makeFirstLetterCapital(userName);
			builder = TextUtils.getDifferentFontText("Doctor: ", doctorName);
			holder.doctor.setText(builder);

			String nurseName = "";

			if (ListUtil.isValidArrayList(teamData.primaryNurseList)) {
				// Each name gets a trailing ", ", so amy and bob build "amy, bob, " before
				// removeCommaFromEnd trims the end.
				for (Patient.AttendingNurseDoctor data : teamData.primaryNurseList) {
					nurseName = nurseName + data.userName + ", ";
				}
				nurseName = TextUtils.removeCommaFromEnd(nurseName);
			}

			nurseName = TextUtils.makeFirstLetterCapital(nurseName);
			builder = TextUtils.getDifferentFontText("Nurse: ", nurseName);
			holder.nurse.setText(builder);
			// The Patient rides on the checkbox tag so the shared listener knows which row
			// changed.
			holder.checkBox.setTag(teamData);
			// detach the listener so restoring the recycled row's state does not trigger it
			holder.checkBox.setOnCheckedChangeListener(null);
			// Checked only when primary_flag is 1; any other value shows the box unchecked.
			holder.checkBox.setChecked(teamData.primary_flag == 1 ? true
					: false);
			holder.checkBox
					.setOnCheckedChangeListener(mPatientStatusCheckedChangeListener);
			return convertView;
		}

	}
	/**
	 * Set from the requested checkbox state each time the dialog opens: 1 when checked, 0
	 * otherwise.
	 */
	private int defaultStatus = 0;

	private void showConfirmDialog(String title, String message,
			final CompoundButton buttonView, final boolean isChecked,
			final Patient patientData, final String myRole) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		// The dialog cannot be cancelled, so the user has to press Yes or No and one of the
		// handlers below runs.
		alertDialog.setCancelable(false);
		if (isChecked) {
			defaultStatus = 1;
		} else {
			defaultStatus = 0;
		}

		alertDialog.setNegativeButton("No",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						// Redrawing from the unchanged model returns the checkbox to its
						// primary_flag state.
						dialog.cancel();
						dialog.dismiss();
						((CareTeamListAdapter) mTeamListView.getAdapter())
								.notifyDataSetChanged();
					}
				});

		alertDialog.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {

						// Sends the patient id together with the current user's id; the box stays
						// ticked until careTeamStatusChangeCallBack reloads the list.
						mCareTeamService.makePrimaryCareTeam(
								patientData.pid,
								AppData.getUserId(),
								new CallBack(MyPatientFragment.this,
										"careTeamStatusChangeCallBack"), true);

					}
				});
		DialogUtil.show(alertDialog.create(), getActivity());

	}

	/**
	 * One listener shared by all rows; it finds the patient through the checkbox tag.
	 */
	private final CompoundButton.OnCheckedChangeListener mPatientStatusCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			mPatientData = (Patient) buttonView.getTag();
			// Turns the provider id into an int. No provider, or an id that prints as "null" or
			// empty, gives -1; otherwise the id is parsed, so 27 gives 27.
			String doctorId = mPatientData.provider != null ? "" + mPatientData.provider.id
					: "";
			int docId = (doctorId.equalsIgnoreCase("null") || doctorId
					.equalsIgnoreCase("")) ? -1 : Integer.valueOf(
					mPatientData.provider.id).intValue();
			myRole = checkMyRole(docId, mPatientData.primaryNurseList);
			// Only ticking is allowed here; unticking shows a message and ticks the box again.
			if (isChecked) {
				showConfirmDialog("CareTeam",
						"Do you want to change the CareTeam of this patient?",
						buttonView, isChecked, mPatientData, myRole);
			} else {
				ToastUtil
						.getInstance()
						.showToastMsg(
								getActivity(),
								"You cannot perform this action. Please go to patient's care team to do this.");
				buttonView.setChecked(true);
			}
		}
	};

	public void careTeamStatusChangeCallBack(Object caller, Object object) {
		GeneralModel.getInstance().setList((GeneralModel) object);
		// The list reloads whatever the result, and shows the progress indicator only when the
		// code is 0.
		loadMyPatientList(("" + GeneralModel.getInstance().response.code)
				.equals("0"));

		if (GeneralModel.getInstance().response.message != null) {
			String message = "" + GeneralModel.getInstance().response.message;
			ToastUtil.getInstance().showToastMsg(getActivity(), message);
		}
		Logger.log("careTeamCallBack: "
				+ GeneralModel.getInstance().response.toString());
	}

	private String checkMyRole(int docId, ArrayList<Patient.AttendingNurseDoctor> primaryNurseList) {
		// The stored user id is converted to an int and compared with the doctor id. A docId of -1
		// matches only a user id that converts to -1.
		int myId = Util.getIntegerValue(AppData.getUserId());
		if (myId == docId) {
			return "Doctor";
		} else {
			// The nurse check receives the user id back as a decimal string.
			if (CareTeamUtil.isAttendingNurse(primaryNurseList, ""+myId)) {
				return "Nurse";
			}
		}
		return "";
	}

	/**
	 * Copies each entry's userName, in order, into an array of the same size; an empty list gives
	 * an empty array.
	 */
	private String[] roleList(ArrayList<CareTeamModel.CareTeam> roleList) {
		String[] params = new String[roleList.size()];
		for (int i = 0, count = roleList.size(); i < count; i++) {
			params[i] = roleList.get(i).userName;
		}
		return params;
	}
}
