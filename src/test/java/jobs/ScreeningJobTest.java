package jobs;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.ClinicalAssessments.AddClinicalAssessmentFragment;
import fragments.ClinicalAssessments.ClinicalAssessmentsListFragment;
import fragments.dynamicScreening.AddDynamicScreeningFragment;
import fragments.dynamicScreening.DynamicScreeningListFragment;
import util.utilities.Util;

/** Job 43: the patient's screenings, a new one filled in from the practice's screening forms for the patient's age, and a clinical assessment added. */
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

    @Test
    public void aFormSentToThePatientByEmailIsSavedAndListed() {
        MainActivity main = VitalsJobTest.openChart("Rivera", "5001");
        NotesJobs.sheet(main, "Screening");
        View before = NotesJobs.showing(main, DynamicScreeningListFragment.class, "Fall Risk Screening");
        int forms = NotesJobs.words(before).split("Form: Fall Risk Screening", -1).length;
        before.findViewById(R.id.addFloatingBtn).performClick();
        Jobs.settle("the forms for the patient's age", () -> ShadowDialog.getLatestDialog() != null
                && NotesJobs.find(NotesJobs.laidOut(ShadowDialog.getLatestDialog().getWindow().getDecorView()), "Fall Risk Screening") != null);
        NotesJobs.row(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Fall Risk Screening").performClick();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.btn_send_patient_email).performClick();
        View send = NotesJobs.laidOut(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        NotesJobs.field(send, "Email").setText("jamie.rivera@example.com");
        NotesJobs.field(send, "Phone").setText("2025550142");
        NotesJobs.field(send, "Validity").setText("7");
        send.findViewById(R.id.btnSave).performClick();

        Jobs.settle("the form sent", () -> "The screening form was sent to the patient.".equals(ShadowToast.getTextOfLatestToast()));
        Jobs.settle("the sent form in the list", () -> NotesJobs.words(NotesJobs.laidOut(NotesJobs.screen(main))).split("Form: Fall Risk Screening", -1).length > forms);
    }

    @Test
    public void aClinicalAssessmentFoundByItsSearchIsAddedToThePatientsList() {
        MainActivity main = VitalsJobTest.openChart("Rivera", "5001");
        NotesJobs.sheet(main, "Clinical Assessments");
        NotesJobs.pause();
        NotesJobs.showing(main, ClinicalAssessmentsListFragment.class, "Timed up and go test").findViewById(R.id.addFloatingBtn).performClick();
        Jobs.settle("the assessment form", () -> Util.getCurrentFragment(main) instanceof AddClinicalAssessmentFragment);
        ProgramsJobs.lookUp(NotesJobs.screen(main).findViewById(R.id.mtvProviders), "Barthel");
        RecordJobs.pick(NotesJobs.field(NotesJobs.screen(main), "Status"), "declined");
        RecordJobs.pick(NotesJobs.field(NotesJobs.screen(main), "Result / Reason"), "Refusal of treatment by patient");
        NotesJobs.screen(main).findViewById(R.id.btnSave).performClick();
        NotesJobs.answer("Yes");

        View list = NotesJobs.showing(main, ClinicalAssessmentsListFragment.class, "Barthel index");
        String row = NotesJobs.words(NotesJobs.row(list, "Barthel index"));
        assertTrue(row, row.contains("declined") && row.contains("unsigned"));
    }
}
