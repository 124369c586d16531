/*
 * Shows one appointment's triage timeline: boxes for the scheduled time, the arrival time and the
 * total stay, followed by a list of its status history. newInstance stores the Appointment in the
 * arguments, and onCreate reads it back. onViewCreated then builds the timeline boxes and asks
 * AppointmentUtil to load the history. When that load finishes it calls setHistoryAdapter, which
 * reads the shared AppointmentHistoryModel singleton rather than a passed result. onStart and
 * initViews dereference mAppointment, so the fragment expects to be created through newInstance.
 */
package fragments.Calendar.triage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Calendar.AppointmentUtil;
import fragments.Calendar.models.Appointment;
import fragments.Calendar.models.AppointmentHistoryModel;
import fragments.Calendar.models.TriageHistory;
import fragments.Calendar.triage.models.TriageHistoryViewHolder;

import org.evsarix.carecinch.R;

import util.utilities.AppHint;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;
import util.utilities.navDrawer.NavToolBar;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;

public class TriageHistoryFragment extends BaseFragment {
    private RecyclerView mOrganizationRV;
    /**
     * Set only in onCreate from the "indexKey" argument, and stays null if the arguments are not
     * valid.
     */
    private Appointment mAppointment;

    public static TriageHistoryFragment newInstance(Appointment appointment) {
        TriageHistoryFragment fragment = new TriageHistoryFragment();
        Bundle args = new Bundle();
        args.putSerializable("indexKey", appointment);
        fragment.setArguments(args);
        return fragment;
    }

    private TriageHistoryFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isValidArgs()) {
            mAppointment = (Appointment) getSerialize("indexKey");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_triage_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        initViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The title bar shows the patient and a fixed subtitle. The subtitle is hidden again in
        // onDestroyView.
        setActionBarTitle(NONE, mAppointment.getPatient(), false);
        setTitleBarBelowText("Triage History");
        setHeaderImage(false, mAppointment.getPatient().pid);
        NavToolBar.getInstance().hideTopMenuButton();
    }

    @Override
    public void onDestroyView() {
        hideTitleBarBelowTv();
        super.onDestroyView();
    }

    private enum Time {
        SCHEDULE,
        ARRIVED,
        STAY
    }

    private void initViews() {
        // Each box is filled and made visible only when its time text is valid. Otherwise
        // handleTimeLayout leaves the box as it was inflated.
        handleTimeLayout(getLinearLayout(R.id.schedule_layout, mAQuery), AppointmentUtil.SCHEDULED_AT, mAppointment.startTimeAmPm, R.drawable.history_sch_bg);
        if (isTextValid(mAppointment.arrivedTime)) {
            // The arrival time is stored as a full "yyyy-MM-dd HH:mm:ss" timestamp and is
            // converted to the 12-hour "h:mm a" pattern, so an arrival at 14:05:00 reads 2:05 PM.
            String txt = DateTimeUtil.getFormattedTime("yyyy-MM-dd HH:mm:ss", "h:mm a", mAppointment.arrivedTime);
            handleTimeLayout(getLinearLayout(R.id.arrived_layout, mAQuery), "Arrived at", txt, R.drawable.history_arv_bg);
        }
        // Total stay appears only after checkout, matched by either status spelling. It is skipped
        // when totalTime is the string "0", so an appointment with no recorded stay shows no box.
        if ((isEqualStr(mAppointment.status, "Check Out") || isEqualStr(mAppointment.status, TriageUtil.Titles.CHECKED_OUT))
                && !isEqualStr("0", mAppointment.totalTime)) {
            handleTimeLayout(getLinearLayout(R.id.total_stay_layout, mAQuery), "Total Stay", DateTimeUtil.getTimeConversion(mAppointment.totalTime, true), R.drawable.history_stay_bg);
        }
        mOrganizationRV = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);
        // The empty-view text is blanked while the history loads, so no message shows before the
        // callback decides.
        Util.setListViewEmptyViewText(mAQuery, "");
        AppointmentUtil.getInstance().loadAppointmentHistory(getAct(), mAppointment.id, this::setHistoryAdapter);
    }

    /**
     * Fills a reused box layout with a background drawable, the title in sch_title_tv and the time
     * in sch_time_tv. An invalid time leaves the box unchanged, including its visibility.
     */
    private void handleTimeLayout(LinearLayout linearLayout, String title, String time, int resId) {
        if (isTextValid(time)) {
            linearLayout.setBackground(ContextCompat.getDrawable(getAct(), resId));
            TextView cevTextView = linearLayout.findViewById(R.id.sch_title_tv);
            cevTextView.setText(title);
            TextView scheduledTimeTV = linearLayout.findViewById(R.id.sch_time_tv);
            scheduledTimeTV.setText(time);
            linearLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setHistoryAdapter() {
        // Detaches any previous adapter first, so an invalid response leaves an empty list instead
        // of stale rows.
        mOrganizationRV.setAdapter(null);
        if (AppointmentHistoryModel.getInstance().isValidData()) {
            RecyclerViewAdapter recyclerViewAdapter = new RecyclerViewAdapter<TriageHistory>(AppointmentHistoryModel.getInstance().response.data) {

                @Override
                public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
                    View view = ListItemUtil.getInflatedLayout(getAct(), R.layout.triage_his_list_item, parent);
                    return new TriageHistoryViewHolder(view);
                }

                @Override
                public void onBindData(RecyclerView.ViewHolder holder, TriageHistory d) {
                    TriageHistoryViewHolder h = (TriageHistoryViewHolder) holder;
                    TextUtils.setLabelText(h.commentsTv, NONE, "Comments :" + d.comment);
                    h.encTypeTv.setText(TextUtils.getDiffFontNoNA(AppHint.VISIT_TYPE_COLON, d.encounterTypeTitle));
                    h.statusTv.setText(d.status);
                    String cancelReason = d.getCancelReason();
                    // The cancel icon shows only when the row has a non-empty cancel reason.
                    // Tapping it opens that reason as HTML in an info dialog.
                    h.cancelStatusImgV.setVisibility(cancelReason.isEmpty() ? View.GONE : View.VISIBLE);
                    h.cancelStatusImgV.setOnClickListener(v -> DialogUtil.showInfoHtmlDialog(getAct(), "Cancel Reason", cancelReason, null));
                    TextUtils.setItemLabelText(h.roomTv, "Room: ", d.examRoom);
                    TextUtils.setItemLabelText(h.flagTv, "Flags: ", d.triageLabel);
                    h.updatedToTv.setText(d.createdByName + " - " + DateTimeUtil.getDisplayTimeSSAMPM(d.statusTime));
                }
            };
            mOrganizationRV.setAdapter(recyclerViewAdapter);
            RecyclerViewUtil.setRecyclerSetting(getAct(), mOrganizationRV);
            // The empty text is cleared when rows exist, and set to "No data found." only when the
            // model reports invalid data.
            Util.setListViewEmptyViewText(mAQuery, "");
        } else {
            Util.setListViewEmptyViewText(mAQuery, "No data found.");
        }
    }
}
