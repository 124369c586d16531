package util.utilities.autoCompleteTextUtil.Listeners;

import util.utilities.autoCompleteTextUtil.AutoCompleteObject;

/**
 * Called with the suggestion the user picked.
 */
public interface OnAutoCompleteListener {
    void onItemClicked(AutoCompleteObject item);
}
