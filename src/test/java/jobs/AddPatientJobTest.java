/*
 * Robolectric tests of the add-patient form opened from the dashboard menu. One test saves a
 * filled form, confirms its dialog, and checks the new chart, the toast and the right drawer's
 * search. The other checks the toast for each missing required field and that no dialog appears.
 * openFormAndFillItIn builds MainActivity into the shared main field that every instance helper
 * reads, so each test calls it first. Waits go through await, which runs the main looper's clock
 * on before each check; pick and dropDown are static, and AwvJobTest calls them too.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import activities.MainActivity;
import fragments.AWV.dashboard.AWVDashboardFragment;
import fragments.Patients.AddNewPat;
import fragments.Patients.PatientPagerFragment;
import util.utilities.FloatLabeledEditText;

@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class)
public class AddPatientJobTest {
    /**
     * Set by openFormAndFillItIn; screen, text, field and the instance dropDown all read it.
     */
    private MainActivity main;

    /** Retrofit answers on the main thread as on a device (it picks that by the VM name). For the lead: belongs in StandInApp. */
    @Test
    public void aNewPatientIsSavedOpensAndShowsInTheNextSearch() {
        openFormAndFillItIn();
        // VitalsJobTest.find, with a filter that accepts any view, returns the
        // AutoCompleteTextView inside the primary provider box.
        AutoCompleteTextView primary = VitalsJobTest.find(main.findViewById(R.id.etPrimaryPrv), AutoCompleteTextView.class, v -> true);
        Jobs.type(primary, "Park"); // the practice's and the outside providers
        // Waits until "Park" has produced exactly one suggestion, so position 0 below is that
        // provider.
        await("the primary care providers found", () -> primary.getAdapter() != null && primary.getAdapter().getCount() == 1);
        primary.showDropDown();
        // The popup is private to AutoCompleteTextView, so it is read from mPopup by reflection
        // and its row 0 is clicked; performItemClick returns false when no listener handled the
        // click.
        assertTrue(((ListPopupWindow) ReflectionHelpers.getField(primary, "mPopup")).performItemClick(0));
        assertEquals("Helen Park", primary.getText().toString());
        save();
        // A save that passes the checks asks for confirmation first, and its positive button goes
        // on with the save.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Holds only once the container shows the patient pager with the new name and with the
        // birth date typed on the form.
        await("the new patient's chart", () -> screen() instanceof PatientPagerFragment && "Robin Quinn".equals(text(R.id.topTitleTextView))
                && main.findViewById(R.id.tvPatientDOB) != null && text(R.id.tvPatientDOB).contains("03/15/1961"));
        assertEquals("Patient saved successfully.", ShadowToast.getTextOfLatestToast());
        ((DrawerLayout) main.findViewById(R.id.mainDrawerLayout)).openDrawer(Gravity.RIGHT, false); // the search drawer, as a user swipes it open
        // Views are looked up inside the right drawer's container, so the search box and result
        // list come from the drawer and not from the chart behind it.
        View search = main.findViewById(R.id.rightFragmentContainer);
        Jobs.type(search.findViewById(R.id.searchTopEditText), "Quinn");
        RecyclerView rows = search.findViewById(R.id.patient_rv);
        // Exactly one row must be listed, and it must read the new patient's name.
        await("the search result", () -> rows.getChildCount() == 1
                && "Robin Quinn".equals(((TextView) rows.getChildAt(0).findViewById(R.id.patient_name)).getText().toString()));
    }

    @Test
    public void aMissingRequiredFieldIsReportedAndNothingIsSent() {
        openFormAndFillItIn();
        // Typing "" leaves Last Name empty while every other required field stays filled, so this
        // is the only thing the check can report.
        Jobs.type(field(R.id.etLName), "");
        save();
        assertEquals("Please enter Last Name", ShadowToast.getTextOfLatestToast());

        Jobs.type(field(R.id.etLName), "Quinn");
        // Picking Unknown is what makes the sex assigned at birth required, so the second save is
        // refused for that field.
        pick(dropDown(R.id.spGender), "Unknown"); // then the sex assigned at birth is required too
        save();
        assertEquals("Please select sex assigned at birth", ShadowToast.getTextOfLatestToast());
        // No confirmation dialog and the form still on screen show that the save stopped at the
        // checks.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(screen() instanceof AddNewPat);
    }

    /** Signed in, on the dashboard: the menu's "add new patient", then every field the form requires. */
    private void openFormAndFillItIn() {
        // Jobs.signInAsProvider gives the launch intent, and setup() takes the activity through
        // create, start and resume.
        main = Robolectric.buildActivity(MainActivity.class, Jobs.signInAsProvider()).setup().get();
        await("the dashboard", () -> screen() instanceof AWVDashboardFragment);
        shadowOf(main).clickMenuItem(R.id.action_add_new_pat);
        // The gender adapter having rows shows that the form's listings arrived; the later pick
        // calls need those rows.
        await("the form with its listings", () -> screen() instanceof AddNewPat
                && dropDown(R.id.spGender).getAdapter().getCount() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the form writes its saved values back 350 ms after it shows
        Jobs.type(field(R.id.etFName), "Robin");
        Jobs.type(field(R.id.etLName), "Quinn");
        Jobs.type(field(R.id.etPhMob), "5550123456");
        Jobs.type(field(R.id.etDOB), "03/15/1961"); // as the date picker writes it
        Jobs.type(field(R.id.etAddressOne), "7 Birch Road");
        Jobs.type(field(R.id.etCity), "Springfield");
        Jobs.type(field(R.id.etZip), "62704");
        // Each pick fails the test at once if the row is missing or the box does not then read the
        // chosen text.
        pick(dropDown(R.id.spGender), "Male");
        pick(dropDown(R.id.spDefLoc), "Harbor Main Office");
        pick(dropDown(R.id.spState), "Illinois");
    }

    private void save() {
        // Draining the main looper after the tap lets any toast or dialog from the save exist
        // before callers assert on it.
        Jobs.tap(main.findViewById(R.id.btnSave));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment screen() {
        // The fragment in R.id.container is the current screen, and the tests compare its type.
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private EditText field(int id) {
        // Form text boxes are FloatLabeledEditText wrappers, so typing has to go into their inner
        // EditText.
        return ((FloatLabeledEditText) main.findViewById(id)).getEditText();
    }

    private AutoCompleteTextView dropDown(int id) {
        // Searches from the decor view, so any field in the activity's window can be found.
        return dropDown(main.getWindow().getDecorView(), id);
    }

    /** The text box of the spinner or auto-complete field `id` under `in`. */
    static AutoCompleteTextView dropDown(View in, int id) {
        View box = in.findViewById(id);
        // A spinner box holds customMaterialSpinner and an auto-complete box holds
        // customAutoCompleteTv; the spinner is tried first, and either one is cast to
        // AutoCompleteTextView.
        View spinner = box.findViewById(R.id.customMaterialSpinner);
        return (AutoCompleteTextView) (spinner != null ? spinner : box.findViewById(R.id.customAutoCompleteTv));
    }

    /** Opens the drop-down as a tap does (once a user could see it) and taps the row that reads `text`. */
    static void pick(AutoCompleteTextView box, String text) {
        // Jobs.seen is applied to the box before the click; the click and showDropDown then open
        // the list.
        Jobs.seen(box).performClick();
        box.showDropDown();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the list's rows are laid out
        ListPopupWindow popup = ReflectionHelpers.getField(box, "mPopup");
        // Rows are matched by String.valueOf of each adapter item, so the item's toString must
        // equal the label exactly.
        for (int i = 0; i < box.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(box.getAdapter().getItem(i)))) {
                assertTrue(popup.performItemClick(i));
                shadowOf(Looper.getMainLooper()).idle();
                // The click must write the row's text into the box, or the pick counts as failed.
                assertEquals(text, box.getText().toString());
                return;
            }
        }
        // Reached when no row matched; an empty adapter gives "in 0 rows".
        throw new AssertionError("no row " + text + " in " + box.getAdapter().getCount() + " rows");
    }

    /** Jobs.waitFor, with the screen's clock running too (layout passes, posted delays). */
    private static void await(String what, BooleanSupplier done) {
        Jobs.waitFor(what, () -> {
            // Each check first advances the clock by 100 ms, so work the screen posts 350 ms ahead
            // runs by the fourth check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return done.getAsBoolean();
        });
    }
}
