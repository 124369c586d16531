package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

/** A form's actions as a user sees them: buttons, not plain words, side by side in one row at the form's foot. */
final class FootButtons {
    private FootButtons() {
    }

    /** These actions, in this order, are Buttons of one horizontal row, and nothing the user sees follows the row. */
    static void atFoot(View... actions) {
        View row = (View) actions[0].getParent();
        assertTrue("the actions' row", row instanceof LinearLayout && ((LinearLayout) row).getOrientation() == LinearLayout.HORIZONTAL);
        int last = -1;
        for (View action : actions) {
            assertTrue(action.getResources().getResourceEntryName(action.getId()) + " is a button", action instanceof Button);
            assertEquals("in the actions' row", row, action.getParent());
            assertTrue("in reading order", ((ViewGroup) row).indexOfChild(action) > last);
            last = ((ViewGroup) row).indexOfChild(action);
        }
        ViewGroup form = (ViewGroup) row.getParent();
        for (int i = form.indexOfChild(row) + 1; i < form.getChildCount(); i++) {
            View after = form.getChildAt(i);
            assertFalse("a view under the actions", after.getVisibility() == View.VISIBLE && after.getHeight() > 0);
        }
    }
}
