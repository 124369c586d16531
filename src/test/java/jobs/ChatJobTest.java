/*
 * Robolectric end-to-end tests of the app's instant-messaging screens, run against a local chat
 * server and events socket. Setup points the app's pusher_server setting at the events socket and
 * starts the chat server from files under stubs/server/data. Each test opens the IM screen and
 * starts the chat background service. It then drives recent chats, a conversation, snooze,
 * location groups or group creation. It checks results on screen and through other users' requests
 * to the servers. The `service` field is state shared with teardown, and each test assigns it
 * before teardown signs out through it.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;

import java.io.File;
import java.time.LocalDateTime;
import java.util.List;
import java.util.stream.Collectors;

import org.evsarix.carecinch.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import communication.db.managers.UsersDatabaseManager;
import communication.fragments.ChatFragment;
import communication.fragments.ContactsFragment;
import communication.fragments.CreateGroupFragment;
import communication.fragments.ForwardMessageContactListFragment;
import communication.fragments.GroupMembersFragment;
import communication.fragments.LocationChatGroupsListFragment;
import communication.fragments.RecentChatFragment;
import communication.services.QBBackgroundService;
import communication.util.SwitchButton;
import standin.PusherHost;
import standin.XmppHost;
import util.utilities.Util;
import util.utilities.navDrawer.DrawerOption;

@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class)
public class ChatJobTest {
    /**
     * Events socket for this test, ended in stopChat; the port returned by begin() goes into the
     * ws URL the app is given.
     */
    private final PusherHost events = new PusherHost(0);
    /**
     * Created and started fresh before each test and stopped after it.
     */
    private XmppHost chat;
    /**
     * Assigned by each test when it starts the chat service; teardown signs out through it.
     */
    private ServiceController<QBBackgroundService> service;

    /**
     * The chat stand-in at the address the users' login answers name, the device trusting its certificate (StandInApp); the
     * chat service also listens to the events service.
     */
    @Before
    public void startChat() throws Exception {
        // The events URL is set before any test starts the chat service, which happens only inside
        // the tests.
        HostsJobs.pointAt("pusher_server", "ws://localhost:" + events.begin());
        chat = new XmppHost(new File("stubs/server/data"));
        chat.start(28522);
    }

    /**
     * Signs out through the service the test stored, then stops the chat server and ends the
     * events socket.
     */
    @After
    public void stopChat() throws Exception {
        // Here service is still null if a test failed before it started the chat service.
        HostsJobs.signOut(service);
        chat.stop();
        events.end();
    }

    @Test
    public void aMessageFromAnotherUserShowsInTheChatAndTheReplyReachesThem() throws Exception {
        // The IM screen opens first and the chat service starts second, so the recent chats fill
        // from the running service.
        ActivityController<MainActivity> main = SettingsJobTest.openFromDrawer(DrawerOption.IM);
        service = HostsJobs.startChatService();
        // A second user signed in as a separate chat client; its send and its received list are
        // the far side of the conversation.
        HostsJobs.OtherChat lane = new HostsJobs.OtherChat("u102", "7b2d94c0e1a35f86");
        // The contact must be stored under its full JID before anything is sent, so the message
        // comes from a user the app already knows.
        Jobs.settle("the app's chat contacts", () -> UsersDatabaseManager.getUserByJId("u102@chat.clinic.example") != null);
        // The list is waited for as well, so it is built before the new message arrives.
        Jobs.settle("the recent chats listed", () -> recentChat(main.get(), "Riya Patel") != null);
        // u101 is the JID of the app's own user; the reply below is checked as coming from that
        // JID.
        lane.send("u101@chat.clinic.example", "Can you see the 3pm patient?");

        // One-element array lets the settle lambda keep the row it finds, since a lambda can only
        // capture effectively final locals.
        View[] row = new View[1];
        Jobs.settle("the conversation in the recent chats", () -> (row[0] = recentChat(main.get(), "Jordan Lane")) != null);
        // Taps the row in the current fragment, which is still the recent chats.
        MessagingJobs.tapRow(Util.getCurrentFragment(main.get()).getView(), "Jordan Lane");
        // Waits for both the ChatFragment and the message in its list, since the fragment can show
        // before its messages are bound.
        Jobs.settle("the chat with the message", () -> Util.getCurrentFragment(main.get()) instanceof ChatFragment
                && HostsJobs.texts(Util.getCurrentFragment(main.get()).getView().findViewById(R.id.listViewChatMessage))
                .contains("Can you see the 3pm patient?"));
        // The chat view is held from here on, and the later checks read the same list after the
        // reply is sent.
        View screen = Util.getCurrentFragment(main.get()).getView();
        Jobs.type(screen.findViewById(R.id.editTextSendMessage), "Yes, I will take the 3pm.");
        Jobs.tap(screen.findViewById(R.id.imageViewMsgSend));

        // Entries in received read as sender JID, a colon and a space, then the body, so this also
        // checks that the reply came from u101.
        Jobs.settle("the reply at the other user", () -> lane.received.contains("u101@chat.clinic.example: Yes, I will take the 3pm."));
        assertTrue(HostsJobs.texts(screen.findViewById(R.id.listViewChatMessage)).contains("Yes, I will take the 3pm."));
        View theirs = MessagingJobs.row(screen.findViewById(R.id.listViewChatMessage), "Can you see the 3pm patient?").findViewById(R.id.textViewChatMessage);
        View mine = MessagingJobs.row(screen.findViewById(R.id.listViewChatMessage), "Yes, I will take the 3pm.").findViewById(R.id.textViewChatMessage);
        // getLocationInWindow fills each array as [x, y]; only x, index 0, is compared.
        int[] theirsAt = new int[2], mineAt = new int[2];
        theirs.getLocationInWindow(theirsAt);
        mine.getLocationInWindow(mineAt);
        // The sent bubble must start further right than the received one, for example an x of 200
        // against 16.
        assertTrue("the reply sits to the right of the message received", mineAt[0] > theirsAt[0]);
        // Both bubbles must have GradientDrawable backgrounds or the cast fails the test, and
        // their fill colours must differ between received and sent.
        assertNotEquals(((GradientDrawable) theirs.getBackground()).getColor().getDefaultColor(),
                ((GradientDrawable) mine.getBackground()).getColor().getDefaultColor());
        // The test closes the other user's connection itself; teardown only signs out the app's
        // service.
        lane.connection.disconnect();
    }

    @Test
    public void aConversationOnTheServerShowsItsUnreadCountAndAReplyCountsAsUnreadForTheOther() {
        // The IM screen opens through the drawer, and recentChatsWithRiya then starts the service
        // and waits for the conversation the server keeps.
        ActivityController<MainActivity> main = MessagingJobs.openFromDrawer(DrawerOption.IM);
        View recent = recentChatsWithRiya(main);
        // Texts are trimmed so that padding around the unread count or the name does not break the
        // matches below.
        List<String> row = MessagingJobs.texts(MessagingJobs.row(recent, "Riya Patel")).stream().map(String::trim).collect(Collectors.toList());
        // The row's first two texts are the contact's name, then the last message.
        assertEquals(List.of("Riya Patel", "Can you cover my clinic on Friday?"), row.subList(0, 2));
        // The unread count 2 may be anywhere in the row; row.toString() is the failure message, so
        // a mismatch shows every text.
        assertTrue(row.toString(), row.contains("2"));
        // The search reads above the conversations, the new-chat button below them.
        assertTrue(MessagingJobs.above(recent.findViewById(R.id.editTextSearchContact), recent.findViewById(R.id.customRecyclerView))
                && MessagingJobs.above(recent.findViewById(R.id.customRecyclerView), recent.findViewById(R.id.addFloatingBtn)));

        // The chat opens with its earlier messages, from the chat server's archive.
        MessagingJobs.tapRow(recent, "Riya Patel");
        // Typing waits until the ChatFragment lists an earlier message from the archive.
        View screen = MessagingJobs.screen(main, ChatFragment.class, "Morning Alex, I have a conference on Friday.").getView();
        Jobs.type(screen.findViewById(R.id.editTextSendMessage), "Yes, I can cover Friday.");
        Jobs.tap(screen.findViewById(R.id.imageViewMsgSend));

        // Signs in over HTTP as the other user to read the server's view of the chats.
        HostsJobs.OtherUser riya = new HostsJobs.OtherUser("dr.patel", "Orchard2026!");
        // Polls the first chat's last_message in get_chats for u103 until the reply is stored
        // there.
        Jobs.settle("the reply in Riya's chats", () -> riya.post("telemeds/get_chats.json?jid=u103@chat.clinic.example", null)
                .getAsJsonObject("response").getAsJsonArray("data").get(0).getAsJsonObject().get("last_message").getAsString()
                .equals("Yes, I can cover Friday."));
        // Once the reply is the last message, the other user's unread count for that chat is
        // exactly 1.
        assertEquals(1, riya.post("telemeds/get_chats.json?jid=u103@chat.clinic.example", null)
                .getAsJsonObject("response").getAsJsonArray("data").get(0).getAsJsonObject().get("unread").getAsInt());

        // Forward, from the message's menu, lists the chats under the search, each tick box without a word.
        MessagingJobs.row(screen.findViewById(R.id.listViewChatMessage), "Yes, I can cover Friday.").performLongClick();
        ((android.view.ActionMode) org.robolectric.util.ReflectionHelpers.getField(MessagingJobs.screen(main, ChatFragment.class, null), "mActionMode"))
                .getMenu().performIdentifierAction(R.id.action_forward_message, 0);
        // This screen follows a long press that starts the chat's action mode. The forward item is
        // then fired from that mode's menu, reached by reflection on the fragment's mActionMode
        // field.
        View forward = MessagingJobs.screen(main, ForwardMessageContactListFragment.class, "Jordan Lane").getView();
        // The row's tick box has empty text, so no word sits beside it.
        assertEquals("", ((android.widget.CheckBox) MessagingJobs.row(forward, "Jordan Lane").findViewById(R.id.cb_contact_item)).getText().toString());
        assertTrue(MessagingJobs.above(forward.findViewById(R.id.editTextSearchContact), forward.findViewById(R.id.customRecyclerView)));
    }

    @Test
    public void aChatIsSnoozedAndTheUserChecksInToANursingHomeGroup() {
        ActivityController<MainActivity> main = MessagingJobs.openFromDrawer(DrawerOption.IM);
        View recent = recentChatsWithRiya(main);
        // The long press opens the row's options, and Snooze Notifications leads to a dialog of
        // durations.
        MessagingJobs.longPressRow(recent, "Riya Patel");
        MessagingJobs.chooseOption("Snooze Notifications");
        // The latest dialog's decor view holds the list of durations.
        MessagingJobs.tapRow(TasksJobTest.Ui.latestDialog().getWindow().getDecorView(), "1 hour");
        // The toast shows that the snooze request came back.
        Jobs.settle("the snooze saved", () -> "Notifications snoozed.".equals(ShadowToast.getTextOfLatestToast()));
        // Reads the snooze settings back over HTTP as the app's own user; the first entry must be
        // for the conversation's JID.
        JsonObject snooze = new HostsJobs.OtherUser("dr.morgan", "Harbor2026!").post("chat_snooze_settings/index.json", null)
                .getAsJsonObject("response").getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("u103@chat.clinic.example", snooze.get("chat_jid").getAsString());
        // Compares strings: ISO now + 59 minutes with T swapped for a space, in the year-first
        // layout the stored time must share for text order to match time order. The one-minute
        // margin under an hour allows for the time between saving and checking.
        assertTrue(snooze.get("snooze_end_time").getAsString().compareTo(LocalDateTime.now().plusMinutes(59).toString().replace('T', ' ')) > 0);

        // The location groups screen opens from the activity's options menu item.
        shadowOf(main.get()).clickMenuItem(R.id.action_location_groups);
        View groups = MessagingJobs.screen(main, LocationChatGroupsListFragment.class, "Cedar Ridge Care Center").getView();
        // The first group's row shows the user's Owner role.
        assertTrue(MessagingJobs.texts(MessagingJobs.row(groups, "Cedar Ridge Care Center")).contains("Owner"));
        MessagingJobs.look(groups, "Maple Grove Nursing Home");
        // Only the switch's label is checked here; the check-in itself is confirmed below through
        // isChecked.
        assertEquals("Checked in", ((SwitchButton) MessagingJobs.row(groups, "Maple Grove Nursing Home").findViewById(R.id.sb_checkin)).getText().toString());
        MessagingJobs.tapInRow(groups, "Maple Grove Nursing Home", R.id.sb_checkin);
        // Tapping the switch asks for confirmation, and the positive button sends the check-in.
        Jobs.tap(((AlertDialog) TasksJobTest.Ui.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        Jobs.settle("the check-in", () -> "Checked in.".equals(ShadowToast.getTextOfLatestToast()));
        // Row and switch are looked up again on each poll, so a row rebound after the check-in is
        // still read.
        Jobs.settle("Maple Grove checked in", () -> ((SwitchButton) MessagingJobs.row(groups, "Maple Grove Nursing Home")
                .findViewById(R.id.sb_checkin)).isChecked());
    }

    @Test
    public void aGroupIsCreatedWithItsNameAndMemberItsMessageReachesTheMembersChatsAndAColleagueInvitedLaterHasIt() {
        ActivityController<MainActivity> main = MessagingJobs.openFromDrawer(DrawerOption.IM);
        // The floating add button opens contacts, whose top view starts group creation.
        Jobs.tap(recentChatsWithRiya(main).findViewById(R.id.addFloatingBtn));
        Jobs.tap(MessagingJobs.screen(main, ContactsFragment.class, "Create Group").getView().findViewById(R.id.contactsTopView));
        View form = MessagingJobs.screen(main, CreateGroupFragment.class, "Riya Patel").getView();
        Jobs.tap(form.findViewById(R.id.imageViewCreateGroup));
        // With the name empty, creation is refused first for the name.
        assertEquals("Please enter group name", ShadowToast.getTextOfLatestToast());
        Jobs.type(form.findViewById(R.id.editTextCreateGroup), "Friday cover");
        Jobs.tap(form.findViewById(R.id.imageViewCreateGroup));
        // Once named, creation is still refused until a member is ticked.
        assertEquals("Please choose any member before creating group", ShadowToast.getTextOfLatestToast());
        MessagingJobs.tapInRow(form, "Riya Patel", R.id.checkBoxMembers);
        Jobs.tap(form.findViewById(R.id.imageViewCreateGroup));

        // The new group's chat opens with its creation notice, matched with the two spaces shown.
        View group = MessagingJobs.screen(main, ChatFragment.class, "Alex Morgan  has created new group").getView();
        Jobs.type(group.findViewById(R.id.editTextSendMessage), "Who can take Friday?");
        Jobs.tap(group.findViewById(R.id.imageViewMsgSend));
        HostsJobs.OtherUser riya = new HostsJobs.OtherUser("dr.patel", "Orchard2026!");
        // Posts get_chats again on every call and returns the first chat that has a title, which
        // is the group, or null if none has one.
        java.util.function.Supplier<JsonObject> chat = () -> java.util.stream.StreamSupport.stream(riya.post("telemeds/get_chats.json?jid=u103@chat.clinic.example", null)
                .getAsJsonObject("response").getAsJsonArray("data").spliterator(), false).map(e -> e.getAsJsonObject())
                .filter(c -> c.has("title")).findFirst().orElse(null);
        // Waits first for the group to be listed under its name, then for a last_message on it,
        // since the message may be stored after the group.
        Jobs.settle("the group in Riya's chats", () -> chat.get() != null && chat.get().get("title").getAsString().equals("Friday cover"));
        Jobs.settle("the message in the group's chat", () -> chat.get().has("last_message"));
        assertEquals("Who can take Friday?", chat.get().get("last_message").getAsString());

        // The group's members open from the chat's title; a colleague ticked in the invite list from its + joins the group.
        Jobs.tap(main.get().findViewById(R.id.topTitleTextView));
        // Tapping the chat's title opens the members screen, whose add button opens the invite
        // dialog.
        Jobs.tap(MessagingJobs.screen(main, GroupMembersFragment.class, "Riya Patel").getView().findViewById(R.id.addFloatingBtn));
        View invite = TasksJobTest.Ui.latestDialog().getWindow().getDecorView();
        MessagingJobs.tapInRow(invite, "Jordan Lane", R.id.checkBoxMembers);
        // btnSave in the invite dialog sends the invitation for the ticked colleague.
        Jobs.tap(invite.findViewById(R.id.btnSave));
        Jobs.settle("the invitation", () -> "Invitation sent successfully".equals(ShadowToast.getTextOfLatestToast()));
        // The invited colleague's first chat, read through their own login, must be the group
        // under its title.
        JsonObject lanes = new HostsJobs.OtherUser("dr.lane", "Meadow2026!").post("telemeds/get_chats.json?jid=u102@chat.clinic.example", null)
                .getAsJsonObject("response").getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("Friday cover", lanes.get("title").getAsString());
    }

    /** The recent chats once the chat service runs and they list the conversation the server keeps with Riya Patel. */
    private View recentChatsWithRiya(ActivityController<MainActivity> main) {
        // Sets the shared service field, which teardown signs out.
        service = HostsJobs.startChatService();
        View recent = MessagingJobs.screen(main, RecentChatFragment.class, null).getView();
        MessagingJobs.look(recent, "Riya Patel");
        return recent;
    }

    /** The row of the recent chats list that names this user, once listed. */
    private static View recentChat(MainActivity main, String name) {
        // Returns null rather than failing while another screen is current, so settle keeps
        // polling.
        if (!(Util.getCurrentFragment(main) instanceof RecentChatFragment)) return null;
        ViewGroup rows = Util.getCurrentFragment(main).getView().findViewById(R.id.customRecyclerView);
        HostsJobs.texts(rows);
        // Scans the recycler's child views; the first one whose texts include the name is
        // returned, and null if none do.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (HostsJobs.texts(rows.getChildAt(i)).contains(name)) return rows.getChildAt(i);
        }
        return null;
    }
}
