/*
 * Callback that delivers an Integer result when a chat load succeeds.
 */
package fragments.encounter.listeners;

public interface OnChatNotifyListener {
    void onLoadSuccess(Integer i);
}
