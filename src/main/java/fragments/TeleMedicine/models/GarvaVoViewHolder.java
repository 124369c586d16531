package fragments.TeleMedicine.models;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;

import org.evsarix.carecinch.R;

/**
 * Provides a way of accessing the various views of each row data
 */
public class GarvaVoViewHolder extends RecyclerView.ViewHolder
{
    public TextView tvName;
    public RoundedImageView providerImg;
    public TextView tvType;
    public TextView tvDob;
    public ImageView callImgV;

    /**
     * this method instantiates various data variables and widgets
     */
    public GarvaVoViewHolder(View rowView)
    {
        super(rowView);

        // These ids must exist in the inflated row. A missing id leaves the field null, because
        // casting null does not fail.
        tvName = (TextView) rowView.findViewById(R.id.tvProviderName);
        providerImg = (RoundedImageView) rowView.findViewById(R.id.imgProvider);
        tvType = (TextView) rowView.findViewById(R.id.tvProviderSpeciality);
        tvDob = (TextView) rowView.findViewById(R.id.tvProviderDob);
        callImgV = (ImageView) rowView.findViewById(R.id.call_img_view);
    }
}
