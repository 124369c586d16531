/*
 * Runs the women's wellness flow end to end on a patient's record: it opens the tab for one
 * patient, checks that the list shows that patient's exam and not another's, then adds an exam and
 * expects it listed with today's date. The floating button on the list opens the add form, a
 * comment is typed and Save is tapped. The test then waits, through settle with a description and
 * a condition, until the form has closed and the list shows the new date, and finally checks the
 * success toast.
 */
package jobs;

import static jobs.Jobs.settle;
import static jobs.RecordJobs.shown;
import static jobs.VitalsJobTest.find;
import static jobs.VitalsJobTest.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.womenWellness.fragments.AddWWellnessFragment;
import fragments.womenWellness.fragments.WWellnessListFragment;

/**
 * The qualifiers give the test device a 360dp-wide, 1600dp-tall screen.
 */
@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w360dp-h1600dp")
public class WomenWellnessJobTest {

    @Test
    public void theWellnessTabListsThePatientsExamsAndANewExamIsSavedAndShownWithToday() {
        MainActivity main = RecordJobs.openTab("Rivera", "5001", "Woman Wellness", WWellnessListFragment.class, "Date: 10/05/2026");
        assertTrue(shown(main, WWellnessListFragment.class).contains("Date: 10/05/2026 |Status: Active |Created By: Alex Morgan |Last Update By: Alex Morgan |"));
        // An exam dated 08/14/2026 must not appear, so the list holds only the opened patient's
        // exams.
        assertFalse("another patient's exam", shown(main, WWellnessListFragment.class).contains("08/14/2026"));

        Jobs.tap(fragment(main, WWellnessListFragment.class).getView().findViewById(R.id.addFloatingBtn));
        settle("the exam form", () -> fragment(main, AddWWellnessFragment.class) != null);
        AddWWellnessFragment add = fragment(main, AddWWellnessFragment.class);
        Jobs.type(find(add.getView().findViewById(R.id.et_final_comment), EditText.class, e -> true), "Discussed calcium intake.");
        assertEquals("Save", ((android.widget.TextView) add.getView().findViewById(R.id.btnSave)).getText().toString());
        Jobs.tap(add.getView().findViewById(R.id.btnSave));

        // Uses the same MM/dd/yyyy pattern as the list rows, so a save on 5 October 2026 gives
        // "10/05/2026" and the row reads "Date: 10/05/2026".
        String today = LocalDate.now().format(DateTimeFormatter.ofPattern("MM/dd/yyyy"));
        // Both conditions must hold: the form must have closed and the list must show a row with
        // today's date.
        settle("the list with the new exam", () -> fragment(main, AddWWellnessFragment.class) == null
                && shown(main, WWellnessListFragment.class).contains("Date: " + today));
        assertTrue(ShadowToast.showedToast("Women's wellness saved successfully."));
    }
}
