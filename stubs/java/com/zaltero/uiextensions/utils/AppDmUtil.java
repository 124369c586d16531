// Stand-in for the renamed PDF UI extensions (com.zaltero.uiextensions). Geometry helpers.
package com.zaltero.uiextensions.utils;

import android.graphics.Rect;
import android.graphics.RectF;

public class AppDmUtil {

    private AppDmUtil() {
    }

    /** The smallest integer rectangle holding the float one. */
    public static Rect rectFToRect(RectF rectF) {
        Rect rect = new Rect();
        rectF.roundOut(rect);
        return rect;
    }
}
