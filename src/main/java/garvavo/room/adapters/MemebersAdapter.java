/*
 * Lists room members as Provider rows, each showing a name taken from toString, a speciality and a
 * photo loaded by provider id. A menu icon appears only when the current user owns the room and
 * the row is neither the current user nor an owner. A tap on the row goes to the item listener,
 * and a tap on the menu icon goes to the option listener.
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

import listener.OnPassDataListener;

import org.evsarix.carecinch.R;

import services.BaseService;

import garvavo.room.RoomDataModel;
import garvavo.room.models.Provider;

import util.utilities.AdapterUtil;
import util.utilities.AppData;
import util.utilities.LayoutUtil;
import util.utilities.ProviderUtil;
import util.utilities.recyclerViewUtil.OnItemClickListener;

public class MemebersAdapter extends RecyclerView.Adapter<MemebersAdapter.TeamMemViewHolder> {

	private ArrayList<Provider> dataList;
	private OnItemClickListener mOnItemClickListener;
	private OnPassDataListener mOptionListener;
	private FragmentActivity mContext;

	public MemebersAdapter(FragmentActivity context, ArrayList<Provider> data) {
		dataList = data;
		mContext = context;
	}

	@Override
	public TeamMemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutUtil.getLayoutInflater(mContext).inflate(R.layout.member_list_item, parent, false);
		return new TeamMemViewHolder(view);
	}

	@Override
	public void onBindViewHolder(TeamMemViewHolder itemHolder, int position) {
		final Provider provider = dataList.get(position);
		itemHolder.nameTv.setText(provider.toString());
		itemHolder.specialityTv.setText(provider.specialityTitle);

		// For example, a room owner viewing another non-owner member sees the icon; viewing their
		// own row or another owner's row hides it.
		boolean isShowMsgImage = RoomDataModel.getInstance().isUserOwner() && !AppData.getUserId().equals(provider.id)
				&&!provider.isUserOwner();
		itemHolder.menuImg.setVisibility(isShowMsgImage ? View.VISIBLE : View.GONE);

		BaseService.downloadImageWithVolley(ProviderUtil.getProviderImgUrl(provider.id),
				itemHolder.providerImg, R.drawable.male_contact_picture_circle);

		// The item listener is read at bind time, so rows bound before setOnItemClickListener have
		// no row click until they are bound again.
		if(mOnItemClickListener != null){
			itemHolder.itemView.setOnClickListener( view -> mOnItemClickListener.passItemClick(provider));
		}

		// This listener is checked at click time instead, so an option listener set after binding
		// still receives the tap.
		itemHolder.menuImg.setOnClickListener(view -> {
			if(mOptionListener != null){
				mOptionListener.setSelectedData(provider);
			}
		});
	}

	@Override
	public int getItemCount() {
		return AdapterUtil.getItemCount(dataList);
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.mOnItemClickListener = onItemClickListener;
	}

	public void setOnOptionListener(OnPassDataListener listener) {
		this.mOptionListener = listener;
	}

	public static class TeamMemViewHolder extends RecyclerView.ViewHolder {

		public TextView nameTv;
		public TextView specialityTv;

		public RoundedImageView providerImg;
		public ImageView menuImg;

		public TeamMemViewHolder(View rowView) {
			super(rowView);
			nameTv = (TextView) rowView.findViewById(R.id.tvName);
			providerImg = (RoundedImageView) rowView.findViewById(R.id.imgProvider);
			specialityTv = (TextView) rowView.findViewById(R.id.tv_speciality);
			// The menu icon reuses the list_msg_img id in member_list_item.
			menuImg = (ImageView) rowView.findViewById(R.id.list_msg_img);

		}
	}
}
