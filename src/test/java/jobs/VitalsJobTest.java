/*
 * Robolectric tests of the chart's Vitals tab: the list, the add form's layout, the refusal form,
 * the pulse range check, the comment overlay, saving, trends, deleting, a child's growth
 * percentiles and growth chart printing. The file also holds view helpers that other job tests
 * import statically: openChart reaches a chart through the right search drawer, and fragment finds
 * a resumed fragment across nested managers. find searches the view tree depth-first, texts
 * flattens visible text, and tapTab picks a chart tab. The tests chain these helpers: openChart,
 * then tapTab, then fragment lookups inside settle conditions before each assertion.
 */
package jobs;

import static jobs.Jobs.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.Patients.PatientPagerFragment;
import fragments.Vitals.AddNewVitalsFragment;
import fragments.Vitals.AddVitalRefusalFragment;
import fragments.Vitals.VitalsListFragment;
import fragments.charts.GrowthChartFragment;
import fragments.charts.LabTrendsActivity;
import models.Patient;

@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w360dp-h1600dp")
public class VitalsJobTest {

    /** Waits while the app's delayed work (posted tasks, frames) runs on the main thread. */

    /** Sign in, swipe the right search panel in, search the patient, tap the row: the patient's chart opens. */
    static MainActivity openChart(String keyword, String pid) {
        // Builds a fresh signed-in MainActivity through setup, then opens the chart in it with the
        // two-argument overload.
        return openChart(Robolectric.buildActivity(MainActivity.class, Jobs.signInAsProvider()).setup().get(), keyword, pid);
    }

    /** In the window of `main`, finds the patient in the right drawer's search and opens the chart. */
    static MainActivity openChart(MainActivity main, String keyword, String pid) {
        // Passing false opens the drawer at once, with no animation, so the wait below does not
        // hang on a drawer animation.
        find(main.getWindow().getDecorView(), DrawerLayout.class, d -> true).openDrawer(GravityCompat.END, false); // the swipe from the right edge
        settle("the search panel", () -> main.findViewById(R.id.rightFragmentContainer).isShown());
        Jobs.type(main.findViewById(R.id.searchTopEditText), keyword);
        RecyclerView found = main.findViewById(R.id.patient_rv);
        View[] row = new View[1];
        // Rows are matched on the pid of their Patient tag, not on their text, so several patients
        // matching the keyword cannot be mixed up. The array carries the match out of the lambda
        // for the tap.
        settle("the patient in the search results", () -> (row[0] = find(found, View.class,
                v -> v.getTag() instanceof Patient && pid.equals(((Patient) v.getTag()).pid))) != null);
        Jobs.tap(row[0]);
        settle("the patient's chart", () -> fragment(main, PatientPagerFragment.class) != null);
        // The drawer is shut only after the chart fragment exists, so callers start from the chart
        // with nothing over it.
        Jobs.drawerShut(main, GravityCompat.END);
        return main;
    }

    /** The resumed fragment of that class, anywhere in the activity (pager pages included). */
    static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        // This is a breadth-first walk over fragment managers. Each added fragment's child manager
        // is appended to the list while it is walked, which reaches pager pages and nested
        // fragments. An index loop is needed because a for-each over the growing ArrayList would
        // throw ConcurrentModificationException. The first resumed match with a view, in that
        // order, wins, and the result is null when there is none.
        List<FragmentManager> managers = new ArrayList<>();
        managers.add(main.getSupportFragmentManager());
        for (int i = 0; i < managers.size(); i++) {
            for (Fragment f : managers.get(i).getFragments()) {
                if (type.isInstance(f) && f.isResumed() && f.getView() != null) return type.cast(f);
                if (f.isAdded()) managers.add(f.getChildFragmentManager());
            }
        }
        return null;
    }

    /**
     * The search is depth-first and pre-order: the root is tested first, then each child's subtree
     * in order. The first match is returned, or null when there is none. An outer container that
     * matches therefore wins over the views inside it. For example, find(wrapper, EditText.class,
     * e -> true) returns the first EditText under an input wrapper.
     */
    static <T extends View> T find(View root, Class<T> type, Predicate<T> test) {
        if (type.isInstance(root) && test.test(type.cast(root))) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T t = find(((ViewGroup) root).getChildAt(i), type, test);
                if (t != null) return t;
            }
        }
        return null;
    }

    /**
     * texts uses find only as a walker: the predicate always returns false, so every TextView,
     * EditText included, is visited. Each TextView whose own visibility is VISIBLE adds its text
     * and a '|'. For example, a label "Blood Pressure" followed by "128/84 mmHg" gives "Blood
     * Pressure|128/84 mmHg|". Only the view's own visibility is checked, not that of its parents.
     */
    static String texts(View root) {
        StringBuilder all = new StringBuilder();
        find(root, TextView.class, t -> {
            if (t.getVisibility() == View.VISIBLE) all.append(t.getText()).append('|');
            return false;
        });
        return all.toString();
    }

    /**
     * Taps every tab whose title equals the name. With no match nothing is tapped, and it is the
     * caller's next wait that fails.
     */
    static void tapTab(MainActivity main, String name) {
        TabLayout tabs = find(fragment(main, PatientPagerFragment.class).getView(), TabLayout.class, t -> true);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (name.contentEquals(tabs.getTabAt(i).getText())) Jobs.tap(tabs.getTabAt(i).view);
        }
    }

    private static VitalsListFragment vitalsTab(MainActivity main) {
        tapTab(main, "Vitals");
        // "68" is one of Rivera's kept readings. Waiting for it means the list has loaded before
        // the fragment is returned.
        settle("the vitals list", () -> fragment(main, VitalsListFragment.class) != null
                && texts(fragment(main, VitalsListFragment.class).getView()).contains("68"));
        return fragment(main, VitalsListFragment.class);
    }

    /**
     * Types the pulse and taps Save in one step. Both the refused pulse and the accepted pulse go
     * through here.
     */
    private static void enterPulse(AddNewVitalsFragment add, String pulse) {
        Jobs.type(find(add.getView().findViewById(R.id.etu_pulse_result), EditText.class, e -> true), pulse);
        Jobs.tap(add.getView().findViewById(R.id.btnSave));
    }

    @Test
    public void theChartListsThePatientsVitalsAndAPulseOutsideTheRangeIsRefusedThenSavedAndShown() {
        // In the window where the Scheduler's comment overlay (Save & Seen beside Save) saved a note on Rivera's visit.
        Fragment scheduler = SchedulingUi.morgansDay(SchedulingUi.openScheduler());
        // Finds Rivera's visit on Alex Morgan's day, then climbs to the list's direct child so
        // that the notes button below is found within that row.
        View visit = SchedulingUi.shown(scheduler.getView(), "Jamie Rivera");
        while (!(visit.getParent() instanceof RecyclerView)) visit = (View) visit.getParent();
        Jobs.tap(visit.findViewById(R.id.oak_med_notes_tv));
        SchedulingUi.comment(scheduler.requireActivity(), "Add Note", "Bring the home blood pressure log.");
        // The chart opens in the same activity the Scheduler ran in. The vitals checks therefore
        // follow the scheduler's use of the comment overlay in that window.
        MainActivity main = openChart((MainActivity) scheduler.requireActivity(), "Rivera", "5001");
        VitalsListFragment list = vitalsTab(main);
        // "91" comes from another patient's vitals, so its absence shows that the list is limited
        // to Rivera.
        assertFalse("another patient's vitals", texts(list.getView()).contains("91"));
        assertFalse("the provider note's Cancel and Save", list.getView().findViewById(R.id.btnCancel).isShown() || list.getView().findViewById(R.id.btnSave).isShown());
        assertNull("a Select all box", find(list.getView(), android.widget.CheckBox.class, View::isShown));
        assertNotNull("the add button's icon", ((android.widget.ImageView) list.getView().findViewById(R.id.addFloatingBtn)).getDrawable());
        assertNotNull("the growth chart button's icon", ((android.widget.ImageView) list.getView().findViewById(R.id.addFloatingBtnLeft)).getDrawable());
        assertNotNull("the tab bar's colour under the tabs' white titles", find(fragment(main, PatientPagerFragment.class).getView(), TabLayout.class, t -> true).getBackground());
        Jobs.tap(list.getView().findViewById(R.id.addFloatingBtn));
        settle("the add vitals screen", () -> fragment(main, AddNewVitalsFragment.class) != null);
        AddNewVitalsFragment add = fragment(main, AddNewVitalsFragment.class);
        // The form reads from its units, measurements, then each vital's section (Systolic beside and before Diastolic),
        // with Cancel, Record Refusal and Save at its foot.
        String form = NotesJobs.words(NotesJobs.laidOut(add.getView()));
        // (?s) lets .* cross line breaks, and each \\| matches a literal separator. The fixed
        // pieces pin the order of units, measurements and the Blood Pressure section. The words
        // must end with Office Test, Cancel, Record Refusal and Save.
        assertTrue(form, form.matches("(?s).*Metric units\\|Standard units\\|Measurement\\|lbs\\|oz\\|ft\\|in\\|.*\\|Blood Pressure\\|mmHg\\|mmHg\\|.*"
                + "\\|Office Test\\|Cancel\\|Record Refusal\\|Save\\|"));
        // Systolic's right edge at or left of Diastolic's left edge puts the two side by side,
        // Systolic first, with no overlap.
        assertTrue(add.getView().findViewById(R.id.etu_bp_sys).getRight() <= add.getView().findViewById(R.id.etu_bp_dia).getLeft());

        // btnThree is the form's Record Refusal button.
        Jobs.tap(add.getView().findViewById(R.id.btnThree)); // Record Refusal: its form, then back
        settle("the refusal form", () -> fragment(main, AddVitalRefusalFragment.class) != null);
        View refusal = fragment(main, AddVitalRefusalFragment.class).getView();
        Jobs.type(find(refusal.findViewById(R.id.custom_floating_label_with_count), EditText.class, e -> true), "Declined the scale.");
        Jobs.tap(refusal.findViewById(R.id.btnCancel));
        settle("the add vitals screen again", () -> fragment(main, AddNewVitalsFragment.class) != null);
        // The same add fragment taken before the refusal form is read again. Its respiration field
        // is still empty after the refusal was typed and cancelled.
        assertEquals("the respiration left as it was", "", find(add.getView().findViewById(R.id.etu_resp_result), EditText.class, e -> true).getText().toString());

        // 250 is above the 220 limit that the message names, so the save is refused.
        enterPulse(add, "250");
        settle("the range message", () -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("220"));
        // Running two seconds of main-thread work and then finding the form still resumed shows
        // that no delayed navigation left the form after the refusal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue("stays on the add screen", add.isResumed());

        // The comments box opens the comment overlay: what is typed there fills the box, and is kept with the vitals.
        EditText comments = find(add.getView().findViewById(R.id.tv_comments), EditText.class, e -> true);
        Jobs.tap(comments);
        // The overlay opens inside rl_nuance_input, and its Cancel is checked before it is used.
        assertEquals("Cancel", ((TextView) main.findViewById(R.id.rl_nuance_input).findViewById(R.id.btnCancel)).getText().toString());
        SchedulingUi.comment(main, "Comment", "Measured after a ten-minute rest.");
        assertEquals("Measured after a ten-minute rest.", comments.getText().toString());
        Jobs.type(find(add.getView().findViewById(R.id.etu_bp_sys), EditText.class, e -> true), "128");
        Jobs.type(find(add.getView().findViewById(R.id.etu_bp_dia), EditText.class, e -> true), "84");
        enterPulse(add, "72");
        // The save is done only when the add form is gone and a list shows 72. The toast and the
        // rows are read after that.
        settle("the list with the new pulse", () -> fragment(main, AddNewVitalsFragment.class) == null
                && fragment(main, VitalsListFragment.class) != null
                && texts(fragment(main, VitalsListFragment.class).getView()).contains("72"));
        assertEquals("Vitals saved successfully.", ShadowToast.getTextOfLatestToast());
        String shown = texts(fragment(main, VitalsListFragment.class).getView());
        // texts joins the views with '|', so "Blood Pressure|128/84 mmHg|" is the new row's label
        // and value. The older 68 must remain.
        assertTrue(shown, shown.contains("Blood Pressure|128/84 mmHg|") && shown.contains("68"));
        // View Comment opens a dialog that holds the comment typed into the overlay.
        Jobs.tap(find(fragment(main, VitalsListFragment.class).getView(), TextView.class, t -> "View Comment".contentEquals(t.getText())));
        assertTrue(TasksJobTest.Ui.texts(TasksJobTest.Ui.latestDialog().getWindow().getDecorView()).contains("Measured after a ten-minute rest."));
        TasksJobTest.Ui.latestDialog().dismiss();

        Jobs.tap(fragment(main, VitalsListFragment.class).getView().findViewById(R.id.btnVitalTrends));
        // Robolectric records a started activity rather than running it. The recorded intent is
        // therefore used to build and set up LabTrendsActivity by hand.
        LabTrendsActivity trends = Robolectric.buildActivity(LabTrendsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        settle("this month's readings in the trends table", () -> texts(trends.findViewById(R.id.container)).contains("128/84"));
        String table = texts(trends.findViewById(R.id.container));
        // The trends table writes the pulse as a decimal, so 72 reads "72.0".
        assertTrue(table, table.contains("Blood Pressure|") && table.contains("Pulse|") && table.contains("72.0|"));

        // The new reading, long-pressed in the list, is deleted.
        View reading = find(fragment(main, VitalsListFragment.class).getView(), View.class, v -> v.isLongClickable() && texts(v).contains("128/84"));
        // The pre-order find returns the outermost long-clickable view that shows 128/84, which is
        // the row itself.
        Jobs.seen(reading).performLongClick();
        RecordJobs.tapOption("Delete Vital");
        // Confirms the delete with the alert dialog's positive button. The wait then needs both
        // the toast and the row gone.
        Jobs.tap(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE));
        settle("the list without it", () -> ShadowToast.showedToast("Vital deleted successfully.")
                && !texts(fragment(main, VitalsListFragment.class).getView()).contains("128/84"));
    }

    /** A child's weight, length and head circumference read their percentiles, at his age, from the kept growth curves; his growth chart draws and prints his readings. */
    @Test
    public void aChildsVitalsReadTheirPercentilesFromTheGrowthCurves() throws Exception {
        MainActivity main = openChart("Marchetti", "5004");
        tapTab(main, "Vitals");
        settle("the vitals list", () -> fragment(main, VitalsListFragment.class) != null);
        Jobs.tap(fragment(main, VitalsListFragment.class).getView().findViewById(R.id.addFloatingBtn));
        settle("the add vitals screen", () -> fragment(main, AddNewVitalsFragment.class) != null);
        View add = fragment(main, AddNewVitalsFragment.class).getView();
        settle("the form knowing his age", () -> add.findViewById(R.id.et_head_wei_f_len_percent).isShown()); // the percentiles a child's age asks for
        // These are standard units: 25 lbs is about 11.3 kg, and 2 ft 10 in is 34 in, about 86.4
        // cm. The 18.5 in below is about 47.0 cm, which gives the figures the later comment uses.
        Jobs.type(find(add.findViewById(R.id.etu_weight_1), EditText.class, e -> true), "25");
        Jobs.type(find(add.findViewById(R.id.etu_height_1), EditText.class, e -> true), "2");
        Jobs.type(find(add.findViewById(R.id.etu_height_2), EditText.class, e -> true), "10");
        Jobs.type(find(add.findViewById(R.id.etu_head_circum_val), EditText.class, e -> true), "18.5");
        EditText head = add.findViewById(R.id.etHeadCircumPer), forLength = add.findViewById(R.id.et_wei_f_len_percent);
        // each typed value asks again (feet before inches): the answers for the whole length and weight
        java.util.function.Predicate<EditText> nearMedian = e -> e.getText().toString().matches("[0-9.]+")
                && Double.parseDouble(e.getText().toString()) > 20 && Double.parseDouble(e.getText().toString()) < 50;
        // Each percentile counts only as a plain number strictly between 20 and 50. The wait
        // covers the recalculation after each entry.
        settle("the percentiles", () -> nearMedian.test(head) && nearMedian.test(forLength));
        assertTrue(head.getText() + " " + forLength.getText(), Jobs.seen(head).getText().toString().matches("[0-9.]+") && Jobs.seen(forLength).getText().toString().matches("[0-9.]+"));
        // 47 cm at 21 months is a little under the median; 11.3 kg at 86 cm a little under it too
        double hc = Double.parseDouble(head.getText().toString()), wfl = Double.parseDouble(forLength.getText().toString());
        assertTrue(hc + " " + wfl, hc > 20 && hc < 50 && wfl > 20 && wfl < 50);
        // The BMI percentile only needs to be non-empty, so its value is not checked.
        settle("the BMI percentile", () -> ((EditText) add.findViewById(R.id.et_bmi_percent)).length() > 0); // the app shows it from 2 years on

        // His growth chart draws his four kept weights on the WHO curves of his age, and Print sends them to the PDF viewer.
        openChart(main, "Marchetti", "5004");
        tapTab(main, "Vitals");
        settle("his vitals", () -> fragment(main, VitalsListFragment.class) != null && texts(fragment(main, VitalsListFragment.class).getView()).contains("09/14/2026"));
        Jobs.tap(fragment(main, VitalsListFragment.class).getView().findViewById(R.id.addFloatingBtnLeft));
        settle("his weight-for-age chart", () -> fragment(main, GrowthChartFragment.class) != null
                && texts(fragment(main, GrowthChartFragment.class).getView()).contains("Birth to 24 months|[Weight]|"));
        com.github.mikephil.charting.charts.LineChart chart = find(fragment(main, GrowthChartFragment.class).getView(), com.github.mikephil.charting.charts.LineChart.class, c -> true);
        StringBuilder sets = new StringBuilder();
        // Each data set adds its label, then its entry count, then '|'. For example, a set
        // labelled " 1" with 25 points gives " 125|", and the Vitals set with 4 points gives
        // "Vitals4|".
        chart.getData().getDataSets().forEach(d -> sets.append(d.getLabel()).append(d.getEntries().size()).append('|'));
        assertEquals(" 125| 225| 325|Vitals4|", sets.toString()); // the three curves' 25 monthly points, then his four weights
        shadowOf(main).clickMenuItem(R.id.action_print);
        java.io.File pdf = new java.io.File(fragments.Fax.utils.ZalteRoUtils.getPdfFilePath(main));
        // Print writes the PDF at ZalteRoUtils's path and opens ZalteRoPdfFragment. Both the
        // current fragment and a non-empty file are awaited.
        settle("his growth chart PDF", () -> util.utilities.Util.getCurrentFragment(main) instanceof fragments.Fax.fragments.ZalteRoPdfFragment && pdf.length() > 0);
        String printed = new String(java.nio.file.Files.readAllBytes(pdf.toPath()));
        // The PDF lists his four weights as one run, lowest to highest.
        assertTrue(printed, printed.contains("(Patient: Theo Marchetti)") && printed.contains("12.0 lbs, 17.5 lbs, 21.2 lbs, 24.0 lbs"));
    }

    @Test
    public void theGrowthChartDrawsTheReferenceCurvesOfThePatientsAgeSegment() throws Exception {
        MainActivity main = openChart("Rivera", "5001");
        tapTab(main, "Vitals");
        settle("the vitals list", () -> fragment(main, VitalsListFragment.class) != null
                && texts(fragment(main, VitalsListFragment.class).getView()).contains("68"));
        Jobs.tap(fragment(main, VitalsListFragment.class).getView().findViewById(R.id.addFloatingBtnLeft));
        settle("the weight-for-age chart", () -> fragment(main, GrowthChartFragment.class) != null
                && texts(fragment(main, GrowthChartFragment.class).getView()).contains("Weight/Age Chart"));
        String chart = texts(fragment(main, GrowthChartFragment.class).getView());
        // For Rivera the chart shows the 2 to 20 years segment, with age in years and weight in
        // lbs on its axes.
        assertTrue(chart, chart.contains("2 to 20 years|[Weight]|") && chart.contains("Age (years)|Weight/Age Chart|Weight (lbs)|"));

        // Printed, the charts go as one PDF to the viewer, which stops at the PDF SDK's licence.
        shadowOf(main).clickMenuItem(R.id.action_print);
        java.io.File pdf = new java.io.File(fragments.Fax.utils.ZalteRoUtils.getPdfFilePath(main));
        settle("the growth chart PDF", () -> util.utilities.Util.getCurrentFragment(main) instanceof fragments.Fax.fragments.ZalteRoPdfFragment && pdf.length() > 0);
        String printed = new String(java.nio.file.Files.readAllBytes(pdf.toPath()));
        // The printed PDF carries the Growth Charts title and Rivera's name as parenthesised PDF
        // strings.
        assertTrue(printed, printed.contains("(Growth Charts) ' (Patient: Jamie Rivera)"));
    }
}
