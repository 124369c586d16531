/*
 * Lists selected providers with a photo, name and specialty, and lets the user remove one after a
 * confirmation dialog. The adapter edits the list handed to its constructor, so the owner's list
 * shrinks on removal. After refreshing the rows it notifies the cross listener supplied by the
 * task-and-alert screen. Photos are fetched by provider id through a Volley helper, which is
 * passed a default contact drawable.
 */
package fragments.Fax.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;

import fragments.TaskAndAlert.AddTaskAndAlertFragment;

import java.util.ArrayList;

import models.Provider;

import org.evsarix.carecinch.R;

import services.BaseService;

import util.utilities.AdapterUtil;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;

public class ProviderSearchAdapter extends RecyclerView.Adapter<ProviderSearchAdapter.ListViewHolder> {

    private final AddTaskAndAlertFragment.PatientCrossListener mCrossListener;
    private FragmentActivity mContext;
    private ArrayList<Provider> dataList;

    public ProviderSearchAdapter(FragmentActivity context, ArrayList<Provider> dataList, AddTaskAndAlertFragment.PatientCrossListener mCrossListener) {
        this.dataList = dataList;
        this.mContext = context;
        this.mCrossListener = mCrossListener;
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowItem = LayoutUtil.getLayoutInflater(mContext).inflate(R.layout.provider_search_item, parent, false);
        return new ListViewHolder(rowItem);
    }

    @Override
    public void onBindViewHolder(ListViewHolder itemHolder, final int position) {
        // There is no null check here, so the list must be non-null whenever rows are bound.
        final Provider provider = dataList.get(position);
        itemHolder.tvName.setText(TextUtils.getDifferentFontText("", TextUtils.getFormatText(provider.name)));
        // A missing specialty still goes through getFormatTextNA, so the specialty line is set on
        // every bind instead of being hidden.
        itemHolder.tvSpecialty.setText(TextUtils.getDifferentFontText("Speciality: " , TextUtils.getFormatTextNA(provider.specialty)));

        BaseService.downloadImageWithVolley(ProviderUtil.getProviderBigImgUrl(provider.id), itemHolder.providerImg, R.drawable.male_contact_picture_circle);

        itemHolder.crossBtn.setOnClickListener(v -> {
            // Nothing is removed until the dialog reports a button press.
            DialogUtil.showConformationDialog(mContext, DialogUtil.CONFIRM, "Are you sure you want to remove provider?", which -> {
                // 0 is the confirming button
                if (which == 0) {
                    // The position captured at bind time is removed. Because notifyDataSetChanged
                    // rebinds the rows, the positions captured by the other rows are refreshed
                    // after each removal.
                    dataList.remove(position);
                    notifyDataSetChanged();
                    // The listener is optional and runs only after the list and the rows have been
                    // updated.
                    if (mCrossListener != null)
                        mCrossListener.onPatientRemoved();
                }
            });
        });
    }

    @Override
    public int getItemCount() {
        // The count comes from AdapterUtil rather than from the list directly.
        return AdapterUtil.getItemCount(dataList);
    }

    /**
     * Holds the image, name, remove and specialty views, looked up once for each inflated row.
     */
    public static class ListViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView providerImg;
        TextView tvName;
        ImageView crossBtn;
        TextView tvSpecialty;

        public ListViewHolder(View rowView) {
            super(rowView);
            providerImg = rowView.findViewById(R.id.imgSearchedProvider);
            tvName = rowView.findViewById(R.id.tvSearchedProviderName);
            crossBtn = rowView.findViewById(R.id.imgRemoveProvider);
            tvSpecialty = rowView.findViewById(R.id.tvSearchedProviderRole);
        }
    }

}
