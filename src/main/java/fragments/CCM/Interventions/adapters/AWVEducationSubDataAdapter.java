/*
 * Fills the nested list inside an education row that AWVEducationAdapter builds. Each
 * EducationData entry is inflated from education_list_item. The entry's title is shown with each
 * word capitalized, or the title view is hidden when the value is not valid. The entry's health
 * conditions are laid out in a FlowLayout by FlowLayoutUtil. The activity is used both to inflate
 * rows and to build the condition views.
 */
package fragments.CCM.Interventions.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.lankton.flowlayout.FlowLayout;

import fragments.CCM.Interventions.models.CCMEducation;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.FlowLayoutUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;

public class AWVEducationSubDataAdapter extends RecyclerView.Adapter<AWVEducationSubDataAdapter.RowViewHolder> {
    private FragmentActivity mActivity;
    /**
     * Same list the parent row passes in, held by reference; its size is the item count.
     */
    private ArrayList<CCMEducation.EducationData> mDataList;

    public AWVEducationSubDataAdapter(FragmentActivity activity, ArrayList<CCMEducation.EducationData> mDataList) {
        this.mActivity = activity;
        this.mDataList = mDataList;
    }

    @Override
    public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutUtil.getLayoutInflater(mActivity).inflate(R.layout.education_list_item, parent, false);
        return new RowViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RowViewHolder rowViewHolder, int position) {
        populateEducationItem(rowViewHolder, mDataList.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * The title is hidden first and shown again only for a valid value, so a recycled row never
     * keeps the title of an earlier entry.
     */
    private void populateEducationItem(final RowViewHolder childHolder, final CCMEducation.EducationData childItem) {
        childHolder.tvItemTitle.setVisibility(View.GONE);
        if (TextUtils.isValidValues(childItem.title)) {
            childHolder.tvItemTitle.setText(TextUtils.capitalizeFirstLetterOfEachWord(childItem.title));
            childHolder.tvItemTitle.setVisibility(View.VISIBLE);
        }

        // The entry's healthConditionList is passed on as it is; FlowLayoutUtil fills the row's
        // flow layout from it, also for a recycled row.
        FlowLayoutUtil.setHealthConditions(mActivity, childHolder.flowLayout, childItem.healthConditionList);

    }

    /**
     * Looks up the subtitle, spacer text and the two image views as well, though
     * populateEducationItem sets only the title and the flow layout.
     */
    class RowViewHolder extends RecyclerView.ViewHolder {
        TextView tvItemTitle;
        TextView tvItemSubTitle;
        TextView tvEmptyTextAtEnd;
        FlowLayout flowLayout;
        ImageView btnInterventions, imgEducationLink;

        public RowViewHolder(View view) {
            super(view);
            tvItemTitle = (TextView) view.findViewById(R.id.textViewEducationTitle);
            tvItemSubTitle = (TextView) view.findViewById(R.id.textViewSubtitle);
            tvEmptyTextAtEnd = view.findViewById(R.id.emptyTextForSpace);
            flowLayout = FlowLayoutUtil.getFlowLayoutView(view);
            btnInterventions = view.findViewById(R.id.imgInterventions);
            imgEducationLink = view.findViewById(R.id.imgEducationLink);
        }
    }
}
