/*
 * Follows one share-data request for a patient chart from start to finish. The user chooses
 * records, attaches a billing charge, processes the request into an ordered list and submits it,
 * then finds the prepared result under Processed and shares it by email. The test moves between
 * the share-data pager's tabs, the charge list and the lab list. ProgramsJobs.shownOn reads each
 * screen as one pipe-joined string of its texts, so a single assertion checks a whole screen in
 * order. Waits use Jobs.settle on conditions such as a fragment being current or a toast having
 * been shown.
 */
package jobs;

import static jobs.VitalsJobTest.find;
import static jobs.VitalsJobTest.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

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
import fragments.ESuperBill.ESuperBillChargeDataListFragment;
import fragments.Labs.LabsListNewFragment;
import util.utilities.Util;

@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w360dp-h1600dp")
public class ShareDataJobTest {

    @Test
    public void chosenRecordsWithBillingDataArePreparedAndTheBatchIsSharedByEmail() {
        MainActivity main = VitalsJobTest.openChart("Kettering", "27002");
        NotesJobs.sheet(main, "Share Data");
        // Waiting for the Medications check box, not just the fragment, means the patient's
        // choices have loaded and been laid out.
        Jobs.settle("the patient data to choose from", () -> fragment(main, ShDataSelectionFragmentNEW.class) != null
                && find(NotesJobs.laidOut(fragment(main, ShDataSelectionFragmentNEW.class).getView()), CheckBox.class, b -> "Medications".contentEquals(b.getText())) != null);
        ShDataSelectionFragmentNEW selection = fragment(main, ShDataSelectionFragmentNEW.class);
        // The lab results to attach end in Cancel and Attach.
        NotesJobs.tap(selection.getView(), "Attach Lab Results");
        Jobs.settle("the lab results to attach", () -> Util.getCurrentFragment(main) instanceof LabsListNewFragment);
        FootBar.reads(Util.getCurrentFragment(main).getView(), R.id.btnCancel, R.id.btnSave);
        // Cancel returns to the same selection fragment instance, so the held reference works
        // again once its view is back.
        Jobs.tap(Util.getCurrentFragment(main).getView().findViewById(R.id.btnCancel));
        Jobs.settle("the patient data again", () -> selection.getView() != null
                && find(NotesJobs.laidOut(selection.getView()), CheckBox.class, b -> "Medications".contentEquals(b.getText())) != null);
        // Nothing is chosen yet and the lab list was cancelled, so processing is refused with a
        // toast.
        NotesJobs.tap(selection.getView(), "Process");
        assertEquals("Please select patient data to request", ShadowToast.getTextOfLatestToast());

        // Attach Billing Data lists the patient's charges (found by her MRN), each read in order, the list's actions at its foot.
        NotesJobs.tap(selection.getView(), "Attach Billing Data");
        String charges = ProgramsJobs.shownOn(main, ESuperBillChargeDataListFragment.class, "DOS Date");
        // The expected string covers the whole screen: the select controls, one charge's fields in
        // display order, then the two foot buttons. The balance of $140.00 is the $165.00 charge
        // less $25.00 paid and $0.00 adjustment.
        assertEquals("Select all|Select|DOS Date: 11/24/2026 |Encounter: 11/24/2026 |Location: Harbor West Annex |Provider: Dr. Alex Morgan |CPTs: 99214 |"
                + "ICDs: I50.9, E11.9 |Charge Amount: $165.00 |Paid Amount: $25.00 |Adjustment: $0.00 |Balance: $140.00 |Responsible: Patient |Transfer: $0.00 |"
                + "Cancel|Attach|", charges);
        // Chooses the charge row's own cb_select box rather than Select all.
        Jobs.tap(find(fragment(main, ESuperBillChargeDataListFragment.class).getView(), CheckBox.class, b -> b.getId() == R.id.cb_select));
        NotesJobs.tap(fragment(main, ESuperBillChargeDataListFragment.class).getView(), "Attach");
        // Back on the selection screen, the attached charge shows as its own entry under Billing
        // Data, titled by its date of service.
        String attached = ProgramsJobs.shownOn(main, ShDataSelectionFragmentNEW.class, "Charges (DOS: 11/24/2026 )");
        // Passing the screen text as the message prints all of it if the check fails.
        assertTrue(attached, attached.contains("|Billing Data|Attach Billing Data|Charges (DOS: 11/24/2026 )|Lab Results|") && attached.endsWith("|Reset|Process|"));

        // Medications is checked as well, so the request carries one clinical item and one billing
        // item.
        Jobs.tap(find(NotesJobs.laidOut(fragment(main, ShDataSelectionFragmentNEW.class).getView()), CheckBox.class, b -> "Medications".contentEquals(b.getText())));
        NotesJobs.pause();
        NotesJobs.tap(fragment(main, ShDataSelectionFragmentNEW.class).getView(), "Process");
        String order = ProgramsJobs.shownOn(main, OrderRequestListFragmentNEW.class, "Title: Medications");
        FootBar.reads(fragment(main, OrderRequestListFragmentNEW.class).getView(), R.id.btnCancel, R.id.btnSave);
        // The order list numbers its items: the clinical records come first and the billing charge
        // is Order 2.
        assertTrue(order, order.contains("Type: Clinical (All)") && order.contains("Title: Charges (DOS: 11/24/2026 ) |Order: 2 |Type: Billing Data"));
        NotesJobs.tap(fragment(main, OrderRequestListFragmentNEW.class).getView(), "Continue");
        // showedToast looks at every toast shown, so the wait still succeeds if a later toast
        // replaces this one.
        Jobs.settle("the request sent", () -> ShadowToast.showedToast("Share Data request submitted successfully"));

        // The stand-in prepares the request: it is no longer processing, and is shared from the processed ones.
        ProgramsJobs.showTab(main, ShDataPagerFragmentNEW.class, "Processing");
        // "No data found." under Processing shows the request has left that state.
        ProgramsJobs.shownOn(main, ShDataProcessingListFragmentNEW.class, "No data found.");
        ProgramsJobs.showTab(main, ShDataPagerFragmentNEW.class, "Processed");
        String processed = ProgramsJobs.shownOn(main, ShDataProcessedListFragmentNEW.class, "(1 Pages, ");
        // Two processed entries are expected: an existing one of 3 pages and 47.08 KB, and the new
        // 1-page one requested by the signed-in provider, whose size is not checked.
        assertTrue(processed, processed.contains("(3 Pages, 47.08 KB)") && processed.contains("Requested By: Alex J Morgan |(1 Pages, "));
        View row = NotesJobs.find(fragment(main, ShDataProcessedListFragmentNEW.class).getView(), "(1 Pages, ");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        NotesJobs.tap(row, "Share");
        Jobs.settle("the share screen", () -> fragment(main, ShDataViaEmailFaxFragmentNEW.class) != null);
        ShDataViaEmailFaxFragmentNEW share = fragment(main, ShDataViaEmailFaxFragmentNEW.class);
        assertFalse("a triage note's Preview", share.getView().findViewById(R.id.btn_reopen).isShown());
        // The share fields must read in this order: server choice, email, phone, then note.
        ImmunizationJobTest.readsInOrder(share.getView(), R.id.serverToggleRadioGroup, R.id.etEmail, R.id.etPhone, R.id.shareCCDNote);
        // Each id names a container; the first EditText found inside it is the one typed into.
        Jobs.type(find(share.getView().findViewById(R.id.etPhone), EditText.class, e -> true), "555-0142");
        NotesJobs.tap(share.getView(), "Send");
        assertEquals("Please enter valid phone number.", ShadowToast.getTextOfLatestToast()); // no area code
        // Clearing the phone leaves no contact at all, which gives a different refusal.
        Jobs.type(find(share.getView().findViewById(R.id.etPhone), EditText.class, e -> true), "");
        NotesJobs.tap(share.getView(), "Send");
        assertEquals("Please enter valid Email or Phone Number", ShadowToast.getTextOfLatestToast());
        // With a valid email and no phone, Send goes through once the Yes confirmation is
        // answered.
        Jobs.type(find(share.getView().findViewById(R.id.etEmail), EditText.class, e -> true), "rosa.kettering@example.org");
        Jobs.type(find(share.getView().findViewById(R.id.shareCCDNote), EditText.class, e -> true), "Your medication list");
        NotesJobs.tap(share.getView(), "Send");
        NotesJobs.answer("Yes");
        // Done when the success toast has been shown and the share screen has closed.
        Jobs.settle("the batch shared", () -> ShadowToast.showedToast("Shared successfully.") && fragment(main, ShDataViaEmailFaxFragmentNEW.class) == null);
        ProgramsJobs.showTab(main, ShDataPagerFragmentNEW.class, "Shared");
        String shared = ProgramsJobs.shownOn(main, ShDataSharedListFragmentNEW.class, "Status: Shared");
        // The Shared tab must hold the new 1-page batch and no entry dated 11/20/2026.
        assertTrue(shared, shared.contains("(1 Pages, ") && !shared.contains("11/20/2026"));
    }
}
