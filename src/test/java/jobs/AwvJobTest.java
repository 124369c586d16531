package jobs;

import static jobs.VitalsJobTest.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.AWV.dashboard.AWVStartExamFragment;
import fragments.AWV.wizard.fragments.AWVWizardPagerFragment;
import fragments.AWV.wizard.models.AWVReviewedModel;
import fragments.Patients.NewPatientSummaryFragment;

@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w360dp-h1600dp")
public class AwvJobTest {

    @Test
    public void aMedicarePatientsInitialAwvStartsOnceTheCareTeamIsGivenAndItsWizardResumesWhereItWasLeft() {
        MainActivity main = VitalsJobTest.openChart("Halvorsen", "27005");
        Jobs.settle("the AWV button", () -> fragment(main, NewPatientSummaryFragment.class) != null
                && fragment(main, NewPatientSummaryFragment.class).getView().findViewById(R.id.btnAwvAction).isShown());
        TextView awv = fragment(main, NewPatientSummaryFragment.class).getView().findViewById(R.id.btnAwvAction);
        assertEquals("Start Exam: Initial Annual Wellness", awv.getText().toString());
        awv.performClick();
        String form = ProgramsJobs.shownOn(main, AWVStartExamFragment.class, "Medicare Enrollment *|03/01/2021|");
        assertTrue(form, form.contains("Status: Patient is eligible for Initial Annual Wellness exam at this time"));
        AWVStartExamFragment start = fragment(main, AWVStartExamFragment.class);

        NotesJobs.tap(start.getView(), "Start Exam");
        assertEquals("Please choose billing location.", ShadowToast.getTextOfLatestToast());
        ProgramsJobs.pickInSearch(main, VitalsJobTest.find(start.getView().findViewById(R.id.et_location), EditText.class, e -> true), "Harbor Main Office");
        NotesJobs.tap(start.getView(), "Start Exam");
        assertEquals("Please provide care team information.", ShadowToast.getTextOfLatestToast());
        ProgramsJobs.lookUp(start.getView().findViewById(R.id.ll_billing_provider), "Morgan");
        NotesJobs.tap(start.getView(), "Start Exam");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Jobs.settle("the exam's first step", () -> ShadowDialog.getLatestDialog().findViewById(R.id.startExamText) != null);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.startExamText)).getText().toString().startsWith("The first step for the"));
        assertTrue(ShadowToast.showedToast("AWV dates saved."));

        // The questionnaire in the wizard: its steps; Next opens the second, whose review box the provider ticks.
        ShadowDialog.getLatestDialog().findViewById(R.id.startExamBtn).performClick();
        ProgramsJobs.shownOn(main, AWVWizardPagerFragment.class, "1. Patient Self Assessment|2. Specialist and Supplier|");
        ProgramsJobs.forward(main);
        assertEquals(1, ProgramsJobs.stepper(main).getCurrentStepPosition());
        reviewBox(main).performClick();
        Jobs.settle("the review saved", () -> "1".equals(AWVReviewedModel.getInstance().response.data.contacts));
        main.onBackPressed();
        NotesJobs.pause();
        ProgramsJobs.reopenChart(main, "Halvorsen", "27005");
        Jobs.settle("the chart with the AWV in progress", () -> fragment(main, NewPatientSummaryFragment.class) != null
                && "Complete AWV Exam ".equals(((TextView) fragment(main, NewPatientSummaryFragment.class).getView().findViewById(R.id.btnAwvAction)).getText().toString()));
        // Completing the exam reopens the wizard where it was left, with the review kept.
        fragment(main, NewPatientSummaryFragment.class).getView().findViewById(R.id.btnAwvAction).performClick();
        Jobs.settle("the wizard at the second step", () -> fragment(main, AWVWizardPagerFragment.class) != null
                && ProgramsJobs.stepper(main).getCurrentStepPosition() == 1);
        assertTrue(reviewBox(main).isChecked());
    }

    /** The review box the wizard's current step shows. */
    private static CheckBox reviewBox(MainActivity main) {
        return VitalsJobTest.find(NotesJobs.laidOut(fragment(main, AWVWizardPagerFragment.class).getView()), CheckBox.class,
                b -> b.getId() == R.id.awvReviewCheckbox && b.isShown());
    }
}
