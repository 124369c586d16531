package jobs;

import static jobs.VitalsJobTest.find;
import static jobs.VitalsJobTest.texts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.robolectric.shadows.ShadowDialog;

import activities.MainActivity;

/** What a user does on the clinical record's screens: picks from drop-downs, option lists and date pickers. */
final class RecordJobs {
    private RecordJobs() {
    }

    /** Picks the entry of that title from the drop-down in a field (the user opens it and taps the entry). */
    static void pick(View field, String title) {
        AutoCompleteTextView spinner = find(field, AutoCompleteTextView.class, v -> true);
        ListAdapter entries = spinner.getAdapter();
        ListView rows = new ListView(spinner.getContext());
        rows.setAdapter(entries);
        for (int i = 0; i < entries.getCount(); i++) {
            if (entries.getItem(i).toString().equals(title)) {
                spinner.getOnItemClickListener().onItemClick(rows, null, i, i);
                return;
            }
        }
        throw new AssertionError("No entry " + title + " in " + field);
    }

    /** Taps the entry of that text in the option list the screen shows. */
    static void tapOption(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals(text)) {
                list.performItemClick(list.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError("No option " + text + " in " + texts(dialog.getWindow().getDecorView()));
    }

    /** Opens the date picker of a field and accepts the date it offers (today). */
    static void pickToday(MainActivity main, View field) {
        field.performClick();
        Jobs.settle("the date picker", () -> picker(main.getSupportFragmentManager()) != null);
        DialogFragment picker = picker(main.getSupportFragmentManager());
        Dialog dialog = picker.getDialog();
        dialog.findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
    }

    private static DialogFragment picker(FragmentManager manager) {
        for (Fragment f : manager.getFragments()) {
            if (f instanceof DatePickerDialog && ((DialogFragment) f).getDialog() != null) return (DialogFragment) f;
        }
        return null;
    }
}
