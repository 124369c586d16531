package jobs;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import activities.MainActivity;
import fragments.AWV.dashboard.DashboardTypesEnum;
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
        tile(main, "My Draft Notes").performClick();

        View list = NotesJobs.showing(main, PendingNotesListFragment.class, "Follow-up Note");
        String row = NotesJobs.words(NotesJobs.row(list, "Follow-up Note"));
        assertTrue(row, row.contains("Jamie Rivera") && row.contains("Provider: Alex Morgan") && row.contains("Draft"));
        assertTrue(NotesJobs.find(list, "SOAP Note") == null);

        NotesJobs.row(list, "Follow-up Note").performClick();
        Jobs.settle("the note editor", () -> Util.getCurrentFragment(main) instanceof ProviderNoteFragment);
    }

    @Test
    public void assignedNotesListsTheNotesAssignedToTheProvider() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Jobs.signInAsProvider()).setup().get();
        tile(main, "Assigned Notes").performClick();

        View list = NotesJobs.showing(main, PendingNotesListFragment.class, "SOAP Note");
        String row = NotesJobs.words(NotesJobs.row(list, "SOAP Note"));
        assertTrue(row, row.contains("Chris Okafor") && row.contains("Provider: Sam Patel") && row.contains("Signed"));
    }

    /** The Provider Notes tile titled `title`, once the dashboard shows it. */
    private static View tile(MainActivity main, String title) {
        ExpandableListView list = main.findViewById(R.id.dasboardLayout);
        View[] found = new View[1];
        Jobs.settle("the tile " + title, () -> {
            list.setSelectedGroup(DashboardTypesEnum.DRAFT_NOTES.ordinal());
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView t = list.getChildAt(i).findViewById(R.id.optionTitle);
                if (t != null && t.getText().toString().equals(title)) found[0] = list.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }
}
