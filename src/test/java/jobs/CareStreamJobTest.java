package jobs;

import static jobs.VitalsJobTest.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.CareStream.AddCSMessageFragment;
import fragments.CareStream.CareStreamListFragment;
import fragments.ImportData.HospitalListFragment;

@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w360dp-h1600dp")
public class CareStreamJobTest {

    @Test
    public void theCcmCareStreamListsThePatientsMessagesAndANewOneNeedsARecipientAndShows() {
        MainActivity main = ProgramsJobs.openCcmSummary("Kettering", "27002");
        NotesJobs.sheet(main, "Care Stream");
        String stream = ProgramsJobs.shownOn(main, CareStreamListFragment.class, "Daughter asks for a refill reminder call next week.");
        assertTrue(stream, stream.contains("Jordan Lane"));
        assertFalse("an RPM patient's message", stream.contains("Cuff replaced"));

        shadowOf(main).clickMenuItem(R.id.action_add_feed);
        Jobs.settle("the message form", () -> fragment(main, AddCSMessageFragment.class) != null);
        AddCSMessageFragment add = fragment(main, AddCSMessageFragment.class);
        Jobs.tap(add.getView().findViewById(R.id.btnSave));
        assertEquals("Please add message", ShadowToast.getTextOfLatestToast());
        Jobs.type(VitalsJobTest.find(add.getView().findViewById(com.zaltero.sdk.R.id.message), EditText.class, e -> true), "Booked the refill reminder call for Tuesday.");
        Jobs.tap(add.getView().findViewById(R.id.btnSave));
        assertEquals("Please select a recipient", ShadowToast.getTextOfLatestToast());
        ProgramsJobs.pickInSearch(main, add.getView().findViewById(R.id.recipientLayout), "Jordan Lane");
        Jobs.tap(add.getView().findViewById(R.id.btnSave));

        stream = ProgramsJobs.shownOn(main, CareStreamListFragment.class, "Booked the refill reminder call for Tuesday.");
        assertTrue(ShadowToast.showedToast("Message has been sent"));
        assertTrue(stream, stream.indexOf("Booked the refill") < stream.indexOf("Daughter asks") && stream.contains("Alex Morgan"));
    }

    /**
     * Care Connect lists the hospitals the patient connected (through the Human API, outside). Its Devices tab lists the
     * connected devices too, but a device row loads its icon through AQuery's Apache HTTP client, which the test
     * classpath does not hold.
     */
    @Test
    public void careConnectListsTheHospitalsThePatientConnected() {
        MainActivity main = ProgramsJobs.openCcmSummary("Kettering", "27002");
        NotesJobs.sheet(main, "Care Connect");
        String hospitals = ProgramsJobs.shownOn(main, HospitalListFragment.class, "Lakeside Regional Hospital");
        assertTrue(hospitals, hospitals.contains("Connected Since 02/10/2026 14:20 PM|") && hospitals.contains("Last Captured 10/12/2026 06:00|"));
    }
}
