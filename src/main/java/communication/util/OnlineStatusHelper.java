/*
 * Maps a live flag to the online or offline string resource id.
 */
package communication.util;

import org.evsarix.carecinch.R;

public class OnlineStatusHelper {

    public static int getOnlineStatus(boolean isLive) {
        return isLive ? R.string.frl_online : R.string.frl_offline;
    }
}
