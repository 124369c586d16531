/*
 * Binds PatientPharmacy records to rows of a list, inflating one pharmacy_list_item per entry and
 * reusing inflated rows through a PharmacyHolder stored as the row's tag. Each bind fills the
 * name, address, type, phone, fax and specialty labels and hides those whose values are absent.
 * The row whose pharmacyId matches the default pharmacy id given at construction gets the approved
 * drawable beside its name. A long press passes the row's pharmacy to the listener registered
 * through setOnLongClick, when one has been registered.
 */
package fragments.eRx.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fragments.Calendar.listeners.OnErxPharmacyListener;

import java.util.ArrayList;

import models.PatientPharmacy;

import org.evsarix.carecinch.R;

import util.utilities.LayoutUtil;
import util.utilities.TextUtils;

public class PharmacyAdapter extends BaseAdapter {

    private Context context;
    /**
     * The constructor replaces this with the caller's own list, so the adapter reads that same
     * list and shows changes once the view is refreshed.
     */
    private ArrayList<PatientPharmacy> dataList = new ArrayList<>();
    private LayoutInflater mInflater;
    private OnErxPharmacyListener mOnLongClickListener;
    /**
     * Pharmacy id compared, ignoring case, with each item's pharmacyId to decide which row carries
     * the approved marker.
     */
    private String mDefaultPharmacy;

    public PharmacyAdapter(Context context, ArrayList<PatientPharmacy> data, String defaultPharmacy) {
        this.context = context;
        this.mInflater = LayoutUtil.getLayoutInflater(context);
        this.dataList = data;
        this.mDefaultPharmacy = defaultPharmacy;
    }

    public void setOnLongClick(OnErxPharmacyListener listener) {
        this.mOnLongClickListener = listener;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public PatientPharmacy getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when entries are added, removed or
        // reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        PharmacyHolder holder;

        // A new row is inflated and its six TextViews are looked up once; recycled rows get them
        // back from the tag instead of calling findViewById again.
        if (convertView == null) {
            holder = new PharmacyHolder();
            convertView = mInflater.inflate(R.layout.pharmacy_list_item, viewGroup, false);
            holder.tvPharmacyName = (TextView) convertView.findViewById(R.id.tvPharmacyName);
            holder.tvPharmacyFax = (TextView) convertView.findViewById(R.id.tvPharmacyFax);
            holder.tvPharmacyPhone = (TextView) convertView.findViewById(R.id.tvPharmacyPhone);
            holder.tvPharmacyAddress = (TextView) convertView.findViewById(R.id.tvPharmacyAddress);
            holder.tvPharmacyTypes = (TextView) convertView.findViewById(R.id.tv_pharmacy_types);
            holder.tvPharmacySpeciality = (TextView) convertView.findViewById(R.id.tvPharmacySpeciality);

            convertView.setTag(holder);
        } else {
            holder = (PharmacyHolder) convertView.getTag();
        }

        final PatientPharmacy item = getItem(position);

        // Rows are recycled, so every label's visibility, and the name's drawable, is set again on
        // each bind; otherwise a row could keep the name, marker or fields of the pharmacy it
        // showed before.
        holder.tvPharmacyName.setVisibility(View.GONE);
        if (TextUtils.isValidValues(item.name)) {
            holder.tvPharmacyName.setVisibility(View.VISIBLE);
            holder.tvPharmacyName.setText(TextUtils.getFormatTextNA(item.name));
            holder.tvPharmacyName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            // The marker appears only when both the default id and this pharmacyId pass
            // isValidValues and match ignoring case, so with no default pharmacy no row gets it.
            if (TextUtils.isValidValues(mDefaultPharmacy, item.pharmacyId) && item.pharmacyId.equalsIgnoreCase(mDefaultPharmacy)) {
                holder.tvPharmacyName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.approved, 0);
            }
        }

        // Joins the non-empty address parts with ", " in a fixed order; for example address1 "A1",
        // city "C1" and zipCode "Z1" with the rest empty give "A1, C1, Z1".
        String pharamcyAddress = "";
        if (item.address1 != null && !item.address1.isEmpty()) {
            pharamcyAddress = item.address1;
        }

        if (item.address2 != null && !item.address2.isEmpty()) {
            pharamcyAddress += ", " + item.address2;
        }

        if (item.city != null && !item.city.isEmpty()) {
            pharamcyAddress += ", " + item.city;
        }

        if (item.state != null && !item.state.isEmpty()) {
            pharamcyAddress += ", " + item.state;
        }

        if (item.zipCode != null && !item.zipCode.isEmpty()) {
            pharamcyAddress += ", " + item.zipCode;
        }

        holder.tvPharmacyAddress.setVisibility(View.GONE);
        // Whether the address row shows depends on address1 and address2 both being non-null, not
        // on the joined text.
        if (item.address1 != null && item.address2 != null) {
            holder.tvPharmacyAddress.setVisibility(View.VISIBLE);
            holder.tvPharmacyAddress.setText(TextUtils.getDifferentFontText("Address: ", pharamcyAddress));
        }

        if (TextUtils.isTextValid(item.pharmacyTypes)) {
            holder.tvPharmacyTypes.setVisibility(View.VISIBLE);
            holder.tvPharmacyTypes.setText(TextUtils.getDifferentFontText("Type: ", item.pharmacyTypes));
        } else {
            holder.tvPharmacyTypes.setVisibility(View.GONE);
        }

        holder.tvPharmacyPhone.setVisibility(View.GONE);
        if (item.primaryPhone != null && !item.primaryPhone.isEmpty()) {
            holder.tvPharmacyPhone.setVisibility(View.VISIBLE);
            holder.tvPharmacyPhone.setText(TextUtils.getDifferentFontText("Phone: ", item.primaryPhone));
        }

        if (item.primaryFax != null && !item.primaryFax.isEmpty()) {
            holder.tvPharmacyFax.setVisibility(View.VISIBLE);
            holder.tvPharmacyFax.setText(TextUtils.getDifferentFontText("Fax: ", item.primaryFax));
        } else {
            holder.tvPharmacyFax.setVisibility(View.GONE);
        }

        if (item.pharmacySpecialties != null && !item.pharmacySpecialties.isEmpty()) {
            holder.tvPharmacySpeciality.setVisibility(View.VISIBLE);
            holder.tvPharmacySpeciality.setText(TextUtils.getDifferentFontText("Speciality: ", item.pharmacySpecialties));
        } else {
            holder.tvPharmacySpeciality.setVisibility(View.GONE);
        }

        // A new listener is set on every bind so it captures this row's current item; returning
        // true consumes the long press.
        convertView.setOnLongClickListener(v -> {

            if (mOnLongClickListener != null) {
                mOnLongClickListener.onLoadSuccess(item);
            }
            return true;
        });

        return convertView;
    }

    private class PharmacyHolder {

        TextView tvPharmacyName;
        TextView tvPharmacyAddress;
        TextView tvPharmacyTypes;
        TextView tvPharmacySpeciality;
        TextView tvPharmacyFax;
        TextView tvPharmacyPhone;
    }
}
