/*
 * Lists gynecologist entries, each row showing a labelled name and phone number. Removing a row
 * asks for confirmation, deletes the entry at that position from the GynecologistModel singleton,
 * redraws all rows and then tells the optional listener. Tapping a row opens the OBGynUtil add
 * dialog prefilled with that entry, and the edited result is written into both this adapter's list
 * and the model at the same position. Both updates use one position index, which assumes the list
 * and the model hold entries in the same order.
 */
package fragments.AWV.Histories.OBGynHistory.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.AWV.Histories.OBGynHistory.Util.OBGynUtil;
import fragments.AWV.Histories.OBGynHistory.models.Gynecologist;
import fragments.AWV.Histories.OBGynHistory.models.GynecologistModel;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListItemUtil;

public class GynecologistRvAdapter extends RecyclerView.Adapter<GynecologistRvAdapter.ViewHolder> {

    /**
     * Optional; after a confirmed removal it is called with the row's cross image as the clicked
     * view, and a null value skips that call.
     */
    private View.OnClickListener mOnClickListener;
    private FragmentActivity mActivity;
    private ArrayList<Gynecologist> mDataList;


    public GynecologistRvAdapter(FragmentActivity activity, ArrayList<Gynecologist> dataList, View.OnClickListener onClickListener) {
        mActivity = activity;
        mDataList = dataList;
        mOnClickListener = onClickListener;
    }

    @Override
    public GynecologistRvAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutUtil.getLayoutInflater(mActivity).inflate(R.layout.gynecologist_rv_item, viewGroup, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(GynecologistRvAdapter.ViewHolder viewHolder, int position) {

        // Captured so the removal lambda uses the position this row had at bind time;
        // notifyDataSetChanged rebinds every row, which refreshes these captured values.
        final int itemPos = position;
        Gynecologist itemInfo = mDataList.get(position);

        if (itemInfo != null) {
            if (TextUtils.isTextValid(itemInfo.name)) {
                viewHolder.nameTv.setText(TextUtils.getDifferentDateFontText("Name" + Constants.COLON + " ", itemInfo.name));
            }
            if (TextUtils.isTextValid(itemInfo.phone)) {
                viewHolder.phoneNumberTv.setText(TextUtils.getDifferentDateFontText("Phone" + Constants.COLON + " ", itemInfo.phone));
            }

            viewHolder.crossImg.setOnClickListener(v -> {
                DialogUtil.showConformationDialog(mActivity, DialogUtil.CONFIRM, DialogUtil.REMOVE_MSG, result -> {
                    // Only a CONFIRM_YES answer removes; the removal goes through the model,
                    // followed by a full refresh of every row.
                    if (result == DialogUtil.CONFIRM_YES) {
                        GynecologistModel.getInstance().removeItem(itemPos);
                        notifyDataSetChanged();
                        if (mOnClickListener != null){
                            mOnClickListener.onClick(viewHolder.crossImg);
                        }
                    }
                });
            });

            viewHolder.itemView.setOnClickListener(v -> {
                OBGynUtil.getInstance().showGynecologistAddDialog(mActivity, itemInfo, view -> {
                    // The dialog hands back the edited entry as the tag of the view passed to this
                    // callback.
                    Gynecologist tmpItem = (Gynecologist) view.getTag();
                    mDataList.set(position, tmpItem);
                    //Update Value to model
                    GynecologistModel.getInstance().setGynecologistObject(position, tmpItem);
                    notifyDataSetChanged();
                });
            });
        }

    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView nameTv;
        TextView phoneNumberTv;
        ImageView crossImg;

        public ViewHolder(View itemView) {
            super(itemView);
            nameTv = ListItemUtil.getTV(itemView, R.id.tv_name);
            phoneNumberTv = ListItemUtil.getTV(itemView, R.id.tv_phone_number);
            crossImg = ListItemUtil.getImgV(itemView, R.id.img_cross);
        }
    }
}
