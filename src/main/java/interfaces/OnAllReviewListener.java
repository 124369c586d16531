/*
 * Callback without arguments, invoked through its single onServiceResponse method.
 */
package interfaces;

public interface OnAllReviewListener {
    void onServiceResponse();
}
