/*
 * Shows medical-history messages in a list whose last entry is drawn as a footer instead of a
 * message row. getItemViewType marks the last position as the footer, onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder branches on the holder's class. Message rows render
 * the entry's message as HTML. The footer shows that last entry's overall comments and an "updater
 * - date" line.
 */
package fragments.AWV.Histories.MedicalHistory.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

import fragments.AWV.Histories.MedicalHistory.model.MedicalHistory;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.AdapterUtil;
import util.utilities.DateTimeUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;

public class MedicalRecyclerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes returned by getItemViewType and compared in onCreateViewHolder.
     */
    private int TYPE_ITEM = 0;
    private int TYPE_FOOTER = 1;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private ArrayList<MedicalHistory> mDataList;
    private boolean isFromSummary;

    public MedicalRecyclerListAdapter(Context context, ArrayList<MedicalHistory> data,
                                      boolean isFasSummary) {
        mContext = context;
        mLayoutInflater = LayoutUtil.getLayoutInflater(context);
        mDataList = data;
        isFromSummary = isFasSummary;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = mLayoutInflater.inflate(
                    R.layout.medical_list_item,
                    parent, false);
            return new MedicalRecyclerChildViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {

            View view = mLayoutInflater.inflate(R.layout.hostory_list_footer_view, parent, false);
            return new FooterViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The entry is fetched before the branch because the footer also reads its fields from the
        // list's last entry.
        MedicalHistory item = mDataList.get(position);
        if (holder instanceof MedicalRecyclerChildViewHolder) {
            if (item != null) {
                ((MedicalRecyclerChildViewHolder) holder).tvMedicalTitleTv
                        .setText(TextUtils.fromHtml(item.message));
            }
        } else if (holder instanceof FooterViewHolder) {
            final FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            // Hidden first and shown only when comments are valid, so a reused footer does not
            // keep an earlier visibility; the text is set either way.
            footerViewHolder.tvOverallComment.setVisibility(View.GONE);

            if (TextUtils.isValidValues(item.overallComments)) {
                footerViewHolder.tvOverallComment.setVisibility(View.VISIBLE);
            }
            footerViewHolder.tvOverallComment.setText(TextUtils.getFormatText(item.overallComments));

            // Converts the server's "yyyy-MM-dd HH:mm:ss" timestamp to "MM/dd/yyyy" for display.
            String date = DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", item.updatedDate);

            // With a name and a date this builds "name - MM/dd/yyyy". A date alone keeps its
            // leading " - ", and a name alone appears by itself.
            if (TextUtils.isValidValues(date))
                date = " - " + date;

            if (TextUtils.isValidValues(item.updatedByName))
                date = item.updatedByName + date;


            footerViewHolder.tvDateTime.setText(date);
        }
    }

    @Override
    public int getItemCount() {
        return AdapterUtil.getItemCount(mDataList);
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 entries, positions 0 and 1 are message rows and position 2 is the footer. A
        // single entry is shown only as a footer.
        if (position == mDataList.size() - 1) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    //Childs
    class MedicalRecyclerChildViewHolder extends ChildViewHolder {
        TextView tvMedicalTitleTv;
        TextView tvMedicalSubTitleTv;

        /**
         * Both holders extend the expandable-recyclerview library's ChildViewHolder, which is a
         * RecyclerView.ViewHolder, so they fit this adapter's generic holder type.
         */
        MedicalRecyclerChildViewHolder(View itemView) {
            super(itemView);
            tvMedicalTitleTv = itemView.findViewById(R.id.medicalItemTextView);
            tvMedicalSubTitleTv = itemView.findViewById(R.id.medicalMsgTextView);
        }
    }

    class FooterViewHolder extends ChildViewHolder {
        TextView tvOverallComment, tvDateTime;

        FooterViewHolder(View itemView) {
            super(itemView);
            // Looks up the comment and the updater/date views once per inflated footer.
            tvOverallComment = itemView.findViewById(R.id.tv_overall_comments);
            tvDateTime = itemView.findViewById(R.id.tv_dateTime);
        }
    }
}
