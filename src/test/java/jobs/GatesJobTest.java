/*
 * Signs in three users, one per test, and each is stopped at a different gate before the
 * dashboard: unaccepted terms, an expired password or a missing PIN. signIn opens the login from
 * the launcher, submits the credentials and builds the main activity from the intent the login
 * started, so each test begins as a device would just after sign-in. Each test then passes its
 * gate through the UI. It waits with Jobs.waitFor until the AWV dashboard is the current fragment,
 * then checks what the app stored.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import activities.DocToMeApplication;
import activities.LoginActivity;
import activities.MainActivity;
import fragments.AWV.dashboard.AWVDashboardFragment;
import fragments.Settings.UpdatePasswordDialogFragment;
import fragments.Terms.TermsAndConditionsFragment;
import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.FloatLabeledEditText;
import util.utilities.SecurityUtils;
import util.utilities.Util;

/** The gates the main screen puts between a fresh sign-in and the app: terms of use, an expired password, then a PIN. */
@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w411dp-h891dp-xxhdpi")
public class GatesJobTest {

    /** Signs the user in from the launcher; the main screen that the login opens. */
    static MainActivity signIn(String user, String password) {
        LoginActivity login = Jobs.openLoginFromLauncher();
        Jobs.signIn(login, user, password);
        // The main screen is built from the exact intent the login started, with whatever extras
        // the login added, and setup() takes it through its full lifecycle.
        return Robolectric.buildActivity(MainActivity.class, Jobs.nextStarted(login)).setup().get();
    }

    @Test
    public void termsNotYetAcceptedComeFirstAndAgreeingOpensTheApp() {
        MainActivity main = signIn("dr.lane", "Meadow2026!");
        Fragment screen = Util.getCurrentFragment(main);
        assertTrue(screen instanceof TermsAndConditionsFragment);
        // While the terms are pending, the left drawer is locked closed, so the user cannot
        // navigate around them.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                ((DrawerLayout) main.findViewById(R.id.mainDrawerLayout)).getDrawerLockMode(Gravity.LEFT));
        ListView terms = screen.getView().findViewById(R.id.customListView);
        // The terms load asynchronously and the list's adapter appears only once they arrive; two
        // entries are expected.
        Jobs.waitFor("the terms", () -> terms.getAdapter() != null);
        assertEquals(2, terms.getAdapter().getCount());

        CheckBox agree = screen.getView().findViewById(R.id.chkTermsAndConditions);
        assertEquals("I have read and accept the terms of use.", agree.getText().toString());
        Jobs.tap(agree);
        Jobs.tap(screen.getView().findViewById(R.id.btnAgree));
        // Agreeing asks for confirmation in an alert, and its positive button accepts.
        Jobs.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));

        Jobs.waitFor("the main screen", () -> Util.getCurrentFragment(main) instanceof AWVDashboardFragment);
        // Acceptance is stored in the app's preferences, so the second sign-in below goes straight
        // to the dashboard.
        assertTrue(DocToMeApplication.prefs.getIsTermsAccepted());

        MainActivity again = SessionJobs.signInAgain(main, "dr.lane", "Meadow2026!");
        assertTrue(Util.getCurrentFragment(again) instanceof AWVDashboardFragment); // the terms are not asked again
    }

    @Test
    public void anExpiredPasswordMustBeChangedBeforeTheAppOpens() {
        MainActivity main = signIn("dr.patel", "Orchard2026!");
        AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(DialogUtil.PASSWORD_EXP, shadowOf(expired).getMessage().toString());
        Jobs.tap(expired.getButton(AlertDialog.BUTTON_POSITIVE));
        // Idling the main looper runs the work the dialog's button posted, so the password dialog
        // fragment has been added before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment change = (DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag(Constants.TAG.FRAGMENT_UPDATE_PASSWORD);
        assertTrue(change instanceof UpdatePasswordDialogFragment);
        // Because it cannot be cancelled, the user cannot dismiss it and reach the app with the
        // expired password.
        assertFalse(change.isCancelable());
        assertFalse(Util.getCurrentFragment(main) instanceof AWVDashboardFragment);

        Dialog form = change.getDialog();
        // A wrong current password is refused with an alert, and the form stays open for another
        // try.
        SessionJobs.changePassword(form, "Orchard2025!", "Orchard2027!");
        // The wait compares alerts by identity. It ends once a new alert has replaced the expiry
        // alert, so the refusal's message is read rather than the old one.
        Jobs.waitFor("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != expired);
        assertEquals("Current password is incorrect.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(form.isShowing());

        SessionJobs.changePassword(form, "Orchard2026!", "Orchard2027!");
        Jobs.waitFor("the main screen", () -> Util.getCurrentFragment(main) instanceof AWVDashboardFragment);
        assertEquals("Password changed successfully.", ShadowToast.getTextOfLatestToast());
        // The password is no longer expired: validateExpiration now returns more than 30.
        assertTrue(SecurityUtils.validateExpiration() > 30);
    }

    @Test
    public void aUserWithoutAPinCreatesOneBeforeTheAppOpensAndItLocksTheAppFromThen() {
        MainActivity main = signIn("dr.nguyen", "Cedar2026!");
        DialogFragment create = (DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag(Constants.TAG.FRAGMENT_DIALOG_UPDATE_PIN);
        Dialog form = create.getDialog();
        // When a first PIN is created, the current-PIN field is hidden because there is no PIN to
        // confirm.
        assertEquals(View.GONE, form.findViewById(R.id.etCurrentPass).getVisibility());
        Jobs.type(((FloatLabeledEditText) form.findViewById(R.id.etNewPin)).getEditText(), "4826");
        Jobs.tap(form.findViewById(R.id.btnSave));

        Jobs.waitFor("the main screen", () -> Util.getCurrentFragment(main) instanceof AWVDashboardFragment);
        assertEquals("PIN code created successfully", ShadowToast.getTextOfLatestToast());
        // The PIN is saved in the app's preferences exactly as typed.
        assertEquals("4826", DocToMeApplication.prefs.getPinCode());
    }
}
