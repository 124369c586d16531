package jobs;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.File;

import org.evsarix.carecinch.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import activities.MainActivity;
import communication.db.managers.UsersDatabaseManager;
import communication.fragments.ChatFragment;
import communication.fragments.RecentChatFragment;
import communication.services.QBBackgroundService;
import standin.PusherHost;
import standin.XmppHost;
import util.utilities.Util;
import util.utilities.navDrawer.DrawerOption;

@RunWith(FreshAppRunner.class)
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
        ActivityController<MainActivity> main = SettingsJobTest.openFromDrawer(DrawerOption.IM);
        service = HostsJobs.startChatService();
        HostsJobs.OtherChat lane = new HostsJobs.OtherChat("u102", "7b2d94c0e1a35f86");
        Jobs.settle("the app's chat contacts", () -> UsersDatabaseManager.getUserByJId("u102@chat.clinic.example") != null);
        lane.send("u101@chat.clinic.example", "Can you see the 3pm patient?");

        View[] row = new View[1];
        Jobs.settle("the conversation in the recent chats", () -> (row[0] = recentChat(main.get(), "Jordan Lane")) != null);
        row[0].performClick();
        Jobs.settle("the chat with the message", () -> Util.getCurrentFragment(main.get()) instanceof ChatFragment
                && HostsJobs.texts(Util.getCurrentFragment(main.get()).getView().findViewById(R.id.listViewChatMessage))
                .contains("Can you see the 3pm patient?"));
        View screen = Util.getCurrentFragment(main.get()).getView();
        ((EditText) screen.findViewById(R.id.editTextSendMessage)).setText("Yes, I will take the 3pm.");
        screen.findViewById(R.id.imageViewMsgSend).performClick();

        Jobs.settle("the reply at the other user", () -> lane.received.contains("u101@chat.clinic.example: Yes, I will take the 3pm."));
        assertTrue(HostsJobs.texts(screen.findViewById(R.id.listViewChatMessage)).contains("Yes, I will take the 3pm."));
        lane.connection.disconnect();
    }

    /** The row of the recent chats list that names this user, once listed. */
    private static View recentChat(MainActivity main, String name) {
        if (!(Util.getCurrentFragment(main) instanceof RecentChatFragment)) return null;
        ViewGroup rows = Util.getCurrentFragment(main).getView().findViewById(R.id.customRecyclerView);
        HostsJobs.texts(rows);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (HostsJobs.texts(rows.getChildAt(i)).contains(name)) return rows.getChildAt(i);
        }
        return null;
    }
}
