/*
 * Each SDP callback logs one line under the prefix built in the constructor; the two failure
 * callbacks also append the error text.
 */
package talleVia.utils;

import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

import util.utilities.Logger;

/**
 * An SdpObserver that only logs, under the given tag; callers override the steps they act on.
 */
public class CustomSdpObserver implements SdpObserver {
    private final String tag;

    public CustomSdpObserver(String tag) {
        // With tag "offer", a creation failure logs as "SdpObserver offer: onCreateFailure "
        // followed by the error.
        this.tag = "SdpObserver " + tag + ": ";
    }

    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {
        Logger.log(tag + "onCreateSuccess");
    }

    @Override
    public void onSetSuccess() {
        Logger.log(tag + "onSetSuccess");
    }

    @Override
    public void onCreateFailure(String error) {
        Logger.log(tag + "onCreateFailure " + error);
    }

    @Override
    public void onSetFailure(String error) {
        Logger.log(tag + "onSetFailure " + error);
    }
}
