package jobs;

import static jobs.VitalsJobTest.find;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.evsarix.carecinch.R;
import org.robolectric.shadows.ShadowDialog;

import activities.MainActivity;
import models.Patient;

/** What the patients jobs' tests do on a screen as a user: type into a field, tap a button or a row by its words. */
final class PatientsUi {
    private PatientsUi() {
    }

    /** Types into the text field that the view `id` under `in` is or holds (a labelled field holds one). */
    static void type(View in, int id, String text) {
        Jobs.type(find(in.findViewById(id), EditText.class, e -> true), text);
    }

    /** Taps the shown button that reads `words`. */
    static void tap(View in, String words) {
        Jobs.tap(find(in, Button.class, b -> b.isShown() && words.contentEquals(b.getText())));
    }

    /** Confirms the date and time pickers that a field opened (date first, as it shows on top), keeping what they show. */
    static void confirmPickers(FragmentActivity act) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Class<?> picker : new Class<?>[] {DatePickerDialog.class, TimePickerDialog.class}) {
            for (Fragment f : act.getSupportFragmentManager().getFragments()) {
                if (picker.isInstance(f) && ((DialogFragment) f).getDialog() != null) {
                    ((DialogFragment) f).getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opens the patient's chart again from the search drawer, as after a change the chart shows on its next opening. */
    static void reopenChart(MainActivity main, String keyword, String pid) {
        DrawerLayout drawer = main.findViewById(R.id.mainDrawerLayout);
        drawer.openDrawer(Gravity.RIGHT, false);
        Jobs.type(main.findViewById(R.id.searchTopEditText), keyword);
        RecyclerView found = main.findViewById(R.id.patient_rv);
        View[] row = new View[1];
        Jobs.settle("the patient in the search", () -> (row[0] = find(found, View.class,
                v -> v.getTag() instanceof Patient && pid.equals(((Patient) v.getTag()).pid))) != null);
        Jobs.tap(row[0]);
        Jobs.drawerShut(main, Gravity.RIGHT);
    }

    /** Where the top of the view `v` stands on the screen, once it can be seen. */
    static int top(View v) {
        int[] at = new int[2];
        Jobs.seen(v).getLocationInWindow(at);
        return at[1];
    }

    /** The shown dialog that holds the view `id`, or null. */
    static View dialogWith(int id) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow().getDecorView().findViewById(id) != null) return d.getWindow().getDecorView();
        }
        return null;
    }

    /** Taps the row (of a list, or the nearest tappable parent) whose text holds `words`. */
    static void tapRow(View in, String words) {
        View v = Jobs.seen(find(in, TextView.class, t -> t.getText().toString().contains(words)));
        while (!v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        if (v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int at = list.getPositionForView(v);
            list.performItemClick(v, at, list.getItemIdAtPosition(at));
        } else {
            Jobs.tap(v);
        }
    }
}
