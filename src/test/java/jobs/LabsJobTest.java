package jobs;

import static jobs.ErxJobs.confirm;
import static jobs.ErxJobs.row;
import static jobs.ErxJobs.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.List;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.Labs.AddLabOrderFragment;
import fragments.Labs.AddLabTestResultFragment;
import fragments.Labs.LabsListNewFragment;
import fragments.Labs.LabsPagerFragment;
import fragments.Labs.TestResultFragment;
import jobs.TasksJobTest.Ui;
import models.Labs.LabSearchFragment;

/**
 * Job 62: the chart's Labs list the patient's orders; a new order is saved and signed, a result is entered for its test,
 * the result is acknowledged on the Results tab and the patient is notified of it.
 */
@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w360dp-h1600dp")
public class LabsJobTest {

    @Test
    public void anOrderIsSignedItsResultEnteredAcknowledgedAndSentToThePatient() {
        MainActivity main = VitalsJobTest.openChart("Rivera", "5001");
        AllergiesJobTest.openFromBottomSheet(main, "Labs");
        Jobs.settle("the lab orders", () -> shown(main, 0).contains("Order No: LAB-25003"));
        assertTrue(shown(main, 0).contains("80053 Comprehensive metabolic panel"));
        assertFalse("a result among the orders", shown(main, 0).contains("Order No: LAB-25004"));

        VitalsJobTest.fragment(main, LabsListNewFragment.class).getView().findViewById(R.id.addFloatingBtn).performClick();
        AddLabOrderFragment add = top(main, AddLabOrderFragment.class);
        add.getView().findViewById(R.id.btn_reply_fax).performClick();
        assertEquals("Please enter a test.", ShadowToast.getTextOfLatestToast());
        RecordJobs.pick(add.getView().findViewById(R.id.spLaboratery), "Springfield Reference Lab");
        RecordJobs.pick(add.getView().findViewById(R.id.spBillTo), "Practice");
        VitalsJobTest.find(add.getView().findViewById(R.id.et_location), EditText.class, v -> true).performClick();
        ErxJobs.choose("Harbor Main Office");
        add.getView().findViewById(R.id.addBarrierPlusImgV).performClick();
        LabSearchFragment tests = top(main, LabSearchFragment.class);
        ErxJobs.search(tests.getView().findViewById(R.id.mtvProviders), "blood");
        tests.getView().findViewById(R.id.btnSave).performClick();
        top(main, AddLabOrderFragment.class).getView().findViewById(R.id.btn_reply_fax).performClick();
        confirm();
        top(main, LabsPagerFragment.class);
        Jobs.settle("the signed order", () -> shown(main, 0).contains("Order No: LAB-25005"));
        assertEquals("Lab order saved successfully.", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(main, 0).toString(), shown(main, 0).containsAll(List.of("Signed", "85025 Complete blood count", "Springfield Reference Lab")));

        row(list(main, 0), "Order No: LAB-25005").findViewById(R.id.imgAddResult).performClick();
        TestResultFragment result = top(main, TestResultFragment.class);
        result.getView().findViewById(R.id.btn_forward_fax).performClick();
        assertEquals("Please enter Result.", ShadowToast.getTextOfLatestToast());
        result.getView().findViewById(R.id.addResultsLayout).findViewById(R.id.addBarrierPlusImgV).performClick();
        AddLabTestResultFragment value = top(main, AddLabTestResultFragment.class);
        ErxJobs.search(value.getView().findViewById(R.id.testAutoTV), "hemo");
        VitalsJobTest.find(value.getView().findViewById(R.id.etResult), EditText.class, v -> true).setText("13.5");
        value.getView().findViewById(R.id.btn_forward_fax).performClick();
        result = top(main, TestResultFragment.class);
        assertTrue(Ui.texts(result.getView()).contains("Result Information 13.5 "));
        RecordJobs.pick(result.getView().findViewById(R.id.spStatus), "Final");
        result.getView().findViewById(R.id.btn_forward_fax).performClick();
        confirm();
        top(main, LabsPagerFragment.class);
        assertEquals("Lab results saved successfully.", ShadowToast.getTextOfLatestToast());

        VitalsJobTest.find(main.findViewById(R.id.pager_tabs), TextView.class, t -> "Results".contentEquals(t.getText())).performClick();
        Jobs.settle("the new result", () -> shown(main, 1).contains("Order No: LAB-25005"));
        assertTrue(shown(main, 1).toString(), shown(main, 1).contains("Final"));
        row(list(main, 1), "Order No: LAB-25005").findViewById(R.id.imgAckStatus).performClick();
        confirm();
        Jobs.settle("the acknowledged result", () -> "Lab result acknowledged.".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))
                && row(list(main, 1), "Order No: LAB-25005").findViewById(R.id.imgAckStatus).getVisibility() != View.VISIBLE);

        row(list(main, 1), "Order No: LAB-25005").findViewById(R.id.imgShare).performClick();
        Ui.latestDialog().findViewById(R.id.btnSave).performClick();
        Jobs.settle("the patient notified", () -> "The patient was notified.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /** The view of the pager's page (0 orders, 1 results). */
    private static View list(MainActivity main, int page) {
        Fragment pager = VitalsJobTest.fragment(main, LabsPagerFragment.class);
        if (pager == null) return null;
        for (Fragment f : pager.getChildFragmentManager().getFragments()) {
            boolean results = f.getArguments() != null && f.getArguments().getBoolean("LAB_STATUS_KEY", false);
            if (f instanceof LabsListNewFragment && f.getView() != null && results == (page == 1)) return f.getView();
        }
        return null;
    }

    private static List<String> shown(MainActivity main, int page) {
        View list = list(main, page);
        return list == null ? List.of() : Ui.texts(list);
    }
}
