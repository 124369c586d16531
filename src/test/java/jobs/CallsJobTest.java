/*
 * Robolectric end-to-end tests that drive MainActivity through the calling and virtual-visit
 * screens: the dialer with its call log and keypad, incoming calls, the contact list and
 * favourites, the telemedicine pool with the user's availability switch, and the virtual room's
 * visits, notes, chat, team, guests and room creation. Each test opens its own activity from a
 * drawer option, some signed in as a named account, then taps, types and waits through the shared
 * helper classes. Assertions read texts shown on screen, the latest toast, or what the server
 * returns to a second account signed in separately. Three private helpers supply what tapping
 * cannot reach directly: the drawer's availability switch, a calling SDK call invite built by
 * reflection, and a run of keypad taps.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.twilio.voice.CallInvite;

import java.util.List;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import garvavo.room.AddTeleMSessionFragment;
import garvavo.room.MemberListFragment;
import garvavo.room.SessionDetailFragment;
import garvavo.room.VezoPagerFragment;
import garvavo.room.VisitNoteListFragment;
import garvavo.room.chat.SessionChatFragment;
import talleVia.IncomingCallFragment;
import talleVia.models.IncomingCall;
import fragments.NuanceCommentsFragment;
import fragments.TeleMedicine.GarvaVoPoolFragment;
import fragments.TeleMedicine.GarvaVoProviderFragment;
import fragments.TeleMedicine.GarvaVoTimeDialogFragment;
import fragments.TeleMedicine.TeleMedicinePagerFragment;
import util.utilities.FloatLabeledEditText;
import communication.fragments.TwilioCallingFragment;
import fragments.Fax.addressBook.AddAddressBookFragment;
import fragments.Fax.addressBook.AddressBookListFragment;
import fragments.Fax.addressBook.ContactListFragment;
import fragments.TwilioDialer.TwilioCallLogsFragment;
import fragments.TwilioDialer.TwilioDialerFragment;
import util.utilities.navDrawer.DrawerOption;

/**
 * Every test runs on one fixed screen size and density, so position checks such as the keypad's
 * rows and the search field above the provider list see the same layout on each run.
 */
@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w411dp-h891dp-xxhdpi")
public class CallsJobTest {

    /**
     * The dialer's call log lists the user's own calls; a call coming in from a contact's number rings on the calling
     * screen with the contact's name, and Decline ends it. A short number is stopped by the US-number check, a full one
     * opens the calling screen with the contact's name, which gets its voice token and waits there ("Initializing....")
     * as the calling SDK's native part does not load on this machine (TwilioComManager.connectCall, Voice.connect).
     */
    @Test
    public void theCallLogShowsTheUsersCallsAndAFullNumberIsDialled() throws Exception {
        // The dialer is opened from the drawer, and its history button swaps in the call log; the
        // log screen is looked up with a contact name, which waits until that contact's row has
        // loaded before its texts are read.
        ActivityController<MainActivity> main = MessagingJobs.openFromDrawer(DrawerOption.DIALER_TWILIO);
        Jobs.tap(MessagingJobs.screen(main, TwilioDialerFragment.class, null).getView().findViewById(R.id.historyBtn));
        View logs = MessagingJobs.screen(main, TwilioCallLogsFragment.class, "Helen Brooks").getView();
        // Reading all texts of one row lets the duration and the call reason be checked as
        // belonging to the same call; a practice contact that is not among the user's calls must
        // be absent, which shows the log is limited to the user's own calls.
        List<String> dialled = MessagingJobs.texts(MessagingJobs.row(logs, "Helen Brooks"));
        assertTrue(dialled.contains("Duration: 00:03:05"));
        assertTrue(dialled.contains("Reason: Refill of metformin"));
        assertTrue(MessagingJobs.shows(logs, "(555) 017-7441"));
        assertFalse(MessagingJobs.shows(logs, "Bayview Cardiology"));

        // Back returns to the dialer, and looking the dialer up again confirms it is on top before
        // the incoming call arrives.
        main.get().onBackPressed();
        MessagingJobs.screen(main, TwilioDialerFragment.class, null);
        // The incoming call reaches the activity as a new intent carrying the incoming-call action
        // and a call invite built from the caller's number; the number matches a saved contact, so
        // the ringing screen shows that contact's name and the number formatted as (555) 010-7780.
        main.newIntent(new Intent(main.get(), MainActivity.class).setAction("action_incoming_call")
                .putExtra("incoming_call_invite", callInvite("+15550107780")));
        View ringing = MessagingJobs.screen(main, TwilioCallingFragment.class, "Lakeside Imaging").getView();
        MessagingJobs.look(ringing, "(555) 010-7780");
        assertTrue(MessagingJobs.shows(ringing, "Incoming call"));
        assertTrue(ringing.findViewById(R.id.image_accept_incoming_call).isShown());
        // Rejecting shows the disconnect toast and closes the calling screen, which is why the
        // dialer is expected on top again right after.
        Jobs.tap(ringing.findViewById(R.id.image_reject_incoming_call));
        assertEquals("Call disconnected", ShadowToast.getTextOfLatestToast());
        View dialer = MessagingJobs.screen(main, TwilioDialerFragment.class, null).getView();
        // The number line asks for a number; the keys sit three to a row.
        assertEquals("Phone number", ((TextView) dialer.findViewById(R.id.numberText)).getHint().toString());
        // Buttons 1 and 3 sharing a top edge puts them in one row, and button 1 ending at or
        // before button 2's left edge keeps the keys in left-to-right order.
        assertTrue(Jobs.seen(dialer.findViewById(R.id.button_1)).getTop() == dialer.findViewById(R.id.button_3).getTop()
                && dialer.findViewById(R.id.button_1).getRight() <= dialer.findViewById(R.id.button_2).getLeft());
        // Three fives give a three-digit number, too short for the US-number check, so the call
        // button only shows the validation toast and no calling screen opens.
        press(dialer, R.id.button_5, R.id.button_5, R.id.button_5);
        Jobs.tap(dialer.findViewById(R.id.callBtn));
        assertEquals("This phone number is not a valid US number", ShadowToast.getTextOfLatestToast());

        // These seven digits follow the three fives still in the field, giving 5550109910, ten
        // digits, which the calling screen later shows as (555) 010-9910.
        press(dialer, R.id.button_0, R.id.button_1, R.id.button_0, R.id.button_9, R.id.button_9, R.id.button_1, R.id.button_0);
        // The microphone permission is granted before the tap so that the call button goes on to
        // the calling screen rather than stopping at a permission request.
        shadowOf(main.get().getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Jobs.tap(dialer.findViewById(R.id.callBtn));
        // The dialled number matches a saved contact, so the calling screen is waited for until it
        // shows that contact's name.
        View call = MessagingJobs.screen(main, TwilioCallingFragment.class, "Prairie Pharmacy").getView();
        MessagingJobs.look(call, "(555) 010-9910");
        assertTrue(MessagingJobs.shows(call, "Initializing...."));
    }

    /**
     * The dialer's contact list shows the practice's contacts with a phone; a contact added as a favourite (its name and number
     * checked first) shows under Favorites, and tapping it calls its number.
     */
    @Test
    public void aContactAddedAsAFavouriteIsCalledFromTheContactList() {
        // The contacts icon on the dialer opens the contact list, whose all-contacts page is a
        // child fragment found by its class rather than by its position in the pager.
        ActivityController<MainActivity> main = MessagingJobs.openFromDrawer(DrawerOption.DIALER_TWILIO);
        Jobs.tap(MessagingJobs.screen(main, TwilioDialerFragment.class, null).getView().findViewById(R.id.ivContacts));
        View all = MessagingJobs.child(MessagingJobs.screen(main, ContactListFragment.class, null), AddressBookListFragment.class);
        MessagingJobs.look(all, "Lakeside Imaging");
        // The phone text ends with a space, so the contains check must match the string exactly,
        // trailing space included.
        assertTrue(MessagingJobs.texts(MessagingJobs.row(all, "Prairie Pharmacy")).contains("Phone: (555) 010-9910 "));
        assertFalse(MessagingJobs.shows(all, "Northside Home Health"));

        Jobs.tap(all.findViewById(R.id.addFloatingBtn));
        View form = MessagingJobs.screen(main, AddAddressBookFragment.class, null).getView();
        Jobs.type(((FloatLabeledEditText) form.findViewById(R.id.etAddressName)).getEditText(), "Harbor Lab Courier");
        // Saving with only a name is refused with the phone-number toast, so the form's validation
        // runs before anything is stored.
        Jobs.tap(form.findViewById(R.id.btnSave));
        assertEquals("Please enter Phone Number", ShadowToast.getTextOfLatestToast());
        // The ten digits are shown later as (555) 010-4455 on the calling screen; the favourite
        // box is ticked before the second save so the new contact is also stored as a favourite.
        Jobs.type(((FloatLabeledEditText) form.findViewById(R.id.etFaxNumber)).getEditText(), "5550104455");
        Jobs.tap(form.findViewById(R.id.checkFavorite));
        Jobs.tap(form.findViewById(R.id.btnSave));

        // A successful save returns to the contact list, and the success toast is checked only
        // after that screen is on top.
        ContactListFragment contacts = MessagingJobs.screen(main, ContactListFragment.class, null);
        assertEquals("Contact saved successfully.", ShadowToast.getTextOfLatestToast());
        ((androidx.viewpager.widget.ViewPager) contacts.getView().findViewById(R.id.labsViewPager)).setCurrentItem(1);
        // After the pager moves to page 1, the favourites page is taken as the second child
        // fragment of the contact list, so this relies on the child fragments being kept in pager
        // order.
        View favorites = contacts.getChildFragmentManager().getFragments().get(1).getView();
        MessagingJobs.look(favorites, "Harbor Lab Courier");
        // A saved contact that was not marked favourite must not appear on the favourites page.
        assertFalse(MessagingJobs.shows(favorites, "Lakeside Imaging"));
        // Tapping the favourite's row dials it directly: the calling screen opens with its name
        // and its formatted number.
        MessagingJobs.tapRow(favorites, "Harbor Lab Courier");
        MessagingJobs.look(MessagingJobs.screen(main, TwilioCallingFragment.class, "Harbor Lab Courier").getView(), "(555) 010-4455");
    }

    /**
     * The telemedicine pool lists the practice's providers on call and offline with their times, a provider's page shows
     * the upcoming video visits; the user's own availability, switched on from the drawer (its time check first), shows in
     * a colleague's pool.
     */
    @Test
    public void thePoolShowsWhoIsOnCallAndTheUsersAvailabilityReachesAColleague() {
        // The telemedicine pool opens from the drawer as a pager; its available-providers page is
        // the child of the provider fragment class.
        ActivityController<MainActivity> main = MessagingJobs.openFromDrawer(DrawerOption.TELE_MED_POOL);
        TeleMedicinePagerFragment pager = MessagingJobs.screen(main, TeleMedicinePagerFragment.class, null);
        View available = MessagingJobs.child(pager, GarvaVoProviderFragment.class);
        MessagingJobs.look(available, "Jordan Lane");
        View providers = available.findViewById(R.id.customRecyclerView);
        providers.requestLayout(); // texts lays the list out alone, as on a tall screen
        // The search field must sit above the provider list on screen; the list is laid out again
        // just before so its position is current.
        assertTrue("Search Provider above the providers", MessagingJobs.above(available.findViewById(R.id.editTextAddGroupMembers), providers));
        // The two rows show the two forms of availability text: an end date with a 12-hour time,
        // and Always for a provider with no end.
        assertTrue(MessagingJobs.texts(MessagingJobs.row(available, "Jordan Lane")).contains("Available till: 12/31/2030 6:00 PM"));
        assertTrue(MessagingJobs.texts(MessagingJobs.row(available, "Riya Patel")).contains("Available: Always"));
        // Neither of these practice members may appear on the available page while they are not on
        // call.
        assertFalse(MessagingJobs.shows(available, "Sofia Reyes"));
        assertFalse(MessagingJobs.shows(available, "Morgan Quinn"));
        // An available provider's row has its call icon to tap.
        assertTrue(((android.widget.ImageView) Jobs.seen(MessagingJobs.row(available, "Jordan Lane").findViewById(R.id.call_img_view))).getDrawable() != null);

        // Tapping an available provider's row opens that provider's pool page, waited for until
        // the page shows the expected name, with an upcoming visit's date listed.
        MessagingJobs.tapRow(available, "Jordan Lane");
        View pool = MessagingJobs.screen(main, GarvaVoPoolFragment.class, "Pat Lindqvist").getView();
        FootBar.reads(pool, R.id.btnCancel);
        assertTrue(MessagingJobs.shows(pool, "Date: 03/05/2030 10:00 AM"));
        // A visit that is not a video visit must not be listed on the provider's page.
        assertFalse(MessagingJobs.shows(pool, "Office follow-up"));

        // Tapping the drawer's own availability switch opens the time dialog, which is a dialog
        // fragment tagged with its class name; the one-element array carries the found fragment
        // out of the lambda, which may only capture effectively final locals.
        Jobs.tap(drawerSwitch(main));
        Fragment[] dialog = new Fragment[1];
        Jobs.settle("the time dialog", () -> (dialog[0] = main.get().getSupportFragmentManager()
                .findFragmentByTag(GarvaVoTimeDialogFragment.class.getName())) != null);
        // The dialog's fields are found through its Dialog object, since the dialog fragment's
        // content lives in the dialog's window.
        android.app.Dialog times = ((GarvaVoTimeDialogFragment) dialog[0]).getDialog();
        Jobs.seen(times.findViewById(R.id.btnCross));
        FootBar.reads(times.getWindow().getDecorView(), R.id.btnCancel, R.id.btnSave);
        EditText from = ((FloatLabeledEditText) times.findViewById(R.id.from_et)).getEditText();
        EditText to = ((FloatLabeledEditText) times.findViewById(R.id.to_et)).getEditText();
        // From 9:00 AM to 8:00 AM on the same day ends before it starts, so save is refused with
        // the ordering toast and the dialog stays open.
        Jobs.type(from, "12/30/2030 9:00 AM");
        Jobs.type(to, "12/30/2030 8:00 AM");
        Jobs.tap(times.findViewById(R.id.btnSave));
        assertEquals("To date must be greater than From date", ShadowToast.getTextOfLatestToast());
        // Only the end is changed, to 5:00 PM, giving an eight-hour window that saves; the wait is
        // for the update toast because the save reply comes back some time after the tap.
        Jobs.type(to, "12/30/2030 5:00 PM");
        Jobs.tap(times.findViewById(R.id.btnSave));
        Jobs.settle("the status saved", () -> "Telemedicine Status Updated".equals(ShadowToast.getTextOfLatestToast()));

        // A colleague's account, signed in separately, asks the server for its pool so that the
        // user's new availability is checked from another user's side.
        JsonObject lanePool = new HostsJobs.OtherUser("dr.lane", "Meadow2026!").post("telemeds/garva_vo_list.json", null)
                .getAsJsonObject("response").getAsJsonObject("data");
        // Streams the available array as objects and keeps the one whose user_id is 101;
        // orElseThrow fails the test with NoSuchElementException when the user is not in the
        // colleague's pool.
        JsonObject morgan = java.util.stream.StreamSupport.stream(lanePool.getAsJsonArray("available").spliterator(), false).map(JsonElement::getAsJsonObject)
                .filter(m -> m.get("user_id").getAsString().equals("101")).findFirst().orElseThrow();
        assertEquals("Morgan", morgan.get("lname").getAsString());
        // The end time typed as 12/30/2030 5:00 PM is kept by the server as 2030-12-30 17:00:00,
        // year first and in 24-hour form.
        assertEquals("2030-12-30 17:00:00", morgan.get("to_time").getAsString());
        // The switch is fetched again from the drawer rather than kept, so the check reads the row
        // as it is bound after the save.
        Jobs.settle("the drawer switch on", () -> drawerSwitch(main).isChecked());
    }

    /**
     * A practice with virtual rooms: the user's room shows today's open visits (a completed one left out) with their
     * patient and host. A visit's detail shows its notes; a note the user adds shows in its list with the user as author.
     * A visit scheduled from the room's menu shows in the room; the host ends a visit and it leaves the room. Joining a
     * visit needs the media server and WebRTC's native part, which do not run here.
     */
    @Test
    public void theVirtualRoomShowsTodaysOpenVisitsTheirNotesAndANewVisit() {
        // Signed in as the room's owner and opened on the Vezo drawer entry, the room pager is
        // waited for until a visit's title shows.
        ActivityController<MainActivity> main = MessagingJobs.openFromDrawerAs("dr.reyes", "Willow2026!", "Vezo");
        Fragment pager = MessagingJobs.screen(main, VezoPagerFragment.class, null);
        View sessions = pager.getView();
        MessagingJobs.look(sessions, "Video follow-up");
        // The provider text ends with a space and the patient text has more after the name, so the
        // first is matched exactly and the second by prefix; the completed visit must be absent.
        List<String> visit = MessagingJobs.texts(MessagingJobs.row(sessions, "Video follow-up"));
        assertTrue(visit.contains("Provider: Sofia Reyes "));
        assertTrue(visit.stream().anyMatch(t -> t.startsWith("Patient: Dana Whitfield F")));
        assertTrue(visit.contains("Scheduled"));
        assertFalse(MessagingJobs.shows(sessions, "Lab results call"));

        // The visit's detail is waited for until one of its notes shows, and its header counts one
        // note.
        MessagingJobs.tapRow(sessions, "Video follow-up");
        View detail = MessagingJobs.screen(main, SessionDetailFragment.class, "Home readings sent before the visit").getView();
        assertTrue(MessagingJobs.shows(detail, "Visit Notes (1)"));
        // Start opens a consent disclosure dialog fragment found by its tag; the wait also needs
        // its view, since the fragment is added before its view exists.
        Jobs.tap(detail.findViewById(R.id.startSessionBtn));
        Fragment[] consent = new Fragment[1];
        Jobs.settle("the consent", () -> (consent[0] = main.get().getSupportFragmentManager().findFragmentByTag("VezoDisclosureDialogFragment")) != null
                && consent[0].getView() != null);
        MessagingJobs.look(consent[0].getView(), "confirm the patient's identity");
        // The consent is only closed with its X, which leaves the detail on top for adding a note.
        Jobs.tap(consent[0].getView().findViewById(R.id.img_close_dialog));
        Jobs.tap(detail.findViewById(R.id.addPlusImgV));
        View note = MessagingJobs.screen(main, NuanceCommentsFragment.class, null).getView();
        Jobs.type(note.findViewById(R.id.customCommentsEditText), "Advised a low-salt diet, recheck in two weeks.");
        Jobs.tap(note.findViewById(R.id.btnSave));
        // After saving, the detail is waited for until the count reads two, which shows the new
        // note was added to the visit.
        detail = MessagingJobs.screen(main, SessionDetailFragment.class, "Visit Notes (2)").getView();
        // View all lists the notes; the new note's row shows the signed-in user as its author.
        Jobs.tap(detail.findViewById(R.id.tv_view_all));
        View notes = MessagingJobs.screen(main, VisitNoteListFragment.class, "Advised a low-salt diet").getView();
        assertTrue(MessagingJobs.texts(MessagingJobs.row(notes, "Advised a low-salt diet")).contains("Sofia Reyes"));

        main.get().onBackPressed();
        // End asks for confirmation in an AlertDialog; its positive button ends the visit, and the
        // wait is for the end toast.
        Jobs.tap(MessagingJobs.screen(main, SessionDetailFragment.class, "Visit Notes (2)").getView().findViewById(R.id.endSessionBtn));
        Jobs.tap(((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE));
        Jobs.settle("the visit ended", () -> "Session ended.".equals(ShadowToast.getTextOfLatestToast()));
        // A new visit is scheduled from the activity's options menu, which opens the schedule
        // form.
        shadowOf(main.get()).clickMenuItem(R.id.action_create_schedule);
        View form = MessagingJobs.screen(main, AddTeleMSessionFragment.class, null).getView();
        FootButtons.atFoot(form.findViewById(R.id.btnCancel), form.findViewById(R.id.btnSave));
        EditText title = ((FloatLabeledEditText) form.findViewById(R.id.et_title)).getEditText();
        // The form fills its title a moment after opening; waiting for that fill first means the
        // title typed later is not replaced by it.
        Jobs.settle("the form filled", () -> title.length() > 0);
        // The patient field is the AutoCompleteTextView inside a custom widget; focus is requested
        // so typing starts its search, and the wait needs at least one match in the adapter before
        // the first is picked.
        android.widget.AutoCompleteTextView patient = form.findViewById(R.id.mtvPatient).findViewById(R.id.customAutoCompleteTv);
        patient.requestFocus();
        Jobs.type(patient, "Alvarez");
        Jobs.settle("the patient found", () -> patient.getAdapter() != null && patient.getAdapter().getCount() > 0);
        NotesJobs.pick(patient, 0);
        // Picking the patient lists the patient's contacts, each as a name and relation separated
        // by a spaced dash.
        MessagingJobs.look(form, "Lucia Alvarez  -  Spouse");
        MessagingJobs.look(form, "Marco Alvarez  -  Patient");
        // The patient's contact ways are children of the first contacts row; tapping the last one
        // invites it, and the edit check at the end expects that same last child to be checked.
        android.view.ViewGroup patientWays = ((android.view.ViewGroup) form.findViewById(R.id.patContactsLayout)).getChildAt(0).findViewById(R.id.ll_contacts);
        Jobs.tap(patientWays.getChildAt(patientWays.getChildCount() - 1));
        // The visit is set to today at 11:30 PM so it belongs among the room's visits for today.
        String today = java.time.LocalDate.now().format(java.time.format.DateTimeFormatter.ofPattern("MM/dd/yyyy"));
        Jobs.type(((FloatLabeledEditText) form.findViewById(R.id.et_datetime)).getEditText(), today + " 11:30 PM");
        Jobs.type(title, "Wound check");
        // The save waits until the form shows the room's provider, which is filled in by itself.
        Jobs.settle("the room's provider", () -> MessagingJobs.shows(form, "Sofia Reyes"));
        Jobs.tap(form.findViewById(R.id.btnSave));
        Jobs.settle("the visit saved", () -> "Session saved successfully.".equals(ShadowToast.getTextOfLatestToast()));
        // The room is waited for until the new visit shows; its row must carry the provider, the
        // patient by prefix, the time and the status, and the ended visit must be gone.
        sessions = MessagingJobs.screen(main, VezoPagerFragment.class, "Wound check").getView();
        List<String> added = MessagingJobs.texts(MessagingJobs.row(sessions, "Wound check"));
        assertTrue(added.toString(), added.contains("Provider: Sofia Reyes "));
        assertTrue(added.toString(), added.stream().anyMatch(t -> t.startsWith("Patient: Marco Alvarez M")));
        assertTrue(added.toString(), added.contains("11:30 PM"));
        assertTrue(added.toString(), added.contains("Scheduled"));
        assertFalse(MessagingJobs.shows(sessions, "Video follow-up"));

        // Long press then Edit reopens the new visit's form, waited for until the patient's
        // contact shows.
        MessagingJobs.longPressRow(sessions, "Wound check");
        MessagingJobs.chooseOption("Edit");
        View edit = MessagingJobs.screen(main, AddTeleMSessionFragment.class, "Marco Alvarez  -  Patient").getView();
        android.view.ViewGroup invited = ((android.view.ViewGroup) edit.findViewById(R.id.patContactsLayout)).getChildAt(0).findViewById(R.id.ll_contacts);
        // The last contact way's checkbox comes back checked, which shows the invitation was saved
        // with the visit.
        Jobs.settle("the patient's phone invited", () -> ((android.widget.CheckBox) invited.getChildAt(invited.getChildCount() - 1)).isChecked());
    }

    /**
     * The room's waiting list shows the visitor checked in to an open visit (not the one of a completed visit); her row
     * opens the visit's chat with her message, and a message the user sends is kept: opened again, the chat shows it as
     * the user's, with its time.
     */
    @Test
    public void theWaitingListOpensTheVisitChatWhichKeepsWhatIsSent() {
        ActivityController<MainActivity> main = MessagingJobs.openFromDrawerAs("dr.reyes", "Willow2026!", "Vezo");
        // The room is waited for until a relative time ending in " ago" shows, meaning the waiting
        // list has loaded.
        View room = MessagingJobs.screen(main, VezoPagerFragment.class, " ago").getView();
        // The visitor of the completed visit must not be on the waiting list.
        assertFalse(MessagingJobs.shows(room, "Ray Whitfield"));
        MessagingJobs.tapRow(room, "Dana Whitfield");
        // The visitor's row opens the visit's chat, waited for until her message shows; its row
        // carries her name.
        View chat = MessagingJobs.screen(main, SessionChatFragment.class, "my camera is on").getView();
        assertTrue(MessagingJobs.texts(MessagingJobs.row(chat, "my camera is on")).contains("Dana Whitfield"));
        Jobs.type(chat.findViewById(R.id.messageEditText), "I can see you, starting shortly.");
        Jobs.tap(chat.findViewById(R.id.sendMsgBtn));
        // The sent message shows right away in the open chat.
        MessagingJobs.look(chat, "starting shortly");

        // Going back and opening the chat again reloads it, so the message found the second time
        // comes from what was kept, not from the input just typed.
        main.get().onBackPressed();
        MessagingJobs.tapRow(MessagingJobs.screen(main, VezoPagerFragment.class, " ago").getView(), "Dana Whitfield");
        View again = MessagingJobs.screen(main, SessionChatFragment.class, "starting shortly").getView();
        List<String> sent = MessagingJobs.texts(MessagingJobs.row(again, "starting shortly"));
        // The kept message's row names its author as You and shows a relative time ending in "
        // ago".
        assertTrue(sent.toString(), sent.contains("You") && sent.stream().anyMatch(t -> t.endsWith(" ago")));
    }

    /**
     * The room's owner opens the team chat from the room's menu and its members from the chat's title: a colleague found
     * by name is added (listed with her specialty, and the room is among her own rooms), then removed.
     */
    @Test
    public void theRoomsOwnerAddsAndRemovesATeamMember() {
        ActivityController<MainActivity> main = MessagingJobs.openFromDrawerAs("dr.reyes", "Willow2026!", "Vezo");
        MessagingJobs.screen(main, VezoPagerFragment.class, "Video follow-up");
        // The team chat opens from the room's options menu, and tapping the chat's title opens the
        // member list.
        shadowOf(main.get()).clickMenuItem(R.id.action_team_chat);
        MessagingJobs.screen(main, SessionChatFragment.class, null);
        Jobs.tap(main.get().findViewById(R.id.topTitleTextView));
        View members = MessagingJobs.screen(main, MemberListFragment.class, "Sofia Reyes").getView();
        // Add member opens a dialog whose colleague search is the AutoCompleteTextView inside its
        // custom widget; the first match is picked once the adapter has one.
        shadowOf(main.get()).clickMenuItem(R.id.action_add_member);
        android.app.Dialog add = ShadowDialog.getLatestDialog();
        android.widget.AutoCompleteTextView who = add.findViewById(R.id.mtvPatient).findViewById(R.id.customAutoCompleteTv);
        who.requestFocus();
        Jobs.type(who, "Okafor");
        Jobs.settle("the colleague found", () -> who.getAdapter() != null && who.getAdapter().getCount() > 0);
        NotesJobs.pick(who, 0);
        Jobs.tap(add.findViewById(R.id.btnSave));
        MessagingJobs.look(members, "Amara Okafor");
        // The added colleague's row shows her specialty.
        assertTrue(MessagingJobs.texts(MessagingJobs.row(members, "Amara Okafor")).contains("Family Medicine"));
        // The colleague's own account fetches her rooms, and the first must be the owner's room,
        // so the membership is kept by the server, not just shown.
        JsonObject rooms = new HostsJobs.OtherUser("dr.okafor", "Juniper2026!").post("telemeds/get_user_rooms.json", null).getAsJsonObject("response");
        assertEquals("Dr. Reyes's Room", rooms.getAsJsonArray("data").get(0).getAsJsonObject().get("room_name").getAsString());

        // The row's icon removes the member after a confirming AlertDialog, and the wait is for
        // the removal toast.
        MessagingJobs.tapInRow(members, "Amara Okafor", R.id.list_msg_img);
        Jobs.tap(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE));
        Jobs.settle("the member removed", () -> "Member removed from the room.".equals(ShadowToast.getTextOfLatestToast()));
        // Waiting for the owner's row confirms the list has reloaded before the removed member is
        // checked absent.
        MessagingJobs.look(members, "Sofia Reyes");
        assertFalse(MessagingJobs.shows(members, "Amara Okafor"));
    }

    /** A guest invited by email from a visit's detail is kept with the visit: the visit's edit form lists the guest. */
    @Test
    public void aGuestInvitedToAVisitIsKeptWithIt() {
        ActivityController<MainActivity> main = MessagingJobs.openFromDrawerAs("dr.reyes", "Willow2026!", "Vezo");
        MessagingJobs.tapRow(MessagingJobs.screen(main, VezoPagerFragment.class, "Video follow-up").getView(), "Video follow-up");
        View detail = MessagingJobs.screen(main, SessionDetailFragment.class, "My readings were high this morning.").getView();
        // The invite icon opens a dialog fragment tagged with its class name; the wait also needs
        // its view before fields are read.
        Jobs.tap(detail.findViewById(R.id.sessionInviteImgV));
        Fragment[] dialog = new Fragment[1];
        Jobs.settle("the invite dialog", () -> (dialog[0] = main.get().getSupportFragmentManager()
                .findFragmentByTag(talleVia.InviteGuestDialogFragment.class.getName())) != null && dialog[0].getView() != null);
        View invite = dialog[0].getView();
        // The guest's email goes into the inner EditText of the labeled field, and save is
        // followed by a wait for the invitation toast.
        Jobs.type(((FloatLabeledEditText) invite.findViewById(R.id.et_email)).getEditText(), "ray.whitfield@mail.example");
        Jobs.tap(invite.findViewById(R.id.btnSave));
        Jobs.settle("the guest invited", () -> "Invitation sent.".equals(ShadowToast.getTextOfLatestToast()));

        main.get().onBackPressed();
        // Back in the room, long press then Edit reopens the visit's form, which is waited for
        // until it shows the guest's email.
        MessagingJobs.longPressRow(MessagingJobs.screen(main, VezoPagerFragment.class, "Video follow-up").getView(), "Video follow-up");
        MessagingJobs.chooseOption("Edit");
        MessagingJobs.screen(main, AddTeleMSessionFragment.class, "ray.whitfield@mail.example");
    }

    /**
     * A visit's call coming in to the room's host rings with the caller's name; Decline tells the server, which keeps the
     * decline with the visit, and the visit stays open in the room.
     */
    @Test
    public void anIncomingVisitCallIsDeclined() {
        ActivityController<MainActivity> main = MessagingJobs.openFromDrawerAs("dr.reyes", "Willow2026!", "Vezo");
        MessagingJobs.screen(main, VezoPagerFragment.class, "Video follow-up");
        // The incoming visit call is built by hand with the caller's name, the room session id and
        // the Vezo ID, and handed to the activity as a new intent with the Vezo incoming action.
        IncomingCall call = new IncomingCall();
        call.callerName = "Dana Whitfield";
        call.roomSessionId = "VK26750";
        call.vezoId = "26740";
        main.newIntent(new Intent(main.get(), MainActivity.class).setAction("action_vezo_call_incoming").putExtra("call_from", call));
        View ringing = MessagingJobs.screen(main, IncomingCallFragment.class, "Dana Whitfield").getView();
        MessagingJobs.look(ringing, "Decline");
        // Decline is tapped on the ringing screen, then the server is asked about the visit.
        Jobs.tap(ringing.findViewById(R.id.ll_decline_call));
        HostsJobs.OtherUser reyes = new HostsJobs.OtherUser("dr.reyes", "Willow2026!");
        // The supplier fetches the room's visits afresh on each get, so the wait sees the server's
        // current state rather than a first reply.
        java.util.function.Supplier<JsonObject> visit = () -> reyes.post("telemeds/index.json?vezo_id=26740", null)
                .getAsJsonObject("response").getAsJsonArray("data").get(0).getAsJsonObject();
        Jobs.settle("the decline at the server", () -> visit.get().has("declined_by"));
        // The server keeps the declining user's id with the visit, and the visit's status stays
        // scheduled.
        assertEquals("26001", visit.get().get("declined_by").getAsString());
        assertEquals("scheduled", visit.get().get("status").getAsString());
    }

    /**
     * A provider of the practice with no room is asked to create one; a Vezo ID another room has is refused, a free one
     * makes the room, which opens with its waiting list and sessions.
     */
    @Test
    public void aProviderWithNoRoomCreatesOne() {
        // A colleague with no room signs in; the room pager shows the prompt to create one.
        ActivityController<MainActivity> main = MessagingJobs.openFromDrawerAs("dr.okafor", "Juniper2026!", "Vezo");
        View empty = MessagingJobs.screen(main, VezoPagerFragment.class, "you need to create Virtual Room").getView();
        Jobs.tap(empty.findViewById(R.id.createRoomButton));
        android.app.Dialog create = ShadowDialog.getLatestDialog();
        Jobs.type(((FloatLabeledEditText) create.findViewById(R.id.room_name_et)).getEditText(), "Dr. Okafor's Room");
        EditText vezoId = ((FloatLabeledEditText) create.findViewById(R.id.vezo_id_et)).getEditText();
        // This Vezo ID is the one the owner's room already uses, so saving is refused with the
        // taken toast and the dialog stays open.
        Jobs.type(vezoId, "26740");
        Jobs.tap(create.findViewById(R.id.btnSave));
        Jobs.settle("the taken ID refused", () -> "This Vezo ID is already taken.".equals(ShadowToast.getTextOfLatestToast()));
        // Typing again replaces the ID with a free one, and the same dialog is saved a second
        // time.
        Jobs.type(vezoId, "okafor");
        Jobs.tap(create.findViewById(R.id.btnSave));
        Jobs.settle("the room created", () -> "Room created successfully.".equals(ShadowToast.getTextOfLatestToast()));
        // The new room opens with an empty waiting list and then an empty session list, the latter
        // waited for as it loads later.
        View room = MessagingJobs.screen(main, VezoPagerFragment.class, "There's no one in the waiting list as yet").getView();
        Jobs.settle("the room's empty session list", () -> MessagingJobs.shows(room, "There is no Session in the list"));
    }

    /** The switch on the drawer's GarvaVo row (the user's own availability), the drawer swiped open. */
    private static Switch drawerSwitch(ActivityController<MainActivity> main) {
        // Opens the drawer on the left without animation, then waits until it reports open.
        androidx.drawerlayout.widget.DrawerLayout drawer = main.get().findViewById(R.id.mainDrawerLayout);
        drawer.openDrawer(android.view.Gravity.LEFT, false);
        Jobs.settle("the drawer", () -> drawer.isDrawerOpen(android.view.Gravity.LEFT));
        RecyclerView rows = main.get().findViewById(R.id.navDrawerRecyclerView);
        Switch[] on = new Switch[1];
        Jobs.settle("the GarvaVo row", () -> {
            // The list is measured and laid out by hand at 1080 by 6000 pixels so that every
            // drawer row is bound as a child at once; the rows are searched among children only,
            // so a row not laid out could not be found.
            rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 1080, 6000);
            // Every child is checked on each try, so the found switch belongs to the last row
            // whose label is GarvaVo; the wait repeats the layout and search until one is found.
            for (int i = 0; i < rows.getChildCount(); i++) {
                TextView label = rows.getChildAt(i).findViewById(R.id.navRowText);
                if (label != null && "GarvaVo".contentEquals(label.getText())) on[0] = rows.getChildAt(i).findViewById(R.id.switch_nav);
            }
            return on[0] != null;
        });
        return on[0];
    }

    /** A call invite as the calling SDK makes it from the push that announces a call (its native check does not load here). */
    private static CallInvite callInvite(String from) throws ReflectiveOperationException {
        // The calling SDK's create method taking a Map is not public, so it is looked up and made
        // accessible; invoke gets null as its receiver because the method is static.
        java.lang.reflect.Method create = CallInvite.class.getDeclaredMethod("create", java.util.Map.class);
        create.setAccessible(true);
        // The map holds the keys of the push that announces a call; only the caller number comes
        // from the argument, and the rest are fixed for the test.
        return (CallInvite) create.invoke(null, java.util.Map.of("twi_from", from, "twi_to", "client:101", "twi_call_sid", "CA26790",
                "twi_bridge_token", "", "twi_message_id", "VM26790", "twi_message_type", "twilio.voice.call"));
    }

    /**
     * Taps each key id in the order given, so the digits enter the number field in that sequence.
     */
    private static void press(View dialer, int... keys) {
        for (int key : keys) Jobs.tap(dialer.findViewById(key));
    }
}
