/*
 * Expandable group for alternative medications. The title and DetailObject children go to the
 * ExpandableGroup base class, which the expandable recycler adapter uses for its rows. The same
 * references are also kept in public fields, together with the warning and co-pay lists for this
 * group.
 */
package fragments.eRx.models;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.ArrayList;

public class AlternativeRecycleSection extends ExpandableGroup<FormularyCoverageModel.DetailObject> {
    public String groupTitle;
    public int badgeCount;
    public ArrayList<FormularyCoverageModel.DetailObject> childItemData;
    public ArrayList<FormularyCoverageModel.TherapeuticAltMedWarningList> warningList;
    public ArrayList<FormularyCoverageModel.TherapeuticAltMedCoPayList> coPayList;

    public AlternativeRecycleSection(String groupTitle, ArrayList<FormularyCoverageModel.DetailObject> childItemsData, ArrayList<FormularyCoverageModel.TherapeuticAltMedWarningList> warningList, ArrayList<FormularyCoverageModel.TherapeuticAltMedCoPayList> coPayList) {
        super(groupTitle, childItemsData);
        this.groupTitle = groupTitle;
        this.childItemData = childItemsData;
        this.warningList = warningList;
        this.coPayList = coPayList;
    }
}
