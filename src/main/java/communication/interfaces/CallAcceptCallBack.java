/*
 * Reports whether a call was accepted, or the exception if accepting failed.
 */
package communication.interfaces;

public interface CallAcceptCallBack {
    void onCallAcceptError(Exception e);

    void onCallAcceptSuccess(boolean isAccepted);
}
