package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import communication.fragments.patientMessage.PatientChatFragment;
import communication.fragments.patientMessage.PatientSingleChatFragment;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class, qualifiers = "w411dp-h891dp-xxhdpi")
public class MessagesJobTest {

    @Test
    public void aPatientsPortalMessageIsReadAndAnsweredFromPatientCommunication() {
        ActivityController<MainActivity> main = MessagingJobs.openFromDrawerAs("dr.reyes", "Willow2026!", "Patient Communication");
        View list = MessagingJobs.screen(main, PatientChatFragment.class, "Marco Alvarez").getView();
        assertTrue(MessagingJobs.texts(MessagingJobs.row(list, "Dana Whitfield")).contains("1"));

        MessagingJobs.tapRow(list, "Dana Whitfield");
        View thread = MessagingJobs.screen(main, PatientSingleChatFragment.class, "Should I change my lisinopril dose?").getView();
        thread.findViewById(R.id.sendMsgBtn).performClick();
        assertEquals("Please Add Message first", ShadowToast.getTextOfLatestToast());
        ((EditText) thread.findViewById(R.id.editTextSendMessage)).setText("Keep the same dose; we will review it on Friday.");
        thread.findViewById(R.id.sendMsgBtn).performClick();
        MessagingJobs.waitFor(thread, "Keep the same dose; we will review it on Friday.");
        assertTrue(MessagingJobs.shows(thread, "Sofia Reyes"));

        main.get().onBackPressed();
        View back = MessagingJobs.screen(main, PatientChatFragment.class, "Keep the same dose; we will review it on Friday.").getView();
        assertFalse(MessagingJobs.texts(MessagingJobs.row(back, "Dana Whitfield")).contains("1"));
    }
}
