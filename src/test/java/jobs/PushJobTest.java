/*
 * Feeds chat pushes straight into the app's Firebase messaging service under Robolectric and reads
 * the resulting notification from the shadow notification manager. A push addressed to the
 * signed-in user puts its sender in the shown text, while one for another user leaves the text as
 * it was. A new token passed to the service is then checked by polling the profile on the server
 * through a separate session until its fcm_id holds it.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import activities.MainActivity;
import communication.twilio.fcm.AppFirebaseMessagingService;

@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class)
public class PushJobTest {

    private static RemoteMessage chat(String toUser, String from, String text) {
        // Map.of takes no null keys or values; the message id is the sender name's length, so a
        // name of 8 characters gives id 8 and one of 11 gives 11.
        return new RemoteMessage.Builder("100000000000@fcm.googleapis.com").setData(Map.of("type", "garvavo_chat_sent",
                "user_id", toUser, "sender_user_name", from, "body", text, "chat_room_id", "room-7", "chat_message_id", from.length() + "",
                "chat_type", "group", "datetime", "2026-12-01 14:05:00")).build();
    }

    private static String shown(MainActivity main) {
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns an empty string when nothing was posted, so a later contains check fails instead
        // of throwing.
        if (shadowOf(notifications).getAllNotifications().isEmpty()) return "";
        // Only the first posted notification is read; the tests rely on it carrying the latest
        // chat's sender.
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        return String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void chatPushesForTheUserNotifyAndANewDeviceTokenReachesTheServer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Jobs.signInAsProvider()).setup().get();
        // create() runs the service's onCreate, after which onMessageReceived and onNewToken are
        // called on it directly.
        AppFirebaseMessagingService push = Robolectric.buildService(AppFirebaseMessagingService.class).create().get();

        push.onMessageReceived(chat("101", "Dana Fox", "Lab results are in"));
        assertTrue(shown(main), shown(main).contains("Dana Fox"));
        push.onMessageReceived(chat("101", "Jordan Lane", "Can you cover room 4?"));
        assertTrue(shown(main), shown(main).contains("Jordan Lane"));
        push.onMessageReceived(chat("103", "Lee Park", "Not for you"));
        assertTrue("a push for another user is ignored", shown(main).contains("Jordan Lane"));

        ProgramsJobs.firebaseIssues(main, "device-token-4f2a");
        push.onNewToken("device-token-4f2a");
        HostsJobs.OtherUser web = new HostsJobs.OtherUser("dr.morgan", "Harbor2026!");
        // A one-slot array lets the polling lambda keep the last fcm_id it read for the exact
        // check after the wait.
        String[] kept = {""};
        Jobs.waitFor("the token on the server", () -> (kept[0] = String.valueOf(web.post("users/get_profile.json", null)
                .getAsJsonObject("response").getAsJsonObject("data").getAsJsonObject("User").get("fcm_id"))).contains("4f2a"));
        // String.valueOf of a Gson element gives its JSON text, so the stored string keeps its
        // quotes.
        assertEquals("\"device-token-4f2a\"", kept[0]);
    }
}
