/*
 * Caches the views of one message row, looked up once per inflated row so that binding does not
 * search the view tree again. The constructor also fixes the avatar text size and assigns the
 * attachment, linked and flag icons, leaving the adapter to toggle only their visibility and
 * content.
 */
package fragments.DirectMessaging.Adapters;

import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.evsarix.carecinch.R;

public class DMessageViewHolder extends RecyclerView.ViewHolder {
	TextView nameTv, preTitleTv, profileTv, subjectTv, messageTv, folderTv, dateTv;
	ImageView imgAttachment, imgLinked, imgFlag;

	DMessageViewHolder(@NonNull View rowView) {
		super(rowView);
		nameTv = rowView.findViewById(R.id.tv_title);
		preTitleTv = rowView.findViewById(R.id.tv_pre_title);
		profileTv = rowView.findViewById(R.id.tv_profile);
		// The avatar text size is set once here, so every later bind uses 25sp.
		profileTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
		subjectTv = rowView.findViewById(R.id.tv_sub_title);
		messageTv = rowView.findViewById(R.id.tv_below_sub_title);

		imgAttachment = rowView.findViewById(R.id.img_left);
		imgAttachment.setImageResource(R.drawable.ic_attach);
		imgLinked = rowView.findViewById(R.id.img_middle);
		imgLinked.setImageResource(R.drawable.ic_link_patient_hover);
		imgFlag = rowView.findViewById(R.id.img_right);
		imgFlag.setImageResource(R.drawable.red_flag);

		folderTv = rowView.findViewById(R.id.tv_folder_top);
		dateTv = rowView.findViewById(R.id.tv_date);
	}
}
