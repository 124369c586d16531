/*
 * Drives the eFax screens through MainActivity: the received list, grouped by account and then by
 * sender, the sent tab, search, the PDF viewer and its toolbar actions, linking a fax to a
 * patient, resending, composing from drafts, the practice-number filter and the eFax setting. Each
 * test opens its screen from the drawer and then moves by tapping rows, options-menu items and
 * dialog buttons. It waits with Jobs.settle or MessagingJobs.screen wherever an answer comes
 * later, from the server or the looper. The private helper receivedFrom walks the three levels of
 * the received list, and later tests build on it.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.Switch;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.nio.file.Files;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.Documents.DocumentsParentFragment;
import fragments.Fax.draft.DraftListFragment;
import fragments.Fax.fragments.FaxParentFragment;
import fragments.Fax.fragments.EFaxSearchFragment;
import fragments.Fax.fragments.FaxResendFragment;
import fragments.Fax.fragments.PracticeEFaxNumFragment;
import fragments.Fax.fragments.PracticeEFaxNumSearchFragment;
import fragments.Fax.fragments.ReceivedFaxCounterListFragment;
import fragments.Fax.fragments.SendFaxFragment;
import fragments.Fax.fragments.SentFaxListFragment;
import fragments.Fax.fragments.SharedFaxListFragment;
import fragments.Fax.fragments.ZalteRoPdfFragment;
import fragments.Fax.setting.EFaxSettingsFragment;
import fragments.Fax.setting.LinkPatientFragment;
import fragments.Settings.SettingsFragment;
import fragments.Fax.utils.ZalteRoUtils;
import util.utilities.FloatLabeledEditText;
import util.utilities.navDrawer.DrawerOption;

/**
 * The screen size and density are fixed so that layout checks have real sizes to compare, such as
 * the header sitting above the list and the gap inside a row's patient label.
 */
@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w411dp-h891dp-xxhdpi")
public class FaxJobTest {

    /** My eFaxes → the received faxes of one account, by sender → one sender's faxes. */
    private static View receivedFrom(ActivityController<MainActivity> main, String sender) {
        // Waits until the parent screen shows the account's name before reaching into its received
        // child.
        Fragment parent = MessagingJobs.screen(main, FaxParentFragment.class, "Harbor Front Desk");
        View received = MessagingJobs.child(parent, ReceivedFaxCounterListFragment.class);
        // The first tap opens the account's senders, and the second opens the chosen sender's
        // faxes in the same child view, which is the view returned.
        MessagingJobs.tapRow(received, "Harbor Front Desk");
        MessagingJobs.tapRow(received, sender);
        return received;
    }

    @Test
    public void receivedFaxesListByAccountAndSenderAndTheSentOnesOnTheirTab() {
        ActivityController<MainActivity> main = MessagingJobs.openFromDrawer(DrawerOption.MY_FAX);
        Fragment parent = MessagingJobs.screen(main, FaxParentFragment.class, "Harbor Billing Office");
        View received = MessagingJobs.child(parent, ReceivedFaxCounterListFragment.class);
        MessagingJobs.tapRow(received, "Harbor Front Desk");
        MessagingJobs.look(received, "Bayview Cardiology");
        // The third text of a sender row is its fax count, and this sender has two.
        assertEquals("2", MessagingJobs.texts(MessagingJobs.row(received, "Lakeside Imaging")).get(2));

        MessagingJobs.tapRow(received, "Lakeside Imaging");
        // Blocks until the sender's faxes have loaded into the list.
        MessagingJobs.waitFor(received, "Chest X-ray report");
        // The From/To header reads above the faxes; a row's PT stands apart from the patient's name.
        assertTrue(MessagingJobs.above(received.findViewById(R.id.tv_from_fax_number), received.findViewById(R.id.refreshLayout)));
        View pt = MessagingJobs.row(received, "Chest X-ray report").findViewById(R.id.tv_patient);
        assertTrue(pt.findViewById(R.id.tv_left).getRight() < pt.findViewById(R.id.tv_right).getLeft());
        // The ultrasound and chest X-ray faxes come from this sender, and the consult note comes
        // from another, so it must be absent.
        assertTrue(MessagingJobs.shows(received, "Ultrasound appointment"));
        assertFalse(MessagingJobs.shows(received, "Consult note"));
        // The responded icon is hidden on this row, while the next step taps it on the chest X-ray
        // row.
        assertFalse(MessagingJobs.row(received, "Ultrasound appointment").findViewById(R.id.img_responded).isShown());
        MessagingJobs.tapInRow(received, "Chest X-ray report", R.id.img_responded);
        // The reply dialog fills later, so the test waits for its Replied heading before it reads
        // the recipient from it.
        Jobs.settle("the faxes sent in reply", () -> ShadowDialog.getLatestDialog() != null
                && MessagingJobs.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Replied"));
        assertTrue(MessagingJobs.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Lakeside Imaging"));
        Jobs.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        // The search item is on the activity's options menu, so it is clicked through the
        // activity's shadow and not through a view.
        shadowOf(main.get()).clickMenuItem(R.id.search_action_menu);
        View search = MessagingJobs.screen(main, EFaxSearchFragment.class, "Received Date").getView();
        // The title is read from the whole window and not from the search fragment's view.
        MessagingJobs.waitFor(main.get().getWindow().getDecorView(), "Search Criteria for Received eFaxes");
        // Reset at the foot clears the form; a search by patient finds the faxes read as hers, the chest X-ray among them.
        android.widget.EditText label = ((FloatLabeledEditText) search.findViewById(R.id.et_label)).getEditText();
        Jobs.type(label, "consult");
        Jobs.tap(search.findViewById(R.id.tv_reset));
        // An empty text shows that Reset emptied the typed label.
        assertEquals("", label.getText().toString());
        // ErxJobs.search types the name and takes the first suggestion, so the search carries a
        // chosen patient rather than free text.
        ErxJobs.search(search.findViewById(R.id.auto_pat), "Rivera");
        Jobs.tap(search.findViewById(R.id.btnSave));
        // null is passed as the text because the next step checks the list's rows itself.
        parent = MessagingJobs.screen(main, FaxParentFragment.class, null);
        MessagingJobs.look(parent.getView(), "Chest X-ray report");
        // The form is reopened and reset so that the patient chosen before does not narrow the
        // label search.
        shadowOf(main.get()).clickMenuItem(R.id.search_action_menu);
        search = MessagingJobs.screen(main, EFaxSearchFragment.class, "Received Date").getView();
        Jobs.tap(search.findViewById(R.id.tv_reset));
        // A search by label lists only the faxes with it.
        Jobs.type(((FloatLabeledEditText) search.findViewById(R.id.et_label)).getEditText(), "ultrasound");
        Jobs.tap(search.findViewById(R.id.btnSave));
        parent = MessagingJobs.screen(main, FaxParentFragment.class, null);
        MessagingJobs.look(parent.getView(), "Ultrasound appointment");
        // The chest X-ray lacks this label, so its absence shows the filter was applied and the
        // full list was not returned.
        assertFalse(MessagingJobs.texts(parent.getView()).contains("Chest X-ray report"));

        ((ViewPager) parent.getView().findViewById(R.id.eFaxViewPager)).setCurrentItem(1);
        // Page 1 of the pager is the sent tab, and its list is waited on until it shows a sent
        // fax's recipient line.
        MessagingJobs.waitFor(MessagingJobs.child(parent, SentFaxListFragment.class), "To: Prairie Pharmacy (555) 010-9911");
    }

    @Test
    public void aReceivedFaxOpensAtTheEditorsLicenceWithItsTextAndLinkPanelsIsArchivedAndSharedWithThePractice() throws Exception {
        ActivityController<MainActivity> main = MessagingJobs.openFromDrawer(DrawerOption.MY_FAX);
        // Lands in one sender's faxes inside the account.
        View received = receivedFrom(main, "Bayview Cardiology");
        MessagingJobs.tapRow(received, "Consult note");

        ZalteRoPdfFragment viewer = MessagingJobs.screen(main, ZalteRoPdfFragment.class, null);
        View bar = main.get().getWindow().getDecorView();
        // The sender's number shows outside the fragment's view, so bar is the whole window and
        // not the viewer.
        MessagingJobs.waitFor(bar, "From: 5550103311");
        // getPdfFilePath gives the file the viewer writes, and the test waits until that file has
        // bytes.
        File pdf = new File(ZalteRoUtils.getPdfFilePath(main.get()));
        Jobs.settle("the fax's PDF", () -> pdf.length() > 0);
        // The fax's text is searched in the raw bytes, decoded with the platform's default
        // charset.
        assertTrue(new String(Files.readAllBytes(pdf.toPath())).contains("Bayview Cardiology - Consult note"));
        // seen requires the pdf_view container, which holds no child views here.
        assertEquals(0, ((android.view.ViewGroup) Jobs.seen(viewer.getView().findViewById(R.id.pdf_view))).getChildCount());
        // The toolbar's Text opens the annotation panel with its field and buttons; its Cancel closes it.
        View annot = viewer.getView().findViewById(R.id.ll_annot);
        assertFalse(annot.isShown());
        // The Text button sits in a menu item's action view, so it is reached through the options
        // menu.
        Jobs.tap(shadowOf(main.get()).getOptionsMenu().findItem(R.id.icon_btn_layout).getActionView().findViewById(R.id.ic_action_text));
        Jobs.type(annot.findViewById(R.id.et_annot), "Reviewed");
        // seen requires the paste button while the panel is open.
        Jobs.seen(annot.findViewById(R.id.btn_annot_paste));
        Jobs.tap(annot.findViewById(R.id.btn_annot_cancel));
        assertFalse(annot.isShown());
        // Link Patient's dialog steps aside to show the fax, and Back to Link Patient (not shown before) brings it again.
        View backToLink = viewer.getView().findViewById(R.id.tv_back_to_link_patient);
        assertFalse(backToLink.isShown());
        shadowOf(main.get()).clickMenuItem(R.id.ic_action_link_patient);
        android.app.Dialog link = TasksJobTest.Ui.latestDialog();
        Jobs.tap(link.findViewById(R.id.tv_show_original_fax));
        // Showing the fax hides the dialog without dismissing it, so the same dialog object can
        // show again after Back to Link Patient.
        Jobs.settle("the fax", () -> !link.isShowing());
        Jobs.tap(backToLink);
        Jobs.settle("the link dialog again", link::isShowing);
        // Dismissed so it does not stay over the viewer during the share steps.
        link.dismiss();

        CheckBox isPrivate = viewer.getView().findViewById(R.id.chk_share_fax);
        // The box is checked while the fax is private, and clearing it asks whether to share.
        Jobs.settle("the fax shown as private", isPrivate::isChecked);
        Jobs.tap(isPrivate);
        AlertDialog share = (AlertDialog) TasksJobTest.Ui.latestDialog();
        assertTrue(MessagingJobs.shows(share.getWindow().getDecorView(), "Do you want to share this eFax?"));
        Jobs.tap(share.getButton(DialogInterface.BUTTON_POSITIVE));
        // The test waits until both the box has cleared and the dialog has closed.
        Jobs.settle("the fax shown as shared", () -> !isPrivate.isChecked() && !share.isShowing());
        // Archiving asks for confirmation, and the positive button accepts it before the title
        // gains the archived mark.
        shadowOf(main.get()).clickMenuItem(R.id.ic_action_archive);
        Jobs.tap(((AlertDialog) TasksJobTest.Ui.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        MessagingJobs.waitFor(bar, "(Archived)");

        // Back leaves the viewer for the parent list.
        main.get().onBackPressed();
        MessagingJobs.look(MessagingJobs.screen(main, FaxParentFragment.class, null).getView(), "Harbor Front Desk");
        // The shared folder opens from the options menu, and the test waits for a sender's name to
        // show there.
        shadowOf(main.get()).clickMenuItem(R.id.shared_folder);
        View shared = MessagingJobs.screen(main, SharedFaxListFragment.class, "Lakeside Imaging").getView();
        MessagingJobs.look(shared, "Bayview Cardiology");
        // A long press acts on the fax pressed.
        MessagingJobs.tapRow(shared, "Lakeside Imaging");
        // The long press is made on one fax row of the opened sender, and the chosen option must
        // then open the link screen.
        MessagingJobs.longPressRow(shared, "Chest X-ray report");
        MessagingJobs.chooseOption("Link Patient");
        MessagingJobs.screen(main, LinkPatientFragment.class, null);
    }

    @Test
    public void aFaxLinkedToAPatientFromItsViewerIsFiledInHerDocuments() {
        ActivityController<MainActivity> main = MessagingJobs.openFromDrawer(DrawerOption.MY_FAX);
        // receivedFrom returns the sender's list, and tapping a fax row in it opens the viewer.
        MessagingJobs.tapRow(receivedFrom(main, "Lakeside Imaging"), "Chest X-ray report");
        MessagingJobs.screen(main, ZalteRoPdfFragment.class, null);
        shadowOf(main.get()).clickMenuItem(R.id.ic_action_link_patient);
        Dialog link = TasksJobTest.Ui.latestDialog();
        // inside finds the patient field by its id within the dialog's window.
        AutoCompleteTextView patient = TasksJobTest.Ui.inside(link.getWindow().getDecorView(), R.id.mtvPatient, AutoCompleteTextView.class);
        // Focus comes first so the typed text can bring the patient suggestions.
        patient.requestFocus();
        Jobs.type(patient, "Rivera");
        Jobs.settle("the patient found", () -> patient.getAdapter() != null && patient.getAdapter().getCount() > 0);
        // The first suggestion is taken, and the dialog then shows the chosen patient's name.
        NotesJobs.pick(patient, 0);
        Jobs.settle("her row", () -> MessagingJobs.shows(link.getWindow().getDecorView(), "Jamie Rivera"));
        Jobs.type(((FloatLabeledEditText) link.findViewById(R.id.edt_doc_title)).getEditText(), "Chest X-ray report");
        // The categories arrive later, so picking one waits until the dropdown has an adapter.
        Jobs.settle("the categories", () -> TasksJobTest.Ui.inside(link.getWindow().getDecorView(), R.id.spinner_categories,
                AutoCompleteTextView.class).getAdapter() != null);
        RecordJobs.pick(link.findViewById(R.id.spinner_categories), "Imaging");
        // Answers the review question before Save.
        Jobs.tap(link.findViewById(R.id.rb_need_review_no));
        Jobs.tap(link.findViewById(R.id.btnSave));
        // The filing counts as done only once the toast reads and the dialog has closed.
        Jobs.settle("the fax filed", () -> "The fax is filed in the patient's documents.".equals(ShadowToast.getTextOfLatestToast()) && !link.isShowing());
        // Rotate posts the viewer's page: the PDF library's stand-in has none open (its licence refused), and the server says so.
        shadowOf(main.get()).clickMenuItem(R.id.ic_action_rotateCW);
        // getGeneralMsg holds the message from the rotate call, and the test waits for that
        // message, not for a toast.
        Jobs.settle("the rotation's answer", () -> "No page of the fax is open.".equals(util.utilities.Constants.getGeneralMsg()));

        // openChart leaves the fax screens for the patient's chart.
        MainActivity chart = MessagingJobs.openChart(main, "Rivera");
        RecordJobs.openSection(chart, "Documents");
        // The row is matched as pipe-joined texts with today's date taken from the JVM's clock, so
        // the added-by line must carry the day the test runs.
        Jobs.settle("the fax in her documents", () -> RecordJobs.shown(chart, DocumentsParentFragment.class).contains("|Chest X-ray report|Imaging|Added by Alex Morgan on "
                + java.time.LocalDate.now() + "|"));
    }

    @Test
    public void thePracticeNumbersFilterOffersThePracticesUsersAsSenders() {
        ActivityController<MainActivity> main = MessagingJobs.openFromDrawer(DrawerOption.MY_FAX);
        MessagingJobs.screen(main, FaxParentFragment.class, "Harbor Front Desk");
        // The practice filter switches to the practice's numbers, and their own search item opens
        // the filter form.
        shadowOf(main.get()).clickMenuItem(R.id.ic_menu_prac_filter);
        MessagingJobs.screen(main, PracticeEFaxNumFragment.class, null);
        shadowOf(main.get()).clickMenuItem(R.id.search_action_menu);
        View search = MessagingJobs.screen(main, PracticeEFaxNumSearchFragment.class, null).getView();
        // FootBar.reads checks the form's two foot buttons.
        FootBar.reads(search, R.id.btnCancel, R.id.btnSave);
        AutoCompleteTextView sentBy = TasksJobTest.Ui.inside(search, R.id.auto_users, AutoCompleteTextView.class);
        // The users list loads later, so the field is tapped again on each check until its adapter
        // has entries.
        Jobs.settle("the account's users", () -> {
            Jobs.tap(sentBy);
            return sentBy.getAdapter() != null && sentBy.getAdapter().getCount() > 0;
        });
        java.util.List<String> offered = new java.util.ArrayList<>();
        // Each adapter item is turned into text with String.valueOf for the comparison.
        for (int i = 0; i < sentBy.getAdapter().getCount(); i++) offered.add(String.valueOf(sentBy.getAdapter().getItem(i)));
        // containsAll allows more users than these two, and the message prints the whole list when
        // the check fails.
        assertTrue(offered.toString(), offered.containsAll(java.util.List.of("Alex Morgan", "Riya Patel")));
        // A user of another practice must not be offered.
        assertFalse("another practice's user", offered.contains("Sofia Reyes"));
    }

    @Test
    public void aFailedFaxIsResentAndShowsInProgressToItsRecipient() {
        ActivityController<MainActivity> main = MessagingJobs.openFromDrawer(DrawerOption.MY_FAX);
        Fragment parent = MessagingJobs.screen(main, FaxParentFragment.class, "Harbor Front Desk");
        ((ViewPager) parent.getView().findViewById(R.id.eFaxViewPager)).setCurrentItem(1);
        // The sent list is reached as the pager's child after moving to page 1.
        View sent = MessagingJobs.child(parent, SentFaxListFragment.class);
        MessagingJobs.look(sent, "To: Northside Home Health (555) 010-6620");
        // The failed state is checked as one of the row's texts.
        assertTrue(MessagingJobs.texts(MessagingJobs.row(sent, "Northside Home Health")).contains("Failed"));

        // A long press on the failed row offers Resend.
        MessagingJobs.longPressRow(sent, "Northside Home Health");
        MessagingJobs.chooseOption("Resend");
        // The resend screen is awaited until it shows the failure reason.
        Fragment resend = MessagingJobs.screen(main, FaxResendFragment.class, "The receiving fax machine did not answer.");
        Jobs.tap(resend.getView().findViewById(R.id.btnCancel));

        // The queued toast marks the answer before the list is checked again.
        Jobs.settle("the resend's answer", () -> "The eFax has been queued for resending.".equals(ShadowToast.getTextOfLatestToast()));
        Fragment back = MessagingJobs.screen(main, FaxParentFragment.class, null);
        ((ViewPager) back.getView().findViewById(R.id.eFaxViewPager)).setCurrentItem(1);
        // The pager is set to the sent tab again on the parent shown after the resend.
        View list = MessagingJobs.child(back, SentFaxListFragment.class);
        MessagingJobs.look(list, "Northside Home Health");
        // The same recipient's row now reads In Progress where it read Failed.
        assertTrue(MessagingJobs.texts(MessagingJobs.row(list, "Northside Home Health")).contains("In Progress"));
    }

    @Test
    public void aFaxComposedFromTheDraftsIsCheckedPreviewedWithItsCoverPageAndKeptAmongThem() throws Exception {
        ActivityController<MainActivity> main = MessagingJobs.openFromDrawer(DrawerOption.MY_FAX);
        MessagingJobs.screen(main, FaxParentFragment.class, "Harbor Front Desk");
        // Drafts open from the options menu, and their list is awaited by an existing draft's Last
        // Updated label.
        shadowOf(main.get()).clickMenuItem(R.id.draft_menu_action);
        Jobs.tap(MessagingJobs.screen(main, DraftListFragment.class, "Last Updated:").getView().findViewById(R.id.addFloatingBtn));
        View compose = MessagingJobs.screen(main, SendFaxFragment.class, null).getView();
        FootBar.reads(compose, R.id.btnCancel, R.id.btnSave);
        // The compose form already shows this fax number before anything is typed.
        MessagingJobs.look(compose, "(555) 010-4000");

        // Save is refused twice: first for the missing number, then, once a number is typed, for
        // the missing content.
        Jobs.tap(compose.findViewById(R.id.btnSave));
        assertEquals("Please enter eFax number and try again", ShadowToast.getTextOfLatestToast());
        AutoCompleteTextView to = TasksJobTest.Ui.inside(compose, R.id.toAutoCompleteTv, AutoCompleteTextView.class);
        to.requestFocus();
        Jobs.type(to, "5550109911");
        // Focus leaves the To field before Save is tapped.
        to.clearFocus();
        Jobs.tap(compose.findViewById(R.id.btnSave));
        assertEquals("There is nothing to send/share. Please either add some comments or attach a file.", ShadowToast.getTextOfLatestToast());
        Jobs.type(((FloatLabeledEditText) compose.findViewById(R.id.et_fax_comments)).getEditText(), "Please authorize the attached refill.");
        Jobs.tap(compose.findViewById(R.id.btnSave));

        // The agreement dialog is recognised by its checkbox, not only by being the latest dialog.
        Jobs.settle("the agreement", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.chkBox_accept_agree) != null);
        Dialog agreement = ShadowDialog.getLatestDialog();
        // I Agree stays disabled until the box is ticked, and is enabled after.
        assertFalse("I Agree before the box is ticked", agreement.findViewById(R.id.btnSave).isEnabled());
        Jobs.tap(agreement.findViewById(R.id.chkBox_accept_agree));
        assertTrue(agreement.findViewById(R.id.btnSave).isEnabled());
        Jobs.tap(agreement.findViewById(R.id.btnSave));
        MessagingJobs.screen(main, ZalteRoPdfFragment.class, null);
        File pdf = new File(ZalteRoUtils.getPdfFilePath(main.get()));
        // Agreeing opens the viewer on a cover page, and the test waits for that file to fill.
        Jobs.settle("the cover page", () -> pdf.length() > 0);
        String cover = new String(Files.readAllBytes(pdf.toPath()));
        // The typed strings appear inside parentheses because a PDF writes its text literals that
        // way in the raw file.
        assertTrue(cover.contains("(To: 5550109911)") && cover.contains("(Please authorize the attached refill.)"));
        // Send's page picker reads its title as text, not as HTML tags.
        shadowOf(main.get()).clickMenuItem(R.id.ic_action_save_send);
        // The page picker is recognised by its preview button.
        Jobs.settle("the page picker", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_preview) != null);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertFalse(MessagingJobs.texts(picker.getWindow().getDecorView()).toString().contains("<br>"));
        // Cancelled so the next menu click reaches the viewer.
        picker.cancel();

        shadowOf(main.get()).clickMenuItem(R.id.ic_action_save_as_draft);
        View drafts = MessagingJobs.screen(main, DraftListFragment.class, null).getView();
        // Two Last Updated labels mean the existing draft plus the one just saved.
        Jobs.settle("the new draft", () -> MessagingJobs.texts(drafts).stream().filter(t -> t.startsWith("Last Updated:")).count() == 2);
        assertEquals("Draft saved successfully.", ShadowToast.getTextOfLatestToast());
        // Back from the drafts returns to the parent list.
        main.get().onBackPressed();
        MessagingJobs.screen(main, FaxParentFragment.class, "Harbor Front Desk");
    }

    @Test
    public void eFaxSettingsListThePracticeAccountsAndKeepTheChoiceToShareSentFaxes() {
        ActivityController<MainActivity> main = MessagingJobs.openFromDrawer(DrawerOption.SETTINGS);
        // The eFax row of the settings list opens the eFax settings.
        MessagingJobs.tapRow(main.get().findViewById(R.id.setting_listView), "eFax Setting");
        View settings = MessagingJobs.screen(main, EFaxSettingsFragment.class, "Harbor Billing Office").getView();
        assertTrue(MessagingJobs.shows(settings, "Fax: 5550104000"));
        // The share switch starts off for this account.
        Switch share = settings.findViewById(R.id.switch_share_fax);
        assertFalse(share.isChecked());

        // Turning the switch on asks for confirmation, and the toast then marks the setting as
        // saved.
        Jobs.tap(share);
        Jobs.tap(((AlertDialog) TasksJobTest.Ui.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        Jobs.settle("the saved setting", () -> "Setting saved successfully.".equals(ShadowToast.getTextOfLatestToast()));
        // Leaving and reopening reads the switch from a new screen, so finding it on shows the
        // choice was kept.
        main.get().onBackPressed();
        MessagingJobs.tapRow(MessagingJobs.screen(main, SettingsFragment.class, "eFax Setting").getView(), "eFax Setting");
        View again = MessagingJobs.screen(main, EFaxSettingsFragment.class, "Harbor Billing Office").getView();
        Jobs.settle("the share switch on", () -> ((Switch) again.findViewById(R.id.switch_share_fax)).isChecked());
    }
}
