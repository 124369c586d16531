/*
 * Checks the PIN lock that a signed-in user meets on reopening the app. `reopenApp` walks the
 * launch chain, from splash to the main screen to the PIN screen, by taking each started intent
 * and building the next activity from it. One test enters the right PIN and expects the PIN screen
 * to finish and the lock to clear. The other enters three wrong PINs, reads the attempts-left
 * counter after each of the first two, and expects the user to be logged out and sent to login
 * with a failure dialog.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import activities.DocToMeApplication;
import activities.LoginActivity;
import activities.MainActivity;
import activities.PinCodeActivity;
import activities.SplashActivity;

/**
 * The fixed phone-sized screen qualifiers apply to every test in the class.
 */
@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w411dp-h891dp-xxhdpi")
public class PinJobTest {

    /** The signed-in user opens the app again: launcher, the main screen locked, the PIN screen over it. */
    private static PinCodeActivity reopenApp() {
        // The call is made only for the signed-in state it leaves; its returned intent is not
        // used, because the splash screen is built without one.
        Jobs.signInAsProvider();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Three idle seconds let the splash screen's delayed step run and start the next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // A signed-in main screen starts the PIN screen right away, so it is the next started
        // activity.
        Intent pin = shadowOf(activity).getNextStartedActivity();
        assertEquals(PinCodeActivity.class.getName(), pin.getComponent().getClassName());
        return Robolectric.buildActivity(PinCodeActivity.class, pin).setup().get();
    }

    /**
     * Returns the counter's text after the entry, which is how the tests read the attempts left.
     */
    private static String enterPin(PinCodeActivity pin, String code) {
        Jobs.type(pin.findViewById(R.id.pincode), code);
        // The idle lets the PIN check and any posted UI update run before the counter is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) pin.findViewById(R.id.entry_counter)).getText().toString();
    }

    @Test
    public void reopeningTheAppAsksForThePinAndTheRightPinUnlocks() {
        PinCodeActivity pin = reopenApp();
        enterPin(pin, "2468");

        // A correct PIN finishes the PIN screen and clears the screen-locked flag in prefs.
        assertTrue(pin.isFinishing());
        assertFalse(DocToMeApplication.prefs.getScreenLocked());
    }

    @Test
    public void threeWrongPinsLogTheUserOut() {
        PinCodeActivity pin = reopenApp();
        // Each wrong PIN lowers the count by one from three, so the third wrong entry leaves none
        // and triggers the logout.
        assertEquals("Wrong PIN !! 2 attempts left", enterPin(pin, "1357"));
        assertEquals("Wrong PIN !! 1 attempts left", enterPin(pin, "8642"));
        enterPin(pin, "0000");

        Intent next = Jobs.nextStarted(pin);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(DocToMeApplication.prefs.isAppLoggedIn());
        // The login screen shows the failure dialog only once it is built from the intent the PIN
        // screen started.
        Robolectric.buildActivity(LoginActivity.class, next).setup();
        assertEquals("PIN Verification Failed!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }
}
