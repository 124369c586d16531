package jobs;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

/** A form's actions as a user reads them: Buttons with their words, side by side from left to right in the order given. */
final class FootBar {
    private FootBar() {
    }

    static void reads(View form, int... ids) {
        int[] first = null;
        int left = -1;
        for (int id : ids) {
            View v = Jobs.seen(form.findViewById(id));
            assertTrue(v + " is a Button with its word", v instanceof Button && ((Button) v).getText().length() > 0);
            int[] at = new int[2];
            v.getLocationInWindow(at);
            if (first == null) first = at;
            assertTrue(((Button) v).getText() + " beside the form's other actions, after them", at[1] == first[1] && at[0] > left);
            left = at[0];
        }
    }
}
