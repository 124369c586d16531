package jobs;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.evsarix.carecinch.R;
import org.robolectric.Robolectric;

import activities.LoginActivity;
import activities.SplashActivity;

/**
 * Waits for what the app does on its own threads (network calls to the stand-in server) to reach the main thread.
 */
final class Jobs {
    private Jobs() {
    }

    static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("Timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Like waitFor, and moves the main looper's clock on, for the screens' delayed posts. */
    static void settle(String what, BooleanSupplier done) {
        waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return done.getAsBoolean();
        });
    }

    /** From the launcher to the login screen, as a user opens the app. */
    static LoginActivity openLoginFromLauncher() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    static void signIn(LoginActivity login, String user, String password) {
        type(login.findViewById(R.id.email), user);
        type(login.findViewById(R.id.password), password);
        tap(login.findViewById(R.id.sign_in_button));
    }

    /**
     * `v`, once a user could see it: it and each of its parents visible, each with a width and a height above zero once
     * laid out. A view squeezed out by a sibling, or under a hidden or empty parent, fails the test.
     */
    static <T extends View> T seen(T v) {
        if (v == null) fail("no such view on the screen");
        shadowOf(Looper.getMainLooper()).idle();
        if (v.getRootView().isLayoutRequested()) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p.getVisibility() != View.VISIBLE || p.getWidth() <= 0 || p.getHeight() <= 0) {
                fail(name(v) + " can't be seen: " + name(p) + (p.getVisibility() != View.VISIBLE ? " is hidden"
                        : " is " + p.getWidth() + "x" + p.getHeight()));
            }
        }
        return v;
    }

    /** Taps `v` as a user does: only once it can be seen, and shows something (a bare View with no background shows nothing). */
    static void tap(View v) {
        if (seen(v).getClass() == View.class && v.getBackground() == null) fail(name(v) + " is a bare View: no word or icon to tap");
        v.performClick();
    }

    /** Types `text` into the field `v` as a user does: only once it can be seen. */
    static void type(View v, CharSequence text) {
        ((TextView) seen(v)).setText(text);
    }

    /**
     * Waits for the app's drawer on that side to slide shut, moving the slide on as a device's frames do (the host draws
     * none; DrawerLayout.computeScroll moves it): a drawer left half-shut would take the next tap or back press.
     */
    static void drawerShut(Activity act, int gravity) {
        DrawerLayout drawer = act.findViewById(R.id.mainDrawerLayout);
        settle("the drawer shut", () -> {
            drawer.computeScroll();
            return !drawer.isDrawerVisible(gravity);
        });
    }

    private static String name(View v) {
        try {
            return v.getClass().getSimpleName() + (v.getId() == View.NO_ID ? "" : " " + v.getResources().getResourceEntryName(v.getId()));
        } catch (android.content.res.Resources.NotFoundException e) {
            return v.getClass().getSimpleName();
        }
    }

    /** Signs the seeded provider in from the launcher; returns the intent the login screen starts. */
    static Intent signInAsProvider() {
        LoginActivity login = openLoginFromLauncher();
        signIn(login, "dr.morgan", "Harbor2026!");
        return nextStarted(login);
    }

    /** The next activity that `from` started, once it has started one. */
    static Intent nextStarted(Activity from) {
        Intent[] next = new Intent[1];
        waitFor("an activity started from " + from.getClass().getSimpleName(),
                () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }
}
