package fragments.AWV.Histories.FamilyHistory.model;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.ArrayList;

/**
 * Expandable group of a disease's relatives for the list view. childItemData is the same list
 * passed to the constructor.
 */
public class FamilyHistoryRecyclerSection extends ExpandableGroup<FamilyHistoryModel.RelationObject> {

    public int badgeCount;
    public String groupTitle;
    public ArrayList<FamilyHistoryModel.RelationObject> childItemData;


    /**
     * Constructor for initialization.
     *
     * @param title    The title of the group
     * @param itemList The items in the list that corresponds to the group
     */
    public FamilyHistoryRecyclerSection(String title,
                                        ArrayList<FamilyHistoryModel.RelationObject> itemList) {
        super(title, itemList);
        this.groupTitle = title;
        this.childItemData = itemList;
    }
}
