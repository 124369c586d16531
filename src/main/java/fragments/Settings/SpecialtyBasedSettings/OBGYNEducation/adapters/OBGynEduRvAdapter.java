/*
 * Binds a list of education items to rows that each show the item's title and a cross icon. The
 * cross is hidden for items with a non-empty encounter id, so only other items can be tapped for
 * removal. A tap stores the row's item in the tapped view's tag and hands the view to the single
 * shared listener, which reads the item back from that tag.
 */
package fragments.Settings.SpecialtyBasedSettings.OBGYNEducation.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.Settings.SpecialtyBasedSettings.OBGYNEducation.model.EducationData;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListItemUtil;

public class OBGynEduRvAdapter extends RecyclerView.Adapter<OBGynEduRvAdapter.ViewHolder> {

    private final FragmentActivity mActivity;
    private final ArrayList<EducationData> mDataList;
    /**
     * Called on each cross tap with the item in the view's tag; when null, taps do nothing.
     */
    private final View.OnClickListener mCrossClickListener;

    public OBGynEduRvAdapter(FragmentActivity mActivity, ArrayList<EducationData> mDataList,
                             View.OnClickListener crossClickListener) {

        this.mActivity = mActivity;
        this.mDataList = mDataList;
        this.mCrossClickListener = crossClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        // attachToRoot is false because RecyclerView attaches the row itself; the parent is only
        // used to resolve layout params.
        View viewCell = LayoutUtil.getLayoutInflater(mActivity).inflate(R.layout.ob_edu_settings_search_item, viewGroup, false);
        return new ViewHolder(viewCell);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder vH, final int position) {

        final EducationData data = mDataList.get(position);
        if (data != null) {
            vH.tvTitle.setText(data.toString());
            // Holders are recycled, so the cross is first shown and then hidden again for
            // encounter-linked items; otherwise a reused row would keep the previous item's
            // visibility.
            ListItemUtil.showViews(vH.imgCross);
            if (TextUtils.isTextValid(data.encounterId)) {
                ListItemUtil.goneViews(vH.imgCross);
            }
        }
        // The listener is set even when the item is null, in which case the tag passed on is null.
        vH.imgCross.setOnClickListener(v -> {
            if (mCrossClickListener != null) {
                // Assign current item to clicked view tag, so that it can be
                // fetched from view as Object.
                v.setTag(data);
                mCrossClickListener.onClick(v);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list is read directly, so it must not be null.
        return mDataList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvTitle;
        ImageView imgCross;

        public ViewHolder(@NonNull View view) {
            super(view);
            tvTitle = ListItemUtil.getTV(view, R.id.tv_title);
            imgCross = ListItemUtil.getImgV(view, R.id.img_cross);
        }
    }
}
