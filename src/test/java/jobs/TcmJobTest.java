/*
 * Checks the transitional care tab in a patient's record: the list of discharges, the form that
 * adds one, and the steps from a saved discharge on to its problems and its encounter. The test
 * opens the tab through RecordJobs and reaches each screen by tapping. Before it reads or taps a
 * screen, it waits with settle until that fragment is found. Most checks read a screen's shown
 * texts joined into one string and test that string for substrings. The toasts for a failed save
 * and a successful save are read through ShadowToast.
 */
package jobs;

import static jobs.Jobs.settle;
import static jobs.RecordJobs.shown;
import static jobs.VitalsJobTest.find;
import static jobs.VitalsJobTest.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.CCM.problems.AddProblemFragment;
import fragments.CCM.problems.ICDCodeSelectionFragment;
import fragments.CCM.problems.ProblemListFragment;
import fragments.ESuperBill.AddESuperBillFragment;
import fragments.TCM.AddTCMFragment;
import fragments.TCM.TCMListFragment;
import fragments.encounter.AddPatientEncounterFragment;

@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w360dp-h1600dp")
public class TcmJobTest {

    @Test
    public void theTcmTabListsThePatientsDischargesAndANewDischargeIsCheckedSavedAndShown() {
        // Opens the tab for the patient matched by the name and id given, and waits until the
        // seeded discharge's facility line is shown.
        MainActivity main = RecordJobs.openTab("Rivera", "5001", "TCM", TCMListFragment.class, "Discharge Facility: Acute care hospital");
        // The shown text is the failure message, so a failing check prints what the list actually
        // showed.
        assertTrue(shown(main, TCMListFragment.class), shown(main, TCMListFragment.class).contains("Discharged To: Home |"));

        Jobs.tap(fragment(main, TCMListFragment.class).getView().findViewById(R.id.addFloatingBtn));
        RecordJobs.tapOption("Add Discharge Info");
        settle("the discharge form", () -> fragment(main, AddTCMFragment.class) != null);
        // Lets the form finish laying out, so the image's height can be checked.
        NotesJobs.pause();
        ImageView contactAdd = Jobs.seen(fragment(main, AddTCMFragment.class).getView().findViewById(R.id.img_contact_add));
        // A drawable together with a nonzero laid-out height means the icon is both set and
        // visible at a size that can be tapped.
        assertTrue("the contact + shows its art", contactAdd.getDrawable() != null && contactAdd.getHeight() > 0);
        AddTCMFragment add = fragment(main, AddTCMFragment.class);
        Jobs.tap(add.getView().findViewById(R.id.btnSave));
        // An empty form is refused on its first required field, the discharge date.
        assertEquals("Discharge date can't be empty.", ShadowToast.getTextOfLatestToast());

        // Picks today's date in the first EditText inside the date field, since the predicate
        // accepts any EditText.
        RecordJobs.pickToday(main, find(add.getView().findViewById(R.id.edt_discharge_date), EditText.class, e -> true));
        RecordJobs.pick(add.getView().findViewById(R.id.sp_discharge_from), "Skilled nursing facility");
        RecordJobs.pick(add.getView().findViewById(R.id.sp_discharge_to), "Home with home health");
        RecordJobs.pick(add.getView().findViewById(R.id.sp_information_source), "Patient or caregiver");
        Jobs.tap(add.getView().findViewById(R.id.btnSave));
        // Saving closes the form, and the list reloads with the new facility line in it.
        settle("the list with the new discharge", () -> fragment(main, AddTCMFragment.class) == null
                && shown(main, TCMListFragment.class).contains("Discharge Facility: Skilled nursing facility"));
        assertTrue(ShadowToast.showedToast("TCM record saved successfully."));
        assertTrue(shown(main, TCMListFragment.class).contains("Discharged To: Home with home health"));

        // The first discharge's encounter, viewed, creates its eSuperBill (past the 30 days after discharge: no question).
        Jobs.seen(NotesJobs.row(fragment(main, TCMListFragment.class).getView(), "Discharge Facility: Acute care hospital")).performLongClick();
        RecordJobs.tapOption("Edit");
        NotesJobs.showing(main, AddTCMFragment.class, "View Encounter");
        // A problem added to the saved discharge (Problems +, tappable at its size) is kept on it and listed on its form.
        Jobs.tap(fragment(main, AddTCMFragment.class).getView().findViewById(R.id.img_diagnosis_add));
        settle("the discharge's problems", () -> fragment(main, ProblemListFragment.class) != null);
        Jobs.tap(fragment(main, ProblemListFragment.class).getView().findViewById(R.id.addFloatingBtn));
        RecordJobs.tapOption("Add New Problem");
        settle("the ICD search", () -> fragment(main, ICDCodeSelectionFragment.class) != null);
        // The search box is the first EditText that is shown on the ICD screen.
        Jobs.type(find(fragment(main, ICDCodeSelectionFragment.class).getView(), EditText.class, EditText::isShown), "diabetes");
        NotesJobs.tap(NotesJobs.showing(main, ICDCodeSelectionFragment.class, "Type 2 diabetes mellitus"), "Type 2 diabetes mellitus");
        String problem = ProgramsJobs.shownOn(main, AddProblemFragment.class, "Chronicity|Chronic|"); // the patient's problem of that code
        // The problem form has to show the chosen code and its description together with an Update
        // label.
        assertTrue(problem, problem.contains("E11.9 - Type 2 diabetes mellitus without complications|") && problem.contains("Update|"));
        Jobs.tap(fragment(main, AddProblemFragment.class).getView().findViewById(R.id.btnCancel)); // labelled "Save"
        settle("the discharge's problems with the new one", () -> fragment(main, AddProblemFragment.class) == null
                && shown(main, ProblemListFragment.class).contains("E11.9 - Type 2 diabetes mellitus"));
        // Goes back to the discharge form, which should now list the problem, with its code and
        // name not joined by a hyphen.
        RecordJobs.backTo(main, AddTCMFragment.class);
        settle("the problem on the discharge", () -> shown(main, AddTCMFragment.class).contains("E11.9 Type 2 diabetes mellitus"));
        View discharge = NotesJobs.showing(main, AddTCMFragment.class, "View Encounter");
        NotesJobs.tap(discharge, "View Encounter");
        settle("the encounter", () -> fragment(main, AddPatientEncounterFragment.class) != null);
        // The eSuperBill item is checked on the activity's options menu and becomes visible only
        // after the encounter has loaded.
        settle("its Create eSuperBill", () -> org.robolectric.Shadows.shadowOf(main).getOptionsMenu().findItem(R.id.action_create_esuper_bill).isVisible());
        // Robolectric clicks the menu item by its id, which reaches the same handler as a tap on
        // the item.
        org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.action_create_esuper_bill);
        settle("the encounter's eSuperBill", () -> fragment(main, AddESuperBillFragment.class) != null);
    }
}
