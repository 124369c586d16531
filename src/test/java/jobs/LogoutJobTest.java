/*
 * Covers the two ways a session ends: the drawer's Logout row with its confirmation, and a server
 * that no longer knows the token. Both tests check the local state (the logged-in flag and the
 * stored token) and the next started activity. statusOf asks the server directly with a raw token,
 * so it shows whether the session ended on the server too. tapDrawerRow is shared by both tests
 * and is package-visible.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import activities.DocToMeApplication;
import activities.LoginActivity;
import activities.MainActivity;
import util.utilities.AppData;
import util.utilities.navDrawer.DrawerOption;
import util.utilities.navDrawer.NavItemModel;

@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w411dp-h891dp-xxhdpi")
public class LogoutJobTest {

    /** As on a device, Retrofit answers on the main thread (it picks that by the VM name); see DashboardJobTest. */
    /** Taps the left drawer's row for a DrawerOption id, as a user does. */
    static void tapDrawerRow(MainActivity main, int option) {
        // The drawer's rows come from NavItemModel, which may not yet hold the option, so its
        // presence is awaited; the index search below would otherwise run past the end of the
        // list.
        Jobs.waitFor("the drawer rows",
                () -> NavItemModel.getInstance().navDataList.stream().anyMatch(i -> i.getPosition() == option));
        // The row index is the option's place in navDataList, which is taken as the adapter
        // position below.
        int row = 0;
        while (NavItemModel.getInstance().navDataList.get(row).getPosition() != option) row++;
        RecyclerView drawer = main.findViewById(R.id.navDrawerRecyclerView);
        TasksJobTest.Ui.openDrawer(main);
        // Scrolling and idling bind the row's view holder, since findViewHolderForAdapterPosition
        // answers null for a row that is not bound.
        drawer.scrollToPosition(row);
        shadowOf(Looper.getMainLooper()).idle();
        Jobs.tap(drawer.findViewHolderForAdapterPosition(row).itemView);
        TasksJobTest.Ui.closeDrawer(main);
    }

    /** The HTTP status the stand-in server answers for a call made with the given session token. */
    private static int statusOf(String path, String token) throws IOException {
        // The token is appended as the only query parameter, so path must not already hold a query
        // string.
        URL url = new URL(DocToMeApplication.prefs.getBaseUrl() + path + "?token=" + token);
        // getResponseCode sends the request and reads the status line; the body is not read.
        return ((HttpURLConnection) url.openConnection()).getResponseCode();
    }

    @Test
    public void theDrawersLogoutRowEndsTheSessionAndReturnsToLogin() throws IOException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Jobs.signInAsProvider()).setup().get();
        // The token is kept before logout so the server can be asked about it afterwards.
        String token = AppData.getUserToken();
        tapDrawerRow(main, DrawerOption.LOGOUT);
        Jobs.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));

        Intent next = Jobs.nextStarted(main);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(DocToMeApplication.prefs.isAppLoggedIn());
        // After logout the app stores "0" in place of the token.
        assertEquals("0", AppData.getUserToken());
        // A 401 for the old token shows that the server ended the session, not just the app.
        assertEquals(401, statusOf("/users/notification_badges.json", token));
    }

    @Test
    public void aCallRefusedForAForgottenSessionWarnsOnceAndLogsTheUserOut() throws IOException {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, Jobs.signInAsProvider()).setup();
        MainActivity main = controller.get();
        // The session ends elsewhere (another device, the server); the user then opens Home from the drawer.
        assertEquals(200, statusOf("/users/logout.json", AppData.getUserToken()));
        tapDrawerRow(main, DrawerOption.HOME);
        // Home starts MainActivity again, and newIntent hands that intent to the same activity, so
        // its refused call happens there.
        controller.newIntent(Jobs.nextStarted(main));

        // Exactly one dialog is expected among all the dialogs shown, so a second warning would
        // fail the wait.
        Jobs.waitFor("the Session Expired dialog", () -> expiredDialogs() == 1);
        // The app stays logged in until the user confirms the warning.
        assertTrue(DocToMeApplication.prefs.isAppLoggedIn());
        Jobs.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        Intent next = Jobs.nextStarted(main);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(DocToMeApplication.prefs.isAppLoggedIn());
        // Later refusals and the lock timer bring no second warning, logout or screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertEquals(1, expiredDialogs());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Counts each shown framework AlertDialog titled Session Expired; a dialog of any other class
     * is not counted.
     */
    private static int expiredDialogs() {
        int count = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && "Session Expired".contentEquals(shadowOf((AlertDialog) d).getTitle())) {
                count++;
            }
        }
        return count;
    }
}
