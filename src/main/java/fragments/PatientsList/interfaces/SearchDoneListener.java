/*
 * Callback pair that reports a search being submitted or cancelled.
 */
package fragments.PatientsList.interfaces;

public interface SearchDoneListener {

    void onSearchButtonClicked();

    void onCancelSearch();
}
