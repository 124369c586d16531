package jobs;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import java.io.File;

import org.evsarix.carecinch.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import activities.MainActivity;
import communication.db.managers.UsersDatabaseManager;
import communication.fragments.ChatFragment;
import communication.gcm.NotificationHelper;
import communication.services.QBBackgroundService;
import standin.PusherHost;
import standin.XmppHost;
import util.utilities.Util;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class ChatJobTest {
    private final PusherHost events = new PusherHost(0);
    private XmppHost chat;
    private ServiceController<QBBackgroundService> service;

    /**
     * The chat stand-in at the address the users' login answers name, its certificate trusted as on the device; the
     * chat service also listens to the events service.
     */
    @Before
    public void startChat() throws Exception {
        HostsJobs.pointAt("pusher_server", "ws://localhost:" + events.begin());
        chat = new XmppHost(new File("stubs/server/data"));
        chat.start(28522);
        System.setProperty("javax.net.ssl.trustStore", chat.trustStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
    }

    @After
    public void stopChat() throws Exception {
        HostsJobs.signOut(service);
        chat.stop();
        events.end();
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
    }

    @Test
    public void aMessageFromAnotherUserShowsInTheChatAndTheReplyReachesThem() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, Jobs.signInAsProvider()).setup();
        service = HostsJobs.startChatService();
        HostsJobs.OtherChat lane = new HostsJobs.OtherChat("u102", "7b2d94c0e1a35f86");
        Jobs.settle("the app's chat contacts", () -> UsersDatabaseManager.getUserByJId("u102@chat.clinic.example") != null);
        lane.send("u101@chat.clinic.example", "Can you see the 3pm patient?");

        // The message's notification opens the chat (the recent chats list stops at its layout, layouts issue).
        main.newIntent(new Intent(NotificationHelper.QB_NOTIFICATION_TYPE).putExtra(NotificationHelper.DIALOG_ID, "u102@chat.clinic.example"));
        Jobs.settle("the chat with the message", () -> Util.getCurrentFragment(main.get()) instanceof ChatFragment
                && HostsJobs.texts(Util.getCurrentFragment(main.get()).getView().findViewById(R.id.listViewChatMessage))
                .contains("Can you see the 3pm patient?"));
        View screen = Util.getCurrentFragment(main.get()).getView();
        ((android.widget.EditText) screen.findViewById(R.id.editTextSendMessage)).setText("Yes, I will take the 3pm.");
        screen.findViewById(R.id.imageViewMsgSend).performClick();

        Jobs.settle("the reply at the other user", () -> lane.received.contains("u101@chat.clinic.example: Yes, I will take the 3pm."));
        assertTrue(HostsJobs.texts(screen.findViewById(R.id.listViewChatMessage)).contains("Yes, I will take the 3pm."));
        lane.connection.disconnect();
    }
}
