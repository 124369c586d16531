/*
 * Logs in from the launcher on the app's login screen: once with the right password, expecting
 * MainActivity next and a stored logged-in flag, and once with a wrong one, expecting the server's
 * message and no move.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import activities.DocToMeApplication;
import activities.LoginActivity;
import activities.MainActivity;

@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w411dp-h891dp-xxhdpi")
public class LoginJobTest {

    @Test
    public void launcherLogsTheUserInAndOpensTheMainScreen() {
        LoginActivity login = Jobs.openLoginFromLauncher();
        Jobs.signIn(login, "dr.morgan", "Harbor2026!");

        Intent next = Jobs.nextStarted(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The logged-in flag is read from the app's stored preferences, not from the activity.
        assertTrue(DocToMeApplication.prefs.isAppLoggedIn());
    }

    @Test
    public void aWrongPasswordShowsTheServersErrorAndStaysOnLogin() {
        LoginActivity login = Jobs.openLoginFromLauncher();
        Jobs.signIn(login, "dr.morgan", "Wrong-password");

        // The message comes from the server's answer, so the test waits for any toast before
        // checking its text.
        Jobs.waitFor("the login answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid username or password.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        // After a refused attempt the password field is emptied while the login screen stays.
        assertEquals("", ((EditText) login.findViewById(R.id.password)).getText().toString());
    }
}
