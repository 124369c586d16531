/*
 * Groups fixed int tags for pager pages, numbered 0 to 2.
 */
package util.utilities.PagerUtil;

public class PagerTag {

    public static final int ERX_LIST = 0;
    public static final int ERX_MED = 1;
    public static final int ERX_PHA = 2;
}
