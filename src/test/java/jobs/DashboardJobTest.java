/*
 * Robolectric tests of the provider's dashboard, which opens at sign-in. They cover a tile's count
 * and its patient worklist with a name search, and a tile with no patients. They also cover the
 * location notes screen with its edit-and-save cycle and history, and the undocumented
 * appointments list with a search by status. tile keeps selecting a dashboard group and scans its
 * shown rows for a title. names reads the patient names from the worklist's adapter rather than
 * from laid-out views.
 */
package jobs;

import static jobs.Jobs.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import activities.MainActivity;
import adapters.PatientRvAdapter;
import fragments.AWV.dashboard.AWVDashboardFragment;
import fragments.AWV.dashboard.DashboardTypesEnum;
import fragments.AWV.dashboard.LocationNotesFragment;
import fragments.Calendar.oakmed.GAppointListFragment;
import fragments.Calendar.oakmed.GAppointSchFragment;
import fragments.HomeFragment;
import models.Patient;
import util.irecyclerview.IRecyclerView;
import util.utilities.appDialog.MultipleBothSearchDialogFragment;
import util.utilities.Util;

/** Job 10 (dashboard worklists) and job 11 (the patient worklist a dashboard tile opens). */
@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w360dp-h1600dp")
public class DashboardJobTest {

    @Test
    public void aDashboardTileOpensItsWorklistOfPatientsWhichSearchesByName() {
        // Signs in as a provider and runs the activity through setup; the dashboard must be the
        // first fragment.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Jobs.signInAsProvider()).setup().get();
        assertTrue(Util.getCurrentFragment(main) instanceof AWVDashboardFragment);

        View tile = tile(main, DashboardTypesEnum.ALL, "All Patients");
        // The tile's count of 2 matches the two patients listed once it opens.
        assertEquals("2", ((TextView) tile.findViewById(R.id.optionCount)).getText().toString()); // the patients of this location
        Jobs.tap(tile);

        // Waits for both the worklist fragment and exactly two names in its adapter.
        settle("the patient worklist", () -> Util.getCurrentFragment(main) instanceof HomeFragment && names(main).size() == 2);
        assertEquals(List.of("Jamie Rivera", "Chris Okafor"), names(main));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the worklist takes typing 1.5 s after it opens
        Jobs.type(Util.getCurrentFragment(main).requireView().findViewById(R.id.searchTopEditText), "okafor");
        // The lowercase query matches the capitalised surname, leaving one name.
        settle("the worklist search", () -> names(main).equals(List.of("Chris Okafor")));
    }

    @Test
    public void aTileWithNoPatientsStaysOnTheDashboard() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Jobs.signInAsProvider()).setup().get();

        Jobs.tap(tile(main, DashboardTypesEnum.AWV, "AWV Due"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After a second of idle time, the dashboard is still current, so a tile with no patients
        // opens no worklist.
        assertTrue(Util.getCurrentFragment(main) instanceof AWVDashboardFragment);
    }

    @Test
    public void theLocationNotesIconOpensTheLocationsNoteAndANoteSavedHeadsItsHistory() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Jobs.signInAsProvider()).setup().get();
        Jobs.tap(main.findViewById(R.id.ivNotes));
        String kept = "The side door is locked after 5 PM; patients come in by the main entrance.";
        // Waits until the earlier note's author shows, which means the history has loaded.
        settle("the location's notes", () -> Util.getCurrentFragment(main) instanceof LocationNotesFragment
                && TasksJobTest.Ui.shows(Util.getCurrentFragment(main).requireView(), "Created By:Jordan Lane"));
        View notes = Util.getCurrentFragment(main).requireView();
        // The first EditText under etNotes holds the current note.
        EditText note = VitalsJobTest.find(notes.findViewById(R.id.etNotes), EditText.class, e -> true);
        assertEquals(kept, note.getText().toString());

        // The same button switches between Edit and Save.
        Button edit = notes.findViewById(R.id.btnSave);
        Jobs.tap(edit); // Edit opens the note to change
        Jobs.type(note, "Flu shots on Fridays at the front desk.");
        // After Edit the button reads Save.
        assertEquals("Save", edit.getText().toString());
        Jobs.tap(edit);
        settle("the note saved, heading its history", () -> TasksJobTest.Ui.shows(notes, "Created By:Alex Morgan"));
        List<String> shown = TasksJobTest.Ui.texts(notes);
        // history holds every text after the Notes History heading. Entries 1 and 2 must be the
        // new note and its author, and entries 4 and 5 the earlier note and its author, so the
        // newest entry heads the list. Entries 0 and 3 lie between them and are not checked.
        List<String> history = shown.subList(shown.indexOf("Notes History") + 1, shown.size());
        assertEquals(List.of("Flu shots on Fridays at the front desk.", "Created By:Alex Morgan", kept, "Created By:Jordan Lane"),
                List.of(history.get(1), history.get(2), history.get(4), history.get(5)));
        // After saving, the field keeps the new text and the button reads Edit again.
        assertEquals("Flu shots on Fridays at the front desk.", note.getText().toString());
        assertEquals("Edit", edit.getText().toString());
    }

    @Test
    public void theUndocumentedAppointmentsTileListsTheProvidersVisitsWithoutANoteAndItsSearchAsksByStatus() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Jobs.signInAsProvider()).setup().get();
        Jobs.tap(tile(main, DashboardTypesEnum.DRAFT_NOTES, "Undocumented Appointments"));
        // A total of 1/1 means a single undocumented visit.
        settle("the checked-out visit", () -> Util.getCurrentFragment(main) instanceof GAppointListFragment
                && TasksJobTest.Ui.shows(Util.getCurrentFragment(main).requireView(), "Total no. of results: 1/1"));
        List<String> shown = TasksJobTest.Ui.texts(Util.getCurrentFragment(main).requireView());
        // Rivera's checked-out visit of 11/02 has its signed encounter, so only Lindqvist's of 11/16 is undocumented
        List<String> row = shown.subList(shown.indexOf("Pat Lindqvist"), shown.size()); // the patient first, then the details
        // The text after the name starts with sex and birth date, and it also serves as the
        // failure message.
        assertTrue(row.get(1), row.get(1).startsWith("F, 06/30/1972"));
        // The rest of the row alternates label and value, with the padded status and visit type
        // texts kept as shown.
        assertEquals(List.of("11/16/2026 10:00 AM", " Checked Out ", "Provider", "Dr. Alex Morgan", "Location", "Harbor Main Office",
                "Visit Type", " Office Visit ", "Visit Reason", "Follow-up", "Encounter Date", " Create Encounter ",
                "Encounter Status", "Not Created", "eSuperBill Status", "Not Created"), row.subList(2, row.size()));

        // The filter menu item opens the appointment search.
        shadowOf(main).clickMenuItem(R.id.action_filter);
        settle("the search", () -> Util.getCurrentFragment(main) instanceof GAppointSchFragment);
        View search = Util.getCurrentFragment(main).requireView();
        Button find = search.findViewById(R.id.btnSave);
        // Search and Cancel share a top edge, which puts them side by side on one line.
        assertTrue("Search beside Cancel", "Search".contentEquals(find.getText()) && find.getTop() == search.findViewById(R.id.btnCancel).getTop());
        Jobs.tap(search.findViewById(R.id.et_appoint_status));
        DialogFragment[] statuses = new DialogFragment[1];
        // The status picker is a child dialog fragment tagged with its class name; its dialog must
        // exist before its list is read.
        settle("the statuses", () -> (statuses[0] = (DialogFragment) Util.getCurrentFragment(main).getChildFragmentManager()
                .findFragmentByTag(MultipleBothSearchDialogFragment.class.getName())) != null && statuses[0].getDialog() != null);
        ListView rows = VitalsJobTest.find(statuses[0].getDialog().getWindow().getDecorView(), ListView.class, v -> true);
        TasksJobTest.Ui.tapItem(rows, 0); // Scheduled
        // The positive button of the picker confirms the chosen status, and Search runs the query.
        Jobs.tap(((AlertDialog) statuses[0].getDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        Jobs.tap(find);
        // With Scheduled added, the total rises to 2/2.
        settle("today's scheduled visit too", () -> Util.getCurrentFragment(main) instanceof GAppointListFragment
                && TasksJobTest.Ui.shows(Util.getCurrentFragment(main).requireView(), "Total no. of results: 2/2"));
        assertTrue(TasksJobTest.Ui.texts(Util.getCurrentFragment(main).requireView()).contains(" Scheduled "));
    }

    /** The tile titled `title` in the dashboard's group `group`, scrolled to as a user does (a group loads its tiles once shown). */
    static View tile(MainActivity main, DashboardTypesEnum group, String title) {
        ExpandableListView list = main.findViewById(R.id.dasboardLayout);
        View[] found = new View[1];
        settle("the dashboard tile " + title, () -> {
            // Selecting the group again on every poll keeps the try repeating until the group's
            // tiles have loaded.
            list.setSelectedGroup(group.ordinal());
            // Searches only the child views now laid out and keeps the first whose optionTitle
            // equals the title.
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView t = list.getChildAt(i).findViewById(R.id.optionTitle);
                if (t != null && t.getText().toString().equals(title)) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * Returns names in adapter order, or an empty list while the grid is missing or has another
     * adapter type; reading the adapter's data also counts rows that are not laid out.
     */
    static List<String> names(MainActivity main) {
        List<String> out = new ArrayList<>();
        IRecyclerView grid = main.findViewById(R.id.patient_gridview);
        if (grid != null && grid.getIAdapter() instanceof PatientRvAdapter) {
            for (Patient p : ((PatientRvAdapter) grid.getIAdapter()).getDataList()) out.add(p.getPatientFullName());
        }
        return out;
    }

    /** Waits like Jobs.waitFor, letting the app's delayed posts (debounces, list binding) run as time passes. */
}
