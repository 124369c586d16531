/*
 * Loads the selected patient's remote-monitoring tracker readings and shows them in a list grouped
 * under sticky headers, where unreviewed readings can be checked and sent for review.
 * onViewCreated builds the views and starts a fetch; the service reports back to
 * getPatientDataCallback, which stores the response in the shared PatientTrackerDataModel
 * singleton and rebuilds the adapter. A header's review icon sends the checked ids, and a
 * successful reply opens the billing timer and reloads the list quietly. The timer needs overlay
 * permission, so that path can detour through a permission request and return via
 * onActivityResult.
 */
package fragments.RemoteMonitoring.trackers;

import activities.BaseActivity;
import activities.DocToMeApplication;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.CCM.ccmBilling.BillingTimerModel;
import fragments.CCM.ccmBilling.CCMBillingTimerFragment;
import fragments.CCM.ccmBilling.CCMBillingTimerUtil;
import fragments.RemoteMonitoring.services.RemoteMonitoringService;
import fragments.RemoteMonitoring.trackers.models.PatientTrackerDataModel;
import fragments.RemoteMonitoring.util.RPMUtil;

import interfaces.DialogOptionCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.LockScreen;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.stickeyHeader.StickyHeaderGridAdapter;

public class RPMPagerTrackerFragment extends BaseFragment {

    /**
     * Looked up in initViews; it receives a new adapter on every successful load.
     */
    private RecyclerView patientTrackerLV;
    private PatientTrackerListAdapter mPatientTrackerListAdapter;
    private RemoteMonitoringService mRemoteMonitoringService;
    private static final String INFO_DIALOG_TITLE = "Permission required";
    private static final String REVIEWED_TRACKER_MSG = "Are you sure, you to reviewed selected trackers?";
    private static final String REVIEWED_ERROR_MSG = "Please select any tracker to review";

    /**
     * Passed with the overlay permission request and matched in onActivityResult to tell that
     * result apart from others.
     */
    private static final int WINDOW_REQUEST_CODE = 10031;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    public RPMPagerTrackerFragment() {
    }

    /**
     * Attaches an empty argument bundle; the fragment reads no arguments.
     */
    public static RPMPagerTrackerFragment getInstance() {
        RPMPagerTrackerFragment mView = new RPMPagerTrackerFragment();
        Bundle bundle = new Bundle();
        mView.setArguments(bundle);
        return mView;
    }

    //region Override methods
    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both are set here, before onViewCreated starts the first fetch. The patient is read
        // once, so every later reload of this instance uses the same pid.
        this.mRemoteMonitoringService = new RemoteMonitoringService(getAct());
        this.mSelectedPatient = AppData.getInstance().getSelectedPatient();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rmp_pager_trackers, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.mAQuery = new AQuery(getAct(), view);
        initViews();
        // The first load shows a progress indicator; pull-to-refresh passes false because the
        // swipe spinner already shows activity.
        getPatientData(true);

    }
    //endregion

    //region Helper methods

    private void initViews() {
        patientTrackerLV = RecyclerViewUtil.getRVHeightMatchFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);

        Util.setListViewEmptyViewText(mAQuery, RPMUtil.NO_RECORD_FOUND);
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.rm_patient_swipe_refresh_layout);
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> getPatientData(false));
        // Ties the refresh gesture to the list's scrolling.
        RefreshLayoutUtil.setRefreshScrollListener(patientTrackerLV, mSwipeRefreshLayout);

        mAQuery.id(R.id.addFloatingBtn).clicked(view -> {
            // The "RPMDashboardTracker" string is handed to the add screen as its source tag.
            BaseActivity.replaceFragmentByTag(getAct(), AddRPMTrackerFragment.newInstance("RPMDashboardTracker"));
        });
    }

    private void getPatientData(boolean showProgress) {
        // The reply method is named by a string here, so renaming getPatientDataCallback needs the
        // same change in this literal.
        mRemoteMonitoringService.getRPMPatientData(mSelectedPatient.pid, new CallBack(this, "getPatientDataCallback"), showProgress);
    }

    /**
     * Success is tested by turning the response code into a string and comparing it with "0", so a
     * numeric or a text code both work. On any other code the old adapter stays on screen.
     */
    public void getPatientDataCallback(final Object caller, final Object model) {
        PatientTrackerDataModel.getInstance().setList((PatientTrackerDataModel) model);
        if (("" + PatientTrackerDataModel.getInstance().response.code).equalsIgnoreCase("0")) {
            setTrackRvAdapter();
        }
        // Runs on success and on failure, so the refresh spinner is always stopped.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    /**
     * With valid data, placeholder rows are added, sticky headers are enabled and the empty-view
     * text is cleared. Otherwise an empty adapter is set and "No data found." is shown.
     */
    private void setTrackRvAdapter() {
        if (PatientTrackerDataModel.getInstance().isTrackersDataValid()) {
            mPatientTrackerListAdapter = null;
            // Must run before the adapter is built so a group without readings still gets one row
            // under its header. It changes the singleton's lists in place; on a later pass such a
            // group already holds its placeholder, so no second one is added.
            checkGroupWithNoRecord();
            mPatientTrackerListAdapter = new PatientTrackerListAdapter(PatientTrackerDataModel.getInstance().response.trackersDataList);
            RecyclerViewUtil.setStickySetting(patientTrackerLV, true);
            patientTrackerLV.setAdapter(mPatientTrackerListAdapter);
            Util.setListViewEmptyViewText(mAQuery, "");
        } else {
            mPatientTrackerListAdapter = null;
            mPatientTrackerListAdapter = new PatientTrackerListAdapter(new ArrayList<>());
            patientTrackerLV.setAdapter(mPatientTrackerListAdapter);
            Util.setListViewEmptyViewText(mAQuery, "No data found.");
        }
    }

    /**
     * On code "0" the timer screen is opened and the list is reloaded without a progress
     * indicator. The server message is toasted on success and on failure.
     */
    public void reviewPatientTrackerCallback(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        if (Constants.getGeneralCode().equalsIgnoreCase("0")) {
            startTimerScreen();
            this.getPatientData(false);
        }
        ToastUtil.getInstance().showToastMsg(getAct(), Constants.getGeneralMsg());
    }

    /**
     * Joins the ids of checked values with commas under the key "ids". For example, checked ids 4
     * and 9 build "4,9,", and the trailing comma is cut to give "4,9". If nothing is checked the
     * map stays empty, which the caller treats as no selection.
     */
    private HashMap<String, String> getSelectedTrackerIds(ArrayList<PatientTrackerDataModel.Value> trackerValues) {
        HashMap<String, String> trackerParams = new HashMap<>();
        String trackersId = "";
        if (ListUtil.isValidArrayList(trackerValues)) {
            for (PatientTrackerDataModel.Value value : trackerValues) {
                if (value.isSelected) {
                    trackersId += value.id + ",";
                }
            }
        }
        if (!trackersId.isEmpty()) {
            trackerParams.put("ids", trackersId.substring(0, trackersId.length() - 1));
        }
        return trackerParams;
    }

    /**
     * Decides whether a group's header shows the review icon.
     */
    private boolean isAnyTrackerValueSelected(ArrayList<PatientTrackerDataModel.Value> trackerValues) {
        if (ListUtil.isValidArrayList(trackerValues)) {
            for (PatientTrackerDataModel.Value value : trackerValues) {
                if (value.isSelected) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Each group whose value list fails the validity check gets one placeholder value and is
     * flagged. The message is chosen by a case-insensitive match on the group name "ekg".
     */
    private void checkGroupWithNoRecord() {
        for (PatientTrackerDataModel.Data data : PatientTrackerDataModel.getInstance().response.trackersDataList) {
            if (!ListUtil.isValidArrayList(data.values)) {
                PatientTrackerDataModel.Value value = new PatientTrackerDataModel.Value();
                value.noRecordObj = true;
                value.noRecordMsg = data.name.equalsIgnoreCase("ekg") ? "There is no data for EKG." : "There is no data for tracker.";
                data.values.add(value);
                data.noRecordObj = true;
            }
        }
    }

    /**
     * Does nothing while a billing timer is already running. Without overlay permission it asks
     * first; on "yes" the system request goes out with WINDOW_REQUEST_CODE, and onActivityResult
     * calls back here. With permission, the shared timer model is reset and marked as the RPM flow
     * before the timer screen replaces this one.
     */
    private void startTimerScreen() {
        if (!CCMBillingTimerUtil.getInstance().isTimerRunning()) {
            boolean isPermissionGranted = CCMBillingTimerUtil.isSystemAlertPermissionGranted(getAct());
            if (!isPermissionGranted) {
                DialogUtil.showInformationDialog(getAct(), INFO_DIALOG_TITLE, Constants.INFO_DIALOG_MSG, new DialogOptionCallBack() {
                    @Override
                    public void passClickedPosition(int clickedPosition) {
                        if (clickedPosition == DialogUtil.CONFIRM_YES) {
                            CCMBillingTimerUtil.requestSystemAlertPermission(getAct(), WINDOW_REQUEST_CODE);
                        }
                    }
                });
            } else {
                BillingTimerModel.getInstance().mTimerData.isDataLoaded = false;
                BillingTimerModel.getInstance().onClearData();
                BillingTimerModel.getInstance().mTimerData.rpmFlow = true;
                BaseActivity.replaceFragmentByTag(getAct(), CCMBillingTimerFragment.getInstance(""));
            }
        }
    }

    /**
     * The timer is retried only for the permission request and only if the permission is now
     * granted.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == WINDOW_REQUEST_CODE) {
            if (CCMBillingTimerUtil.isSystemAlertPermissionGranted(getAct())) {
                startTimerScreen();
            }
        }
        // These two calls run for every request code, not just the permission one.
        DocToMeApplication.prefs.enableLockOutFromApp(false);
        LockScreen.enableLock(getAct());
    }
    //endregion

    // region Private Class

    private class GroupViewHolder {
        TextView tvTrackerName;
        ImageView imgReview;
    }

    private class ChildViewHolder {
        CheckBox chkboxTracker;
        TextView tvTrackerValue;
        TextView tvTime;
        TextView tvProvider;
        LinearLayout llParent;
        TextView tvNoRecord;
    }

    /**
     * Each tracker group is a sticky header, and its values, including any placeholder, are the
     * item rows under it.
     */
    private class PatientTrackerListAdapter extends StickyHeaderGridAdapter {
        private LayoutInflater mInflater;
        private ArrayList<PatientTrackerDataModel.Data> mDataList;

        PatientTrackerListAdapter(ArrayList<PatientTrackerDataModel.Data> values) {
            this.mDataList = values;
            this.mInflater = LayoutUtil.getLayoutInflater(getAct());
        }

        public int getGroupCount() {
            return mDataList.size();
        }

        public int getChildrenCount(int groupPosition) {
            return mDataList.get(groupPosition).values.size();
        }

        public PatientTrackerDataModel.Data getGroup(int groupPosition) {
            return mDataList.get(groupPosition);
        }

        public PatientTrackerDataModel.Value getChild(int groupPosition, int childPosition) {
            return mDataList.get(groupPosition).values.get(childPosition);
        }

        /**
         * Ids are plain positions, so they are not stable when the list changes.
         */
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public void onBindHeaderViewHolder(HeaderViewHolder holder, int groupPosition) {
            SectionHolder sectionHolder = (SectionHolder) holder;
            PatientTrackerDataModel.Data mTrackersData = getGroup(groupPosition);
            sectionHolder.tvTrackerName.setText(mTrackersData.description);
            // Hidden first and shown again only when needed, because a recycled header may still
            // be visible from an earlier group.
            sectionHolder.imgReview.setVisibility(View.GONE);
            if (isAnyTrackerValueSelected(mTrackersData.values)) {
                sectionHolder.imgReview.setVisibility(View.VISIBLE);
            }
            // The listener captures this binding's group, so only that group's checked values are
            // sent for review.
            sectionHolder.imgReview.setOnClickListener(view -> {
                HashMap<String, String> trackerIds = getSelectedTrackerIds(mTrackersData.values);
                if (!trackerIds.isEmpty()) {
                    mRemoteMonitoringService.reviewTracker(trackerIds, new CallBack(RPMPagerTrackerFragment.this, "reviewPatientTrackerCallback"), true);
                } else {
                    showToast(REVIEWED_ERROR_MSG);
                }
            });
        }

        @Override
        public void onBindItemViewHolder(ItemViewHolder holder, int groupPosition, int childPosition) {
            // ChildViewHolder here resolves to the adapter's own nested class, which hides the
            // fragment-level class with the same name.
            ChildViewHolder childHolder = (ChildViewHolder) holder;
            final PatientTrackerDataModel.Value mTracker = getChild(groupPosition, childPosition);
            // Placeholder rows show only their message; real rows show the value, time and
            // provider.
            if (!mTracker.noRecordObj) {
                // For the EKG group, a reading with an attachment shows the attachment title
                // instead of its value.
                if (getGroup(groupPosition).name.equalsIgnoreCase("ekg") && mTracker.attachment != null) {
                    childHolder.tvTrackerValue.setText(mTracker.attachment.title);
                } else {
                    childHolder.tvTrackerValue.setText(mTracker.value);
                }
                childHolder.tvTime.setText(mTracker.timeAgoInWords);
                // Only a reading whose reviewed flag is "1" hides its checkbox, so only unreviewed
                // readings can be selected.
                boolean isReviewed = mTracker.reviewed.equalsIgnoreCase("1");

                childHolder.chkboxTracker.setVisibility(View.GONE);
                if (!isReviewed) {
                    childHolder.chkboxTracker.setVisibility(View.VISIBLE);
                }
                // Toggling rebinds every row and header, which is how the header's review icon
                // appears or disappears as boxes are checked.
                childHolder.chkboxTracker.setOnClickListener(view -> setSelected(groupPosition, childPosition));
                // "red" in any letter case gives red text; any other color gives black.
                int valueColor = mTracker.color.equalsIgnoreCase("red") ? R.color.red : R.color.black;
                childHolder.tvTrackerValue.setTextColor(ContextCompat.getColor(getAct(), valueColor));
                // Restored from the model so a recycled row does not keep another reading's check
                // state.
                childHolder.chkboxTracker.setChecked(mTracker.isSelected);

                // With both user and source the text is "By <user> via <source>". With only a
                // source it is the source. Otherwise addedByUser is shown as it is.
                String addedBy = mTracker.addedByUser;
                if (TextUtils.isValidValues(addedBy) && TextUtils.isValidValues(mTracker.source)) {
                    addedBy = "By " + addedBy + " via " + mTracker.source;
                } else if (TextUtils.isValidValues(mTracker.source)) {
                    addedBy = mTracker.source;
                }

                childHolder.tvProvider.setText(addedBy);

                // Both visibilities are set in each branch because one holder can be reused for
                // real rows and placeholder rows.
                childHolder.llParent.setVisibility(View.VISIBLE);
                childHolder.tvNoRecord.setVisibility(View.GONE);
            } else {
                childHolder.tvNoRecord.setText(mTracker.noRecordMsg);
                childHolder.llParent.setVisibility(View.GONE);
                childHolder.tvNoRecord.setVisibility(View.VISIBLE);
            }
        }

        public void setSelected(int groupPosition, int childPosition) {
            // Flips the model's flag rather than the view's, so the state survives recycling.
            mDataList.get(groupPosition).values.get(childPosition).isSelected = !mDataList.get(groupPosition).values.get(childPosition).isSelected;
            notifyDataSetChanged();
        }


        @Override
        public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
            View myRowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rpm_pager_tracker_group_item, parent, false);
            return new SectionHolder(myRowView);
        }

        @Override
        public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
            View myItemRowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rpm_pager_tracker_child_item, parent, false);
            return new ChildViewHolder(myItemRowView);
        }

        private class SectionHolder extends StickyHeaderGridAdapter.HeaderViewHolder {
            TextView tvTrackerName;
            ImageView imgReview;
            LinearLayout itemLayout;

            SectionHolder(View itemView) {
                super(itemView);
                itemLayout = itemView.findViewById(R.id.itemLayout);
                tvTrackerName = itemView.findViewById(R.id.tv_tracker_name);
                imgReview = itemView.findViewById(R.id.img_reviewed);
            }
        }

        public class ChildViewHolder extends StickyHeaderGridAdapter.ItemViewHolder {
            CheckBox chkboxTracker;
            TextView tvTrackerValue;
            TextView tvTime;
            TextView tvProvider;
            LinearLayout llParent;
            TextView tvNoRecord;

            ChildViewHolder(View childRowView) {
                super(childRowView);
                llParent = childRowView.findViewById(R.id.ll_parent);
                chkboxTracker = ListItemUtil.getCheckBox(childRowView, R.id.chkbox_tracker_select);

                tvTrackerValue = ListItemUtil.getTV(childRowView, R.id.tv_tracker_value);

                tvTime = ListItemUtil.getTV(childRowView, R.id.tv_times);
                tvProvider = ListItemUtil.getTV(childRowView, R.id.tv_provider);
                tvNoRecord = ListItemUtil.getTV(childRowView, R.id.tv_no_record);
            }
        }
    }

    // endregion

}
