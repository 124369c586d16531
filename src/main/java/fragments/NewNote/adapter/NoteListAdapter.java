/*
 * Shows summary notes in a RecyclerView, one row per entry of the list passed in. The adapter
 * keeps that list by reference, so changes to it appear after the owner notifies the adapter. Each
 * row shows the note text with its first letter capitalized, a line with the creator and
 * reformatted creation time, and a background chosen from the note's read flag. Clicks and long
 * clicks hand the bound note to listeners that the owner sets after construction.
 */
package fragments.NewNote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fragments.NewNote.summaryNote.models.NoteListModel;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.DateTimeUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.OnCustomClickListener;

public class NoteListAdapter extends RecyclerView.Adapter<NoteListAdapter.RowViewHolder> {

    private final ArrayList<NoteListModel.SummaryNote> dataList;
    private OnCustomClickListener mItemClickListener, mItemLongClickListener;
    private final Context mContext;

    public NoteListAdapter(Context context, ArrayList<NoteListModel.SummaryNote> arrList) {
        this.dataList = arrList;
        this.mContext = context;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutUtil.getLayoutInflater(mContext);
        View rowView = inflater.inflate(R.layout.summary_note_list_item, parent, false);
        return new RowViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(final RowViewHolder itemHolder, int position) {
        final NoteListModel.SummaryNote noteInfo = dataList.get(position);

        itemHolder.tvNote.setText(TextUtils.makeFirstLetterCapital(noteInfo.note));

        // The stored created value is parsed with the first pattern and rewritten with the second,
        // which drops the seconds and puts the month first.
        String formatterInDate = "yyyy-MM-dd HH:mm:ss";
        String formatterOutDate = "MM/dd/yyyy HH:mm";
        String strCreatedDate = DateTimeUtil.getFormattedDate(formatterInDate, formatterOutDate, noteInfo.created);

        String createdBy = TextUtils.getFormatText(noteInfo.createdName);
        String createdInfo;
        // When the formatted creator name is empty, the line shows only the date, with no leading
        // separator.
        if (!createdBy.isEmpty()) {
            createdInfo = createdBy + " - " + strCreatedDate;
        } else {
            createdInfo = strCreatedDate;
        }

        itemHolder.tvCreatedBy.setText(createdInfo);

        // Uses row_highlight when getStrNotTrue reports the read flag as not true, and white
        // otherwise. Rows are recycled, so setting the color in both cases on every bind keeps a
        // highlight from carrying over to another note.
        itemHolder.llNote.setBackgroundColor(mContext.getColor(TextUtils.getStrNotTrue(noteInfo.read) ? R.color.row_highlight : com.zaltero.sdk.R.color.white));

        // The listener field is read at click time, so a listener set after binding still receives
        // clicks.
        itemHolder.itemView.setOnClickListener(v -> {
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(noteInfo);
            }
        });

        itemHolder.itemView.setOnLongClickListener(v -> {
            if (mItemLongClickListener != null) {
                mItemLongClickListener.onItemClick(noteInfo);
                return true;
            }
            // Returning false leaves the long press unconsumed when no listener is set.
            return false;
        });
    }

    public void setOnItemClickListener(OnCustomClickListener listItemClickListener) {
        mItemClickListener = listItemClickListener;
    }

    public void setOnItemLongClickListener(OnCustomClickListener listItemLongClickListener) {
        mItemLongClickListener = listItemLongClickListener;
    }

    static class RowViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout llNote;
        TextView tvNote, tvCreatedBy;

        RowViewHolder(View rowView) {
            super(rowView);
            this.tvNote = ListItemUtil.getTV(rowView, R.id.tvNote);
            this.tvCreatedBy = ListItemUtil.getTV(rowView, R.id.tvCreatedBy);

            this.llNote = ListItemUtil.getRelativeLayout(rowView, R.id.llNote);
        }
    }
}
