package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import activities.MainActivity;
import fragments.encounter.PatientEncounterListFragment;
import fragments.encounter.providerNote.ProviderNoteFragment;
import fragments.encounter.providerNote.ProviderNotePreviewFragment;
import util.utilities.Util;

/** Job 34: the provider note of an encounter, written section by section and saved through the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class ProviderNoteJobTest {

    @Test
    public void aDraftNoteOpensWithItsSectionsAndWhatIsWrittenIsSavedIntoItsPreview() {
        MainActivity main = EncounterJobTest.openChartTab("Encounters");
        NotesJobs.row(NotesJobs.showing(main, PatientEncounterListFragment.class, "Blood pressure review"), "Blood pressure review").performClick();

        Jobs.settle("the note's sections", () -> Util.getCurrentFragment(main) instanceof ProviderNoteFragment
                && NotesJobs.screen(main).findViewById("Assessment and Plan".hashCode()) != null);
        EditText history = NotesJobs.screen(main).findViewById("Interval History".hashCode());
        assertEquals("Home readings around 135/85.", history.getText().toString());
        EditText plan = NotesJobs.screen(main).findViewById("Assessment and Plan".hashCode());
        plan.requestFocus();
        plan.setText("Raise lisinopril to 20 mg daily.");
        NotesJobs.screen(main).findViewById(R.id.previewFabBtn).performClick();

        Jobs.settle("the preview", () -> Util.getCurrentFragment(main) instanceof ProviderNotePreviewFragment
                && NotesJobs.preview(main).contains("Interval History"));
        NotesJobs.pause();
        NotesJobs.refreshUntil(main, "Raise lisinopril to 20 mg daily.");
        assertTrue(NotesJobs.preview(main).contains("Home readings around 135/85."));
    }
}
