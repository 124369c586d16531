/*
 * Removes the minimum-characters threshold and, on focus, runs the filter on the current text and
 * opens the drop-down; setIsDataSelected lets callers turn this off once a choice is made.
 */
package util.utilities.autoCompleteTextUtil;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * A search field that shows its suggestions as soon as it gets focus, unless an item is already
 * chosen.
 */
public class InstantAutoComplete extends AppCompatAutoCompleteTextView {
    private boolean mIsDataSelected;

    public InstantAutoComplete(Context context) {
        super(context);
    }

    public InstantAutoComplete(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsDataSelected(boolean isDataSelected) {
        mIsDataSelected = isDataSelected;
    }

    @Override
    public boolean enoughToFilter() {
        // Any length of text, even none, is enough to start filtering.
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Skipped when there is no adapter or the window is not visible.
        if (focused && !mIsDataSelected && getAdapter() != null && getWindowVisibility() == VISIBLE) {
            // Filtering with keycode 0 runs the adapter's filter on the current text before the
            // list opens.
            performFiltering(getText(), 0);
            showDropDown();
        }
    }
}
