/*
 * Callback set for a web socket's lifecycle, covering connecting, frames, state changes,
 * disconnects and several kinds of error, none of which carry data.
 */
package talleVia.interfaces;

public interface OnWebSocketListener {
    void onConnected();

    void onError();

    void onFrame();

    void onStateChanged();

    void onMessageError();

    void onFrameError();

    void onDisconnected();

    void onUnexpectedError();

    void handleCallbackError();

    void onConnectError();
}
