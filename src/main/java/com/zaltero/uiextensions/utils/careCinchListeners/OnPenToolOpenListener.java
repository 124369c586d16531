/*
 * Single argument-free notification, delivered through onPenOpenFromLongTap.
 */
package com.zaltero.uiextensions.utils.careCinchListeners;

public interface OnPenToolOpenListener {
    void onPenOpenFromLongTap();
}
