/*
 * Drives five Settings screens, each opened through SessionJobs.openSetting, and judges them
 * mostly by toasts and the rows they show. The password test then logs out and signs in through
 * LoginActivity to prove which password the server now accepts. The sessions test ends by calling
 * the badge endpoint with the stored token to show this device's session survived. The menu test
 * moves a row through the adapter's onRowMoved and reads the shared NavItemModel drawer list
 * across three sign-ins. The private helpers turn list rows or drawer entries into plain strings
 * and type into wrapped form fields.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import activities.DocToMeApplication;
import activities.LoginActivity;
import activities.MainActivity;
import fragments.Settings.LeftMenuOptions.LeftMenuSortListAdapter;
import fragments.Settings.SettingsFragment;
import fragments.Settings.SnoozeNotification.AddSnoozeSettingFragment;
import fragments.Settings.SnoozeNotification.SnoozeNotificationListFragment;
import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.FloatLabeledEditText;
import util.utilities.Util;
import util.utilities.navDrawer.DrawerOption;
import util.utilities.navDrawer.NavItemData;
import util.utilities.navDrawer.NavItemModel;

/** Jobs 93 to 97, from Settings: password change, active sessions, notification snooze, drawer menu order, preferences. */
@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w411dp-h891dp-xxhdpi")
public class SessionSettingsJobTest {

    @Test
    public void aChangedPasswordIsTheOneThatSignsInNextTime() {
        MainActivity main = SessionJobs.openSetting("Security");
        SettingsJobTest.tapSetting(main, "Change Password");
        Dialog form = ((DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag(Constants.TAG.FRAGMENT_UPDATE_PASSWORD)).getDialog();

        // The seven-character new password falls under the eight-character minimum the toast
        // names, and the same dialog is then reused for a valid change.
        SessionJobs.changePassword(form, "Harbor2026!", "Harbor7");
        assertEquals("Password must be at least 8 characters.", ShadowToast.getTextOfLatestToast());
        SessionJobs.changePassword(form, "Harbor2026!", "Harbor2027!");
        // Success shows as the dialog closing, so the toast is read only after that wait.
        Jobs.waitFor("the change", () -> !form.isShowing());
        assertEquals("Password changed successfully.", ShadowToast.getTextOfLatestToast());

        // Logging out and signing in again checks the change itself: the old password must now be
        // refused, and the new one must start MainActivity.
        LogoutJobTest.tapDrawerRow(main, DrawerOption.LOGOUT);
        Jobs.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        Jobs.nextStarted(main);
        LoginActivity login = Jobs.openLoginFromLauncher();
        Jobs.signIn(login, "dr.morgan", "Harbor2026!");
        // The refusal arrives asynchronously, so the test waits for that toast instead of
        // asserting at once.
        Jobs.waitFor("the refusal", () -> "Invalid username or password.".equals(ShadowToast.getTextOfLatestToast()));
        Jobs.signIn(login, "dr.morgan", "Harbor2027!");
        assertEquals(MainActivity.class.getName(), Jobs.nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void activeSessionsListTheOtherDevicesAndLoggingThemOutKeepsThisOne() throws IOException {
        MainActivity main = SessionJobs.openSetting("Active Sessions");
        ListView list = Util.getCurrentFragment(main).requireView().findViewById(R.id.customListView);
        // The adapter is set only once the sessions have loaded, so the rows are read after it
        // appears.
        Jobs.waitFor("the sessions", () -> list.getAdapter() != null);
        assertEquals(List.of("Current Device.", "Device: Front desk tablet", "Device: Home laptop"), devices(list));

        Jobs.tap(Util.getCurrentFragment(main).requireView().findViewById(R.id.logout_all_session_Button));
        Jobs.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        // Logging out all other sessions is done once the adapter holds a single entry, this
        // device's own.
        Jobs.settle("the sessions left", () -> list.getAdapter().getCount() == 1);
        assertEquals("Session successfully logged-out.", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Current Device."), devices(list));
        // The app must still count as logged in, and a 200 from the badge endpoint with the stored
        // token shows the server still accepts this session.
        assertTrue(DocToMeApplication.prefs.isAppLoggedIn());
        URL badges = new URL(DocToMeApplication.prefs.getBaseUrl() + "/users/notification_badges.json?token=" + AppData.getUserToken());
        assertEquals(200, ((HttpURLConnection) badges.openConnection()).getResponseCode());
    }

    /**
     * Lays the list out first so every session row exists as a child, then collects each row's
     * device text with surrounding whitespace trimmed.
     */
    private static List<String> devices(ListView list) {
        SettingsJobTest.layOut(list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.sessionList_device_textView)).getText().toString().trim());
        }
        return out;
    }

    @Test
    public void aSnoozeWindowOverlappingAnotherIsSavedOnceConfirmedAndListed() {
        MainActivity main = SessionJobs.openSetting("Snooze Notification Setting");
        RecyclerView list = SessionJobs.rows(main, R.id.customRecyclerView, 1);
        // One window, 07/01/2030 to 07/14/2030, already exists; the new one from 07/10 to 07/20
        // shares the five days 07/10 to 07/14 with it.
        assertEquals(List.of("07/01/2030 - 07/14/2030"), SessionJobs.texts(list, R.id.tv_date_to_from));

        Jobs.tap(Util.getCurrentFragment(main).requireView().findViewById(R.id.addFloatingBtn));
        Jobs.waitFor("the snooze form", () -> Util.getCurrentFragment(main) instanceof AddSnoozeSettingFragment);
        View form = Util.getCurrentFragment(main).requireView();
        enter(form, R.id.et_start_date, "07/10/2030");
        enter(form, R.id.et_end_date, "07/20/2030");
        enter(form, R.id.et_start_time, "10:30 PM");
        // A start of 10:30 PM after an end of 8:00 PM fails the form's time check, and the form
        // stays open for corrected times.
        enter(form, R.id.et_end_time, "8:00 PM");
        Jobs.tap(form.findViewById(R.id.btnSave));
        assertEquals("Start Time should be smaller to End Time", ShadowToast.getTextOfLatestToast());

        // With the times swapped so the start comes first, saving gets past the time check and
        // reaches the overlap question.
        enter(form, R.id.et_start_time, "8:00 PM");
        enter(form, R.id.et_end_time, "10:30 PM");
        Jobs.tap(form.findViewById(R.id.btnSave));
        // The overlap question appears asynchronously as an AlertDialog, and the window is saved
        // only when its positive button is tapped.
        Jobs.waitFor("the question", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("This window overlaps your snooze from 07/01/2030 to 07/14/2030. Save it anyway?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Jobs.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));

        // After the save the app returns to the snooze list, where the new window follows the
        // existing one and shows the corrected times.
        Jobs.waitFor("the snooze list", () -> Util.getCurrentFragment(main) instanceof SnoozeNotificationListFragment);
        assertEquals("Snooze setting saved.", ShadowToast.getTextOfLatestToast());
        list = SessionJobs.rows(main, R.id.customRecyclerView, 2);
        assertEquals(List.of("07/01/2030 - 07/14/2030", "07/10/2030 - 07/20/2030"), SessionJobs.texts(list, R.id.tv_date_to_from));
        assertEquals("8:00 PM - 10:30 PM", SessionJobs.texts(list, R.id.tv_time_to_from).get(1));
    }

    /**
     * Form fields are FloatLabeledEditText wrappers, so the text goes into the inner EditText they
     * return.
     */
    private static void enter(View form, int id, String text) {
        Jobs.type(((FloatLabeledEditText) form.findViewById(id)).getEditText(), text);
    }

    @Test
    public void aHiddenAndMovedMenuRowIsSavedAndShowsInTheDrawer() {
        MainActivity main = SessionJobs.openSetting("Menu Options");
        RecyclerView list = SessionJobs.rows(main, R.id.customRecyclerView, 30);
        // Scheduler dragged to the top, then Devices, moved one place down by it, switched off.
        ((LeftMenuSortListAdapter) list.getAdapter()).onRowMoved(3, 0);
        // The switch is reached through the parent of the "Devices" text view, so it is that row's
        // own switch_visib wherever the row now sits.
        Jobs.tap(((View) SessionJobs.withText(list, TextView.class, "Devices").getParent()).findViewById(R.id.switch_visib));
        Jobs.tap(Util.getCurrentFragment(main).requireView().findViewById(R.id.btnSave));

        Jobs.settle("the saved menu", () -> "Menu preferences saved.".equals(ShadowToast.getTextOfLatestToast()));
        // A hidden row is left out of the drawer, so after Scheduler, Home and Dashboard the
        // fourth entry is Triage.
        assertEquals(List.of("Scheduler", "Home", "Dashboard", "Triage"), drawer().subList(0, 4));
        assertFalse(drawer().contains("Devices"));

        // Reopening Menu Options shows hidden rows as well: Devices is fourth in the saved order
        // with its switch off.
        SettingsJobTest.tapSetting(main, "Menu Options");
        list = SessionJobs.rows(main, R.id.customRecyclerView, 30);
        assertEquals(List.of("Scheduler", "Home", "Dashboard", "Devices"), SessionJobs.texts(list, R.id.tv_title).subList(0, 4));
        assertFalse(((Switch) list.getChildAt(3).findViewById(R.id.switch_visib)).isChecked());

        // The drawer of the next sign-in, and of another user's after a logout.
        MainActivity again = SessionJobs.signInAgain(main, "dr.morgan", "Harbor2026!");
        // The saved order must come back after the same user signs in again, so it outlives this
        // activity.
        Jobs.settle("the saved menu at sign-in", () -> drawer().subList(0, 4).equals(List.of("Scheduler", "Home", "Dashboard", "Triage")));
        assertFalse(drawer().contains("Devices"));
        // Another user's drawer starts with Home, Dashboard and Devices, so the saved order and
        // hidden row apply only to dr.morgan.
        SessionJobs.signInAgain(again, "dr.nguyen", "Cedar2026!");
        Jobs.settle("another user's menu", () -> drawer().subList(0, 3).equals(List.of("Home", "Dashboard", "Devices")));
    }

    /** The drawer's rows, top to bottom. */
    private static List<String> drawer() {
        // Reads the singleton's navDataList directly, so the result is what the drawer model holds
        // right now, whatever is laid out on screen.
        List<String> out = new ArrayList<>();
        for (NavItemData row : NavItemModel.getInstance().navDataList) out.add(row.getItemName());
        return out;
    }

    @Test
    public void aPreferenceSwitchedOnWithAChosenOptionIsKept() {
        MainActivity main = SessionJobs.openSetting("Preferences");
        RecyclerView list = SessionJobs.rows(main, R.id.customRecyclerView, 5);
        SwitchCompat reminders = SessionJobs.withText(list, SwitchCompat.class, "Appointment reminders");
        // Reminders start off, so the tap turns them on, and the toast shows the change is saved
        // at once.
        assertFalse(reminders.isChecked());
        Jobs.tap(reminders);
        Jobs.waitFor("the saved switch", () -> "Preferences saved.".equals(ShadowToast.getTextOfLatestToast()));
        // The list is laid out again after the switch, so the SMS box searched for under the
        // switch's parent view has been measured and placed before it is tapped.
        SettingsJobTest.layOut(list);
        Jobs.tap(SessionJobs.withText((View) reminders.getParent(), CheckBox.class, "SMS"));
        // The wait ends when the latest dialog is no longer showing, which is taken as the option
        // having been saved.
        Jobs.waitFor("the saved option", () -> !ShadowDialog.getLatestDialog().isShowing());

        // Going back and reopening Preferences builds fresh rows, so the checks below read saved
        // state, not the views that were just tapped.
        main.onBackPressed();
        Jobs.waitFor("the settings", () -> Util.getCurrentFragment(main) instanceof SettingsFragment);
        SettingsJobTest.tapSetting(main, "Preferences");
        RecyclerView again = SessionJobs.rows(main, R.id.customRecyclerView, 5);
        SwitchCompat kept = SessionJobs.withText(again, SwitchCompat.class, "Appointment reminders");
        assertTrue(kept.isChecked());
        assertTrue(SessionJobs.withText((View) kept.getParent(), CheckBox.class, "SMS").isChecked());
        // Only SMS was chosen, so Email stays unchecked.
        assertFalse(SessionJobs.withText((View) kept.getParent(), CheckBox.class, "Email").isChecked());
    }
}
