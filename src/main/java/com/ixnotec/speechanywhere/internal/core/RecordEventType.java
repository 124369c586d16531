package com.ixnotec.speechanywhere.internal.core;

/**
 * Codes 0–6 are start events, 7–28 are stop events, and 29–30 are toggles. Each code currently
 * equals the constant's ordinal.
 */
public enum RecordEventType {
    // *** START recording events ***
    /**
     * Start recording was initiated via Control Device.
     */
    StartRecordingViaControlDevice(0),
    /**
     * Start recording was initiated via SDK GUI.
     */
    StartRecordingViaGui(1),
    /**
     * Start recording was initiated via shake or whistle gesture detection.
     */

    StartRecordingViaGesture(2),
    /**
     * Start recording was initiated via the API
     */

    StartRecordingViaApi(3),
    /**
     * Start recording was initiated via hosted view
     */
    StartRecordingViaHostedView(4),

    /**
     * Start recording was initiated via text to speech
     */
    StartRecordingAfterTTS(5),

    /**
     * Start recording was initiated via SDK FORM.
     */
    StartRecordingFormActive(6),

    //*** STOP recording events ***

    /**
     * Stop recording was initiated via Control Device.
     */
    StopRecordingViaControlDevice(7),

    /**
     * Stop recording was initiated via pushing a button.
     */
    StopRecordingViaPTT(8),

    /**
     * Stop recording was initiated via SDK GUI.
     */
    StopRecordingViaGui(9),

    /**
     * Stop recording was initiated via shake or whistle gesture detection.
     */
    StopRecordingViaGesture(10),

    /**
     * Stop recording was initiated via the API.
     */
    StopRecordingViaApi(11),
    /**
     * Stop recording was initiated via hosted view
     */
    StopRecordingViaHostedView(12),

    /**
     * Stop recording was automatically initiated after connection to the host has been idle for a configured time.
     */
    StopRecordingOnIdle(13),

    /**
     * Stop recording was automatically initiated after the single utterance mode timeout elapsed.
     */
    StopRecordingSingleUtteranceTimeout(14),

    /**
     * Stop recording was automatically initiated after an audio error occurred in an audio source.
     */
    StopRecordingOnAudioError(15),

    /**
     * Stop recording was automatically initiated after the audio source was disconnected.
     */
    StopRecordingOnAudioDisconnect(16),

    /**
     * Stop recording was automatically initiated after a web sockets error occurred.
     */
    StopRecordingOnWsError(17),

    /**
     * Stop recording was automatically initiated after an application session was closed.
     */
    StopRecordingOnSessionClosed(18),

    /**
     * Stop recording was automatically initiated after the UI changed.
     */
    StopRecordingOnUiChange(19),

    /**
     * Stop recording was automatically initiated after end-of-input was captured by the audio source.
     */
    StopRecordingOnEndOfInput(20),

    /**
     * Stop recording was automatically initiated after text to speech playback was started.
     */
    StopRecordingOnTTS(21),

    /**
     * Stop recording was automatically initiated after the application was put in the inactive state,
     * usually on the switching from foreground to background.
     */
    StopRecordingApplicationInactive(22),

    /**
     * Stop recording was automatically initiated after the SDK FORM was hidden.
     */
    StopRecordingFormInactive(23),

    /**
     * Stop recording was automatically initiated after the playback was started.
     */
    StopRecordingPlaybackStarted(24),

    /**
     * Stop recording was automatically initiated after a voice command was dispatched.
     * Voice commands may leverage the client-side only VoiceCommander or the server-side Nuance|Mix commands.
     */
    StopRecordingOnVoiceCommand(25),

    /**
     * Stop recording was automatically initiated after the GoToSleep command was dispatched.
     * In this mode, the audio source still works, but samples are no longer transferred to the server.
     */
    StopRecordingOnGoToSleepCommand(26),

    /**
     * Stop recording was automatically initiated after the MicrophoneOff command was dispatched.
     */
    StopRecordingOnMicrophoneOffCommand(27),

    /**
     * Stop recording was automatically initiated after the WebSockets status changed to locked.
     */
    StopRecordingOnWSLock(28),
    /**
     * Stop recording event is fired if toggle(start/stop) recording was called by GUI component.
     */
    ToggleViaGui(29),
    /**
     * Stop recording event is fired if toggle(start/stop) recording was called by gesture detection.
     */
    ToggleViaGesture(30);

    /**
     * Always overwritten by the constructor.
     */
    private int type = 0;

    RecordEventType(int type) {
        this.type = type;
    }

    /**
     * Enum constants are process-wide singletons. A change here is seen by every user of that
     * constant.
     */
    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
