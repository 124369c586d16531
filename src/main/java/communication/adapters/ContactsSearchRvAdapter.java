/*
 * Shows contact search results with the same row layout and checkbox selection rules as the
 * contact list, plus highlighting of the search query inside each displayed name. The caller fills
 * results with clear() and addAll(), which change the list passed to the constructor and redraw
 * every row. setCurrentQuery() should be called before rows are bound so highlighting uses the new
 * text. Ticked JIDs live in mCheckedMembers, which clear() and addAll() leave untouched, so a user
 * ticked in one search still shows ticked when found again. Presence for other users comes from a
 * boolean online check mapped to an icon.
 */
package communication.adapters;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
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
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.evsarix.carecinch.R;

import services.BaseService;

import util.utilities.AdapterUtil;
import util.utilities.ColorUtil;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;

public class ContactsSearchRvAdapter extends RecyclerView.Adapter<ContactsSearchRvAdapter.InviteContactViewHolder> {

    /**
     * JIDs ticked during this adapter's life; clear() does not reset it, so selection persists
     * across searches.
     */
    private final ArrayList<String> mCheckedMembers = new ArrayList<>();
    /**
     * Existing members, shown ticked and disabled; a list that ListUtil rejects hides every
     * checkbox.
     */
    private final List<IMUser> mSelectedMembersList;
    private final List<IMUser> dataList;
    private OnMemberSelectListener mOnMemberSelectListener;
    private final FragmentActivity mContext;
    /**
     * Lower-cased query used for highlighting; it stays null until a non-blank query is set.
     */
    private String currentQuery;

    public ContactsSearchRvAdapter(FragmentActivity mContext, List<IMUser> mData, List<IMUser> mSelectedMembersList) {
        this.dataList = mData;
        this.mSelectedMembersList = mSelectedMembersList;
        this.mContext = mContext;
    }

    public void setOnMemberSelectListener(OnMemberSelectListener onMemberSelectListener) {
        mOnMemberSelectListener = onMemberSelectListener;
    }

    /**
     * Empties the caller's list and redraws; when ListUtil rejects the list nothing happens and no
     * refresh is sent.
     */
    public void clear() {
        if (ListUtil.isValidList(dataList)) {
            dataList.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Appends new results to the current ones and redraws, so call clear() first to replace them;
     * a list ListUtil rejects is ignored without a refresh.
     */
    public void addAll(ArrayList<IMUser> userList) {
        if (ListUtil.isValidList(userList)) {
            dataList.addAll(userList);
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public InviteContactViewHolder onCreateViewHolder(@NonNull ViewGroup p, int vt) {
        return new InviteContactViewHolder(ListItemUtil.getInflatedLayout(mContext, R.layout.qb_contacts_item_layout, p));
    }

    @Override
    public void onBindViewHolder(@NonNull final InviteContactViewHolder holder, int position) {
        final IMUser user = dataList.get(position);
        String userName = IMUtil.getUserDisplayName(user);
        userName = TextUtils.makeFirstLetterCapital(userName);
        // The SPANNABLE buffer type lets the name be re-wrapped with a colour span right after.
        holder.contactNameTV.setText(userName, TextView.BufferType.SPANNABLE);
        // Must run after setText, because it reads the name back from the view.
        highlightSearchQueryInUserName(holder.contactNameTV);
        holder.contactStatusTV.setVisibility(View.GONE);
        if (TextUtils.isValidValues(user.getSpeciality())) {
            holder.contactStatusTV.setText(user.getSpeciality() + "");
            holder.contactStatusTV.setVisibility(View.VISIBLE);
        }
        holder.contactTimeTv.setVisibility(View.GONE);

        // The signed-in user's row shows their own status text in its colour and an online or
        // offline icon.
        if (user.getJid().equals(IMUtil.getUserJid())) {
            String myStatus = ComManager.getInstance(mContext).getChatUserStatus();
            holder.contactTimeTv.setText(myStatus);
            holder.contactTimeTv.setTextColor(ChatUtils.getStatusColor(mContext, myStatus));
            holder.statusImg.setImageResource(ChatUtils.getStatusImage(ComManager.getInstance(mContext).isCurrentUserOnline()));
        } else {
            // For any other user the ComManager online flag picks the icon through getStatusImage.
            boolean isUserOnline = ComManager.getInstance(mContext).isUserOnline(user.getJid());
            holder.statusImg.setImageResource(ChatUtils.getStatusImage(isUserOnline));
        }

        BaseService.downloadImageForProvider(ProviderUtil.getProviderImgUrlForJid(user.getJid()),
                holder.profile, user.getFullName(), user.getUserColor());

        // Clear the old listener and hide the box so a reused holder carries nothing over from the
        // user it showed before.
        holder.selectedCheckBox.setOnClickListener(null);
        holder.selectedCheckBox.setVisibility(View.GONE);

        if (ListUtil.isValidList(mSelectedMembersList)) {
            holder.selectedCheckBox.setVisibility(View.VISIBLE);
            if (mSelectedMembersList.contains(user)) {
                holder.selectedCheckBox.setChecked(true);
                holder.selectedCheckBox.setEnabled(false);
                // Existing members stay ticked but disabled, faded to alpha 0.4.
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
                // The box has already toggled when this runs, so isChecked is the new state and
                // decides between adding with onMemberSelect and removing with onRemoveMember.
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
     * Removes only the first matching JID, and does nothing when ListUtil rejects the list.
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
     * Returns null rather than throwing when ListUtil rejects the list or the position is at or
     * past its size.
     */
    public IMUser getItem(int position) {
        if (ListUtil.isValidList(dataList) && position < dataList.size()) {
            return dataList.get(position);
        }
        return null;
    }

    /**
     * Blank or null queries are ignored, so the previous query stays in force; the stored copy is
     * lower-cased with Locale.US so matching ignores case whatever the device locale.
     */
    public void setCurrentQuery(final String currentQuery) {
        if (StringUtils.isNotBlank(currentQuery)) {
            this.currentQuery = currentQuery.toLowerCase(Locale.US);
        }
    }

    /**
     * Colours only the first match, in red, using offsets from the lower-cased name laid onto the
     * original text so its capitals remain; for example "Anna Smith" with query "smi" matches at
     * index 5 and spans 5 to 8, covering "Smi". With no query or no match the text stays as set.
     */
    private void highlightSearchQueryInUserName(TextView usernameTv) {
        if (StringUtils.isNotBlank(currentQuery)) {
            String userName = usernameTv.getText().toString().toLowerCase(Locale.US);
            int start = userName.indexOf(currentQuery);
            if (start != -1) {
                SpannableString spannable = new SpannableString(usernameTv.getText());
                spannable.setSpan(new ForegroundColorSpan(ColorUtil.getColor(mContext, com.zaltero.sdk.R.color.red)), start, start + currentQuery.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                usernameTv.setText(spannable);
            }
        }
    }

    /**
     * Static holder looking up each row view once from qb_contacts_item_layout.
     */
    static class InviteContactViewHolder extends RecyclerView.ViewHolder {
        private final TextView contactNameTV;
        private final TextView contactStatusTV;
        private final TextView contactTimeTv;
        private final CheckBox selectedCheckBox;
        public ImageView profile, statusImg;

        InviteContactViewHolder(View v) {
            super(v);
            contactNameTV = ListItemUtil.getTV(v, R.id.textViewContactName);
            contactStatusTV = ListItemUtil.getTV(v, R.id.textViewContactStatus);
            contactTimeTv = ListItemUtil.getTV(v, R.id.textViewContactTime);
            selectedCheckBox = ListItemUtil.getCheckBox(v, R.id.checkBoxMembers);
            profile = ListItemUtil.getImgV(v, R.id.imageViewContact);
            statusImg = ListItemUtil.getImgV(v, R.id.img_user_status);
        }
    }
}
