/*
 * Shows external providers in a RecyclerView using support_provider_list_item rows with name,
 * speciality, NPI and one phone number. onBindViewHolder builds each line as a label plus a value
 * through TextUtils.getDifferentFontText. For the phone it picks the first valid of the cell,
 * first work and general numbers and masks it for display. A long-click listener set through
 * setLongClickListener is attached to rows bound after that, with the provider stored as the row
 * tag.
 */
package fragments.CCM.support.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.CCM.support.model.SupportExternalProviderModel;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.AdapterUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;

public class ProviderListAdapter extends RecyclerView.Adapter<ProviderListAdapter.ListViewHolder> {
    private View.OnLongClickListener longClickListener;
    private ArrayList<SupportExternalProviderModel.ProviderModel> dataList;
    private FragmentActivity mContext;

    public void setLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public ProviderListAdapter(FragmentActivity mContext, ArrayList<SupportExternalProviderModel.ProviderModel> dataList) {
        this.dataList = dataList;
        this.mContext = mContext;
    }
    
    @Override
    public ProviderListAdapter.ListViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutUtil.getLayoutInflater(mContext).inflate(R.layout.support_provider_list_item, viewGroup, false);
        return new ProviderListAdapter.ListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProviderListAdapter.ListViewHolder itemHolder, int i) {
        SupportExternalProviderModel.ProviderModel itemData = dataList.get(i);
        String title = TextUtils.getFormatText(itemData.title);
        String fName = TextUtils.getFormatText(itemData.fName);
        String lName = TextUtils.getFormatText(itemData.lName);
        String name = "";

        // Title and first name each add a trailing Util.SPACE only when non-empty, so title "Dr",
        // no first name and last name "Lee" give "Dr" + SPACE + "Lee" with no doubled gap.
        name += title.isEmpty() ? "" : (title + Util.SPACE);
        name += fName.isEmpty() ? "" : (fName + Util.SPACE);

        name += lName;

        //Name
        itemHolder.tvName.setText(TextUtils.getDifferentFontText("", TextUtils.getFormatText(name)));

        //Speciality
        String label = "Speciality: ";
        String value = TextUtils.getFormatTextNA(itemData.specialtyTitle);
        itemHolder.tvSpecialty.setText(TextUtils.getDifferentFontText(label, value));

        //NPI
        label = "NPI: ";
        value = TextUtils.getFormatTextNA(itemData.npi);
        itemHolder.tvNPI.setText(TextUtils.getDifferentFontText(label, value));

        //Phone
        String strPhone = "";
        boolean hasExt = false;
        // Priority is cell, then first work number, then general phone; only the work choice sets
        // hasExt, so an extension is never added to a cell or general number.
        if(TextUtils.isValidValues(itemData.phoneCell)) {
            strPhone = TextUtils.getFormatText(itemData.phoneCell);
        } else if(TextUtils.isValidValues(itemData.phoneW1)) {
            strPhone = TextUtils.getFormatText(itemData.phoneW1);
            hasExt = true;
        } else if(TextUtils.isValidValues(itemData.phone)) {
            strPhone = TextUtils.getFormatText(itemData.phone);
        }
        label = "Phone: ";
        strPhone = TextUtils.getErxFormatTextNA(strPhone);
        // Masking is skipped when the text equals "N/A" ignoring case, so that placeholder is
        // shown as is rather than run through the mask.
        strPhone = strPhone.equalsIgnoreCase("N/A") ? strPhone : PhoneNumberMaskUtil.getMaskedText(strPhone);

        // The extension is added after masking so it never passes through PhoneNumberMaskUtil.
        if(hasExt && TextUtils.isValidValues(itemData.workExt)) {
            strPhone += (" ext: " + itemData.workExt);
        }
        itemHolder.tvPhone.setText(TextUtils.getDifferentFontText(label, strPhone));

        if(longClickListener != null) {
            itemHolder.itemView.setTag(itemData);
            itemHolder.itemView.setOnLongClickListener(longClickListener);
        }
    }

    @Override
    public int getItemCount() { return AdapterUtil.getItemCount(dataList);
    }

    /**
     * Inner, not static, so each holder keeps a reference to the adapter instance that created it.
     */
    public class ListViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvSpecialty, tvNPI, tvPhone;
        public ListViewHolder(View rowView) {
            super(rowView);
            
            this.tvName =  rowView.findViewById(R.id.tvName);
            this.tvSpecialty = rowView.findViewById(R.id.tvSpeciality);
            this.tvNPI = rowView.findViewById(R.id.tvNPI);
            this.tvPhone = rowView.findViewById(R.id.tvPhone);
        }
    }
}
