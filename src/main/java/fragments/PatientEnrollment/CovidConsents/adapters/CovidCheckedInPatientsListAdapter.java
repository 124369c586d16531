/*
 * Binds a list of checked-in patient items to RecyclerView rows, one row per item in the list
 * given to the constructor. Each bind fills in four lines of text: the patient's name, a line with
 * gender and birth details, the appointment status and the start time. It also shows the
 * new-patient and COVID-questions flags from the item's consent data. Row taps go to the listener
 * set through setClickListener, which is read at tap time, so it can be set before or after
 * binding.
 */
package fragments.PatientEnrollment.CovidConsents.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fragments.PatientEnrollment.CovidConsents.models.CovidConsentPatListItemModel;

import java.util.ArrayList;

import listener.IRvClickListener;

import org.evsarix.carecinch.R;

import util.utilities.DateTimeUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListItemUtil;

public class CovidCheckedInPatientsListAdapter extends RecyclerView.Adapter<CovidCheckedInPatientsListAdapter.RowViewHolder> {

    /**
     * Held by reference, not copied, so changes the caller makes to this list appear once the
     * adapter is notified. It must not be null, because getItemCount reads its size.
     */
    private ArrayList<CovidConsentPatListItemModel> dataList;
    /**
     * Optional; while it is null, tapping a row does nothing.
     */
    private IRvClickListener<CovidConsentPatListItemModel> clickListener;
    private Context mContext;

    public CovidCheckedInPatientsListAdapter(Context context, ArrayList<CovidConsentPatListItemModel> data) {
        this.dataList = data;
        this.mContext = context;
    }

    public void setClickListener(IRvClickListener<CovidConsentPatListItemModel> clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent to get its layout params but is not attached,
        // because RecyclerView attaches the row itself.
        View view = LayoutUtil.getLayoutInflater(this.mContext).inflate(R.layout.covid_checkedin_pat_item, parent, false);
        return new RowViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RowViewHolder holder, int position) {
        CovidConsentPatListItemModel rowItem = this.dataList.get(position);
        // Both lines start empty, so a row whose item has no patient object gets blank text rather
        // than text left over from a recycled row.
        String patName = "";
        String patInfo = "";
        if (rowItem.patient != null) {
            patName = rowItem.patient.lastName;
            if (TextUtils.isValidValues(rowItem.patient.firstName)) {
                // The first name is added only when it passes the validity check, joined after the
                // last name through the comma-space helper. Without a valid first name, the line
                // is the last name alone.
                patName = Util.appendStrCommaSpace(patName) + rowItem.patient.firstName;
            }
            patInfo = TextUtils.makeFirstLetterCapital(rowItem.patient.gender);
            if (TextUtils.isValidValues(rowItem.patient.dob)) {
                // Birth date and age are added only for a valid dob. The age call parses dob with
                // the yyyy-MM-dd pattern, so dob must arrive in that form.
                patInfo = Util.appendStrCommaSpace(patInfo) + DateTimeUtil.getDisplayDateF(rowItem.patient.dob);
                patInfo = Util.appendStrSpace(patInfo) + "(" + DateTimeUtil.getAgeFromDob(rowItem.patient.dob, "yyyy-MM-dd") + ")";
            }
        }
        holder.tvPatName.setText(patName);
        holder.tvPatInfo.setText(patInfo);
        String appStatus = "";
        String appTime = "";
        if (rowItem.appointment != null) {
            appStatus = TextUtils.getValidText(rowItem.appointment.status);
            if (TextUtils.isValidValues(rowItem.appointment.startTime)) {
                // The start time is reformatted from yyyy-MM-dd HH:mm:ss to h:mm a, so a start at
                // 14:30:00 shows as 2:30 PM.
                appTime = DateTimeUtil.getFormattedTime("yyyy-MM-dd HH:mm:ss", "h:mm a", rowItem.appointment.startTime);
            }
        }
        holder.tvAppointmentStatus.setText(appStatus);
        holder.tvAppointmentTime.setText(appTime);
        // The lambda captures this row's item rather than its adapter position, so a tap reports
        // the item that was bound here.
        holder.itemView.setOnClickListener(v -> {
            if (this.clickListener != null) {
                this.clickListener.OnClickListener(rowItem);
            }
        });
        // Each flag is shown only when consent data exists and its string field reads as true
        // through getBoolFromStr.
        if(rowItem.isValidConsentData()) {
            if (TextUtils.getBoolFromStr(rowItem.consentsData.newPatient)) {
                ListItemUtil.showViews(holder.tvFlagNewPat);
            }
            if (TextUtils.getBoolFromStr(rowItem.consentsData.covidQuestions)) {
                ListItemUtil.showViews(holder.tvFlagCovid);
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.dataList.size();
    }

    /**
     * Looks up the six text views once per inflated row, so each bind only sets text and
     * visibility.
     */
    class RowViewHolder extends RecyclerView.ViewHolder {
        TextView tvPatName;
        TextView tvAppointmentStatus, tvAppointmentTime;
        TextView tvPatInfo;
        TextView tvFlagNewPat, tvFlagCovid;

        RowViewHolder(View itemView) {
            super(itemView);
            this.tvPatName = ListItemUtil.getTV(itemView, R.id.tv_pat_name);
            this.tvAppointmentStatus = ListItemUtil.getTV(itemView, R.id.tv_appointment_status);
            this.tvAppointmentTime = ListItemUtil.getTV(itemView, R.id.tv_appointment_time);
            this.tvPatInfo = ListItemUtil.getTV(itemView, R.id.tv_pat_info);
            this.tvFlagNewPat = ListItemUtil.getTV(itemView, R.id.tv_flag_new_pat);
            this.tvFlagCovid = ListItemUtil.getTV(itemView, R.id.tv_flag_covid);
        }
    }

}
