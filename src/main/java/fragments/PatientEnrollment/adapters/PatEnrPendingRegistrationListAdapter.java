/*
 * Binds a list of pending patient registrations into RecyclerView rows, one row per element of the
 * list passed to the constructor. onCreateViewHolder inflates the row layout and RowViewHolder
 * finds each labelled field and sets its caption once. onBindViewHolder then fills the value
 * fields from the element's data and demographics, and wires a row click to the optional
 * IRvClickListener. The adapter keeps no state beyond the list reference, the Context used for
 * inflation and that listener.
 */
package fragments.PatientEnrollment.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import fragments.PatientEnrollment.models.PatEnrData;
import fragments.PatientEnrollment.models.PatEnrListItemData;

import java.util.ArrayList;

import listener.IRvClickListener;

import org.evsarix.carecinch.R;

import util.utilities.DateTimeUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;

public class PatEnrPendingRegistrationListAdapter extends RecyclerView.Adapter<PatEnrPendingRegistrationListAdapter.RowViewHolder> {


    /**
     * Held by reference, not copied, so getItemCount and onBindViewHolder always read the caller's
     * current list.
     */
    private ArrayList<PatEnrData> dataList;
    private Context mContext;
    /**
     * Optional and replaceable at any time. It is read when a row is clicked, not when the row is
     * bound.
     */
    public IRvClickListener<PatEnrListItemData> onPatEnrListItemDataIRvClickListener;

    public void setOnPatEnrListItemDataIRvClickListener(IRvClickListener<PatEnrListItemData> onPatEnrListItemDataIRvClickListener) {
        this.onPatEnrListItemDataIRvClickListener = onPatEnrListItemDataIRvClickListener;
    }

    public PatEnrPendingRegistrationListAdapter(Context mContext, ArrayList<PatEnrData> dataList) {
        this.dataList = dataList;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public RowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutUtil.getLayoutInflater(mContext);
        // Passing parent with attachToRoot false gives the row the RecyclerView's layout params
        // but leaves attaching the view to the RecyclerView.
        final View rowItem = layoutInflater.inflate(R.layout.pat_enr_registeration_item, parent, false);
        return new RowViewHolder(rowItem);
    }

    @Override
    public void onBindViewHolder(@NonNull RowViewHolder itemHolder, int position) {
        // The PatEnrData element is used through its PatEnrListItemData type, which is also the
        // type handed to the click listener.
        PatEnrListItemData data = dataList.get(position);

        // Each value field is written only when TextUtils.isValidValues accepts the source value,
        // and dates and phone numbers are formatted first.
        if (TextUtils.isValidValues(data.created))
            itemHolder.tvReceivedOn.setText(DateTimeUtil.getDisplayTimeSSAMPM(data.created));

        if (TextUtils.isValidValues(data.attendingPhysicianName))
            itemHolder.tvAttendingPhy.setText(data.attendingPhysicianName);

        // The new-registration badge and the patient, gender, DOB and phone fields depend on
        // demographics. When it is null, none of these views is touched in this bind.
        if (data.demographics != null) {
            // A row whose pid fails the check shows tvNewReg, and a row with a valid pid hides it.
            if (TextUtils.isValidValues(data.pid))
                ListItemUtil.goneViews(itemHolder.tvNewReg);
            else
                ListItemUtil.showViews(itemHolder.tvNewReg);

            if (TextUtils.isValidValues(data.demographics.getFullName()))
                itemHolder.tvPatient.setText(TextUtils.makeFirstLetterCapital(data.demographics.getFullName()));

            if (TextUtils.isValidValues(data.demographics.sex))
                itemHolder.tvGender.setText(TextUtils.makeFirstLetterCapital(data.demographics.sex));

            if (TextUtils.isValidValues(data.demographics.dob))
                itemHolder.tvDob.setText(DateTimeUtil.getDisplayDateF(data.demographics.dob));

            if (TextUtils.isValidValues(data.demographics.phoneCell))
                itemHolder.tvPhone.setText(PhoneNumberMaskUtil.getMaskedText10Digit(data.demographics.phoneCell));

        }

        // The lambda captures this position's data and checks the listener only when the click
        // happens. A listener set after binding therefore still receives clicks.
        itemHolder.itemView.setOnClickListener(v -> {
            if (onPatEnrListItemDataIRvClickListener != null)
                onPatEnrListItemDataIRvClickListener.OnClickListener(data);
        });


    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Caches the value TextViews of one row so they are looked up once per inflated view, not on
     * every bind.
     */
    class RowViewHolder extends RecyclerView.ViewHolder {
        TextView tvReceivedOn, tvAttendingPhy, tvPatient, tvGender, tvDob, tvPhone, tvNewReg;

        RowViewHolder(View rowView) {
            super(rowView);

            // Every labelled block reuses the ids leftLabelTV and rightLabelTV, so each lookup is
            // scoped to its own LinearLayout. Searching itemView directly would return the same
            // first match for every field.
            LinearLayout receivedOnLayout = ListItemUtil.getLinearLayout(itemView, R.id.layout_received_on);
            tvReceivedOn = ListItemUtil.getTV(receivedOnLayout, R.id.rightLabelTV);
            TextView tvLeftLabel = ListItemUtil.getTV(receivedOnLayout, R.id.leftLabelTV);
            tvLeftLabel.setText("Received On");

            LinearLayout patientLayout = ListItemUtil.getLinearLayout(itemView, R.id.layout_patient);
            tvPatient = ListItemUtil.getTV(patientLayout, R.id.rightLabelTV);
            tvLeftLabel = ListItemUtil.getTV(patientLayout, R.id.leftLabelTV);
            tvLeftLabel.setText("Patient");
            tvNewReg = ListItemUtil.getTV(patientLayout, R.id.tv_new_reg);

            LinearLayout genderLayout = ListItemUtil.getLinearLayout(itemView, R.id.layout_gender);
            tvGender = ListItemUtil.getTV(genderLayout, R.id.rightLabelTV);
            tvLeftLabel = ListItemUtil.getTV(genderLayout, R.id.leftLabelTV);
            tvLeftLabel.setText("Gender");

            LinearLayout dobLayout = ListItemUtil.getLinearLayout(itemView, R.id.layout_dob);
            tvDob = ListItemUtil.getTV(dobLayout, R.id.rightLabelTV);
            tvLeftLabel = ListItemUtil.getTV(dobLayout, R.id.leftLabelTV);
            tvLeftLabel.setText("DOB");

            LinearLayout phoneLayout = ListItemUtil.getLinearLayout(itemView, R.id.layout_phone);
            tvPhone = ListItemUtil.getTV(phoneLayout, R.id.rightLabelTV);
            tvLeftLabel = ListItemUtil.getTV(phoneLayout, R.id.leftLabelTV);
            tvLeftLabel.setText("Phone");

            LinearLayout attendingPhyLayout = ListItemUtil.getLinearLayout(itemView, R.id.layout_attending_phy);
            tvAttendingPhy = ListItemUtil.getTV(attendingPhyLayout, R.id.rightLabelTV);
            tvLeftLabel = ListItemUtil.getTV(attendingPhyLayout, R.id.leftLabelTV);
            tvLeftLabel.setText("Attending Physician");

            // Only the patient name value is bold.
            tvPatient.setTypeface(null, Typeface.BOLD);

        }
    }
}
