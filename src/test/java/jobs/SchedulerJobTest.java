/*
 * Covers the scheduler's day view and its appointment forms under Robolectric. One test follows
 * the day view through its provider and location groupings, a saved visit note, the
 * previous-encounter detail and a printed PDF of the schedule. Other tests check the edit and plus
 * forms' layout by window coordinates, and that an edit keeps the booked duration while a removal
 * followed by a bulk save drops the appointment. The private helpers find a row's Notes action and
 * wait for one text to sit above another.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.List;

import com.google.android.material.tabs.TabLayout;

import org.evsarix.carecinch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.Calendar.fragments.AddAppointmentFragment;
import fragments.Calendar.oakmed.AddSchedulerFragment;
import fragments.Calendar.oakmed.PatAppointmentDetailFragment;
import fragments.Fax.fragments.ZalteRoPdfFragment;
import fragments.Fax.utils.ZalteRoUtils;
import jobs.TasksJobTest.Ui;

/**
 * The screen qualifier fixes the window size and density that the coordinate checks use.
 */
@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w411dp-h891dp-xxhdpi")
public class SchedulerJobTest {

    @Test
    public void theDrawerShowsTheDaysAppointmentsFromTheServer() throws Exception {
        // openScheduler returns the controller, and scheduler() gives the day fragment that the
        // waits and text checks read.
        ActivityController<MainActivity> main = SchedulingUi.openScheduler();
        Fragment scheduler = SchedulingUi.scheduler(main);

        Ui.waitForText(scheduler, "Dr. Alex Morgan");
        assertTrue(Ui.shows(scheduler.getView(), "Harbor Main Office"));
        // Only the current day's appointments load, so a location used on another day must be
        // absent.
        assertFalse("another day's appointments", Ui.shows(scheduler.getView(), "Harbor West Annex"));

        // The other tab asks for the day grouped by provider: each provider heads the locations they work at.
        TabLayout tabs = scheduler.getView().findViewById(R.id.tab_layout);
        // The line under the tabs names the grouping shown.
        TextView line = scheduler.getView().findViewById(R.id.tv_room_name);
        // The view opens grouped by location; tab 0 switches to grouping by provider and tab 1
        // switches back.
        assertEquals("Location Appointments", line.getText().toString());
        Jobs.tap(tabs.getTabAt(0).view);
        before(scheduler, "Dr. Jordan Lane", "Harbor Main Office");
        assertEquals("Provider Appointments", line.getText().toString());
        assertFalse("another day's appointments", Ui.shows(scheduler.getView(), "Harbor West Annex"));
        Jobs.tap(tabs.getTabAt(1).view);
        before(scheduler, "Harbor Main Office", "Dr. Alex Morgan");
        assertEquals("Location Appointments", line.getText().toString());

        // Rows start closed, so a patient's appointment text appears only after its provider row
        // is tapped.
        assertFalse("a closed row hides its appointments", Ui.shows(scheduler.getView(), "Jamie Rivera"));
        Ui.tapRow(scheduler.getView(), "Dr. Alex Morgan");
        Ui.waitForText(scheduler, "Jamie Rivera");
        // The open row's band, in its provider's colour, reads the count and the name (white) above the appointments.
        View band = (View) SchedulingUi.shown(scheduler.getView(), "Dr. Alex Morgan").getParent();
        // getLocationInWindow fills each two-element array with x then y.
        int[] row = new int[2], first = new int[2];
        band.getLocationInWindow(row);
        SchedulingUi.shown(scheduler.getView(), "Jamie Rivera").getLocationInWindow(first);
        // The band count "02" is zero-padded for two appointments, and the band's y must be
        // smaller than the first appointment's.
        assertTrue("count and name on the band, above the appointments", band.getId() == R.id.loc_top_layout
                && "02".contentEquals(((TextView) band.findViewById(R.id.appoint_count)).getText()) && row[1] < first[1]);
        assertTrue(Ui.shows(scheduler.getView(), "Chris Okafor"));
        assertTrue(Ui.shows(scheduler.getView(), "Comments: Blood pressure follow-up"));
        // A row's Notes opens the comment overlay, Add Note with Save & Seen beside Save: the note is saved on the visit.
        Jobs.tap(notes(scheduler, "Jamie Rivera"));
        SchedulingUi.comment(main.get(), "Add Note", "Bring the home blood pressure log.");
        Jobs.settle("the note saved", () -> ShadowToast.showedToast("Note saved successfully."));

        // An appointment's "View Previous Note" shows the patient's last encounter and their notes.
        SchedulingUi.tapRowStarting(scheduler.getView(), "Jamie Rivera");
        SchedulingUi.choose("View Previous Note");
        Fragment detail = Ui.screen(main, PatAppointmentDetailFragment.class);
        // The detail is read only after the "(1/2)" text appears.
        Ui.waitForText(detail, "(1/2)");
        FootBar.reads(detail.getView(), R.id.btnSave);
        // The last-seen block, the next-visit block and the encounter preview must appear in that
        // order from top to bottom.
        ImmunizationJobTest.readsInOrder(detail.getView(), R.id.ll_last_seen, R.id.ll_next_visit, R.id.enc_preview_top_layout);
        assertTrue(Ui.shows(detail.getView(), "12/01/2026"));
        assertTrue(Ui.shows(detail.getView(), "Alex Morgan"));

        // Print: the day's schedule of the provider's location goes to the PDF viewer, which stops at the PDF SDK's licence.
        main.get().onBackPressed();
        // The day comes again from the server: the row's Notes opens on the note kept.
        Fragment again = SchedulingUi.scheduler(main);
        SchedulingUi.loaded();
        Ui.waitForText(again, "Jamie Rivera");
        Jobs.tap(notes(again, "Jamie Rivera"));
        View overlay = Jobs.seen(main.get().findViewById(R.id.rl_nuance_input));
        assertEquals("Bring the home blood pressure log.", ((TextView) overlay.findViewById(R.id.et_comment)).getText().toString());
        // The cross closes the comment overlay before the print action is used.
        Jobs.tap(overlay.findViewById(R.id.customAutoCompleteCrossImage));
        shadowOf(main.get()).clickMenuItem(R.id.action_print);
        Jobs.settle("the print dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnSave) != null);
        Jobs.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnSave));
        Fragment viewer = Ui.screen(main, ZalteRoPdfFragment.class);
        // The viewer writes the PDF to the path ZalteRoUtils gives for this activity, and the
        // file's length is polled until it is non-empty.
        File pdf = new File(ZalteRoUtils.getPdfFilePath(main.get()));
        Jobs.settle("the printed schedule", () -> pdf.length() > 0);
        // The file's bytes are read back as a string so the schedule line can be searched for
        // directly.
        String printed = new String(Files.readAllBytes(pdf.toPath()));
        assertTrue(printed, printed.contains("Jamie Rivera  Dr. Alex Morgan  Harbor Main Office  Scheduled") && !printed.contains("Harbor West Annex"));
        // The viewer's PDF container has no children, meaning no page was rendered.
        assertEquals(0, ((ViewGroup) viewer.getView().findViewById(R.id.pdf_view)).getChildCount());
    }

    @Test
    public void editAppointmentReadsInOrderWithUpdateBesideCancel() {
        // The test starts from an appointment opened through a notification, with its edit action
        // on the menu.
        ActivityController<MainActivity> main = SchedulingUi.openNotifiedAppointment();
        shadowOf(main.get()).clickMenuItem(R.id.action_edit_appointment);
        Fragment form = Ui.screen(main, AddAppointmentFragment.class);
        Ui.waitForText(form, "Blood pressure follow-up");
        int[] cancel = new int[2], update = new int[2], label = new int[2], date = new int[2];
        form.getView().findViewById(R.id.btnCancel).getLocationInWindow(cancel);
        Button save = form.getView().findViewById(R.id.btnSave);
        save.getLocationInWindow(update);
        // The same y and a larger x place Update on the same line as Cancel, to its right.
        assertTrue("Update beside Cancel", save.isShown() && "Update".contentEquals(save.getText()) && update[1] == cancel[1] && update[0] > cancel[0]);
        form.getView().findViewById(R.id.et_date).findViewById(R.id.tvLabel).getLocationInWindow(label);
        form.getView().findViewById(R.id.et_date).findViewById(R.id.etFloating).getLocationInWindow(date);
        assertTrue("the date's label above it", label[1] < date[1]);
        // The date picker button must be hidden, since it carries no text of its own.
        assertFalse("no button without its word", form.getView().findViewById(R.id.btnDatePicker).isShown());
    }

    @Test
    public void theSchedulersEditAppointmentShowsAndKeepsItsDurationAndRemoveTakesItOffTheDay() {
        ActivityController<MainActivity> main = SchedulingUi.openScheduler();
        SchedulingUi.tapRowStarting(SchedulingUi.morgansDay(main).getView(), "Jamie Rivera");
        SchedulingUi.choose("Edit Appointment");
        Fragment form = Ui.screen(main, AddSchedulerFragment.class);
        Ui.waitForText(form, "Blood pressure follow-up");
        // loaded() waits for the form's loads to finish, so the duration spinner holds the booked
        // value.
        SchedulingUi.loaded();
        assertTrue("the booked 30 minutes", Ui.texts(form.getView().findViewById(R.id.spApptDuration)).contains("30 Minutes"));

        Jobs.tap(form.getView().findViewById(R.id.btnSave));
        // getTextOfLatestToast only sees the newest toast, so the update's message must be the
        // last one shown.
        Jobs.settle("the update", () -> "Appointment saved successfully.".equals(ShadowToast.getTextOfLatestToast()));
        Fragment after = SchedulingUi.scheduler(main);
        Ui.waitForText(after, "Jamie Rivera");
        // The day row reads the kept 30 minutes next to the start time.
        assertTrue(Ui.texts(after.getView()).contains("9:30 AM (30 Mins)"));

        // Remove, then the save: the appointment leaves the day.
        SchedulingUi.tapRowStarting(after.getView(), "Jamie Rivera");
        SchedulingUi.choose("Edit Appointment");
        Fragment again = Ui.screen(main, AddSchedulerFragment.class);
        Ui.waitForText(again, "Blood pressure follow-up");
        SchedulingUi.loaded();
        // On this form btnCancel removes the appointment, and the removal is confirmed in a
        // dialog.
        Jobs.tap(again.getView().findViewById(R.id.btnCancel));
        ErxJobs.confirm();
        SchedulingUi.loaded();
        // The day only loses the appointment after the bulk save action commits the change.
        shadowOf(main.get()).clickMenuItem(R.id.action_save_bulk);
        Fragment day = SchedulingUi.scheduler(main);
        Jobs.settle("the day without Jamie Rivera", () -> Ui.shows(day.getView(), "Chris Okafor") && !Ui.shows(day.getView(), "Jamie Rivera"));
    }

    @Test
    public void plusOpensADaysFormThatReadsInOrderWithDoneBesideDiscard() {
        ActivityController<MainActivity> main = SchedulingUi.openScheduler();
        // plusForm opens the new-appointment form from the plus action on the chosen patient's
        // row.
        Fragment form = SchedulingUi.plusForm(main, "Chris Okafor");
        SchedulingUi.tapDay(form.getView().findViewById(R.id.calendarView), LocalDate.now());
        int[] label = new int[2], field = new int[2], discard = new int[2], done = new int[2];
        // Each of the six fields must show its label above its input on a label band with a
        // background.
        for (int id : new int[]{R.id.date_et, R.id.time_et, R.id.spApptDuration, R.id.spStatus, R.id.reason_auto_complete, R.id.comments_et}) {
            View box = form.getView().findViewById(id);
            box.findViewById(R.id.tvLabel).getLocationInWindow(label);
            VitalsJobTest.find(box, EditText.class, e -> true).getLocationInWindow(field);
            assertTrue("the label above its field, on its band", label[1] < field[1] && box.findViewById(R.id.tvLabel).getBackground() != null);
        }
        Button cancel = form.getView().findViewById(R.id.btnCancel), save = form.getView().findViewById(R.id.btnSave);
        cancel.getLocationInWindow(discard);
        save.getLocationInWindow(done);
        assertTrue("Done beside Discard", cancel.isShown() && "Discard".contentEquals(cancel.getText()) && "Done".contentEquals(save.getText())
                && done[1] == discard[1] && done[0] > discard[0]);
    }

    /** Waits until the list shows `first` above `then`: the grouping the tab asked for has arrived. */
    /** The Notes action of the Scheduler row that shows this patient. */
    private static View notes(Fragment scheduler, String patient) {
        // Climbs from the matching text view to the row whose parent is the RecyclerView, so the
        // Notes view found belongs to that patient's row.
        View row = SchedulingUi.shown(scheduler.getView(), patient);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        return row.findViewById(R.id.oak_med_notes_tv);
    }

    /**
     * Uses indexOf for first and lastIndexOf for then, so with texts [A, B, A] the check "A above
     * B" passes; it waits until the grouping asked for by the tab has arrived.
     */
    private static void before(Fragment scheduler, String first, String then) {
        Jobs.settle(first + " above " + then, () -> {
            List<String> shown = Ui.texts(scheduler.getView());
            return shown.contains(first) && shown.indexOf(first) < shown.lastIndexOf(then);
        });
    }
}
