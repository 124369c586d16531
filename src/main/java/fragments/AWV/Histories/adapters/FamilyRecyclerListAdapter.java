/*
 * Binds a list of family history entries to rows, and uses the list's last entry for the footer.
 * getItemViewType marks the final position as the footer type. For that position
 * onCreateViewHolder inflates the footer layout, and onBindViewHolder fills it from that entry's
 * overall comments, updater name and updated date instead of showing it as a family row. Every
 * other position gets the family item layout, and the row count comes from AdapterUtil over the
 * same list.
 */
package fragments.AWV.Histories.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

import fragments.AWV.Histories.FamilyHistory.FamilyHistoryUtil;
import fragments.AWV.Histories.FamilyHistory.model.FamilyHistoryModel;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.AdapterUtil;
import util.utilities.DateTimeUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;

public class FamilyRecyclerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater mLayoutInflater;
    private ArrayList<FamilyHistoryModel.FamilyHistory> mDataList;
    private Context mContext;
    private int TYPE_ITEM = 0;
    private int TYPE_FOOTER = 1;
    private boolean isFromSummary;

    /**
     * The list is stored as passed, not copied, so later changes to it appear only after the
     * caller notifies the adapter.
     */
    public FamilyRecyclerListAdapter(Context context, ArrayList<FamilyHistoryModel.FamilyHistory> dataList, boolean isFromSummary) {
        this.mContext = context;
        mLayoutInflater = LayoutUtil.getLayoutInflater(context);
        mDataList = dataList;
        this.isFromSummary = isFromSummary;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType == TYPE_ITEM){
            View view = mLayoutInflater.inflate(R.layout.family_list_item,
                    parent, false);
            return new FamilyRecyclerChildViewHolder(view);
        }else if(viewType == TYPE_FOOTER){
            View view = mLayoutInflater.inflate(R.layout.hostory_list_footer_view,
                    parent, false);
            return new FooterViewHolder(view);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The entry is fetched once for both branches; for the footer it is the list's last entry.
        FamilyHistoryModel.FamilyHistory dto = mDataList.get(position);

        if(holder instanceof FamilyRecyclerChildViewHolder){
            if(dto!=null) {
                FamilyRecyclerChildViewHolder childViewHolder = (FamilyRecyclerChildViewHolder) holder;
                // An entry flagged unremarkable shows only its unremarkable message as the title.
                // Otherwise FamilyHistoryUtil builds the title text and is also handed the
                // subtitle view.
                if (dto.unremarkable) {
                    childViewHolder.tvFamilyTitleTv.setText(dto.unremarkableMsg);
                } else {
                    childViewHolder.tvFamilyTitleTv.setText(FamilyHistoryUtil.getFamilyListText(dto, childViewHolder.tvFamilySubTitleTv));
                }
            }
        }else if(holder instanceof FooterViewHolder){
            FooterViewHolder footerViewHoler = (FooterViewHolder) holder;
            TextUtils.setListItemText(footerViewHoler.tvOverallComment, dto.overallComments);
            // The footer line is the name, then " - ", then the formatted updated date. Name N and
            // date D give "N - D", a missing date gives just "N", and a missing name gives " - D".
            String date = DateTimeUtil.getDisplayDateServerSS(dto.updatedDate);
            if(TextUtils.isTextValid(date))
                date = " - "+date;
            String updatedDateTime = date;
            if( TextUtils.isTextValid(dto.updatedByName))
                updatedDateTime = dto.updatedByName+updatedDateTime;
            footerViewHoler.tvDateTime.setText(updatedDateTime);
        }
    }

    /**
     * Row holder for family entries; it finds the title and relation text views once, when the row
     * is created.
     */
    static class FamilyRecyclerChildViewHolder extends ChildViewHolder {

        TextView tvFamilyTitleTv, tvFamilySubTitleTv;

        FamilyRecyclerChildViewHolder(@NonNull View itemView) {
            super(itemView);

            tvFamilyTitleTv = itemView.findViewById(R.id.familyItemTextView);
            tvFamilySubTitleTv = itemView.findViewById(R.id.familyRelationTextView);

        }
    }

    /**
     * Holder for the footer row, built on the same library ChildViewHolder as the family row
     * holder.
     */
    static class FooterViewHolder extends ChildViewHolder {

        TextView tvOverallComment, tvDateTime;

        FooterViewHolder(@NonNull View itemView) {
            super(itemView);

            tvOverallComment = itemView.findViewById(R.id.tv_overall_comments);
            tvDateTime = itemView.findViewById(R.id.tv_dateTime);

        }
    }

    @Override
    public int getItemCount() {
        return AdapterUtil.getItemCount(mDataList);
    }

    @Override
    public int getItemViewType(int position) {
        // With a single entry, position 0 is also size-1, so the only row drawn is the footer.
        if(position == mDataList.size()-1){
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }
}
