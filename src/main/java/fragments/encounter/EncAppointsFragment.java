/*
 * Shows a list of appointments handed in through setAppointments and lets the user pick one to
 * link. newInstance stores the navigation direction and onCreate reads it back. onViewCreated then
 * builds the recycler from the list, or shows "No appointment found." when the list is empty. A
 * row click goes to onAppointmentSelected, which writes a clone of the chosen appointment into the
 * encounter or eSuperBill singleton model, depending on the direction, and then pops back. Rows
 * matching the encounter model's linked appointment are highlighted.
 */
package fragments.encounter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Calendar.AppointmentUtil;
import fragments.Calendar.models.Appointment;
import fragments.ESuperBill.model.ESuperBillDataModel;
import fragments.encounter.models.CaseEncDataModel;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.AdapterUtil;
import util.utilities.DateTimeUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;

public class EncAppointsFragment extends BaseFragment {
    /**
     * Set from outside through setAppointments rather than the arguments bundle, so it is null
     * after the system recreates the fragment unless it is set again; the empty message is then
     * shown.
     */
    private ArrayList<Appointment> mAppointmentList;
    private String mNavDirection;

    /**
     * Must be called before onViewCreated, the only place the list is read; the field keeps the
     * caller's list reference.
     */
    public void setAppointments(ArrayList<Appointment> appointmentList) {
        this.mAppointmentList = appointmentList;
    }

    public static EncAppointsFragment newInstance(String mNavDirection) {
        EncAppointsFragment fragment = new EncAppointsFragment();
        // Stores the direction through Util.putDirOnly; onCreate reads it back with getArgDirStr.
        Util.putDirOnly(fragment, mNavDirection);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNavDirection = getArgDirStr();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recycler_default, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        RecyclerView mAppointRecycler = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);

        // Clears any earlier empty-view text first, so the message appears only when the list
        // below turns out to be empty.
        Util.setListViewEmptyViewText(mAQuery, "");

        if (ListUtil.isValidList(mAppointmentList)) {
            AppointmentListAdapter appointmentListAdapter = new AppointmentListAdapter(mAppointmentList);
            // Detaches any earlier adapter before the new one is attached.
            mAppointRecycler.setAdapter(null);
            mAppointRecycler.setAdapter(appointmentListAdapter);
            RecyclerViewUtil.setRecyclerSetting(getActivity(), mAppointRecycler);
        } else {
            Util.setListViewEmptyViewText(mAQuery, "No appointment found.");
            mAppointRecycler.setAdapter(null);
        }
    }

    public class AppointmentListAdapter extends RecyclerView.Adapter<AppointmentListAdapter.ListViewHolder> {
        private ArrayList<Appointment> dataList;

        AppointmentListAdapter(ArrayList<Appointment> dataList) {
            this.dataList = dataList;
        }

        @Override
        public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutUtil.getLayoutInflater(getActivity()).inflate(R.layout.encounter_patient_list_item, parent, false);
            return new EncAppointsFragment.AppointmentListAdapter.ListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ListViewHolder holder, int position) {
            final Appointment listItem = dataList.get(position);
            // Reformats startTime from "yyyy-MM-dd HH:mm:ss" into the 12-hour "MM/dd/yyyy h:mm a"
            // display, after passing it through TextUtils.getValidText.
            String date = DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy h:mm a", TextUtils.getValidText(listItem.startTime));

            holder.tvAppointment.setText(TextUtils.getDifferentFontText(AppointmentUtil.getReason(listItem) + " - ", date));
            holder.tvProvider.setText(TextUtils.getDifferentFontText("Provider: ", TextUtils.getValidText(AppointmentUtil.getProviders(listItem.providers))));
            holder.tvLocation.setText(TextUtils.getDifferentFontText("Location: ", TextUtils.getValidText(listItem.locationName)));
            holder.tvStatus.setText(TextUtils.getDifferentFontText("Status: ", TextUtils.getValidText(listItem.status)));
            // The lambda captures this row's appointment, so a click selects the item bound at
            // this position.
            holder.itemView.setOnClickListener(view -> onAppointmentSelected(listItem));

            holder.itemView.setTag(listItem);
            // Holders are recycled, so the background is reset to transparent on every bind.
            // Without the reset, a highlight left from an earlier linked row would stay on an
            // unrelated one.
            holder.itemView.setBackgroundColor(ContextCompat.getColor(getAct(), com.potyvideo.library.R.color.transparent));
            // Highlights the row whose id equals the encounter model's linked appointment id. The
            // null check covers the case where nothing is linked yet.
            if (CaseEncDataModel.getInstance().linkedAppointment != null && TextUtils.areTwoStringEqual(CaseEncDataModel.getInstance().linkedAppointment.id, listItem.id)) {
                holder.itemView.setBackgroundColor(ContextCompat.getColor(getAct(), R.color.summary_header));
            }
        }

        @Override
        public int getItemCount() {
            return AdapterUtil.getItemCount(dataList);
        }

        public class ListViewHolder extends RecyclerView.ViewHolder {
            TextView tvAppointment, tvProvider, tvLocation, tvStatus;

            public ListViewHolder(View rowView) {
                super(rowView);
                tvAppointment = (TextView) rowView.findViewById(R.id.tv_appointment);
                tvProvider = (TextView) rowView.findViewById(R.id.tv_provider);
                tvLocation = (TextView) rowView.findViewById(R.id.tv_location);
                tvStatus = (TextView) rowView.findViewById(R.id.tv_status);
            }
        }
    }

    /**
     * With the encounter direction, stores appointment.clone() in CaseEncDataModel and sets
     * isLinkedChecked; with the eSuperBill direction, it only stores the clone in
     * ESuperBillDataModel. With any other direction nothing is stored, but the fragment still pops
     * back.
     */
    private void onAppointmentSelected(final Appointment appointment) {
        if (TextUtils.isValidDir(mNavDirection, "EncounterDirection")) {
            CaseEncDataModel.getInstance().linkedAppointment = appointment.clone();
            CaseEncDataModel.getInstance().isLinkedChecked = true;
        } else if (TextUtils.isValidDir(mNavDirection, "eSuperBillDirection")) {
            ESuperBillDataModel.getInstance().linkedAppointment = appointment.clone();
        }
        popupBack();
    }
}
