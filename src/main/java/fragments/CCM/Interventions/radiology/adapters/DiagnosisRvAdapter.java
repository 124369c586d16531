/*
 * Shows ICD diagnosis entries in a RecyclerView, one row per entry with a "code - short
 * description" title and a cross image. The adapter reads straight from the list given to its
 * constructor, so when the caller adds or removes entries it must also notify the adapter. When a
 * cross listener is supplied, each bound row's cross image carries its entry as the view tag, with
 * the entry's position field set, so one shared listener can tell which entry was tapped.
 */
package fragments.CCM.Interventions.radiology.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import models.Labs.ICDDataModel;

import org.evsarix.carecinch.R;

import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListItemUtil;

public class DiagnosisRvAdapter extends RecyclerView.Adapter<DiagnosisRvAdapter.RowViewHolder> {


    private LayoutInflater mInflater;
    private FragmentActivity mActivity;

    private ArrayList<ICDDataModel> mDataList;
    /**
     * Optional shared handler for the cross image on each row; when null, no click handling is
     * attached during binding.
     */
    private View.OnClickListener mCrossClickListener;

    public DiagnosisRvAdapter(FragmentActivity activity, ArrayList<ICDDataModel> list, View.OnClickListener clickListener) {
        mActivity = activity;
        mInflater = LayoutUtil.getLayoutInflater(activity);
        mDataList = list;
        mCrossClickListener = clickListener;
    }

    @Override
    public DiagnosisRvAdapter.RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.diagnosis_rv_item, parent, false);
        return new DiagnosisRvAdapter.RowViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(DiagnosisRvAdapter.RowViewHolder holder, int position) {

        ICDDataModel row = getItem(position);

        // Each part goes through TextUtils.getValidText before the two are joined, e.g. code "I10"
        // and description "Hypertension" give "I10 - Hypertension".
        String s =TextUtils.getValidText(row.code)+" - " +TextUtils.getValidText(row.short_desc);

        holder.titleTv.setText(s);


        if (mCrossClickListener != null) {
            // The entry's position is rewritten on every bind, so it holds the adapter position
            // from that entry's latest bind, which the listener reads back through the tag.
            row.position= position;
            holder.crossImgV.setTag(row);
            holder.crossImgV.setOnClickListener(mCrossClickListener);
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * ArrayList.get throws IndexOutOfBoundsException for a position outside 0 to size minus one.
     */
    public ICDDataModel getItem(int position) {
        return mDataList.get(position);
    }

    public static class RowViewHolder extends RecyclerView.ViewHolder {
        ImageView crossImgV;
        TextView titleTv;


        public RowViewHolder(View itemView) {
            super(itemView);
            titleTv = (TextView) ListItemUtil.getTV(itemView, R.id.title_tv);
            crossImgV = (ImageView) ListItemUtil.getImgV(itemView, R.id.img_cross);
        }
    }


}
