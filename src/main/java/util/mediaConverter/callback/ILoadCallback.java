/*
 * Signals either plain success or the exception that made a load fail.
 */
package util.mediaConverter.callback;

public interface ILoadCallback {
    void onSuccess();
    void onFailure(Exception error);
}
