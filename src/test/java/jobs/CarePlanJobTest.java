/*
 * Robolectric end-to-end tests of one patient's chronic care management screens, each opening
 * MainActivity on that patient's CCM summary or chart tab and driving it through the shared helper
 * classes. They cover the summary's plan and time, the care team's billing save, goals, barriers,
 * events, interventions and guidelines added by hand and from system suggestions, education orders
 * and trackers, the education lists offered for a problem's ICD code and for a medication, a
 * goal's long-press actions, turning CCM off, and psycho-social screenings. Most assertions read a
 * screen's texts as one string with a bar between texts and look for runs of adjacent texts, so
 * the order of fields on screen matters. Three private helpers add a system suggestion, pick a
 * drop-down entry and long-press a goal's row.
 */
package jobs;

import static jobs.Jobs.settle;
import static jobs.VitalsJobTest.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.CCM.CCMSettingsFragment;
import fragments.CCM.EnrollmentWizard.EnrollmentCareTeamFragment;
import fragments.CCM.CCMSummaryPagerFragment;
import fragments.CCM.barrier.AddCCMBarriersFragment;
import fragments.CCM.barrier.CCMBarriersFragment;
import fragments.CCM.barrier.CCMBarriersSystemSuggestedFragment;
import fragments.CCM.event.CCMEventsFragment;
import fragments.CCM.event.CCMEventsSystemSuggestedFragment;
import fragments.CCM.guidelines.AddGuidelineFragment;
import fragments.CCM.Interventions.otherInterventions.CCMInterventionsSystemSuggestedFragment;
import fragments.CCM.Interventions.otherInterventions.CCMOtherInterventionsFragment;
import fragments.CCM.goal.CCMGoalsSystemSuggestedFragment;
import models.GeneralModel;
import fragments.CCM.Interventions.education.RecommendedFragment;
import fragments.CCM.Interventions.education.SystemSuggestedEducationDialogFragment;
import fragments.CCM.Interventions.fragments.AddEducationFragment;
import fragments.CCM.Interventions.fragments.CCMEducationListFragment;
import fragments.CCM.Interventions.fragments.EducationSelectionDialogFragment;
import fragments.Trackers.fragments.PatientTrackersFragment;
import fragments.CCM.goal.AddGoalFragment;
import fragments.CCM.goal.CCMGoalsFragment;
import fragments.CCM.goal.GoalInterventionFragment;
import fragments.CCM.goal.GoalsProgressHistoryFragment;
import fragments.CCM.guidelines.CCMGuidelinesFragment;
import fragments.CCM.goal.MapLabsSearchFragment;
import fragments.CCM.problems.ProblemListFragment;
import fragments.CCM.problems.models.ProblemData;
import fragments.PsychoSocial.AddPsychoSocialFragment;
import fragments.PsychoSocial.PsychoSocialListFragment;
import fragments.CCM.PlanWizard.fragments.MedicationListFragment;

/**
 * A tall screen keeps more rows of the long summary, lists and forms laid out at once, so their
 * texts can be read together.
 */
@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w360dp-h1600dp")
public class CarePlanJobTest {

    @Test
    public void theCcmSummaryShowsThePlanAndTimeAndANewGoalIsCheckedSavedAndListed() {
        // Opens the CCM summary of the practice and patient given, then reads its texts once the
        // plan's intervention shows.
        MainActivity main = ProgramsJobs.openCcmSummary("Kettering", "27002");
        String plan = ProgramsJobs.shownOn(main, CCMSummaryPagerFragment.class, "Weekly Nurse Phone Check-In");
        // Each contains checks adjacent texts in order, so a billed activity's name, author and
        // time must follow one another exactly.
        assertTrue(plan, plan.contains("CCM Activated : 03/03/2025 |") && plan.contains("Goal: 20 Mins |")
                && plan.contains("Medication reconciliation|By: Alex Morgan|Billed Time: 12m 0s|"));
        assertTrue(plan, plan.contains("Target Value: < 130 mg/dL |") && plan.contains("No Transport To Weekday Appointments|")
                && plan.contains("Cardiology Follow-Up|") && plan.contains("Weigh Daily; Call If Weight Rises 3 Lbs In 2 Days|")
                && plan.contains("Phq-9 Depression Screening|") && plan.contains("Social Isolation Check|"));
        // A problem of another patient must be absent, which shows the summary holds only this
        // patient's problems.
        assertFalse("another patient's problem", plan.contains("Chronic obstructive pulmonary disease"));
        // Its two buttons, and each section under its header.
        assertTrue(plan, plan.contains("|CCM|Edit Care Team|CCM Activated : 03/03/2025 |") && plan.contains("|Consent|No consent found for this practice.|")
                && plan.contains("|Problems|Active Problems|Filter|I50.9|Congestive heart failure|") && plan.contains("|Activities|2026 > December > 21m 0s|"));

        // Edit Care Team opens the billing information the patient's CCM keeps; its Save > Yes keeps it.
        NotesJobs.tap(fragment(main, CCMSummaryPagerFragment.class).getView(), "Edit Care Team");
        // Edit Care Team opens the billing form, waited for until the care team member shows, with
        // the billing location read from what the patient's CCM keeps.
        String team = ProgramsJobs.shownOn(main, EnrollmentCareTeamFragment.class, "Alex Morgan");
        assertTrue(team, team.contains("Billing Location *|Harbor Main Office|"));
        // Save asks for confirmation, and Yes is tapped in that dialog; the wait is for the update
        // toast, then the summary is back on top.
        Jobs.tap(fragment(main, EnrollmentCareTeamFragment.class).getView().findViewById(R.id.btnSave));
        SchedulingUi.tapInDialog("Yes");
        settle("the billing information saved", () -> "Billing information updated successfully.".equals(ShadowToast.getTextOfLatestToast()));
        ProgramsJobs.shownOn(main, CCMSummaryPagerFragment.class, "Edit Care Team");

        ProgramsJobs.showTab(main, CCMSummaryPagerFragment.class, "Goals");
        Jobs.tap(fragment(main, CCMGoalsFragment.class).getView().findViewById(R.id.addFloatingBtn));
        // The add menu is an AlertDialog list; its second item starts with the suggested goals
        // label and, in parentheses, their count of two.
        assertTrue(((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getItem(1).toString().startsWith("System Suggested Goals(2)"));
        RecordJobs.tapOption("Add New Goal");
        settle("the goal form", () -> fragment(main, AddGoalFragment.class) != null);
        NotesJobs.pause(); // the form fills its fields a moment after it opens
        AddGoalFragment add = fragment(main, AddGoalFragment.class);
        // Saving with no goal type is refused with a toast, which shows the type is required
        // first.
        Jobs.tap(add.getView().findViewById(R.id.btnSave));
        assertEquals("Choose goal type and try again.", ShadowToast.getTextOfLatestToast());
        // Lab Results makes the lab mapping link available, which opens the lab search screen on
        // top.
        RecordJobs.pick(add.getView().findViewById(R.id.spinnerGoalType), "Lab Results"); // its lab codes found among the lab tests, then mapped
        Jobs.tap(add.getView().findViewById(R.id.goalMapLabsTV));
        View map = ErxJobs.top(main, MapLabsSearchFragment.class).getView();
        // The search by a word finds the lab, and save returns to the goal form, waited for until
        // its texts show the mapped code.
        ErxJobs.search(map.findViewById(R.id.mtvProviders), "a1c");
        Jobs.tap(map.findViewById(R.id.btnSave));
        settle("the mapped lab code", () -> fragment(main, AddGoalFragment.class) != null && VitalsJobTest.texts(fragment(main, AddGoalFragment.class).getView()).contains("83036"));
        NotesJobs.pause();
        // The form is fetched again after the wait, since the lab search screen stood in front of
        // it.
        add = fragment(main, AddGoalFragment.class);
        android.widget.AutoCompleteTextView types = VitalsJobTest.find(add.getView().findViewById(R.id.spinnerGoalType), android.widget.AutoCompleteTextView.class, v -> true);
        // An ACTION_UP touch at (1, 1) on the type field opens its drop-down again; the wait for
        // more than one entry shows it lists every type, not only the one picked.
        types.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0)); // opened again: every type
        settle("every goal type", () -> types.getAdapter().getCount() > 1);
        RecordJobs.pick(add.getView().findViewById(R.id.spinnerGoalType), "Lifestyle");
        // The goal's text goes into the inner EditText of its field, found by type inside the
        // field's view.
        Jobs.type(VitalsJobTest.find(add.getView().findViewById(R.id.etGoal), EditText.class, e -> true), "Cut salt to 2 grams a day");
        Jobs.tap(add.getView().findViewById(R.id.btnSave));

        // Goals are listed with each word capitalised, so the typed goal is looked for in that
        // form; the goal already there must still be listed with its type.
        String goals = ProgramsJobs.shownOn(main, CCMGoalsFragment.class, "Cut Salt To 2 Grams A Day");
        assertTrue(ShadowToast.showedToast("Care plan updated successfully."));
        assertTrue(goals, goals.contains("Lifestyle|Walk 30 Minutes Five Days A Week|"));

        ProgramsJobs.showTab(main, CCMSummaryPagerFragment.class, "Barriers");
        Jobs.tap(fragment(main, CCMBarriersFragment.class).getView().findViewById(R.id.addFloatingBtn));
        RecordJobs.tapOption("Add new barrier");
        settle("the barrier form", () -> fragment(main, AddCCMBarriersFragment.class) != null);
        View barrier = fragment(main, AddCCMBarriersFragment.class).getView();
        Jobs.type(VitalsJobTest.find(barrier.findViewById(R.id.etBarrier), EditText.class, e -> true), "No scale at home");
        // The barrier form's button must read Save before it is tapped.
        assertEquals("Save", ((TextView) barrier.findViewById(R.id.btnSave)).getText().toString());
        Jobs.tap(barrier.findViewById(R.id.btnSave));
        // The new barrier is listed with each word capitalised.
        ProgramsJobs.shownOn(main, CCMBarriersFragment.class, "No Scale At Home");

        // Each tab's System Suggested, found by its search, ticked and added; a barrier deleted from its long press.
        addSuggested(main, CCMBarriersFragment.class, "System suggested barrier", CCMBarriersSystemSuggestedFragment.class, "needles", "Fear of needles");
        ProgramsJobs.shownOn(main, CCMBarriersFragment.class, "Fear Of Needles");
        // Its row's long press offers Delete, which asks for confirmation; the wait ends when the
        // hand-added barrier still shows and the suggested one is gone.
        Jobs.seen(NotesJobs.row(fragment(main, CCMBarriersFragment.class).getView(), "Fear Of Needles")).performLongClick();
        NotesJobs.choose("Delete");
        ErxJobs.confirm();
        settle("the barrier deleted", () -> !ProgramsJobs.shownOn(main, CCMBarriersFragment.class, "No Scale At Home").contains("Fear Of Needles"));
        // The Goals tab is shown again before adding its suggestion, since the barrier steps left
        // the Barriers tab on top.
        ProgramsJobs.showTab(main, CCMSummaryPagerFragment.class, "Goals");
        addSuggested(main, CCMGoalsFragment.class, "System Suggested Goals", CCMGoalsSystemSuggestedFragment.class, "fluids", "Limit fluids to 2 liters a day");
        ProgramsJobs.shownOn(main, CCMGoalsFragment.class, "Limit Fluids To 2 Liters A Day");
        ProgramsJobs.showTab(main, CCMSummaryPagerFragment.class, "Events");
        addSuggested(main, CCMEventsFragment.class, "System suggested event", CCMEventsSystemSuggestedFragment.class, "eye", "Annual diabetic eye exam");
        ProgramsJobs.shownOn(main, CCMEventsFragment.class, "Annual Diabetic Eye Exam");
        ProgramsJobs.showTab(main, CCMSummaryPagerFragment.class, "Interventions");
        addSuggested(main, CCMOtherInterventionsFragment.class, "System suggested intervention", CCMInterventionsSystemSuggestedFragment.class, "sodium",
                "Low-sodium diet education at each visit");
        // The interventions list is compared in lower case, so the check holds whatever casing the
        // list shows the title in.
        settle("the intervention listed", () -> RecordJobs.shown(main, CCMOtherInterventionsFragment.class).toLowerCase().contains("low-sodium diet education at each visit"));

        ProgramsJobs.showTab(main, CCMSummaryPagerFragment.class, "Guidelines");
        Jobs.tap(fragment(main, CCMGuidelinesFragment.class).getView().findViewById(R.id.addFloatingBtn));
        settle("the guideline form", () -> fragment(main, AddGuidelineFragment.class) != null);
        // The guideline form fills its fields a moment after it opens, so the pause comes before
        // the type is picked.
        NotesJobs.pause();
        View guideline = fragment(main, AddGuidelineFragment.class).getView();
        RecordJobs.pick(guideline.findViewById(R.id.spinnerGuidelineType), "Lifestyle");
        Jobs.type(VitalsJobTest.find(guideline.findViewById(R.id.etGuideline), EditText.class, e -> true), "Walk after meals");
        Jobs.tap(guideline.findViewById(R.id.btnSave));
        String guidelines = ProgramsJobs.shownOn(main, CCMGuidelinesFragment.class, "Walk After Meals");
        // The type and the guideline text must be adjacent in the list.
        assertTrue(guidelines, guidelines.contains("Lifestyle|Walk After Meals|"));
    }

    /**
     * From the list's +, the System Suggested option: the suggestions searched by a word, the one of that title ticked and
     * saved, and Yes; back on the list.
     */
    private static void addSuggested(MainActivity main, Class<? extends androidx.fragment.app.Fragment> list, String option,
                                     Class<? extends androidx.fragment.app.Fragment> suggested, String word, String title) {
        // Opens the list's add menu, picks the given option, and waits for the suggestions screen,
        // pausing while it fills.
        Jobs.tap(fragment(main, list).getView().findViewById(R.id.addFloatingBtn));
        NotesJobs.choose(option);
        settle("the suggestions", () -> fragment(main, suggested) != null);
        NotesJobs.pause();
        // The filter icon opens a search dialog; its decor view is searched for the inner
        // EditText, and its save applies the word.
        Jobs.tap(fragment(main, suggested).getView().findViewById(R.id.filterImageView));
        View search = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Jobs.type(VitalsJobTest.find(search.findViewById(R.id.etSearchGoal), EditText.class, e -> true), word);
        Jobs.tap(search.findViewById(R.id.btnSave));
        android.widget.ListView rows = fragment(main, suggested).getView().findViewById(R.id.customListView);
        // The wait needs exactly one adapter item and one laid-out child whose texts contain the
        // title in any case; with more than one, the checkbox tapped below could belong to another
        // suggestion.
        settle("only " + title + " found", () -> NotesJobs.laidOut(fragment(main, suggested).getView()) != null && rows.getAdapter() != null
                && rows.getAdapter().getCount() == 1 && rows.getChildCount() == 1 && VitalsJobTest.texts(rows.getChildAt(0)).toLowerCase().contains(title.toLowerCase()));
        // Ticks the only row's checkbox, saves, and confirms, which adds the ticked suggestion.
        Jobs.tap(rows.getChildAt(0).findViewById(R.id.add_suggested_checkbox));
        Jobs.tap(fragment(main, suggested).getView().findViewById(R.id.btnSave));
        ErxJobs.confirm();
        // Done once the suggestions screen is gone and the list fragment is back.
        settle("back on the list", () -> fragment(main, suggested) == null && fragment(main, list) != null);
    }

    /**
     * The CCM menu's Education lists the patient's education orders, adds one the system suggests and one found by a word, and
     * deletes an order from its row's long press; its Trackers each tracker's latest reading.
     */
    @Test
    public void theCcmMenuListsThePatientsEducationAndTrackersWithTheirLatestReading() {
        MainActivity main = ProgramsJobs.openCcmSummary("Kettering", "27002");
        // The CCM menu's sheet opens Education, which lists the patient's education orders.
        NotesJobs.sheet(main, "Education");
        String education = ProgramsJobs.shownOn(main, CCMEducationListFragment.class, "Low Salt Eating For High Blood Pressure");
        assertTrue(education, education.contains("Alex Morgan|12/02/2026|"));

        // Add Education suggests the practice's educations for her problems (heart failure, diabetes); one picked is saved.
        Jobs.tap(fragment(main, CCMEducationListFragment.class).getView().findViewById(R.id.addFloatingBtn));
        settle("the add education form", () -> fragment(main, AddEducationFragment.class) != null);
        View add = fragment(main, AddEducationFragment.class).getView();
        TextView suggested = add.findViewById(R.id.textViewSuggestedEducation);
        assertTrue(suggested.getText().toString(), suggested.getText().toString().startsWith("System Suggested Education"));
        // The label first shows without its count, so the wait is for the count of two, one for
        // each of her problems.
        settle("the suggestions counted", () -> "System Suggested Education (2)".contentEquals(suggested.getText()));
        Jobs.tap(suggested);
        SystemSuggestedEducationDialogFragment[] dialog = new SystemSuggestedEducationDialogFragment[1];
        // The suggestions dialog fragment is searched for in the activity's fragment manager; the
        // array carries it out of the lambda, and the wait also needs its Dialog before views are
        // read.
        settle("the suggestions", () -> (dialog[0] = ProgramsJobs.any(main.getSupportFragmentManager(), SystemSuggestedEducationDialogFragment.class)) != null
                && dialog[0].getDialog() != null);
        View suggestions = dialog[0].getDialog().getWindow().getDecorView();
        String offered = VitalsJobTest.texts(suggestions);
        assertTrue(offered, offered.contains("Living with heart failure|") && offered.contains("Checking your blood sugar at home|"));
        // An education for a problem she does not have must not be offered.
        assertFalse(offered, offered.contains("Using your inhaler"));
        // The row is chosen as the parent layout whose texts contain that title, then Save adds it
        // to the form.
        Jobs.tap(VitalsJobTest.find(suggestions, View.class, v -> v.getId() == R.id.parentLayout && VitalsJobTest.texts(v).contains("Living with heart failure")));
        Jobs.tap(suggestions.findViewById(R.id.btnSave));
        ProgramsJobs.shownOn(main, AddEducationFragment.class, "Living With Heart Failure");
        Jobs.tap(add.findViewById(R.id.addPlusEducation));
        EducationSelectionDialogFragment[] search = new EducationSelectionDialogFragment[1];
        settle("the education search", () -> (search[0] = ProgramsJobs.any(main.getSupportFragmentManager(), EducationSelectionDialogFragment.class)) != null
                && search[0].getDialog() != null);
        View byWord = search[0].getDialog().getWindow().getDecorView();
        assertEquals("Cancel", ((TextView) byWord.findViewById(R.id.btnCancel)).getText().toString());
        // The search dialog looks up educations by a word; its save adds the found one to the
        // form.
        ProgramsJobs.lookUp(byWord, "inhaler");
        Jobs.tap(byWord.findViewById(R.id.btnSave));
        ProgramsJobs.shownOn(main, AddEducationFragment.class, "Using Your Inhaler");
        // Cancel leaves the form, yet the list then shows both picks under today's date, so each
        // pick was saved before the form closed.
        Jobs.tap(add.findViewById(R.id.btnCancel));
        String today = java.time.LocalDate.now().format(java.time.format.DateTimeFormatter.ofPattern("MM/dd/yyyy"));
        education = ProgramsJobs.shownOn(main, CCMEducationListFragment.class, "Using Your Inhaler");
        assertTrue(education, education.contains("Alex Morgan|" + today + "|Living With Heart Failure|Using Your Inhaler|"));
        // The long press is on the item layout of the first order; Delete Education asks for
        // confirmation, and the wait ends once that order has left the list.
        Jobs.seen(VitalsJobTest.find(fragment(main, CCMEducationListFragment.class).getView(), View.class,
                v -> v.getId() == R.id.itemLayout && VitalsJobTest.texts(v).contains("Low Salt Eating"))).performLongClick();
        RecordJobs.tapOption("Delete Education");
        ErxJobs.confirm();
        settle("the order deleted", () -> !ProgramsJobs.shownOn(main, CCMEducationListFragment.class, "Using Your Inhaler").contains("Low Salt Eating"));
        NotesJobs.sheet(main, "Trackers");
        // Trackers lists each tracker with its latest reading, here a weight and its value
        // adjacent.
        ProgramsJobs.shownOn(main, PatientTrackersFragment.class, "Weight|162 lbs|");
    }

    /** A problem's education icon (the chart's Problems tab) lists the practice's educations for its ICD code. */
    @Test
    public void aProblemsEducationIconListsThePracticesEducationsForItsCode() {
        // Opens the patient's chart on the Problems tab and waits until her heart failure problem
        // shows.
        MainActivity main = RecordJobs.openTab("Kettering", "27002", "Problems", ProblemListFragment.class, "Congestive heart failure");
        // Among shown education icons, the one tapped is the one whose ProblemData tag has an ICD
        // code starting with I50.
        Jobs.tap(VitalsJobTest.find(fragment(main, ProblemListFragment.class).getView(), View.class, v -> v.getId() == R.id.imgEducation
                && v.isShown() && ((ProblemData) v.getTag()).icdCode.startsWith("I50")));
        settle("its educations", () -> RecordJobs.shown(main, RecommendedFragment.class).contains("Living with heart failure"));
        // An education for another of her problems must not be in this problem's list.
        assertFalse(RecordJobs.shown(main, RecommendedFragment.class).contains("Checking your blood sugar"));
    }

    /**
     * A goal's long press: Mark as Completed keeps its progress, which its Progress History lists; Associate Problems keeps the
     * problems ticked; Link Interventions > Guidelines links one, which the goal's interventions screen lists and unlinks.
     * A medication's education icon (a goal's Link Interventions, Medication) lists the practice's educations for its RxNorm code.
     */
    @Test
    public void aGoalsActionsAndAMedicationsEducationIconListsThePracticesEducationsForItsCode() {
        MainActivity main = ProgramsJobs.openCcmSummary("Kettering", "27002");
        ProgramsJobs.showTab(main, CCMSummaryPagerFragment.class, "Goals");
        ProgramsJobs.shownOn(main, CCMGoalsFragment.class, "Walk 30 Minutes");
        // Mark as Completed sets the goal's progress, and the wait is for the progress toast.
        longPressGoal(main, "Walk 30 Minutes");
        RecordJobs.tapOption("Mark as Completed");
        settle("the goal completed", () -> ShadowToast.showedToast("Goal progress updated successfully."));
        String completed = ProgramsJobs.shownOn(main, CCMGoalsFragment.class, "Progress: 100%");
        String today = java.time.LocalDate.now().format(java.time.format.DateTimeFormatter.ofPattern("MM/dd/yyyy"));
        // The row now carries the author with today's date and a progress of 100%.
        assertTrue(completed, completed.contains("Walk 30 Minutes Five Days A Week|Alex Morgan - " + today + "|Progress: 100% |"));
        longPressGoal(main, "Walk 30 Minutes");
        RecordJobs.tapOption("Progress History");
        String history = ProgramsJobs.shownOn(main, GoalsProgressHistoryFragment.class, "Progress: 100%");
        // The history lists the newest entry first: today's 100% with no comment, then the
        // starting 0% entry.
        assertTrue(history, history.contains(today + "|Progress: 100% |Comments: N/A |03/03/2025|Progress: 0% |"));
        // Back to the goals list, so the next long press finds the goal's row.
        RecordJobs.backTo(main, CCMGoalsFragment.class);

        longPressGoal(main, "Walk 30 Minutes");
        RecordJobs.tapOption("Associate Problems");
        AlertDialog problems = (AlertDialog) ShadowDialog.getLatestDialog();
        // Each list item whose text starts with that code is clicked, which ticks it in the
        // multi-choice dialog before the positive button saves.
        for (int i = 0; i < problems.getListView().getCount(); i++) {
            if (problems.getListView().getAdapter().getItem(i).toString().startsWith("E11.9")) problems.getListView().performItemClick(null, i, i);
        }
        Jobs.tap(problems.getButton(AlertDialog.BUTTON_POSITIVE));
        settle("the problems kept", () -> ShadowToast.showedToast("Problems associated successfully."));
        // The goal row now lists both associated problems after its progress and goal date.
        ProgramsJobs.shownOn(main, CCMGoalsFragment.class, "Progress: 100% |Goal Date: 09/30/2027 |Heart failure, unspecified|Type 2 diabetes mellitus without complications|");

        longPressGoal(main, "Walk 30 Minutes");
        RecordJobs.tapOption("Link Interventions");
        // Linking to Guidelines opens the guidelines list; tapping a guideline and confirming
        // links it, and the goals list comes back.
        RecordJobs.tapOption("Guidelines");
        ProgramsJobs.shownOn(main, CCMGuidelinesFragment.class, "Weigh Daily");
        NotesJobs.tap(fragment(main, CCMGuidelinesFragment.class).getView(), "Weigh Daily");
        ErxJobs.confirm();
        settle("the guideline linked", () -> ShadowToast.showedToast("Intervention linked successfully.") && fragment(main, CCMGoalsFragment.class) != null);
        longPressGoal(main, "Walk 30 Minutes");
        RecordJobs.tapOption("Link Interventions");
        RecordJobs.tapOption("Interventions(Other)");
        // The toast count is taken first because this link's toast is not matched by its text; any
        // new toast after the confirm marks the step done.
        int toasts = ShadowToast.shownToastCount();
        NotesJobs.tap(NotesJobs.showing(main, CCMOtherInterventionsFragment.class, "Weekly Nurse Phone Check-In"), "Weekly Nurse Phone Check-In");
        ErxJobs.confirm();
        settle("the other intervention linked", () -> ShadowToast.shownToastCount() > toasts && fragment(main, CCMGoalsFragment.class) != null);
        ProgramsJobs.shownOn(main, CCMGoalsFragment.class, "Walk 30 Minutes");
        // The goal row's interventions button opens the screen listing what is linked to the goal,
        // waited for until the linked guideline shows.
        Jobs.tap(VitalsJobTest.find(NotesJobs.row(fragment(main, CCMGoalsFragment.class).getView(), "Walk 30 Minutes"), View.class,
                v -> v.getId() == R.id.btnIntervention && v.isShown()));
        ProgramsJobs.shownOn(main, GoalInterventionFragment.class, "Weigh daily; call if weight rises 3 lbs in 2 days");
        // The other intervention's unlink names no entity (GoalInterventionFragment.getEntityIdBasedOnType), so it is refused, not claimed.
        Jobs.seen(NotesJobs.row(fragment(main, GoalInterventionFragment.class).getView(), "Weekly nurse phone check-in")).performLongClick();
        ErxJobs.confirm();
        settle("the unlink refused", () -> "Nothing was unlinked: no such intervention is linked to this goal.".equals(ShadowToast.getTextOfLatestToast()));
        // The refused intervention is still listed after the refusal.
        ProgramsJobs.shownOn(main, GoalInterventionFragment.class, "Weekly nurse phone check-in");
        // The guideline's long press and confirm unlink it, and the goals list comes back.
        Jobs.seen(NotesJobs.row(fragment(main, GoalInterventionFragment.class).getView(), "Weigh daily")).performLongClick();
        ErxJobs.confirm();
        settle("the guideline unlinked", () -> ShadowToast.showedToast("Intervention unlinked successfully.") && fragment(main, CCMGoalsFragment.class) != null);

        longPressGoal(main, "Walk 30 Minutes");
        RecordJobs.tapOption("Link Interventions");
        RecordJobs.tapOption("Medication");
        // Linking to Medication lists her medications; the wait is for one of them to show.
        settle("her medications", () -> RecordJobs.shown(main, MedicationListFragment.class).contains("Lasix (furosemide) 20 mg tablet"));
        // The medication's education icon lists the practice's educations for its code; one for
        // another condition must be absent.
        Jobs.tap(VitalsJobTest.find(fragment(main, MedicationListFragment.class).getView(), View.class, v -> v.getId() == R.id.btnRecommendedEducation));
        settle("its educations", () -> RecordJobs.shown(main, RecommendedFragment.class).contains("Living with heart failure"));
        assertFalse(RecordJobs.shown(main, RecommendedFragment.class).contains("Checking your blood sugar"));
    }

    /** CCM Settings shows the program on; turning it off asks first, and Yes revokes it. The answer's
     * return to the chart does nothing here, as the chart is already in the back stack (BaseActivity.java:153). */
    @Test
    public void turningCcmOffInItsSettingsAsksAndRevokesTheProgram() {
        MainActivity main = ProgramsJobs.openCcmSummary("Kettering", "27002");
        NotesJobs.sheet(main, "Settings");
        settle("the CCM settings", () -> fragment(main, CCMSettingsFragment.class) != null);
        // The switch is read from the settings screen; CCM starts on.
        Switch status = fragment(main, CCMSettingsFragment.class).getView().findViewById(R.id.switchCCMStatus);
        assertTrue(status.isChecked());
        Jobs.tap(status);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("CCM Revoke Confirmation!", shadowOf(ask).getTitle().toString());
        // No keeps the program, so after the pause the switch is still on.
        Jobs.tap(ask.getButton(AlertDialog.BUTTON_NEGATIVE));
        NotesJobs.pause();
        assertTrue(status.isChecked());
        Jobs.tap(status);
        Jobs.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        // The answer is read from the response message kept in GeneralModel's shared instance
        // rather than from a toast.
        Jobs.settle("the revoke answered", () -> "CCM services revoked.".equals(GeneralModel.getInstance().response.message));
        // Yes revokes the program, and the switch shows off.
        assertFalse(status.isChecked());
    }

    /** The CCM Psycho/Social tab: a screening added with its type, frequency and interval is listed, then deleted from its row. */
    @Test
    public void aPsychoSocialScreeningIsAddedListedAndDeleted() {
        MainActivity main = ProgramsJobs.openCcmSummary("Kettering", "27002");
        // The Psycho/Social tab is shown and waited for until the existing screening is listed.
        ProgramsJobs.showTab(main, CCMSummaryPagerFragment.class, "Psycho/Social");
        ProgramsJobs.shownOn(main, PsychoSocialListFragment.class, "Social Isolation Check");
        Jobs.tap(fragment(main, PsychoSocialListFragment.class).getView().findViewById(R.id.addFloatingBtn));
        settle("the screening form", () -> fragment(main, AddPsychoSocialFragment.class) != null);
        NotesJobs.pause();
        View form = fragment(main, AddPsychoSocialFragment.class).getView();
        // The screening form's button must read Save before it is tapped.
        assertEquals("Save", ((TextView) form.findViewById(R.id.btnSave)).getText().toString());
        RecordJobs.pick(form.findViewById(R.id.spScreeningType), "PHQ-9 depression screening");
        // The frequency word, its number and the unit together make the interval, here every two
        // weeks.
        pick(form.findViewById(R.id.spinnerFreqValue), "Every");
        Jobs.type(VitalsJobTest.find(form.findViewById(R.id.etFrequency), EditText.class, e -> true), "2");
        pick(form.findViewById(R.id.spinnerFreqTime), "Weeks");
        Jobs.tap(form.findViewById(R.id.btnSave));

        // The list shows the interval as Every 2 Weeks, right after the screening type and before
        // its author.
        String list = ProgramsJobs.shownOn(main, PsychoSocialListFragment.class, "Every 2 Weeks");
        assertTrue(list, list.contains("|Phq-9 Depression Screening|Every 2 Weeks|Alex Morgan - "));
        // The row's long press offers Delete, and Yes confirms it; the wait needs both the
        // deletion toast and the row gone from the laid-out list.
        Jobs.seen(NotesJobs.row(fragment(main, PsychoSocialListFragment.class).getView(), "Every 2 Weeks")).performLongClick();
        NotesJobs.choose("Delete");
        NotesJobs.answer("Yes");
        settle("the screening deleted", () -> "PsychoSocial deleted successfully.".equals(ShadowToast.getTextOfLatestToast())
                && !NotesJobs.words(NotesJobs.laidOut(fragment(main, PsychoSocialListFragment.class).getView())).contains("Every 2 Weeks"));
    }

    /** Picks the drop-down's entry as a user's tap does: its words in the box, then its item. */
    private static void pick(View field, String title) {
        // setText with false puts the title in the box without starting the drop-down's filtering;
        // the item is then picked from the field.
        VitalsJobTest.find(field, AutoCompleteTextView.class, v -> true).setText(title, false);
        RecordJobs.pick(field, title);
    }

    /** Long-presses the goal's row that holds that title. */
    private static void longPressGoal(MainActivity main, String title) {
        // Finds a shown, long-clickable view whose texts contain the title and long-presses it,
        // which opens the goal's actions.
        Jobs.seen(VitalsJobTest.find(fragment(main, CCMGoalsFragment.class).getView(), View.class,
                v -> v.isLongClickable() && v.isShown() && VitalsJobTest.texts(v).contains(title))).performLongClick();
    }
}
