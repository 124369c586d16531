/*
 * Shows a list of strings as rows, each with a bold prefix, plain remainder and a cross button.
 * Tapping the cross opens a confirmation dialog. Choosing option 0 removes that string from the
 * caller's own list, refreshes the rows and passes the shortened list to the CrossClickedListener.
 */
package util.utilities.listviewAdapterWithCross;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import interfaces.DialogOptionCallBack;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;

public class ListViewWithCrossAdapter extends BaseAdapter {

    private Context context;
    /**
     * The same list object the caller passed in. Removals change it in place, so the caller's list
     * shrinks as well.
     */
    private ArrayList<String> mListData;
    private LayoutInflater mInflater;
    /**
     * May be null; removals still happen but are not reported.
     */
    private CrossClickedListener mCrossClickedListener;

    /**
     * The context must be a FragmentActivity, because the cross handler casts it to one to show
     * the dialog.
     */
    public ListViewWithCrossAdapter(Context context, ArrayList<String> data, CrossClickedListener crossClickedListener) {
        this.context = context;
        this.mInflater = LayoutUtil.getLayoutInflater(context);
        mCrossClickedListener = crossClickedListener;
        mListData = data;
    }

    @Override
    public int getCount() {
        return mListData.size();
    }

    @Override
    public String getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ListViewHolder holder;
        // A row is inflated only when there is no recycled view; its holder rides in the view tag
        // so later binds skip the findViewById lookups.
        if (convertView == null) {
            holder = new ListViewHolder();
            convertView = mInflater.inflate(R.layout.bill_icd_list_item, parent, false);
            holder.tvBillIcdItem = (TextView) convertView.findViewById(R.id.billIcdItemTv);
            holder.crossBtn = (ImageView) convertView.findViewById(R.id.btnCross);
            convertView.setTag(holder);
        } else {
            holder = (ListViewHolder) convertView.getTag();
        }
        final String listData = getItem(position);
        if (listData != null) {
            // The text must contain a hyphen. For "E11 - Diabetes" the row shows "<b>E11
            // </b>Diabetes", with the part before the hyphen in bold.
            String[] listStr = listData.split("-");
            holder.tvBillIcdItem.setText(Html.fromHtml("<b>" + listStr[0].trim() + " </b>" + listStr[1].trim()));
        }

        // The listener is set again on every bind, so a recycled row removes the string it now
        // shows rather than an earlier one.
        holder.crossBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.showConformationDialog((FragmentActivity) context, DialogUtil.CONFIRM, "Are you sure you want to remove it?", new DialogOptionCallBack() {
                    @Override
                    public void passClickedPosition(int pos) {
                        // Only option 0 removes the item; any other choice leaves the list
                        // untouched.
                        if (pos == 0) {
                            // Removes by value, so if the list holds two equal strings the first
                            // copy goes.
                            mListData.remove(listData);
                            notifyDataSetChanged();
                            if (mCrossClickedListener != null) {
                                mCrossClickedListener.onDelete(mListData);
                            }
                        }
                    }
                });
            }
        });
        return convertView;
    }

    private class ListViewHolder {
        TextView tvBillIcdItem;
        ImageView crossBtn;
    }

    public interface CrossClickedListener {
        void onDelete(ArrayList<String> list);
    }
}
