/*
 * Callbacks reporting a camera's lifecycle: opening by name, first frame, closing, errors,
 * disconnection and freezing.
 */
package communication.interfaces.conferenceCall;

public interface CameraHandleListener {
    void onCameraOpening(String cameraName);

    void onFirstFrameAvailable();

    void onCameraClosed();

    void onCameraError(String errorDescription);

    void onCameraDisconnected();

    void onCameraFreezed(String errorDescription);
}
