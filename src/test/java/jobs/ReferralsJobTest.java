/*
 * Robolectric tests that work the Referrals tab of a patient's chart the way a user would, then
 * check the screens' joined visible texts, toasts, generated PDF files and, in places, what the
 * server kept. Each test opens a chart through shared helpers, taps and types into views, and uses
 * settle to wait for a condition rather than a fixed time. The exception is after opening the
 * referral form: the tests idle the main looper for a second first, because the form fills itself
 * in after a delay and would otherwise overwrite what is typed. Server-side checks go through a
 * second signed-in user's JSON requests.
 */
package jobs;

import static jobs.Jobs.settle;
import static jobs.RecordJobs.shown;
import static jobs.VitalsJobTest.find;
import static jobs.VitalsJobTest.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.CCM.support.AddOtherProvidersFragment;
import fragments.Fax.fragments.SendFaxFragment;
import fragments.Fax.fragments.ZalteRoPdfFragment;
import fragments.Fax.fragments.ZalteRoPdfPreviewFragment;
import fragments.Fax.utils.ZalteRoUtils;
import fragments.FeedOrders.OpenUrlFragment;
import fragments.Referral.model.PrintReferralPdfModel;
import util.utilities.AppData;
import util.utilities.FloatLabeledEditText;
import fragments.Referral.AddReferralsFragment;
import fragments.Referral.EdiViewDialogFragment;
import fragments.Referral.EligibilityViewDialogFragment;
import fragments.Referral.PatPlanEligCheckFragment;
import fragments.Referral.PatFollowUpNoteDialogFragment;
import fragments.Referral.PatPlanEligibilityListFragment;
import fragments.Referral.ReferralActions;
import fragments.Referral.ReferralContHistListFragment;
import fragments.Referral.ReferralListFragment;
import fragments.Referral.ReferralsListSearchFragment;
import fragments.Referral.ReferralsPagerFragment;

/**
 * The qualifiers fix a 360dp by 1600dp screen configuration; several checks below require views to
 * be shown or compare their positions, so they rely on the layout this size produces.
 */
@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w360dp-h1600dp")
public class ReferralsJobTest {

    /**
     * Saving an empty form is refused, and a filled one is listed with the next referral number.
     * The search then narrows the outgoing list to the new referral, and that referral is faxed
     * with its PDF attached.
     */
    @Test
    public void theReferralsTabListsOutgoingAndIncomingReferralsANewOneTakesTheNextNumberAndTheSearchFindsIt() throws Exception {
        AppData.getInstance().clearData(); // as a new process starts: no parent user (whose token the fax preview goes with) left by an earlier test's server
        // openTab returns only once the seeded outgoing referral's reason is on screen, so the
        // list has loaded before its text is read.
        MainActivity main = RecordJobs.openTab("Rivera", "5001", "Referrals", ReferralsPagerFragment.class, "Cardiology consult for palpitations");
        String referrals = shown(main, ReferralsPagerFragment.class);
        // Each row's fields appear in the joined text separated by '|', so these strings check
        // both labels and order. The second row also carries Last Updated By and Status, which the
        // first does not.
        assertTrue(referrals, referrals.contains("|Cardiology consult for palpitations|11/02/2026 10:00 AM|Referral No: REF-1001 |PAN/Auth No: AUTH-3341 |Referring Provider: Alex Morgan |Referred To: Jordan Lane |"));
        assertTrue(referrals, referrals.contains("|Referred for diabetes education|10/15/2026 9:00 AM|Referral No: REF-1002 |PAN/Auth No: AUTH-3390 |Referring Provider: Jordan Lane |Referred To: Alex Morgan |Last Updated By: Alex Morgan |Status: Scheduled |"));

        Jobs.tap(fragment(main, ReferralListFragment.class).getView().findViewById(R.id.addFloatingBtn));
        settle("the referral form", () -> fragment(main, AddReferralsFragment.class) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // as a user reads the form: it fills in from the draft 500 ms after it opens (AddReferralsFragment.java:319)
        AddReferralsFragment add = fragment(main, AddReferralsFragment.class);
        // Saving before a reason is typed must be stopped with the toast below, and the form must
        // stay open.
        Jobs.tap(add.getView().findViewById(R.id.btnSave));
        assertEquals("Reason can't be empty.", ShadowToast.getTextOfLatestToast());

        // edt_reason is a container, so find descends into it to reach the EditText that actually
        // takes the text.
        Jobs.type(find(add.getView().findViewById(R.id.edt_reason), EditText.class, e -> true), "Physical therapy for knee");
        Jobs.tap(add.getView().findViewById(R.id.btnSave));
        // Both parts must hold at once: the form gone and the reloaded list showing the new
        // reason. Only then is the list read below.
        settle("the list with the new referral", () -> fragment(main, AddReferralsFragment.class) == null
                && shown(main, ReferralsPagerFragment.class).contains("Physical therapy for knee"));
        assertTrue(ShadowToast.showedToast("Referral saved successfully."));
        // (?s) lets .* cross line breaks. [^|]* skips the date field, and ([^|]*\|){3} skips three
        // more fields before Last Updated By. The number REF-1003 follows the two seeded ones,
        // REF-1001 and REF-1002.
        assertTrue(shown(main, ReferralsPagerFragment.class).matches("(?s).*\\|Physical therapy for knee\\|[^|]*\\|Referral No: REF-1003 \\|([^|]*\\|){3}Last Updated By: Alex Morgan \\|.*"));

        // Tapping the search field opens a separate search screen rather than typing in place.
        Jobs.tap(fragment(main, ReferralListFragment.class).getView().findViewById(R.id.et_referrals_search));
        settle("the referral search", () -> fragment(main, ReferralsListSearchFragment.class) != null);
        View search = fragment(main, ReferralsListSearchFragment.class).requireView();
        PatientsUi.type(search, R.id.et_basic_search, "knee");
        PatientsUi.tap(search, "Done");
        // Done must close the search screen, and the result must both keep the knee referral and
        // drop the seeded cardiology one; that difference is the proof the search filtered.
        settle("the outgoing referrals found", () -> fragment(main, ReferralsListSearchFragment.class) == null
                && shown(main, ReferralsPagerFragment.class).contains("Physical therapy for knee")
                && !shown(main, ReferralsPagerFragment.class).contains("Cardiology consult for palpitations"));

        // Send via eFax: the referral's PDF goes to the fax composer; with a number and a comment, Preview and Send asks for
        // the agreement and opens the fax's preview in the PDF viewer, the referral's PDF attached.
        outgoing(main, "Physical therapy for knee").performLongClick();
        // tapOption waits for a shown AlertDialog whose list holds this entry, so it works on the
        // menu the long press opened.
        RecordJobs.tapOption("Send via eFax");
        settle("the fax composer", () -> fragment(main, SendFaxFragment.class) != null);
        // The singleton holds the response to the referral's PDF request; a non-empty uuid shows
        // the PDF was produced before the composer opened.
        assertFalse(PrintReferralPdfModel.getInstance().response.uuid.isEmpty());
        View compose = fragment(main, SendFaxFragment.class).getView();
        AutoCompleteTextView to = TasksJobTest.Ui.inside(compose, R.id.toAutoCompleteTv, AutoCompleteTextView.class);
        // Focus is taken before typing and dropped afterwards, so the field goes through the same
        // focus changes a user's typing would cause.
        to.requestFocus();
        Jobs.type(to, "5550109911");
        to.clearFocus();
        Jobs.type(((FloatLabeledEditText) compose.findViewById(R.id.et_fax_comments)).getEditText(), "Referral for physical therapy attached.");
        Jobs.tap(compose.findViewById(R.id.btnSave));
        // The latest dialog is accepted only if it carries the agreement checkbox, so no other
        // dialog shown on the way is taken for it.
        settle("the agreement", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.chkBox_accept_agree) != null);
        Dialog agreement = ShadowDialog.getLatestDialog();
        // The box is ticked before Save, as the agreement requires.
        Jobs.tap(agreement.findViewById(R.id.chkBox_accept_agree));
        Jobs.tap(agreement.findViewById(R.id.btnSave));
        // The preview is written to the path ZalteRoUtils gives; a length above zero shows the
        // file has been written, not just created.
        File faxed = new File(ZalteRoUtils.getPdfFilePath(main));
        settle("the fax's preview", () -> fragment(main, ZalteRoPdfFragment.class) != null && faxed.length() > 0);
        // ISO-8859-1 maps every byte to one character, so a binary PDF reads without decoding
        // errors and its text strings can be searched.
        String preview = new String(Files.readAllBytes(faxed.toPath()), StandardCharsets.ISO_8859_1);
        // PDF text sits in parentheses. The attachment's name carries REF-1003, the number the
        // referral got when it was saved above.
        assertTrue(preview, preview.contains("(To: 5550109911)") && preview.contains("(Attached: referral-REF-1003.pdf)"));
    }

    /**
     * For a patient with no eligibility checks, the list says so. The new referral then attaches a
     * generated Summary of Care, which must be kept among the patient's documents and among the
     * saved referral's files.
     */
    @Test
    public void aNewReferralsPlanEligibilityForAPatientWithNoChecksSaysSo() {
        MainActivity main = planEligibility("Okafor", "5002");
        // With no checks, the list's empty text is the only content expected.
        settle("the empty eligibility history", () -> shown(main, PatPlanEligibilityListFragment.class).contains("No data found."));
        // The new referral's attach > Summary of Care: his summary is made, kept among his documents, shown, and attached.
        main.onBackPressed();
        // Back from the eligibility list must land on the same referral form, not leave the chart.
        settle("the referral form", () -> fragment(main, PatPlanEligibilityListFragment.class) == null && fragment(main, AddReferralsFragment.class) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the form fills in again from the draft 500 ms after it comes back
        Jobs.type(find(fragment(main, AddReferralsFragment.class).getView().findViewById(R.id.edt_reason), EditText.class, e -> true), "Cardiac rehabilitation");
        // The plus icon opens the attachment options that tapOption then picks from.
        Jobs.tap(fragment(main, AddReferralsFragment.class).getView().findViewById(R.id.addPlusImgV));
        RecordJobs.tapOption("Summary of Care");
        // The summary shows in OpenUrlFragment, and the toast confirms it was generated, not just
        // opened.
        settle("the summary of care", () -> fragment(main, OpenUrlFragment.class) != null && "Summary of Care generated.".equals(ShadowToast.getTextOfLatestToast()));
        main.onBackPressed();
        settle("the summary attached", () -> fragment(main, AddReferralsFragment.class) != null && shown(main, AddReferralsFragment.class).contains("1.Summary of Care"));
        // A second user's session queries the server directly, so the check does not depend on
        // what the app displays.
        HostsJobs.OtherUser lane = new HostsJobs.OtherUser("dr.lane", "Meadow2026!");
        String uuid = null;
        // The loop keeps the uuid of the last document titled Summary of Care; it stays null if
        // there is none.
        for (com.google.gson.JsonElement d : lane.post("documents.json?pid=5002", null).getAsJsonObject("response").getAsJsonArray("data")) {
            if ("Summary of Care".equals(d.getAsJsonObject().get("title").getAsString())) uuid = d.getAsJsonObject().get("uuid").getAsString();
        }
        assertTrue("among his documents", uuid != null);
        // Saved, the referral keeps the summary of care among its files.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The looper was idled first so that any delayed refill of the form has already run before
        // Save reads it.
        Jobs.tap(fragment(main, AddReferralsFragment.class).getView().findViewById(R.id.btnSave));
        settle("the referral saved", () -> fragment(main, AddReferralsFragment.class) == null
                && "Referral saved successfully.".equals(ShadowToast.getTextOfLatestToast()));
        // The whole JSON answer is searched as text. The attachment must match exactly, with the
        // uuid found above, so field order and spacing in the server's serialization matter.
        String kept = lane.post("referrals/index.json?pid=5002", null).toString();
        assertTrue(kept, kept.contains("\"reason\":\"Cardiac rehabilitation\"") && kept.contains("{\"title\":\"Summary of Care\",\"uuid\":\"" + uuid + "\",\"type\":\"ccd\"}"));
    }

    /** A referral's plan eligibility: a kept check is viewed with its plan's benefits, and a new one is checked from her insurance. */
    @Test
    public void aPlanEligibilityIsViewedWithItsBenefitsAndANewOneIsCheckedFromHerInsurance() {
        // planEligibility leaves the list opening; the copay text shows the patient's kept check
        // has loaded.
        MainActivity main = planEligibility("Rivera", "5001");
        settle("her checks", () -> shown(main, PatPlanEligibilityListFragment.class).contains("Copay: $25.00 |"));
        // The view with id tv_view in the list opens the details dialog of the kept check.
        Jobs.tap(find(fragment(main, PatPlanEligibilityListFragment.class).getView(), View.class, v -> v.getId() == R.id.tv_view));
        // eligibility waits for the dialog on every call and re-reads its words, so each use sees
        // the dialog's current text.
        assertTrue(eligibility(main), eligibility(main).contains("Payer Name: Prairie Health Plan |Payer Identification: 21001 |")
                && eligibility(main).contains("Description: Co-payment $25.00 per office visit |Authorization: Not required |"));
        // The details dialog is closed with its cross before the 271 button is tapped.
        Jobs.tap(ProgramsJobs.any(main.getSupportFragmentManager(), EligibilityViewDialogFragment.class).getDialog().findViewById(R.id.img_cross));
        // Its 271 button shows the answer the check kept, as EDI text.
        Jobs.tap(find(fragment(main, PatPlanEligibilityListFragment.class).getView(), View.class, v -> v.getId() == R.id.tv_view_271));
        // The fragment must be both added and have built its dialog before that dialog is read.
        settle("the 271", () -> ProgramsJobs.any(main.getSupportFragmentManager(), EdiViewDialogFragment.class) != null
                && ProgramsJobs.any(main.getSupportFragmentManager(), EdiViewDialogFragment.class).getDialog() != null);
        Dialog edi = ProgramsJobs.any(main.getSupportFragmentManager(), EdiViewDialogFragment.class).getDialog();
        // The EDI text must carry the benefit segment kept with the check, including the same
        // 25.00 amount as the copay above.
        assertTrue(NotesJobs.words(edi.getWindow().getDecorView()), NotesJobs.words(edi.getWindow().getDecorView()).contains("EB*B**98*****25.00~"));
        Jobs.tap(edi.findViewById(R.id.img_cross));

        // The toolbar's check-eligibility action is fired through the activity's shadow, as a menu
        // tap.
        shadowOf(main).clickMenuItem(R.id.action_check_elig);
        settle("the check form", () -> fragment(main, PatPlanEligCheckFragment.class) != null);
        View form = fragment(main, PatPlanEligCheckFragment.class).getView();
        ProgramsJobs.lookUp(form.findViewById(R.id.auto_ren_prov), "Lane");
        AddPatientJobTest.pick(AddPatientJobTest.dropDown(form, R.id.sp_plan), "Prairie Health Plan");
        AddPatientJobTest.pick(AddPatientJobTest.dropDown(form, R.id.sp_service_type), "Physical Therapy");
        // The button runs the check, and its answer appears in the same eligibility dialog read
        // below.
        Jobs.tap(form.findViewById(R.id.btn_reopen));
        // The new check's answer differs from the kept one, with a 40.00 copay and authorization
        // required, so the text comes from this check and not from the earlier dialog.
        assertTrue(eligibility(main), eligibility(main).contains("Eligible for the Service Type(PT - Physical Therapy)")
                && eligibility(main).contains("Description: Co-payment $40.00 per visit |Authorization: Required |"));
    }

    /** The seeded incoming referral is edited with the allergies, medications and diagnoses it came with, and stays incoming. */
    @Test
    public void anIncomingReferralIsEditedWithTheMedicationsItCameWith() {
        // The chart is opened without openTab because the Incoming page must be chosen before any
        // referral text is awaited.
        MainActivity main = VitalsJobTest.openChart("Rivera", "5001");
        VitalsJobTest.tapTab(main, "Referrals");
        settle("the referrals", () -> fragment(main, ReferralsPagerFragment.class) != null);
        ProgramsJobs.showTab(main, ReferralsPagerFragment.class, "Incoming");
        // The referral is edited twice. The first pass changes Referred By; the second checks that
        // the medication, diagnosis and allergy rows survive a save and a reopen.
        for (int edit = 0; edit < 2; edit++) {
            settle("the incoming referral", () -> incoming(main) != null);
            incoming(main).performLongClick();
            RecordJobs.tapOption("Edit");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the form fills in from the referral 500 ms after it opens
            // Only the first pass changes the referring provider; the second keeps what was saved.
            if (edit == 0) referredBy(main, "Par", "Helen Park", "217-555-0190");
            // The reconciled medication is awaited whole, with supply, sig, route and frequency,
            // since the form fills in after its delay.
            settle("its reconciled medication", () -> shown(main, AddReferralsFragment.class).contains(
                    "metformin 500 mg tablet|10/01/2026|Supply: 30 Days |Sig: Take one tablet by mouth twice a day with meals. |Route: Oral |Frequency: Twice a day |"));
            // Its diagnosis and allergy rows read whole, each with its remove icon, and no empty-list text beside the allergy.
            String form = NotesJobs.words(fragment(main, AddReferralsFragment.class).getView());
            assertTrue(form, form.contains("|Status: Active |Add allergy|Sulfa drugs|10/15/2026|Reaction: Rash |Severity: Mild |OnSet: 05/01/2019 |Add medications|"));
            // Both the diagnosis list and the allergy list must each show a remove icon; seen
            // fails if the icon is absent or hidden.
            for (int list : new int[] {R.id.recycler_disease, R.id.recycler_allergies}) {
                Jobs.seen(find(fragment(main, AddReferralsFragment.class).getView().findViewById(list), View.class, v -> v.getId() == R.id.ivRemoveAllergy));
            }
            Jobs.tap(fragment(main, AddReferralsFragment.class).getView().findViewById(R.id.btnSave));
            // The form's closing marks the save as done before the next pass long-presses the row
            // again.
            settle("saved", () -> fragment(main, AddReferralsFragment.class) == null);
        }
        // After both saves, the row shows the provider chosen in the first pass, so the second
        // save kept it.
        settle("her referring provider", () -> VitalsJobTest.texts(incoming(main)).contains("|Referring Provider: Helen Park |"));
        // Add provider: an outside provider added from the referral refers her, and is kept among the practice's referring providers.
        incoming(main).performLongClick();
        RecordJobs.tapOption("Edit");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // addProv opens the form for a referring provider from outside the practice.
        Jobs.tap(fragment(main, AddReferralsFragment.class).getView().findViewById(R.id.addProv));
        settle("the provider form", () -> fragment(main, AddOtherProvidersFragment.class) != null);
        View provider = fragment(main, AddOtherProvidersFragment.class).getView();
        assertTrue(NotesJobs.words(provider), NotesJobs.words(provider).contains("|Cancel|Save|"));
        Jobs.type(find(provider.findViewById(R.id.etFirstName), EditText.class, e -> true), "Nadia");
        Jobs.type(find(provider.findViewById(R.id.etLastName), EditText.class, e -> true), "Serrano");
        Jobs.tap(provider.findViewById(R.id.btnSave));
        // ErxJobs.confirm accepts the confirmation that follows Save before the form can close.
        ErxJobs.confirm();
        // The added provider must fill the Referred By field directly, and the toast must confirm
        // it was added.
        settle("the form with her", () -> fragment(main, AddOtherProvidersFragment.class) == null
                && "Referring provider added successfully.".equals(ShadowToast.getTextOfLatestToast())
                && NotesJobs.words(fragment(main, AddReferralsFragment.class).getView()).contains("|Referred By *|Nadia Serrano|"));
        // The server's lookup must find the new provider exactly once.
        assertTrue(new HostsJobs.OtherUser("dr.lane", "Meadow2026!").post("external_providers/lookup.json?provider_type=referring&keyword=Serrano", null)
                .getAsJsonObject("response").getAsJsonArray("data").size() == 1);
    }

    /** Clears the form's Referred By, types into its search and picks the practice's referring provider it finds, whose phone fills in. */
    private static void referredBy(MainActivity main, String typed, String provider, String phone) {
        // The cross clears the current Referred By value, so the search starts empty.
        View by = fragment(main, AddReferralsFragment.class).getView().findViewById(R.id.llReferredBy);
        Jobs.tap(by.findViewById(R.id.customAutoCompleteCrossImage));
        AutoCompleteTextView search = find(by, AutoCompleteTextView.class, v -> true);
        search.requestFocus();
        Jobs.type(search, typed);
        // Exactly one match is awaited, so the typed prefix must single out the provider being
        // picked.
        settle("the providers found", () -> search.getAdapter() != null && search.getAdapter().getCount() == 1);
        AddPatientJobTest.pick(search, provider);
        // Picking the provider must fill the phone field with the number given.
        assertEquals(phone, find(fragment(main, AddReferralsFragment.class).getView().findViewById(R.id.edt_phone), EditText.class, e -> true).getText().toString());
    }

    /** Opens the patient's Referrals tab, a new referral's form and its plan eligibility. */
    private static MainActivity planEligibility(String patient, String pid) {
        MainActivity main = VitalsJobTest.openChart(patient, pid);
        VitalsJobTest.tapTab(main, "Referrals");
        settle("the referrals list", () -> fragment(main, ReferralListFragment.class) != null);
        Jobs.tap(fragment(main, ReferralListFragment.class).getView().findViewById(R.id.addFloatingBtn));
        settle("the referral form", () -> fragment(main, AddReferralsFragment.class) != null);
        // img_plan_elig opens the plan eligibility list from the new, unsaved referral's form.
        Jobs.tap(fragment(main, AddReferralsFragment.class).getView().findViewById(R.id.img_plan_elig));
        return main;
    }

    /** The shown row of the referral of this reason (long-pressable). */
    private static View outgoing(MainActivity main, String reason) {
        // Only a shown, long-clickable view containing the reason counts, so a hidden row is never
        // chosen.
        return find(fragment(main, ReferralListFragment.class).getView().findViewById(R.id.customRecyclerView), View.class,
                v -> v.isShown() && v.isLongClickable() && VitalsJobTest.texts(v).contains(reason));
    }

    /** The incoming list's row of the seeded referral, once a user sees it. */
    private static View incoming(MainActivity main) {
        // The whole pager view is searched, so the row is found on whichever page shows it,
        // provided it is shown.
        return find(fragment(main, ReferralsPagerFragment.class).getView(), View.class,
                v -> v.isShown() && v.isLongClickable() && VitalsJobTest.texts(v).contains("Referred for diabetes education"));
    }

    /** The words of the eligibility dialog, once it shows. */
    private static String eligibility(MainActivity main) {
        // The dialog fragment must exist and have built its dialog before its words are read.
        settle("the eligibility dialog", () -> ProgramsJobs.any(main.getSupportFragmentManager(), EligibilityViewDialogFragment.class) != null
                && ProgramsJobs.any(main.getSupportFragmentManager(), EligibilityViewDialogFragment.class).getDialog() != null);
        return NotesJobs.words(ProgramsJobs.any(main.getSupportFragmentManager(), EligibilityViewDialogFragment.class).getDialog().getWindow().getDecorView());
    }

    /**
     * Print writes the referral as a PDF, and Share reports through a toast. Follow Up shows
     * contact details and a contact history, where two contacts are added and one is deleted.
     */
    @Test
    public void aReferralsFollowUpKeepsTheContactsAddedAndDropsTheOneDeleted() throws Exception {
        MainActivity main = RecordJobs.openTab("Rivera", "5001", "Referrals", ReferralsPagerFragment.class, "Cardiology consult for palpitations");
        // Print previews the referral as a PDF; Share to Patient Portal shares it.
        outgoing(main, "Cardiology consult for palpitations").performLongClick();
        RecordJobs.tapOption("Print");
        // Print writes the preview to this path; a length above zero shows the PDF is written.
        File printed = new File(ZalteRoUtils.getPdfFilePreviewPath(main));
        settle("the referral's PDF", () -> printed.length() > 0);
        // ISO-8859-1 reads the binary PDF byte for byte, so its text strings can be searched.
        String pdf = Files.readString(printed.toPath(), StandardCharsets.ISO_8859_1);
        assertTrue(pdf, pdf.contains("(Referral Summary)") && pdf.contains("(Reason: Cardiology consult for palpitations)"));
        main.onBackPressed();
        // The preview must be gone and the row shown again before it is long-pressed.
        settle("the referrals again", () -> fragment(main, ZalteRoPdfPreviewFragment.class) == null && outgoing(main, "Cardiology consult for palpitations") != null);
        outgoing(main, "Cardiology consult for palpitations").performLongClick();
        RecordJobs.tapOption("Share to Patient Portal");
        settle("the referral shared", () -> "Referral shared to the patient portal.".equals(ShadowToast.getTextOfLatestToast()));
        outgoing(main, "Cardiology consult for palpitations").performLongClick();
        RecordJobs.tapOption("Follow Up");
        settle("the referral's actions", () -> fragment(main, ReferralActions.class) != null);
        View actions = fragment(main, ReferralActions.class).getView();
        // Each section title must come directly before its value or its empty text.
        assertTrue("a title above each line", String.join("|", TasksJobTest.Ui.texts(actions)).contains(
                "Contact Patient|217-555-0142|Summary of Care Receipts|No record found|Referral Remarks|No record found|"));
        // Position in the window, not view order, tells that the buttons sit below the status
        // field.
        assertTrue("Cancel and Save under the status", y(actions, R.id.sp_ref_ac_status) < y(actions, R.id.btnCancel));
        // Equal heights in the window mean the two buttons share a line.
        assertEquals("Cancel beside Save", y(actions, R.id.btnCancel), y(actions, R.id.btnSave));
        Jobs.tap(fragment(main, ReferralActions.class).getView().findViewById(R.id.btn_hist));
        settle("its contact history, empty", () -> shown(main, ReferralContHistListFragment.class).contains("No data found."));

        // Two contacts are added so that deleting one can be told apart from clearing the list.
        addContact(main, "Scheduled", "Called the cardiology office");
        addContact(main, "Pending", "Left a voicemail for the patient");
        // The delete icon is chosen by its parent row's text, so the second contact's icon is
        // tapped and not the first's.
        Jobs.tap(find(fragment(main, ReferralContHistListFragment.class).getView().findViewById(R.id.customRecyclerView), View.class,
                v -> v.getId() == R.id.img_delete && VitalsJobTest.texts((View) v.getParent()).contains("Left a voicemail")));
        ErxJobs.confirm();
        // The deleted note must be gone while the first contact stays, with its status and the
        // user who contacted.
        settle("the other contact kept", () -> "Follow up deleted.".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))
                && !shown(main, ReferralContHistListFragment.class).contains("Left a voicemail")
                && shown(main, ReferralContHistListFragment.class).contains("Status: Scheduled |Contacted By: Alex Morgan |"));
    }

    /** Adds a contact from the history's +, with its status and notes, and waits until the list shows it. */
    private static void addContact(MainActivity main, String status, String notes) {
        // The history's plus opens the follow-up form as a dialog fragment.
        Jobs.tap(fragment(main, ReferralContHistListFragment.class).getView().findViewById(R.id.addFloatingBtn));
        settle("the follow up form", () -> dialog(main) != null && dialog(main).getDialog() != null);
        Dialog form = dialog(main).getDialog();
        // The appointment date and booking fields stay hidden until a status that asks for them is
        // picked.
        assertFalse("no appointment fields before a status asks for them",
                form.findViewById(R.id.et_appoint_date).isShown() || form.findViewById(R.id.et_appoint_book_with).isShown());
        AddPatientJobTest.pick(find(form.findViewById(R.id.sp_status), AutoCompleteTextView.class, v -> true), status);
        Jobs.type(find(form.findViewById(R.id.et_notes), EditText.class, e -> true), notes);
        Jobs.tap(form.findViewById(R.id.btnSave));
        // The dialog fragment's removal and the note in the list together mark the contact as
        // saved.
        settle("the contact listed", () -> dialog(main) == null && shown(main, ReferralContHistListFragment.class).contains(notes));
    }

    /** How far down the window the view of that id shows. */
    private static int y(View screen, int id) {
        // getLocationInWindow fills x at index 0 and y at index 1, so at[1] is the top edge in the
        // window.
        int[] at = new int[2];
        Jobs.seen(screen.findViewById(id)).getLocationInWindow(at);
        return at[1];
    }

    /**
     * The follow-up dialog is looked up by the tag that equals its class name; the result is null
     * while it is not added.
     */
    private static DialogFragment dialog(MainActivity main) {
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(PatFollowUpNoteDialogFragment.class.getName());
    }
}
