/*
 * Single no-argument callback signalling that a load finished successfully.
 */
package fragments.Referral.listeners;

public interface OnAddReferralsListener {
    void onLoadSuccess();
}
