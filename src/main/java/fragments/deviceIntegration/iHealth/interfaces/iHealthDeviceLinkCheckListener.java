/*
 * Callback that receives the server's link record for a device MAC, or null when there is none.
 */
package fragments.deviceIntegration.iHealth.interfaces;

import fragments.deviceIntegration.iHealth.models.iHealthLinkDeviceData;

public interface iHealthDeviceLinkCheckListener {
    void deviceLinked(iHealthLinkDeviceData deviceLinkData);
}
