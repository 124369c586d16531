/*
 * Lists sender numbers with their total, unread and abnormal fax counts in the
 * fax_counter_list_item row. The number is masked only when it passes the phone length check, and
 * a missing numberDialedName falls back to that number. setCount shows a badge only when it is
 * requested and above 0, and FaxAccountListAdapter uses it for its rows too.
 */
package fragments.Fax.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import fragments.Fax.models.FaxCounter;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;

/**
 * One row per sender number with its fax counts. showAbnormal adds the abnormal count badge.
 */
public class FaxCounterListAdapter extends BaseAdapter {

    /**
     * May be null; getCount then reports 0.
     */
    private final ArrayList<FaxCounter> data;
    private final LayoutInflater mLayoutInflater;
    private final boolean mShowAbnormal;

    public FaxCounterListAdapter(FragmentActivity context, ArrayList<FaxCounter> data, boolean showAbnormal) {
        mLayoutInflater = LayoutUtil.getLayoutInflater(context);
        this.data = data;
        mShowAbnormal = showAbnormal;
    }

    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public FaxCounter getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, and every view in them is set again below.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.fax_counter_list_item, parent, false);
        }
        FaxCounter counter = getItem(position);
        String number = TextUtils.getValidText(counter.numberDialed);
        if (TextUtils.isPhoneNumberLimitValid(number)) {
            number = PhoneNumberMaskUtil.getMaskedText(number);
        }
        // The title shows numberDialedName when it is valid text; otherwise the same masked number
        // appears in both the title and the number line.
        ListItemUtil.getTV(convertView, R.id.tv_title).setText(TextUtils.isTextValid(counter.numberDialedName) ? counter.numberDialedName : number);
        ListItemUtil.getTV(convertView, R.id.tv_number).setText(number);
        // The total is always shown, unlike the two badges, which can hide.
        ListItemUtil.getTV(convertView, R.id.tv_all_count).setText(TextUtils.getValidText(counter.allCounter));
        setCount(ListItemUtil.getTV(convertView, R.id.tv_unread_count), counter.unreadCounter, true);
        setCount(ListItemUtil.getTV(convertView, R.id.tv_abnormal_count), counter.abnormalCount, mShowAbnormal);
        return convertView;
    }

    /**
     * Shows a count badge only when asked for and above 0.
     */
    static void setCount(TextView textView, String count, boolean show) {
        // The text is set even when the badge ends up hidden. For example, "3" with show true is
        // visible and reads 3, while "0", or show false, hides it.
        textView.setText(TextUtils.getValidText(count));
        textView.setVisibility(show && TextUtils.getIntegerValue(count) > 0 ? View.VISIBLE : View.GONE);
    }
}
