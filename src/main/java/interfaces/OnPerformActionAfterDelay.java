/*
 * Callback without arguments, invoked through its single performAction method.
 */
package interfaces;

public interface OnPerformActionAfterDelay {
    void performAction();
}
