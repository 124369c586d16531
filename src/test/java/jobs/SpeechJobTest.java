package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import activities.MainActivity;
import fragments.encounter.providerNote.ProviderNoteFragment;
import util.utilities.Util;

/**
 * Job 37: dictation into the note's fields. The speech bar shows over the note editor and the sections take text; the speech
 * SDK's stand-in recognizes nothing, so the text here is typed.
 */
@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class)
public class SpeechJobTest {

    @Test
    public void theSpeechBarShowsOverTheNoteAndItsSectionsTakeText() {
        MainActivity main = NoteSignJobTest.openNote("Blood pressure review");
        Jobs.settle("the note's sections", () -> Util.getCurrentFragment(main) instanceof ProviderNoteFragment
                && NotesJobs.screen(main).findViewById("Assessment and Plan".hashCode()) != null);
        NotesJobs.pause();

        assertTrue(main.getMainVuiController().isShown());
        EditText plan = NotesJobs.screen(main).findViewById("Assessment and Plan".hashCode());
        plan.requestFocus();
        Jobs.seen(plan).append("Continue home readings.");
        assertEquals("Continue home readings.", plan.getText().toString());
    }
}
