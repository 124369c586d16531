/*
 * Shows one triage list, either appointments of a single plan type grouped into sections or the
 * triage location rooms, both read from the shared TriageDataModel singleton. getInstance packs a
 * type string and a rooms flag into the arguments, onCreate reads them back, and onViewCreated
 * uses them to choose which adapter to attach. Long-pressing a row opens an options dialog whose
 * choices push other screens, fill shared singletons such as AddTaskDataModel, or send mark-seen,
 * cancel and delete requests. After a successful change, notifyPager sends a local broadcast so
 * the enclosing pager can reload, because the fragment never refetches its own data.
 */
package fragments.Calendar.triage;

import activities.BaseActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Calendar.AppointmentUtil;
import fragments.Calendar.models.Appointment;
import fragments.Calendar.models.AppointmentLinkModel;
import fragments.Calendar.models.PatientAppointmentModel;
import fragments.Calendar.oakmed.AddSchedulerFragment;
import fragments.Calendar.oakmed.models.LocData;
import fragments.Calendar.oakmed.models.OakMedAppointment;
import fragments.Calendar.oakmed.models.OakMedPatAppointListModel;
import fragments.Calendar.oakmed.models.OakMedRecycleSection;
import fragments.Calendar.oakmed.models.OakMedSaveModel;
import fragments.Calendar.triage.models.TriageDataModel;
import fragments.Calendar.triage.models.TriageListViewHolder;
import fragments.Calendar.triage.models.UtilConvertModel;
import fragments.Calendar.triage.services.TriageListAdapter;
import fragments.Calendar.triage.services.TriageRoomsShowAdapter;
import fragments.Case.services.CaseService;
import fragments.DirectMessaging.Utils.DMessageUtil;
import fragments.DirectMessaging.Utils.SendMsgEnum;
import fragments.PatientSelection.PatientSelectionNewFragment;
import fragments.Patients.appointments.PatAppointPagerFragment;
import fragments.TaskAndAlert.AddTaskAndAlertFragment;
import fragments.TaskAndAlert.TaskAndAlertUtil;
import fragments.TaskAndAlert.models.AddTaskDataModel;
import fragments.eRx.ImportMedicationFromDictation.interfaces.OnItemSelectListener;
import fragments.encounter.providerNote.models.NoteStatus;
import fragments.letterAndOrders.LetterOrdersListFragment;

import java.util.ArrayList;

import models.GeneralModel;
import models.Patient;
import models.Provider;

import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AdapterUtil;
import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.LocalBroadcastUtil;
import util.utilities.Logger;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.enumUtil.TaskEnum;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

public class TriageFragment extends BaseFragment {

    /**
     * Starts as NONE and, after onCreate, holds the string returned by TriageDataModel.getPlanStr;
     * it selects the data set, the empty-list message and whether the scheduled-only dialog
     * options appear.
     */
    private String             mType = NONE;
    /**
     * When true the rooms list is shown instead of appointments; it is set only from the
     * arguments.
     */
    private boolean            mForRoom;
    /**
     * Only one of this and mRoomListAdapter is created per view, depending on mForRoom; the other
     * stays null, which is why onDestroyView checks both.
     */
    private TriageListAdapter mAppointmentListAdapter;
    /**
     * Checked for null before the refresh scroll listener is attached, and handed to
     * RefreshLayoutUtil.onRefreshFinish when a status update completes.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TriageRoomsShowAdapter mRoomListAdapter;

    /**
     * The keys "direction_key" and "indexKey" must match the ones onCreate reads; direction is the
     * raw type string that onCreate later maps through getPlanStr.
     */
    public static TriageFragment getInstance(String direction, boolean isRooms) {
        TriageFragment fragment = new TriageFragment();
        Bundle         args     = new Bundle();
        args.putString("direction_key", direction);
        args.putBoolean("indexKey", isRooms);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments mType stays NONE and mForRoom stays false, so onViewCreated takes the
        // appointment branch with an empty type.
        if (isValidArgs()) {
            mType = getArgStr("direction_key");
            mForRoom = getArgBool("indexKey");
            // Only a non-empty type is mapped through getPlanStr; an empty one is kept as it is.
            if (TextUtils.isTextValid(mType)) {
                mType = TriageDataModel.getPlanStr(mType);
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_triage, container, false);
        // mAQuery is bound to the inflated view here because onViewCreated finds the recycler view
        // and the empty-text view through it.
        mAQuery = new AQuery(getAct(), view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The recycler view is fetched with its floating button hidden, since this list offers no
        // add action.
        RecyclerView recyclerView = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);
        RecyclerViewUtil.setRecyclerSetting(getAct(), recyclerView);

        if (!mForRoom) {
            // Appointments are filtered by the mapped type, so the same data model serves every
            // triage tab.
            ArrayList<Appointment> dataList = TriageDataModel.getInstance()
                    .getDataByType(mType);


            if (ListUtil.isValidList(dataList)) {
                // Appointments are first grouped by location, then flattened into section rows
                // that TriageListAdapter renders as headers and items.
                ArrayList<LocData> groups = TriageDataModel.getInstance().getDataTransform(dataList);
                ArrayList<OakMedRecycleSection> arrayList = TriageDataModel.getInstance().getSectionData(groups);
                Logger.log(groups);
                String type = TriageDataModel.getPlanStr(mType);
                mAppointmentListAdapter = new TriageListAdapter(getAct(), arrayList, false, type);
                // Detaching any previous adapter first makes the recycler drop views bound by it
                // before the new list is attached.
                recyclerView.setAdapter(null);
                recyclerView.setAdapter(mAppointmentListAdapter);
                recyclerView.setNestedScrollingEnabled(true);
                mAppointmentListAdapter.notifyDataSetChanged();

                // The cast assumes the adapter reports only OakMedAppointment items on long press;
                // any other item type would throw here.
                mAppointmentListAdapter.setOnItemLongClickListener(item -> {
                    OakMedAppointment appointment = (OakMedAppointment) item;
                    showMoreOptionDialog(appointment);
                });
                // Passing NONE clears the empty-list text, because rows are present.
                Util.setListViewEmptyViewText(mAQuery, NONE);
            } else {
                // The message embeds the type, so a type T reads "No T appointment found."; the
                // recycler gets no adapter in this case.
                Util.setListViewEmptyViewText(mAQuery, String.format("No %s appointment found.", mType));
            }

        } else {

            // isValidRoomsList is checked before reading response.data.triageLocationsRooms
            // directly, so the chain is not dereferenced when there are no rooms.
            if (TriageDataModel.getInstance().isValidRoomsList()) {
                mRoomListAdapter = new TriageRoomsShowAdapter(getAct(),
                        TriageDataModel.getInstance().response.data.triageLocationsRooms, false, NONE);
                recyclerView.setAdapter(null);
                recyclerView.setAdapter(mRoomListAdapter);
                recyclerView.setNestedScrollingEnabled(true);
                mRoomListAdapter.notifyDataSetChanged();

                // Room rows are plain Appointment objects, so they go to the smaller rooms dialog
                // rather than showMoreOptionDialog.
                mRoomListAdapter.setOnItemLongClickListener(item -> {
                    Appointment appointment = (Appointment) item;
                    showMoreOptionRoomsDialog(appointment);
                });
            } else {

                // The rooms branch reuses the appointment wording and mType for its empty message.
                Util.setListViewEmptyViewText(mAQuery, String.format("No %s appointment found.",
                        mType));
            }

        }




        // The scroll listener is attached only when a refresh layout is present.
        if (mSwipeRefreshLayout != null) {
            RefreshLayoutUtil.setRefreshScrollListener(recyclerView, mSwipeRefreshLayout);
        }

    }

    /**
     * The option labels are collected in a list and the clicked position is mapped back to its
     * label, so each label is both the dialog text and the key the branches compare. Their order
     * of addition is the order shown, and Mark as seen and Cancel are offered only when mType
     * equals TriageUtil.Titles.SCHEDULED.
     */
    private void showMoreOptionDialog(OakMedAppointment appointment) {
        ArrayList<String> dataList = new ArrayList<>();
        dataList.add(getStr(R.string.go_to_patient));
        dataList.add(getStr(R.string.view_all_appointments));
        dataList.add(getStr(R.string.view_schedule));
        // The label depends on whether tasks exist, but both labels lead to the same branch below,
        // which checks isValidTasks again.
        dataList.add(getStr(appointment.isValidTasks() ? R.string.edit_task : R.string.create_task));
        if (isEqualStr(mType, TriageUtil.Titles.SCHEDULED)) {
            dataList.add(AppointmentUtil.MARK_AS_SEEN);
            dataList.add(DialogUtil.CANCEL_APPOINTMENT);
        }
        dataList.add("Delete Appointment");
        dataList.add("Messages");
        dataList.add("Letters/Orders");
        DialogUtil.showOptionDialog(getAct(), getStr(R.string.more_options)
                , ListUtil.getArrayFromList(dataList), position -> {
                    String option = dataList.get(position);
                    if (option.equalsIgnoreCase(getStr(R.string.go_to_patient))) {
                        PatientUtil.loadPatientSummaryClass(getAct(), appointment.patPid);
                    } else if (option.equalsIgnoreCase(getStr(R.string.view_all_appointments))) {
                        // The appointment's patient is made global and the patient appointment
                        // model is cleared before the pager is pushed.
                        TriageUtil.setGlobalPatient(appointment);
                        PatientAppointmentModel.getInstance().onClearData();
                        pushScreen(PatAppointPagerFragment.newInstance("SchedulerDirection"));
                    } else if (isEqualStr(option, getStr(R.string.view_schedule))) {
                        // Both scheduler models are cleared before AddSchedulerFragment opens on
                        // this appointment.
                        OakMedPatAppointListModel.getInstance().onClearData();
                        OakMedSaveModel.getInstance().onClearData();
                        pushScreen(AddSchedulerFragment.newInstance(appointment.clone(), "OakMedDetailDirection"));
                    } else if (isEqualStr(option, AppointmentUtil.MARK_AS_SEEN)) {
                        AppointmentUtil util = new AppointmentUtil();
                        // Sends the SEEN status with the appointment's current status, and passes
                        // notifyPager as the completion so the pager reloads afterwards.
                        util.performServiceArrived(getAct(), appointment.id, AppointmentUtil.SEEN, appointment.status,
                                NONE, NONE, this::notifyPager);
                    } else if (isEqualStr(option, getStr(R.string.edit_task)) || isEqualStr(option, getStr(R.string.create_task))) {
                        if (appointment.isValidTasks()) {
                            // Existing tasks are opened for editing starting at index 0; otherwise
                            // a new task is prefilled below.
                            pushScreen(AddTaskAndAlertFragment.newInstance(appointment.tasks, 0));
                        } else {

                            Provider provider = new Provider();
                            provider.id = appointment.provider.id;
                            provider.name = appointment.provider.getFormatFullName();
                            provider.nameConcatenated = appointment.getProvider().getFormatFullName();


                            // onClearData runs before any field is set so that values from an
                            // earlier task do not carry into this one. The task is a Pending
                            // reminder starting now, assigned to the appointment's provider and
                            // linked by appointment id.
                            AddTaskDataModel.getInstance().onClearData();
                            AddTaskDataModel.getInstance().mAssignToList.add(appointment.provider);
                            AddTaskDataModel.getInstance().start = DateTimeUtil.getCurrentDate(true);
                            AddTaskDataModel.getInstance().type = NoteStatus.getNewObj(DialogUtil.REMINDER, DialogUtil.REMINDER);
                            AddTaskDataModel.getInstance().status = NoteStatus.getNewObj("Pending", "Pending");
                            AddTaskDataModel.getInstance().appointmentId = appointment.id;
                            AddTaskDataModel.getInstance().appointmentName = "appointment";
                            // The title is "Patient: " plus the name, and " on " plus
                            // appointment.date is appended only when endTime is non-empty; with an
                            // empty endTime the title is just "Patient: " and the name.
                            AddTaskDataModel.getInstance().title = "Patient: " + appointment.patFullName +
                                    (isTextValid(appointment.endTime) ? " on " + appointment.date : NONE);
                            // The FROM_SCHEDULER ordinal is passed as the direction the task
                            // screen is opened from.
                            TaskAndAlertUtil.invokeAddTask(getAct(), TaskEnum.ListDirect.FROM_SCHEDULER.ordinal());
                        }
                    } else if (isEqualStr(option, DialogUtil.CANCEL_APPOINTMENT)) {
                        // Cancelling always sends the status "Cancelled".
                        cancelAppointment("Cancelled", appointment);
                    } else if (isEqualStr(option, "Delete Appointment")) {
                        deleteAppointment(appointment);
                    } else if (isEqualStr(option, "Messages")) {
                        // Opens messaging about this appointment in reply mode.
                        DMessageUtil.invokeSendMsgFAppointment(getAct(), appointment, SendMsgEnum.REPLY, "direction_internal_messages");
                    } else if (isEqualStr(option, "Letters/Orders")) {
                        // Builds a minimal Patient from the appointment's pid, name, birth date
                        // and sex and stores it as the app-wide selected patient. The current
                        // fragment is then replaced rather than a new screen pushed.
                        Patient patient = new Patient();
                        patient.pid = appointment.patPid;
                        patient.fullName = appointment.patFullName;
                        patient.dob = appointment.patDob;
                        patient.gender = appointment.patSex;
                        AppData.getInstance().setSelectedPatient(patient);
                        BaseActivity.replaceFragment(getAct(), LetterOrdersListFragment.getInstance("TriageRescheduleDirect"));
                    }
                });
    }
    /**
     * Offers only the first four options of showMoreOptionDialog, for plain Appointment rows; the
     * patient comes from getPatient(), and the scheduler option converts the row through
     * UtilConvertModel first.
     */
    private void showMoreOptionRoomsDialog(Appointment  appointment) {
        ArrayList<String> dataList = new ArrayList<>();
        dataList.add(getStr(R.string.go_to_patient));
        dataList.add(getStr(R.string.view_all_appointments));
        dataList.add(getStr(R.string.view_schedule));
        dataList.add(getStr(appointment.isValidTasks() ? R.string.edit_task : R.string.create_task));
        DialogUtil.showOptionDialog(getAct(), getStr(R.string.more_options)
                , ListUtil.getArrayFromList(dataList), position -> {
                    String option = dataList.get(position);
                    if (option.equalsIgnoreCase(getStr(R.string.go_to_patient))) {
                        PatientUtil.loadPatientSummaryClass(getAct(), appointment.getPatient().pid);
                    } else if (option.equalsIgnoreCase(getStr(R.string.view_all_appointments))) {
                        AppData.getInstance().setSelectedPatient(appointment.getPatient());
                        PatientAppointmentModel.getInstance().onClearData();
                        pushScreen(PatAppointPagerFragment.newInstance("SchedulerDirection"));
                    } else if (option.equalsIgnoreCase(getStr(R.string.view_schedule))) {
                        OakMedPatAppointListModel.getInstance().onClearData();
                        OakMedSaveModel.getInstance().onClearData();
                        OakMedAppointment oakMedAppointment = UtilConvertModel.covertToOakMedAppointment(appointment);
                        pushScreen(AddSchedulerFragment.newInstance(oakMedAppointment, "OakMedDetailDirection"));
                    }
                        else if (isEqualStr(option, getStr(R.string.edit_task)) || isEqualStr(option, getStr(R.string.create_task))) {
                        if (appointment.isValidTasks()) {
                            pushScreen(AddTaskAndAlertFragment.newInstance(appointment.getTasks(), 0));
                        } else {
                            // Unlike the appointment dialog, the provider is null-checked here, so
                            // a row without one adds an empty Provider to the assign list; no
                            // reminder type is set in this path.
                            Provider provider = new Provider();
                            if (appointment.getProvider() != null) {
                                provider.id = appointment.getProvider().id;
                                provider.name = appointment.getProvider().getFormatFullName();
                                provider.nameConcatenated = appointment.getProvider().getFormatFullName();
                            }
                            AddTaskDataModel.getInstance().onClearData();
                            AddTaskDataModel.getInstance().mAssignToList.add(provider);
                            AddTaskDataModel.getInstance().start = DateTimeUtil.getCurrentDate(true);
                            AddTaskDataModel.getInstance().status = NoteStatus.getNewObj("Pending", "Pending");
                            AddTaskDataModel.getInstance().appointmentId = appointment.id;
                            AddTaskDataModel.getInstance().appointmentName = "appointment";
                            Patient patient = appointment.getPatient();
                                // The title uses startDate both as the condition and as the
                                // appended text, so an empty startDate gives "Patient: " and the
                                // name only.
                                AddTaskDataModel.getInstance().title = "Patient: " + patient.getPatientFullName() +
                                        (isTextValid(appointment.startDate) ? " on " + appointment.startDate : NONE);
                                TaskAndAlertUtil.invokeAddTask(getAct(), TaskEnum.ListDirect.FROM_SCHEDULER.ordinal());
                            }
                    }
                });
    }


    private void populateAllProviders() {

    }

    // Invoked by name through CallBack after the delete request finishes.
    public void deleteTriageAppointmentCallBack(Object caller, Object response) {
        GeneralModel.getInstance().setList((GeneralModel) response);
        ToastUtil.getInstance().showLongToastMsg(getAct(), Constants.getGeneralMsg());
        if (ServiceUtil.isGeneralCodeValid()) {
            notifyPager();
        }
    }


    /**
     * Deletion is refused with a toast when the appointment has an encounter or its encounter
     * status check passes. Otherwise the user must confirm, and only the id is sent to
     * CaseService.delGynaeAppt.
     */
    private void deleteAppointment(OakMedAppointment appointment) {
        if (appointment.isValidEnc() || appointment.isEncStatusCheck()) {
            ToastUtil.getInstance().showToastMsg(getAct(), "An encounter exists for " +
                    "this appointment and it cannot be deleted!");
            return;
        }
        DialogUtil.showConformationDialog(getAct()
                , DialogUtil.CONFIRM
                , "You are going to delete this appointment. Do you want to proceed?", which -> {
                    if (DialogUtil.isAccept(which)) {
                        // The confirmation is answered later, so the activity is checked again
                        // before the request is built.
                        if (isValidAct()) {
                            try {
                                JSONObject object = new JSONObject();
                                object.put("id", appointment.id);
                                // Any exception from building the JSON or starting the request is
                                // swallowed, so nothing is shown to the user in that case.
                                new CaseService(getAct()).delGynaeAppt(object
                                        , new CallBack(this, "deleteTriageAppointmentCallBack"));
                            } catch (Exception ignored) {
                            }

                        }
                    }
                });
    }
    private void cancelAppointment(String type, OakMedAppointment appointment) {

        // Passes whether an encounter id exists so the helper can decide how to cancel; the
        // completion always shows the server message and broadcasts only on a valid code.
        AppointmentUtil.handleCancelStatusTriage(getAct(), appointment.id, type, appointment.status,
                appointment.isValidEncId(), null, () -> {
                    showToast(Constants.getGeneralMsg());
                    if (ServiceUtil.isGeneralCodeValid()) {
                        notifyPager();
                    }
                });
    }

    /**
     * A non-static inner adapter, so it reads mType and calls fragment helpers such as pushScreen
     * and showToast directly.
     */
    public class AppointmentListAdapter extends RecyclerView.Adapter<TriageListViewHolder> {
        private final LayoutInflater mLayoutInflater;
        private final ArrayList<Appointment> dataList;
        private OnItemSelectListener mOnItemClickListener;

        AppointmentListAdapter(ArrayList<Appointment> dataList) {
            this.dataList = dataList;
            this.mLayoutInflater = LayoutUtil.getLayoutInflater(getAct());
        }

        public void setOnClickListener(OnItemSelectListener listener) {
            this.mOnItemClickListener = listener;
        }

        @Override
        public TriageListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mLayoutInflater.inflate(R.layout.triage_list_item, parent, false);
            return new TriageListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(TriageListViewHolder holder, int position) {
            Appointment appointment = dataList.get(position);
            AppointmentUtil.setAppointmentItem(holder, appointment, false, mType);
            // The link button is hidden on every bind because holders are recycled, and it is
            // shown again only for visit requests, which also hide the one, two and move buttons.
            ListItemUtil.goneViews(holder.linkPatBtn);
            setListener(holder, appointment);

            if (appointment.isValidVisitRequest()) {
                ListItemUtil.goneViews(holder.oneBtn, holder.twoBtn, holder.moveBtn);
                ListItemUtil.showViews(holder.linkPatBtn);

                holder.linkPatBtn.setOnClickListener(v -> {
                    // Linking needs at least one matching patient; otherwise a toast tells the
                    // user to create the patient on the web portal.
                    if (!appointment.isValidMatchingPatients()) {
                        showToast("Clinora did not find any potential patient against " + "" +
                                "this appointment, please log on to web portal and create new patient.");
                        return;
                    }

                    // The appointment is parked in AppointmentLinkModel before patient selection
                    // opens, so that screen can read which appointment to link.
                    AppointmentLinkModel.getInstance().appointment = appointment;
                    pushScreen(PatientSelectionNewFragment.newInstance(null, 6));
                });

            }

            // The history icon is shown for every status except scheduled.
            if (!isEqualStr(appointment.status, TriageUtil.Titles.SCHEDULED)) {
                showViews(holder.commentsImgV);
                holder.commentsImgV.setOnClickListener(v ->
                        pushScreen(TriageHistoryFragment.newInstance(appointment)));
            }

            // Only the first patient's notes are checked; when they are non-empty an alert icon
            // opens them in a comments view.
            if (ListUtil.isValidList(appointment.patients) && isTextValid(appointment.patients.get(0).notes)) {
                showViews(holder.alertImgV);
                holder.alertImgV.setOnClickListener(v ->
                        TextUtils.setCommentsView(getActivity(), holder.alertImgV, appointment.patients.get(0).notes, "Alert!", false,
                                false));
            }
        }


        public void setListener(TriageListViewHolder holder, final Appointment dto) {
            holder.itemView.setOnClickListener(
                    v -> {
                        // Taps do nothing until setOnClickListener has supplied a listener.
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemSelected(dto);
                        }
                    });
        }

        @Override
        public int getItemCount() {
            return AdapterUtil.getItemCount(dataList);
        }


    }


    /**
     * Uses the same (caller, response) shape that CallBack invokes by name. On a valid code it
     * shows the message and pops back; on failure nothing is shown.
     */
    public void linkWithVisitingCallBack(Object caller, Object response) {
        GeneralModel.getInstance().setList((GeneralModel) response);
        if (ServiceUtil.isGeneralCodeValid()) {
            showToast(Constants.getGeneralMsg());
            popupBack();
        }
    }




    public void updateAppointmentStatusCallBack(Object caller, Object response) {
        GeneralModel.getInstance().setList((GeneralModel) response);
        // The "" + prefix turns a null code or message into the text "null" instead of throwing.
        String code = "" + GeneralModel.getInstance().response.code;
        String msg = "" + GeneralModel.getInstance().response.message;
        // The message and the reload broadcast happen whatever the result code, and the refresh
        // spinner is stopped last.
        showToast(msg);
        notifyPager();
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    public void notifyPager() {
        // The action string must match the one the pager's receiver listens for, or the reload
        // never happens.
        LocalBroadcastUtil.sendBroadcast(getAct(), "Update_Triage_pager_action");
    }

    @Override
    public void onDestroyView() {
        // Clears the listeners on whichever adapter exists, so lambdas that capture this fragment
        // are released with the view; any exception is ignored so super.onDestroyView still runs.
        try {
            if (mRoomListAdapter!= null) {
                mRoomListAdapter.setOnItemLongClickListener(null);
                mRoomListAdapter.clearListener();
                mRoomListAdapter.clearListeners();
            }
            if (mAppointmentListAdapter != null) {
                mAppointmentListAdapter.setOnItemLongClickListener(null);
                mAppointmentListAdapter.clearListener();
                mAppointmentListAdapter.clearListeners();
            }

        } catch (Exception ignored) {
        }
        super.onDestroyView();
    }
}
