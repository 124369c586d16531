/*
 * Shows VIS documentation titles as rows, each with a cross icon that removes the row. Tapping the
 * cross opens a confirmation dialog. On a yes, the bound item is removed from the list the adapter
 * was constructed with, so the caller's list changes too. All rows are then redrawn and the
 * listener, if one was given, receives the shortened list.
 */
package fragments.Immunization.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.Immunization.models.ImmunizationSettingsModel;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.listAdapterUtil.ListItemUtil;

public class VisDocumentationAdapter extends RecyclerView.Adapter<VisDocumentationAdapter.RowViewHolder> {

    private FragmentActivity mContext;
    private ArrayList<ImmunizationSettingsModel.VisDocumentationModel> dataList;
    private CrossClickedListener mCrossClickedListener;

    /***
     * interface for click listener of cross of view
     */
    public interface CrossClickedListener {
        /**
         * Receives the adapter's list after a removal has already been applied.
         */
        void onDelete(ArrayList<?> data);
    }

    public VisDocumentationAdapter(FragmentActivity context, ArrayList<ImmunizationSettingsModel.VisDocumentationModel> dataList, CrossClickedListener crossClickedListener) {
        this.dataList = dataList;
        this.mContext = context;
        this.mCrossClickedListener = crossClickedListener;
    }

    @Override
    public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutUtil.getLayoutInflater(mContext).inflate(R.layout.add_vis_doc_list_item, parent, false);
        return new RowViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RowViewHolder holder, int position) {
        ImmunizationSettingsModel.VisDocumentationModel data = dataList.get(position);
        holder.titleTv.setText(data.title);
        // The listener captures the model object rather than the position, so the right item is
        // removed even after earlier deletions have shifted positions.
        holder.imgCross.setOnClickListener(view -> DialogUtil.showConformationDialog(mContext, DialogUtil.CONFIRM, DialogUtil.REMOVE_MSG, value -> {
            if (value == DialogUtil.CONFIRM_YES) {
                // remove(Object) drops the first element equal to the captured model.
                VisDocumentationAdapter.this.dataList.remove(data);
                // Rebinds every row because the removed index is not tracked here.
                VisDocumentationAdapter.this.notifyDataSetChanged();
                if (mCrossClickedListener != null) {
                    mCrossClickedListener.onDelete(VisDocumentationAdapter.this.dataList);
                }
            }
        }));

    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public ArrayList<ImmunizationSettingsModel.VisDocumentationModel> getDataList() {
        return dataList;
    }

    class RowViewHolder extends RecyclerView.ViewHolder {
        TextView titleTv;
        ImageView imgCross;

        public RowViewHolder(View itemView) {
            super(itemView);
            titleTv = ListItemUtil.getTV(itemView, R.id.tv_title);
            imgCross = ListItemUtil.getImgV(itemView, R.id.img_cross);
        }
    }
}
