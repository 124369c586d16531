package util.utilities.autoCompleteTextUtil.Listeners;

/**
 * Called with the search text once its suggestions are shown.
 */
public interface OnTextUpdateListener {
    void onUpdateText(String text);
}
