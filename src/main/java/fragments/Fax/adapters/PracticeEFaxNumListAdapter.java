/*
 * Fills a classic list view with sent-fax records for a practice eFax number. Each row shows
 * labelled values for the sender account, dialed number, status, sender name and send time.
 * getView reuses the recycled view when it is given one and keeps the looked-up text views in a
 * holder stored as the view's tag. Tapping a row opens a PDF preview fragment for that fax's uuid
 * through the activity's fragment-replacement helper.
 */
package fragments.Fax.adapters;

import activities.BaseActivity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import fragments.Fax.fragments.ZalteRoPdfPreviewFragment;
import fragments.Fax.models.FaxData;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;

public class PracticeEFaxNumListAdapter extends BaseAdapter {

    private ArrayList<FaxData> mData;
    private FragmentActivity mContext;
    private LayoutInflater mLayoutInflater;

    public PracticeEFaxNumListAdapter(FragmentActivity context, ArrayList<FaxData> data) {
        mLayoutInflater = LayoutUtil.getLayoutInflater(context);
        mData = data;
        mContext = context;
    }

    @Override
    public FaxData getItem(int position) {
        // A null list yields null; otherwise ArrayList.get throws for a position out of range.
        return (mData != null) ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        // A null list is reported as zero rows.
        return (mData != null) ? mData.size() : 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ItemViewHolder holder;
        // New rows are inflated and their views looked up once. Recycled rows get their holder
        // back from the tag, which works only because every row given back here was built by this
        // method.
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.practice_fax_list_item, viewGroup, false);
            holder = new ItemViewHolder();
            holder.tvFrom = view.findViewById(R.id.tvFrom);
            holder.tvTo = view.findViewById(R.id.tv_to_number);
            holder.tvStatus = view.findViewById(R.id.tv_status);
            holder.tvSentBy = view.findViewById(R.id.tv_sent_by);
            holder.tvSentOn = view.findViewById(R.id.tv_sent_on);
            view.setTag(holder);
        } else {
            holder = (ItemViewHolder) view.getTag();
        }

        FaxData data = getItem(position);
        if (data != null) {
            // Each label is written only when its value passes TextUtils.isTextValid, and the
            // label text and value are passed separately to getDifferentFontText.
            if (TextUtils.isTextValid(data.accountId)) {
                holder.tvFrom.setText(TextUtils.getDifferentFontText("From" + Constants.COLON + " ", data.accountId));
            }
            if (TextUtils.isTextValid(data.number_dialed)) {
                holder.tvTo.setText(TextUtils.getDifferentFontText("To" + Constants.COLON + " ", data.number_dialed));
            }
            if (TextUtils.isTextValid(data.faxStatus)) {
                holder.tvStatus.setText(TextUtils.getDifferentFontText("Status" + Constants.COLON + " ", data.faxStatus));
            }
            if (TextUtils.isTextValid(data.userName)) {
                holder.tvSentBy.setText(TextUtils.getDifferentFontText("Sent By" + Constants.COLON + " ", data.userName));
            }
            if (TextUtils.isTextValid(data.created)) {
                // The stored timestamp pattern yyyy-MM-dd HH:mm:ss is rewritten as MM/dd/yyyy
                // HH:mm, so the month comes first and the seconds are dropped.
                String date = DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy HH:mm", data.created);
                holder.tvSentOn.setText(TextUtils.getDifferentFontText("Sent On" + Constants.COLON + " ", date));
            }

            // A new listener is set on every bind, so a click always uses the record now shown in
            // this row. The preview is opened with the direction key direction_practice_efax_num
            // and empty strings for the last two arguments.
            view.setOnClickListener(v -> {
                ZalteRoPdfPreviewFragment fragment = ZalteRoPdfPreviewFragment.newInstance("direction_practice_efax_num", data.uuid, "", "");
                BaseActivity.replaceFragmentByTag(mContext, fragment);
            });
        }
        return view;
    }

    /**
     * Holds the five text views of one row and is stored as that row's tag.
     */
    private class ItemViewHolder {
        TextView tvFrom;
        TextView tvTo;
        TextView tvStatus;
        TextView tvSentBy;
        TextView tvSentOn;
    }
}
