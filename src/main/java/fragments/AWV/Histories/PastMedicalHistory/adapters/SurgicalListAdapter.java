/*
 * Binds SurgicalHistory records into RecyclerView rows using the family_list_item layout. Each
 * record is either an entry row or a footer row, chosen by its isFooter flag. Entry rows show the
 * HTML message and may carry an optional long-click listener, with the record stored as the view
 * tag. Footer rows show the overall comments and a line built from the updater and the reformatted
 * update date. There is no edit action here.
 */
package fragments.AWV.Histories.PastMedicalHistory.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fragments.AWV.Histories.PastMedicalHistory.SurgicalHistory.model.SurgicalHistory;

import java.util.List;

import org.evsarix.carecinch.R;

import util.utilities.AdapterUtil;
import util.utilities.DateTimeUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;

public class SurgicalListAdapter extends RecyclerView.Adapter<SurgicalListAdapter.RowViewHolder> {

    private Context mContext;
    private List<SurgicalHistory> dataList;
    /**
     * Optional; set through setLongClickListener, and only rows bound afterwards receive it.
     */
    private View.OnLongClickListener longClickListener;

    public void setLongClickListener(View.OnLongClickListener _longListener) {
        longClickListener = _longListener;
    }

    public SurgicalListAdapter(Context context, List<SurgicalHistory> list) {
        dataList = list;
        mContext = context;
    }

    @Override
    public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v = LayoutUtil.getLayoutInflater(mContext).inflate(R.layout.family_list_item, parent, false);
        RowViewHolder mViewHolder = new RowViewHolder(v);
        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(RowViewHolder holder, int position) {
        final SurgicalHistory model = dataList.get(position);
        // Cleared on every bind because holders are recycled; a footer reusing an entry's holder
        // would otherwise keep its long-click listener.
        holder.tvFamilySegmentTv.setOnLongClickListener(null);
        // A null record leaves the row exactly as its previous bind left it.
        if (model != null) {
            if (!model.isFooter) {
                // Set through TextUtils.fromHtml without the isValidValues check the footer
                // comments get.
                holder.tvFamilySegmentTv.setText(TextUtils.fromHtml(model.message));
                if (longClickListener != null) {
                    // The listener only receives the view, so the record rides along as its tag.
                    holder.tvFamilySegmentTv.setTag(model);
                    holder.tvFamilySegmentTv.setOnLongClickListener(longClickListener);
                }

                holder.tvProviderInfo.setVisibility(View.GONE);
                holder.tvFamilySegmentTv.setVisibility(View.VISIBLE);
            } else {
                // Hidden first and shown only when overallComents has a value, so a recycled row
                // never shows stale text.
                holder.tvFamilySegmentTv.setVisibility(View.GONE);
                if (TextUtils.isValidValues(model.overallComents)) {
                    holder.tvFamilySegmentTv.setText(model.overallComents);
                    holder.tvFamilySegmentTv.setVisibility(View.VISIBLE);
                }

                final String updatedBy = model.footerUpdatedBy;
                // Converts the "yyyy-MM-dd HH:mm" stored form to "MM/dd/yyyy", dropping the time.
                final String updated = DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm", "MM/dd/yyyy", model.updated);
                String updatedInfo = updated;
                if (TextUtils.isValidValues(updatedBy)) {
                    // With footerUpdatedBy "RN" the line becomes "RN-" plus the date; otherwise
                    // the formatted date stands alone.
                    updatedInfo = updatedBy + "-" + updated;
                }
                holder.tvProviderInfo.setText(updatedInfo);
                holder.tvProviderInfo.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return AdapterUtil.getItemCount(dataList);
    }

    /**
     * Only looks up the two text views; no per-row state is kept beyond them.
     */
    class RowViewHolder extends RecyclerView.ViewHolder {
        TextView tvFamilySegmentTv, tvProviderInfo;

        RowViewHolder(View convertView) {
            super(convertView);
            tvFamilySegmentTv = convertView.findViewById(R.id.familyItemTextView);
            tvProviderInfo = convertView.findViewById(R.id.tv_provider_info);
        }
    }
}
