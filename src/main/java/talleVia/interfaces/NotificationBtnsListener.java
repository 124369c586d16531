/*
 * Callback set for notification buttons: changing the audio output device, ending the call and
 * toggling the microphone.
 */
package talleVia.interfaces;

import talleVia.utils.testAudio.AppRTCAudioManager;

public interface NotificationBtnsListener {
    void onAudioSrcChange(AppRTCAudioManager.AudioDevice audioDevice);

    void onCallEnd();

    void onMicToggle();
}
