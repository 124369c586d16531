/*
 * Runs the billing timer flows from an open chart, driving views, dialogs, toasts and services
 * through Robolectric shadows. The first test checks that the overlay permission is asked for
 * before the timer opens, that saving needs an activity, and that the logged minutes appear in the
 * CCM summary. The second starts the timer, creates its floating overlay service by hand, and taps
 * the overlay to return, pause and log. Each settle call is given a description and a condition
 * that the steps after it rely on.
 */
package jobs;

import static jobs.Jobs.settle;
import static jobs.VitalsJobTest.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.provider.Settings;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.wx.wheelview.widget.WheelView;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.CCM.CCMSummaryPagerFragment;
import fragments.CCM.ccmBilling.BillingSettingModel;
import fragments.CCM.ccmBilling.CCMBillingTimerFragment;
import fragments.Patients.NewPatientSummaryFragment;
import fragments.services.FloatingTimerViewService;

/**
 * Each test runs under FreshAppRunner with StandInApp as the application and a 360dp by 1600dp
 * screen configuration.
 */
@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w360dp-h1600dp")
public class BillingTimerJobTest {

    /**
     * Declined permission first, then granted; the entry is saved once without and once with an
     * activity, and the summary is read last.
     */
    @Test
    public void timeLoggedOnTheBillingTimerNeedsOverlayPermissionAndAnActivityAndShowsInTheCcmSummary() {
        MainActivity main = VitalsJobTest.openChart("Kettering", "27002");
        settle("the chart summary", () -> fragment(main, NewPatientSummaryFragment.class) != null);
        // With overlays denied, the billing timer menu item shows the permission dialog instead of
        // opening the timer.
        ShadowSettings.setCanDrawOverlays(false);
        shadowOf(main).clickMenuItem(R.id.icBillingTimer);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Permission required", shadowOf(ask).getTitle().toString());
        Jobs.tap(ask.getButton(AlertDialog.BUTTON_POSITIVE));
        NotesJobs.pause();
        android.content.Intent settings;
        // Skips any other activities started meanwhile and stops at the first intent whose action
        // opens the overlay-permission settings screen.
        do settings = shadowOf(main).getNextStartedActivity(); while (settings != null && !Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(settings.getAction()));
        // The settings intent's data names this app's package, so the system opens its own overlay
        // toggle.
        assertEquals("package:org.evsarix.carecinch", String.valueOf(settings.getData()));

        ShadowSettings.setCanDrawOverlays(true); // the user allows it in the system settings and comes back
        shadowOf(main).clickMenuItem(R.id.icBillingTimer);
        settle("the billing timer", () -> fragment(main, CCMBillingTimerFragment.class) != null);
        CCMBillingTimerFragment timer = fragment(main, CCMBillingTimerFragment.class);
        // Picking an activity and saving both need the CCM activity data loaded into the
        // BillingSettingModel singleton.
        settle("the CCM activities", () -> BillingSettingModel.getInstance().isValidData());

        // Tapping the minutes field opens a dialog holding a wheel picker.
        Jobs.tap(timer.getView().findViewById(R.id.etTimerMin));
        Dialog minutes = ShadowDialog.getLatestDialog();
        WheelView<?> wheel = minutes.findViewById(R.id.timerWheel);
        // Scrolling the wheel to 15 and pressing OK writes "15" into the minutes field, as the
        // next assertion checks.
        ProgramsJobs.scroll(wheel, 15);
        Jobs.tap(minutes.findViewById(R.id.btnOk));
        assertEquals("15", ((TextView) timer.getView().findViewById(R.id.etTimerMin)).getText().toString());
        // Minutes alone are not enough: saving without an activity only raises a toast and keeps
        // the timer open.
        Jobs.tap(timer.getView().findViewById(R.id.btnSave));
        assertEquals("Please provide both Activity and Points.", ShadowToast.getTextOfLatestToast());

        // Taps the first AutoCompleteTextView inside the activities container so its suggestions
        // are showing before one is picked.
        Jobs.tap(VitalsJobTest.find(timer.getView().findViewById(R.id.activities_auto), AutoCompleteTextView.class, v -> true));
        RecordJobs.pick(timer.getView().findViewById(R.id.activities_auto), "Phone call with patient");
        Jobs.tap(timer.getView().findViewById(R.id.btnSave));
        // A successful save closes the timer fragment and returns to the chart summary.
        settle("the chart again", () -> fragment(main, CCMBillingTimerFragment.class) == null);
        assertEquals("Time logged successfully.", ShadowToast.getTextOfLatestToast());

        Jobs.tap(fragment(main, NewPatientSummaryFragment.class).getView().findViewById(R.id.btnCCM));
        String summary = ProgramsJobs.shownOn(main, CCMSummaryPagerFragment.class, "Phone call with patient");
        // The summary must hold the logged entry with a billed time of 15m 0s and a ": 36 Mins |"
        // figure; on failure the whole text is printed.
        assertTrue(summary, summary.contains("Phone call with patient|By: Alex Morgan|Billed Time: 15m 0s|") && summary.contains(": 36 Mins |"));
    }

    /** Job 109: Start leaves the timer counting on the floating overlay; a tap on it brings the timer back to pause and log. */
    @Test
    public void aStartedTimerCountsOnTheFloatingOverlayWhoseTapReopensItToLogTheTime() {
        MainActivity main = VitalsJobTest.openChart("Kettering", "27002");
        settle("the chart summary", () -> fragment(main, NewPatientSummaryFragment.class) != null);
        // Overlay permission is granted up front, so the menu item opens the timer directly.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(main).clickMenuItem(R.id.icBillingTimer);
        // The condition clicks the activities field on every check until its adapter is set, so
        // the suggestions exist before picking.
        settle("the CCM activities in their field", () -> fragment(main, CCMBillingTimerFragment.class) != null && VitalsJobTest.find(fragment(main,
                CCMBillingTimerFragment.class).getView().findViewById(R.id.activities_auto), AutoCompleteTextView.class, v -> v.performClick() && v.getAdapter() != null) != null);
        View timer = fragment(main, CCMBillingTimerFragment.class).getView();
        assertEquals("Start", ((TextView) timer.findViewById(R.id.btnTimerStart)).getText().toString());
        RecordJobs.pick(timer.findViewById(R.id.activities_auto), "Phone call with patient");
        // Start closes the timer fragment, leaving the count to the floating overlay.
        Jobs.tap(timer.findViewById(R.id.btnTimerStart));
        NotesJobs.pause();
        assertEquals(null, fragment(main, CCMBillingTimerFragment.class));
        // Robolectric does not run started services by itself, so the service from the next
        // started-service intent is built and created here.
        Robolectric.buildService(FloatingTimerViewService.class, shadowOf(main.getApplication()).getNextStartedService()).create();
        View[] overlay = new View[1];
        // Finds the overlay among the views added to the shadow window manager by its seconds
        // field, and waits until that field has moved past "00".
        settle("the overlay counting", () -> (overlay[0] = ((ShadowWindowManagerImpl) Shadow.extract(main.getSystemService(Context.WINDOW_SERVICE))).getViews()
                .stream().filter(v -> v.findViewById(R.id.tvSec) != null).findFirst().orElse(null)) != null
                && !"00".contentEquals(((TextView) overlay[0].findViewById(R.id.tvSec)).getText()));

        // A down at (5, 5) and an up 100 ms later act as a tap on the overlay.
        long t = SystemClock.uptimeMillis();
        overlay[0].dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        overlay[0].dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 5, 5, 0));
        settle("the timer again", () -> fragment(main, CCMBillingTimerFragment.class) != null);
        View again = fragment(main, CCMBillingTimerFragment.class).getView();
        // The reopened timer reads Pause, showing the count kept running while the timer was
        // closed.
        assertEquals("Pause", ((TextView) again.findViewById(R.id.btnTimerStart)).getText().toString());
        Jobs.tap(again.findViewById(R.id.btnTimerStart));
        NotesJobs.pause();
        Jobs.tap(again.findViewById(R.id.btnSave));
        settle("the time logged", () -> "Time logged successfully.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
