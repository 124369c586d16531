package jobs;

import static jobs.VitalsJobTest.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.AWV.wizard.fragments.AWVSummaryFragment;
import fragments.MedicalCounselling.CounsellingFormFragment;
import fragments.MedicalCounselling.CounsellingFragment;
import fragments.Patients.PatientPagerFragment;
import fragments.encounter.PatientEncounterListFragment;

@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w360dp-h1600dp")
public class CounsellingJobTest {

    @Test
    public void counsellingGivenInTheAwvMenuIsThereWhenTheChartIsOpenedAgain() {
        MainActivity main = VitalsJobTest.openChart("Brannigan", "24702");
        openCounselling(main);
        View list = NotesJobs.showing(main, CounsellingFragment.class, "Tobacco use cessation");
        assertEquals("Uses a cane outdoors.", notesOf(main, list, "Fall prevention"));
        NotesJobs.row(NotesJobs.showing(main, CounsellingFragment.class, "Tobacco use cessation"), "Tobacco use cessation").performClick();
        Jobs.settle("the counselling form", () -> fragment(main, CounsellingFormFragment.class) != null);
        View form = fragment(main, CounsellingFormFragment.class).getView();
        form.findViewById(R.id.radProvided).performClick();
        VitalsJobTest.find(form.findViewById(R.id.etCounsellingNotes), EditText.class, e -> true).setText("Quit date set for January.");
        form.findViewById(R.id.btnCounsellingDone).performClick();
        NotesJobs.showing(main, CounsellingFragment.class, "Tobacco use cessation").findViewById(R.id.btnSaveCounselingData).performClick();
        Jobs.settle("the saved message", () -> "Counseling saved successfully.".equals(ShadowToast.getTextOfLatestToast()));

        ProgramsJobs.reopenChart(main, "Brannigan", "24702");
        openCounselling(main);
        list = NotesJobs.showing(main, CounsellingFragment.class, "Tobacco use cessation");
        assertEquals("Quit date set for January.", notesOf(main, list, "Tobacco use cessation"));
    }

    /** Opens the AWV patient's completed AWV from the encounters of her open chart, and Counseling from its menu. */
    private static void openCounselling(MainActivity main) {
        Jobs.settle("the chart", () -> fragment(main, PatientPagerFragment.class) != null);
        VitalsJobTest.tapTab(main, "Encounters");
        NotesJobs.row(NotesJobs.showing(main, PatientEncounterListFragment.class, "SUBSEQUENT annual wellness visit"), "SUBSEQUENT annual wellness visit").performClick();
        Jobs.settle("the AWV summary", () -> fragment(main, AWVSummaryFragment.class) != null);
        RecordJobs.openSection(main, "Counseling");
    }

    /** The notes the topic's form shows; the form is left with Done. */
    private static String notesOf(MainActivity main, View list, String topic) {
        NotesJobs.row(list, topic).performClick();
        Jobs.settle("the counselling form", () -> fragment(main, CounsellingFormFragment.class) != null);
        View form = fragment(main, CounsellingFormFragment.class).getView();
        String notes = VitalsJobTest.find(form.findViewById(R.id.etCounsellingNotes), EditText.class, e -> true).getText().toString();
        assertTrue(((android.widget.RadioButton) form.findViewById(R.id.radProvided)).isChecked());
        form.findViewById(R.id.btnCounsellingDone).performClick();
        Jobs.settle("the counselling list", () -> fragment(main, CounsellingFragment.class) != null);
        return notes;
    }
}
