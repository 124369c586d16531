/*
 * Completion callback that reports a single boolean outcome to the listener.
 */
package com.zaltero.uiextensions.utils.careCinchListeners;

public interface OnCompleteExtTask {
    void onExtTaskComplete(boolean value);
}
