/*
 * Stores a rectangle's four edges as text. getRectFromModel converts them with
 * AppUtil.getIntegerValue into a RectF only when all four pass AppUtil.isValidValues, and returns
 * null otherwise.
 */
package com.zaltero.uiextensions.modules.signature.carecinchModels;

import android.graphics.RectF;

import com.zaltero.uiextensions.utils.AppUtil;

public class CareCinchSignRect {
    String left, top, right, bottom;

    public CareCinchSignRect(String left, String top, String right, String bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public RectF getRectFromModel() {
        RectF rect = null;
        if (isValidRectData()) {
            rect = new RectF(AppUtil.getIntegerValue(left), AppUtil.getIntegerValue(top), AppUtil.getIntegerValue(right), AppUtil.getIntegerValue(bottom));
        }
        return rect;
    }

    public boolean isValidRectData() {
        return AppUtil.isValidValues(left, top, right, bottom);
    }
}
