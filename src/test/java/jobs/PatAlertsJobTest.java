package jobs;

import static jobs.Jobs.settle;
import static jobs.VitalsJobTest.fragment;
import static jobs.VitalsJobTest.texts;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import activities.MainActivity;
import fragments.patAlerts.PatAlertsFragment;

@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w360dp-h1600dp")
public class PatAlertsJobTest {

    @Test
    public void theChartsAlertsTabListsThePatientsAlertsFromTheServer() {
        MainActivity main = VitalsJobTest.openChart("Rivera", "5001");
        VitalsJobTest.tapTab(main, "Alerts");
        settle("the alert list", () -> fragment(main, PatAlertsFragment.class) != null
                && texts(fragment(main, PatAlertsFragment.class).getView()).contains("Fall risk"));
        String shown = texts(fragment(main, PatAlertsFragment.class).getView());
        assertTrue(shown, shown.contains("Type: Safety") && shown.contains("High") && shown.contains("Created By: Alex Morgan"));
        assertFalse("another patient's alert", shown.contains("Needs interpreter"));
    }
}
