package jobs;

import static jobs.Jobs.settle;
import static jobs.RecordJobs.shown;
import static jobs.VitalsJobTest.find;
import static jobs.VitalsJobTest.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.Case.AddCaseFragment;
import fragments.Case.CaseListFragment;

@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w360dp-h1600dp")
public class CasesJobTest {

    @Test
    public void theCasesTabListsOpenAndClosedCasesAndANewCaseNeedsAReasonThenShows() {
        MainActivity main = RecordJobs.openTab("Rivera", "5001", "Cases", CaseListFragment.class, "Knee pain evaluation");
        String cases = shown(main, CaseListFragment.class);
        assertTrue(cases, cases.contains("Rendering: Alex Morgan |Case Type: General |Open|"));
        assertTrue(cases, cases.contains("Close Date - 05/02/2025|Open Date - 03/10/2025|Wrist sprain|Referring: Jordan Lane |"));

        fragment(main, CaseListFragment.class).getView().findViewById(R.id.addFloatingBtn).performClick();
        settle("the case form", () -> fragment(main, AddCaseFragment.class) != null);
        AddCaseFragment add = fragment(main, AddCaseFragment.class);
        add.getView().findViewById(R.id.btnSave).performClick();
        assertEquals("Case reason cannot empty.", ShadowToast.getTextOfLatestToast());

        find(add.getView().findViewById(R.id.edtReason), EditText.class, e -> true).setText("Follow-up of hypertension");
        RecordJobs.pick(add.getView().findViewById(R.id.spCaseType), "Injury");
        add.getView().findViewById(R.id.btnSave).performClick();
        settle("the list with the new case", () -> fragment(main, AddCaseFragment.class) == null
                && shown(main, CaseListFragment.class).contains("Follow-up of hypertension"));
        assertTrue(ShadowToast.showedToast("Case saved successfully."));
        assertTrue(shown(main, CaseListFragment.class).contains("Follow-up of hypertension|Referring: N/A |Rendering: N/A |Case Type: Injury |Open|"));
    }
}
