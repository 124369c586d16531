/*
 * Supplies DiffUtil with a comparison of two chat message lists. Messages are matched by object
 * identity, and a matched message counts as changed only when its body text differs.
 */
package communication.fragments.patientMessage.model;

import androidx.recyclerview.widget.DiffUtil;

import communication.fragments.patientMessage.model.PatientChatModel.Data;

import java.util.ArrayList;
import java.util.List;

public class ChatMessagesDiffCallbacks extends DiffUtil.Callback {
    private List<Data> oldList;
    private List<Data> newList;

    /**
     * A null list is replaced by an empty one, so a null input reports size 0 instead of failing
     * in getOldListSize or getNewListSize.
     */
    public ChatMessagesDiffCallbacks(List<Data> oldList, List<Data> newList) {
        if (oldList == null) {
            oldList = new ArrayList<>();
        }
        if (newList == null) {
            newList = new ArrayList<>();
        }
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
        Data oldItem = oldList.get(oldItemPosition);
        Data newItem = newList.get(newItemPosition);

        // Two null entries count as the same item, while a null paired with a message never does.
        if (oldItem == null && newItem == null) {
            return true;
        } else if (oldItem == null || newItem == null) {
            return false;

        } else {
            // Data does not override equals, so this is reference identity. A clone, or a freshly
            // parsed copy of the same message, counts as a different item.
            return oldItem.equals(newItem);
        }
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        Data oldItem = oldList.get(oldItemPosition);
        Data newItem = newList.get(newItemPosition);

        if (oldItem == null && newItem == null) {
            return true;
        } else if (oldItem == null || newItem == null) {
            return false;

        } else {
            // equalsContent looks only at body, so changes such as isFavourite or attachments are
            // not reported as content changes.
            return oldItem.equalsContent(newItem);
        }
    }

}
