/*
 * Drives the app's main activity under Robolectric through one CCM patient's care stream and
 * checks what each screen shows. Covered are messages with photo and voice attachments, the order,
 * note and lab rows, notes built from templates, the other entry kinds, vitals added from the
 * stream, and Care Connect's hospitals. Each test opens the same CCM summary and a sheet from it,
 * then acts through taps, typed text, shadowed dialogs, popup menus and activity results. Screens
 * are read back as word strings and checked for content and order. The private helpers bundle the
 * repeated steps, and each step reads Robolectric's latest toast or dialog right after the action
 * that raises it.
 */
package jobs;

import static jobs.VitalsJobTest.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import com.google.gson.JsonObject;

import activities.MainActivity;
import fragments.CCM.CCMSummaryPagerFragment;
import fragments.CareStream.AddCSMessageFragment;
import fragments.CareStream.CareStreamListFragment;
import fragments.CareStream.ImageDialogFragment;
import fragments.FeedOrders.ViewOrderFragment;
import fragments.ImportData.HospitalListFragment;
import fragments.Labs.LabDetailsFragment;
import fragments.Inbox.NewInboxFragment;
import fragments.Notes.AddNotePhraseFragment;
import fragments.Notes.ChooseNoteTemplateFragment;
import fragments.Notes.IncludeNotePhraseFragment;
import fragments.Notes.WebViewNotePreviewFragment;
import fragments.Notes.CreateNoteFragment;
import fragments.Notes.NoteEditFragment;
import fragments.Notes.NoteListFragment;
import fragments.Vitals.AddNewVitalsFragment;
import util.utilities.Util;

/**
 * The qualifiers set a 360 by 1600 dp screen, which is the size every screen in these tests is
 * laid out at.
 */
@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w360dp-h1600dp")
public class CareStreamJobTest {

    @Test
    public void theCcmCareStreamListsThePatientsMessagesAndANewOneNeedsARecipientAndShows() throws IOException {
        // The stream contents asserted below are fixture data for this one patient, found by
        // surname and id.
        MainActivity main = ProgramsJobs.openCcmSummary("Kettering", "27002");
        NotesJobs.sheet(main, "Care Stream");
        String stream = ProgramsJobs.shownOn(main, CareStreamListFragment.class, "Daughter asks for a refill reminder call next week.");
        assertTrue(stream, stream.contains("Jordan Lane"));
        // The words of another patient's message must be absent, so the stream lists this
        // patient's entries only.
        assertFalse("an RPM patient's message", stream.contains("Cuff replaced"));

        // The stream's add action opens the message form, which later also leads to the vitals
        // form.
        shadowOf(main).clickMenuItem(R.id.action_add_feed);
        Jobs.settle("the message form", () -> fragment(main, AddCSMessageFragment.class) != null);
        AddCSMessageFragment add = fragment(main, AddCSMessageFragment.class);
        Jobs.tap(add.getView().findViewById(R.id.btnSave));
        // Save on an empty form is refused over the message first; only once text is typed does it
        // complain about the recipient.
        assertEquals("Please add message", ShadowToast.getTextOfLatestToast());
        // The message field's id comes from the SDK's resources, not the app's; find narrows it to
        // the EditText inside.
        Jobs.type(VitalsJobTest.find(add.getView().findViewById(com.zaltero.sdk.R.id.message), EditText.class, e -> true), "Booked the refill reminder call for Tuesday.");
        Jobs.tap(add.getView().findViewById(R.id.btnSave));
        assertEquals("Please select a recipient", ShadowToast.getTextOfLatestToast());
        // A recipient picked through the form's search layout clears the last check before saving.
        ProgramsJobs.pickInSearch(main, add.getView().findViewById(R.id.recipientLayout), "Jordan Lane");

        // Nothing attached: no photo, Play or delete shows. A photo uploaded shows with its delete, which takes it off.
        View form = add.getView();
        // These four views must all stay hidden while nothing is attached, and again after the
        // photo is deleted.
        int[] parts = {R.id.attachedImgView, R.id.deleteAttachedImgBtn, R.id.btnPlayAudio, R.id.btnDeleteAudio};
        // The resource entry name makes the failure message say which part was shown.
        for (int part : parts) assertFalse(form.getResources().getResourceEntryName(part), form.findViewById(part).isShown());
        // Both the older storage permission and the media-images one are granted, so whichever the
        // form checks on the running SDK level is held.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);
        attachPhoto(main, form, Uri.parse("content://media/external/images/media/8"));
        // The delete button appears only once the photo is attached, so the wait ends there.
        Jobs.settle("the photo with its delete button", () -> form.findViewById(R.id.deleteAttachedImgBtn).isShown());
        // A photo brings no audio controls with it; Play and its delete belong to recorded audio
        // only.
        assertFalse(form.findViewById(R.id.btnPlayAudio).isShown() || form.findViewById(R.id.btnDeleteAudio).isShown());
        Jobs.tap(form.findViewById(R.id.deleteAttachedImgBtn));
        // The delete asks for confirmation; its positive button removes the photo.
        Jobs.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        // The Attach image label coming back is what shows the photo is gone.
        Jobs.settle("Attach image again", () -> form.findViewById(R.id.tvAttachImage).isShown());
        for (int part : parts) assertFalse(form.getResources().getResourceEntryName(part), form.findViewById(part).isShown());

        // A second photo is attached under another content URI, and this time it stays.
        attachPhoto(main, form, Uri.parse("content://media/external/images/media/9"));
        // Save now passes all three checks: text, recipient, and the photo's upload.
        Jobs.tap(add.getView().findViewById(R.id.btnSave)); // sent once the photo is uploaded

        stream = ProgramsJobs.shownOn(main, CareStreamListFragment.class, "Booked the refill reminder call for Tuesday.");
        assertTrue(ShadowToast.showedToast("Message has been sent"));
        // The new message must sit above the older one, so the stream lists newest first, and it
        // names the signed-in user as sender.
        assertTrue(stream, stream.indexOf("Booked the refill") < stream.indexOf("Daughter asks") && stream.contains("Alex Morgan"));

        // The message lists its photo, which opens; the voice note's audio is fetched to play.
        View list = fragment(main, CareStreamListFragment.class).getView();
        // Only a shown photo icon is tapped, since rows without a photo can still hold a hidden
        // one.
        Jobs.tap(VitalsJobTest.find(list, ImageView.class, v -> v.getId() == R.id.image_attached && v.isShown()));
        Jobs.settle("the photo", () -> fragment(main, ImageDialogFragment.class) != null);
        // The dialog's url argument is fetched directly; a 200 reply shows the uploaded photo is
        // served at that address.
        assertEquals(200, ((HttpURLConnection) new URL(fragment(main, ImageDialogFragment.class).requireArguments().getString("url")).openConnection()).getResponseCode());
        // The dialog is dismissed so the list's audio icon can be tapped next.
        fragment(main, ImageDialogFragment.class).dismiss();
        Jobs.tap(VitalsJobTest.find(list, ImageView.class, v -> v.getId() == R.id.audio_attached && v.isShown()));
        // Tapping the voice note's icon downloads its audio into this folder under the app's files
        // directory.
        File audio = new File(main.getFilesDir(), "cs_audio");
        // The wait holds until exactly one file exists and is longer than four bytes, so its
        // header can be read.
        Jobs.settle("the voice note's audio", () -> audio.listFiles().length == 1 && audio.listFiles()[0].length() > 4);
        // RIFF is the header of a WAV container, so the fetched bytes are audio and not an error
        // page.
        assertEquals("RIFF", new String(Files.readAllBytes(audio.listFiles()[0].toPath()), 0, 4));

        // The user's own message, held, is deleted from the stream.
        ListView feed = VitalsJobTest.find(NotesJobs.laidOut(list), ListView.class, v -> true);
        // The row holding the user's own message is found by its words.
        View mine = NotesJobs.row(feed, "Booked the refill reminder call");
        // The long-click listener is called directly with the row and its list position; the id
        // passed is 0.
        feed.getOnItemLongClickListener().onItemLongClick(feed, mine, feed.getPositionForView(mine), 0);
        // Delete is chosen from the row's menu and then confirmed with Yes.
        NotesJobs.choose("Delete");
        NotesJobs.answer("Yes");
        // Both conditions must hold together: the toast confirms the delete and the laid-out list
        // no longer holds the text.
        Jobs.settle("the stream without the deleted message", () -> "Message deleted.".equals(ShadowToast.getTextOfLatestToast())
                && !NotesJobs.words(NotesJobs.laidOut(fragment(main, CareStreamListFragment.class).getView())).contains("Booked the refill"));

        // A signed note of the stream's notes, held, goes by Direct, and is listed among the user's sent messages.
        openRow(main, "the ankle swelling is down", NoteListFragment.class, "Jordan Lane - 12/14/2026 11:20");
        ListView signed = VitalsJobTest.find(NotesJobs.laidOut(fragment(main, NoteListFragment.class).getView()), ListView.class, v -> true);
        View row = NotesJobs.row(signed, "the ankle swelling is down");
        // A long press on the signed note offers where to send it; Direct is picked from that
        // dialog.
        signed.getOnItemLongClickListener().onItemLongClick(signed, row, signed.getPositionForView(row), 0);
        NotesJobs.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Direct");
        View direct = NotesJobs.showing(main, NewInboxFragment.class, "Send");
        // The Direct form must read address, subject, message and Send in that order on screen.
        ImmunizationJobTest.readsInOrder(direct, R.id.tvSearchAddress, R.id.subjectEditText, R.id.editTextMessage, R.id.btnSave);
        FootButtons.atFoot(direct.findViewById(R.id.btnCancel), direct.findViewById(R.id.btnSave)); // Cancel, Send
        // The address field is an AutoCompleteTextView inside its layout, typed as plain text.
        Jobs.type(VitalsJobTest.find(direct.findViewById(R.id.tvSearchAddress), AutoCompleteTextView.class, v -> true), "cardio@direct.example.org");
        Jobs.type(VitalsJobTest.find(direct.findViewById(R.id.subjectEditText), EditText.class, v -> true), "Ankle swelling note");
        Jobs.type(VitalsJobTest.find(direct.findViewById(R.id.editTextMessage), EditText.class, v -> true), "Signed note on the ankle swelling.");
        NotesJobs.tap(direct, "Send");
        // Send asks for confirmation, and the toast after Yes marks the note sent.
        NotesJobs.answer("Yes");
        Jobs.settle("the note sent", () -> "Message sent successfully.".equals(ShadowToast.getTextOfLatestToast()));
        // Another account is signed in through HostsJobs, and its sent folder's first entry is
        // taken as the note just sent.
        JsonObject sent = new HostsJobs.OtherUser("dr.morgan", "Harbor2026!").post("direct/index.json?folder=sent", null)
                .getAsJsonObject("response").getAsJsonArray("data").get(0).getAsJsonObject();
        // Subject and first recipient's email are joined with a space, so one assertion checks
        // both.
        assertEquals("Ankle swelling note cardio@direct.example.org", sent.get("subject").getAsString() + " "
                + sent.getAsJsonArray("to").get(0).getAsJsonObject().get("email").getAsString());
    }

    /**
     * The care stream's order, note and lab rows open the order (signed and acknowledged from its buttons), the notes (where
     * notes made from templates are pended and signed) and the lab's results; filtered by Notes, it lists the note alone.
     */
    @Test
    public void theCareStreamsOrderNoteAndLabRowsOpenTheirScreens() {
        // Each step below opens a row from the stream and returns to it, so the stream stays the
        // base screen throughout.
        MainActivity main = ProgramsJobs.openCcmSummary("Kettering", "27002");
        NotesJobs.sheet(main, "Care Stream");
        // The order screen is waited on until its creator line shows; its words give dose, start
        // time and then its buttons.
        String order = openRow(main, "Metformin 500 mg tablet", ViewOrderFragment.class, "Created by Alex Morgan on 12/11/2026");
        // A new order offers Sign, Acknowledge and Discard as its last buttons.
        assertTrue(order, order.contains("|1 tablet by mouth twice daily with meals|Start Time: 12/11/2026 18:00|") && order.endsWith("|Sign|Acknowledge|Discard|"));
        // tapOrderButton returns to the stream, so the toast read next is the one the tap raised.
        tapOrderButton(main, "Sign");
        assertEquals("Order signed.", ShadowToast.getTextOfLatestToast());
        // Once signed, the order offers only Acknowledge and Discard.
        order = openRow(main, "Metformin 500 mg tablet", ViewOrderFragment.class, "Acknowledge");
        assertTrue(order, order.endsWith("|Acknowledge|Discard|"));
        tapOrderButton(main, "Acknowledge");
        assertEquals("Order status changed.", ShadowToast.getTextOfLatestToast());
        // Once acknowledged, the order offers Modify and Discontinue instead.
        order = openRow(main, "Metformin 500 mg tablet", ViewOrderFragment.class, "Discontinue");
        assertTrue(order, order.endsWith("|Modify|Discontinue|"));
        // Back leaves the order screen for the stream.
        main.onBackPressed();

        String notes = openRow(main, "the ankle swelling is down", NoteListFragment.class, "Jordan Lane - 12/14/2026 11:20");
        // The list's first note reads its type and then its text.
        assertTrue(notes, notes.startsWith("Care coordination|Daughter says the ankle swelling is down; home weights 164 and 162 lbs this week.|"));
        // The notes' + lists the note templates; the note made from one reads its type and time, its sections, then its
        // actions; a section dragged up keeps its place (Done); the note pended reads Pending in the list, reopens in the
        // editor with its sections, and signed there is read back as that note.
        String editor = fromTemplate(main, "SOAP Note");
        // Pipes are escaped because a bare pipe is alternation in a regex; the date and time are
        // matched only as digits and separators.
        assertTrue(editor, editor.matches("Note Type\\|Date/Time\\|[0-9/]+ [0-9:]+\\|Chief Complaint\\|Tap here to add note.\\|"
                + "History of Present Illness\\|Tap here to add note.\\|Assessment\\|Tap here to add note.\\|Plan\\|Tap here to add note.\\|"
                + "Preview note\\|Cancel\\|Pend\\|Sign\\|"));
        // Two sections are filled through their own editors; Assessment is left for the phrase.
        writeSection(main, "Chief Complaint", "Ankle swelling for two weeks.");
        writeSection(main, "Plan", "Recheck home weights in two weeks.");
        // A phrase made from a section's menu is found by its title and put into the section.
        MessagingJobs.tapRow(fragment(main, CreateNoteFragment.class).getView(), "Assessment");
        Jobs.settle("the section's editor", () -> fragment(main, NoteEditFragment.class) != null);
        // The new-phrase action opens a form for a phrase title and its text.
        shadowOf(main).clickMenuItem(R.id.ic_action_new_phrase);
        View phrase = NotesJobs.showing(main, AddNotePhraseFragment.class, "");
        Jobs.type(phrase.findViewById(R.id.note_template_title), "Weights advice");
        Jobs.type(phrase.findViewById(R.id.note_template_description), "Weigh each morning before breakfast.");
        // Saving the phrase returns to the same section's editor.
        Jobs.tap(phrase.findViewById(R.id.note_template_save));
        Jobs.settle("back on the section", () -> fragment(main, NoteEditFragment.class) != null);
        // The add-phrase action opens a search over saved phrases by title.
        shadowOf(main).clickMenuItem(R.id.ic_action_add_phrase);
        Jobs.settle("the phrase search", () -> fragment(main, IncludeNotePhraseFragment.class) != null);
        AutoCompleteTextView search = VitalsJobTest.find(fragment(main, IncludeNotePhraseFragment.class).getView(), AutoCompleteTextView.class, v -> true);
        Jobs.type(search, "Weights");
        // The search for Weights must narrow the suggestions to exactly one, the phrase just made.
        Jobs.settle("the phrase found", () -> search.getAdapter().getCount() == 1);
        // Picking suggestion 0 puts that phrase's text into the section.
        NotesJobs.pick(search, 0);
        Jobs.settle("the phrase in the section", () -> fragment(main, NoteEditFragment.class) != null && NotesJobs.words(
                fragment(main, NoteEditFragment.class).getView()).contains("Weigh each morning before breakfast."));
        // Saving the section returns to the note editor, which must now show the phrase.
        Jobs.tap(fragment(main, NoteEditFragment.class).getView().findViewById(R.id.btnSave));
        ProgramsJobs.shownOn(main, CreateNoteFragment.class, "Weigh each morning before breakfast.");
        // Saved as a template, the note is listed among the templates with its sections.
        shadowOf(main).clickMenuItem(R.id.ic_action_save_as_template);
        Jobs.type(ShadowDialog.getLatestDialog().findViewById(R.id.saveTemplate_nameEditText), "Ankle follow-up");
        Jobs.tap(ShadowDialog.getLatestDialog().findViewById(R.id.saveTemplate_save));
        NotesJobs.answer("Yes");
        // The toast's words are matched exactly as the app shows them.
        Jobs.settle("the template saved", () -> "Template add successfully.".equals(ShadowToast.getTextOfLatestToast()));
        // The popup's item titles are lower case, so the type is passed that way.
        pickNoteType(main, "care coordination");
        // Reorder mode lists only the section titles, with Cancel and Done at the end.
        shadowOf(main).clickMenuItem(R.id.ic_action_reorder_sections);
        editor = ProgramsJobs.shownOn(main, CreateNoteFragment.class, "Done");
        assertTrue(editor, editor.endsWith("|Chief Complaint|History of Present Illness|Assessment|Plan|Cancel|Done|"));
        // Child 3 is Plan and child 1 is History of Present Illness, so the order becomes Chief
        // Complaint, Plan, History, Assessment.
        dragSectionUp(main, 3, 1);
        NotesJobs.tap(NotesJobs.screen(main), "Done");
        editor = ProgramsJobs.shownOn(main, CreateNoteFragment.class, "Pend");
        // The moved order shows with each written section's text after Done.
        assertTrue(editor, editor.contains("|Chief Complaint|Ankle swelling for two weeks.|Plan|Recheck home weights in two weeks.|History of Present Illness|"));
        // Pend is confirmed, and the pended note is then listed as Pending.
        NotesJobs.tap(NotesJobs.screen(main), "Pend");
        NotesJobs.answer("Yes");
        notes = ProgramsJobs.shownOn(main, NoteListFragment.class, "Pending");
        // The pending note reads its type, then Pending, then its first section's text, then its
        // author.
        assertTrue(notes, notes.startsWith("Care coordination|Pending|Ankle swelling for two weeks.|Alex Morgan - "));
        // Tapping the pending note reopens it in the editor rather than a preview.
        MessagingJobs.tapRow(fragment(main, NoteListFragment.class).getView(), "Pending");
        // The reopened editor must show the note's type and its sections in the moved order.
        editor = ProgramsJobs.shownOn(main, CreateNoteFragment.class, "Recheck home weights");
        assertTrue(editor, editor.contains("|Care coordination|") && editor.contains("|Chief Complaint|Ankle swelling for two weeks.|Plan|Recheck home weights in two weeks.|History of Present Illness|"));
        // Sign is confirmed from the reopened editor.
        NotesJobs.tap(NotesJobs.screen(main), "Sign");
        NotesJobs.answer("Yes");
        notes = ProgramsJobs.shownOn(main, NoteListFragment.class, "Care coordination|Ankle swelling for two");
        // The section text appearing once shows the signed note replaced the pending one instead
        // of being listed beside it.
        assertTrue(notes, notes.startsWith("Care coordination|Ankle swelling for two weeks.|Alex Morgan - ") && notes.indexOf("Ankle swelling for two") == notes.lastIndexOf("Ankle swelling for two"));
        // The signed note opens in its preview, its sections read back.
        MessagingJobs.tapRow(fragment(main, NoteListFragment.class).getView(), "Ankle swelling for two");
        // The wait needs both the preview fragment on top and HTML loaded into its WebView, since
        // the load may lag the fragment.
        Jobs.settle("the signed note's preview", () -> Util.getCurrentFragment(main) instanceof WebViewNotePreviewFragment
                && shadowOf((WebView) Util.getCurrentFragment(main).getView().findViewById(R.id.noteWebView)).getLastLoadDataWithBaseURL() != null);
        // The WebView shadow's last loaded data is the HTML the preview built.
        String preview = shadowOf((WebView) Util.getCurrentFragment(main).getView().findViewById(R.id.noteWebView)).getLastLoadDataWithBaseURL().data;
        // The inserted phrase reads as Assessment's body in the preview, beside Plan's own text.
        assertTrue(preview, preview.contains("<b>Plan:</b><br/>Recheck home weights in two weeks.<br/>")
                && preview.contains("<b>Assessment:</b><br/>Weigh each morning before breakfast."));
        // Back leaves the preview for the notes list.
        main.onBackPressed();
        ProgramsJobs.shownOn(main, NoteListFragment.class, "Ankle swelling for two");
        notes = ProgramsJobs.shownOn(main, NoteListFragment.class, "Care coordination|Ankle swelling for two");
        // The notes list's plus now lists the template saved from this note too.
        NotesJobs.plus(fragment(main, NoteListFragment.class).getView());
        String templates = ProgramsJobs.shownOn(main, ChooseNoteTemplateFragment.class, "Ankle follow-up");
        assertTrue(templates, templates.contains("|Ankle follow-up|"));
        // Two backs go from the templates to the notes list and then to the stream.
        main.onBackPressed();
        main.onBackPressed();
        String lab = openRow(main, "Diabetes panel", LabDetailsFragment.class, "Hemoglobin A1c");
        // The lab reads each test as name, value, range and unit.
        assertTrue(lab, lab.startsWith("Ordered by Alex Morgan on 12/12/2026|") && lab.contains("|Hemoglobin A1c|7.4|4.0-5.6|%|Glucose, fasting|118|"));
        // Back returns to the stream for the filter step.
        main.onBackPressed();

        // Filtered by Notes, the stream lists its note row alone.
        ProgramsJobs.shownOn(main, CareStreamListFragment.class, "Diabetes panel");
        // The filter action offers the kinds of entries to list.
        shadowOf(main).clickMenuItem(R.id.action_filter_activity_feed);
        // Notes is chosen and the choice closed with Done.
        NotesJobs.choose("Notes");
        NotesJobs.answer("Done");
        // The filtered stream must keep the note's words and drop both the order and the lab.
        Jobs.settle("the note row alone", () -> {
            String stream = NotesJobs.words(NotesJobs.laidOut(fragment(main, CareStreamListFragment.class).getView()));
            return stream.contains("the ankle swelling is down") && !stream.contains("Metformin") && !stream.contains("Diabetes panel");
        });
    }

    /**
     * Each other kind of entry reads as its row (the second page loads as the list is pulled up at its end); vitals saved
     * from the stream's Add Feed are its newest entry, back on the stream the form was opened from.
     */
    @Test
    public void eachKindReadsAsItsRowAndVitalsSavedFromTheStreamAreItsNewestEntry() {
        MainActivity main = ProgramsJobs.openCcmSummary("Kettering", "27002");
        NotesJobs.sheet(main, "Care Stream");
        // The first page is waited on before pulling, so the list is laid out with its rows.
        ProgramsJobs.shownOn(main, CareStreamListFragment.class, "Daughter asks");
        // The ListView's parent is the view that takes the pull gesture, so the touches are sent
        // to it.
        View pull = (View) VitalsJobTest.find(NotesJobs.laidOut(fragment(main, CareStreamListFragment.class).getView()), ListView.class, v -> true).getParent();
        // Down at y 900 and up at y 300, 100 ms apart, is an upward pull at the list's end that
        // loads the next page.
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 900, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300, 0));
        // The wait ends when the call row from the second page shows.
        String rows = ProgramsJobs.shownOn(main, CareStreamListFragment.class, "Called");
        assertTrue(rows, rows.contains("Alex Morgan\ncreated appointment|Wed, Jan|09:00|"));
        // Each care plan change is its own row, read as "updated care plan" followed by the
        // change.
        for (String plan : new String[] {"Added Jordan Lane to the care team as care coordinator", "Started the Weight tracker (lbs)",
                "Goal: Keep fasting blood sugar under 130 mg/dL, 50% completed", "Health condition: Congestive heart failure",
                "Guideline: Weigh daily; call if weight rises 3 lbs in 2 days"}) {
            assertTrue(rows, rows.contains("\nupdated care plan|" + plan + "|"));
        }
        // The event row reads its date parts, title, time span, place, host and guest count.
        assertTrue(rows, rows.contains("|Dec|22|2026|Heart failure check-up|10:30 AM - 11:00 AM (30 min)|At: Harbor West Annex |With: Morgan |Guests:|1|"));
        // With (?s) the dot also matches newlines, since the name, action and callee lines are
        // split by them; the call lasted two seconds.
        assertTrue(rows, rows.matches("(?s).*\\|Jordan Lane\nCalled\nRosa Kettering\\|[^|]+\\|00:00:02\\|.*"));

        // Vitals are added through the message form's add-vitals link, not a menu of their own.
        shadowOf(main).clickMenuItem(R.id.action_add_feed);
        Jobs.settle("the message form", () -> fragment(main, AddCSMessageFragment.class) != null);
        Jobs.tap(fragment(main, AddCSMessageFragment.class).getView().findViewById(R.id.add_vitals));
        Jobs.settle("the vitals form", () -> fragment(main, AddNewVitalsFragment.class) != null);
        View form = fragment(main, AddNewVitalsFragment.class).getView();
        // Each vitals field is an EditText inside its own layout.
        Jobs.type(VitalsJobTest.find(form.findViewById(R.id.etu_bp_sys), EditText.class, e -> true), "136");
        Jobs.type(VitalsJobTest.find(form.findViewById(R.id.etu_bp_dia), EditText.class, e -> true), "82");
        Jobs.type(VitalsJobTest.find(form.findViewById(R.id.etu_pulse_result), EditText.class, e -> true), "77");
        Jobs.tap(form.findViewById(R.id.btnSave));
        String stream = ProgramsJobs.shownOn(main, CareStreamListFragment.class, "added vitals");
        assertEquals("Vitals saved successfully.", ShadowToast.getTextOfLatestToast());
        // The vitals entry is first in the stream, naming the user and the readings with their
        // units.
        assertTrue(stream, stream.startsWith("Alex Morgan\nadded vitals|Blood Pressure|136/82 mmHg|Pulse|77 bpm|"));
        // Back from the stream goes to the CCM summary it was opened from, not to the vitals form.
        main.onBackPressed();
        Jobs.settle("the CCM summary the stream was opened from", () -> fragment(main, CCMSummaryPagerFragment.class) != null);
    }

    /** Taps the care stream's row showing `row`; the words of the screen it opens, once they hold `shows`. */
    private static String openRow(MainActivity main, String row, Class<? extends Fragment> screen, String shows) {
        // The row is waited on first, so tapRow finds it laid out.
        ProgramsJobs.shownOn(main, CareStreamListFragment.class, row);
        MessagingJobs.tapRow(fragment(main, CareStreamListFragment.class).getView(), row);
        // The opened screen's words are returned once they hold shows.
        return ProgramsJobs.shownOn(main, screen, shows);
    }

    /** From the notes list's +, the template picked among those listed; the words of the note editor it opens. */
    private static String fromTemplate(MainActivity main, String template) {
        NotesJobs.plus(fragment(main, NoteListFragment.class).getView());
        // The exact list pins all three templates and their order, so it fails if any other
        // template is listed.
        String templates = ProgramsJobs.shownOn(main, ChooseNoteTemplateFragment.class, "SOAP Note");
        assertEquals("SOAP Note|03/02/2026 09:15|Follow-up Note|05/18/2026 14:40|Empty Template|", templates);
        // The chosen template's row opens the note editor, waited on until Pend shows.
        MessagingJobs.tapRow(fragment(main, ChooseNoteTemplateFragment.class).getView(), template);
        return ProgramsJobs.shownOn(main, CreateNoteFragment.class, "Pend");
    }

    /** Taps the note's section, writes its text and taps Done. */
    private static void writeSection(MainActivity main, String section, String text) {
        MessagingJobs.tapRow(fragment(main, CreateNoteFragment.class).getView(), section);
        // The section's editor is waited on before typing, since it opens after the tap.
        Jobs.settle("the section's editor", () -> fragment(main, NoteEditFragment.class) != null);
        Jobs.type(fragment(main, NoteEditFragment.class).getView().findViewById(R.id.noteDialogEditText), text);
        // The editor's bar must hold Cancel and Save in that order.
        FootBar.reads(fragment(main, NoteEditFragment.class).getView(), R.id.btnCancel, R.id.btnSave);
        Jobs.tap(fragment(main, NoteEditFragment.class).getView().findViewById(R.id.btnSave));
        // Back on the note editor, the wait ends when the section's text shows.
        ProgramsJobs.shownOn(main, CreateNoteFragment.class, text);
    }

    /**
     * Picks the note type whose popup title equals type and waits until the editor shows it.
     */
    private static void pickNoteType(MainActivity main, String type) {
        // Tapping the type field raises a popup menu, read back as the latest one shown.
        Jobs.tap(fragment(main, CreateNoteFragment.class).getView().findViewById(R.id.patient_note_type));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            // contentEquals compares against the CharSequence title; each matching item is clicked
            // through the shadow's listener.
            if (type.contentEquals(menu.getMenu().getItem(i).getTitle())) shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
        }
        ProgramsJobs.shownOn(main, CreateNoteFragment.class, type);
    }

    /** Holds the handle of the section at `from` and moves it up until the section passes the top of the one at `to`. */
    private static void dragSectionUp(MainActivity main, int from, int to) {
        // The screen is measured and laid out at its container's size so rows keep their places
        // during the drag.
        View screen = fragment(main, CreateNoteFragment.class).getView(), frame = (View) screen.getParent();
        screen.measure(View.MeasureSpec.makeMeasureSpec(frame.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(frame.getHeight(), View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, frame.getWidth(), frame.getHeight()); // as the window lays it out, so rows keep their places while dragged
        RecyclerView list = VitalsJobTest.find(screen, RecyclerView.class, v -> true);
        // The drag starts from the row's handle; seen is applied to it before its position is
        // read.
        View handle = Jobs.seen(list.getChildAt(from).findViewById(R.id.dragAbleTopView));
        int[] listAt = new int[2], handleAt = new int[2];
        list.getLocationInWindow(listAt);
        handle.getLocationInWindow(handleAt);
        // x and y are the handle's centre in the list's coordinates, found from both views' window
        // positions.
        float x = handleAt[0] - listAt[0] + handle.getWidth() / 2f, y = handleAt[1] - listAt[1] + handle.getHeight() / 2f;
        // End is the start y moved up by the gap between the two rows' tops, plus 4 px more, so
        // the row passes the target's top.
        float end = y - (list.getChildAt(from).getTop() - list.getChildAt(to).getTop()) - 4;
        long down = SystemClock.uptimeMillis(), t = down;
        list.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The move is split into 20 steps of 50 ms, idling the main looper after each so the list
        // can move the row in between.
        for (int i = 1; i <= 20; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, t += 50, MotionEvent.ACTION_MOVE, x, y + (end - y) * i / 20, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The finger lifts at the end point to drop the row there.
        list.dispatchTouchEvent(MotionEvent.obtain(down, t + 50, MotionEvent.ACTION_UP, x, end, 0));
        NotesJobs.pause();
    }

    private static void tapOrderButton(MainActivity main, String word) {
        // The order screen's button is found by its text equalling word.
        Jobs.tap(VitalsJobTest.find(fragment(main, ViewOrderFragment.class).getView(), Button.class, b -> word.contentEquals(b.getText())));
        // After each order button the stream shows again with the order row, and callers read the
        // toast after that.
        ProgramsJobs.shownOn(main, CareStreamListFragment.class, "Metformin 500 mg tablet");
    }

    /** Attach image, Gallery, and the photo picked there. */
    private static void attachPhoto(MainActivity main, View form, Uri photo) {
        // The Attach image label opens a chooser of image sources.
        Jobs.tap(form.findViewById(R.id.tvAttachImage));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Gallery
        // The picked URI's content is registered as three bytes, so the app can read it as a file.
        shadowOf(main.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[] {1, 2, 3}));
        // The pending activity-for-result intent gets RESULT_OK with the photo's URI, as if it
        // were picked in the gallery.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(photo));
    }

    /**
     * Care Connect lists the hospitals the patient connected (through the Human API, outside). Its Devices tab lists the
     * connected devices too, but a device row loads its icon through AQuery's Apache HTTP client, which the test
     * classpath does not hold.
     */
    @Test
    public void careConnectListsTheHospitalsThePatientConnected() {
        // Care Connect is opened as a sheet from the same CCM summary.
        MainActivity main = ProgramsJobs.openCcmSummary("Kettering", "27002");
        NotesJobs.sheet(main, "Care Connect");
        String hospitals = ProgramsJobs.shownOn(main, HospitalListFragment.class, "Lakeside Regional Hospital");
        // Each hospital row reads when it was connected and when its data was last captured.
        assertTrue(hospitals, hospitals.contains("Connected Since 02/10/2026 14:20 PM|") && hospitals.contains("Last Captured 10/12/2026 06:00|"));
    }
}
