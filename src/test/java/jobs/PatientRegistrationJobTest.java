/*
 * Robolectric tests of the patient registration wizard, started from the list of registrations in
 * progress. startWalkIn opens the start dialog and picks a new walk-in registration, and
 * asThePatient answers the wizard's first question and returns the wizard's view. fillDemographics
 * and addIncome then fill the steps, Next moves from step to step, and the tests read the summary
 * text before tapping Submit. The activity controller is kept in a field so that closeTheApp can
 * end the activity after every test.
 */
package jobs;

import static jobs.AddPatientJobTest.dropDown;
import static jobs.AddPatientJobTest.pick;
import static jobs.Jobs.settle;
import static jobs.PatientsUi.tap;
import static jobs.PatientsUi.top;
import static jobs.PatientsUi.type;
import static jobs.VitalsJobTest.find;
import static jobs.VitalsJobTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.evsarix.carecinch.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.PatientEnrollment.fragments.PatEnrRegistrationsListFragment;
import fragments.PatientEnrollment.fragments.PatEnrRelationshipFragment;
import fragments.PatientEnrollment.fragments.PatEnrollmentHistoryFragment;
import fragments.PatientEnrollment.fragments.PatEnrollmentSummaryFragment;
import fragments.PatientEnrollment.fragments.PatientEnrollmentWizardPagerFragment;
import fragments.PatientEnrollment.fragments.RequestedSubmittedFragment;
import fragments.PatientEnrollment.fragments.familyIncome.PatEnrollmentFamilyFragment;
import fragments.PatientEnrollment.fragments.familyIncome.PatFamilyIncomeListFragment;
import fragments.PatientEnrollment.fragments.familyIncome.PatFamilyMemListFragment;
import util.utilities.Util;

/**
 * Job 15: the registrations in progress, and a walk-in registration from its start to its submission; at an FQHC
 * practice (dr.okafor's), with its Family step.
 */
@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w360dp-h1600dp")
public class PatientRegistrationJobTest {
    /**
     * Each test must assign this before it can fail, because closeTheApp calls pause on it after
     * every test.
     */
    private ActivityController<MainActivity> app;

    /** The wizard keeps its steps in static fields until it is destroyed: closing the app lets the next test start its own. */
    @After
    public void closeTheApp() {
        // Pausing, stopping and then destroying follows the lifecycle order that Robolectric's
        // controller expects.
        app.pause().stop().destroy();
    }

    /**
     * Checks that a registration needs at least one component, walks through the demographics and
     * history steps, reads the summary and submits it.
     */
    @Test
    public void aWalkInRegistrationIsStartedFilledInShownInItsSummaryAndSubmitted() {
        // openFromDrawer opens the screen at the index it is given, and the settle that follows
        // requires the registrations list to be the current fragment.
        app = SettingsJobTest.openFromDrawer(29);
        MainActivity main = app.get();
        settle("the registration pending with Chris Okafor", () -> Util.getCurrentFragment(main) instanceof PatEnrRegistrationsListFragment
                && texts(Util.getCurrentFragment(main).requireView()).contains("Chris Okafor"));

        View start = startWalkIn(main, "Health Benefit Plan Coverage");
        ((CheckBox) Jobs.seen(start.findViewById(R.id.cb_demographics))).setChecked(false);
        Jobs.tap(start.findViewById(R.id.btnSave));
        // With demographics unchecked here and consents unchecked in startWalkIn, Save is refused
        // and shows this toast.
        assertEquals("Please select at least 1 component.", ShadowToast.getTextOfLatestToast());
        ((CheckBox) Jobs.seen(start.findViewById(R.id.cb_demographics))).setChecked(true);
        ((CheckBox) Jobs.seen(start.findViewById(R.id.cb_histories))).setChecked(true);
        // A second Save with demographics and histories checked starts the wizard with those two
        // steps.
        Jobs.tap(start.findViewById(R.id.btnSave));

        View wizard = asThePatient(main);
        // getGlobalVisibleRect returns true only when some part of the field is on screen.
        assertTrue("the demographics form shows", wizard.findViewById(R.id.etFirstName).getGlobalVisibleRect(new Rect()));
        // The step reads in order: the names, then the address with its city, state and zip; the step's buttons at its foot.
        assertTrue("First Name above Address", top(wizard.findViewById(R.id.etFirstName)) < top(wizard.findViewById(R.id.etAddressLine1)));
        assertTrue("City above State", top(wizard.findViewById(R.id.etCity)) < top(wizard.findViewById(R.id.spinnerState)));
        assertTrue("State above Zip", top(wizard.findViewById(R.id.spinnerState)) < top(wizard.findViewById(R.id.et_zip_code)));
        // The Next button is found among the visible buttons by its text; contentEquals is used
        // because getText returns a CharSequence.
        assertTrue("Next below them", top(wizard.findViewById(R.id.et_zip_code))
                < top(find(wizard, Button.class, b -> b.isShown() && "Next".contentEquals(b.getText()))));
        tap(wizard, "Next");
        // Next on an empty form is refused, and the first name is the first field the step
        // reports.
        assertEquals("Please enter a valid first name.", ShadowToast.getTextOfLatestToast());
        fillDemographics(wizard);
        tap(wizard, "Next");

        // The History step heads each of its sections, in the order they read.
        settle("the history step", () -> VitalsJobTest.fragment(main, PatEnrollmentHistoryFragment.class) != null
                && texts(VitalsJobTest.fragment(main, PatEnrollmentHistoryFragment.class).requireView()).contains("Surgical History|"));
        String history = texts(VitalsJobTest.fragment(main, PatEnrollmentHistoryFragment.class).requireView());
        // matches must cover the whole text, so the history must begin with the past medical
        // heading and its first item, and the surgical section must come last.
        assertTrue(history, history.matches("Past Medical History\\|Diabetes\\|.*\\|Family History\\|.*\\|Social History\\|Alcohol\\|.*\\|Drugs\\|.*"
                + "\\|Tobacco\\|.*\\|Hospitalisation History\\|.*\\|Surgical History\\|.*"));
        tap(wizard, "Next");

        settle("the summary of what was saved", () -> VitalsJobTest.fragment(main, PatEnrollmentSummaryFragment.class) != null
                && texts(VitalsJobTest.fragment(main, PatEnrollmentSummaryFragment.class).requireView()).contains("Dana Frost"));
        String summary = texts(VitalsJobTest.fragment(main, PatEnrollmentSummaryFragment.class).requireView());
        // The summary gives the gender with the birth date, and the address on one line with the
        // state's short form, as picked in fillDemographics.
        assertTrue(summary, summary.contains("Female, 02/14/1980") && summary.contains("9 Oak Street, Springfield, IL 62701"));
        tap(wizard, "Submit");
        settle("the submitted registration", () -> Util.getCurrentFragment(main) instanceof RequestedSubmittedFragment);
        // By the time the submitted screen shows, the toast has already been raised, so it is
        // checked without a settle.
        assertEquals("Registration submitted successfully.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Fills the family step with the household income and a spouse who has an income of his own,
     * checks the totals in the summary, then leaves, reopens and submits.
     */
    @Test
    public void atAnFqhcPracticeTheFamilyStepKeepsTheHouseholdsMembersAndIncomeWhichTheSummaryReadsBack() {
        // Signs in as another provider and opens the registrations list from the drawer by its
        // title.
        app = MessagingJobs.openFromDrawerAs("dr.okafor", "Juniper2026!", "In-Progress Registrations");
        MainActivity main = app.get();
        settle("the registrations", () -> Util.getCurrentFragment(main) instanceof PatEnrRegistrationsListFragment);
        View start = startWalkIn(main, "Primary Care"); // the category of service, asked at an FQHC
        ((CheckBox) Jobs.seen(start.findViewById(R.id.cb_demographics))).setChecked(true);
        ((CheckBox) Jobs.seen(start.findViewById(R.id.cb_family))).setChecked(true);
        Jobs.tap(start.findViewById(R.id.btnSave));
        View wizard = asThePatient(main);
        // Gender identity, sexual orientation, race and ethnicity are filled before
        // fillDemographics, because this practice's form asks for them too.
        pick(dropDown(wizard, R.id.sp_gender_identity), "Female");
        pick(dropDown(wizard, R.id.sp_sex_orientation), "Straight");
        ProgramsJobs.pickInSearch(main, find(wizard.findViewById(R.id.et_race), EditText.class, e -> true), "White");
        ProgramsJobs.pickInSearch(main, find(wizard.findViewById(R.id.et_ethnicity), EditText.class, e -> true), "Not Hispanic or Latino");
        fillDemographics(wizard);
        tap(wizard, "Next");

        // The household's income, then the spouse with his own; the server works out the yearly total.
        settle("the family step", () -> VitalsJobTest.fragment(main, PatFamilyIncomeListFragment.class) != null);
        // The + on the income tab opens the dialog that addIncome waits for.
        Jobs.tap(VitalsJobTest.fragment(main, PatFamilyIncomeListFragment.class).requireView().findViewById(R.id.addFloatingBtn));
        addIncome(main, "2500", "Monthly", "Harbor Mills");
        // $2,500 a month comes to 2,500 × 12 = $30,000 a year, the figure both the step header and
        // the income tab must show.
        settle("the step's total above its tabs and the income tab's, both of the source added", () -> texts(wizard).contains("|Total Family Income: $30,000.00 |Family Income|")
                && texts(VitalsJobTest.fragment(main, PatFamilyIncomeListFragment.class).requireView()).contains("|Total Family Income: $30,000.00 |"));
        // Switching tabs means tapping the tab's TextView, found by its title inside the tab
        // strip.
        Jobs.tap(find(wizard.findViewById(R.id.pager_tabs), TextView.class, t -> "Family Details".contentEquals(t.getText())));
        View members = VitalsJobTest.fragment(main, PatFamilyMemListFragment.class).requireView();
        // The patient appears in the member list first, as Self, before any member is added.
        assertTrue(texts(members), texts(members).startsWith("Dana Frost|Relation: Patient (Self) |"));
        Jobs.tap(members.findViewById(R.id.addFloatingBtn));
        settle("the member form", () -> Util.getCurrentFragment(main) instanceof PatEnrollmentFamilyFragment);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the form fills in
        View member = Util.getCurrentFragment(main).requireView();
        pick(dropDown(member, R.id.sp_relationship), "Spouse");
        type(member, R.id.etFirstName, "Sam");
        type(member, R.id.etLastName, "Frost");
        // The plus beside the member's income opens the same income dialog, this time for the
        // spouse.
        Jobs.tap(member.findViewById(R.id.addPlusImgV));
        addIncome(main, "18000", "Yearly", "Lakeside School");
        tap(member, "Save");
        settle("the spouse listed", () -> Util.getCurrentFragment(main) instanceof PatientEnrollmentWizardPagerFragment
                && texts(Util.getCurrentFragment(main).requireView()).contains("|Sam Frost|Relation: Spouse |"));
        View family = Util.getCurrentFragment(main).requireView();
        tap(family, "Next");

        // The summary's total is 30,000 for the patient plus 18,000 for the spouse, which makes
        // $48,000.00.
        settle("the summary of what the server kept", () -> VitalsJobTest.fragment(main, PatEnrollmentSummaryFragment.class) != null
                && texts(VitalsJobTest.fragment(main, PatEnrollmentSummaryFragment.class).requireView()).contains("$48,000.00"));
        String summary = texts(VitalsJobTest.fragment(main, PatEnrollmentSummaryFragment.class).requireView());
        // Each income source is numbered in the summary and carries its amount with its period and
        // its relation to the patient.
        assertTrue(summary, summary.contains("|Source of Income 1|$2,500.00 /Monthly|") && summary.contains("|Employer Name|Harbor Mills|Relation with Patient|Patient (Self)|")
                && summary.contains("|Source of Income 2|$18,000.00 /Yearly|") && summary.contains("|Relation with Patient|Spouse|Family Member Name|Sam Frost|"));

        // Left, and opened again from the registrations in progress: its Family step lists the household's saved source.
        for (int i = 0; i < 3; i++) {
            // Each back press is followed by half a second of idling so that its fragment change
            // settles; after the three presses the latest dialog asks to end the wizard.
            main.onBackPressed();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        AlertDialog end = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(texts(end.getWindow().getDecorView()), texts(end.getWindow().getDecorView()).contains("end the wizard"));
        // The positive button ends the wizard; the registration stays in the list and can be
        // opened again.
        Jobs.tap(end.getButton(AlertDialog.BUTTON_POSITIVE));
        settle("the registration in progress", () -> Util.getCurrentFragment(main) instanceof PatEnrRegistrationsListFragment
                && texts(Util.getCurrentFragment(main).requireView()).contains("Dana Frost"));
        // Tapping the row reopens the saved registration, which starts again at the relationship
        // question.
        PatientsUi.tapRow(Util.getCurrentFragment(main).requireView(), "Dana Frost");
        View reopened = asThePatient(main);
        // The first Next goes from demographics to the family step, which must list the income
        // saved before.
        tap(reopened, "Next");
        settle("the reopened family step with the saved source", () -> VitalsJobTest.fragment(main, PatFamilyIncomeListFragment.class) != null
                && texts(VitalsJobTest.fragment(main, PatFamilyIncomeListFragment.class).requireView()).contains("|Income: $2,500.00 |Period: Monthly |"));
        tap(reopened, "Next");
        settle("the summary again", () -> VitalsJobTest.fragment(main, PatEnrollmentSummaryFragment.class) != null
                && texts(VitalsJobTest.fragment(main, PatEnrollmentSummaryFragment.class).requireView()).contains("$48,000.00"));
        // Submit is tapped on the view of the reopened wizard, since the view held from before
        // leaving is no longer the current one.
        tap(reopened, "Submit");
        settle("the submitted registration", () -> Util.getCurrentFragment(main) instanceof RequestedSubmittedFragment);
    }

    /** Opens the start dialog from the list's + (once it shows `shown`) for a new walk-in registration, without consents. */
    private static View startWalkIn(MainActivity main, String shown) {
        Jobs.tap(Util.getCurrentFragment(main).requireView().findViewById(R.id.addFloatingBtn));
        // The copay checkbox identifies the start dialog, and the text check waits for the content
        // that depends on the practice.
        settle("the start dialog with " + shown, () -> PatientsUi.dialogWith(R.id.cb_copay) != null
                && texts(PatientsUi.dialogWith(R.id.cb_copay)).contains(shown));
        View start = PatientsUi.dialogWith(R.id.cb_copay);
        Jobs.tap(start.findViewById(R.id.rb_new_enrollment));
        Jobs.tap(start.findViewById(R.id.rb_walk_in));
        ((CheckBox) Jobs.seen(start.findViewById(R.id.cb_consents))).setChecked(false);
        return start;
    }

    /** Answers the wizard's first question (the patient fills in the form); the wizard's view once its steps show. */
    private static View asThePatient(MainActivity main) {
        settle("the wizard's first question", () -> Util.getCurrentFragment(main) instanceof PatEnrRelationshipFragment);
        View who = Util.getCurrentFragment(main).requireView();
        Jobs.tap(who.findViewById(R.id.rb_patient_self));
        Jobs.tap(who.findViewById(R.id.btnSave));
        settle("the demographics step", () -> Util.getCurrentFragment(main) instanceof PatientEnrollmentWizardPagerFragment);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the steps fill their lists
        return Util.getCurrentFragment(main).requireView();
    }

    /** Fills the demographics step with a made-up patient, Dana Frost. */
    private static void fillDemographics(View wizard) {
        type(wizard, R.id.etFirstName, "Dana");
        type(wizard, R.id.etLastName, "Frost");
        type(wizard, R.id.et_dob, "02/14/1980");
        pick(dropDown(wizard, R.id.sp_gender), "Female");
        type(wizard, R.id.etAddressLine1, "9 Oak Street");
        type(wizard, R.id.etCity, "Springfield");
        // The state field is a container, and its AutoCompleteTextView takes the short form of the
        // state, which the summary then shows.
        pick(find(wizard.findViewById(R.id.spinnerState), AutoCompleteTextView.class, e -> true), "IL");
        type(wizard, R.id.et_zip_code, "62701");
        type(wizard, R.id.etMobileNo, "2175550111");
    }

    /** Adds an income source in the dialog that a + opened, effective from today. */
    private static void addIncome(MainActivity main, String amount, String period, String employer) {
        // The member-count field identifies the income dialog, whichever + opened it.
        settle("the income dialog", () -> PatientsUi.dialogWith(R.id.et_member_count) != null);
        View income = PatientsUi.dialogWith(R.id.et_member_count);
        type(income, R.id.et_income, amount);
        pick(dropDown(income, R.id.sp_period), period);
        Jobs.tap(find(income.findViewById(R.id.et_effective_from), EditText.class, e -> true));
        // Tapping the date field opens a picker, and confirmPickers accepts it without changing
        // the date.
        PatientsUi.confirmPickers(main);
        type(income, R.id.et_employer, employer);
        // Save closes the dialog and adds the source to the list of the step or member that opened
        // it.
        tap(income, "Save");
    }
}
