/*
 * Implements both break callbacks with empty bodies, so a subclass can override just the one it
 * needs.
 */
package fragments.Settings.RosterSettings.interfaces;

public class RosterBreakListener implements RosterBreakAddListener {
    @Override
    public void onBreakAdded(String startTime, String endTime) {

    }

    @Override
    public void onBreakUpdated() {

    }
}
