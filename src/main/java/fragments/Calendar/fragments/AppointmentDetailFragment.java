/*
 * Shows the details of one appointment, fetched by event id, and lets the user change its status,
 * cancel it, edit or reschedule it, link a visit request to a patient, and start a conference
 * call. onCreate reads the provider and event id from the arguments, and onViewCreated binds the
 * views and calls loadAppointmentById. Each successful load, including pull-to-refresh, stores the
 * appointment and runs populateAppointmentData. That method fills the labels, rebuilds the patient
 * rows and the guest list, and collects the call participants in mCallOpponentIds. Status changes
 * go through a confirmation dialog, then AppointmentService, then updateAppointmentStatusCallBack.
 * A call goes from a confirmation dialog to an existing or new group chat, then
 * addDialogAppointmentCallBack and startCallOrOpenChat, and ends in onCallStartedSuccess.
 */
package fragments.Calendar.fragments;

import activities.BaseActivity;
import activities.DocToMeApplication;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;
import com.makeramen.roundedimageview.RoundedImageView;

import communication.ComManager;
import communication.OnChatDialogListener;
import communication.models.ChatDialog;
import communication.uiinterface.UIStartCallListener;
import communication.uiinterface.UiGroupChatCreatedCallBack;
import communication.util.IMUtil;

import fragments.ACL.GlobalACLModel;
import fragments.BaseFragment;
import fragments.Calendar.AppointmentUtil;
import fragments.Calendar.models.AppointSettingModel;
import fragments.Calendar.models.Appointment;
import fragments.Calendar.models.AppointmentDetailModel;
import fragments.Calendar.models.AppointmentLinkModel;
import fragments.PatientEnrollment.utils.PatientEnrollmentUtil;
import fragments.PatientSelection.PatientSelectionNewFragment;

import java.util.ArrayList;
import java.util.List;

import models.GeneralModel;
import models.Patient;
import models.Provider;

import org.evsarix.carecinch.R;

import services.AppointmentService;
import services.BaseService;
import services.CallBack;

import util.utilities.CCMUtils;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.LockScreen;
import util.utilities.Logger;
import util.utilities.PatientUtil;
import util.utilities.PermissionUtil;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.progressDialog.ServiceProgressDialog;
import util.utilities.refreshUtil.RefreshLayoutUtil;

public class AppointmentDetailFragment extends BaseFragment implements UiGroupChatCreatedCallBack, UIStartCallListener {

	/**
	 * Argument keys that newInstance writes and onCreate reads back.
	 */
	private static final String EVENT_KEY = "eventKey";
	private static final String KEY_PROVIDER = "keyProvider";
	/**
	 * Prefix and suffix that getStatus joins around the status word.
	 */
	private static final String STATUS = "Status: ";
	private static final String RECURRING = " (Recurring)";

	public static final String TAG = "AppointmentDetailFragment";
	/**
	 * Progress text shown by startCallOrOpenChat when it has no chat dialog to start a call on.
	 */
	private static final String PROBLEM_CALLING_SERVICE = "There is some problem with calling service!";
	private final String UPDATE_APPOINTMENT = "Update Appointment";
	/**
	 * invokeRespectiveView compares the chosen option against this text and
	 * RESCHEDULE_THIS_APPOINTMENT, ignoring case, to decide whether only the current occurrence is
	 * affected.
	 */
	private final String UPDATE_THIS_APPOINTMENT = "Update This Appointment Only";
	private final String UPDATE_FUTURE_APPOINTMENTS = "Update This & Future Appointments";
	private final String RESCHEDULE_THIS_APPOINTMENT = "Reschedule This Appointment Only";
	private final String RESCHEDULE_FUTURE_APPOINTMENTS = "Reschedule This & Future Appointments";

	private TextView tvAppointmentTitle,visitTypeTv,tvStartTime, tvLocation,
			tvProvider, tvAppointmentStatus,tvGuestsHeader,tvCancelStatus,tvRescheduleAppt, mAppointTypeTV;
	private TextView tvUpdateAppt;
	/**
	 * mSelectedEventId comes from the arguments and drives loading; eventId is copied from the
	 * loaded appointment's id and is the id sent with status updates, so it stays empty until a
	 * load succeeds.
	 */
	private String mSelectedEventId = "", eventId = "";
	private LinearLayout rlExternalUserLayout,llPatientPanel;
	private RelativeLayout rlParentView;
	private ListView mGuestListView;
	private Button mPatientCallBtn;
	/**
	 * Call participant ids, cleared and rebuilt on every populate; addOpponentId keeps it free of
	 * zero, duplicates and the signed-in user's own id.
	 */
	private ArrayList<Integer> mCallOpponentIds = new ArrayList<>();
	/**
	 * mIsPatientCall and mIsGuestCall are only ever switched from false to true by addOpponentId,
	 * so once set they stay set for the life of the fragment.
	 */
	private boolean mIsChat, mIsGuestCall, mIsPatientCall;
	private RoundedImageView mCallerImageView;
	private Provider mSelectedProvider;
	private ChatDialog mChatDialog;
	private String mGroupChatTitle;
	private AppointmentService appointmentService;
	private ImageView mCommentsImgV;
	private Appointment mSelectedAppointment;
	private AppointmentDetailModel.InitiatedBy mInitiatedBy;
	/**
	 * First patient of the first load; later loads keep it because it is only assigned while null.
	 * Its pid is required to start a conference call.
	 */
	private Patient patient = null;
	/**
	 * Copied onto the call group in startCallOrOpenChat just before the call starts.
	 */
	private boolean mIsBillableCall = false;
	private MenuItem editMenuItem;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private TextView mCreateEncTV,mTvUpdatePatReg;
	/**
	 * Patients whose patientjid is a positive integer, handed to ComManager before a conference
	 * call.
	 */
	private ArrayList<Patient> mCallingPatients = new ArrayList<>();
	private  String COMPLETED = "Completed", EDIT_PERMISSION_ALERT = "You don't have rights to edit this appointment.";
	private  String NO_SHOW = "No Show", CHECK_IN = "Check In", CONFIRMED = "Confirmed";
	/**
	 * Status last loaded or confirmed by the user; the status dialog ignores a pick equal to it,
	 * and it is applied to the appointment only when the server replies with code "0".
	 */
	private String mSelectedStatus = "";
	private View.OnClickListener mCallClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mCallOpponentIds.size() == 1) {
				int opponentId = mCallOpponentIds.get(0);
				String userName = ComManager.getInstance(getAct()).getUserName(opponentId);
				DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, "Are you sure you want to call " + userName + "?", which -> {
					if (which == 0) {
						mIsChat = false;
						ServiceProgressDialog.showDialog(getAct());
					}
				});
			} else if (mCallOpponentIds.size() > 1) {
				mIsChat = false;
				ServiceProgressDialog.showDialog(getAct());
				ComManager.getInstance(getAct()).createGroupChat(mGroupChatTitle, mCallOpponentIds,
						AppointmentDetailFragment.this, mIsPatientCall, mIsGuestCall);
			}
		}
	};

	/**
	 * Provider goes in as a Serializable argument and the event id as a string, so both can be
	 * restored by onCreate.
	 */
	public static AppointmentDetailFragment newInstance(Provider provider, String eventId) {
		AppointmentDetailFragment fragment = new AppointmentDetailFragment();
		Bundle args = new Bundle();
		args.putString(EVENT_KEY, eventId);
		args.putSerializable(KEY_PROVIDER,  provider);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before the arguments are read; this single instance sends every status update.
		appointmentService = new AppointmentService(getAct());
		// With invalid arguments mSelectedEventId stays empty, and loadAppointmentById then
		// returns at once, leaving the screen unfilled.
		if (isValidArgs()) {
			mSelectedProvider = (Provider) getSerialize(KEY_PROVIDER);
			mSelectedEventId = getArgStr(EVENT_KEY);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_appointment_detail, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Every view lookup in initializeUIControls goes through mAQuery, so it must be built
		// first.
		mAQuery = new AQuery(getAct(), view);
		initializeUIControls();
		loadAppointmentById();
		// Pull-to-refresh repeats the same load for the same event id.
		RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> {
            loadAppointmentById();
        });
	}

	private void loadAppointmentById() {
		// Nothing is requested without an event id or a host activity.
		if (!TextUtils.isValidValues(mSelectedEventId) || getAct() == null) {
			return;
		}
		AppointmentUtil.getInstance().getAppointmentDetailsAPI(getAct(), mSelectedEventId, false, response -> {
			// The lambda's response argument is not read; the loaded appointment is taken from the
			// shared AppointmentDetailModel instance.
			mSelectedAppointment = AppointmentDetailModel.getInstance().response.data;
			populateAppointmentData(AppointmentDetailModel.getInstance().response.data);
            RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
		});
	}

	private void initializeUIControls() {
		mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery,  R.id.appointmentDetailSwipeView);
		tvAppointmentTitle = getTV(mAQuery,  R.id.appointmentReason);
		visitTypeTv = getTV(mAQuery, R.id.appointmentVisitType);
		tvStartTime = getTV(mAQuery,  R.id.appointmentSTimeTitle);
		tvLocation = getTV(mAQuery,  R.id.appointmentLocation);
		tvProvider = getTV(mAQuery,  R.id.appointmentProvider);
		tvAppointmentStatus = getTV(mAQuery, R.id.appointmentStatusTV);
		mCommentsImgV = getImgView(mAQuery,  R.id.commentsImgView);
		// Cancel and Update labels get two spaces on each side from getSpacedString, e.g. "
		// Cancel  ".
		tvCancelStatus = mAQuery.id(R.id.tvStatusCancel).text(getSpacedString(R.string.btn_cancel)).getTextView();
		tvRescheduleAppt = getTV(mAQuery,  R.id.tvReschedule);
		mAppointTypeTV = getTV(mAQuery,  R.id.appointment_type);
		tvUpdateAppt = mAQuery.id(R.id.tvUpdate).text(getSpacedString(R.string.update)).getTextView();

		rlExternalUserLayout = getLinearLayout(R.id.rlGuestLayout, mAQuery);
		mPatientCallBtn = getBtn(mAQuery,  R.id.btnCallGroup);

		// The caller image gets a left and right margin of 11 percent of the screen width.
		float padding_11_percent = mViewScaler.getDpFromPercentageOfWidth(11);
		mCallerImageView = (RoundedImageView) mAQuery.id( R.id.appointmentLogoImageView).getImageView();
        rlParentView = (RelativeLayout) mAQuery.id( R.id.rlParentView).getView();
		AQuery aq = (AQuery) mAQuery.id(mCallerImageView);
		aq.margin(padding_11_percent, 0, padding_11_percent, 0);

		llPatientPanel = getLinearLayout(R.id.llPatientsView,mAQuery);

		// The guest list starts hidden and is shown only by populateGuestData once guests exist.
		mGuestListView = Util.getListViewWithEmptyView(mAQuery);
		goneViews(mGuestListView);
		Util.setListViewEmptyViewText(mAQuery, NONE);
		tvGuestsHeader = getTV(mAQuery, R.id.guestsTitleTv);

		mCreateEncTV = getTV(mAQuery, R.id.create_enc_textView);
		mCreateEncTV.setOnClickListener(view -> {
			// After the encounter flow finishes, its callback reloads the appointment so the
			// encounter and bill label reflects the new state.
			AppointmentUtil.getInstance().directForEncounter(getAct(),"directionFromAppointment",mSelectedAppointment,null,()-> loadAppointmentById());
		});

		 mTvUpdatePatReg = getTV(mAQuery, R.id.tv_update_pat_reg);
		mTvUpdatePatReg.setOnClickListener(view -> {

			// Ignored until an appointment has loaded.
			if(mSelectedAppointment == null){
				return;
			}
			// Gives the patient the appointment's location when the patient has no default
			// location, before the enrollment options open; this changes the shared patient object
			// itself.
			if (!TextUtils.isValidValues(patient.defaultLocation, patient.defaultLocationName)) {
				patient.defaultLocation = mSelectedAppointment.locationId;
				patient.locationName = mSelectedAppointment.locationName;
			}
			PatientEnrollmentUtil.getInstance().showPatientEnrollmentOptionsDialog(this, false, patient);
		});

		tvCancelStatus.setOnClickListener(view ->{	
			// validateLinkedOption returns true and shows a message when the appointment is tied
			// to a bill or encounter, which blocks cancelling.
			if(validateLinkedOption("Cancel")){
				return;
			}
			updatedAppointmentStatus(AppointmentUtil.CANCELLED, true);
		});

		tvUpdateAppt.setOnClickListener(view ->{
			// The options come from the settings model; an index of -1 means the dialog closed
			// without a choice.
			List<String> statuses = AppointSettingModel.getInstance().getRequiredStatuses();
			String items[] = statuses.toArray(new String[statuses.size()]);
			DialogUtil.showOptionDialog(getAct(), UPDATE_APPOINTMENT, items, selectedIndex -> {
				if(selectedIndex == -1){
					return;
				}
				final String status = items[selectedIndex];
				if(status == null){
					return;
				}
				// Picking the status already shown sends nothing.
				if(isEqualStr(status, mSelectedStatus)){
					return;
				}
				// A status listed in mEncByPassStatus is refused once a bill or encounter is
				// linked; the bill message wins over the encounter one, and the label is redrawn
				// from mSelectedStatus.
				if((mSelectedAppointment.isValidBill() || mSelectedAppointment.isValidEnc()) && AppointmentUtil.mEncByPassStatus.contains(status)){
					showToast(mSelectedAppointment.isValidBill()?AppointmentUtil.getBillMessage(status):AppointmentUtil.getEncounterMessage(status));
					setStatus();
					tvAppointmentStatus.setText(getStatus(mSelectedStatus));
					return;
				}
				// Cancelled takes the cancel path, which checks the delete permission instead of
				// the edit permission.
				updatedAppointmentStatus(status, isEqualStr(status,AppointmentUtil.CANCELLED));

				// With exactly one patient, the check-in alert for the chosen status is shown
				// right away, apart from the answer given in the confirmation dialog.
				if(ListUtil.isSizeOne(mSelectedAppointment.patients)){
					AppointmentUtil.showAlertMessageWhenCheckedIn(getAct(),mSelectedAppointment.patients.get(0),status);
				}

			});
		});

		tvRescheduleAppt.setOnClickListener(v -> {
			//Not Allow the Reschedule of Bill-Apt
			if(mSelectedAppointment.isValidBill()){
				showToast(AppointmentUtil.getBillMessage("rescheduled"));
				return;
			}
			// false selects the reschedule path rather than edit.
			invokeRespectiveView(false);
		});

		mPatientCallBtn.setOnClickListener(v -> {
			if (!isValidAct()) {
				return;
			}
			// The rest runs only with call permissions granted, and stops if a call is already in
			// progress.
			if (PermissionUtil.checkCallPermissions(getAct())) {
				if (IMUtil.checkInCall(getAct())){
					return;
				}
				DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, "Are you sure you want to start conference call?", which -> {
					// Index 0 is the confirm answer, as in every confirmation dialog here.
					if (which == 0) {
						mIsChat = false;
						ServiceProgressDialog.showDialogNotCancelable(getAct());
						// An appointment that already has a calling dialog id reuses that chat; a
						// null chat from the lookup falls back to creating a new group chat with
						// the collected opponents.
						if (TextUtils.isValidValues(mSelectedAppointment.callingDialogId)) {
							ComManager.getInstance(getAct()).loadChatWithDialogId(mSelectedAppointment.callingDialogId, new OnChatDialogListener() {
								@Override
								public void onChatDialogSuccess(ChatDialog chatDialog) {
									if (chatDialog != null) {
										startCallOrOpenChat(chatDialog);
									} else {
										ComManager.getInstance(getAct()).createGroupChat(mGroupChatTitle, mCallOpponentIds,
												AppointmentDetailFragment.this, mIsPatientCall, mIsGuestCall);
									}
								}
								@Override
								public void onChatDialogError(String error) {

								}
							});
						}
					}
				});
			}
			// These two calls run on every press of the button, after the permission branch.
			setStatusSpinnerData();
			LockScreen.disableLock(getAct());
		});
	}

	/**
	 * Returns true when the action must be blocked; the message names the bill when there is one,
	 * otherwise the encounter.
	 */
	private boolean validateLinkedOption(String status) {

		if(mSelectedAppointment.isValidBill() || mSelectedAppointment.isValidEnc()){
			showToast(mSelectedAppointment.isValidBill()?AppointmentUtil.getBillMessage(status):
					AppointmentUtil.getEncounterMessage(status));
			return true;
		}
		return false;
	}

	private String getSpacedString(int txtRes) {
		return "  " + getString(txtRes) + "  ";
	}
	private void navigateSlotSelectionFragment() {
		// The reschedule flag is set before slot selection opens, and openAddAppointmentFragment
		// clears it again for the edit path.
		AppointmentUtil.setReSchedule(true);
		AppointmentUtil.invokeSlotSelection(getAct(),mSelectedAppointment,mSelectedProvider,null);
	}

	private void setStatusSpinnerData() {
		setAppointmentStatus();
	}

	/**
	 * Does nothing until an appointment with a status has loaded; otherwise it makes that status
	 * the current selection and redraws it.
	 */
	private void setAppointmentStatus() {
		if (mSelectedAppointment == null || !TextUtils.isValidValues(mSelectedAppointment.status)) {
			return;
		}
		mSelectedStatus = mSelectedAppointment.status;
		tvAppointmentStatus.setText(getStatus(mSelectedStatus));
		setStatus();
	}

	/**
	 * For example status "Confirmed" on a recurring appointment gives "Status: " and "Confirmed
	 * (Recurring)" in different fonts; it reads mSelectedAppointment, so it needs a loaded
	 * appointment.
	 */
	private Spanned getStatus(String status) {
		return TextUtils.getDifferentFontText(STATUS, status + (isRecurring()?RECURRING:""));
	}

	private void setStatus() {
		// The encounter and registration actions are hidden first and shown again only for
		// statuses in mEncStatus.
		goneViews(mCreateEncTV,mTvUpdatePatReg);
		if(AppointmentUtil.mEncStatus.contains(mSelectedStatus)){
			showViews(mCreateEncTV,mTvUpdatePatReg);
			updateEncounterText(mSelectedAppointment);
		}
	}

	/**
	 * Cancelling needs the delete permission and any other status needs the edit permission. After
	 * either answer the label is redrawn from mSelectedStatus, so declining restores the old
	 * status text.
	 */
	private void updatedAppointmentStatus(final String status, boolean isCancel) {
		if (isCancel) {

			if(!GlobalACLModel.getInstance().isDelAppointment()){
				showToast(AppointmentUtil.CANCEL_PERMISSION_ALERT);
			}else {
				DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, AppointmentUtil.STATUS_CHANGE_CONFIRMATION_MSG + status, which -> {
					if (which == 0) {
						// mSelectedStatus changes before the server replies; the appointment's own
						// status follows only in updateAppointmentStatusCallBack.
						mSelectedStatus = status;
						appointmentService.updateAppointmentStatus(eventId, status,"",false, new CallBack(this, "updateAppointmentStatusCallBack"));
					}
					setStatus();
					tvAppointmentStatus.setText(getStatus(mSelectedStatus));
				});
			}
		}  else {

			if(GlobalACLModel.getInstance().isEditAppointment()) {

				DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, AppointmentUtil.STATUS_CHANGE_CONFIRMATION_MSG + status, which -> {
					if (which == 0) {
						mSelectedStatus = status;
						appointmentService.updateAppointmentStatus(eventId, status, "",false, new CallBack(this, "updateAppointmentStatusCallBack"));
					}
					setStatus();
					tvAppointmentStatus.setText(getStatus(mSelectedStatus));
				});
			} else{
				showToast(EDIT_PERMISSION_ALERT);
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first keeps items from the host from piling up alongside this fragment's menu.
		menu.clear();
		inflater.inflate(R.menu.teleconsult_edit_menu, menu);
		// Kept so setMenuVisible can hide or show it later; it is null until the menu is created,
		// hence the guard there.
		editMenuItem = menu.findItem(R.id.action_edit_appointment);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_edit_appointment: {
				// The click is consumed without action until an appointment has loaded.
				if (mSelectedAppointment == null) {
					return true;
				}
				invokeRespectiveView(true);
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	private void invokeRespectiveView(boolean isEdit) {
		// The current-only flag is reset each time; for a recurring appointment it becomes true
		// only when a "This Appointment Only" option is picked, and a single appointment always
		// goes ahead with it false.
		AppointmentUtil.setUpdateOnlyCurrentApp(false);
		String[] options = getDialogOptions(isEdit);
		if(isRecurring()) {
			DialogUtil.showOptionDialog(getAct(), NONE, options, which -> {
				if(options[which].equalsIgnoreCase(UPDATE_THIS_APPOINTMENT)|| options[which].equalsIgnoreCase(RESCHEDULE_THIS_APPOINTMENT)){
					AppointmentUtil.setUpdateOnlyCurrentApp(true);
				}
				openRespective(isEdit);
			});
		}else{
				openRespective(isEdit);
		}
	}

	private void openRespective(boolean isEdit) {
		if(isEdit) {
			openAddAppointmentFragment();
		}else{
			navigateSlotSelectionFragment();
		}
	}

	private String [] getDialogOptions(boolean isEdit) {
		// Index 0 is the current-only choice and index 1 covers future occurrences too, for both
		// edit and reschedule.
		return isEdit?new String[] {UPDATE_THIS_APPOINTMENT,UPDATE_FUTURE_APPOINTMENTS}:
				new String[] {RESCHEDULE_THIS_APPOINTMENT, RESCHEDULE_FUTURE_APPOINTMENTS};
	}

	private boolean isRecurring() {
		// Treats the appointment as recurring when its isRecurring value counts as one.
		return TextUtils.isValueOne(mSelectedAppointment.isRecurring);
	}

	private void openAddAppointmentFragment(){
		// Clears the reschedule flag and opens the add-appointment screen with the freshly loaded
		// detail, so it edits rather than creates.
		AppointmentUtil.setReSchedule(false);
		AppointmentUtil.invokeAddAppointment(getAct(),mSelectedProvider,AppointmentDetailModel.getInstance().response.data
				,false,mSelectedAppointment.notifyUser,CCMUtils.APPOINTMENT_DETAIL_DIRECTION);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The edit permission controls both the reschedule label and the edit menu item.
		if (GlobalACLModel.getInstance().isEditAppointment()) {
			showViews(tvRescheduleAppt);
			setMenuVisible(true);
		} else {
			goneViews(tvRescheduleAppt);
			setMenuVisible(false);
		}
	}

	private void setMenuVisible(boolean isVisible) {
		if (editMenuItem != null) {
			editMenuItem.setVisible(isVisible);
		}
	}

	private void populateAppointmentData(Appointment appointment) {

		if (!isValidAct()) {
			return;
		}
		// Opponents are cleared before the null check, so a null appointment leaves no call
		// participants.
		mCallOpponentIds.clear();
		if (appointment == null) {
			return;
		}

		// The link-patient action is shown only for visit requests.
		AQuery aq = (AQuery) mAQuery.id(R.id.tvLinkPatient).visibility(appointment.isValidVisitRequest() ? View.VISIBLE : View.GONE);

		aq.clicked(view ->{

			// Linking needs at least one matching patient; otherwise the user is sent to the web
			// portal.
			if(!appointment.isValidMatchingPatients()){
				showToast("ethizo did not find any potential patient against this appointment, please log on to web portal and create new patient.");
				return;
			}

			// The appointment is handed to the selection screen through the shared
			// AppointmentLinkModel, and a non-null selection result closes this screen.
			AppointmentLinkModel.getInstance().appointment = appointment;
			PatientSelectionNewFragment mPatientSelectionNewFragment = PatientSelectionNewFragment.newInstance(null,6);
			mPatientSelectionNewFragment.setDataPassListener(response ->{
				if(response != null){
					popupBack();
				}
			});
			BaseActivity.replaceFragmentByTag(getAct(), mPatientSelectionNewFragment);
		});
        showViews(rlParentView);
		if (mSelectedProvider != null) {
			BaseService.downloadImageWithVolley(ProviderUtil.getProviderImgUrlBySize(mSelectedProvider.id, "300x300"), mCallerImageView, R.drawable.appointment_profile);
			tvProvider.setText(TextUtils.getDifferentFontText("Provider: ", mSelectedProvider.name + getSpeciality()));
		}
		// From here on, status updates use the loaded appointment's id.
		eventId = appointment.id;
		// Guests are added as opponents first, then the initiator and the provider, then the
		// patients; addOpponentId drops any repeats.
		if (ListUtil.isValidList(appointment.externalUsers)) {
			populateGuestData(appointment);
		}
		if (mInitiatedBy != null) {
			addOpponentId(mInitiatedBy.callingId, false, false);
		}
		if (mSelectedProvider != null) {
			addOpponentId(mSelectedProvider.callingId, false, false);
		}
		// For an ordinary appointment the patient rows and calling patients are rebuilt from
		// scratch each load; a visit request shows one row for the requesting patient instead.
		if(!appointment.isValidVisitRequest()) {
			mCallingPatients.clear();
			if (llPatientPanel != null && llPatientPanel.getChildCount() > 0) {
				llPatientPanel.removeAllViews();
			}
			for (Patient child : appointment.patients) {
				addNewPatientRow(llPatientPanel, child, child.pid);

				if(patient == null){
					patient = child;
				}
				// A patient joins mCallingPatients only with a positive patientjid, e.g. "57"; a
				// value such as "0" adds no calling patient and no opponent.
				if(!TextUtils.isNotPositiveInt(child.patientjid)) {
					mCallingPatients.add(child);
				}
				addOpponentId(child.patientjid, true, false);
			}
		}else{
			Patient child = appointment.getPatientByRequest();
			// getValidText supplies the pid for the requesting patient's row.
			addNewPatientRow(llPatientPanel, child,TextUtils.getValidText(child.pid));
		}

		if (TextUtils.isValidValues(appointment.title)) {
			tvAppointmentTitle.setText(TextUtils.capitalizeFirstLetterOfEachWord(appointment.title));
			// A non-empty reason replaces the title just set, so the reason wins when both exist.
			if(!AppointmentUtil.getReason(appointment).isEmpty()) {
				tvAppointmentTitle.setText(TextUtils.capitalizeFirstLetterOfEachWord(AppointmentUtil.getReason(appointment)));
			}
		}

		if(visitTypeTv != null && TextUtils.isValidValues(appointment.encounterTypeTitle)){
			visitTypeTv.setText(TextUtils.getDifferentFontText("Visit Type:",TextUtils.capitalizeFirstLetterOfEachWord(appointment.encounterTypeTitle)));
		}

		// For example a duration of 30 gives the formatted start time followed by " (30 Mins)".
		String durationStr = " (" + appointment.duration + " Mins)";
		tvStartTime.setText(DateTimeUtil.getServerTimeAmPm(appointment.startTime) + durationStr);

		AppointmentUtil.setLocationOrTeleConsult(tvLocation, appointment);

		// The same rule as setStatus, applied to the freshly loaded status before mSelectedStatus
		// is updated.
		goneViews(mCreateEncTV,mTvUpdatePatReg);
		if (TextUtils.isTextValid(appointment.status)) {
			showViews(tvAppointmentStatus);
			tvAppointmentStatus.setText(getStatus(appointment.status));
			if(AppointmentUtil.mEncStatus.contains(appointment.status)){
				showViews(mCreateEncTV,mTvUpdatePatReg);
				updateEncounterText(appointment);
			}
		}else{
			goneViews(tvAppointmentStatus);
		}
		// Runs after all opponents are collected, because the call button appears only when the
		// list is not empty.
		setCallingComponents(appointment, patient);
		// Syncs mSelectedStatus with the loaded status so later status picks compare against it.
		setAppointmentStatus();
		TextUtils.setCommentsView(getAct(), mCommentsImgV, appointment.comments, "", true, false);
		if (TextUtils.isTextValid(appointment.comments)) {
			showViews(mCommentsImgV);
		}
		updateButtons(appointment);
		AppointmentUtil.setTypeBg(mAppointTypeTV, appointment);
	}

	private void updateButtons(Appointment appointment) {

		// Visit requests hide every scheduling control and the edit menu item.
		if(appointment.isValidVisitRequest()){
			goneView(mAQuery, R.id.guestsTitleTv,R.id.create_enc_textView,R.id.guestsTitleTv,R.id.rlGuestLayout,
					R.id.tvReschedule,R.id.tvUpdate,R.id.tvStatusCancel);
			setMenuVisible(false);
		}
	}

	private String getSpeciality() {
		// For example specialty "Cardiology" gives " (Cardiology)"; an empty specialty gives NONE.
		return TextUtils.isValidValues(mSelectedProvider.specialty) ? " ("
				+ mSelectedProvider.specialty + ")" : NONE;
	}

	private void updateEncounterText(Appointment appointment){
		if(mCreateEncTV == null){
			return;
		}
		mCreateEncTV.setText(getString(AppointmentUtil.getEncAndBillText(appointment)));
	}

	/**
	 * The string "updateAppointmentStatusCallBack" handed to CallBack matches this method's name,
	 * so keep the two in step.
	 */
	public void updateAppointmentStatusCallBack(Object caller, Object response) {
		GeneralModel.getInstance().setList((GeneralModel) response);
		String updateStatusCode = GeneralModel.getInstance().response.code + "";
		String updateMessage = GeneralModel.getInstance().response.message;
		showToast(updateMessage + "");

		// Code "0" means success: the pending status is written to the appointment, and a
		// cancelled appointment closes this screen.
		if (updateStatusCode.equalsIgnoreCase("0")) {
			mSelectedAppointment.status = mSelectedStatus;
			if (mSelectedStatus.equalsIgnoreCase(AppointmentUtil.CANCELLED)) {
				popupBack();
			}
		}
	}

	private void populateGuestData(Appointment appointment) {
		if (ListUtil.isValidList(appointment.externalUsers)) {
			// Guests are stored locally and each guest jid is added as a guest opponent before the
			// list is shown.
			ComManager.getInstance(getAct()).addGuestIntoLocalDatabase(appointment.externalUsers);
			for (Appointment.ExternalUser calee : appointment.externalUsers) {
				addOpponentId(calee.jid, false, true);
			}
			showViews(rlExternalUserLayout, tvGuestsHeader, mGuestListView);
			mGuestListView.setDividerHeight(0);
			mGuestListView.setAdapter(new GuestListAdapter(getAct(), appointment.externalUsers));
			// Resizes the list to its content, and the call button follows the single-call
			// permission.
			Util.updateListViewHeight(mGuestListView);
			setCallBtnVisibility(GlobalACLModel.getInstance().isClinicalSingleCall());
		} else {
			goneViews(rlExternalUserLayout, tvGuestsHeader, mGuestListView);
			setCallBtnVisibility(false);
		}
	}

	/**
	 * A missing, non-positive or unparsable id becomes 0. The user's own id returns before any
	 * flag is set. A 0 id still sets the flags but is not added to the list, and a repeat of an
	 * existing id is skipped.
	 */
	private void addOpponentId(String calieId, boolean isPat, boolean isGust) {
		try {
			Integer id = 0;
			if (!TextUtils.isNotPositiveInt(calieId)) {
				id = TextUtils.getIntegerValue(calieId);
			}
			if (id.equals(IMUtil.getIMUserId())) {
				return;
			}
			if (!mIsPatientCall) {
				mIsPatientCall = isPat;
			}
			if (!mIsGuestCall) {
				mIsGuestCall = isGust;
			}
			if (!id.equals(0) && !mCallOpponentIds.contains(id)) {
				mCallOpponentIds.add(id);
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	private void setCallingComponents(Appointment appointment, Patient patient) {
		// The appointment title is also the group chat title.
		mGroupChatTitle = appointment.title;
		setCallBtnVisibility(false);
		try {
			// The button is shown only with the single-call permission, conCall read as yes and at
			// least one opponent.
			if (GlobalACLModel.getInstance().isClinicalSingleCall() && TextUtils.getStringAsYes(appointment.conCall)) {
				if (!mCallOpponentIds.isEmpty()) {
					setCallBtnVisibility(true);
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	private void setCallBtnVisibility(boolean isVisible) {
		if (mPatientCallBtn != null) {
			// Applies the requested visibility, then hides the button again whenever the loaded
			// appointment's conCall reads as yes.
			mPatientCallBtn.setVisibility(isVisible ? View.VISIBLE : View.GONE);
			if (mSelectedAppointment != null && TextUtils.getStringAsYes(mSelectedAppointment.conCall)) {
				goneViews(mPatientCallBtn);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reset on every start, so the title comes back after returning from other screens.
		setActionBarTitle("Appointment Details", null, false);
	}

	@Override
	public void onDestroyView() {
		// Drops network requests tagged with TAG so none finish after the view is gone.
		DocToMeApplication.getInstance().cancelPendingRequests(TAG);
		super.onDestroyView();
	}

	@Override
	public void onUiGroupChatCreatedSuccess(ChatDialog chatDialog) {
		if (chatDialog != null) {
			mChatDialog = chatDialog;
			// Links the new chat dialog to the appointment on the server; the call starts only
			// when addDialogAppointmentCallBack sees success.
			new AppointmentService(getAct()).addDialogIdWithAppointment(mSelectedAppointment.id, chatDialog.getId(), new CallBack(this, "addDialogAppointmentCallBack"));
		} else {
			showToast("There are some problem to start call right now, Please try again later");
		}
	}

	@Override
	public void onUiGroupChatCreatedError(String error) {
		// Closes the progress dialog that was opened when the call was requested.
		ServiceProgressDialog.dismissDialogWithUi(getAct());
		showToast(error);
	}

	public void addDialogAppointmentCallBack(Object caller, Object response) {
		GeneralModel.getInstance().setList((GeneralModel) response);
		String updateStatusCode = Constants.getGeneralCode();
		// Code "0" continues with the dialog saved in onUiGroupChatCreatedSuccess.
		if (updateStatusCode.equalsIgnoreCase("0")) {
			Logger.log(TAG + "addDialogAppointmentCallBack success");
			startCallOrOpenChat(mChatDialog);
		}
	}

	private void startCallOrOpenChat(ChatDialog chatDialog) {

		String patientId = "";
		// Chat mode opens the chat. Call mode needs the first patient's pid, and a null dialog
		// shows the service error.
		if (chatDialog != null && mIsChat) {
			ServiceProgressDialog.dismissDialogWithUi(getAct());
			IMUtil.invokeChat(getAct(), chatDialog, false, "");
		} else if (chatDialog != null) {
			if (patient != null) {
				patientId = TextUtils.getFormatText(patient.pid);
			}
			if (patientId.isEmpty()) {
				showToast("No patient pid provided.");
			} else {
				// Calling patients and the billable and patient flags go onto the call group
				// before startConferenceCall.
				ComManager.getInstance(getAct()).addCallingPatients(mCallingPatients);
				ComManager.getInstance(getAct()).getCallGroup().isBillable = mIsBillableCall;
				ComManager.getInstance(getAct()).getCallGroup().isPatientCall = mIsPatientCall;
				ComManager.getInstance(getAct()).startConferenceCall(chatDialog, patientId, true, false, this);
			}
		} else {
			ServiceProgressDialog.dismissDialogWithUi(getAct());
			ServiceProgressDialog.showProgressBar(getAct(), PROBLEM_CALLING_SERVICE);
		}
	}

	@Override
	public void onCallStartedSuccess(String calleeJid) {
		if (getAct() != null) {
			// Closing the dialog and opening the video screen are posted through mUiHandler.
			mUiHandler.post(() -> {
				ServiceProgressDialog.dismissDialogWithUi(getAct());
				IMUtil.invokeVideoChat(getAct());
			});
		}
	}

	@Override
	public void onCallStartError(String error) {
		// The dialog is closed before the error toast.
		ServiceProgressDialog.dismissDialog();
		showToast(error);
	}

	private void addNewPatientRow(final LinearLayout mParentView, Patient patient, String pid) {

		if (getAct() == null) {
			return;
		}
		int padding_20 = util.utilities.Util.pxToDp(getAct(), 20);
		int height_width_40 = util.utilities.Util.dpToPx(getAct(), 40);

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		LinearLayout innerPanel = new LinearLayout(getAct());
		innerPanel.setOrientation(LinearLayout.VERTICAL);
		innerPanel.setLayoutParams(param);
		// Each row's outer panel carries the pid as its tag.
		innerPanel.setTag(pid);

		LinearLayout InnerPatientPanel = new LinearLayout(getAct());
		InnerPatientPanel.setOrientation(LinearLayout.HORIZONTAL);
		InnerPatientPanel.setPadding(padding_20, padding_20, padding_20, padding_20);
		InnerPatientPanel.setLayoutParams(param);
		InnerPatientPanel.setBackgroundColor(getColor(R.color.row_highlight));
		InnerPatientPanel.setGravity(Gravity.CENTER_VERTICAL);

		// Add ImageView
		RoundedImageView patientImageView = new RoundedImageView(getAct());
		// The 40 dp image falls back to a female or male placeholder picked from gender, ignoring
		// case.
		LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(height_width_40, height_width_40);
		imgParams.setMargins(10, 10, 10, 10);
		patientImageView.setBorderColor(getColor(R.color.home_pt_name));
		patientImageView.setOval(true);
		patientImageView.setBorderWidth(2.0f);
		patientImageView.setLayoutParams(imgParams);

		int imgRes = TextUtils.isValidValues(patient.gender) && patient.gender.equalsIgnoreCase("female") ? R.drawable.female_contact_picture_circle : R.drawable.male_contact_picture_circle;
		BaseService.downloadImageWithVolley(PatientUtil.getPatientImgUrl(patient.pid), patientImageView, imgRes);

		InnerPatientPanel.addView(patientImageView);

		// Add Patient details...
		LinearLayout patientInfoPanel = new LinearLayout(getAct());
		patientInfoPanel.setOrientation(LinearLayout.VERTICAL);

		// Zero width with weight 1 lets the info column take all the space left after the image.
		LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		infoParams.setMargins(10, 0, 0, 0);
		infoParams.weight = 1;
		patientInfoPanel.setLayoutParams(infoParams);

		TextView patientName = new TextView(getAct());
		LinearLayout.LayoutParams patientNameparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		patientName.setTextColor(getColor(R.color.summary_text_color));
		patientName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		patientName.setGravity(Gravity.CENTER_VERTICAL);
		patientName.setLayoutParams(patientNameparam);
		patientName.setText(patient.getName());
		patientInfoPanel.addView(patientName);

		TextView patientDescription = new TextView(getAct());
		patientDescription.setTextColor(getColor(R.color.summary_text_color));
		patientDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		patientDescription.setGravity(Gravity.CENTER_VERTICAL);
		patientDescription.setLayoutParams(patientNameparam);
		// Description joins gender, date of birth and age, e.g. gender "Male" and age "40" with no
		// DOB gives "Male (40)", and age "40" alone gives "40"; a DOB in yyyy-MM-dd is shown as
		// MM/dd/yyyy after a comma.
		String gender = TextUtils.isValidValues(patient.gender) ? patient.gender : "";
		if (TextUtils.isValidValues(patient.DOB)) {
			if(gender.isEmpty()){
				gender = DateTimeUtil.getFormattedDate("yyyy-MM-dd","MM/dd/yyyy",patient.DOB);
			}else {
				gender += ", " + DateTimeUtil.getFormattedDate("yyyy-MM-dd","MM/dd/yyyy",patient.DOB);
			}
		}

		if (TextUtils.isValidValues(patient.age)) {
			if(gender.isEmpty()){
				gender = patient.age;
			}else {
				gender += " (" + patient.age+")";
			}
		}
		patientDescription.setText(gender);

		patientInfoPanel.addView(patientDescription);
		InnerPatientPanel.addView(patientInfoPanel);

		// empty cell
		View view = new View(getAct());
		// A transparent 20-pixel spacer under each row.
		LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 20);
		view.setBackgroundColor(Color.TRANSPARENT);
		view.setLayoutParams(viewParams);

		innerPanel.addView(InnerPatientPanel);
		innerPanel.addView(view);
		mParentView.addView(innerPanel);

	}

	/*************************** Guest Adapter *****************************/
	public class GuestListAdapter extends BaseAdapter {
		private Context mContext;
		private List<Appointment.ExternalUser> mData;
		private LayoutInflater mInflater;

		/**
		 * Lists guests read-only, one row per external user, showing "number - email" and reusing
		 * rows through ListItemRowHolder.
		 */
		GuestListAdapter(Context context, List<Appointment.ExternalUser> data) {
			mContext = context;
			mData = data;
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return mData.size();
		}

		public Appointment.ExternalUser getItem(int position) {
			return mData.get(position);
		}

		public long getItemId(int position) {
			// The position doubles as the item id.
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			// Rows are not clickable.
			return false;
		}

		public View getView(final int position, View convertView, ViewGroup viewGroup) {
			final ListItemRowHolder navigationRowHolder;
			// New rows are inflated and keep a holder in their tag; recycled rows take the holder
			// back.
			if (convertView == null) {
				navigationRowHolder = new ListItemRowHolder();
				convertView = mInflater.inflate(R.layout.guest_list_item, null);
				navigationRowHolder.guestEmail = (TextView) convertView.findViewById(R.id.guestEmailTv);
				convertView.setTag(navigationRowHolder);
			} else {
				navigationRowHolder = (ListItemRowHolder) convertView.getTag();
			}

			final Appointment.ExternalUser item = getItem(position);
			// Numbering starts at 1, so position 0 shows as "1 - " plus the email.
			int srNo = position + 1;
			navigationRowHolder.guestEmail.setText(srNo + " - " + item.email);
			return convertView;

		}
	}

	/**
	 * Caches the email TextView so getView skips findViewById on recycled rows.
	 */
	private class ListItemRowHolder {
        private TextView guestEmail;
    }
}
