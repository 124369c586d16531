/*
 * Checks two Provider Notes tiles on the dashboard, each opening the notes worklist filtered for
 * the signed-in provider. The draft test reads one draft row, checks that rows from the other tile
 * are absent, opens the filter screen to check its drop-down options, cancels it, and opens the
 * draft in the note editor. The assigned test reads one signed row. The `tile` helper finds a tile
 * by its title inside the dashboard's expandable list, and `options` joins a drop-down's items so
 * that a whole list can be compared as one string.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import activities.MainActivity;
import fragments.AWV.dashboard.DashboardTypesEnum;
import fragments.encounter.providerNote.PendingNoteSearchFragment;
import fragments.encounter.providerNote.PendingNotesListFragment;
import fragments.encounter.providerNote.ProviderNoteFragment;
import util.utilities.Util;

/** Job 36: the dashboard's Provider Notes tiles open the worklist of notes, filtered as the tile says. */
@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class)
public class PendingNotesJobTest {

    @Test
    public void myDraftNotesListsTheProvidersDraftsAndOpensOneInTheEditor() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Jobs.signInAsProvider()).setup().get();
        // Tapping the tile opens the notes worklist that the tile's title names.
        Jobs.tap(tile(main, "My Draft Notes"));

        View list = NotesJobs.showing(main, PendingNotesListFragment.class, "Follow-up Note");
        String row = NotesJobs.words(NotesJobs.row(list, "Follow-up Note"));
        // The joined row words are passed as the failure message, so a mismatch shows what the row
        // actually read.
        assertTrue(row, row.contains("Jamie Rivera") && row.contains("Provider: Alex Morgan") && row.contains("Draft"));
        // The signed SOAP Note belongs to the Assigned Notes tile and must not appear among the
        // drafts.
        assertTrue(NotesJobs.find(list, "SOAP Note") == null);
        assertTrue(NotesJobs.find(list, "Select") == null);

        // The filter's lists come from the pending-note settings, loaded with the worklist.
        shadowOf(main).clickMenuItem(R.id.action_note_search);
        Jobs.settle("the filter", () -> Util.getCurrentFragment(main) instanceof PendingNoteSearchFragment);
        View filter = Util.getCurrentFragment(main).getView();
        // Each expected string is the drop-down's items joined in adapter order.
        assertEquals("ALL|Draft|Signed", options(filter, R.id.statusSpinner));
        assertEquals("All|Not Created|Draft", options(filter, R.id.billSpinner));
        assertEquals("All|Patient|Insurance", options(filter, R.id.sp_resp_party));
        assertEquals("All|Yes|No", options(filter, R.id.sp_ccm_consent));
        // This pause lets pending work finish before Cancel closes the filter.
        NotesJobs.pause();
        Jobs.tap(filter.findViewById(R.id.btnCancel));

        // After Cancel, the list must show the draft again before its row is tapped.
        list = NotesJobs.showing(main, PendingNotesListFragment.class, "Follow-up Note");
        Jobs.tap(NotesJobs.row(list, "Follow-up Note"));
        Jobs.settle("the note editor", () -> Util.getCurrentFragment(main) instanceof ProviderNoteFragment);
    }

    @Test
    public void assignedNotesListsTheNotesAssignedToTheProvider() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Jobs.signInAsProvider()).setup().get();
        Jobs.tap(tile(main, "Assigned Notes"));

        View list = NotesJobs.showing(main, PendingNotesListFragment.class, "SOAP Note");
        String row = NotesJobs.words(NotesJobs.row(list, "SOAP Note"));
        // This note is signed and belongs to a different provider than the draft in the first
        // test.
        assertTrue(row, row.contains("Chris Okafor") && row.contains("Provider: Jordan Lane") && row.contains("Signed"));
    }

    /** The Provider Notes tile titled `title`, once the dashboard shows it. */
    private static View tile(MainActivity main, String title) {
        // The dashboard is an `ExpandableListView`, so tiles are its laid-out children and not
        // views with ids of their own.
        ExpandableListView list = main.findViewById(R.id.dasboardLayout);
        View[] found = new View[1];
        Jobs.settle("the tile " + title, () -> {
            // The group at `DRAFT_NOTES`'s ordinal is selected on every try, which brings that
            // group's rows into the laid-out children being scanned.
            list.setSelectedGroup(DashboardTypesEnum.DRAFT_NOTES.ordinal());
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView t = list.getChildAt(i).findViewById(R.id.optionTitle);
                // A later matching child overwrites an earlier one, and once `found[0]` is set it
                // stays set for the rest of the wait.
                if (t != null && t.getText().toString().equals(title)) found[0] = list.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The options the drop-down inside the view `id` offers, joined by "|". */
    private static String options(View form, int id) {
        // The drop-down is the `AutoCompleteTextView` with id `customMaterialSpinner`, found
        // inside the labelled view `id`.
        ListAdapter rows = ((AutoCompleteTextView) form.findViewById(id).findViewById(R.id.customMaterialSpinner)).getAdapter();
        StringBuilder out = new StringBuilder();
        // For example, items "ALL", "Draft" and "Signed" give "ALL|Draft|Signed"; with no adapter
        // the result is "".
        for (int i = 0; rows != null && i < rows.getCount(); i++) out.append(i > 0 ? "|" : "").append(rows.getItem(i));
        return out.toString();
    }
}
