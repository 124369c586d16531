package jobs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowDialog;

import activities.MainActivity;
import jobs.TasksJobTest.Ui;
import util.utilities.Util;

/** What a user does on the eRx, labs, radiology and procedure screens. */
final class ErxJobs {
    private ErxJobs() {
    }

    /** The screen on top, once it is one of this class and has its view. */
    static <T extends Fragment> T top(MainActivity main, Class<T> type) {
        Jobs.settle(type.getSimpleName(), () -> type.isInstance(Util.getCurrentFragment(main)) && Util.getCurrentFragment(main).getView() != null);
        Ui.idle();
        return type.cast(Util.getCurrentFragment(main));
    }

    /** The list row (a child of its RecyclerView) that shows this text. */
    static View row(View root, String text) {
        View view = VitalsJobTest.find(root, TextView.class, t -> text.contentEquals(t.getText()));
        if (view == null) throw new AssertionError("no row " + text + " in " + Ui.texts(root));
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    /** Accepts the confirmation dialog on top. */
    static void confirm() {
        ((AlertDialog) Ui.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Taps the entry of this text in the list of the search dialog on top. */
    static void choose(String text) {
        ListView[] shown = new ListView[1];
        Jobs.settle("a dialog listing " + text, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && (shown[0] = VitalsJobTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, v -> true)) != null);
        ListView list = shown[0];
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.setItemChecked(i, true);
                list.performItemClick(null, i, i);
                Ui.idle();
                return;
            }
        }
        throw new AssertionError("no " + text + " in the dialog");
    }

    /** Types into the search field in `field` and picks the first suggestion the server gives. */
    static void search(View field, String text) {
        AutoCompleteTextView box = VitalsJobTest.find(field, AutoCompleteTextView.class, v -> true);
        box.requestFocus();
        box.setText(text);
        Jobs.settle("suggestions for " + text, () -> box.getAdapter() != null && box.getAdapter().getCount() > 0);
        NotesJobs.pick(box, 0);
        Ui.idle();
    }
}
