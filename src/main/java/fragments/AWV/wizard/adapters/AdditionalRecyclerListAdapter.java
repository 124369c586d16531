/*
 * Binds a list of additional treatment plans into rows inflated from one item layout, with each
 * row showing its plan text through TextUtils.getValidText. The holder extends the expandable
 * library's ChildViewHolder but is used here as a plain RecyclerView holder. Item count comes from
 * AdapterUtil rather than from the list directly.
 */
package fragments.AWV.wizard.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

import fragments.AWV.wizard.models.AWVSummaryModel;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.AdapterUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;

public class AdditionalRecyclerListAdapter extends RecyclerView.Adapter<AdditionalRecyclerListAdapter.RecyclerChildViewHolder> {
    private ArrayList<AWVSummaryModel.AdditionalTreatmentPlan> mDataList;
    private LayoutInflater mLayoutInflater;
    private Context mContext;

    public AdditionalRecyclerListAdapter(Context context, ArrayList<AWVSummaryModel.AdditionalTreatmentPlan> dataList) {
        this.mContext = context;
        this.mLayoutInflater = LayoutUtil.getLayoutInflater(context);
        this.mDataList = dataList;
    }

    @Override
    public RecyclerChildViewHolder onCreateViewHolder(ViewGroup parent, int childViewType) {
        // Passing the parent with attachToRoot false lets the layout's root params resolve, while
        // RecyclerView attaches the row itself.
        View innerLayout = mLayoutInflater.inflate(R.layout.additional_list_item, parent, false);
        return new RecyclerChildViewHolder(innerLayout);
    }

    @Override
    public void onBindViewHolder(RecyclerChildViewHolder holder, int innerPosition) {
        AWVSummaryModel.AdditionalTreatmentPlan additionalTreatmentPlan = mDataList.get(innerPosition);
        // A null entry leaves the row's text as it was from its previous binding.
        if (additionalTreatmentPlan != null) {
            holder.tvFamilyTitleTv.setText(TextUtils.getValidText(additionalTreatmentPlan.plan));

        }
    }

    @Override
    public int getItemCount() {
        return AdapterUtil.getItemCount(mDataList);
    }

    class RecyclerChildViewHolder extends ChildViewHolder {
        TextView tvFamilyTitleTv;

        RecyclerChildViewHolder(View view) {
            super(view);
            tvFamilyTitleTv = view.findViewById(R.id.familyItemTextView);
        }
    }

}
