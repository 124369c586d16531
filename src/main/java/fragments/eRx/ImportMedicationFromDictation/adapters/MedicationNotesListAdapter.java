/*
 * Shows medication notes as RecyclerView rows, each with the note text and, when both author name
 * and created date are present, an "author - date" line whose date is reformatted from yyyy-MM-dd
 * to MM/dd/yyyy. Each row view carries its note as its tag, so the single long-click listener
 * given through setLongClickListener can tell which note was pressed.
 */
package fragments.eRx.ImportMedicationFromDictation.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.eRx.ImportMedicationFromDictation.models.MedicationNotesListModel;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.AdapterUtil;
import util.utilities.DateTimeUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;

public class MedicationNotesListAdapter extends RecyclerView.Adapter<MedicationNotesListAdapter.ListViewHolder> {

    private FragmentActivity mContext;
    private ArrayList<MedicationNotesListModel.MedicationNotes> dataList;
    /**
     * Shared by every row; while null, rows are bound without a long-click handler.
     */
    private View.OnLongClickListener longClickListener;

    /**
     * The listener is attached only in onBindViewHolder, so rows already on screen get it only
     * when they are bound again.
     */
    public void setLongClickListener(View.OnLongClickListener onLongClickListener) {
        longClickListener = onLongClickListener;
    }

    /**
     * The list is stored as given, not copied, so later changes to it show only after the adapter
     * is notified.
     */
    public MedicationNotesListAdapter(FragmentActivity context, ArrayList<MedicationNotesListModel.MedicationNotes> dataList) {
        this.dataList = dataList;
        mContext = context;
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutUtil.getLayoutInflater(mContext).inflate(R.layout.medication_notes_list_item, parent, false);
        return new ListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ListViewHolder holder, int position) {
        final MedicationNotesListModel.MedicationNotes note = this.dataList.get(position);

        String note1 = TextUtils.getValidText(note.note);
        holder.tvName.setText(TextUtils.getDifferentFontText("", note1));

        // Both the author name and the created date must be valid for the line to show; otherwise
        // it is hidden.
        if (TextUtils.isValidValues(note.createdName, note.created)) {
            holder.tvDate.setVisibility(View.VISIBLE);
            String formattedDate = DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", note.created);
            holder.tvDate.setText(note.createdName + " - " + formattedDate);
        } else {
            // GONE is set explicitly because holders are recycled, and a row that showed a date
            // before would otherwise keep it visible.
            holder.tvDate.setVisibility(View.GONE);
        }

        // The shared long-click listener reads this tag to find which note the pressed row holds.
        holder.itemView.setTag(note);
        if (longClickListener != null)
            holder.itemView.setOnLongClickListener(longClickListener);
    }

    @Override
    public int getItemCount() {
        return AdapterUtil.getItemCount(this.dataList);
    }

    public class ListViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvDate;

        public ListViewHolder(View rowView) {
            super(rowView);
            tvName = rowView.findViewById(R.id.tvName);
            tvDate = rowView.findViewById(R.id.tvDate);
        }
    }
}
