/*
 * Enrolls an inactive patient in Medicare CCM through the enrollment wizard, then takes the care
 * plan wizard that follows to its end. Each ProgramsJobs.forward tap either moves the stepper or
 * stops at a check. The test reads the stepper position or the latest toast to tell which
 * happened: unanswered questions, an empty consent, a missing billing location and a missing care
 * team each hold the step. The care plan must keep the enrollment's providers and the patient's
 * problems. After the plan is finished, the chart is opened again and the CCM summary shows the
 * plan as signed.
 */
package jobs;

import static jobs.Jobs.settle;
import static jobs.VitalsJobTest.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.CCM.CCMSummaryPagerFragment;
import fragments.CCM.EnrollmentWizard.EnrollmentWizardPagerFragment;
import fragments.CCM.PlanWizard.fragments.CCMWizardPagerFragment;
import fragments.Patients.NewPatientSummaryFragment;

@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w360dp-h1600dp")
public class CcmEnrollmentJobTest {

    @Test
    public void anInactivePatientIsEnrolledThroughTheWizardsChecksAndTheCarePlanWizardOpens() {
        MainActivity main = VitalsJobTest.openChart("Whitcombe", "27001");
        // The enroll button is shown only for a patient not yet enrolled; its text is checked
        // below.
        settle("the enroll button", () -> fragment(main, NewPatientSummaryFragment.class) != null
                && fragment(main, NewPatientSummaryFragment.class).getView().findViewById(R.id.btnActiveCCM).isShown());
        TextView enroll = fragment(main, NewPatientSummaryFragment.class).getView().findViewById(R.id.btnActiveCCM);
        assertEquals("Enroll Patient", enroll.getText().toString());
        Jobs.tap(enroll);
        // Enrolling first asks for a program, and Medicare CCM is picked from the options shown.
        RecordJobs.tapOption("Medicare CCM");
        settle("the enrollment wizard", () -> fragment(main, EnrollmentWizardPagerFragment.class) != null
                && ProgramsJobs.stepper(main) != null);

        ProgramsJobs.forward(main);
        // With no questions answered, forward leaves the stepper at position 0.
        assertEquals("unanswered questions keep the step", 0, ProgramsJobs.stepper(main).getCurrentStepPosition());
        ProgramsJobs.answerYes(main);
        ProgramsJobs.forward(main);
        ProgramsJobs.answerYes(main);
        ProgramsJobs.forward(main);
        // Two yes answers, each followed by forward, are needed before the stepper reaches the
        // consent step at position 1.
        settle("the consent step", () -> ProgramsJobs.stepper(main).getCurrentStepPosition() == 1);

        EditText description = VitalsJobTest.find(main.findViewById(R.id.etConsentDescription), EditText.class, e -> true);
        // Typing an empty string leaves the description blank, so the consent check below is the
        // one that fires.
        Jobs.type(description, "");
        ProgramsJobs.forward(main);
        assertEquals("Please provide consent description.", ShadowToast.getTextOfLatestToast());
        Jobs.type(description, "Verbal consent given at the office visit");
        ProgramsJobs.forward(main);
        settle("the problems step", () -> ProgramsJobs.stepper(main).getCurrentStepPosition() == 2);
        // The consent toast is read only after the step has changed, so it is the save
        // confirmation and not the earlier warning.
        assertEquals("Consent saved successfully.", ShadowToast.getTextOfLatestToast());

        ProgramsJobs.forward(main);
        ProgramsJobs.forward(main);
        // Of two forward taps with no location chosen, the second is answered by the billing
        // location check.
        assertEquals("Please choose billing location.", ShadowToast.getTextOfLatestToast());
        // The location is chosen through a search on the location field, not typed in.
        ProgramsJobs.pickInSearch(main, VitalsJobTest.find(main.findViewById(R.id.et_location), EditText.class, e -> true), "Harbor West Annex");
        ProgramsJobs.forward(main);
        assertEquals("Please provide care team information.", ShadowToast.getTextOfLatestToast());
        // The billing provider is looked up by "Lane" inside its container, which clears the care
        // team check.
        ProgramsJobs.lookUp(main.findViewById(R.id.ll_billing_provider), "Lane");
        ProgramsJobs.forward(main);
        // Position 4 is the summary; it repeats the chosen provider, the location, who obtained
        // consent, and a problem.
        settle("the summary step", () -> ProgramsJobs.stepper(main).getCurrentStepPosition() == 4);
        String summary = NotesJobs.words(fragment(main, EnrollmentWizardPagerFragment.class).getView());
        assertTrue(summary, summary.contains("Billing Personal: Jordan Lane |Location: Harbor West Annex |")
                && summary.contains("Obtained By: Alex Morgan |") && summary.contains("Essential hypertension |"));

        ProgramsJobs.forward(main);
        // Forward on the summary finishes enrollment and opens the care plan wizard.
        settle("the care plan wizard", () -> fragment(main, CCMWizardPagerFragment.class) != null);
        assertTrue(ShadowToast.showedToast("Patient enrolled successfully."));
        // The plan wizard already shows a problem from the patient's record.
        assertTrue(NotesJobs.words(fragment(main, CCMWizardPagerFragment.class).getView()).contains("Chronic obstructive pulmonary disease"));

        // Through the plan's steps to its summary (the care team she was enrolled with, her problems), then Finish and eSign: the provider signs the plan, which the CCM summary then says.
        for (int i = 0; i < 12; i++) ProgramsJobs.forward(main);
        // Twelve forward taps reach the plan's summary, which is waited for by its problem code
        // text.
        String plan = ProgramsJobs.shownOn(main, CCMWizardPagerFragment.class, "J44.9 - Chronic Obstructive Pulmonary Disease");
        assertTrue(plan, plan.contains("|Problems|J44.9 - Chronic Obstructive Pulmonary Disease|I10 - Essential Hypertension|Allergies|"));
        // The rendering and billing providers come through unchanged from enrollment into the
        // plan's Care Team section.
        assertTrue("the care team the enrollment kept: " + plan, plan.contains("|Care Team|Rendering Provider|Alex Morgan|Billing Provider|Jordan Lane|Problems|"));
        ProgramsJobs.forward(main);
        // Forward on the plan summary finishes it, so the wait is for the wizard's fragment to be
        // gone.
        settle("the plan finished", () -> fragment(main, CCMWizardPagerFragment.class) == null);
        ProgramsJobs.reopenChart(main, "Whitcombe", "27001");
        settle("the summary's CCM button", () -> fragment(main, NewPatientSummaryFragment.class) != null
                && fragment(main, NewPatientSummaryFragment.class).getView().findViewById(R.id.btnCCM).isShown());
        Jobs.tap(fragment(main, NewPatientSummaryFragment.class).getView().findViewById(R.id.btnCCM));
        // The CCM summary states who signed the plan electronically; the text is matched only up
        // to the date that follows.
        ProgramsJobs.shownOn(main, CCMSummaryPagerFragment.class, "Care plan is electronically signed by Alex Morgan on ");
    }
}
