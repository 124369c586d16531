/*
 * Callback receiving one boolean through onNetworkStateChanged, returning nothing.
 */
package interfaces;

public interface OnNetworkConnectivityChangeListener {
    void onNetworkStateChanged(boolean connected);
}
