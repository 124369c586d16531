/*
 * Callback with a single, argument-free onLogout method.
 */
package talleVia.interfaces;

public interface WebSocketCloseListener {
    void onLogout();
}
