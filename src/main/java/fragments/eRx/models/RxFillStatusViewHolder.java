/*
 * Caches the six text views of one fill-status row, looking them up once in the constructor so a
 * RecyclerView adapter can rebind recycled rows without searching the view tree again.
 */
package fragments.eRx.models;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.evsarix.carecinch.R;

/*****************************************************************************
 * <h1>View holder class for fill status list.</h1>
 * <p>
 * Contains wrapper class for fill status list.
 * </p>
 */

public class RxFillStatusViewHolder extends RecyclerView.ViewHolder {

	public TextView dateTv, patNameTv, medNameTv, statusTv, sourceTv, notesTv;

	public RxFillStatusViewHolder(View itemView) {

		super(itemView);

		// findViewById returns null when the row layout lacks the id, so the inflated layout must
		// contain all six ids.
		dateTv = (TextView) itemView.findViewById(R.id.tv_date);

		patNameTv = (TextView) itemView.findViewById(R.id.tv_pat_name);

		medNameTv = (TextView) itemView.findViewById(R.id.tv_med);

		statusTv = (TextView) itemView.findViewById(R.id.tv_status);

		sourceTv = (TextView) itemView.findViewById(R.id.tv_source);

		notesTv = (TextView) itemView.findViewById(R.id.tv_notes);
	}

}
