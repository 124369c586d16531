/*
 * Shows waiting visits in a RecyclerView, one row per TeleMProvider, using the first guest of each
 * provider for the name, photo and check-in time. Binding takes the message state from both the
 * provider's isNewMsg flag and the shared RoomDataModel instance, and uses it to pick the message
 * icon and badge. updateChatIcon sets that flag for a visitKey and rebinds every row. A click on a
 * row clears the flag and passes the provider to the listener given through
 * setOnItemClickListener.
 */
package garvavo.room.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import services.BaseService;

import garvavo.room.RoomDataModel;
import garvavo.room.models.TeleMProvider;

import util.utilities.AdapterUtil;
import util.utilities.AppData;
import util.utilities.DateTimeUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.recyclerViewUtil.OnItemClickListener;

public class GarvaVoUserAdapter extends RecyclerView.Adapter<GarvaVoUserAdapter.GarvaVoViewHolder> {

	private ArrayList<TeleMProvider> dataList;
	private OnItemClickListener mOnItemClickListener;
	private FragmentActivity mContext;

	public GarvaVoUserAdapter(FragmentActivity context, ArrayList<TeleMProvider> data) {
		dataList = data;
		mContext = context;
	}

	@Override
	public GarvaVoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutUtil.getLayoutInflater(mContext).inflate(R.layout.waiting_list_item, parent, false);
		return new GarvaVoViewHolder(view);
	}

	@Override
	public void onBindViewHolder(GarvaVoViewHolder itemHolder, int position) {
		final TeleMProvider provider = dataList.get(position);
		// Each provider needs at least one entry in guestList, because get(0) throws on an empty
		// list.
		TeleMProvider.WaitingUser user = provider.guestList.get(0);
		itemHolder.tvName.setText(provider.getVisitorNames(user));
	    // The badge shows when this row has a new message flagged or when RoomDataModel already
	    // reports the visit key.
	    boolean isQMsg = provider.isNewMsg || RoomDataModel.getInstance().isExistVId(provider.visitKey);
	    itemHolder.listMsgImg.setImageResource(isQMsg ? R.drawable.ic_message_active :
			    R.drawable.ic_message_normal);

	    itemHolder.badgeImgV.setVisibility(isQMsg ? View.VISIBLE : View.GONE);

		// To get Image from its URL
		if(provider.guestList.get(0).extraData != null && provider.guestList.get(0).extraData.profileImage != null) {
			// The URL pattern takes the image contents first and the user token second; when
			// extraData or profileImage is null, no download starts.
			BaseService.downloadImageWithVolley(String.format(Urls.getAWVImageUrl(),
					provider.guestList.get(0).extraData.profileImage.contents,
					AppData.getUserToken()),
					itemHolder.providerImg, R.drawable.male_contact_picture_circle);
		}

		// To make Card Clickable
		if(mOnItemClickListener != null){
			// The row, the right arrow and the message icon all share this listener. It clears
			// isNewMsg before the callback, so the next bind shows the normal icon unless
			// RoomDataModel still reports the visit.
			View.OnClickListener listener = view -> {
				provider.isNewMsg = false;
				mOnItemClickListener.passItemClick(provider);
			};

			itemHolder.itemView.setOnClickListener(listener);
			itemHolder.listRightImg.setOnClickListener(listener);
			itemHolder.listMsgImg.setOnClickListener(listener);
		}

		// The first guest's check-in time is formatted with the pattern expected by
		// getRelativeTime below.
		String dateStr = getRelativeTime(provider.guestList.get(0).checkInTime);
		itemHolder.tvTime.setText(dateStr);
	}

	/**
	 * Parses the timestamp as yyyy-MM-dd HH:mm:ss and shortens the unit words, so a result such as
	 * "5 minutes ago" becomes "5 mins ago" and "1 second ago" becomes "1 sec ago".
	 */
	public String getRelativeTime(String timeStamp) {
		String resultStr = DateTimeUtil.getRelativeTime(timeStamp, "yyyy-MM-dd HH:mm:ss");
		resultStr = resultStr.replace("seconds", "secs");
		resultStr = resultStr.replace("second", "sec");
		resultStr = resultStr.replace("minutes", "mins");
		return resultStr.replace("minute", "min");
	}

	@Override
	public int getItemCount() {
		return AdapterUtil.getItemCount(dataList);
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.mOnItemClickListener = onItemClickListener;
	}

	/**
	 * Only the first entry whose visitKey matches is flagged. notifyDataSetChanged rebinds all
	 * rows even when nothing matched.
	 */
	public void updateChatIcon(String visitKey) {
		for (int i = 0; i < dataList.size(); i++) {
			if (TextUtils.areTwoStringEqual(visitKey, dataList.get(i).visitKey)) {
				dataList.get(i).isNewMsg = true;
				break;
			}
		}

		notifyDataSetChanged();
	}

	/**
	 * Caches the waiting_list_item views so onBindViewHolder does not look them up on each bind.
	 */
	public static class GarvaVoViewHolder extends RecyclerView.ViewHolder {

		public TextView tvName;
		public TextView tvTime;

		public RoundedImageView providerImg;
		public ImageView listRightImg;
		public ImageView listMsgImg;
		public ImageView badgeImgV;

		public GarvaVoViewHolder(View rowView) {
			super(rowView);
			tvName = (TextView) rowView.findViewById(R.id.tvName);
			providerImg = (RoundedImageView) rowView.findViewById(R.id.imgProvider);
			tvTime = (TextView) rowView.findViewById(R.id.tvCheckInTime);
			listRightImg = (ImageView) rowView.findViewById(R.id.list_right_img);
			listMsgImg = (ImageView) rowView.findViewById(R.id.list_msg_img);
			badgeImgV = (ImageView) rowView.findViewById(R.id.navBadgeImgView);
		}
	}
}
