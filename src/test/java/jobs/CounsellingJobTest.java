/*
 * Robolectric test of counselling reached from an annual wellness visit summary. It reads an
 * existing topic's notes, records a topic as provided with notes, saves, and reopens the section
 * to find the notes kept. It then reaches the same summary again from the chart's encounter list.
 * openAwvSummary walks from the practice list through the dashboard to the patient's worklist row.
 * notesOf opens one topic's form, reads it and leaves with Done.
 */
package jobs;

import static jobs.VitalsJobTest.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.AWV.dashboard.AWVDashboardFragment;
import fragments.AWV.dashboard.DashboardTypesEnum;
import fragments.AWV.wizard.fragments.AWVSummaryFragment;
import fragments.HomeFragment;
import fragments.MedicalCounselling.CounsellingFormFragment;
import fragments.MedicalCounselling.CounsellingFragment;
import fragments.Patients.PatientPagerFragment;
import fragments.encounter.PatientEncounterListFragment;
import models.Patient;
import util.utilities.Util;

/** Job 43: counselling from the AWV summary's menu, a topic given with notes, saved, and shown again when reopened. */
@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w360dp-h1600dp")
public class CounsellingJobTest {

    @Test
    public void aTopicGivenWithNotesIsSavedAndShownWhenReopened() {
        // Opens the AWV summary for the patient whose pid is 24702.
        MainActivity main = openAwvSummary("24702");
        RecordJobs.openSection(main, "Counseling");
        View list = NotesJobs.showing(main, CounsellingFragment.class, "Tobacco use cessation");
        // An already-saved topic shows its notes, and notesOf also requires Counseling Provided to
        // be chosen.
        assertEquals("Uses a cane outdoors.", notesOf(main, list, "Fall prevention"));

        // The list is found again before tapping, because notesOf has been into the form and back.
        Jobs.tap(NotesJobs.row(NotesJobs.showing(main, CounsellingFragment.class, "Tobacco use cessation"), "Tobacco use cessation"));
        Jobs.settle("the counselling form", () -> fragment(main, CounsellingFormFragment.class) != null);
        View form = fragment(main, CounsellingFormFragment.class).getView();
        Jobs.tap(form.findViewById(R.id.radProvided));
        Jobs.type(VitalsJobTest.find(form.findViewById(R.id.etCounsellingNotes), EditText.class, e -> true), "Quit date set for January.");
        // Done returns to the list, and the list's own save button then sends the topics; the
        // toast confirms the save.
        Jobs.tap(form.findViewById(R.id.btnCounsellingDone));
        Jobs.tap(NotesJobs.showing(main, CounsellingFragment.class, "Tobacco use cessation").findViewById(R.id.btnSaveCounselingData));
        Jobs.settle("the saved message", () -> "Counseling saved successfully.".equals(ShadowToast.getTextOfLatestToast()));

        // Back on the summary and into the section again, the notes read must be the ones just
        // saved.
        RecordJobs.backTo(main, AWVSummaryFragment.class);
        RecordJobs.openSection(main, "Counseling");
        list = NotesJobs.showing(main, CounsellingFragment.class, "Tobacco use cessation");
        assertEquals("Quit date set for January.", notesOf(main, list, "Tobacco use cessation"));

        // Her summary opened from her chart's encounter row has the AWV menu too.
        ProgramsJobs.reopenChart(main, "Brannigan", "24702");
        Jobs.settle("her chart", () -> fragment(main, PatientPagerFragment.class) != null);
        // The Encounters tab lists her visits, and the AWV encounter row opens the same summary.
        VitalsJobTest.tapTab(main, "Encounters");
        Jobs.tap(NotesJobs.row(NotesJobs.showing(main, PatientEncounterListFragment.class, "SUBSEQUENT annual wellness visit"), "SUBSEQUENT annual wellness visit"));
        Jobs.settle("the AWV summary", () -> fragment(main, AWVSummaryFragment.class) != null);
        // The action bar's menu button must be shown, since the counselling section opens from it.
        assertTrue("the menu button", main.findViewById(R.id.actionBarMenuImageButton).isShown());
        RecordJobs.openSection(main, "Counseling");
        NotesJobs.showing(main, CounsellingFragment.class, "Tobacco use cessation");
    }

    /** Drawer Home → the practice → its location → the AWV group's "AWV Completed" tile → the patient's row. */
    static MainActivity openAwvSummary(String pid) {
        MainActivity main = PracticeJobTest.openPracticeList();
        // Each list is waited for before its row is tapped.
        PracticeJobTest.rowsOf(main, fragments.Practices.PracticeListFragment.class);
        PracticeJobTest.tapRow(main, "Harbor Family Clinic");
        PracticeJobTest.rowsOf(main, fragments.Practices.PracticeLocationsListFragment.class);
        PracticeJobTest.tapRow(main, "Harbor West Annex");
        Jobs.waitFor("the dashboard", () -> Util.getCurrentFragment(main) instanceof AWVDashboardFragment);
        Jobs.tap(DashboardJobTest.tile(main, DashboardTypesEnum.AWV, "AWV Completed"));
        // One-element holder lets the settle lambda hand back the row it finds.
        View[] row = new View[1];
        // The row is the view in the worklist grid whose tag is a Patient with this pid, found
        // only once the worklist is the current fragment.
        Jobs.settle("the patient on the worklist", () -> Util.getCurrentFragment(main) instanceof HomeFragment
                && (row[0] = VitalsJobTest.find(main.findViewById(R.id.patient_gridview), View.class,
                        v -> v.getTag() instanceof Patient && pid.equals(((Patient) v.getTag()).pid))) != null);
        Jobs.tap(row[0]);
        Jobs.settle("the AWV summary", () -> Util.getCurrentFragment(main) instanceof AWVSummaryFragment);
        NotesJobs.pause();
        return main;
    }

    /** The notes the topic's form shows, with "Counseling Provided" chosen; the form is left with Done. */
    private static String notesOf(MainActivity main, View list, String topic) {
        // Opens the topic's form from the list row.
        Jobs.tap(NotesJobs.row(list, topic));
        Jobs.settle("the counselling form", () -> fragment(main, CounsellingFormFragment.class) != null);
        View form = fragment(main, CounsellingFormFragment.class).getView();
        String notes = VitalsJobTest.find(form.findViewById(R.id.etCounsellingNotes), EditText.class, e -> true).getText().toString();
        // The form must have Counseling Provided chosen whenever its notes are read.
        assertTrue(((RadioButton) form.findViewById(R.id.radProvided)).isChecked());
        Jobs.tap(form.findViewById(R.id.btnCounsellingDone));
        // Returns only after the list is back, so the caller can tap another row.
        Jobs.settle("the counselling list", () -> fragment(main, CounsellingFragment.class) != null);
        return notes;
    }
}
