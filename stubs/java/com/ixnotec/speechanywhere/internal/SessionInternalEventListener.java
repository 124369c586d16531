// Stand-in for the speech SDK's SessionInternalEventListener: the session events an embedding host receives.
package com.ixnotec.speechanywhere.internal;

import com.ixnotec.speechanywhere.SessionEventListener;

public interface SessionInternalEventListener extends SessionEventListener {

    /** The display the host shows the session's web content in, or null. */
    Display getDisplay(String configuration);

    void onVolume(int volume, AudioQuality quality);

    void requestAndroidPermission(String permission);

    void onBluetoothStateChanged(BluetoothHandler.BluetoothState state);
}
