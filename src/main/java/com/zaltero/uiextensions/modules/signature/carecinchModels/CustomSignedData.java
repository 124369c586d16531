/*
 * A plain holder of two rectangles and a point; callers set and read its public fields directly.
 */
package com.zaltero.uiextensions.modules.signature.carecinchModels;

import android.graphics.PointF;
import android.graphics.RectF;

public class CustomSignedData {

    public RectF signRect;
    public PointF pointToGetSignGraphicObj;
    public RectF boxRect;

}
