/*
 * Drives the care team screens end to end under Robolectric. It opens a patient's chart, goes from
 * the summary's CCM button to the CCM summary, and uses that screen's bottom-sheet menu to reach
 * the care team list. The list must show the patient's own members and none of the roles added
 * later. The add form is then checked twice: once with no provider, which raises a toast, and once
 * with a provider and role, which saves and returns to the list. Before each step touches a
 * fragment, the test waits through settle on a condition that the fragment, or the text it needs,
 * is present.
 */
package jobs;

import static jobs.Jobs.settle;
import static jobs.VitalsJobTest.find;
import static jobs.VitalsJobTest.fragment;
import static jobs.VitalsJobTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import java.time.Duration;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.CCM.CCMSummaryPagerFragment;
import fragments.CareTeam.AddCareTeamFragment;
import fragments.Patients.NewPatientSummaryFragment;
import fragments.CareTeam.PatientCareTeamFragment;

@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w360dp-h1600dp")
public class CareTeamJobTest {

    /**
     * Opens the menu from the action bar button and clicks the first item whose title equals the
     * given one. Each adapter item must be a MenuItem, or the cast fails. If no title matches, it
     * throws an AssertionError that names the missing entry.
     */
    private static void openFromBottomSheet(MainActivity main, String title) {
        Jobs.tap(main.findViewById(R.id.actionBarMenuImageButton));
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet is the dialog shown most recently, and its grid is the first AbsListView found
        // under the dialog window's decor view.
        AbsListView grid = find(sheet.getWindow().getDecorView(), AbsListView.class, v -> true);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (title.equals(((MenuItem) grid.getAdapter().getItem(i)).getTitle().toString())) {
                // performItemClick gets a null view, so whatever handles the click can rely only
                // on the position and the item id.
                grid.performItemClick(null, i, grid.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no " + title + " in the CCM menu");
    }

    @Test
    public void theCcmMenuListsThePatientsCareTeamAndAddingNeedsAProvider() {
        // openChart takes the patient's name and number; every later lookup is done again on this
        // same activity.
        MainActivity main = VitalsJobTest.openChart("Lindqvist", "5003");
        settle("the summary's CCM button", () -> fragment(main, NewPatientSummaryFragment.class) != null
                && fragment(main, NewPatientSummaryFragment.class).getView().findViewById(R.id.btnCCM).isShown());
        Jobs.tap(fragment(main, NewPatientSummaryFragment.class).getView().findViewById(R.id.btnCCM));
        settle("the CCM summary", () -> fragment(main, CCMSummaryPagerFragment.class) != null);
        // Moves the paused main looper's clock on by one second, so tasks the CCM summary posted
        // with a delay run before the menu is opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        openFromBottomSheet(main, "Care Team");
        // The wait ends only once a known member's role text is present, so the assertions below
        // see a loaded list, not an empty one.
        settle("the care team list", () -> fragment(main, PatientCareTeamFragment.class) != null
                && texts(fragment(main, PatientCareTeamFragment.class).getView()).contains("Doctor/Cardiology"));
        String shown = texts(fragment(main, PatientCareTeamFragment.class).getView());
        assertTrue(shown, shown.contains("Dana"));
        // No Nurse role is listed before the add, so the Nurse row checked at the end can only be
        // the newly saved member.
        assertFalse("another patient's member", shown.contains("Nurse"));

        Jobs.tap(fragment(main, PatientCareTeamFragment.class).getView().findViewById(R.id.addFloatingBtn));
        settle("the add care team screen", () -> fragment(main, AddCareTeamFragment.class) != null);
        View form = fragment(main, AddCareTeamFragment.class).getView();
        Jobs.tap(form.findViewById(R.id.btnSave));
        // The toast text is compared whole, so any change to its wording fails the test.
        assertEquals("Select provider and try again.", ShadowToast.getTextOfLatestToast());

        // The text field is looked up inside the provider container rather than by an id of its
        // own.
        AutoCompleteTextView provider = find(form.findViewById(R.id.autoCompleteProvider), AutoCompleteTextView.class, v -> true);
        Jobs.type(provider, "Lane");
        // Suggestions for "Lane" arrive after typing; reading item 0 before the count is above
        // zero would throw.
        settle("the providers found", () -> provider.getAdapter() != null && provider.getAdapter().getCount() > 0);
        // The first suggestion is picked by its String.valueOf text, the same text the adapter
        // shows.
        AddPatientJobTest.pick(provider, String.valueOf(provider.getAdapter().getItem(0)));
        // The role spinner is filled only after the provider pick, and picking "Nurse" needs a
        // non-empty adapter.
        settle("the roles", () -> AddPatientJobTest.dropDown(form, R.id.careTeamRoleSpinner).getAdapter() != null
                && AddPatientJobTest.dropDown(form, R.id.careTeamRoleSpinner).getAdapter().getCount() > 0);
        AddPatientJobTest.pick(AddPatientJobTest.dropDown(form, R.id.careTeamRoleSpinner), "Nurse");
        Jobs.tap(form.findViewById(R.id.btnSave));
        // Saving goes back to the care team list, where the waited-for text is the picked
        // provider's name.
        settle("the care team with the new member", () -> fragment(main, PatientCareTeamFragment.class) != null
                && texts(fragment(main, PatientCareTeamFragment.class).getView()).contains("Jordan Lane"));
        // The new row shows the picked role in the same two-part slash form as the existing
        // member's row.
        assertTrue(texts(fragment(main, PatientCareTeamFragment.class).getView()).contains("Nurse/Internal Medicine"));
    }
}
