// Stand-in for the renamed PDF UI extensions (com.zaltero.uiextensions). Small helpers the UI and the app's add-ons use.
package com.zaltero.uiextensions.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.RectF;
import android.view.View;

import java.io.File;
import java.util.Collection;

public class AppUtil {

    private AppUtil() {
    }

    /** The integer in the text, or 0 when it holds none ("12.7" gives 12). */
    public static int getIntegerValue(String value) {
        try {
            return (int) Double.parseDouble(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** True when every value is set: not null, not blank and not "null". */
    public static boolean isValidValues(String... values) {
        for (String value : values) {
            if (value == null || value.trim().isEmpty() || value.trim().equalsIgnoreCase("null")) {
                return false;
            }
        }
        return true;
    }

    public static boolean isValidList(Collection<?> list) {
        return list != null && !list.isEmpty();
    }

    /** A PDF-space rectangle as an Android one (same coordinates). */
    public static RectF toRectF(com.zaltero.sdk.common.fxcrt.RectF rectF) {
        return new RectF(rectF.getLeft(), rectF.getTop(), rectF.getRight(), rectF.getBottom());
    }

    /** Where the pages picked in the thumbnail view are written as a PDF of their own. */
    public static String getExtractPdfPath(Context context) {
        return new File(context.getCacheDir(), "extract.pdf").getPath();
    }

    /** Shows the status and navigation bars again after full-screen reading. */
    public static void showSystemUI(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
