/*
 * Groups intervention child items under a single group title.
 */
package fragments.CCM.goal.models;

import java.util.ArrayList;

public class GoalInterventionSection {
    public String groupTitle;
    public ArrayList<InterventionChildItem> childItemData;

}
