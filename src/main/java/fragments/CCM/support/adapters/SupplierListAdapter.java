/*
 * Shows suppliers in a RecyclerView with support_supplier_list_item rows holding the name, the
 * products and a comments icon. onBindViewHolder reads the supplier at the position and fills the
 * two text lines through TextUtils.getDifferentFontText. It then lets TextUtils.setCommentsView
 * set up the icon from the supplier's comments.
 */
package fragments.CCM.support.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.CCM.support.model.SupplierListModel;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.AdapterUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;

public class SupplierListAdapter extends RecyclerView.Adapter<SupplierListAdapter.ListViewHolder> {
    private View.OnLongClickListener longClickListener;
    private final ArrayList<SupplierListModel.Supplier> dataList;
    private final FragmentActivity mContext;

    public void setLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public SupplierListAdapter(FragmentActivity mContext, ArrayList<SupplierListModel.Supplier> dataList) {
        this.dataList = dataList;
        this.mContext = mContext;
    }
    
    @Override
    public SupplierListAdapter.ListViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutUtil.getLayoutInflater(mContext).inflate(R.layout.support_supplier_list_item, viewGroup, false);
        return new SupplierListAdapter.ListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SupplierListAdapter.ListViewHolder holder, int i) {
        SupplierListModel.Supplier res = dataList.get(i);

        String label;
        String value;
        //Name
        value = TextUtils.getValidText(res.name);
        label = "";
        holder.tvName.setText(TextUtils.getDifferentFontText(label, value));

        //Serv product
        value = TextUtils.getValidText(res.serviceProducts);
        // Products pass through getValidText first and then getFormatTextNA, while the name gets
        // only getValidText.
        value =  TextUtils.getFormatTextNA(value);
        label = "Products: ";
        holder.tvType.setText(TextUtils.getDifferentFontText(label, value));

        String cmtLabel = "";
        TextUtils.setCommentsView(mContext, holder.imgComment, res.comments, cmtLabel,  false, false);
        // Unlike the contact and provider adapters, the tag is set on every bind, even with no
        // long-click listener, so the row always carries its current supplier.
        holder.itemView.setTag(res);

        // Rows bound before setLongClickListener is called get no listener.
        if(longClickListener != null) {
            holder.itemView.setOnLongClickListener(longClickListener);
        }

    }

    @Override
    public int getItemCount() { return AdapterUtil.getItemCount(dataList);
    }

    /**
     * Static holder that looks up the two text lines and the comment icon by id once per inflated
     * row.
     */
    public static class ListViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvType;
        ImageView imgComment;
        public ListViewHolder(View rowView) {
            super(rowView);

            this.tvName =  rowView.findViewById(R.id.tvName);
            this.tvType =  rowView.findViewById(R.id.tvType);
            this.imgComment =  rowView.findViewById(R.id.imgComment);

        }
    }
}
