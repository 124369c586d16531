/*
 * Offers a static hook that takes a VideoCall for multi-call settings.
 */
package communication.util;

import communication.VideoCall;

public class SettingsUtil {

    private final static String TAG = "SettingsUtil";

    public static void setSettingsForMultiCall(VideoCall videoCall) {
    }
}
