/*
 * Shows visit notes in a RecyclerView. The adapter only inflates rows and prepares holders, and
 * TeleMUtil.populateVNate fills each holder from its note, called here with true as its last
 * argument.
 */
package garvavo.room.adapters;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import garvavo.room.models.VisitNote;
import garvavo.room.utils.TeleMUtil;

import util.utilities.AdapterUtil;
import util.utilities.LayoutUtil;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.recyclerViewUtil.OnItemClickListener;

public class VisitNoteAdapter extends RecyclerView.Adapter<VisitNoteAdapter.VisitNoteViewHolder> {

	private ArrayList<VisitNote> dataList;
	private OnItemClickListener mOnItemClickListener;
	private FragmentActivity mContext;

	public VisitNoteAdapter(FragmentActivity context, ArrayList<VisitNote> data) {
		dataList = data;
		mContext = context;
	}

	@Override
	public VisitNoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutUtil.getLayoutInflater(mContext).inflate(R.layout.visit_note_list_item, parent, false);
		return new VisitNoteViewHolder(view);
	}

	@Override
	public void onBindViewHolder(VisitNoteViewHolder itemHolder, int position) {
		final VisitNote puser = dataList.get(position);

		// A null entry in the list is skipped, and nothing is written to that row.
		if (puser != null) {
			TeleMUtil.getInstance().populateVNate(mContext, itemHolder, puser, true);
		}
	}

	@Override
	public int getItemCount() {
		return AdapterUtil.getItemCount(dataList);
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.mOnItemClickListener = onItemClickListener;
	}

	public static class VisitNoteViewHolder extends RecyclerView.ViewHolder {

		public TextView noteTextTv;
		public TextView dateTv;
		public TextView userNameTv;

		public VisitNoteViewHolder(View rowView) {
			super(rowView);

			noteTextTv = (TextView) rowView.findViewById(R.id.tv_visit_note);
			// The same ll_details container is queried twice, with true for the date label and
			// false for the user name label.
			dateTv = ListItemUtil.get2LabelTV(rowView, R.id.ll_details, true);
			userNameTv = ListItemUtil.get2LabelTV(rowView, R.id.ll_details, false);
			// The user name is drawn in bold.
			userNameTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		}
	}

	/**
	 * True only for VISIBLE; INVISIBLE and GONE both return false.
	 */
	private boolean isBottomView(int visibility) {
		return visibility == View.VISIBLE;
	}
}
