/*
 * Callbacks through which a call session reports to the screen showing the call: remote media
 * streams, participants joining or leaving, mic and video flags keyed by connection id, audio
 * device changes, and the end or failure of the session.
 */
package talleVia.utils;

import java.util.Set;

import talleVia.utils.testAudio.AppRTCAudioManager;

import org.webrtc.MediaStream;

public interface ISessionCallEventsListener {

    public void onSetRemoteMediaStream(MediaStream mediaStream, RemoteParticipant participant);

    public void onRemoteVideoUpdate(String connectionId, boolean flag);

    public void onRemoteMicUpdate(String connectionId, boolean flag);

    public void onCreateRemoteParticipantVideo(RemoteParticipant participant);

    public void onParticipantLeft(RemoteParticipant participant);

    void onSessionLeft();

    public void audioManagerDevicesChanged(final AppRTCAudioManager.AudioDevice device, final Set<AppRTCAudioManager.AudioDevice> availableDevices);

    public void audioDeviceUpdated(final AppRTCAudioManager.AudioDevice device);

    public void leaveSessionOnError();

    void endCallSession();

    void viewToConnectedState();

    void onMicUpdated(boolean isMicOn);
}
