/*
 * Holds one expandable list group: a title and its RecyclerObject children are passed to the
 * ExpandableGroup base and also kept in public fields for direct access.
 */
package util.utilities.recyclerViewUtil;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.ArrayList;

public class ExpandableRecyclerSection extends ExpandableGroup<RecyclerObject> {

    public String groupTitle;

    public int badgeCount;

    public ArrayList<RecyclerObject> childItemData;

    public ExpandableRecyclerSection(String title, ArrayList<RecyclerObject> items) {
        super(title, items);

        groupTitle = title;

        childItemData = items;
    }
}
