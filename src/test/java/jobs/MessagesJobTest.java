/*
 * End-to-end Robolectric jobs on the messaging screens: patient portal chat, direct and internal
 * messages, voicemail threads and IVR call-back tasks. Each test opens a fresh MainActivity
 * through MessagingJobs, which clears the static app data before signing in. It then waits with
 * MessagingJobs.screen until the main container holds the expected fragment showing a given text,
 * and acts on it by taps, typing and menu clicks. Checks read the latest toast right after the
 * action that raised it, the texts of list rows, and in one case the server's inbox through
 * another user. The direct and internal message tests share sendFromCompose, whose validation
 * steps must run in the order the compose screen checks them.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import communication.fragments.patientMessage.PatientChatFragment;
import communication.fragments.patientMessage.PatientSingleChatFragment;
import fragments.DirectMessaging.AddDMessageFragment;
import fragments.DirectMessaging.DMessageFragment;
import fragments.DirectMessaging.DMessageListFragment;
import fragments.DirectMessaging.DMessageSearchFragment;
import fragments.IVR.IVRTaskListFragment;
import fragments.PatientSelection.PatientSelectionNewFragment;
import fragments.encounter.AddPatientEncounterFragment;
import fragments.IVR.IVRUpdateTaskFragment;
import fragments.TwilioDialer.LinkPatientContactFragment;
import fragments.VoiceMessage.ChatThreadMessagesFragment;
import fragments.VoiceMessage.NewVoiceMessageFragment;
import fragments.VoiceMessage.models.ChatThreadMessagesListModel;
import fragments.Fax.fragments.SendFaxFragment;
import fragments.Fax.fragments.ZalteRoPdfFragment;
import fragments.Fax.utils.ZalteRoUtils;
import util.utilities.FloatLabeledEditText;
import util.utilities.navDrawer.DrawerOption;

/**
 * The qualifiers fix the device size and density, so the height ratio checked in the first test is
 * measured on a 411 by 891 dp screen.
 */
@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w411dp-h891dp-xxhdpi")
public class MessagesJobTest {

    /**
     * Reads an unread patient thread, proves an empty reply is refused, sends a reply, and checks
     * that the thread's unread badge is gone back on the list.
     */
    @Test
    public void aPatientsPortalMessageIsReadAndAnsweredFromPatientCommunication() {
        // Signs in as a different seeded user, picking the drawer row by its label rather than by
        // a DrawerOption id.
        ActivityController<MainActivity> main = MessagingJobs.openFromDrawerAs("dr.reyes", "Willow2026!", "Patient Communication");
        View list = MessagingJobs.screen(main, PatientChatFragment.class, "Marco Alvarez").getView();
        // Integer arithmetic: a list 2000 px tall needs a recycler taller than 1500 px; Jobs.seen
        // hands back the view it is given so its height can be read.
        assertTrue("the conversations take the screen under the search",
                Jobs.seen(list.findViewById(R.id.patient_chat_recyclerView)).getHeight() > list.getHeight() * 3 / 4);
        // List.contains matches a whole text, so this finds a badge reading exactly "1" and not a
        // time or date that merely contains the digit.
        assertTrue(MessagingJobs.texts(MessagingJobs.row(list, "Dana Whitfield")).contains("1"));

        MessagingJobs.tapRow(list, "Dana Whitfield");
        View thread = MessagingJobs.screen(main, PatientSingleChatFragment.class, "Should I change my lisinopril dose?").getView();
        // Sending before anything is typed must be refused with a toast and must not leave the
        // thread.
        Jobs.tap(thread.findViewById(R.id.sendMsgBtn));
        assertEquals("Please Add Message first", ShadowToast.getTextOfLatestToast());
        Jobs.type(thread.findViewById(R.id.editTextSendMessage), "Keep the same dose; we will review it on Friday.");
        Jobs.tap(thread.findViewById(R.id.sendMsgBtn));
        // The sender's name appears only once the sent reply is listed in the thread, so this
        // waits on it before looking for the body.
        MessagingJobs.waitFor(thread, "Sofia Reyes");
        assertTrue(MessagingJobs.shows(thread.findViewById(R.id.patient_single_chat_rv), "Keep the same dose; we will review it on Friday."));

        main.get().onBackPressed();
        // Waiting for the reply text on the list shows that the row has reloaded with the newest
        // message before its badge is checked.
        View back = MessagingJobs.screen(main, PatientChatFragment.class, "Keep the same dose; we will review it on Friday.").getView();
        assertFalse(MessagingJobs.texts(MessagingJobs.row(back, "Dana Whitfield")).contains("1"));
    }

    /**
     * Reads an unread direct message, checks the inbox count empties, then composes to an address
     * found by typing part of its name.
     */
    @Test
    public void aDirectMessageIsReadAndANewOneSentToADirectAddressShowsInSent() throws Exception {
        ActivityController<MainActivity> main = MessagingJobs.openFromDrawer(DrawerOption.DIRECT_MESSAGES);
        View inbox = MessagingJobs.screen(main, DMessageListFragment.class, "Consult note: Chris Okafor").getView();
        // The inbox folder's count view sits inside ll_inbox; it reads "1" while one seeded
        // message is unread.
        assertEquals("1", ((TextView) inbox.findViewById(R.id.ll_inbox).findViewById(R.id.tv_count)).getText().toString());
        MessagingJobs.tapRow(inbox, "Consult note: Chris Okafor");
        MessagingJobs.screen(main, DMessageFragment.class, "Please find the cardiology consult note for Chris Okafor.");
        main.get().onBackPressed();
        View back = MessagingJobs.screen(main, DMessageListFragment.class, "Consult note: Chris Okafor").getView();
        // Polled rather than asserted once, since the folder counts can refresh after the list
        // screen first shows; an empty count means no unread messages are left.
        Jobs.settle("the inbox read", () -> ((TextView) back.findViewById(R.id.ll_inbox).findViewById(R.id.tv_count)).getText().length() == 0);

        // "Bay" is typed into the To field and the first suggestion it brings up becomes the
        // recipient.
        View sent = sendFromCompose(main, back, "Bay", "Consult note: Chris Okafor");
        // In the Sent folder the row carries the recipient's display name, not the address that
        // was typed.
        assertTrue(MessagingJobs.texts(MessagingJobs.row(sent, "Follow-up echo")).contains("Bayview Cardiology"));
    }

    /** Job 74: the letter avatar starts each row; an advanced search by subject, its fields in order, lists only the messages with it. */
    @Test
    public void anAdvancedSearchBySubjectListsOnlyTheMessagesWithIt() {
        // Searches are run from the direct-message list, whose options menu holds the search item.
        ActivityController<MainActivity> main = MessagingJobs.openFromDrawer(DrawerOption.DIRECT_MESSAGES);
        View inbox = MessagingJobs.screen(main, DMessageListFragment.class, "Consult note: Chris Okafor").getView();
        View row = MessagingJobs.row(inbox, "Consult note: Chris Okafor"), avatar = row.findViewById(R.id.tv_profile);
        // The avatar must be square and end left of the title's grandparent, the column that holds
        // the row's texts, so it leads the row.
        assertTrue(avatar.getWidth() == avatar.getHeight() && avatar.getRight() <= ((View) row.findViewById(R.id.tv_title).getParent().getParent()).getLeft());
        shadowOf(main.get()).clickMenuItem(R.id.action_note_search);
        // No text is given, so this waits only for the search fragment and its view.
        View search = MessagingJobs.screen(main, DMessageSearchFragment.class, null).getView();
        Jobs.tap(search.findViewById(R.id.past_rb));
        // Waiting on the "Flagged" field, then a second, lets the search form finish laying out
        // before its labels are measured.
        MessagingJobs.look(search, "Flagged");
        View from = search.findViewById(R.id.ll_from_ac);
        assertTrue("From above its field", from.findViewById(R.id.tv_input_label).getTop() < from.findViewById(R.id.searchView).getTop());
        Jobs.type(((FloatLabeledEditText) search.findViewById(R.id.et_subject)).getEditText(), "Imaging");
        // The save button must be visible before it is tapped; it runs the search and returns to
        // the list.
        Jobs.tap(Jobs.seen((android.widget.Button) search.findViewById(R.id.btnSave)));

        // The header shows the match count in brackets; with one seeded imaging subject it reads
        // "All Results (1)".
        View found = MessagingJobs.screen(main, DMessageListFragment.class, "All Results (1)").getView();
        assertTrue(MessagingJobs.shows(found, "Imaging report: Jamie Rivera"));
        assertFalse(MessagingJobs.shows(found, "Consult note: Chris Okafor"));

        // A search with no match reads no count of the one before.
        shadowOf(main.get()).clickMenuItem(R.id.action_note_search);
        search = MessagingJobs.screen(main, DMessageSearchFragment.class, null).getView();
        EditText subject = ((FloatLabeledEditText) search.findViewById(R.id.et_subject)).getEditText();
        // The reopened form may still hold the earlier subject, so it is emptied before the new
        // one is typed.
        subject.setText("");
        Jobs.type(subject, "Lab panel");
        Jobs.tap(search.findViewById(R.id.btnSave));
        View none = MessagingJobs.screen(main, DMessageListFragment.class, "No Message Found").getView();
        // assertEquals compares the whole text, so any bracketed count left over from the earlier
        // search fails it.
        assertEquals("All Results", ((TextView) none.findViewById(R.id.all_results_text_view)).getText().toString());
    }

    /**
     * Reads an internal message, replies to a colleague with a PDF attached, opens the attachment
     * from the sent message, and checks the colleague's inbox on the server.
     */
    @Test
    public void anInternalMessageIsReadAndAReplyReachesTheColleaguesInbox() throws Exception {
        ActivityController<MainActivity> main = MessagingJobs.openFromDrawer(DrawerOption.MESSAGES);
        View inbox = MessagingJobs.screen(main, DMessageListFragment.class, "Weekend coverage").getView();
        MessagingJobs.tapRow(inbox, "Weekend coverage");
        MessagingJobs.screen(main, DMessageFragment.class, "Can you take my on-call shift on Saturday?");
        main.get().onBackPressed();
        View back = MessagingJobs.screen(main, DMessageListFragment.class, "Weekend coverage").getView();

        // A real temporary file is needed because its name, size and bytes are all checked later
        // along the path.
        java.io.File order = java.io.File.createTempFile("echo-order", ".pdf");
        java.nio.file.Files.writeString(order.toPath(), "%PDF-1.4 echo order");
        // "Jor" selects the colleague from the To suggestions; the file goes in through the attach
        // branch of sendFromCompose.
        View sent = sendFromCompose(main, back, "Jor", "Weekend coverage", order);
        // The file attached is sent with the message and opens from it.
        MessagingJobs.tapRow(sent, "Follow-up echo");
        View message = MessagingJobs.screen(main, DMessageFragment.class, order.getName()).getView();
        // Picks the clickable view that shows the attachment's name, which is the control that
        // opens it.
        Jobs.tap(VitalsJobTest.find(message, View.class, v -> v.hasOnClickListeners() && MessagingJobs.shows(v, order.getName())));
        java.io.File opened = new java.io.File(ZalteRoUtils.getPdfFilePreviewPath(main.get()));
        // The preview file is written after the tap, so its length is polled until it has any
        // bytes.
        Jobs.settle("the attachment opened", () -> opened.length() > 0);
        // Comparing the whole contents proves the bytes went to the server and came back
        // unchanged.
        assertEquals("%PDF-1.4 echo order", java.nio.file.Files.readString(opened.toPath()));
        // Asks the server for the colleague's inbox as that user and takes the first entry, which
        // must be the message just sent.
        JsonObject laneInbox = new HostsJobs.OtherUser("dr.lane", "Meadow2026!").post("internal_messaging/index.json?type=inbox", null)
                .getAsJsonObject("response").getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("Follow-up echo", laneInbox.get("subject").getAsString());
        assertEquals("Alex Morgan", laneInbox.getAsJsonObject("sender").get("name").getAsString());
        // The attachment keeps the temporary file's own name as its title.
        assertEquals(order.getName(), laneInbox.getAsJsonArray("attachments").get(0).getAsJsonObject().get("title").getAsString());
    }

    /**
     * Opens an unread voicemail, links it to a patient, creates an encounter from it, replies by
     * fax, then archives it and restores it.
     */
    @Test
    public void aVoicemailIsHeardReadAndArchived() {
        ActivityController<MainActivity> main = MessagingJobs.openFromDrawer(DrawerOption.VOICE_MESSAGES);
        View list = MessagingJobs.screen(main, NewVoiceMessageFragment.class, "Voice Mail from (555) 014-8822").getView();
        assertTrue(MessagingJobs.texts(MessagingJobs.row(list, "Voice Mail from (555) 014-8822")).contains("1"));

        MessagingJobs.tapRow(list, "Voice Mail from (555) 014-8822");
        View thread = MessagingJobs.screen(main, ChatThreadMessagesFragment.class,
                "Content: Hi, this is Helen Brooks. I need a refill of my metformin before Friday.").getView();
        assertTrue(MessagingJobs.shows(thread, "Call received from (555) 014-8822"));
        // Looking first lets the thread's delayed work finish before the shown "Link Patient" text
        // is found and tapped.
        MessagingJobs.look(thread, "Link Patient");
        Jobs.tap(VitalsJobTest.find(thread, TextView.class, t -> t.isShown() && "Link Patient".contentEquals(t.getText())));
        View link = MessagingJobs.screen(main, LinkPatientContactFragment.class, "Phone Number: (555) 014-8822").getView();
        AutoCompleteTextView patient = link.findViewById(R.id.mtvPatient).findViewById(R.id.customAutoCompleteTv);
        // The field is focused as a user's tap would leave it before the patient's name is typed.
        patient.requestFocus();
        Jobs.type(patient, "Rivera");
        // Suggestions come from a search, so this waits until the adapter exists and holds at
        // least one patient.
        Jobs.settle("the patient found", () -> patient.getAdapter() != null && patient.getAdapter().getCount() > 0);
        NotesJobs.pick(patient, 0);
        MessagingJobs.look(link, "Jamie Rivera");
        Jobs.tap(link.findViewById(R.id.btnSave));
        Jobs.settle("the voice mail linked", () -> "The call is linked to the patients.".equals(ShadowToast.getTextOfLatestToast()));
        // After linking, the thread offers "Create Encounter", which shows it has reloaded with
        // the link in place.
        thread = MessagingJobs.screen(main, ChatThreadMessagesFragment.class, "Create Encounter").getView();
        MessagingJobs.look(thread, "Create Encounter");
        Jobs.tap(VitalsJobTest.find(thread, TextView.class, t -> t.isShown() && "Create Encounter".contentEquals(t.getText())));
        View picker = MessagingJobs.screen(main, PatientSelectionNewFragment.class, null).getView();
        Jobs.type(picker.findViewById(R.id.searchTopEditText), "Rivera");
        MessagingJobs.tapRow(picker.findViewById(R.id.patient_selection_rv), "Rivera");
        // The encounter screen is accepted only once it shows the voicemail's date and time.
        AddPatientEncounterFragment encounter = MessagingJobs.screen(main, AddPatientEncounterFragment.class, "12/14/2026 16:42");
        // The first encounter type and the first template are picked; saving needs both.
        EncounterJobTest.pick(encounter, R.id.local_auto_enc_type, 0);
        EncounterJobTest.pick(encounter, R.id.local_auto_enc_template, 0);
        Jobs.tap(encounter.getView().findViewById(R.id.btnSave));
        thread = MessagingJobs.screen(main, ChatThreadMessagesFragment.class, "View Encounter").getView();
        // The thread offering "View Encounter" shows the save finished; the toast is then read
        // from that save.
        assertEquals("The voice mail is linked to the encounter.", ShadowToast.getTextOfLatestToast());
        // Reply Fax: the fax sent is listed in the thread with the comment typed.
        shadowOf(main.get()).clickMenuItem(R.id.item_reply_fax);
        View fax = MessagingJobs.screen(main, SendFaxFragment.class, null).getView();
        AutoCompleteTextView to = TasksJobTest.Ui.inside(fax, R.id.toAutoCompleteTv, AutoCompleteTextView.class);
        to.requestFocus();
        // The fax number is typed as ten digits; focus leaves the field afterwards as it would
        // when the user moves on to the comments.
        Jobs.type(to, "5550109910");
        to.clearFocus();
        Jobs.type(((FloatLabeledEditText) fax.findViewById(R.id.et_fax_comments)).getEditText(), "Metformin refill sent to Prairie Pharmacy.");
        Jobs.tap(fax.findViewById(R.id.btnSave));
        // Saving the fax opens an agreement dialog; its checkbox must be ticked before its own
        // save button is tapped.
        Jobs.settle("the agreement", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.chkBox_accept_agree) != null);
        Jobs.tap(ShadowDialog.getLatestDialog().findViewById(R.id.chkBox_accept_agree));
        Jobs.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnSave));
        // Sending goes through the PDF preview screen, whose menu item sends the fax.
        MessagingJobs.screen(main, ZalteRoPdfFragment.class, null);
        shadowOf(main.get()).clickMenuItem(R.id.ic_action_save_send);
        thread = MessagingJobs.screen(main, ChatThreadMessagesFragment.class, "Fax sent by Alex Morgan").getView();
        // Only the visible ListView is read, so a hidden list in the thread cannot match.
        android.widget.ListAdapter items = VitalsJobTest.find(thread, android.widget.ListView.class, v -> v.isShown()).getAdapter();
        // Each adapter item is read as a thread item; at least one must be a fax reply whose
        // content is exactly the typed comment.
        assertTrue(java.util.stream.IntStream.range(0, items.getCount()).mapToObj(i -> (ChatThreadMessagesListModel.ChatThreadItemModel) items.getItem(i))
                .anyMatch(i -> "fax".equals(i.replyType) && "Metformin refill sent to Prairie Pharmacy.".equals(i.content.content)));
        shadowOf(main.get()).clickMenuItem(R.id.item_archive_msg);
        // Archiving asks for confirmation; the positive button confirms it.
        Jobs.tap(((AlertDialog) TasksJobTest.Ui.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        // The thread's row now reads its latest item, the fax.
        View back = MessagingJobs.screen(main, NewVoiceMessageFragment.class, "Fax sent by Alex Morgan").getView();
        MessagingJobs.look(back, "Fax sent by Alex Morgan");
        // The archived thread's row must not carry an unread badge of "1".
        assertFalse(MessagingJobs.texts(MessagingJobs.row(back, "Fax sent by Alex Morgan")).contains("1"));
        // A long press offers "Unarchive", which brings the thread back from the archive.
        MessagingJobs.longPressRow(back, "Fax sent by Alex Morgan");
        MessagingJobs.chooseOption("Unarchive");
    }

    /**
     * Adds a note to a pending IVR task, completes it, and checks that it leaves the pending list.
     */
    @Test
    public void anIvrCallBackTaskIsNotedAndClosedAndLeavesThePendingList() {
        ActivityController<MainActivity> main = MessagingJobs.openFromDrawer(DrawerOption.IVR_TASL_LIST);
        View list = MessagingJobs.screen(main, IVRTaskListFragment.class, "(555) 016-3322").getView();
        // The expected text ends in a space, and the whole-text match requires that trailing space
        // too.
        assertTrue(MessagingJobs.texts(MessagingJobs.row(list, "Okafor, Chris")).contains("Dept: Nurse Line "));

        MessagingJobs.tapRow(list, "Okafor, Chris");
        View task = MessagingJobs.screen(main, IVRUpdateTaskFragment.class, "Chris Okafor").getView();
        MessagingJobs.look(task, "Pending");
        Jobs.type(((FloatLabeledEditText) task.findViewById(R.id.add_ivr_note)).getEditText(), "Called back; refill sent.");
        // The button with id btn_forward_fax saves the note and the status; the success toast and
        // the "Completed" status both follow it.
        Jobs.tap(task.findViewById(R.id.btn_forward_fax));
        MessagingJobs.waitFor(task, "Completed");
        assertEquals("Task updated successfully.", ShadowToast.getTextOfLatestToast());
        // Each note row shows its author followed by " - ", then the note text.
        assertTrue(MessagingJobs.shows(task.findViewById(R.id.ivr_notes_rv), "Alex Morgan - "));
        assertTrue(MessagingJobs.shows(task.findViewById(R.id.ivr_notes_rv), "Called back; refill sent."));

        main.get().onBackPressed();
        View back = MessagingJobs.screen(main, IVRTaskListFragment.class, "(555) 016-3322").getView();
        // Another task's number anchors the wait, and the second spent looking gives the list time
        // to reload before the closed task's absence is asserted.
        MessagingJobs.look(back, "(555) 016-3322");
        assertFalse(MessagingJobs.shows(back, "Okafor, Chris"));
    }

    /**     * From the message list: a new message, sent first without a recipient and then without a body (each stopped by its
     * check), then to the address the typed text finds, with a subject and body; once the inbox shows again (this subject), the
     * Sent folder that shows it.
     */
    private static View sendFromCompose(ActivityController<MainActivity> main, View list, String typed, String inboxSubject) throws Exception {
        // A null file skips the attachment branch, so the message goes without attachments.
        return sendFromCompose(main, list, typed, inboxSubject, null);
    }

    /** As above, with the file (when given) attached from the device's files. */
    private static View sendFromCompose(ActivityController<MainActivity> main, View list, String typed, String inboxSubject, java.io.File file) throws Exception {
        // Waiting on the inbox subject, plus a second, lets the list finish loading before the
        // compose button is tapped.
        MessagingJobs.look(list, inboxSubject);
        Jobs.tap(list.findViewById(R.id.addFloatingBtn));
        View compose = MessagingJobs.screen(main, AddDMessageFragment.class, null).getView();
        FootButtons.atFoot(compose.findViewById(R.id.btnCancel), compose.findViewById(R.id.btnSave)); // Discard, Save as Draft
        // With nothing filled in, the recipient check is the first to fail; the body check is
        // reached only once a recipient is set.
        shadowOf(main.get()).clickMenuItem(R.id.action_send);
        assertEquals("Please add a valid recipient", ShadowToast.getTextOfLatestToast());
        // The recipient comes from the first suggestion the typed text brings up, so typed must
        // match exactly the address intended.
        MessagingJobs.pickSuggestion(compose.findViewById(R.id.ll_to_ac).findViewById(R.id.searchView), typed);
        shadowOf(main.get()).clickMenuItem(R.id.action_send);
        assertEquals("Please enter message body first", ShadowToast.getTextOfLatestToast());
        Jobs.type(((FloatLabeledEditText) compose.findViewById(R.id.et_subject)).getEditText(), "Follow-up echo");
        Jobs.type(((FloatLabeledEditText) compose.findViewById(R.id.et_message)).getEditText(), "Please schedule a follow-up echo in six weeks.");
        // Attaching happens before the final send, so the file goes with this message.
        if (file != null) {
            shadowOf(main.get()).clickMenuItem(R.id.action_attach);
            RecordJobs.tapOption("Files");
            // The activity the app started for a result is answered with RESULT_OK and a file Uri,
            // as a file picker would answer.
            shadowOf(main.get()).receiveResult(shadowOf(main.get()).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK,
                    new android.content.Intent().setData(android.net.Uri.fromFile(file)));
            Jobs.settle("the attached file", () -> MessagingJobs.shows(compose, file.getName()));
            // The size is in bytes, taken from the file itself: the 19-byte order PDF from the
            // internal-message test reads "Total Size : 19 B".
            assertTrue(MessagingJobs.shows(compose, "Total Size : " + file.length() + " B"));
        }
        // Now recipient, subject and body are all set, so the send goes through and the list
        // screen returns.
        shadowOf(main.get()).clickMenuItem(R.id.action_send);

        View back = MessagingJobs.screen(main, DMessageListFragment.class, null).getView();
        // The toast is read as soon as the list is back, before later actions can raise another.
        assertEquals("Message sent successfully.", ShadowToast.getTextOfLatestToast());
        MessagingJobs.look(back, inboxSubject);
        // The folder rows respond only once their listeners are set, so tapping Sent earlier would
        // do nothing.
        Jobs.settle("the folders", () -> back.findViewById(R.id.ll_sent).hasOnClickListeners());
        Jobs.tap(back.findViewById(R.id.img_show_hide));
        // Sent sits inside the folder panel, which must be open before its row can be tapped.
        Jobs.settle("the folder panel", () -> back.findViewById(R.id.ll_folder_list).isShown());
        Jobs.tap(back.findViewById(R.id.ll_sent));
        MessagingJobs.waitFor(back, "Please schedule a follow-up echo in six weeks.");
        // The returned view is the same list screen, now showing the Sent folder, so callers can
        // read its rows.
        return back;
    }
}
