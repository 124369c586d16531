/*
 * Single-method callback that receives the View that was clicked.
 */
package fragments.encounter.listeners;

import android.view.View;

public interface OnFloatingListener {
    void onClick(View view);
}
