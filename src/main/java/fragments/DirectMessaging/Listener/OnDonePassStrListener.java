/*
 * Completion callback that hands back a single string value.
 */
package fragments.DirectMessaging.Listener;

public interface OnDonePassStrListener {
    void onCaseDone(String mLinkedPatId);
}
