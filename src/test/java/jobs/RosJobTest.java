package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.PatientReview.PatientReviewsListFragment;
import fragments.ReviewOfSystems.ROS.ROSCateListFragment;
import fragments.ReviewOfSystems.ROS.ROSSubCateListFragment;
import util.utilities.Util;

/** Job 41: the patient's reviews of systems, and a new one answered system by system. */
@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class)
public class RosJobTest {

    @Test
    public void theReviewsListShowsTheSeededReviewAndANewReviewIsSaved() {
        MainActivity main = VitalsJobTest.openChart("Rivera", "5001");
        NotesJobs.sheet(main, "ROS");
        View list = NotesJobs.showing(main, PatientReviewsListFragment.class, "11/02/2026 9:40 AM");
        String seeded = NotesJobs.words(NotesJobs.row(list, "11/02/2026 9:40 AM"));
        assertTrue(seeded, seeded.contains("Alex Morgan") && seeded.contains("Fatigue") && seeded.contains("Cough"));

        Jobs.tap(list.findViewById(R.id.addFloatingBtn));
        View systems = NotesJobs.showing(main, ROSCateListFragment.class, "Respiratory");
        Jobs.tap(NotesJobs.row(systems, "Respiratory"));
        View items = NotesJobs.showing(main, ROSSubCateListFragment.class, "Shortness of breath");
        NotesJobs.tap(NotesJobs.row(items, "Shortness of breath"), "Yes");
        assertTrue(((RadioButton) NotesJobs.row(items, "Shortness of breath").findViewById(R.id.reviewItemRadioButtonYes)).isChecked());
        FootBar.reads(items, R.id.btnCancel);
        NotesJobs.tap(items, "Done");
        systems = NotesJobs.showing(main, ROSCateListFragment.class, "Shortness of breath");
        Jobs.tap(systems.findViewById(R.id.btnSave));

        Jobs.settle("the saved review", () -> "Review of systems saved successfully.".equals(ShadowToast.getTextOfLatestToast()));
        list = NotesJobs.showing(main, PatientReviewsListFragment.class, "Shortness of breath");
        assertEquals(2, ((ListView) list.findViewById(R.id.customListView)).getAdapter().getCount());
    }
}
