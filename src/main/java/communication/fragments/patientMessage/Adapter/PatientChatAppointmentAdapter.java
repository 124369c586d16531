/*
 * Binds a list of scheduled appointments into rows showing provider, location, start date and
 * time, and coloured chips for encounter type and status. Tapping a row turns the appointment into
 * AppointmentUtil's transformed data and passes it to the listener set through setMoreAddListener,
 * if one was set. The edit icon is hidden on every bind.
 */
package communication.fragments.patientMessage.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import communication.fragments.patientMessage.model.PatientChatModel;

import fragments.Calendar.AppointmentUtil;
import fragments.eRx.ImportMedicationFromDictation.interfaces.OnItemSelectListener;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.ColorUtil;
import util.utilities.DateTimeUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListItemUtil;

public class PatientChatAppointmentAdapter extends RecyclerView.Adapter<PatientChatAppointmentAdapter.OakMedChildViewHolder> {
    /**
     * Held by reference and never replaced, so changes to the caller's list show up only after the
     * caller notifies the adapter.
     */
    private final ArrayList<PatientChatModel.ScheduledAppointment> appointmentsArray;
    private final FragmentActivity mActivity;

    /**
     * Read when a row is tapped, so setting it after binding still takes effect for rows already
     * on screen.
     */
    private OnItemSelectListener mAddNoteListener;
    private OnItemSelectListener mOnLongClickListener;
    private OnItemSelectListener mOnItemLongClickListener;

    public PatientChatAppointmentAdapter(FragmentActivity context, ArrayList<PatientChatModel.ScheduledAppointment> data) {
        appointmentsArray = data;
        mActivity = context;
    }

    public void setMoreAddListener(OnItemSelectListener addNoteListener) {
        this.mAddNoteListener = addNoteListener;
    }

    public void setOnItemLongClickListener(OnItemSelectListener listener) {
        this.mOnItemLongClickListener = listener;
    }

    public void setOnLongClickListener(OnItemSelectListener mOnLongClickListener) {
        this.mOnLongClickListener = mOnLongClickListener;
    }

    @Override
    public OakMedChildViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.patient_chat_appointment_display, parent, false);
        return new OakMedChildViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OakMedChildViewHolder holder, int position) {
        // Unlike the chat adapter there is no range or null check here, so position must index the
        // list and each entry must be non-null.
        PatientChatModel.ScheduledAppointment item = appointmentsArray.get(position);

        // Labels are bold HTML fragments turned into styled text by fromHtml; only the first
        // provider is shown, so providers must hold at least one entry.
        String providerText = TextUtils.getboldText("Provider:") + item.providers.get(0).name;
        holder.providerTv.setText(TextUtils.fromHtml(providerText));

        String locationText = TextUtils.getboldText("Location:") + item.locationName;
        holder.locationTv.setText(TextUtils.fromHtml(locationText));

        String dateTimeDisplay = DateTimeUtil.getDisplayDateTimeSSAMPM(item.startTime);
        holder.dateTimeTv.setText(dateTimeDisplay);

        // Encounter chip text and colours change only when a title is present; the background
        // comes from the colour string and the text colour is parsed from its own field.
        if (TextUtils.isTextValid(item.encounterTypeTitle)) {
            holder.encounterTv.setText(item.encounterTypeTitle);
            holder.encounterTv.setBackground(ColorUtil.getVTypeDrawable(item.encounterTypeColor));
            holder.encounterTv.setTextColor(ColorUtil.parseColor(item.encounterTypeTextColor));
        }

        // Status chip follows the same rule: left as it was unless the appointment has a status.
        if (TextUtils.isTextValid(item.status)) {
            holder.statusTv.setText(item.status);
            holder.statusTv.setBackground(ColorUtil.getVTypeDrawable(item.appointmentStatusColor));
            holder.statusTv.setTextColor(ColorUtil.parseColor(item.appointmentStatusTextColor));
        }

        // Editing is not offered from this list, so the icon is hidden on every bind, including on
        // recycled rows.
        holder.editAppointmentIv.setVisibility(View.GONE);

        holder.rowItemView.setOnClickListener(view -> {
            if(mAddNoteListener !=null)
                mAddNoteListener.onItemSelected(AppointmentUtil.getAppointmentTransformData(item));
        });
    }

    @Override
    public int getItemCount() {
        return appointmentsArray.size();
    }

    /**
     * Keeps the whole row in rowItemView so the tap handler can be attached to the full item, not
     * to one child view.
     */
    public class OakMedChildViewHolder extends RecyclerView.ViewHolder {
        public View rowItemView;
        public TextView providerTv, locationTv, dateTimeTv, encounterTv, statusTv;
        public ImageView editAppointmentIv;

        OakMedChildViewHolder(View rowView) {
            super(rowView);
            rowItemView = rowView;
            this.providerTv = ListItemUtil.getTV(rowView, R.id.provider_name_chat_profile);
            this.locationTv = ListItemUtil.getTV(rowView, R.id.location_name_chat_profile);
            this.dateTimeTv = ListItemUtil.getTV(rowView, R.id.start_date_time_chat_profile);
            this.encounterTv = ListItemUtil.getTV(rowView,  R.id.encounter_type_chat_profile);
            this.statusTv = ListItemUtil.getTV(rowView, R.id.status_chat_profile);
            this.editAppointmentIv = ListItemUtil.getImgV(rowView, R.id.appointment_edit_chat_profile);
        }
    }
}
