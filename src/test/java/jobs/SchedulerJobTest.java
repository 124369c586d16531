package jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import java.util.List;

import com.google.android.material.tabs.TabLayout;

import org.evsarix.carecinch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import activities.MainActivity;
import fragments.Calendar.oakmed.PatAppointmentDetailFragment;
import jobs.TasksJobTest.Ui;

@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class)
public class SchedulerJobTest {

    @Test
    public void theDrawerShowsTheDaysAppointmentsFromTheServer() {
        ActivityController<MainActivity> main = SchedulingUi.openScheduler();
        Fragment scheduler = SchedulingUi.scheduler(main);

        Ui.waitForText(scheduler, "Dr. Alex Morgan");
        assertTrue(Ui.shows(scheduler.getView(), "Harbor Main Office"));
        assertFalse("another day's appointments", Ui.shows(scheduler.getView(), "Harbor West Annex"));

        // The other tab asks for the day grouped by provider: each provider heads the locations they work at.
        TabLayout tabs = scheduler.getView().findViewById(R.id.tab_layout);
        tabs.getTabAt(0).view.performClick();
        before(scheduler, "Dr. Sam Patel", "Harbor Main Office");
        assertFalse("another day's appointments", Ui.shows(scheduler.getView(), "Harbor West Annex"));
        tabs.getTabAt(1).view.performClick();
        before(scheduler, "Harbor Main Office", "Dr. Alex Morgan");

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
    }

    /** Waits until the list shows `first` above `then`: the grouping the tab asked for has arrived. */
    private static void before(Fragment scheduler, String first, String then) {
        Jobs.settle(first + " above " + then, () -> {
            List<String> shown = Ui.texts(scheduler.getView());
            return shown.contains(first) && shown.indexOf(first) < shown.lastIndexOf(then);
        });
    }
}
