/*
 * Drives one long remote-monitoring scenario through the main activity under Robolectric. A
 * provider signs in, filters the monitoring patient list, opens one patient's summary and keeps an
 * acknowledgement, reviews and bills his pending reading, and revokes his monitoring. An
 * unenrolled patient is then taken through the enrollment wizard from her chart, and the test
 * checks that her summary shows the device and tracker chosen. Each step taps real views and waits
 * on a condition (a fragment, a dialog or a toast) before asserting on rendered text. Later steps
 * rely on the server state that earlier steps leave behind. The text checks match pieces of the
 * collected screen text joined by "|".
 */
package jobs;

import static jobs.VitalsJobTest.find;
import static jobs.VitalsJobTest.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.CCM.EnrollmentWizard.EnrollmentWizardPagerFragment;
import fragments.CCM.CCMTrackersFragment;
import fragments.CCM.ccmBilling.CCMBillingTimerFragment;
import fragments.CCM.problems.AddProblemFragment;
import fragments.CCM.problems.ICDCodeSelectionFragment;
import fragments.CCM.problems.ProblemListFragment;
import fragments.GlobalDevices.GlobalGeneralDevicesListFragment;
import fragments.GlobalTrackers.GlobalTrackersList;
import fragments.Patients.NewPatientSummaryFragment;
import fragments.RemoteMonitoring.devices.NewDevicesRPMFragment;
import fragments.RemoteMonitoring.patientList.RMPatientListFragment;
import fragments.RemoteMonitoring.rpmSummary.RPMSummaryFragment;
import fragments.RemoteMonitoring.rpmSummary.RPMSummaryPagerFragment;
import fragments.RemoteMonitoring.rpmSummary.ReviewPendingTrackersFragment;
import fragments.RemoteMonitoring.trackers.EditRPMTrackerFragment;
import fragments.CCM.ccmBilling.BillingSettingModel;
import util.utilities.navDrawer.DrawerOption;

/**
 * The screen qualifier sets the window size that the position comparisons below are measured in.
 */
@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w360dp-h1600dp")
public class RemoteMonitoringJobTest {

    @Test
    public void theRpmListFiltersByReadingsAndAPatientsSummaryKeepsTheAcknowledgement() {
        // setup() takes the activity through create, start and resume, using the provider sign-in
        // intent.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, Jobs.signInAsProvider()).setup();
        MainActivity main = controller.get();
        LogoutJobTest.tapDrawerRow(main, DrawerOption.REMOTE_MONITORING);
        // Robolectric does not launch the intent fired by the drawer tap, so it is handed back to
        // the same activity as a new intent to switch screens.
        controller.newIntent(Jobs.nextStarted(main));
        // shownOn waits until the named patient is on the list and returns the list's text; the
        // default view holds only patients with a reading today.
        String today = ProgramsJobs.shownOn(main, RMPatientListFragment.class, "Hugo Brandt");
        // (?s) lets . cross line breaks, and [^|]* lets the last-reading time vary while the
        // fields around it must match exactly in order.
        assertTrue(today, today.matches("(?s).*Hugo Brandt\\|male, 73\\.\\(12/01/1953\\)\\|Jordan Lane\\|25 Mins\\|Last reading [^|]*\\|Unreviewed trackers: 1\\|.*"));
        assertFalse("no reading today", today.contains("Nora Blevins"));
        // The date-range action reveals the search box, the two date fields and OK above the list.
        shadowOf(main).clickMenuItem(R.id.ic_action_date_range);
        View filter = fragment(main, RMPatientListFragment.class).getView();
        // The order is checked by comparing each view's top coordinate; the search box must sit
        // above the dates, and OK above the list.
        assertTrue("the search, then Start and End Date with OK, then the list", PatientsUi.top(filter.findViewById(R.id.edt_search))
                < PatientsUi.top(filter.findViewById(R.id.edt_from_date)) && PatientsUi.top(filter.findViewById(R.id.btn_ok)) < PatientsUi.top(filter.findViewById(R.id.customRecyclerView)));
        // The "all" action drops the reading filter, so the unenrolled patient appears with a Not
        // Enrolled status.
        shadowOf(main).clickMenuItem(R.id.ic_action_all);
        String all = ProgramsJobs.shownOn(main, RMPatientListFragment.class, "Nora Blevins");
        assertTrue(all, all.contains("Nora Blevins|female, 66.(05/22/1960)|Alex Morgan|Not Enrolled|") && !all.contains("Kettering"));

        NotesJobs.tap(fragment(main, RMPatientListFragment.class).getView(), "Hugo Brandt");
        // The summary is read only once its readings count has text, so the assertions below never
        // see a half-bound screen.
        Jobs.settle("the RPM summary", () -> fragment(main, RPMSummaryFragment.class) != null
                && ((TextView) fragment(main, RPMSummaryFragment.class).getView().findViewById(R.id.tvReadingsCount)).getText().length() > 0);
        RPMSummaryFragment summary = fragment(main, RPMSummaryFragment.class);
        // trim() drops padding around the count label.
        assertEquals("Reading(s) : 2", ((TextView) summary.getView().findViewById(R.id.tvReadingsCount)).getText().toString().trim());
        assertTrue(((TextView) summary.getView().findViewById(R.id.tvRPMStatus)).getText().toString().contains("Activated Since 06/01/2026"));
        assertTrue(((TextView) summary.getView().findViewById(R.id.tvRPMVisitHistory)).getText().toString().contains("05/28/2026"));
        CheckBox acknowledged = summary.getView().findViewById(R.id.chkAcknowledgement);
        assertFalse(acknowledged.isChecked());
        // Tapping the checkbox saves the acknowledgement, and the confirmation arrives as the
        // latest toast.
        Jobs.tap(acknowledged);
        Jobs.settle("the saved acknowledgement", () -> "Acknowledgement saved.".equals(ShadowToast.getTextOfLatestToast()));

        // Pull-to-refresh reloads the summary from the server.
        RecordJobs.pullToRefresh(summary.getView().findViewById(R.id.SummarySwipeView));
        acknowledged.setChecked(false); // the reload, not the earlier tap, sets it
        // The box only turns checked again if the reloaded data says so, which proves the
        // acknowledgement was stored.
        Jobs.settle("the acknowledgement from the server", acknowledged::isChecked);

        // The reading not yet reviewed, high on both values for his tracker's limits (140/90).
        Jobs.tap(summary.getView().findViewById(R.id.tvPendingBar));
        // The pending-review screen splits the value across views, so 148 and 91mmHg show up as
        // separate "|" pieces.
        String pending = ProgramsJobs.shownOn(main, ReviewPendingTrackersFragment.class, "Tracker : Blood Pressure |");
        assertTrue(pending, pending.contains("|Value|: 148/|91mmHg|") && pending.contains("|By : Hugo Brandt |Source : Device |"));
        // Review & Approve: the timer's Save reviews the readings, then logs the time as the review activity.
        Jobs.tap(fragment(main, ReviewPendingTrackersFragment.class).getView().findViewById(R.id.btnSave));
        // The timer screen is only used once the shared billing settings report valid data,
        // because the timer reads them.
        Jobs.settle("the billing timer", () -> fragment(main, CCMBillingTimerFragment.class) != null && BillingSettingModel.getInstance().isValidData());
        View timer = fragment(main, CCMBillingTimerFragment.class).getView();
        Jobs.tap(timer.findViewById(R.id.etTimerMin));
        Dialog minutes = ShadowDialog.getLatestDialog();
        // Scrolling the wheel five steps sets 5 minutes, which later reads back as "Billed Time:
        // 5m 0s".
        ProgramsJobs.scroll(minutes.findViewById(R.id.timerWheel), 5);
        Jobs.tap(minutes.findViewById(R.id.btnOk));
        Jobs.tap(timer.findViewById(R.id.btnSave));
        // showedToast searches every toast shown, so the review toast and the time toast can
        // arrive in either order.
        Jobs.settle("the readings reviewed and the time logged", () -> ShadowToast.showedToast("Trackers reviewed successfully.")
                && ShadowToast.showedToast("Time logged successfully.") && fragment(main, RPMSummaryFragment.class) != null);
        // A fresh load is needed before the summary lists the tracker as reviewed.
        RecordJobs.pullToRefresh(fragment(main, RPMSummaryFragment.class).getView().findViewById(R.id.SummarySwipeView));
        String reviewed = ProgramsJobs.shownOn(main, RPMSummaryFragment.class, "Billed Time: 5m 0s");
        assertTrue(reviewed, reviewed.contains("|Reviewed Tracker|Billed Time: 5m 0s|By: Alex Morgan|"));

        // Revoke RPM: his days on RPM call for the billing check first; his time may be billed, and he is revoked without a bill.
        Jobs.tap(fragment(main, RPMSummaryFragment.class).getView().findViewById(R.id.btnSave));
        // Save here starts revocation, and the billing-eligibility dialog must appear before any
        // answer is given.
        Jobs.settle("the billing check", () -> ShadowDialog.getLatestDialog() != null
                && NotesJobs.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "elligible to be billed") != null);
        NotesJobs.answer("Revoke without Generating Bill");
        // Revocation closes the summary, so the wait also requires its fragment to be gone.
        Jobs.settle("RPM revoked", () -> ShadowToast.showedToast("RPM services revoked.") && fragment(main, RPMSummaryFragment.class) == null);

        // Nora Blevins, not enrolled, goes through the RPM wizard from her chart; her RPM summary then shows the device and tracker chosen.
        ProgramsJobs.reopenChart(main, "Blevins", "27004");
        Jobs.settle("the RPM button", () -> fragment(main, NewPatientSummaryFragment.class) != null
                && fragment(main, NewPatientSummaryFragment.class).getView().findViewById(R.id.btn_rpm_enrollment).isShown());
        Jobs.tap(fragment(main, NewPatientSummaryFragment.class).getView().findViewById(R.id.btn_rpm_enrollment));
        // With no linked insurance, enrollment first asks for confirmation.
        Jobs.settle("the question on her insurance", () -> ShadowDialog.getLatestDialog() != null
                && NotesJobs.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "no insurances linked") != null);
        NotesJobs.answer("Yes");
        Jobs.settle("the RPM wizard", () -> fragment(main, EnrollmentWizardPagerFragment.class) != null && ProgramsJobs.stepper(main) != null);
        // The first two wizard steps are each answered Yes and then advanced.
        ProgramsJobs.answerYes(main);
        ProgramsJobs.forward(main);
        ProgramsJobs.answerYes(main);
        ProgramsJobs.forward(main);

        // The first EditText inside the location container is the searchable field.
        ProgramsJobs.pickInSearch(main, find(main.findViewById(R.id.et_location), EditText.class, e -> true), "Harbor West Annex");
        ProgramsJobs.lookUp(main.findViewById(R.id.ll_rendering_provider), "Morgan");
        ProgramsJobs.lookUp(main.findViewById(R.id.ll_billing_provider), "Morgan");
        ProgramsJobs.forward(main);
        // The step index must reach 2 before the care-team toast is read, so the toast checked is
        // the one from that save.
        Jobs.settle("the visit step", () -> ProgramsJobs.stepper(main).getCurrentStepPosition() == 2);
        assertEquals("Care team saved successfully.", ShadowToast.getTextOfLatestToast());

        Jobs.tap(main.findViewById(R.id.rbEncConducted));
        RecordJobs.pickToday(main, find(main.findViewById(R.id.etEncDate), EditText.class, e -> true));
        ProgramsJobs.forward(main);
        Jobs.settle("the consent step", () -> ProgramsJobs.stepper(main).getCurrentStepPosition() == 3);
        Jobs.type(find(main.findViewById(R.id.etConsentDescription), EditText.class, e -> true), "Agreed to send home weight readings");
        ProgramsJobs.forward(main);
        Jobs.settle("the problems step", () -> ProgramsJobs.stepper(main).getCurrentStepPosition() == 4);

        // The floating add button opens a choice sheet, and "Add New Problem" leads to the ICD
        // code search.
        Jobs.tap(fragment(main, ProblemListFragment.class).getView().findViewById(R.id.addFloatingBtn));
        RecordJobs.tapOption("Add New Problem");
        Jobs.settle("the ICD search", () -> fragment(main, ICDCodeSelectionFragment.class) != null);
        Jobs.type(find(fragment(main, ICDCodeSelectionFragment.class).getView(), EditText.class, e -> true), "hypertension");
        // Codes come back from the server, so the wait is for the I10 entry in the results.
        Jobs.settle("the codes found", () -> RecordJobs.shown(main, ICDCodeSelectionFragment.class).contains("I10|"));
        // The first clickable view holding a code title is the first result row.
        Jobs.tap(find(fragment(main, ICDCodeSelectionFragment.class).getView().findViewById(R.id.customRecyclerView), View.class,
                v -> v.findViewById(R.id.codeTitle) != null && v.isClickable()));
        Jobs.settle("the problem form", () -> fragment(main, AddProblemFragment.class) != null);
        Jobs.tap(fragment(main, AddProblemFragment.class).getView().findViewById(R.id.btnCancel)); // labelled "Save"
        // After the problem form closes, the wizard's stepper must be back before moving on.
        Jobs.settle("the wizard again", () -> fragment(main, AddProblemFragment.class) == null && ProgramsJobs.stepper(main) != null);
        ProgramsJobs.forward(main);

        // The device step is ready once its Weight row is listed.
        View devices = NotesJobs.showing(main, NewDevicesRPMFragment.class, "Weight");
        Jobs.tap(NotesJobs.row(devices, "Weight").findViewById(R.id.chkDeviceSelect));
        // Checking a device re-lays out its row, so after the pause the row is fetched again from
        // the laid-out list before its radio button is tapped.
        NotesJobs.pause();
        View weight = NotesJobs.row(NotesJobs.laidOut(devices), "Weight");
        Jobs.tap(weight.findViewById(R.id.rbYes));
        ProgramsJobs.lookUp(weight, "scale"); // the device names the server's catalogue holds for the typed text
        // The catalogue result dialog offers Cancel and Accept; Accept takes the matched device.
        assertEquals("Cancel", ((Button) Jobs.seen(ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel))).getText().toString());
        Button accept = ShadowDialog.getLatestDialog().findViewById(R.id.btnSave);
        assertEquals("Accept", accept.getText().toString());
        Jobs.tap(accept);
        Jobs.tap(devices.findViewById(R.id.chkUserIsEducated));
        ProgramsJobs.forward(main);
        // The trackers step lists the tracker created for the chosen device with its daily
        // frequency.
        String trackers = ProgramsJobs.shownOn(main, EnrollmentWizardPagerFragment.class, "Daily 1 Times");
        assertTrue(trackers, trackers.contains("|Weight|Daily 1 Times|"));
        // Her weight tracker edited: its problem associated and its instructions changed, kept for her.
        Jobs.tap(NotesJobs.row(fragment(main, CCMTrackersFragment.class).getView(), "Weight"));
        // Tapping the tracker row opens its edit form.
        Jobs.settle("the tracker's form", () -> fragment(main, EditRPMTrackerFragment.class) != null);
        NotesJobs.pause();
        View tracker = fragment(main, EditRPMTrackerFragment.class).getView();
        Jobs.tap(tracker.findViewById(R.id.addPlusImgV));
        AlertDialog problems = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 0 is the first problem offered, which is the hypertension problem added
        // earlier.
        problems.getListView().performItemClick(null, 0, 0);
        Jobs.tap(problems.getButton(AlertDialog.BUTTON_POSITIVE));
        EditText instructions = find(tracker.findViewById(R.id.edt_instructions), EditText.class, e -> true);
        Jobs.type(instructions, "Weigh after waking, before breakfast.");
        Jobs.tap(tracker.findViewById(R.id.btnSave));
        Jobs.settle("the tracker saved", () -> ShadowToast.showedToast("Tracker saved successfully.") && fragment(main, EditRPMTrackerFragment.class) == null);
        ProgramsJobs.forward(main);
        // The wizard's last step summarises the care team, problems, devices and trackers entered
        // in the earlier steps.
        String sums = ProgramsJobs.shownOn(main, EnrollmentWizardPagerFragment.class, "Monitoring Preferences|");
        assertTrue(sums, sums.contains("|Rendering Provider: Alex Morgan |Billing Personal: Alex Morgan |Location: Harbor West Annex |")
                && sums.contains("|Problems|Essential (primary) hypertension |")
                && sums.contains("|Devices: Weight |Supplied: Yes |Device Information: Body weight scale, cellular |")
                && sums.contains("|Weight|Frequency: Daily 1 Times |Instructions: Weigh after waking, before breakfast. |"));

        // Advancing past the summary enrolls her and opens her RPM summary.
        ProgramsJobs.forward(main);
        Jobs.settle("her RPM summary", () -> fragment(main, RPMSummaryFragment.class) != null);
        assertTrue(ShadowToast.showedToast("Patient enrolled successfully."));
        ProgramsJobs.shownOn(main, RPMSummaryFragment.class, "Essential (primary) hypertension");
        // The Devices and Trackers tabs each load their own list fragment, which is checked for
        // the chosen device and tracker.
        ProgramsJobs.showTab(main, RPMSummaryPagerFragment.class, "Devices");
        ProgramsJobs.shownOn(main, GlobalGeneralDevicesListFragment.class, "Body weight scale, cellular");
        ProgramsJobs.showTab(main, RPMSummaryPagerFragment.class, "Trackers");
        ProgramsJobs.shownOn(main, GlobalTrackersList.class, "Weight|Daily 1 Times|");
    }
}
