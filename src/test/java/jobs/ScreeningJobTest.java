/*
 * Robolectric tests, each starting from a fresh app, that work the patient chart's Screening and
 * Clinical Assessments sheets the way a user does. Each test opens a chart, waits with Jobs.settle
 * until the expected fragment or row text appears, acts through the shared NotesJobs,
 * VitalsJobTest, RecordJobs and ProgramsJobs helpers, and then checks a row's text. That text is
 * the row's visible words joined with "|". The two milestone-in-note checks share noteMilestone,
 * which expects the encounter list to be the screen on top when it is called.
 */
package jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.android.material.tabs.TabLayout;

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
import fragments.dynamicScreening.PediatricDevListFragment;
import fragments.dynamicScreening.PediatricDevListPnFragment;
import fragments.dynamicScreening.PediatricDevQuesFragment;
import fragments.encounter.PatientEncounterListFragment;
import fragments.encounter.providerNote.ProviderNoteFragment;
import util.utilities.Util;

/** Job 43: the patient's screenings, a new one filled in from the practice's screening forms for the patient's age, a child's milestones (from
 * his screenings and from his note), and a clinical assessment added. */
@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class)
public class ScreeningJobTest {

    /**
     * Reads the seeded form's row first, then adds a form through "+", the age-filtered form
     * dialog and its options dialog, and checks that the new title gets its own row.
     */
    @Test
    public void theScreeningsListShowsThePatientsFormsAndAFilledFormIsAdded() {
        MainActivity main = VitalsJobTest.openChart("Rivera", "5001");
        NotesJobs.sheet(main, "Screening");
        View list = NotesJobs.showing(main, DynamicScreeningListFragment.class, "Fall Risk Screening");
        // The list is opened from the chart rather than from a note, so the note footer's save
        // button must stay hidden here.
        assertFalse("the note's Cancel/Accept on the chart's list", list.findViewById(R.id.btnSave).isShown());
        String seeded = NotesJobs.words(NotesJobs.row(list, "Fall Risk Screening"));
        assertFalse("the note's Cancel/Save, outside a note", list.findViewById(R.id.btnSave).isShown());
        // The row text is passed as the failure message, so a mismatch shows what the row actually
        // read.
        assertTrue(seeded, seeded.contains("Created By: Alex Morgan") && seeded.contains("Form: Fall Risk Screening"));

        NotesJobs.plus(list);
        // The dialog is laid out before it is searched, because its rows exist only after layout;
        // this waits for both the dialog and the form's row.
        Jobs.settle("the forms for the patient's age", () -> ShadowDialog.getLatestDialog() != null
                && NotesJobs.find(NotesJobs.laidOut(ShadowDialog.getLatestDialog().getWindow().getDecorView()), "Fall Risk Screening") != null);
        Jobs.tap(NotesJobs.row(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Fall Risk Screening"));
        // Tapping the form's row replaces the latest dialog, so the dialog captured here is the
        // options dialog holding the add button, not the form list.
        Dialog options = ShadowDialog.getLatestDialog();
        Jobs.tap(options.getWindow().getDecorView().findViewById(R.id.btn_add_screening));
        Jobs.settle("the screening form", () -> Util.getCurrentFragment(main) instanceof AddDynamicScreeningFragment);
        View form = NotesJobs.screen(main);
        // Form fields are found by their visible labels, so renaming a label breaks these lookups.
        Jobs.type(NotesJobs.field(form, "Title"), "Fall risk recheck");
        Jobs.type(NotesJobs.field(form, "Falls in the last year"), "1");
        Jobs.tap(form.findViewById(R.id.btnSave));

        View again = NotesJobs.showing(main, DynamicScreeningListFragment.class, "Fall risk recheck");
        assertTrue(NotesJobs.words(NotesJobs.row(again, "Fall risk recheck")).contains("Created By: Alex Morgan"));
    }

    /**
     * Takes the same route as the first test, but chooses the send-to-patient-by-email option in
     * the options dialog instead of filling the form on screen.
     */
    @Test
    public void aFormSentToThePatientByEmailIsSavedAndListed() {
        MainActivity main = VitalsJobTest.openChart("Rivera", "5001");
        NotesJobs.sheet(main, "Screening");
        View before = NotesJobs.showing(main, DynamicScreeningListFragment.class, "Fall Risk Screening");
        // Splitting with limit -1 keeps trailing empty parts, so the length is the number of
        // matches plus one; for example, two seeded rows give 3.
        int forms = NotesJobs.words(before).split("Form: Fall Risk Screening", -1).length;
        NotesJobs.plus(before);
        Jobs.settle("the forms for the patient's age", () -> ShadowDialog.getLatestDialog() != null
                && NotesJobs.find(NotesJobs.laidOut(ShadowDialog.getLatestDialog().getWindow().getDecorView()), "Fall Risk Screening") != null);
        Jobs.tap(NotesJobs.row(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Fall Risk Screening"));
        Jobs.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.btn_send_patient_email));
        View send = NotesJobs.laidOut(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        Jobs.type(NotesJobs.field(send, "Email"), "jamie.rivera@example.com");
        Jobs.type(NotesJobs.field(send, "Phone"), "2025550142");
        Jobs.type(NotesJobs.field(send, "Validity"), "7");
        // Checks that Cancel and Save sit at the foot of the send form before Save is tapped.
        FootButtons.atFoot(send.findViewById(R.id.btnCancel), send.findViewById(R.id.btnSave));
        Jobs.tap(send.findViewById(R.id.btnSave));

        Jobs.settle("the form sent", () -> "The screening form was sent to the patient.".equals(ShadowToast.getTextOfLatestToast()));
        // The list is re-laid out on each poll, so the count is compared with the value taken
        // before sending; the check passes once at least one more matching row shows.
        Jobs.settle("the sent form in the list", () -> NotesJobs.words(NotesJobs.laidOut(NotesJobs.screen(main))).split("Form: Fall Risk Screening", -1).length > forms);
    }

    /**
     * Answers a child's age-band questions with one pass and one fail plus a typed reason, then
     * checks both the list's counts and the reopened answers.
     */
    @Test
    public void aChildsMilestonesAreAnsweredAndKept() {
        MainActivity main = VitalsJobTest.openChart("Marchetti", "5004");
        NotesJobs.sheet(main, "Screening");
        // Waits for a tab bar with exactly two tabs; the milestones list is the second one, index
        // 1.
        Jobs.settle("the milestones tab", () -> VitalsJobTest.find(NotesJobs.screen(main), TabLayout.class, t -> t.getTabCount() == 2) != null);
        Jobs.tap(VitalsJobTest.find(NotesJobs.screen(main), TabLayout.class, t -> true).getTabAt(1).view);
        View list = NotesJobs.showing(main, PediatricDevListFragment.class, "Ages and Stages Questionnaire");
        assertTrue(NotesJobs.words(NotesJobs.row(list, "2 Months")).contains("Pass: 3"));

        Jobs.tap(NotesJobs.row(list, "6 Months"));
        Jobs.settle("the milestone questions", () -> Util.getCurrentFragment(main) instanceof PediatricDevQuesFragment);
        View form = NotesJobs.screen(main);
        assertTrue(NotesJobs.words(form).contains("|Laughs|Pass|Fail|"));
        // Each question's label shares a parent row with its pass and fail check boxes, so the row
        // is reached through getParent.
        Jobs.tap(((View) NotesJobs.find(form, "Laughs").getParent()).findViewById(R.id.pass_chk));
        View rolls = (View) NotesJobs.find(form, "Rolls from tummy to back").getParent();
        Jobs.tap(rolls.findViewById(R.id.fail_chk));
        // The first EditText in the failed question's row takes the reason text.
        Jobs.type(VitalsJobTest.find(rolls, EditText.class, e -> true), "Not rolling yet");
        Jobs.tap(form.findViewById(R.id.btnSave));

        Jobs.settle("the saved answers", () -> "Milestones saved successfully.".equals(ShadowToast.getTextOfLatestToast()));
        String row = NotesJobs.words(NotesJobs.row(NotesJobs.showing(main, PediatricDevListFragment.class, "6 Months"), "6 Months"));
        // One tick of each kind should show on the band's row as one pass and one fail.
        assertTrue(row, row.contains("Fail: 1") && row.contains("Pass: 1"));
        // Reopening the band must bring back the typed reason, which proves the answers were
        // stored and not only counted.
        Jobs.tap(NotesJobs.row(NotesJobs.screen(main), "6 Months"));
        Jobs.settle("the answers again", () -> Util.getCurrentFragment(main) instanceof PediatricDevQuesFragment
                && NotesJobs.find(NotesJobs.screen(main), "Not rolling yet") != null);
    }

    /**
     * Ticks a band in the note's milestones list, saves, backs out to the encounter list, and
     * opens the note again to find the tick kept.
     */
    @Test
    public void aMilestonePickedInTheChildsNoteIsKeptWithTheNote() {
        MainActivity main = RecordJobs.openTab("Marchetti", "5004", "Encounters", PatientEncounterListFragment.class, "Well-child visit");
        CheckBox picked = noteMilestone(main, "2 Months");
        assertTrue(!picked.isChecked());
        // The picker's words end with its footer, Cancel then Save.
        assertTrue(NotesJobs.words(NotesJobs.screen(main)).endsWith("|Cancel|Save|"));
        Jobs.tap(picked);
        Jobs.tap(NotesJobs.screen(main).findViewById(R.id.btnSave));
        Jobs.settle("the note", () -> Util.getCurrentFragment(main) instanceof ProviderNoteFragment);
        NotesJobs.pause();
        // Goes back from the note to the encounter list, because noteMilestone starts from that
        // list.
        main.onBackPressed();
        assertTrue(noteMilestone(main, "2 Months").isChecked());
    }

    /** Opens the child's well-child note from his encounters and its Developmental Milestones box: the box of the age band's row. */
    private static CheckBox noteMilestone(MainActivity main, String band) {
        // The encounter list must be the screen on top. The wait ends only when the note is
        // current and its milestones box is visible.
        Jobs.tap(NotesJobs.row(NotesJobs.showing(main, PatientEncounterListFragment.class, "Well-child visit"), "Well-child visit"));
        Jobs.settle("the note's milestones box", () -> Util.getCurrentFragment(main) instanceof ProviderNoteFragment
                && NotesJobs.screen(main).findViewById(R.id.provider_note_dev_milestones).getVisibility() == View.VISIBLE);
        NotesJobs.pause();
        // Show more is tapped before the milestones box is tapped.
        Jobs.tap(NotesJobs.screen(main).findViewById(R.id.tv_pn_show_more));
        Jobs.tap(NotesJobs.screen(main).findViewById(R.id.provider_note_dev_milestones));
        // The returned box is the selection check box of the row that shows the band's label.
        return NotesJobs.row(NotesJobs.showing(main, PediatricDevListPnFragment.class, band), band).findViewById(R.id.chk_selected);
    }

    /**
     * Finds an assessment by searching, records it as declined with a reason, confirms, and checks
     * that the new row is declined and unsigned.
     */
    @Test
    public void aClinicalAssessmentFoundByItsSearchIsAddedToThePatientsList() {
        MainActivity main = VitalsJobTest.openChart("Rivera", "5001");
        NotesJobs.sheet(main, "Clinical Assessments");
        NotesJobs.pause();
        NotesJobs.plus(NotesJobs.showing(main, ClinicalAssessmentsListFragment.class, "Timed up and go test"));
        Jobs.settle("the assessment form", () -> Util.getCurrentFragment(main) instanceof AddClinicalAssessmentFragment);
        // The assessment is chosen by typed search text in the lookup field, not from a fixed
        // list.
        ProgramsJobs.lookUp(NotesJobs.screen(main).findViewById(R.id.mtvProviders), "Barthel");
        RecordJobs.pick(NotesJobs.field(NotesJobs.screen(main), "Status"), "declined");
        RecordJobs.pick(NotesJobs.field(NotesJobs.screen(main), "Result / Reason"), "Refusal of treatment by patient");
        Jobs.tap(NotesJobs.screen(main).findViewById(R.id.btnSave));
        // Saving asks a yes/no question; "Yes" must be answered before the list comes back.
        NotesJobs.answer("Yes");

        View list = NotesJobs.showing(main, ClinicalAssessmentsListFragment.class, "Barthel index");
        String row = NotesJobs.words(NotesJobs.row(list, "Barthel index"));
        assertTrue(row, row.contains("declined") && row.contains("unsigned"));
    }
}
