/*
 * Holds shared string constants, with the nested class grouping the direction key values.
 */
package fragments.GlobalTrackers.utils;

public class GlobalTrackerUtils {
    public static final String ADD_TRACKERS_PROB = "AddTrackersToProbs";

    /**
     * Groups three direction key strings; it has no other members.
     */
    public static final class TrackerDirection {
        public static final String PROB_FROM_GLOBAL_TRACKER = "problemFromGlobalTracker";
        public static final String GLOBAL_TRACKERS = "globalTrackers";
        public static final String RPM_DASHBOARD_TRACKER = "RPMDashboardTracker";
    }
}
