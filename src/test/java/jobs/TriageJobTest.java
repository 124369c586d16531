package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.AutoCompleteTextView;

import java.time.LocalDate;
import java.util.List;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.Calendar.triage.TriageFragment;
import fragments.Calendar.triage.TriageHistoryFragment;
import fragments.Calendar.triage.TriagePagerFragment;
import fragments.Calendar.triage.TriageStatusFragment;
import jobs.TasksJobTest.Ui;

@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w411dp-h891dp-xxhdpi")
public class TriageJobTest {

    @Test
    public void aScheduledPatientMarkedArrivedMovesTabWithItsHistory() {
        ActivityController<MainActivity> main = SchedulingUi.open("Triage");
        Fragment board = Ui.screen(main, TriagePagerFragment.class);
        Ui.waitForText(board, "Scheduled (2)");
        Ui.waitForText(board, "Jamie Rivera");
        assertTrue(Ui.texts(board.getView()).containsAll(List.of("Arrived", "Checked In (1)", "Reason: Follow-up")));

        Jobs.tap(VitalsJobTest.find(board.getView(), View.class, v -> v.getId() == R.id.oak_med_arrived_tv && v.isShown()));
        Ui.waitForText(board, "Arrived (1)");
        assertTrue(Ui.shows(board.getView(), "Scheduled (1)"));
        // Dr. Jordan Lane's group follows Dr. Alex Morgan's on the Scheduled tab: Pat Lindqvist in it is marked arrived too.
        Fragment scheduled = tab(board, 0);
        Jobs.settle("Pat Lindqvist among the scheduled", () -> Ui.shows(scheduled.getView(), "Pat Lindqvist"));
        Jobs.tap(VitalsJobTest.find(row(scheduled, "Pat Lindqvist"), View.class, v -> v.getId() == R.id.oak_med_arrived_tv && v.isShown()));
        Ui.waitForText(board, "Arrived (2)");

        Fragment arrived = tab(board, 1);
        Jobs.settle("Jamie Rivera among the arrived", () -> Ui.shows(arrived.getView(), "Jamie Rivera"));
        Jobs.tap(VitalsJobTest.find(arrived.getView(), View.class, v -> v.getId() == R.id.commentsImgView && v.isShown()));
        Fragment history = Ui.screen(main, TriageHistoryFragment.class);
        Ui.waitForText(history, "Alex Morgan - ");
        assertTrue(Ui.texts(history.getView()).containsAll(List.of("Arrived at", "Arrived", "Visit Type: Office Visit ")));

        // Moving a checked-in patient opens the status form, headed by the appointment's time and length.
        main.get().onBackPressed();
        Fragment again = Ui.screen(main, TriagePagerFragment.class);
        SchedulingUi.loaded();
        Fragment checkedIn = tab(again, 2);
        Jobs.settle("Chris Okafor among the checked in", () -> Ui.shows(checkedIn.getView(), "Chris Okafor"));
        SchedulingUi.pick(Ui.inside(row(checkedIn, "Chris Okafor"), R.id.mtvMoveTo, AutoCompleteTextView.class), "Checked Out");
        Fragment status = Ui.screen(main, TriageStatusFragment.class);
        assertTrue(Ui.texts(status.getView()).containsAll(List.of("Chris Okafor", "11:00 AM (15 Mins)")));

        // A past day's checked-out visit: its history gives the stay from arrival to check-out.
        main.get().onBackPressed();
        Fragment board2 = Ui.screen(main, TriagePagerFragment.class);
        SchedulingUi.loaded();
        Jobs.tap(board2.getView().findViewById(R.id.triageDateTV));
        SchedulingUi.pickDate(main.get(), LocalDate.of(2026, 11, 2));
        SchedulingUi.loaded();
        Fragment checkedOut = tab(board2, 4);
        Jobs.settle("Jamie Rivera's checked-out visit", () -> Ui.shows(checkedOut.getView(), "Jamie Rivera"));
        Jobs.tap(VitalsJobTest.find(checkedOut.getView(), View.class, v -> v.getId() == R.id.commentsImgView && v.isShown()));
        Fragment stay = Ui.screen(main, TriageHistoryFragment.class);
        Ui.waitForText(stay, "Total Stay");
        List<String> shown = Ui.texts(stay.getView());
        assertTrue(shown.toString(), shown.containsAll(List.of("9:20 AM", "Arrived at", "45 min 0 secs", "Total Stay")));

        // That visit has a signed encounter: its Delete Appointment is refused, and the visit stays.
        main.get().onBackPressed();
        Fragment past = tab(Ui.screen(main, TriagePagerFragment.class), 4);
        Jobs.settle("Jamie Rivera's checked-out visit", () -> Ui.shows(past.getView(), "Jamie Rivera"));
        Jobs.tap(row(past, "Jamie Rivera"));
        SchedulingUi.choose("Delete Appointment");
        Jobs.settle("the delete refused", () -> "An encounter exists for this appointment and it cannot be deleted!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Ui.shows(past.getView(), "Jamie Rivera"));

        // The board's search offers its filters, down to the visit type, on the day shown.
        Ui.screen(main, TriagePagerFragment.class);
        shadowOf(main.get()).clickMenuItem(R.id.action_search);
        Dialog search = Ui.latestDialog();
        Jobs.seen(search.findViewById(R.id.sp_visit_type_triage));
        assertTrue(Ui.shows(search.findViewById(R.id.etDateTriage), "11/02/2026"));
        FootBar.reads(search.getWindow().getDecorView(), R.id.btn_link_patient, R.id.btn_reply_fax, R.id.btn_forward_fax);
        Jobs.tap(search.findViewById(R.id.btn_link_patient));
    }

    @Test
    public void aCheckedInPatientMovedBackKeepsItsRoomAndCheckingInOneWithoutInsuranceCautions() {
        ActivityController<MainActivity> main = SchedulingUi.open("Triage");
        // A scheduled visit with no encounter: its row's options (a tap opens them) > Delete Appointment > Yes remove it from the board.
        Fragment scheduled = tab(Ui.screen(main, TriagePagerFragment.class), 0);
        Jobs.settle("Pat Lindqvist among the scheduled", () -> Ui.shows(scheduled.getView(), "Pat Lindqvist"));
        Jobs.tap(row(scheduled, "Pat Lindqvist"));
        SchedulingUi.choose("Delete Appointment");
        SchedulingUi.tapInDialog("Yes");
        Jobs.settle("the appointment deleted", () -> "Appointment deleted successfully.".equals(ShadowToast.getTextOfLatestToast()));
        Ui.waitForText(Ui.screen(main, TriagePagerFragment.class), "Scheduled (1)");

        Fragment checkedIn = tab(Ui.screen(main, TriagePagerFragment.class), 2);
        Jobs.settle("Chris Okafor among the checked in", () -> Ui.shows(checkedIn.getView(), "Chris Okafor"));
        SchedulingUi.pick(Ui.inside(row(checkedIn, "Chris Okafor"), R.id.mtvMoveTo, AutoCompleteTextView.class), "Arrived");
        Jobs.tap(Ui.screen(main, TriageStatusFragment.class).getView().findViewById(R.id.btn_reopen));
        SchedulingUi.loaded();

        // His history names the room he is in (Room 2), not the stage he moved to.
        Fragment arrived = tab(Ui.screen(main, TriagePagerFragment.class), 1);
        Jobs.settle("Chris Okafor among the arrived", () -> Ui.shows(arrived.getView(), "Chris Okafor"));
        Jobs.tap(VitalsJobTest.find(row(arrived, "Chris Okafor"), View.class, v -> v.getId() == R.id.commentsImgView && v.isShown()));
        Fragment history = Ui.screen(main, TriageHistoryFragment.class);
        Ui.waitForText(history, "Alex Morgan - ");
        assertTrue(Ui.texts(history.getView()).contains("Room: Room 2 "));

        // He has no insurance: checking him in asks first.
        main.get().onBackPressed();
        Fragment board = tab(Ui.screen(main, TriagePagerFragment.class), 1);
        Jobs.settle("Chris Okafor among the arrived", () -> Ui.shows(board.getView(), "Chris Okafor"));
        SchedulingUi.pick(Ui.inside(row(board, "Chris Okafor"), R.id.mtvMoveTo, AutoCompleteTextView.class), "Checked In");
        assertEquals(List.of("Caution!", "This patient has no active insurance."), Ui.texts(Ui.latestDialog().getWindow().getDecorView()).subList(0, 2));
    }

    /** The row of the page's list that shows this patient. */
    private static View row(Fragment page, String patient) {
        View row = SchedulingUi.shown(page.getView(), patient);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        return row;
    }

    /** The board's page at this tab, once it is the one shown, with its list over most of the screen as a user sees it. */
    private static Fragment tab(Fragment board, int index) {
        // A reload empties the tabs and fills them again 200 ms on (TriagePagerFragment.setViewPagerData); a tab picked
        // in between is not kept.
        ViewPager pager = Jobs.seen((ViewPager) board.getView().findViewById(R.id.triageViewPager));
        Jobs.settle("the board's tabs", () -> pager.getAdapter() != null && pager.getAdapter().getCount() > index);
        pager.setCurrentItem(index);
        Fragment[] page = new Fragment[1];
        Jobs.settle("the tab's page", () -> {
            for (Fragment f : board.getChildFragmentManager().getFragments()) {
                if (f instanceof TriageFragment && f.isMenuVisible() && f.getView() != null) page[0] = f;
            }
            return page[0] != null;
        });
        View list = Jobs.seen(page[0].getView().findViewById(R.id.customRecyclerView));
        assertTrue("the board's list is " + list.getHeight() + " px high", list.getHeight() > list.getRootView().getHeight() / 2);
        return page[0];
    }
}
