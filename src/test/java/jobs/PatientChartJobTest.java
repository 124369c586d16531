/*
 * Covers opening a chart from the right-hand search drawer for two kinds of user. A provider's
 * search row opens the chart pager, whose header must show the date of birth with the age computed
 * today and whose toolbar shows the name. A user without access first lands on the break-the-glass
 * screen; requesting emergency access opens the chart, and the server is then called as other
 * users to check that the grant exists to revoke and that a user without emergency rights is
 * refused. await adds main-looper time to every poll so posted work and layout keep moving while
 * the test waits.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;
import java.util.function.BooleanSupplier;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import activities.LoginActivity;
import activities.MainActivity;
import fragments.AWV.dashboard.AWVDashboardFragment;
import fragments.Patients.EmergencyAccessFragment;
import fragments.Patients.PatientPagerFragment;

@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class)
public class PatientChartJobTest {
    /** Jamie Rivera's date of birth and her age today, as the chart's header shows them. */
    static final String JAMIE_DOB_AND_AGE = "04/12/1958(" + Period.between(LocalDate.of(1958, 4, 12), LocalDate.now()).getYears() + ")";

    /** Retrofit answers on the main thread as on a device (it picks that by the VM name). For the lead: belongs in StandInApp. */
    @Test
    public void aPatientRowOpensTheChartWithTheServersSummary() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Jobs.signInAsProvider()).setup().get();
        // The dashboard in the container shows that sign-in finished and the main screen is ready
        // to use.
        await("the dashboard", () -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AWVDashboardFragment);
        ((DrawerLayout) main.findViewById(R.id.mainDrawerLayout)).openDrawer(Gravity.RIGHT, false); // the search drawer, as a user swipes it open
        View search = main.findViewById(R.id.rightFragmentContainer);
        Jobs.type(search.findViewById(R.id.searchTopEditText), "Rivera");
        RecyclerView rows = search.findViewById(R.id.patient_rv);
        // The search must narrow to exactly one row, and its name view must carry the searched
        // patient.
        await("the patient row", () -> rows.getChildCount() == 1 && "Jamie Rivera".equals(text(rows.getChildAt(0), R.id.patient_name)));

        Jobs.tap(rows.getChildAt(0));
        // tvPatientDOB is checked for null first, since text() would throw before the header is
        // inflated.
        await("the chart's summary", () -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PatientPagerFragment
                && main.findViewById(R.id.tvPatientDOB) != null && text(main.getWindow().getDecorView(), R.id.tvPatientDOB).contains(JAMIE_DOB_AND_AGE));
        assertEquals("Jamie Rivera", text(main.findViewById(R.id.toolbar), R.id.topTitleTextView));
    }

    @Test
    public void aUserWithoutAccessBreaksTheGlassToOpenTheChart() {
        LoginActivity login = Jobs.openLoginFromLauncher();
        Jobs.signIn(login, "dr.hart", "Summit2026!");
        // nextStarted takes the intent the login screen launched, so the main screen starts with
        // that user's session.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Jobs.nextStarted(login)).setup().get();
        await("the dashboard", () -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AWVDashboardFragment);
        ((DrawerLayout) main.findViewById(R.id.mainDrawerLayout)).openDrawer(Gravity.RIGHT, false); // the search drawer, as a user swipes it open
        View search = main.findViewById(R.id.rightFragmentContainer);
        Jobs.type(search.findViewById(R.id.searchTopEditText), "Rivera");
        RecyclerView rows = search.findViewById(R.id.patient_rv);
        await("the patient row", () -> rows.getChildCount() == 1);
        Jobs.tap(rows.getChildAt(0));

        await("the break-the-glass screen", () -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof EmergencyAccessFragment);
        View glass = main.getSupportFragmentManager().findFragmentById(R.id.container).requireView();
        // The typographic apostrophes must match the displayed text exactly.
        assertTrue(text(glass, R.id.emergencyAccessTv).startsWith("You don’t have permission to access this patient’s information. If this is an emergency"));
        Jobs.tap(glass.findViewById(R.id.btnEmergencyAccess));
        await("the chart's summary", () -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PatientPagerFragment
                && main.findViewById(R.id.tvPatientDOB) != null && text(main.getWindow().getDecorView(), R.id.tvPatientDOB).contains(JAMIE_DOB_AND_AGE));

        // The grant the app asked for is there to revoke; a user without emergency access is refused one.
        assertEquals("Emergency access revoked.", message(new HostsJobs.OtherUser("dr.hart", "Summit2026!"), "patients/revoke_emergency_access.json?pid=5001"));
        assertEquals("You do not have emergency access to patients' charts.",
                message(new HostsJobs.OtherUser("dr.morgan", "Harbor2026!"), "patients/emergency_access.json?pid=5001"));
    }

    private static String message(HostsJobs.OtherUser user, String path) {
        // The reply is read as response.msg; a reply without those keys makes this throw.
        return user.post(path, null).getAsJsonObject("response").get("msg").getAsString();
    }

    private static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    /** Jobs.waitFor, with the screen's clock running too (layout passes, posted delays). */
    private static void await(String what, BooleanSupplier done) {
        // Each poll advances the main looper by 100 ms first, so delayed posts and layout passes
        // run; without it the condition would only see a frozen screen.
        Jobs.waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return done.getAsBoolean();
        });
    }
}
