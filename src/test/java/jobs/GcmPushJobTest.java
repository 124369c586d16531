/*
 * Follows a legacy GCM push through the app. The broadcast receiver hands the push to
 * GCMNotificationIntentService, which posts a notification and leaves the drawer's notification
 * badge at the server's count. The test first lets the drawer load the server's counts and then
 * overwrites the notification badge with 7. It then delivers the push and waits until both the
 * notification and the badge match the server again.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import activities.GCMNotificationIntentService;
import activities.GcmBroadcastReceiver;
import activities.MainActivity;
import util.utilities.navDrawer.DrawerOption;

@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class)
public class GcmPushJobTest {

    @Test
    public void aLegacyPushPostsItsNotificationAndTheDrawerTakesTheServersBadgeCounts() {
        // Jobs.signInAsProvider supplies the intent the main screen starts with, as after a
        // provider's sign-in.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Jobs.signInAsProvider()).setup().get();
        // Alex Morgan's unread notifications and Direct messages, as the stand-in holds them.
        Jobs.settle("the drawer's badges", () -> HostsJobs.drawerBadge(main, DrawerOption.NOTIFICATION).equals("2"));
        assertEquals("1", HostsJobs.drawerBadge(main, DrawerOption.DIRECT_MESSAGES));
        // The badge is set to a value that differs from the server's 2, so the last wait shows
        // that the push refreshed the badge from the server.
        main.setBadgeForPositionNotification(7, DrawerOption.NOTIFICATION); // a count from before the push
        assertEquals("7", HostsJobs.drawerBadge(main, DrawerOption.NOTIFICATION));

        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", "Appointment moved").putExtra("message", "Okafor now at 3 PM");
        // The receiver is called directly with a RECEIVE intent. Robolectric records the service
        // start instead of running it, so the test fetches that start and runs the service itself.
        new GcmBroadcastReceiver().onReceive(main, push);
        Intent start = shadowOf(main.getApplication()).getNextStartedService();
        assertEquals(GCMNotificationIntentService.class.getName(), start.getComponent().getClassName());
        // Runs the service's handling of the recorded intent, which is the step that posts the
        // notification.
        Robolectric.buildIntentService(GCMNotificationIntentService.class, start).create().startCommand(0, 1);

        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Jobs.settle("the notification", () -> !shadowOf(notifications).getAllNotifications().isEmpty());
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("New Notifications", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("You have 2 Notification", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // Tapping the notification opens the app with the count carried as a string under
        // PassingNotificationKey.
        assertEquals("2", shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("PassingNotificationKey"));
        Jobs.settle("the server's count in the drawer", () -> HostsJobs.drawerBadge(main, DrawerOption.NOTIFICATION).equals("2"));
    }
}
