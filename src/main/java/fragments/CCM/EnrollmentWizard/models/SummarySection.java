/*
 * A titled group of summary rows, with a separate item-count field.
 */
package fragments.CCM.EnrollmentWizard.models;

import java.util.ArrayList;

public class SummarySection {
    public String groupTitle;
    public int itemCount;
    public ArrayList<SummaryChildItem> childItemData;
}
