/*
 * Shows one bill header's tracker readings in a list: the pending readings or the reviewed
 * readings, depending on a flag given at creation. newInstance puts the flag and the serialized
 * header into the argument bundle, and onCreate reads them back. onViewCreated then builds the
 * RecyclerView and picks the list to show. In pending mode it also shows a button that sets
 * RPMUtil.RPM_TO_TIMER and replaces the screen with the billing timer fragment. onStart sets a
 * caption below the title bar and onDestroyView hides it again.
 */
package fragments.RemoteMonitoring.rpmSummary;

import activities.BaseActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.CCM.ccmBilling.CCMBillingTimerFragment;
import fragments.RemoteMonitoring.rpmSummary.models.RPMSummaryModel;
import fragments.RemoteMonitoring.util.RPMUtil;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.AdapterUtil;
import util.utilities.AppData;
import util.utilities.DateTimeUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;

public class ReviewPendingTrackersFragment extends BaseFragment {

    /**
     * Bundle key for the pending/reviewed flag. The header is stored under the literal
     * "billHeaderObject", which onCreate must read back with the same string.
     */
    private static String KEY_PENDING_LIST = "forPendingList";
    private boolean mShowPendingList = false;

    private TrackersListAdapter mTrackersAdapter;
    private RecyclerView mTrackersRv;
    private RPMSummaryModel.RPMSummaryBillHeader mBillObject;


    public static ReviewPendingTrackersFragment newInstance(RPMSummaryModel.RPMSummaryBillHeader mBillObject, boolean forPendingList) {
        ReviewPendingTrackersFragment pendingTrackersFragment = new ReviewPendingTrackersFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_PENDING_LIST, forPendingList);
        bundle.putSerializable("billHeaderObject", mBillObject);
        pendingTrackersFragment.setArguments(bundle);
        return pendingTrackersFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        // Arguments are read only when isValidArgs passes. Otherwise mShowPendingList keeps its
        // default false (reviewed mode) and mBillObject stays null.
        if(isValidArgs()){
            mShowPendingList = getArgBool(KEY_PENDING_LIST);
            mBillObject = (RPMSummaryModel.RPMSummaryBillHeader) getSerialize("billHeaderObject");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_review_pending_trackers, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The caption is set only when a tenure is present. It wraps the tenure in parentheses
        // with SPACE on each side and appends it to the mode's heading.
        if(TextUtils.isTextValid(RPMUtil.RPM_TRACKER_TENURE)){
            String tenure = SPACE + "(" + SPACE +  RPMUtil.RPM_TRACKER_TENURE + SPACE + ")";
            setTitleBarBelowText(mShowPendingList ? "Review Pending Trackers" + tenure : "Reviewed Trackers" + tenure);
        }
    }

    @Override
    public void onDestroyView() {
        // The caption is hidden before the view is torn down, so the text set in onStart does not
        // stay on the shared title bar for the next screen.
        hideTitleBarBelowTv();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(view);
        initViews();
    }

    private void initViews() {
        mTrackersRv = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);
        // Cancel is hidden in both modes. The bottom bar and the save button are used only in
        // pending mode.
        mAQuery.id(R.id.btnCancel).gone();
        if(mShowPendingList) {
            showView(mAQuery, R.id.llBottomButtons);
            mAQuery.id(R.id.btnSave).text("Review & Approve").clicked(v -> {
                // The shared static flag is set before the swap to the timer fragment, which is
                // opened with the RPM_SUMMARY_TIMER mode.
                RPMUtil.RPM_TO_TIMER = true;
                BaseActivity.replaceFragmentByTag(getAct(), CCMBillingTimerFragment.getInstance(RPMUtil.RPM_SUMMARY_TIMER));
            });
        }
        setListAdapter();
    }

    private void setListAdapter() {
        // The old adapter is detached first. If neither branch below matches because the chosen
        // list is null or empty, mTrackersAdapter is not reassigned, so it stays null on the first
        // call.
        mTrackersRv.setAdapter(null);
        if(mShowPendingList && ListUtil.isValidList(mBillObject.pendingReadings)){
            mTrackersAdapter = new TrackersListAdapter(mBillObject.pendingReadings);
        }else if(!mShowPendingList && ListUtil.isValidList(mBillObject.reviewedReadings)) {
            mTrackersAdapter = new TrackersListAdapter(mBillObject.reviewedReadings);
        }
        mTrackersRv.setAdapter(mTrackersAdapter);
        RecyclerViewUtil.setRecyclerSetting(getAct(), mTrackersRv);
    }

    /**
     * Binds PendingReadings items, the type used for both the pending and the reviewed lists, to
     * rows of pending_review_list_item.
     */
    public class TrackersListAdapter extends RecyclerView.Adapter<TrackersListAdapter.ListViewHolder> {

        private ArrayList<RPMSummaryModel.PendingReadings> dataList;

        TrackersListAdapter(ArrayList<RPMSummaryModel.PendingReadings> dataList) {
            this.dataList = dataList;
        }

        @Override
        public ListViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            View v = LayoutUtil.getLayoutInflater(getAct()).inflate(R.layout.pending_review_list_item, parent, false);
            return new ListViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ListViewHolder listViewHolder, final int pos) {
            final RPMSummaryModel.PendingReadings mPendingObject = dataList.get(pos);
            listViewHolder.tvTrackerName.setText(TextUtils.getDifferentFontText("Tracker", COLON_SPACE + mPendingObject.title));

            // Rows are recycled, so the second unit line is hidden on every bind and shown again
            // only for blood pressure. This keeps a reused row from showing a stale second line.
            goneViews(listViewHolder.tvTrackerUnitBelow);
            if(TextUtils.isTextEquals(mPendingObject.title, "Blood Pressure")) {
                showViews(listViewHolder.tvTrackerUnitBelow);
                // One helper splits both the combined color string and the combined value string.
                // true gives the part shown first, followed by "/", and false gives the part shown
                // on the line below with the unit.
                String bpColorSys = getValueSubStrings(mPendingObject.color, true);
                String bpColorDia = getValueSubStrings(mPendingObject.color, false);
                String bpValueSys = getValueSubStrings(mPendingObject.value, true);
                String bpValueDia = getValueSubStrings(mPendingObject.value, false);

                listViewHolder.tvTrackerUnit.setText(COLON_SPACE + bpValueSys + "/");
                if (setRedColorTV(bpColorSys))
                    listViewHolder.tvTrackerUnit.setTextColor(getColor(com.zaltero.sdk.R.color.red));
                listViewHolder.tvTrackerUnitBelow.setText(bpValueDia + mPendingObject.unit);
                if (setRedColorTV(bpColorDia))
                    listViewHolder.tvTrackerUnitBelow.setTextColor(getColor(com.zaltero.sdk.R.color.red));
            }else {
                listViewHolder.tvTrackerUnit.setText(COLON_SPACE + mPendingObject.value + SPACE + mPendingObject.unit);
                if(setRedColorTV(mPendingObject.color))
                    listViewHolder.tvTrackerUnit.setTextColor(getColor(com.zaltero.sdk.R.color.red));
            }

            listViewHolder.tvTrackerOn.setText(TextUtils.getDifferentFontText(TextUtils.makeFirstLetterCapital(" on "), COLON_SPACE + DateTimeUtil.getDisplayDateTime(mPendingObject.datetime)));
            listViewHolder.tvTrackerBy.setText(TextUtils.getDifferentFontText("By", COLON_SPACE + mPendingObject.provider_name));
            // The source line is filled only when added_from has valid text.
            if(TextUtils.isTextValid(mPendingObject.added_from))
                listViewHolder.tvTrackerSource.setText(TextUtils.getDifferentFontText("Source", COLON_SPACE + mPendingObject.added_from));

        }

        /**
         * Case-insensitive check that decides the red text. For example, "HIGH" or "low" gives
         * true, and "normal" gives false and leaves the color unchanged.
         */
        private boolean setRedColorTV(String color) {
            return color.equalsIgnoreCase("low") || color.equalsIgnoreCase("high");
        }

        @Override
        public int getItemCount() {
            return AdapterUtil.getItemCount(dataList);
        }

        public class ListViewHolder extends RecyclerView.ViewHolder {
            TextView tvTrackerName, tvTrackerUnit, tvTrackerUnitBelow, tvTrackerOn, tvTrackerValue, tvTrackerBy, tvTrackerSource;

            public ListViewHolder(View row) {
                super(row);
                // Views are looked up only while the activity is valid. Otherwise every TextView
                // field of the holder stays null.
                if (isValidAct()) {
                    tvTrackerName = row.findViewById(R.id.tvTrackerName);
                    tvTrackerValue = row.findViewById(R.id.tvTrackerValue);
                    tvTrackerOn = row.findViewById(R.id.tvTrackerOn);
                    tvTrackerBy = row.findViewById(R.id.tvTrackerBy);
                    tvTrackerSource = row.findViewById(R.id.tvTrackerSource);
                    tvTrackerUnit = row.findViewById(R.id.tvTrackerUnit);
                    tvTrackerUnitBelow = row.findViewById(R.id.tvTrackerUnitBelow);
                }
            }
        }
    }

}
