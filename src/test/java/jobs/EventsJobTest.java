/*
 * Checks that a task posted by a second user reaches the signed-in provider over the events socket
 * and raises the tasks count in the drawer. A local PusherHost takes the socket: the before step
 * points the app's pusher_server setting at it, the test signs in and starts the chat service, and
 * the after step signs out of that service and stops the host. The test waits on the host's
 * subscriber count before posting, so the push has a listener.
 */
package jobs;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import activities.MainActivity;
import communication.services.QBBackgroundService;
import standin.PusherHost;
import util.utilities.navDrawer.DrawerOption;

@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class)
public class EventsJobTest {
    /**
     * begin() gives back the port that startEvents builds into the socket URL.
     */
    private final PusherHost events = new PusherHost(0);
    /**
     * Set by the test so that stopEvents can hand the started service to signOut.
     */
    private ServiceController<QBBackgroundService> service;

    @Before
    public void startEvents() throws Exception {
        HostsJobs.pointAt("pusher_server", "ws://localhost:" + events.begin());
    }

    @After
    public void stopEvents() throws Exception {
        HostsJobs.signOut(service);
        events.end();
    }

    @Test
    public void aTaskThatAnotherUserAssignsReachesTheDrawerBadge() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Jobs.signInAsProvider()).setup().get();
        service = HostsJobs.startChatService();
        // Posting before the user's channel has its one subscriber could push the event to no one,
        // so the test waits for that subscription first.
        Jobs.settle("the subscription to the user's channel", () -> events.subscribers("u-101") == 1);

        JsonObject task = new JsonObject();
        task.addProperty("title", "Sign the home health order");
        task.addProperty("user_id", "101");
        task.addProperty("status", "pending");
        new HostsJobs.OtherUser("dr.patel", "Orchard2026!").post("tasks/add_task_and_alert.json", task);

        // The badge is read as text, so it is compared with the string "2".
        Jobs.settle("the tasks badge at 2", () -> HostsJobs.drawerBadge(main, DrawerOption.TASK_AND_ALERT).equals("2"));
    }
}
