package util.utilities.autoCompleteTextUtil.Listeners;

/**
 * Called after the cross beside a search field has cleared it.
 */
public interface AutoCompleteCrossListener {
    void onCrossClicked();
}
