/*
 * Callback that delivers a String result when a preview load succeeds.
 */
package fragments.encounter.listeners;

public interface OnLoadPreviewListener {
    void onLoadSuccess(String s);
}
