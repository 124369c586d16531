package jobs;

import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.List;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import activities.MainActivity;
import fragments.Calendar.triage.TriageFragment;
import fragments.Calendar.triage.TriageHistoryFragment;
import fragments.Calendar.triage.TriagePagerFragment;
import jobs.TasksJobTest.Ui;

@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class)
public class TriageJobTest {

    @Test
    public void aScheduledPatientMarkedArrivedMovesTabWithItsHistory() {
        ActivityController<MainActivity> main = SchedulingUi.open("Triage");
        Fragment board = Ui.screen(main, TriagePagerFragment.class);
        Ui.waitForText(board, "Scheduled (2)");
        Ui.waitForText(board, "Jamie Rivera");
        assertTrue(Ui.texts(board.getView()).containsAll(List.of("Arrived", "Checked In (1)", "Reason: Follow-up")));

        VitalsJobTest.find(board.getView(), View.class, v -> v.getId() == R.id.oak_med_arrived_tv && v.isShown()).performClick();
        Ui.waitForText(board, "Arrived (1)");
        assertTrue(Ui.shows(board.getView(), "Scheduled (1)"));

        Fragment arrived = tab(board, 1);
        Jobs.settle("Jamie Rivera among the arrived", () -> Ui.shows(arrived.getView(), "Jamie Rivera"));
        VitalsJobTest.find(arrived.getView(), View.class, v -> v.getId() == R.id.commentsImgView && v.isShown()).performClick();
        Fragment history = Ui.screen(main, TriageHistoryFragment.class);
        Ui.waitForText(history, "Alex Morgan - ");
        assertTrue(Ui.texts(history.getView()).containsAll(List.of("Arrived at", "Arrived", "Visit Type: Office Visit ")));
    }

    /** The board's page at this tab, once it is the one shown. */
    private static Fragment tab(Fragment board, int index) {
        ((ViewPager) board.getView().findViewById(R.id.triageViewPager)).setCurrentItem(index);
        Fragment[] page = new Fragment[1];
        Jobs.settle("the tab's page", () -> {
            for (Fragment f : board.getChildFragmentManager().getFragments()) {
                if (f instanceof TriageFragment && f.isMenuVisible() && f.getView() != null) page[0] = f;
            }
            return page[0] != null;
        });
        return page[0];
    }
}
