/*
 * Declares two no-argument callbacks, one for a search that succeeded and one for a search that
 * failed.
 */
package fragments.Practices.listeners;

public interface OnPracticeSearchListener {
    abstract void onSearchSuccess();
    abstract void onSearchError();
}
