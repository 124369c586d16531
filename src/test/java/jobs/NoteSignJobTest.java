/*
 * Drives a note through its life from the chart's encounter list. A draft is opened, previewed and
 * signed, and the test then refreshes until the preview shows the signature line. A signed note
 * takes an addendum from its menu and is pushed to the patient portal. The third test shows that a
 * note with a signed eSuperBill is not offered for unsigning. It then signs a draft, unsigns it
 * back to Draft, and sees another provider's signed note refused. openChart reaches another
 * patient through the drawer's search, and openNote is the entry point shared with the fax test.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.Patients.PatientPagerFragment;
import fragments.encounter.PatientEncounterListFragment;
import fragments.encounter.providerNote.NoteAddendumFragment;
import fragments.encounter.providerNote.ProviderNoteFragment;
import fragments.encounter.providerNote.ProviderNotePreviewFragment;
import models.Patient;
import util.utilities.Util;

/** Job 35: a note's preview, signing it, an addendum to a signed note, sharing it to the portal, and unsigning it. */
@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class)
public class NoteSignJobTest {

    @Test
    public void theProviderSignsADraftNoteFromItsPreview() {
        MainActivity main = openNote("Blood pressure review");
        // The fragment can be current before its preview button exists, so the wait requires both.
        Jobs.settle("the note editor", () -> Util.getCurrentFragment(main) instanceof ProviderNoteFragment
                && NotesJobs.screen(main).findViewById(R.id.previewFabBtn) != null);
        Jobs.tap(NotesJobs.screen(main).findViewById(R.id.previewFabBtn));
        Jobs.settle("the preview and its owner", () -> Util.getCurrentFragment(main) instanceof ProviderNotePreviewFragment
                && NotesJobs.preview(main).contains("Home readings around 135/85."));
        // Lets the app's delayed work finish before the screen's words are read.
        NotesJobs.pause();
        String preview = NotesJobs.words(NotesJobs.screen(main));
        // words joins each shown text with "|", so a trailing "Cancel|Sign|" means these two
        // buttons are the last texts on screen.
        assertTrue(preview, preview.endsWith("Cancel|Sign|") && NotesJobs.screen(main).findViewById(R.id.btnSave) instanceof Button);

        NotesJobs.tap(NotesJobs.screen(main), "Sign");

        Jobs.settle("the signing", () -> "Note signed successfully.".equals(ShadowToast.getTextOfLatestToast()));
        // The signature line appears only once the server has saved the note, so the preview is
        // refreshed until it shows.
        NotesJobs.refreshUntil(main, "Signed by Alex Morgan");
    }

    @Test
    public void aSignedNoteTakesAnAddendumAndGoesToThePortal() {
        MainActivity main = openNote("Annual check-up");
        Jobs.settle("the signed note", () -> NotesJobs.preview(main).contains("Signed by Alex Morgan"));
        NotesJobs.pause();

        shadowOf(main).clickMenuItem(R.id.menu_add_addendum);
        Jobs.settle("the addendum form", () -> Util.getCurrentFragment(main) instanceof NoteAddendumFragment);
        String form = NotesJobs.words(NotesJobs.screen(main));
        // The addendum form opens with the encounter's date and time filled in and ends with the
        // smart-phrase, attach and footer buttons.
        assertTrue(form, form.startsWith("Encounter Date and Time *|11/02/2026 9:30 AM|Encounter Type *|") && form.endsWith("|Smart Phrases|Attach|Cancel|Add|"));
        Jobs.type(NotesJobs.field(NotesJobs.screen(main), "Addendum Note"), "Lab results reviewed by phone.");
        Jobs.tap(NotesJobs.screen(main).findViewById(R.id.btnSave));
        Jobs.settle("the preview again", () -> Util.getCurrentFragment(main) instanceof ProviderNotePreviewFragment);
        // The preview comes back before the addendum is saved on the server, so it is refreshed
        // until the addendum text shows.
        NotesJobs.refreshUntil(main, "Lab results reviewed by phone.");

        shadowOf(main).clickMenuItem(R.id.menu_share_note);
        NotesJobs.choose("To Patient Portal");
        Jobs.settle("the portal's answer", () -> "Note pushed to the patient portal.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aSignedNoteIsUnsignedFromTheListBackToDraft() {
        // The annual check-up's eSuperBill is signed, so its note is not offered for unsigning; the draft is signed, then unsigned.
        MainActivity main = EncounterJobTest.openChartTab("Encounters");
        // A long-click on the note whose eSuperBill is signed opens its options, which must lead
        // with the bill and leave out unsigning.
        Jobs.seen(NotesJobs.row(NotesJobs.showing(main, PatientEncounterListFragment.class, "Annual check-up"), "Annual check-up")).performLongClick();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Edit eSuperBill", options.getListView().getAdapter().getItem(0));
        // Each item is checked, since the unsign option must be absent anywhere in the list, not
        // just missing from one position.
        for (int i = 0; i < options.getListView().getAdapter().getCount(); i++) assertFalse("Unsign Encounter".equals(options.getListView().getAdapter().getItem(i)));
        // The options are closed before the list is tapped again, so no dialog sits over it.
        options.dismiss();
        Jobs.tap(NotesJobs.row(NotesJobs.showing(main, PatientEncounterListFragment.class, "Blood pressure review"), "Blood pressure review"));
        Jobs.settle("the note editor", () -> Util.getCurrentFragment(main) instanceof ProviderNoteFragment
                && NotesJobs.screen(main).findViewById(R.id.previewFabBtn) != null);
        Jobs.tap(NotesJobs.screen(main).findViewById(R.id.previewFabBtn));
        Jobs.settle("the preview", () -> NotesJobs.preview(main).contains("Home readings around 135/85."));
        NotesJobs.pause();
        NotesJobs.tap(NotesJobs.screen(main), "Sign");
        Jobs.settle("the signing", () -> "Note signed successfully.".equals(ShadowToast.getTextOfLatestToast()));
        RecordJobs.backTo(main, PatientEncounterListFragment.class);
        // The list must first show the draft as Signed, which proves the later Draft comes from
        // unsigning.
        Jobs.settle("the signed note", () -> EncounterJobTest.rows(main, PatientEncounterListFragment.class, "Blood pressure review").get(0).contains("|Signed|"));
        Jobs.seen(NotesJobs.row(NotesJobs.showing(main, PatientEncounterListFragment.class, "Blood pressure review"), "Blood pressure review")).performLongClick();
        NotesJobs.choose("Unsign Encounter");

        Jobs.settle("the unsigned note", () -> "Note unsigned successfully.".equals(ShadowToast.getTextOfLatestToast()));
        // Both the toast and a single Draft row are required; reading only the row could pass on a
        // list that has not yet reloaded.
        Jobs.settle("the list again", () -> EncounterJobTest.rows(main, PatientEncounterListFragment.class, "Blood pressure review").size() == 1
                && EncounterJobTest.rows(main, PatientEncounterListFragment.class, "Blood pressure review").get(0).contains("|Draft|"));

        // Another provider's signed note stays signed: only its provider unsigns it, as only its provider signs it.
        openChart(main, "Okafor", "5002");
        VitalsJobTest.tapTab(main, "Encounters");
        Jobs.seen(NotesJobs.row(NotesJobs.showing(main, PatientEncounterListFragment.class, "10/15/2026"), "10/15/2026")).performLongClick();
        NotesJobs.choose("Unsign Encounter");
        Jobs.settle("the refusal", () -> "Only Jordan Lane, the note's provider, can unsign it.".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the row still reads Signed.
        assertTrue(EncounterJobTest.rows(main, PatientEncounterListFragment.class, "10/15/2026").get(0).contains("|Signed|"));
    }

    /** Types into the right drawer's search (the window's last search box once a chart has been open) and opens the patient's chart. */
    private static void openChart(MainActivity main, String keyword, String pid) {
        EditText[] box = new EditText[1];
        // The predicate stores each matching box and then compares it with null, which is always
        // false, so the search never stops early. box therefore ends up holding the last matching
        // search field in tree order.
        VitalsJobTest.find(main.getWindow().getDecorView(), EditText.class, v -> v.getId() == R.id.searchTopEditText && (box[0] = v) == null);
        box[0].setText(keyword);
        View[] row = new View[1];
        // Each retry lays out the patient list again and looks for a row tagged with the patient
        // whose pid matches, so search results that bind late are still found.
        Jobs.settle(keyword + " in the search", () -> (row[0] = VitalsJobTest.find(NotesJobs.laidOut(main.findViewById(R.id.patient_rv)), View.class,
                v -> v.getTag() instanceof Patient && pid.equals(((Patient) v.getTag()).pid))) != null);
        row[0].performClick();
        Jobs.settle(keyword + "'s chart", () -> VitalsJobTest.fragment(main, PatientPagerFragment.class) != null);
    }

    /** The chart's encounter list, and a tap on the row of the encounter with the given visit reason. */
    static MainActivity openNote(String reason) {
        // Returns right after the tap, so callers wait for whichever screen they expect, the
        // editor or the preview.
        MainActivity main = EncounterJobTest.openChartTab("Encounters");
        Jobs.tap(NotesJobs.row(NotesJobs.showing(main, PatientEncounterListFragment.class, reason), reason));
        return main;
    }
}
