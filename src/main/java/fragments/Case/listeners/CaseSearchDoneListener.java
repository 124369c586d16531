/*
 * Declares a single no-argument callback that is fired once a case search has finished.
 */
package fragments.Case.listeners;

public interface CaseSearchDoneListener {
    void onSearchDoneEvent();
}
