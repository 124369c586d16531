/*
 * Robolectric tests, each starting from a fresh app, for the scribe screen that every test opens
 * from the same drawer entry. The first test creates an offline note and records its sections. The
 * other two take a processed recording through linkForm's Link Patient form: one into a new
 * encounter, one merged into a draft encounter. After the merge, section reads each note section's
 * editor by an id equal to the hash code of the section's title.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.encounter.PatientEncounterListFragment;
import fragments.encounter.providerNote.ProviderNoteFragment;
import fragments.scribe.fragments.DiktoSectionsComparisonFragment;
import fragments.scribe.fragments.AddScribeNoteFragment;
import fragments.scribe.fragments.LinkScribeToPatientEncounterFragment;
import fragments.scribe.fragments.ScribeNotesListFragment;
import fragments.scribe.fragments.ScribeOfflineNotesListFragment;
import fragments.scribe.fragments.ScribeRecordingFragment;
import util.utilities.Util;

/** Job 38: a visit recorded section by section into a new offline note, and the scribe's processed recordings, one filed into a new
 * encounter of its patient, one merged into a draft encounter. */
@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class)
public class ScribeJobTest {

    @Test
    public void aNewNoteIsRecordedSectionBySectionAndKeptOffline() {
        MainActivity main = SettingsJobTest.openFromDrawer(22).get();
        // The offline list fragment is waited for before "+" is tapped, since it may not exist yet
        // when the screen first shows.
        Jobs.settle("the offline tab", () -> EncounterJobTest.fragment(main, ScribeOfflineNotesListFragment.class) != null);
        NotesJobs.plus(EncounterJobTest.fragment(main, ScribeOfflineNotesListFragment.class).getView());
        Jobs.settle("the note form", () -> Util.getCurrentFragment(main) instanceof AddScribeNoteFragment);
        NotesJobs.pause();
        View form = NotesJobs.screen(main);
        Jobs.type(NotesJobs.field(form, "Patient"), "Sam Doe");
        Jobs.type(NotesJobs.field(form, "Date of Birth"), "01/02/1970");
        // The Type and Template drop-downs are each set to their first option.
        NotesJobs.pick((AutoCompleteTextView) NotesJobs.field(form, "Type"), 0);
        NotesJobs.pick((AutoCompleteTextView) NotesJobs.field(form, "Template"), 0);
        // Before recording, the save button reads Start, and tapping it opens the recording
        // screen.
        assertEquals("Start", ((Button) form.findViewById(R.id.btnSave)).getText().toString());
        Jobs.tap(form.findViewById(R.id.btnSave));

        // Each of the template's sections shows with its own record button.
        Jobs.settle("the recording screen", () -> Util.getCurrentFragment(main) instanceof ScribeRecordingFragment);
        NotesJobs.pause();
        Jobs.seen(NotesJobs.find(NotesJobs.screen(main), "Chief Complaint"));
        // A section's label shares a parent with its record, pause and play buttons.
        View history = (View) Jobs.seen(NotesJobs.find(NotesJobs.screen(main), "History of Present Illness")).getParent();
        assertEquals("Record", history.findViewById(R.id.img_btn_record).getContentDescription());
        assertTrue(NotesJobs.words(NotesJobs.screen(main)).endsWith("|Cancel|Save|"));
        // The first tap on record starts recording, and the section then shows its pause button;
        // the second tap stops it, and a play button appears.
        Jobs.tap(NotesJobs.icon(history.findViewById(R.id.img_btn_record)));
        NotesJobs.pause();
        NotesJobs.icon(history.findViewById(R.id.img_btn_rec_pause));
        Jobs.tap(NotesJobs.icon(history.findViewById(R.id.img_btn_record)));
        NotesJobs.icon(history.findViewById(R.id.img_btn_play));
        Jobs.tap(NotesJobs.screen(main).findViewById(R.id.btnSave));

        View list = NotesJobs.showing(main, ScribeOfflineNotesListFragment.class, "Patient: Sam Doe");
        assertTrue(NotesJobs.words(NotesJobs.row(list, "Sam Doe")).contains("SOAP Note"));
    }

    /**
     * Saving is tried first without a visit reason to check the toast, then again with a reason,
     * after which the recording must leave the Processed list.
     */
    @Test
    public void aProcessedRecordingIsFiledIntoANewEncounterOfItsPatient() {
        MainActivity main = SettingsJobTest.openFromDrawer(22).get();
        View form = linkForm(main);
        // The recording's patient named first, then the location and the provider, with no box without its hint.
        String words = NotesJobs.words(form);
        // The form opens with the recording's patient and demographics, then the preset location
        // and provider.
        assertTrue(words, words.startsWith("Chris Okafor|male, 11/03/1947 (") && words.contains(")|Location *|Harbor Main Office|Provider *|Alex Morgan|"));
        // Passes only if every shown box has a hint.
        assertNull(VitalsJobTest.find(form, EditText.class, e -> e.isShown() && android.text.TextUtils.isEmpty(e.getHint())));
        Jobs.tap(form.findViewById(R.id.btnSave));
        assertTrue("Visit reason cannot be empty.".equals(ShadowToast.getTextOfLatestToast()));

        NotesJobs.pick((AutoCompleteTextView) NotesJobs.field(form, "Visit Reason"), 1);
        Jobs.tap(form.findViewById(R.id.btnSave));
        Jobs.settle("the encounter created", () -> "Encounter created successfully.".equals(ShadowToast.getTextOfLatestToast()));
        View after = NotesJobs.showing(main, ScribeNotesListFragment.class, "");
        // The list is re-laid out on each poll until the filed recording's row is gone; the next
        // line checks the final view as well.
        Jobs.settle("the filed recording gone from the list", () -> NotesJobs.find(NotesJobs.laidOut(after), "Chris Okafor") == null);
        assertNull(NotesJobs.find(after, "Chris Okafor"));
    }

    @Test
    public void aRecordingMergedIntoADraftEncounterKeepsItsOtherSections() {
        MainActivity main = SettingsJobTest.openFromDrawer(22).get();
        View form = linkForm(main);
        NotesJobs.pick((AutoCompleteTextView) NotesJobs.field(form, "Visit Reason"), 1);
        // This button opens Link Old, which lists the patient's encounters to merge into.
        Jobs.tap(form.findViewById(R.id.btnThree));

        // Link Old lists the patient's draft encounters only (not Jordan Lane's signed note of 10/15/2026).
        View drafts = NotesJobs.showing(main, PatientEncounterListFragment.class, "Knee pain");
        // The exact text pins the list to a single draft row.
        assertEquals("SOAP Note|Visit Reason: Knee pain |Encounter Type: Office Visit |Provider: Jordan Lane |Facility: Harbor Main Office "
                + "|Visit Date: 12/03/2026 10:00 AM |Draft|", NotesJobs.words(drafts));
        Jobs.tap(NotesJobs.row(drafts, "Knee pain"));
        NotesJobs.pause();
        NotesJobs.choose("Merge Note Manually");
        Jobs.settle("the sections side by side", () -> Util.getCurrentFragment(main) instanceof DiktoSectionsComparisonFragment);
        NotesJobs.pause();
        String merge = NotesJobs.words(NotesJobs.screen(main));
        // Splitting with limit -1 gives the number of matches plus one, so subtracting one counts
        // "|Plan |"; the side-by-side view must show the Plan section exactly once.
        assertEquals(merge, 1, merge.split("\\|Plan \\|", -1).length - 1);
        assertTrue(merge, merge.endsWith("|Ice after walks.|Merge|Cancel|Save|") && VitalsJobTest.find(NotesJobs.screen(main), ScrollView.class, v -> true) != null);
        Jobs.tap(NotesJobs.screen(main).findViewById(R.id.btnSave));
        NotesJobs.answer("Yes");
        Jobs.settle("the merge", () -> "Encounter created successfully.".equals(ShadowToast.getTextOfLatestToast()));

        // The recording's sections replace the encounter's; the sections it lacks keep their text.
        ProgramsJobs.reopenChart(main, "Okafor", "5002");
        VitalsJobTest.tapTab(main, "Encounters");
        Jobs.tap(NotesJobs.row(NotesJobs.showing(main, PatientEncounterListFragment.class, "12/03/2026"), "12/03/2026"));
        // Waits until the note has built its section editors; each is found by the hash code of
        // its title.
        Jobs.settle("the merged note", () -> Util.getCurrentFragment(main) instanceof ProviderNoteFragment
                && NotesJobs.screen(main).findViewById("Assessment".hashCode()) != null);
        // The first three sections should hold the recording's text, while Plan keeps the draft's
        // text because the recording lacks that section.
        assertEquals("Knee pain is better; walking without a cane.", section(main, "Chief Complaint"));
        assertEquals("Pain on stairs; no swelling.", section(main, "History of Present Illness"));
        assertEquals("Knee strain, improving.", section(main, "Assessment"));
        assertEquals("Continue home exercises.", section(main, "Plan"));
    }

    /** From the scribe's Processed tab, the long-press Link Patient form of Chris Okafor's recording. */
    private static View linkForm(MainActivity main) {
        // The Processed tab label is waited for before it is tapped, since the tabs may not be
        // laid out yet.
        Jobs.settle("the scribe's tabs", () -> NotesJobs.find(NotesJobs.screen(main), "Processed") != null);
        NotesJobs.tap(NotesJobs.screen(main), "Processed");
        View list = NotesJobs.showing(main, ScribeNotesListFragment.class, "Patient: Chris Okafor");
        assertTrue(NotesJobs.words(NotesJobs.row(list, "Chris Okafor")).contains("SOAP Note"));
        // A long press on the recording's row opens its action list, and Link Patient is chosen
        // from it.
        Jobs.seen(NotesJobs.row(list, "Chris Okafor")).performLongClick();
        NotesJobs.choose("Link Patient");
        Jobs.settle("the link form", () -> Util.getCurrentFragment(main) instanceof LinkScribeToPatientEncounterFragment);
        NotesJobs.pause();
        return NotesJobs.screen(main);
    }

    /**
     * The editor id is the hash code of the section title, matching the lookup the merged-note
     * wait uses.
     */
    private static String section(MainActivity main, String title) {
        return ((EditText) NotesJobs.screen(main).findViewById(title.hashCode())).getText().toString();
    }
}
