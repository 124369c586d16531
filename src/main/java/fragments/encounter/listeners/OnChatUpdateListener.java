/*
 * No-argument callback fired to signal that a chat was updated.
 */
package fragments.encounter.listeners;

public interface OnChatUpdateListener {
    void onChatUpdated();
}
