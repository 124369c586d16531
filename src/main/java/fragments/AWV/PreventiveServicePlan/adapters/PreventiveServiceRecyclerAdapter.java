/*
 * Shows a list of preventive services in a RecyclerView, in one of two modes chosen at
 * construction. In summary mode each row shows text built by
 * PreventiveServicePlanUtil.getItemText, uses subtitle styling and never shows the tick. Otherwise
 * the row shows the service name with title styling and a tick when isEdited is "true". If a click
 * listener was set, the row also carries its position as a tag, so one shared listener can tell
 * which row was tapped.
 */
package fragments.AWV.PreventiveServicePlan.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fragments.AWV.PreventiveServicePlan.PreventiveServicePlanUtil;
import fragments.AWV.PreventiveServicePlan.models.AWVPreventiveServicePlanModel;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.AdapterUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;

public class PreventiveServiceRecyclerAdapter extends RecyclerView.Adapter<PreventiveServiceRecyclerAdapter.ServiceViewHolder> {
    private ArrayList<AWVPreventiveServicePlanModel.PreventiveService> dataList;
    private Context mContext;
    private final boolean mIsFromAWVSummary;
    private View.OnClickListener mOnClickListener;

    /**
     * The listener is read in onBindViewHolder, so rows bound before this call get no listener
     * until they are rebound; in summary mode it is never attached.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public PreventiveServiceRecyclerAdapter(Context context, ArrayList<AWVPreventiveServicePlanModel.PreventiveService> list, boolean isFromAWVSummary) {
        this.dataList = list;
        this.mContext = context;
        this.mIsFromAWVSummary = isFromAWVSummary;
    }

    @Override
    public ServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutUtil.getLayoutInflater(mContext).inflate(R.layout.prevention_service_list_item, parent, false);
        return new ServiceViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(ServiceViewHolder holder, final int position) {
        AWVPreventiveServicePlanModel.PreventiveService spreventiveService = dataList.get(position);
        if (mIsFromAWVSummary) {
            // The tick is hidden explicitly in both branches because holders are recycled, and a
            // tick left visible by an earlier row would otherwise carry over.
            holder.mImageTick.setVisibility(View.GONE);
            holder.tvServiceName.setText(PreventiveServicePlanUtil.getItemText(spreventiveService));
            holder.tvServiceName.setTextAppearance(mContext, R.style.listItemSubTitle);
        } else {
            holder.tvServiceName.setText(TextUtils.getValidText(spreventiveService.service));
            holder.tvServiceName.setTextAppearance(mContext, R.style.listItemTitle);
            holder.mImageTick.setVisibility(View.GONE);
            // The comparison ignores case, so "TRUE" or "True" also shows the tick; any other
            // value leaves it hidden.
            if (TextUtils.getValidText(spreventiveService.isEdited).equalsIgnoreCase("true")) {
                holder.mImageTick.setVisibility(View.VISIBLE);
            }
            if (mOnClickListener != null) {
                // The tag is the adapter position boxed as an Integer, which the shared listener
                // reads back with getTag() to find the tapped item in dataList.
                holder.itemView.setTag(position);
                holder.itemView.setOnClickListener(mOnClickListener);
            }
        }
    }

    @Override
    public int getItemCount() {
        return AdapterUtil.getItemCount(dataList);
    }

    class ServiceViewHolder extends RecyclerView.ViewHolder {
        TextView tvServiceName;
        ImageView mImageTick;

        ServiceViewHolder(View itemView) {
            super(itemView);
            tvServiceName = (TextView) itemView.findViewById(R.id.tvServiceName);
            mImageTick = (ImageView) itemView.findViewById(R.id.imgTick);
        }
    }
}
