package jobs;

import static jobs.Jobs.settle;
import static jobs.VitalsJobTest.find;
import static jobs.VitalsJobTest.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.Immunization.ImmunizationPagerFragment;
import fragments.Immunization.fragments.ImmunizationListFragment;
import fragments.Immunization.fragments.RecordVaccineImmunizationFragment;
import util.PagerSlidingTabStrip;

@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w360dp-h1600dp")
public class ImmunizationJobTest {

    private static List<String> rows(MainActivity main) {
        return EncounterJobTest.rows(main, ImmunizationListFragment.class, "Vaccine|");
    }

    @Test
    public void theImmunizationTabListsThePatientsImmunizationsTheSearchNarrowsThemAndARecordedVaccineIsAdded() {
        MainActivity main = VitalsJobTest.openChart("Rivera", "5001");
        VitalsJobTest.tapTab(main, "Immunization");
        settle("the immunization tabs", () -> fragment(main, ImmunizationPagerFragment.class) != null);
        PagerSlidingTabStrip strip = find(fragment(main, ImmunizationPagerFragment.class).getView(), PagerSlidingTabStrip.class, v -> true);
        find(strip, TextView.class, t -> "List".contentEquals(t.getText())).performClick();
        settle("the immunization list", () -> rows(main).size() == 2);
        has(rows(main).get(0), "Vaccine|Influenza|", "Dose|0.5 mL|", "Administered By|Alex Morgan|", "Lot No.|FL2291|");
        has(rows(main).get(1), "Vaccine|Tdap|", "Reason Refused|Parental Decision", "Status|Refused|");

        EditText search = fragment(main, ImmunizationListFragment.class).getView().findViewById(R.id.searchTopEditText);
        search.setText("flu");
        settle("the search result", () -> rows(main).size() == 1);
        has(rows(main).get(0), "Vaccine|Influenza|");
        search.setText("");
        settle("the whole list again", () -> rows(main).size() == 2);

        fragment(main, ImmunizationListFragment.class).getView().findViewById(R.id.addFloatingBtn).performClick();
        RecordJobs.tapOption("Record Vaccine Hx");
        settle("the record form", () -> fragment(main, RecordVaccineImmunizationFragment.class) != null);
        RecordVaccineImmunizationFragment record = fragment(main, RecordVaccineImmunizationFragment.class);
        record.getView().findViewById(R.id.btnSave).performClick();
        assertEquals("Please select Category", ShadowToast.getTextOfLatestToast());
        RecordJobs.pick(record.getView().findViewById(R.id.sp_category), "Pneumococcal");
        RecordJobs.pick(record.getView().findViewById(R.id.sp_source_info), "Historical record");
        find(record.getView().findViewById(R.id.ll_location_search), AutoCompleteTextView.class, v -> true).setText("Springfield Pharmacy");
        record.getView().findViewById(R.id.btnSave).performClick();
        settle("the list with the recorded vaccine", () -> fragment(main, RecordVaccineImmunizationFragment.class) == null && rows(main).size() == 3);
        assertTrue(ShadowToast.showedToast("Immunization recorded successfully."));
        assertTrue(String.valueOf(rows(main)), rows(main).stream().anyMatch(r -> r.contains("Status|Recorded|")));
    }

    private static void has(String row, String... parts) {
        for (String part : parts) assertTrue(row, row.contains(part));
    }
}
