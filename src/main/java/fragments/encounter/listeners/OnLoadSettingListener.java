/*
 * No-argument callback signaling that settings loaded successfully.
 */
package fragments.encounter.listeners;

public interface OnLoadSettingListener {
    void onLoadSuccess();
}
