/*
 * Robolectric tests that drive the app's tracker screens through their widgets: the patient's
 * Trackers list, the tracker catalog dialog and add form, the readings form, and the CCM summary's
 * tracker history. Each test opens its screen through shared helpers (RecordJobs, ProgramsJobs,
 * NotesJobs). It then alternates taps and typing with settle calls, each given a label and a
 * condition, because the app loads and swaps fragments after a delay. Assertions read the list
 * fragments' shown text and the latest toast, so they check what a user sees rather than any
 * internal state.
 */
package jobs;

import static jobs.Jobs.settle;
import static jobs.RecordJobs.shown;
import static jobs.VitalsJobTest.find;
import static jobs.VitalsJobTest.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.GlobalTrackers.AddGlobalTrackerFragment;
import fragments.GlobalTrackers.GlobalTrackersList;
import fragments.Patients.TrackersHistoryFragment;
import fragments.RemoteMonitoring.trackers.AddRPMTrackerFragment;
import fragments.Trackers.fragments.AddTrackerFragment;
import fragments.Trackers.fragments.PatientTrackersFragment;

@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w360dp-h1600dp")
public class TrackersJobTest {

    /**
     * Taps the list's floating add button, then picks the named entry from the options it offers.
     * The list fragment must be resumed with a view when this is called: fragment returns null
     * otherwise, and getView on that null throws.
     */
    private static void add(MainActivity main, String option) {
        Jobs.tap(fragment(main, GlobalTrackersList.class).getView().findViewById(R.id.addFloatingBtn));
        RecordJobs.tapOption(option);
    }

    @Test
    public void theTrackersTabListsTrackersWithTheirLastValuesAndATrackerAddedThenLoggedShowsTheValue() {
        MainActivity main = RecordJobs.openTab("Rivera", "5001", "Trackers", GlobalTrackersList.class, "Blood Pressure");
        // The expected text is one tracker row in screen order: name, frequency, last value, the
        // person and date, type and diagnosis. Passing the whole shown text as the message puts it
        // in the failure report.
        assertTrue(shown(main, GlobalTrackersList.class), shown(main, GlobalTrackersList.class)
                .contains("Blood Pressure|Daily 2 Times|Last: 134/82 mmHg ||Alex Morgan - 11/02/2026||Type: General|Essential (primary) hypertension|"));

        add(main, "Enter Tracker Data");
        // The catalog is a dialog, not a fragment, so it is reached through the latest dialog. The
        // wait needs both the dialog and its list view, so the findViewById below cannot return
        // null.
        settle("the tracker catalog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.lvDialogTracker) != null);
        ListView catalog = ShadowDialog.getLatestDialog().findViewById(R.id.lvDialogTracker);
        // getTop is measured within the parent, so a larger value puts Select lower than the
        // catalog list.
        assertTrue("Select under the trackers", Jobs.seen(ShadowDialog.getLatestDialog().findViewById(R.id.btnSelect)).getTop() > Jobs.seen(catalog).getTop());
        // performItemClick needs a row view, so the adapter builds row 1's view directly. Position
        // 1 and id 1 pick the second catalog entry, which is Weight.
        Jobs.seen(catalog).performItemClick(catalog.getAdapter().getView(1, null, catalog), 1, 1); // Weight
        settle("the tracker form", () -> fragment(main, AddGlobalTrackerFragment.class) != null);
        AddGlobalTrackerFragment tracker = fragment(main, AddGlobalTrackerFragment.class);
        // find with a predicate that is always true returns the first AutoCompleteTextView under
        // the frequency picker. Waiting for it to read Daily confirms that the catalog choice
        // reached the form.
        settle("the catalog's frequency in the form", () -> "Daily".contentEquals(
                find(tracker.getView().findViewById(R.id.spinnerFreqValue), AutoCompleteTextView.class, v -> true).getText()));
        EditText times = find(tracker.getView().findViewById(R.id.etFrequency), EditText.class, e -> true);
        // An empty count must be refused with a toast while the form stays open. The count 1 then
        // shows in the list row as "Daily 1 Times".
        Jobs.type(times, "");
        Jobs.tap(tracker.getView().findViewById(R.id.btnSave));
        assertEquals("Frequency can't be empty or 0", ShadowToast.getTextOfLatestToast());
        Jobs.type(times, "1");
        Jobs.tap(tracker.getView().findViewById(R.id.btnSave));
        // The wait needs both the form gone and the new row present, so the list is not read
        // before it reloads.
        settle("the list with the new tracker", () -> fragment(main, AddGlobalTrackerFragment.class) == null
                && shown(main, GlobalTrackersList.class).contains("Weight|Daily 1 Times|"));
        assertTrue(ShadowToast.showedToast("Tracker added successfully"));

        add(main, "Enter Patient Data");
        settle("the readings form", () -> fragment(main, AddRPMTrackerFragment.class) != null);
        AddRPMTrackerFragment readings = fragment(main, AddRPMTrackerFragment.class);
        assertEquals("lbs", ((TextView) readings.getView().findViewById(R.id.tv_weight_unit)).getText().toString()); // the unit sent with the weight
        // Saving with no value is refused first. Then 182 typed in the weight field, with its unit
        // lbs, becomes the Weight row's last value, "182 lbs".
        Jobs.tap(readings.getView().findViewById(R.id.btnSave));
        assertEquals("Please enter at least one tracker value", ShadowToast.getTextOfLatestToast());
        Jobs.type(find(readings.getView().findViewById(R.id.edt_weight), EditText.class, e -> true), "182");
        Jobs.tap(readings.getView().findViewById(R.id.btnSave));
        settle("the weight tracker with the logged value", () -> fragment(main, AddRPMTrackerFragment.class) == null
                && shown(main, GlobalTrackersList.class).contains("Weight|Daily 1 Times|Last: 182 lbs |"));
        assertTrue(ShadowToast.showedToast("Tracker values logged successfully."));
    }

    /** The CCM summary's menu > Trackers > Weight lists its readings; + > Save Tracker keeps one, listed first. */
    @Test
    public void aWeightReadingSavedFromTheCcmTrackersIsListedWithTheTrackersReadings() {
        MainActivity main = ProgramsJobs.openCcmSummary("Kettering", "27002");
        NotesJobs.sheet(main, "Trackers");
        NotesJobs.tap(NotesJobs.showing(main, PatientTrackersFragment.class, "Weight"), "Weight");
        // Waits for the existing 162 lbs reading, so the ordering check below compares two
        // readings that are both present.
        View history = NotesJobs.showing(main, TrackersHistoryFragment.class, "162 lbs");
        Jobs.tap(history.findViewById(R.id.addFloatingBtn));
        settle("the tracker form", () -> fragment(main, AddTrackerFragment.class) != null);
        View form = fragment(main, AddTrackerFragment.class).getView();
        Jobs.type(form.findViewById(R.id.etSingleValue), "158");
        Jobs.tap(form.findViewById(R.id.btnSaveTracker));
        String readings = NotesJobs.words(NotesJobs.showing(main, TrackersHistoryFragment.class, "158 lbs"));
        // The two positions are compared in the joined words of the history list. The new 158
        // reading must come before the older 162, so the newest is listed first.
        assertTrue(readings, readings.indexOf("158 lbs") < readings.indexOf("162 lbs"));
        assertTrue(ShadowToast.showedToast("Tracker saved successfully."));
    }
}
