/*
 * Keeps one call member's state within a session: the ids and name given at construction, plus a
 * peer connection and tracks that are set later. Subclasses can assign the protected track fields
 * directly; only the video track has a public setter. ICE candidates can be queued on a list
 * shared by reference. dispose closes the peer connection when one has been set, and logs any
 * failure from close rather than rethrowing it.
 */
package talleVia.utils;

import org.webrtc.AudioTrack;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.VideoTrack;

import java.util.ArrayList;
import java.util.List;

import util.utilities.Logger;

/**
 * One party of a call: its connection id and name in the session, its peer connection, the ICE
 * candidates that arrived before the connection could take them, and its tracks.
 */
public abstract class Participant {
    protected String connectionId;
    protected String participantName;
    protected Session session;
    protected PeerConnection peerConnection;
    protected AudioTrack audioTrack;
    protected VideoTrack videoTrack;
    /**
     * Returned by reference from getIceCandidateList, so callers add and drain candidates on this
     * same list. The list is final but not synchronized.
     */
    private final List<IceCandidate> iceCandidateList = new ArrayList<>();

    public Participant(String connectionId, String participantName, Session session) {
        this.connectionId = connectionId;
        this.participantName = participantName;
        this.session = session;
    }

    public String getConnectionId() {
        return connectionId;
    }

    public void setConnectionId(String connectionId) {
        this.connectionId = connectionId;
    }

    public String getParticipantName() {
        return participantName;
    }

    public PeerConnection getPeerConnection() {
        return peerConnection;
    }

    public void setPeerConnection(PeerConnection peerConnection) {
        this.peerConnection = peerConnection;
    }

    public List<IceCandidate> getIceCandidateList() {
        return iceCandidateList;
    }

    public AudioTrack getAudioTrack() {
        return audioTrack;
    }

    public VideoTrack getVideoTrack() {
        return videoTrack;
    }

    public void setVideoTrack(VideoTrack videoTrack) {
        this.videoTrack = videoTrack;
    }

    /**
     * Closes the peer connection.
     */
    public void dispose() {
        // A participant that never received a peer connection is skipped. The field is not cleared
        // after close, so a later call reaches close on the same object again.
        if (peerConnection != null) {
            try {
                peerConnection.close();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }
}
