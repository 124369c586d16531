/*
 * Signals, without passing any data, that the chat snooze settings were updated.
 */
package communication.interfaces;

public interface OnChatSnoozeSettingsUpdated {

    void onChatSnoozeUpdated();

}
