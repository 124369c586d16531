/*
 * Callback signalling that a session description is valid; it takes no arguments.
 */
package talleVia.interfaces;

public interface OnSessionDescriptionListener {
    void onSessionValid();
}
