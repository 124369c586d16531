/*
 * Shows OBGyn history as a flat list in which every entry but the last is a message row and the
 * last entry is drawn as a footer. The footer reads overallComments, updated and updatedByName
 * from that last entry, so its message is never shown. getItemViewType picks the row type by
 * position, and onCreateViewHolder and onBindViewHolder branch on that type and on the holder
 * class.
 */
package fragments.AWV.Histories.OBGynHistory.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

import fragments.AWV.Histories.OBGynHistory.models.OBGynHistory;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.AdapterUtil;
import util.utilities.DateTimeUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;

public class OBGynHistoryRvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Instance values rather than constants; getItemViewType returns only these two, so it never
     * leads onCreateViewHolder to its null return.
     */
    private int TYPE_ITEM = 0;
    private int TYPE_FOOTER = 1;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private ArrayList<OBGynHistory> mDataList;
    private boolean isFromSummary;

    public OBGynHistoryRvAdapter(Context context, ArrayList<OBGynHistory> mList, boolean isFromSummary) {
        mContext = context;
        mLayoutInflater = LayoutUtil.getLayoutInflater(context);
        mDataList = mList;
        this.isFromSummary = isFromSummary;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == TYPE_ITEM) {
            View view = mLayoutInflater.inflate(R.layout.medical_list_item, parent, false);
            return new OBGYnRecyclerChildViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            View view = mLayoutInflater.inflate(R.layout.hostory_list_footer_view, parent, false);
            return new FooterViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        OBGynHistory dataObj = mDataList.get(position);

        if (viewHolder instanceof OBGYnRecyclerChildViewHolder) {
            // A null entry or an invalid message skips setting the title text.
            if (dataObj != null && TextUtils.isTextValid(dataObj.message)) {
                ((OBGYnRecyclerChildViewHolder) viewHolder).tvMedicalTitleTv.setText(
                        TextUtils.fromHtml(TextUtils.getFormatText(dataObj.message)));
            }
        } else if (viewHolder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) viewHolder;

            // Visibility is reset before the check, so the comment line shows only for valid text;
            // the text itself is set either way.
            footerViewHolder.tvOverallComment.setVisibility(View.GONE);
            if (TextUtils.isTextValid(dataObj.overallComments)) {
                footerViewHolder.tvOverallComment.setVisibility(View.VISIBLE);
            }
            footerViewHolder.tvOverallComment.setText(TextUtils.getFormatText(dataObj.overallComments));

            // Builds the footer line from the editor name and the formatted update time: name N
            // and time T give "N - T", only T gives " - T", only N gives "N", and with neither the
            // formatted value is shown unchanged.
            String timeDate = DateTimeUtil.getDisplayDateServerSS(dataObj.updated);
            if (TextUtils.isValidValues(timeDate)) {
                timeDate = " - " + timeDate;
            }

            if (TextUtils.isValidValues(dataObj.updatedByName))
                timeDate = dataObj.updatedByName + timeDate;

            footerViewHolder.tvDateTime.setText(timeDate);
        }

    }

    @Override
    public int getItemCount() {
        return AdapterUtil.getItemCount(mDataList);
    }


    @Override
    public int getItemViewType(int position) {

        // The last index is always the footer: with three entries, positions 0 and 1 are messages
        // and 2 is the footer, and a single entry is drawn only as a footer.
        if (position == mDataList.size() - 1) {//Footer View
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }


    /**
     * ChildViewHolder from the expandable RecyclerView library serves here as a plain holder; it
     * looks up the title and subtitle views once.
     */
    class OBGYnRecyclerChildViewHolder extends ChildViewHolder {

        TextView tvMedicalTitleTv;
        TextView tvMedicalSubTitleTv;

        OBGYnRecyclerChildViewHolder(View itemView) {
            super(itemView);

            tvMedicalTitleTv = (TextView) itemView.findViewById(R.id.medicalItemTextView);
            tvMedicalSubTitleTv = (TextView) itemView.findViewById(R.id.medicalMsgTextView);
        }
    }

    class FooterViewHolder extends ChildViewHolder {
        TextView tvOverallComment;
        TextView tvDateTime;

        FooterViewHolder(View itemView) {
            super(itemView);
            tvOverallComment = (TextView) itemView.findViewById(R.id.tv_overall_comments);
            tvDateTime = (TextView) itemView.findViewById(R.id.tv_dateTime);
        }
    }
}
