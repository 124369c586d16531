/*
 * Declares a no-argument callback that an implementer handles when a check for a delete-date
 * request is due.
 */
package fragments.Case.listeners;

public interface AddDelDateReqListener {

    void onCheckForDelDateReq();

}
