package fragments.AWV.Histories.FamilyHistory.model;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.ArrayList;

/**
 * Expandable group of relatives for the add screen. childItemData is the caller's list itself, not
 * a copy, so later changes to that list show here.
 */
public class AddFamilyHistoryRecyclerSection extends ExpandableGroup<FamilyRelationData> {

    public int badgeCount;
    public String groupTitle;
    public ArrayList<FamilyRelationData> childItemData;


    /**
     * Constructor for initialization.
     *
     * @param title    The title of the group
     * @param itemList The items in the list that corresponds to the group
     */
    public AddFamilyHistoryRecyclerSection(String title,
                                           ArrayList<FamilyRelationData> itemList) {
        super(title, itemList);
        this.groupTitle = title;
        this.childItemData = itemList;
    }
}
