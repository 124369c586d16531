/*
 * Each callback writes one log line that starts with the prefix built in the constructor. Every
 * event of a connection therefore appears in the log, even when a subclass handles only some of
 * them. No callback does anything besides logging.
 */
package talleVia.utils;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;

import util.utilities.Logger;

/**
 * A PeerConnection.Observer that only logs, under the given tag; callers override the events they
 * act on.
 */
public class CustomPeerConnectionObserver implements PeerConnection.Observer {
    private final String tag;

    public CustomPeerConnectionObserver(String tag) {
        // For tag "local", a signaling change logs as "PeerConnection local: onSignalingChange
        // STABLE".
        this.tag = "PeerConnection " + tag + ": ";
    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState signalingState) {
        Logger.log(tag + "onSignalingChange " + signalingState);
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
        Logger.log(tag + "onIceConnectionChange " + iceConnectionState);
    }

    @Override
    public void onIceConnectionReceivingChange(boolean receiving) {
        Logger.log(tag + "onIceConnectionReceivingChange " + receiving);
    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
        Logger.log(tag + "onIceGatheringChange " + iceGatheringState);
    }

    @Override
    public void onIceCandidate(IceCandidate iceCandidate) {
        // Candidate, stream and data-channel events log only their name, not their payload; the
        // state callbacks above also log the new value.
        Logger.log(tag + "onIceCandidate");
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
        Logger.log(tag + "onIceCandidatesRemoved");
    }

    @Override
    public void onAddStream(MediaStream mediaStream) {
        Logger.log(tag + "onAddStream");
    }

    @Override
    public void onRemoveStream(MediaStream mediaStream) {
        Logger.log(tag + "onRemoveStream");
    }

    @Override
    public void onDataChannel(DataChannel dataChannel) {
        Logger.log(tag + "onDataChannel");
    }

    @Override
    public void onRenegotiationNeeded() {
        Logger.log(tag + "onRenegotiationNeeded");
    }
}
