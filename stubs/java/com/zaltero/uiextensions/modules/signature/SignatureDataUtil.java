// Stand-in for the renamed PDF UI extensions (com.zaltero.uiextensions). Signature images: decoding the ones the server sends, and the ones
// the SDK's signature pad keeps on the device. That pad is behind the licence check, so the device holds none.
package com.zaltero.uiextensions.modules.signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;

import java.util.HashMap;
import java.util.List;

public class SignatureDataUtil {

    private SignatureDataUtil() {
    }

    /** Decodes a base64 image (a data: prefix is allowed); null when it is no image. */
    public static Bitmap getBitmapFromBase64(String base64) {
        if (base64 == null) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(base64.substring(base64.indexOf(',') + 1), Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The ink colour of a signature that has none of its own. */
    public static int getDefaultSignColor() {
        return Color.BLACK;
    }

    /** Keys of the signatures kept on the device, most recent first; null when there are none. */
    public static List<String> getRecentKeys(Context context) {
        return null;
    }

    /** The "bitmap" and "rect" of a signature kept on the device; empty when the key is unknown. */
    public static HashMap<String, Object> getBitmapByKey(Context context, String key) {
        return new HashMap<>();
    }
}
