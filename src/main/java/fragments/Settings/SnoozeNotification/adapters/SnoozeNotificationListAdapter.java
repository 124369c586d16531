/*
 * Shows a list of snooze periods in a RecyclerView, with one row per SnoozeData entry. Each row
 * shows the date range and the time range, both reformatted for display, plus an indicator that
 * appears only for active entries. The constructor keeps a reference to the caller's list, so
 * changes to that list appear once the adapter is notified. If a long-click listener is set, each
 * row passes its SnoozeData to it through the item view's tag.
 */
package fragments.Settings.SnoozeNotification.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.Settings.SnoozeNotification.models.SnoozeData;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.AdapterUtil;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.LayoutUtil;

public class SnoozeNotificationListAdapter extends RecyclerView.Adapter<SnoozeNotificationListAdapter.ListViewHolder> {

    private FragmentActivity mContext;
    private ArrayList<SnoozeData> dataList;
    private View.OnLongClickListener longClickListener;

    /**
     * Only rows bound after this call get the listener, so visible rows need rebinding (for
     * example through a notify call) to pick it up.
     */
    public void setLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public SnoozeNotificationListAdapter(FragmentActivity context, ArrayList<SnoozeData> data) {
        dataList = data;
        mContext = context;
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutUtil.getLayoutInflater(mContext).
                inflate(R.layout.snooze_notification_list_item, parent, false);
        return new ListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ListViewHolder itemHolder, int position) {
        SnoozeData data = dataList.get(position);
        // date
        String fromDate = DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", data.fromDate);
        String endDate = DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", data.endDate);
        itemHolder.tvDate.setText(fromDate + " - " + endDate);

        // time
        String fromTime = DateTimeUtil.getFormattedTime(Constants.TIME_FORMAT_SERVER_WO_SPACE, "h:mm a", data.fromTime);
        String toTime = DateTimeUtil.getFormattedTime(Constants.TIME_FORMAT_SERVER_WO_SPACE, "h:mm a", data.toTime);
        itemHolder.tvTime.setText(fromTime + " - " + toTime);

        // The indicator is reset to GONE on every bind because holders are recycled. Without this,
        // an inactive row could keep the indicator shown for an earlier active row.
        itemHolder.imgActive.setVisibility(View.GONE);
        if (data.active)
            itemHolder.imgActive.setVisibility(View.VISIBLE);

        // When no listener is set, the tag and listener are left untouched, so a recycled view
        // keeps whatever an earlier bind set on it.
        if (longClickListener != null) {
            // The shared listener reads this tag to learn which entry was long-pressed.
            itemHolder.itemView.setTag(data);
            itemHolder.itemView.setOnLongClickListener(longClickListener);
        }
    }

    @Override
    public int getItemCount() {
        return AdapterUtil.getItemCount(dataList);
    }

    /**
     * Looks up the three row views once when the row is inflated, so binding only sets their
     * values.
     */
    public class ListViewHolder extends RecyclerView.ViewHolder {
        TextView tvDate, tvTime;
        ImageView imgActive;

        public ListViewHolder(View rowView) {
            super(rowView);
            tvDate = rowView.findViewById(R.id.tv_date_to_from);
            tvTime = rowView.findViewById(R.id.tv_time_to_from);
            imgActive = rowView.findViewById(R.id.img_setting_active);
        }
    }
}
