package jobs;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.Fragment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import activities.MainActivity;
import fragments.ESuperBill.ESuperBillFragment;
import jobs.TasksJobTest.Ui;

@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class)
public class ESuperBillJobTest {

    @Test
    public void theChartTabListsThePatientsChargeSheets() {
        MainActivity main = EncounterJobTest.openChartTab("eSuperBill");
        Fragment[] bills = new Fragment[1];
        Jobs.settle("the charge sheets", () -> (bills[0] = VitalsJobTest.fragment(main, ESuperBillFragment.class)) != null
                && Ui.shows(bills[0].getView(), "Encounter Date: "));
        assertEquals(List.of("Encounter", "Signed", "Encounter Date: 11/02/2026 9:30 AM", "Location: Harbor Main Office ",
                "Provider: Dr. Alex Morgan "), Ui.texts(bills[0].getView()).subList(0, 5));
    }
}
