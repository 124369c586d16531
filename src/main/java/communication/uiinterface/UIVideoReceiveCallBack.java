/*
 * Track events for calls: remote tracks keyed by an Integer id, local video and audio, and
 * switching or resetting a user's view.
 */
package communication.uiinterface;

public interface UIVideoReceiveCallBack {
    void switchFirstRemoteTrack(Integer userId, String state, boolean isSelf);

    void resetVideoToDefault(Integer id);

    void onRemoteVideoTrack(String state, Integer id);

    void onLocalVideoTrack(String state);

    void onLocalAudioTrack(String audioTrack);
}
