/*
 * Declares a single callback that has no arguments, for page selection events.
 */
package util.utilities.PagerUtil;

public interface OnPageSelectListener {
    void onPageSelected();
}
