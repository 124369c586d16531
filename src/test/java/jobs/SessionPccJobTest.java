/*
 * Opens the organisation-login screen from drawer row 34, checks both organisation names and the
 * first row's expiry text, then logs out of the first one. The logout goes through a confirmation
 * dialog, and afterwards the list should hold only the other organisation and a toast should name
 * the one that was left.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;

/** Job 99: the user's PointClickCare organisation logins, from the drawer, and logging out of one. */
@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w411dp-h891dp-xxhdpi")
public class SessionPccJobTest {

    @Test
    public void loggingOutOfAnOrganisationTakesItOffTheList() {
        MainActivity main = SettingsJobTest.openFromDrawer(34).get();
        RecyclerView list = SessionJobs.rows(main, R.id.customRecyclerView, 2);
        assertEquals(List.of("Harbor Skilled Nursing", "Bayview Rehabilitation Center"), SessionJobs.texts(list, R.id.pcc_name_textview));
        // The expected text is built from today's date in MM/dd/yyyy form, so the check holds on
        // whatever day it runs; only the 6:30 PM time is fixed.
        assertEquals("Logged In(Expiry " + LocalDate.now().format(DateTimeFormatter.ofPattern("MM/dd/yyyy")) + " 6:30 PM)",
                SessionJobs.texts(list, R.id.pcc_expiry_textview).get(0));

        Jobs.tap(list.getChildAt(0).findViewById(R.id.pcc_logout_btn));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to logout from Harbor Skilled Nursing?", shadowOf(confirm).getMessage().toString());
        Jobs.tap(confirm.getButton(AlertDialog.BUTTON_POSITIVE));

        // The rows are fetched again with a count of one because the list has changed; the earlier
        // reference was read when it held two rows.
        list = SessionJobs.rows(main, R.id.customRecyclerView, 1);
        assertEquals("Logged out of Harbor Skilled Nursing.", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Bayview Rehabilitation Center"), SessionJobs.texts(list, R.id.pcc_name_textview));
    }
}
