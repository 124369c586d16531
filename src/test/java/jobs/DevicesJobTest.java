package jobs;

import static jobs.Jobs.settle;
import static jobs.RecordJobs.shown;
import static jobs.VitalsJobTest.find;
import static jobs.VitalsJobTest.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.GlobalDevices.AddGlobalDeviceFragment;
import fragments.GlobalDevices.GlobalDevicesPagerFragment;
import fragments.GlobalDevices.GlobalImplantableDeviceDetailFragment;
import fragments.GlobalDevices.GlobalImplantableDevicesListFragment;

@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w360dp-h1600dp")
public class DevicesJobTest {

    @Test
    public void theDevicesTabListsGeneralAndImplantedDevicesAndATypedUdiIsLookedUpAndSaved() {
        MainActivity main = RecordJobs.openTab("Rivera", "5001", "Devices", GlobalDevicesPagerFragment.class, "Cardiac pacemaker, dual chamber");
        String general = shown(main, GlobalDevicesPagerFragment.class);
        assertTrue(general, general.contains("Home blood pressure cuff||") && general.contains("|Date Added: 10/05/2026 11:00 ||IMEI: 356938035643809 |"));

        fragment(main, GlobalImplantableDevicesListFragment.class).getView().findViewById(R.id.addFloatingBtn).performClick();
        settle("the device form", () -> fragment(main, AddGlobalDeviceFragment.class) != null);
        AddGlobalDeviceFragment add = fragment(main, AddGlobalDeviceFragment.class);
        add.getView().findViewById(R.id.btnValidate).performClick();
        assertEquals("Please choose tracker first", ShadowToast.getTextOfLatestToast());

        settle("the trackers a device measures for", () -> find(add.getView().findViewById(R.id.spTrack), android.widget.AutoCompleteTextView.class,
                v -> v.getAdapter() != null) != null);
        RecordJobs.pick(add.getView().findViewById(R.id.spTrack), "Weight");
        find(add.getView().findViewById(R.id.etUDINumber), EditText.class, e -> true).setText("(01)00884838026247(17)310101(10)LK2291(21)K7781");
        add.getView().findViewById(R.id.btnValidate).performClick();
        settle("the looked-up device", () -> fragment(main, GlobalImplantableDeviceDetailFragment.class) != null);
        GlobalImplantableDeviceDetailFragment device = fragment(main, GlobalImplantableDeviceDetailFragment.class);
        assertTrue(shown(main, GlobalImplantableDeviceDetailFragment.class).contains("Lot Number|LK2291|Serial Number|K7781|Expiration Date|01/01/2031|"));
        device.getView().findViewById(R.id.btnSave).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle("the list with the new implant", () -> fragment(main, GlobalImplantableDeviceDetailFragment.class) == null
                && shown(main, GlobalDevicesPagerFragment.class).contains("Knee prosthesis, total"));
        assertTrue(ShadowToast.showedToast("Device saved successfully."));
        assertTrue(shown(main, GlobalDevicesPagerFragment.class).contains("Tracker|Weight|Device|Knee prosthesis, total|"));
    }
}
