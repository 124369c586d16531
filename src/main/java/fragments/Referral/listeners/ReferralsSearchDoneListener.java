/*
 * Single no-argument callback raised when a search completes.
 */
package fragments.Referral.listeners;

public interface ReferralsSearchDoneListener {
    void onSearchDoneEvent();
}
