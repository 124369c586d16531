/*
 * Exercises the chart's Notes tab against its seeded server data. One test checks the two seeded
 * notes, adds a third, and reads back the author and today's date on the new row. Another
 * long-clicks rows to fax a note (then confirms the fax on the server's sent list), email it, mark
 * it read, and delete the other note. A third checks that saving an empty note leaves the user on
 * the form with a toast. openAddForm reaches the form through the list's "+" button, and notes
 * reads the list's rows.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.NewNote.summaryNote.AddSummaryNoteFragment;
import fragments.NewNote.summaryNote.SummaryNoteListFragment;
import util.utilities.FloatLabeledEditText;
import util.utilities.Util;

@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class)
public class NotesJobTest {

    @Test
    public void theNotesTabListsThePatientsNotesAndAnAddedNoteShows() {
        MainActivity main = EncounterJobTest.openChartTab("Notes");
        // The list fills from the server, so rows are read only after both seeded notes appear.
        Jobs.settle("the notes", () -> notes(main).size() == 2);
        assertTrue(notes(main).get(0).contains("Patient prefers morning appointments."));
        assertTrue(notes(main).get(1).contains("Daughter will bring the home BP log next visit."));

        AddSummaryNoteFragment form = openAddForm(main);
        FootButtons.atFoot(form.getView().findViewById(R.id.btnCancel), form.getView().findViewById(R.id.btnSave));
        Jobs.type(form.getView().findViewById(R.id.etNoteFloating), "Called about the lab results.");
        Jobs.tap(form.getView().findViewById(R.id.btnSave));

        // The new note lands third, after the two seeded ones.
        Jobs.settle("the list with the new note", () -> notes(main).size() == 3);
        assertTrue(notes(main).get(2).contains("Called about the lab results."));
        // The row reads the note, then who wrote it and when, which the server fills in.
        assertTrue(notes(main).get(2), notes(main).get(2).startsWith("Called about the lab results.|Alex Morgan - " + LocalDate.now().format(DateTimeFormatter.ofPattern("MM/dd/yyyy"))));
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi") // a phone's height, for the email dialog's fields and buttons
    public void aNoteIsSharedByFaxAndEmailMarkedReadAndAnotherDeletedFromItsMenu() {
        MainActivity main = EncounterJobTest.openChartTab("Notes");
        Jobs.settle("the notes", () -> notes(main).size() == 2);
        // The list's view is taken once and reused for each long-click below.
        View list = EncounterJobTest.fragment(main, SummaryNoteListFragment.class).getView();

        Jobs.seen(NotesJobs.row(list, "Daughter will bring")).performLongClick();
        NotesJobs.choose("Share via eFax");
        // The dialog is ready once it shows the practice's sending number.
        Jobs.settle("the fax dialog from the practice's account", () -> TasksJobTest.Ui.shows(TasksJobTest.Ui.latestDialog().getWindow().getDecorView(), "(555) 010-4000"));
        Dialog fax = TasksJobTest.Ui.latestDialog();
        AutoCompleteTextView to = VitalsJobTest.find(fax.findViewById(R.id.toAutoCompleteTv), AutoCompleteTextView.class, v -> true);
        // Focus is given before typing and taken away afterwards, as a user moving on to the next
        // field would do.
        to.requestFocus();
        Jobs.type(to, "5550109911");
        to.clearFocus();
        Jobs.tap(fax.findViewById(R.id.btnSave));
        // The toast alone is not enough; the dialog must have closed as well.
        Jobs.settle("the note faxed", () -> "Your eFax has been sent.".equals(ShadowToast.getTextOfLatestToast()) && !fax.isShowing());
        // The fax just sent, wherever the seeded faxes of today sort beside it.
        boolean inProgress = false;
        // Asks the server, as the practice's provider, for the sent faxes, and checks each row,
        // because other faxes sent today may sort around this one.
        for (com.google.gson.JsonElement row : new HostsJobs.OtherUser("dr.morgan", "Harbor2026!").post("efax/faxes_list.json?type=sent", null)
                .getAsJsonObject("response").getAsJsonObject("data").getAsJsonArray("efax")) {
            JsonObject sent = row.getAsJsonObject();
            // Joins the dialed number and the status with a space, so the matching row reads
            // "5550109911 In-Progress"; the OR keeps the flag true once any row matches.
            inProgress |= "5550109911 In-Progress".equals(sent.get("number_dialed").getAsString() + " " + sent.get("fax_status").getAsString());
        }
        assertTrue("the note's fax is listed as sent, in progress", inProgress);

        Jobs.seen(NotesJobs.row(list, "Daughter will bring")).performLongClick();
        NotesJobs.choose("Share via Email");
        Dialog email = TasksJobTest.Ui.latestDialog();
        // The labeled field wraps an EditText, and the text goes into that inner field.
        Jobs.type(((FloatLabeledEditText) email.findViewById(R.id.etShareDialogEmail)).getEditText(), "daughter@example.org");
        Jobs.type(((FloatLabeledEditText) email.findViewById(R.id.etShareDialogDays)).getEditText(), "7");
        Jobs.tap(email.findViewById(R.id.btnSave));
        Jobs.settle("the note shared", () -> "Note shared successfully.".equals(ShadowToast.getTextOfLatestToast()) && !email.isShowing());

        Jobs.seen(NotesJobs.row(list, "Daughter will bring")).performLongClick();
        NotesJobs.choose("Mark");
        Jobs.settle("the note marked read", () -> "Note marked as read.".equals(ShadowToast.getTextOfLatestToast()));

        Jobs.seen(NotesJobs.row(list, "Patient prefers morning")).performLongClick();
        NotesJobs.choose("Delete");
        NotesJobs.answer("Yes");
        // After the delete only the other seeded note remains, which the next line confirms.
        Jobs.settle("the list without the deleted note", () -> notes(main).size() == 1);
        assertEquals("Note deleted.", ShadowToast.getTextOfLatestToast());
        assertTrue(notes(main).get(0).contains("Daughter will bring the home BP log next visit."));
    }

    @Test
    public void anEmptyNoteIsRefusedOnTheForm() {
        MainActivity main = EncounterJobTest.openChartTab("Notes");
        AddSummaryNoteFragment form = openAddForm(main);

        Jobs.tap(form.getView().findViewById(R.id.btnSave));

        assertEquals("Please enter note and try again.", ShadowToast.getTextOfLatestToast());
        // The refusal keeps the form as the current screen.
        assertTrue(Util.getCurrentFragment(main) instanceof AddSummaryNoteFragment);
    }

    private static AddSummaryNoteFragment openAddForm(MainActivity main) {
        // The "+" belongs to the list fragment, so the test waits for that fragment before
        // tapping.
        Jobs.settle("the notes tab", () -> EncounterJobTest.fragment(main, SummaryNoteListFragment.class) != null);
        NotesJobs.plus(EncounterJobTest.fragment(main, SummaryNoteListFragment.class).getView());
        Jobs.settle("the add note form", () -> Util.getCurrentFragment(main) instanceof AddSummaryNoteFragment);
        return (AddSummaryNoteFragment) Util.getCurrentFragment(main);
    }

    private static List<String> notes(MainActivity main) {
        // Each row comes back as its shown words joined by "|", as the assertions on the new row's
        // start read them.
        return EncounterJobTest.rows(main, SummaryNoteListFragment.class, "|");
    }
}
