/*
 * Pairs a page number with an optional signature rectangle. The five-argument constructor builds
 * the rect only when all four edges pass AppUtil.isValidValues, so isValidRectData stays false
 * when no rect was built.
 */
package com.zaltero.uiextensions.modules.signature.carecinchModels;

import com.zaltero.uiextensions.utils.AppUtil;

import java.io.Serializable;

public class CareCinchSignAreaData implements Serializable {
    public String page_number;
    public CareCinchSignRect rect;

    public boolean isValidRectData() {
        return rect != null && rect.isValidRectData();
    }

    public CareCinchSignAreaData() {

    }

    public CareCinchSignAreaData(String page_number, String left, String top, String right, String bottom) {
        this.page_number = page_number;
        if (AppUtil.isValidValues(left, top, right, bottom)) {
            rect = new CareCinchSignRect(left, top, right, bottom);
        }
    }
}
