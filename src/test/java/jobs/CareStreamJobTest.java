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

@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w360dp-h1600dp")
public class CareStreamJobTest {

    @Test
    public void theCcmCareStreamListsThePatientsMessagesAndANewOneNeedsARecipientAndShows() {
        MainActivity main = ProgramsJobs.openCcmSummary("Kettering", "27002");
        NotesJobs.sheet(main, "Care Stream");
        String stream = ProgramsJobs.shownOn(main, CareStreamListFragment.class, "Daughter asks for a refill reminder call next week.");
        assertTrue(stream, stream.contains("Sam Patel"));
        assertFalse("an RPM patient's message", stream.contains("Cuff replaced"));

        shadowOf(main).clickMenuItem(R.id.action_add_feed);
        Jobs.settle("the message form", () -> fragment(main, AddCSMessageFragment.class) != null);
        AddCSMessageFragment add = fragment(main, AddCSMessageFragment.class);
        add.getView().findViewById(R.id.btnSave).performClick();
        assertEquals("Please add message", ShadowToast.getTextOfLatestToast());
        VitalsJobTest.find(add.getView().findViewById(com.zaltero.sdk.R.id.message), EditText.class, e -> true).setText("Booked the refill reminder call for Tuesday.");
        add.getView().findViewById(R.id.btnSave).performClick();
        assertEquals("Please select a recipient", ShadowToast.getTextOfLatestToast());
        ProgramsJobs.pickInSearch(main, add.getView().findViewById(R.id.recipientLayout), "Sam Patel");
        add.getView().findViewById(R.id.btnSave).performClick();

        stream = ProgramsJobs.shownOn(main, CareStreamListFragment.class, "Booked the refill reminder call for Tuesday.");
        assertTrue(ShadowToast.showedToast("Message has been sent"));
        assertTrue(stream, stream.indexOf("Booked the refill") < stream.indexOf("Daughter asks") && stream.contains("Alex Morgan"));
    }
}
