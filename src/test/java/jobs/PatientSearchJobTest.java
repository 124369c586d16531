/*
 * Checks the quick patient search in the right drawer of the main screen, driven through the real
 * views under Robolectric. Each test signs in, opens the drawer without animation and waits out a
 * pause so any first load has finished. Then it types into the drawer's search field and reads the
 * result rows. The `names` helper turns the rows into a list that the assertions compare, and it
 * adds an "and N more" entry so that rows held by the adapter but not laid out still count. The
 * drawer's `searchTopEditText` and `patient_rv` views are the ones `PatientsUi.reopenChart` uses
 * too.
 */
package jobs;

import static jobs.Jobs.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import activities.MainActivity;

/** Job 12: the quick patient search in the right drawer. */
@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class)
public class PatientSearchJobTest {

    @Test
    public void typingANameInTheSearchDrawerListsTheMatchingPatients() {
        MainActivity main = openSearchDrawer();

        type(main, "rivera");
        // Comparing against a one-item list proves there is exactly one row, because `names` would
        // add an "and N more" entry if the adapter held any rows that were not laid out.
        settle("Jamie Rivera alone in the results", () -> names(main).equals(List.of("Jamie Rivera")));
        // The panel is the first child of the right fragment container, and its background must be
        // a `ColorDrawable` at alpha 255, which is fully opaque.
        View panel = ((ViewGroup) main.findViewById(R.id.rightFragmentContainer)).getChildAt(0);
        assertTrue("the panel reads on its own solid background, not over the dashboard",
                panel.getBackground() instanceof ColorDrawable && ((ColorDrawable) panel.getBackground()).getAlpha() == 255);
    }

    @Test
    public void searchingStartsAtThreeLettersAndNoMatchAsksForAnotherSearch() {
        MainActivity main = openSearchDrawer();

        // The snapshot is taken after `openSearchDrawer` has paused, so it holds whatever the
        // drawer listed before any typing.
        List<String> before = names(main);
        type(main, "ok");
        pause();
        // Two letters and a full pause must leave the list exactly as it was, which shows that no
        // search ran below three letters.
        assertEquals(before, names(main));

        type(main, "oka");
        settle("Chris Okafor alone in the results", () -> names(main).equals(List.of("Chris Okafor")));

        // With no match, the rows must be empty and the empty view must be visible with its
        // prompt.
        type(main, "nobody");
        settle("the empty search", () -> names(main).isEmpty());
        TextView empty = main.findViewById(R.id.navSearchEmptyView);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("Please search patients", empty.getText().toString());
    }

    /** Signs in and swipes the right drawer open over the dashboard. */
    private static MainActivity openSearchDrawer() {
        // `setup()` takes the activity through create, start and resume with the sign-in intent,
        // so the drawer layout already exists when the next line looks for it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Jobs.signInAsProvider()).setup().get();
        DrawerLayout drawer = main.findViewById(R.id.mainDrawerLayout);
        // Passing `false` opens the drawer without animation.
        drawer.openDrawer(Gravity.RIGHT, false);
        settle("the search drawer", () -> drawer.isDrawerOpen(Gravity.RIGHT));
        // Waiting here lets any load that opening the drawer started finish, so the tests' first
        // reading of `names` is the drawer's settled state.
        pause();
        return main;
    }

    private static void type(MainActivity main, String text) {
        Jobs.type(main.findViewById(R.id.searchTopEditText), text);
    }

    /** Lets the search's typing pause (450 ms) and any answer pass. */
    private static void pause() {
        // The deadline is fixed once, 1500 ms ahead, which is more than three times the 450 ms
        // typing pause; the condition turns true only after the wall clock passes it.
        long end = System.currentTimeMillis() + 1500;
        settle("a pause", () -> System.currentTimeMillis() > end);
    }

    /** The names on the rows shown, then how many rows lie below them. */
    private static List<String> names(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.patient_rv);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.patient_name)).getText().toString());
        }
        // A list with no adapter counts as zero rows.
        int rows = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
        // For example, if the adapter holds 5 items and 3 rows are laid out, the result is the 3
        // names followed by "and 2 more".
        if (rows > out.size()) out.add("and " + (rows - out.size()) + " more");
        return out;
    }

}
