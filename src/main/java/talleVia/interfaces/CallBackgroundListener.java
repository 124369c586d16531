/*
 * Callback reporting whether the ongoing call has moved into the background.
 */
package talleVia.interfaces;

public interface CallBackgroundListener {
    void onCallIsInBackground(boolean isInBackground);
}
