/*
 * Bills a CCM month whose time goal is met and checks that billing happens only once. From the CCM
 * summary, the bill button opens a dialog; the test checks the dialog's goal figures and its two
 * foot buttons, which must sit level and be the same height. Proceeding with billing generates the
 * bill. The Billing sheet then lists the months with their status, and one month's activities can
 * be removed by long press. Going back twice leads to the summary, where the bill button is gone.
 */
package jobs;

import static jobs.VitalsJobTest.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.CCM.CCMSummaryPagerFragment;
import fragments.CCM.PlanWizard.fragments.CCMBillDialogFragment;
import fragments.CCM.ccmBilling.CCMBillingFragment;
import fragments.CCM.ccmBilling.CCMBillingMonthFragment;

@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w360dp-h1600dp")
public class CcmBillingJobTest {

    /** On a phone-sized screen, its text measured as drawn: the dialog's "Proceed with Billing" takes two lines. */
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aMonthThatMetItsGoalIsBilledOnceAndTheMonthsListShowsItWithItsActivities() {
        MainActivity main = ProgramsJobs.openCcmSummary("Kettering", "27002");
        // shownOn waits for the given text on the fragment and returns the text shown there.
        ProgramsJobs.shownOn(main, CCMSummaryPagerFragment.class, "Care plan review|By: Jordan Lane");
        // Looks for the first view under the summary whose id is the bill button's.
        View bill = VitalsJobTest.find(fragment(main, CCMSummaryPagerFragment.class).getView(), View.class, v -> v.getId() == R.id.ccm_bill_btn);
        assertTrue("the goal is met: the bill button shows", bill.isShown());
        Jobs.tap(bill);
        // A one-element array lets the lambda keep the dialog it finds, because a lambda can
        // capture only effectively final locals.
        CCMBillDialogFragment[] dialog = new CCMBillDialogFragment[1];
        Jobs.settle("the bill dialog", () -> (dialog[0] = ProgramsJobs.any(main.getSupportFragmentManager(), CCMBillDialogFragment.class)) != null);
        // The dialog's views hang under its own window, not under the activity's views.
        View shown = dialog[0].getDialog().getWindow().getDecorView();
        // 21 minutes logged against a 20 minute goal is expected to read 100%, not 105%.
        assertTrue(NotesJobs.words(shown), NotesJobs.words(shown).contains("Goal Achievement|21 / 20 Mins|100%|Physician|21 Mins|"));
        FootButtons.atFoot(shown.findViewById(R.id.btnCancel), shown.findViewById(R.id.btnSave)); // Update Goal, Proceed with Billing
        View update = shown.findViewById(R.id.btnCancel), proceed = shown.findViewById(R.id.btnSave);
        // Equal heights here mean a two-line "Proceed with Billing" must not make its button
        // taller than Update Goal.
        assertTrue("the two buttons level", PatientsUi.top(update) == PatientsUi.top(proceed) && update.getHeight() == proceed.getHeight());
        View goal = shown.findViewById(R.id.goal);
        assertTrue("Goal Achievement heads its bar", PatientsUi.top(goal.findViewById(R.id.tv_left)) < PatientsUi.top(goal.findViewById(R.id.tv_percentage)));
        NotesJobs.tap(shown, "Proceed with Billing");
        // Waits until the latest toast is exactly the bill confirmation.
        Jobs.settle("the bill", () -> "Super bill generated successfully.".equals(ShadowToast.getTextOfLatestToast()));

        NotesJobs.sheet(main, "Billing");
        // The billed month reads Bill Generated with its minutes; a month with no time stays Bill
        // Pending.
        String months = ProgramsJobs.shownOn(main, CCMBillingMonthFragment.class, "Year 2026|December|21m|Bill Generated|");
        assertTrue(months, months.contains("November|0.0s|Bill Pending|October|9m|Bill Generated|"));
        NotesJobs.tap(fragment(main, CCMBillingMonthFragment.class).getView(), "December");
        String month = ProgramsJobs.shownOn(main, CCMBillingFragment.class, "Medication reconciliation");
        // Opening one month lists only that month's activities, so an activity dated in another
        // month must not appear.
        assertTrue(month, month.contains("December 2026") && month.contains("Jordan Lane Care plan review") && !month.contains("10/14/2026"));

        // A row's long press > Delete > Yes removes the activity from the month.
        View row = NotesJobs.find(NotesJobs.laidOut(fragment(main, CCMBillingFragment.class).getView()), "Care plan review");
        while (!(row.getParent() instanceof android.widget.AdapterView)) row = (View) row.getParent();
        // The loop above climbed from the matched text to the row that is a direct child of the
        // AdapterView, and the long press goes to that row.
        row.performLongClick();
        SchedulingUi.choose("Delete");
        // Delete is chosen from the long-press choices and then confirmed with Yes in a dialog.
        SchedulingUi.tapInDialog("Yes");
        Jobs.settle("the activity gone", () -> !NotesJobs.words(NotesJobs.laidOut(fragment(main, CCMBillingFragment.class).getView())).contains("Care plan review"));
        // The other activity is still listed, so only the chosen row was removed.
        assertTrue(NotesJobs.words(fragment(main, CCMBillingFragment.class).getView()).contains("Medication reconciliation"));

        main.onBackPressed();
        NotesJobs.pause();
        // Two back presses, with a pause between them, leave the month and then the month list.
        main.onBackPressed();
        ProgramsJobs.shownOn(main, CCMSummaryPagerFragment.class, "Medication reconciliation");
        // The bill button is GONE, not just hidden, once the month has been billed.
        assertEquals("billed once: no bill button", View.GONE, VitalsJobTest.find(fragment(main, CCMSummaryPagerFragment.class).getView(),
                View.class, v -> v.getId() == R.id.ccm_bill_btn).getVisibility());
    }
}
