/*
 * Handles the steps of screen sharing: checking availability, requesting a start, and the success
 * or error results of starting and stopping a share.
 */
package communication.interfaces;

public interface OnScreenShareListener {
    void setShareScreenAvailability();

    void shareScreenSuccess();

    void shareScreenError();

    void stopShareScreenSuccess();

    void stopShareScreenError();

    void startShareScreen();
}
