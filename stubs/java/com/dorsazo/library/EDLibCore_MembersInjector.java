// Stand-in for part of the renamed stethoscope SDK (com.dorsazo.library) missing from the copy in the tree:
// the Dagger members injector of EDLibCore (generated code the committed
// component calls but that is not in the tree), written out by hand.
package com.dorsazo.library;

import com.dorsazo.library.device.EDStateManager;

public final class EDLibCore_MembersInjector {

    private EDLibCore_MembersInjector() {
    }

    public static void injectDeviceStateManager(EDLibCore instance, EDStateManager deviceStateManager) {
        instance.deviceStateManager = deviceStateManager;
    }
}
