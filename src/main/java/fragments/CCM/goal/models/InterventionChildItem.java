/*
 * One intervention row with a title, a slug, a subtitle and an untyped data payload.
 */
package fragments.CCM.goal.models;

public class InterventionChildItem {
    public String title;
    public String titleSlug;
    public String subTitle;
    public Object dataItem;
}
