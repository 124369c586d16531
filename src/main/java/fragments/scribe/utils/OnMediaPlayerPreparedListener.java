/*
 * Listener with one no-argument onPrepared callback for media player readiness.
 */
package fragments.scribe.utils;

public interface OnMediaPlayerPreparedListener {
    void onPrepared();
}
