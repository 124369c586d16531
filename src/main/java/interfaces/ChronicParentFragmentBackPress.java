/*
 * Callback without arguments, invoked through its single onBackPress method.
 */
package interfaces;

public interface ChronicParentFragmentBackPress {
    void onBackPress();

}
