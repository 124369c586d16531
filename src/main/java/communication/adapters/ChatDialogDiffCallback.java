/*
 * Feeds DiffUtil for a chat list. Old and new positions are paired by chat id, and paired chats
 * are compared with equalsContent, so only changed rows are redrawn.
 */
package communication.adapters;

import androidx.recyclerview.widget.DiffUtil;

import communication.models.ChatDialog;

import java.util.List;

/**
 * Compares two lists of chats: same item by id, same content by equalsContent.
 */
public class ChatDialogDiffCallback extends DiffUtil.Callback {
    private final List<ChatDialog> oldList;
    private final List<ChatDialog> newList;

    public ChatDialogDiffCallback(List<ChatDialog> oldList, List<ChatDialog> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        // A null list counts as empty, so the item checks below are never called for it.
        return oldList != null ? oldList.size() : 0;
    }

    @Override
    public int getNewListSize() {
        return newList != null ? newList.size() : 0;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Each old item's getId must be non-null, since equals is called on it.
        return oldList.get(oldItemPosition).getId().equals(newList.get(newItemPosition).getId());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return oldList.get(oldItemPosition).equalsContent(newList.get(newItemPosition));
    }
}
