/*
 * Robolectric tests of scheduling on a phone-sized screen. They cover marking one appointment seen
 * and cancelling another with a reason, rescheduling a provider's whole day to tomorrow, booking
 * with the add button and then editing its time, and rescheduling from an appointment
 * notification. Each test starts through SchedulingUi, drives taps and waits with TasksJobTest.Ui,
 * and after each step checks the toast and the texts on the schedule. The ActivityController is
 * kept so helpers can find the current screen by fragment class.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.Calendar.fragments.AddAppointmentFragment;
import fragments.Calendar.fragments.AppointmentDetailFragment;
import fragments.Calendar.fragments.SlotSelectionFragment;
import fragments.Calendar.oakmed.AddSchedulerFragment;
import fragments.Calendar.oakmed.AppointmentHandOffFragment;
import fragments.Calendar.triage.TriagePagerFragment;
import fragments.PatientSelection.PatientSelectionNewFragment;
import jobs.TasksJobTest.Ui;

@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w411dp-h891dp-xxhdpi")
public class AppointmentsJobTest {

    @Test
    public void anAppointmentMarkedSeenAndAnotherCancelledWithItsReasonShowSoOnTheSchedule() {
        // openScheduler opens the scheduler, and morgansDay gives the scheduler fragment used for
        // the row taps below.
        ActivityController<MainActivity> main = SchedulingUi.openScheduler();
        Fragment scheduler = SchedulingUi.morgansDay(main);

        // Tapping the row that starts with the patient's name offers options, and choose taps one
        // of them by its label.
        SchedulingUi.tapRowStarting(scheduler.getView(), "Jamie Rivera");
        SchedulingUi.choose("Mark as Seen");
        // The status text is waited for first, so the toast read next belongs to this update.
        Ui.waitForText(scheduler, "Seen");
        assertEquals("Appointment status updated successfully.", ShadowToast.getTextOfLatestToast());

        SchedulingUi.tapRowStarting(scheduler.getView(), "Chris Okafor");
        SchedulingUi.choose("Cancel Appointment");
        Dialog cancel = Ui.latestDialog();
        RadioGroup reasons = cancel.findViewById(R.id.cancel_rg_layout);
        // The first radio button is the reason that the cancel dialog later reads back as "Patient
        // request".
        Jobs.tap(reasons.getChildAt(0));
        Jobs.type(Ui.inside(cancel.getWindow().getDecorView(), R.id.cancel_comment_et, EditText.class), "Moved to next week");
        FootButtons.atFoot(cancel.findViewById(R.id.btnCancel), cancel.findViewById(R.id.btnSave)); // Close, Cancel
        // Compared by top position, the question text must sit above the comment box.
        assertTrue("the question heads the dialog", PatientsUi.top(cancel.findViewById(R.id.msg_textview)) < PatientsUi.top(cancel.findViewById(R.id.cancel_comment_et)));
        Jobs.tap(cancel.findViewById(R.id.btnSave));
        Ui.waitForText(scheduler, "Cancelled");
        assertEquals("Appointment cancelled successfully.", ShadowToast.getTextOfLatestToast());

        // The first shown cancel status image is tapped, and it opens a dialog with the reason.
        Jobs.tap(VitalsJobTest.find(scheduler.getView(), View.class, v -> v.getId() == R.id.cancel_status_img_view && v.isShown()));
        // The dialog's first two texts are its title and then the reason, with the comment on a
        // second line.
        assertEquals(List.of("Cancel Reason", "Patient request\nMoved to next week"), Ui.texts(Ui.latestDialog().getWindow().getDecorView()).subList(0, 2));
    }

    @Test
    public void aProvidersDayRescheduledLeavesTheScheduleForTheNextDaysBoard() {
        ActivityController<MainActivity> main = SchedulingUi.openScheduler();
        Fragment scheduler = SchedulingUi.scheduler(main);
        Ui.waitForText(scheduler, "Dr. Alex Morgan");
        // The name is a child of its row; the loop below climbs to the view directly inside the
        // RecyclerView, which takes the long press.
        View row = SchedulingUi.shown(scheduler.getView(), "Dr. Alex Morgan");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        Jobs.seen(row).performLongClick();
        SchedulingUi.choose("Reschedule");
        Fragment reschedule = Ui.screen(main, AppointmentHandOffFragment.class);
        // Each row reads the patient's name beside its box first, then sex and birth date, time and status.
        Ui.waitForText(reschedule, "Jamie Rivera");
        // getLocationInWindow fills index 0 with x and index 1 with y.
        int[] box = new int[2], name = new int[2], born = new int[2];
        View patient = SchedulingUi.shown(reschedule.getView(), "Jamie Rivera");
        ((View) patient.getParent()).findViewById(R.id.check_patient_chk).getLocationInWindow(box);
        patient.getLocationInWindow(name);
        SchedulingUi.shown(reschedule.getView(), "Female, 04/12/1958").getLocationInWindow(born);
        // For example, if the name is 50 px tall, the box's y may differ from the name's by at
        // most 99 px; the box must also be left of the name, and the name above the birth line.
        assertTrue("the box beside the name, above the details", box[0] < name[0] && Math.abs(box[1] - name[1]) < patient.getHeight() * 2 && name[1] < born[1]);
        FootBar.reads(reschedule.getView(), R.id.btnCancel, R.id.btnSave);
        Jobs.tap(reschedule.getView().findViewById(R.id.btnSave));
        // Saving before a date is chosen is refused.
        assertEquals("Please select a date for reschedule first", ShadowToast.getTextOfLatestToast());

        // Select all ticks every patient listed before the date is chosen.
        Jobs.tap(reschedule.getView().findViewById(R.id.select_all_checkbox));
        Jobs.tap(Ui.inside(reschedule.getView(), R.id.etRescheduleDate, EditText.class));
        // Tomorrow is computed from the clock when the test runs.
        SchedulingUi.pickDate(main.get(), LocalDate.now().plusDays(1));
        Jobs.tap(reschedule.getView().findViewById(R.id.btnSave));
        Fragment back = SchedulingUi.scheduler(main);
        Ui.waitForText(back, "Dr. Jordan Lane");
        assertEquals("Appointment rescheduled successfully.", ShadowToast.getTextOfLatestToast());
        // The schedule still lists Dr. Jordan Lane but no longer shows Dr. Alex Morgan, whose day
        // moved.
        assertFalse(Ui.shows(back.getView(), "Dr. Alex Morgan"));

        // The next day's triage board has them, at their times of day.
        Ui.tapDrawerRow(main, "Triage");
        Fragment board = Ui.screen(main, TriagePagerFragment.class);
        Ui.waitForText(board, "Scheduled");
        // nextImageView steps the board one day forward, to where the appointments went.
        Jobs.tap(board.getView().findViewById(R.id.nextImageView));
        Ui.waitForText(board, "Jamie Rivera");
        // containsAll ignores order, but each expected string must equal one of the board's texts.
        assertTrue(Ui.texts(board.getView()).containsAll(List.of("Scheduled (1)", "Checked In (1)", "9:30 AM (30 Mins)")));
    }

    @Test
    public void anAppointmentBookedWithPlusShowsOnTheProvidersDayAndAnEditMovesItsTime() {
        ActivityController<MainActivity> main = SchedulingUi.openScheduler();
        Fragment scheduler = SchedulingUi.scheduler(main);
        Ui.waitForText(scheduler, "Dr. Alex Morgan");
        Jobs.tap(scheduler.getView().findViewById(R.id.addFloatingBtn));
        Fragment patients = Ui.screen(main, PatientSelectionNewFragment.class);
        Ui.waitForText(patients, "Chris Okafor");
        SchedulingUi.tapRowStarting(patients.getView(), "Chris Okafor");

        Fragment form = Ui.screen(main, AddSchedulerFragment.class);
        // Today is tapped on the calendar before the first save, so that save is refused only for
        // the visit type.
        SchedulingUi.tapDay(form.getView().findViewById(R.id.calendarView), LocalDate.now());
        Jobs.tap(form.getView().findViewById(R.id.btnSave));
        assertEquals("Please select visit type", ShadowToast.getTextOfLatestToast());
        SchedulingUi.pick(Ui.inside(form.getView(), R.id.spCategory, AutoCompleteTextView.class), "Office Visit");
        // The provider already on the form is removed so that Jordan Lane can be found by typing
        // "Lan".
        Jobs.tap(form.getView().findViewById(R.id.imgRemoveProvider));
        AutoCompleteTextView provider = Ui.inside(form.getView(), R.id.mtvProviders, AutoCompleteTextView.class);
        Jobs.type(provider, "Lan");
        SchedulingUi.pick(provider, "Jordan Lane");

        Jobs.tap(Ui.inside(form.getView(), R.id.time_et, EditText.class));
        // The time field opens a dialog of times, and tapping 1:30 PM fills time_et.
        SchedulingUi.tapInDialog("1:30 PM");
        Jobs.type(Ui.inside(form.getView(), R.id.comments_et, EditText.class), "Recheck blood pressure");
        Jobs.tap(form.getView().findViewById(R.id.btnSave));
        // Pending work runs first, and then the bulk-save menu item is delivered straight to the
        // fragment as a RoboMenuItem.
        Ui.idle();
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_save_bulk));

        Fragment back = SchedulingUi.scheduler(main);
        Ui.waitForText(back, "Dr. Jordan Lane");
        assertEquals("Appointment saved successfully.", ShadowToast.getTextOfLatestToast());
        // Tapping the provider's row brings that provider's patients into view.
        Ui.tapRow(back.getView(), "Dr. Jordan Lane");
        Ui.waitForText(back, "Chris Okafor");
        List<String> shown = Ui.texts(back.getView());
        // Texts are compared whole, including the trailing space after the comment.
        assertTrue(shown.containsAll(List.of("1:30 PM (30 Mins)", "Comments: Recheck blood pressure ", "Office Visit")));

        // Edit Appointment opens the same form on it: a day tapped again offers that day's slots.
        SchedulingUi.tapRowStarting(back.getView(), "Chris Okafor");
        SchedulingUi.choose("Edit Appointment");
        Fragment edit = Ui.screen(main, AddSchedulerFragment.class);
        Ui.waitForText(edit, "Recheck blood pressure");
        // Tapping today again brings up the day's slots, and 2:30 PM replaces 1:30 PM.
        SchedulingUi.tapDay(edit.getView().findViewById(R.id.calendarView), LocalDate.now());
        Jobs.tap(Ui.inside(edit.getView(), R.id.time_et, EditText.class));
        SchedulingUi.tapInDialog("2:30 PM");
        Jobs.tap(edit.getView().findViewById(R.id.btnSave));
        Fragment after = SchedulingUi.scheduler(main);
        Ui.waitForText(after, "Dr. Jordan Lane");
        assertEquals("Appointment saved successfully.", ShadowToast.getTextOfLatestToast());
        Ui.tapRow(after.getView(), "Dr. Jordan Lane");
        Ui.waitForText(after, "2:30 PM (30 Mins)");
        // The old time must no longer show anywhere on the schedule.
        assertFalse(Ui.shows(after.getView(), "1:30 PM"));
    }

    @Test
    public void anAppointmentRescheduledFromItsNotificationTakesThePickedSlot() {
        // openNotifiedAppointment lands on the appointment's detail screen, where Reschedule is
        // tapped.
        ActivityController<MainActivity> main = SchedulingUi.openNotifiedAppointment();
        Jobs.tap(Ui.screen(main, AppointmentDetailFragment.class).getView().findViewById(R.id.tvReschedule));

        // The provider's slots of the day, under the provider's name.
        Fragment slots = Ui.screen(main, SlotSelectionFragment.class);
        Ui.waitForText(slots, "10:30");
        Jobs.seen(SchedulingUi.shown(slots.getView(), "Alex Morgan"));
        // The 10:30 text is a child of its slot row; the loop below climbs to llRowParent, which
        // takes the tap.
        View slot = SchedulingUi.shown(slots.getView(), "10:30");
        while (slot.getId() != R.id.llRowParent) slot = (View) slot.getParent();
        Jobs.tap(slot);
        Fragment form = Ui.screen(main, AddAppointmentFragment.class);
        // The form shows the picked slot as 10:30 AM.
        Ui.waitForText(form, "10:30 AM");
        Jobs.tap(form.getView().findViewById(R.id.btnSave));
        // Only the toast is awaited here; the new time is checked afterwards on the scheduler,
        // reached through the drawer.
        Jobs.settle("the saved appointment", () -> "Appointment saved successfully.".equals(ShadowToast.getTextOfLatestToast()));

        Ui.tapDrawerRow(main, "Scheduler");
        Fragment scheduler = SchedulingUi.scheduler(main);
        Ui.waitForText(scheduler, "Dr. Alex Morgan");
        Ui.tapRow(scheduler.getView(), "Dr. Alex Morgan");
        Ui.waitForText(scheduler, "Jamie Rivera");
        assertTrue(Ui.texts(scheduler.getView()).contains("10:30 AM (30 Mins)"));
    }
}
