/*
 * Shows problem notes one per row: the note text, and a "creator name - MM/dd/yyyy" line when both
 * creator name and creation date are valid. Each row's tag holds its note object, so the single
 * long-click listener shared by all rows can tell which note was pressed.
 */
package fragments.CCM.problems.ImportProblemsViaDictation.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.CCM.problems.ImportProblemsViaDictation.models.ProblemsNotesListModel;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.AdapterUtil;
import util.utilities.DateTimeUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;

public class ProblemsNotesListAdapter extends RecyclerView.Adapter<ProblemsNotesListAdapter.ListViewHolder> {

    /**
     * Attached while binding and only when non-null, so rows bound before it is set get it only
     * after they are bound again.
     */
    private View.OnLongClickListener longClickListener;
    private ArrayList<ProblemsNotesListModel.ProblemsNotes> dataList;
    private FragmentActivity mContext;

    public void setLongClickListener(View.OnLongClickListener listener) {
        longClickListener = listener;
    }

    public ProblemsNotesListAdapter(FragmentActivity context, ArrayList<ProblemsNotesListModel.ProblemsNotes> list) {
        dataList = list;
        mContext = context;
    }

    @NonNull
    @Override
    public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rowView = LayoutUtil.getLayoutInflater(mContext).inflate(R.layout.problem_notes_list_item, parent, false);
        return new ListViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ListViewHolder holder, final int position) {
        // The list reference is stored as given by the constructor, and rows read from it by
        // position.
        ProblemsNotesListModel.ProblemsNotes problemsData = dataList.get(position);

        holder.tvName.setText(TextUtils.getDifferentFontText("", TextUtils.getValidText(problemsData.note)));

        // Both the creator name and the created value must be valid; otherwise the date line is
        // hidden, so a recycled row never shows another note's date.
        if (TextUtils.isValidValues(problemsData.createdName, problemsData.created)) {
            holder.tvDate.setVisibility(View.VISIBLE);
            // Reformats a yyyy-MM-dd value to MM/dd/yyyy for display.
            String date = DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", problemsData.created);
            holder.tvDate.setText(problemsData.createdName + " - " + date);
        } else {
            holder.tvDate.setVisibility(View.GONE);
        }

        // Lets the shared long-click listener get this row's note back through view.getTag().
        holder.itemView.setTag(problemsData);

        if (longClickListener != null) {
            holder.itemView.setOnLongClickListener(longClickListener);
        }
    }

    @Override
    public int getItemCount() {
        return AdapterUtil.getItemCount(dataList);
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
