package jobs;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AutoCompleteTextView;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.encounter.ShareDataViaFaxFragment;

/**
 * Job 35: a signed note faxed from its preview, with the sections picked. Alone in its class: the fax goes with the token
 * of the parent user that AppData loads once (EFaxService.java:294, AppData.java:329), which a later test's server does not know.
 */
@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class)
public class NoteShareJobTest {

    @Test
    public void aSignedNotesSectionsAreFaxedFromItsPreview() {
        MainActivity main = NoteSignJobTest.openNote("Annual check-up");
        Jobs.settle("the signed note", () -> NotesJobs.preview(main).contains("Signed by Alex Morgan"));
        NotesJobs.pause();

        shadowOf(main).clickMenuItem(R.id.menu_share_note);
        NotesJobs.choose("Via Fax");
        Jobs.settle("the note's sections", () -> NotesJobs.find(NotesJobs.laidOut(ShadowDialog.getLatestDialog().getWindow().getDecorView()), "Plan") != null);
        NotesJobs.answer("Done");
        View fax = NotesJobs.showing(main, ShareDataViaFaxFragment.class, "(555) 010-4000");
        FootBar.reads(fax, R.id.btnCancel, R.id.btnSave);
        ImmunizationJobTest.readsInOrder(fax, R.id.spFrom, R.id.toAutoCompleteTv, R.id.etSubject, R.id.etShareDialogMessage);
        AutoCompleteTextView to = VitalsJobTest.find(fax.findViewById(R.id.toAutoCompleteTv), AutoCompleteTextView.class, v -> true);
        to.requestFocus();
        Jobs.type(to, "5550109911");
        to.clearFocus();
        Jobs.tap(fax.findViewById(R.id.btnSave));
        Jobs.settle("the fax sent", () -> "Your eFax has been sent.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
