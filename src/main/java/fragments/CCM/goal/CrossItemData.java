/*
 * Holds display text, an arbitrary payload object and a status string.
 */
package fragments.CCM.goal;

public class CrossItemData {

    public String displayItem;
    public Object dataItem;
    public String status;

}
