package util.utilities.autoCompleteTextUtil.Listeners;

/**
 * Turns the server's answer to a search into suggestions and passes them to the data listener.
 */
public interface AutoCompleteResponseListener {
    void serviceResponse(String response, AutoCompleteDataListener dataListener);
}
