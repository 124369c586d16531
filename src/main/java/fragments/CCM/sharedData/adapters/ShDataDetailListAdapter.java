/*
 * Shows a read-only list of the detail entries of a share-data transaction, one title and one type
 * per row. Some entries also get a preview icon that opens the document previewer with the entry's
 * title, mime type and content.
 */
package fragments.CCM.sharedData.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.CCM.sharedData.models.ShDataDetailModel;
import fragments.Documents.DocumentsUtil;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListItemUtil;

public class ShDataDetailListAdapter extends RecyclerView.Adapter<ShDataDetailListAdapter.ItemViewHolder> {
    private final FragmentActivity mActivity;
    private final ArrayList<ShDataDetailModel> dataList;

    public ShDataDetailListAdapter(FragmentActivity activity, ArrayList<ShDataDetailModel> itemList) {
        this.mActivity = activity;
        this.dataList = itemList;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflatedView = ListItemUtil.getInflatedLayout(mActivity, R.layout.share_data_attached_item_layout, parent);
        return new ItemViewHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        ShDataDetailModel item = getItem(position);
        if (item != null) {
            holder.nameTv.setText(getFormatTitle(item));
            holder.typeTv.setText(getFormatType(item));
            // The preview appears only when a mime type is present and the type is not exactly
            // "referral"; this comparison is case-sensitive, unlike the "clinical" check.
            if (TextUtils.isTextValid(item.mimeType) && !TextUtils.areTwoStringEqual(item.type, "referral")) {
                holder.previewImg.setVisibility(View.VISIBLE);
                holder.previewImg.setOnClickListener(view ->
                        DocumentsUtil.invokePreviewDocs(mActivity, "direction_share_data", item.title, item.mimeType, item.content));
            }

        }
    }

    /**
     * Underscores become spaces before capitalization. A "clinical" entry then gets "
     * (rangeValue)" appended, or " (All)" when the range check fails. For example, title
     * "lab_results" with rangeValue "x" becomes "lab results" capitalized plus " (x)".
     */
    private String getFormatTitle(ShDataDetailModel itemData) {
        String rangeStr = "";
        if (TextUtils.areTwoStringEqualIgnoreCase(itemData.type,
                "clinical")) {
            rangeStr = TextUtils.isAnyValidValues(itemData.rangeValue) ? " (" + itemData.rangeValue + ")" : " (All)";
        }
        // title must be non-null here, since replace is called on it directly; the same holds for
        // type in getFormatType.
        return TextUtils.makeFirstLetterCapitals(itemData.title.replace("_", " ")) + rangeStr;
    }

    private String getFormatType(ShDataDetailModel itemData) {
        return TextUtils.makeFirstLetterCapitals(itemData.type.replace("_", " "));
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public ShDataDetailModel getItem(int position) {
        return dataList.get(position);
    }


    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView nameTv, typeTv;
        ImageView previewImg;

        ItemViewHolder(View view) {
            super(view);
            nameTv = view.findViewById(R.id.tv_name);
            typeTv = view.findViewById(R.id.tv_type);
            previewImg = view.findViewById(R.id.img_preview);
        }
    }
}
