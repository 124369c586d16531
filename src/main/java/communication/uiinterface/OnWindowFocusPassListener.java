/*
 * Forwards a window focus change, with its new focus state, to a listener.
 */
package communication.uiinterface;

public interface OnWindowFocusPassListener {
    void onWindowFocusChanged(boolean hasFocus);
}
