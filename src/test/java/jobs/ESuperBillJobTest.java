/*
 * Tests the chart's eSuperBill tab of charge sheets. The first test lists bills, copies the last
 * signed bill, shares it by email, deletes it with a reason and copies a second patient's bill in
 * a second activity. The second test builds a bill from a procedure and a diagnosis, reopens the
 * saved draft and imports codes from Last Visit, Most Frequent and a template. The third opens a
 * procedure's fee schedule. Private helpers wait for the list (list), open a new bill (newBill),
 * pick a code in the search dialog (search), long-press a row (press) and read an import dialog
 * (imported). Fragments found inside settle lambdas are kept in one-element arrays, because
 * lambdas can capture only effectively final locals.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.Dental.DentalFeeScheduleFragment;
import fragments.ESuperBill.AddESuperBillFragment;
import fragments.ESuperBill.ESuperBillFragment;
import fragments.ESuperBill.ESuperBillSearchDialog;
import fragments.ESuperBill.ImportICDAndCPTFragment;
import fragments.ESuperBill.TemplateListFragment;
import fragments.NuanceCommentsFragment;
import fragments.ESuperBill.ProcedureDialogFragment;
import fragments.ESuperBill.model.ESuperBillDataModel;
import jobs.TasksJobTest.Ui;
import util.utilities.shareDataDialogUtil.ShareDataViaFaxDialogFragment;

/**
 * The application is set for the class, and only the first test adds screen qualifiers.
 */
@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class)
public class ESuperBillJobTest {

    /** On a phone-sized screen, where the share form shows its Share button. */
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void theChartTabListsThePatientsChargeSheets() {
        MainActivity main = EncounterJobTest.openChartTab("eSuperBill");
        Fragment bills = list(main);
        // The first five texts of the list are the signed bill's row: type, status, date, location
        // and provider.
        assertEquals(List.of("Encounter", "Signed", "Encounter Date: 11/02/2026 9:30 AM", "Location: Harbor Main Office ",
                "Provider: Dr. Alex Morgan "), Ui.texts(bills.getView()).subList(0, 5));

        // + > Copy Last Bill: a new bill with the signed bill's codes.
        NotesJobs.plus(bills.getView());
        SchedulingUi.choose("Copy Last Bill");
        // The array lets the lambda below store the fragment it finds, and later settle calls
        // reuse it.
        Fragment[] copy = new Fragment[1];
        Jobs.settle("the copied bill", () -> (copy[0] = VitalsJobTest.fragment(main, AddESuperBillFragment.class)) != null
                && Ui.shows(copy[0].getView(), "99396"));
        assertTrue(Ui.texts(copy[0].getView()).containsAll(List.of("1. I10 - Essential (primary) hypertension", "99396 - Preventive visit, est, 40-64")));
        main.onBackPressed();
        NotesJobs.pause();
        // Going back from an unsaved copy may ask first; when the list has not come back, that
        // question is answered Yes.
        if (VitalsJobTest.fragment(main, ESuperBillFragment.class) == null) SchedulingUi.tapInDialog("Yes");

        // The signed bill's Share eSuperBill > Email, then its Delete eSuperBill with a reason.
        press(list(main), "Signed");
        SchedulingUi.choose("Share eSuperBill");
        SchedulingUi.choose("Email");
        SchedulingUi.loaded();
        Fragment[] share = new Fragment[1];
        // The share form is a DialogFragment in the list's child manager, tagged with its class
        // name, and its Dialog must exist because the form's views are read from its decor view.
        Jobs.settle("the email form", () -> (share[0] = list(main).getChildFragmentManager().findFragmentByTag(ShareDataViaFaxDialogFragment.class.getName())) != null
                && ((DialogFragment) share[0]).getDialog() != null);
        View form = ((DialogFragment) share[0]).getDialog().getWindow().getDecorView();
        Jobs.type(Ui.inside(form, R.id.etShareDialogEmail, EditText.class), "jamie.rivera@example.com");
        Jobs.type(Ui.inside(form, R.id.etShareDialogDays, EditText.class), "7");
        Jobs.tap(form.findViewById(R.id.btnSave));
        SchedulingUi.loaded();
        assertEquals("eSuperBill shared successfully.", ShadowToast.getTextOfLatestToast());

        // The list is fetched again, because the earlier one may have been replaced while sharing.
        press(list(main), "Signed");
        SchedulingUi.choose("Delete eSuperBill");
        // Confirming the delete leads to a reason screen, and the bill is deleted only once the
        // reason is submitted there.
        SchedulingUi.tapInDialog("Yes");
        Jobs.settle("the reason", () -> VitalsJobTest.fragment(main, NuanceCommentsFragment.class) != null);
        View reason = VitalsJobTest.fragment(main, NuanceCommentsFragment.class).getView();
        Jobs.type(reason.findViewById(R.id.customCommentsEditText), "Billed twice by mistake.");
        PatientsUi.tap(reason, "Delete");
        Fragment[] after = new Fragment[1];
        Jobs.settle("the bill deleted", () -> (after[0] = VitalsJobTest.fragment(main, ESuperBillFragment.class)) != null
                && Ui.shows(after[0].getView(), "Deleted"));
        assertEquals("eSuperBill deleted successfully.", ShadowToast.getTextOfLatestToast());

        // The app opened again on Kettering's chart: her signed bill copies with its codes too.
        MainActivity other = VitalsJobTest.openChart(org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get(), "Kettering", "27002");
        com.google.android.material.tabs.TabLayout tabs = other.findViewById(R.id.pager_tab_layout);
        // getText returns a CharSequence, so contentEquals compares it with the tab name, and the
        // tab that matches is selected.
        for (int i = 0; i < tabs.getTabCount(); i++) if ("eSuperBill".contentEquals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).select();
        NotesJobs.plus(list(other).getView());
        SchedulingUi.choose("Copy Last Bill");
        Jobs.settle("Kettering's copied bill", () -> (copy[0] = VitalsJobTest.fragment(other, AddESuperBillFragment.class)) != null
                && Ui.shows(copy[0].getView(), "99214"));
        assertTrue(Ui.texts(copy[0].getView()).containsAll(List.of("1. I50.9 - Heart failure, unspecified", "99214 - Office visit, est, moderate")));
    }

    /** Long-presses the bill row that shows this text. */
    private static void press(Fragment bills, String text) {
        // Starts from the view showing the text and climbs to the RecyclerView's direct child, the
        // row that takes the long click; idle then lets the resulting menu appear.
        View row = SchedulingUi.shown(bills.getView(), text);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.performLongClick();
        Ui.idle();
    }

    @Test
    public void aNewBillWithADiagnosisAndAProcedureIsSavedAsADraftThatOpensWithThem() {
        MainActivity main = EncounterJobTest.openChartTab("eSuperBill");
        Fragment add = newBill(main);
        // A bill that is not dental shows none of the dental fields (rendering provider's specialty, tooth numbers).
        assertFalse(add.getView().findViewById(R.id.spSpeciality).isShown() || add.getView().findViewById(R.id.spToothNum).isShown());
        // Save shows once the bill has a procedure, and refuses it without a diagnosis.
        assertFalse(add.getView().findViewById(R.id.btnCancel).isShown());
        // The procedure plus opens the code search, where "9921" is typed and 99213 picked.
        Jobs.tap(add.getView().findViewById(R.id.addPlusProImgV));
        search(add, "9921", "99213");
        // The procedure takes its charge from the self-pay fee schedule of the bill's provider and location.
        Jobs.settle("the procedure's charge", () -> "95.00".equals(ESuperBillDataModel.getInstance().cptCodeDataModelList.get(0).chargeAmount));
        // btnCancel is the button that saves here, and without a diagnosis it is refused with a
        // toast.
        Jobs.tap(add.getView().findViewById(R.id.btnCancel));
        assertEquals("Please select at least one diagnosis", ShadowToast.getTextOfLatestToast());

        Jobs.tap(add.getView().findViewById(R.id.addPlusImgV));
        search(add, "hypert", "I10");
        // With a procedure and a diagnosis, the same button now saves the bill as a draft.
        Jobs.tap(add.getView().findViewById(R.id.btnCancel));

        Fragment[] bills = new Fragment[1];
        Jobs.settle("the saved bill in the list", () -> (bills[0] = VitalsJobTest.fragment(main, ESuperBillFragment.class)) != null
                && Ui.shows(bills[0].getView(), "Draft"));
        assertEquals("eSuperBill saved successfully.", ShadowToast.getTextOfLatestToast());
        // The new bill heads the list with status Draft.
        assertEquals(List.of("Encounter", "Draft"), Ui.texts(bills[0].getView()).subList(0, 2));
        SchedulingUi.tapRowStarting(bills[0].getView(), "Draft");
        Fragment[] draft = new Fragment[1];
        Jobs.settle("the draft", () -> (draft[0] = VitalsJobTest.fragment(main, AddESuperBillFragment.class)) != null
                && Ui.shows(draft[0].getView(), "99213"));
        List<String> shown = Ui.texts(draft[0].getView());
        assertTrue(shown.contains("99213 - Office or outpatient visit, established patient, low complexity"));
        assertTrue(shown.contains("1. I10 - Essential (primary) hypertension"));

        // Last Visit and Most Frequent list the codes of the patient's last bill (this one) and of the provider's bills.
        List<String> last = imported(main, draft[0], R.id.templateLastVisitTv);
        // Last Visit must hold this draft's codes and not the preventive code from the other
        // signed bill.
        assertTrue(last.toString(), last.containsAll(List.of("99213 - Office visit, est patient, low", "I10 - Essential (primary) hypertension")) && !last.contains("99396 - Preventive visit, est, 40-64"));
        // Each import dialog's Cancel asks first, and Yes closes it.
        SchedulingUi.tapInDialog("Yes");
        assertTrue(imported(main, draft[0], R.id.templateMFrequentTv).containsAll(List.of("99213 - Office visit, est patient, low", "99396 - Preventive visit, est, 40-64")));
        SchedulingUi.tapInDialog("Yes");
        // Templates > a template > its procedure > Save: it joins the bill.
        Jobs.tap(draft[0].getView().findViewById(R.id.templatesTv).findViewById(R.id.template_link_tv));
        Fragment[] templates = new Fragment[1];
        Jobs.settle("the templates", () -> (templates[0] = VitalsJobTest.fragment(main, TemplateListFragment.class)) != null
                && Ui.shows(templates[0].getView(), "Hypertension check with ECG"));
        SchedulingUi.tapRowStarting(templates[0].getView(), "Hypertension check with ECG");
        Fragment[] template = new Fragment[1];
        Jobs.settle("the template's codes", () -> (template[0] = VitalsJobTest.fragment(main, ImportICDAndCPTFragment.class)) != null
                && Ui.shows(template[0].getView(), "93000"));
        // Ticking the 93000 row and saving brings that procedure into the bill.
        SchedulingUi.tapRowStarting(template[0].getView(), "93000 - ");
        Jobs.tap(template[0].getView().findViewById(R.id.btnSave));
        Jobs.settle("the bill with the template's procedure", () -> (draft[0] = VitalsJobTest.fragment(main, AddESuperBillFragment.class)) != null
                && Ui.shows(draft[0].getView(), "93000 - "));
    }

    /** Taps the bill's Last Visit or Most Frequent link: the codes its dialog lists, then its Cancel (which asks). */
    private static List<String> imported(MainActivity main, Fragment bill, int link) {
        Jobs.tap(bill.getView().findViewById(link).findViewById(R.id.template_link_tv));
        Fragment[] dialog = new Fragment[1];
        // Besides the tag, the dialog must have a view and must not be removing; otherwise the one
        // closed by the previous call could be found again.
        Jobs.settle("the codes", () -> (dialog[0] = main.getSupportFragmentManager().findFragmentByTag(ImportICDAndCPTFragment.class.getName())) != null
                && dialog[0].getView() != null && !dialog[0].isRemoving());
        SchedulingUi.loaded();
        // The codes are read before Cancel, which removes the dialog.
        List<String> codes = Ui.texts(dialog[0].getView());
        Jobs.tap(dialog[0].getView().findViewById(R.id.btnCancel));
        return codes;
    }

    @Test
    public void aProceduresFeeScheduleLinkOpensItsChargeForAUserWhoMaySeeFees() {
        MainActivity main = EncounterJobTest.openChartTab("eSuperBill");
        // The array starts with the new bill so the lambda below can replace it with each screen
        // that follows.
        Fragment[] screen = {newBill(main)};
        Jobs.tap(screen[0].getView().findViewById(R.id.addPlusProImgV));
        search(screen[0], "9921", "99213");
        SchedulingUi.tapRowStarting(screen[0].getView(), "99213");
        Jobs.settle("the procedure", () -> (screen[0] = VitalsJobTest.fragment(main, ProcedureDialogFragment.class)) != null);
        // The form reads the procedure, its fields with the link under the charge it concerns, then Cancel/Done at the foot.
        List<String> shown = Ui.texts(screen[0].getView());
        assertEquals("Office visit, est patient, low", shown.get(0));
        // Taking the three texts from "Charge" checks that the fee schedule link comes right after
        // the 95.00 charge.
        assertEquals(List.of("Charge", "95.00", "Fee schedule"), shown.subList(shown.indexOf("Charge"), shown.indexOf("Charge") + 3));
        FootButtons.atFoot(screen[0].getView().findViewById(R.id.btnCancel), screen[0].getView().findViewById(R.id.btnSave));
        Jobs.tap(screen[0].getView().findViewById(R.id.tvFeeSchedule));
        Jobs.settle("the fee schedule", () -> (screen[0] = VitalsJobTest.fragment(main, DentalFeeScheduleFragment.class)) != null
                && Ui.shows(screen[0].getView(), "Charge: "));
        // The fee schedule gives the same 95.00 charge for the self-pay plan and the bill's
        // provider.
        assertTrue(Ui.texts(screen[0].getView()).containsAll(List.of("Charge: 95.00", "Plan: Self Pay", "Provider: Dr. Alex Morgan")));
    }

    /** The tab's + and Create New: the new bill, once it shows its location. */
    private static Fragment newBill(MainActivity main) {
        NotesJobs.plus(list(main).getView());
        SchedulingUi.choose("Create New");
        Fragment[] add = new Fragment[1];
        // The bill counts as ready only once it shows its location, which comes after the form
        // appears.
        Jobs.settle("the new bill", () -> (add[0] = VitalsJobTest.fragment(main, AddESuperBillFragment.class)) != null
                && Ui.shows(add[0].getView(), "Harbor Main Office"));
        return add[0];
    }

    /** The charge sheets tab, once its list has come. */
    private static Fragment list(MainActivity main) {
        Fragment[] bills = new Fragment[1];
        // The list counts as loaded once a row shows an encounter date, not just when the fragment
        // exists.
        Jobs.settle("the charge sheets", () -> (bills[0] = VitalsJobTest.fragment(main, ESuperBillFragment.class)) != null
                && Ui.shows(bills[0].getView(), "Encounter Date: "));
        return bills[0];
    }

    /** Types into the code search the bill opened and picks the code. */
    private static void search(Fragment bill, String typed, String code) {
        Fragment[] dialog = new Fragment[1];
        // The code search is a child of the bill's fragment manager, tagged with its class name,
        // and its view must exist before the field is read.
        Jobs.settle("the code search", () -> (dialog[0] = bill.getChildFragmentManager().findFragmentByTag(ESuperBillSearchDialog.class.getName())) != null
                && dialog[0].getView() != null);
        AutoCompleteTextView field = Ui.inside(dialog[0].getView(), R.id.mtvProviders, AutoCompleteTextView.class);
        Jobs.type(field, typed);
        // After typing, the given code is picked from the field's suggestions.
        SchedulingUi.pick(field, code);
    }
}
