/*
 * Shows one patient's appointments in a list whose behavior depends on a direction value stored in
 * the fragment arguments. In fax mode it shows a list handed in through setAppointments. In
 * provider-note mode it adds a checkable list of appointments extracted from voice notes,
 * checkboxes on current appointments, a select-all box and Accept/Cancel buttons. Other modes
 * fetch pages from PatientService. Fetched pages are stored in the shared PatientAppointmentModel
 * singleton through callbacks named by string, and setAppointmentAdapter builds or refreshes the
 * adapter. In note mode, checked ids are mirrored into the EncOpenFormNew singleton, which also
 * decides whether Accept is enabled.
 */
package fragments.Patients.appointments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.ACL.GlobalACLModel;
import fragments.BaseFragment;
import fragments.Calendar.AppointmentUtil;
import fragments.Calendar.models.AppointSettingModel;
import fragments.Calendar.models.Appointment;
import fragments.Calendar.models.AppointmentUser;
import fragments.Calendar.models.PatientAppointmentModel;
import fragments.Calendar.triage.TriageUtil;
import fragments.Fax.models.PaginationMetaModel;
import fragments.TaskAndAlert.TaskAndAlertUtil;
import fragments.TaskAndAlert.models.AddTaskDataModel;
import fragments.eRx.ImportMedicationFromDictation.interfaces.OnItemChangeListener;
import fragments.encounter.EncounterUtil;
import fragments.encounter.models.ProviderInfoModel;
import fragments.encounter.providerNote.EncOpenFormNew;
import fragments.encounter.providerNote.models.NoteStatus;
import fragments.encounter.providerNote.models.ParseDataListModel;
import fragments.encounter.utils.PNoteSelectAllUtil;

import java.util.ArrayList;

import models.Provider;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.PatientService;

import util.irecyclerview.IRecyclerView;
import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.ColorUtil;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.FieldUtil;
import util.utilities.LayoutUtil;
import util.utilities.PaginationUtil;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.TimeUtil;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.enumUtil.TaskEnum;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.LoadMoreListener;
import util.utilities.listAdapterUtil.OnCustomClickListener;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

public class PatAppointFragment extends BaseFragment {

    // region initializers
    private static final String BUNDLE_DIRECTION_KEY = "bundle_direction_key";
    /**
     * Stays null when no arguments were given; then fromFax, fromProNote and forPastAppoint all
     * return false, and the fragment takes the default fetch-and-page path.
     */
    private PatAppointEnum mDirection;
    private AQuery mAQuery;
    private IRecyclerView mAppointmentsRView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Set only through setAppointments and read only in fax mode, so it must be assigned before
     * the view is created or the fax list is built from null.
     */
    private ArrayList<Appointment> mAppointmentList;
    /**
     * One-based page number sent to the service. onLoadMore increments it before requesting, and
     * loadMoreCallback decrements it when that page fails, so a failed page is requested again on
     * the next scroll.
     */
    private int lastPage = 1;
    private PatientService patientService;
    /**
     * True means a new load-more request may start. onLoadMore sets it to false while a page is in
     * flight and loadMoreCallback sets it back, which keeps scrolling from firing duplicate page
     * requests.
     */
    private boolean isLoadingMore = true;
    /**
     * Select-all box in the current-appointments header; it stays hidden until
     * setAppointmentAdapter builds the provider-note adapter.
     */
    private CheckBox mAllCheckBox;

    /**
     * The direction goes into the arguments Bundle as a Serializable, so it survives fragment
     * re-creation; onCreate reads it back under the same key.
     */
    public static PatAppointFragment newInstance(PatAppointEnum direction) {
        PatAppointFragment fragment = new PatAppointFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_DIRECTION_KEY, direction);
        fragment.setArguments(bundle);
        return fragment;
    }

    // endregion

    // region life cycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        patientService = new PatientService(getAct());
        // Cached here because onStart passes it to the action bar title in provider-note mode.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        // Without valid arguments the direction is not read, leaving the default mode in effect.
        if (isValidArgs()) {
            mDirection = (PatAppointEnum) getSerialize(BUNDLE_DIRECTION_KEY);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only fax and provider-note modes change the title; the default modes leave the action
        // bar as the host set it.
        if (fromFax())
            setActionBarTitle(getStr(R.string.linked_appoint), null, false);
        if (fromProNote()) {
            setActionBarTitle(NONE, mSelectedPatient, false);
            setTitleBarBelowText("Appointments");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_patient_appointments, container, false);
    }

    /**
     * Opens a two-choice dialog for an extracted appointment row. The chosen index is turned back
     * into its label and compared as text, so the labels added here and the strings tested below
     * must stay identical.
     */
    private void showOptions(Appointment itemData) {
        ArrayList<String> aList = new ArrayList<>();
        aList.add("Create Appointment");
        aList.add("Create Task");
        DialogUtil.showOptionsDialog(getAct(), NONE, aList, which -> {
            String option = aList.get(which);
            if (isEqualStr(option, "Create Appointment")) {
                invokeAddAppoint(itemData, true);
            } else if (isEqualStr(option, "Create Task")) {

                // A follow-up task is built only when provider-note encounter data exists;
                // otherwise choosing Create Task does nothing.
                ProviderInfoModel infoModel = AppData.getInstance().getProviderNoteInfoObject();
                if (infoModel != null && infoModel.encounterData != null) {
                    Provider provider = new Provider();
                    provider.id = infoModel.encounterData.providerId;
                    provider.name = infoModel.encounterData.providerName;
                    provider.nameConcatenated = infoModel.encounterData.providerName;

                    // The task model is a singleton whose lists are appended to below, so it is
                    // cleared first; without this, patients and assignees from an earlier task
                    // would carry over.
                    AddTaskDataModel.getInstance().onClearData();

                    AddTaskDataModel.getInstance().mPatientList.add(AppData.getInstance().getSelectedPatient());
                    AddTaskDataModel.getInstance().mAssignToList.add(provider);
                    AddTaskDataModel.getInstance().start = DateTimeUtil.getCurrentDate(true);
                    AddTaskDataModel.getInstance().priority = NoteStatus.getNewObj("medium", "medium");
                    AddTaskDataModel.getInstance().type = NoteStatus.getNewObj(DialogUtil.REMINDER, DialogUtil.REMINDER);
                    AddTaskDataModel.getInstance().status = NoteStatus.getNewObj("Pending", "Pending");
                    // The title always names the selected patient, and " on " plus the start date
                    // is added only when the extracted item has a valid start date.
                    AddTaskDataModel.getInstance().title = "Create follow up for " + AppData.getInstance().getSelectedPatient().getPatientName() +
                            (isTextValid(itemData.startDate) ? " on " + itemData.startDate : NONE);

                    // Hands the filled singleton to the add-task screen, marked as coming from the
                    // scheduler.
                    TaskAndAlertUtil.invokeAddTask(getAct(), TaskEnum.ListDirect.FROM_SCHEDULER.ordinal());
                }
            }
        });
    }

    /**
     * Builds an appointment from the current encounter and opens the add-appointment screen in
     * provider-note direction. itemData is read only when fromNote is true, which lets the
     * floating button pass null with fromNote false.
     */
    private void invokeAddAppoint(Appointment itemData, boolean fromNote) {
        ProviderInfoModel infoModel = AppData.getInstance().getProviderNoteInfoObject();
        if (infoModel != null && infoModel.encounterData != null) {
            Provider provider = new Provider();
            provider.id = infoModel.encounterData.providerId;
            provider.name = infoModel.encounterData.providerName;

            Appointment appointment = AppointmentUtil.getAppointFromEnc(infoModel.encounterData, fromNote);
            if (fromNote) {
                appointment.encAppointment = itemData;
                // When the extracted date is not valid, the start time built by getAppointFromEnc
                // is kept.
                if (isTextValid(itemData.startDate))
                    appointment.startTime = itemData.startDate;
            }
            AppointmentUtil.invokeAddAppointment(getAct(), provider, appointment, false, NONE, EncounterUtil.DIRECTION_PROVIDER_NOTE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);

        boolean showProgress = true;
        // The fragment instance can outlive its view, so paging restarts at page one whenever a
        // new view is built.
        lastPage = 1;

        // The select-all box is found inside the header include and hidden; it is shown again only
        // once the note-mode adapter exists.
        mAllCheckBox = mAQuery.id(R.id.ll_appoint_header).getView().findViewById(R.id.suggested_select_all_checkbox);
        goneViews(mAllCheckBox);
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.current_appoint_rv);
        // The floating add button appears only in provider-note mode, where its listener is set
        // further down.
        mAppointmentsRView = RecyclerViewUtil.getIRecyclerWithFloatBtn(mAQuery, R.id.current_appoint_rv, fromProNote() ? FloatBtnEnum.SHOW_BTN : FloatBtnEnum.HIDE_BTN);

        RecyclerViewUtil.setRecyclerSetting(getAct(), mAppointmentsRView);
        Util.setRecyclerViewEmptyViewText(mAQuery, R.id.current_appoint_rv, "");
        // Fax and note lists are not paged here, so pull-to-refresh only stops the spinner. Other
        // modes reset to page one and reload without a progress dialog.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> {
            if (fromFax() || fromProNote())
                RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
            else {
                lastPage = 1;
                getPatientAppointmentsAPI(false);
            }
        });
        RefreshLayoutUtil.setRefreshScrollListener(mAppointmentsRView, mSwipeRefreshLayout);
        if (fromFax() || fromProNote()) {
            if (fromProNote()) {
                showView(mAQuery, R.id.llBottomButtons, R.id.ll_appoint_header, R.id.processTopLayout, R.id.ll_parse_appoint_header);

                RecyclerView proRecyclerView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.parseAppointRecycler);
                // The extracted list gets an adapter only when the parse model holds valid
                // appointments; otherwise the empty view explains that nothing was processed.
                if (ParseDataListModel.getInstance().isValidAppointment()) {
                    class ParseViewHolder extends RecyclerView.ViewHolder {
                        final TextView tvDate;
                        final CheckBox proCheckBox;

                        ParseViewHolder(View rowView) {
                            super(rowView);
                            tvDate = ListItemUtil.getTV(rowView, R.id.dateTv);
                            proCheckBox = ListItemUtil.getCheckBox(rowView, R.id.appointment_checkBox);
                            proCheckBox.setVisibility(View.VISIBLE);
                        }
                    }
                    // The adapter works directly on the parse model's appointment objects, so
                    // checkbox changes are stored in that shared model and read later by
                    // setActiveAppointment.
                    RecyclerViewAdapter<Appointment> medsAdapter = new RecyclerViewAdapter<Appointment>(ParseDataListModel.getInstance().getAppointments()) {
                        @Override
                        public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
                            View view = LayoutUtil.getLayoutInflater(getAct()).inflate(R.layout.patient_appt_parse_list_items, parent, false);
                            return new ParseViewHolder(view);
                        }

                        @Override
                        public void onBindData(RecyclerView.ViewHolder viewHolder, Appointment itemData) {
                            ParseViewHolder holder = (ParseViewHolder) viewHolder;
                            String transform = DateTimeUtil.getValidDateFormat(itemData.startDate);
                            // When the start date cannot be formatted, the row shows the role
                            // instead; for example, role "Cardiology" becomes "Follow up with
                            // Cardiology".
                            if (!isTextValid(transform))
                                transform = "Follow up with " + itemData.role;
                            holder.tvDate.setText(transform);
                            // Mapped and unmapped items get different text colors, so the user can
                            // tell which extracted items may be checked.
                            holder.tvDate.setTextColor(!itemData.isMap ? ColorUtil.getRColor(getAct()) : ColorUtil.getBColor(getAct()));

                            // A box shows as checked only when the item is both mapped and marked
                            // checked.
                            holder.proCheckBox.setChecked(itemData.isMap && itemData.isChecked);
                            holder.proCheckBox.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Only mapped items accept the click. For an unmapped item the
                                    // box is reset to its stored state, which is unchecked, so the
                                    // tap has no effect.
                                    if (itemData.isMap)
                                        itemData.isChecked = holder.proCheckBox.isChecked();
                                    else
                                        holder.proCheckBox.setChecked(itemData.isMap && itemData.isChecked);
                                }
                            });

                            // Tapping anywhere else on the row offers to create an appointment or
                            // a task from this extracted item.
                            holder.itemView.setOnClickListener(view -> showOptions(itemData));
                        }
                    };

                    RecyclerViewUtil.setRecyclerSetting(getAct(), proRecyclerView);
                    proRecyclerView.setAdapter(medsAdapter);

                    Util.setRecyclerViewEmptyViewText(mAQuery, R.id.parseAppointRecycler, "");
                } else {
                    Util.setRecyclerViewEmptyViewText(mAQuery, R.id.parseAppointRecycler, "No processed data found.");
                }

                TextView title = mAQuery.id(R.id.ll_parse_appoint_header).getView().findViewById(R.id.tv_title);
                title.setText("Extracted From Voice Notes");
                TextView title2 = mAQuery.id(R.id.ll_appoint_header).getView().findViewById(R.id.tv_title);
                title2.setText("Current Appointments");

                // Leaving with unsaved selection changes needs confirmation. The early return
                // stops the back press until the user accepts, and lastClickedId is reset to -1 on
                // both exit paths.
                mAQuery.id(R.id.btnCancel).clicked(view1 -> {
                    if (fromProNote()) {
                        if (EncOpenFormNew.getInstance().isChange()) {
                            DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, DialogUtil.DISCARD_MSG, which -> {
                                if (DialogUtil.isAccept(which)) {
                                    EncounterUtil.lastClickedId = -1;
                                    onCustomBackPress();
                                }
                            });
                            return;
                        }
                        EncounterUtil.lastClickedId = -1;
                    }
                    onCustomBackPress();
                });

                // Accept starts enabled only if EncOpenFormNew already reports a change;
                // updateAcceptBtn keeps this in step after each checkbox change.
                mAQuery.id(R.id.btnSave).enabled(EncOpenFormNew.getInstance().isChange()).text("Accept").clicked(view12 -> {
                    if (fromProNote()) {
                        // Collects ids of checked current appointments from the adapter and hands
                        // them to the parse model before closing.
                        String[] ids = getSelectedIds();
                        ParseDataListModel.getInstance().setActiveAppointment(ids);
                        onCustomBackPress();
                    }
                });
                // Select-all sets every current appointment to the box's state, reports the
                // resulting checked ids to EncOpenFormNew, and then refreshes the Accept button
                // and the list.
                PNoteSelectAllUtil.getSelectAllChkListener(mAQuery, R.id.ll_appoint_header, (button, isChecked) -> {
                    if (isValidAdapList()) {
                        ArrayList<String> ids = updateAppointments(NONE, true);
                        EncOpenFormNew.getInstance().updateAllIds(ListUtil.getStrFromArray(ids), isChecked);
                        updateAcceptBtn();
                        notifyAdapters();
                    }
                });
                // Reapplies earlier selections if an adapter already exists; setAppointmentAdapter
                // calls it again once the fetched list has its own adapter.
                updateForEnc();

                // The floating button creates an appointment that is not tied to any extracted
                // item, hence null and false.
                RecyclerViewUtil.setFloatingListener(mAQuery, view1 -> invokeAddAppoint(null, false));

                // Note mode still fetches the patient's current appointments, with progress shown.
                getPatientAppointmentsAPI(true);
            } else {
                // Fax mode shows the list passed in through setAppointments and never calls the
                // service.
                setAppointmentAdapter(mAppointmentList, false);
            }
        } else {
            // The progress dialog is skipped when the patient pager is already in the back stack
            // or for past appointments.
            if (Util.isFragInStack(getAct(), Constants.TAG.FRAGMENT_PATIENT_PAGER) || forPastAppoint())
                showProgress = false;
            // cached data is shown right away, so refresh quietly
            if (PatientAppointmentModel.getInstance().isValidData()) {
                // Cached singleton data fills the list before the network call below replaces it.
                setAppointmentAdapter(PatientAppointmentModel.getInstance().response.data.appointments, false);
                showProgress = false;
            }
            getPatientAppointmentsAPI(showProgress);
        }
    }

    /**
     * Marks every current item whose id occurs in EncOpenFormNew's saved id string as checked,
     * then redraws, so selections made before the view was rebuilt reappear.
     */
    private void updateForEnc() {
        String ids = EncOpenFormNew.getInstance().getNewIds();
        if (isTextValid(ids))
            updateAppointments(ids, false);
        notifyAdapters();
    }

    /**
     * Returns ids of checked adapter items in list order, or an empty array when there is no
     * adapter or it is empty.
     */
    private String[] getSelectedIds() {
        ArrayList<String> cList = new ArrayList<>();
        if (isValidAdapList()) {
            for (Appointment item : mAdapter.dataList) {
                if (item.isChecked)
                    cList.add(item.id);
            }
        }
        return (cList.toArray(new String[0]));
    }

    /**
     * Has two modes. With isCheckAll true, it copies the select-all state onto every item and
     * returns the ids now checked, which is empty when the box was cleared. Otherwise it only sets
     * items found in ids to checked, never clears any, and returns an empty list.
     */
    private ArrayList<String> updateAppointments(String ids, boolean isCheckAll) {
        ArrayList<String> cList = new ArrayList<>();
        boolean isChecked = mAllCheckBox.isChecked();
        if (isValidAdapList()) {
            for (Appointment item : mAdapter.dataList) {
                if (isCheckAll) {
                    item.isChecked = isChecked;
                    if (item.isChecked)
                        cList.add(item.id);
                } else if (ids.contains(item.id))
                    item.isChecked = true;
            }
        }
        return cList;
    }

    /**
     * Guards every loop over mAdapter.dataList, so the helpers are no-ops before an adapter exists
     * or when it is empty.
     */
    private boolean isValidAdapList() {
        return mAdapter != null && !mAdapter.dataList.isEmpty();
    }

    /**
     * Called from the adapter's checkbox listener. It records the single id change in
     * EncOpenFormNew, then brings the select-all box and the Accept button in line with it.
     */
    private void updateBottomBtn(String itemId, boolean isChecked) {
        EncOpenFormNew.getInstance().setNewId(itemId, isChecked);
        mAllCheckBox.setChecked(getAllChecked(isChecked));
        updateAcceptBtn();
    }

    /**
     * Unchecking one item while select-all is on clears select-all without scanning. Otherwise the
     * box is checked only if a scan finds every item checked, so checking the last unchecked item
     * turns it on.
     */
    private boolean getAllChecked(boolean isChecked) {
        if (mAllCheckBox.isChecked() && !isChecked)
            return false;
        else
            return isAllItemsChecked();
    }

    private boolean isAllItemsChecked() {
        if (isValidAdapList()) {
            return ListUtil.checkForAll(mAdapter.dataList, FieldUtil.IS_CHECKED);
        }
        return false;
    }

    private void updateAcceptBtn() {
        mAQuery.id(R.id.btnSave).enabled(EncOpenFormNew.getInstance().isChange());
    }

    /**
     * Posted to the UI handler so the redraw runs on the main thread; mAdapter is read when the
     * task runs, not when it is posted.
     */
    private void notifyAdapters() {
        mUiHandler.post(() -> {
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
        });
    }
    // endregion

    // region methods
    private boolean fromFax() {
        return mDirection != null && mDirection.equals(PatAppointEnum.FROM_FAX);
    }

    private boolean fromProNote() {
        return mDirection != null && mDirection.equals(PatAppointEnum.FOR_PRO_NOTE);
    }

    private boolean forPastAppoint() {
        return mDirection != null && mDirection.equals(PatAppointEnum.FOR_TYPE_PAST);
    }
    // endregion

    // region services
    public void loadMoreCallback(Object caller, Object object) {
        // Referenced by name in the CallBack built in onLoadMore, so its name and signature must
        // match that string.
        PatientAppointmentModel model = (PatientAppointmentModel) object;
        if (ServiceUtil.isValidCode(model.response.code) && model.isValidData()) {
            // The new page is appended to the singleton, and with isLoadMore true the existing
            // adapter is only notified rather than rebuilt.
            PatientAppointmentModel.getInstance().appendList(model);
            setAppointmentAdapter(PatientAppointmentModel.getInstance().response.data.appointments, true);
        } else {
            // Rolls back the increment made in onLoadMore, so the next scroll asks for the same
            // page again.
            lastPage = lastPage - 1;
        }
        // Re-opens loading after success and failure alike; without this, no later page could ever
        // be requested.
        isLoadingMore = true;
        RecyclerViewUtil.stopLoadMoreView(mAQuery);
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    /**
     * isStart is passed to the service together with the past-appointments flag and current page;
     * callers use it to choose whether progress is shown.
     */
    private void getPatientAppointmentsAPI(boolean isStart) {
        CallBack callBack = new CallBack(this, "getAppointmentsCallBack");
        patientService.getPatientAppointments(forPastAppoint(), getPatPid(), lastPage, isStart, callBack);
    }
    // endregion

    // region Call backs
    public void getAppointmentsCallBack(Object caller, Object object) {
        // The response replaces the singleton's content before it is checked, so a failed fetch
        // also replaces the cached list used by the next onViewCreated.
        PatientAppointmentModel.getInstance().setList((PatientAppointmentModel) object);

        if (ServiceUtil.isValidCode(PatientAppointmentModel.getInstance().response.code) && PatientAppointmentModel.getInstance().isValidData()) {
            setPaginationModel();
            setAppointmentAdapter(PatientAppointmentModel.getInstance().response.data.appointments, false);
        } else {
            // On failure the list is emptied and the empty view shows a message instead of stale
            // rows.
            if (mAppointmentsRView != null)
                mAppointmentsRView.setAdapter(null);
            Util.setRecyclerViewEmptyViewText(mAQuery, R.id.current_appoint_rv, "No appointment found.");
        }

        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    /**
     * Copies limit and total from the last response into the shared PaginationUtil, which
     * onLoadMore consults to decide whether another page exists.
     */
    private void setPaginationModel() {
        PaginationMetaModel metaModel = new PaginationMetaModel();
        metaModel.limit = PatientAppointmentModel.getInstance().response.data.meta.limit;
        metaModel.total = PatientAppointmentModel.getInstance().response.data.meta.total;
        PaginationUtil.getInstance().setPaginationMeta(metaModel);
    }

    /**
     * Binds appointment rows and reports taps, long presses and, in note mode, checkbox changes
     * back to the fragment through listeners set after construction.
     */
    public class PatientAppointmentAdapter extends RecyclerView.Adapter<PatientAppointmentAdapter.RowViewHolder> {

        private final Context mContext;
        /**
         * Holds the list reference it was given, so items checked through the rows are the same
         * objects the fragment's selection helpers read.
         */
        private final ArrayList<Appointment> dataList;
        private OnCustomClickListener mItemClickListener;
        private OnCustomClickListener mItemLongClickListener;
        /**
         * Set only in note mode, to updateBottomBtn; when null, checkbox clicks still update the
         * item but are not reported.
         */
        private OnItemChangeListener mListener;

        private void setOnMedCheckedListener(OnItemChangeListener mListener) {
            this.mListener = mListener;
        }

        PatientAppointmentAdapter(Context mContext, ArrayList<Appointment> dataList) {
            this.mContext = mContext;
            this.dataList = dataList;
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        class RowViewHolder extends RecyclerView.ViewHolder {

            // Start : Items Of Patient Appointment List
            TextView tvMonth;
            TextView tvDay;
            TextView tvYear;
            TextView tvTitle;
            TextView tvTime;
            TextView tvFacility;
            TextView tvStatus;
            TextView tvGuests;
            ImageView imgLocation;
            TextView tvWithWhom;
            ImageView cancelStatusImgV;
            TextView tvAddedBy;
            TextView typeTV;
            ImageView commentImgV;
            CheckBox proCheckBox;
            // End : Items Of Patient Appointment List


            RowViewHolder(View view) {
                super(view);

                // Init Items Of Patient Appointment List
                tvMonth = ListItemUtil.getTV(view, R.id.tvMonth);
                tvDay = ListItemUtil.getTV(view, R.id.tvDay);
                tvYear = ListItemUtil.getTV(view, R.id.tvYear);
                tvTitle = ListItemUtil.getTV(view, R.id.tvAppointmentTitle);
                tvTime = ListItemUtil.getTV(view, R.id.tvAppointmentTime);
                tvFacility = ListItemUtil.getTV(view, R.id.tvAppointmentFacility);
                tvStatus = ListItemUtil.getTV(view, R.id.tvAppointmentStatus);
                tvGuests = ListItemUtil.getTV(view, R.id.tvAppointmentGuests);
                imgLocation = view.findViewById(R.id.imgLocation);
                tvWithWhom = ListItemUtil.getTV(view, R.id.tvWithWhom);
                cancelStatusImgV = (ImageView) view.findViewById(R.id.cancel_status_img_view);
                tvAddedBy = ListItemUtil.getTV(view, R.id.tvAddedBy);
                typeTV = ListItemUtil.getTV(view, R.id.appointment_type);
                commentImgV = view.findViewById(R.id.commentsImgView);
                proCheckBox = ListItemUtil.getCheckBox(view, R.id.appointment_checkBox);
                // Uses the outer fragment's mode, so checkboxes appear only in provider-note mode.
                proCheckBox.setVisibility(fromProNote() ? View.VISIBLE : View.GONE);
                // End Init Items Of Patient Appointment List

            }
        }

        @Override
        public PatientAppointmentAdapter.RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutUtil.getLayoutInflater(mContext).inflate(R.layout.patient_appt_list_items, parent, false);
            return new RowViewHolder(view);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(RowViewHolder holder, final int position) {

            // The first provider, when present, fills the "With:" line, and initiatedBy, when
            // present, is cast to AppointmentUser for the "added by" line.
            final Appointment eventData = dataList.get(position);
            // Start : Patient Appointment List Details

            Provider provider = ListUtil.isValidList(eventData.providers) ? dataList.get(position).providers.get(0) : null;
            AppointmentUser user = eventData.initiatedBy != null ? (AppointmentUser) dataList.get(position).initiatedBy : null;

            String month = NONE;
            String day = NONE;
            String year = NONE;

            // Start time is split on spaces and only the first part is given to TimeUtil for
            // month, day and year; when start time is missing all three stay NONE.
            if (eventData.startTime != null && !eventData.startTime.isEmpty()) {
                String[] strParts = eventData.startTime.split(" ");
                if (strParts.length > 0) {
                    month = TimeUtil.getMonth(strParts[0]);
                    day = TimeUtil.getDay(strParts[0]);
                    year = TimeUtil.getYear(strParts[0]);
                }
            }

            holder.tvMonth.setText(month);
            holder.tvDay.setText(day);
            holder.tvYear.setText(year);

            if (TextUtils.isValidValues(eventData.reasonTitle))
                holder.tvTitle.setText(eventData.reasonTitle);

            // Builds the time line from whichever ends are valid; for example, start "10:00 AM",
            // end "10:30 AM" and duration "30" give "10:00 AM - 10:30 AM (30 min)", and with only
            // the end valid it shows "10:30 AM (30 min)".
            String duration = NONE;
            if(TextUtils.isValidValues(eventData.duration))
                duration = " (" + eventData.duration + " min)";
            String time = "";
            if (TextUtils.isValidValues(eventData.startTimeAmPm))
                time = eventData.startTimeAmPm;
            if (TextUtils.isValidValues(eventData.endTimeAmPm))
                time = time.isEmpty() ? eventData.endTimeAmPm : time + " - " + eventData.endTimeAmPm;

            holder.tvTime.setText(time + duration);

            if (TextUtils.isTextValid(eventData.locationName)) {
                holder.tvFacility.setText(TextUtils.getDifferentFontText("At: ", eventData.locationName));
            }

            // Cancelled status gets its own color and background. A missing status is made
            // INVISIBLE rather than GONE, so the row keeps its layout space.
            if (TextUtils.isTextValid(eventData.status)) {
                holder.tvStatus.setText(eventData.status);
                holder.tvStatus.setTextColor(getColor(getStatusColor(eventData.status)));
                holder.tvStatus.setBackgroundResource(getStatusBg(eventData.status));
                showViews(holder.tvStatus);
            } else
                holder.tvStatus.setVisibility(View.INVISIBLE);

            // Guest count falls back to "0" when the value is not valid.
            if (TextUtils.isValidValues(eventData.externalGuestCount))
                holder.tvGuests.setText(eventData.externalGuestCount);
            else
                holder.tvGuests.setText("0");

            // This runs after the location is set, so a teleconsult appointment shows
            // "Teleconsult" in place of the location.
            if (TextUtils.getStringAsYes(eventData.conCall)) {
                holder.tvFacility.setText("Teleconsult");
            }

            String withWhom = NONE;
            if (provider != null) {
                String providerName = ProviderUtil.getFullName(provider.title, provider.firstName, NONE,
                        provider.lastName, provider.suffix);
                // A provider with id "0" is shown by its name field; any other provider gets the
                // name composed from title, first and last name and suffix.
                withWhom = provider.id.equalsIgnoreCase("0") ? provider.name : providerName;
                holder.tvWithWhom.setVisibility(View.VISIBLE);
                holder.tvWithWhom.setText(TextUtils.getDifferentFontText("With: ", withWhom));
            } else
                holder.tvWithWhom.setVisibility(View.GONE);

            String created = NONE;
            // The creation timestamp is reformatted from yyyy-MM-dd HH:mm:ss to MM/dd/yyyy for the
            // "added by" line.
            if (TextUtils.isValidValues(eventData.created))
                created = DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", eventData.created);

            String providerString = NONE;
            if (user != null)
                providerString = ProviderUtil.getFullName(user.title, user.firstName, NONE,
                        user.lastName, user.suffix);

            TextUtils.setCommentsView(getActivity(), holder.commentImgV, eventData.comments, NONE, false,false);
            if (TextUtils.isTextValid(eventData.comments))
                holder.commentImgV.setVisibility(View.VISIBLE);

            // The "added by" line appears only when both the creator's name and the formatted date
            // are non-empty.
            if (!providerString.isEmpty() && !created.isEmpty()) {
                holder.tvAddedBy.setVisibility(View.VISIBLE);
                holder.tvAddedBy.setText(providerString + " - " + created);
            } else
                holder.tvAddedBy.setVisibility(View.GONE);

            holder.itemView.setOnClickListener(v -> {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(eventData);
                }
            });

            // The long press is consumed only when a listener is set; returning false lets the
            // normal handling continue.
            holder.itemView.setOnLongClickListener(v -> {
                if (mItemLongClickListener != null) {
                    mItemLongClickListener.onItemClick(eventData);
                    return true;
                }
                return false;
            });
            // End : Patient Appointment List Details
            if (fromProNote()) {
                // The box reflects the stored flag, and each click writes the new state back onto
                // the item before reporting it, so selection survives row recycling.
                holder.proCheckBox.setChecked(eventData.isChecked);
                holder.proCheckBox.setOnClickListener(view -> {
                    eventData.isChecked = holder.proCheckBox.isChecked();
                    if (mListener != null)
                        mListener.onItemChecked(eventData.id, eventData.isChecked);
                });
            }
            // The cancel icon is shown only for a non-empty cancel reason, and tapping it shows
            // that reason in an HTML dialog.
            String cancelReason = eventData.getCancelReason();
            holder.cancelStatusImgV.setVisibility(cancelReason.isEmpty() ? View.GONE : View.VISIBLE);
            holder.cancelStatusImgV.setOnClickListener(view -> DialogUtil.showInfoHtmlDialog(getAct(), "Cancel Reason", cancelReason, null));

            // Appointment Type
            AppointmentUtil.setTypeBg(holder.typeTV, eventData);
        }

        /**
         * Only the exact status "Cancelled" gets red; every other status uses the normal
         * appointment color.
         */
        private int getStatusColor(String status){
            return isEqualStr(status, "Cancelled") ? R.color.red : R.color.appointmentStatus;
        }

        private int getStatusBg(String status){
            return isEqualStr(status, "Cancelled") ? R.drawable.appointment_status_bg_cancel : R.drawable.appointment_status_bg;
        }

        public void setOnItemClickListener(OnCustomClickListener listItemClickListener) {
            this.mItemClickListener = listItemClickListener;
        }

        public void setOnItemLongClickListener(OnCustomClickListener listItemLongClickListener) {
            this.mItemLongClickListener = listItemLongClickListener;
        }
    }
    // endregion

    // region Fragment Interaction Methods
    public void setAppointments(ArrayList<Appointment> list) {
        this.mAppointmentList = list;
    }

    /**
     * Shared by the selection helpers and the load-more path; it stays null until the first list
     * is shown.
     */
    private PatientAppointmentAdapter mAdapter;

    /**
     * Returns early when the activity is gone or the view is destroyed. Fax mode always builds a
     * plain adapter without paging. Other modes only notify during load-more and otherwise build a
     * new adapter with a load-more listener.
     */
    private void setAppointmentAdapter(ArrayList<Appointment> list, boolean isLoadMore) {
        if (isNotValidAct() || mAppointmentsRView == null) return;
        if(fromFax()){
            mAdapter = new PatientAppointmentAdapter(getAct(), list);
            mAppointmentsRView.setAdapter(mAdapter);
        }else{
            if (mAdapter != null && isLoadMore)
                mAdapter.notifyDataSetChanged();
            else {
                mAdapter = new PatientAppointmentAdapter(getAct(), list);
                RecyclerViewUtil.setRecyclerSetting(getAct(), mAppointmentsRView);
                // Each scroll to the end checks the in-flight flag and the pagination meta before
                // requesting the next page, and stops the refresh spinner on either early exit.
                RecyclerViewUtil.setRecyclerSettingWithLoadMore(getAct(), mAppointmentsRView, new LoadMoreListener(mAppointmentsRView) {
                    @Override
                    public void onLoadMore() {
                        if (!isLoadingMore) {
                            RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
                            return;
                        }

                        setPaginationModel();
                        // Meta is refreshed first so the check uses the latest total and limit;
                        // when lastPage is already the final page, nothing is requested.
                        if (PaginationUtil.getInstance().isNotValidNextPage(lastPage)) {
                            RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
                            return;
                        }
                        // Cleared before the request so further scroll events are ignored until
                        // loadMoreCallback sets it back.
                        isLoadingMore = false;
                        RefreshLayoutUtil.setRefresh(mSwipeRefreshLayout);
                        startLoading();
                        // The pre-increment asks for the page after the last one loaded; for
                        // example, with lastPage 1 it requests page 2 and leaves lastPage at 2.
                        patientService.getPatientAppointments(forPastAppoint(), getPatPid(), ++lastPage, false, new CallBack(PatAppointFragment.this, "loadMoreCallback"));
                    }
                });
                mAppointmentsRView.setIAdapter(mAdapter);
                // Note mode wires checkbox changes to updateBottomBtn, reapplies saved selections,
                // and shows the select-all box in the matching state.
                if (fromProNote()) {
                    mAdapter.setOnMedCheckedListener(this::updateBottomBtn);
                    updateForEnc();
                    mAllCheckBox.setChecked(isAllItemsChecked());
                    showViews(mAllCheckBox);
                }
                Util.setRecyclerViewEmptyViewText(mAQuery, R.id.current_appoint_rv, "");
            }
        }
        // Click listeners are attached on every path, including load-more, so a rebuilt adapter
        // never loses them.
        mAdapter.setOnItemClickListener(item -> onAppointmentClick((Appointment) item));
        mAdapter.setOnItemLongClickListener(item -> performItemLongClick((Appointment) item));
    }

    /**
     * Cancelled appointments get no long-press menu.
     */
    private void performItemLongClick(Appointment eventData) {
        if (!isEqualStr(eventData.status, TriageUtil.Titles.CANCELLED))
            showLongClickMenu(eventData);
    }


    /**
     * The only option is editing, and it is added only when the ACL allows it, so without that
     * permission a long press shows nothing.
     */
    private void showLongClickMenu(final Appointment eventData) {
        ArrayList<String> mOptionList = new ArrayList<>();

        if (GlobalACLModel.getInstance().isEditAppointment()) {
            mOptionList.add(CCMUtils.EDIT_APPOINTMENT);
        }

        if (!mOptionList.isEmpty()) {
            DialogUtil.showOptionDialog(getAct(), NONE, ListUtil.getArrayFromList(mOptionList), index -> {
                String tappedText = mOptionList.get(index);
                if (tappedText.equalsIgnoreCase(CCMUtils.EDIT_APPOINTMENT)) {
                    AppointmentUtil.setReSchedule(false);
                    // The first provider, when present, takes the appointment's location, so the
                    // editor opens at the booked location.
                    Provider provider = eventData.providers != null && !eventData.providers.isEmpty() ? eventData.providers.get(0) : null;
                    if (provider != null)
                        if (eventData.locationId != null)
                            provider.locationId = eventData.locationId;
                    // When appointment settings are not loaded yet, they are fetched first and the
                    // editor opens from their callback; otherwise the editor opens at once,
                    // limited to updating only this appointment.
                    if (!AppointSettingModel.getInstance().isValidData())
                        AppointmentUtil.getInstance().getAppointmentOptions(getActivity(), true, option -> AppointmentUtil.invokeAddAppointment(getAct(), provider, eventData, false, null, CCMUtils.PATIENT_APPOINTMENT_LIST_DIRECTION));
                    else {
                        AppointmentUtil.setUpdateOnlyCurrentApp(true);
                        AppointmentUtil.invokeAddAppointment(getAct(), provider, eventData, false, null, CCMUtils.PATIENT_APPOINTMENT_LIST_DIRECTION);
                    }

                }
            });
        }
    }

    // endregion

    // region Override Methods
    @Override
    public void onDestroyView() {
        // Views are released before the superclass tears down the view.
        clearVariables();
        super.onDestroyView();
    }
    // endregion

    // region Clear variables

    private void clearVariables() {
        // Any failure while clearing views is ignored, so the title bar text below is still
        // hidden.
        try {
            mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
            mAppointmentsRView = RecyclerViewUtil.clearRv(mAppointmentsRView);
            mAQuery = null;
            mAllCheckBox = null;
        } catch (Exception ignored) {
        }
        hideTitleBarBelowTv();
    }
    // endregion

    // region Empty/Override methods

    private void onAppointmentClick(Appointment item) {
    }
    // endregion

}
