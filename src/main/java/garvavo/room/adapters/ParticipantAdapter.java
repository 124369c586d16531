/*
 * Lists the participants of a visit as WaitingUser rows, each with a name, an optional photo and a
 * collapsible lower section. That section shows the check-in reason, an attached document and a
 * recorded voice note, each only when extraData holds it. When extraData has any such data, an
 * arrow appears, and tapping the arrow or the upper area expands or collapses the section and
 * flips the arrow icon. A tap on the row passes the participant to the item listener.
 */
package garvavo.room.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;

import fragments.Documents.DocumentsUtil;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import services.BaseService;

import garvavo.room.models.TeleMProvider;

import util.utilities.AdapterUtil;
import util.utilities.AppData;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.audioPlayerWrapper.AudioWife;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.recyclerViewUtil.OnItemClickListener;

public class ParticipantAdapter extends RecyclerView.Adapter<ParticipantAdapter.GarvaVoViewHolder> {

	private ArrayList<TeleMProvider.WaitingUser> dataList;
	private OnItemClickListener mOnItemClickListener;
	private FragmentActivity mContext;

	public ParticipantAdapter(FragmentActivity context, ArrayList<TeleMProvider.WaitingUser> data) {
		dataList = data;
		mContext = context;
	}

	@Override
	public GarvaVoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutUtil.getLayoutInflater(mContext).inflate(R.layout.participant_list_item, parent, false);
		return new GarvaVoViewHolder(view);
	}

	@Override
	public void onBindViewHolder(GarvaVoViewHolder itemHolder, int position) {
		final TeleMProvider.WaitingUser myItem = dataList.get(position);
		itemHolder.nameTv.setText(TextUtils.getValidText(myItem.userName));

		// The arrow is hidden at the start of each bind so a reused holder shows it only when this
		// participant has data to expand.
		ListItemUtil.goneViews(itemHolder.arrowImg);

		// With null extraData, the row gets only its name and, if set, the row click listener.
		if(myItem.extraData != null) {
			if (myItem.extraData.checkInReason != null) {
				ListItemUtil.showViews(itemHolder.reasonImg, itemHolder.reasonView);
				itemHolder.chReasonTv.setText(TextUtils.getValidText(myItem.extraData.checkInReason.contents));
			}

			if (myItem.extraData.attachDoc != null) {
				ListItemUtil.showViews(itemHolder.attachImg, itemHolder.attachView);
				itemHolder.attachNameTv.setText(TextUtils.getUnderlinedStr(myItem.extraData.attachDoc.fileName));
				// Opening the attachment passes an empty first argument, then the file name, MIME
				// type and contents of the attached document.
				itemHolder.attachNameTv.setOnClickListener(view -> DocumentsUtil.invokePreviewDocs(mContext, "",
						myItem.extraData.attachDoc.fileName, myItem.extraData.attachDoc.mimetype, myItem.extraData.attachDoc.contents));
			}

			if (myItem.extraData.recordVoice != null) {
				ListItemUtil.showViews(itemHolder.micImg, itemHolder.voiceNoteView);
				// getValidUUI chooses which field of the voice attachment is handed to the player
				// as its identifier.
				new AudioWife().playAudFUuidFCustV(mContext, itemHolder.playerView,
						getValidUUI(myItem.extraData.recordVoice), false);
			}

			if(myItem.extraData.hasAnyData()) {
				ListItemUtil.showViews(itemHolder.arrowImg);
				// Both listeners run the same toggle. For example, a GONE bottom view becomes
				// VISIBLE, and the second line then reads VISIBLE and sets the up arrow. Tapping
				// again returns the view to GONE and sets the down arrow.
				itemHolder.upperView.setOnClickListener( view -> {
					itemHolder.bottomView.setVisibility(isBottomView(itemHolder.bottomView.getVisibility()) ? View.GONE : View.VISIBLE);
					itemHolder.arrowImg.setImageResource(isBottomView(itemHolder.bottomView.getVisibility()) ? R.drawable.ic_accordian_arrow_up :
							R.drawable.ic_accordian_arrow_down);
				});
				itemHolder.arrowImg.setOnClickListener( view -> {
					itemHolder.bottomView.setVisibility(isBottomView(itemHolder.bottomView.getVisibility()) ? View.GONE : View.VISIBLE);
					itemHolder.arrowImg.setImageResource(isBottomView(itemHolder.bottomView.getVisibility()) ? R.drawable.ic_accordian_arrow_up :
							R.drawable.ic_accordian_arrow_down);
				});
			}

			if (myItem.extraData.profileImage != null) {
				// This URL pattern takes the user token first and the image contents second, the
				// reverse of the order used by the waiting list adapter.
				BaseService.downloadImageWithVolley(String.format(Urls.getAttachmentUrl(), AppData.getUserToken(),
						myItem.extraData.profileImage.contents),
						itemHolder.participantImg, R.drawable.male_contact_picture_circle);
			}
		}

		// To make Card Clickable
		if(mOnItemClickListener != null){
			// The item listener is read at bind time, so it must be set before rows bind to take
			// effect.
			itemHolder.itemView.setOnClickListener(view -> mOnItemClickListener.passItemClick(myItem));
		}
	}

	@Override
	public int getItemCount() {
		return AdapterUtil.getItemCount(dataList);
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.mOnItemClickListener = onItemClickListener;
	}

	/**
	 * Declared as an inner, non-static class, so each holder keeps a reference to its adapter.
	 */
	public class GarvaVoViewHolder extends RecyclerView.ViewHolder {

		public TextView nameTv;
		public TextView chReasonTv;
		public TextView attachNameTv;

		public RoundedImageView participantImg;
		public ImageView micImg;
		public ImageView arrowImg;
		public ImageView reasonImg;
		public ImageView attachImg;

		public LinearLayout playerView;

		public LinearLayout upperView;
		public LinearLayout bottomView;
		public LinearLayout reasonView;
		public LinearLayout attachView;
		public LinearLayout voiceNoteView;

		public GarvaVoViewHolder(View rowView) {
			super(rowView);

			nameTv = (TextView) rowView.findViewById(R.id.tv_name);
			chReasonTv = (TextView) rowView.findViewById(R.id.tv_chk_reason);
			attachNameTv = (TextView) rowView.findViewById(R.id.tv_attach_name);

			participantImg = (RoundedImageView) rowView.findViewById(R.id.img_participant);
			micImg = (ImageView) rowView.findViewById(R.id.img_mic);
			attachImg = (ImageView) rowView.findViewById(R.id.img_attachment);
			reasonImg = (ImageView) rowView.findViewById(R.id.img_reason);
			arrowImg = (ImageView) rowView.findViewById(R.id.img_arrow);

			upperView = (LinearLayout) rowView.findViewById(R.id.ll_upper_views);
			bottomView = (LinearLayout) rowView.findViewById(R.id.ll_bottom_views);

			voiceNoteView = (LinearLayout) rowView.findViewById(R.id.ll_voice_note);
			reasonView = (LinearLayout) rowView.findViewById(R.id.ll_chk_reason);
			attachView = (LinearLayout) rowView.findViewById(R.id.ll_attachment);
			playerView = (LinearLayout) rowView.findViewById(R.id.ll_player);
		}
	}

	/**
	 * Uses contents when mimetype is valid text containing a slash, as in "audio/mp4"; otherwise
	 * it returns mimetype itself. The caller only invokes it with a non-null recordVoice.
	 */
	private String getValidUUI(TeleMProvider.AttachmentData params) {
		if (TextUtils.isTextValid(params.mimetype) && params.mimetype.contains("/")) {
			return params.contents;
		} else {
			return params.mimetype;
		}
	}

	/**
	 * True only for VISIBLE; INVISIBLE and GONE both count as collapsed.
	 */
	private boolean isBottomView(int visibility) {
		return visibility == View.VISIBLE;
	}
}
