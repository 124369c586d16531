package jobs;

import static org.robolectric.Shadows.shadowOf;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.encounter.PatientEncounterListFragment;
import fragments.encounter.providerNote.NoteAddendumFragment;
import fragments.encounter.providerNote.ProviderNoteFragment;
import fragments.encounter.providerNote.ProviderNotePreviewFragment;
import util.utilities.Util;

/** Job 35: a note's preview, signing it, an addendum to a signed note, sharing it to the portal, and unsigning it. */
@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class)
public class NoteSignJobTest {

    @Test
    public void theProviderSignsADraftNoteFromItsPreview() {
        MainActivity main = openNote("Blood pressure review");
        Jobs.settle("the note editor", () -> Util.getCurrentFragment(main) instanceof ProviderNoteFragment
                && NotesJobs.screen(main).findViewById(R.id.previewFabBtn) != null);
        NotesJobs.screen(main).findViewById(R.id.previewFabBtn).performClick();
        Jobs.settle("the preview and its owner", () -> Util.getCurrentFragment(main) instanceof ProviderNotePreviewFragment
                && NotesJobs.preview(main).contains("Home readings around 135/85."));
        NotesJobs.pause();

        NotesJobs.tap(NotesJobs.screen(main), "Sign");

        Jobs.settle("the signing", () -> "Note signed successfully.".equals(ShadowToast.getTextOfLatestToast()));
        NotesJobs.refreshUntil(main, "Signed by Alex Morgan");
    }

    @Test
    public void aSignedNoteTakesAnAddendumAndGoesToThePortal() {
        MainActivity main = openNote("Annual check-up");
        Jobs.settle("the signed note", () -> NotesJobs.preview(main).contains("Signed by Alex Morgan"));
        NotesJobs.pause();

        shadowOf(main).clickMenuItem(R.id.menu_add_addendum);
        Jobs.settle("the addendum form", () -> Util.getCurrentFragment(main) instanceof NoteAddendumFragment);
        NotesJobs.field(NotesJobs.screen(main), "Addendum Note").setText("Lab results reviewed by phone.");
        NotesJobs.screen(main).findViewById(R.id.btnSave).performClick();
        Jobs.settle("the preview again", () -> Util.getCurrentFragment(main) instanceof ProviderNotePreviewFragment);
        NotesJobs.refreshUntil(main, "Lab results reviewed by phone.");

        shadowOf(main).clickMenuItem(R.id.menu_share_note);
        NotesJobs.choose("To Patient Portal");
        Jobs.settle("the portal's answer", () -> "Note pushed to the patient portal.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aSignedNoteIsUnsignedFromTheListBackToDraft() {
        MainActivity main = EncounterJobTest.openChartTab("Encounters");
        NotesJobs.row(NotesJobs.showing(main, PatientEncounterListFragment.class, "Annual check-up"), "Annual check-up").performLongClick();
        NotesJobs.choose("Unsign Encounter");

        Jobs.settle("the unsigned note", () -> "Note unsigned successfully.".equals(ShadowToast.getTextOfLatestToast()));
        Jobs.settle("the list again", () -> EncounterJobTest.rows(main, PatientEncounterListFragment.class, "Annual check-up").size() == 1
                && EncounterJobTest.rows(main, PatientEncounterListFragment.class, "Annual check-up").get(0).contains("|Draft|"));
    }

    /** The chart's encounter list, and a tap on the row of the encounter with the given visit reason. */
    static MainActivity openNote(String reason) {
        MainActivity main = EncounterJobTest.openChartTab("Encounters");
        NotesJobs.row(NotesJobs.showing(main, PatientEncounterListFragment.class, reason), reason).performClick();
        return main;
    }
}
