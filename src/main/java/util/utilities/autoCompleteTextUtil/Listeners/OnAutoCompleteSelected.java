package util.utilities.autoCompleteTextUtil.Listeners;

/**
 * Called with the item picked from a list of local data.
 */
public interface OnAutoCompleteSelected {
    void onItemSelected(Object item);
}
