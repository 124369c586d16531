package communication.util.mentions;

/**
 * Callback for when the mention query text changes.
 */
public interface QueryListener {

    /**
     * Invoked when the query text needs to be changed
     *
     * @param queryText
     */
    void onQueryReceived(final String queryText);

}
