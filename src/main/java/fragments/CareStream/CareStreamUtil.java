package fragments.CareStream;

import util.utilities.DateTimeUtil;

/**
 * Helpers for the care stream (activity feed) rows.
 */
public class CareStreamUtil {

    /**
     * When a feed entry was made, relative to now ("5 minutes ago"); "" without a time stamp.
     */
    public static String getTime(String timeStamp) {
        return DateTimeUtil.getRelativeTime(timeStamp);
    }
}
