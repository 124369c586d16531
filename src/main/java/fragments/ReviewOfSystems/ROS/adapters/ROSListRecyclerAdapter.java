/*
 * Shows a list of ROSData items as rows of the pe_list_item layout, with each row's text built by
 * ROSUtil.getROSListText. One click listener, set from outside, is shared by all rows. Each row's
 * position is stored as its view tag, so the listener can tell which item was tapped.
 */
package fragments.ReviewOfSystems.ROS.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.ReviewOfSystems.ROS.model.ROSData;
import fragments.ReviewOfSystems.ROSUtil;

import java.util.List;

import org.evsarix.carecinch.R;

import util.utilities.LayoutUtil;

public class ROSListRecyclerAdapter extends  RecyclerView.Adapter<ROSListRecyclerAdapter.CounselingViewHolder> {
    /**
     * The list is kept by reference, not copied; changes to it show only after the adapter is
     * notified.
     */
    private List<ROSData> dataList;
    private FragmentActivity mContext;
    private View.OnClickListener mOnClickListener;

    public  void setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public ROSListRecyclerAdapter(FragmentActivity context, List<ROSData> list) {
        this.dataList = list;
        this.mContext = context;
    }

    @Override
    public CounselingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View view = LayoutUtil.getLayoutInflater(mContext).inflate(R.layout.pe_list_item, parent, false);
        CounselingViewHolder holder = new CounselingViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(CounselingViewHolder counselingViewHolder, int i) {
        ROSData model = dataList.get(i);
        counselingViewHolder.tvROSTitle.setText(ROSUtil.getROSListText(model));
        // Rows bound before setOnClickListener is called get no listener or tag until they are
        // bound again.
        if (mOnClickListener != null) {
            counselingViewHolder.itemView.setTag(i);
            counselingViewHolder.itemView.setOnClickListener(mOnClickListener);
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows as zero rows instead of throwing.
        return dataList != null ? dataList.size() : 0;
    }

    class CounselingViewHolder extends RecyclerView.ViewHolder {
        TextView tvROSTitle;

        CounselingViewHolder(View childRowView) {
            super(childRowView);
            tvROSTitle = childRowView.findViewById(R.id.peTitleTextView);
        }
    }
}
