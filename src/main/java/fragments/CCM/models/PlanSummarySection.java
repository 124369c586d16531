/*
 * One summary row with up to three text lines and the untyped item behind it.
 */
package fragments.CCM.models;

public class PlanSummarySection {
    public String title;
    public String subTitle;
    public String threeTitle;
    public Object dataItem;
}
