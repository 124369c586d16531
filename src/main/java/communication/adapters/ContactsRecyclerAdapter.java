/*
 * Shows a list of IMUser contacts, one row each, with name, specialty, presence icon and profile
 * image. When a preselected member list that ListUtil accepts is supplied, each row also gets a
 * checkbox for picking more members. Preselected users appear ticked, disabled and faded. Other
 * users toggle in and out of mCheckedMembers, a list of JIDs kept across binds so that recycled
 * rows redraw their state, and each toggle is reported through OnMemberSelectListener. Long
 * presses go to an optional IRvLongClickListener; both listener fields are read when the event
 * fires, so setting them after binding still takes effect.
 */
package communication.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import communication.ComManager;
import communication.interfaces.OnMemberSelectListener;
import communication.models.IMUser;
import communication.util.ChatUtils;
import communication.util.IMUtil;

import java.util.ArrayList;
import java.util.List;

import listener.IRvLongClickListener;

import org.evsarix.carecinch.R;

import services.BaseService;

import util.utilities.AdapterUtil;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;

public class ContactsRecyclerAdapter extends RecyclerView.Adapter<ContactsRecyclerAdapter.InviteContactViewHolder> {

    /**
     * JIDs the user has ticked in this adapter; onBindViewHolder reads it to restore each row's
     * checkbox, since row views are reused for other positions.
     */
    private ArrayList<String> mCheckedMembers = new ArrayList<>();
    /**
     * Existing members, stored by reference from the constructor. If ListUtil rejects this list,
     * no checkbox is shown at all, so it also decides whether the list is in selection mode.
     */
    private List<IMUser> mSelectedMembersList;
    private OnMemberSelectListener mOnMemberSelectListener;
    private FragmentActivity mContext;
    private List<IMUser> dataList;
    private IRvLongClickListener<IMUser> rvLongClickListener;

    public ContactsRecyclerAdapter(FragmentActivity context, List<IMUser> dataList, List<IMUser> selectedMembersList) {
        this.dataList = dataList;
        this.mSelectedMembersList = selectedMembersList;
        this.mContext = context;
    }


    public void setRvLongClickListener(IRvLongClickListener<IMUser> rvLongClickListener) {
        this.rvLongClickListener = rvLongClickListener;
    }

    public void setOnMemberSelectListener(OnMemberSelectListener mOnMemberSelectListener) {
        this.mOnMemberSelectListener = mOnMemberSelectListener;
    }

    @NonNull
    @Override
    public InviteContactViewHolder onCreateViewHolder(@NonNull ViewGroup p, int vt) {
        return new InviteContactViewHolder(ListItemUtil.getInflatedLayout(mContext, R.layout.qb_contacts_item_layout, p));
    }

    @Override
    public void onBindViewHolder(@NonNull final InviteContactViewHolder holder, int position) {
        final IMUser user = dataList.get(position);
        holder.contactNameTV.setText(TextUtils.makeFirstLetterCapital(IMUtil.getUserDisplayName(user)));
        // Status and time views are hidden first and re-shown only when there is data, because a
        // recycled holder keeps the visibility the previous user left.
        holder.contactStatusTV.setVisibility(View.GONE);
        if (TextUtils.isValidValues(user.getSpeciality())) {
            holder.contactStatusTV.setText(user.getSpeciality() + "");
            holder.contactStatusTV.setVisibility(View.VISIBLE);
        }
        holder.contactTimeTv.setVisibility(View.GONE);

        // Returns true to consume the press only when a listener is set; with none, false lets the
        // view fall back to its default handling.
        holder.itemView.setOnLongClickListener(v -> {
            if (rvLongClickListener != null){
                rvLongClickListener.OnLongClickListener(user);
                return true;
            }
            return false;
        });

        // The signed-in user's own row shows the ComManager status text in its status colour and
        // an online or offline icon; any other row gets its icon from ChatUtils by JID.
        if (user.getJid().equals(IMUtil.getUserJid())) {
            String myStatus = ComManager.getInstance(mContext).getChatUserStatus();
            holder.contactTimeTv.setText(myStatus);
            holder.contactTimeTv.setTextColor(ChatUtils.getStatusColor(mContext, myStatus));
            holder.statusImg.setImageResource(ChatUtils.getStatusImage(ComManager.getInstance(mContext).isCurrentUserOnline()));
        } else {
            holder.statusImg.setImageResource(ChatUtils.getUserChatStatusImg(mContext, user.getJid()));
        }

        BaseService.downloadImageForProvider(ProviderUtil.getProviderImgUrlForJid(user.getJid()), holder.profile, user.getFullName(), user.getUserColor());
        // Drop the previous row's listener and hide the box before deciding, otherwise a reused
        // holder could show a box or report clicks for a different user.
        holder.selectedCheckBox.setOnClickListener(null);
        holder.selectedCheckBox.setVisibility(View.GONE);

        if (ListUtil.isValidList(mSelectedMembersList)) {
            holder.selectedCheckBox.setVisibility(View.VISIBLE);
            if (mSelectedMembersList.contains(user)) {
                holder.selectedCheckBox.setChecked(true);
                // Existing members stay ticked but cannot be unticked, and alpha 0.4 marks them as
                // inactive.
                holder.selectedCheckBox.setEnabled(false);
                holder.selectedCheckBox.setAlpha(0.4F);

                // disable selection of group participant
            } else {
                holder.selectedCheckBox.setAlpha(1F);

                if (mCheckedMembers.contains(user.getJid())) {
                    holder.selectedCheckBox.setChecked(true);
                } else {
                    holder.selectedCheckBox.setChecked(false);
                }
                holder.selectedCheckBox.setEnabled(true);
                // By the time the click fires the box has already toggled, so isChecked gives the
                // new state: ticked adds the JID and calls onMemberSelect, unticked removes it and
                // calls onRemoveMember.
                holder.selectedCheckBox.setOnClickListener(v -> {
                    if (holder.selectedCheckBox.isChecked()) {
                        addUserToList(user.getJid());
                        if (mOnMemberSelectListener != null) {
                            mOnMemberSelectListener.onMemberSelect(user);
                        }
                    } else {
                        removeUser(user.getJid());
                        if (mOnMemberSelectListener != null) {
                            mOnMemberSelectListener.onRemoveMember(user);
                        }
                    }
                });
            }
        }
    }

    /**
     * Appends the JID with no duplicate check.
     */
    private void addUserToList(String id) {
        if (mCheckedMembers != null) {
            mCheckedMembers.add(id);
        }
    }

    /**
     * List.remove(Object) drops only the first matching JID, and nothing happens when ListUtil
     * rejects the list.
     */
    private void removeUser(String id) {
        if (ListUtil.isValidList(mCheckedMembers)) {
            mCheckedMembers.remove(id);
        }
    }

    @Override
    public int getItemCount() {
        return AdapterUtil.getItemCount(dataList);
    }

    /**
     * Looks up the row's views once from qb_contacts_item_layout so each bind reuses them instead
     * of searching the view tree again.
     */
    class InviteContactViewHolder extends RecyclerView.ViewHolder {
        private TextView contactNameTV, contactStatusTV, contactTimeTv;
        private CheckBox selectedCheckBox;
        public ImageView profile, statusImg;

        InviteContactViewHolder(View itemView) {
            super(itemView);
            contactNameTV = ListItemUtil.getTV(itemView, R.id.textViewContactName);
            contactStatusTV = ListItemUtil.getTV(itemView, R.id.textViewContactStatus);
            contactTimeTv = ListItemUtil.getTV(itemView, R.id.textViewContactTime);
            selectedCheckBox = ListItemUtil.getCheckBox(itemView, R.id.checkBoxMembers);
            profile = ListItemUtil.getImgV(itemView, R.id.imageViewContact);
            statusImg = ListItemUtil.getImgV(itemView, R.id.img_user_status);
        }
    }
}
