/*
 * Static helpers for notification handling. One turns a stored care-plan direction preference into
 * a position in a list of slug keys, then clears the preference. Others run the PusherUtil badge,
 * refill-count and voice-message badge calls for an activity, and set two navigation-drawer badges
 * from a counter model. The last either broadcasts or re-runs the badge call, depending on whether
 * NotificationBadge reports notifications.
 */
package fragments.Notification;

import activities.DocToMeApplication;
import activities.MainActivity;

import androidx.fragment.app.FragmentActivity;

import fragments.VoiceMessage.models.NotificationsCounterModel;

import java.util.Arrays;
import java.util.List;

import models.NotificationBadge;

import org.evsarix.carecinch.R;

import pusher.PusherUtil;

import util.utilities.Logger;

public class NotificationUtil {
    public static final String INVITE = "invite";

    private static final String[] KEYS = {"goal", "guideline",
            "patient_goal", "patient_guideline", "patient_health_condi", "patient_tracker", "Screening"};

    /**
     * Fixed-size list view backed by KEYS. Its order gives the positions that
     * setNotificationDirection returns when this list is passed in.
     */
    public static final List<String> carePlanSlugKeys = Arrays.asList(KEYS);

    /**
     * Takes the segment after the first "_" in the saved direction, or the whole value if there is
     * none. Each key is tested for a case-insensitive equal match and then for containing that
     * segment, in the same pass, so an earlier containing key beats a later exact one. Example:
     * "patient_guideline" gives "guideline", which matches index 1 of carePlanSlugKeys.
     */
    public static int setNotificationDirection(List<String> slugKeys) {
        if (!DocToMeApplication.prefs.getCarePlanDirection().isEmpty()) {
            String[] goalDirectionArr = DocToMeApplication.prefs.getCarePlanDirection().split("_");
            int position = -1;
            if (goalDirectionArr.length > 0) {
                String slugKey = goalDirectionArr[0];
                slugKey = goalDirectionArr.length > 1 ? goalDirectionArr[1] : slugKey;
                for (String goalSlugKey : slugKeys) {
                    if (goalSlugKey.equalsIgnoreCase(slugKey)) {
                        position = slugKeys.indexOf(goalSlugKey);
                        break;
                    } else if (goalSlugKey.contains(slugKey)) {
                        position = slugKeys.indexOf(goalSlugKey);
                        break;
                    }
                }
            }
            // The preference is cleared whenever it was non-empty, even when no key matched and -1
            // is returned, so a direction is acted on only once.
            DocToMeApplication.prefs.setCarePlanDirection("");
            return position;
        }
        return -1;
    }

    /**
     * A null activity does nothing. An exception from any call is logged, and it stops the calls
     * after it.
     */
    public static void performBadgeService(FragmentActivity act) {
        try {
            if (act != null) {
                PusherUtil.performBadgeService(act);
                PusherUtil.performRefillCountService(act);
                PusherUtil.performVoiceMessageBadgeService(act);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Drawer position 19 gets the practice plus provider unread counts, and position 18 gets the
     * missed-call count. Nothing happens when the activity is null.
     */
    public static void updateNavDrawerCounter(NotificationsCounterModel.Data data, MainActivity sMainInstance) {
        if (sMainInstance != null) {
            sMainInstance.setBadgeForPositionNotification(data.practiseTotalUnreadCount + data.prvUnreadCount,
                    19);
            sMainInstance.setBadgeForPositionNotification(data.missedCallCount,
                    18);
        }
    }

    /**
     * Exceptions from either branch are swallowed without logging.
     */
    public static void updateNotifications(MainActivity activity) {
        try {
            if (NotificationBadge.getInstance().hasNotifications()) {
                PusherUtil.notifyBroadcast(activity);
            } else {
                PusherUtil.performBadgeService(activity);
            }
        } catch (Exception e) {
        }
    }

    public static int getNotificationIcon() {
        return R.drawable.ic_stat_name;
    }
}
