/*
 * Shows a search form for tasks and alerts, filling it from the shared TaskSearchModel singleton
 * and writing the edited criteria back to that model when the user presses Search. onViewCreated
 * runs initViews first, to look up widgets and build the spinners and date fields, and then
 * populateDefaultData, which wires pickers and dialogs, fills the local selection lists from the
 * model and shows the stored values. Status, Created By and Assigned To are multi-select fields
 * that open a search dialog over lists held in TaskAndAlertSettingModel, loading those settings
 * first when they are not valid. On Search the model is written, three From/To date ranges are
 * checked, and the listener is told before the screen closes.
 */
package fragments.TaskAndAlert;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Calendar.models.LocationData;
import fragments.Calendar.models.PracticeLocationModel;
import fragments.Case.listeners.CaseSearchDoneListener;
import fragments.TaskAndAlert.models.TaskAndAlertSettingModel;
import fragments.TaskAndAlert.models.TaskSearchModel;
import fragments.encounter.providerNote.models.NoteStatus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import models.Patient;
import models.Provider;

import org.evsarix.carecinch.R;

import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.Logger;
import util.utilities.PatientUtil;
import util.utilities.ProviderUtil;
import util.utilities.ScrollViewUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.appDialog.SearchUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.autoCompleteTextUtil.PatientSearchUtil;
import util.utilities.enumUtil.TaskEnum;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerUtil;

/**
 * Handles only the Search (btnSave) and Cancel (btnCancel) buttons through onClick; every other
 * view gets its own listener.
 */
public class TaskAndAlertSearchFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set only in getInstance and not stored in the arguments Bundle, so an instance re-created by
     * the framework has it null; the save path checks for that.
     */
    private CaseSearchDoneListener mCaseSearchDoneListener;
    /**
     * Screen mode read from the "direction_key" argument; TaskEnum uses it to decide patient-field
     * handling, fax-only type choices and whether Assigned To is hidden.
     */
    private int mDirection;

    /**
     * Each multi-select filter has an EditText and a label TextView; both are given the same
     * joined text by the set...Text methods.
     */
    private EditText mTitleEt, mStatusEt, mAssignToEt, mCreatedByEt;
    private TextView mAssignToTv, mStatusTv, mCreatedByTv;
    private EditText mLastUpdatedET, mDueDateUpdatedET, mStartDateCreatedET,
            mDueDateCreatedET, mStartDatePendingET, mDueDatePendingET;

    private RecyclerView mPatientsRV;
    private AutoCompleteTextView mPatientNameAutoCompleteTv;
    /**
     * Patients chosen in the autocomplete; the same list object is given to PatientSearchUtil for
     * the autocomplete and for the RecyclerView adapter, and is copied into the model only on
     * save.
     */
    public ArrayList<Patient> mSelectedPatients = new ArrayList<>();

    private MaterialSpinner mPrioritySpinner, mTypeSp, mLastUpdatedSp, mCreatedSp, mPendingSp, mLocationSp;
    /**
     * Current spinner choices, set by spinner callbacks, by populateSelectedData and by
     * clearFields, and written to TaskSearchModel in saveDataIntoModel.
     */
    private NoteStatus mPriority, mType, mLastUpdated, mCreated, mPending;

    /**
     * Working selections for the three dialog filters, filled from the model in setListData and
     * replaced on each dialog result.
     */
    private final ArrayList<Provider> mAssignToList = new ArrayList<>();
    private final ArrayList<Provider> mCreatedList = new ArrayList<>();
    private final ArrayList<NoteStatus> mStatusList = new ArrayList<>();

    /**
     * Use this instead of the constructor so the direction travels in the arguments and the
     * search-done listener is attached.
     */
    public static TaskAndAlertSearchFragment getInstance(int direction, CaseSearchDoneListener listener) {
        TaskAndAlertSearchFragment fragment = new TaskAndAlertSearchFragment();
        final Bundle args = new Bundle();
        args.putInt("direction_key", direction);
        fragment.setArguments(args);
        fragment.mCaseSearchDoneListener = listener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments mDirection keeps its default of 0.
        if (getArguments() != null) {
            mDirection = getArguments().getInt("direction_key");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_task_and_alert_search, container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mAQuery must exist before initViews, since every widget lookup below goes through it.
        mAQuery = new AQuery(getAct(), view);
        initViews();
        // populateDefaultData relies on the views and label TextViews that initViews sets up, so
        // this order must hold.
        populateDefaultData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The title-bar text set here is hidden again in onDestroyView.
        setTitleBarBelowText("Search Criteria");
    }

    @Override
    public void onDestroyView() {
        hideTitleBarBelowTv();
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops any host menu items so only this screen's reset action is shown.
        menu.clear();
        inflater.inflate(R.menu.task_and_alert_search_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reset only clears the form fields; the model keeps its values until Search is pressed.
        if (item.getItemId() == R.id.action_reset_fields) {
            clearData();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initViews() {
        mTitleEt = Util.getFloatingLabelInput(mAQuery, "Task Title",
                R.id.edit_task_title, 100, false);
        mPatientNameAutoCompleteTv = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery,
                R.id.auto_patient_name, "Pateint Name:", false);
        mPatientsRV = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery,
                R.id.recycler_patients);

        // In patient-directed mode the patient autocomplete's enabled state is changed through
        // Util.setEnOrDisField.
        if (TaskEnum.isFromPat(mDirection)) {
            Util.setEnOrDisField(mPatientNameAutoCompleteTv, true);
        }

        mTypeSp = SpinnerUtil.getCustomSpinner(Objects.requireNonNull(getAct()),
                "Type", R.id.spinner_type, false, null);

        mPrioritySpinner = SpinnerUtil.getCustomSpinner(getAct(),
                "Priority", R.id.spinner_priority,
                false, null);

        // The callback hands back the field's label TextView, kept in mStatusTv; the same pattern
        // fills mCreatedByTv and mAssignToTv, which later code uses directly.
        mStatusEt = Util.getDisableFloatingCommentInput(mAQuery, "Status", R.id.edit_status,
                false, false, mStatusTv -> this.mStatusTv = mStatusTv);

        mCreatedByEt = Util.getDisableFloatingCommentInput(mAQuery, "Created By", R.id.edit_created_by,
                false, false, mCreatedByTv -> this.mCreatedByTv = mCreatedByTv);

        mAssignToEt = Util.getDisableFloatingCommentInput(mAQuery, "Assigned To", R.id.edit_assigned_To,
                false, false, mAssignToTv -> this.mAssignToTv = mAssignToTv);

        mLastUpdatedSp = SpinnerUtil.getCustomSpinner(getAct(), "Last Updated",
                R.id.spinner_last_updated, false, null);

        mCreatedSp = SpinnerUtil.getCustomSpinner(getAct(), "Created",
                R.id.spinner_created, false, null);

        mPendingSp = SpinnerUtil.getCustomSpinner(getAct(), "Due/Pending",
                R.id.spinner_pending, false, null);

        // The six date fields share the inner ids edit_from_date and edit_to_date and are told
        // apart by their parent layout id; each callback empties its own field.
        mLastUpdatedET = Util.getDisableFloatingInputFromLayout(mAQuery,
                "From", R.id.edit_from_date, R.id.edit_date_last_updated,
                () -> resetEdtText(mLastUpdatedET));
        mStartDateCreatedET = Util.getDisableFloatingInputFromLayout(mAQuery,
                "From", R.id.edit_from_date, R.id.edit_date_created,
                () -> resetEdtText(mStartDateCreatedET));
        mStartDatePendingET = Util.getDisableFloatingInputFromLayout(mAQuery,
                "From", R.id.edit_from_date, R.id.edit_date_pending,
                () -> resetEdtText(mStartDatePendingET));
        mDueDateUpdatedET = Util.getDisableFloatingInputFromLayout(mAQuery,
                "To", R.id.edit_to_date, R.id.edit_date_last_updated,
                () -> resetEdtText(mDueDateUpdatedET));
        mDueDateCreatedET = Util.getDisableFloatingInputFromLayout(mAQuery,
                "To", R.id.edit_to_date, R.id.edit_date_created,
                () -> resetEdtText(mDueDateCreatedET));
        mDueDatePendingET = Util.getDisableFloatingInputFromLayout(mAQuery,
                "To", R.id.edit_to_date, R.id.edit_date_pending,
                () -> resetEdtText(mDueDatePendingET));

        // The shared save button is relabelled "Search" here; both buttons route to onClick.
        mAQuery.id(R.id.btnSave).text("Search").clicked(this);
        mAQuery.id(R.id.btnCancel).clicked(this);

        NestedScrollView nScroll = ScrollViewUtil.getNScroll(mAQuery, R.id.search_task_scrollview);
        ScrollViewUtil.setNestedScrollPosition(mPatientsRV, nScroll, true);

        // A setting can hide the Created By and Assigned To filters entirely.
        if (TaskAndAlertSettingModel.getInstance().isHideSMCFilter()) {
            mAQuery.id(R.id.edit_created_by).gone();
            mAQuery.id(R.id.edit_assigned_To).gone();
        }

        mLocationSp = SpinnerUtil.getCustomSpinner(getAct(),
                "Location", R.id.spinner_location,
                false, null);
        // The location spinner is filled now when location data is already valid, or after
        // ProviderUtil finishes loading practice locations.
        if (!PracticeLocationModel.getInstance().isValidData()) {
            ProviderUtil.getInstance().loadPracticeLocations(getAct(), true, this::setLocationSpinnerData);
        } else {
            setLocationSpinnerData();
        }

        // In assigned-fax mode the Assigned To filter is hidden.
        if (TaskEnum.isForAssignedFax(mDirection)) {
            goneView(mAQuery, R.id.edit_assigned_To);
        }
    }

    private void resetEdtText(EditText editText) {
        editText.setText("");
    }

    private void shownProviderDialog() {
        // Nothing opens when providers are still not valid, including after a settings load that
        // brought none.
        if (TaskAndAlertSettingModel.getInstance().isValidProviders()) {
            // The bottom button bar is made visible before the dialog opens.
            mAQuery.id(R.id.llBottomButtons).visible();
            SearchUtil.getInstance().loadSearchDialog(this, TaskAndAlertSettingModel.getInstance().response.data.providerList,
                    "Assign To", getSelectedAssignTo(), false, true,
                    list -> {
                        Logger.log("On location selected ::" + list.toString());
                        mAssignToList.clear();
                        mAssignToList.addAll(ProviderUtil.getClonedProviderObj(list));
                        setAssignedText();
                        // Keyboard listening is set again once the dialog has returned.
                        setKeyBoardListener();
                    });
        }
    }

    private void setAssignedText() {
        mAssignToEt.setText(ListUtil.getListByKeySeparator(mAssignToList, "name"));
        mAssignToTv.setText(ListUtil.getListByKeySeparator(mAssignToList, "name"));
    }

    /**
     * Gives the dialog the current Assigned To selection, taken through
     * ProviderUtil.getClonedData, as its preselected items.
     */
    private ArrayList<?> getSelectedAssignTo() {
        return ProviderUtil.getClonedData(mAssignToList);
    }

    private void shownCreatedDialog() {
        if (TaskAndAlertSettingModel.getInstance().isValidProviders()) {
            mAQuery.id(R.id.llBottomButtons).visible();
            SearchUtil.getInstance().loadSearchDialog(this, TaskAndAlertSettingModel.getInstance().response.data.providerList,
                    "Created By", getCreatedBy(), false, true,
                    list -> {
                        Logger.log("On location selected ::" + list.toString());
                        mCreatedList.clear();
                        mCreatedList.addAll(ProviderUtil.getClonedProviderObj(list));
                        setCreatedText();
                        setKeyBoardListener();
                    });
        }
    }

    private void setCreatedText() {
        mCreatedByEt.setText(ListUtil.getListByKeySeparator(mCreatedList, "name"));
        mCreatedByTv.setText(ListUtil.getListByKeySeparator(mCreatedList, "name"));
    }

    private void shownStatusDialog() {
        if (TaskAndAlertSettingModel.getInstance().isValidStatuses()) {
            mAQuery.id(R.id.llBottomButtons).visible();
            // Statuses come from the settings response's status list and are shown by their
            // "title" key rather than "name".
            SearchUtil.getInstance().loadSearchDialog(this, TaskAndAlertSettingModel.getInstance().response.data.status,
                    "Status", getStatus(), false, true,
                    list -> {
                        Logger.log("On location selected ::" + list.toString());
                        mStatusList.clear();
                        // The dialog returns an untyped list, so the result is cast to NoteStatus
                        // items before it is stored.
                        mStatusList.addAll((Collection<? extends NoteStatus>) NoteStatus.getClonedData((ArrayList) list));
                        setStatusText();
                        setKeyBoardListener();
                    });
        }
    }

    private ArrayList<?> getStatus() {
        return NoteStatus.getClonedData(mStatusList);
    }

    private void setStatusText() {
        mStatusEt.setText(ListUtil.getListByKeySeparator(mStatusList, "title"));
        mStatusTv.setText(ListUtil.getListByKeySeparator(mStatusList, "title"));
    }

    private void setStatus(List<?> selectedItems) {
        // Called only from saveDataIntoModel; the model list is cleared first, so an empty
        // selection saves as no status filter.
        TaskSearchModel.getInstance().statusList.clear();
        if (ListUtil.isValidList(selectedItems)) {
            for (NoteStatus status : (ArrayList<NoteStatus>) selectedItems) {
                TaskSearchModel.getInstance().statusList.add(status.clone());
            }
        }
    }

    private ArrayList<?> getCreatedBy() {
        return ProviderUtil.getClonedData(mCreatedList);
    }

    private void setAssignTo(List<?> selectedItems) {
        // Same clear-then-fill rule as setStatus, applied to the model's assignToList.
        TaskSearchModel.getInstance().assignToList.clear();
        if (ListUtil.isValidList(selectedItems)) {
            TaskSearchModel.getInstance().assignToList.addAll(ProviderUtil.getClonedProviderObj(selectedItems));
        }
    }

    private void setCreatedBy(List<?> selectedItems) {
        TaskSearchModel.getInstance().createdList.clear();
        if (ListUtil.isValidList(selectedItems)) {
            TaskSearchModel.getInstance().createdList.addAll(ProviderUtil.getClonedProviderObj(selectedItems));
        }
    }

    private void populateDefaultData() {
        // Every date field opens a date picker on click that writes the chosen date into that
        // field.
        showDatePickerDialog(mLastUpdatedET, mDueDateUpdatedET, mStartDateCreatedET,
                mDueDateCreatedET, mStartDatePendingET, mDueDatePendingET);

        // For patient name data
        mSelectedPatients.addAll(PatientUtil.getClonedPatients(TaskSearchModel.getInstance().patientList));
        setPatientSearchLayout(R.id.auto_patient_name);

        // Each disabled filter field opens its selection dialog on click or touch.
        performClickAndTouch(R.id.edit_assigned_To, mAssignToTv, DisableView.ASSIGN_TO);
        performClickAndTouch(R.id.edit_created_by, mCreatedByTv, DisableView.CREATED_BY);
        performClickAndTouch(R.id.locationEditText, mStatusTv, DisableView.STATUS);

        // Priority choices depend on the dashboard urgency filter; see getPriorityData().
        if (TaskAndAlertSettingModel.getInstance().isValidPriority()) {
            SpinnerUtil.setSpinnerAdapter(getActivity(), mPrioritySpinner, getPriorityData(),
                    item -> mPriority = (NoteStatus) item.dataItem);
        }
        // Type choices come from settings unless the assigned-fax mode replaces them with fixed
        // items.
        if (TaskAndAlertSettingModel.getInstance().isTypesValid()) {
            SpinnerUtil.setSpinnerAdapter(getActivity(), mTypeSp, getTypeData(TaskAndAlertSettingModel.
                            getInstance().response.data.type),
                    item -> mType = (NoteStatus) item.dataItem);
        }

        // All three date-filter spinners share the dateFilters list; each stores its choice and
        // shows or hides its custom date range.
        if (TaskAndAlertSettingModel.getInstance().isValidDateFilters()) {
            SpinnerUtil.setSpinnerAdapter(getActivity(), mLastUpdatedSp, SpinnerUtil.getSpinnerData(TaskAndAlertSettingModel.
                            getInstance().response.data.dateFilters),
                    item -> handleCustomOption(mLastUpdated = (NoteStatus) item.dataItem,
                            R.id.edit_date_last_updated));
            SpinnerUtil.setSpinnerAdapter(getActivity(), mCreatedSp, SpinnerUtil.getSpinnerData(TaskAndAlertSettingModel.
                            getInstance().response.data.dateFilters),
                    item -> handleCustomOption(mCreated = (NoteStatus) item.dataItem,
                            R.id.edit_date_created));
            SpinnerUtil.setSpinnerAdapter(getActivity(), mPendingSp, SpinnerUtil.getSpinnerData(TaskAndAlertSettingModel.
                            getInstance().response.data.dateFilters),
                    item -> handleCustomOption(mPending = (NoteStatus) item.dataItem,
                            R.id.edit_date_pending));
        }

        // setListData must fill the local lists before populateSelectedData renders their text.
        setListData();
        populateSelectedData();
    }

    private ArrayList<SpinnerItem> getPriorityData() {
        ArrayList<SpinnerItem> list = new ArrayList<>();
        // With the urgent dashboard filter set, the list stays empty because the priority spinner
        // is later locked to the stored value. With the non-urgent filter, items whose slug equals
        // "high", ignoring case, are dropped: priorities high, medium and low give All, medium and
        // low.
        if (TaskAndAlertSettingModel.getInstance().isValidPriority()
                && !TaskSearchModel.getInstance().isDashboardFilterUrgent()) {
            if (TaskSearchModel.getInstance().isDashboardFilterNonUrgent()) {
                ArrayList<NoteStatus> list1 = new ArrayList<>();
                for (NoteStatus status : TaskAndAlertSettingModel.getInstance().response.data.priority) {
                    if (!TextUtils.areTwoStrEqIgnore(status.slug, "high")) {
                        list1.add(status);
                    }
                }
                list = getPriorityData(list1);
            } else {
                list = getPriorityData(TaskAndAlertSettingModel.getInstance().response.data.priority);
            }
        }
        return list;
    }

    private void performClickAndTouch(int resourceId, TextView textView, DisableView disableView) {
        View.OnClickListener listener1 = view1 -> {
            switch (disableView) {
                case STATUS:
                    performStatusClick();
                    break;
                case CREATED_BY:
                    performCreatedClick();
                    break;
                case ASSIGN_TO:
                    assignToClick();
                    break;
            }
        };
        // Opens the dialog on finger-up only while the view lacks focus, so a touch that first
        // gives focus to the view is also handled.
        View.OnTouchListener listener2 = (view1, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP && !view1.hasFocus()) {
                switch (disableView) {
                    case STATUS:
                        performStatusClick();
                        break;
                    case CREATED_BY:
                        performCreatedClick();
                        break;
                    case ASSIGN_TO:
                        assignToClick();
                        break;
                }
            }
            // Returning false lets the view go on with its normal touch handling.
            return false;
        };

        mAQuery.id(resourceId).clicked(listener1);
        textView.setOnClickListener(listener1);
        textView.setOnTouchListener(listener2);
    }

    private void assignToClick() {
        // When provider settings are not valid yet, they are loaded first and the dialog is shown
        // from the completion callback.
        if (!TaskAndAlertSettingModel.getInstance().isValidProviders()) {
            TaskAndAlertUtil.getInstance().loadTaskAndAlertSettings(getActivity(), true,
                    this::shownProviderDialog);
        } else {
            shownProviderDialog();
        }
    }

    private void performCreatedClick() {
        if (!TaskAndAlertSettingModel.getInstance().isValidProviders()) {
            TaskAndAlertUtil.getInstance().loadTaskAndAlertSettings(getActivity(), true,
                    this::shownCreatedDialog);
        } else {
            shownCreatedDialog();
        }
    }

    private void performStatusClick() {
        if (!TaskAndAlertSettingModel.getInstance().isValidStatuses()) {
            TaskAndAlertUtil.getInstance().loadTaskAndAlertSettings(getActivity(), true,
                    this::shownStatusDialog);
        } else {
            shownStatusDialog();
        }
    }

    /**
     * Picks which dialog performClickAndTouch opens for a field.
     */
    private enum DisableView {
        ASSIGN_TO, CREATED_BY, STATUS
    }

    private ArrayList<SpinnerItem> getTypeData(ArrayList<?> list) {
        ArrayList<SpinnerItem> list1 = new ArrayList<>();
        // In assigned-fax mode the settings list is ignored and three fixed choices are offered;
        // otherwise an All choice is placed before every settings type.
        if (TaskEnum.isForAssignedFax(mDirection)) {
            list1.add(SpinnerUtil.getSpinnerItem(TaskHint.getFaxAndDocReviewAllType()));
            list1.add(SpinnerUtil.getSpinnerItem(TaskHint.getFaxType()));
            list1.add(SpinnerUtil.getSpinnerItem(TaskHint.getDocumentReviewType()));
        } else {
            list1.add(SpinnerUtil.getSpinnerItem(TaskHint.getAllType()));
            for (Object obj : list) {
                list1.add(SpinnerUtil.getSpinnerItem(obj));
            }
        }
        return list1;
    }

    private boolean shouldIncludeValue(NoteStatus obj) {
        return false;
    }

    private ArrayList<SpinnerItem> getPriorityData(ArrayList<?> list) {
        ArrayList<SpinnerItem> list1 = new ArrayList<>();
        list1.add(SpinnerUtil.getSpinnerItem(TaskHint.getAllType()));
        for (Object obj : list) {
            list1.add(SpinnerUtil.getSpinnerItem(obj));
        }
        return list1;
    }

    private void handleCustomOption(NoteStatus noteStatus, int resourceId) {
        // The date range is shown only when the chosen filter's slug is "custom", ignoring case; a
        // null choice, as after reset, hides it.
        if (noteStatus != null && noteStatus.slug.equalsIgnoreCase("custom")) {
            mAQuery.id(resourceId).visible();
        } else {
            mAQuery.id(resourceId).gone();
        }
    }

    private void showDatePickerDialog(EditText... editTexts) {
        for (EditText text : editTexts) {
            // The picker is called with two false flags and writes into the same EditText that was
            // tapped.
            text.setOnClickListener(view -> DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), text,
                    false, false));
        }
    }

    private void populateSelectedData() {
        mTitleEt.setText(TaskSearchModel.getInstance().getTitle());
        setAssignedText();
        setCreatedText();
        setStatusText();
        // Runs before the priority, type and date-filter values are read from the model below.
        TaskAndAlertUtil.getInstance().setDefaults(TaskEnum.isForAssignedFax(mDirection));

        // The spinners are pre-selected by each item's toString text, and the fields receive the
        // same items so that saving an untouched form keeps them.
        mPriority = setPriorityData(TaskSearchModel.getInstance().priority);
        mType = getSpinnerData(TaskSearchModel.getInstance().type, mTypeSp);
        mLastUpdated = getSpinnerData(TaskSearchModel.getInstance().lastUpdated, mLastUpdatedSp);
        mCreated = getSpinnerData(TaskSearchModel.getInstance().created, mCreatedSp);
        mPending = getSpinnerData(TaskSearchModel.getInstance().pending, mPendingSp);

        // The false argument is passed to every model date getter, and its result is shown as the
        // field text.
        mLastUpdatedET.setText(TaskSearchModel.getInstance().getLastFrom(false));
        mDueDateUpdatedET.setText(TaskSearchModel.getInstance().getLastTo(false));
        mStartDateCreatedET.setText(TaskSearchModel.getInstance().getCreatedFrom(false));
        mDueDateCreatedET.setText(TaskSearchModel.getInstance().getCreatedTo(false));
        mStartDatePendingET.setText(TaskSearchModel.getInstance().getDueFrom(false));
        mDueDatePendingET.setText(TaskSearchModel.getInstance().getDueTo(false));

    }

    private NoteStatus setPriorityData(NoteStatus item) {
        if (item != null) {
            // With the urgent dashboard filter the priority spinner is disabled and fixed to the
            // stored item; otherwise it just shows it as the default.
            if (TaskSearchModel.getInstance().isDashboardFilterUrgent()) {
                SpinnerUtil.disableSpinner(getAct(), mPrioritySpinner, item.toString());
            } else {
                SpinnerUtil.setSpinnerDefaultData(mPrioritySpinner, item.toString());
            }
        } else {
            SpinnerUtil.setSpinnerDefaultData(mPrioritySpinner, "");
        }
        return item;
    }

    /**
     * Shows the item's text, or an empty default for null, and returns the item so the caller's
     * field matches the model.
     */
    private NoteStatus getSpinnerData(NoteStatus item, MaterialSpinner spinner) {
        if (item != null) {
            SpinnerUtil.setSpinnerDefaultData(spinner, item.toString());
        } else {
            SpinnerUtil.setSpinnerDefaultData(spinner, "");
        }
        return item;
    }

    private void setPatientSearchLayout(int parentResourceId) {
        // For patient name data
        PatientSearchUtil.setPatientSearchAutoComplete(mAQuery, parentResourceId, mPatientNameAutoCompleteTv,
                mSelectedPatients, list -> setPatientRVAdapter());
        setPatientRVAdapter();
    }

    private void setLocationSpinnerData() {
        // The activity check matters because this can run later as a loading callback, after the
        // screen has gone.
        if (PracticeLocationModel.getInstance().isValidData() && isValidAct()) {
            SpinnerUtil.setSpinnerAdapter(getAct(), mLocationSp, SpinnerUtil.getSpinnerData(
                    PracticeLocationModel.getInstance().getActiveLocList()),
                    item -> {
                        LocationData dataItem = (LocationData) item.dataItem;
                        if (dataItem != null) {
                            // Location is written to the model as soon as it is picked, unlike the
                            // other filters, which wait for Search.
                            TaskSearchModel.getInstance().location = dataItem;
                            TaskSearchModel.getInstance().locationId = dataItem.id;
                        }
                    });
            LocationData locationData;
            // The initial location is looked up by the model's stored locationId, or else taken
            // from PracticeLocationModel's selected location; only location, not locationId, is
            // set here.
            if (TextUtils.isTextValid(TaskSearchModel.getInstance().locationId)) {
                locationData = PracticeLocationModel.getInstance().getPracticeLocDataById(
                        TaskSearchModel.getInstance().locationId);
            } else {
                locationData = PracticeLocationModel.getInstance().getSelectedLocData();
            }

            if (locationData != null && TextUtils.isTextValid(locationData.name)) {
                TaskSearchModel.getInstance().location = locationData;
                SpinnerUtil.setSpinnerDefaultData(mLocationSp, locationData.name);
            }
        }
    }

    private void setPatientRVAdapter() {
        // The second flag is the inverse of patient-directed mode.
        PatientSearchUtil.setPatientSearchAdapter(mAQuery, !TaskEnum.isFromPat(mDirection),
                mPatientsRV, mSelectedPatients, R.id.recycler_patients, null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCancel:
                onCustomBackPress();
                break;
            case R.id.btnSave:
                // The model is written before the date checks, so a rejected search still leaves
                // the edited values in TaskSearchModel.
                saveDataIntoModel();
                // Ranges are checked in order Last Updated, Created, Due/Pending; the first bad
                // one shows a toast, focuses its From field and keeps the screen open.
                if (DateTimeUtil.isStartDateGreater(mLastUpdatedET, mDueDateUpdatedET)) {
                    showToast("To date must be greater than From date");
                    requestFocus(mLastUpdatedET);
                    return;
                }
                if (DateTimeUtil.isStartDateGreater(mStartDateCreatedET, mDueDateCreatedET)) {
                    showToast("To date must be greater than From date");
                    requestFocus(mStartDateCreatedET);
                    return;
                }
                if (DateTimeUtil.isStartDateGreater(mStartDatePendingET, mDueDatePendingET)) {
                    showToast("To date must be greater than From date");
                    requestFocus(mStartDatePendingET);
                    return;
                }
                // The listener is told only after all three ranges pass.
                if (mCaseSearchDoneListener != null) {
                    mCaseSearchDoneListener.onSearchDoneEvent();
                }
                onCustomBackPress();
                break;
            default:
                break;
        }
    }

    private void saveDataIntoModel() {
        // Concatenating with an empty string turns each field's Editable into a String.
        TaskSearchModel.getInstance().title = "" + mTitleEt.getText();
        setPatients();
        setStatus(mStatusList);
        setAssignTo(mAssignToList);
        setCreatedBy(mCreatedList);
        TaskSearchModel.getInstance().priority = mPriority;
        TaskSearchModel.getInstance().type = mType;
        TaskSearchModel.getInstance().lastUpdated = mLastUpdated;
        TaskSearchModel.getInstance().created = mCreated;
        TaskSearchModel.getInstance().pending = mPending;
        TaskSearchModel.getInstance().updatedFrom = "" + mLastUpdatedET.getText();
        TaskSearchModel.getInstance().updatedTo = "" + mDueDateUpdatedET.getText();
        TaskSearchModel.getInstance().createdFrom = "" + mStartDateCreatedET.getText();
        TaskSearchModel.getInstance().createdTo = "" + mDueDateCreatedET.getText();
        TaskSearchModel.getInstance().dueFrom = "" + mStartDatePendingET.getText();
        TaskSearchModel.getInstance().dueTo = "" + mDueDatePendingET.getText();
    }

    private void setPatients() {
        // Cleared first, so removing every patient saves an empty patient filter.
        TaskSearchModel.getInstance().patientList.clear();
        if (ListUtil.isValidList(mSelectedPatients)) {
            TaskSearchModel.getInstance().patientList.addAll(PatientUtil.getClonedPatients(mSelectedPatients));
        }
    }

    @Override
    public void showHideKeyboard(boolean isShown) {
        // Shows or hides the bottom button bar together with the keyboard.
        handleKeyboard(isShown, R.id.llBottomButtons);
    }

    private void clearData() {
        clearFields();
        clearListData();
        setPatientRVAdapter();
        // clearListData has set the three date-filter choices to null, so each call here hides its
        // custom date range.
        handleCustomOption(mLastUpdated, R.id.edit_date_last_updated);
        handleCustomOption(mCreated, R.id.edit_date_created);
        handleCustomOption(mPending, R.id.edit_date_pending);
    }

    private void clearFields() {
        TextUtils.clrEt(mTitleEt, mLastUpdatedET, mDueDateUpdatedET, mStartDateCreatedET,
                mDueDateCreatedET, mStartDatePendingET, mDueDatePendingET);
        mStatusTv.setText("");
        // Type resets to All, while priority resets to high for the urgent dashboard filter, to
        // medium/low for the non-urgent one, and to All otherwise.
        SpinnerUtil.setSpinnerDefaultData(mTypeSp, TaskHint.getAllType().title);
        NoteStatus status = TaskHint.getAllType();
        if (TaskSearchModel.getInstance().isDashboardFilterUrgent()) {
            status = TaskHint.getTaskTypeHigh();
        } else if (TaskSearchModel.getInstance().isDashboardFilterNonUrgent()){
            status = TaskHint.getTaskTypeMediumLow();
        }
        SpinnerUtil.setSpinnerDefaultData(mPrioritySpinner, status.toString());
        mPriority = status;
        mType = TaskHint.getAllType();

        mAssignToList.clear();
        // Assigned To does not reset to empty but to the single provider from
        // ProviderUtil.getProviderInfo().
        mAssignToList.add(ProviderUtil.getProviderInfo());
        setAssignedText();

        SpinnerUtil.setSpinnerDefaultData(mLastUpdatedSp, "");
        SpinnerUtil.setSpinnerDefaultData(mCreatedSp, "");
        SpinnerUtil.setSpinnerDefaultData(mPendingSp, "");
    }

    private void clearListData() {
        // Created By, Status and patient selections are emptied, and only the Created By text is
        // redrawn here.
        mCreatedList.clear();
        mStatusList.clear();
        mSelectedPatients.clear();
        setCreatedText();
        mLastUpdated = null;
        mCreated = null;
        mPending = null;
    }

    private void setListData() {
        // Appends the model's lists through the ProviderUtil and NoteStatus helpers; called once,
        // from populateDefaultData.
        mCreatedList.addAll(ProviderUtil.getClonedProvider(TaskSearchModel.getInstance().createdList));
        mAssignToList.addAll(ProviderUtil.getClonedProvider(TaskSearchModel.getInstance().assignToList));
        mStatusList.addAll(NoteStatus.getClonedStatus(TaskSearchModel.getInstance().statusList));
    }

}
