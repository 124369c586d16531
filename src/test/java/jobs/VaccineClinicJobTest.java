package jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import activities.MainActivity;
import fragments.PatientEnrollment.CovidConsents.CovidCheckInPatientsListFragment;
import jobs.TasksJobTest.Ui;

@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class)
public class VaccineClinicJobTest {

    @Test
    public void theDrawerListsTodaysVaccinationVisitsAtTheUsersLocation() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, Jobs.signInAsProvider()).setup();
        Ui.tapDrawerRow(main, "Vaccine Scheduler");
        Fragment list = Ui.screen(main, CovidCheckInPatientsListFragment.class);
        Ui.waitForText(list, "Lindqvist");
        assertTrue(Ui.texts(list.getView()).containsAll(List.of("Lindqvist, Pat", "Scheduled", "3:00 PM", "Total no. of results: 1/1")));
        assertFalse("an office visit", Ui.shows(list.getView(), "Rivera"));
    }
}
