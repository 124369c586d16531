/*
 * Walks the worklists reached from dashboard tiles, signed in as a provider on a tall screen so
 * that whole forms and lists get laid out. One test opens the All Patients list, filters it
 * through the advanced search form to one patient, then clears the search and reads the record
 * count. The other reviews and signs a care plan from CCM Pending Reviews, then approves and signs
 * the plans left in Pending Approvals. The tests share the `tile`, `names`, `find` and `texts`
 * helpers of other job tests, and `openWorklist` waits until the tile's list has rows before any
 * test goes on. Dialogs and toasts are read through Robolectric's shadows.
 */
package jobs;

import static jobs.DashboardJobTest.names;
import static jobs.DashboardJobTest.tile;
import static jobs.Jobs.settle;
import static jobs.VitalsJobTest.find;
import static jobs.VitalsJobTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.time.Duration;
import java.util.List;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.AWV.dashboard.DashboardTypesEnum;
import fragments.CCM.CarePlanReviewFragment;
import fragments.HomeFragment;
import fragments.PatientsList.AdvancedPatientSearchFragment;
import models.Patient;
import util.utilities.Util;

/** Job 11: the worklist's advanced search, and the care plan reviews and approvals of the CCM worklists. */
@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w360dp-h1600dp")
public class PatientWorklistJobTest {

    @Test
    public void theAdvancedSearchListsThePatientsOfTheGenderAndLocationAsked() {
        MainActivity main = openWorklist(DashboardTypesEnum.ALL, "All Patients");
        // The filter button is an options-menu item, so it is clicked through the activity's
        // shadow instead of through a view.
        shadowOf(main).clickMenuItem(R.id.action_patient_filter);
        settle("the advanced search", () -> Util.getCurrentFragment(main) instanceof AdvancedPatientSearchFragment);
        // `FootBar.reads` is given the form with its Cancel and Save buttons.
        FootBar.reads(Util.getCurrentFragment(main).getView(), R.id.btnCancel, R.id.btnSave);
        View form = Util.getCurrentFragment(main).requireView();
        // Only the female gender is picked; the other fields stay empty.
        Jobs.tap(form.findViewById(R.id.rb_gender_female));
        // `readsInOrder` is given the form's first name, last name, gender and date-of-birth
        // fields, in that order.
        ImmunizationJobTest.readsInOrder(form, R.id.et_first_name, R.id.et_last_name, R.id.seg_gender_type, R.id.et_dob);
        Jobs.tap(form.findViewById(R.id.btnSave));

        // The search must return to the `HomeFragment` worklist showing exactly one patient, with
        // no hidden rows.
        settle("the female patients of Harbor Main Office", () -> Util.getCurrentFragment(main) instanceof HomeFragment
                && names(main).equals(List.of("Jamie Rivera")));
        // Tapping only goes ahead once the cross is shown, because the cross appears only while a
        // search is applied.
        settle("the search's cross", () -> Util.getCurrentFragment(main).requireView().findViewById(R.id.panel_search_crossView).isShown());
        Jobs.tap(Util.getCurrentFragment(main).requireView().findViewById(R.id.panel_search_crossView)); // clears the search: its own count
        // The wait looks only for the "2/" prefix, so that the next assertion can print the full
        // screen text if the total is wrong.
        settle("the count of the list's patients", () -> texts(main.getWindow().getDecorView()).contains("Total Records: 2/"));
        // The page text is passed as the failure message, and the trailing "|" requires the total
        // to end right after "2/2".
        assertTrue(texts(main.getWindow().getDecorView()), texts(main.getWindow().getDecorView()).contains("Total Records: 2/2|"));
    }

    @Test
    public void aCarePlanReviewedAndSignedLeavesTheReviewsAndSigningTheApprovalsEmptiesThatList() {
        // The Pending Reviews list of the CCM group must hold Chris Okafor alone before the review
        // starts.
        MainActivity main = openWorklist(DashboardTypesEnum.CCM, "Pending Reviews");
        assertEquals(List.of("Chris Okafor"), names(main));
        // A long click on the first laid-out view tagged with a `Patient` opens that patient's
        // action menu.
        Jobs.seen(find(main.findViewById(R.id.patient_gridview), View.class, v -> v.getTag() instanceof Patient)).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Add Review
        settle("the review form", () -> Util.getCurrentFragment(main) instanceof CarePlanReviewFragment);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // it fills in today's date
        View form = Util.getCurrentFragment(main).requireView();
        Jobs.tap(form.findViewById(R.id.btn_save_sign)); // a provider saves and signs the review
        // Saving without the time spent is refused with a toast, and the form stays open.
        assertEquals("Please enter time spent first", ShadowToast.getTextOfLatestToast());
        // `edt_time` is or holds the text field, and `find` picks the first `EditText` inside it.
        Jobs.type(find(form.findViewById(R.id.edt_time), EditText.class, e -> true), "12");
        Jobs.tap(form.findViewById(R.id.btn_save_sign));
        // Once the review is signed, the screen returns to the list, and the list no longer holds
        // the patient.
        settle("the emptied review list", () -> Util.getCurrentFragment(main) instanceof HomeFragment && names(main).isEmpty());
        assertEquals("Review saved successfully.", ShadowToast.getTextOfLatestToast());

        // Pressing back leaves the worklist, and the wait confirms the dashboard's expandable list
        // is back.
        main.onBackPressed();
        settle("the dashboard", () -> main.findViewById(R.id.dasboardLayout) != null);
        Jobs.tap(tile(main, DashboardTypesEnum.CCM, "Pending Approvals"));
        // Chris Okafor's plan was signed together with its review, so only Jamie Rivera should
        // still wait for approval.
        settle("the approvals, without the plan signed with its review", () -> Util.getCurrentFragment(main) instanceof HomeFragment
                && names(main).equals(List.of("Jamie Rivera")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View list = Util.getCurrentFragment(main).requireView();
        // The row's selection box must be checked before Approve & Sign acts on it, and the
        // confirmation dialog's positive button completes the action.
        Jobs.tap(list.findViewById(R.id.chk_selection));
        Jobs.tap(list.findViewById(R.id.btn_approve_sign));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The condition needs both the empty list and the matching latest toast, so an older toast
        // cannot satisfy it.
        settle("the signed care plans gone", () -> names(main).isEmpty()
                && "Care plan approved and signed.".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Signed in, the dashboard tile's worklist of patients. */
    private static MainActivity openWorklist(DashboardTypesEnum group, String title) {
        // `signInAsProvider` supplies the intent that the main activity is built with.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Jobs.signInAsProvider()).setup().get();
        Jobs.tap(tile(main, group, title));
        // The wait needs the worklist fragment on top with at least one row, so a test that opens
        // an empty list would never get past it.
        settle("the worklist " + title, () -> Util.getCurrentFragment(main) instanceof HomeFragment && !names(main).isEmpty());
        // The extra idle second lets late loads and posted layout work finish before the caller
        // reads the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return main;
    }
}
