/*
 * Binds a list of BirthHistory records to RecyclerView rows, one row per list entry. Each row is
 * inflated from birth_history_list_item, and its ViewHolder looks up the TextView once.
 * onBindViewHolder then fills that TextView with the record's formText, passed through
 * TextUtils.fromHtml. The list is held by reference, not copied, so the count and contents follow
 * the caller's list whenever RecyclerView next asks for them.
 */
package fragments.AWV.Histories.BirthHistory.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.AWV.Histories.BirthHistory.models.BirthHistory;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListItemUtil;

public class BirthHistRvAdapter extends RecyclerView.Adapter<BirthHistRvAdapter.ViewHolder> {
    /**
     * The caller's list, used as is; getItem and getItemCount read it directly.
     */
    private ArrayList<BirthHistory> mDataList;
    private FragmentActivity mActivity;

    public BirthHistRvAdapter(FragmentActivity activity, ArrayList<BirthHistory> medications) {
        mActivity = activity;
        mDataList = medications;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutUtil.getLayoutInflater(mActivity).inflate(R.layout.birth_history_list_item, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        BirthHistory item = getItem(i);

        if (item != null) {
            // Text is set only when formText passes TextUtils.isTextValid; otherwise the row's
            // TextView is not touched here.
            if (TextUtils.isTextValid(item.formText)) {
                viewHolder.tvJsonData.setText(TextUtils.fromHtml(item.formText));
            }

        }
    }

    private BirthHistory getItem(int i) {
        return mDataList.get(i);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvJsonData;

        public ViewHolder(View view) {
            super(view);
            tvJsonData = ListItemUtil.getTV(view, R.id.tv_json_data);
        }

    }


}
