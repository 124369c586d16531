package jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import org.evsarix.carecinch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import activities.MainActivity;
import fragments.Calendar.oakmed.PatAppointmentDetailFragment;
import jobs.TasksJobTest.Ui;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class SchedulerJobTest {

    @Test
    public void theDrawerShowsTheDaysAppointmentsFromTheServer() {
        ActivityController<MainActivity> main = SchedulingUi.openScheduler();
        Fragment scheduler = SchedulingUi.scheduler(main);

        Ui.waitForText(scheduler, "Dr. Alex Morgan");
        assertTrue(Ui.shows(scheduler.getView(), "Harbor Main Office"));
        assertFalse("another day's appointments", Ui.shows(scheduler.getView(), "Harbor West Annex"));
        assertFalse("a closed row hides its appointments", Ui.shows(scheduler.getView(), "Jamie Rivera"));
        Ui.tapRow(scheduler.getView(), "Dr. Alex Morgan");
        Ui.waitForText(scheduler, "Jamie Rivera");
        assertTrue(Ui.shows(scheduler.getView(), "Chris Okafor"));
        assertTrue(Ui.shows(scheduler.getView(), "Comments: Blood pressure follow-up"));

        // An appointment's "View Previous Note" shows the patient's last encounter and their notes.
        SchedulingUi.tapRowStarting(scheduler.getView(), "Jamie Rivera");
        SchedulingUi.choose("View Previous Note");
        Fragment detail = Ui.screen(main, PatAppointmentDetailFragment.class);
        Ui.waitForText(detail, "(1/2)");
        assertTrue(Ui.shows(detail.getView(), "12/01/2026"));
        assertTrue(Ui.shows(detail.getView(), "Alex Morgan"));
        main.get().onBackPressed();

        // The other tab asks for the day grouped by provider: each provider heads the locations they work at.
        scheduler = SchedulingUi.scheduler(main);
        ((TabLayout) scheduler.getView().findViewById(R.id.tab_layout)).getTabAt(0).view.performClick();
        Ui.waitForText(scheduler, "Dr. Sam Patel");
        assertFalse("another day's appointments", Ui.shows(scheduler.getView(), "Harbor West Annex"));
    }
}
