/*
 * Runs a shared-device flow. A first user signs in to the user-management list, then adds a second
 * user through a LoginActivity started with the logged-in extra. Tapping the second user's row and
 * entering their PIN switches to that user. signInFrom turns a login screen into a set-up
 * MainActivity showing the user list, and users reads the names that list shows.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import activities.LoginActivity;
import activities.MainActivity;
import fragments.AWV.dashboard.AWVDashboardFragment;
import fragments.userManagement.UserManagementFragment;
import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.Util;

/** Job 7: a shared device, where a parent user signs in, adds a child user, and each switches in with a PIN. */
@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w411dp-h891dp-xxhdpi")
public class SessionSharedDeviceJobTest {

    /**
     * Builds MainActivity from the intent the sign-in started, then waits until the
     * user-management fragment is current, so callers get the screen that lists users.
     */
    private static MainActivity signInFrom(LoginActivity login, String user, String password) {
        Jobs.signIn(login, user, password);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Jobs.nextStarted(login)).setup().get();
        Jobs.waitFor("the user list", () -> Util.getCurrentFragment(main) instanceof UserManagementFragment);
        return main;
    }

    /**
     * The list is laid out first so every user row exists as a child before the names are read.
     */
    private static List<String> users(MainActivity main) {
        ListView list = Util.getCurrentFragment(main).requireView().findViewById(R.id.customListView);
        SettingsJobTest.layOut(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.usernameTextView)).getText().toString());
        }
        return names;
    }

    @Test
    public void aParentAddsAChildUserWhoSwitchesInWithTheChildsPin() {
        MainActivity parent = signInFrom(Jobs.openLoginFromLauncher(), "nurse.brooks", "Beacon2026!");
        assertEquals(List.of("Casey Brooks"), users(parent));

        Jobs.tap(Util.getCurrentFragment(parent).requireView().findViewById(R.id.addFloatingBtn));
        Intent add = shadowOf(parent).getNextStartedActivity();
        // The add button starts LoginActivity with LOGGED_IN_EXTRA set, and signing in through it
        // leaves both users listed, as the next check shows.
        assertTrue(add.getBooleanExtra(Constants.LOGGED_IN_EXTRA, false));
        MainActivity main = signInFrom(Robolectric.buildActivity(LoginActivity.class, add).setup().get(), "nurse.ortiz", "Willow2026!");
        assertEquals(List.of("Casey Brooks", "Dana Ortiz"), users(main));

        ListView list = Util.getCurrentFragment(main).requireView().findViewById(R.id.customListView);
        TasksJobTest.Ui.tapItem(list, 1);
        // The PIN prompt's content view is the EditText itself.
        EditText pin = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        Jobs.type(pin, "1122");
        // A wrong PIN empties the field and leaves the prompt open, so the second user's own PIN,
        // 3344, can be typed into the same field.
        assertEquals("", pin.getText().toString());
        Jobs.type(pin, "3344");

        Jobs.waitFor("the dashboard", () -> Util.getCurrentFragment(main) instanceof AWVDashboardFragment);
        assertEquals("Dana Ortiz", AppData.getInstance().getAppCurrentUser().userFullName);
        // The switch makes the second user current and marks that user as a child.
        assertTrue(AppData.getInstance().isCurrentUserChild());
    }
}
