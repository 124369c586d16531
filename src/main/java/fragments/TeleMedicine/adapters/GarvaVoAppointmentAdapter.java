package fragments.TeleMedicine.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.Calendar.AppointmentUtil;
import fragments.Calendar.models.Appointment;
import fragments.Calendar.triage.models.TriageListViewHolder;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.AdapterUtil;
import util.utilities.LayoutUtil;

/**
 * This adapter is used to show the list of Garvavo appointments.
 */
public class GarvaVoAppointmentAdapter extends RecyclerView.Adapter<TriageListViewHolder> {

    /**
     * The activity is used only to get a layout inflater.
     */
    private FragmentActivity mContext;
    /**
     * The list is kept by reference; changes show only after the adapter is notified.
     */
    private ArrayList<Appointment> dataList;

    /**
     * Receives the reference of view and the list of data to be shown on the list
     *
     * @param activity FragmentActivity
     * @param data     list of data
     */
    public GarvaVoAppointmentAdapter(FragmentActivity activity, ArrayList<Appointment> data) {
        dataList = data;
        mContext = activity;
    }

    @Override
    public TriageListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses the triage row layout and TriageListViewHolder, so their view ids must stay in
        // step.
        View v = LayoutUtil.getLayoutInflater(mContext).inflate(R.layout.triage_list_item, parent, false);
        return new TriageListViewHolder(v);
    }

    @Override
    public void onBindViewHolder(TriageListViewHolder holder, int position) {
        // The bottom button row is hidden on every bind, so Garvavo rows never show it, even on a
        // recycled triage view.
        Appointment common = dataList.get(position);
        ((View) holder.rowItemView.findViewById(R.id.llBottomButtons)).setVisibility(View.GONE);
        AppointmentUtil.setAppointmentItem(holder, common, true, "");
    }

    @Override
    public int getItemCount() {
        return AdapterUtil.getItemCount(dataList);
    }
}
