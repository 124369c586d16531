/*
 * Reports call control changes for the microphone, audio, video and camera facing, and reports
 * errors as text.
 */
package communication.interfaces;

public interface CallControlsCallBack {

    void onMicChanged(boolean isEnabled);

    void onAudioChanged(boolean isEnabled);

    void onVideoChanged(boolean isEnabled);

    void onSwitchCamera(boolean isFront);

    void onCallControlError(String error);


}
