/*
 * Lists eFax accounts using the same row layout and count helper as FaxCounterListAdapter. The
 * number comes from accountId and is masked only when it passes the phone length check. The title
 * falls back to that number when the account has no title. The total count view is hidden because
 * accounts have no total.
 */
package fragments.Fax.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.fragment.app.FragmentActivity;

import fragments.Fax.models.FaxAccount;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;

/**
 * One row per eFax account (number) of the user with its unread count. showAbnormal adds the
 * abnormal count badge.
 */
public class FaxAccountListAdapter extends BaseAdapter {

    /**
     * May be null; getCount then reports 0, so getItem and getView are never called on it.
     */
    private final ArrayList<FaxAccount> data;
    private final LayoutInflater mLayoutInflater;
    private final boolean mShowAbnormal;

    public FaxAccountListAdapter(FragmentActivity context, ArrayList<FaxAccount> data, boolean showAbnormal) {
        mLayoutInflater = LayoutUtil.getLayoutInflater(context);
        this.data = data;
        mShowAbnormal = showAbnormal;
    }

    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public FaxAccount getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; each field below is overwritten so no value from an
        // earlier account remains.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.fax_counter_list_item, parent, false);
        }
        FaxAccount account = getItem(position);
        // A null accountId becomes valid text before masking. A number that fails the length check
        // is shown as stored.
        String number = TextUtils.getValidText(account.accountId);
        if (TextUtils.isPhoneNumberLimitValid(number)) {
            number = PhoneNumberMaskUtil.getMaskedText(number);
        }
        ListItemUtil.getTV(convertView, R.id.tv_title).setText(TextUtils.isTextValid(account.title) ? account.title : number);
        ListItemUtil.getTV(convertView, R.id.tv_number).setText(number);
        // Accounts have no total, so that view is hidden in every row.
        ListItemUtil.goneViews(ListItemUtil.getTV(convertView, R.id.tv_all_count));
        FaxCounterListAdapter.setCount(ListItemUtil.getTV(convertView, R.id.tv_unread_count), account.unread, true);
        // The abnormal badge appears only when the adapter was built with showAbnormal and the
        // count is above 0.
        FaxCounterListAdapter.setCount(ListItemUtil.getTV(convertView, R.id.tv_abnormal_count), account.abnormal, mShowAbnormal);
        return convertView;
    }
}
