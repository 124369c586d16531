/*
 * Checks that choosing the shortest lock duration in Settings makes the app start the PIN screen
 * once that much wall-clock time passes without a touch. The test picks the first duration,
 * confirms the setting's new title, then polls for the started activity while moving both the main
 * looper and real time forward.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.time.Duration;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import activities.MainActivity;
import activities.PinCodeActivity;

@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w411dp-h891dp-xxhdpi")
public class LockJobTest {

    /** The title of the Settings group that starts with `start`, as the list shows it. */
    private static String settingTitled(MainActivity main, String start) {
        ExpandableListView list = main.findViewById(R.id.setting_listView);
        // layOut is called first so the group rows exist as children to scan; only the list's
        // child views are searched, not its adapter.
        SettingsJobTest.layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.settingListGroupTitle);
            if (title != null && title.getText().toString().startsWith(start)) return title.getText().toString();
        }
        // Reaching here means no laid-out group title starts with the given text.
        throw new AssertionError("No setting " + start);
    }

    @Test
    public void afterTheShortestLockDurationWithoutATouchThePinScreenOpens() {
        MainActivity main = SettingsJobTest.openFromDrawer(12).get();
        SettingsJobTest.tapSetting(main, settingTitled(main, "Lock Screen Duration"));
        AlertDialog durations = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first item is the shortest duration; the title check below shows it is 30 seconds.
        TasksJobTest.Ui.tapItem(durations.getListView(), 0);
        Jobs.tap(durations.getButton(AlertDialog.BUTTON_POSITIVE));
        // Idling lets the dialog close and the list refresh before the title is read again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Lock Screen Duration (30 Seconds)", settingTitled(main, "Lock Screen Duration"));

        // LockScreen counts on the wall clock: the test lets the 30 seconds pass, moving the looper on as they do.
        long chosen = System.currentTimeMillis();
        while (true) {
            // Each pass moves the looper one second so posted lock checks run, while the sleep
            // lets real time pass.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent next = shadowOf(main).getNextStartedActivity();
            if (next != null && PinCodeActivity.class.getName().equals(next.getComponent().getClassName())) break;
            // The 45-second limit is measured in real time, leaving 15 seconds over the 30 chosen.
            if (System.currentTimeMillis() - chosen > 45_000) fail("No PIN screen 45 seconds after the lock duration was set");
            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The 29-second floor allows one second of slack against the two clock readings.
        assertTrue("locked before the 30 seconds", System.currentTimeMillis() - chosen >= 29_000);
    }
}
