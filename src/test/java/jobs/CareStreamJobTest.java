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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import activities.MainActivity;
import fragments.CareStream.AddCSMessageFragment;
import fragments.CareStream.CareStreamListFragment;
import fragments.CareStream.ImageDialogFragment;
import fragments.FeedOrders.ViewOrderFragment;
import fragments.ImportData.HospitalListFragment;
import fragments.Labs.LabDetailsFragment;
import fragments.Notes.NoteListFragment;

@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w360dp-h1600dp")
public class CareStreamJobTest {

    @Test
    public void theCcmCareStreamListsThePatientsMessagesAndANewOneNeedsARecipientAndShows() throws IOException {
        MainActivity main = ProgramsJobs.openCcmSummary("Kettering", "27002");
        NotesJobs.sheet(main, "Care Stream");
        String stream = ProgramsJobs.shownOn(main, CareStreamListFragment.class, "Daughter asks for a refill reminder call next week.");
        assertTrue(stream, stream.contains("Jordan Lane"));
        assertFalse("an RPM patient's message", stream.contains("Cuff replaced"));

        shadowOf(main).clickMenuItem(R.id.action_add_feed);
        Jobs.settle("the message form", () -> fragment(main, AddCSMessageFragment.class) != null);
        AddCSMessageFragment add = fragment(main, AddCSMessageFragment.class);
        Jobs.tap(add.getView().findViewById(R.id.btnSave));
        assertEquals("Please add message", ShadowToast.getTextOfLatestToast());
        Jobs.type(VitalsJobTest.find(add.getView().findViewById(com.zaltero.sdk.R.id.message), EditText.class, e -> true), "Booked the refill reminder call for Tuesday.");
        Jobs.tap(add.getView().findViewById(R.id.btnSave));
        assertEquals("Please select a recipient", ShadowToast.getTextOfLatestToast());
        ProgramsJobs.pickInSearch(main, add.getView().findViewById(R.id.recipientLayout), "Jordan Lane");

        // Nothing attached: no photo, Play or delete shows. A photo uploaded shows with its delete, which takes it off.
        View form = add.getView();
        int[] parts = {R.id.attachedImgView, R.id.deleteAttachedImgBtn, R.id.btnPlayAudio, R.id.btnDeleteAudio};
        for (int part : parts) assertFalse(form.getResources().getResourceEntryName(part), form.findViewById(part).isShown());
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);
        attachPhoto(main, form, Uri.parse("content://media/external/images/media/8"));
        Jobs.settle("the photo with its delete button", () -> form.findViewById(R.id.deleteAttachedImgBtn).isShown());
        assertFalse(form.findViewById(R.id.btnPlayAudio).isShown() || form.findViewById(R.id.btnDeleteAudio).isShown());
        Jobs.tap(form.findViewById(R.id.deleteAttachedImgBtn));
        Jobs.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        Jobs.settle("Attach image again", () -> form.findViewById(R.id.tvAttachImage).isShown());
        for (int part : parts) assertFalse(form.getResources().getResourceEntryName(part), form.findViewById(part).isShown());

        attachPhoto(main, form, Uri.parse("content://media/external/images/media/9"));
        Jobs.tap(add.getView().findViewById(R.id.btnSave)); // sent once the photo is uploaded

        stream = ProgramsJobs.shownOn(main, CareStreamListFragment.class, "Booked the refill reminder call for Tuesday.");
        assertTrue(ShadowToast.showedToast("Message has been sent"));
        assertTrue(stream, stream.indexOf("Booked the refill") < stream.indexOf("Daughter asks") && stream.contains("Alex Morgan"));

        // The message lists its photo, which opens; the voice note's audio is fetched to play.
        View list = fragment(main, CareStreamListFragment.class).getView();
        Jobs.tap(VitalsJobTest.find(list, ImageView.class, v -> v.getId() == R.id.image_attached && v.isShown()));
        Jobs.settle("the photo", () -> fragment(main, ImageDialogFragment.class) != null);
        assertEquals(200, ((HttpURLConnection) new URL(fragment(main, ImageDialogFragment.class).requireArguments().getString("url")).openConnection()).getResponseCode());
        fragment(main, ImageDialogFragment.class).dismiss();
        Jobs.tap(VitalsJobTest.find(list, ImageView.class, v -> v.getId() == R.id.audio_attached && v.isShown()));
        File audio = new File(main.getFilesDir(), "cs_audio");
        Jobs.settle("the voice note's audio", () -> audio.listFiles().length == 1 && audio.listFiles()[0].length() > 4);
        assertEquals("RIFF", new String(Files.readAllBytes(audio.listFiles()[0].toPath()), 0, 4));
    }

    /**
     * The care stream's order, note and lab rows open the order (signed and acknowledged from its buttons), the notes and the
     * lab's results; filtered by Notes, it lists the note alone.
     */
    @Test
    public void theCareStreamsOrderNoteAndLabRowsOpenTheirScreens() {
        MainActivity main = ProgramsJobs.openCcmSummary("Kettering", "27002");
        NotesJobs.sheet(main, "Care Stream");
        String order = openRow(main, "Metformin 500 mg tablet", ViewOrderFragment.class, "Created by Alex Morgan on 12/11/2026");
        assertTrue(order, order.contains("|1 tablet by mouth twice daily with meals|Start Time: 12/11/2026 18:00|") && order.endsWith("|Sign|Acknowledge|Discard|"));
        tapOrderButton(main, "Sign");
        assertEquals("Order signed.", ShadowToast.getTextOfLatestToast());
        order = openRow(main, "Metformin 500 mg tablet", ViewOrderFragment.class, "Acknowledge");
        assertTrue(order, order.endsWith("|Acknowledge|Discard|"));
        tapOrderButton(main, "Acknowledge");
        assertEquals("Order status changed.", ShadowToast.getTextOfLatestToast());
        order = openRow(main, "Metformin 500 mg tablet", ViewOrderFragment.class, "Discontinue");
        assertTrue(order, order.endsWith("|Modify|Discontinue|"));
        main.onBackPressed();

        String notes = openRow(main, "the ankle swelling is down", NoteListFragment.class, "Jordan Lane - 12/14/2026 11:20");
        assertTrue(notes, notes.startsWith("Care coordination|Daughter says the ankle swelling is down; home weights 164 and 162 lbs this week.|"));
        main.onBackPressed();
        String lab = openRow(main, "Diabetes panel", LabDetailsFragment.class, "Hemoglobin A1c");
        assertTrue(lab, lab.startsWith("Ordered by Alex Morgan on 12/12/2026|") && lab.contains("|Hemoglobin A1c|7.4|4.0-5.6|%|Glucose, fasting|118|"));
        main.onBackPressed();

        // Filtered by Notes, the stream lists its note row alone.
        ProgramsJobs.shownOn(main, CareStreamListFragment.class, "Diabetes panel");
        shadowOf(main).clickMenuItem(R.id.action_filter_activity_feed);
        NotesJobs.choose("Notes");
        NotesJobs.answer("Done");
        Jobs.settle("the note row alone", () -> {
            String stream = NotesJobs.words(NotesJobs.laidOut(fragment(main, CareStreamListFragment.class).getView()));
            return stream.contains("the ankle swelling is down") && !stream.contains("Metformin") && !stream.contains("Diabetes panel");
        });
    }

    /** Taps the care stream's row showing `row`; the words of the screen it opens, once they hold `shows`. */
    private static String openRow(MainActivity main, String row, Class<? extends Fragment> screen, String shows) {
        ProgramsJobs.shownOn(main, CareStreamListFragment.class, row);
        MessagingJobs.tapRow(fragment(main, CareStreamListFragment.class).getView(), row);
        return ProgramsJobs.shownOn(main, screen, shows);
    }

    private static void tapOrderButton(MainActivity main, String word) {
        Jobs.tap(VitalsJobTest.find(fragment(main, ViewOrderFragment.class).getView(), Button.class, b -> word.contentEquals(b.getText())));
        ProgramsJobs.shownOn(main, CareStreamListFragment.class, "Metformin 500 mg tablet");
    }

    /** Attach image, Gallery, and the photo picked there. */
    private static void attachPhoto(MainActivity main, View form, Uri photo) {
        Jobs.tap(form.findViewById(R.id.tvAttachImage));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Gallery
        shadowOf(main.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[] {1, 2, 3}));
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(photo));
    }

    /**
     * Care Connect lists the hospitals the patient connected (through the Human API, outside). Its Devices tab lists the
     * connected devices too, but a device row loads its icon through AQuery's Apache HTTP client, which the test
     * classpath does not hold.
     */
    @Test
    public void careConnectListsTheHospitalsThePatientConnected() {
        MainActivity main = ProgramsJobs.openCcmSummary("Kettering", "27002");
        NotesJobs.sheet(main, "Care Connect");
        String hospitals = ProgramsJobs.shownOn(main, HospitalListFragment.class, "Lakeside Regional Hospital");
        assertTrue(hospitals, hospitals.contains("Connected Since 02/10/2026 14:20 PM|") && hospitals.contains("Last Captured 10/12/2026 06:00|"));
    }
}
