/*
 * Every operation takes an ApiCallBackListener, so results come back through onCallBack rather
 * than as return values. addSign also takes a Bitmap and a Rect.
 */
package com.zaltero.uiextensions.utils.careCinchListeners;

import android.graphics.Bitmap;
import android.graphics.Rect;

public interface ApiCallListener {
    void callApi(final ApiCallBackListener apiCallBackListener);
    void onMarkDefault(String url,final ApiCallBackListener apiCallBackListener);
    void deleteSign(String url,final ApiCallBackListener apiCallBackListener);
    void addSign(Bitmap Myimage,Rect rect,final ApiCallBackListener apiCallBackListener);
}
