/*
 * Works through the hand-off screen, opened from the drawer entry at position 6 on a tall, narrow
 * screen. The test picks a role and another physician through the role spinner and the provider
 * search, then reads that physician's patients from the list by last name. It hands one patient to
 * the signed-in provider, sets a covering provider for one day, hands another patient off through
 * the provider search, and finally checks the empty text for a role with no patients. Every step
 * follows one pattern: act through the UI, then settle until the list's adapter holds the expected
 * last names, because each pick reloads the list asynchronously.
 */
package jobs;

import static jobs.AddPatientJobTest.pick;
import static jobs.Jobs.settle;
import static jobs.VitalsJobTest.find;
import static jobs.VitalsJobTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.HandOff.HandOffFragment;
import fragments.HandOff.HandoffCoveringFragment;
import models.CareTeamPatientModel;
import util.utilities.Util;

/**
 * Job 21: a provider's patients by care team role, handed off to the signed-in provider, whose list they join; covered by
 * a provider for a time, and handed off to another provider; a provider with no patients in the role picked reads
 * "No patient found".
 */
@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w360dp-h1600dp")
public class HandOffJobTest {

    @Test
    public void anotherPhysiciansPatientHandedOffToMeMovesFromTheirListToMine() {
        MainActivity main = SettingsJobTest.openFromDrawer(6).get();
        settle("the hand-off screen", () -> Util.getCurrentFragment(main) instanceof HandOffFragment);
        View screen = Util.getCurrentFragment(main).requireView();
        ListView patients = screen.findViewById(R.id.customListView);
        pickPhysician(screen, patients, List.of("Okafor", "Lindqvist"));
        // The pattern expects the screen's texts in order, joined by bars as texts returns them:
        // the role, the specialty, the patients heading with the listed patient, then the two
        // action buttons.
        assertTrue(texts(screen), texts(screen).matches("\\|Physician\\|.*\\|Internal Medicine\\|Patients\\|.*Lindqvist.*\\|Handoff\\|Covering\\|"));
        Jobs.tap(screen.findViewById(R.id.imgRemoveProvider)); // back to my patients
        settle("my patients", () -> patients.getAdapter() != null && lastNames(patients).equals(List.of("Rivera")));
        pickPhysician(screen, patients, List.of("Okafor", "Lindqvist"));

        Jobs.tap(screen.findViewById(R.id.btnCancel)); // Handoff
        // With no patient selected, Handoff refuses with a toast and changes nothing.
        assertEquals("Please Select any patient and try again.", ShadowToast.getTextOfLatestToast());
        // Selects the second row, at position 1, whose id is also 1.
        patients.performItemClick(null, 1, 1);
        Jobs.tap(screen.findViewById(R.id.btnCancel));
        // The hand-off choice dialog lists handing off to another provider at 0 and to me at 1.
        // Confirming moves the selected patient into the signed-in provider's list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Handoff to me
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle("my patients with the one handed off", () -> patients.getAdapter() != null
                && lastNames(patients).equals(List.of("Rivera", "Lindqvist")));

        // Picking the physician again reloads their list, which no longer holds the patient just
        // handed off.
        pickPhysician(screen, patients, List.of("Okafor"));

        patients.performItemClick(null, 0, 0);
        Jobs.tap(screen.findViewById(R.id.btnSave)); // Covering
        // Covering opens the shared hand-off and covering form.
        View covering = form(main);
        searchProvider(covering, "Alex");
        // The start date keeps the picker's preset value, and the end date is set one day later.
        Jobs.tap(covering.findViewById(R.id.tvStartDate));
        PatientsUi.confirmPickers(main); // now
        Jobs.tap(covering.findViewById(R.id.tvEndDate));
        SchedulingUi.pickDate(main, LocalDate.now().plusDays(1));
        PatientsUi.confirmPickers(main);
        Jobs.tap(covering.findViewById(R.id.btnSave)); // Done
        // Saving asks for confirmation. The positive button commits the change, and the hand-off
        // screen then returns.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle("the covering saved", () -> ShadowToast.showedToast("Covering provider saved successfully.")
                && Util.getCurrentFragment(main) instanceof HandOffFragment);

        // The hand-off screen is rebuilt when it returns, so its views are looked up again rather
        // than reused from before the form.
        View again = Util.getCurrentFragment(main).requireView();
        ListView list = again.findViewById(R.id.customListView);
        pickPhysician(again, list, List.of("Okafor"));
        list.performItemClick(null, 0, 0);
        Jobs.tap(again.findViewById(R.id.btnCancel)); // Handoff
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Handoff (to another provider)
        View handoff = form(main);
        // Handing off to another provider hides the date and time row, unlike covering.
        assertEquals(View.GONE, handoff.findViewById(R.id.llDateTime).getVisibility());
        searchProvider(handoff, "Alex");
        Jobs.tap(handoff.findViewById(R.id.btnSave));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle("the hand-off", () -> ShadowToast.showedToast("Patients handed off to Alex Morgan.")
                && Util.getCurrentFragment(main) instanceof HandOffFragment);
        View after = Util.getCurrentFragment(main).requireView();
        ListView mine = after.findViewById(R.id.customListView);
        // The signed-in provider's list now holds all three patients, in this order.
        settle("my patients with Okafor", () -> mine.getAdapter() != null && lastNames(mine).equals(List.of("Rivera", "Okafor", "Lindqvist")));

        // Switches the role to Care Coordinator and then searches for the same physician again.
        pick(find(after.findViewById(R.id.roleSpinner), AutoCompleteTextView.class, v -> true), "Care Coordinator");
        searchProvider(after, "Jordan"); // on Jamie Rivera's care team, not active
        TextView empty = after.findViewById(android.R.id.empty);
        // The list's empty view is android.R.id.empty. The wait ends once it reads the no-patient
        // text, and the view must also be shown on screen.
        settle("no patients of Jordan Lane as care coordinator", () -> "No patient found".contentEquals(empty.getText()));
        assertTrue(empty.isShown());
    }

    /** The hand-off or covering form, once it shows. */
    private static View form(MainActivity main) {
        // Either action replaces the current fragment with HandoffCoveringFragment, and its view
        // exists only after that transaction has run.
        settle("the form", () -> Util.getCurrentFragment(main) instanceof HandoffCoveringFragment);
        return Util.getCurrentFragment(main).requireView();
    }

    /** Picks the Physician role and the other physician on care teams, Jordan Lane; waits for the patients on their care teams. */
    private static void pickPhysician(View screen, ListView patients, List<String> expected) {
        // find with an always-true test takes the AutoCompleteTextView inside the role spinner.
        pick(find(screen.findViewById(R.id.roleSpinner), AutoCompleteTextView.class, v -> true), "Physician");
        searchProvider(screen, "Jordan");
        // The expected names are passed in because the physician's patients change as the test
        // hands them off.
        settle("Jordan Lane's patients " + expected, () -> patients.getAdapter() != null && lastNames(patients).equals(expected));
    }

    /** Types in the screen's provider search and picks the one provider found. */
    private static void searchProvider(View screen, String typed) {
        AutoCompleteTextView provider = find(screen.findViewById(R.id.mtvProviders), AutoCompleteTextView.class, v -> true);
        Jobs.type(provider, typed);
        // Waits until the search narrows to exactly one provider, so the pick below cannot take
        // the wrong one. With more or fewer matches, the wait goes on.
        settle("the providers found", () -> provider.getAdapter() != null && provider.getAdapter().getCount() == 1);
        // The text picked is the adapter item's string form, as the drop-down shows it.
        pick(provider, String.valueOf(provider.getAdapter().getItem(0)));
    }

    /**
     * Reads each row's last name directly from the adapter items, so it sees every row, not only
     * the rows laid out on screen. It needs an adapter to be set and every item to be a
     * CareTeamPatientModel.Patient.
     */
    private static List<String> lastNames(ListView patients) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < patients.getAdapter().getCount(); i++) {
            out.add(((CareTeamPatientModel.Patient) patients.getAdapter().getItem(i)).lastName);
        }
        return out;
    }
}
