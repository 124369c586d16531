/*
 * Reports the result of resuming a call, where both success and error carry only a string.
 */
package communication.interfaces;

public interface CallResumeCallBack {
    void onCallResumeSuccess(String errorMessage);

    void onCallResumeError(String errorMessage);
}
