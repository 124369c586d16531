/*
 * Callback interface that receives the TextView to act on.
 */
package listener;

import android.widget.TextView;

public interface OnDisableFieldListener {
    void setDisableField(TextView tv);

}
