/*
 * Declares a single no-argument callback that is fired after a case has been added.
 */
package fragments.Case.listeners;

public interface OnCaseAddedListener {

    void onCaseAddedListener();

}
