/*
 * One long Robolectric test works through the four lists of the eRx inbox as a provider. It
 * answers refill requests (accepts one, links one to a known patient, accepts one as a new
 * patient), reads the fill and cancel responses through their long-press dialogs, approves and
 * denies RxChange requests, filters the refill list by patient, then reopens two charts to check
 * the medications and pharmacy those answers left. openInboxRow clicks an inbox row by position;
 * dialog opens one of a row's long-press options, reads the dialog and dismisses it. The steps
 * depend on earlier ones: for example, the new patient's pid read from RefillRequestModel after
 * acceptance is used to reopen that chart at the end.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.List;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.eRx.ERXListFragment;
import fragments.eRx.ErxSearchFragment;
import fragments.eRx.ProcessRxChReqFragment;
import fragments.eRx.RefillAndErrorFragment;
import fragments.eRx.RefillPatientSelectionFragment;
import fragments.eRx.RefillRequestDetailFragment;
import fragments.eRx.RefillRequestListFragment;
import fragments.eRx.ReplacedMedicationFragment;
import fragments.eRx.models.RefillRequestModel;
import fragments.eRx.RxCanResListFragment;
import fragments.eRx.RxChParentFragment;
import fragments.eRx.RxChReqListFragment;
import fragments.eRx.RxChResListFragment;
import fragments.eRx.RxFillStatusListFragment;
import jobs.TasksJobTest.Ui;

/**
 * Job 57: the drawer's eRx inbox; a pharmacy's refill request, its patient's age and source prescriber shown, is accepted
 * with the refills it asked for; a request whose patient the practice has not matched keeps a deny comment to 70 characters
 * and is linked to a patient searched by name, whom the request then reads; one from a person new to the practice is accepted
 * as a new patient, who keeps the request's pharmacy; the fill
 * responses; an RxChange request is approved with its requested medication and another denied with a reason, both leave the inbox
 * and show among the RxChange responses, the approved one's requested drug then the patient's active medication in place of
 * the one it replaces; the fill, cancel and change screens show the drug dispensed, the patient, the pharmacy and the log;
 * the refill list's filter, in order, narrows it to a patient named on its tag above the rows.
 */
@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w360dp-h1600dp")
public class ErxInboxJobTest {

    @Test
    public void aRefillRequestIsAcceptedAndLeavesTheInboxAndTheFillResponsesAreListed() {
        // setup runs the signed-in activity to resumed before the drawer is used.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, Jobs.signInAsProvider()).setup();
        Ui.tapDrawerRow(main, "eRx");
        // Position 0 of the inbox is the refill requests list.
        openInboxRow(main, 0);
        Fragment refills = Ui.screen(main, RefillRequestListFragment.class);
        // Ui.texts gives one entry per label, and each label ends with a space, so exact contains
        // checks must include that space.
        Ui.waitForText(refills, "Patient: Jamie Rivera");
        List<String> rows = Ui.texts(refills.getView());
        assertTrue(rows.contains("Patient: Chris Okafor "));
        assertTrue(rows.contains("Requested Medication:  Zestril (lisinopril)  10 mg tablet "));
        assertTrue(rows.contains("Pharmacy Name: Elm Street Pharmacy "));

        Jobs.tap(ErxJobs.row(refills.getView(), "Patient: Jamie Rivera "));
        Fragment detail = Ui.screen(main, RefillRequestDetailFragment.class);
        Ui.idle();
        // The expected age is worked out from the birth date with Period.between, so it matches
        // the screen on any day. A birthday later in the year than today gives one year less than
        // the plain difference of the years.
        String age = String.valueOf(java.time.Period.between(java.time.LocalDate.of(1958, 4, 12), java.time.LocalDate.now()).getYears());
        assertTrue(Ui.texts(detail.getView()).toString(), Ui.texts(detail.getView()).contains("Female, 1958-04-12 " + age));
        // The source prescriber link opens a dialog that shows the prescriber's NPI.
        Jobs.tap(detail.getView().findViewById(R.id.tv_source_prescriber_link));
        Dialog prescriber = Ui.latestDialog();
        assertTrue(Ui.texts(prescriber.getWindow().getDecorView()).contains("NPI: 1234567893 "));
        // The close button must dismiss the dialog before the detail screen's buttons are used.
        Jobs.tap(prescriber.findViewById(R.id.btnCross));
        assertFalse(prescriber.isShowing());
        View accept = VitalsJobTest.find(detail.getView(), Button.class, b -> "Accept".contentEquals(b.getText()) && b.isShown());
        Jobs.tap(accept);
        Dialog respond = Ui.latestDialog();
        List<String> reads = Ui.texts(respond.getWindow().getDecorView());
        // The texts come in reading order: the title first, the dispensings count above the
        // comment prompt, and Cancel then OK as the last two labels.
        assertTrue("the dialog in reading order: " + reads, reads.indexOf("Accept Refill Request") == 0
                && reads.indexOf("Total No. of Dispensings Approved *") < reads.indexOf("(Optional) Provide any comments as to why the refill was approved:")
                && reads.subList(reads.size() - 2, reads.size()).equals(List.of("Cancel", "OK")));
        // OK sends the acceptance with the refill count the request asked for, as no value is
        // typed.
        Jobs.tap(respond.findViewById(R.id.btnSave));

        Fragment back = Ui.screen(main, RefillRequestListFragment.class);
        // getView is checked because the list fragment may still lack a view while the screen
        // changes; the accepted patient's row must be gone while another request stays.
        Jobs.settle("the inbox without the accepted request", () -> back.getView() != null
                && Ui.shows(back.getView(), "Patient: Chris Okafor") && !Ui.texts(back.getView()).contains("Patient: Jamie Rivera "));
        assertEquals("Refill request accepted.", ShadowToast.getTextOfLatestToast());

        Jobs.tap(ErxJobs.row(back.getView(), "Patient: Pat Lindqvist "));
        Fragment unmatched = Ui.screen(main, RefillRequestDetailFragment.class);
        Ui.idle();
        Jobs.tap(VitalsJobTest.find(unmatched.getView(), Button.class, b -> "Deny".contentEquals(b.getText()) && b.isShown()));
        Dialog deny = Ui.latestDialog();
        EditText comments = deny.findViewById(R.id.etComments);
        // Typing 71 characters proves the limit: the field keeps 70, and the counter shows none
        // left.
        Jobs.type(comments, "x".repeat(71));
        assertEquals("the comment stops at its 70 characters", 70, comments.length());
        assertTrue(Ui.texts(deny.getWindow().getDecorView()).contains("(0 characters left)"));
        Jobs.tap(deny.findViewById(R.id.btnCancel));
        // Deny is cancelled and the request is linked instead, through the patient search screen.
        Jobs.tap(VitalsJobTest.find(unmatched.getView(), Button.class, b -> "Link Patient".contentEquals(b.getText()) && b.isShown()));
        Fragment search = Ui.screen(main, RefillPatientSelectionFragment.class);
        EditText name = search.getView().findViewById(R.id.edit_provider_list);
        Jobs.type(name, "Lindqvist");
        // The GO editor action starts the name search; typing alone does not.
        name.onEditorAction(EditorInfo.IME_ACTION_GO);
        Ui.waitForText(search, "Pat Lindqvist");
        ListView found = VitalsJobTest.find(search.getView(), ListView.class, v -> true);
        // The first result is clicked, and ErxJobs.confirm then answers the confirmation prompt.
        Jobs.seen(found).performItemClick(found.getChildAt(0), 0, 0);
        ErxJobs.confirm();
        Fragment linked = Ui.screen(main, RefillRequestListFragment.class);
        // The list must show the linked request under the searched patient's name before its
        // detail is reopened.
        Jobs.settle("the request linked", () -> "Refill request linked to the patient.".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))
                && linked.getView() != null && Ui.shows(linked.getView(), "Patient: Pat Lindqvist"));
        Jobs.tap(ErxJobs.row(linked.getView(), "Patient: Pat Lindqvist "));
        Fragment reread = Ui.screen(main, RefillRequestDetailFragment.class);
        Ui.idle();
        // The address now comes from the practice's own patient record, which shows the link took.
        assertTrue("the practice's patient on the request: " + Ui.texts(reread.getView()), Ui.texts(reread.getView()).contains("Address: 88 Prairie Lane, Chatham, IL, 62629 "));
        // After linking, the request offers plain Accept and no longer the unmatched choices.
        Jobs.seen(VitalsJobTest.find(reread.getView(), Button.class, b -> "Accept".contentEquals(b.getText())));
        main.get().onBackPressed();

        // RR-25004, from a person new to the practice, is accepted as a new patient, whom the request then reads as a known patient's.
        Fragment unknown = Ui.screen(main, RefillRequestListFragment.class);
        Ui.waitForText(unknown, "Patient: Robin Ashby");
        Jobs.tap(ErxJobs.row(unknown.getView(), "Patient: Robin Ashby "));
        Fragment newcomer = Ui.screen(main, RefillRequestDetailFragment.class);
        Ui.idle();
        // A request from someone unknown to the practice offers Accept New Patient, which asks for
        // confirmation.
        Jobs.tap(VitalsJobTest.find(newcomer.getView(), Button.class, b -> "Accept New Patient".contentEquals(b.getText()) && b.isShown()));
        assertTrue(Ui.texts(Ui.latestDialog().getWindow().getDecorView()).contains("Do you want to accept new Patient?"));
        ErxJobs.confirm();
        Fragment accepted = Ui.screen(main, RefillRequestListFragment.class);
        Jobs.settle("the request linked to the new patient", () -> "New patient accepted and linked to the refill request.".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))
                && accepted.getView() != null && Ui.shows(accepted.getView(), "Patient: Robin Ashby"));
        Jobs.tap(ErxJobs.row(accepted.getView(), "Patient: Robin Ashby "));
        Fragment known = Ui.screen(main, RefillRequestDetailFragment.class);
        Ui.idle();
        // Once accepted, the request reads like a known patient's, with plain Accept.
        Jobs.seen(VitalsJobTest.find(known.getView(), Button.class, b -> "Accept".contentEquals(b.getText())));
        // The new patient's id is taken from the model's latest response by the request's
        // rcopiaId; get throws if that request is absent. The id is used at the end to reopen this
        // patient's chart.
        String newcomerPid = RefillRequestModel.getInstance().response.data.list.stream()
                .filter(r -> "RR-25004".equals(r.rcopiaId)).findFirst().get().patient.externalId;
        // Back goes from the detail screen to the list, and the next Back goes from the list to
        // the inbox.
        main.get().onBackPressed();

        main.get().onBackPressed();
        // Position 3 of the inbox is the fill responses.
        openInboxRow(main, 3);
        Fragment fills = Ui.screen(main, RxFillStatusListFragment.class);
        Ui.waitForText(fills, "Status: Dispensed");
        assertTrue(Ui.texts(fills.getView()).contains("Notes From Pharmacy: Picked up by the patient "));
        // The dispensed drug is read from the row's long-press dialog.
        assertTrue(dialog(ErxJobs.row(fills.getView(), "Status: Dispensed "), "View Medication Dispensed").contains("Dispense: 30 tablet "));

        main.get().onBackPressed();
        openInboxRow(main, 1);
        // Position 1 holds both RxChange lists; tv_request shows the requests and tv_response the
        // responses.
        Jobs.tap(Ui.screen(main, RxChParentFragment.class).getView().findViewById(R.id.tv_request));
        Fragment changes = Ui.screen(main, RxChReqListFragment.class);
        Ui.waitForText(changes, "Patient: Chris Okafor");
        assertTrue(Ui.texts(changes.getView()).contains("RxChnage Type: Therapeutic interchange "));
        Jobs.tap(ErxJobs.row(changes.getView(), "Patient: Chris Okafor "));
        Fragment process = Ui.screen(main, ProcessRxChReqFragment.class);
        Ui.idle();
        assertTrue(Ui.shows(process.getView(), "Received As: Metformin ER 500 mg tablet"));
        Jobs.seen(VitalsJobTest.find(process.getView(), Button.class, b -> "View Source Patient Details".contentEquals(b.getText())));
        // Approving without a ticked medication is refused with a toast and stays on the screen.
        Jobs.tap(process.getView().findViewById(R.id.rb_approve));
        Jobs.tap(process.getView().findViewById(R.id.btnSave));
        assertEquals("Please select medication", ShadowToast.getTextOfLatestToast());
        // The first CheckBox in the requested medications list picks the medication to approve.
        Jobs.tap(VitalsJobTest.find(process.getView().findViewById(R.id.rv_req_med), CheckBox.class, c -> true));
        Jobs.tap(process.getView().findViewById(R.id.btnSave));
        Fragment approved = Ui.screen(main, RxChReqListFragment.class);
        // The approved request must leave the list while the other RxChange request remains.
        Jobs.settle("the inbox without the approved RxChange", () -> "RxChange request answered.".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))
                && approved.getView() != null && Ui.shows(approved.getView(), "Patient: Jamie Rivera") && !Ui.shows(approved.getView(), "Patient: Chris Okafor"));

        Jobs.tap(ErxJobs.row(approved.getView(), "Patient: Jamie Rivera "));
        Fragment denying = Ui.screen(main, ProcessRxChReqFragment.class);
        Ui.idle();
        Jobs.tap(denying.getView().findViewById(R.id.rb_deny));
        // A deny needs a reason picked from the sp_deny drop-down.
        AddPatientJobTest.pick(AddPatientJobTest.dropDown(denying.getView(), R.id.sp_deny), "Patient unknown to the prescriber");
        Jobs.tap(denying.getView().findViewById(R.id.btnSave));
        Fragment answered = Ui.screen(main, RxChReqListFragment.class);
        Jobs.settle("the inbox without the denied RxChange", () -> answered.getView() != null && !Ui.shows(answered.getView(), "Patient: Jamie Rivera"));
        main.get().onBackPressed();
        // The responses tab must now list both answers, approved and denied.
        Jobs.tap(Ui.screen(main, RxChParentFragment.class).getView().findViewById(R.id.tv_response));
        Fragment responses = Ui.screen(main, RxChResListFragment.class);
        Ui.waitForText(responses, "Patient: Chris Okafor");
        List<String> sent = Ui.texts(responses.getView());
        assertTrue(sent.toString(), sent.containsAll(List.of("RxChange Type: Therapeutic interchange ", "Status: Approved ", "Status: Denied ")));
        assertTrue(sent.toString(), Ui.shows(responses.getView(), "Requested Medication: metformin ER 500 mg tablet"));
        assertTrue(sent.contains("RxChange Type: Generic substitution "));
        // The two new answers carry today's date, formatted in US locale like the screen; the
        // other date belongs to a seeded response.
        assertTrue(sent.toString(), sent.containsAll(List.of("Response Date: " + new java.text.SimpleDateFormat("MM/dd/yyyy", java.util.Locale.US).format(new java.util.Date()) + " ",
                "Response Date: 12/01/2026 ")));

        // Two Backs return to the inbox, so row 2, the cancel responses, can be opened.
        main.get().onBackPressed();
        main.get().onBackPressed();
        openInboxRow(main, 2);
        Fragment cancels = Ui.screen(main, RxCanResListFragment.class);
        Ui.waitForText(cancels, "Medication:  Amoxil (amoxicillin) 500 mg");
        assertTrue(Ui.texts(cancels.getView()).toString(), Ui.texts(cancels.getView()).containsAll(List.of("Patient: Jamie Rivera ", "Dispense: 20 Capsule ", "Status: Approved ")));
        View cancel = ErxJobs.row(cancels.getView(), "Patient: Jamie Rivera ");
        // Each long-press option opens its own dialog; dialog closes each one, so the same row can
        // be long-pressed again.
        assertTrue(dialog(cancel, "View Medication Dispensed").containsAll(List.of("Amoxicillin 500 mg capsule", "Dispense: 20 Capsule ")));
        assertTrue(dialog(cancel, "View Patient Details").containsAll(List.of("Jamie Rivera", "Female, 1958-04-12 ")));
        assertTrue(dialog(cancel, "View Pharmacy Details").containsAll(List.of("Address: 20 Elm Street, Springfield, IL, 62701 ", "Phone: 217-555-0110 ")));
        List<String> log = dialog(cancel, "View Logs");
        // The log lines are matched as whole texts, with no trailing space.
        assertTrue(log.toString(), log.contains("2026-03-12 09:30:00 - Cancel request approved by Elm Street Pharmacy"));

        // The refill list's filter reads each field with its picked rows, then Cancel and Search; the patient picked names its tag, above the rows.
        main.get().onBackPressed();
        openInboxRow(main, 0);
        Ui.waitForText(Ui.screen(main, RefillRequestListFragment.class), "Patient:");
        // The refill list's search is an options menu item, which opens ErxSearchFragment.
        org.robolectric.Shadows.shadowOf(main.get()).clickMenuItem(R.id.search_action_menu);
        View filter = Ui.screen(main, ErxSearchFragment.class).getView();
        // Picking a patient adds them to recycler_pat, which must sit between the patient field
        // and the user field.
        ErxJobs.search(filter.findViewById(R.id.auto_pat), "Rivera");
        ImmunizationJobTest.readsInOrder(filter, R.id.auto_pat, R.id.recycler_pat, R.id.auto_users, R.id.recycler_users, R.id.btnSave);
        // The bottom bar holds exactly Cancel then Search.
        assertEquals(List.of("Cancel", "Search"), Ui.texts(filter.findViewById(R.id.llBottomButtons)));
        Jobs.tap(filter.findViewById(R.id.btnSave));
        Fragment filtered = Ui.screen(main, RefillRequestListFragment.class);
        // The filter shows as a "Patients:" tag, which must read above the list of rows.
        Ui.waitForText(filtered, "Patients: Jamie Rivera");
        ImmunizationJobTest.readsInOrder(filtered.getView(), R.id.flowlayout, R.id.defaultSwipeView);

        // The approved RxChange made the requested drug the patient's active medication, the replaced one kept with it.
        ProgramsJobs.reopenChart(main.get(), "Okafor", "5002");
        VitalsJobTest.tapTab(main.get(), "Medications");
        // The wait needs the new drug in the list, which shows that the approved RxChange reached
        // the chart.
        Jobs.settle("the changed medication active", () -> VitalsJobTest.fragment(main.get(), ERXListFragment.class) != null
                && Ui.texts(VitalsJobTest.fragment(main.get(), ERXListFragment.class).getView()).contains("Glumetza (metformin extended release) 500 mg tablet"));
        View meds = VitalsJobTest.fragment(main.get(), ERXListFragment.class).getView();
        List<String> listed = Ui.texts(meds);
        // The requested drug must list above the "Inactive (1)" heading and the replaced drug
        // below it.
        assertTrue(listed.toString(), listed.indexOf("Glumetza (metformin extended release) 500 mg tablet") < listed.indexOf("Inactive (1)")
                && listed.indexOf("Glucophage (metformin)  500 mg tablet") > listed.indexOf("Inactive (1)"));
        // The expand icon on the new drug's row opens the medication it replaced.
        Jobs.tap(ErxJobs.row(meds, "Glumetza (metformin extended release) 500 mg tablet").findViewById(R.id.img_expand));
        Fragment replaced = Ui.screen(main, ReplacedMedicationFragment.class);
        // The replaced medication's full card is compared text by text, ending with the Close
        // button.
        assertEquals(List.of("Glucophage (metformin) 500 mg tablet", "Date Written: 06/02/2026 ", "Effective Date: 06/02/2026 ",
                "Sig: Take 1 tablet by mouth twice daily with meals ", "Dispense: 180 Tablet ", "Refills: 1 ", "Supply: 90 Days ", "Substitution: Allowed ", "Close"),
                Ui.texts(replaced.getView()));

        // The patient accepted from RR-25004 keeps the request's pharmacy, which a prescription for him names.
        ProgramsJobs.reopenChart(main.get(), "Ashby", newcomerPid);
        VitalsJobTest.tapTab(main.get(), "Medications");
        // The wait for the previous patient's drug to disappear shows that the list belongs to the
        // newly opened chart.
        Jobs.settle("the new patient's medications", () -> VitalsJobTest.fragment(main.get(), ERXListFragment.class) != null
                && !Ui.texts(VitalsJobTest.fragment(main.get(), ERXListFragment.class).getView()).contains("Glumetza (metformin extended release) 500 mg tablet"));
        // A new prescription started from a drug search names the pharmacy kept from the request.
        View prescription = ErxJobs.prescribe(main.get(), "spirono", "25 mg").getView();
        assertTrue(Ui.texts(prescription).toString(), Ui.texts(prescription).contains("Pharmacy: Prairie Lane Pharmacy "));
    }

    /** The words of the dialog that the option of that title opens from the row's long press, once it shows them. */
    private static List<String> dialog(View row, String option) {
        // The long press brings up the row's options, and ErxJobs.choose taps the one with that
        // title.
        row.performLongClick();
        ErxJobs.choose(option);
        // More than one text means the dialog has filled beyond its title.
        Jobs.settle("the dialog of " + option, () -> Ui.texts(Ui.latestDialog().getWindow().getDecorView()).size() > 1);
        Dialog shown = Ui.latestDialog();
        List<String> words = Ui.texts(shown.getWindow().getDecorView());
        // Dismissing leaves the list uncovered for the caller's next long press.
        shown.dismiss();
        return words;
    }

    /** The inbox's rows: Refill Requests, RxChange Requests, RxCancel Response, RxFill Response. */
    private static void openInboxRow(ActivityController<MainActivity> main, int row) {
        // performItemClick gets the row's position as both position and id, and takes the child at
        // that index, so it relies on the list being unscrolled.
        ListView rows = VitalsJobTest.find(Ui.screen(main, RefillAndErrorFragment.class).getView(), ListView.class, v -> true);
        Jobs.seen(rows).performItemClick(rows.getChildAt(row), row, row);
    }
}
