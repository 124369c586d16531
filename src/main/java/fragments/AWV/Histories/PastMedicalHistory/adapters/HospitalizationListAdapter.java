/*
 * Binds a list of HospitalizationHistory records into RecyclerView rows built from the
 * family_list_item layout. Each record is either an entry row or a footer row, chosen by its
 * isFooter flag. Entry rows show the HTML message and, when the direction is a provider-note one,
 * an edit icon that hands the record to HistoryUtil.editHospitalHistory. Footer rows show the
 * overall comments and an updater-and-date line. A long-click listener supplied through
 * setLongClickListener is attached only to entry rows, with the record stored as the view tag.
 */
package fragments.AWV.Histories.PastMedicalHistory.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.AWV.Histories.HistoryUtil;
import fragments.AWV.Histories.PastMedicalHistory.HospitalizationHistory.model.HospitalizationHistory;
import fragments.AWV.Histories.models.History;
import fragments.encounter.EncounterUtil;

import java.util.List;

import org.evsarix.carecinch.R;

import util.utilities.AdapterUtil;
import util.utilities.DateTimeUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;

public class HospitalizationListAdapter extends RecyclerView.Adapter<HospitalizationListAdapter.RowViewHolder> {

    private FragmentActivity mContext;
    private List<HospitalizationHistory> dataList;
    /**
     * Optional; when null, entry rows get no long-click handling, and it only reaches rows bound
     * after it is set.
     */
    private View.OnLongClickListener longClickListener;
    /**
     * Passed to EncounterUtil.isFromProviderNote both when a holder is built (to pick the icon
     * drawable) and on every bind (to show the edit icon).
     */
    private String mDirection;

    /**
     * Not read here except to be forwarded unchanged to HistoryUtil.editHospitalHistory from the
     * edit icon.
     */
    private History mHistory;

    public void setLongClickListener(View.OnLongClickListener _longListener) {
        longClickListener = _longListener;
    }

    public HospitalizationListAdapter(FragmentActivity context, String direction, List<HospitalizationHistory> list, History history) {
        mContext = context;
        dataList = list;
        mDirection = direction;
        mHistory = history;
    }

    @Override
    public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v = LayoutUtil.getLayoutInflater(mContext).inflate(R.layout.family_list_item, parent, false);
        RowViewHolder mViewHolder = new RowViewHolder(v);
        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(RowViewHolder holder, int position) {
        final HospitalizationHistory model = dataList.get(position);
        // Holders are recycled, so listeners and the edit icon are cleared first; otherwise a
        // footer or non-editable row could keep the handlers of the entry it last showed.
        holder.tvFamilySegmentTv.setOnLongClickListener(null);
        holder.editImgView.setOnClickListener(null);
        holder.editImgView.setVisibility(View.GONE);
        // A null record skips both branches, so the row keeps the texts and visibilities of its
        // previous bind; only the resets above apply.
        if (model != null) {
            if (!model.isFooter) {
                holder.tvFamilySegmentTv.setVisibility(View.GONE);
                if (TextUtils.isAnyValidValues(model.message)) {
                    // The message is rendered as HTML through TextUtils.fromHtml, unlike footer
                    // comments, which are set as plain text.
                    holder.tvFamilySegmentTv.setText(TextUtils.fromHtml(model.message));
                    holder.tvFamilySegmentTv.setVisibility(View.VISIBLE);
                }
                if (longClickListener != null) {
                    // The shared listener receives only the view, so the record is stored as its
                    // tag for the listener to read back.
                    holder.tvFamilySegmentTv.setTag(model);
                    holder.tvFamilySegmentTv.setOnLongClickListener(longClickListener);
                }

                // The provider/update line belongs to footers only, so entry rows hide it.
                holder.tvProviderInfo.setVisibility(View.GONE);
                holder.tvFamilySegmentTv.setVisibility(View.VISIBLE);
                if (EncounterUtil.isFromProviderNote(mDirection)) {
                    holder.editImgView.setVisibility(View.VISIBLE);
                    // The lambda captures this bind's record, so tapping edits the record shown in
                    // the row even after the list changes position.
                    holder.editImgView.setOnClickListener(v -> HistoryUtil.editHospitalHistory(mContext, mDirection, model, mHistory));
                }
            } else {
                holder.tvFamilySegmentTv.setVisibility(View.GONE);
                if (TextUtils.isValidValues(model.overallComents)) {
                    holder.tvFamilySegmentTv.setText(model.overallComents);
                    holder.tvFamilySegmentTv.setVisibility(View.VISIBLE);
                }

                final String updatedBy = model.footerUpdatedBy;
                // Reformats the stored "yyyy-MM-dd HH:mm" timestamp into "MM/dd/yyyy", dropping
                // the time part.
                final String updated = DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm", "MM/dd/yyyy", model.updated);
                String updatedInfo = updated;
                if (TextUtils.isValidValues(updatedBy)) {
                    // When footerUpdatedBy is "RN" the line reads "RN-" followed by the formatted
                    // date; with no valid updater it is just the date.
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
     * Non-static, so its constructor can read the adapter's mDirection.
     */
    class RowViewHolder extends RecyclerView.ViewHolder {
        TextView tvFamilySegmentTv, tvProviderInfo;
        ImageView editImgView;

        RowViewHolder(View convertView) {
            super(convertView);
            tvFamilySegmentTv = convertView.findViewById(R.id.familyItemTextView);
            tvProviderInfo = convertView.findViewById(R.id.tv_provider_info);
            editImgView = convertView.findViewById(R.id.addItemImageView);
            // The icon starts hidden; its drawable is set only for provider-note directions, and
            // whether it shows is decided on each bind.
            editImgView.setVisibility(View.GONE);
            if (EncounterUtil.isFromProviderNote(mDirection)) {
                editImgView.setImageResource(R.drawable.edit_menu);
            }
        }
    }
}
