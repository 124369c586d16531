package jobs;

import static jobs.VitalsJobTest.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.TextView;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.RemoteMonitoring.patientList.RMPatientListFragment;
import fragments.RemoteMonitoring.rpmSummary.RPMSummaryFragment;
import util.utilities.navDrawer.DrawerOption;

@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w360dp-h1600dp")
public class RemoteMonitoringJobTest {

    @Test
    public void theRpmListFiltersByReadingsAndAPatientsSummaryKeepsTheAcknowledgement() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, Jobs.signInAsProvider()).setup();
        MainActivity main = controller.get();
        LogoutJobTest.tapDrawerRow(main, DrawerOption.REMOTE_MONITORING);
        controller.newIntent(Jobs.nextStarted(main));
        String today = ProgramsJobs.shownOn(main, RMPatientListFragment.class, "Hugo Brandt");
        assertTrue(today, today.contains("male, 73.(12/01/1953)|8 Mins|Hugo Brandt|Sam Patel|1|"));
        assertFalse("no reading today", today.contains("Nora Blevins"));
        shadowOf(main).clickMenuItem(R.id.ic_action_all);
        String all = ProgramsJobs.shownOn(main, RMPatientListFragment.class, "Nora Blevins");
        assertTrue(all, all.contains("Not Enrolled|Nora Blevins") && !all.contains("Kettering"));

        NotesJobs.tap(fragment(main, RMPatientListFragment.class).getView(), "Hugo Brandt");
        Jobs.settle("the RPM summary", () -> fragment(main, RPMSummaryFragment.class) != null
                && ((TextView) fragment(main, RPMSummaryFragment.class).getView().findViewById(R.id.tvReadingsCount)).getText().length() > 0);
        RPMSummaryFragment summary = fragment(main, RPMSummaryFragment.class);
        assertEquals("Reading(s) : 2", ((TextView) summary.getView().findViewById(R.id.tvReadingsCount)).getText().toString().trim());
        assertTrue(((TextView) summary.getView().findViewById(R.id.tvRPMStatus)).getText().toString().contains("Activated Since 06/01/2026"));
        assertTrue(((TextView) summary.getView().findViewById(R.id.tvRPMVisitHistory)).getText().toString().contains("05/28/2026"));
        CheckBox acknowledged = summary.getView().findViewById(R.id.chkAcknowledgement);
        assertFalse(acknowledged.isChecked());
        acknowledged.performClick();
        Jobs.settle("the saved acknowledgement", () -> "Acknowledgement saved.".equals(ShadowToast.getTextOfLatestToast()));

        RecordJobs.pullToRefresh(summary.getView().findViewById(R.id.SummarySwipeView));
        acknowledged.setChecked(false); // the reload, not the earlier tap, sets it
        Jobs.settle("the acknowledgement from the server", acknowledged::isChecked);
    }
}
