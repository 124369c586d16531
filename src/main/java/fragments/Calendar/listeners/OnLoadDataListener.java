/*
 * Declares one callback that reports success with an int position.
 */
package fragments.Calendar.listeners;

public interface OnLoadDataListener {
    void onLoadSuccess(int position);
}
