package jobs;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AutoCompleteTextView;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.scribe.fragments.LinkScribeToPatientEncounterFragment;
import fragments.scribe.fragments.ScribeNotesListFragment;
import util.utilities.Util;

/** Job 38: the scribe's processed recordings, one filed into a new encounter of its patient. */
@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class)
public class ScribeJobTest {

    @Test
    public void aProcessedRecordingIsFiledIntoANewEncounterOfItsPatient() {
        MainActivity main = SettingsJobTest.openFromDrawer(22).get();
        Jobs.settle("the scribe's tabs", () -> NotesJobs.find(NotesJobs.screen(main), "Processed") != null);
        NotesJobs.tap(NotesJobs.screen(main), "Processed");
        View list = NotesJobs.showing(main, ScribeNotesListFragment.class, "Patient: Chris Okafor");
        assertTrue(NotesJobs.words(NotesJobs.row(list, "Chris Okafor")).contains("SOAP Note"));

        NotesJobs.row(list, "Chris Okafor").performLongClick();
        NotesJobs.choose("Link Patient");
        Jobs.settle("the link form", () -> Util.getCurrentFragment(main) instanceof LinkScribeToPatientEncounterFragment);
        NotesJobs.pause();
        View form = NotesJobs.screen(main);
        form.findViewById(R.id.btnSave).performClick();
        assertTrue("Visit reason cannot be empty.".equals(ShadowToast.getTextOfLatestToast()));

        NotesJobs.pick((AutoCompleteTextView) NotesJobs.field(form, "Visit Reason"), 1);
        form.findViewById(R.id.btnSave).performClick();
        Jobs.settle("the encounter created", () -> "Encounter created successfully.".equals(ShadowToast.getTextOfLatestToast()));
        View after = NotesJobs.showing(main, ScribeNotesListFragment.class, "");
        Jobs.settle("the filed recording gone from the list", () -> NotesJobs.find(NotesJobs.laidOut(after), "Chris Okafor") == null);
        assertNull(NotesJobs.find(after, "Chris Okafor"));
    }
}
