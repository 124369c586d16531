/*
 * Robolectric test of a patient's allergy section. It opens the chart and reaches Allergies
 * through the chart menu's bottom sheet. It then adds Peanut through the form's search,
 * deactivates Penicillin with a reason, deletes Peanut, and ticks and later checks the
 * no-known-allergy box. Each wait goes through Jobs.settle with a condition that looks the
 * fragment up again on every check, because the add form replaces the list and the list later
 * returns. openFromBottomSheet is static and takes only the activity and a section title.
 */
package jobs;

import static jobs.VitalsJobTest.find;
import static jobs.VitalsJobTest.fragment;
import static jobs.Jobs.settle;
import static jobs.VitalsJobTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ListView;

import java.time.Duration;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.Allergies.fragments.AddAllergyFragment;
import fragments.Allergies.fragments.AllergiesParentFragment;
import fragments.Allergies.models.AllergySettingsModel;

/**
 * Runs on a narrow, very tall 360 by 1600 dp screen.
 */
@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w360dp-h1600dp")
public class AllergiesJobTest {

    /** The chart's menu button opens the bottom sheet; tapping its item opens that section. */
    static void openFromBottomSheet(MainActivity main, String title) {
        // Tapping the menu button shows the bottom sheet, which is then read as the latest dialog.
        Jobs.tap(main.findViewById(R.id.actionBarMenuImageButton));
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet's grid is an AbsListView whose adapter items are MenuItems, matched below by
        // title.
        AbsListView grid = Jobs.seen(find(sheet.getWindow().getDecorView(), AbsListView.class, v -> true));
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (title.equals(((MenuItem) grid.getAdapter().getItem(i)).getTitle().toString())) {
                // The click is sent with a null view, row i and the adapter's id for that row.
                grid.performItemClick(null, i, grid.getAdapter().getItemId(i));
                return;
            }
        }
        // Thrown when no menu title equals title exactly.
        throw new AssertionError("no " + title + " in the chart menu");
    }

    @Test
    public void theChartListsThePatientsAllergiesAndAnAllergyPickedFromTheSearchIsAdded() {
        MainActivity main = VitalsJobTest.openChart("Rivera", "5001");
        openFromBottomSheet(main, "Allergies");
        // The list's allergy settings (the add form's allergy types) come in a call of their own.
        settle("the allergy list", () -> fragment(main, AllergiesParentFragment.class) != null
                && texts(fragment(main, AllergiesParentFragment.class).getView()).contains("Penicillin")
                && AllergySettingsModel.getInstance().isValidData());
        // The "another patient's allergy" message marks Latex as belonging elsewhere, so its
        // absence shows the list holds only this patient's allergies.
        assertFalse("another patient's allergy", texts(fragment(main, AllergiesParentFragment.class).getView()).contains("Latex"));
        // While an active allergy is listed, the no-known-allergy box is not shown.
        assertFalse("the no-known-allergy box beside an active allergy", fragment(main, AllergiesParentFragment.class).getView().findViewById(R.id.chkKnownAllergy).isShown());

        AddAllergyFragment add = openAddForm(main);
        FootButtons.atFoot(add.getView().findViewById(R.id.btnSave), add.getView().findViewById(R.id.btnCancel)); // Save & Add More, Save
        // btnCancel carries the Save label, so this tap tries to save with no allergy chosen and
        // is refused.
        Jobs.tap(add.getView().findViewById(R.id.btnCancel));
        assertEquals("Please select an allergy.", ShadowToast.getTextOfLatestToast());
        addPeanut(main, add);
        assertEquals("Allergy added successfully.", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(fragment(main, AllergiesParentFragment.class).getView()).contains("Penicillin"));

        // Deactivating asks for a reason in a dialog, and Resolved must be picked before its save.
        longPress(main, "Penicillin");
        RecordJobs.tapOption("Deactivate");
        Dialog reason = ShadowDialog.getLatestDialog();
        RecordJobs.pick(reason.findViewById(R.id.spinnerReason), "Resolved");
        Jobs.tap(reason.findViewById(R.id.btnSave));
        // The expected run of texts ties the inactive section's count of 1 to Penicillin and its
        // type.
        settle("the deactivated allergy", () -> shown(main).contains("Inactive Allergies (1)|Penicillin|Allergy Type: Drug Allergy |"));
        assertTrue(shown(main), shown(main).contains("Inactive Reason: Resolved |"));
        longPress(main, "Peanut");
        RecordJobs.tapOption("Delete Allergy");
        NotesJobs.answer("Yes");
        // Deleting asks a question that must be answered Yes before the row goes.
        settle("the list without the deleted allergy", () -> !shown(main).contains("Peanut"));

        CheckBox none = fragment(main, AllergiesParentFragment.class).getView().findViewById(R.id.chkKnownAllergy);
        // The box must be shown and must already have its listener, because a tick with no
        // listener would change the box without saving anything.
        settle("the no-known-allergy box, answering a tick", () -> none.isShown() && answersTick(none));
        Jobs.tap(none);
        NotesJobs.answer("Yes");
        // Done only when the save toast showed, the shared AllergySettingsModel reports a valid
        // no-allergy flag, and the box is ticked.
        settle("the box ticked as saved", () -> "No known allergy status updated.".equals(ShadowToast.getTextOfLatestToast())
                && AllergySettingsModel.getInstance().isValidHasNoAllergy() && none.isChecked());

        // An allergy added takes the mark away: once it is deleted again, the box shows unticked.
        addPeanut(main, openAddForm(main));
        longPress(main, "Peanut");
        RecordJobs.tapOption("Delete Allergy");
        NotesJobs.answer("Yes");
        // The list fragment is looked up afresh after the add form, and its box is read again.
        CheckBox again = fragment(main, AllergiesParentFragment.class).getView().findViewById(R.id.chkKnownAllergy);
        settle("the box again", () -> !shown(main).contains("Peanut") && again.isShown() && answersTick(again));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the screen sets the box a moment after it shows it
        assertFalse("the no-known-allergy box ticked", again.isChecked());
    }

    private static AddAllergyFragment openAddForm(MainActivity main) {
        // The floating add button brings up AddAllergyFragment, and the helper waits for it before
        // returning it.
        Jobs.tap(fragment(main, AllergiesParentFragment.class).getView().findViewById(R.id.addFloatingBtn));
        settle("the add allergy screen", () -> fragment(main, AddAllergyFragment.class) != null);
        return fragment(main, AddAllergyFragment.class);
    }

    /** Types "Pea" in the form's search, picks the one allergen found and saves it: the list shows it. */
    private static void addPeanut(MainActivity main, AddAllergyFragment add) {
        // The search field is the AutoCompleteTextView inside tvSearchAllergy.
        AutoCompleteTextView search = find(add.getView().findViewById(R.id.tvSearchAllergy), AutoCompleteTextView.class, v -> true);
        // The field is focused before typing, as a user's tap would focus it.
        search.requestFocus();
        Jobs.type(search, "Pea");
        settle("the allergy suggestions", () -> search.getAdapter().getCount() > 0);
        // Exactly one suggestion for "Pea", so row 0 is the allergen picked.
        assertEquals(1, search.getAdapter().getCount());
        ListView dropDown = new ListView(main); // the suggestion list shows this adapter; the user taps its first row
        dropDown.setAdapter(search.getAdapter());
        // The listener is called directly with this ListView as its parent and position 0 and id
        // 0, which matches a tap on the first row.
        search.getOnItemClickListener().onItemClick(dropDown, null, 0, 0);
        Jobs.tap(add.getView().findViewById(R.id.btnCancel)); // labelled "Save"
        // Done only once the form is gone and the list is back showing Peanut.
        settle("the list with the new allergy", () -> fragment(main, AddAllergyFragment.class) == null
                && fragment(main, AllergiesParentFragment.class) != null
                && texts(fragment(main, AllergiesParentFragment.class).getView()).contains("Peanut"));
    }

    private static String shown(MainActivity main) {
        // Delegates to RecordJobs.shown, which reads the text of the AllergiesParentFragment on
        // screen.
        return RecordJobs.shown(main, AllergiesParentFragment.class);
    }

    /** Whether the box has its listener, which the screen sets a moment after it shows the box. */
    private static boolean answersTick(CheckBox box) {
        try {
            // Reads CompoundButton's private listener field by reflection; any reflective failure
            // becomes an AssertionError.
            java.lang.reflect.Field listener = android.widget.CompoundButton.class.getDeclaredField("mOnCheckedChangeListener");
            listener.setAccessible(true);
            return listener.get(box) != null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Presses and holds the list's row of that allergy. */
    private static void longPress(MainActivity main, String allergy) {
        // Only a long-clickable view whose texts include the allergy gets the press, so the row,
        // not its label, receives it.
        Jobs.seen(find(fragment(main, AllergiesParentFragment.class).getView(), View.class, v -> v.isLongClickable() && texts(v).contains(allergy))).performLongClick();
    }
}
