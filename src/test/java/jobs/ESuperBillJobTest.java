package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.AutoCompleteTextView;

import androidx.fragment.app.Fragment;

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
import fragments.ESuperBill.ProcedureDialogFragment;
import fragments.ESuperBill.model.ESuperBillDataModel;
import jobs.TasksJobTest.Ui;

@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class)
public class ESuperBillJobTest {

    @Test
    public void theChartTabListsThePatientsChargeSheets() {
        MainActivity main = EncounterJobTest.openChartTab("eSuperBill");
        Fragment bills = list(main);
        assertEquals(List.of("Encounter", "Signed", "Encounter Date: 11/02/2026 9:30 AM", "Location: Harbor Main Office ",
                "Provider: Dr. Alex Morgan "), Ui.texts(bills.getView()).subList(0, 5));
    }

    @Test
    public void aNewBillWithADiagnosisAndAProcedureIsSavedAsADraftThatOpensWithThem() {
        MainActivity main = EncounterJobTest.openChartTab("eSuperBill");
        Fragment add = newBill(main);
        // A bill that is not dental shows none of the dental fields (rendering provider's specialty, tooth numbers).
        assertFalse(add.getView().findViewById(R.id.spSpeciality).isShown() || add.getView().findViewById(R.id.spToothNum).isShown());
        // Save shows once the bill has a procedure, and refuses it without a diagnosis.
        assertFalse(add.getView().findViewById(R.id.btnCancel).isShown());
        Jobs.tap(add.getView().findViewById(R.id.addPlusProImgV));
        search(add, "9921", "99213");
        // The procedure takes its charge from the self-pay fee schedule of the bill's provider and location.
        Jobs.settle("the procedure's charge", () -> "95.00".equals(ESuperBillDataModel.getInstance().cptCodeDataModelList.get(0).chargeAmount));
        Jobs.tap(add.getView().findViewById(R.id.btnCancel));
        assertEquals("Please select at least one diagnosis", ShadowToast.getTextOfLatestToast());

        Jobs.tap(add.getView().findViewById(R.id.addPlusImgV));
        search(add, "hypert", "I10");
        Jobs.tap(add.getView().findViewById(R.id.btnCancel));

        Fragment[] bills = new Fragment[1];
        Jobs.settle("the saved bill in the list", () -> (bills[0] = VitalsJobTest.fragment(main, ESuperBillFragment.class)) != null
                && Ui.shows(bills[0].getView(), "Draft"));
        assertEquals("eSuperBill saved successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Encounter", "Draft"), Ui.texts(bills[0].getView()).subList(0, 2));
        SchedulingUi.tapRowStarting(bills[0].getView(), "Draft");
        Fragment[] draft = new Fragment[1];
        Jobs.settle("the draft", () -> (draft[0] = VitalsJobTest.fragment(main, AddESuperBillFragment.class)) != null
                && Ui.shows(draft[0].getView(), "99213"));
        List<String> shown = Ui.texts(draft[0].getView());
        assertTrue(shown.contains("99213 - Office or outpatient visit, established patient, low complexity"));
        assertTrue(shown.contains("1. I10 - Essential (primary) hypertension"));
    }

    @Test
    public void aProceduresFeeScheduleLinkOpensItsChargeForAUserWhoMaySeeFees() {
        MainActivity main = EncounterJobTest.openChartTab("eSuperBill");
        Fragment[] screen = {newBill(main)};
        Jobs.tap(screen[0].getView().findViewById(R.id.addPlusProImgV));
        search(screen[0], "9921", "99213");
        SchedulingUi.tapRowStarting(screen[0].getView(), "99213");
        Jobs.settle("the procedure", () -> (screen[0] = VitalsJobTest.fragment(main, ProcedureDialogFragment.class)) != null);
        // The form reads the procedure, its fields with the link under the charge it concerns, then Cancel/Done at the foot.
        List<String> shown = Ui.texts(screen[0].getView());
        assertEquals("Office visit, est patient, low", shown.get(0));
        assertEquals(List.of("Charge", "95.00", "Fee schedule"), shown.subList(shown.indexOf("Charge"), shown.indexOf("Charge") + 3));
        FootButtons.atFoot(screen[0].getView().findViewById(R.id.btnCancel), screen[0].getView().findViewById(R.id.btnSave));
        Jobs.tap(screen[0].getView().findViewById(R.id.tvFeeSchedule));
        Jobs.settle("the fee schedule", () -> (screen[0] = VitalsJobTest.fragment(main, DentalFeeScheduleFragment.class)) != null
                && Ui.shows(screen[0].getView(), "Charge: "));
        assertTrue(Ui.texts(screen[0].getView()).containsAll(List.of("Charge: 95.00", "Plan: Self Pay", "Provider: Dr. Alex Morgan")));
    }

    /** The tab's + and Create New: the new bill, once it shows its location. */
    private static Fragment newBill(MainActivity main) {
        NotesJobs.plus(list(main).getView());
        SchedulingUi.choose("Create New");
        Fragment[] add = new Fragment[1];
        Jobs.settle("the new bill", () -> (add[0] = VitalsJobTest.fragment(main, AddESuperBillFragment.class)) != null
                && Ui.shows(add[0].getView(), "Harbor Main Office"));
        return add[0];
    }

    /** The charge sheets tab, once its list has come. */
    private static Fragment list(MainActivity main) {
        Fragment[] bills = new Fragment[1];
        Jobs.settle("the charge sheets", () -> (bills[0] = VitalsJobTest.fragment(main, ESuperBillFragment.class)) != null
                && Ui.shows(bills[0].getView(), "Encounter Date: "));
        return bills[0];
    }

    /** Types into the code search the bill opened and picks the code. */
    private static void search(Fragment bill, String typed, String code) {
        Fragment[] dialog = new Fragment[1];
        Jobs.settle("the code search", () -> (dialog[0] = bill.getChildFragmentManager().findFragmentByTag(ESuperBillSearchDialog.class.getName())) != null
                && dialog[0].getView() != null);
        AutoCompleteTextView field = Ui.inside(dialog[0].getView(), R.id.mtvProviders, AutoCompleteTextView.class);
        Jobs.type(field, typed);
        SchedulingUi.pick(field, code);
    }
}
