/*
 * A RecyclerView adapter that shows a list of contact records, binding each TCMContactModel into a
 * row. Method and status codes are turned into display titles through the TCMSettingsModel
 * singleton. Each row offers remove, which confirms in a dialog and then deletes the contact from
 * the list given to the constructor, and edit, which opens AddTCMContactFragment for that contact.
 * Click and long-click listeners are optional and can be set at any time after construction.
 */
package fragments.TCM.adapters;

import activities.BaseActivity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.TCM.AddTCMContactFragment;
import fragments.TCM.models.TCMContactModel;
import fragments.TCM.models.TCMSettingsModel;

import java.util.ArrayList;

import listener.OnPassDataListener;

import org.evsarix.carecinch.R;

import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.OnCustomClickListener;

public class TCMContactListAdapter extends RecyclerView.Adapter<TCMContactListAdapter.RowViewHolder> {
    private OnCustomClickListener mItemLongClickListener, mItemClickListener;
    private OnPassDataListener mOnPassDataListener;
    /**
     * This is the caller's own list, not a copy, so a removal confirmed in a row's dialog changes
     * the caller's data directly.
     */
    private ArrayList<TCMContactModel> dataList;
    private FragmentActivity mContext;

    public TCMContactListAdapter(FragmentActivity _context, ArrayList<TCMContactModel> data) {
        dataList = data;
        mContext = _context;
    }

    @Override
    public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutUtil.getLayoutInflater(mContext).inflate(R.layout.tcm_contact_list_item, parent, false);
        return new RowViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RowViewHolder itemHolder, int position) {
        // Positions past the end of the list and contacts with no status are skipped completely,
        // click handlers included, so such a row keeps whatever the holder last showed.
        if (ListUtil.isValidList(dataList) && position < dataList.size()) {
            TCMContactModel model = dataList.get(position);
            if (model != null && TextUtils.isValidValues(model.contactStatus)) {
                if (TextUtils.isValidValues(model.contactDate))
                    itemHolder.tv_contact_date.setText(DateTimeUtil.getDisplayDateF(model.contactDate));
                if (TextUtils.isValidValues(model.contactByTitle))
                    itemHolder.tv_contact_by.setText(TextUtils.getDifferentFontText("Contact By: ", model.contactByTitle));
                // The method code is looked up in the settings singleton twice. The label is set
                // only when that code is known, so an unknown method leaves the view's current
                // text in place.
                if (TextUtils.isValidValues(model.contactMethod) && TCMSettingsModel.getInstance().getContactMethodByOption(model.contactMethod) != null && TextUtils.isValidValues(model.contactMethod))
                    itemHolder.tv_contact_method.setText(TextUtils.getDifferentFontText("Contact Method: ", TCMSettingsModel.getInstance().getContactMethodByOption(model.contactMethod).title));
                if (TextUtils.isValidValues(model.contactStatus)) {
                    // The status code is turned into its display title, and an unknown code leaves
                    // the status view unchanged.
                    TCMSettingsModel.ContactStatus status = TCMSettingsModel.getInstance().getContactStatusByOption(model.contactStatus);
                    if (status != null && TextUtils.isValidValues(model.contactStatus))
                        itemHolder.tv_contact_status.setText(TextUtils.getDifferentFontText("Status: ", status.title));
                }
                // Removal goes by the captured object rather than by position, so the right
                // contact goes even if rows shifted after binding. notifyDataSetChanged then
                // rebinds every row.
                itemHolder.img_remove_contact.setOnClickListener(view -> DialogUtil.showConformationDialog(mContext, DialogUtil.CONFIRM, DialogUtil.REMOVE_MSG, i -> {
                    if (i == DialogUtil.CONFIRM_YES) {
                        dataList.remove(model);
                        notifyDataSetChanged();
                    }
                }));
                itemHolder.img_edit_contact.setOnClickListener(view -> {
                    // Null is passed to the data listener, when one is set, before the edit
                    // fragment for this contact is opened.
                    if (mOnPassDataListener != null) mOnPassDataListener.setSelectedData(null);
                    BaseActivity.replaceFragmentByTag(mContext, AddTCMContactFragment.getInstance(model));
                });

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
        }
    }

    @Override
    public int getItemCount() {
        // There is no null check here, unlike in binding, so the list given to the constructor
        // must be non-null.
        return dataList.size();
    }

    /**
     * Views are looked up once per inflated row and then reused on every bind.
     */
    class RowViewHolder extends RecyclerView.ViewHolder {
        TextView tv_contact_date, tv_contact_by, tv_contact_method, tv_contact_status;
        ImageView img_remove_contact, img_edit_contact;

        RowViewHolder(View rowView) {
            super(rowView);
            tv_contact_date = ListItemUtil.getTV(rowView, R.id.tv_contact_date);
            tv_contact_by = ListItemUtil.getTV(rowView, R.id.tv_contact_by);
            tv_contact_method = ListItemUtil.getTV(rowView, R.id.tv_contact_method);
            tv_contact_status = ListItemUtil.getTV(rowView, R.id.tv_contact_status);
            img_remove_contact = ListItemUtil.getImgV(rowView, R.id.img_remove_contact);
            img_edit_contact = ListItemUtil.getImgV(rowView, R.id.img_edit_contact);
        }
    }

    public void setOnItemClickListener(OnCustomClickListener listItemClickListener) {
        mItemClickListener = listItemClickListener;
    }

    public void setOnItemLongClickListener(OnCustomClickListener listItemLongClickListener) {
        mItemLongClickListener = listItemLongClickListener;
    }

    public void setOnDataListener(OnPassDataListener _listener) {
        mOnPassDataListener = _listener;
    }
}
