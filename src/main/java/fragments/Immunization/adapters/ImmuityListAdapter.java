/*
 * Lists immunity records with title, type, date and a comments link, and filters them by search
 * text and by the type held in the ImmunitiesSearchModel singleton. dataList holds every item,
 * while dataListFiltered is the list that getItemCount, getItem and binding read. The Filter
 * returned by getFilter rebuilds dataListFiltered in performFiltering; publishResults stores it
 * and refreshes on the UI thread. A long press hands the row's model to an optional
 * IRvLongClickListener.
 */
package fragments.Immunization.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.Immunization.models.ImmunitiesSearchModel;
import fragments.Immunization.models.ImmunityListItemModel;

import java.util.ArrayList;

import listener.IRvLongClickListener;

import org.evsarix.carecinch.R;

import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;

public class ImmuityListAdapter extends RecyclerView.Adapter<ImmuityListAdapter.ItemViewHolder> implements Filterable {
    private FragmentActivity mActivity;
    private ArrayList<ImmunityListItemModel> dataList;
    private IRvLongClickListener<ImmunityListItemModel> longClickListener;
    /**
     * Starts as the same list object as dataList, so every item shows until a filter runs.
     */
    private ArrayList<ImmunityListItemModel> dataListFiltered;

    public ImmuityListAdapter(FragmentActivity activity, ArrayList<ImmunityListItemModel> data) {
        this.mActivity = activity;
        this.dataList = data;
        this.dataListFiltered = data;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(ListItemUtil.getInflatedLayout(mActivity, R.layout.immunity_list_item_layout, parent));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        ImmunityListItemModel item = getItem(position);
        if (item != null) {
            holder.tvTitleRight.setText(TextUtils.makeFirstLetterCapital(item.getTitle()));
            holder.tvTypeRight.setText(TextUtils.makeFirstLetterCapital(item.getTypeTitle()));
            holder.tvDateRight.setText(DateTimeUtil.getDisplayDateF(item.getDate()));
            // The comments link is shown and clickable only when isValidComments holds; otherwise
            // its listener is cleared, so a recycled row cannot open another item's comments.
            holder.tvCommentsRight.setVisibility(item.isValidComments() ? View.VISIBLE : View.GONE);
            holder.tvCommentsRight.setOnClickListener(item.isValidComments() ? (view -> DialogUtil.showInformationDialog(mActivity, "Comments", item.getComments(), which -> {
            })) : null);
            holder.itemView.setTag(item);
            // Returns false when no listener is set, which leaves the long press unconsumed.
            holder.itemView.setOnLongClickListener(view -> {
                if (longClickListener != null) {
                    longClickListener.OnLongClickListener(item);
                    return true;
                }
                return false;
            });
        }
    }

    @Override
    public int getItemCount() {
        // Zero whenever the filtered list fails ListUtil.isValidArrayList.
        return ListUtil.isValidArrayList(dataListFiltered) ? dataListFiltered.size() : 0;
    }

    public ImmunityListItemModel getItem(int position) {
        // Null in that same case, and onBindViewHolder skips binding for a null item.
        return ListUtil.isValidArrayList(dataListFiltered) ? dataListFiltered.get(position) : null;
    }

    public void setLongClickListener(IRvLongClickListener<ImmunityListItemModel> longClickListener) {
        this.longClickListener = longClickListener;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitleLeft;
        TextView tvTitleRight;
        TextView tvTypeLeft;
        TextView tvTypeRight;
        TextView tvDateLeft;
        TextView tvDateRight;
        TextView tvCommentsLeft;
        TextView tvCommentsRight;
        LinearLayout commentsLayout;

        ItemViewHolder(View itemView) {
            super(itemView);
            // Each field row holds a shared sub-layout whose leftLabelTV shows the fixed label and
            // whose rightLabelTV shows the value, so each lookup first finds the row container by
            // its id.
            tvTitleLeft = itemView.findViewById(R.id.tv_immunity_title).findViewById(R.id.leftLabelTV);
            tvTitleRight = itemView.findViewById(R.id.tv_immunity_title).findViewById(R.id.rightLabelTV);
            TextUtils.setListItemText(tvTitleLeft, "Immunity");
            tvTypeLeft = itemView.findViewById(R.id.tv_immunity_type).findViewById(R.id.leftLabelTV);
            tvTypeRight = itemView.findViewById(R.id.tv_immunity_type).findViewById(R.id.rightLabelTV);
            TextUtils.setListItemText(tvTypeLeft, "Type");
            tvDateLeft = itemView.findViewById(R.id.tv_immunity_date).findViewById(R.id.leftLabelTV);
            tvDateRight = itemView.findViewById(R.id.tv_immunity_date).findViewById(R.id.rightLabelTV);
            TextUtils.setListItemText(tvDateLeft, "Date");
            tvCommentsLeft = itemView.findViewById(R.id.tv_immunity_comments).findViewById(R.id.leftLabelTV);
            tvCommentsRight = itemView.findViewById(R.id.tv_immunity_comments).findViewById(R.id.rightLabelTV);
            TextUtils.setListItemText(tvCommentsLeft, "Comments");
            // The link text is fixed here once; onBindViewHolder only switches its visibility and
            // click action.
            tvCommentsRight.setText(Util.getLinkStyleText("View Comments"));
            commentsLayout = ListItemUtil.getLinearLayout(itemView, R.id.tv_immunity_comments);
            ListItemUtil.setTextViewPadding(tvTitleRight, tvTitleLeft, tvTypeRight, tvTypeLeft, tvDateRight, tvDateLeft, tvCommentsRight, tvCommentsLeft);
            ListItemUtil.setTextColor(mActivity, R.color.summary_text_color, tvTitleRight, tvTitleRight, tvDateRight);
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String charString = constraint.toString();

                // Filtering runs when there is search text or a valid selected type; when there is
                // neither, the full list comes back.
                if (!charString.isEmpty() || ImmunitiesSearchModel.getInstance().isTypeValid()) {
                    ArrayList<ImmunityListItemModel> filteredList = new ArrayList<>();
                    if (ListUtil.isValidList(dataList)) {
                        dataList.forEach(data -> {
                            boolean typeValid = true;
                            if (ImmunitiesSearchModel.getInstance().isTypeValid()) {
                                // Without a valid selected type, every item passes the type check.
                                typeValid = ImmunitiesSearchModel.getInstance().isTypeMatch(data.getType());
                            }

                            if (typeValid) {
                                // Case-insensitive substring match: text "flu" keeps "Influenza"
                                // but drops "Measles", and empty text matches every title, so a
                                // type alone filters by type only.
                                if (data.getTitle().toLowerCase().contains(charString.toLowerCase())) {
                                    filteredList.add(data);
                                }
                            }
                        });
                    }
                    // A fresh list is built, so filtering never changes dataList itself.
                    dataListFiltered = filteredList;
                } else {
                    dataListFiltered = dataList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = dataListFiltered;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                dataListFiltered = (ArrayList<ImmunityListItemModel>) results.values;
                if (mActivity != null) {
                    // The refresh is posted through runOnUiThread, and it is skipped when
                    // mActivity is null.
                    mActivity.runOnUiThread(() -> notifyDataSetChanged());
                }
            }
        };
    }
}
