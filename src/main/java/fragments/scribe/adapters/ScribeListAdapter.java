/*
 * Binds ScribeDataItemModel items into rows inflated from scribe_list_item. The base
 * RecyclerViewAdapter owns the list and calls setViewHolder to create rows and onBindData to fill
 * them. Each bind sets the title, labelled encounter type, patient name and date of birth. It also
 * attaches click and long-click lambdas that read the listener fields when tapped, so listeners
 * set after binding still receive events.
 */
package fragments.scribe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.scribe.models.ScribeDataItemModel;

import java.util.ArrayList;

import listener.IRvClickListener;
import listener.IRvLongClickListener;

import org.evsarix.carecinch.R;

import util.utilities.DateTimeUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;

/**
 * Manages all the responsibilities for adapting to recycler view
 */
public class ScribeListAdapter extends RecyclerViewAdapter<ScribeDataItemModel> {
    private final FragmentActivity mContext;
    /**
     * Both listeners are optional. While one is null, taps of that kind are ignored.
     */
    IRvClickListener<ScribeDataItemModel> onClickListener;
    IRvLongClickListener<ScribeDataItemModel> onLongClickListener;

    public void setOnClickListener(IRvClickListener<ScribeDataItemModel> clickListener) {
        onClickListener = clickListener;
    }

    public void setOnLongClickListener(IRvLongClickListener<ScribeDataItemModel> longClickListener) {
        onLongClickListener = longClickListener;
    }

    /**
     * The list is handed to the base adapter, which then owns it.
     */
    public ScribeListAdapter(FragmentActivity context, ArrayList<ScribeDataItemModel> list) {
        super(list);
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder setViewHolder(ViewGroup viewGroup) {
        View layout = ListItemUtil.getInflatedLayout(mContext, R.layout.scribe_list_item, viewGroup);
        return new ListViewHolder(layout);
    }

    @Override
    public void onBindData(RecyclerView.ViewHolder holder, ScribeDataItemModel data) {
        // The cast holds because setViewHolder only ever creates ListViewHolder.
        ListViewHolder listViewHolder = (ListViewHolder) holder;
        listViewHolder.tvTitle.setText(data.getEncounterTemplateTitle());
        // Each label is prefixed through getDifferentFontText so the caption and value are styled
        // apart.
        listViewHolder.tvEncType.setText(TextUtils.getDifferentFontText("Encounter Type: ", data.getEncounterTypeTitle()));
        listViewHolder.tvPatientName.setText(TextUtils.getDifferentFontText("Patient: ", data.getName()));
        // The raw dob field is read directly and formatted for display by DateTimeUtil.
        listViewHolder.tvDate.setText(TextUtils.getDifferentFontText("Patient DOB: ", DateTimeUtil.getDisplayDate(data.dob)));
        // Returning true consumes the long press so no ordinary click follows. Returning false
        // when no listener is set lets normal handling continue.
        listViewHolder.itemView.setOnLongClickListener(view -> {
            if (onLongClickListener != null) {
                onLongClickListener.OnLongClickListener(data);
                return true;
            }
            return false;
        });
        // Setting the listener on every bind replaces the one from the row's previous item, so a
        // recycled row always reports its current data.
        listViewHolder.itemView.setOnClickListener(view -> {
            if (onClickListener != null)
                onClickListener.OnClickListener(data);
        });
    }

    public class ListViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvDate, tvEncType, tvPatientName;

        public ListViewHolder(View item) {
            super(item);
            tvTitle = ListItemUtil.getTV(item, R.id.tv_enc_Title);
            tvEncType = ListItemUtil.getTV(item, R.id.tv_enc_Type);
            tvPatientName = ListItemUtil.getTV(item, R.id.tv_pat_name);
            tvDate = ListItemUtil.getTV(item, R.id.tv_date);
        }
    }

}
