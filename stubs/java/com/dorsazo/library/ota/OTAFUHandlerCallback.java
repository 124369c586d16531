// Stand-in for part of the renamed stethoscope SDK (com.dorsazo.library) missing from the copy in the tree:
// what a firmware update handler asks of the update manager.
package com.dorsazo.library.ota;

public interface OTAFUHandlerCallback {

    boolean isSecondFileUpdateNeeded();

    void setFileUpgradeStarted(boolean status);

    String saveAndReturnDeviceAddress();
}
