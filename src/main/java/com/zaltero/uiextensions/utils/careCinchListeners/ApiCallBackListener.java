/*
 * Single-method callback carrying an untyped Object payload, which receivers must cast to whatever
 * type the caller delivers.
 */
package com.zaltero.uiextensions.utils.careCinchListeners;

public interface ApiCallBackListener {
    void onCallBack(Object data);
}
