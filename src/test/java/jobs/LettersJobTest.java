/*
 * Drives the chart's Letters/Orders tab through the app's own screens: the list, a letter's
 * preview with its unsign action, the template picker, the image dialog, signing, and printing to
 * the PDF viewer. Each test opens the tab afresh. The second test also reads the saved letters
 * back from the server under a separate session and reads the bytes of the PDF the app writes.
 * Both tests wait on toasts and on the current fragment rather than on fixed delays, so each
 * settle has to come before the screen it waits for is used.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.Fax.fragments.ZalteRoPdfFragment;
import fragments.Fax.utils.ZalteRoUtils;
import fragments.letterAndOrders.AddLetterOrdersFragment;
import fragments.letterAndOrders.LetterOrdersListFragment;
import fragments.letterAndOrders.LetterOrdersPreviewFragment;
import util.utilities.FloatLabeledEditText;
import util.utilities.Util;

/** Job 40: the patient's letters and orders, a letter's preview and unsigning it there, and a new letter from a template, signed and printed. */
@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class)
public class LettersJobTest {

    /**
     * The letter starts signed with one print; unsigning it from its preview must turn it back
     * into a draft in the list.
     */
    @Test
    public void aSignedLetterIsPreviewedAndUnsignedBackToDraft() {
        MainActivity main = EncounterJobTest.openChartTab("Letters/Orders");
        View list = NotesJobs.showing(main, LetterOrdersListFragment.class, "Return to Work");
        String row = NotesJobs.words(NotesJobs.row(list, "Return to Work"));
        // Each contains check pairs a column's label with its value, joined by a bar, so a right
        // value under the wrong label still fails.
        assertTrue(row, row.contains("Status|signed") && row.contains("Print Count|1") && row.contains("Created By|Alex Morgan"));
        // Cancel, Attach and Select all are for attaching a letter to a note, not for the chart's tab.
        assertNull(NotesJobs.words(list), VitalsJobTest.find(list, TextView.class, t -> t.isShown() && t.getText().toString().matches("Cancel|Attach|Select all")));

        Jobs.tap(NotesJobs.row(list, "Return to Work"));
        NotesJobs.choose("Preview");
        // The footer is read only once the preview is the current fragment, because its buttons
        // belong to that fragment's view.
        Jobs.settle("the letter", () -> Util.getCurrentFragment(main) instanceof LetterOrdersPreviewFragment);
        FootBar.reads(NotesJobs.screen(main), R.id.btnCancel, R.id.btnSave, R.id.btnThree);
        NotesJobs.tap(NotesJobs.screen(main), "UnSign");

        // The toast is the sign that the unsign call has answered, so the list is read only after
        // it appears.
        Jobs.settle("the letter unsigned", () -> "Letter unsigned successfully.".equals(ShadowToast.getTextOfLatestToast()));
        // Waiting for "Draft" rather than for the title, which was on screen before, makes sure
        // the rows checked are the reloaded ones.
        View again = NotesJobs.showing(main, LetterOrdersListFragment.class, "Draft");
        assertTrue(NotesJobs.words(NotesJobs.row(again, "Return to Work")).contains("Status|Draft"));
    }

    @Test
    public void aLetterFromATemplateIsSignedAndListed() throws Exception {
        MainActivity main = EncounterJobTest.openChartTab("Letters/Orders");
        // The add action is tapped on the list shown for this patient, and it opens the template
        // picker.
        NotesJobs.plus(NotesJobs.showing(main, LetterOrdersListFragment.class, "Return to Work"));
        View templates = NotesJobs.showing(main, AddLetterOrdersFragment.class, "Physical Therapy Order");
        // The picker must show no check box and no text starting with Select, since those belong
        // to the screen that attaches letters to a note.
        assertNull("a pick box or select button of another screen", VitalsJobTest.find(templates, TextView.class, t -> t.isShown()
                && (t instanceof CheckBox || t.getText().toString().startsWith("Select"))));
        Jobs.tap(NotesJobs.row(templates, "Physical Therapy Order"));
        // Tapping a template fills it for the open patient and opens it in the same preview
        // fragment the first test uses.
        Jobs.settle("the letter filled for the patient", () -> Util.getCurrentFragment(main) instanceof LetterOrdersPreviewFragment);
        NotesJobs.pause();
        // An image inserted goes into the template's header-image place, and is signed with the letter.
        Jobs.tap(NotesJobs.screen(main).findViewById(R.id.action_insert_image));
        android.app.Dialog image = TasksJobTest.Ui.latestDialog();
        Jobs.type(((FloatLabeledEditText) image.findViewById(R.id.etSourceImageTv)).getEditText(), "https://clinic.example/logo.png");
        Jobs.type(((FloatLabeledEditText) image.findViewById(R.id.etAlternativeDis)).getEditText(), "PT stamp");
        Jobs.type(((FloatLabeledEditText) image.findViewById(R.id.etWidth)).getEditText(), "120");
        Jobs.type(((FloatLabeledEditText) image.findViewById(R.id.etHeight)).getEditText(), "60");
        // Saving the dialog puts an img tag built from the four typed values into the letter, and
        // the server copy read below must carry it.
        Jobs.tap(image.findViewById(R.id.btnSave));

        NotesJobs.tap(NotesJobs.screen(main), "Sign");
        // After signing, the app returns to the template picker, so both the toast and that
        // fragment are awaited before going back to the list.
        Jobs.settle("the letter signed", () -> "Letter signed successfully.".equals(ShadowToast.getTextOfLatestToast())
                && Util.getCurrentFragment(main) instanceof AddLetterOrdersFragment);
        main.onBackPressed();
        View list = NotesJobs.showing(main, LetterOrdersListFragment.class, "Physical Therapy Order");
        String row = NotesJobs.words(NotesJobs.row(list, "Physical Therapy Order"));
        assertTrue(row, row.contains("Type|Order") && row.contains("Status|signed") && row.contains("Created By|Alex Morgan"));
        // The post goes through a separate session for the same user, so the check sees what the
        // server stored rather than what the app holds.
        String letters = new HostsJobs.OtherUser("dr.morgan", "Harbor2026!").post("letter_orders/letter_order.json?pid=5001", null).toString();
        // The answer is JSON text, in which each quote inside the letter's HTML is escaped with a
        // backslash; hence the backslash-quote pairs in the expected tag.
        assertTrue(letters, letters.contains("<img src=\\\"https://clinic.example/logo.png\\\" alt=\\\"PT stamp\\\" width=\\\"120\\\" height=\\\"60\\\">"));

        // Print: the signed letter, as a PDF of its text, goes to the PDF viewer, which stops at the PDF SDK's licence.
        Jobs.tap(NotesJobs.row(list, "Physical Therapy Order"));
        NotesJobs.choose("Print");
        // The path is taken before printing so the wait can poll the file; length() stays 0 while
        // the file does not exist.
        File pdf = new File(ZalteRoUtils.getPdfFilePath(main));
        Jobs.settle("the printed letter", () -> Util.getCurrentFragment(main) instanceof ZalteRoPdfFragment && pdf.length() > 0);
        String printed = new String(Files.readAllBytes(pdf.toPath()));
        // In the PDF's text, each run is a parenthesised string shown with the ' operator, and any
        // parenthesis inside a run is escaped with a backslash, as around the date of birth.
        assertTrue(printed, printed.contains("(Physical Therapy Order) '")
                && printed.contains("(Physical therapy for Jamie Rivera \\(DOB 1958-04-12\\): 2 sessions a week for 6 weeks.) ' (Alex Morgan)"));
        // The fragment read here is the viewer the wait above confirmed, and its pdf_view
        // container must hold no child views.
        assertEquals(0, ((ViewGroup) Util.getCurrentFragment(main).getView().findViewById(R.id.pdf_view)).getChildCount());
    }
}
