/*
 * Checks the patient's Cases tab, first the open and closed cases as listed and then the add-case
 * form. The form must refuse a save without a reason. It also has a fixed reading order and a
 * button row, and it takes an insurance chosen on a sub-screen before saving back to the list. The
 * list filter then narrows the cases by reason. The expected strings list the texts on screen in
 * order, with a | between them, so both the order and the exact spacing matter.
 */
package jobs;

import static jobs.Jobs.settle;
import static jobs.RecordJobs.shown;
import static jobs.VitalsJobTest.find;
import static jobs.VitalsJobTest.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.Case.AddCaseFragment;
import fragments.Case.CaseInsuranceListFragment;
import fragments.Case.CaseListFragment;
import fragments.Case.CaseListSearchFragment;

@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w360dp-h1600dp")
public class CasesJobTest {

    @Test
    public void theCasesTabListsOpenAndClosedCasesAndANewCaseNeedsAReasonThenShows() {
        // Opens the Cases tab and waits for an open case that the filter at the end must hide.
        MainActivity main = RecordJobs.openTab("Rivera", "5001", "Cases", CaseListFragment.class, "Knee pain evaluation");
        String cases = shown(main, CaseListFragment.class);
        // The open case shows its type and rendering provider; the closed case also shows its
        // referring provider and its open and close dates in MM/dd/yyyy form.
        assertTrue(cases, cases.contains("Open|Case Type: General |Rendering: Alex Morgan |"));
        assertTrue(cases, cases.contains("Wrist sprain|Closed|") && cases.contains("Referring: Jordan Lane |Open Date - 03/10/2025|Close Date - 05/02/2025"));

        Jobs.tap(fragment(main, CaseListFragment.class).getView().findViewById(R.id.addFloatingBtn));
        settle("the case form", () -> fragment(main, AddCaseFragment.class) != null);
        AddCaseFragment add = fragment(main, AddCaseFragment.class);
        Jobs.tap(add.getView().findViewById(R.id.btnSave));
        // Save is tapped with the reason empty. The toast is matched word for word, including its
        // wording as the app shows it.
        assertEquals("Case reason cannot empty.", ShadowToast.getTextOfLatestToast());

        Jobs.type(find(add.getView().findViewById(R.id.edtReason), EditText.class, e -> true), "Follow-up of hypertension");
        RecordJobs.pick(add.getView().findViewById(R.id.spCaseType), "Injury");
        // Checks the reading order of the fields: type, reason, open date, rendering provider, the
        // insurance add button, and Save.
        ImmunizationJobTest.readsInOrder(add.getView(), R.id.spCaseType, R.id.edtReason, R.id.etOpenDate, R.id.etRenderingPro, R.id.img_insurance_add, R.id.btnSave);
        // getTop is relative to each view's parent, so equal values place Cancel and Save on one
        // row.
        assertEquals("Cancel beside Save", add.getView().findViewById(R.id.btnCancel).getTop(), add.getView().findViewById(R.id.btnSave).getTop());
        // Her insurance, picked from its type's group, is the case's.
        Jobs.tap(add.getView().findViewById(R.id.img_insurance_add));
        // The insurance list is ready only when its first row is the Primary insurance.
        settle("her insurances", () -> shown(main, CaseInsuranceListFragment.class).startsWith("Primary|Prairie Health Plan|"));
        // Taps the first RadioButton in view order, which is the Primary row waited for above.
        Jobs.tap(find(fragment(main, CaseInsuranceListFragment.class).getView(), RadioButton.class, r -> true));
        Jobs.tap(fragment(main, CaseInsuranceListFragment.class).getView().findViewById(R.id.btnSave));
        // Once saved, the insurance comes back on the form as a numbered entry with its type.
        settle("the form with her insurance", () -> shown(main, AddCaseFragment.class).contains("|1 - Primary Prairie Health Plan |"));
        NotesJobs.pause(); // as a user reads the form again: it fills itself in a moment after it shows
        Jobs.tap(add.getView().findViewById(R.id.btnSave));
        settle("the list with the new case", () -> fragment(main, AddCaseFragment.class) == null
                && shown(main, CaseListFragment.class).contains("Follow-up of hypertension"));
        // showedToast matches any toast shown during the test, not only the last one.
        assertTrue(ShadowToast.showedToast("Case saved successfully."));
        // The type picked on the form is shown, and the providers left unset read N/A.
        assertTrue(shown(main, CaseListFragment.class).contains("Follow-up of hypertension|Open|Case Type: Injury |Rendering: N/A |Referring: N/A |"));

        // The filter's search by reason narrows the list once Done is tapped.
        shadowOf(main).clickMenuItem(R.id.action_note_search);
        // The filter opens as its own fragment; the menu item is clicked through the activity's
        // shadow.
        settle("the case filter", () -> fragment(main, CaseListSearchFragment.class) != null);
        View filter = fragment(main, CaseListSearchFragment.class).getView();
        // The search text goes into the first EditText under the search container.
        Jobs.type(find(filter.findViewById(R.id.ll_search_parent), EditText.class, e -> true), "Wrist");
        Jobs.tap(filter.findViewById(R.id.btnSave));
        // Done closes the filter, and the wrong reason must be gone from the list as well as the
        // right one shown.
        settle("the cases of that reason", () -> fragment(main, CaseListSearchFragment.class) == null
                && shown(main, CaseListFragment.class).contains("Wrist sprain") && !shown(main, CaseListFragment.class).contains("Knee pain"));
    }
}
