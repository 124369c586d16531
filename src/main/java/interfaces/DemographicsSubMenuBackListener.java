/*
 * Callback without arguments, exposed as onSubMenuBackPress for its implementers.
 */
package interfaces;

public interface DemographicsSubMenuBackListener {
    void onSubMenuBackPress();
}
