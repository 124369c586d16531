/*
 * Callback with two events: an API call completed, or the dialog was cancelled.
 */
package fragments.Hospice.listeners;

public interface HospiceDialogListener {
    void onApiCallback();
    void onCancel();
}
