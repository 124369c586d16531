/*
 * Robolectric tests that drive the chart's Problems tab through MainActivity. They cover filtering
 * by active and inactive status, importing problems parsed from a dictated note, adding a problem
 * picked through ICD code search, and resolving problems whose loss ends a patient's CCM or RPM
 * enrolment. Each test opens the tab with RecordJobs.openTab, acts by tapping real views, and
 * waits with settle until the rendered text or a model singleton changes, because server replies
 * arrive asynchronously. The star and starOf helpers find a code's favourite star by the
 * ICDDataModel tagged on its image, then wait for the server's reply to carry the new flag.
 */
package jobs;

import static jobs.Jobs.settle;
import static jobs.RecordJobs.shown;
import static jobs.VitalsJobTest.find;
import static jobs.VitalsJobTest.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.CCM.problems.ImportProblemsViaDictation.ImportProblemsInputFragment;
import fragments.CCM.problems.ImportProblemsViaDictation.ParsedProblemsListFragment;
import fragments.CCM.problems.AddProblemFragment;
import fragments.CCM.problems.ICDCodeSelectionFragment;
import fragments.CCM.problems.ProblemListFragment;
import fragments.CCM.problems.models.ProblemData;
import fragments.CCM.problems.models.ProblemDataModel;
import models.Labs.ICDDataModel;
import models.Labs.LabsCodeModel;

/**
 * Each test runs under FreshAppRunner with StandInApp as the application, on a tall 360 by 1600 dp
 * screen.
 */
@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w360dp-h1600dp")
public class ProblemsJobTest {

    /**
     * The problem list's text as RecordJobs.shown renders it. The assertions match pieces
     * separated by '|', so a substring such as "Severity: Moderate |Status: Active |" checks the
     * order of the fields as well as their values.
     */
    private static String problems(MainActivity main) {
        return shown(main, ProblemListFragment.class);
    }

    /**
     * The list starts on the Active filter, where the active hypertension row is checked field by
     * field and the inactive bronchitis is absent. The Inactive filter then swaps the two. Active
     * is selected again before adding, so the newly imported active problems can show after the
     * refresh.
     */
    @Test
    public void theProblemsTabFiltersByStatusAndProblemsReadFromADictatedNoteAreAdded() {
        MainActivity main = RecordJobs.openTab("Rivera", "5001", "Problems", ProblemListFragment.class, "Essential hypertension");
        assertTrue(problems(main), problems(main).contains("I10 - Essential (primary) hypertension|SNOMED 59621000|Chronicity Level: Chronic |Severity: Moderate |Status: Active |"));
        assertFalse("an inactive problem under Active", problems(main).contains("Acute bronchitis"));
        Jobs.tap(fragment(main, ProblemListFragment.class).getView().findViewById(R.id.inactiveProblem));
        settle("the inactive problems", () -> problems(main).contains("Acute bronchitis") && !problems(main).contains("Essential hypertension"));
        Jobs.tap(fragment(main, ProblemListFragment.class).getView().findViewById(R.id.activeProblem));

        Jobs.tap(fragment(main, ProblemListFragment.class).getView().findViewById(R.id.addFloatingBtn));
        RecordJobs.tapOption("Import Problem Via Speech Note");
        settle("the dictation screen", () -> fragment(main, ImportProblemsInputFragment.class) != null);
        ImportProblemsInputFragment note = fragment(main, ImportProblemsInputFragment.class);
        // Processing an empty note only shows the "Nothing to import" toast. The note field is
        // then filled and processed again.
        Jobs.tap(note.getView().findViewById(R.id.btnProcess));
        assertTrue(ShadowToast.showedToast("Nothing to import"));
        Jobs.type(note.getView().findViewById(R.id.etNoteFloating), "Mild asthma since childhood, and hyperlipidemia");
        Jobs.tap(note.getView().findViewById(R.id.btnProcess));
        // The parsed list is awaited, not asserted at once, because parsing answers
        // asynchronously; each parsed problem is shown with its ICD code in front.
        settle("the problems read from the note", () -> shown(main, ParsedProblemsListFragment.class).contains("E78.5 - Hyperlipidemia"));
        assertTrue(shown(main, ParsedProblemsListFragment.class).contains("J45.909 - Mild asthma since childhood"));
        Jobs.tap(fragment(main, ParsedProblemsListFragment.class).getView().findViewById(R.id.btnSave));

        // The wait needs the parsed screen gone as well as the list present, so the list is not
        // read while the parsed screen is still up.
        settle("the problems tab again", () -> fragment(main, ParsedProblemsListFragment.class) == null && fragment(main, ProblemListFragment.class) != null);
        assertTrue(ShadowToast.showedToast("Problems imported successfully."));
        // A pull-to-refresh reloads the list from the server before the imports are looked for.
        // The saved hyperlipidemia then reads with its full code description "Hyperlipidemia,
        // unspecified".
        RecordJobs.pullToRefresh(fragment(main, ProblemListFragment.class).getView().findViewById(R.id.healthConditionSwipeView));
        settle("the imported problems in the list", () -> problems(main).contains("E78.5 - Hyperlipidemia, unspecified"));
        // The asthma entry is matched by its name followed directly by the field separator.
        assertTrue(problems(main), problems(main).contains("Mild asthma since childhood|"));
    }

    /**
     * The favourites list loads first. A text search for osteoarthritis then finds M17.11, whose
     * star is toggled on and back off. Tapping its row fills the add form with the diagnosis,
     * SNOMED code and name.
     */
    @Test
    public void aProblemFoundByItsIcdDescriptionIsAddedAsChronicAndListed() {
        MainActivity main = RecordJobs.openTab("Rivera", "5001", "Problems", ProblemListFragment.class, "Essential hypertension");
        Jobs.tap(fragment(main, ProblemListFragment.class).getView().findViewById(R.id.addFloatingBtn));
        RecordJobs.tapOption("Add New Problem");
        settle("the favourite codes", () -> shown(main, ICDCodeSelectionFragment.class).contains("J45.909|Unspecified asthma, uncomplicated|"));
        ICDCodeSelectionFragment codes = fragment(main, ICDCodeSelectionFragment.class);
        Jobs.type(find(codes.getView(), EditText.class, e -> true), "osteoarthritis");
        settle("the codes found", () -> shown(main, ICDCodeSelectionFragment.class).contains("M17.11|"));
        star(codes, "M17.11", "Added to favorites.", "1"); // kept among the favourites, as the search then reads it back
        // Unstarring sets the code's flag back to "0", so the favourites are left as they began.
        star(codes, "M17.11", "Deleted from favorites.", "0");
        // The clickable view that holds a codeTitle is tapped, which is the row and not the title
        // text inside it.
        Jobs.tap(find(codes.getView().findViewById(R.id.customRecyclerView), View.class, v -> v.findViewById(R.id.codeTitle) != null && v.isClickable()));

        ProgramsJobs.shownOn(main, AddProblemFragment.class, // the diagnosis first, then its name and type
                "Diagnosis *|M17.11 - Unilateral primary osteoarthritis, right knee|SNOMED *|239873007|Name *|Unilateral primary osteoarthritis, right knee|Type *|");
        Jobs.tap(fragment(main, AddProblemFragment.class).getView().findViewById(R.id.btnCancel)); // labelled "Save"
        settle("the problems tab again", () -> fragment(main, AddProblemFragment.class) == null && fragment(main, ProblemListFragment.class) != null);
        RecordJobs.pullToRefresh(fragment(main, ProblemListFragment.class).getView().findViewById(R.id.healthConditionSwipeView));
        // After the refresh, the new row must carry its SNOMED code and the Chronic level.
        settle("the problems with the new one", () -> problems(main).contains("M17.11 - Unilateral primary osteoarthritis, right knee|SNOMED 239873007|Chronicity Level: Chronic |"));

        // Sorted by name, which the server keeps: the list read again comes sorted so (most recent would put the new one first).
        Jobs.tap(fragment(main, ProblemListFragment.class).getView().findViewById(R.id.ivSort));
        ErxJobs.choose("Ascending");
        // The singleton is captured before the refresh, so the wait passes only once a new
        // ProblemDataModel from a fresh reply has replaced it. The old list text alone already
        // contains the new problem and would pass at once.
        Object before = ProblemDataModel.getInstance();
        RecordJobs.pullToRefresh(fragment(main, ProblemListFragment.class).getView().findViewById(R.id.healthConditionSwipeView));
        settle("the problems read again", () -> ProblemDataModel.getInstance() != before && problems(main).contains("Unilateral primary osteoarthritis"));
        // The reply's meta echoes the active sort as "asc". Ascending by name puts "Essential
        // hypertension" (E) before "Unilateral primary osteoarthritis" (U).
        assertEquals("the sorting read back", "asc", ProblemDataModel.getInstance().response.meta.sorting.active);
        assertTrue(problems(main), problems(main).indexOf("Essential hypertension") < problems(main).indexOf("Unilateral primary osteoarthritis"));
    }

    /** Taps the star beside the code, and waits for the message and the search, run again, reading the code's favourite flag from the server. */
    private static void star(ICDCodeSelectionFragment codes, String code, String message, String favourite) {
        // The tap runs the search again. The wait passes only when the toast has shown and a new
        // LabsCodeModel instance lists the code with the expected flag, "1" after starring and "0"
        // after unstarring.
        Object before = LabsCodeModel.getInstance();
        Jobs.tap(starOf(codes, code));
        settle(message, () -> ShadowToast.showedToast(message) && LabsCodeModel.getInstance() != before
                && LabsCodeModel.getInstance().response.data.stream().anyMatch(c -> code.equals(c.code) && favourite.equals(c.favorite)));
    }

    /**
     * The star is matched by its id and by the ICDDataModel the row tags onto it, so the match
     * follows the code's data and not its position; find gives null when the code is not shown.
     */
    private static View starOf(ICDCodeSelectionFragment codes, String code) {
        return find(codes.getView(), ImageView.class, v -> v.getId() == R.id.imgFavorite && v.getTag() instanceof ICDDataModel
                && code.equals(((ICDDataModel) v.getTag()).code));
    }

    /**
     * For a patient enrolled in CCM, resolving the diabetes problem brings a confirmation that
     * warns of CCM revocation. Accepting it revokes CCM and removes only that problem, while
     * chronic kidney disease stays listed.
     */
    @Test
    public void resolvingOneOfTheLastTwoChronicProblemsOfACcmPatientWarnsThatCcmEndsAndRevokesIt() {
        MainActivity main = RecordJobs.openTab("Lindqvist", "5003", "Problems", ProblemListFragment.class, "Type 2 diabetes mellitus");
        // The row is found by the ProblemData tagged on it, matched by the start of its name, and
        // long-pressed to open its options.
        View row = find(fragment(main, ProblemListFragment.class).getView(), View.class,
                v -> v.getTag() instanceof ProblemData && ((ProblemData) v.getTag()).name.startsWith("Type 2 diabetes"));
        Jobs.seen(row).performLongClick();
        RecordJobs.tapOption("Mark as resolved");
        // The confirmation is the latest AlertDialog that Robolectric's shadow recorded; its texts
        // are checked and then its positive button is tapped.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(VitalsJobTest.texts(confirm.getWindow().getDecorView()).contains("will revoke CCM services"));
        Jobs.tap(confirm.getButton(AlertDialog.BUTTON_POSITIVE));

        // The revoke toast and the list change are awaited together, since both follow the server
        // reply.
        settle("the list without the resolved problem", () -> ShadowToast.showedToast("CCM services revoked.")
                && !problems(main).contains("Type 2 diabetes mellitus") && problems(main).contains("Chronic kidney disease"));
    }

    /**
     * For an RPM patient, resolving hypertension warns that RPM ends. A second dialog about
     * billable time follows and is answered with "Revoke without Generating Bill", after which RPM
     * is revoked and the problem leaves the list.
     */
    @Test
    public void resolvingTheOnlyRpmProblemOfAnRpmPatientWarnsThatRpmEndsAndRevokesIt() {
        MainActivity main = RecordJobs.openTab("Brandt", "27003", "Problems", ProblemListFragment.class, "Essential hypertension");
        Jobs.seen(find(fragment(main, ProblemListFragment.class).getView(), View.class,
                v -> v.getTag() instanceof ProblemData && ((ProblemData) v.getTag()).name.equals("Essential hypertension"))).performLongClick();
        RecordJobs.tapOption("Mark as resolved");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(VitalsJobTest.texts(confirm.getWindow().getDecorView()).contains("will revoke RPM services"));
        Jobs.tap(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
        // On RPM since June, the revoke runs its billing check first: his time this month may be billed.
        settle("the billing check", () -> NotesJobs.find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "elligible to be billed") != null);
        NotesJobs.answer("Revoke without Generating Bill");
        settle("RPM revoked and the problem resolved", () -> ShadowToast.showedToast("RPM services revoked.") && !problems(main).contains("Essential hypertension"));
    }
}
