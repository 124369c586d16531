/*
 * startCamera creates this device's camera and microphone tracks from the session's
 * PeerConnectionFactory. The class keeps the camera and microphone flags and pushes each change of
 * them to the session. The flags start on and are applied to the tracks whenever the tracks exist,
 * so a toggle made before startCamera still takes effect once they are created. dispose releases
 * the capturer, tracks, sources and texture helper after the base dispose.
 */
package talleVia.utils;

import android.content.Context;

import org.webrtc.AudioSource;
import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoSource;

import util.utilities.Logger;

/**
 * This device's party of a call: camera and microphone tracks, their on/off state (told to the
 * others through the session), and the id of the participant shown large. It registers itself as
 * the session's local participant.
 */
public class LocalParticipant extends Participant {

    public interface OnCameraSwitchListener {
        void onCameraSwitched(boolean isMirror);
    }

    private final Context context;
    private final SurfaceViewRenderer localVideoView;
    private CameraVideoCapturer videoCapturer;
    private SurfaceTextureHelper surfaceTextureHelper;
    private VideoSource videoSource;
    private AudioSource audioSource;
    private boolean isFrontCamera = true;
    private boolean cameraOn = true;
    private boolean micOn = true;
    private String streamId;
    /**
     * The stream id and the large-view participant id are only stored here; nothing in this class
     * reads them.
     */
    private String tempConnectionId;

    public LocalParticipant(String participantName, Session session, Context context, SurfaceViewRenderer localVideoView) {
        super(null, participantName, session);
        this.context = context;
        this.localVideoView = localVideoView;
        session.setLocalParticipant(this);
    }

    /**
     * Opens the front camera (else the first one) and the microphone and shows the camera in the
     * local view.
     */
    public void startCamera() {
        PeerConnectionFactory factory = session.getPeerConnectionFactory();
        CameraEnumerator enumerator = Camera2Enumerator.isSupported(context)
                ? new Camera2Enumerator(context) : new Camera1Enumerator(false);
        String[] deviceNames = enumerator.getDeviceNames();
        // Starts with the first camera and switches to the first front-facing one if there is any;
        // with no cameras at all, cameraName stays null and only audio is set up below.
        String cameraName = deviceNames.length > 0 ? deviceNames[0] : null;
        for (String name : deviceNames) {
            if (enumerator.isFrontFacing(name)) {
                cameraName = name;
                break;
            }
        }
        if (cameraName != null) {
            // Recomputed because the fallback camera may face backwards, and the mirror setting
            // below depends on it.
            isFrontCamera = enumerator.isFrontFacing(cameraName);
            videoCapturer = enumerator.createCapturer(cameraName, null);
            surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", EglBase.create().getEglBaseContext());
            videoSource = factory.createVideoSource(videoCapturer.isScreencast());
            videoCapturer.initialize(surfaceTextureHelper, context, videoSource.getCapturerObserver());
            videoCapturer.startCapture(640, 480, 30);
            videoTrack = factory.createVideoTrack("video_" + participantName, videoSource);
            // Applies any camera setting made before the track existed; the audio track below does
            // the same with micOn.
            videoTrack.setEnabled(cameraOn);
            if (localVideoView != null) {
                videoTrack.addSink(localVideoView);
                // Only the front camera's preview is mirrored.
                localVideoView.setMirror(isFrontCamera);
            }
        }
        audioSource = factory.createAudioSource(new MediaConstraints());
        audioTrack = factory.createAudioTrack("audio_" + participantName, audioSource);
        audioTrack.setEnabled(micOn);
    }

    public void switchCamera(OnCameraSwitchListener listener) {
        // Does nothing when no capturer exists: no camera was found, startCamera was not called,
        // or dispose ran.
        if (videoCapturer == null) return;
        videoCapturer.switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
            @Override
            public void onCameraSwitchDone(boolean isFrontFacing) {
                // Runs asynchronously once the switch is done; the listener gets the new facing so
                // the caller can update mirroring. On error, isFrontCamera keeps its old value.
                isFrontCamera = isFrontFacing;
                if (listener != null) listener.onCameraSwitched(isFrontFacing);
            }

            @Override
            public void onCameraSwitchError(String error) {
                Logger.log("switchCamera " + error);
            }
        });
    }

    public boolean getMirroring() {
        return isFrontCamera;
    }

    public String getMeName() {
        // For participantName "Host", this returns "Host (Me)".
        return participantName + " (Me)";
    }

    public boolean isCameraOn() {
        return cameraOn;
    }

    public void setCameraOnOff(boolean on) {
        cameraOn = on;
        if (videoTrack != null) videoTrack.setEnabled(on);
        // The session is told in both cases, whether or not a video track exists yet.
        session.updateCameraOnOff(on);
    }

    public void toggleCameraOnOff() {
        setCameraOnOff(!cameraOn);
    }

    public boolean isMicOn() {
        return micOn;
    }

    public void setMicOnOff(boolean on) {
        micOn = on;
        if (audioTrack != null) audioTrack.setEnabled(on);
        session.updateMicOnOff(on);
    }

    public void toggleMicOnOff() {
        setMicOnOff(!micOn);
    }

    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    /**
     * The participant shown in the large view ("" or NONE for this device).
     */
    public String getTempConnectionId() {
        return tempConnectionId;
    }

    public void setTempConnectionId(String tempConnectionId) {
        this.tempConnectionId = tempConnectionId;
    }

    @Override
    public void dispose() {
        // The base dispose runs first; then capture is stopped before the capturer is disposed,
        // and tracks are disposed before the sources that feed them.
        super.dispose();
        try {
            if (videoCapturer != null) {
                videoCapturer.stopCapture();
                videoCapturer.dispose();
                videoCapturer = null;
            }
            if (videoTrack != null) videoTrack.dispose();
            if (videoSource != null) videoSource.dispose();
            if (audioTrack != null) audioTrack.dispose();
            if (audioSource != null) audioSource.dispose();
            if (surfaceTextureHelper != null) surfaceTextureHelper.dispose();
        } catch (Exception e) {
            // A failure in any release is only logged, and the remaining releases in the block are
            // skipped; the track fields are still cleared below, so setCameraOnOff and setMicOnOff
            // find no track afterwards.
            Logger.logException(e);
        }
        videoTrack = null;
        audioTrack = null;
    }
}
