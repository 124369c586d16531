package communication.util.mentions;

/**
 * Callback that shows or hides the mention suggestions list.
 */
public interface SuggestionsListener {

    /**
     * Invoked once we need to display suggestions
     *
     * @param display true if the suggestions should be displayed
     */
    void displaySuggestions(final boolean display);
}
