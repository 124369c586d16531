/*
 * Shows a patient's trackers in a list, in one of three modes picked by the "direction_key"
 * argument: CCM wizard step, care plan tab, or remote-monitoring (RPM) enrollment step. In wizard
 * and care plan modes it loads the care plan's trackers section, shows only entries whose isCCM is
 * "1", and offers a long-press menu to attach health conditions, modify or delete. A floating add
 * button fetches every available tracker into a picker dialog that routes the choice to the add
 * screen. In RPM mode it loads RPM trackers only when its pager page is selected, and tapping a
 * row opens the RPM editor. Server replies come back through CallBack objects that name a public
 * callback method by string. Each callback stores the reply in a shared singleton model, accepts
 * it only when the response code reads "0", then rebuilds the list.
 */
package fragments.CCM;

import activities.BaseActivity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.lankton.flowlayout.FlowLayout;

import com.androidquery.AQuery;
import com.stepstone.stepper.VerificationError;

import fragments.ACL.GlobalACLModel;
import fragments.CCM.EnrollmentWizard.EnrollmentWizardPagerFragment;
import fragments.CCM.PlanWizard.models.CCMStepperDataModel;
import fragments.CCM.problems.models.ProblemDataModel;
import fragments.RemoteMonitoring.services.RemoteMonitoringService;
import fragments.RemoteMonitoring.trackers.EditRPMTrackerFragment;
import fragments.RemoteMonitoring.trackers.models.RPMTrackerModel;
import fragments.RemoteMonitoring.util.RPMUtil;

import java.util.ArrayList;

import models.CarePlanModel;
import models.GeneralModel;
import models.TrackerModel;

import org.evsarix.carecinch.R;

import services.CCMService;
import services.CallBack;
import services.PatientService;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.DataUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.FlowLayoutUtil;
import util.utilities.LayoutUtil;
import util.utilities.PagerUtil.PagerPageChangeListener;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.OnCustomClickListener;
import util.utilities.multiSelectionDialog.AssociateProblemsUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;

public class CCMTrackersFragment extends CCMWizardBaseFragment implements PagerPageChangeListener {
    private CCMService ccmService;
    private RecyclerView mListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private TrackerModel.TrackerData mSelectedTracker;
    /**
     * Static so the row-click and Select-button listeners built in showSearchedTrackerDialog can
     * reach and dismiss it; each call to that method replaces the reference.
     */
    private static Dialog dialog;
    private RPMTrackersAdapter mRPMTrackersAdapter;
    private CCMTrackersAdapter mTrackersAdapter;
    /**
     * MODIFY_TRACKER, DELETE_TRACKER and CCMUtils.ATTACH_HEALTH_CONDITION are both the option
     * labels in showLongClickMenu and the keys its callback matches with equalsIgnoreCase, so a
     * label change must keep them distinct.
     */
    private String MODIFY_TRACKER = "Modify Tracker";
    private String DELETE_TRACKER = "Delete Tracker";
    private String DELETE_TRACKER_CONFIRMATION = "Are you sure you want to delete selected Tracker?";
    private String KEY_TRACKERS = "trackers";
    /**
     * noTrackerDataMsg is chosen in onViewCreated from the add permission and shown by
     * getCCMTrackerCallBack when the load yields no valid trackers. In RPM mode with add
     * permission it stays empty.
     */
    private String noTrackerDataMsg = "", NO_TRACKER_MSG_ACL = "No tracker found.\nPress plus(+) button to add new tracker.", NO_TRACKER_MSG = "No tracker found.";
    private String TYPE_TRACKER = "tracker";
    private final String CREATED = "Created";
    private final String FREQUENCY = "Frequency";
    private RemoteMonitoringService mRpmTrackerService;
    private PatientService mPatientService;
    /**
     * Both flags default to false, so a missing or unmatched direction gives care plan behaviour.
     */
    private boolean mIsFromWizard = false;
    private boolean mIsFromRPM = false;
    private String mNavigationDirection = "";

    /**
     * The direction string is stored under "direction_key", and onCreate reads it back with
     * getArgStr under the same key.
     */
    public static CCMTrackersFragment newInstance(String directionFrom) {
        CCMTrackersFragment fragment = new CCMTrackersFragment();
        Bundle args = new Bundle();
        args.putSerializable("direction_key", directionFrom);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ccmService = new CCMService(getAct());
        mRpmTrackerService = new RemoteMonitoringService(getAct());
        mPatientService = new PatientService(getAct());
        // mSelectedPatient is passed on to AddCCMTrackerFragment and EditRPMTrackerFragment when
        // those screens are opened.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        if (isValidArgs()) {
            mNavigationDirection = getArgStr("direction_key");
            // The three direction checks are independent and case-insensitive. A value matching
            // none of them leaves both flags false, the same as DIRECTION_CARE_PLAN.
            if (mNavigationDirection.equalsIgnoreCase(CCMUtils.DIRECTION_CCM_WIZARD)) {
                mIsFromWizard = true;
                mIsFromRPM = false;
            }
            if (mNavigationDirection.equalsIgnoreCase(CCMUtils.DIRECTION_CARE_PLAN)) {
                mIsFromWizard = false;
                mIsFromRPM = false;
            }
            if (mNavigationDirection.equalsIgnoreCase(RPMUtil.TRACKERS_FROM_RPM)) {
                mIsFromWizard = false;
                mIsFromRPM = true;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ccm_trackers, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // AQuery is bound to this fragment's inflated view, so later id lookups such as
        // addFloatingBtn resolve inside this layout.
        mAQuery = new AQuery(getAct(), view);
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
        // Only RPM mode registers with EnrollmentWizardPagerFragment, because RPM data is loaded
        // from onPageSelected and not here. RPM mode also hides the floating add button.
        if (!mIsFromRPM) {
            mListView = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.SHOW_BTN);
        } else {
            EnrollmentWizardPagerFragment.setPagerPageChangeListener(this);
            mListView = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);
        }
        // Blank the empty-view text and detach any adapter before data arrives, so no earlier
        // content shows while loading.
        Util.setListViewEmptyViewText(mAQuery, "");
        mListView.setAdapter(null);
        if (!mIsFromRPM) {
            // If the shared tracker model already holds valid data from an earlier load, it is
            // shown at once; loadTrackersData then replaces it with the server's copy.
            if (CarePlanModel.getTrackerInstance().isTrackerDataValid())
                setTrackerAdapter();
            loadTrackersData();
            // The add button fetches the full tracker catalogue, not the care plan.
            // getAddTrackersCallback receives the result and opens the picker dialog.
            mAQuery.id(R.id.addFloatingBtn).clicked(view1 -> ccmService.getAllTrackers(getPatPid(), new CallBack(CCMTrackersFragment.this, "getAddTrackersCallback"), true));
        }
        // In RPM mode pull-to-refresh only stops the spinner, since RPM data is reloaded solely by
        // onPageSelected.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> {
            if (mIsFromRPM) {
                mSwipeRefreshLayout.setRefreshing(false);
                return;
            }
            loadTrackersData();
        });
        RefreshLayoutUtil.setRefreshScrollListener(mListView, mSwipeRefreshLayout);
        // The add button is visible only with the ACL add right, an active patient and a non-RPM
        // mode. Losing either right hides it and switches to the plain message without the "+"
        // hint.
        if (GlobalACLModel.getInstance().isTrackerAdd() && PatientUtil.getInstance().isPatientActive()) {
            if (!mIsFromRPM) {
                noTrackerDataMsg = NO_TRACKER_MSG_ACL;
                mAQuery.id(R.id.addFloatingBtn).visible();
            }
        } else {
            noTrackerDataMsg = NO_TRACKER_MSG;
            mAQuery.id(R.id.addFloatingBtn).gone();
        }
    }

    private void getRPMTrackers(boolean isShowProgress) {
        // The reply goes to getRPMTrackersCallback through the CallBack's method name, so renaming
        // that method breaks the link.
        mRpmTrackerService.getTrackers(getPatPid(), new CallBack(this, "getRPMTrackersCallback"), isShowProgress);
    }

    public void getRPMTrackersCallback(Object caller, Object object) {
        // The reply is copied into the RPMTrackerModel singleton, which verifyStep and
        // setRPMTrackersAdapter both read.
        RPMTrackerModel.getInstance().setList((RPMTrackerModel) object);
        // Prefixing "" turns any code into text; for example a numeric 0 becomes "0" and passes,
        // while a null code becomes "null" and fails. A failed or empty reply leaves the current
        // list and empty text unchanged.
        boolean isValidSession = ("" + RPMTrackerModel.getInstance().response.code).equalsIgnoreCase("0");
        if (isValidSession && RPMTrackerModel.getInstance().isTrackerDataValid()) {
            setRPMTrackersAdapter();
        }
    }

    // Keeps only the trackers flagged as CCM trackers
    private ArrayList<CarePlanModel.CCMTracker> filterTrackerArray(ArrayList<CarePlanModel.CCMTracker> trackers) {
        // A tracker passes only if its isCCM satisfies TextUtils.isValidValues and equals "1"
        // ignoring case. For isCCM values "1", "0" and null, only the first is kept. The result is
        // a new list, so the model's list is untouched, and empty input gives an empty list.
        ArrayList<CarePlanModel.CCMTracker> filteredList = new ArrayList<>();
        for (CarePlanModel.CCMTracker tracker : trackers) {
            if (TextUtils.isValidValues(tracker.isCCM) && tracker.isCCM.equalsIgnoreCase("1")) {
                filteredList.add(tracker);
            }
        }
        return filteredList;
    }

    private void setTrackerAdapter() {
        // The old adapter is detached first, so a load with no CCM trackers leaves an empty list
        // and the "No record found." text.
        mListView.setAdapter(null);
        if (ListUtil.isValidList(filterTrackerArray(CarePlanModel.getTrackerInstance().response.data.trackers))) {
            mTrackersAdapter = new CCMTrackersAdapter(getAct(), filterTrackerArray(CarePlanModel.getTrackerInstance().response.data.trackers));
            mListView.setAdapter(mTrackersAdapter);
            // Only a long-click listener is attached, so a plain tap on a CCM row does nothing.
            mTrackersAdapter.setOnItemLongClickListener(o -> performItemLongClick((CarePlanModel.CCMTracker) o));
            RecyclerViewUtil.setRecyclerSetting(getAct(), mListView);
        } else {
            Util.setListViewEmptyViewText(mAQuery, "No record found.");
        }
    }

    private void setRPMTrackersAdapter() {
        // No emptiness check is made here; an empty RPM list simply shows no rows.
        mListView.setAdapter(null);
        mRPMTrackersAdapter = new RPMTrackersAdapter(getAct(), RPMTrackerModel.getInstance().response.trackerData);
        mListView.setAdapter(mRPMTrackersAdapter);
        mRPMTrackersAdapter.setOnItemClickListener(o -> performRPMItemClick((RPMTrackerModel.TrackerData) o));
        RecyclerViewUtil.setRecyclerSetting(getAct(), mListView);
    }

    private void loadTrackersData() {
        // Requests the "trackers" section into CarePlanModel.getTrackerInstance(), passing the
        // negated wizard flag. The reply goes to getCCMTrackerCallBack, which also stops the
        // refresh spinner.
        ccmService.getCarePlan(getPatPid(), "", KEY_TRACKERS, !mIsFromWizard, CarePlanModel.getTrackerInstance(), new CallBack(this, "getCCMTrackerCallBack"), false);
    }

    public void getCCMTrackerCallBack(Object caller, Object object) {
        // The reply is stored in the shared tracker model that setTrackerAdapter,
        // isTrackerAlreadyAdded and the picker rows all read afterwards.
        CarePlanModel.getTrackerInstance().setTrackerList((CarePlanModel) object);
        boolean isValidSession = ("" + CarePlanModel.getTrackerInstance().response.code).equalsIgnoreCase("0");
        if (isValidSession && CarePlanModel.getTrackerInstance().isTrackerDataValid()) {
            setTrackerAdapter();
            // Only in wizard mode is the stepper model told that the "trackers" step has data,
            // after the list is shown.
            if (mIsFromWizard) {
                CCMStepperDataModel.getInstance().performStepperService(getAct(), "trackers", getPatPid(), true, false);
            }
        } else {
            // A bad code or no valid tracker data clears the list and shows the
            // permission-dependent message.
            mListView.setAdapter(null);
            Util.setListViewEmptyViewText(mAQuery, noTrackerDataMsg);
        }
        // Stops the spinner on every path, including failure, so a pull-to-refresh never stays
        // spinning after a reply.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    public void getAddTrackersCallback(Object caller, Object object) {
        TrackerModel.getInstance().setList((TrackerModel) object);
        boolean valid = ("" + TrackerModel.getInstance().response.code).equalsIgnoreCase("0");
        // The picker opens only for code "0" with valid data; otherwise the server's message is
        // toasted.
        if (valid && TrackerModel.getInstance().isValidData()) {
            showSearchedTrackerDialog(getAct(),TrackerModel.getInstance().response.data);
        } else {
            ToastUtil.getInstance().showToastMsg(getAct(), "" + TrackerModel.getInstance().response.message);
        }
    }

    public void showSearchedTrackerDialog(final Context context, ArrayList<TrackerModel.TrackerData> trackers) {
        // Each call builds a new titleless dialog listing the catalogue. Rows already in the care
        // plan are tinted by TrackerListAdapter.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_tracker_list);
        ListView mTrackerList = (ListView) dialog.findViewById(R.id.lvDialogTracker);
        mTrackerList.setAdapter(new TrackerListAdapter(context, trackers));
        mTrackerList.setItemsCanFocus(false);
        mTrackerList.setOnItemClickListener((adapterView, view, pos, id) -> {
            // A tapped row becomes mSelectedTracker and is routed through isTrackerAlreadyAdded in
            // acting mode before the dialog closes.
            mSelectedTracker = (TrackerModel.TrackerData) adapterView.getItemAtPosition(pos);
            mSelectedTracker.id = ((TrackerModel.TrackerData) adapterView.getItemAtPosition(pos)).id;
            isTrackerAlreadyAdded(mSelectedTracker, true);
            dialog.dismiss();
        });
        // The Select button only closes the dialog; choosing happens by tapping a row.
        dialog.findViewById(R.id.btnSelect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        DialogUtil.show(dialog, getAct());
    }

    /**
     * Two modes. With showAddTrackerDialog false it only tests, matching the name
     * case-insensitively against every care plan tracker_name, CCM or not; for example "Weight"
     * matches "weight". With true it always returns false and acts instead: it toasts if a CCM
     * tracker already has that name, opens the add screen in edit mode if a non-CCM care plan
     * tracker has it, or else converts the catalogue item and opens the add screen as new.
     */
    private boolean isTrackerAlreadyAdded(TrackerModel.TrackerData dataToSearch, boolean showAddTrackerDialog) {
        boolean isExist = false;
        if (!showAddTrackerDialog) {
            // Stops at the first name match; an empty care plan list returns false.
            for (int i = 0; i < CarePlanModel.getTrackerInstance().response.data.trackers.size(); i++) {
                if (dataToSearch.name.equalsIgnoreCase(CarePlanModel.getTrackerInstance().response.data.trackers.get(i).tracker_name)) {
                    isExist = true;
                    break;
                }
            }
        } else {
            CarePlanModel.CCMTracker trackerData = (CarePlanModel.CCMTracker) DataUtil.getObjByKV(filterTrackerArray(CarePlanModel.getTrackerInstance().response.data.trackers), "name", dataToSearch.name);
            if (trackerData != null) {
                ToastUtil.getInstance().showToastMsg(getAct(), TextUtils.capitalizeFirstLetterOfEachWord(dataToSearch.name) + " tracker already exist");
            } else {
                trackerData = (CarePlanModel.CCMTracker) DataUtil.getObjByKV(CarePlanModel.getTrackerInstance().response.data.trackers, "tracker_name", dataToSearch.name);
                if (trackerData != null) {
                    // The existing care plan entry is reused, and the true flag opens the add
                    // screen for that entry instead of a new one.
                    BaseActivity.replaceFragmentByTag(getAct(), AddCCMTrackerFragment.newInstance(mSelectedPatient, trackerData, true));
                } else {
                    trackerData = convertTrackerToCCMTracker(dataToSearch);
                    BaseActivity.replaceFragmentByTag(getAct(), AddCCMTrackerFragment.newInstance(mSelectedPatient, trackerData, false));
                }
            }
        }
        return isExist;
    }

    private static class TrackerListRowHolder {
        TextView tvTrackerTitle;
        LinearLayout llParentRow;
    }

    /**
     * Backs the picker dialog. Each getView call inflates a fresh row, and isTrackerAlreadyAdded
     * in test mode decides the row's tint.
     */
    private class TrackerListAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;
        private final ArrayList<TrackerModel.TrackerData> dataList;

        public TrackerListAdapter(Context context, ArrayList<TrackerModel.TrackerData> data) {
            mInflater = LayoutUtil.getLayoutInflater(context);
            dataList = data;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public TrackerModel.TrackerData getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            TrackerModel.TrackerData data = getItem(position);
            TrackerListRowHolder itemHolder = new TrackerListRowHolder();
            convertView = mInflater.inflate(R.layout.tracker_select_list_item, parent, false);
            itemHolder.tvTrackerTitle = ListItemUtil.getTV(convertView, R.id.tvProviderName);
            itemHolder.llParentRow = ListItemUtil.getLinearLayout(convertView, R.id.llTrackerParent);
            // The background is reset to transparent before the tint test, so only trackers
            // already in the care plan get tracker_added_color.
            itemHolder.llParentRow.setBackgroundColor(Color.TRANSPARENT);
            if (isTrackerAlreadyAdded(data, false)) {
                itemHolder.llParentRow.setBackgroundColor(ContextCompat.getColor(getAct(), R.color.tracker_added_color));
            }
            // The title is set only when formatted_name is present; otherwise the row's layout
            // text stays.
            if (data != null && data.formatted_name != null)
                itemHolder.tvTrackerTitle.setText(data.formatted_name);
            return convertView;
        }
    }

    private void performItemLongClick(CarePlanModel.CCMTracker data) {
        // Locked actions: the menu opens only for an active patient.
        if (isPatActive()) {
            showLongClickMenu(data);
        }
    }

    private void performRPMItemClick(RPMTrackerModel.TrackerData data) {
        // The RPM editor opens only for an active patient, with the tracker passed in edit mode.
        if (PatientUtil.getInstance().isPatientActive()) {
            BaseActivity.replaceFragmentByTag(getActivity(), EditRPMTrackerFragment.newInstance(mSelectedPatient, data, true));
        }
    }

    /**
     * Builds a new care plan tracker from a catalogue item. The catalogue id fills both id and
     * tracker_id, and formatted_name fills both name fields. Thresholds are copied field by field
     * into new objects, and an invalid threshold list gives an empty one. trackerItem.frequency is
     * read without a null check, so it must be present.
     */
    private CarePlanModel.CCMTracker convertTrackerToCCMTracker(TrackerModel.TrackerData trackerItem) {
        CarePlanModel.CCMFrequency objFrequency = new CarePlanModel.CCMFrequency();
        ArrayList<CarePlanModel.CCMThreshold> thresholdList = new ArrayList<>();
        CarePlanModel.CCMTracker trackerData = new CarePlanModel.CCMTracker();
        trackerData.id = trackerItem.id;
        trackerData.tracker_id = trackerItem.id;
        trackerData.tracker_name = trackerItem.formatted_name;
        trackerData.formated_name = trackerItem.formatted_name;
        if (ListUtil.isValidList(trackerItem.threshold)) {
            for (int i = 0; i < trackerItem.threshold.size(); i++) {
                CarePlanModel.CCMThreshold objThreshold = new CarePlanModel.CCMThreshold();
                objThreshold.title = trackerItem.threshold.get(i).title;
                objThreshold.min = trackerItem.threshold.get(i).min;
                objThreshold.max = trackerItem.threshold.get(i).max;
                objThreshold.unit = trackerItem.threshold.get(i).unit;
                thresholdList.add(objThreshold);
            }
        }
        trackerData.threshold = thresholdList;
        objFrequency.type = trackerItem.frequency.type;
        objFrequency.time = trackerItem.frequency.time;
        trackerData.frequency = objFrequency;
        trackerData.isRPM = trackerItem.isRPM;
        trackerData.isCCM = trackerItem.isCCM;
        return trackerData;
    }

    private void showLongClickMenu(final CarePlanModel.CCMTracker tracker) {
        final ArrayList<String> list = new ArrayList<>();
        // The edit right adds two options, attach health condition and modify, and the delete
        // right adds delete. For example trackerEdit 1 with trackerDelete 0 gives [attach,
        // modify]. A null care plan ACL adds nothing.
        if (GlobalACLModel.getInstance().getCarePlan() != null && GlobalACLModel.getInstance().getCarePlan().trackerEdit == 1) {
            list.add(CCMUtils.ATTACH_HEALTH_CONDITION);
            list.add(MODIFY_TRACKER);
        }
        if (GlobalACLModel.getInstance().getCarePlan() != null && GlobalACLModel.getInstance().getCarePlan().trackerDelete == 1) {
            list.add(DELETE_TRACKER);
        }
        // With no permitted options no dialog is shown, so the long press does nothing.
        if (!list.isEmpty()) {
            DialogUtil.showOptionDialog(getAct(), "", ListUtil.getArrayFromList(list), index -> {
                if (list.get(index).equalsIgnoreCase(CCMUtils.ATTACH_HEALTH_CONDITION)) {
                    // Conditions can be attached only when problem data is loaded; otherwise the
                    // user is prompted to add a health condition first.
                    if (ProblemDataModel.getInstance().isValidData()) {
                        AssociateProblemsUtil.attachProblems(getAct(), tracker.id, TYPE_TRACKER, tracker.associatedConditionsList, new CallBack(this, "addHealthConditionCallback"));
                    } else {
                        DialogUtil.showAddHealthConditionAlert(getAct(), CCMUtils.HC_FROM_CCM);
                    }
                } else if (list.get(index).equalsIgnoreCase(MODIFY_TRACKER)) {
                    BaseActivity.replaceFragmentByTag(getAct(), AddCCMTrackerFragment.newInstance(mSelectedPatient, tracker, true));
                } else if (list.get(index).equalsIgnoreCase(DELETE_TRACKER)) {
                    DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, DELETE_TRACKER_CONFIRMATION, index1 -> {
                        // Only button index 0 of the confirmation starts the delete; the reply
                        // goes to deleteItemCallback.
                        if (index1 == 0) {
                            ccmService.deleteCCMItem(TYPE_TRACKER, tracker.id, getPatPid(), new CallBack(CCMTrackersFragment.this, "deleteItemCallback"), true);
                        }
                    });
                }
            });
        }
    }

    public void deleteItemCallback(Object caller, Object object) {
        // The server message is toasted whatever the outcome, and the list is reloaded only for
        // code "0", so a failed delete keeps the current rows.
        GeneralModel.getInstance().setList((GeneralModel) object);
        String code = "" + GeneralModel.getInstance().response.code;
        showToast("" + GeneralModel.getInstance().response.message);
        if (code.equalsIgnoreCase("0")) {
            loadTrackersData();
        }
    }

    public void addHealthConditionCallback(Object caller, Object obj) {
        // Same pattern as deleteItemCallback: always toast, and reload on code "0" so the new
        // condition chips appear.
        GeneralModel.getInstance().setList((GeneralModel) obj);
        String code = "" + GeneralModel.getInstance().response.code;
        showToast("" + GeneralModel.getInstance().response.message);
        if (code.equalsIgnoreCase("0")) {
            loadTrackersData();
        }
    }

    @Override
    public VerificationError verifyStep() {
        if (mIsFromRPM) {
            boolean isValid = false;
            for (int i = 0; i < RPMTrackerModel.getInstance().response.trackerData.size(); i++) {
                if (TextUtils.isValidValues(RPMTrackerModel.getInstance().response.trackerData.get(i).frequency.type)) {
                    isValid = true;
                } else {
                    showToast("Please fill all trackers data.");
                    isValid = false;
                    break;
                }
            }
            if (isValid) {
                nextStep();
            }
        } else {
            nextStep();
        }
        return new VerificationError("");
    }

    /**
     * RPM mode labels the next tile "Finish", sets the step to "Monitoring Preferences", marks
     * this step done and moves one position on. For example current position 2 gives
     * goNextStep(3). Other modes jump to fixed step index 8. Both paths need mGoNextStepListener
     * set, or nothing moves.
     */
    private void nextStep() {
        if (mIsFromRPM) {
            RPMUtil.getInstance().addNextTile("Finish");
            RPMUtil.getInstance().updateRPMStep("Monitoring Preferences");
            markStepCompleted(true);
            if (mGoNextStepListener != null && EnrollmentWizardPagerFragment.getStepperLayout() != null) {
                int currentStepPosition = EnrollmentWizardPagerFragment.getStepperLayout().getCurrentStepPosition() + 1;
                mGoNextStepListener.goNextStep(currentStepPosition);
            }
        } else {
            if (mGoNextStepListener != null) {
                mGoNextStepListener.goNextStep(8);
            }
        }
    }

    @Override
    public void onPageSelected(Fragment selectedFragment) {
        // The check is on the selected fragment's type, not its identity, so any selected
        // CCMTrackersFragment page triggers a load here, with progress shown.
        if (mIsFromRPM && selectedFragment instanceof CCMTrackersFragment) {
            getRPMTrackers(true);
        }
    }

    @Override
    public void onSelected() {

    }

    @Override
    public void onDestroyView() {
        // The swipe layout is cleared before super.onDestroyView while the view still exists.
        clearVariables();
        super.onDestroyView();
    }

    private void clearVariables() {
        // Failures while clearing the swipe layout are ignored so view teardown always completes.
        try {
            mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
        } catch (Exception ignored) {
        }
    }

    /**
     * Binds CCM tracker rows. Click and long-click are forwarded to optional OnCustomClickListener
     * callbacks with the row's tracker.
     */
    public class CCMTrackersAdapter extends RecyclerView.Adapter<CCMTrackersAdapter.RowViewHolder> {
        private ArrayList<CarePlanModel.CCMTracker> dataList = new ArrayList<>();
        private Context mContext;
        private OnCustomClickListener mItemClickListener;
        private OnCustomClickListener mItemLongClickListener;

        public CCMTrackersAdapter(Context context, ArrayList<CarePlanModel.CCMTracker> data) {
            mContext = context;
            dataList = data;
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rootView = LayoutUtil.getLayoutInflater(mContext).inflate(R.layout.ccm_tracker_item, parent, false);
            return new RowViewHolder(rootView);
        }

        @Override
        public void onBindViewHolder(RowViewHolder itemHolder, int position) {
            final CarePlanModel.CCMTracker data = dataList.get(position);
            String trackerFreq;
            // A null or empty formatted_name gives an empty title instead of failing inside the
            // capitalizer.
            String title = data.formated_name != null && !data.formated_name.isEmpty() ? TextUtils.capitalizeFirstLetterOfEachWord(data.formated_name) : "";
            itemHolder.tvTitle.setText(title);
            // The updated date is reformatted from yyyy-MM-dd to MM/dd/yyyy and shown after the
            // updater's name. An empty date leaves the text view unchanged.
            if (data.updated != null && !data.updated.isEmpty()) {
                String dateStr = DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", data.updated);
                itemHolder.tvUpdatedName.setText(data.updated_by_name + " - " + dateStr);
            }
            if (data.frequency != null && data.frequency.type != null && data.frequency.time != null) {
                itemHolder.tvFrequency.setVisibility(View.VISIBLE);
                // Tildes in the time become spaces; for example type "Daily" with time
                // "9:00~21:00" shows "Daily 9:00 21:00". Any missing part hides the line.
                trackerFreq = data.frequency.type + " " + (data.frequency.time.replace("~", " "));
                itemHolder.tvFrequency.setText(trackerFreq);
            } else {
                itemHolder.tvFrequency.setVisibility(View.GONE);
            }
            if (data.latest_logged_value != null && data.latest_logged_value.value != null) {
                itemHolder.tvLastLogged.setVisibility(View.VISIBLE);
                String value = "";
                // Values are joined with "/". The first non-empty value starts the text, and later
                // values are appended only when valid. For example ["120","80"] with unit "mmHg"
                // shows "Last: 120/80 mmHg", and ["","80"] gives "80".
                for (int i = 0; i < data.latest_logged_value.value.size(); i++) {
                    if (value.isEmpty())
                        value = data.latest_logged_value.value.get(i).value;
                    else if (TextUtils.isValidValues(data.latest_logged_value.value.get(i).value))
                        value = value + "/" + data.latest_logged_value.value.get(i).value;
                }
                String unit = "";
                if (data.tracker_unit != null) {
                    unit = data.tracker_unit;
                }
                // A null unit becomes "", which leaves a trailing space after the value.
                value = value + " " + unit;
                itemHolder.tvLastLogged.setText(TextUtils.getDifferentFontText("Last: ", value));
            } else {
                itemHolder.tvLastLogged.setVisibility(View.GONE);
            }
            // Whether the upcoming line shows depends only on upcoming_track_time being non-empty.
            if (data.upcoming_track_time != null && !data.upcoming_track_time.isEmpty()) {
                itemHolder.tvUpcomingValues.setVisibility(View.VISIBLE);
                String nextTrackDate = DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", data.updated);
                itemHolder.tvUpcomingValues.setText(TextUtils.getDifferentFontText("Upcoming: ", nextTrackDate));
            } else {
                itemHolder.tvUpcomingValues.setVisibility(View.GONE);
            }
            // Health condition chips are rebuilt on every bind from the tracker's
            // associatedConditionsList.
            FlowLayoutUtil.setHealthConditions(getAct(), itemHolder.flowLayout, data.associatedConditionsList);
            itemHolder.itemView.setOnClickListener(v -> {
                if (mItemClickListener != null)
                    mItemClickListener.onItemClick(data);
            });
            // Returning true only when a listener handled the press lets the system treat an
            // unhandled long press as not consumed.
            itemHolder.itemView.setOnLongClickListener(v -> {
                if (mItemLongClickListener != null) {
                    mItemLongClickListener.onItemClick(data);
                    return true;
                }
                return false;
            });
        }

        /**
         * Looks up every view of ccm_tracker_item once per holder, including the threshold views
         * that this adapter never fills.
         */
        class RowViewHolder extends RecyclerView.ViewHolder {
            TextView tvTitle, tvFrequency, tvLastLogged, tvUpcomingValues, tvUpdatedName;
            TextView tvTrackerThreshold;
            LinearLayout mThresholdLayout;
            public FlowLayout flowLayout;

            RowViewHolder(View convertView) {
                super(convertView);
                tvTitle = ListItemUtil.getTV(convertView, R.id.tvTitle);
                tvFrequency = ListItemUtil.getTV(convertView, R.id.tvFrequency);
                tvLastLogged = ListItemUtil.getTV(convertView, R.id.tvLastLogged);
                tvUpcomingValues = ListItemUtil.getTV(convertView, R.id.tvUpcomingValues);
                tvUpdatedName = ListItemUtil.getTV(convertView, R.id.tvUpdatedName);
                tvTrackerThreshold = ListItemUtil.getTV(convertView, R.id.thresholdText);
                mThresholdLayout = ListItemUtil.getLinearLayout(convertView, R.id.thresholdPanel);
                flowLayout = FlowLayoutUtil.getFlowLayoutView(convertView);
            }
        }

        public void setOnItemClickListener(OnCustomClickListener listItemClickListener) {
            mItemClickListener = listItemClickListener;
        }

        public void setOnItemLongClickListener(OnCustomClickListener listItemLongClickListener) {
            mItemLongClickListener = listItemLongClickListener;
        }
    }

    /**
     * Binds RPM rows with the same ccm_tracker_item layout but shows only title and frequency.
     * Tapping forwards the tracker to the listener, which opens the RPM editor.
     */
    public class RPMTrackersAdapter extends RecyclerView.Adapter<RPMTrackersAdapter.RowViewHolder> {
        private ArrayList<RPMTrackerModel.TrackerData> dataList;
        private Context mContext;
        private OnCustomClickListener mItemClickListener;

        public RPMTrackersAdapter(Context context, ArrayList<RPMTrackerModel.TrackerData> data) {
            mContext = context;
            dataList = data;
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rootView = LayoutUtil.getLayoutInflater(mContext).inflate(R.layout.ccm_tracker_item, parent, false);
            return new RowViewHolder(rootView);
        }

        @Override
        public void onBindViewHolder(RowViewHolder itemHolder, int position) {
            final RPMTrackerModel.TrackerData data = dataList.get(position);
            String trackerFreq = "";
            String title = TextUtils.isValidValues(data.name) ? TextUtils.capitalizeFirstLetterOfEachWord(data.name) : "";
            itemHolder.tvTitle.setText(title);
            // The frequency line is always visible here. Missing type or time shows "Frequency:
            // N/A" instead of hiding it, the opposite of the CCM adapter.
            itemHolder.tvFrequency.setVisibility(View.VISIBLE);
            if (data.frequency != null && data.frequency.type != null && data.frequency.time != null) {
                trackerFreq = data.frequency.type + " " + (data.frequency.time.replace("~", " "));
                itemHolder.tvFrequency.setText(trackerFreq);
            } else {
                trackerFreq = "Frequency: N/A";
                itemHolder.tvFrequency.setText(trackerFreq);
            }
            // All CCM-only parts of the shared layout are hidden so a bound RPM row shows just its
            // title and frequency.
            itemHolder.tvUpdatedName.setVisibility(View.GONE);
            itemHolder.tvLastLogged.setVisibility(View.GONE);
            itemHolder.tvUpcomingValues.setVisibility(View.GONE);
            itemHolder.flowLayout.setVisibility(View.GONE);
            itemHolder.tvUpdatedName.setVisibility(View.GONE);
            itemHolder.mThresholdLayout.setVisibility(View.GONE);
            itemHolder.itemView.setOnClickListener(v -> {
                if (mItemClickListener != null) mItemClickListener.onItemClick(data);
            });
        }

        class RowViewHolder extends RecyclerView.ViewHolder {
            TextView tvTitle, tvFrequency, tvLastLogged, tvUpcomingValues, tvUpdatedName;
            TextView tvTrackerThreshold;
            LinearLayout mThresholdLayout;
            public FlowLayout flowLayout;

            RowViewHolder(View convertView) {
                super(convertView);
                tvTitle = ListItemUtil.getTV(convertView, R.id.tvTitle);
                tvFrequency = ListItemUtil.getTV(convertView, R.id.tvFrequency);
                tvLastLogged = ListItemUtil.getTV(convertView, R.id.tvLastLogged);
                tvUpcomingValues = ListItemUtil.getTV(convertView, R.id.tvUpcomingValues);
                tvUpdatedName = ListItemUtil.getTV(convertView, R.id.tvUpdatedName);
                tvTrackerThreshold = ListItemUtil.getTV(convertView, R.id.thresholdText);
                mThresholdLayout = ListItemUtil.getLinearLayout(convertView, R.id.thresholdPanel);
                flowLayout = FlowLayoutUtil.getFlowLayoutView(convertView);
            }
        }

        public void setOnItemClickListener(OnCustomClickListener listItemClickListener) {
            mItemClickListener = listItemClickListener;
        }
    }
}
