/*
 * Robolectric tests of the chart's Triage Notes and FollowUp Notes tabs: listing, refusing an
 * empty save, adding, the disposition overlay, history, share and search by creation date. Each
 * step finds its page through the local screen helper. That helper waits until a resumed fragment
 * of the given class shows a given text, so every read sees the reloaded list. Rows are reached by
 * climbing from a shown text to the RecyclerView's direct child. Their long-press menus are then
 * driven through SchedulingUi.choose.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.time.LocalDate;
import java.util.List;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.CCM.sharedData.ShDataViaEmailFaxFragment;
import fragments.FollowUpNotes.AddFollowUpNotesFragment;
import fragments.FollowUpNotes.FollowUpNotesFragment;
import fragments.triagenotes.AddTriageNotesFragment;
import fragments.triagenotes.TriageNotesFragment;
import fragments.triagenotes.TriageNotesSearchFragment;
import jobs.TasksJobTest.Ui;

@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w411dp-h891dp-xxhdpi")
public class TriageNotesJobTest {

    @Test
    public void theChartListsThePatientsTriageNotesANewOneJoinsThemAndTheSearchFindsItByItsDay() {
        MainActivity main = EncounterJobTest.openChartTab("Triage Notes");
        // The first note's full text identifies the page and proves that the list has loaded.
        // "Notes: \n" is the label followed by a line break, as the list rows show it.
        Fragment notes = screen(main, TriageNotesFragment.class, "Notes: \nCalled about dizziness since the new blood pressure tablet.");
        assertTrue(Ui.shows(notes.getView(), "Assigned To: Dr. Alex Morgan"));
        assertTrue("a resolved note with its disposition", Ui.shows(notes.getView(), "Disposition Notes\nRefill sent to the pharmacy."));
        assertTrue("each note's status in words", Ui.texts(notes.getView()).containsAll(java.util.List.of("Pending", "Resolved")));
        // Together these two checks limit the list to this patient's triage notes. The knee note
        // belongs to another patient, and the blood pressure log note is the follow-up note that
        // the second test finds under FollowUp Notes.
        assertFalse("another patient's note", Ui.shows(notes.getView(), "Notes: \nKnee swelling"));
        assertFalse("a follow-up note", Ui.shows(notes.getView(), "Notes: \nReview the home blood pressure log"));

        // The add button opens the add form. Tapping Save while the notes box is still empty must
        // be refused with a toast before anything is typed.
        Jobs.tap(notes.getView().findViewById(R.id.addFloatingBtn));
        Fragment add = screen(main, AddTriageNotesFragment.class, "Save");
        FootBar.reads(add.getView(), R.id.btnCancel, R.id.btnSave);
        Jobs.tap(add.getView().findViewById(R.id.btnSave));
        assertEquals("Please add triage notes", ShadowToast.getTextOfLatestToast());
        Jobs.type(Ui.inside(add.getView(), R.id.etCommentsTriageNotesss, EditText.class), "Asked whether to skip tonight's dose.");
        // After the note is typed, Save returns to the list. The list must now hold the new note
        // and still hold the earlier one.
        Jobs.tap(add.getView().findViewById(R.id.btnSave));
        Fragment back = screen(main, TriageNotesFragment.class, "Notes: \nAsked whether to skip tonight's dose.");
        assertTrue(Ui.shows(back.getView(), "Notes: \nCalled about dizziness since the new blood pressure tablet."));

        // A pending note's Add Disposition opens the comment overlay: the disposition is kept with the note.
        View pending = SchedulingUi.shown(back.getView(), "Notes: \nCalled about dizziness");
        while (!(pending.getParent() instanceof RecyclerView)) pending = (View) pending.getParent();
        // The loop above stops at the first ancestor whose parent is the RecyclerView, which is
        // the whole row. A long press on that row opens its options.
        pending.performLongClick();
        SchedulingUi.choose("Add Disposition");
        // The comment overlay is filled under the title Add Disposition. The list is then awaited
        // until it shows the disposition text under its own label.
        SchedulingUi.comment(main, "Add Disposition", "Told to halve the dose and call back on Monday.");
        Fragment disposed = screen(main, TriageNotesFragment.class, "Disposition Notes\nTold to halve the dose and call back on Monday.");

        // Its History lists the note as written and as changed since (with its disposition), newest first.
        press(disposed, "Notes: \nCalled about dizziness");
        SchedulingUi.choose("History");
        SchedulingUi.loaded();
        List<String> history = Ui.texts(Ui.latestDialog().getWindow().getDecorView());
        // Exactly 2 history entries must start with the note's text: the note as written and the
        // note as changed. History shows "Notes:" with no space before the line break, unlike the
        // list.
        assertEquals(history.toString(), 2, history.stream().filter(t -> t.startsWith("Notes:\nCalled about dizziness")).count());
        // The disposition must come before the last entry holding the original text. The newer
        // version is therefore listed above the older one.
        assertTrue(history.toString(), history.indexOf("Disposition Notes\nTold to halve the dose and call back on Monday.")
                < history.lastIndexOf("Notes:\nCalled about dizziness since the new blood pressure tablet."));
        Ui.latestDialog().dismiss();
        // Its Share makes a file of the patient's triage notes and opens the email/fax share screen.
        press(disposed, "Notes: \nCalled about dizziness");
        SchedulingUi.choose("Share");
        // Only the share screen's arrival is checked. Back then returns to the list, and the list
        // is looked up again and awaited with its disposition.
        Jobs.settle("the share screen", () -> VitalsJobTest.fragment(main, ShDataViaEmailFaxFragment.class) != null);
        main.onBackPressed();
        disposed = screen(main, TriageNotesFragment.class, "Disposition Notes\nTold to halve the dose and call back on Monday.");

        // Searched by the days they were written, from today on: today's note alone.
        Jobs.tap(disposed.getView().findViewById(R.id.tvTitle));
        Fragment search = screen(main, TriageNotesSearchFragment.class, "Search");
        Jobs.tap(Ui.inside(search.getView(), R.id.etDateCreatedFrom, EditText.class));
        // The range runs from today to 16 days on. It takes in the note written today, while the
        // dizziness note must not be found.
        SchedulingUi.pickDate(main, LocalDate.now());
        Jobs.tap(Ui.inside(search.getView(), R.id.etDateCreatedTo, EditText.class));
        SchedulingUi.pickDate(main, LocalDate.now().plusDays(16));
        Jobs.tap(search.getView().findViewById(R.id.btnSave));
        // The list fragment is looked up on every check, so a list page shown anew after the
        // search is still found.
        Jobs.settle("today's note alone", () -> {
            Fragment found = VitalsJobTest.fragment(main, TriageNotesFragment.class);
            return found != null && Ui.shows(found.getView(), "Notes: \nAsked whether") && !Ui.shows(found.getView(), "Notes: \nCalled about dizziness");
        });
    }

    @Test
    public void aFollowUpNoteIsCheckedSavedAndListed() {
        // The follow-up tab repeats the add flow with its own field and its own lower-case refusal
        // message, "please add notes".
        MainActivity main = EncounterJobTest.openChartTab("FollowUp Notes");
        Fragment list = screen(main, FollowUpNotesFragment.class, "Notes: \nReview the home blood pressure log in two weeks.");
        assertTrue("the note type's name", Ui.texts(list.getView()).contains("Note Type: Follow Up"));
        Jobs.tap(list.getView().findViewById(R.id.addFloatingBtn));
        Fragment add = screen(main, AddFollowUpNotesFragment.class, "Save");
        Jobs.tap(add.getView().findViewById(R.id.btnSave));
        assertEquals("please add notes", ShadowToast.getTextOfLatestToast());

        Jobs.type(Ui.inside(add.getView(), R.id.etCommentsFollowUpNotesss, EditText.class), "Book a fasting lipid panel before the next visit.");
        Jobs.tap(add.getView().findViewById(R.id.btnSave));
        Fragment back = screen(main, FollowUpNotesFragment.class, "Notes: \nBook a fasting lipid panel before the next visit.");
        assertTrue(Ui.shows(back.getView(), "Notes: \nReview the home blood pressure log in two weeks."));
    }

    /** Long-presses the note's row that shows this text. */
    private static void press(Fragment notes, String text) {
        View row = SchedulingUi.shown(notes.getView(), text);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.performLongClick();
        // Lets pending work run after the long press, so the row's options are up before choose
        // picks from them.
        Ui.idle();
    }

    /** The chart's page of that class, once it shows this text. */
    private static Fragment screen(MainActivity main, Class<? extends Fragment> type, String text) {
        Fragment[] on = new Fragment[1];
        // The one-element array lets the lambda keep the fragment it found, because a lambda
        // cannot assign a local. Assigning inside the condition means the fragment returned is the
        // one whose view matched. The awaited text doubles as the wait's label.
        Jobs.settle(text, () -> (on[0] = VitalsJobTest.fragment(main, type)) != null && Ui.shows(on[0].getView(), text));
        return on[0];
    }
}
