/*
 * Reports that a call ended, that a named user left, or that ending failed.
 */
package communication.interfaces;

public interface CallEndCallBack {
    void onCallEndedSuccess(String errorMessage);

    void onCallLeave(String userName);

    void onCallEndedError(Exception e);
}
