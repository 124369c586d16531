/*
 * Walks the patient's radiology orders through the chart's and the CCM summary's Radiology screens
 * under Robolectric, reading list text through the texts and results helpers and judging each step
 * by toasts, current fragments and what the lists show afterwards. Several buttons are tapped by
 * ids that differ from their labels (btn_forward_fax saves a form, btnCancel saves or links,
 * btn_link_patient cancels or sends), so the side comments and toasts awaited show what each tap
 * does. Printing goes through the printed helper, which reads the PDF the viewer is given.
 */
package jobs;

import static jobs.VitalsJobTest.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.List;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.CCM.Interventions.fragments.CCMRadiologyListFragment;
import fragments.CCM.Interventions.fragments.RadiologyPagerFragment;
import fragments.CCM.Interventions.radiology.AddRadiologyFragment;
import fragments.CCM.Interventions.radiology.AddRadiologyResultFragment;
import fragments.CCM.Interventions.radiology.EncounterRadiologySelectionFragment;
import fragments.CCM.Interventions.radiology.RadiologySearchFragment;
import fragments.CCM.Interventions.radiology.RadiologyTestDetailFragment;
import jobs.TasksJobTest.Ui;
import util.utilities.Util;

/**
 * Job 65: the chart menu's Radiology lists the patient's orders; an order is signed, a result acknowledged; the add screen
 * checks its fields (the practice and provider come filled in) and saves an order of three tests (one of the provider's
 * favourites, one of the provider's recent orders, then one searched), listed under its number.
 * The CCM menu's Radiology imports the patient's orders that no encounter holds (a line for each test): one is linked, then unlinked.
 */
@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w360dp-h1600dp")
public class RadiologyJobTest {

    @Test
    public void thePatientsOrdersAreListedAnOrderIsSignedAndTheAddScreenAsksForALocation() throws Exception {
        MainActivity main = VitalsJobTest.openChart("Rivera", "5001");
        AllergiesJobTest.openFromBottomSheet(main, "Radiology");
        // Waits for the first order's number label, which the list shows as one text with its
        // prefix.
        Jobs.settle("the radiology orders", () -> texts(main).contains("Order No.RAD-25001"));
        List<String> orders = texts(main);
        assertTrue(orders.contains("71046 - X-ray chest, 2 views"));
        assertTrue(orders.contains("Lakeside Imaging Center"));
        assertTrue(orders.contains("Pending"));
        assertFalse("another patient's order", orders.contains("Order No.RAD-25003"));
        // Labels that belong to other screens or layouts must not show on the orders list.
        assertFalse(orders.toString(), orders.contains("AWV review") || orders.contains("Rad bottom") || orders.contains("Select all"));
        // The filter's clear cross and the bottom buttons used when the list sits in a provider
        // note stay hidden when the list is reached from the chart.
        assertFalse("the filter's cross", fragment(main, CCMRadiologyListFragment.class).getView().findViewById(R.id.img_Cross).isShown());
        assertFalse("the provider note's Cancel", fragment(main, RadiologyPagerFragment.class).getView().findViewById(R.id.llBottomButtons).isShown());

        // findViewById returns the first sign icon in the list view; the dialog's positive button
        // confirms the signing.
        Jobs.tap(fragment(main, CCMRadiologyListFragment.class).getView().findViewById(R.id.imgSign));
        Jobs.tap(((AlertDialog) Ui.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        Jobs.settle("the signed order", () -> texts(main).contains("Signed"));
        assertEquals("Order signed.", ShadowToast.getTextOfLatestToast());
        // A signed order's requisition, and a result's report, print as PDFs to the viewer (which stops at the PDF SDK's licence).
        Jobs.tap(ErxJobs.row(fragment(main, CCMRadiologyListFragment.class).getView(), "Order No.RAD-25001").findViewById(R.id.imgPrint));
        printed(main, "(Radiology Requisition RAD-25001) ' (Patient: Jamie Rivera   DOB: 1958-04-12)");
        // Waiting for the pager's tabs as well as the orders makes sure the whole pager is back
        // before a tab is tapped.
        Jobs.settle("the orders again", () -> texts(main).contains("Order No.RAD-25001") && main.findViewById(R.id.pager_tabs) != null);

        // The Results tab is found by its label among the tab strip's text views.
        Jobs.tap(VitalsJobTest.find(main.findViewById(R.id.pager_tabs), TextView.class, t -> "Results".contentEquals(t.getText())));
        Jobs.settle("the results", () -> results(main).contains("Order No.RAD-25002"));
        assertTrue(results(main).contains("76700 - Ultrasound abdomen, complete"));
        Jobs.tap(ErxJobs.row(resultsList(main).getView(), "Order No.RAD-25002").findViewById(R.id.imgAckStatus));
        ErxJobs.confirm();
        // Besides the toast, the acknowledge icon on that result's row must no longer be visible.
        Jobs.settle("the acknowledged result", () -> "Radiology result acknowledged.".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))
                && ErxJobs.row(resultsList(main).getView(), "Order No.RAD-25002").findViewById(R.id.imgAckStatus).getVisibility() != View.VISIBLE);

        Jobs.tap(ErxJobs.row(resultsList(main).getView(), "Order No.RAD-25002").findViewById(R.id.imgPrint));
        printed(main, "(Radiology Result RAD-25002)");
        Jobs.settle("the orders again", () -> texts(main).contains("Order No.RAD-25001"));

        ImageView plus = fragment(main, CCMRadiologyListFragment.class).getView().findViewById(R.id.addFloatingBtn);
        assertNotNull("the add button's icon", plus.getDrawable());
        Jobs.tap(plus);
        Jobs.settle("the add screen", () -> Util.getCurrentFragment(main) instanceof AddRadiologyFragment);
        Fragment add = Util.getCurrentFragment(main);
        // btn_forward_fax is the form's save; tapped before a location is chosen it only raises
        // the location toast.
        Jobs.tap(add.getView().findViewById(R.id.btn_forward_fax));
        assertEquals("Please select a location.", ShadowToast.getTextOfLatestToast());
        // Taps the first EditText inside the location field to open its chooser.
        Jobs.tap(VitalsJobTest.find(add.getView().findViewById(R.id.et_location), EditText.class, v -> true));
        ErxJobs.choose("Harbor Main Office");
        RecordJobs.pick(add.getView().findViewById(R.id.sp_urgency), "Routine");
        RecordJobs.pick(add.getView().findViewById(R.id.spRadiologyBillTo), "Patient");
        View tests = add.getView().findViewById(R.id.addProceduresLayout);
        // Both picker icons must be on screen before the favourites are opened.
        Jobs.seen(tests.findViewById(R.id.lab_recent_img_view));
        Jobs.seen(tests.findViewById(R.id.lab_fav_list_img_view));
        Jobs.tap(tests.findViewById(R.id.lab_fav_list_img_view));
        Dialog favourites = pickIn(R.id.recycler_lab_fav_test, "76700 -  Ultrasound abdomen, complete");
        List<String> groups = Ui.texts(favourites.getWindow().getDecorView());
        // The dialog's texts include the favourite group headings, and only the signed-in
        // provider's groups may appear.
        assertTrue("dr.morgan's favourites, not dr.lane's: " + groups, groups.contains("Abdominal imaging") && !groups.contains("Chest imaging"));
        Jobs.tap(favourites.findViewById(R.id.btnSave));
        Jobs.tap(tests.findViewById(R.id.lab_recent_img_view));
        Dialog recent = pickIn(R.id.recycler_lab_recent_test, "74177 - CT abdomen and pelvis with contrast");
        assertFalse("a test ordered at another practice", Ui.texts(recent.getWindow().getDecorView()).contains("76700 - Ultrasound abdomen, complete"));
        Jobs.tap(recent.findViewById(R.id.btnSave));
        // The add row's plus opens the search, which supplies the third test from a search for
        // x-ray.
        Jobs.tap(tests.findViewById(R.id.addBarrierPlusImgV));
        View search = ErxJobs.top(main, RadiologySearchFragment.class).getView();
        ErxJobs.search(search.findViewById(R.id.mtvProviders), "x-ray");
        Jobs.tap(search.findViewById(R.id.btnSave));
        // After the search closes, the add form is the top fragment again; its save needs the
        // confirm before the order is sent.
        View form = ErxJobs.top(main, AddRadiologyFragment.class).getView();
        Jobs.tap(form.findViewById(R.id.btn_forward_fax));
        ErxJobs.confirm();
        Jobs.settle("the new order", () -> texts(main).contains("Order No.RAD-25004"));
        assertEquals("Radiology order saved successfully.", ShadowToast.getTextOfLatestToast());
        // The list's texts must hold each of the three tests picked, one from each source.
        assertTrue(texts(main).toString(), texts(main).containsAll(List.of("71046 - X-ray chest, 2 views", "76700 - Ultrasound abdomen, complete",
                "74177 - CT abdomen and pelvis with contrast")));
        Jobs.tap(ErxJobs.row(fragment(main, CCMRadiologyListFragment.class).getView(), "Order No.RAD-25004").findViewById(R.id.imgDelete)); // saved, not signed: deleted
        ErxJobs.confirm();
        Jobs.settle("the order deleted", () -> "Radiology order deleted.".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))
                && !texts(main).contains("Order No.RAD-25004"));

        // An unsigned order of Prairie Radiology, which takes orders sent to it: its form, a test looked at, Sign & Send, and
        // the result form that follows keeps the test's result, so the signed order is listed among the results.
        Jobs.tap(ErxJobs.row(fragment(main, CCMRadiologyListFragment.class).getView(), "Order No.RAD-24802").findViewById(R.id.imgViewResult));
        Jobs.settle("the order's form", () -> Util.getCurrentFragment(main) instanceof AddRadiologyFragment);
        View order = Util.getCurrentFragment(main).getView();
        // Picks a test row of the form: clickable, holding a test label, and not the add row that
        // carries the plus icon.
        Jobs.tap(VitalsJobTest.find(order.findViewById(R.id.addProceduresLayout), View.class, v -> v.hasOnClickListeners()
                && v.findViewById(R.id.billIcdItemTv) != null && v.findViewById(R.id.addBarrierPlusImgV) == null));
        Jobs.settle("the test's details", () -> Util.getCurrentFragment(main) instanceof RadiologyTestDetailFragment);
        Jobs.tap(Util.getCurrentFragment(main).getView().findViewById(R.id.btn_link_patient)); // Cancel
        Jobs.settle("the order's form again", () -> Util.getCurrentFragment(main) instanceof AddRadiologyFragment);
        Jobs.tap(Jobs.seen(Util.getCurrentFragment(main).getView().findViewById(R.id.btn_link_patient))); // Sign & Send
        Jobs.settle("the result form", () -> Util.getCurrentFragment(main) instanceof AddRadiologyResultFragment);
        View result = Util.getCurrentFragment(main).getView();
        // Status Final is picked so the result shows as final in the results list afterwards.
        RecordJobs.pick(result.findViewById(R.id.spStatus), "Final");
        Jobs.type(VitalsJobTest.find(result.findViewById(R.id.etResult), EditText.class, v -> true), "Liver, kidneys and spleen unremarkable.");
        Jobs.tap(result.findViewById(R.id.btn_forward_fax));
        ErxJobs.confirm();
        Jobs.settle("the result kept", () -> "Radiology result saved successfully.".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))
                && !(Util.getCurrentFragment(main) instanceof AddRadiologyResultFragment));
        Jobs.tap(VitalsJobTest.find(main.findViewById(R.id.pager_tabs), TextView.class, t -> "Results".contentEquals(t.getText())));
        // The results list is refreshed by a pull so it loads the result just saved.
        RecordJobs.pullToRefresh(Jobs.seen(resultsList(main).getView().findViewById(R.id.interventionsSwipeView)));
        Jobs.settle("the signed order among the results", () -> results(main).contains("Order No.RAD-24802"));
        assertTrue(results(main).toString(), results(main).contains("76700 - Ultrasound abdomen, complete") && results(main).contains("Final"));
    }

    @Test
    public void theCarePlansImportListsTheOrdersNoEncounterHoldsAndOneIsLinkedThenUnlinked() {
        MainActivity main = ProgramsJobs.openCcmSummary("Kettering", "27002");
        NotesJobs.sheet(main, "Radiology");
        Jobs.settle("the radiology orders", () -> texts(main).contains("Order No.RAD-24801"));
        // The list's left floating button opens the selection of orders to import, not the add
        // form.
        Jobs.tap(fragment(main, CCMRadiologyListFragment.class).getView().findViewById(R.id.addFloatingBtnLeft));
        View unlinked = ErxJobs.top(main, EncounterRadiologySelectionFragment.class).getView();
        Jobs.settle("the unlinked orders", () -> Ui.texts(unlinked).contains("Order No: RAD-24801"));
        // The two tests of one order share a single text, one test per line.
        assertTrue("a line for each test", Ui.texts(unlinked).contains("74177 - CT abdomen and pelvis with contrast\n71046 - X-ray chest, 2 views"));
        assertFalse("another patient's order", Ui.texts(unlinked).contains("Order No: RAD-25001"));
        View title = VitalsJobTest.find(unlinked, TextView.class, t -> "Order No: RAD-24801".contentEquals(t.getText()));
        // The order's check box is found inside its title's parent.
        Jobs.tap(VitalsJobTest.find((View) title.getParent(), CheckBox.class, v -> true));
        // btnCancel here links the ticked orders, as the toast awaited below confirms.
        Jobs.tap(unlinked.findViewById(R.id.btnCancel));
        ErxJobs.confirm();
        Jobs.settle("the order linked", () -> "Radiology orders linked to the encounter.".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))
                && texts(main).contains("Order No.RAD-24801"));
        Jobs.tap(fragment(main, CCMRadiologyListFragment.class).getView().findViewById(R.id.addFloatingBtnLeft));
        View none = ErxJobs.top(main, EncounterRadiologySelectionFragment.class).getView();
        // Once linked, the order is held by an encounter, so the selection has nothing left to
        // list.
        Jobs.settle("no order left to link", () -> Ui.texts(none).contains("No Radiology Found"));
        main.onBackPressed();

        Jobs.settle("the list again", () -> texts(main).contains("Order No.RAD-24801"));
        // On this list the delete icon unlinks the order from the encounter, where in the chart it
        // deleted a saved order.
        Jobs.tap(ErxJobs.row(fragment(main, CCMRadiologyListFragment.class).getView(), "Order No.RAD-24801").findViewById(R.id.imgDelete));
        ErxJobs.confirm();
        Jobs.settle("the order unlinked", () -> "Radiology order unlinked from the encounter.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /** Ticks the row of this test in the favourites or recent dialog, once it shows its list `listId`; the dialog. */
    private static Dialog pickIn(int listId, String test) {
        // Settles until the latest dialog is showing and holds the list with that id, so the
        // favourites and recent dialogs share this helper.
        Jobs.settle("the dialog's list", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(listId) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Ui.idle();
        // The test's name is matched exactly, then the check box is found within the name's parent
        // row.
        View name = VitalsJobTest.find(dialog.findViewById(listId), TextView.class, t -> test.contentEquals(t.getText()));
        Jobs.tap(VitalsJobTest.find((View) name.getParent(), CheckBox.class, c -> true));
        // The dialog is returned so the caller can read its texts and tap its own save button.
        return dialog;
    }

    /** Waits for the PDF viewer to show the printed file holding that text, then goes back. */
    private static void printed(MainActivity main, String text) throws java.io.IOException {
        // The output path is known ahead, so the file is deleted before waiting: a length above
        // zero then means this print wrote it, not an earlier one.
        java.io.File pdf = new java.io.File(fragments.Fax.utils.ZalteRoUtils.getPdfFilePath(main));
        pdf.delete();
        Jobs.settle("the printed PDF", () -> Util.getCurrentFragment(main) instanceof fragments.Fax.fragments.ZalteRoPdfFragment && pdf.length() > 0);
        // The raw PDF bytes are searched, so the expected text is given as it sits in the page
        // content, inside PDF string brackets.
        String printed = new String(java.nio.file.Files.readAllBytes(pdf.toPath()));
        assertTrue(printed, printed.contains(text));
        main.onBackPressed();
        Jobs.settle("back from the viewer", () -> !(Util.getCurrentFragment(main) instanceof fragments.Fax.fragments.ZalteRoPdfFragment));
    }

    /** The pager's Results list. */
    private static Fragment resultsList(MainActivity main) {
        Fragment pager = fragment(main, RadiologyPagerFragment.class);
        if (pager == null) return null;
        for (Fragment f : pager.getChildFragmentManager().getFragments()) {
            // The Results list is the pager's child list flagged by result_key in its arguments
            // and already holding a view.
            if (f instanceof CCMRadiologyListFragment && f.getView() != null && f.getArguments().getBoolean("result_key")) return f;
        }
        return null;
    }

    private static List<String> results(MainActivity main) {
        Fragment list = resultsList(main);
        // An empty list while the results list is missing keeps settle conditions false instead of
        // throwing.
        return list == null ? List.of() : Ui.texts(list.getView());
    }

    private static List<String> texts(MainActivity main) {
        // Empty until the radiology list fragment exists, so waits on its texts simply stay false.
        Fragment list = fragment(main, CCMRadiologyListFragment.class);
        return list == null ? List.of() : Ui.texts(list.getView());
    }
}
