package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;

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
@Config(application = StandInApp.class)
public class NotificationsJobTest {

    @Test
    public void anOpenedNotificationShowsItsDetailAndMovesFromUnreadToRead() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, Jobs.signInAsProvider()).setup();
        Ui.tapDrawerRow(main, "Notifications");
        Fragment parent = Ui.screen(main, NotificationParentFragment.class);
        Jobs.settle("every notification and the unread ones", () -> parent.getChildFragmentManager().getFragments().size() == 3
                && Ui.shows(page(parent, 0), "Chris Okafor's blood pressure reading is high.")
                && Ui.shows(page(parent, 1), "You are invited to join Lakeside Pediatrics."));
        assertFalse("another provider's notification", Ui.shows(parent.getView(), "Pat Lindqvist's weight changed."));

        ListView all = page(parent, 0).findViewById(R.id.customListView);
        all.performItemClick(null, 1, 1);
        Fragment detail = Ui.screen(main, NotificationDetailFragment.class);
        Ui.waitForText(detail, "Accept");
        assertEquals(List.of("Sender: Jordan Lane ", "Detail: You are invited to join Lakeside Pediatrics. ",
                "Sent At: 12/09/2026 16:40 ", "Accept", "No Thanks"), Ui.texts(detail.getView()));

        // Accept, once confirmed, answers the invite and goes back to the list.
        detail.getView().findViewById(R.id.btnCancel).performClick();
        ((AlertDialog) Ui.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Jobs.settle("the answer", () -> "Invitation accepted.".equals(ShadowToast.getTextOfLatestToast()));
        Fragment back = Ui.screen(main, NotificationParentFragment.class);
        Jobs.settle("the invite among the read ones, no longer unread", () -> Ui.shows(page(back, 2), "You are invited to join Lakeside Pediatrics.")
                && !Ui.shows(page(back, 1), "You are invited to join Lakeside Pediatrics."));

        // A long press snoozes a notification: Today opens its section, where the minutes go.
        ListView rows = page(back, 0).findViewById(R.id.customListView);
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        Dialog snooze = ShadowDialog.getLatestDialog();
        snooze.findViewById(R.id.notification_todayButton).performClick();
        ((EditText) snooze.findViewById(R.id.notification_today_editText)).setText("30");
        snooze.findViewById(R.id.notification_alert_snooze_button).performClick();
        Jobs.settle("the snooze kept", () -> "Snooze time set successfully.".equals(ShadowToast.getTextOfLatestToast()));

        // A vitals notification opens the patient's vitals.
        Jobs.settle("Chris Okafor's notification", () -> Ui.shows(page(back, 0), "Chris Okafor's blood pressure reading is high."));
        ((ListView) page(back, 0).findViewById(R.id.customListView)).performItemClick(null, 2, 2);
        Ui.waitForText(Ui.screen(main, VitalsListFragment.class), "91 bpm");
    }

    /** The tab's page: 0 all, 1 unread, 2 read. */
    private static android.view.View page(Fragment parent, int tab) {
        return parent.getChildFragmentManager().getFragments().get(tab).getView();
    }
}
