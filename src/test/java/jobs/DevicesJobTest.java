/*
 * Drives a patient's Devices tab end to end. It checks the seeded general list, adds an
 * implantable device by looking up a typed UDI, views the procedures tied to it and saves it. It
 * then adds a general device the practice did not supply, which needs a comment, and checks that
 * this comment is later offered with the practice's comments. Each step looks up the current
 * fragment from the activity and calls settle on a visible condition before acting again, so no
 * step uses a screen that has not yet appeared.
 */
package jobs;

import static jobs.Jobs.settle;
import static jobs.RecordJobs.shown;
import static jobs.VitalsJobTest.find;
import static jobs.VitalsJobTest.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.GlobalDevices.AddGlobalDeviceFragment;
import fragments.GlobalDevices.GlobalDevicesPagerFragment;
import fragments.GlobalDevices.GlobalGeneralDevicesListFragment;
import fragments.GlobalDevices.GlobalImplantableDeviceDetailFragment;
import fragments.GlobalDevices.GlobalImplantableDevicesListFragment;
import fragments.ProcedureOrders.SearchCPTProcedureFragment;

@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w360dp-h1600dp")
public class DevicesJobTest {

    @Test
    public void theDevicesTabListsGeneralAndImplantedDevicesAndATypedUdiIsLookedUpAndSaved() {
        MainActivity main = RecordJobs.openTab("Rivera", "5001", "Devices", GlobalDevicesPagerFragment.class, "Cardiac pacemaker, dual chamber");
        String general = shown(main, GlobalDevicesPagerFragment.class);
        // shown joins the pager's texts between '|' marks, so this checks the cuff's tracker, date
        // added and IMEI as neighbouring texts in that order; the message prints the whole text
        // when it fails.
        assertTrue(general, general.contains("|Home blood pressure cuff||Tracker: Blood Pressure ||Date Added: 10/05/2026 11:00 |IMEI: 356938035643809 |"));

        Jobs.tap(fragment(main, GlobalImplantableDevicesListFragment.class).getView().findViewById(R.id.addFloatingBtn));
        settle("the device form", () -> fragment(main, AddGlobalDeviceFragment.class) != null);
        AddGlobalDeviceFragment add = fragment(main, AddGlobalDeviceFragment.class);
        // Validating before a tracker is chosen must be refused with a toast and must not leave
        // the form.
        Jobs.tap(add.getView().findViewById(R.id.btnValidate));
        assertEquals("Please choose tracker first", ShadowToast.getTextOfLatestToast());

        // pick needs the tracker field's adapter, so the test waits until the field has one.
        settle("the trackers a device measures for", () -> find(add.getView().findViewById(R.id.spTrack), android.widget.AutoCompleteTextView.class,
                v -> v.getAdapter() != null) != null);
        RecordJobs.pick(add.getView().findViewById(R.id.spTrack), "Weight");
        // The typed UDI carries lot (10) LK2291, serial (21) K7781 and expiry (17) 310101, which
        // the detail must show as lot, serial and 01/01/2031.
        Jobs.type(find(add.getView().findViewById(R.id.etUDINumber), EditText.class, e -> true), "(01)00884838026247(17)310101(10)LK2291(21)K7781");
        Jobs.tap(add.getView().findViewById(R.id.btnValidate));
        settle("the looked-up device", () -> fragment(main, GlobalImplantableDeviceDetailFragment.class) != null);
        GlobalImplantableDeviceDetailFragment device = fragment(main, GlobalImplantableDeviceDetailFragment.class);
        assertTrue(shown(main, GlobalImplantableDeviceDetailFragment.class).contains("Lot Number|LK2291|Serial Number|K7781|Expiration Date|01/01/2031|"));
        // A device that has only been looked up is not saved yet, so the detail's button reads
        // Save.
        assertEquals("Save", ((android.widget.TextView) device.getView().findViewById(R.id.btnSave)).getText().toString());
        Jobs.tap(device.getView().findViewById(R.id.btnProcedures)); // the patient's procedure orders' tests, one ticked for the device
        settle("the patient's procedures", () -> shown(main, SearchCPTProcedureFragment.class).contains("Electrocardiogram, 12 leads"));
        // Only some of the patient's ordered tests are listed: Spirometry must appear and the
        // glucose test must not.
        assertTrue(shown(main, SearchCPTProcedureFragment.class), shown(main, SearchCPTProcedureFragment.class).contains("Spirometry")
                && !shown(main, SearchCPTProcedureFragment.class).contains("Glucose, quantitative"));
        Jobs.tap(fragment(main, SearchCPTProcedureFragment.class).getView().findViewById(R.id.btnCancel));
        // Both conditions are needed: the search screen must be gone and the detail back before it
        // is looked up again.
        settle("the device again", () -> fragment(main, GlobalImplantableDeviceDetailFragment.class) != null && fragment(main, SearchCPTProcedureFragment.class) == null);
        // The detail is fetched again instead of reusing the earlier reference, which may no
        // longer be the fragment on screen.
        device = fragment(main, GlobalImplantableDeviceDetailFragment.class);
        Jobs.tap(device.getView().findViewById(R.id.btnSave));
        // Save asks for confirmation in an alert, and its positive button confirms.
        Jobs.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        settle("the list with the new implant", () -> fragment(main, GlobalImplantableDeviceDetailFragment.class) == null
                && shown(main, GlobalDevicesPagerFragment.class).contains("Knee prosthesis, total"));
        assertTrue(ShadowToast.showedToast("Device saved successfully."));
        // The device's name comes from the UDI lookup and its tracker from the pick.
        assertTrue(shown(main, GlobalDevicesPagerFragment.class).contains("|Device|Knee prosthesis, total|Tracker|Weight|"));

        // A general device the practice did not supply needs a comment: one typed is kept among the practice's comments.
        Jobs.tap(fragment(main, GlobalGeneralDevicesListFragment.class).getView().findViewById(R.id.addFloatingBtn));
        settle("the general device form", () -> fragment(main, AddGlobalDeviceFragment.class) != null);
        AddGlobalDeviceFragment unsupplied = fragment(main, AddGlobalDeviceFragment.class);
        // Here the wait also needs at least one tracker item, not just an adapter.
        settle("the trackers", () -> find(unsupplied.getView().findViewById(R.id.spTrack), AutoCompleteTextView.class,
                v -> v.getAdapter() != null && v.getAdapter().getCount() > 0) != null);
        RecordJobs.pick(unsupplied.getView().findViewById(R.id.spTrack), "Weight");
        // rbNo marks the device as not supplied, which makes a comment required at validation.
        Jobs.tap(unsupplied.getView().findViewById(R.id.rbNo));
        Jobs.tap(unsupplied.getView().findViewById(R.id.btnValidate));
        assertEquals("Comments are required.", ShadowToast.getTextOfLatestToast());
        Jobs.tap(unsupplied.getView().findViewById(R.id.addPlusImgV));
        Jobs.type(find(ShadowDialog.getLatestDialog().findViewById(R.id.etDialogComment), EditText.class, e -> true), "Scale borrowed from a neighbour");
        // Checks that the comment dialog's Cancel and Save sit at its foot.
        FootButtons.atFoot(ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel), ShadowDialog.getLatestDialog().findViewById(R.id.btnSave));
        assertTrue("the title heads the comment", PatientsUi.top(ShadowDialog.getLatestDialog().findViewById(R.id.titleText))
                < PatientsUi.top(ShadowDialog.getLatestDialog().findViewById(R.id.etDialogComment)));
        Jobs.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnSave));
        // Once the comment is kept, validating asks for the device's name in an alert.
        Jobs.tap(unsupplied.getView().findViewById(R.id.btnValidate));
        Jobs.type(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.etUserInput), "Bathroom scale");
        Jobs.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        settle("the list with the general device", () -> fragment(main, AddGlobalDeviceFragment.class) == null
                && shown(main, GlobalDevicesPagerFragment.class).contains("|Bathroom scale||Tracker: Weight |"));
        assertTrue(shown(main, GlobalDevicesPagerFragment.class), shown(main, GlobalDevicesPagerFragment.class).contains("|Comments: Scale borrowed from a neighbour ||Supplied: No |Mark active|History|"));

        Jobs.tap(fragment(main, GlobalGeneralDevicesListFragment.class).getView().findViewById(R.id.addFloatingBtn));
        // Three comments must be offered on a new form: the practice's comments plus the one typed
        // above.
        settle("the comments offered", () -> fragment(main, AddGlobalDeviceFragment.class) != null
                && find(fragment(main, AddGlobalDeviceFragment.class).getView().findViewById(R.id.spComments), AutoCompleteTextView.class,
                        v -> v.getAdapter() != null && v.getAdapter().getCount() == 3) != null);
        AutoCompleteTextView comments = find(fragment(main, AddGlobalDeviceFragment.class).getView().findViewById(R.id.spComments), AutoCompleteTextView.class, v -> true);
        assertEquals("Patient uses a device of their own", comments.getAdapter().getItem(0).toString());
        // The comment typed above is the third item, after the practice's own comments.
        assertEquals("Scale borrowed from a neighbour", comments.getAdapter().getItem(2).toString());
    }
}
