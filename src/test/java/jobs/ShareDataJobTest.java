package jobs;

import static jobs.VitalsJobTest.find;
import static jobs.VitalsJobTest.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.CCM.shareData.fragments.OrderRequestListFragmentNEW;
import fragments.CCM.shareData.fragments.ShDataPagerFragmentNEW;
import fragments.CCM.shareData.fragments.ShDataProcessedListFragmentNEW;
import fragments.CCM.shareData.fragments.ShDataProcessingListFragmentNEW;
import fragments.CCM.shareData.fragments.ShDataSelectionFragmentNEW;
import fragments.CCM.shareData.fragments.ShDataSharedListFragmentNEW;
import fragments.CCM.shareData.fragments.ShDataViaEmailFaxFragmentNEW;
import fragments.Labs.LabsListNewFragment;
import util.utilities.Util;

@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w360dp-h1600dp")
public class ShareDataJobTest {

    @Test
    public void chosenRecordsAreSentForPreparingAndAPreparedBatchIsSharedByEmail() {
        MainActivity main = VitalsJobTest.openChart("Kettering", "27002");
        NotesJobs.sheet(main, "Share Data");
        Jobs.settle("the patient data to choose from", () -> fragment(main, ShDataSelectionFragmentNEW.class) != null
                && find(NotesJobs.laidOut(fragment(main, ShDataSelectionFragmentNEW.class).getView()), CheckBox.class, b -> "Medications".contentEquals(b.getText())) != null);
        ShDataSelectionFragmentNEW selection = fragment(main, ShDataSelectionFragmentNEW.class);
        // The lab results to attach end in Cancel and Attach.
        NotesJobs.tap(selection.getView(), "Attach Lab Results");
        Jobs.settle("the lab results to attach", () -> Util.getCurrentFragment(main) instanceof LabsListNewFragment);
        FootBar.reads(Util.getCurrentFragment(main).getView(), R.id.btnCancel, R.id.btnSave);
        Jobs.tap(Util.getCurrentFragment(main).getView().findViewById(R.id.btnCancel));
        Jobs.settle("the patient data again", () -> selection.getView() != null
                && find(NotesJobs.laidOut(selection.getView()), CheckBox.class, b -> "Medications".contentEquals(b.getText())) != null);
        NotesJobs.tap(selection.getView(), "Process");
        assertEquals("Please select patient data to request", ShadowToast.getTextOfLatestToast());

        Jobs.tap(find(selection.getView(), CheckBox.class, b -> "Medications".contentEquals(b.getText())));
        NotesJobs.pause();
        NotesJobs.tap(selection.getView(), "Process");
        String order = ProgramsJobs.shownOn(main, OrderRequestListFragmentNEW.class, "Title: Medications");
        FootBar.reads(fragment(main, OrderRequestListFragmentNEW.class).getView(), R.id.btnCancel, R.id.btnSave);
        assertTrue(order, order.contains("Type: Clinical (All)"));
        NotesJobs.tap(fragment(main, OrderRequestListFragmentNEW.class).getView(), "Continue");
        Jobs.settle("the request sent", () -> ShadowToast.showedToast("Share Data request submitted successfully"));

        ProgramsJobs.showTab(main, ShDataPagerFragmentNEW.class, "Processing");
        String processing = ProgramsJobs.shownOn(main, ShDataProcessingListFragmentNEW.class, "Status: Processing");
        assertTrue(processing, processing.contains("Requested By: Alex J Morgan") && !processing.contains("Message"));

        ProgramsJobs.showTab(main, ShDataPagerFragmentNEW.class, "Processed");
        ProgramsJobs.shownOn(main, ShDataProcessedListFragmentNEW.class, "(3 Pages, 47.08 KB)");
        NotesJobs.tap(fragment(main, ShDataProcessedListFragmentNEW.class).getView(), "Share");
        Jobs.settle("the share screen", () -> fragment(main, ShDataViaEmailFaxFragmentNEW.class) != null);
        ShDataViaEmailFaxFragmentNEW share = fragment(main, ShDataViaEmailFaxFragmentNEW.class);
        assertFalse("a triage note's Preview", share.getView().findViewById(R.id.btn_reopen).isShown());
        NotesJobs.tap(share.getView(), "Send");
        assertEquals("Please enter valid phone number.", ShadowToast.getTextOfLatestToast()); // the chart's phone lacks its area code
        Jobs.type(find(share.getView().findViewById(R.id.etPhone), EditText.class, e -> true), "");
        NotesJobs.tap(share.getView(), "Send");
        assertEquals("Please enter valid Email or Phone Number", ShadowToast.getTextOfLatestToast());
        Jobs.type(find(share.getView().findViewById(R.id.etEmail), EditText.class, e -> true), "rosa.kettering@example.org");
        Jobs.type(find(share.getView().findViewById(R.id.shareCCDNote), EditText.class, e -> true), "Your medication list");
        NotesJobs.tap(share.getView(), "Send");
        NotesJobs.answer("Yes");
        Jobs.settle("the batch shared", () -> ShadowToast.showedToast("Shared successfully.") && fragment(main, ShDataViaEmailFaxFragmentNEW.class) == null);
        ProgramsJobs.showTab(main, ShDataPagerFragmentNEW.class, "Shared");
        String shared = ProgramsJobs.shownOn(main, ShDataSharedListFragmentNEW.class, "Status: Shared");
        assertTrue(shared, shared.contains("Requested On: 11/20/2026 10:15 AM"));
    }
}
