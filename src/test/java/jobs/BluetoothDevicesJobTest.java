/*
 * Covers two Bluetooth device flows reached from the navigation drawer. On the device-types
 * screen, Bluetooth is first declined, giving a toast, then accepted after runtime permissions are
 * granted and GPS is enabled, and the scan that follows runs and ends with an empty list. On the
 * connection screen, the scan first shows a picker of practice locations; once one is chosen it
 * shows that location and starts both a Bluetooth enable request and a runtime permission request.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.deviceIntegration.iHealth.fragments.iHealthDeviceScanFragment;
import fragments.deviceIntegration.iHealth.fragments.iHealthDevicesFragment;
import util.eko.EKOConnectFragment;
import util.eko.EKOScanFragment;
import util.utilities.appDialog.MultiSearchDialogFragment;
import util.utilities.navDrawer.DrawerOption;

/** Jobs 100 and 101: the Bluetooth devices' screens, their checks, and a scan that finds no device here. */
@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class)
public class BluetoothDevicesJobTest {

    /** The device types listed; Bluetooth asked for; with it on and the permissions given the scan ends with no device. */
    @Test
    public void anIHealthDeviceTypeAsksForBluetoothAndItsScanEndsFindingNothing() {
        // Opens the main activity through the drawer option for the device-types screen.
        ActivityController<MainActivity> main = MessagingJobs.openFromDrawer(DrawerOption.iHEALTH_DEVICES);
        // Gets the device-types fragment by its class and the text BP5, then checks the other
        // listed type is shown too.
        View types = MessagingJobs.screen(main, iHealthDevicesFragment.class, "BP5").getView();
        assertTrue(MessagingJobs.shows(types, "PO3/PO3M"));
        Jobs.tap(types.findViewById(R.id.llBP5));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Bluetooth Required", shadowOf(ask).getTitle().toString());
        // Declining the Bluetooth prompt ends with a toast saying no device can connect.
        Jobs.tap(ask.getButton(AlertDialog.BUTTON_NEGATIVE));
        NotesJobs.pause();
        assertEquals("Can't connect to any device because of no Bluetooth.", ShadowToast.getTextOfLatestToast());

        // Grants location, Bluetooth, audio and the newer Bluetooth scan and connect permissions
        // so the second tap can go on to the scan.
        shadowOf(main.get().getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        // Turns on the GPS provider so the location check before scanning passes.
        shadowOf((LocationManager) main.get().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Jobs.tap(types.findViewById(R.id.llBP5));
        // The positive button of the repeated prompt turns the adapter on, which the next
        // assertion confirms.
        Jobs.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        NotesJobs.pause();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        View scan = MessagingJobs.screen(main, iHealthDeviceScanFragment.class, null).getView();
        // Both waits are needed: the menu title reads Stop Scan while scanning and Scan Now once
        // it ends, and only seeing the first proves the second is the scan's end.
        Jobs.settle("the scan running", () -> "Stop Scan".contentEquals(shadowOf(main.get()).getOptionsMenu().findItem(R.id.action_scan_device).getTitle()));
        Jobs.settle("the scan's end", () -> "Scan Now".contentEquals(shadowOf(main.get()).getOptionsMenu().findItem(R.id.action_scan_device).getTitle()));
        assertEquals(null, ((RecyclerView) Jobs.seen(scan.findViewById(R.id.customRecyclerView))).getAdapter()); // the list has the room, empty
    }

    /** Connection opens the scan, which asks for the practice location first and then for the Bluetooth permissions. */
    @Test
    public void theEkoScanTakesAPracticeLocationAndAsksForBluetooth() {
        ActivityController<MainActivity> main = MessagingJobs.openFromDrawer(DrawerOption.EKO_MENU);
        Jobs.tap(MessagingJobs.screen(main, EKOConnectFragment.class, "Connection").getView().findViewById(R.id.button_connection));
        // The scan fragment is looked up by class alone, with no text to wait for.
        EKOScanFragment scan = MessagingJobs.screen(main, EKOScanFragment.class, null);
        MultiSearchDialogFragment[] pick = new MultiSearchDialogFragment[1];
        // The location picker is a child dialog fragment of the scan; the wait also needs its
        // dialog created before its views are read.
        Jobs.settle("the location picker", () -> (pick[0] = (MultiSearchDialogFragment) scan.getChildFragmentManager().getFragments().stream()
                .filter(MultiSearchDialogFragment.class::isInstance).findFirst().orElse(null)) != null && pick[0].getDialog() != null);
        // Takes the first ListView in the picker dialog's window as the list of locations.
        ListView locations = VitalsJobTest.find(pick[0].getDialog().getWindow().getDecorView(), ListView.class, v -> true);
        assertEquals("Harbor Main Office", String.valueOf(locations.getAdapter().getItem(0)));
        // Clicking row 0 selects the first location, after which the scan screen shows it.
        Jobs.seen(locations).performItemClick(null, 0, 0);
        MessagingJobs.waitFor(scan.getView(), "Location: Harbor Main Office");

        NotesJobs.pause();
        java.util.List<String> asked = new java.util.ArrayList<>();
        // Drains every activity started so far, keeping only each intent's action.
        for (android.content.Intent i; (i = shadowOf(main.get()).getNextStartedActivity()) != null; ) asked.add(i.getAction());
        // Both the Bluetooth enable request and the platform's runtime permission request must
        // have been started; on failure the collected actions are printed.
        assertTrue(asked.toString(), asked.contains(BluetoothAdapter.ACTION_REQUEST_ENABLE) && asked.contains("android.content.pm.action.REQUEST_PERMISSIONS"));
    }
}
