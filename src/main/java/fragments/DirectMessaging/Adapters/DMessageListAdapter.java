/*
 * Binds a list of direct messages to RecyclerView rows and runs a multi-select mode that starts on
 * a long press. onBindViewHolder first hides every optional view. It then re-shows the folder
 * label, draft marker, flag, link and attachment icons and sets the unread styling from each
 * DMessageDataModel, and wires the row's click handlers. A tap opens the message, or its draft,
 * unless selection mode is on, in which case it toggles the row. Selection state lives in each
 * model's selected field plus the adapter's isItemSelection flag, and the host reads it back
 * through getSelectionList, toggleItem and isAllRead.
 */
package fragments.DirectMessaging.Adapters;

import activities.BaseActivity;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.DirectMessaging.DMessageFragment;
import fragments.DirectMessaging.Models.DMessageDataModel;
import fragments.DirectMessaging.Utils.DMessageEnum;
import fragments.DirectMessaging.Utils.DMessageUtil;
import fragments.DirectMessaging.Utils.MsgActionEnum;
import fragments.DirectMessaging.Utils.SendMsgEnum;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.AdapterUtil;
import util.utilities.ColorUtil;
import util.utilities.DateTimeUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.OnItemLongClickListener;

public class DMessageListAdapter extends RecyclerView.Adapter<DMessageViewHolder> {
	/**
	 * Held by reference from the constructor, so selection flags and folder flags are written
	 * straight into the caller's models.
	 */
	private ArrayList<DMessageDataModel> dataList;
	private FragmentActivity mContext;
	private final DMessageEnum mDirection;
	/**
	 * mOnItemLongClickListener fires once when a long press starts selection mode;
	 * mItemSelectListener fires on each later toggle.
	 */
	private OnItemLongClickListener mItemSelectListener, mOnItemLongClickListener;
	/**
	 * While true, a tap toggles the row instead of opening the message.
	 */
	private boolean isItemSelection = false;
	/**
	 * Folder currently listed; it is compared case-insensitively to derive folder flags for
	 * messages that carry a recipient list.
	 */
	private String mNavDirection, mSelectedFolder;

	public DMessageListAdapter(FragmentActivity context, ArrayList<DMessageDataModel> list, DMessageEnum direction, String navigationDirection, String selectedFolder) {
		dataList = list;
		mContext = context;
		mDirection = direction;
		mNavDirection = navigationDirection;
		mSelectedFolder = selectedFolder;
	}

	@NonNull
	@Override
	public DMessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View rowView = LayoutUtil.getLayoutInflater(mContext).inflate(R.layout.d_message_list_item, parent, false);
		return new DMessageViewHolder(rowView);
	}

	@Override
	public void onBindViewHolder(@NonNull DMessageViewHolder itemHolder, int position) {
		DMessageDataModel itemData = dataList.get(position);
		// Messages with a recipient list get their five folder string flags overwritten from
		// mSelectedFolder before anything below reads them.
		if (itemData.isValidRecipList()) saveFolderFInternalMsg(itemData);

		// Colour 0 is fully transparent, which clears a highlight left on a recycled holder by an
		// earlier unread row.
		itemHolder.itemView.setBackgroundColor(itemData.isUnreadMsg() ? ColorUtil.getColor(mContext, R.color.row_highlight) : 0);
		// Holders are recycled, so all optional views are hidden first and the checks below
		// re-show only what this item needs.
		ListItemUtil.goneViews(itemHolder.profileTv, itemHolder.imgFlag, itemHolder.imgAttachment, itemHolder.imgLinked, itemHolder.folderTv);

		// Folder label is shown in search results and for archived or trashed messages
		if (mDirection.equals(DMessageEnum.SEARCH) || itemData.isMsgArchived() || itemData.isTrashed())
			TextUtils.setListItemText(itemHolder.folderTv, getFolderTitle(itemData, itemData.isTrashed()));

		String recentDateFormat = DateTimeUtil.getRecentDateFormat(itemData.created);
		TextUtils.setListItemText(itemHolder.dateTv, recentDateFormat);
		TextUtils.setListItemText(itemHolder.subjectTv, getSubject(itemData));
		TextUtils.setListItemTextInv(itemHolder.messageTv, getBody(itemData));

		// A draft can be marked either by the draft string or by the isDraft boolean, and both
		// show the pre-title marker.
		ListItemUtil.goneViews(itemHolder.preTitleTv);
		if (TextUtils.getBoolFromStr(itemData.draft) || itemData.isDraft)
			ListItemUtil.showViews(itemHolder.preTitleTv);

		if (itemData.isUnreadMsg()) ListItemUtil.setTextBold(itemHolder.nameTv, itemHolder.subjectTv);
		else ListItemUtil.setTextNormal(itemHolder.nameTv, itemHolder.subjectTv);

		if (TextUtils.getBoolFromStr(itemData.isFlag) || itemData.isUrgent)
			ListItemUtil.showViews(itemHolder.imgFlag);
		if (isLinkedPat(itemData)) ListItemUtil.showViews(itemHolder.imgLinked);
		if (itemData.isValidAttachment()) ListItemUtil.showViews(itemHolder.imgAttachment);

		// Whether the header holds the sender or the recipient name is decided by DMessageUtil
		// from the navigation direction.
		String headerText = DMessageUtil.getNameToOrFrom(itemData, DMessageUtil.isInternalMsg(mNavDirection));
		TextUtils.setListItemText(itemHolder.nameTv, headerText);
		DMessageUtil.setProfileIcon(itemData, itemHolder.profileTv, headerText);
		// Runs after setProfileIcon, so a selected row's avatar text and background are replaced
		// by the selection icon.
		if (itemData.selected) {
			itemHolder.profileTv.setText("");
			itemHolder.profileTv.setBackgroundResource(R.drawable.ic_selected_item_list);
		}

		// The lambda captures this bind's itemData, and each rebind installs a new listener, so a
		// recycled holder acts on its current item.
		itemHolder.itemView.setOnClickListener(v ->{
			if (isItemSelection){
				toggleItem(itemData);
				return;
			}
			// Drafts reopen through invokeSendMsg in DRAFT mode; all other messages replace the
			// fragment with a DMessageFragment for the item.
			if (TextUtils.getBoolFromStr(itemData.draft) || itemData.isDraft)
				DMessageUtil.invokeSendMsg(mContext, itemData, SendMsgEnum.DRAFT, mNavDirection);
			else BaseActivity.replaceFragmentByTag(mContext, DMessageFragment.getInstance("", mNavDirection, itemData));
		});

		// The first long press turns on selection mode with this item selected, tells the
		// long-click listener and redraws every row; later long presses act like taps in selection
		// mode. Returning true consumes the event, so no click follows.
		itemHolder.itemView.setOnLongClickListener(v -> {
			if (!isItemSelection){
				isItemSelection = true;
				itemData.selected = true;
				if(mOnItemLongClickListener != null) mOnItemLongClickListener.passItemLongClick(itemData);
				notifyDataSetChanged();
			} else toggleItem(itemData);
			return true;
		});
	}

	private boolean isLinkedPat(DMessageDataModel itemData) {
		// && binds tighter than ||, so this means: linked to patient docs, or a non-empty
		// attachment list whose first entry is marked linked. Only the first attachment is
		// checked.
		return itemData.isLinkedToPatDoc || ListUtil.isValidList(itemData.attachments) && TextUtils.getBoolFromStr(itemData.attachments.get(0).isLinked);
	}

	/**
	 * Each flag becomes the true string only for the folder that matches mSelectedFolder. For
	 * example, a selected folder of "sent" sets sent to true and inbox, draft, trash and archived
	 * to false.
	 */
	private void saveFolderFInternalMsg(DMessageDataModel itemData) {
		// Folder flags are derived from the currently selected folder
		if (itemData != null){
			itemData.inbox = getFolderStrBool("Inbox");
			itemData.draft = getFolderStrBool("Drafts");
			itemData.sent = getFolderStrBool("Sent");
			itemData.trash = getFolderStrBool("Trash");
			itemData.archived = getFolderStrBool("Archived");
		}
	}

	private String getFolderStrBool(String folderName) {
		return TextUtils.getStrForBool(TextUtils.areTwoStringEqualIgnoreCase(mSelectedFolder, folderName));
	}

	private String getBody(DMessageDataModel itemData) {
		return !TextUtils.isTextValid(itemData.body) ? "No preview available" : itemData.body;
	}

	private String getSubject(DMessageDataModel itemData) {
		return !TextUtils.isTextValid(itemData.subject) ? "No Subject" : itemData.subject;
	}

	/**
	 * Checks run in order: drafts get an empty label, then sent, then inbox. An archived message
	 * that is trashed shows Archived, and anything else falls back to Inbox.
	 */
	private String getFolderTitle(DMessageDataModel itemData, boolean isTrashList) {
		if (TextUtils.getBoolFromStr(itemData.draft)) return "";
		if (TextUtils.getBoolFromStr(itemData.sent) || TextUtils.getBoolFromStr(itemData.isSent)) return "Sent";
		if (TextUtils.getBoolFromStr(itemData.inbox)) return "Inbox";
		if (isTrashList && itemData.isMsgArchived()) return "Archived";
		return "Inbox";
	}

	/**
	 * Flips one row, reports it to the select listener and redraws the list.
	 */
	private void toggleItem(DMessageDataModel itemData){
		itemData.selected = !itemData.selected;
		invokeSelection(itemData);
		notifyDataSetChanged();
	}

	private void invokeSelection(DMessageDataModel itemData) {
		if (mItemSelectListener != null) mItemSelectListener.passItemLongClick(itemData);
	}

	@Override
	public int getItemCount() {
		return AdapterUtil.getItemCount(dataList);
	}

	public void setOnItemLongClickListener(OnItemLongClickListener listener){
		mOnItemLongClickListener = listener;
	}

	public void setOnItemSelectListener(OnItemLongClickListener listener) {
		mItemSelectListener = listener;
	}

	/**
	 * Sets every item and the selection-mode flag together, so updateAll(false) also leaves
	 * selection mode.
	 */
	public void updateAll(boolean isSelected) {
		for (DMessageDataModel itemData : dataList) itemData.selected = isSelected;
		isItemSelection = isSelected;
		notifyDataSetChanged();
	}

	/**
	 * Ids of the selected items, in list order.
	 */
	public ArrayList<String> getSelectionList() {
		ArrayList<String> idList = new ArrayList<>();
		for (DMessageDataModel item : dataList) {
			if (item.selected) idList.add(item.id);
		}
		return idList;
	}

	/**
	 * Select-all toggle: it clears everything only when selection mode is on and every item is
	 * selected; otherwise it selects all. On an empty list allSelected returns true, so in
	 * selection mode it clears.
	 */
	public void toggleItem() {
		if (isItemSelection && allSelected()) updateAll(false);
		else updateAll(true);
	}

	private boolean allSelected() {
		for (DMessageDataModel item : dataList) {
			if (!item.selected) return false;
		}
		return true;
	}

	/**
	 * For flag, returns true as soon as any selected item is flagged or urgent, and false
	 * otherwise. For read it tests isRead, and for any other action it tests archived; it returns
	 * true only if at least one item is selected and every selected item has that state. For
	 * example, two selected items with isRead "true" and "false" return false at the second.
	 */
	public boolean isAllRead(MsgActionEnum direction) {
		boolean isSelectionExist = false;
		boolean isFlag = direction.equals(MsgActionEnum.flag);
		for(DMessageDataModel item : dataList) {
			if (!item.selected) continue;
			String state = item.archived;
			if (isFlag)	state = item.isFlag;
			else if (direction.equals(MsgActionEnum.read)) state = item.isRead;
			isSelectionExist = true;

			if (isFlag){
				if (TextUtils.getBoolFromStr(state) || item.isUrgent) return true;
			} else {
				if (!TextUtils.getBoolFromStr(state)) return false;
			}
		}
		return (!isFlag && isSelectionExist);
	}
}
