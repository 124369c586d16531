/*
 * Callbacks for fax-linking outcomes and for the dialog being dismissed or hidden.
 */
package fragments.Fax.listeners;

public interface OnFaxLinkListener {
    void onEFaxLinkedWithPatient();
    void onFaxLinkedAndNavigateToSentFax();
    void onDialogDismissed();
    void onDialogHidden();
}
