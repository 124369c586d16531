/*
 * Lists pharmacy responses in a RecyclerView. Each row shows a status and a formatted date, and "
 * - " stands in for text TextUtils rejects. Rows have no click handling.
 */
package fragments.eRx.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import fragments.eRx.models.PharmRespViewHolder;
import fragments.eRx.models.PharmResponseData;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.DateTimeUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class PharmRespListAdapter extends RecyclerView.Adapter<PharmRespViewHolder> {

    private ArrayList<PharmResponseData> mDataList = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Keeps a reference to the caller's list rather than a copy.
     */
    public PharmRespListAdapter(Context context, ArrayList<PharmResponseData> dataList) {
        this.mContext = context;
        this.mInflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.mDataList = dataList;
    }

    @Override
    public int getItemCount() {
        if (ListUtil.isValidArrayList(mDataList))
            return mDataList.size();
        return -1;
    }

    @Override
    public PharmRespViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pharm_resp_list_item, parent, false);
        return new PharmRespViewHolder(itemView);
    }

    /**
     * Only non-null items are bound; a null entry leaves the recycled row's previous text in
     * place.
     */
    @Override
    public void onBindViewHolder(PharmRespViewHolder holder, int position) {
        PharmResponseData item = mDataList.get(position);
        if(item!= null){
            holder.statusTv.setText(getNonEmptyStr(item.status));
            // The date is formatted by DateTimeUtil first, and the placeholder check runs on the
            // formatted result.
            holder.dateTv.setText(getNonEmptyStr(DateTimeUtil.getDisplayDateTimeFAMPM(item.date)));
            // The note text is not taken from the item.
            holder.additionNoteTv.setText(getNonEmptyStr(""));
        }
    }

    /**
     * Any value that TextUtils.isTextValid rejects, null included, is replaced with " - ", so
     * those cells always show a visible dash.
     */
    private String getNonEmptyStr(String value){
        if(!TextUtils.isTextValid(value))
            value = " - ";
        return value;
    }
}
