/*
 * Lets the user pick patients from a care-team list and either hand them off or mark them as
 * covering. On view creation the fragment builds its views, loads the role list (reused from the
 * NewUserRole singleton when already valid), wires the provider search, then requests the patient
 * list with an empty role and provider. Choosing a role changes the provider search URL, and
 * choosing a provider reloads the patients for that role and provider. Service replies arrive
 * through the methods named in each CallBack. Patient data and the chosen patients live in the
 * CareTeamPatientModel singleton, which is filled before moving to HandoffCoveringFragment.
 */
package fragments.HandOff;

import activities.BaseActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;
import com.makeramen.roundedimageview.RoundedImageView;

import fragments.BaseFragment;

import interfaces.DialogOptionCallBack;

import java.util.ArrayList;
import java.util.HashMap;

import models.CareTeamPatientModel;
import models.GeneralModel;
import models.NewUserRole;

import org.json.JSONArray;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.BaseService;
import services.CallBack;
import services.PatientService;

import util.utilities.AppData;
import util.utilities.DialogUtil;
import util.utilities.GsonUtil;
import util.utilities.Logger;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.refreshUtil.OnRefreshListener;
import util.utilities.refreshUtil.RefreshLayoutUtil;

/**
 * The role field's tag holds the chosen role id or NONE, and doctorId holds the chosen provider.
 * Both are read again when the list is refreshed or a provider is picked.
 */
public class HandOffFragment extends BaseFragment implements View.OnClickListener {
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private AutoCompleteTextView autoTvProviders, careTeamRoleAutoComp;
	private AutoCompleteAdapterUtil autoTvProvidersAdapter;
	private TextView tvSearchedProvider, tvProviderSpeciality, tvListHeading;
	private LinearLayout llProviderPanel;
	private RoundedImageView imgSearchedProvider;
	private ImageView imgRemoveProvider;
	private ListView lvPatient;
	private PatientService mPatientService;
	private PatientListAdapter mPatientListAdapter;
	/**
	 * Id of the provider chosen in the search box. It is empty until one is picked and is cleared
	 * again by resetAutoCompleteView.
	 */
	private String doctorId = "";
	private String PATIENT_MSG = "Please Select any patient and try again.";


	public static HandOffFragment newInstance() {
		return new HandOffFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here so the service exists before onViewCreated starts the first request.
		mPatientService = new PatientService(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_hand_off, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initViews reads views through mAQuery, so it must be built first. manageProviderAutoTv
		// creates autoTvProvidersAdapter, which the role selection handler later updates.
		mAQuery = new AQuery(getActivity(), view);
		initViews(view);
		manageCareTeamSpinner();
		manageProviderAutoTv();
		getProviderPatient("", "", true);
		manageRefreshing();
	}

	private void manageRefreshing() {
		RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull-to-refresh reloads the list with the current role tag and the chosen
				// provider, without a progress dialog.
				String roleId = careTeamRoleAutoComp.getTag().toString();
				getProviderPatient(roleId, doctorId, false);
			}
		});
		// Links the list's scrolling to the refresh layout.
		RefreshLayoutUtil.setRefreshScrollListener(lvPatient, mSwipeRefreshLayout);
	}

	@Override
	public void onClick(View view) {
		// btnCancel is labelled "Handoff" and btnSave is labelled "Covering" in initViews, so the
		// ids do not match the visible text.
		switch (view.getId()){
			case R.id.btnCancel:
				// Nothing happens unless at least one patient is checked.
				if (mPatientListAdapter == null || mPatientListAdapter.getSelectionList().isEmpty()) {
					ToastUtil.getInstance().showToastMsg(getActivity(), PATIENT_MSG);
					return;
				}
				// Option 0 opens HandoffCoveringFragment in handoff mode. Option 1 hands the
				// checked patients to the signed-in user after a confirmation.
				DialogUtil.showOptionDialog(getActivity(), "Handoff", new String[]{"Handoff", "Handoff to me"}, new DialogOptionCallBack() {
					@Override
					public void passClickedPosition(int position) {
						switch (position) {
							case 0:
								CareTeamPatientModel.getInstance().setSelectedList(mPatientListAdapter.getSelectionList());
								BaseActivity.replaceFragmentByTag(getActivity(), HandoffCoveringFragment.newInstance(true));
								break;
							case 1:
								// Refuses when the list's owner in the response meta is already
								// the signed-in user, compared without regard to case.
								if (CareTeamPatientModel.getInstance().isValidMeta() && TextUtils.isValidValues(CareTeamPatientModel.getInstance().response.meta.userId) &&
										CareTeamPatientModel.getInstance().response.meta.userId.equalsIgnoreCase(AppData.getUserId())) {
									ToastUtil.getInstance().showToastMsg(getActivity(), "You are already attending physician.");
									return;
								}
								if (mPatientListAdapter.getSelectionList().isEmpty()) {
									ToastUtil.getInstance().showToastMsg(getActivity(), PATIENT_MSG);
									return;
								}
								CareTeamPatientModel.getInstance().setSelectedList(mPatientListAdapter.getSelectionList());
								// The confirmation answer goes to confirmationDialogCallback,
								// where position 0 starts handOffToMe.
								DialogUtil.showConformationDialog(getActivity(), "Handoff", "Are you, you want to handed to me selected patient(s)?", confirmationDialogCallback);
								break;
						}
					}});
				break;
			case R.id.btnSave:
				if (mPatientListAdapter == null || mPatientListAdapter.getSelectionList().isEmpty()) {
					ToastUtil.getInstance().showToastMsg(getActivity(), PATIENT_MSG);
					return;
				}
				CareTeamPatientModel.getInstance().setSelectedList(mPatientListAdapter.getSelectionList());
				BaseActivity.replaceFragmentByTag(getActivity(), HandoffCoveringFragment.newInstance(false));
				break;

			case R.id.imgRemoveProvider:
				resetAutoCompleteView();
				break;

		}

	}

	/**
	 * The selection is stored again here so that handOffToMe reads the checks as they are when the
	 * user confirms.
	 */
	DialogOptionCallBack confirmationDialogCallback = new DialogOptionCallBack() {
		@Override
		public void passClickedPosition(int position) {
			if (position == 0){
				CareTeamPatientModel.getInstance().setSelectedList(mPatientListAdapter.getSelectionList());
				handOffToMe();
			}
		}
	};

	/**
	 * Sends the current owner's role and user from the response meta, with empty strings when the
	 * meta is not valid. It also sends the signed-in user as handoff_to, the selected practice,
	 * and the selected pids joined by commas.
	 */
	private void handOffToMe() {
		String roleId = CareTeamPatientModel.getInstance().isValidMeta() ? CareTeamPatientModel.getInstance().response.meta.roleId : "";
		String userId = CareTeamPatientModel.getInstance().isValidMeta() ? CareTeamPatientModel.getInstance().response.meta.userId : "";
		String patientIds = getSelectedPatientsIds();
		String handOffTo = AppData.getUserId();

		HashMap<String, String> fields = new HashMap<>();
		fields.put("role_id", roleId);
		fields.put("user_id", userId);
		fields.put("handoff_to", handOffTo);
		fields.put("patients", patientIds);
		fields.put("practice_id", AppData.getInstance().getSelectedPractice().id);

		mPatientService.handOffPatients(fields, new CallBack(this, "handoffToMeCallback"), true);

	}

	/**
	 * A response code of "0" counts as success. Joining the code with "" lets the check work
	 * whatever type the code holds. On success the reset also reloads the unfiltered list.
	 */
	public void handoffToMeCallback(Object caller, Object result) {
		GeneralModel.getInstance().setList((GeneralModel) result);
		if ((GeneralModel.getInstance().response.code + "").equalsIgnoreCase("0")) {
			resetAutoCompleteView();
		}
	}

	AdapterView.OnItemClickListener patientListItemClickListener = new  AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			mPatientListAdapter.setSelection(position);
		}
	};

	/**
	 * For selected pids 12 and 7 the loop builds "12,7," and the trailing comma is removed, giving
	 * "12,7". With no selection the result is "".
	 */
	private String getSelectedPatientsIds() {
		String patientIds = "";
		for (CareTeamPatientModel.Patient patient:CareTeamPatientModel.getInstance().getSelectedList()){
			patientIds = patientIds + patient.pid + ",";
		}
		if (!patientIds.isEmpty())
			patientIds = patientIds.substring(0, patientIds.length() - 1);

		return patientIds;
	}

	private void getProviderPatient(String roleId, String userId, boolean showProgress) {
		// Removes the old rows so stale patients are not shown or selected while the request runs.
		lvPatient.setAdapter(null);
		mPatientService.getProviderPatient(roleId, userId, new CallBack(this, "providerPatientCallback"), showProgress);
	}

	public void providerPatientCallback(Object caller, Object result) {
		// The singleton keeps the response. The adapter is built on its data list, so later
		// clearing of that list empties the rows.
		CareTeamPatientModel.getInstance().setList((CareTeamPatientModel) result);
		if ((CareTeamPatientModel.getInstance().response.code + "").equalsIgnoreCase("0")) {
			setPatientListAdapter();
		}

		// Stops the refresh indicator whatever the response code.
		RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
	}

	private void setPatientListAdapter() {
		// If the data is not valid, the list is emptied, "No patient found" is shown, and the
		// heading is hidden.
		if (CareTeamPatientModel.getInstance().isDataValid()) {
			Util.setListViewEmptyViewText(mAQuery, "");
			mPatientListAdapter = new PatientListAdapter(CareTeamPatientModel.getInstance().response.data);
			lvPatient.setAdapter(mPatientListAdapter);
			lvPatient.setOnItemClickListener(patientListItemClickListener);
			tvListHeading.setVisibility(View.VISIBLE);
		} else {
			lvPatient.setAdapter(null);
			Util.setListViewEmptyViewText(mAQuery, "No patient found");
			tvListHeading.setVisibility(View.GONE);
		}
	}

	private void initViews(View rootView) {
		mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.handOffSwipeView);
		careTeamRoleAutoComp = AutoCompleteUtil.getFloatingAutoCompleteRowViewTv(rootView, R.id.roleSpinner, "Role", false);
		autoTvProviders = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery, R.id.mtvProviders, "Search provider", false);
		tvSearchedProvider = mAQuery.id(R.id.tvSearchedProviderName).getTextView();
		tvProviderSpeciality = mAQuery.id(R.id.tvSearchedProviderRole).getTextView();
		imgSearchedProvider = (RoundedImageView) mAQuery.id(R.id.imgSearchedProvider).getView();
		llProviderPanel = (LinearLayout) mAQuery.id(R.id.llProviderPanel).getView();
		imgRemoveProvider = mAQuery.id(R.id.imgRemoveProvider).getImageView();
		tvListHeading = mAQuery.id(R.id.tvListHeading).getTextView();

		// The list comes with an empty view, and its text starts blank until a response arrives.
		lvPatient = Util.getListViewWithEmptyView(mAQuery);
		Util.setListViewEmptyViewText(mAQuery, "");

		imgRemoveProvider.setOnClickListener(this);

		// The same click handler serves both buttons and the remove-provider icon, told apart by
		// view id.
		mAQuery.id(R.id.btnCancel).text("Handoff").clicked(this);
		mAQuery.id(R.id.btnSave).text("Covering").clicked(this);
	}

	private void manageCareTeamSpinner() {
		// Reuses the role list already loaded. Otherwise it is fetched and careTeamRollCallback
		// builds the field.
		if (NewUserRole.getInstance().isDataValid()) {
			setSpinnerAdapter();
		} else
			NewUserRole.getInstance().loadUserRoleList(getActivity(), this, "careTeamRollCallback");
	}

	public void careTeamRollCallback(Object caller, Object result) {
		NewUserRole.getInstance().setUserRoleList((NewUserRole) result);
		// The role field is only built when the response code is "0".
		if ((NewUserRole.getInstance().response.code + "").equalsIgnoreCase("0")) {
			setSpinnerAdapter();
		}
	}

	/**
	 * Entry 0 is always "None", followed by the role titles in response order.
	 */
	private void setSpinnerAdapter() {
		ArrayList<String> roleList = new ArrayList<>();
		roleList.add("None");
		final int size = NewUserRole.getInstance().response.data.size();
		for (int i = 0; i < size; i++) {
			roleList.add(NewUserRole.getInstance().response.data.get(i).title);
		}

		AutoCompleteUtil.setWithLocalData(getAct(), careTeamRoleAutoComp, roleList, NONE, selectedValue -> {
			String roleTitle = (String) selectedValue;

			if (null == roleTitle)
				return;
			// A real role stores its id in the tag and points the provider search at that role.
			// "None" resets the tag to NONE.
			if (!roleTitle.equalsIgnoreCase("None")) {
				String roleId = getSelectedRoleId(roleTitle);
				careTeamRoleAutoComp.setTag(roleId);
				String url = String.format(Urls.careTeamByRoleUrl(), AppData.getUserToken(), roleId);
				autoTvProvidersAdapter.updateDynamicUrl(url);
			} else
				careTeamRoleAutoComp.setTag(NONE);

			// When the tag is valid, a cross icon is shown, and tapping it resets the tag to NONE.
			if (isTextValid(careTeamRoleAutoComp.getTag().toString()))
				AutoCompleteUtil.showAutoCompleteCrossImage(mAQuery, R.id.roleSpinner, true, () -> careTeamRoleAutoComp.setTag(NONE));
		});
		// The tag starts as NONE before any selection.
		careTeamRoleAutoComp.setTag(NONE);
	}

	/**
	 * Titles are compared without regard to case and the first match wins, so duplicate titles
	 * resolve to the earliest role. The result is "" when none matches.
	 */
	private String getSelectedRoleId(String roleTitle) {
		for (NewUserRole.CareTeamRole careTeamRole : NewUserRole.getInstance().response.data) {
			if (careTeamRole.title.equalsIgnoreCase(roleTitle)) {
				return careTeamRole.id;
			}
		}
		return "";
	}

	private void manageProviderAutoTv() {
		autoTvProvidersAdapter = new AutoCompleteAdapterUtil();
		// Starts with an empty role id in the URL, and the URL is replaced when a role is picked.
		String url = String.format(Urls.careTeamByRoleUrl(), AppData.getUserToken(), "");
		autoTvProvidersAdapter.setParams(getActivity(), mAQuery, url, R.id.mtvProviders, (result, listener) -> {
			ArrayList<AutoCompleteObject> list;
			// With an empty role tag no suggestions are offered, and the user is told to pick a
			// role first.
			if (careTeamRoleAutoComp.getTag().toString().isEmpty()) {
				list = new ArrayList<AutoCompleteObject>();
				showToast("Select provider role and try again.");
			} else {
				list = getSuggestionList(result);
			}
			listener.setRequiredData(list);
		});

		autoTvProviders.setAdapter(autoTvProvidersAdapter.getAutocompleteAdapter());
		// Picking a provider stores its id, swaps the search box for the provider panel, loads the
		// photo with a default image, reloads the patients for the role and provider, and hides
		// the keyboard.
		AutoCompleteUtil.setItemListener(autoTvProviders, autoObj -> {
			doctorId = autoObj.id;
			setProviderData(autoObj.name, autoObj.speciality);
			toggleAutocompleteView(false);
			BaseService.downloadImageWithVolley(ProviderUtil.getProviderImgUrl(doctorId), imgSearchedProvider, R.drawable.male_contact_picture_circle);
			getProviderPatient(careTeamRoleAutoComp.getTag().toString(), doctorId, true);
			Util.hideKeyboard(autoTvProviders);
		});
	}

	private void setProviderData(String name, String speciality) {
		tvSearchedProvider.setText(name);
		tvProviderSpeciality.setText(speciality);
	}

	/**
	 * true shows the search box and hides the provider panel. false does the opposite.
	 */
	private void toggleAutocompleteView(boolean flagRemove) {
		if (flagRemove) {
			llProviderPanel.setVisibility(View.GONE);
			mAQuery.id(R.id.mtvProviders).visible();
			AutoCompleteUtil.showAutoCompleteImage(mAQuery, R.id.mtvProviders);
		} else {
			llProviderPanel.setVisibility(View.VISIBLE);
			mAQuery.id(R.id.mtvProviders).gone();
			AutoCompleteUtil.hideAutoCompleteImage(mAQuery, R.id.mtvProviders);
		}
	}

	/**
	 * Entries whose user_id is invalid or equals the signed-in user are skipped. Any parse failure
	 * is logged and the entries collected so far are returned.
	 */
	private ArrayList<AutoCompleteObject> getSuggestionList(String result) {
		ArrayList<AutoCompleteObject> suggestionList = new ArrayList<>();
		try {
			JSONArray jsonArray = GsonUtil.getData(result);
			JSONObject jsonObject;
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject = jsonArray.getJSONObject(i);
				String userId = jsonObject.getString("user_id") + "";

				if (TextUtils.isValidValues(userId) && !userId.equalsIgnoreCase(AppData.getUserId()))
					suggestionList.add(AutoCompleteObject.getAutoObj(userId, jsonObject.getString(AutoCompleteUtil.NAME), jsonObject.getString(AutoCompleteUtil.SPECIALITY)));
			}

		} catch (Exception ex) {
			Logger.logException(ex);
		}

		return suggestionList;
	}

	@Override
	public void showHideKeyboard(boolean isShow) {
		if (isShow) {
			mAQuery.id(R.id.buttonLayout).gone();
		} else {
			mAQuery.id(R.id.buttonLayout).visible();
		}
	}

	/**
	 * Clears the provider and sets the role back to NONE. It empties the singleton's list in
	 * place, so the adapter that shares it shows no rows, then requests the unfiltered list.
	 */
	private void resetAutoCompleteView() {
		autoTvProviders.setText("");
		doctorId = "";
		toggleAutocompleteView(true);
		CareTeamPatientModel.getInstance().response.data.clear();
		if (mPatientListAdapter != null)
			mPatientListAdapter.notifyDataSetChanged();

		tvListHeading.setVisibility(View.GONE);
		careTeamRoleAutoComp.setText(NONE);
		careTeamRoleAutoComp.setTag(NONE);
		autoTvProviders.requestFocus();
		getProviderPatient("", "", true);
	}

	@Override
	public void onDestroyView() {
		if (mSwipeRefreshLayout != null)
			mSwipeRefreshLayout.clearAnimation();
		// A failure while clearing the role listener is ignored so view teardown still completes.
		try {
			careTeamRoleAutoComp = clearAutoListener(careTeamRoleAutoComp);
		} catch (Exception ex) {

		}
		super.onDestroyView();
	}

	/**
	 * Wraps the singleton's patient list directly. Each check is kept on the Patient's selected
	 * flag, so it survives row recycling and drives getSelectionList.
	 */
	private class PatientListAdapter extends BaseAdapter {
		private ArrayList<CareTeamPatientModel.Patient> dataList;
		private LayoutInflater mInflater;

		PatientListAdapter(ArrayList<CareTeamPatientModel.Patient> dataList) {
			this.dataList = dataList;
			mInflater = LayoutInflater.from(getActivity());
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public CareTeamPatientModel.Patient getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id, because the list has no stable ids.
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			final ListRowViewHolder viewHolder;
			// A new row caches its views in a holder on the tag, and a recycled row reuses them.
			if (view == null) {
				viewHolder = new ListRowViewHolder();
				view = mInflater.inflate(R.layout.careteam_patient_list_item, null, false);
				viewHolder.chkBoxItem = (CheckBox) view.findViewById(R.id.chkBoxPatient);
				viewHolder.nameTv = (TextView) view.findViewById(R.id.tvPatientName);
				viewHolder.infoTv = (TextView) view.findViewById(R.id.tvPatientInfo);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ListRowViewHolder) view.getTag();
			}

			CareTeamPatientModel.Patient item = getItem(position);
			String patientName = TextUtils.getFormatText(item.firstName) + " " + TextUtils.getFormatText(item.lastName);
			String prefixText = TextUtils.getFormatText(item.prefix);
			// A non-empty prefix goes before the name, separated by Util.SPACE.
			if (!prefixText.isEmpty())
				patientName = prefixText + Util.SPACE + patientName;
			viewHolder.nameTv.setText(patientName);

			String genderText = TextUtils.getFormatText(item.gender);
			String infoText = "";
			// With a gender the line reads "gender, age", otherwise it shows the age alone.
			if (!genderText.isEmpty())
				infoText = item.gender + ", " + item.age;
			else
				infoText = item.age;

			viewHolder.infoTv.setText(infoText);
			viewHolder.chkBoxItem.setChecked(item.selected);
			// The listener is set on every bind so a recycled checkbox toggles the position it now
			// shows.
			viewHolder.chkBoxItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setSelection(position);
				}
			});

			return view;
		}

		/**
		 * Flips the flag and redraws. A second tap on the same row undoes the first.
		 */
		public void setSelection(int position) {
			dataList.get(position).selected = !dataList.get(position).selected;
			notifyDataSetChanged();
		}

		/**
		 * Builds a new list of the checked patients in display order. It is empty when none are
		 * checked.
		 */
		ArrayList<CareTeamPatientModel.Patient> getSelectionList() {
			ArrayList<CareTeamPatientModel.Patient> selectionList = new ArrayList<>();
			for (CareTeamPatientModel.Patient patient : dataList) {
				if (patient.selected)
					selectionList.add(patient);
			}

			return selectionList;
		}
	}

	private class ListRowViewHolder {
		CheckBox chkBoxItem;
		TextView nameTv;
		TextView infoTv;
	}
}
