package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import java.util.List;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import communication.fragments.TwilioCallingFragment;
import fragments.TwilioDialer.TwilioCallLogsFragment;
import fragments.TwilioDialer.TwilioDialerFragment;
import util.utilities.navDrawer.DrawerOption;

@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class)
public class CallsJobTest {

    /**
     * The dialer's call log lists the user's own calls; a short number is stopped by the US-number check, a full one opens
     * the calling screen with the contact's name, which gets its voice token and waits there ("Initializing....") as the
     * calling SDK's native part does not load on this machine (TwilioComManager.connectCall, Voice.connect).
     */
    @Test
    public void theCallLogShowsTheUsersCallsAndAFullNumberIsDialled() {
        ActivityController<MainActivity> main = MessagingJobs.openFromDrawer(DrawerOption.DIALER_TWILIO);
        MessagingJobs.screen(main, TwilioDialerFragment.class, null).getView().findViewById(R.id.historyBtn).performClick();
        View logs = MessagingJobs.screen(main, TwilioCallLogsFragment.class, "Helen Brooks").getView();
        List<String> dialled = MessagingJobs.texts(MessagingJobs.row(logs, "Helen Brooks"));
        assertTrue(dialled.contains("Duration: 00:03:05"));
        assertTrue(dialled.contains("Reason: Refill of metformin"));
        assertTrue(MessagingJobs.shows(logs, "(555) 017-7441"));
        assertFalse(MessagingJobs.shows(logs, "Bayview Cardiology"));

        main.get().onBackPressed();
        View dialer = MessagingJobs.screen(main, TwilioDialerFragment.class, null).getView();
        press(dialer, R.id.button_5, R.id.button_5, R.id.button_5);
        dialer.findViewById(R.id.callBtn).performClick();
        assertEquals("This phone number is not a valid US number", ShadowToast.getTextOfLatestToast());

        press(dialer, R.id.button_0, R.id.button_1, R.id.button_0, R.id.button_9, R.id.button_9, R.id.button_1, R.id.button_0);
        shadowOf(main.get().getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        dialer.findViewById(R.id.callBtn).performClick();
        View call = MessagingJobs.screen(main, TwilioCallingFragment.class, "Prairie Pharmacy").getView();
        MessagingJobs.look(call, "(555) 010-9910");
        assertTrue(MessagingJobs.shows(call, "Initializing...."));
    }

    private static void press(View dialer, int... keys) {
        for (int key : keys) dialer.findViewById(key).performClick();
    }
}
