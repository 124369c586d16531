/*
 * Shows a list of support contacts in a RecyclerView, one support_contact_list_item row each.
 * onCreateViewHolder inflates a row and ListViewHolder caches its text views. onBindViewHolder
 * takes the contact at the position and hands it to the static populateContactData, which fills
 * every field of the row. An optional long-click listener, given through setLongClickListener, is
 * attached to each row bound after it is set, with the contact stored as the row's tag so the
 * handler can tell which contact was pressed.
 */
package fragments.CCM.support.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.CCM.support.model.ContactPhoneModel;
import fragments.CCM.support.model.SupportListModel;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.AdapterUtil;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.LayoutUtil;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListItemUtil;

public class ContactListAdapter extends RecyclerView.Adapter<ContactListAdapter.ListViewHolder> {
    private View.OnLongClickListener longClickListener;
    private final ArrayList<SupportListModel.Contact> dataList;
    private final FragmentActivity mContext;

    public void setLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public ContactListAdapter(FragmentActivity mContext, ArrayList<SupportListModel.Contact> dataList) {
        this.dataList = dataList;
        this.mContext = mContext;
    }

    @Override
    public ContactListAdapter.ListViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutUtil.getLayoutInflater(mContext).inflate(R.layout.support_contact_list_item, viewGroup, false);
        return new ContactListAdapter.ListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ContactListAdapter.ListViewHolder itemHolder, int i) {
        SupportListModel.Contact itemData = dataList.get(i);

        populateContactData(mContext, itemHolder ,itemData);
        if(longClickListener != null) {
            // The tag carries the bound contact so the one shared listener can read the row's data
            // from the view it receives.
            itemHolder.itemView.setTag(itemData);
            itemHolder.itemView.setOnLongClickListener(longClickListener);
        }
    }

    /**
     * Public and static so a ListViewHolder can be filled from a contact without going through
     * this adapter's binding.
     */
    public static void populateContactData(FragmentActivity mContext, ListViewHolder itemHolder, SupportListModel.Contact itemData) {
        //Name
        String name = ProviderUtil.getFullName(itemData.title, itemData.fName, itemData.mName, itemData.lName, itemData.suffix);

        // The POA marker is appended only when TextUtils.isValueOne reports the poa field as one,
        // and it is set together with the name through setListItemText.
        name += TextUtils.isValueOne(itemData.poa) ? " <b>(POA Contact)</b)" :  "";
        TextUtils.setListItemText(itemHolder.tvName, name);
        // POA title
        TextUtils.setItemLabelText(itemHolder.statusTextView, "Status: ", itemData.poaTitle);

        //Type
        TextUtils.setItemLabelText(itemHolder.tvType, "Type: ", itemData.addressTypeTitle);
        // Falls back to the raw addressType when the title is not valid text, overwriting the
        // label just set.
        if(!TextUtils.isTextValid(itemData.addressTypeTitle))
            TextUtils.setItemLabelText(itemHolder.tvType, "Type: ", itemData.addressType);

        //Relationship
        TextUtils.setItemLabelText(itemHolder.tvRelationship, "Relationship: ", itemData.relationshipTitle);
        // Same fallback as the type: the raw relationship value replaces a missing
        // relationshipTitle.
        if(!TextUtils.isTextValid(itemData.relationshipTitle))
            TextUtils.setItemLabelText(itemHolder.tvRelationship, "Relationship: ", itemData.relationship);

        // These four rows are set below only when a condition holds, so hiding them first keeps a
        // recycled row from showing a previous contact's phones or support period.
        ListItemUtil.goneViews(itemHolder.tvPhone, itemHolder.tvMobile, itemHolder.tvWork, itemHolder.tvSupport);
        String supportFrom = DateTimeUtil.getDisplayDateF(itemData.supportedFrom);
        String supportTo = DateTimeUtil.getDisplayDateF(itemData.supportedTo);
        // The support period row is filled only when supportContact equals "1", ignoring case;
        // both dates are formatted first and then passed through the NA text helpers.
        if(itemData.supportContact.equalsIgnoreCase("1")) {// If the Support Contact true or not
            TextUtils.setItemLabelText(itemHolder.tvSupport, "Support: ", TextUtils.getFormatTextNA(supportFrom) + " - " + TextUtils.getErxFormatTextNA(supportTo));
        }

        //Email
        TextUtils.setItemLabelText(itemHolder.tvEmail, "Email: ", itemData.email);

        //Phone(s)
        ContactPhoneModel phone = itemData.phone;
        // With no phone object the three phone rows stay hidden; the work number gets " ext: " and
        // the extension only when workExt is valid text.
        if(phone != null) {
            TextUtils.setItemLabelText(itemHolder.tvPhone, "Home Phone: ", phone.phone);
            TextUtils.setItemLabelText(itemHolder.tvMobile, "Mobile: ", phone.mobile);
            TextUtils.setItemLabelText(itemHolder.tvWork, "Work Phone: ", phone.work + (TextUtils.isTextValid(phone.workExt) ? (" ext: " + phone.workExt) :""));
        }

        //Fax
        TextUtils.setItemLabelPhoneText(mContext, itemHolder.tvFax, "Fax: ", itemData.fax);

        //Address
        String line1 = TextUtils.getFormatText(itemData.addressLine1);
        String line2 = TextUtils.getFormatText(itemData.addressLine2);
        String city = TextUtils.getFormatText(itemData.city);
        String state = TextUtils.getFormatText(itemData.state);
        String zip = TextUtils.getFormatText(itemData.zip);
        // Each part but the zip is followed by Constants.COMMA and Util.SPACE only when non-empty,
        // so a blank line2 adds nothing: line1 "1 Main St", line2 "", city "Reno" and state "NV"
        // give three parts, each with its separator, then the zip.
        String fullAddress = getStrWithComma(line1);

        fullAddress += getStrWithComma(line2);
        fullAddress += getStrWithComma(city);
        fullAddress += getStrWithComma(state);

        fullAddress += zip;
        TextUtils.setItemLabelText(itemHolder.tvAddress, "Address: ", fullAddress);
    }

    /**
     * Expects a non-null string, which getFormatText is relied on to supply; an empty part yields
     * "", so no separator is left for it.
     */
    private static String getStrWithComma(String line2) {
        return (line2.isEmpty()) ? "" : (line2 + Constants.COMMA + Util.SPACE);
    }

    @Override
    public int getItemCount() { return AdapterUtil.getItemCount(dataList);
    }

    public static class ListViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView  statusTextView, tvType, tvEmail, tvPhone, tvMobile, tvWork, tvFax, tvAddress, tvRelationship, tvSupport;
        public ListViewHolder(View rowView) {
            super(rowView);
            this.tvName =  rowView.findViewById(R.id.tvName);

            this.statusTextView =  rowView.findViewById(R.id.contact_status_textview);

            this.tvType =  rowView.findViewById(R.id.tvType);
            this.tvEmail =  rowView.findViewById(R.id.tvEmail);
            this.tvPhone =  rowView.findViewById(R.id.tvPhone);
            this.tvMobile =  rowView.findViewById(R.id.tvMobile);
            this.tvWork =  rowView.findViewById(R.id.tvWork);
            this.tvFax =  rowView.findViewById(R.id.tvFax);
            this.tvAddress =  rowView.findViewById(R.id.tvAddress);
            this.tvRelationship =  rowView.findViewById(R.id.tvRelationship);
            this.tvSupport =  rowView.findViewById(R.id.tvSupport);
        }
    }
}
