/*
 * DiffUtil callback that compares two snapshots of chat messages. It treats a null list as empty.
 * It decides identity with equals and content with equalsContent.
 */
package communication.adapters;

import androidx.recyclerview.widget.DiffUtil;

import communication.models.MessageCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Computes the differences between an old and a new chat messages list.
 */
public class ChatMessagesDiffCallback extends DiffUtil.Callback {
    private List<MessageCache> oldList;
    private List<MessageCache> newList;

    /**
     * Null lists become empty ones, so diffing from a null old list yields only insertions.
     */
    public ChatMessagesDiffCallback(List<MessageCache> oldList, List<MessageCache> newList) {
        if (oldList == null)
            oldList = new ArrayList<MessageCache>();
        if (newList == null)
            newList = new ArrayList<MessageCache>();
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Two null entries count as the same item, while one null against a message counts as
        // different.
        MessageCache oldObject = oldList.get(oldItemPosition);
        MessageCache newObject = newList.get(newItemPosition);
        if (oldObject == null && newObject == null)
            return true;
        if (oldObject == null || newObject == null)
            return false;

        // DiffUtil only calls areContentsTheSame for pairs that pass this equals check.
        return oldObject.equals(newObject);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        MessageCache oldObject = oldList.get(oldItemPosition);
        MessageCache newObject = newList.get(newItemPosition);

        if (oldObject == null && newObject == null)
            return true;
        if (oldObject == null || newObject == null)
            return false;

        return oldObject.equalsContent(newObject);
    }
}
