/*
 * Renders a list of bill charges as cards showing the date, provider, location, a coloured status
 * badge and an optional appointment type badge. Each bind picks its date source and badge style
 * from the BillCharge fields. Row clicks and long clicks hand the bound BillCharge to two optional
 * OnCustomClickListener callbacks set after construction. The adapter displays the list it was
 * given and does not copy it.
 */
package fragments.ESuperBill.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import fragments.ESuperBill.model.BillCharge;
import fragments.ESuperBill.model.ESuperBillSettingModel;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.DateTimeUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.OnCustomClickListener;

public class ESuperBillAdapter extends RecyclerView.Adapter<ESuperBillAdapter.RowViewHolder> {

    private final ArrayList<BillCharge> dataList;
    private final Context mContext;
    /**
     * Stays null until setOnItemClickListener is called. Taps are ignored until then.
     */
    private OnCustomClickListener mItemClickListener;
    /**
     * Stays null until setOnItemLongClickListener is called. Long presses are then left
     * unconsumed.
     */
    private OnCustomClickListener mItemLongClickListener;


    public ESuperBillAdapter(Context context, ArrayList<BillCharge> data) {
        dataList = data;
        mContext = context;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @NonNull
    @Override
    public ESuperBillAdapter.RowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutUtil.getLayoutInflater(mContext).
                inflate(R.layout.e_bill_charge_list_item, parent, false);
        return new ESuperBillAdapter.RowViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RowViewHolder itemHolder, int position) {
        BillCharge model = dataList.get(position);

        // The encounter date is used first, then the appointment date, and "N/A" only when neither
        // is valid. Both dates go through DateTimeUtil.getValidDateFormatAMPM.
        String encounterDate = TextUtils.isTextValid(model.encounterDate) ?
                DateTimeUtil.getValidDateFormatAMPM(model.encounterDate) : TextUtils.isTextValid(model.appointmentDate) ?
                DateTimeUtil.getValidDateFormatAMPM(model.appointmentDate) : "N/A";

        // The label depends only on isDental, so a dental bill still reads "Appointment Date:"
        // even when the value came from encounterDate.
        itemHolder.tvEncDate.setText((model.isDental() ? "Appointment Date: " : "Encounter Date: ") + encounterDate);
        itemHolder.tvEncProvider.setText(TextUtils.getDifferentFontText("Provider: ", model.renderingProvider));

        itemHolder.tvEncFacility.setText(TextUtils.getDifferentFontText("Location: ",
                TextUtils.getFormatTextNA(model.location)));

        String billStatusText = model.status;
        // A deleted bill always shows the red "Deleted" badge, whatever its status text.
        if (model.isDeleted) {
            itemHolder.tvBillStatus.setText("Deleted");
            itemHolder.tvBillStatus.setBackgroundResource(R.drawable.bill_delete_bg);
            itemHolder.tvBillStatus.setTextColor(ContextCompat.getColor(mContext, com.zaltero.sdk.R.color.red));
        } else {
            // Every status starts with the draft background and orange text. Only "signed" and
            // "charged", compared without case, switch to their own colours, so any other status
            // keeps the draft look.
            itemHolder.tvBillStatus.setText(TextUtils.makeFirstLetterCapital(billStatusText));
            itemHolder.tvBillStatus.setBackgroundResource(R.drawable.bill_draft_bg);
            itemHolder.tvBillStatus.setTextColor(ContextCompat.getColor(mContext, R.color.orange));

            if (billStatusText.equalsIgnoreCase("signed")) {
                itemHolder.tvBillStatus.setBackgroundResource(R.drawable.bill_signed_bg);
                itemHolder.tvBillStatus.setTextColor(ContextCompat.getColor(mContext, R.color.cyan_dark));
            } else if (billStatusText.equalsIgnoreCase("charged")) {
                itemHolder.tvBillStatus.setBackgroundResource(R.drawable.bill_charged_bg);
                itemHolder.tvBillStatus.setTextColor(ContextCompat.getColor(mContext, R.color.gray_1));
            }
        }

        // The type badge is hidden first so a reused row does not keep the previous bill's badge
        // when this bill has no valid appointment type title.
        ListItemUtil.goneViews(itemHolder.typeTV);
        if (TextUtils.isTextValid(model.appointmentTypeTitle)) {
            TextUtils.setListItemText(itemHolder.typeTV, model.appointmentTypeTitle);
            // Dental appointments get the dental background, and all others get the low
            // background.
            itemHolder.typeTV.setBackgroundResource(model.isDental() ? R.drawable.dental_bg : R.drawable.low_bg);
        }

        itemHolder.itemView.setOnClickListener(v -> {
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(model);
            }
        });

        // The long press is consumed by returning true only when a listener is set. Otherwise
        // false leaves the event unconsumed.
        itemHolder.itemView.setOnLongClickListener(v -> {
            if (mItemLongClickListener != null) {
                mItemLongClickListener.onItemClick(model);
                return true;
            }
            return false;
        });

    }

    private String getBillLocation(ESuperBillSettingModel.Location location) {
        if (location != null) {
            return location.name;
        }
        return "";
    }

    /**
     * Looks up the five text views once per inflated row, so binds only set their contents.
     */
    static class RowViewHolder extends RecyclerView.ViewHolder {

        TextView tvEncDate;
        TextView tvEncProvider;
        TextView tvEncFacility;
        TextView tvBillStatus;
        TextView typeTV;

        RowViewHolder(View rowView) {
            super(rowView);
            tvEncDate = ListItemUtil.getTV(rowView, R.id.tvEncDate);
            tvEncProvider = ListItemUtil.getTV(rowView, R.id.tvEncProvider);
            tvEncFacility = ListItemUtil.getTV(rowView, R.id.tvEncFacility);
            tvBillStatus = ListItemUtil.getTV(rowView, R.id.tvBillStatus);
            typeTV = ListItemUtil.getTV(rowView, R.id.appointment_type);
        }
    }

    public void setOnItemClickListener(OnCustomClickListener listItemClickListener) {
        mItemClickListener = listItemClickListener;
    }

    public void setOnItemLongClickListener(OnCustomClickListener listItemLongClickListener) {
        mItemLongClickListener = listItemLongClickListener;
    }
}
