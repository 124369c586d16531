/*
 * Drives the notifications screen for a signed-in provider. The test opens the list from the
 * drawer, accepts an invitation, snoozes a notification by minutes, picks a time for tomorrow, and
 * follows a vitals notification to the patient's vitals. The parent screen holds three child pages
 * that `page` reads by index, so each tab check depends on their order. The tomorrow check changes
 * the JVM default time zone and restores it in a finally block.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.TimeZone;

import androidx.fragment.app.Fragment;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.Notification.NotificationDetailFragment;
import fragments.Notification.NotificationParentFragment;
import fragments.Vitals.VitalsListFragment;
import jobs.TasksJobTest.Ui;

@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w411dp-h891dp-xxhdpi")
public class NotificationsJobTest {

    @Test
    public void anOpenedNotificationShowsItsDetailAndMovesFromUnreadToRead() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, Jobs.signInAsProvider()).setup();
        Ui.tapDrawerRow(main, "Notifications");
        Fragment parent = Ui.screen(main, NotificationParentFragment.class);
        // Waits until all three child pages are attached and the all and unread pages show their
        // expected notifications, before any row is tapped.
        Jobs.settle("every notification and the unread ones", () -> parent.getChildFragmentManager().getFragments().size() == 3
                && Ui.shows(page(parent, 0), "Chris Okafor's blood pressure reading is high.")
                && Ui.shows(page(parent, 1), "You are invited to join Lakeside Pediatrics."));
        // A notification meant for a different provider must not appear anywhere on the parent
        // screen.
        assertFalse("another provider's notification", Ui.shows(parent.getView(), "Pat Lindqvist's weight changed."));

        ListView all = page(parent, 0).findViewById(R.id.customListView);
        Ui.tapItem(all, 1);
        Fragment detail = Ui.screen(main, NotificationDetailFragment.class);
        Ui.waitForText(detail, "Accept");
        // The detail texts are compared in order. The trailing spaces are part of the label
        // strings, and the sent time is formatted MM/dd/yyyy HH:mm.
        assertEquals(List.of("Sender: Jordan Lane ", "Detail: You are invited to join Lakeside Pediatrics. ",
                "Sent At: 12/09/2026 16:40 ", "Accept", "No Thanks"), Ui.texts(detail.getView()));

        // Accept, once confirmed, answers the invite and goes back to the list.
        Jobs.tap(detail.getView().findViewById(R.id.btnCancel));
        Jobs.tap(((AlertDialog) Ui.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        Jobs.settle("the answer", () -> "Invitation accepted.".equals(ShadowToast.getTextOfLatestToast()));
        Fragment back = Ui.screen(main, NotificationParentFragment.class);
        // The accepted invite must now be on the read page (2) and no longer on the unread page
        // (1).
        Jobs.settle("the invite among the read ones, no longer unread", () -> Ui.shows(page(back, 2), "You are invited to join Lakeside Pediatrics.")
                && !Ui.shows(page(back, 1), "You are invited to join Lakeside Pediatrics."));

        // A long press snoozes a notification: Today opens its section, where the minutes go.
        ListView rows = page(back, 0).findViewById(R.id.customListView);
        Ui.pressItem(rows, 0);
        Dialog snooze = ShadowDialog.getLatestDialog();
        Jobs.tap(snooze.findViewById(R.id.notification_todayButton));
        Jobs.type(snooze.findViewById(R.id.notification_today_editText), "30");
        Jobs.tap(snooze.findViewById(R.id.notification_alert_snooze_button));
        Jobs.settle("the snooze kept", () -> "Snooze time set successfully.".equals(ShadowToast.getTextOfLatestToast()));

        // Tomorrow at 15:40, picked in the afternoon (the zone set so that it is 3 PM now): the next day at 15:40.
        Ui.pressItem(rows, 0);
        // A second long press opens a new dialog, so the latest dialog is this one and not the
        // earlier snooze.
        Dialog later = ShadowDialog.getLatestDialog();
        Jobs.tap(later.findViewById(R.id.notification_tomorrowButton));
        TimeZone zone = TimeZone.getDefault();
        try {
            int hourUtc = Instant.now().atZone(ZoneOffset.UTC).getHour();
            // Chooses a whole-hour offset that makes the local hour 15. With a UTC hour of 10, (15
            // - 10 + 36) % 24 - 12 = 5, giving UTC+5. With a UTC hour of 20, 31 % 24 - 12 = -5,
            // giving UTC-5. Adding 36 keeps the dividend positive, and the result stays between
            // -12 and +11.
            TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours((15 - hourUtc + 36) % 24 - 12))); // 3 PM here
            Jobs.tap(later.findViewById(R.id.notification_tomorrowTime));
            SchedulingUi.pickTime(main.get(), 15, 40);
            // LocalDate.now() reads the zone just set, so the expected text is the day after the
            // local 3 PM date, followed by the picked time.
            assertEquals(LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("MM/dd/yyyy")) + " 15:40",
                    ((TextView) later.findViewById(R.id.notification_tomorrowTime)).getText().toString());
        } finally {
            // Restores the original zone for the rest of the JVM, even if the assertion failed.
            TimeZone.setDefault(zone);
        }
        // Cancelling closes the dialog without keeping the tomorrow snooze.
        Jobs.tap(later.findViewById(R.id.notification_alert_cancel_button));

        // A vitals notification opens the patient's vitals.
        Jobs.settle("Chris Okafor's notification", () -> Ui.shows(page(back, 0), "Chris Okafor's blood pressure reading is high."));
        // Index 2 on the all page is the vitals notification. Tapping it must open the patient's
        // vitals list with a 91 bpm reading.
        Ui.tapItem(page(back, 0).findViewById(R.id.customListView), 2);
        Ui.waitForText(Ui.screen(main, VitalsListFragment.class), "91 bpm");
    }

    /** The tab's page: 0 all, 1 unread, 2 read. */
    private static android.view.View page(Fragment parent, int tab) {
        // Takes child fragment order as tab order. This holds only once all three pages exist,
        // which the first settle checks.
        return parent.getChildFragmentManager().getFragments().get(tab).getView();
    }
}
