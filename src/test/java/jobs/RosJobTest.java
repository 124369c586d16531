/*
 * Exercises the review-of-systems screens for a seeded patient. It reads the existing review in
 * the patient's list, then builds a new review by answering one item in one system and entering a
 * duration in that item's details, and saves it. The new review is then reopened through Update
 * ROS to confirm the details were kept. Each screen change is awaited through the helper waits
 * before the next tap.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.PatientReview.PatientReviewsListFragment;
import fragments.ReviewOfSystems.ROS.AddROSFormFragment;
import fragments.ReviewOfSystems.ROS.ROSCateListFragment;
import fragments.ReviewOfSystems.ROS.ROSSubCateListFragment;
import util.utilities.Util;

/** Job 41: the patient's reviews of systems, and a new one answered system by system, with an item's details read back. */
@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class)
public class RosJobTest {

    @Test
    public void theReviewsListShowsTheSeededReviewAndANewReviewIsSaved() {
        // The chart is opened by last name and patient number, with the ROS sheet chosen from it.
        MainActivity main = VitalsJobTest.openChart("Rivera", "5001");
        NotesJobs.sheet(main, "ROS");
        // showing waits until the list holds the seeded review's time stamp and returns the list
        // view.
        View list = NotesJobs.showing(main, PatientReviewsListFragment.class, "11/02/2026 9:40 AM");
        String seeded = NotesJobs.words(NotesJobs.row(list, "11/02/2026 9:40 AM"));
        assertTrue(seeded, seeded.contains("Alex Morgan") && seeded.contains("Fatigue") && seeded.contains("Cough"));

        Jobs.tap(list.findViewById(R.id.addFloatingBtn));
        View systems = NotesJobs.showing(main, ROSCateListFragment.class, "Respiratory");
        Jobs.tap(NotesJobs.row(systems, "Respiratory"));
        View items = NotesJobs.showing(main, ROSSubCateListFragment.class, "Shortness of breath");
        // The item row reads its label, then its Yes and No choices, as "|"-joined words.
        assertEquals("Shortness of breath|Yes|No|", NotesJobs.words(NotesJobs.row(items, "Shortness of breath")));
        NotesJobs.tap(NotesJobs.row(items, "Shortness of breath"), "Yes");
        assertTrue(((RadioButton) NotesJobs.row(items, "Shortness of breath").findViewById(R.id.reviewItemRadioButtonYes)).isChecked());
        FootBar.reads(items, R.id.btnCancel);
        // The item's details: a duration of 3 weeks.
        Jobs.tap(NotesJobs.find(NotesJobs.row(items, "Shortness of breath"), "Shortness of breath"));
        Jobs.settle("the item's details", () -> Util.getCurrentFragment(main) instanceof AddROSFormFragment);
        // The pause lets the details form lay out before its fields are looked up on the current
        // screen.
        NotesJobs.pause();
        View details = NotesJobs.screen(main);
        Jobs.type(VitalsJobTest.find(details.findViewById(R.id.etRosDuration), EditText.class, e -> true), "3");
        // Choice 1 of the duration unit is the one that reads back as Weeks, giving "Duration is 3
        // Weeks." in the list.
        NotesJobs.pick(VitalsJobTest.find(details.findViewById(R.id.spinRosDuration), AutoCompleteTextView.class, e -> true), 1);
        Jobs.tap(details.findViewById(R.id.btnRosDone));
        // Done on the item list returns to the systems list, which now shows the answered item.
        NotesJobs.tap(NotesJobs.showing(main, ROSSubCateListFragment.class, "Shortness of breath"), "Done");
        systems = NotesJobs.showing(main, ROSCateListFragment.class, "Shortness of breath");
        Jobs.tap(systems.findViewById(R.id.btnSave));

        Jobs.settle("the saved review", () -> "Review of systems saved successfully.".equals(ShadowToast.getTextOfLatestToast()));
        list = NotesJobs.showing(main, PatientReviewsListFragment.class, "Duration is 3 Weeks.");
        // Two rows means the seeded review plus the one just saved.
        assertEquals(2, ((ListView) list.findViewById(R.id.customListView)).getAdapter().getCount());

        // Reopened through Update ROS, the item's details show what was entered.
        Jobs.seen(NotesJobs.row(list, "Shortness of breath")).performLongClick();
        NotesJobs.choose("Update ROS");
        Jobs.tap(NotesJobs.row(NotesJobs.showing(main, ROSCateListFragment.class, "Shortness of breath"), "Respiratory"));
        items = NotesJobs.showing(main, ROSSubCateListFragment.class, "Shortness of breath");
        Jobs.tap(NotesJobs.find(NotesJobs.row(items, "Shortness of breath"), "Shortness of breath"));
        // The details form must show the stored duration again, 3 and Weeks, as consecutive words.
        Jobs.settle("the details again", () -> Util.getCurrentFragment(main) instanceof AddROSFormFragment
                && NotesJobs.words(NotesJobs.screen(main)).contains("Duration|3|Weeks|"));
    }
}
