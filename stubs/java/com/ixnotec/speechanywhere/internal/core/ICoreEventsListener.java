// Stand-in for the speech SDK core's ICoreEventsListener: recording, audio, settings, volume and error events of the core.
package com.ixnotec.speechanywhere.internal.core;

public interface ICoreEventsListener {

    void OnRecordingStarted();

    void OnRecordingStopped(RecordEventType reason);

    void onAudioData(String audioBase64);

    void OnEos();

    void onSettingsAvailable();

    void OnVolume(int volume, AudioQuality quality);

    void OnError(ErrorReason reason, String subject, String title, String message);
}
