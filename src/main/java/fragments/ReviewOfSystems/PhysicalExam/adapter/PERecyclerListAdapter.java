package fragments.ReviewOfSystems.PhysicalExam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

import fragments.ReviewOfSystems.PhysicalExam.PhysicalExamUtil;
import fragments.ReviewOfSystems.PhysicalExam.model.SystemItem;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.LayoutUtil;

/**
 * Shows each system as one HTML-formatted line built by PhysicalExamUtil.getListText.
 */
public class PERecyclerListAdapter extends RecyclerView.Adapter<PERecyclerListAdapter
        .PERecyclerChildViewHolder> {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private ArrayList<SystemItem> mDataList;

    public PERecyclerListAdapter(Context context, ArrayList<SystemItem> data) {
        this.mContext = context;
        this.mLayoutInflater = LayoutUtil.getLayoutInflater(context);
        // The list is kept by reference and must not be null, since getItemCount reads its size
        // directly.
        this.mDataList = data;
    }

    @Override
    public PERecyclerChildViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View peListView = mLayoutInflater.inflate(R.layout.pe_list_item, parent, false);
        return new PERecyclerChildViewHolder(peListView);
    }

    /*
     * At runtime, Recycler View reuses the same ViewHolder view and loads different data in the view
     * So here, this method uses different data on the basis of positions in ChildViewHolder items
     * from array adaptor and puts that particular data into childViewHolder.
     * */
    @Override
    public void onBindViewHolder(PERecyclerChildViewHolder holder, int position) {
        SystemItem physicalExam = mDataList.get(position);
        // A null entry is skipped, so the reused row keeps whatever text it showed before.
        if (physicalExam != null) {
            holder.titleTv.setText(PhysicalExamUtil.getListText(physicalExam));
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    class PERecyclerChildViewHolder extends ChildViewHolder {
        TextView titleTv;

        PERecyclerChildViewHolder(View itemView) {
            super(itemView);
            titleTv = (TextView) itemView.findViewById(R.id.peTitleTextView);
        }
    }
}
