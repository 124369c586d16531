/*
 * One Robolectric test walks the chart's procedure screens through MainActivity, with private
 * helpers that locate the pager's child list views. list and refusalList scan
 * ProcedureOrdersPagerFragment's child fragments, and list tells the orders and results tabs apart
 * by the FROM_ORDERS argument of each ProcedureOrderListFragment. shown and refusals turn those
 * views into lists of their texts, empty while the pager or fragment is absent, so settle
 * conditions can poll them before the screen exists. Waits check the latest toast text together
 * with the list contents, because each action's toast and list refresh both follow a server reply.
 */
package jobs;

import static jobs.ErxJobs.confirm;
import static jobs.ErxJobs.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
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
import fragments.ProcedureOrders.AddProcedureOrderFragment;
import fragments.ProcedureOrders.AddProcedureResultFragment;
import fragments.ProcedureOrders.ProcedureDetailFragment;
import fragments.ProcedureOrders.ProcedureOrderListFragment;
import fragments.ProcedureOrders.ProcedureOrdersPagerFragment;
import fragments.ProcedureOrders.SearchCPTProcedureFragment;
import util.utilities.RefusalsUtil.fragments.AddRefusalsFragment;
import util.utilities.RefusalsUtil.fragments.RefusalListFragment;
import util.utilities.RefusalsUtil.fragments.RefusalsFilterFragment;

/**
 * Job 66: the chart's Procedures list the patient's pending orders and results; a pending order is signed; an order of two
 * procedures (one's urgency set on its detail screen; the form and the detail read in order, their actions at the foot) is signed, listed with its number, and a procedure's result is
 * saved and kept; a result is acknowledged; the Refusals tab lists the patient's procedure refusals, and one is added with
 * its reason, by which the refusal filter's Basic mode finds it alone.
 */
@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w360dp-h1600dp")
public class ProceduresJobTest {

    /**
     * The steps share one MainActivity and depend on each other. PRO-25004 exists only once the
     * new order is signed, and its result is deleted before PRO-25002 is acknowledged, so
     * reordering the steps breaks the later assertions.
     */
    @Test
    public void anOrderIsSignedAResultAcknowledgedAndTheRefusalsListed() {
        MainActivity main = VitalsJobTest.openChart("Rivera", "5001");
        AllergiesJobTest.openFromBottomSheet(main, "Procedures");
        // The Orders tab lists pending orders only; PRO-25002 and PRO-25003 stay out, and the lab
        // results' Select All box is hidden here.
        Jobs.settle("the procedure orders", () -> shown(main, true).contains("Order No: PRO-25001"));
        assertTrue(shown(main, true).containsAll(List.of("Pending", "Jordan Lane")));
        assertFalse("a result among the orders", shown(main, true).contains("Order No: PRO-25002"));
        assertFalse("another patient's order", shown(main, true).contains("Order No: PRO-25003"));
        assertFalse("a lab results' Select All box", list(main, true).findViewById(R.id.check_all_lab_result).isShown());

        // The sign icon is looked up inside the row that shows the order number, and
        // ErxJobs.confirm answers the dialog it opens.
        Jobs.tap(row(list(main, true), "Order No: PRO-25001").findViewById(R.id.imgSign));
        confirm();
        // String.valueOf turns a missing toast (null) into "null", so the equals check fails and
        // settle keeps polling instead of throwing.
        Jobs.settle("the signed order", () -> "Order signed.".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))
                && shown(main, true).contains("Signed"));
        // A signed order loses its delete icon, and the icon is GONE rather than just invisible.
        assertEquals(View.GONE, row(list(main, true), "Order No: PRO-25001").findViewById(R.id.imgDelete).getVisibility());

        // The plus on the new order form opens CPT search, where "colono" and "mammo" are searched
        // in turn. Save returns to the form, where the colonoscopy row opens that procedure's
        // detail.
        Jobs.tap(list(main, true).findViewById(R.id.addFloatingBtn));
        Jobs.tap(ErxJobs.top(main, AddProcedureOrderFragment.class).getView().findViewById(R.id.addBarrierPlusImgV));
        View codes = ErxJobs.top(main, SearchCPTProcedureFragment.class).getView();
        ErxJobs.search(codes.findViewById(R.id.mtvProviders), "colono");
        ErxJobs.search(codes.findViewById(R.id.mtvProviders), "mammo");
        Jobs.tap(codes.findViewById(R.id.btnSave));
        Jobs.tap(row(ErxJobs.top(main, AddProcedureOrderFragment.class).getView(), "45378 - Colonoscopy, diagnostic"));
        View detail = ErxJobs.top(main, ProcedureDetailFragment.class).getView();
        // readsInOrder checks that the detail's fields follow this sequence from top to bottom,
        // ending with the button tapped below to go back to the form.
        ImmunizationJobTest.readsInOrder(detail, R.id.spUrgency, R.id.etUnite, R.id.spModifier, R.id.etPatientInstruction, R.id.etTestInstruction, R.id.btn_forward_fax);
        assertEquals(List.of("Cancel", "Done"), TasksJobTest.Ui.texts(detail.findViewById(R.id.llBottomButtons)));
        // Only the colonoscopy's urgency is changed here.
        AddPatientJobTest.pick(Jobs.seen(AddPatientJobTest.dropDown(detail, R.id.spUrgency)), "Urgent");
        Jobs.tap(detail.findViewById(R.id.btn_forward_fax));
        View form = ErxJobs.top(main, AddProcedureOrderFragment.class).getView();
        ImmunizationJobTest.readsInOrder(form, R.id.orderInformationLayout, R.id.etDateTime, R.id.et_location,
                R.id.addProceduresLayout, R.id.assignToAutoTV, R.id.btn_reply_fax);
        assertEquals(List.of("Cancel", "Save", "Sign"), TasksJobTest.Ui.texts(form.findViewById(R.id.ll_bottom_buttons)));
        // The location is set by tapping the EditText inside et_location and choosing the office
        // from the list that opens.
        Jobs.tap(VitalsJobTest.find(form.findViewById(R.id.et_location), EditText.class, e -> true));
        ErxJobs.choose("Harbor Main Office");
        // btn_reply_fax is the last button at the foot, after Cancel and Save. Tapping it and
        // confirming creates the order that the list then shows as PRO-25004.
        Jobs.tap(form.findViewById(R.id.btn_reply_fax));
        confirm();
        Jobs.settle("the new order", () -> shown(main, true).contains("Order No: PRO-25004"));
        // Both procedures appear in the new order's row, along with the colonoscopy's Urgent; on
        // failure the message prints every shown text.
        assertTrue(shown(main, true).toString(), shown(main, true).containsAll(List.of("45378 Colonoscopy, diagnostic", "Urgent", "77067 Screening mammography")));
        // addResult climbs from the colonoscopy's text to the item that holds an add-result icon,
        // so the icon belongs to that procedure and not to the mammography in the same order.
        Jobs.tap(addResult(row(list(main, true), "Order No: PRO-25004"), "45378 Colonoscopy, diagnostic"));
        View result = ErxJobs.top(main, AddProcedureResultFragment.class).getView();
        FootBar.reads(result, R.id.btn_link_patient, R.id.btn_forward_fax);
        Jobs.type(VitalsJobTest.find(result.findViewById(R.id.etResult), EditText.class, e -> true), "No polyps seen");
        AddPatientJobTest.pick(Jobs.seen(AddPatientJobTest.dropDown(result, R.id.spStatus)), "Final");
        Jobs.tap(result.findViewById(R.id.btn_forward_fax));
        confirm();
        // Saving a Final result moves PRO-25004 off the Orders tab, which is checked together with
        // the toast.
        Jobs.settle("the saved result", () -> "Procedure result saved successfully.".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))
                && !shown(main, true).contains("Order No: PRO-25004"));

        // The pager's tabs are matched by their title text.
        Jobs.tap(VitalsJobTest.find(main.findViewById(R.id.pager_tabs), TextView.class, t -> "Results".contentEquals(t.getText())));
        Jobs.settle("the results", () -> shown(main, false).containsAll(List.of("Order No: PRO-25002", "Order No: PRO-25004")));
        assertTrue(shown(main, false).contains("Final"));
        // Reopening the same procedure's result must show the text saved earlier.
        Jobs.tap(addResult(row(list(main, false), "Order No: PRO-25004"), "45378 Colonoscopy, diagnostic"));
        View kept = ErxJobs.top(main, AddProcedureResultFragment.class).getView();
        assertEquals("No polyps seen", VitalsJobTest.find(kept.findViewById(R.id.etResult), EditText.class, e -> true).getText().toString());
        org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.action_delete); // the result's menu > Delete: the order has no result again
        confirm();
        // After the delete, PRO-25004 leaves the Results list while PRO-25002 remains.
        Jobs.settle("the results again", () -> "Procedure result deleted.".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))
                && shown(main, false).contains("Order No: PRO-25002") && !shown(main, false).contains("Order No: PRO-25004"));
        Jobs.tap(row(list(main, false), "Order No: PRO-25002").findViewById(R.id.imgAckStatus));
        confirm();
        // The row is looked up again on each poll because the list refreshes; any visibility other
        // than VISIBLE counts as the acknowledge icon being gone.
        Jobs.settle("the acknowledged result", () -> "Procedure result acknowledged.".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))
                && row(list(main, false), "Order No: PRO-25002").findViewById(R.id.imgAckStatus).getVisibility() != View.VISIBLE);

        Jobs.tap(VitalsJobTest.find(main.findViewById(R.id.pager_tabs), TextView.class, t -> "Refusals".contentEquals(t.getText())));
        // The Refusals tab shows this patient's procedure refusals only; the HbA1c lab refusal is
        // absent and no Select all box is shown.
        Jobs.settle("the refusals", () -> refusals(main).contains("45378 Colonoscopy, diagnostic"));
        assertTrue(refusals(main).containsAll(List.of("Fear of side effects", "Alex Morgan")));
        assertFalse("a lab refusal among the procedures'", refusals(main).contains("83036 Hemoglobin A1c"));
        assertFalse("a Select all box on the chart's refusals", VitalsJobTest.find(refusalList(main), android.widget.CheckBox.class, View::isShown) != null);

        // The add form validates in two stages. Save with no refusal selected shows one toast, and
        // Save with a refusal but no reason shows another.
        Jobs.tap(refusalList(main).findViewById(R.id.addFloatingBtn));
        View add = ErxJobs.top(main, AddRefusalsFragment.class).getView();
        FootButtons.atFoot(add.findViewById(R.id.btnCancel), add.findViewById(R.id.btnSave));
        assertFalse("no loading circle over the search", add.findViewById(R.id.autoCompleteCircleView).isShown());
        Jobs.tap(add.findViewById(R.id.btnSave));
        assertEquals("Please select at least one refusal", ShadowToast.getTextOfLatestToast());
        ErxJobs.search(add.findViewById(R.id.autoCompleteTest), "mammo");
        Jobs.tap(add.findViewById(R.id.btnSave));
        assertEquals("Please select reason", ShadowToast.getTextOfLatestToast());
        // The reason drop-down is the customMaterialSpinner found inside refusalsContainer once
        // the mammography has been selected.
        AddPatientJobTest.pick(Jobs.seen(VitalsJobTest.find(add.findViewById(R.id.refusalsContainer), AutoCompleteTextView.class,
                t -> t.getId() == R.id.customMaterialSpinner)), "Cost concern");
        Jobs.tap(add.findViewById(R.id.btnSave));
        confirm();
        Jobs.settle("the added refusal", () -> "Refusal saved successfully.".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))
                && refusals(main).contains("77067 Screening mammography"));
        // The date is built as MM/dd/yyyy from today's date, with two-digit month and day and a
        // four-digit year, so it matches the day the test runs.
        assertTrue(refusals(main).toString(), refusals(main).containsAll(List.of("Cost concern", "Date: " + LocalDate.now().format(DateTimeFormatter.ofPattern("MM/dd/yyyy")))));
        Jobs.tap(refusalList(main).findViewById(R.id.tv_case_search));
        View filter = ErxJobs.top(main, RefusalsFilterFragment.class).getView();
        Jobs.tap(filter.findViewById(R.id.past_rb)); // Advanced Filters: the Laboratory drop-down is the labs' alone
        assertFalse("a Laboratory drop-down on the procedures' filter", filter.findViewById(R.id.spLaboratery).isShown());
        Jobs.tap(filter.findViewById(R.id.current_rb)); // Basic Filters, by Reason
        // Filtering by Cost concern must keep the new mammography refusal and drop the colonoscopy
        // refusal.
        RecordJobs.pick(filter.findViewById(R.id.spReason), "Cost concern");
        Jobs.tap(filter.findViewById(R.id.btnSave));
        Jobs.settle("the refusals for cost concern only", () -> refusals(main).contains("77067 Screening mammography") && !refusals(main).contains("45378 Colonoscopy, diagnostic"));
    }

    /** The add (or edit) result icon of the procedure that `text` names in an order's row. */
    private static View addResult(View order, String text) {
        // Each step moves to the parent until findViewById, which also checks the view itself and
        // its descendants, finds an add-result icon. The first such ancestor is the procedure's
        // own item, and the loop needs one to exist above the text.
        View item = VitalsJobTest.find(order, TextView.class, t -> text.contentEquals(t.getText()));
        while (item.findViewById(R.id.imgAddResult) == null) item = (View) item.getParent();
        return item.findViewById(R.id.imgAddResult);
    }

    /** The view of the pager's orders (true) or results (false) list. */
    private static View list(MainActivity main, boolean orders) {
        // Null while the pager is not shown yet, so callers can poll.
        Fragment pager = VitalsJobTest.fragment(main, ProcedureOrdersPagerFragment.class);
        if (pager == null) return null;
        for (Fragment f : pager.getChildFragmentManager().getFragments()) {
            // Both tabs use ProcedureOrderListFragment, and the FROM_ORDERS boolean tells orders
            // (true) from results (false); fragments without a view yet are skipped.
            if (f instanceof ProcedureOrderListFragment && f.getView() != null && f.getArguments().getBoolean("FROM_ORDERS") == orders) return f.getView();
        }
        return null;
    }

    private static List<String> refusals(MainActivity main) {
        View list = refusalList(main);
        // An empty list instead of null keeps the contains checks in settle conditions from
        // throwing before the tab loads.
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

    /**
     * The texts of the orders or results list, empty until that list exists.
     */
    private static List<String> shown(MainActivity main, boolean orders) {
        View list = list(main, orders);
        return list == null ? List.of() : TasksJobTest.Ui.texts(list);
    }
}
