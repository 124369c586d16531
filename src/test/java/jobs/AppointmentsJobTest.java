package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.time.LocalDate;
import java.util.List;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.Calendar.oakmed.AppointmentHandOffFragment;
import fragments.Calendar.triage.TriagePagerFragment;
import jobs.TasksJobTest.Ui;

@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class)
public class AppointmentsJobTest {

    @Test
    public void anAppointmentMarkedSeenAndAnotherCancelledWithItsReasonShowSoOnTheSchedule() {
        ActivityController<MainActivity> main = SchedulingUi.openScheduler();
        Fragment scheduler = SchedulingUi.scheduler(main);
        Ui.waitForText(scheduler, "Dr. Alex Morgan");
        Ui.tapRow(scheduler.getView(), "Dr. Alex Morgan");
        Ui.waitForText(scheduler, "Jamie Rivera");

        SchedulingUi.tapRowStarting(scheduler.getView(), "Jamie Rivera");
        SchedulingUi.choose("Mark as Seen");
        Ui.waitForText(scheduler, "Seen");
        assertEquals("Appointment status updated successfully.", ShadowToast.getTextOfLatestToast());

        SchedulingUi.tapRowStarting(scheduler.getView(), "Chris Okafor");
        SchedulingUi.choose("Cancel Appointment");
        Dialog cancel = Ui.latestDialog();
        RadioGroup reasons = cancel.findViewById(R.id.cancel_rg_layout);
        ((RadioButton) reasons.getChildAt(0)).performClick();
        Ui.inside(cancel.getWindow().getDecorView(), R.id.cancel_comment_et, EditText.class).setText("Moved to next week");
        cancel.findViewById(R.id.btnSave).performClick();
        Ui.waitForText(scheduler, "Cancelled");
        assertEquals("Appointment cancelled successfully.", ShadowToast.getTextOfLatestToast());

        VitalsJobTest.find(scheduler.getView(), View.class, v -> v.getId() == R.id.cancel_status_img_view && v.isShown()).performClick();
        assertEquals(List.of("Cancel Reason", "Patient request\nMoved to next week"), Ui.texts(Ui.latestDialog().getWindow().getDecorView()).subList(0, 2));
    }

    @Test
    public void aProvidersDayRescheduledLeavesTheScheduleForTheNextDaysBoard() {
        ActivityController<MainActivity> main = SchedulingUi.openScheduler();
        Fragment scheduler = SchedulingUi.scheduler(main);
        Ui.waitForText(scheduler, "Dr. Alex Morgan");
        View row = SchedulingUi.shown(scheduler.getView(), "Dr. Alex Morgan");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.performLongClick();
        SchedulingUi.choose("Reschedule");
        Fragment reschedule = Ui.screen(main, AppointmentHandOffFragment.class);
        reschedule.getView().findViewById(R.id.btnSave).performClick();
        assertEquals("Please select a date for reschedule first", ShadowToast.getTextOfLatestToast());

        reschedule.getView().findViewById(R.id.select_all_checkbox).performClick();
        Ui.inside(reschedule.getView(), R.id.etRescheduleDate, EditText.class).performClick();
        SchedulingUi.pickDate(main.get(), LocalDate.now().plusDays(1));
        reschedule.getView().findViewById(R.id.btnSave).performClick();
        Fragment back = SchedulingUi.scheduler(main);
        Ui.waitForText(back, "Dr. Sam Patel");
        assertEquals("Appointment rescheduled successfully.", ShadowToast.getTextOfLatestToast());
        assertFalse(Ui.shows(back.getView(), "Dr. Alex Morgan"));

        // The next day's triage board has them, at their times of day.
        Ui.tapDrawerRow(main, "Triage");
        Fragment board = Ui.screen(main, TriagePagerFragment.class);
        Ui.waitForText(board, "Scheduled");
        board.getView().findViewById(R.id.nextImageView).performClick();
        Ui.waitForText(board, "Jamie Rivera");
        assertTrue(Ui.texts(board.getView()).containsAll(List.of("Scheduled (1)", "Checked In (1)", "9:30 AM (30 Mins)")));
    }
}
