/*
 * A titled, typed section whose dataItem list holds untyped child items and starts empty.
 */
package fragments.AWV.wizard.models;

import java.util.ArrayList;

public class AWVSummarySection {
    public String title;
    public String type;
    public ArrayList<Object> dataItem = new ArrayList<>();
}
