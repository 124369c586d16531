package jobs;

import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.letterAndOrders.LetterOrdersListFragment;
import fragments.letterAndOrders.LetterOrdersPreviewFragment;
import util.utilities.Util;

/** Job 40: the patient's letters and orders, a letter's preview, and unsigning it there. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class LettersJobTest {

    @Test
    public void aSignedLetterIsPreviewedAndUnsignedBackToDraft() {
        MainActivity main = EncounterJobTest.openChartTab("Letters/Orders");
        View list = NotesJobs.showing(main, LetterOrdersListFragment.class, "Return to Work");
        String row = NotesJobs.words(NotesJobs.row(list, "Return to Work"));
        assertTrue(row, row.contains("Status|signed") && row.contains("Print Count|1") && row.contains("Created By|Alex Morgan"));

        NotesJobs.row(list, "Return to Work").performClick();
        NotesJobs.choose("Preview");
        Jobs.settle("the letter", () -> Util.getCurrentFragment(main) instanceof LetterOrdersPreviewFragment);
        NotesJobs.tap(NotesJobs.screen(main), "UnSign");

        Jobs.settle("the letter unsigned", () -> "Letter unsigned successfully.".equals(ShadowToast.getTextOfLatestToast()));
        View again = NotesJobs.showing(main, LetterOrdersListFragment.class, "Draft");
        assertTrue(NotesJobs.words(NotesJobs.row(again, "Return to Work")).contains("Status|Draft"));
    }
}
