/*
 * Caches the six TextViews of one RecyclerView row showing a pharmacy's name, address, phone, fax,
 * speciality and type, so an adapter can bind them without searching the row view again.
 */
package fragments.eRx.models;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.evsarix.carecinch.R;

public class FreqUsedPharmacyViewHolder extends RecyclerView.ViewHolder {
    public TextView tvName,tvAddress,tvPhone,tvFax,tvSpeciality,tvType;

    public FreqUsedPharmacyViewHolder(View itemView) {
        super(itemView);
        // findViewById returns null for any id the row layout lacks, which would leave that field
        // null.
        tvName = (TextView) itemView.findViewById(R.id.tv_name);
        tvAddress = (TextView) itemView.findViewById(R.id.tv_address);
        tvPhone = (TextView) itemView.findViewById(R.id.tv_phone);
        tvFax = (TextView) itemView.findViewById(R.id.tv_fax);
        tvSpeciality = (TextView) itemView.findViewById(R.id.tv_speciality);
        tvType = (TextView) itemView.findViewById(R.id.tv_type);
    }
}
