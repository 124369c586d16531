/*
 * Runs one user journey through the Medications tab in a fresh app: opening a patient's chart,
 * choosing speech-note import from the add dialog, and checking that an empty note is refused
 * before a four-sentence note is typed and processed. The parsed screen must show one row per
 * sentence with its Current/Past choice. Every row is ticked and added, then the medications list
 * must show the drugs by generic name with strength, show no radio choice, and place the past drug
 * after the Inactive header. Every wait goes through Jobs.settle, which runs the main looper and
 * moves its clock on until the condition holds or 30 seconds pass.
 */
package jobs;

import static jobs.VitalsJobTest.find;
import static jobs.VitalsJobTest.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.eRx.ERXListFragment;
import fragments.eRx.ImportMedicationFromDictation.ImportMedicationInputFragment;
import fragments.eRx.ImportMedicationFromDictation.ImportedMedListFragment;
import fragments.eRx.ImportMedicationFromDictation.MedicationNotesListFragment;
import jobs.TasksJobTest.Ui;
import util.utilities.Util;

/**
 * Job 60: medications read from a dictated note, each current or past as its sentence says and with its strength (2.5 mg
 * whole), are picked and imported, and the medications list shows them without the import's Current/Past choice, a past
 * one under Inactive; the note joins the patient's speech drafts.
 */
@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w360dp-h1600dp")
public class ImportMedicationsJobTest {

    @Test
    public void theDrugsNamedInADictatedNoteAreImportedAndTheNoteIsKept() {
        MainActivity main = VitalsJobTest.openChart("Rivera", "5001");
        VitalsJobTest.tapTab(main, "Medications");
        // Switching tabs replaces fragments through the looper, so the list fragment can still be
        // absent when tapTab returns; settle keeps polling until it is there.
        Jobs.settle("the medications tab", () -> fragment(main, ERXListFragment.class) != null);
        Jobs.tap(fragment(main, ERXListFragment.class).getView().findViewById(R.id.addFloatingBtn));
        // Jobs.seen fails the test when the dialog's list or any parent is hidden or has zero
        // size, so this also proves the options dialog is on screen.
        ListView options = Jobs.seen(ShadowDialog.getLatestDialog().findViewById(R.id.dialogListView));
        // The option is found by its label rather than a fixed position. If no label matches,
        // nothing is clicked, and the next settle times out with "the note screen".
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            if ("Import Medications Via Speech Note".equals(options.getAdapter().getItem(i).toString())) options.performItemClick(null, i, i);
        }
        Jobs.settle("the note screen", () -> Util.getCurrentFragment(main) instanceof ImportMedicationInputFragment);
        Fragment input = Util.getCurrentFragment(main);
        FootButtons.atFoot(input.getView().findViewById(R.id.btnCancel), input.getView().findViewById(R.id.btnSave));
        // A smaller top is higher on screen, so Process must sit below the note field.
        assertTrue("Process under the note", PatientsUi.top(input.getView().findViewById(R.id.etNoteFloating)) < PatientsUi.top(input.getView().findViewById(R.id.btnProcess)));
        Jobs.tap(input.getView().findViewById(R.id.btnProcess));
        // With the note still empty, Process stays on this screen and only shows this toast.
        assertEquals("Nothing to import", ShadowToast.getTextOfLatestToast());

        // find searches inside the view with this id for the first EditText; the predicate accepts
        // any. The note mixes a nightly drug, a brand name, a finished course and a decimal
        // strength, so each reading rule is exercised once.
        Jobs.type(find(input.getView().findViewById(R.id.etNoteFloating), EditText.class, e -> true),
                "She takes atorvastatin 20 mg every night. Dr. Lane started Glucophage 500 mg twice a day with meals. She finished a course of amoxicillin last week. "
                        + "She also takes amlodipine 2.5 mg daily.");
        Jobs.tap(input.getView().findViewById(R.id.btnProcess));
        Jobs.settle("the medications read from the note", () -> Util.getCurrentFragment(main) instanceof ImportedMedListFragment);
        Fragment parsed = Util.getCurrentFragment(main);
        FootButtons.atFoot(parsed.getView().findViewById(R.id.btnCancel), parsed.getView().findViewById(R.id.btnSave)); // Cancel, Add
        List<String> found = Ui.texts(parsed.getView());
        // Each parsed row shows its sentence after "Sig: " with a trailing space, and contains
        // needs that exact text.
        assertTrue(found.contains("Sig: She takes atorvastatin 20 mg every night. "));
        assertTrue(found.contains("Sig: Dr. Lane started Glucophage 500 mg twice a day with meals. "));
        // The list of all texts is the failure message, so a missing 2.5 mg row shows what was
        // parsed instead.
        assertTrue(found.toString(), found.contains("Sig: She also takes amlodipine 2.5 mg daily. "));
        assertTrue("a drug taken now is current", Jobs.seen((RadioButton) ErxJobs.row(parsed.getView(), "Sig: She takes atorvastatin 20 mg every night. ").findViewById(R.id.current_rb)).isChecked());
        // ErxJobs.row locates the row holding that sentence. Only its Past button is checked here,
        // which also proves the finished course was parsed into a row.
        assertTrue("a course finished is past", Jobs.seen((RadioButton) ErxJobs.row(parsed.getView(), "Sig: She finished a course of amoxicillin last week. ").findViewById(R.id.past_rb)).isChecked());

        RecyclerView rows = find(parsed.getView(), RecyclerView.class, r -> r.getChildCount() > 0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Only rows carrying a "Sig: " text are ticked, each through its first shown CheckBox,
            // so any row without a sentence is left unticked.
            if (Ui.texts(row).stream().anyMatch(t -> t.startsWith("Sig: "))) Jobs.tap(find(row, CheckBox.class, View::isShown));
        }
        Jobs.tap(parsed.getView().findViewById(R.id.btnSave));
        Jobs.settle("back on the chart", () -> !(Util.getCurrentFragment(main) instanceof ImportedMedListFragment));
        assertEquals("Medications imported.", ShadowToast.getTextOfLatestToast());
        // The list reloads asynchronously after the save. The brand named in the note must appear
        // under its generic name, with strength and form, like the other two.
        Jobs.settle("the imported medications in the list", () -> fragment(main, ERXListFragment.class) != null
                && Ui.texts(fragment(main, ERXListFragment.class).getView()).containsAll(List.of("atorvastatin 20 mg tablet", "metformin 500 mg tablet", "amlodipine 2.5 mg tablet")));
        // find returns null when no shown RadioButton is in the list, which is what the assertion
        // requires.
        assertNull("the Current/Past choice in the list's rows", find(fragment(main, ERXListFragment.class).getView(), RadioButton.class, View::isShown));
        List<String> listed = Ui.texts(fragment(main, ERXListFragment.class).getView());
        // The Inactive header starts "Inactive (" followed by more text. If there is none, the
        // fallback text is not in the list, indexOf gives -1, and the assertion below fails.
        int inactive = listed.indexOf(listed.stream().filter(t -> t.startsWith("Inactive (")).findFirst().orElse("no Inactive section"));
        // Texts come in screen order, so, for example, with the header at index 5 the past drug
        // must be at 6 or later and the current one at 4 or earlier.
        assertTrue("the past drug under Inactive, the current ones under Active: " + listed, inactive > 0
                && listed.indexOf("Amoxil (amoxicillin)  capsule") > inactive && listed.indexOf("atorvastatin 20 mg tablet") < inactive);

        // A second tap on the Medications tab, while it is already shown, must bring up the
        // speech-draft list; the saved note is recognised by its opening words.
        VitalsJobTest.tapTab(main, "Medications");
        Jobs.settle("the speech drafts", () -> fragment(main, MedicationNotesListFragment.class) != null
                && Ui.texts(fragment(main, MedicationNotesListFragment.class).getView()).stream().anyMatch(t -> t.startsWith("She takes atorvastatin")));
        // The draft's label, the provider's name and a date, must match exactly.
        assertTrue(Ui.texts(fragment(main, MedicationNotesListFragment.class).getView()).contains("Alex Morgan - 11/02/2026"));
    }
}
