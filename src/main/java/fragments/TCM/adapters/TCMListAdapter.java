/*
 * A RecyclerView adapter that lists discharge records (DischargeInfo). Each row shows the
 * discharge date, facility, destination, contact attempts, success, visit date, provider, status
 * and a complexity badge. Facility and destination codes are turned into titles through the
 * TCMSettingsModel singleton. Clicks and long clicks pass the row's record to optional listeners.
 */
package fragments.TCM.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import fragments.TCM.models.DischargeInfo;
import fragments.TCM.models.TCMSettingsModel;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.DateTimeUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.OnCustomClickListener;

public class TCMListAdapter extends RecyclerView.Adapter<TCMListAdapter.RowViewHolder> {
    private OnCustomClickListener mItemLongClickListener, mItemClickListener;
    private ArrayList<DischargeInfo> dataList;
    private Context mContext;

    public TCMListAdapter(Context _context, ArrayList<DischargeInfo> data) {
        dataList = data;
        mContext = _context;
    }

    @Override
    public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutUtil.getLayoutInflater(mContext).inflate(R.layout.tcm_list_item, parent, false);
        return new RowViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RowViewHolder itemHolder, int position) {
        // Neither the index nor the record is checked, so the record at each position must be
        // non-null.
        DischargeInfo model = dataList.get(position);
        // The server's year-month-day string is rewritten as month/day/year for display.
        itemHolder.tvDischargeDate.setText(TextUtils.getDifferentFontText("Discharge Date: ", Util.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", model.dischargeDate)));
        // The dischargeFrom code is matched against the admission-to options. If it is not found,
        // the facility view keeps its old text, whereas the destination below falls back to an
        // empty title.
        TCMSettingsModel.AdmissionTo admissionTo = TCMSettingsModel.getInstance().getAdmissionToByOption(model.dischargeFrom);
        if (admissionTo != null) {
            itemHolder.tvDischargeFacility.setText(TextUtils.getDifferentFontText("Discharge Facility: ", admissionTo.title));
        }
        TCMSettingsModel.DischargeTo dischargeTo = TCMSettingsModel.getInstance().getDischargeToByOption(model.dischargeTo);
        // With an empty title the label still appears when the code is unknown.
        itemHolder.tvDischargeTo.setText(TextUtils.getDifferentFontText("Discharged To: ", dischargeTo != null ? dischargeTo.title : ""));
        // The int count is shown as a number, so an absent JSON value shows as "0".
        itemHolder.tvContactAttempts.setText(TextUtils.getDifferentFontText("No. of Contact Attempts: ", String.valueOf(model.numberOfContact)));
        itemHolder.tvContactedSuccess.setText(TextUtils.getDifferentFontText("Contacted Success: ", model.contactedSuccess));
        itemHolder.tvTcmVisit.setText(TextUtils.getDifferentFontText("TCM Visit: ", DateTimeUtil.getDisplayDate(model.tcmVisit)));
        itemHolder.tvProvider.setText(TextUtils.getDifferentFontText("Provider: ", model.provider));
        itemHolder.tvStatus.setText(TextUtils.getDifferentFontText("Status: ", model.status));
        // Any non-empty value other than "high" in any letter case shows as Moderate: "HIGH" gives
        // High in red on the closed background, and "low" gives Moderate in cyan. An empty or null
        // complexity leaves the badge untouched.
        if (TextUtils.isValidValues(model.complexity)) {
            if (model.complexity.equalsIgnoreCase("high")) {
                itemHolder.tvMedicalDecisionMaking.setText("High");
                itemHolder.tvMedicalDecisionMaking.setBackgroundResource(R.drawable.case_state_closed_bg);
                // This red comes from the SDK's resource class, not from the app's R.
                itemHolder.tvMedicalDecisionMaking.setTextColor(ContextCompat.getColor(mContext, com.zaltero.sdk.R.color.red));
            } else {
                itemHolder.tvMedicalDecisionMaking.setText("Moderate");
                itemHolder.tvMedicalDecisionMaking.setBackgroundResource(R.drawable.case_state_open_bg);
                itemHolder.tvMedicalDecisionMaking.setTextColor(ContextCompat.getColor(mContext, R.color.cyan_dark));
            }
        }
        itemHolder.itemView.setOnClickListener(view -> {
            if (mItemClickListener != null)
                mItemClickListener.onItemClick(model);
        });
        // Returning false when no long-click listener is set leaves the event unconsumed.
        itemHolder.itemView.setOnLongClickListener(view -> {
            if (mItemLongClickListener != null)
                mItemLongClickListener.onItemClick(model);
            else
                return false;
            return true;
        });
    }

    @Override
    public int getItemCount() {
        // The list given to the constructor must be non-null.
        return dataList.size();
    }

    class RowViewHolder extends RecyclerView.ViewHolder {
        TextView tvDischargeDate, tvDischargeFacility, tvDischargeTo, tvContactAttempts, tvContactedSuccess, tvMedicalDecisionMaking, tvTcmVisit, tvProvider, tvStatus;

        RowViewHolder(View rowView) {
            super(rowView);
            tvDischargeDate = ListItemUtil.getTV(rowView, R.id.tv_discharge_date);
            tvDischargeFacility = ListItemUtil.getTV(rowView, R.id.tv_discharge_facility);
            tvDischargeTo = ListItemUtil.getTV(rowView, R.id.tv_discharge_to);
            tvContactAttempts = ListItemUtil.getTV(rowView, R.id.tv_contact_attempts);
            tvContactedSuccess = ListItemUtil.getTV(rowView, R.id.tv_contacted_success);
            tvMedicalDecisionMaking = ListItemUtil.getTV(rowView, R.id.tv_medical_decision_making);
            tvTcmVisit = ListItemUtil.getTV(rowView, R.id.tv_tcm_visit);
            tvProvider = ListItemUtil.getTV(rowView, R.id.tv_provider);
            tvStatus = ListItemUtil.getTV(rowView, R.id.tv_status);
        }
    }

    public void setOnItemClickListener(OnCustomClickListener listItemClickListener) {
        mItemClickListener = listItemClickListener;
    }

    public void setOnItemLongClickListener(OnCustomClickListener listItemLongClickListener) {
        mItemLongClickListener = listItemLongClickListener;
    }
}
