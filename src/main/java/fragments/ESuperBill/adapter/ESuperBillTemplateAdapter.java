/*
 * Shows bill templates as rows with a title, a provider line and a specialty line, and passes the
 * tapped template to an optional click listener. When a template names no provider or lists no
 * specialties, the row shows "All" or "N/A" in place of the missing value. Which one it shows
 * depends on whether the other field is also empty, so the two helper methods mirror each other.
 * The labels and values come from container views that each hold a label and a value text view.
 */
package fragments.ESuperBill.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fragments.ESuperBill.ESuperBillUtil;
import fragments.ESuperBill.model.BillTemplate;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.OnCustomClickListener;

public class ESuperBillTemplateAdapter extends RecyclerView.Adapter<ESuperBillTemplateAdapter.RowViewHolder> {
    private Context mContext;
    private ArrayList<BillTemplate> mDataList;
    private OnCustomClickListener mItemClickListener;

    public ESuperBillTemplateAdapter(Context context, ArrayList<BillTemplate> billTemplates) {
        mDataList = billTemplates;
        mContext = context;
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    @Override
    public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutUtil.getLayoutInflater(mContext);
        View view = inflater.inflate(R.layout.e_bill_template_list_item, parent, false);
        return new RowViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RowViewHolder itemHolder, int pos) {
        BillTemplate item = mDataList.get(pos);
        // A blank title hides the title view instead of showing empty text.
        if (TextUtils.isTextValid(item.title)) {
            itemHolder.titleValTv.setText(TextUtils.getValidText(item.title));
            itemHolder.titleValTv.setTextColor(mContext.getColor(com.cocosw.bottomsheet.R.color.cyan_light));
            itemHolder.titleValTv.setTypeface(null, Typeface.BOLD);
        } else
            ListItemUtil.goneViews(itemHolder.titleValTv);

        itemHolder.providerLblTv.setText("Provider");
        itemHolder.providerLblTv.setTypeface(null, Typeface.BOLD);

        // The provider name is shown when valid; otherwise getProviderStr picks a placeholder, for
        // example no provider and no specialties gives "All".
        itemHolder.providerValTv.setText(TextUtils.isTextValid(item.providerName) ? TextUtils.getValidText(item.providerName) : getProviderStr(item));

        itemHolder.specialityLblTv.setText("Specialty");
        itemHolder.specialityLblTv.setTypeface(null, Typeface.BOLD);

        // Uses the template's own specialty check, then falls back to getSpecialtyStr when it
        // fails.
        itemHolder.specialityValTv.setText(item.isValidSpecialities() ? ESuperBillUtil.getCommaSepSpecialties(item.specialityList) : getSpecialtyStr(item));

        itemHolder.itemView.setOnClickListener(view -> {
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(item);
            }
        });
    }

    /**
     * When providerName is invalid, the result is "All" if the specialty list is also invalid and
     * "N/A" if specialties exist. When providerName is valid, the result is an empty string.
     */
    private String getProviderStr(BillTemplate billTemplate) {
        String providerName = "";
        if (!TextUtils.isTextValid(billTemplate.providerName)) {
            if (!ListUtil.isValidList(billTemplate.specialityList)) {
                providerName = "All";
            } else {
                providerName = "N/A";
            }
        }
        return providerName;
    }

    /**
     * Mirror of getProviderStr. With no specialties, the result is "All" if there is also no
     * provider and "N/A" if a provider is named; with specialties it returns an empty string.
     */
    private String getSpecialtyStr(BillTemplate billTemplate) {
        String specialtyName = "";
        if (!ListUtil.isValidList(billTemplate.specialityList)) {
            if (!TextUtils.isTextValid(billTemplate.providerName)) {
                specialtyName = "All";
            } else {
                specialtyName = "N/A";
            }
        }

        return specialtyName;
    }

    public void setOnItemClickListener(OnCustomClickListener listItemClickListener) {
        this.mItemClickListener = listItemClickListener;
    }

    class RowViewHolder extends RecyclerView.ViewHolder {
        TextView titleValTv, providerLblTv, specialityLblTv, providerValTv, specialityValTv;

        RowViewHolder(View rowView) {
            super(rowView);
            // Each container is queried twice, once per flag value, to get its two text views; the
            // title uses only one of them.
            titleValTv = ListItemUtil.get2LabelTV(rowView, R.id.ll_title, false);
            providerValTv = ListItemUtil.get2LabelTV(rowView, R.id.ll_provider, true);
            providerLblTv = ListItemUtil.get2LabelTV(rowView, R.id.ll_provider, false);
            specialityValTv = ListItemUtil.get2LabelTV(rowView, R.id.ll_speciality, true);
            specialityLblTv = ListItemUtil.get2LabelTV(rowView, R.id.ll_speciality, false);
        }
    }
}
