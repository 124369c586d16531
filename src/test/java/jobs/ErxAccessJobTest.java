/*
 * Two tests open drawer entries 31 and 32 through SettingsJobTest.openFromDrawer and use
 * vendorPage to read the address that ControlledSubstanceFragment's WebView last loaded. The first
 * entry asks for an NPI in a dialog before the page: five digits are refused with a toast, and ten
 * digits let the page load.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.EditText;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.eRx.ControlledSubstanceFragment;
import jobs.TasksJobTest.Ui;

/**
 * Jobs 58 and 59: the drawer's Logical Access Control (after the NPI check) and Prescriber Dashboard open the
 * e-prescribing vendor's page at the address the server hands out; the vendor's host is not here, so they stop there.
 */
@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class)
public class ErxAccessJobTest {

    @Test
    public void logicalAccessControlChecksTheNpiThenOpensTheVendorsPage() {
        ActivityController<MainActivity> main = SettingsJobTest.openFromDrawer(31);
        Dialog npiDialog = ShadowDialog.getLatestDialog();
        // et_npi is searched for its EditText, so the id can name the field itself or a wrapper
        // around it.
        EditText npi = VitalsJobTest.find(npiDialog.findViewById(R.id.et_npi), EditText.class, e -> true);
        Jobs.type(npi, "12345");
        Jobs.tap(npiDialog.findViewById(R.id.btnSave));
        // The refusal leaves the dialog open, so the same field and Save button are used again.
        assertEquals("NPI must be 10 digits.", ShadowToast.getTextOfLatestToast());

        Jobs.type(npi, "1234567893");
        Jobs.tap(npiDialog.findViewById(R.id.btnSave));
        // Only the start of the address is checked; the launch token after it is not.
        assertTrue(vendorPage(main).startsWith("https://epcs.rx-vendor.example/lac?launch_token="));
    }

    @Test
    public void thePrescriberDashboardOpensTheVendorsPage() {
        assertTrue(vendorPage(SettingsJobTest.openFromDrawer(32)).startsWith("https://epcs.rx-vendor.example/prescriber-dashboard?launch_token="));
    }

    /**
     * Robolectric's WebView shadow records the last loaded URL without fetching it.
     */
    private static String vendorPage(ActivityController<MainActivity> main) {
        WebView page = Ui.screen(main, ControlledSubstanceFragment.class).getView().findViewById(R.id.sosWebView);
        return shadowOf(page).getLastLoadedUrl();
    }
}
