/*
 * Generic callback that receives an item, its CompoundButton and the new checked state.
 */
package listener;

import android.widget.CompoundButton;

public interface IRvCheckChangeListener<T> {
    void onCheckChangeListener(T item, CompoundButton compoundButton, boolean isChecked);
}
