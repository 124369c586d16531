/*
 * Holds one navigation drawer row: its title, icon resource id, a position number that identifies
 * the row, whether a badge may show, and the badge count. It implements Serializable with a fixed
 * serialVersionUID, so these fields form its serialized form.
 */
package util.utilities.navDrawer;

import java.io.Serializable;

public class NavItemData implements Serializable {
    private static final long serialVersionUID = 1L;

    private String itemName;
    private int itemIcon;
    private int position;
    /**
     * NavItemModel sets this true for positions in its badge list. The getter is getIsBadgeEnable
     * and the setter is setBadgeEnable.
     */
    private boolean isBadgeEnable;
    private int notifyCount;

    public boolean getIsBadgeEnable() {
        return isBadgeEnable;
    }

    public void setBadgeEnable(boolean isEnable) {
        this.isBadgeEnable = isEnable;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public int getItemIcon() {
        return itemIcon;
    }

    public void setItemIcon(int itemIcon) {
        this.itemIcon = itemIcon;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getNotifyCount() {
        return notifyCount;
    }

    public void setNotifyCount(int notifyCount) {
        this.notifyCount = notifyCount;
    }
}
