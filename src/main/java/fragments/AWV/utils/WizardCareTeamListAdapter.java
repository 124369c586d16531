/*
 * Displays care-team entries in a RecyclerView, one inflated row per WizardCareTeamModel. Each row
 * shows the entry's title in tvName and its name, passed through TextUtils formatting, in tvType,
 * and stores the model as the row view's tag so code holding the view can recover the entry.
 */
package fragments.AWV.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.AdapterUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;

public class WizardCareTeamListAdapter extends RecyclerView.Adapter<WizardCareTeamListAdapter.ListViewHolder> {

    private FragmentActivity mContext;
    /**
     * Holds the caller's list itself, not a copy, so caller changes appear once the adapter is
     * notified.
     */
    private ArrayList<WizardCareTeamModel> dataList;
    private View.OnLongClickListener longClickListener;

    public WizardCareTeamListAdapter(FragmentActivity context, ArrayList<WizardCareTeamModel> dataList) {
        this.dataList = dataList;
        this.mContext = context;
    }

    @NonNull
    @Override
    public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutUtil.getLayoutInflater(mContext).inflate(R.layout.wizard_careteam_list_item, parent, false);
        return new ListViewHolder(view);
    }


    /**
     * Looks up the two text views once per created row so binding does not search the layout
     * again.
     */
    public class ListViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvType;

        public ListViewHolder(@NonNull View view) {
            super(view);
            tvName = view.findViewById(R.id.tvName);
            tvType = view.findViewById(R.id.tvType);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ListViewHolder itemHolder, int position) {
        WizardCareTeamModel data = dataList.get(position);
        itemHolder.tvName.setText(TextUtils.getValidText(data.title));
        itemHolder.tvType.setText(TextUtils.getFormatTextNA(TextUtils.getValidText(data.name)));
        // The tag lets code that has only the row view, such as a click handler, get the bound
        // model back.
        itemHolder.itemView.setTag(data);
    }

    @Override
    public int getItemCount() {
        return AdapterUtil.getItemCount(dataList);
    }

    public void setLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }
}
