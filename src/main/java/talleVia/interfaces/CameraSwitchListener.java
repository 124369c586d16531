/*
 * Callback reporting that a camera switch finished and whether the front camera is now active.
 */
package talleVia.interfaces;

public interface CameraSwitchListener {
    void onCameraSwitchDone(boolean isFrontCamera);
}
