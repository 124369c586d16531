package jobs;

import static jobs.ErxJobs.confirm;
import static jobs.ErxJobs.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.ProcedureOrders.ProcedureOrderListFragment;
import fragments.ProcedureOrders.ProcedureOrdersPagerFragment;
import util.utilities.RefusalsUtil.fragments.AddRefusalsFragment;
import util.utilities.RefusalsUtil.fragments.RefusalListFragment;

/**
 * Job 66: the chart's Procedures list the patient's pending orders and results; a pending order is signed, a result is
 * acknowledged; the Refusals tab lists the patient's procedure refusals, and one is added with its reason.
 */
@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w360dp-h1600dp")
public class ProceduresJobTest {

    @Test
    public void anOrderIsSignedAResultAcknowledgedAndTheRefusalsListed() {
        MainActivity main = VitalsJobTest.openChart("Rivera", "5001");
        AllergiesJobTest.openFromBottomSheet(main, "Procedures");
        Jobs.settle("the procedure orders", () -> shown(main, true).contains("Order No: PRO-25001"));
        assertTrue(shown(main, true).containsAll(List.of("Pending", "Jordan Lane")));
        assertFalse("a result among the orders", shown(main, true).contains("Order No: PRO-25002"));
        assertFalse("another patient's order", shown(main, true).contains("Order No: PRO-25003"));

        row(list(main, true), "Order No: PRO-25001").findViewById(R.id.imgSign).performClick();
        confirm();
        Jobs.settle("the signed order", () -> "Order signed.".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))
                && shown(main, true).contains("Signed"));
        assertEquals(View.GONE, row(list(main, true), "Order No: PRO-25001").findViewById(R.id.imgDelete).getVisibility());

        VitalsJobTest.find(main.findViewById(R.id.pager_tabs), TextView.class, t -> "Results".contentEquals(t.getText())).performClick();
        Jobs.settle("the results", () -> shown(main, false).contains("Order No: PRO-25002"));
        assertTrue(shown(main, false).contains("Final"));
        row(list(main, false), "Order No: PRO-25002").findViewById(R.id.imgAckStatus).performClick();
        confirm();
        Jobs.settle("the acknowledged result", () -> "Procedure result acknowledged.".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))
                && row(list(main, false), "Order No: PRO-25002").findViewById(R.id.imgAckStatus).getVisibility() != View.VISIBLE);

        VitalsJobTest.find(main.findViewById(R.id.pager_tabs), TextView.class, t -> "Refusals".contentEquals(t.getText())).performClick();
        Jobs.settle("the refusals", () -> refusals(main).contains("45378 Colonoscopy, diagnostic"));
        assertTrue(refusals(main).containsAll(List.of("Fear of side effects", "Alex Morgan")));
        assertFalse("a lab refusal among the procedures'", refusals(main).contains("83036 Hemoglobin A1c"));

        refusalList(main).findViewById(R.id.addFloatingBtn).performClick();
        View add = ErxJobs.top(main, AddRefusalsFragment.class).getView();
        add.findViewById(R.id.btnSave).performClick();
        assertEquals("Please select at least one refusal", ShadowToast.getTextOfLatestToast());
        ErxJobs.search(add.findViewById(R.id.autoCompleteTest), "mammo");
        add.findViewById(R.id.btnSave).performClick();
        assertEquals("Please select reason", ShadowToast.getTextOfLatestToast());
        AddPatientJobTest.pick(VitalsJobTest.find(add.findViewById(R.id.refusalsContainer), AutoCompleteTextView.class,
                t -> t.getId() == R.id.customMaterialSpinner), "Cost concern");
        add.findViewById(R.id.btnSave).performClick();
        confirm();
        Jobs.settle("the added refusal", () -> "Refusal saved successfully.".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))
                && refusals(main).contains("77067 Screening mammography"));
        assertTrue(refusals(main).toString(), refusals(main).containsAll(List.of("Cost concern", "Date: " + LocalDate.now().format(DateTimeFormatter.ofPattern("MM/dd/yyyy")))));
    }

    /** The view of the pager's orders (true) or results (false) list. */
    private static View list(MainActivity main, boolean orders) {
        Fragment pager = VitalsJobTest.fragment(main, ProcedureOrdersPagerFragment.class);
        if (pager == null) return null;
        for (Fragment f : pager.getChildFragmentManager().getFragments()) {
            if (f instanceof ProcedureOrderListFragment && f.getView() != null && f.getArguments().getBoolean("FROM_ORDERS") == orders) return f.getView();
        }
        return null;
    }

    private static List<String> refusals(MainActivity main) {
        View list = refusalList(main);
        return list == null ? List.of() : TasksJobTest.Ui.texts(list);
    }

    private static View refusalList(MainActivity main) {
        Fragment pager = VitalsJobTest.fragment(main, ProcedureOrdersPagerFragment.class);
        if (pager == null) return null;
        for (Fragment f : pager.getChildFragmentManager().getFragments()) {
            if (f instanceof RefusalListFragment && f.getView() != null) return f.getView();
        }
        return null;
    }

    private static List<String> shown(MainActivity main, boolean orders) {
        View list = list(main, orders);
        return list == null ? List.of() : TasksJobTest.Ui.texts(list);
    }
}
