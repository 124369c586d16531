/*
 * Covers two paths on LoginActivity. A password sign-in shows a six-digit code form; a wrong code
 * is refused and leaves the form up, while the most recently texted code opens MainActivity. The
 * forgot-password link opens a browser intent built from the stored base URL. textedCode pulls the
 * code out of the last SMS sent to a phone, and enterCode types and submits it.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import activities.DocToMeApplication;
import activities.LoginActivity;
import activities.MainActivity;
import standin.Session;

/** Job 2 (two-factor sign-in with a code sent by SMS) and job 3 (forgot password). */
@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w411dp-h891dp-xxhdpi")
public class SessionSignInJobTest {

    /** The six-digit code in the last text the stand-in's SMS gateway was given for this phone. */
    private static String textedCode(String phone) {
        // Skips leading non-digits, captures the first run of six digits and drops the rest, so a
        // text like "Code 482913 expires soon" becomes "482913"; when no match is found,
        // replaceAll returns the text unchanged.
        return Session.lastText(phone).replaceAll("\\D*(\\d{6}).*", "$1");
    }

    private static void enterCode(LoginActivity login, String code) {
        Jobs.type(login.findViewById(R.id.sixDigitPinView), code);
        Jobs.tap(login.findViewById(R.id.verifyPinBtn));
    }

    @Test
    public void twoFactorSignInAsksForTheTextedCodeAndTheNewestCodeOpensTheApp() {
        LoginActivity login = Jobs.openLoginFromLauncher();
        Jobs.signIn(login, "dr.quinn", "Lantern2026!");
        Jobs.waitFor("the code form", () -> login.findViewById(R.id.login_pin_layout).getVisibility() == View.VISIBLE);

        TextView again = login.findViewById(R.id.login_pin_resend_tv);
        assertEquals("Didn't receive code? Request again", again.getText().toString());
        // Requesting again sends a fresh code, so the code read below is the newest one.
        Jobs.tap(again);
        Jobs.waitFor("the new code", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("A new code has been sent to the phone ending in 0147.", ShadowToast.getTextOfLatestToast());

        String code = textedCode("555-0147");
        // Picks a code that is certain to differ from the real one: 000000, or 000001 when the
        // real code is 000000.
        enterCode(login, code.equals("000000") ? "000001" : "000000");
        Jobs.waitFor("the refusal", () -> "Invalid verification code.".equals(ShadowToast.getTextOfLatestToast()));
        // The code form stays visible after the refusal, so the real code is entered on the same
        // screen.
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_pin_layout).getVisibility());

        enterCode(login, code);
        assertEquals(MainActivity.class.getName(), Jobs.nextStarted(login).getComponent().getClassName());
        assertEquals("Morgan Quinn", DocToMeApplication.prefs.getAppCurrentUser().userFullName);
    }

    @Test
    public void forgotPasswordOpensTheEhrWebPageInTheBrowser() {
        LoginActivity login = Jobs.openLoginFromLauncher();
        // The base URL is set after the screen opens but before the tap, so the link reads it at
        // tap time.
        DocToMeApplication.prefs.setForgetPasswordBaseUrl("https://ehr.clinic.example");
        Jobs.tap(login.findViewById(R.id.tvForgetPassword));

        Intent browser = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The opened address is the stored base URL with a fixed forgotPassword.php path and a
        // trailing "?" added.
        assertEquals("https://ehr.clinic.example/forgotPassword.php?", browser.getDataString());
    }
}
