package fragments.eRx.models;

import java.util.ArrayList;

/**
 * One titled group of the medication list (ERXMedication or RefusalDataModel rows). childItemData
 * holds the caller's list itself, not a copy.
 */
public class ERXSection {
    public String groupTitle;
    public int badgeCount;
    public boolean selectAll;
    public ArrayList<?> childItemData;
}
