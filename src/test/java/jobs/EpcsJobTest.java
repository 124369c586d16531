/*
 * One Robolectric test takes a controlled-substance refill from the eRx inbox to its detail
 * screen. The first Sign & Complete raises the EPCS agreement dialog, which is opened, ticked and
 * saved. The second Sign & Complete opens ControlledSubstanceFragment, whose WebView address is
 * then checked. signAndComplete finds and taps the visible button, and agreement looks the dialog
 * fragment up by tag.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.eRx.ControlledSubstanceFragment;
import fragments.eRx.EpcsAgreementDialogFragment;
import fragments.eRx.RefillAndErrorFragment;
import fragments.eRx.RefillRequestDetailFragment;
import fragments.eRx.RefillRequestListFragment;
import jobs.TasksJobTest.Ui;

/**
 * Job 56: a controlled-substance refill is signed: the prescriber first signs the EPCS agreement, then the server hands out
 * the vendor's two-factor signing page, which has no host here, so the job stops there.
 */
@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class)
public class EpcsJobTest {

    @Test
    public void signingAControlledRefillAsksForTheAgreementThenOpensTheVendorsSigningPage() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, Jobs.signInAsProvider()).setup();
        Ui.tapDrawerRow(main, "eRx");
        ListView inbox = VitalsJobTest.find(Ui.screen(main, RefillAndErrorFragment.class).getView(), ListView.class, v -> true);
        // Row 0 of the inbox list opens the refill requests.
        Jobs.seen(inbox).performItemClick(inbox.getChildAt(0), 0, 0);
        Fragment refills = Ui.screen(main, RefillRequestListFragment.class);
        Ui.waitForText(refills, "Received As: Oxycodone 5 mg oral tablet");
        Jobs.tap(ErxJobs.row(refills.getView(), "Received As: Oxycodone 5 mg oral tablet "));
        Fragment detail = Ui.screen(main, RefillRequestDetailFragment.class);
        Ui.idle();
        // No agreement is on file yet, so this first tap is expected to raise the agreement dialog
        // and not the signing page.
        signAndComplete(detail);

        Jobs.settle("the EPCS agreement", () -> agreement(main) != null);
        Dialog agreement = agreement(main).getDialog();
        // Comparing top positions on screen: a smaller top for the title puts it above the
        // message.
        assertTrue("the title heads the alert", PatientsUi.top(agreement.findViewById(R.id.tvShareDialogTitle)) < PatientsUi.top(agreement.findViewById(R.id.tv_error_msg)));
        // Tapping the message opens the agreement's body, which stays hidden until then.
        Jobs.tap(agreement.findViewById(R.id.tv_error_msg));
        Jobs.settle("the agreement's text", () -> agreement.findViewById(R.id.ll_agreement_parent).isShown());
        assertTrue(Ui.texts(agreement.getWindow().getDecorView()).toString(), Ui.shows(Jobs.seen(agreement.findViewById(R.id.tv_html)), "Electronic prescriptions"));
        Jobs.tap(agreement.findViewById(R.id.ch_agreement));
        Jobs.tap(agreement.findViewById(R.id.btnSave));
        // String.valueOf turns a missing toast into "null", so the comparison fails instead of
        // throwing.
        Jobs.settle("the agreement saved", () -> "EPCS agreement saved.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        // With the agreement saved, the same button now leads to the signing page.
        signAndComplete(detail);
        WebView page = Ui.screen(main, ControlledSubstanceFragment.class).getView().findViewById(R.id.sosWebView);
        String url = shadowOf(page).getLastLoadedUrl();
        // Only the start of the address and the prescription parameter are fixed; the launch token
        // between them is not checked.
        assertTrue(url, url.startsWith("https://epcs.rx-vendor.example/sign?launch_token="));
        assertTrue(url, url.endsWith("&prescription=25004"));
    }

    private static void signAndComplete(Fragment detail) {
        Button sign = VitalsJobTest.find(detail.getView(), Button.class, b -> "Sign & Complete".contentEquals(b.getText()) && b.isShown());
        assertEquals("Sign & Complete", sign.getText().toString());
        Jobs.tap(sign);
    }

    private static DialogFragment agreement(ActivityController<MainActivity> main) {
        // The dialog is added with its class name as tag, so the lookup returns null until the
        // dialog is shown.
        return (DialogFragment) main.get().getSupportFragmentManager().findFragmentByTag(EpcsAgreementDialogFragment.class.getName());
    }
}
