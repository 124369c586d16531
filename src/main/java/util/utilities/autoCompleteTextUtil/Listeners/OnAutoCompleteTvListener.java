package util.utilities.autoCompleteTextUtil.Listeners;

import android.widget.AutoCompleteTextView;

/**
 * Receives the search field once it has been built.
 */
public interface OnAutoCompleteTvListener {
    void setView(AutoCompleteTextView autoCompleteTextView);
}
