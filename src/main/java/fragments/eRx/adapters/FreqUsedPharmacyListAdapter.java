/*
 * Shows frequently used pharmacies as RecyclerView rows. Each row fills name, a joined address,
 * phone, fax, specialty and type from a PatientPharmacy through the TextUtils helpers. A long
 * press passes that pharmacy to the OnItemLongListener registered through setOnClickListener.
 */
package fragments.eRx.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.eRx.ImportMedicationFromDictation.interfaces.OnItemLongListener;
import fragments.eRx.models.FreqUsedPharmacyViewHolder;

import java.util.ArrayList;

import listener.LoadApiListener;

import models.PatientPharmacy;

import org.evsarix.carecinch.R;

import util.utilities.Constants;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class FreqUsedPharmacyListAdapter extends RecyclerView.Adapter<FreqUsedPharmacyViewHolder> {

    private ArrayList<PatientPharmacy> mDataList = new ArrayList<>();
    private OnItemLongListener mOnLongClickListener;
    private FragmentActivity mContext;
    private LayoutInflater mInflater;
    private String mDirection = "";
    private LoadApiListener mApiListener;



    /**
     * Keeps a reference to the caller's list; mDirection stays "" because this constructor does
     * not set it.
     */
    public FreqUsedPharmacyListAdapter(FragmentActivity context, ArrayList<PatientPharmacy> dataList, LoadApiListener apiListener) {
        this.mContext = context;
        this.mInflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.mDataList = dataList;
        this.mApiListener = apiListener;
    }

    public void setOnClickListener(OnItemLongListener l) {
        mOnLongClickListener = l;
    }

    @Override
    public int getItemCount() {
        if (ListUtil.isValidArrayList(mDataList))
            return mDataList.size();
        return -1;
    }

    @Override
    public FreqUsedPharmacyViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.freq_used_pharmacy_list_item, parent, false);
        return new FreqUsedPharmacyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(FreqUsedPharmacyViewHolder holder, int position) {
        final PatientPharmacy item = mDataList.get(position);
        if (item != null) {
            holder.tvName.setText(TextUtils.getValidText(item.name));

            // The address is built from address1, city and state, each added only when
            // TextUtils.isTextValid accepts it, with Constants.COLON_SPACE before city and before
            // state. With all three set the result is address1, separator, city, separator, state.
            // Without address1 the value begins with the separator.
            String value = "";
            if(TextUtils.isTextValid(item.address1))
                value = item.address1;
            if (TextUtils.isTextValid(item.city))
                value = value+Constants.COLON_SPACE+item.city;
            if(TextUtils.isTextValid(item.state))
                value = value+Constants.COLON_SPACE+item.state;

            // The helper combines the "Address: " label with the built value for the address view.
            TextUtils.setItemLabelText(holder.tvAddress, "Address: ", value);

            TextUtils.setItemLabelText(holder.tvPhone, "Phone: ", item.primaryPhone);
            TextUtils.setItemLabelText(holder.tvFax, "Fax: ", item.primaryFax);
            TextUtils.setItemLabelText(holder.tvSpeciality, "Specialty: ", item.pharmacySpecialties);
            TextUtils.setItemLabelText(holder.tvType, "Type: ", item.pharmacyTypes);

            // The item is stored as the row's tag, so the long-press handler reads the pharmacy
            // from the view at press time; after recycling, that is whichever item was bound last.
            holder.itemView.setTag(item);
            holder.itemView.setOnLongClickListener(v -> {
                if (mOnLongClickListener != null) {
                    // The second argument is always an empty string.
                    mOnLongClickListener.onItemSelected(v.getTag(), "");
                }
                // Returning false leaves the long press unconsumed.
                return false;
            });
        }
    }

}
