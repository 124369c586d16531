/*
 * Exercises a patient's Documents section. It checks the seeded list and that no Select all box
 * shows, sorts oldest first from the sort dialog, and opens a photo whose address is fetched over
 * HTTP and must be a PNG. It then adds a document by handing a temporary PDF back as a picker
 * result, waits for the upload, saves, opens the document and adds and lists a review. Both opened
 * documents are written to one preview path, so that file is deleted before the seeded lab report
 * is opened, and its non-zero length then shows the new file has arrived.
 */
package jobs;

import static jobs.Jobs.settle;
import static jobs.RecordJobs.shown;
import static jobs.VitalsJobTest.find;
import static jobs.VitalsJobTest.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.CareStream.ImageDialogFragment;
import fragments.Documents.AddDocumentFragment;
import fragments.Documents.DocReviewsListFragment;
import fragments.Documents.DocumentsParentFragment;
import fragments.Fax.fragments.ZalteRoPdfPreviewFragment;
import fragments.Fax.utils.ZalteRoUtils;
import fragments.NuanceCommentsFragment;
import models.UploadFileModel;
import util.utilities.Constants;

/**
 * All tests here run under this runner and application on a 360dp by 1600dp screen.
 */
@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w360dp-h1600dp")
public class DocumentsJobTest {

    @Test
    public void theDocumentsListShowsThePatientsDocumentsAndAPickedFileIsUploadedAndSaved() throws IOException {
        MainActivity main = VitalsJobTest.openChart("Rivera", "5001");
        RecordJobs.openSection(main, "Documents");
        settle("the documents", () -> shown(main, DocumentsParentFragment.class).contains("Lipid panel October(792 B)"));
        assertTrue(shown(main, DocumentsParentFragment.class).contains("|Knee X-ray report|Imaging|Added by Alex Morgan on 2026-09-02|"));
        // find returns null when no CheckBox in the list is shown, so this asserts that no Select
        // all box is visible.
        assertNull("a Select all box", find(fragment(main, DocumentsParentFragment.class).getView(), CheckBox.class, View::isShown));
        assertNotNull("the add button's icon", ((ImageView) fragment(main, DocumentsParentFragment.class).getView().findViewById(R.id.addFloatingBtn)).getDrawable());

        // Sorted oldest first from the sort dialog: its title, the two orders with their words, then Cancel and Search.
        shadowOf(main).clickMenuItem(R.id.ic_action_sort_doc);
        // dialogWith gives the dialog view that holds the given id, or null until such a dialog is
        // up.
        settle("the sort dialog", () -> PatientsUi.dialogWith(R.id.oldest_radio_btn) != null);
        View sort = PatientsUi.dialogWith(R.id.oldest_radio_btn);
        // The '.*' lets any texts sit between the two orders and the buttons, while the title, the
        // orders and Cancel then Search must keep this order.
        assertTrue(VitalsJobTest.texts(sort), VitalsJobTest.texts(sort).matches("\\|Sort By\\|Newest first\\|Oldest first\\|.*\\|Cancel\\|Search\\|"));
        Jobs.tap(sort.findViewById(R.id.oldest_radio_btn));
        PatientsUi.tap(sort, "Search");
        // '(?s)' lets '.*' span line breaks, and the three titles must appear oldest first in this
        // order.
        settle("the documents oldest first", () -> shown(main, DocumentsParentFragment.class).matches("(?s)\\|*Ankle swelling photo.*\\|Knee X-ray report\\|.*\\|Lipid panel October.*"));

        // A photo opens in the image viewer, which loads it by the attachment's address.
        Jobs.tap(find(fragment(main, DocumentsParentFragment.class).getView(), View.class,
                v -> v.hasOnClickListeners() && VitalsJobTest.texts(v).contains("Ankle swelling photo")));
        settle("the photo", () -> fragment(main, ImageDialogFragment.class) != null);
        // Opens a real connection to the url argument the viewer was given, so that address must
        // be served during the test.
        HttpURLConnection photo = (HttpURLConnection) new URL(fragment(main, ImageDialogFragment.class).requireArguments().getString("url")).openConnection();
        assertEquals(200, photo.getResponseCode());
        try (InputStream in = photo.getInputStream()) {
            // A PNG file's signature has 'PNG' in its bytes 1 to 3, so this reads four bytes and
            // decodes the last three.
            assertEquals("PNG", new String(in.readNBytes(4), 1, 3));
        }
        // Closing the viewer returns to the list for the next step.
        fragment(main, ImageDialogFragment.class).dismiss();

        Jobs.tap(fragment(main, DocumentsParentFragment.class).getView().findViewById(R.id.addFloatingBtn));
        settle("the add document screen", () -> fragment(main, AddDocumentFragment.class) != null);
        AddDocumentFragment add = fragment(main, AddDocumentFragment.class);
        Jobs.seen(add.getView().findViewById(R.id.etDate));
        assertEquals("Save", ((TextView) add.getView().findViewById(R.id.btnSave)).getText().toString());
        Jobs.tap(add.getView().findViewById(R.id.btnSave));
        // Saving without an attachment must be refused with this toast.
        assertEquals("Please add attachment first.", ShadowToast.getTextOfLatestToast());

        shadowOf(main).clickMenuItem(R.id.action_add);
        // The add action opens an AlertDialog, which is the latest dialog shown.
        AlertDialog document = (AlertDialog) ShadowDialog.getLatestDialog();
        Jobs.type(find(document.findViewById(R.id.edt_doc_title), EditText.class, e -> true), "Cardiology referral letter");
        settle("the document categories", () -> find(document.findViewById(R.id.spinner_categories), android.widget.AutoCompleteTextView.class,
                v -> v.getAdapter() != null && v.getAdapter().getCount() > 0) != null);
        RecordJobs.pick(document.findViewById(R.id.spinner_categories), "Referrals");
        FootButtons.atFoot(document.findViewById(R.id.btnCancel), document.findViewById(R.id.btnSave));
        Jobs.tap(document.findViewById(R.id.tvAttachImage));
        RecordJobs.tapOption("Files"); // the camera has no device here: the user picks a file
        // The file's text is later compared in full with the opened document, so any content would
        // do as long as it is known.
        File letter = File.createTempFile("referral", ".pdf");
        Files.writeString(letter.toPath(), "%PDF-1.4 referral letter");
        // Answers the activity the app started for a result with the file's Uri, as a picker
        // would.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(letter)));
        // An upload counts as done once the shared UploadFileModel holds a response with code "0";
        // Ok is tapped only after that.
        settle("the uploaded file", () -> UploadFileModel.getInstance().response != null && "0".equals(UploadFileModel.getInstance().response.code));
        PatientsUi.tap(document.getWindow().getDecorView(), "Ok");
        Jobs.tap(add.getView().findViewById(R.id.btnSave));

        settle("the list with the new document", () -> fragment(main, AddDocumentFragment.class) == null
                && shown(main, DocumentsParentFragment.class).contains("Cardiology referral letter"));
        assertTrue(ShadowToast.showedToast("Document saved successfully."));
        assertTrue(shown(main, DocumentsParentFragment.class), shown(main, DocumentsParentFragment.class).contains("Referrals|Added by Alex Morgan on "));

        // Opened, the document is the file uploaded; a review added to it is signed by the user's name.
        Jobs.tap(find(fragment(main, DocumentsParentFragment.class).getView(), View.class,
                v -> v.hasOnClickListeners() && VitalsJobTest.texts(v).contains("Cardiology referral letter")));
        // The path is where the opened PDF is written, and it is read before the file exists.
        File opened = new File(ZalteRoUtils.getPdfFilePreviewPath(main));
        settle("the opened document", () -> opened.length() > 0);
        // The opened file must equal the text uploaded, byte for byte.
        assertEquals("%PDF-1.4 referral letter", Files.readString(opened.toPath()));
        shadowOf(main).clickMenuItem(R.id.ic_action_doc_add_review);
        settle("the review form", () -> fragment(main, NuanceCommentsFragment.class) != null);
        View review = fragment(main, NuanceCommentsFragment.class).getView();
        Jobs.type(review.findViewById(R.id.customCommentsEditText), "Reviewed; forwarded to cardiology.");
        PatientsUi.tap(review, "Add");
        // Adding the review returns to the preview and sets the general message, and both are
        // needed before the menu is used again.
        settle("the document again", () -> fragment(main, ZalteRoPdfPreviewFragment.class) != null && "Comment added successfully.".equals(Constants.getGeneralMsg()));
        shadowOf(main).clickMenuItem(R.id.ic_action_doc_reviews);
        settle("the document's reviews", () -> shown(main, DocReviewsListFragment.class).contains("|Reviewed; forwarded to cardiology."));
        // The review list must start with the signer's name line.
        assertTrue(shown(main, DocReviewsListFragment.class), shown(main, DocReviewsListFragment.class).startsWith("By Alex Morgan on "));

        // The seeded lab report opens as its file, a PDF.
        RecordJobs.backTo(main, DocumentsParentFragment.class);
        // Deleting the earlier file makes the length check below wait for the lab report instead
        // of passing on the letter.
        opened.delete();
        Jobs.tap(find(fragment(main, DocumentsParentFragment.class).getView(), View.class,
                v -> v.hasOnClickListeners() && VitalsJobTest.texts(v).contains("Lipid panel October")));
        settle("the lab report", () -> opened.length() > 0);
        assertTrue(Files.readString(opened.toPath()).contains("(Lipid panel - Jamie Rivera) '"));
    }
}
