package jobs;

import static jobs.AddPatientJobTest.pick;
import static jobs.Jobs.settle;
import static jobs.VitalsJobTest.find;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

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
import models.CareTeamPatientModel;
import util.utilities.Util;

/** Job 21: a provider's patients by care team role, handed off to the signed-in provider, whose list they join. */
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

        screen.findViewById(R.id.btnCancel).performClick(); // Handoff
        assertEquals("Please Select any patient and try again.", ShadowToast.getTextOfLatestToast());
        patients.performItemClick(null, 1, 1);
        screen.findViewById(R.id.btnCancel).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Handoff to me
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle("my patients with the one handed off", () -> patients.getAdapter() != null
                && lastNames(patients).equals(List.of("Rivera", "Lindqvist")));

        pickPhysician(screen, patients, List.of("Okafor"));
    }

    /** Picks the Physician role and the other physician on care teams, Sam Patel; waits for his patients. */
    private static void pickPhysician(View screen, ListView patients, List<String> expected) {
        pick(find(screen.findViewById(R.id.roleSpinner), AutoCompleteTextView.class, v -> true), "Physician");
        AutoCompleteTextView provider = find(screen.findViewById(R.id.mtvProviders), AutoCompleteTextView.class, v -> true);
        provider.setText("Sam");
        settle("the physicians found", () -> provider.getAdapter() != null && provider.getAdapter().getCount() == 1);
        pick(provider, String.valueOf(provider.getAdapter().getItem(0)));
        settle("Sam Patel's patients " + expected, () -> patients.getAdapter() != null && lastNames(patients).equals(expected));
    }

    private static List<String> lastNames(ListView patients) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < patients.getAdapter().getCount(); i++) {
            out.add(((CareTeamPatientModel.Patient) patients.getAdapter().getItem(i)).lastName);
        }
        return out;
    }
}
