/*
 * One saved signature: text fields as received, plus decoded state (bitmap, mRect, color,
 * diameter) that CareCinchSignModel fills in later.
 */
package com.zaltero.uiextensions.modules.signature.carecinchModels;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.zaltero.uiextensions.utils.AppUtil;
import com.zaltero.uiextensions.utils.carecinchUtil.BitmapUtil;

public class SignData {
    public String id;
    public String user_id;
    public String image_data;
    public String created;
    public String updated;
    public String is_default;
    public String is_active;
    public String rect;
    public String device;
    /**
     * -1 marks color and diameter as unset, and isValidColor and isValidDiameter test against it.
     */
    public int color = -1;
    public float diameter = -1;
    public Bitmap bitmap;
    public Rect mRect;
    public String dsgPath;

    public boolean isDefaultItem(){
        // Accepts "1" or "true", with case ignored.
        return AppUtil.isValidValues(is_default)
                && (is_default.equalsIgnoreCase("1") || is_default.equalsIgnoreCase("true"));
    }

    /**
     * Decodes image_data anew on each call and passes the result through
     * BitmapUtil.getBitmapWithTransparentBG. The result is returned but not stored in the bitmap
     * field, and a null or empty image_data gives null.
     */
    public Bitmap getBitmap() {
        Bitmap bitmap = null;
        if (image_data != null && !image_data.isEmpty()) {
            bitmap = BitmapUtil.convert(image_data);
            bitmap = BitmapUtil.getBitmapWithTransparentBG(bitmap);
        }
        return bitmap;
    }

    public boolean isValidBitmap() {
        return bitmap != null;
    }

    public boolean isValidRect() {
        return mRect != null;
    }

    public boolean isValidColor() {
        return color != -1;
    }

    public boolean isValidDiameter() {
        return diameter != -1;
    }
}
