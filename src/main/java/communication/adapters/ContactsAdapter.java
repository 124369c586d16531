/*
 * ListView adapter for a contact list with optional multi-select. getView reuses rows through a
 * ContactsViewHolder kept in the view tag. On each bind it fills name, specialty and online
 * status, then either downloads the profile image or draws a placeholder circle, depending on the
 * isNotScrolling flag. In check mode, tapping the row, name, photo or status flips the checkbox
 * and runs the same handler as a direct checkbox tap. That handler edits the selection list shared
 * with the caller and notifies the OnMemberSelectListener. setCheckEnabled should be called before
 * rows are created, because checkbox visibility is decided only at inflation.
 */
package communication.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import communication.ComManager;
import communication.interfaces.OnMemberSelectListener;
import communication.models.IMUser;
import communication.util.ChatUtils;
import communication.util.IMUtil;

import java.util.ArrayList;
import java.util.List;

import org.evsarix.carecinch.R;

import services.BaseService;

import util.utilities.LayoutUtil;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;

public class ContactsAdapter extends BaseAdapter {

    private Activity mContext;
    private ArrayList<IMUser> mData;
    private final LayoutInflater mInflater;
    /**
     * Held by reference, so the caller sees every add and remove; getSelectMember returns a copy
     * of it.
     */
    private List<IMUser> mSelectedMembersList;
    private OnMemberSelectListener mOnMemberSelectListener;
    private boolean isCheckEnabled;
    /**
     * Starts true, so image downloads run until setScrollingStarted is called.
     */
    private boolean isNotScrolling = true;

    public ContactsAdapter(Activity mContext, ArrayList<IMUser> data, List<IMUser> mSelectedMembersList) {
        this.mContext = mContext;
        this.mData = data;
        this.mSelectedMembersList = mSelectedMembersList;
        mInflater = LayoutUtil.getLayoutInflater(mContext);
    }

    public void setOnMemberSelectListener(OnMemberSelectListener onMemberSelectListener) {
        this.mOnMemberSelectListener = onMemberSelectListener;
    }

    public boolean isCheckEnabled() {
        return isCheckEnabled;
    }

    public void setCheckEnabled(boolean checkEnabled) {
        isCheckEnabled = checkEnabled;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public IMUser getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ContactsViewHolder holder;

        IMUser sdkUser = null;

        // A new holder is built only when no row is recycled; otherwise the cached one is read
        // from the tag.
        if (view == null) {
            holder = new ContactsViewHolder();
            view = mInflater.inflate(R.layout.qb_contacts_item_layout, viewGroup, false);

            //Set holder widgets
            holder.name = ListItemUtil.getTV(view, R.id.textViewContactName);
            holder.statusMsg = ListItemUtil.getTV(view, R.id.textViewContactStatus);
            holder.time = ListItemUtil.getTV(view, R.id.textViewContactTime);
            holder.time.setVisibility(View.GONE);
            holder.statusImg = ListItemUtil.getImgV(view, R.id.img_user_status);
            holder.profile = ListItemUtil.getImgV(view, R.id.imageViewContact);
            holder.memberCheckBox = ListItemUtil.getCheckBox(view, R.id.checkBoxMembers);
            holder.memberCheckBox.setVisibility(View.GONE);

            // Checkbox visibility is set only here, so a recycled row keeps the check-mode setting
            // that was in force when it was inflated.
            if (isCheckEnabled()) {
                holder.memberCheckBox.setVisibility(View.VISIBLE);
            }

            view.setTag(holder);
        } else {
            holder = (ContactsViewHolder) view.getTag();
        }

        final IMUser user = mData.get(i);
        sdkUser = user;

        holder.name.setText(TextUtils.makeFirstLetterCapital(user.getFullName()));

        // Online status is queried from ComManager on every bind by the user's JID.
        boolean isOnline = ComManager.getInstance(mContext).isUserOnline(user.getJid());
        holder.statusImg.setImageResource(ChatUtils.getStatusImage(isOnline));
        holder.statusMsg.setVisibility(View.GONE);
        // The specialty line is hidden on each bind and shown again only when the value is valid,
        // which clears stale text on recycled rows.
        if (TextUtils.isValidValues(sdkUser.getSpeciality())) {
            holder.statusMsg.setText("" + sdkUser.getSpeciality());
            holder.statusMsg.setVisibility(View.VISIBLE);
        }

        // While isNotScrolling is true, the provider image is downloaded by JID; otherwise a
        // circle drawable is built from the name and user color.
        if (getIsNotScrolling()) {
            BaseService.downloadImageForProvider(ProviderUtil.getProviderImgUrlForJid(sdkUser.getJid()), holder.profile, sdkUser.getFullName(), sdkUser.getUserColor());
        } else {
            holder.profile.setImageDrawable(IMUtil.getCircleDrawable(sdkUser.getFullName(), sdkUser.getUserColor()));
        }

        // Clears the handler that a recycled row may still bind to a previous user, before any new
        // one is attached.
        holder.memberCheckBox.setOnClickListener(null);

        final ContactsViewHolder viewHolder = holder;
        final IMUser selectedUser = sdkUser;

        if (isCheckEnabled()) {
            // When the selection list fails isValidList, the checkbox is left in whatever state
            // the recycled row had.
            if (ListUtil.isValidList(mSelectedMembersList)) {
                if (mSelectedMembersList.contains(selectedUser)) {
                    holder.memberCheckBox.setChecked(true);
                } else {
                    holder.memberCheckBox.setChecked(false);
                }
            }

            // Each of these targets flips the checkbox in code, then runs the same handler as a
            // direct tap, so both paths update the selection identically.
            holder.statusMsg.setOnClickListener((v) -> {
                chkBoxClkTrigger(viewHolder);
                setPreSelected(viewHolder, selectedUser);
            });
            holder.profile.setOnClickListener((v) -> {
                chkBoxClkTrigger(viewHolder);
                setPreSelected(viewHolder, selectedUser);
            });
            holder.name.setOnClickListener((v) -> {
                chkBoxClkTrigger(viewHolder);
                setPreSelected(viewHolder, selectedUser);
            });
            view.setOnClickListener((v) -> {
                chkBoxClkTrigger(viewHolder);
                setPreSelected(viewHolder, selectedUser);
            });

            // By the time onClick fires, the checkbox has already toggled, so the handler reads
            // the new state.
            holder.memberCheckBox.setOnClickListener((v) -> chkBoxClkHandler(viewHolder, selectedUser));
        }

        return view;
    }

    /**
     * A checked box appends the user and calls onMemberSelect; an unchecked box removes the user
     * and calls onRemoveMember. A null listener only skips the notification.
     */
    private void chkBoxClkHandler(ContactsViewHolder viewHolder, IMUser selectedUser) {
        if (viewHolder.memberCheckBox.isChecked()) {
            addUserToList(selectedUser);
            if (mOnMemberSelectListener != null) {
                mOnMemberSelectListener.onMemberSelect(selectedUser);
            }
        } else {
            removeUser(selectedUser);
            if (mOnMemberSelectListener != null) {
                mOnMemberSelectListener.onRemoveMember(selectedUser);
            }
        }
    }

    /**
     * Inverts the checked state without triggering the checkbox's click listener.
     */
    private void chkBoxClkTrigger(ContactsViewHolder viewHolder) {
        if (viewHolder.memberCheckBox.isChecked()) {
            viewHolder.memberCheckBox.setChecked(false);
        } else {
            viewHolder.memberCheckBox.setChecked(true);
        }
    }

    private void setPreSelected(ContactsViewHolder viewHolder, IMUser user) {
        chkBoxClkHandler(viewHolder,user);
    }

    /**
     * Cached in the row's tag so that recycled rows skip the view lookups.
     */
    public class ContactsViewHolder {
        TextView name;
        public ImageView profile;
        public ImageView statusImg;
        TextView statusMsg;
        TextView time;
        CheckBox memberCheckBox;
    }

    /**
     * Replaces the backing list reference rather than copying it, then refreshes every row.
     */
    public void notifyDataSetChanged(ArrayList<IMUser> onlineUsers) {
        mData = onlineUsers;
        super.notifyDataSetChanged();
    }

    public boolean getIsNotScrolling() {
        return isNotScrolling;
    }

    public void setScrollingStarted(boolean scrollingStarted) {
        // The argument is stored directly as isNotScrolling, so passing true enables image
        // downloads and false shows placeholders.
        isNotScrolling = scrollingStarted;
    }

    /**
     * Returns true as soon as any contact is online; an empty list gives false.
     */
    public boolean containedOnline() {
        for (IMUser msg : mData) {
            if (ComManager.getInstance(mContext).isUserOnline(msg.getJid())) {
                return true;
            }
        }

        return false;
    }

    public void addUserToList(IMUser user) {
        // Appends without checking whether the user is already present; a null selection list is
        // ignored.
        if (mSelectedMembersList != null) {
            mSelectedMembersList.add(user);
        }
    }

    public void removeUser(IMUser user) {
        // Removes only the first entry that is equal to the user.
        if (mSelectedMembersList != null && !mSelectedMembersList.isEmpty() && mSelectedMembersList.contains(user)) {
            mSelectedMembersList.remove(user);
        }
    }

    public ArrayList<IMUser> getSelectMember() {
        return new ArrayList<>(mSelectedMembersList);
    }
}
