/*
 * Checks the chart's Appointments tab: it must hold two pages, coming visits then past ones, each
 * listing only this patient's visits at the expected office, and neither list may show its
 * load-more footer. pageScreens walks the fragment tree breadth-first from the activity's manager
 * and collects each PatAppointFragment that has a view; pages flattens each of those into its list
 * of texts. The settle loop rebuilds that snapshot until both pages have loaded.
 */
package jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import activities.MainActivity;
import fragments.Patients.appointments.PatAppointFragment;
import jobs.TasksJobTest.Ui;
import util.irecyclerview.IRecyclerView;

@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w411dp-h891dp-xxhdpi")
public class PatientAppointmentsJobTest {

    @Test
    public void theChartTabListsThePatientsComingAndPastVisits() {
        MainActivity main = EncounterJobTest.openChartTab("Appointments");
        List<List<String>> pages = new ArrayList<>();
        Jobs.settle("the coming and the past visits", () -> {
            // Cleared on every retry, otherwise texts from earlier polls would pile up and the
            // size check would never see exactly two.
            pages.clear();
            pages.addAll(pages(main));
            return pages.size() == 2 && pages.stream().allMatch(p -> p.contains("At: Harbor Main Office "));
        });
        List<String> coming = pages.get(0), past = pages.get(1);
        assertTrue(coming.containsAll(List.of("Follow-up", "9:30 AM - 10:00 AM (30 min)", "Scheduled", "With: Alex Morgan ")));
        // The visit date is shown as separate month, day and year texts, so each is matched on its
        // own.
        assertTrue(past.containsAll(List.of("Nov", "02", "2026", "Annual visit", "Checked Out")));
        // A visit that is still scheduled, such as today's, belongs on the coming page.
        assertFalse("today's visit is not a past one", past.contains("Scheduled"));
        assertFalse("another patient's visit", coming.contains("Vaccination") || past.contains("Vaccination"));
        assertFalse("no stray button", coming.contains("Cancel") || past.contains("Cancel"));
        for (Fragment page : pageScreens(main)) {
            IRecyclerView list = page.getView().findViewById(R.id.current_appoint_rv).findViewById(R.id.customRecyclerView);
            // isShown is false when the footer or any ancestor is hidden, so a hidden strip of any
            // kind passes.
            assertFalse("no empty strip below the rows", list.getLoadMoreFooterView().isShown());
        }
    }

    /** The texts of each appointment page (coming, then past) in the chart. */
    private static List<List<String>> pages(MainActivity main) {
        List<List<String>> out = new ArrayList<>();
        for (Fragment f : pageScreens(main)) out.add(Ui.texts(f.getView()));
        return out;
    }

    /** Each appointment page (coming, then past) in the chart. */
    private static List<Fragment> pageScreens(MainActivity main) {
        List<Fragment> out = new ArrayList<>();
        // List.of is immutable, so it is copied to let child managers be appended while the walk
        // runs.
        List<FragmentManager> managers = new ArrayList<>(List.of(main.getSupportFragmentManager()));
        // An index loop is used because the list grows during the walk; a for-each over it would
        // throw ConcurrentModificationException.
        for (int i = 0; i < managers.size(); i++) {
            for (Fragment f : managers.get(i).getFragments()) {
                // getChildFragmentManager needs an attached fragment, so only added fragments
                // contribute their children.
                if (f.isAdded()) managers.add(f.getChildFragmentManager());
                // Results follow manager order; the test relies on the coming page being found
                // before the past one.
                if (f instanceof PatAppointFragment && f.getView() != null) out.add(f);
            }
        }
        return out;
    }
}
