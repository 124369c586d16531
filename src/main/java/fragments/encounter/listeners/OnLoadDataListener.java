/*
 * No-argument callback signaling that a data load succeeded.
 */
package fragments.encounter.listeners;

public interface OnLoadDataListener {
    void onLoadSuccess();
}
