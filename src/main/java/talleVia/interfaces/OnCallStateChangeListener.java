/*
 * Callback that receives the new CallStateEnum value each time the call state changes.
 */
package talleVia.interfaces;

import talleVia.utils.CallStateEnum;

public interface OnCallStateChangeListener {
    void onStateChanged(CallStateEnum state);
}
