/*
 * Drives the orphan-labs screen end to end under Robolectric: it signs in as a provider, opens the
 * list through the drawer's Miscellaneous menu and waits for the server's rows. A long press on
 * the first row leads to Assign, which opens the patient picker; the matching patient is clicked
 * and the dialog confirmed, and the linked row must then leave the list. A second long press hides
 * the remaining row until the empty message shows. The choose helper performs the long press and
 * option click that both steps share, and the list fragment is looked up again after each return
 * because the screen is rebuilt.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.Miscellaneous.MiscListingFragment;
import fragments.Miscellaneous.orphanlab.OrphanLabsListingFragment;
import fragments.PatientSelection.PatientSelectionNewFragment;
import jobs.TasksJobTest.Ui;
import models.Patient;

/** Job 64: lab results that matched no patient, from the drawer's Miscellaneous; one is linked to a patient, one hidden. */
@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class)
public class OrphanLabsJobTest {

    @Test
    public void anUnmatchedLabIsLinkedToThePatientPickedAndAnotherIsHidden() {
        // setup() takes the activity through create, start and resume, so the drawer exists before
        // the first tap.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, Jobs.signInAsProvider()).setup();
        Ui.tapDrawerRow(main, "Miscellaneous");
        Ui.tapRow(Ui.screen(main, MiscListingFragment.class).getView(), "Orphan Labs");
        Fragment list = Ui.screen(main, OrphanLabsListingFragment.class);
        // Waiting for one row's name proves the server's list has bound before the other texts are
        // checked.
        Ui.waitForText(list, "Sam Whitfield");
        assertTrue(Ui.texts(list.getView()).contains("Jamie Rivera"));
        assertTrue(Ui.texts(list.getView()).contains("DOB: 04/12/1958 "));

        // Position 0 must be the lab shown for the searched patient, since that name is the one
        // expected to vanish after the assignment.
        choose(list, 0, "Assign");
        Fragment picker = Ui.screen(main, PatientSelectionNewFragment.class);
        Jobs.type(picker.getView().findViewById(R.id.searchTopEditText), "Rivera");
        RecyclerView patients = picker.getView().findViewById(R.id.patient_selection_rv);
        // A one-element array lets the lambda below hand the found row out, because a lambda can
        // only capture effectively final locals.
        View[] row = new View[1];
        Jobs.settle("Jamie Rivera in the picker", () -> {
            patients.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            patients.layout(0, 0, 480, 800);
            // The row is matched by the Patient in its tag with pid 5001, not by its text, so the
            // click lands on that patient's record.
            return (row[0] = VitalsJobTest.find(patients, View.class, v -> v.getTag() instanceof Patient && "5001".equals(((Patient) v.getTag()).pid))) != null;
        });
        // The picker's list is laid out by hand above: its layout (fragment_patient_selection_new) leaves it no height.
        row[0].performClick();
        // The picker asks for confirmation in an AlertDialog; only its positive button completes
        // the assignment.
        Jobs.tap(((AlertDialog) Ui.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        // Fetched afresh instead of reusing list, because coming back from the picker can show a
        // new fragment instance.
        Fragment back = Ui.screen(main, OrphanLabsListingFragment.class);
        Ui.waitForText(back, "Sam Whitfield");
        assertEquals("Lab assigned to the patient.", ShadowToast.getTextOfLatestToast());
        assertTrue(!Ui.texts(back.getView()).contains("Jamie Rivera"));

        // After the assignment a single row is left, so position 0 is now the other lab.
        choose(back, 0, "Hide");
        Jobs.tap(((AlertDialog) Ui.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        Ui.waitForText(back, "No labs found");
        assertEquals("Lab hidden.", ShadowToast.getTextOfLatestToast());
    }

    /** A long press on the row offers Assign and Hide; the user taps one. */
    private static void choose(Fragment list, int position, String option) {
        // The predicate accepts any view, so this is simply the first ListView under the fragment.
        ListView rows = VitalsJobTest.find(list.getView(), ListView.class, v -> true);
        // The listener is called directly rather than through a touch; position is passed as both
        // position and row id.
        rows.getOnItemLongClickListener().onItemLongClick(rows, Jobs.seen(rows.getChildAt(position)), position, position);
        AlertDialog options = (AlertDialog) Ui.latestDialog();
        ListView items = options.getListView();
        // Every adapter item whose text equals option is clicked; an option that matches no item
        // clicks nothing.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (option.equals(items.getAdapter().getItem(i).toString())) items.performItemClick(Jobs.seen(items.getChildAt(i)), i, i);
        }
        // Lets queued main-thread work run so the chosen action's dialog is up before the caller
        // reads it.
        Ui.idle();
    }
}
