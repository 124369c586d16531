/*
 * Holds one history group's key, title, attached item data and badge count, and can make a shallow
 * copy of itself.
 */
package fragments.encounter.providerNote.histories.models;

import java.io.Serializable;

public class HistorySection implements Cloneable, Serializable {
    public String key;
    public String groupTitle;
    public Object childItemData;
    public int badgeCount;

    @Override
    public HistorySection clone() {
        // The copy is shallow, so it shares childItemData with the original.
        try {
            return (HistorySection) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
