/*
 * Callback interface that receives one boolean telling whether the load is forced.
 */
package listener;

public interface LoadApiListener {
    void onLoadData(boolean isForced);
}
