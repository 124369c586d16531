package jobs;

import static jobs.Jobs.settle;
import static jobs.VitalsJobTest.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.Switch;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.CCM.CCMSettingsFragment;
import fragments.CCM.CCMSummaryPagerFragment;
import models.GeneralModel;
import fragments.CCM.Interventions.fragments.CCMEducationListFragment;
import fragments.Trackers.fragments.PatientTrackersFragment;
import fragments.CCM.goal.AddGoalFragment;
import fragments.CCM.goal.CCMGoalsFragment;

@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w360dp-h1600dp")
public class CarePlanJobTest {

    @Test
    public void theCcmSummaryShowsThePlanAndTimeAndANewGoalIsCheckedSavedAndListed() {
        MainActivity main = ProgramsJobs.openCcmSummary("Kettering", "27002");
        String plan = ProgramsJobs.shownOn(main, CCMSummaryPagerFragment.class, "Weekly Nurse Phone Check-In");
        assertTrue(plan, plan.contains("CCM Activated : 03/03/2025 |") && plan.contains("Goal: 20 Mins |")
                && plan.contains("Medication reconciliation|By: Alex Morgan|Billed Time: 12m 0s|"));
        assertTrue(plan, plan.contains("Target Value: < 130 mg/dL |") && plan.contains("No Transport To Weekday Appointments|")
                && plan.contains("Cardiology Follow-Up|") && plan.contains("Weigh Daily; Call If Weight Rises 3 Lbs In 2 Days|")
                && plan.contains("Phq-9 Depression Screening|") && plan.contains("Social Isolation Check|"));
        assertFalse("another patient's problem", plan.contains("Chronic obstructive pulmonary disease"));

        ProgramsJobs.showTab(main, CCMSummaryPagerFragment.class, "Goals");
        fragment(main, CCMGoalsFragment.class).getView().findViewById(R.id.addFloatingBtn).performClick();
        assertTrue(((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getItem(1).toString().startsWith("System Suggested Goals(2)"));
        RecordJobs.tapOption("Add New Goal");
        settle("the goal form", () -> fragment(main, AddGoalFragment.class) != null);
        AddGoalFragment add = fragment(main, AddGoalFragment.class);
        add.getView().findViewById(R.id.btnSave).performClick();
        assertEquals("Choose goal type and try again.", ShadowToast.getTextOfLatestToast());
        RecordJobs.pick(add.getView().findViewById(R.id.spinnerGoalType), "Lifestyle");
        VitalsJobTest.find(add.getView().findViewById(R.id.etGoal), EditText.class, e -> true).setText("Cut salt to 2 grams a day");
        add.getView().findViewById(R.id.btnSave).performClick();

        String goals = ProgramsJobs.shownOn(main, CCMGoalsFragment.class, "Cut Salt To 2 Grams A Day");
        assertTrue(ShadowToast.showedToast("Care plan updated successfully."));
        assertTrue(goals, goals.contains("Lifestyle|Walk 30 Minutes Five Days A Week|"));
    }

    /** The CCM menu's Education lists the patient's education orders, its Trackers each tracker's latest reading. */
    @Test
    public void theCcmMenuListsThePatientsEducationAndTrackersWithTheirLatestReading() {
        MainActivity main = ProgramsJobs.openCcmSummary("Kettering", "27002");
        NotesJobs.sheet(main, "Education");
        String education = ProgramsJobs.shownOn(main, CCMEducationListFragment.class, "Low Salt Eating For High Blood Pressure");
        assertTrue(education, education.contains("Alex Morgan|12/02/2026|"));
        NotesJobs.sheet(main, "Trackers");
        ProgramsJobs.shownOn(main, PatientTrackersFragment.class, "Weight|162 lbs|");
    }

    /** CCM Settings shows the program on; turning it off asks first, and Yes revokes it. The answer's
     * return to the chart does nothing here, as the chart is already in the back stack (BaseActivity.java:153). */
    @Test
    public void turningCcmOffInItsSettingsAsksAndRevokesTheProgram() {
        MainActivity main = ProgramsJobs.openCcmSummary("Kettering", "27002");
        NotesJobs.sheet(main, "Settings");
        settle("the CCM settings", () -> fragment(main, CCMSettingsFragment.class) != null);
        Switch status = fragment(main, CCMSettingsFragment.class).getView().findViewById(R.id.switchCCMStatus);
        assertTrue(status.isChecked());
        status.performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("CCM Revoke Confirmation!", shadowOf(ask).getTitle().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        NotesJobs.pause();
        assertTrue(status.isChecked());
        status.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Jobs.settle("the revoke answered", () -> "CCM services revoked.".equals(GeneralModel.getInstance().response.message));
        assertFalse(status.isChecked());
    }
}
