/*
 * Approves two kinds of pending request from the Pending Approvals screen, which the test opens
 * through a drawer row. First it taps Care Giver Requests, opens Ben Okafor's request in a dialog,
 * accepts it, and checks that the list is then empty. Next it goes back, opens Patient Requests,
 * views Pat Lindqvist's amendment, checks how the detail screen lays out the change, accepts it,
 * and checks the list again. Every accept goes through an alert dialog's positive button. The
 * `pending` helper finds the pager page that holds the requests still pending.
 */
package jobs;

import static jobs.Jobs.settle;
import static jobs.PatientsUi.tapRow;
import static jobs.VitalsJobTest.find;
import static jobs.VitalsJobTest.texts;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.Request.AmendmentRequestDetailFragment;
import fragments.Request.CareGiverPendingRequestListFragment;
import fragments.Request.PatientRequestsListFragment;
import fragments.Request.PatientRequestsPagerFragment;
import fragments.Request.PendingRequestFragment;
import util.utilities.CCMUtils;
import util.utilities.Util;

/** Job 22: a caregiver request and a patient's amendment request, approved from Pending Approvals. */
@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w360dp-h1600dp")
public class PendingApprovalsJobTest {

    @Test
    public void theCaregiverRequestAndThePatientsRequestAreAcceptedAndLeaveTheirLists() {
        // `SettingsJobTest.openFromDrawer` supplies the main activity with the drawer row already
        // chosen.
        MainActivity main = SettingsJobTest.openFromDrawer(10).get();
        settle("the pending approvals", () -> Util.getCurrentFragment(main) instanceof PendingRequestFragment);
        // `tapRow` finds the text, then climbs to its clickable parent or list item and taps that.
        tapRow(Util.getCurrentFragment(main).requireView(), "Care Giver Requests");
        settle("Ben Okafor's request", () -> Util.getCurrentFragment(main) instanceof CareGiverPendingRequestListFragment
                && texts(Util.getCurrentFragment(main).requireView()).contains("Care Giver: Ben Okafor"));
        // Tapping the caregiver's row opens the request in a dialog, which is then read as the
        // latest dialog.
        tapRow(Util.getCurrentFragment(main).requireView(), "Ben Okafor");
        android.view.View request = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        FootButtons.atFoot(request.findViewById(R.id.btnCancel), request.findViewById(R.id.btnSave), request.findViewById(R.id.btnThree)); // Cancel, Accept, Delete
        Jobs.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.btnSave)); // Accept
        // Accept asks for confirmation first, and only the positive button sends it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle("the emptied caregiver requests", () -> texts(Util.getCurrentFragment(main).requireView())
                .contains("No care giver pending request found."));
        // The toast is read only after the list has emptied, so it comes from the approval.
        assertEquals("Caregiver request approved.", ShadowToast.getTextOfLatestToast());

        // Pressing back must return to the Pending Approvals screen before the second request is
        // looked for.
        main.onBackPressed();
        settle("the pending approvals again", () -> Util.getCurrentFragment(main) instanceof PendingRequestFragment);
        tapRow(Util.getCurrentFragment(main).requireView(), "Patient Requests");
        settle("Pat Lindqvist's request", () -> Util.getCurrentFragment(main) instanceof PatientRequestsPagerFragment
                && texts(Util.getCurrentFragment(main).requireView()).contains("Pat Lindqvist"));
        // The view icon is the first shown `ImageView` with id `ivView`; hidden copies on other
        // pager pages are skipped.
        Jobs.tap(find(Util.getCurrentFragment(main).requireView(), ImageView.class, v -> v.getId() == R.id.ivView && v.isShown()));
        // The wait needs the header and the Accept text, so the detail screen's content has loaded
        // before the layout is checked.
        settle("the request's details", () -> Util.getCurrentFragment(main) instanceof AmendmentRequestDetailFragment
                && texts(Util.getCurrentFragment(main).requireView()).contains("Request Details|")
                && texts(Util.getCurrentFragment(main).requireView()).contains("Accept"));
        // The regex fixes the reading order: the header, one non-empty segment, then the "Current
        // Value" and "Requested Value" headers, a part holding the requested email, and the texts
        // ending with "Reject" and then "Accept".
        settle("the requested change under its headers, above the buttons", () -> texts(Util.getCurrentFragment(main).requireView())
                .matches("Request Details\\|[^|]+\\|Current Value\\|Requested Value\\|.*pat\\.lindqvist@example\\.com\\|.*\\|Reject\\|Accept\\|"));
        Jobs.tap(Util.getCurrentFragment(main).requireView().findViewById(R.id.btnThree)); // Accept
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // `pending` is called twice; the null check guards the second call, and the condition is
        // simply tried again while the pending page has not been built yet.
        settle("the emptied pending requests", () -> "Request accepted.".equals(ShadowToast.getTextOfLatestToast())
                && pending(main) != null && !texts(pending(main).requireView()).contains("Pat Lindqvist"));
    }

    /** The list of the requests still pending, the pager's first page. */
    private static PatientRequestsListFragment pending(MainActivity main) {
        // The requests are pages of the screen on top, so they are found among its child fragments
        // and not in the activity's fragments.
        for (Fragment f : Util.getCurrentFragment(main).getChildFragmentManager().getFragments()) {
            // A page counts only if its arguments mark it as the pending direction and its view
            // exists, so a page that was created but has no view yet is skipped.
            if (f instanceof PatientRequestsListFragment && "directionPending".equals(f.requireArguments().getString(CCMUtils.DIRECTION_KEY))
                    && f.getView() != null) return (PatientRequestsListFragment) f;
        }
        // Null means the current screen has no pending page with a view yet.
        return null;
    }
}
