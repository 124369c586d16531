/*
 * Callback contract for reporting a newly added break with its times, or a break update.
 */
package fragments.Settings.RosterSettings.interfaces;

public interface RosterBreakAddListener {
    void onBreakAdded(String startTime, String endTime);
    void onBreakUpdated();
}
