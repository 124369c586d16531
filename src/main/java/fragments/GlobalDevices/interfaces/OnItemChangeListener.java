/*
 * Reports a checked-state change for an item keyed by URL string.
 */
package fragments.GlobalDevices.interfaces;

public interface OnItemChangeListener {
    void onItemChecked(String url, boolean isChecked, boolean isFromUser);
}
