package jobs;

import static jobs.VitalsJobTest.find;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/** What the patients jobs' tests do on a screen as a user: type into a field, tap a button or a row by its words. */
final class PatientsUi {
    private PatientsUi() {
    }

    /** Types into the text field that the view `id` under `in` is or holds (a labelled field holds one). */
    static void type(View in, int id, String text) {
        find(in.findViewById(id), EditText.class, e -> true).setText(text);
    }

    /** Taps the shown button that reads `words`. */
    static void tap(View in, String words) {
        find(in, Button.class, b -> b.isShown() && words.contentEquals(b.getText())).performClick();
    }

    /** Taps the row (of a list, or the nearest tappable parent) that shows `words`. */
    static void tapRow(View in, String words) {
        View v = find(in, TextView.class, t -> words.contentEquals(t.getText()));
        while (!v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        if (v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int at = list.getPositionForView(v);
            list.performItemClick(v, at, list.getItemIdAtPosition(at));
        } else {
            v.performClick();
        }
    }
}
