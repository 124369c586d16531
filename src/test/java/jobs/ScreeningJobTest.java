package jobs;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import activities.MainActivity;
import fragments.dynamicScreening.AddDynamicScreeningFragment;
import fragments.dynamicScreening.DynamicScreeningListFragment;
import util.utilities.Util;

/** Job 43: the patient's screenings, and a new one filled in from the practice's screening forms for the patient's age. */
@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class)
public class ScreeningJobTest {

    @Test
    public void theScreeningsListShowsThePatientsFormsAndAFilledFormIsAdded() {
        MainActivity main = VitalsJobTest.openChart("Rivera", "5001");
        NotesJobs.sheet(main, "Screening");
        View list = NotesJobs.showing(main, DynamicScreeningListFragment.class, "Fall Risk Screening");
        String seeded = NotesJobs.words(NotesJobs.row(list, "Fall Risk Screening"));
        assertTrue(seeded, seeded.contains("Created By: Alex Morgan") && seeded.contains("Form: Fall Risk Screening"));

        list.findViewById(R.id.addFloatingBtn).performClick();
        Jobs.settle("the forms for the patient's age", () -> ShadowDialog.getLatestDialog() != null
                && NotesJobs.find(NotesJobs.laidOut(ShadowDialog.getLatestDialog().getWindow().getDecorView()), "Fall Risk Screening") != null);
        NotesJobs.row(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Fall Risk Screening").performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        options.getWindow().getDecorView().findViewById(R.id.btn_add_screening).performClick();
        Jobs.settle("the screening form", () -> Util.getCurrentFragment(main) instanceof AddDynamicScreeningFragment);
        View form = NotesJobs.screen(main);
        NotesJobs.field(form, "Title").setText("Fall risk recheck");
        NotesJobs.field(form, "Falls in the last year").setText("1");
        form.findViewById(R.id.btnSave).performClick();

        View again = NotesJobs.showing(main, DynamicScreeningListFragment.class, "Fall risk recheck");
        assertTrue(NotesJobs.words(NotesJobs.row(again, "Fall risk recheck")).contains("Created By: Alex Morgan"));
    }
}
