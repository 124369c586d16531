/*
 * Caches the widgets of one medication row for a RecyclerView adapter. The constructor looks each
 * view up once in the inflated row, and binding code then writes into the public fields.
 * findViewById leaves a field null when its view is not in the layout, so binding code must match
 * the layout used.
 */
package fragments.eRx.models;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.evsarix.carecinch.R;

import util.utilities.listAdapterUtil.ListItemUtil;

/*****************************************************************************
 * <h1>View holder class for medication list.</h1>
 * <p>
 * Contains wrapper class for medications list.
 * </p>
 */
public class RxMedViewHolder extends RecyclerView.ViewHolder {

	public CheckBox checkBox;
	public LinearLayout medRecivView, sigView, writtenDView, prescriberNameView, prescriberAddrView,alertView;
	public TextView medNameTv, medRecivNameTv, sigTv, writtenDateTv, prescriberNameTv, prescriberAddrTv,
			quantityTv, substitutionTv, supplyTv, directionTv,
			pharmNotesTv, linkTextTv,
			refillTv, alertsTv;
	public ImageView imgAlert;

	public RxMedViewHolder(View itemView) {

		super(itemView);

		checkBox = (CheckBox) itemView.findViewById(R.id.chk_med);
		
		medNameTv = (TextView) itemView.findViewById(R.id.tv_med);

		medRecivNameTv = (TextView) itemView.findViewById(R.id.tv_med_reciv_name);
		
		sigTv = (TextView) itemView.findViewById(R.id.tv_sig);
		
		writtenDateTv = (TextView) itemView.findViewById(R.id.tv_written_date);
		
		prescriberNameTv = (TextView) itemView.findViewById(R.id.tv_prescriber);
		
		prescriberAddrTv = (TextView) itemView.findViewById(R.id.tv_prescriber_address);
		
		quantityTv = (TextView) itemView.findViewById(R.id.tv_quantity);
		
		substitutionTv = (TextView) itemView.findViewById(R.id.tv_substitution);

		supplyTv = (TextView) itemView.findViewById(R.id.tv_supply);

		directionTv = (TextView) itemView.findViewById(R.id.tv_direction);

		alertsTv = (TextView) itemView.findViewById(R.id.tv_alerts);

		// The alert image goes through ListItemUtil.getImgV rather than a direct lookup. The other
		// views use findViewById with a cast, which throws ClassCastException if an id points at a
		// different widget type.
		imgAlert = ListItemUtil.getImgV(itemView,  R.id.img_alerts);

		pharmNotesTv = (TextView) itemView.findViewById(R.id.tv_pharmacy_note);

		refillTv = (TextView) itemView.findViewById(R.id.tv_refill);

		// This id, linkedTextView, does not follow the tv_ pattern of the ids above, so search for
		// it exactly when editing the layout.
		linkTextTv = (TextView) itemView.findViewById(R.id.linkedTextView);

	}

}
