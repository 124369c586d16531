/*
 * Robolectric tests of the annual wellness visit for a Medicare patient. They cover starting it
 * from the chart, answering and reviewing the wizard's steps, adding a supplier, unlinking a care
 * plan item, finishing with or without a bill, cancelling, and reading and faxing a completed
 * visit's summary. examStarted is the shared start: it takes the chart of Halvorsen 27005 through
 * the start form to the wizard's first step. The tests then step with ProgramsJobs.forward and
 * read screens through NotesJobs. summaryWords reads the whole summary list by measuring it tall
 * and scrolling it, and finishDialog takes the summary step to the finish dialog; every wait is a
 * Jobs.settle.
 */
package jobs;

import static jobs.VitalsJobTest.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewRootImpl;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;

import activities.MainActivity;
import fragments.AWV.PreventiveServicePlan.AddPreventiveServicePlanFragment;
import fragments.AWV.PreventiveServicePlan.PreventiveServiceListFragment;
import fragments.AWV.careplan.AWVCarePlanFragment;
import fragments.AWV.dashboard.AWVStartExamFragment;
import fragments.AWV.miniCog.MiniCogFragment;
import fragments.AWV.patientSelfAssessment.AssessmentSectionListFragment;
import fragments.AWV.patientSelfAssessment.QuestionLevelOneFragment;
import fragments.AWV.patientSelfAssessment.QuestionLevelTwoFragment;
import fragments.AWV.wizard.adapters.FinishAwvDialogFragment;
import fragments.AWV.wizard.fragments.AWVSummaryFragment;
import fragments.NuanceCommentsFragment;
import fragments.AWV.wizard.fragments.AWVWizardPagerFragment;
import fragments.AWV.wizard.fragments.ShareViaFaxDialogFragment;
import fragments.CCM.support.AddSupportSupplierFragment;
import fragments.CCM.support.CCMSupportContactFragment;
import fragments.CCM.support.CCMSupportPagerFragment;
import fragments.CCM.support.SupportSupplierFragment;
import fragments.ESuperBill.AddESuperBillFragment;
import fragments.AWV.wizard.models.AWVReviewedModel;
import fragments.Patients.NewPatientSummaryFragment;

/**
 * Tests run on a 360 by 1600 dp screen unless a test sets its own qualifiers, as the first one
 * does.
 */
@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w360dp-h1600dp")
public class AwvJobTest {

    /** On a phone-sized screen: the start form scrolls above its buttons to the Medicare date and the status. */
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void aMedicarePatientsInitialAwvStartsOnceTheCareTeamIsGivenAndItsWizardResumesWhereItWasLeft() {
        // The AWV button is awaited until it shows with text starting "Start Exam", as the chart
        // loads it late.
        MainActivity main = VitalsJobTest.openChart("Halvorsen", "27005");
        Jobs.settle("the AWV button", () -> fragment(main, NewPatientSummaryFragment.class) != null
                && fragment(main, NewPatientSummaryFragment.class).getView().findViewById(R.id.btnAwvAction).isShown()
                && ((TextView) fragment(main, NewPatientSummaryFragment.class).getView().findViewById(R.id.btnAwvAction)).getText().toString().startsWith("Start Exam"));
        TextView awv = fragment(main, NewPatientSummaryFragment.class).getView().findViewById(R.id.btnAwvAction);
        assertEquals("Start Exam: Initial Annual Wellness", awv.getText().toString());
        // Each of the three chart buttons is checked in turn with FootBar.reads.
        for (int id : new int[] {R.id.btnAwvAction, R.id.btn_request_patient_update, R.id.btn_rpm_devices}) FootBar.reads(fragment(main, NewPatientSummaryFragment.class).getView(), id);
        Jobs.tap(awv);
        // shownOn waits for the start form and returns its text, in which the Medicare label must
        // be followed by its date.
        String form = ProgramsJobs.shownOn(main, AWVStartExamFragment.class, "Medicare Enrollment *|03/01/2021|");
        assertTrue(form, form.contains("Status: Patient is eligible for Initial Annual Wellness exam at this time"));
        AWVStartExamFragment start = fragment(main, AWVStartExamFragment.class);
        // Jobs.seen is applied to the date and to the status, the two views the test's comment
        // says the form must reach on this screen.
        Jobs.seen(start.getView().findViewById(R.id.medicareEnrollmentDate));
        Jobs.seen(start.getView().findViewById(R.id.statusTv));

        NotesJobs.tap(start.getView(), "Start Exam");
        // With no billing location, the start is refused for that before the care team is checked.
        assertEquals("Please choose billing location.", ShadowToast.getTextOfLatestToast());
        ProgramsJobs.pickInSearch(main, VitalsJobTest.find(start.getView().findViewById(R.id.et_location), EditText.class, e -> true), "Harbor Main Office");
        String location = NotesJobs.words(start.getView());
        // indexOf and lastIndexOf are equal only when the label occurs once, so a doubled label
        // fails.
        assertTrue(location, location.contains("|Billing Location *|Harbor Main Office|")
                && location.indexOf("Billing Location") == location.lastIndexOf("Billing Location")); // its label read once
        NotesJobs.tap(start.getView(), "Start Exam");
        // With a location but no billing provider, the care team is what is reported missing.
        assertEquals("Please provide care team information.", ShadowToast.getTextOfLatestToast());
        // Looking up "Morgan" in the billing provider box fills it with Alex Morgan.
        ProgramsJobs.lookUp(start.getView().findViewById(R.id.ll_billing_provider), "Morgan");
        // Each care team box: its hint while empty, its label above the provider picked.
        assertTrue(NotesJobs.field(start.getView().findViewById(R.id.ll_attending_nurse), "Attending Nurse") != null
                && NotesJobs.words(start.getView().findViewById(R.id.ll_billing_provider)).startsWith("Billing Provider *|Alex Morgan|"));
        NotesJobs.tap(start.getView(), "Start Exam");
        // Starting asks for confirmation in an AlertDialog, and its positive button goes on to
        // save the AWV dates.
        Jobs.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        Jobs.settle("the exam's first step", () -> ShadowDialog.getLatestDialog().findViewById(R.id.startExamText) != null);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.startExamText)).getText().toString().startsWith("The first step for the"));
        // showedToast looks at every toast shown so far, not only the latest.
        assertTrue(ShadowToast.showedToast("AWV dates saved."));

        // The questionnaire in the wizard: its steps; Next opens the second, whose review box the provider ticks.
        Jobs.tap(ShadowDialog.getLatestDialog().findViewById(R.id.startExamBtn));
        ProgramsJobs.shownOn(main, AWVWizardPagerFragment.class, "2. Specialist and Supplier|"); // with a tick once the step's records load
        ProgramsJobs.forward(main);
        // Step positions count from 0, so 1 is the second step.
        assertEquals(1, ProgramsJobs.stepper(main).getCurrentStepPosition());
        Jobs.tap(reviewBox(main));
        // The tick counts as saved once the shared AWVReviewedModel's contacts value reads "1".
        Jobs.settle("the review saved", () -> "1".equals(AWVReviewedModel.getInstance().response.data.contacts));
        // Back leaves the wizard, and the chart is reopened to see whether the progress was kept.
        main.onBackPressed();
        NotesJobs.pause();
        ProgramsJobs.reopenChart(main, "Halvorsen", "27005");
        // The button's text is compared with its trailing space.
        Jobs.settle("the chart with the AWV in progress", () -> fragment(main, NewPatientSummaryFragment.class) != null
                && "Complete AWV Exam ".equals(((TextView) fragment(main, NewPatientSummaryFragment.class).getView().findViewById(R.id.btnAwvAction)).getText().toString()));
        // Completing the exam reopens the wizard where it was left, with the review kept.
        Jobs.tap(fragment(main, NewPatientSummaryFragment.class).getView().findViewById(R.id.btnAwvAction));
        // Completing reopens the wizard, which must come back at position 1 with the box still
        // ticked.
        Jobs.settle("the wizard at the second step", () -> fragment(main, AWVWizardPagerFragment.class) != null
                && ProgramsJobs.stepper(main).getCurrentStepPosition() == 1);
        assertTrue(reviewBox(main).isChecked());
    }

    @Test
    public void whatIsAnsweredOnTheStepsIsKeptAndTheSummaryStepGathersIt() {
        MainActivity main = examStarted();
        // Opens General Health and waits until its questions include "rate your health".
        View questions = questionnaire(main, "General Health", "rate your health");
        NotesJobs.tap(questions, "Poor");
        // Choosing Poor adds the health concerns question, which is read after the view is laid
        // out again.
        assertTrue(NotesJobs.words(NotesJobs.laidOut(questions)).contains("Health concerns to discuss"));
        // Yes to pain opens its follow-up questions, answered there and kept with the section's answers.
        NotesJobs.tap(questions, "Yes");
        // Yes to pain opens QuestionLevelTwoFragment, found by its pain question.
        View followUp = NotesJobs.laidOut(NotesJobs.showing(main, QuestionLevelTwoFragment.class, "Where is the pain?"));
        NotesJobs.tap(followUp, "Knees");
        NotesJobs.tap(followUp, "3 months or longer");
        // Done returns to the level-one questions, and Save then stores the section.
        NotesJobs.tap(followUp, "Done");
        questions = NotesJobs.laidOut(NotesJobs.showing(main, QuestionLevelOneFragment.class, "rate your health"));
        NotesJobs.tap(questions, "Save");
        Jobs.settle("the answers saved", () -> "Assessment saved successfully.".equals(ShadowToast.getTextOfLatestToast())
                && fragment(main, AssessmentSectionListFragment.class) != null);
        // The section is reopened to check that the answers were kept.
        questions = questionnaire(main, "General Health", "rate your health");
        assertTrue(ticked(questions, "Poor") && ticked(questions, "Yes"));
        NotesJobs.tap(questions, "Yes");
        followUp = NotesJobs.laidOut(NotesJobs.showing(main, QuestionLevelTwoFragment.class, "Where is the pain?"));
        // Back was never chosen, so it must stay unticked beside the saved Knees.
        assertTrue(ticked(followUp, "Knees") && !ticked(followUp, "Back") && ticked(followUp, "3 months or longer"));
        // backTo returns to the section list so that forward starts from the first step.
        RecordJobs.backTo(main, AssessmentSectionListFragment.class);

        // Five forwards from position 0 reach position 5, the Mini-Cog.
        for (int i = 0; i < 5; i++) ProgramsJobs.forward(main);
        View miniCog = NotesJobs.showing(main, MiniCogFragment.class, "Is the patient able to take the Mini-Cog test?");
        NotesJobs.tap(miniCog, "Yes");
        // After Yes, the scoring options appear, and the view is laid out again before each tap.
        NotesJobs.tap(NotesJobs.laidOut(miniCog), "3");
        NotesJobs.tap(NotesJobs.laidOut(miniCog), "Normal");
        NotesJobs.tap(miniCog, "Save");
        Jobs.settle("the Mini-Cog saved", () -> "Assessment saved successfully.".equals(ShadowToast.getTextOfLatestToast()));

        // Three more forwards, to position 8, reach the preventive services.
        for (int i = 0; i < 3; i++) ProgramsJobs.forward(main);
        Jobs.tap(NotesJobs.row(NotesJobs.showing(main, PreventiveServiceListFragment.class, "Influenza vaccine"), "Influenza vaccine"));
        View plan = NotesJobs.showing(main, AddPreventiveServicePlanFragment.class, "Once each flu season");
        FootButtons.atFoot(plan.findViewById(R.id.btnCancel), plan.findViewById(R.id.btnSave));
        // Compared by top position, the plan's status drop-down must sit above its date.
        assertTrue("the plan's status before its date", PatientsUi.top(plan.findViewById(R.id.schedulePreventionPlan)) < PatientsUi.top(plan.findViewById(R.id.scheduleDate)));
        // AddPatientJobTest's drop-down helpers pick Ordered.
        AddPatientJobTest.pick(AddPatientJobTest.dropDown(plan, R.id.schedulePreventionPlan), "Ordered");
        Jobs.tap(plan.findViewById(R.id.btnSave));
        NotesJobs.answer("Yes");
        Jobs.settle("the plan saved", () -> "Preventive service plan saved.".equals(ShadowToast.getTextOfLatestToast())
                && fragment(main, PreventiveServiceListFragment.class) != null);
        View row = NotesJobs.row(NotesJobs.showing(main, PreventiveServiceListFragment.class, "Influenza vaccine"), "Influenza vaccine");
        // The planned service shows its tick, and a service never planned shows none.
        assertEquals(View.VISIBLE, row.findViewById(R.id.imgTick).getVisibility());
        assertEquals(View.GONE, NotesJobs.row(NotesJobs.laidOut(fragment(main, PreventiveServiceListFragment.class).getView()), "Screening mammography")
                .findViewById(R.id.imgTick).getVisibility());

        // Three more forwards, to position 11, reach the summary, which gathers the answers from
        // the earlier steps.
        for (int i = 0; i < 3; i++) ProgramsJobs.forward(main);
        String summary = summaryWords(main, "Influenza vaccine");
        assertTrue(summary, summary.contains("In general, how would you rate your health? (Poor)"));
        assertTrue(summary, summary.contains("Total score is 5 and negative screen for dementia"));
    }

    @Test
    public void aSupplierAddedOnTheSpecialistAndSupplierStepIsListedWithTheSeededOne() {
        MainActivity main = examStarted();
        // One forward reaches the Specialist and Supplier step, which opens on the contacts.
        ProgramsJobs.forward(main);
        String contacts = NotesJobs.words(NotesJobs.showing(main, CCMSupportContactFragment.class, "Marit Halvorsen"));
        assertTrue(contacts, contacts.contains("Relationship: Child") && contacts.contains("Mobile: 555-0357"));
        // The Supplier tab lists the seeded Prairie Home Medical Supply, and its add button opens
        // the form.
        ProgramsJobs.showTab(main, CCMSupportPagerFragment.class, "Supplier");
        Jobs.tap(NotesJobs.showing(main, SupportSupplierFragment.class, "Prairie Home Medical Supply").findViewById(R.id.addFloatingBtn));
        View add = NotesJobs.showing(main, AddSupportSupplierFragment.class, "Cancel");
        // NotesJobs.field finds each text box by its label.
        Jobs.type(NotesJobs.field(add, "Supplier Name"), "Lakeside Oxygen");
        Jobs.type(NotesJobs.field(add, "Supplied services"), "Home oxygen concentrator");
        Jobs.tap(add.findViewById(R.id.btnSave));
        // Save asks a question, and Yes stores the supplier.
        NotesJobs.answer("Yes");
        Jobs.settle("the supplier saved", () -> "Supplier saved successfully.".equals(ShadowToast.getTextOfLatestToast()));
        String suppliers = NotesJobs.words(NotesJobs.showing(main, SupportSupplierFragment.class, "Lakeside Oxygen"));
        // Both the new supplier and the seeded one must be in the list.
        assertTrue(suppliers, suppliers.contains("Products: Home oxygen concentrator") && suppliers.contains("Prairie Home Medical Supply"));
    }

    @Test
    public void finishingTheExamOnceEverySectionIsReviewedCompletesItAndTheChartOffersTheNextAwv() {
        MainActivity main = examStarted();
        // Eleven forwards from the first step reach the summary.
        for (int i = 0; i < 11; i++) ProgramsJobs.forward(main);
        String team = summaryWords(main, "Billing Provider");
        // The expected texts are joined by '|' in screen order, so each role must be followed by
        // its provider.
        assertTrue(team, team.contains("|Care Team|Rendering Provider|Alex Morgan|Billing Provider|Alex Morgan|"));
        assertTrue("her advance directive's consent", team.contains(
                "|Advance Directive|Healthcare will on file; her daughter is her healthcare agent.|Active Healthcare will|Type: Written |Dated: 05/02/2024 |"));
        // Going forward from the summary before the sections are reviewed only warns, and OK
        // dismisses the warning.
        ProgramsJobs.forward(main);
        assertTrue(NotesJobs.words(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Some modules are not reviewed"));
        NotesJobs.answer("OK");

        Jobs.tap(finishDialog(main).findViewById(R.id.btn_finish_awv)); // the dialog's title reads "Finish AWV" too
        Jobs.settle("the confirmation", () -> NotesJobs.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "finish AWV exam?") != null);
        NotesJobs.answer("Yes");
        // The wizard must be gone and the summary's button shown before that button's text is
        // checked.
        Jobs.settle("the finished exam's summary", () -> fragment(main, AWVWizardPagerFragment.class) == null
                && fragment(main, AWVSummaryFragment.class) != null && ((TextView) fragment(main, AWVSummaryFragment.class).getView().findViewById(R.id.btnSave)).isShown());
        assertEquals("Create eSuperBill", ((TextView) fragment(main, AWVSummaryFragment.class).getView().findViewById(R.id.btnSave)).getText().toString());

        // After a finished exam, the chart offers the subsequent AWV.
        ProgramsJobs.reopenChart(main, "Halvorsen", "27005");
        Jobs.settle("the chart's next AWV", () -> fragment(main, NewPatientSummaryFragment.class) != null
                && "Start Exam: Subsequent Annual Wellness".equals(((TextView) fragment(main, NewPatientSummaryFragment.class).getView().findViewById(R.id.btnAwvAction)).getText().toString()));
    }

    @Test
    public void finishingTheExamWithABillOpensADraftBillForTheAwvEncounter() {
        MainActivity main = examStarted();
        for (int i = 0; i < 11; i++) ProgramsJobs.forward(main);
        // Waits for the summary to hold Care Team, so it has loaded before the finish.
        summaryWords(main, "Care Team");
        // The finish choice that also creates a bill asks its own confirmation.
        NotesJobs.tap(finishDialog(main), "Finish & Create eSuper Bill");
        Jobs.settle("the confirmation", () -> NotesJobs.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "create eSuper Bill?") != null);
        NotesJobs.answer("Yes");
        // The bill opens for the Annual Wellness Visit with the exam's billing location.
        View bill = NotesJobs.showing(main, AddESuperBillFragment.class, "Annual Wellness Visit");
        assertTrue(NotesJobs.words(bill).contains("Harbor Main Office"));
    }

    @Test
    public void theWizardsCarePlanListsTheItemsLinkedWithTheAwvAndUnlinksOne() {
        MainActivity main = examStarted();
        // The care plan opens from the wizard's menu.
        shadowOf(main).clickMenuItem(R.id.action_care_plan);
        View plan = NotesJobs.showing(main, AWVCarePlanFragment.class, "Walk 20 Minutes Five Days A Week");
        assertTrue(NotesJobs.words(plan).contains("Progress: 25%"));
        // Long pressing the goal's row offers Unlink Item, which asks Yes before it unlinks.
        NotesJobs.row(plan, "Walk 20 Minutes Five Days A Week").performLongClick();
        NotesJobs.choose("Unlink Item");
        NotesJobs.answer("Yes");
        Jobs.settle("the goal unlinked", () -> "Unlinked from AWV.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aCompletedAwvsSummaryAndItsMenuShowWhatWasAnsweredAndPlanned() {
        // CounsellingJobTest.openAwvSummary opens the summary of the completed AWV 24702.
        MainActivity main = CounsellingJobTest.openAwvSummary("24702");
        String summary = summaryWords(main, "Influenza vaccine");
        assertTrue(summary, summary.contains("Do you have pain that keeps you from your daily activities? (Yes)"));
        assertTrue(summary, summary.contains("Total score is 4 and negative screen for dementia"));
        // Her office test, problem (History and Assessment), allergy and the counselling given.
        assertTrue(summary, summary.contains("|Blood Pressure|128/78 mmHg|") && summary.contains("|Assessment|Primary osteoarthritis of knee|")
                && summary.contains("|Sulfa drugs|") && summary.contains("Uses a cane outdoors."));

        // Sections open from the summary; Cognitive shows the saved Mini-Cog.
        RecordJobs.openSection(main, "Cognitive");
        View miniCog = NotesJobs.showing(main, MiniCogFragment.class, "Clock draw");
        // The saved clock draw score is 2.
        assertTrue(ticked(NotesJobs.laidOut(miniCog), "2"));
        RecordJobs.backTo(main, AWVSummaryFragment.class);
        RecordJobs.openSection(main, "Prevention");
        Jobs.tap(NotesJobs.row(NotesJobs.showing(main, PreventiveServiceListFragment.class, "Influenza vaccine"), "Influenza vaccine"));
        View plan = NotesJobs.showing(main, AddPreventiveServicePlanFragment.class, "Once each flu season");
        // The saved plan's drop-down reads Scheduled once it loads.
        Jobs.settle("the plan's schedule", () -> "Scheduled".equals(AddPatientJobTest.dropDown(plan, R.id.schedulePreventionPlan).getText().toString()));

        // The Additional Treatment Plan's comment icon: the plan saved is kept, and the summary reads it back.
        RecordJobs.backTo(main, AWVSummaryFragment.class);
        summaryWords(main, "Additional Treatment Plan");
        // The icon is found by id within the Additional Treatment Plan row.
        Jobs.tap(VitalsJobTest.find(NotesJobs.row(fragment(main, AWVSummaryFragment.class).getView(), "Additional Treatment Plan"), View.class,
                v -> v.getId() == R.id.summaryReviewedImgView));
        Jobs.settle("the plan's form", () -> fragment(main, NuanceCommentsFragment.class) != null);
        View comments = fragment(main, NuanceCommentsFragment.class).getView();
        // The typed plan is saved and must then appear in the summary right after its heading.
        Jobs.type(comments.findViewById(R.id.customCommentsEditText), "Chair yoga twice a week; recheck balance in 3 months.");
        Jobs.tap(comments.findViewById(R.id.btnSave));
        String treatment = summaryWords(main, "Chair yoga twice a week");
        assertTrue(treatment, treatment.contains("|Additional Treatment Plan|Chair yoga twice a week; recheck balance in 3 months.|"));
    }

    @Test
    public void cancellingTheExamFromTheWizardLeavesThePatientDueForTheSameAwv() {
        MainActivity main = examStarted();
        // Cancelling from the wizard's menu returns to the chart.
        shadowOf(main).clickMenuItem(R.id.action_cancel_AWV);
        Jobs.settle("the chart offering the initial AWV again", () -> fragment(main, AWVWizardPagerFragment.class) == null
                && fragment(main, NewPatientSummaryFragment.class) != null);
        // Reopening the chart still offers the initial AWV, so the cancelled exam did not count.
        ProgramsJobs.reopenChart(main, "Halvorsen", "27005");
        Jobs.settle("the chart offering the initial AWV again", () -> fragment(main, NewPatientSummaryFragment.class) != null
                && "Start Exam: Initial Annual Wellness".equals(((TextView) fragment(main, NewPatientSummaryFragment.class).getView().findViewById(R.id.btnAwvAction)).getText().toString()));
    }

    @Test
    public void aCompletedAwvsPatientSummaryIsFaxedFromTheSummarysShare() {
        MainActivity main = CounsellingJobTest.openAwvSummary("24702");
        // Share brings up a FinishAwvDialogFragment, whose dialog holds the share choices.
        NotesJobs.tap(NotesJobs.laidOut(fragment(main, AWVSummaryFragment.class).getView()), "Share");
        // A one-element array lets the lambda store the dialog fragment it finds.
        FinishAwvDialogFragment[] share = new FinishAwvDialogFragment[1];
        Jobs.settle("the share dialog", () -> (share[0] = ProgramsJobs.any(main.getSupportFragmentManager(), FinishAwvDialogFragment.class)) != null);
        NotesJobs.tap(share[0].getDialog().getWindow().getDecorView(), "Share Patient Summary via eFax");
        View form = NotesJobs.showing(main, ShareViaFaxDialogFragment.class, "(555) 010-4000");
        NotesJobs.tap(form, "Send");
        // Sending with no fax number is refused, and the picked-contact layout stays hidden.
        assertEquals("Please enter eFax number and try again", ShadowToast.getTextOfLatestToast());
        View picked = form.findViewById(R.id.autocompleteViewLayout);
        assertFalse(picked.isShown());
        // The app's window shown and focused, as on a device, for the address book's drop-down to show.
        ViewRootImpl window = main.getWindow().getDecorView().getViewRootImpl();
        window.dispatchAppVisibility(true);
        ((ShadowViewRootImpl) Shadow.extract(window)).callWindowFocusChanged(true);
        // Typing "Prairie" in the recipient box and picking the suggestion fills the picked
        // layout.
        MessagingJobs.pickSuggestion(VitalsJobTest.find(form.findViewById(R.id.toAutoCompleteTv), AutoCompleteTextView.class, v -> true), "Prairie");
        Jobs.settle("the picked contact", () -> picked.isShown() && MessagingJobs.shows(picked, "Prairie Pharmacy"));
        NotesJobs.tap(form, "Send");
        // Done when the sent toast showed and the summary is back on screen.
        Jobs.settle("the fax sent", () -> "Your eFax has been sent.".equals(ShadowToast.getTextOfLatestToast())
                && fragment(main, AWVSummaryFragment.class) != null);
    }

    /** From the chart of Halvorsen 27005, the AWV started with a billing location and provider: the wizard at its first step. */
    private static MainActivity examStarted() {
        // Same start as the first test without its checks: location and provider are filled before
        // Start Exam, so no refusal toast interrupts.
        MainActivity main = VitalsJobTest.openChart("Halvorsen", "27005");
        Jobs.settle("the AWV button", () -> fragment(main, NewPatientSummaryFragment.class) != null
                && fragment(main, NewPatientSummaryFragment.class).getView().findViewById(R.id.btnAwvAction).isShown()
                && ((TextView) fragment(main, NewPatientSummaryFragment.class).getView().findViewById(R.id.btnAwvAction)).getText().toString().startsWith("Start Exam"));
        Jobs.tap(fragment(main, NewPatientSummaryFragment.class).getView().findViewById(R.id.btnAwvAction));
        ProgramsJobs.shownOn(main, AWVStartExamFragment.class, "Medicare Enrollment");
        AWVStartExamFragment start = fragment(main, AWVStartExamFragment.class);
        ProgramsJobs.pickInSearch(main, VitalsJobTest.find(start.getView().findViewById(R.id.et_location), EditText.class, e -> true), "Harbor Main Office");
        ProgramsJobs.lookUp(start.getView().findViewById(R.id.ll_billing_provider), "Morgan");
        NotesJobs.tap(start.getView(), "Start Exam");
        Jobs.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        // The first-step dialog's button opens the wizard on its section list.
        Jobs.settle("the exam's first step", () -> ShadowDialog.getLatestDialog().findViewById(R.id.startExamBtn) != null);
        Jobs.tap(ShadowDialog.getLatestDialog().findViewById(R.id.startExamBtn));
        ProgramsJobs.shownOn(main, AssessmentSectionListFragment.class, "General Health");
        return main;
    }

    /** On the summary step, the provider ticks every section reviewed and completes the wizard: the finish dialog's view. */
    private static View finishDialog(MainActivity main) {
        // Ticking All sections reviewed must set AWVUtil's all-reviewed flag before forward can
        // finish the wizard.
        NotesJobs.tap(fragment(main, AWVSummaryFragment.class).getView(), "All sections reviewed");
        Jobs.settle("every section reviewed", () -> fragments.AWV.AWVUtil.getInstance().getAllReviewed());
        ProgramsJobs.forward(main);
        // A one-element array carries the found dialog fragment out of the lambda.
        FinishAwvDialogFragment[] finish = new FinishAwvDialogFragment[1];
        Jobs.settle("the finish dialog", () -> (finish[0] = ProgramsJobs.any(main.getSupportFragmentManager(), FinishAwvDialogFragment.class)) != null);
        // Returns the dialog window's decor view, in which callers look for the finish buttons.
        return finish[0].getDialog().getWindow().getDecorView();
    }

    /** Opens the self-assessment section of that title from the wizard's first step: its questions, once they show `question`. */
    private static View questionnaire(MainActivity main, String section, String question) {
        View page = NotesJobs.showing(main, AssessmentSectionListFragment.class, section);
        ExpandableListView sections = VitalsJobTest.find(page, ExpandableListView.class, v -> true);
        // The section list must sit at top 0 of its page.
        assertEquals("the sections at the top of the step", 0, sections.getTop());
        View row = NotesJobs.row(page, section);
        // The section row is clicked through its list, as a tap would be, with the row's position
        // and id 0.
        Jobs.seen(sections).performItemClick(row, sections.getPositionForView(row), 0);
        return NotesJobs.laidOut(NotesJobs.showing(main, QuestionLevelOneFragment.class, question));
    }

    /** Whether the option labelled `label` (a box with its label, or its box and its label side by side in one row) is ticked. */
    private static boolean ticked(View form, String label) {
        // First looks for a CompoundButton whose own text is the label; otherwise takes the
        // TextView with that text and checks the first CompoundButton under its parent.
        CompoundButton box = VitalsJobTest.find(form, CompoundButton.class, b -> label.contentEquals(b.getText()));
        if (box != null) return box.isChecked();
        TextView text = VitalsJobTest.find(form, TextView.class, t -> !(t instanceof CompoundButton) && label.contentEquals(t.getText()));
        return VitalsJobTest.find((View) text.getParent(), CompoundButton.class, b -> true).isChecked();
    }

    /** All the words of the AWV summary on the screen, laid out at full length, once they hold `text`. */
    private static String summaryWords(MainActivity main, String text) {
        // A one-element array hands the text out of the lambda.
        String[] words = {""};
        Jobs.settle(text + " on the summary", () -> {
            View v = fragment(main, AWVSummaryFragment.class) == null ? null : fragment(main, AWVSummaryFragment.class).getView();
            if (v == null) return false;
            // The list is read from its top, scrolled on until its last rows are laid out.
            RecyclerView list = VitalsJobTest.find(v, RecyclerView.class, r -> true);
            // Scrolled back to the top on every check so the words start from the first row.
            list.scrollToPosition(0);
            // Reset on each check so text from a failed try is not kept.
            words[0] = "";
            // Each pass measures the view 1080 px wide and 40000 px tall, so many rows lay out at
            // once, appends their words and scrolls 40000 px; the loop ends when the list cannot
            // scroll down further.
            for (boolean more = true; more; list.scrollBy(0, 40000)) {
                v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
                v.layout(0, 0, 1080, 40000);
                words[0] += NotesJobs.words(v);
                more = list.canScrollVertically(1);
            }
            return words[0].contains(text);
        });
        return words[0];
    }

    /** The review box the wizard's current step shows. */
    private static CheckBox reviewBox(MainActivity main) {
        // Only the shown review box counts, since several steps may each hold one.
        return VitalsJobTest.find(NotesJobs.laidOut(fragment(main, AWVWizardPagerFragment.class).getView()), CheckBox.class,
                b -> b.getId() == R.id.awvReviewCheckbox && b.isShown());
    }
}
