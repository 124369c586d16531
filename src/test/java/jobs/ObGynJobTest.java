package jobs;

import static jobs.RecordJobs.shown;
import static jobs.VitalsJobTest.fragment;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import activities.MainActivity;
import fragments.OBGynae.OBGynaeDashboardFragment;
import fragments.Patients.NewPatientSummaryFragment;

/** The OB/GYN pager builds its ACOG Report page, whose class loads the PDF SDK's native library: instrumented, Robolectric skips that load. */
@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w360dp-h1600dp", instrumentedPackages = "fragments.Fax.fragments")
public class ObGynJobTest {

    @Test
    public void aPregnantPatientsSummaryShowsHerPregnancyAndOpensTheObGynDashboard() {
        long days = ChronoUnit.DAYS.between(LocalDate.parse("2026-08-03"), LocalDate.now());
        String age = days / 7 + " weeks " + days % 7 + " days";
        String edd = LocalDate.parse("2026-08-03").plusDays(280).toString();
        MainActivity main = VitalsJobTest.openChart("Halvorsen", "24601");
        Jobs.settle("the summary's OB/GYN block", () -> shown(main, NewPatientSummaryFragment.class).contains("STATUS: " + age));
        String summary = shown(main, NewPatientSummaryFragment.class);
        assertTrue(summary, summary.contains("EDD: " + edd));

        fragment(main, NewPatientSummaryFragment.class).getView().findViewById(R.id.btGynaeDashboard).performClick();
        Jobs.settle("the OB/GYN dashboard", () -> shown(main, OBGynaeDashboardFragment.class).contains(age));
        String dashboard = shown(main, OBGynaeDashboardFragment.class);
        assertTrue(dashboard, dashboard.contains("EDD: " + edd + "|"));
        assertTrue(dashboard, dashboard.contains("Delivery due in " + ChronoUnit.WEEKS.between(LocalDate.now(), LocalDate.parse(edd)) + " weeks."));
        assertTrue(dashboard, dashboard.contains("Single Gestation"));
    }
}
