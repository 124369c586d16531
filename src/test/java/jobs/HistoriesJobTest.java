/*
 * Drives the chart's History tab in a series of tests. Each test starts with its own
 * EncounterJobTest.openChartTab("History") call and reaches a history's list through
 * NotesJobs.showing, given a fragment class and a text expected in it. It then taps and types,
 * waiting with Jobs.settle until Util.getCurrentFragment reports the next fragment class before
 * touching that screen. Saves that ask for confirmation are answered with NotesJobs.answer("Yes").
 * Refused saves are read back from ShadowToast's latest toast, and saved records are checked on
 * the list the form returns to.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.AWV.Histories.FamilyPlanningHistory.AddFamilyPlanningHistoryFragment;
import fragments.AWV.Histories.FamilyPlanningHistory.FamilyPlanningHistoryFragment;
import fragments.AWV.Histories.FamilyHistory.AddFamilyHistoryFragment;
import fragments.AWV.Histories.FamilyHistory.FamilyHistoryListFragment;
import fragments.AWV.Histories.FamilyHistory.HistoryRelationsFragment;
import fragments.AWV.Histories.OBGynHistory.fragments.AddOBGynHistoryFragment;
import fragments.AWV.Histories.OBGynHistory.fragments.AddPastPregnancyFragment;
import fragments.AWV.Histories.OBGynHistory.fragments.OBGynHistoryListFragment;
import fragments.AWV.Histories.MedicalHistory.AddMedicalHistoryDetailFragment;
import fragments.AWV.Histories.MedicalHistory.AddMedicalHistoryFragment;
import fragments.AWV.Histories.MedicalHistory.MedHistoryProblemListFragment;
import fragments.AWV.Histories.PastMedicalHistory.HospitalizationHistory.AddNewHospitalHistoryFragment;
import fragments.AWV.Histories.PastMedicalHistory.HospitalizationHistory.HospitalHistoryListFragment;
import fragments.AWV.Histories.PastMedicalHistory.SurgicalHistory.AddSurgicalHistoryFragment;
import fragments.AWV.Histories.PastMedicalHistory.SurgicalHistory.AddSurgicalICDFragment;
import fragments.AWV.Histories.PastMedicalHistory.SurgicalHistory.SurgicalHistoryListFragment;
import fragments.AWV.Histories.SocialHistory.SocialHistoryListFragment;
import fragments.AWV.Histories.dynamicHistory.DynamicHistoriesListFragment;
import util.utilities.FloatLabeledEditText;
import util.utilities.Util;

/** Job 42: the chart's History tab, a sub-tab per history with the patient's records, a hospitalization, a condition, a past pregnancy and
 * a family planning history added, a family condition's relations, and a surgery saved again. */
@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class)
public class HistoriesJobTest {

    /**
     * Checks seven history lists in turn for one known record each, then adds a hospital stay from
     * the last list reached, the hospitalization list.
     */
    @Test
    public void eachHistoryShowsItsRecordsAndAHospitalStayIsAdded() {
        MainActivity main = EncounterJobTest.openChartTab("History");
        NotesJobs.showing(main, DynamicHistoriesListFragment.class, "Form: Exercise Habits");
        NotesJobs.showing(main, FamilyHistoryListFragment.class, "Type 2 diabetes mellitus");
        View medical = NotesJobs.showing(main, MedHistoryProblemListFragment.class, "I10 - Essential hypertension");
        // The expected prefix shows that words joins the visible texts with '|'. startsWith fails
        // if any other text comes before "Active", so the three filter labels must sit above the
        // first condition in reading order.
        assertTrue("its filter together above the rows", NotesJobs.words(medical).startsWith("Active|Inactive|All|Essential hypertension|"));
        NotesJobs.showing(main, SocialHistoryListFragment.class, "Never smoker");
        NotesJobs.showing(main, SurgicalHistoryListFragment.class, "Appendectomy");
        NotesJobs.showing(main, OBGynHistoryListFragment.class, "Menopause at 50.");
        View stays = NotesJobs.showing(main, HospitalHistoryListFragment.class, "Pneumonia");

        // The settle that follows waits until the add form is the current fragment, so the typing
        // below goes into the form and not into the list.
        NotesJobs.plus(stays);
        Jobs.settle("the hospitalization form", () -> Util.getCurrentFragment(main) instanceof AddNewHospitalHistoryFragment);
        Jobs.type(NotesJobs.field(NotesJobs.screen(main), "Hospital Name"), "Harbor Regional");
        Jobs.type(NotesJobs.field(NotesJobs.screen(main), "Reason"), "Hip fracture");
        // FootButtons.atFoot gets Cancel and then Save from the form currently on screen, before
        // Save is tapped.
        FootButtons.atFoot(NotesJobs.screen(main).findViewById(R.id.btnCancel), NotesJobs.screen(main).findViewById(R.id.btnSave));
        Jobs.tap(NotesJobs.screen(main).findViewById(R.id.btnSave));
        // The save waits on a confirmation, and only the Yes answer lets the list come back.
        NotesJobs.answer("Yes");

        // The new row reads the reason first and then the hospital name, the reverse of the order
        // in which the fields were typed.
        assertNotNull(NotesJobs.showing(main, HospitalHistoryListFragment.class, "Hip fracture, Harbor Regional"));
    }

    /**
     * Finds asthma by search, sets its detail to Resolved with onset Childhood, saves, and then
     * checks the saved row and the Active and Inactive filters.
     */
    @Test
    public void aConditionFoundByItsIcdIsAddedToTheMedicalHistory() {
        MainActivity main = EncounterJobTest.openChartTab("History");
        Jobs.tap(NotesJobs.showing(main, MedHistoryProblemListFragment.class, "I10 - Essential hypertension").findViewById(R.id.addFloatingBtn));
        Jobs.settle("the medical history form", () -> Util.getCurrentFragment(main) instanceof AddMedicalHistoryFragment);
        // lookUp fills the disease autocomplete with "asthma". The settle below only passes once
        // the detail fragment has replaced the form.
        ProgramsJobs.lookUp(NotesJobs.screen(main).findViewById(R.id.autocompleteSearchDisease), "asthma");
        Jobs.settle("the condition's details", () -> Util.getCurrentFragment(main) instanceof AddMedicalHistoryDetailFragment);
        RecordJobs.pick(NotesJobs.screen(main).findViewById(R.id.spinner_medical_status), "Resolved");
        Jobs.type(NotesJobs.field(NotesJobs.screen(main), "OnSet"), "Childhood");
        Jobs.tap(NotesJobs.screen(main).findViewById(R.id.btnSave));
        // Saving the details returns to the medical history form, not to the list, and the
        // condition still has to be saved from there.
        Jobs.settle("the medical history form", () -> Util.getCurrentFragment(main) instanceof AddMedicalHistoryFragment);
        RecyclerView conditions = Jobs.seen(NotesJobs.screen(main).findViewById(R.id.customRecyclerView));
        // The form's recycler must hold exactly two rows before the layout check below reads the
        // second one.
        Jobs.settle("both conditions", () -> conditions.getChildCount() == 2);
        // A bottom edge at most equal to the recycler's height means the second row is not
        // clipped. For example, a row ending at 400 in a 380-pixel recycler fails.
        assertTrue("each condition whole", conditions.getChildAt(1).getBottom() <= conditions.getHeight());
        Jobs.tap(NotesJobs.screen(main).findViewById(R.id.btnSave));
        NotesJobs.answer("Yes");

        // The list row joins the code and the name with " - ", so the code alone, J45.909, is
        // enough to find the row below.
        View list = NotesJobs.showing(main, MedHistoryProblemListFragment.class, "J45.909 - Unspecified asthma, uncomplicated");
        String row = NotesJobs.words(NotesJobs.row(list, "J45.909"));
        assertTrue(row, row.contains("Status: Resolved") && row.contains("OnSet: Childhood"));

        // Its Active and Inactive filters each list only their conditions.
        Jobs.tap(list.findViewById(R.id.chronicProblem));
        // laidOut is applied before the search for the present text. Under Active, the resolved
        // asthma must vanish while I10 stays.
        Jobs.settle("the active conditions", () -> NotesJobs.find(NotesJobs.laidOut(list), "I10 - Essential hypertension") != null && NotesJobs.find(list, "J45.909") == null);
        Jobs.tap(list.findViewById(R.id.inactiveProblem));
        // Under Inactive it is the reverse: J45.909 shows and I10 is absent, which ties the
        // Resolved status to the Inactive filter.
        Jobs.settle("the inactive conditions", () -> NotesJobs.find(NotesJobs.laidOut(list), "J45.909") != null && NotesJobs.find(list, "I10") == null);
    }

    /** A family condition's relations are listed by name, each with its box beside it. */
    @Test
    public void aFamilyConditionsRelationsReadTheirNamesWithTheirBoxes() {
        MainActivity main = EncounterJobTest.openChartTab("History");
        Jobs.tap(NotesJobs.showing(main, FamilyHistoryListFragment.class, "Type 2 diabetes mellitus").findViewById(R.id.addFloatingBtn));
        // The wait also requires the add-relation image to be found on the screen, not only the
        // fragment class, because the tap below needs that view.
        Jobs.settle("the family history form", () -> Util.getCurrentFragment(main) instanceof AddFamilyHistoryFragment
                && VitalsJobTest.find(NotesJobs.screen(main), View.class, v -> v.getId() == R.id.addFamilyRelationImgV) != null);
        Jobs.tap(VitalsJobTest.find(NotesJobs.screen(main), View.class, v -> v.getId() == R.id.addFamilyRelationImgV));
        View relations = NotesJobs.showing(main, HistoryRelationsFragment.class, "Mother");
        // The relations' words must not include "check box", so no box carries that text as a
        // visible label.
        assertFalse(NotesJobs.words(relations), NotesJobs.words(relations).contains("check box"));
        View mother = NotesJobs.row(relations, "Mother");
        // getLocationInWindow fills index 0 with the window x and index 1 with the window y.
        int[] name = new int[2], box = new int[2];
        Jobs.seen(NotesJobs.find(mother, "Mother")).getLocationInWindow(name);
        Jobs.seen(mother.findViewById(R.id.codeCheckBox)).getLocationInWindow(box);
        // The box must lie right of the name and within one row's height vertically. For example,
        // a name at y 300 and a box at y 310 in a 60-pixel row pass.
        assertTrue("the box beside the name", box[0] > name[0] && Math.abs(box[1] - name[1]) < mother.getHeight());
    }

    /** The seeded surgery reads its disease and procedure in the form; saved again with a new location, it is listed once, as saved. */
    @Test
    public void aSurgerySavedAgainIsListedOnceAsSaved() {
        MainActivity main = EncounterJobTest.openChartTab("History");
        // The surgical list's add button leads to AddSurgicalICDFragment, which shows the known
        // disease. Tapping its K35.80 row opens the surgery form holding procedure 44950.
        Jobs.tap(NotesJobs.showing(main, SurgicalHistoryListFragment.class, "Appendectomy").findViewById(R.id.addFloatingBtn));
        Jobs.tap(NotesJobs.row(NotesJobs.showing(main, AddSurgicalICDFragment.class, "Disease: K35.80 - Unspecified acute appendicitis"), "K35.80"));
        View surgery = NotesJobs.showing(main, AddSurgicalHistoryFragment.class, "44950 - Appendectomy");
        Jobs.type(NotesJobs.field(surgery, "Location"), "Harbor Regional");
        Jobs.tap(surgery.findViewById(R.id.btnSave));
        // Saving the surgery form returns to the ICD form, which now shows the typed location.
        // That form's own Save stores the record.
        Jobs.tap(NotesJobs.showing(main, AddSurgicalICDFragment.class, "Location: Harbor Regional").findViewById(R.id.btnSave));
        String list = NotesJobs.words(NotesJobs.showing(main, SurgicalHistoryListFragment.class, "Harbor Regional"));
        // The row reads code and name with no spaces around the dash, then the date, location and
        // status. "Appendectomy" must be absent, so the list holds only the row as saved.
        assertTrue(list, list.contains("K35.80-Unspecified acute appendicitis, 1990-06-15, Harbor Regional, Completed|") && !list.contains("Appendectomy"));
    }

    /**
     * Adds two past pregnancies, one with btnThree and one with Save, then saves the OB/GYN
     * history with a comment and reads both back on its list.
     */
    @Test
    public void aPastPregnancyIsAddedToTheObgynHistoryAndShowsInItsMessage() {
        MainActivity main = EncounterJobTest.openChartTab("History");
        Jobs.tap(NotesJobs.showing(main, OBGynHistoryListFragment.class, "Menopause at 50.").findViewById(R.id.addFloatingBtn));
        View history = NotesJobs.showing(main, AddOBGynHistoryFragment.class, "Total Pregnancies: 2");
        // findViewById scoped to the past-pregnancies heading takes that heading's add_img, rather
        // than the first add_img anywhere in the form.
        Jobs.tap(history.findViewById(R.id.ll_past_pregnancies_heading).findViewById(R.id.add_img));
        Jobs.settle("the pregnancy form", () -> Util.getCurrentFragment(main) instanceof AddPastPregnancyFragment);
        View form = NotesJobs.screen(main);
        // A save with no date is refused with the date toast, and the form stays open.
        Jobs.tap(form.findViewById(R.id.btnSave));
        assertEquals("Please enter date", ShadowToast.getTextOfLatestToast());
        RecordJobs.pickToday(main, NotesJobs.field(form, "Date"));
        Jobs.type(NotesJobs.field(form, "Place Of Delivery"), "Harbor Regional");
        // btnThree keeps the form open and clears it for the next pregnancy. The settle waits for
        // Place Of Delivery to empty, and the assertion after it confirms the fragment did not
        // change.
        Jobs.tap(form.findViewById(R.id.btnThree));
        Jobs.settle("the form cleared for the next pregnancy", () -> NotesJobs.field(form, "Place Of Delivery").getText().length() == 0);
        assertTrue(Util.getCurrentFragment(main) instanceof AddPastPregnancyFragment);
        RecordJobs.pickToday(main, NotesJobs.field(form, "Date"));
        Jobs.type(NotesJobs.field(form, "Place Of Delivery"), "Bayview Clinic");
        Jobs.tap(form.findViewById(R.id.btnSave));

        // Both pregnancies are on the history form: the second is waited for and the first is
        // asserted alongside it.
        history = NotesJobs.showing(main, AddOBGynHistoryFragment.class, "Place Of Delivery: Bayview Clinic");
        assertTrue(NotesJobs.words(history), NotesJobs.words(history).contains("Place Of Delivery: Harbor Regional"));
        Jobs.type(NotesJobs.field(history, "Overall Comments"), "Reviewed with the patient.");
        Jobs.tap(history.findViewById(R.id.btnSave));
        String shown = NotesJobs.words(NotesJobs.showing(main, OBGynHistoryListFragment.class, "Reviewed with the patient."));
        // The list keeps the first pregnancy's place, Harbor Regional, under a "Past Pregnancy"
        // section together with the comment that was typed.
        assertTrue(shown, shown.contains("Past Pregnancy") && shown.contains("Place Of Delivery: Harbor Regional"));
    }

    @Test
    public void aFamilyPlanningHistoryIsAddedOnceItHoldsAnAnswer() {
        MainActivity main = EncounterJobTest.openChartTab("History");
        Jobs.tap(NotesJobs.showing(main, FamilyPlanningHistoryFragment.class, "Primary Birth Control Method: Unknown-not reported")
                .findViewById(R.id.addFloatingBtn));
        Jobs.settle("the family planning form", () -> Util.getCurrentFragment(main) instanceof AddFamilyPlanningHistoryFragment);
        View form = NotesJobs.screen(main);
        // The two questions must appear next to each other and in this order in the joined words.
        assertTrue(NotesJobs.words(form), NotesJobs.words(form).contains("What is your primary method of birth control?|How many children do you have?|"));
        Jobs.tap(form.findViewById(R.id.btnSave));
        // Saving the form untouched is refused with this toast, which is why the three answers
        // below are filled in.
        assertEquals("Empty data cannot be saved", ShadowToast.getTextOfLatestToast());
        RecordJobs.pick(form.findViewById(R.id.sp_birth_control), "Oral contraceptive");
        // The children field is a FloatLabeledEditText, so the text goes into its inner EditText.
        Jobs.type(((FloatLabeledEditText) form.findViewById(R.id.edt_children_you_have)).getEditText(), "3");
        // The tapped label keeps its asterisk, and the list shows it the same way, as "STDs:
        // Chlamydia*".
        NotesJobs.tap(form, "Chlamydia*");
        Jobs.tap(form.findViewById(R.id.btnSave));

        View list = NotesJobs.showing(main, FamilyPlanningHistoryFragment.class, "Primary Birth Control Method: Oral contraceptive");
        String row = NotesJobs.words(NotesJobs.row(list, "Oral contraceptive"));
        assertTrue(row, row.contains("Children: 3") && row.contains("STDs: Chlamydia*"));
    }
}
