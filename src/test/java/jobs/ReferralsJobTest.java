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

import java.time.Duration;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.Referral.AddReferralsFragment;
import fragments.Referral.PatFollowUpNoteDialogFragment;
import fragments.Referral.PatPlanEligibilityListFragment;
import fragments.Referral.ReferralActions;
import fragments.Referral.ReferralContHistListFragment;
import fragments.Referral.ReferralListFragment;
import fragments.Referral.ReferralsListSearchFragment;
import fragments.Referral.ReferralsPagerFragment;

@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w360dp-h1600dp")
public class ReferralsJobTest {

    @Test
    public void theReferralsTabListsOutgoingAndIncomingReferralsANewOneTakesTheNextNumberAndTheSearchFindsIt() {
        MainActivity main = RecordJobs.openTab("Rivera", "5001", "Referrals", ReferralsPagerFragment.class, "Cardiology consult for palpitations");
        String referrals = shown(main, ReferralsPagerFragment.class);
        assertTrue(referrals, referrals.contains("|Cardiology consult for palpitations|11/02/2026 10:00 AM|Referral No: REF-1001 |PAN/Auth No: AUTH-3341 |Referring Provider: Alex Morgan |Referred To: Jordan Lane |"));
        assertTrue(referrals, referrals.contains("|Referred for diabetes education|10/15/2026 9:00 AM|Referral No: REF-1002 |PAN/Auth No: AUTH-3390 |Referring Provider: Jordan Lane |Referred To: Alex Morgan |Last Updated By: Alex Morgan |Status: Scheduled |"));

        Jobs.tap(fragment(main, ReferralListFragment.class).getView().findViewById(R.id.addFloatingBtn));
        settle("the referral form", () -> fragment(main, AddReferralsFragment.class) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // as a user reads the form: it fills in from the draft 500 ms after it opens (AddReferralsFragment.java:319)
        AddReferralsFragment add = fragment(main, AddReferralsFragment.class);
        Jobs.tap(add.getView().findViewById(R.id.btnSave));
        assertEquals("Reason can't be empty.", ShadowToast.getTextOfLatestToast());

        Jobs.type(find(add.getView().findViewById(R.id.edt_reason), EditText.class, e -> true), "Physical therapy for knee");
        Jobs.tap(add.getView().findViewById(R.id.btnSave));
        settle("the list with the new referral", () -> fragment(main, AddReferralsFragment.class) == null
                && shown(main, ReferralsPagerFragment.class).contains("Physical therapy for knee"));
        assertTrue(ShadowToast.showedToast("Referral saved successfully."));
        assertTrue(shown(main, ReferralsPagerFragment.class).matches("(?s).*\\|Physical therapy for knee\\|[^|]*\\|Referral No: REF-1003 \\|([^|]*\\|){3}Last Updated By: Alex Morgan \\|.*"));

        Jobs.tap(fragment(main, ReferralListFragment.class).getView().findViewById(R.id.et_referrals_search));
        settle("the referral search", () -> fragment(main, ReferralsListSearchFragment.class) != null);
        View search = fragment(main, ReferralsListSearchFragment.class).requireView();
        PatientsUi.type(search, R.id.et_basic_search, "knee");
        PatientsUi.tap(search, "Done");
        settle("the outgoing referrals found", () -> fragment(main, ReferralsListSearchFragment.class) == null
                && shown(main, ReferralsPagerFragment.class).contains("Physical therapy for knee")
                && !shown(main, ReferralsPagerFragment.class).contains("Cardiology consult for palpitations"));
    }

    @Test
    public void aNewReferralsPlanEligibilityForAPatientWithNoChecksSaysSo() {
        MainActivity main = VitalsJobTest.openChart("Okafor", "5002");
        VitalsJobTest.tapTab(main, "Referrals");
        settle("the referrals list", () -> fragment(main, ReferralListFragment.class) != null);
        Jobs.tap(fragment(main, ReferralListFragment.class).getView().findViewById(R.id.addFloatingBtn));
        settle("the referral form", () -> fragment(main, AddReferralsFragment.class) != null);
        Jobs.tap(fragment(main, AddReferralsFragment.class).getView().findViewById(R.id.img_plan_elig));
        settle("the empty eligibility history", () -> shown(main, PatPlanEligibilityListFragment.class).contains("No data found."));
    }

    @Test
    public void aReferralsFollowUpKeepsTheContactsAddedAndDropsTheOneDeleted() {
        MainActivity main = RecordJobs.openTab("Rivera", "5001", "Referrals", ReferralsPagerFragment.class, "Cardiology consult for palpitations");
        Jobs.seen(find(fragment(main, ReferralListFragment.class).getView().findViewById(R.id.customRecyclerView), View.class,
                v -> v.isLongClickable() && VitalsJobTest.texts(v).contains("Cardiology consult for palpitations"))).performLongClick();
        RecordJobs.tapOption("Follow Up");
        settle("the referral's actions", () -> fragment(main, ReferralActions.class) != null);
        View actions = fragment(main, ReferralActions.class).getView();
        assertTrue("a title above each line", String.join("|", TasksJobTest.Ui.texts(actions)).contains(
                "Contact Patient|217-555-0142|Summary of Care Receipts|No record found|Referral Remarks|No record found|"));
        assertTrue("Cancel and Save under the status", y(actions, R.id.sp_ref_ac_status) < y(actions, R.id.btnCancel));
        assertEquals("Cancel beside Save", y(actions, R.id.btnCancel), y(actions, R.id.btnSave));
        Jobs.tap(fragment(main, ReferralActions.class).getView().findViewById(R.id.btn_hist));
        settle("its contact history, empty", () -> shown(main, ReferralContHistListFragment.class).contains("No data found."));

        addContact(main, "Scheduled", "Called the cardiology office");
        addContact(main, "Pending", "Left a voicemail for the patient");
        Jobs.tap(find(fragment(main, ReferralContHistListFragment.class).getView().findViewById(R.id.customRecyclerView), View.class,
                v -> v.getId() == R.id.img_delete && VitalsJobTest.texts((View) v.getParent()).contains("Left a voicemail")));
        ErxJobs.confirm();
        settle("the other contact kept", () -> "Follow up deleted.".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))
                && !shown(main, ReferralContHistListFragment.class).contains("Left a voicemail")
                && shown(main, ReferralContHistListFragment.class).contains("Status: Scheduled |Contacted By: Alex Morgan |"));
    }

    /** Adds a contact from the history's +, with its status and notes, and waits until the list shows it. */
    private static void addContact(MainActivity main, String status, String notes) {
        Jobs.tap(fragment(main, ReferralContHistListFragment.class).getView().findViewById(R.id.addFloatingBtn));
        settle("the follow up form", () -> dialog(main) != null && dialog(main).getDialog() != null);
        Dialog form = dialog(main).getDialog();
        assertFalse("no appointment fields before a status asks for them",
                form.findViewById(R.id.et_appoint_date).isShown() || form.findViewById(R.id.et_appoint_book_with).isShown());
        AddPatientJobTest.pick(find(form.findViewById(R.id.sp_status), AutoCompleteTextView.class, v -> true), status);
        Jobs.type(find(form.findViewById(R.id.et_notes), EditText.class, e -> true), notes);
        Jobs.tap(form.findViewById(R.id.btnSave));
        settle("the contact listed", () -> dialog(main) == null && shown(main, ReferralContHistListFragment.class).contains(notes));
    }

    /** How far down the window the view of that id shows. */
    private static int y(View screen, int id) {
        int[] at = new int[2];
        Jobs.seen(screen.findViewById(id)).getLocationInWindow(at);
        return at[1];
    }

    private static DialogFragment dialog(MainActivity main) {
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(PatFollowUpNoteDialogFragment.class.getName());
    }
}
