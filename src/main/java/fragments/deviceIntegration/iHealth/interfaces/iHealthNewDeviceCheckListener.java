/*
 * Callback that reports whether a scanned device counts as new.
 */
package fragments.deviceIntegration.iHealth.interfaces;

public interface iHealthNewDeviceCheckListener {
    void isDeviceNew(boolean isDeviceNew);
}
