package jobs;

import static jobs.VitalsJobTest.find;
import static jobs.VitalsJobTest.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.eRx.AddERXMedicationFragment;
import fragments.eRx.AddReportedMedicationFragment;
import fragments.eRx.DoseByClarkCalculatorFragment;
import fragments.eRx.DoseByWeightCalculatorFragment;
import fragments.eRx.DoseCalculatorPagerFragment;
import fragments.eRx.ERXListFragment;
import fragments.eRx.SearchERXMedicationFragment;
import jobs.TasksJobTest.Ui;
import util.utilities.Util;

/**
 * Job 55: the Medications tab lists the patient's medications and offers a new prescription for a patient the network
 * accepts; a medication the patient reports is found in the catalogue and added to the list; a new prescription is
 * filled in on the form (its checks first; its dose calculator works out a dose by Clark's rule in the weight unit its own
 * page shows while the By Weight page is set to kg, then, that page reset to lbs, one by weight with its own dose after
 * Clark's rule took another, accepted and saved as it is), added as pending and listed, and the same drug again meets the duplicate check.
 */
@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w360dp-h1600dp")
public class MedicationsJobTest {

    @Test
    public void theListShowsThePatientsMedicationsAndAReportedOneIsAdded() {
        MainActivity main = VitalsJobTest.openChart("Rivera", "5001");
        VitalsJobTest.tapTab(main, "Medications");
        Jobs.settle("the patient's medications", () -> listed(main).contains("Zestril (lisinopril) 10 mg tablet"));
        assertTrue(listed(main).toString(), listed(main).contains("Amoxil (amoxicillin)  500 mg capsule"));
        assertFalse("another patient's medication", listed(main).toString().contains("Glucophage"));
        Jobs.tap(fragment(main, ERXListFragment.class).getView().findViewById(R.id.addFloatingBtn));
        ListView options = Jobs.seen(ShadowDialog.getLatestDialog().findViewById(R.id.dialogListView));
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < options.getAdapter().getCount(); i++) offered.add(options.getAdapter().getItem(i).toString());
        assertTrue(offered.toString(), offered.contains("Add New Prescription"));
        int reported = offered.indexOf("Add Patient Reported");
        options.performItemClick(null, reported, reported);
        Jobs.settle("the reported medication screen", () -> Util.getCurrentFragment(main) instanceof AddReportedMedicationFragment);
        Fragment add = Util.getCurrentFragment(main);
        Jobs.tap(add.getView().findViewById(R.id.btnSave));
        assertEquals("Select medication to proceed", ShadowToast.getTextOfLatestToast());

        AutoCompleteTextView search = find(add.getView().findViewById(R.id.tv_search_medication), AutoCompleteTextView.class, v -> true);
        search.requestFocus();
        Jobs.type(search, "lipit");
        Jobs.settle("the catalogue's suggestions", () -> search.getAdapter().getCount() > 0);
        assertEquals(1, search.getAdapter().getCount());
        ListView dropDown = new ListView(main);
        dropDown.setAdapter(search.getAdapter());
        search.getOnItemClickListener().onItemClick(dropDown, null, 0, 0);
        assertTrue(Ui.texts(add.getView()).toString(), Ui.texts(add.getView()).contains("Lipitor (atorvastatin)  [DR-ATO20]"));

        Jobs.tap(add.getView().findViewById(R.id.btnSave));
        Jobs.settle("back on the chart", () -> !(Util.getCurrentFragment(main) instanceof AddReportedMedicationFragment));
        assertEquals("Medication added successfully.", ShadowToast.getTextOfLatestToast());
        Jobs.settle("the added medication in the list", () -> listed(main).contains("Lipitor (atorvastatin) [DR-ATO20]"));

        AddERXMedicationFragment form = ErxJobs.prescribe(main, "spirono", "25 mg");
        Jobs.tap(form.getView().findViewById(R.id.tv_use_calculator));
        Fragment calculator = ErxJobs.top(main, DoseCalculatorPagerFragment.class);
        View byWeight = page(calculator, DoseByWeightCalculatorFragment.class);
        View clark = page(calculator, DoseByClarkCalculatorFragment.class);
        RecordJobs.pick(byWeight.findViewById(R.id.sp_weight_unit), "kg");
        tapTab(calculator, "By Clark's Rule");
        AddPatientJobTest.pick(find(clark.findViewById(R.id.auto_frequency), AutoCompleteTextView.class, v -> true), "per day");
        Jobs.type(find(clark.findViewById(R.id.et_dose), EditText.class, v -> true), "40");
        Jobs.type(find(clark.findViewById(R.id.et_weight_val), EditText.class, v -> true), "36");
        Jobs.tap(clark.findViewById(R.id.btnSave));
        Jobs.settle("Clark's rule at the 36 lbs its page shows", () -> Ui.texts(clark).contains("Give 9.6 mg per dose, once a day (9.6 mg a day)."));
        tapTab(calculator, "By Weight");
        Jobs.tap(byWeight.findViewById(R.id.btnCancel));
        Ui.idle();
        AddPatientJobTest.pick(find(byWeight.findViewById(R.id.auto_frequency), AutoCompleteTextView.class, v -> true), "per day");
        Jobs.type(find(byWeight.findViewById(R.id.et_dose), EditText.class, v -> true), "5");
        Jobs.type(find(byWeight.findViewById(R.id.et_weight_val), EditText.class, v -> true), "154");
        tapTab(calculator, "By Clark's Rule");
        Jobs.type(find(clark.findViewById(R.id.et_dose), EditText.class, v -> true), "50");
        Jobs.tap(clark.findViewById(R.id.btnSave));
        Jobs.settle("Clark's rule for 50 mg", () -> Ui.texts(clark).contains("Give 12 mg per dose, once a day (12 mg a day)."));
        tapTab(calculator, "By Weight");
        Jobs.tap(byWeight.findViewById(R.id.btnSave));
        Jobs.settle("the dose for 5 mg/kg a day at 154 lbs", () -> Ui.texts(byWeight).contains("Give 349.27 mg per dose, once a day (349.27 mg a day)."));
        Jobs.seen(find(byWeight, TextView.class, t -> t.getText().toString().endsWith("= 349.27 mg per day")));
        Jobs.tap(byWeight.findViewById(R.id.btnThree));
        AddERXMedicationFragment back = ErxJobs.top(main, AddERXMedicationFragment.class);
        Jobs.settle("the form again", () -> Ui.texts(back.getView()).contains("Patient Directions *"));
        form = back;
        List<String> shown = Ui.texts(form.getView());
        assertTrue("the form in the order it is filled: " + shown, shown.indexOf("Medication *") < shown.indexOf("Strength *")
                && shown.indexOf("Strength *") < shown.indexOf("Frequency *") && shown.indexOf("Frequency *") < shown.indexOf("Patient Directions *"));
        assertFalse("the EPCS button of the bulk order", shown.contains("Epcs sign agree"));
        Jobs.settle("the accepted dose in the form", () -> Ui.texts(back.getView()).containsAll(List.of("See Sig", "349.27", "mg", "per day")));
        ErxJobs.fillPrescription(form.getView(), false);
        Jobs.settle("the accepted dose in the directions", () -> Ui.texts(back.getView()).contains("349.27 mg by mouth per day"));
        Jobs.tap(form.getView().findViewById(R.id.btnCancel));
        Jobs.settle("the prescription saved", () -> "Prescription added as pending.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        Jobs.tap(ErxJobs.top(main, SearchERXMedicationFragment.class).getView().findViewById(R.id.btnCancel));
        Jobs.settle("the pending prescription in the list", () -> listed(main).contains("Aldactone (spironolactone) 25 mg tablet [DR-SPI25]"));
        assertTrue(listed(main).toString(), listed(main).containsAll(List.of("Pending (1)", "Dispense: 30 ", "Sig: 349.27 mg by mouth per day ", "Refills: 2 ")));

        form = ErxJobs.prescribe(main, "spirono", "25 mg");
        Jobs.tap(form.getView().findViewById(R.id.btnCancel));
        assertEquals("Please select Quantity", ShadowToast.getTextOfLatestToast());
        ErxJobs.fillPrescription(form.getView(), true);
        Jobs.tap(form.getView().findViewById(R.id.btnCancel));
        Jobs.settle("the duplicate check", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Duplicate Medication Alert"));
        assertEquals("Duplicate Medication Alert: Aldactone (spironolactone) 25 mg tablet is already on the patient's list.", ShadowToast.getTextOfLatestToast());
    }

    private static View page(Fragment calculator, Class<? extends Fragment> type) {
        return calculator.getChildFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get().getView();
    }

    private static void tapTab(Fragment calculator, String name) {
        Jobs.tap(find(calculator.getView().findViewById(R.id.pager_tabs), TextView.class, t -> name.contentEquals(t.getText())));
    }

    private static List<String> listed(MainActivity main) {
        ERXListFragment list = fragment(main, ERXListFragment.class);
        return list == null ? List.of() : Ui.texts(list.getView());
    }
}
