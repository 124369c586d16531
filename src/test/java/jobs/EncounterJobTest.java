/*
 * Robolectric tests that drive a patient chart through the real MainActivity. openChartTab signs
 * in, finds the patient whose pid is "5001" in the drawer search and selects a chart tab; each
 * test then works on the Encounters list, the add-encounter form or the Summary card. The reading
 * helpers rows, texts and summary flatten visible TextViews into "|"-separated strings, so
 * assertions can match whole labels. fragment searches nested fragment managers for the resumed
 * screen of a class. Every action is followed by settle or Jobs.waitFor with a condition, so the
 * next read sees the screen that the action led to.
 */
package jobs;

import static jobs.Jobs.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.NuanceCommentsFragment;
import fragments.Patients.NewPatientSummaryFragment;
import fragments.Patients.PatientPagerFragment;
import fragments.encounter.AddPatientEncounterFragment;
import fragments.encounter.EncounterListSearchFragment;
import fragments.encounter.PatientEncounterListFragment;
import fragments.encounter.providerNote.ProviderNoteFragment;
import models.Patient;
import util.utilities.Util;

/**
 * The class keeps no fields, so each test starts from its own activity built in openChartTab.
 */
@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class)
public class EncounterJobTest {

    /**
     * The steps build on one another in a fixed order: the encounter saved here is the one the
     * case search finds and the delete then removes.
     */
    @Test
    public void theEncountersTabListsThePatientsEncountersAndANewOneIsSavedThroughTheServer() {
        MainActivity main = openChartTab("Encounters");
        // rows counts only children holding "Encounter Type:", so the wait ends once both seeded
        // encounters are bound.
        settle("the encounter list", () -> rows(main).size() == 2);
        assertTrue(rows(main).get(0).contains("Visit Reason: Annual check-up"));
        assertTrue(rows(main).get(1).contains("Visit Reason: Blood pressure review"));
        // find returns null when the list's view has no shown CheckBox, so any visible pick box in
        // a row fails this check.
        assertNull("a row's pick box, kept for the fax screens", VitalsJobTest.find(fragment(main, PatientEncounterListFragment.class).getView(), CheckBox.class, View::isShown));

        AddPatientEncounterFragment form = openAddForm(main);
        // Positions index the drop-down rows. The row assertions further down expect position 1 of
        // the reason list to read Blood pressure review and position 0 of the type list to read
        // Office Visit.
        pick(form, R.id.visitReasonSpinner, 1);
        pick(form, R.id.local_auto_enc_type, 0);
        pick(form, R.id.local_auto_enc_template, 0);
        RecordJobs.pick(form.getView().findViewById(R.id.spinnerEncCase), "Knee pain evaluation"); // one of the patient's two cases
        Jobs.tap(form.getView().findViewById(R.id.btnSave));

        // The saved encounter opens in the note editor; back in the chart, the list has it, at the patient's default location.
        settle("the saved encounter's note", () -> Util.getCurrentFragment(main) instanceof ProviderNoteFragment);
        // Back leaves the note editor for the chart, whose list must rebuild before the wait below
        // sees a third row.
        main.onBackPressed();
        settle("the list with the new encounter", () -> rows(main).size() == 3);
        // The new encounter is read from the last row, index 2, so the two seeded encounters are
        // expected to stay ahead of it.
        String row = rows(main).get(2);
        // The visit date must be today's in MM/dd/yyyy, so the form has to default to the current
        // day; the Facility text checks the patient's default location.
        assertTrue(row, row.contains("Facility: Harbor Main Office") && row.contains("Visit Reason: Blood pressure review")
                && row.contains("Encounter Type: Office Visit") && row.contains("Provider: Alex Morgan") && row.contains("|Draft|")
                && row.contains("Visit Date: " + LocalDate.now().format(DateTimeFormatter.ofPattern("MM/dd/yyyy"))));

        // The advanced search's Case finds the encounter made on that case; a draft, it is removed from its note's menu.
        View search = openSearch(main);
        // The search screen keeps its last mode. Here this tap opens the advanced fields, and the
        // same tap after the deletion switches back to Basic Search.
        Jobs.tap(search.findViewById(R.id.tv_advance_search));
        // The case field is not looked up by id but by its adapter: it has two entries and the
        // second is the patient's other case, which only the case list satisfies.
        RecordJobs.pick(VitalsJobTest.find(NotesJobs.screen(main), AutoCompleteTextView.class, v -> v.getAdapter() != null
                && v.getAdapter().getCount() == 2 && "Wrist sprain".equals(v.getAdapter().getItem(1).toString())), "Knee pain evaluation");
        Jobs.tap(NotesJobs.screen(main).findViewById(R.id.btnSave));
        // Matching the whole saved row string shows that the case filter kept the new encounter
        // and nothing else.
        settle("the encounter of that case", () -> rows(main).size() == 1 && rows(main).get(0).equals(row));
        Jobs.tap(NotesJobs.row(NotesJobs.showing(main, PatientEncounterListFragment.class, "Blood pressure review"), "Blood pressure review"));
        settle("the draft's note", () -> Util.getCurrentFragment(main) instanceof ProviderNoteFragment);
        // While the note editor shows, delete is an item of the activity's options menu; answering
        // Yes then brings up a form that asks for the reason.
        shadowOf(main).clickMenuItem(R.id.action_delete_encounter);
        NotesJobs.answer("Yes");
        settle("the reason form", () -> fragment(main, NuanceCommentsFragment.class) != null);
        View reason = fragment(main, NuanceCommentsFragment.class).getView();
        Jobs.type(VitalsJobTest.find(reason, EditText.class, View::isShown), "Opened on the wrong case.");
        NotesJobs.tap(reason, "Delete");
        // rows returns an empty list when the list fragment is not resumed, so the fragment check
        // stops an empty result from passing before the list is back.
        settle("the list without the removed encounter", () -> fragment(main, PatientEncounterListFragment.class) != null && rows(main).isEmpty());

        // The list's search: by a basic filter (the visit reason), then by dates (advanced), each listing only its encounters.
        search = openSearch(main);
        Jobs.tap(search.findViewById(R.id.tv_advance_search)); // Basic Search, which clears the case
        // Basic Search filters on one field picked in case_filter_spinner; picking Visit Reason
        // brings up the text field labelled with it.
        RecordJobs.pick(search.findViewById(R.id.case_filter_spinner), "Visit Reason");
        Jobs.type(NotesJobs.field(NotesJobs.screen(main), "Visit Reason"), "Annual check-up");
        Jobs.tap(search.findViewById(R.id.btnSave));
        settle("the encounters of that reason", () -> rows(main).size() == 1 && rows(main).get(0).contains("Visit Reason: Annual check-up"));
        search = openSearch(main);
        Jobs.tap(search.findViewById(R.id.tv_advance_search));
        // Months are passed as 1-12; pickDate shifts them to the picker's zero-based month.
        pickDate(main, NotesJobs.field(NotesJobs.screen(main), "From"), 2026, 12, 1);
        pickDate(main, NotesJobs.field(NotesJobs.screen(main), "To"), 2026, 12, 5);
        assertTrue("the dates on a full row", NotesJobs.field(NotesJobs.screen(main), "To").getWidth() > 400);
        Jobs.tap(search.findViewById(R.id.btnSave));
        settle("the encounters of those dates", () -> rows(main).size() == 1 && rows(main).get(0).contains("Visit Date: 12/01/2026"));
        // The list's words must end with the date range and a count of one applied filter.
        assertTrue(NotesJobs.words(fragment(main, PatientEncounterListFragment.class).getView()).endsWith("|Date: 12/01/2026 to 12/05/2026|Filters Applied (1)|"));
    }

    /**
     * Opens the search from the activity menu, waits until EncounterListSearchFragment is current
     * and returns NotesJobs.screen's view. Callers look up tv_advance_search and btnSave in that
     * view, so each search needs a fresh call instead of an earlier view.
     */
    private static View openSearch(MainActivity main) {
        NotesJobs.menu(main, R.id.action_note_search);
        settle("the encounter search", () -> Util.getCurrentFragment(main) instanceof EncounterListSearchFragment);
        return NotesJobs.screen(main);
    }

    /** Taps the date field and picks that day (month 1-12) in its date picker. */
    private static void pickDate(MainActivity main, EditText field, int year, int month, int day) {
        Jobs.tap(field);
        // A one-element array lets the lambda hand the found dialog out, since a lambda can only
        // capture effectively final locals.
        DatePickerDialog[] picker = new DatePickerDialog[1];
        settle("the date picker", () -> {
            // Only the activity's top-level fragments are scanned; when several pickers are
            // present, the last one in the list is kept.
            for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof DatePickerDialog) picker[0] = (DatePickerDialog) f;
            // Waiting for getDialog as well as the fragment keeps the OK lookup below from
            // reaching a dialog that is not yet created.
            return picker[0] != null && picker[0].getDialog() != null;
        });
        // The picker counts months from zero, so December, passed as 12, goes in as 11.
        picker[0].onDayOfMonthSelected(year, month - 1, day);
        Jobs.tap(picker[0].getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok));
        // The field is filled only after OK, so non-empty text shows that the picked date was
        // written back.
        settle("the date picked", () -> field.getText().length() > 0);
    }

    @Test
    public void creatingWithoutAnEncounterTypeIsRefusedOnTheForm() {
        MainActivity main = openChartTab("Encounters");
        AddPatientEncounterFragment form = openAddForm(main);
        // words reads the laid-out form in screen order, so endsWith checks that Cancel and Create
        // are its last two labels.
        String words = NotesJobs.words(NotesJobs.laidOut(form.getView()));
        assertTrue(words, words.contains("|Link an appointment|") && words.contains("|Non-MU|") && words.endsWith("|Cancel|Create|"));
        assertTrue(form.getView().findViewById(R.id.btnSave) instanceof Button);

        // Create is tapped with no encounter type picked.
        Jobs.tap(form.getView().findViewById(R.id.btnSave));

        assertEquals("Encounter type cannot be empty.", ShadowToast.getTextOfLatestToast());
        // The refused form stays current instead of opening the note editor.
        assertTrue(Util.getCurrentFragment(main) instanceof AddPatientEncounterFragment);
    }

    @Test
    public void aVisitReasonAddedFromTheFormIsPickedInIt() {
        MainActivity main = openChartTab("Encounters");
        AddPatientEncounterFragment form = openAddForm(main);
        // The add icon sits inside the visitReasonSpinner container, so it is looked up there and
        // not in the whole form.
        Jobs.tap(form.getView().findViewById(R.id.visitReasonSpinner).findViewById(R.id.addReasonImgV));
        // getLatestDialog returns the most recently created dialog, which is the add-reason dialog
        // just opened.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        Jobs.type(NotesJobs.field(dialog.getWindow().getDecorView(), "Please enter reason"), "Knee pain");
        Jobs.tap(dialog.findViewById(R.id.btnSave));

        // autoComplete digs the text field out of the same container; its text, not a list
        // position, shows which reason is picked.
        AutoCompleteTextView reason = autoComplete(form.getView().findViewById(R.id.visitReasonSpinner));
        settle("the new reason picked", () -> "Knee pain".equals(reason.getText().toString()));
    }

    @Test
    public void theSummarysLastEncounterIsFollowedUpAndTheFollowUpIsTheLastOneWhenTheChartIsReopened() {
        MainActivity main = openChartTab("Summary");
        // Waiting for the follow-up button to be shown, and not only for the fragment, means the
        // last encounter's card has loaded.
        settle("the last encounter", () -> fragment(main, NewPatientSummaryFragment.class) != null
                && fragment(main, NewPatientSummaryFragment.class).getView().findViewById(R.id.btn_follow_up_enc).isShown());
        View summary = fragment(main, NewPatientSummaryFragment.class).getView();
        // The ids are given in their expected reading order: record number, encounter heading,
        // date, then the preview button.
        ImmunizationJobTest.readsInOrder(summary, R.id.tvMRN, R.id.ll_encounter_heading, R.id.tv_date, R.id.btn_view_edit);
        assertEquals("Date: 12/01/2026|Reason: Blood pressure review|Type: Telehealth|draft|Preview",
                summary(summary, R.id.tv_date, R.id.tv_reason, R.id.tv_type, R.id.tv_status, R.id.btn_view_edit));

        // Following up creates a new encounter and opens its note; reopening the chart afterwards
        // makes the summary load again.
        Jobs.tap(summary.findViewById(R.id.btn_follow_up_enc));
        settle("the follow-up's note", () -> Util.getCurrentFragment(main) instanceof ProviderNoteFragment);
        main.onBackPressed();
        ProgramsJobs.reopenChart(main, "Rivera", "5001");
        String today = LocalDate.now().format(DateTimeFormatter.ofPattern("MM/dd/yyyy"));
        // The follow-up keeps the last encounter's reason but carries today's date and draft
        // status.
        settle("the follow-up as the last encounter", () -> fragment(main, NewPatientSummaryFragment.class) != null
                && summary(fragment(main, NewPatientSummaryFragment.class).getView(), R.id.tv_date, R.id.tv_reason, R.id.tv_status)
                        .equals("Date: " + today + "|Reason: Blood pressure review|draft"));
    }

    /** The texts of those views, trimmed, joined by "|". */
    private static String summary(View in, int... ids) {
        // Each id must resolve to a TextView under `in`, or the lookup or the cast throws.
        StringBuilder out = new StringBuilder();
        for (int id : ids) out.append(out.length() > 0 ? "|" : "").append(((TextView) in.findViewById(id)).getText().toString().trim());
        return out.toString();
    }

    /** Signs in, finds the seeded patient in the right drawer's search, opens the chart and taps the named tab. */
    static MainActivity openChartTab(String tab) {
        // setup runs the activity to resumed with the sign-in intent, so the drawer search can be
        // used right away.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Jobs.signInAsProvider()).setup().get();
        ((EditText) main.findViewById(R.id.searchTopEditText)).setText("Rivera");
        RecyclerView rows = main.findViewById(R.id.patient_rv);
        View[] row = new View[1];
        Jobs.waitFor("the patient in the search results", () -> {
            // The list is measured and laid out at 480 by 800 on every check, so the RecyclerView
            // binds its rows and getChildCount sees them.
            rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 480, 800);
            for (int i = 0; i < rows.getChildCount(); i++) {
                Object tag = rows.getChildAt(i).getTag();
                // Rows carry their Patient as the tag. Matching pid "5001" picks the seeded
                // patient even when other rows match the name, and the last match wins.
                if (tag instanceof Patient && "5001".equals(((Patient) tag).pid)) row[0] = rows.getChildAt(i);
            }
            return row[0] != null;
        });
        row[0].performClick();
        Jobs.waitFor("the chart", () -> Util.getCurrentFragment(main) instanceof PatientPagerFragment);
        TabLayout tabs = main.findViewById(R.id.pager_tab_layout);
        // contentEquals compares with the tab's CharSequence text; a name that matches no tab
        // leaves the current tab selected.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (tab.contentEquals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).select();
        }
        // The condition is already true, so this call is made only for settle's own waiting.
        settle("the " + tab + " tab", () -> true);
        return main;
    }

    /** Taps the list's add button once the chart has loaded the encounter settings. */
    static AddPatientEncounterFragment openAddForm(MainActivity main) {
        // The plus button is tapped again on each check, because a tap made before the encounter
        // settings load does not open the form. The list can be missing at first, hence the null
        // guard.
        settle("the add form", () -> {
            Fragment list = fragment(main, PatientEncounterListFragment.class);
            if (list != null) NotesJobs.plus(list.getView());
            return Util.getCurrentFragment(main) instanceof AddPatientEncounterFragment;
        });
        // As with the tab, the true condition is there only for settle's waiting, so the form's
        // defaults are in place before the caller picks values.
        settle("the form's defaults", () -> true);
        return (AddPatientEncounterFragment) Util.getCurrentFragment(main);
    }

    /** Opens the drop-down of the field in `parent` and taps its row at `position`. */
    static void pick(Fragment form, int parent, int position) {
        // `parent` can be the field itself or any container of it; autoComplete returns the first
        // AutoCompleteTextView found depth-first, or null when there is none.
        NotesJobs.pick(autoComplete(form.getView().findViewById(parent)), position);
    }

    /**
     * The search goes depth-first in child order; a view that is neither the type nor a group ends
     * its branch with null.
     */
    private static AutoCompleteTextView autoComplete(View v) {
        if (v instanceof AutoCompleteTextView) return (AutoCompleteTextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            AutoCompleteTextView found = autoComplete(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static List<String> rows(MainActivity main) {
        // The marker keeps only rows that show an encounter type; children without that label are
        // dropped.
        return rows(main, PatientEncounterListFragment.class, "Encounter Type:");
    }

    /** The visible texts of each row (one holding `marker`) of the list in the chart tab `tab`. */
    static List<String> rows(MainActivity main, Class<? extends Fragment> tab, String marker) {
        List<String> out = new ArrayList<>();
        Fragment list = fragment(main, tab);
        // A tab fragment that is missing, not resumed or without a view gives an empty list, which
        // callers cannot tell apart from a list with no rows.
        if (list == null) return out;
        ViewGroup rows = list.getView().findViewById(R.id.customRecyclerView);
        // A height of 4000 pixels leaves room for many more rows than the tests seed, so every row
        // gets a child view to read.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 4000);
        for (int i = 0; i < rows.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            texts(rows.getChildAt(i), row);
            if (row.indexOf(marker) >= 0) out.add(row.toString());
        }
        return out;
    }

    /**
     * Reads in preorder: a visible TextView adds its text and then "|", and its children follow,
     * so two labels read "A|B|". Only the view's own visibility is checked, so a visible label
     * inside a hidden parent still counts.
     */
    private static void texts(View v, StringBuilder into) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) into.append(((TextView) v).getText()).append('|');
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), into);
    }

    static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        // List.of is immutable, so it is copied into an ArrayList that can grow as child managers
        // are found.
        List<FragmentManager> managers = new ArrayList<>(List.of(main.getSupportFragmentManager()));
        // An index loop is used instead of for-each because the list grows during the walk; this
        // makes a breadth-first search over all nested managers.
        for (int i = 0; i < managers.size(); i++) {
            for (Fragment f : managers.get(i).getFragments()) {
                // Only a resumed fragment with a view matches, so a screen left on the back stack
                // is skipped even while it is still added.
                if (type.isInstance(f) && f.isResumed() && f.getView() != null) return type.cast(f);
                // Only added fragments have their child manager queued.
                if (f.isAdded()) managers.add(f.getChildFragmentManager());
            }
        }
        return null;
    }

    /** Waits while the app's delayed work (posted tasks, network answers) runs on the main thread. */
}
