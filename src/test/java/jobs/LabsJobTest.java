/*
 * Walks the Labs pager of one chart from end to end. It deletes an unsigned order and signs a new
 * one whose tests are saved as a favourite. It then enters a result through the result screens,
 * acknowledges it on the Results tab, notifies the patient, and finally checks that a new order
 * offers the favourite. Each screen is reached through ErxJobs.top, and many taps are followed by
 * ErxJobs.confirm for the dialog that asks to go on. The helper list maps page 0 to the orders
 * list and page 1 to the results list, using the flag in each list fragment's arguments.
 */
package jobs;

import static jobs.ErxJobs.confirm;
import static jobs.ErxJobs.row;
import static jobs.ErxJobs.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import fragments.Labs.AddResultCodeFragment;
import fragments.Labs.LabTestDetailFragment;
import fragments.Labs.LabsListNewFragment;
import fragments.Labs.LabsPagerFragment;
import fragments.Labs.TestResultFragment;
import fragments.Labs.ViewLabResultFragment;
import jobs.TasksJobTest.Ui;
import models.Labs.LabSearchFragment;

/**
 * Job 62: the chart's Labs list the patient's orders; a new order is saved and signed, its tests kept as a favourite that the
 * next order offers; a result is entered for its test (the result screens read in order, their actions at the foot), the
 * result is acknowledged on the Results tab (an earlier result opens with its location) and the patient is notified of it.
 */
@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w360dp-h1600dp")
public class LabsJobTest {

    @Test
    public void anOrderIsSignedItsResultEnteredAcknowledgedAndSentToThePatient() {
        MainActivity main = VitalsJobTest.openChart("Rivera", "5001");
        AllergiesJobTest.openFromBottomSheet(main, "Labs");
        // The orders page has loaded once a seeded order shows; the three negative checks below
        // then run against that loaded page.
        Jobs.settle("the lab orders", () -> shown(main, 0).contains("Order No: LAB-25003"));
        assertTrue(shown(main, 0).contains("80053 Comprehensive metabolic panel"));
        assertFalse("a result among the orders", shown(main, 0).contains("Order No: LAB-25004"));
        assertFalse("an AWV review box outside the AWV", shown(main, 0).contains("AWV review"));
        assertFalse("the extracted results' Select All without extracted results", shown(main, 0).contains("Select All"));
        // The delete icon is taken from the row holding this order number, so the test does not
        // depend on the row's position.
        Jobs.tap(row(list(main, 0), "Order No: LAB-25003").findViewById(R.id.imgDelete)); // an unsigned order can be deleted
        confirm();
        // Both the toast and the vanished row are required, so a toast alone, shown before the
        // list reloads, is not enough.
        Jobs.settle("the order deleted", () -> "Lab order deleted.".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))
                && !shown(main, 0).contains("Order No: LAB-25003"));

        View add0 = VitalsJobTest.fragment(main, LabsListNewFragment.class).getView().findViewById(R.id.addFloatingBtn);
        // A null drawable would leave the button with no visible icon to tap.
        assertNotNull("the add button's icon", ((ImageView) add0).getDrawable());
        Jobs.tap(add0);
        AddLabOrderFragment add = top(main, AddLabOrderFragment.class);
        List<String> form = Ui.texts(add.getView());
        // Texts are in screen order, so each section heading must come before the next, and the
        // last three texts must be the foot buttons in this order.
        assertTrue("the form in the order it is filled: " + form, form.indexOf("Order Information") < form.indexOf("Laboratory *")
                && form.indexOf("Laboratory *") < form.indexOf("Tests *") && form.indexOf("Tests *") < form.indexOf("Associated Problems")
                && form.subList(form.size() - 3, form.size()).equals(List.of("Cancel", "Save", "Sign")));
        Jobs.tap(add.getView().findViewById(R.id.btn_reply_fax));
        // This foot button refuses the order while no test is chosen and only shows the toast.
        assertEquals("Please enter a test.", ShadowToast.getTextOfLatestToast());
        RecordJobs.pick(add.getView().findViewById(R.id.spLaboratery), "Springfield Reference Lab");
        RecordJobs.pick(add.getView().findViewById(R.id.spBillTo), "Practice");
        // Tapping the location field opens a chooser, and ErxJobs.choose picks the office by its
        // label.
        Jobs.tap(VitalsJobTest.find(add.getView().findViewById(R.id.et_location), EditText.class, v -> true));
        ErxJobs.choose("Harbor Main Office");
        Jobs.tap(add.getView().findViewById(R.id.addBarrierPlusImgV));
        LabSearchFragment tests = top(main, LabSearchFragment.class);
        ErxJobs.search(tests.getView().findViewById(R.id.mtvProviders), "blood");
        Jobs.tap(tests.getView().findViewById(R.id.btnSave));
        // The form is looked up again after the search screen closes, because it is the top screen
        // once more.
        add = top(main, AddLabOrderFragment.class);
        // Tapping the chosen test's row opens its detail screen.
        Jobs.tap(row(add.getView().findViewById(R.id.addProceduresLayout), "85025 - Complete blood count"));
        View detail = top(main, LabTestDetailFragment.class).getView();
        FootBar.reads(detail, R.id.btn_link_patient, R.id.btn_forward_fax);
        // The ids must appear from top to bottom in the listed order.
        ImmunizationJobTest.readsInOrder(detail, R.id.orderInformationLayout, R.id.tvLaboratory, R.id.testInformationLayout, R.id.tvTestName, R.id.spUrgency);
        Jobs.seen(detail.findViewById(R.id.addPlusImgV));
        Jobs.type(VitalsJobTest.find(detail.findViewById(R.id.etTestInstruction), EditText.class, v -> true), "Fasting 8 hours");
        Jobs.seen(VitalsJobTest.find(detail, TextView.class, t -> "85025 - Complete blood count".contentEquals(t.getText())));
        // This foot button closes the detail screen and brings back the order form.
        Jobs.tap(detail.findViewById(R.id.btn_forward_fax));
        add = top(main, AddLabOrderFragment.class);
        // The switch keeps the order's tests as a favourite under the name typed next, which the
        // last step of the test looks for.
        Jobs.tap(add.getView().findViewById(R.id.sw_lab_name));
        Jobs.type(VitalsJobTest.find(add.getView().findViewById(R.id.category_name), EditText.class, v -> true), "Anemia check");
        Jobs.tap(add.getView().findViewById(R.id.btn_reply_fax));
        confirm();
        // top waits for the pager to be shown again before the signed order is looked up.
        top(main, LabsPagerFragment.class);
        Jobs.settle("the signed order", () -> shown(main, 0).contains("Order No: LAB-25005"));
        assertEquals("Lab order saved successfully.", ShadowToast.getTextOfLatestToast());
        // The list of texts is the failure message, to show what the row holds when one of the
        // three is missing.
        assertTrue(shown(main, 0).toString(), shown(main, 0).containsAll(List.of("Signed", "85025 Complete blood count", "Springfield Reference Lab")));

        Jobs.tap(row(list(main, 0), "Order No: LAB-25005").findViewById(R.id.imgAddResult));
        TestResultFragment result = top(main, TestResultFragment.class);
        ImmunizationJobTest.readsInOrder(result.getView(), R.id.orderInformationLayout, R.id.tvTestName, R.id.spStatus, R.id.etResultDateTime,
                R.id.addResultsLayout, R.id.assignToAutoTV, R.id.etCommentsLayout, R.id.btn_forward_fax);
        // The result screen's foot holds exactly these three labels.
        assertEquals(List.of("Cancel", "Save", "Acknowledge"), Ui.texts(result.getView().findViewById(R.id.ll_bottom_buttons)));
        FootBar.reads(result.getView(), R.id.btn_link_patient, R.id.btn_forward_fax, R.id.btn_reply_fax);
        // A line count of 1 means the label is not wrapped in the 360dp width.
        assertEquals("Acknowledge in one line", 1, ((android.widget.Button) result.getView().findViewById(R.id.btn_reply_fax)).getLineCount());
        Jobs.tap(result.getView().findViewById(R.id.btn_forward_fax));
        // Saving without any result value is refused with this toast.
        assertEquals("Please enter Result.", ShadowToast.getTextOfLatestToast());
        Jobs.tap(result.getView().findViewById(R.id.addResultsLayout).findViewById(R.id.addBarrierPlusImgV));
        AddLabTestResultFragment value = top(main, AddLabTestResultFragment.class);
        ImmunizationJobTest.readsInOrder(value.getView(), R.id.testInformation, R.id.testAutoTV, R.id.etResult, R.id.spFlag, R.id.spUnite,
                R.id.etRangeMin, R.id.etResultNotes, R.id.btn_forward_fax);
        assertEquals(List.of("Cancel", "Done"), Ui.texts(value.getView().findViewById(R.id.ll_bottom_buttons)));
        // The lab has no code for this result, so one is added through the code screen before it
        // can be searched for.
        Jobs.tap(value.getView().findViewById(R.id.btnAddResult)); // a result code the lab lacks, added, then found for the result
        View code = top(main, AddResultCodeFragment.class).getView();
        Jobs.type(VitalsJobTest.find(code.findViewById(R.id.etCode), EditText.class, v -> true), "789-8");
        Jobs.type(VitalsJobTest.find(code.findViewById(R.id.etDescription), EditText.class, v -> true), "Erythrocytes");
        Jobs.tap(code.findViewById(R.id.btnSave));
        confirm();
        value = top(main, AddLabTestResultFragment.class);
        // The new code must be found by searching part of its description.
        ErxJobs.search(Jobs.seen(value.getView().findViewById(R.id.testAutoTV)), "erythro");
        assertTrue(Ui.texts(value.getView()).toString(), Ui.texts(value.getView()).toString().contains("789-8"));
        Jobs.type(VitalsJobTest.find(value.getView().findViewById(R.id.etResult), EditText.class, v -> true), "13.5");
        Jobs.tap(value.getView().findViewById(R.id.btn_forward_fax));
        result = top(main, TestResultFragment.class);
        // The entered value shows in the result screen's summary text, which must match exactly,
        // trailing space included.
        assertTrue(Ui.texts(result.getView()).contains("Result Information 13.5 "));
        Jobs.seen(result.getView().findViewById(R.id.btnCross));
        // The status is set to Final, and the Results list later shows that status.
        RecordJobs.pick(result.getView().findViewById(R.id.spStatus), "Final");
        Jobs.tap(result.getView().findViewById(R.id.btn_forward_fax));
        confirm();
        top(main, LabsPagerFragment.class);
        assertEquals("Lab results saved successfully.", ShadowToast.getTextOfLatestToast());

        // The Results tab is found by its label within the pager's tabs.
        Jobs.tap(VitalsJobTest.find(main.findViewById(R.id.pager_tabs), TextView.class, t -> "Results".contentEquals(t.getText())));
        Jobs.settle("the new result", () -> shown(main, 1).contains("Order No: LAB-25005"));
        assertTrue(shown(main, 1).toString(), shown(main, 1).contains("Final"));
        // This earlier result comes with the seeded data; its view screen must show the location
        // of the result.
        Jobs.tap(row(list(main, 1), "Order No: LAB-25004").findViewById(R.id.imgViewResult));
        assertTrue("the result's location", Ui.texts(top(main, ViewLabResultFragment.class).getView()).contains("Harbor Main Office"));
        // Back returns to the pager, and the results list is awaited again before its rows are
        // used.
        main.onBackPressed();
        Jobs.settle("the results again", () -> shown(main, 1).contains("Order No: LAB-25005"));
        Jobs.tap(row(list(main, 1), "Order No: LAB-25005").findViewById(R.id.imgAckStatus));
        confirm();
        // After acknowledging, the row's acknowledge icon must no longer be visible, so a row that
        // still offers it fails.
        Jobs.settle("the acknowledged result", () -> "Lab result acknowledged.".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))
                && row(list(main, 1), "Order No: LAB-25005").findViewById(R.id.imgAckStatus).getVisibility() != View.VISIBLE);

        Jobs.tap(row(list(main, 1), "Order No: LAB-25005").findViewById(R.id.imgShare));
        // The share dialog's buttons sit at its foot, and its title, patient and phone read from
        // top to bottom.
        FootBar.reads(Ui.latestDialog().getWindow().getDecorView(), R.id.btnCancel, R.id.btnSave);
        ImmunizationJobTest.readsInOrder(Ui.latestDialog().getWindow().getDecorView(), R.id.tvShareDialogTitle, R.id.patientTextView, R.id.etShareDialogPhone);
        Jobs.tap(Ui.latestDialog().findViewById(R.id.btnSave));
        Jobs.settle("the patient notified", () -> "The patient was notified.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        Jobs.tap(VitalsJobTest.find(main.findViewById(R.id.pager_tabs), TextView.class, t -> "Orders".contentEquals(t.getText())));
        // The add button is searched for inside the orders page's view.
        Jobs.tap(list(main, 0).findViewById(R.id.addFloatingBtn));
        View again = top(main, AddLabOrderFragment.class).getView();
        RecordJobs.pick(again.findViewById(R.id.spLaboratery), "Springfield Reference Lab");
        // The favourite icon is inside the tests section, and it opens a dialog listing the saved
        // favourites.
        Jobs.tap(again.findViewById(R.id.addProceduresLayout).findViewById(R.id.lab_fav_list_img_view));
        // The favourite shows its name and its test, whose label has two spaces after the dash.
        Jobs.settle("the tests saved as a favourite with the order", () -> Ui.texts(Ui.latestDialog().getWindow().getDecorView())
                .containsAll(List.of("Anemia check", "85025 -  Complete blood count")));
    }

    /** The view of the pager's page (0 orders, 1 results). */
    private static View list(MainActivity main, int page) {
        // Returns null while the pager is not yet attached, so callers, including settle
        // conditions, can keep polling.
        Fragment pager = VitalsJobTest.fragment(main, LabsPagerFragment.class);
        if (pager == null) return null;
        for (Fragment f : pager.getChildFragmentManager().getFragments()) {
            // A fragment whose arguments lack the flag, or have none, counts as the orders list.
            boolean results = f.getArguments() != null && f.getArguments().getBoolean("LAB_STATUS_KEY", false);
            // A fragment whose view is not yet created is skipped, so a page still loading gives
            // null instead of an empty view.
            if (f instanceof LabsListNewFragment && f.getView() != null && results == (page == 1)) return f.getView();
        }
        return null;
    }

    private static List<String> shown(MainActivity main, int page) {
        View list = list(main, page);
        // An absent page gives an empty list, so contains checks in a settle wait fail quietly
        // instead of throwing.
        return list == null ? List.of() : Ui.texts(list);
    }
}
