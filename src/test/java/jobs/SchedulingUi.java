package jobs;

import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.time.LocalDate;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import activities.MainActivity;
import fragments.Calendar.oakmed.SchedulerFragment;
import fragments.Calendar.oakmed.models.OakMedDataModel;
import fragments.Calendar.oakmed.models.SchSearchModel;
import fragments.Calendar.triage.models.TriageDataModel;
import fragments.Calendar.triage.TriageUtil;
import jobs.TasksJobTest.Ui;

/** What a user does on the scheduling, task, note and billing screens, beside TasksJobTest.Ui. */
final class SchedulingUi {
    private SchedulingUi() {
    }

    /**
     * Signs in and opens the drawer's Scheduler on today, location by location, as a new app process does (the day,
     * the grouping and the open rows live as long as the process).
     */
    static ActivityController<MainActivity> openScheduler() {
        return open("Scheduler");
    }

    /** Signs in and taps this drawer row, the scheduling screens' shared day, grouping, open rows and last lists as a new process has them. */
    static ActivityController<MainActivity> open(String drawerRow) {
        TriageUtil.sTriageDate = "";
        TriageUtil.sListFilter = "";
        SchSearchModel.getInstance().onClearData();
        SchSearchModel.getInstance().clearOpenList();
        TriageDataModel.getInstance().onClearData();
        OakMedDataModel.getInstance().onClearData();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, Jobs.signInAsProvider()).setup();
        Ui.tapDrawerRow(main, drawerRow);
        return main;
    }

    static Fragment scheduler(ActivityController<MainActivity> main) {
        return Ui.screen(main, SchedulerFragment.class);
    }

    /** Picks a day in the date picker the app shows, and confirms it. */
    static void pickDate(MainActivity main, LocalDate day) {
        DatePickerDialog[] picker = new DatePickerDialog[1];
        Jobs.settle("the date picker", () -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof DatePickerDialog && f.getView() != null) picker[0] = (DatePickerDialog) f;
            }
            return picker[0] != null;
        });
        picker[0].onDayOfMonthSelected(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker[0].getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
    }

    /** Picks the option with this label in the list dialog on top. */
    static void choose(String option) {
        ListView options = ((AlertDialog) Ui.latestDialog()).getListView();
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            if (option.equals(String.valueOf(options.getAdapter().getItem(i)))) {
                options.performItemClick(null, i, i);
                return;
            }
        }
        fail("No option " + option);
    }

    /** Taps the list row that shows a text starting with this one. */
    static void tapRowStarting(View root, String start) {
        View view = shown(root, start);
        if (view == null) fail("No row shows " + start);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        view.performClick();
    }

    /** The shown TextView whose text starts with this one, or null. */
    static TextView shown(View view, String start) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().startsWith(start)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = shown(((ViewGroup) view).getChildAt(i), start);
                if (found != null) return found;
            }
        }
        return null;
    }
}
