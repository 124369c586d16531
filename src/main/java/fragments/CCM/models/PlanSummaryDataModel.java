/*
 * Groups summary sections under a title and type. itemCount is set on its own and not worked out
 * from sectionData.
 */
package fragments.CCM.models;

import java.util.ArrayList;

public class PlanSummaryDataModel {

    public String groupTitle;
    public String type;
    public ArrayList<PlanSummarySection> sectionData;
    public int itemCount;
}
