/*
 * Shows a referral's review entries, one text line per row, in rows that reuse the
 * selected-ICD-code layout with its remove icon hidden.
 */
package fragments.Referral.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fragments.Referral.model.ReferralModel;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.AdapterUtil;
import util.utilities.DateTimeUtil;
import util.utilities.LayoutUtil;

public class ReferralsReviewsAdapter extends RecyclerView.Adapter<ReferralsReviewsAdapter.RowViewHolder> {
    private ArrayList<ReferralModel.Reviews> dataList;
    private Context mContext;

    public ReferralsReviewsAdapter(Context context, ArrayList<ReferralModel.Reviews> list) {
        this.dataList = list;
        mContext = context;
    }

    @Override
    public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View rowView = LayoutUtil.getLayoutInflater(mContext).inflate(R.layout.icd_code_selected_item, parent, false);
        return new RowViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(RowViewHolder itemHolder, final int position) {

        final ReferralModel.Reviews reviews = dataList.get(position);

        // Builds date, dash, text, then username in brackets; a review with text Follow-up done by
        // user nurse1 becomes the display date followed by - Follow-up done (nurse1). A null text
        // or username appears as the word null through string concatenation.
        String reviewStr = DateTimeUtil.getDisplayDate(reviews.reviewDate) + " - " + reviews.reviewText + " (" + reviews.reviewUsername + ")";
        itemHolder.tvReviewStr.setText(reviewStr);
        // The reused layout carries a remove icon; it is hidden on every bind so review rows offer
        // no removal.
        itemHolder.imgRemoveIcdCode.setVisibility(View.GONE);
    }


    @Override
    public int getItemCount() {
        return AdapterUtil.getItemCount(dataList);
    }

    class RowViewHolder extends RecyclerView.ViewHolder {
        TextView tvReviewStr;
        ImageView imgRemoveIcdCode;

        public RowViewHolder(View itemView) {
            super(itemView);
            tvReviewStr = itemView.findViewById(R.id.tv_disease_name);
            imgRemoveIcdCode = itemView.findViewById(R.id.img_remove_disease);
        }
    }
}
