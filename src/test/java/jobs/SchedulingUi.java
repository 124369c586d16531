package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.WeekView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import java.time.LocalDate;
import java.util.List;

import org.evsarix.carecinch.R;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import activities.MainActivity;
import fragments.Calendar.fragments.AppointmentDetailFragment;
import fragments.Calendar.oakmed.AddSchedulerFragment;
import fragments.Calendar.oakmed.SchedulerFragment;
import fragments.Calendar.oakmed.models.OakMedDataModel;
import fragments.Calendar.oakmed.models.SchSearchModel;
import fragments.Calendar.triage.models.TriageDataModel;
import fragments.Calendar.triage.TriageUtil;
import fragments.Notification.NotificationParentFragment;
import fragments.PatientSelection.PatientSelectionNewFragment;
import jobs.TasksJobTest.Ui;
import util.utilities.progressDialog.ServiceProgressDialog;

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

    /** Signs in and opens the appointment of the first notification (Jamie Rivera's moved follow-up), up to its detail. */
    static ActivityController<MainActivity> openNotifiedAppointment() {
        ActivityController<MainActivity> main = open("Notifications");
        Fragment notifications = Ui.screen(main, NotificationParentFragment.class);
        Jobs.settle("the appointment's notification", () -> notifications.getChildFragmentManager().getFragments().size() == 3
                && Ui.shows(notifications.getChildFragmentManager().getFragments().get(0).getView(), "Jamie Rivera's follow-up was moved"));
        Ui.tapItem(notifications.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.customListView), 0);
        Ui.waitForText(Ui.screen(main, AppointmentDetailFragment.class), "Jamie Rivera");
        return main;
    }

    static Fragment scheduler(ActivityController<MainActivity> main) {
        return Ui.screen(main, SchedulerFragment.class);
    }

    /** Opens Dr. Alex Morgan's row of the open Scheduler once the day has come, until his appointments show. */
    static Fragment morgansDay(ActivityController<MainActivity> main) {
        Fragment scheduler = scheduler(main);
        Ui.waitForText(scheduler, "Dr. Alex Morgan");
        Ui.tapRow(scheduler.getView(), "Dr. Alex Morgan");
        Ui.waitForText(scheduler, "Jamie Rivera");
        return scheduler;
    }

    /** Takes the open Scheduler's "+" and picks this patient: the Scheduler's own appointment form, its calendar first. */
    static Fragment plusForm(ActivityController<MainActivity> main, String patient) {
        Ui.waitForText(scheduler(main), "Dr. Alex Morgan");
        Jobs.tap(scheduler(main).getView().findViewById(R.id.addFloatingBtn));
        Fragment patients = Ui.screen(main, PatientSelectionNewFragment.class);
        Ui.waitForText(patients, patient);
        tapRowStarting(patients.getView(), patient);
        return Ui.screen(main, AddSchedulerFragment.class);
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
        Jobs.tap(picker[0].getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok));
    }

    /** Sets this time of day on the time picker the app shows, and confirms it. */
    static void pickTime(MainActivity main, int hour, int minute) {
        TimePickerDialog[] picker = new TimePickerDialog[1];
        Jobs.settle("the time picker", () -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof TimePickerDialog && f.getView() != null) picker[0] = (TimePickerDialog) f;
            }
            return picker[0] != null;
        });
        View view = picker[0].getView();
        ((RadialPickerLayout) Jobs.seen(view.findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_time_picker))).setTime(new Timepoint(hour, minute));
        Jobs.tap(view.findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok));
    }

    /** Taps this day of the month calendar on screen, in its week row as drawn. */
    static void tapDay(View calendar, LocalDate day) {
        int[] column = new int[1];
        WeekView week = VitalsJobTest.find(calendar, WeekView.class, w -> {
            List<Calendar> days = ReflectionHelpers.getField(w, "mItems");
            for (int i = 0; i < days.size(); i++) {
                Calendar d = days.get(i);
                column[0] = i;
                if (w.isShown() && d.getYear() == day.getYear() && d.getMonth() == day.getMonthValue() && d.getDay() == day.getDayOfMonth()) return true;
            }
            return false;
        });
        Jobs.seen(week).draw(new Canvas(Bitmap.createBitmap(week.getWidth(), week.getHeight(), Bitmap.Config.ARGB_8888)));
        float x = week.getWidth() / 7f * (column[0] + 0.5f);
        long now = SystemClock.uptimeMillis();
        week.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        week.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 10, 0));
        loaded();
    }

    /** Opens the field's drop-down as a tap does and picks the row that starts with this text, once the rows have come. */
    static void pick(AutoCompleteTextView field, String row) {
        Jobs.tap(field);
        int[] at = {-1};
        Jobs.settle("the row " + row, () -> {
            for (int i = 0; field.getAdapter() != null && i < field.getAdapter().getCount(); i++) {
                if (String.valueOf(field.getAdapter().getItem(i)).startsWith(row)) at[0] = i;
            }
            return at[0] >= 0;
        });
        field.showDropDown();
        Ui.idle(); // the drop-down lays its rows out
        ((ListPopupWindow) ReflectionHelpers.getField(field, "mPopup")).performItemClick(at[0]);
        loaded();
    }

    /** Lets the screen's delayed work run a second, then waits until no progress spinner shows: what it asked the server for has come. */
    static void loaded() {
        Ui.idle();
        Ui.idle();
        Jobs.settle("the screen's answer", () -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ServiceProgressDialog && d.isShowing()));
    }

    /** Taps the row that shows this text in the dialog on top. */
    static void tapInDialog(String text) {
        View row = shown(Ui.latestDialog().getWindow().getDecorView(), text);
        if (row == null) fail("No row shows " + text + " in " + Ui.texts(Ui.latestDialog().getWindow().getDecorView()));
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        Jobs.tap(row);
        Ui.idle();
    }

    /** Picks the option with this label in the list dialog on top. */
    static void choose(String option) {
        ListView options = ((AlertDialog) Ui.latestDialog()).getListView();
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            if (option.equals(String.valueOf(options.getAdapter().getItem(i)))) {
                Ui.tapItem(options, i);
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
        Jobs.tap(view);
    }

    /**
     * Types this text into the comment overlay the app shows over the screen (its header, the text, then its two
     * actions side by side), headed by this title, and saves it: the overlay closes.
     */
    static void comment(Activity main, String title, String text) {
        View overlay = main.findViewById(R.id.rl_nuance_input);
        ImmunizationJobTest.readsInOrder(overlay, R.id.comment_header, R.id.et_comment, R.id.btnSave);
        FootBar.reads(overlay, R.id.btnCancel, R.id.btnSave);
        assertEquals(title, ((TextView) overlay.findViewById(R.id.comment_header)).getText().toString());
        Jobs.type(overlay.findViewById(R.id.et_comment), text);
        Jobs.tap(overlay.findViewById(R.id.btnSave));
        assertFalse("the overlay closes", overlay.isShown());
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
