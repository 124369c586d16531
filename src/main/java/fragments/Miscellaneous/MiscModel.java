/*
 * Row data for one miscellaneous entry: title, icon resource, count defaulting to zero.
 */
package fragments.Miscellaneous;

public class MiscModel {
    public String title;
    public int notifyCount = 0, icon;
}
