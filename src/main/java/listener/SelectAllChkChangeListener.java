/*
 * Callback interface that receives a CompoundButton and its new checked state.
 */
package listener;

import android.widget.CompoundButton;

public interface SelectAllChkChangeListener {
    void onCheckChangeListener(CompoundButton compoundButton, boolean isChecked);
}
