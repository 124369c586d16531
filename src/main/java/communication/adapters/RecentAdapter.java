/*
 * Lists recent chat dialogs, one row per ChatDialog, with name, last message, last update time,
 * unread count and snooze time. Group dialogs show a group image and member count; one-to-one
 * dialogs show an avatar and presence icon. An in-call marker appears when the dialog is active in
 * a call. Taps and long presses go to optional listeners together with that row's dialog.
 * notifyDataSetChanged(List) swaps in a new list reference, while setData() diffs old against new,
 * dispatches the changes, copies the new items into the current list and then refreshes every row.
 */
package communication.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import communication.ComManager;
import communication.models.CallInProgressModel;
import communication.models.ChatDialog;
import communication.util.ChatUtils;
import communication.util.IMUtil;

import java.util.List;

import listener.IRvClickListener;
import listener.IRvLongClickListener;

import org.evsarix.carecinch.R;

import services.BaseService;

import util.utilities.AdapterUtil;
import util.utilities.DateTimeUtil;
import util.utilities.NetworkUtil;
import util.utilities.ProviderUtil;
import util.utilities.StringUtils;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;

public class RecentAdapter extends RecyclerView.Adapter<RecentAdapter.ContactsViewHolder> {

    private final Context mContext;
    /**
     * Not final, because notifyDataSetChanged(List) replaces it; setData() clears and refills it
     * in place, so it must be a modifiable list when setData is used.
     */
    private List<ChatDialog> mData;
    private IRvLongClickListener<ChatDialog> mLongClickListener;
    private IRvClickListener<ChatDialog> mItemClickListener;

    public RecentAdapter(Context mContext, List<ChatDialog> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }

    @NonNull
    @Override
    public ContactsViewHolder onCreateViewHolder(@NonNull ViewGroup p, int vt) {
        return new ContactsViewHolder(ListItemUtil.getInflatedLayout(mContext, R.layout.qb_recent_item_layout, p));
    }

    @Override
    public void onBindViewHolder(@NonNull ContactsViewHolder holder, int position) {

        // Skips binding when ListUtil rejects the list or the position is beyond the count,
        // leaving the holder as it was.
        if (!ListUtil.isValidList(mData) || position >= getItemCount()) return;

        final ChatDialog dialog = mData.get(position);
        holder.name.setText(TextUtils.makeFirstLetterCapital(TextUtils.getFormatText(dialog.getName())));
        holder.statusMsg.setVisibility(View.GONE);
        if (TextUtils.isValidValues(dialog.getLastMessage())) {
            // The mention-formatted text is flattened with toString(), so only its characters
            // reach the view, not its spans.
            CharSequence lastMessage = ChatUtils.makeSpannableStringForMentions(mContext, dialog.getLastMessage());
            holder.statusMsg.setText(lastMessage.toString());
            holder.statusMsg.setVisibility(View.VISIBLE);
        }
        holder.time.setText(StringUtils.getEmpty(IMUtil.getDialogLastUpdate(dialog)));
        holder.unreadTv.setVisibility(View.GONE);

        if (dialog.getUnreadMessageCount() > 0) {
            holder.unreadTv.setVisibility(View.VISIBLE);
            holder.unreadTv.setText(dialog.getUnreadMessageCount() + "");
        }

        if (dialog.isGroupChat()) {
            holder.statusImg.setVisibility(View.GONE);
            holder.profile.setVisibility(View.VISIBLE);
            IMUtil.setGroupImage(dialog, holder.profile);
            // The label adds one to the participant list size, so three participants show "4
            // members".
            holder.members.setText((dialog.getParticipants().size() + 1) + " members");
            holder.members.setVisibility(View.VISIBLE);
        } else {
            // For one-to-one rows, clear any background left on a reused profile view, then load
            // the avatar using the dialog id as the JID.
            holder.profile.setBackground(null);
            holder.statusImg.setVisibility(View.VISIBLE);
            holder.statusImg.setImageResource(ChatUtils.getUserChatStatusImg(mContext, dialog.getId()));
            holder.profile.setVisibility(View.VISIBLE);
            holder.members.setVisibility(View.GONE);
            BaseService.downloadImageForProvider(ProviderUtil.getProviderImgUrlForJid(dialog.getId()),
                    holder.profile, dialog.getName(), dialog.getDialogColor());
        }
        // The call marker needs all three: a network connection, a chat login, and the dialog
        // being active in a call.
        holder.callStaus.setVisibility(View.GONE);
        if (NetworkUtil.isInternetConnected(mContext) && ComManager.getInstance(mContext).isChatLoggedIn()
                && CallInProgressModel.getInstance().isDialogActiveInCall(dialog.getId())) {
            holder.callStaus.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isValidValues(dialog.snoozeTime)) {
            holder.tvSnoozeTime.setVisibility(View.VISIBLE);
            // Parses the snooze value with the first pattern and reformats it with the second, so
            // a value ending in 14:05 becomes "2:05 PM" before updateAmPm and the "Until" prefix
            // are applied.
            String time = DateTimeUtil.getFormattedDate(
                    "yyyy-MM-dd HH:mm",
                    "h:mm a",
                    dialog.snoozeTime
            );
            time = DateTimeUtil.updateAmPm(time);
            holder.tvSnoozeTime.setText(String.format("Until %s", time));
        } else {
            holder.tvSnoozeTime.setVisibility(View.GONE);
        }

        // The listener field is read when the tap happens, so a listener set after binding still
        // receives it.
        holder.itemView.setOnClickListener(v -> {
            if (mItemClickListener != null) {
                mItemClickListener.OnClickListener(dialog);
            }
        });

        // Consumes the long press only when a listener is set; otherwise false lets default
        // handling continue.
        holder.itemView.setOnLongClickListener(v -> {
            if (mLongClickListener != null) {
                mLongClickListener.OnLongClickListener(dialog);
                return true;
            }
            return false;
        });
    }

    @Override
    public int getItemCount() {
        return AdapterUtil.getItemCount(mData);
    }

    /**
     * Keeps the given list itself, not a copy, and refreshes all rows.
     */
    public void notifyDataSetChanged(List<ChatDialog> mRecentDialogs) {
        mData = mRecentDialogs;
        super.notifyDataSetChanged();
    }

    public void setData(List<ChatDialog> newData) {
        // The diff is computed against the current contents before they are replaced, so the
        // callback sees the old and new lists side by side.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ChatDialogDiffCallback(mData, newData));
        diffResult.dispatchUpdatesTo(this);
        mData.clear();
        mData.addAll(newData);
        this.notifyDataSetChanged();
    }

    public void setOnLongClickListener(IRvLongClickListener<ChatDialog> listener) {
        mLongClickListener = listener;
    }

    public void setOnItemClickListener(IRvClickListener<ChatDialog> listener) {
        mItemClickListener = listener;
    }

    /**
     * Linear scan comparing ids with TextUtils.areTwoStringEqual, returning the first match, or -1
     * when the id or list is rejected or no dialog matches.
     */
    public int getItemPositionById(String qbDialogId) {

        if (TextUtils.isValidValues(qbDialogId) && ListUtil.isValidList(mData)) {
            for (int i = 0; i < mData.size(); i++) {
                if (TextUtils.areTwoStringEqual(mData.get(i).getId(), qbDialogId)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Holds the recent-row views, looked up once per holder from qb_recent_item_layout.
     */
    public static class ContactsViewHolder extends RecyclerView.ViewHolder {

        TextView name, statusMsg, time, callStaus, members, unreadTv, tvSnoozeTime;
        ImageView profile, statusImg;

        public ContactsViewHolder(View itemView) {
            super(itemView);
            name = ListItemUtil.getTV(itemView, R.id.textViewContactName);
            statusMsg = ListItemUtil.getTV(itemView, R.id.textViewContactStatus);
            callStaus = ListItemUtil.getTV(itemView, R.id.textViewCallStatus);
            time = ListItemUtil.getTV(itemView, R.id.textViewContactTime);
            members = ListItemUtil.getTV(itemView, R.id.textViewMembers);
            statusImg = ListItemUtil.getImgV(itemView, R.id.img_user_status);
            tvSnoozeTime = ListItemUtil.getTV(itemView, R.id.tv_snooze_time);

            // The profile image and checkbox start hidden; binding shows the profile in both
            // branches, while this adapter never shows the checkbox.
            itemView.findViewById(R.id.imageViewContact).setVisibility(View.GONE);
            profile = ListItemUtil.getImgV(itemView, R.id.imageViewContact);
            unreadTv = ListItemUtil.getTV(itemView, R.id.recentUnreadTv);
            itemView.findViewById(R.id.checkBoxMembers).setVisibility(View.GONE);
        }
    }
}
