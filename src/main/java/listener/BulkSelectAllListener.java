/*
 * Callback interface that receives one boolean checked state.
 */
package listener;

public interface BulkSelectAllListener {
    void onCheckChangeListener(boolean isChecked);
}
