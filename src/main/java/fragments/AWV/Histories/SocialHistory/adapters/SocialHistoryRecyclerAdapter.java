/*
 * Binds SocialHistory rows to a RecyclerView using two view types, message rows and a footer. A
 * row is drawn as a footer only if it is flagged isFooterView and is the last in the list. Message
 * rows show their message as HTML. The footer shows the overall comments and an updated-by line
 * made of name and date.
 */
package fragments.AWV.Histories.SocialHistory.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

import fragments.AWV.Histories.SocialHistory.model.SocialHistory;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.AdapterUtil;
import util.utilities.DateTimeUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;

public class SocialHistoryRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private ArrayList<SocialHistory> mDataList;
    /**
     * getItemViewType returns only these two values, so onCreateViewHolder always takes one of its
     * branches and never returns null for them.
     */
    private int TYPE_ITEM = 0;
    private int TYPE_FOOTER = 1;
    private boolean isFromSummary;

    public SocialHistoryRecyclerAdapter(Context context, ArrayList<SocialHistory> socialHistoryModels, boolean isFromSummary) {
        this.mContext = context;
        this.mLayoutInflater = LayoutUtil.getLayoutInflater(mContext);
        this.mDataList = socialHistoryModels;
        this.isFromSummary = isFromSummary;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;

        if (viewType == TYPE_ITEM) {
            // Message rows reuse the family_list_item layout and its familyItemTextView.
            View view = mLayoutInflater.inflate(R.layout.family_list_item, parent, false);
            holder = new SocialRecyclerChildViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            View view = mLayoutInflater.inflate(R.layout.hostory_list_footer_view, parent, false);
            holder = new FooterViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        SocialHistory dataModel = mDataList.get(position);
        if (holder instanceof SocialRecyclerChildViewHolder) {
            if (dataModel != null) {
                SocialRecyclerChildViewHolder socialRecyclerChildViewHolder = (SocialRecyclerChildViewHolder) holder;
                // When the message is not valid, setText is skipped and the row's text is left as
                // it was.
                if (TextUtils.isValidValues(dataModel.message)) {
                    socialRecyclerChildViewHolder.tvSocialTitleTv.setText(TextUtils.fromHtml(dataModel.message));
                }
            }

        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            // Hidden first and shown only when comments are valid, so a reused footer does not
            // keep the visibility from an earlier binding.
            footerViewHolder.tvOverallComment.setVisibility(View.GONE);
            if (TextUtils.isValidValues(dataModel.overallComments)) {
                footerViewHolder.tvOverallComment.setVisibility(View.VISIBLE);
                footerViewHolder.tvOverallComment.setText(TextUtils.getFormatText(dataModel.overallComments));
            }
            // Converts the stored "yyyy-MM-dd HH:mm:ss" value to "MM/dd/yyyy". When a name is
            // present, it is placed in front as "name - date".
            String dateTime = DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss",
                    "MM/dd/yyyy", dataModel.updatedDate);
            if (TextUtils.isValidValues(dataModel.updatedByName)) {
                dateTime = dataModel.updatedByName + " - " + dateTime;
            }
            footerViewHolder.tvDateTime.setText(dateTime);
        }
    }


    @Override
    public int getItemCount() {
        return AdapterUtil.getItemCount(mDataList);
    }

    @Override
    public int getItemViewType(int position) {
        SocialHistory model = mDataList.get(position);
        // With three rows and the footer flag on index 2, index 2 gets TYPE_FOOTER. A flagged row
        // at index 0 of those three gets TYPE_ITEM and is bound as a message row.
        return model.isFooterView && position == mDataList.size() - 1 ? TYPE_FOOTER : TYPE_ITEM;
    }

    class SocialRecyclerChildViewHolder extends ChildViewHolder {
        TextView tvSocialTitleTv;

        SocialRecyclerChildViewHolder(View view) {
            super(view);
            tvSocialTitleTv = (TextView) view.findViewById(R.id.familyItemTextView);
        }
    }


    class FooterViewHolder extends ChildViewHolder {
        TextView tvOverallComment, tvDateTime;

        FooterViewHolder(View view) {
            super(view);
            tvOverallComment = (TextView) view.findViewById(R.id.tv_overall_comments);
            tvDateTime = (TextView) view.findViewById(R.id.tv_dateTime);
        }
    }
}
