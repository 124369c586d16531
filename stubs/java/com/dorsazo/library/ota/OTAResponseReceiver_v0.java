// Stand-in for part of the renamed stethoscope SDK (com.dorsazo.library) missing from the copy in the tree:
// the response receiver of the older devices.
package com.dorsazo.library.ota;

public class OTAResponseReceiver_v0 extends OTAResponseReceiver {

    @Override
    protected String statusAction() {
        return "ACTION_OTA_STATUS";
    }
}
