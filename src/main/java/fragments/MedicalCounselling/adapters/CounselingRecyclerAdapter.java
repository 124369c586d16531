/*
 * Binds a list of counselling records into RecyclerView rows in one of two modes, chosen at
 * construction. In summary mode each row shows text built by CounsellingUtil for the summary,
 * hides the recommendation icon and uses a subtitle text style. Otherwise it shows the formatted
 * title and the icon, colours the title by whether data has been entered, and attaches the shared
 * click listener. Rows pick up the listener only while they bind, so it must be set before
 * binding.
 */
package fragments.MedicalCounselling.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.MedicalCounselling.CounsellingUtil;
import fragments.MedicalCounselling.models.CounsellingDataModel.CounselingData;

import java.util.List;

import org.evsarix.carecinch.R;

import util.utilities.AdapterUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;

public class CounselingRecyclerAdapter extends RecyclerView.Adapter<CounselingRecyclerAdapter.CounselingViewHolder> {

    private FragmentActivity mContext;
    private List<CounselingData> dataList;
    /**
     * One listener is shared by every row; the clicked row's position is read back from the view
     * tag set in onBindViewHolder.
     */
    private View.OnClickListener mOnClickListener;
    /**
     * Fixed once in the constructor, this switches every row between summary and list
     * presentation.
     */
    private boolean mIsFromAWVSummary;

    public void setOnClickListener(View.OnClickListener _onClickListener) {
        mOnClickListener = _onClickListener;
    }

    class CounselingViewHolder extends RecyclerView.ViewHolder {

        TextView tvCounselingName;
        LinearLayout mItemParent;
        ImageView imgViewRecommendation;

        CounselingViewHolder(View childRowView) {
            super(childRowView);
            tvCounselingName = (TextView) childRowView.findViewById(R.id.tvCounselingTitle);
            mItemParent = (LinearLayout) childRowView.findViewById(R.id.llCounselingParent);
            imgViewRecommendation = (ImageView) childRowView.findViewById(R.id.imgRecommendation);
        }
    }

    public CounselingRecyclerAdapter(FragmentActivity context, List<CounselingData> dataList, boolean _isFromAWVSummary) {
        this.dataList = dataList;
        mContext = context;
        mIsFromAWVSummary = _isFromAWVSummary;
    }

    @Override
    public CounselingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View itemView = LayoutUtil.getLayoutInflater(mContext).inflate(R.layout.medical_counseling_list_item, parent, false);

        return new CounselingViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final CounselingViewHolder holder, final int position) {

        CounselingData counselingData = dataList.get(position);

        if (mIsFromAWVSummary) {
            holder.imgViewRecommendation.setVisibility(View.GONE);
            holder.tvCounselingName.setText(CounsellingUtil.getCounsellingObjectForSummary(counselingData));
            holder.tvCounselingName.setTextAppearance(mContext, R.style.listItemSubTitle);
        } else {
            holder.imgViewRecommendation.setVisibility(View.VISIBLE);
            holder.tvCounselingName.setText(TextUtils.getFormatText(counselingData.title));
            // The adapter position goes into the tag so the single listener can tell rows apart;
            // with no listener set, rows get neither tag nor click handler here.
            if (mOnClickListener != null) {
                holder.itemView.setTag(position);
                holder.itemView.setOnClickListener(mOnClickListener);
            }
            // Rows with entered counselling data are tinted cyan and all others are reset to
            // black, which matters because recycled holders keep their previous row's colour.
            if (CounsellingUtil.isDataAddedForCounselling(counselingData)) {
                holder.tvCounselingName.setTextColor(ContextCompat.getColor(mContext,
                        com.cocosw.bottomsheet.R.color.cyan_light));
            } else {
                holder.tvCounselingName.setTextColor(ContextCompat.getColor(mContext, com.zaltero.sdk.R.color.black));
            }
        }
    }

    @Override
    public int getItemCount() {
        return AdapterUtil.getItemCount(dataList);
    }

}
