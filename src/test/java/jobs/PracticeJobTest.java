/*
 * Checks the practice picker reached from the drawer's Home row: choosing a practice, then a
 * location, lands on the dashboard and records the choice. The second test accepts a pending
 * invite and then picks a location of the newly joined practice. `openPracticeList` builds the
 * signed-in main screen, taps Home and feeds the intent that tap started back into the same
 * activity. `rowsOf` waits until the given screen is on top with rows and returns their names, and
 * `tapRow` taps the row that has a given name. `rowsOf` and `tapRow` are package-visible and read
 * the `fast_scroller_recycler` list and its `tvPracticeName` views.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import activities.DocToMeApplication;
import activities.MainActivity;
import fragments.AWV.dashboard.AWVDashboardFragment;
import fragments.Practices.InviteLisFragment;
import fragments.Practices.PracticeListFragment;
import fragments.Practices.PracticeLocationsListFragment;
import util.utilities.AppData;
import util.utilities.Util;
import util.utilities.navDrawer.DrawerOption;

/**
 * The tests run on a fixed phone-sized screen so the lists lay out their rows.
 */
@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w411dp-h891dp-xxhdpi")
public class PracticeJobTest {

    /** As on a device, Retrofit answers on the main thread (it picks that by the VM name); see DashboardJobTest. */
    /** The names in the list of the screen on top, once it shows that screen's rows. */
    static List<String> rowsOf(MainActivity main, Class<? extends Fragment> screen) {
        // The list is cleared on every try, so the names returned are those of the final,
        // successful try only.
        List<String> names = new ArrayList<>();
        Jobs.waitFor(screen.getSimpleName() + " rows", () -> {
            Fragment top = Util.getCurrentFragment(main);
            names.clear();
            // Rows are read only when the requested screen is on top and has a view; otherwise
            // that try yields no names.
            if (screen.isInstance(top) && top.getView() != null) {
                RecyclerView list = top.getView().findViewById(R.id.fast_scroller_recycler);
                for (int i = 0; i < list.getChildCount(); i++) {
                    names.add(((TextView) list.getChildAt(i).findViewById(R.id.tvPracticeName)).getText().toString());
                }
            }
            // The wait ends at the first try that finds any row, and only laid-out rows are read,
            // not every item the adapter holds.
            return !names.isEmpty();
        });
        return names;
    }

    static void tapRow(MainActivity main, String name) {
        // Every laid-out row whose name matches is tapped, so duplicate names would be tapped more
        // than once.
        RecyclerView list = Util.getCurrentFragment(main).getView().findViewById(R.id.fast_scroller_recycler);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tvPracticeName)).getText().toString().equals(name)) Jobs.tap(row);
        }
    }

    /** The signed-in provider's practice list, opened from the drawer's Home row. */
    static MainActivity openPracticeList() {
        // The controller is kept so that the intent the drawer starts can be delivered to this
        // same activity.
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, Jobs.signInAsProvider()).setup();
        MainActivity main = controller.get();
        // Tapping Home starts an intent instead of swapping the screen in place.
        LogoutJobTest.tapDrawerRow(main, DrawerOption.HOME);
        // Delivering that intent as a new intent to the running activity shows the practice list
        // without building a second activity.
        controller.newIntent(Jobs.nextStarted(main));
        return main;
    }

    @Test
    public void drawerHomeListsThePracticesAndPickingALocationOpensTheDashboard() {
        MainActivity main = openPracticeList();

        assertEquals(List.of("Harbor Family Clinic"), rowsOf(main, PracticeListFragment.class));
        tapRow(main, "Harbor Family Clinic");
        // Picking a practice alone sets no location; one is chosen only on the next screen.
        assertNull(AppData.getInstance().getSelectedPracticeLocation());
        assertEquals(List.of("All Locations", "Harbor Main Office", "Harbor West Annex"),
                rowsOf(main, PracticeLocationsListFragment.class));
        tapRow(main, "Harbor West Annex");

        Jobs.waitFor("the dashboard", () -> Util.getCurrentFragment(main) instanceof AWVDashboardFragment);
        // The location row tapped is recorded by its id.
        assertEquals("2", AppData.getInstance().getSelectedPracticeLocation().id);
        // Reloading from prefs before reading the name checks that the choice was saved, not just
        // held in memory.
        DocToMeApplication.prefs.loadSelectedPracticeLocation();
        assertEquals("Harbor West Annex", AppData.getInstance().getSelectedPracticeLocation().name);
    }

    @Test
    public void anAcceptedInviteAddsItsPracticeToTheList() {
        MainActivity main = openPracticeList();
        assertEquals(List.of("Harbor Family Clinic"), rowsOf(main, PracticeListFragment.class));

        View screen = Util.getCurrentFragment(main).requireView();
        // The invite counter reads "1 New" while one invite is pending.
        assertEquals("1 New", ((TextView) screen.findViewById(R.id.tvPracticeAddress)).getText().toString());
        Jobs.tap(screen.findViewById(R.id.inviteCountTopLayout));
        assertEquals(List.of("Lakeside Pediatrics"), rowsOf(main, InviteLisFragment.class));
        RecyclerView list = Util.getCurrentFragment(main).requireView().findViewById(R.id.fast_scroller_recycler);
        // The text is trimmed before comparing, since the assertion ignores leading and trailing
        // whitespace.
        assertEquals("User Type: Provider", ((TextView) list.getChildAt(0).findViewById(R.id.tvPracticeAddress)).getText().toString().trim());
        Jobs.tap(list.getChildAt(0).findViewById(R.id.btnAcceptInvite));
        // Accepting the invite asks for confirmation first, and tapping the positive button sends
        // the acceptance.
        Jobs.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));

        Jobs.waitFor("the practice list", () -> Util.getCurrentFragment(main) instanceof PracticeListFragment);
        assertEquals("Invitation accepted.", ShadowToast.getTextOfLatestToast());
        // The list reloads after the acceptance, so the wait needs a second row before the order
        // is checked.
        Jobs.waitFor("the new practice", () -> rowsOf(main, PracticeListFragment.class).size() == 2);
        assertEquals(List.of("Harbor Family Clinic", "Lakeside Pediatrics"), rowsOf(main, PracticeListFragment.class));
        // With no invites left, the counter bar is hidden.
        assertEquals(View.GONE, Util.getCurrentFragment(main).requireView().findViewById(R.id.inviteCountTopLayout).getVisibility());

        tapRow(main, "Lakeside Pediatrics");
        assertEquals(List.of("All Locations", "Lakeside Children's Center", "Lakeside North Clinic"),
                rowsOf(main, PracticeLocationsListFragment.class));
        tapRow(main, "Lakeside North Clinic");
        Jobs.waitFor("the dashboard", () -> Util.getCurrentFragment(main) instanceof AWVDashboardFragment);
        // The selected practice is the one just joined, set when its location was chosen.
        assertEquals("Lakeside Pediatrics", AppData.getInstance().getSelectedPractice().name);
    }
}
