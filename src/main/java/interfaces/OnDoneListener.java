/*
 * Callback without arguments, invoked through its single performDone method.
 */
package interfaces;

public interface OnDoneListener {
    void performDone();
}
