/*
 * Declares one callback that hands a loaded ERXMedication to its implementer.
 */
package fragments.Calendar.listeners;

import fragments.eRx.models.ERXMedication;

public interface OnErxInteractionListener {
    void onLoadSuccess(ERXMedication medication);
}
