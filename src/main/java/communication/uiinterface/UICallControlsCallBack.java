/*
 * Call control toggles, with each new mic, camera, speaker or video state arriving as a String.
 */
package communication.uiinterface;

public interface UICallControlsCallBack {
    void onMicChanged(String isMicOn);

    void onSwitchCamera(String isSwitched);

    void onAudioChanged(String isSpeakerOn);

    void onVideoChanged(String isVideoOn);
}
