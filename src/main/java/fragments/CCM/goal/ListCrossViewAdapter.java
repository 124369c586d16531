/*
 * Shows a list of CrossItemData rows, each with its display text, an optional status badge and a
 * remove button. Tapping a row sends its item to a RadiologyItemClickListener through the
 * adapter's own onClick, which reads the holder stored as the row's tag. Removing asks for
 * confirmation, deletes the item from the shared list, refreshes the rows and then reports the
 * item to the CrossItemClickListener.
 */
package fragments.CCM.goal;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;

public class ListCrossViewAdapter extends RecyclerView.Adapter<ListCrossViewAdapter.CrossItemHolder> implements View.OnClickListener{

    private ArrayList<CrossItemData> mListData = new ArrayList<>();
    private Context context;
    private CrossItemClickListener mCrossListener;
    private RadiologyItemClickListener mRadiologyItemClickListener;

    public void setRadiologyItemClickListener(RadiologyItemClickListener radiologyItemClickListener) {
        this.mRadiologyItemClickListener = radiologyItemClickListener;
    }

    /**
     * Each row view carries its holder as its tag, set in onCreateViewHolder, and the holder's
     * clickItem is reassigned on every bind, so a recycled row reports the item it now shows.
     * Nothing happens until a radiology listener has been set.
     */
    @Override
    public void onClick(View v) {
        CrossItemHolder clickItemHolder = (CrossItemHolder) v.getTag();
        if(mRadiologyItemClickListener!=null && clickItemHolder!=null){
            mRadiologyItemClickListener.onItemClick(clickItemHolder.clickItem);
        }

    }

    class CrossItemHolder extends RecyclerView.ViewHolder {

        TextView tvBillIcdItem,statusTv;
        ImageView crossBtn;
        CrossItemData clickItem;
        CrossItemHolder(View rowView) {
            super(rowView);
            tvBillIcdItem = rowView.findViewById(R.id.billIcdItemTv);
            statusTv= rowView.findViewById(R.id.tv_status);
            crossBtn =  rowView.findViewById(R.id.btnCross);
        }

    }

    /**
     * The list reference is kept as given, so removals made here also change the caller's list.
     */
    public ListCrossViewAdapter(Context ctx, ArrayList<CrossItemData> listData, CrossItemClickListener listener){
        this.context = ctx;
        this.mListData = listData;
        this.mCrossListener=listener;
    }

    @Override
    public CrossItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutUtil.getLayoutInflater(context).inflate(R.layout.bill_icd_list_item, parent, false);
        CrossItemHolder holder=null;
        if (view != null) {
            holder = new CrossItemHolder(view);
            view.setTag(holder);
            view.setOnClickListener(this);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(CrossItemHolder holder, final int position) {
        final CrossItemData crossItemData = mListData.get(position);
        holder.clickItem= crossItemData; // set clickItem for event

        holder.tvBillIcdItem.setText(TextUtils.makeFirstLetterCapital(crossItemData.displayItem));
        // The status badge is filled and shown only when the status text is valid; the title may
        // then use any number of lines.
        if(TextUtils.isTextValid(crossItemData.status)){
            holder.statusTv.setText(TextUtils.makeFirstLetterCapital(crossItemData.status));
            holder.statusTv.setVisibility(View.VISIBLE);
            holder.statusTv.setBackgroundResource(R.drawable.status_bg);
            TextUtils.setTextColor(Color.WHITE,holder.statusTv);
            holder.tvBillIcdItem.setMaxLines(Integer.MAX_VALUE);

        }

        // Only a dialog result of 0 removes the item, and any other result leaves the list
        // unchanged. The captured item is removed as an object through equals rather than by the
        // bound position, so earlier removals that shift positions do not change which row goes.
        holder.crossBtn.setOnClickListener(view -> DialogUtil.showConformationDialog((FragmentActivity) context, DialogUtil.CONFIRM, "Are you sure you want to remove it?", TYPE -> {
            switch (TYPE) {
                case 0:
                    mListData.remove(crossItemData);
                    // notifyDataSetChanged rebinds every row, so each holder's clickItem and cross
                    // button follow the shifted items.
                    notifyDataSetChanged();
                    if(mCrossListener !=null){
                        mCrossListener.onDelete(crossItemData);
                    }
                    break;
                default:
                    break;
            }
        }));

    }

    @Override
    public int getItemCount() {
        return mListData.size();
    }
}
