/*
 * Callback without arguments, invoked through its single onSubMenuBackPress method.
 */
package interfaces;

public interface CategorySubMenuBackListener {
    void onSubMenuBackPress();
}
