/*
 * Static helpers for Android bitmaps, with no shared state. They convert between a Base64 string
 * and a bitmap, compute a bitmap's bounding rectangle, clear chosen pixel values to transparent,
 * and crop a bitmap to coordinates found by scanning its edges. The one-argument transparency
 * method relies on getBmpRect, which in turn calls adjustCanvasRect.
 */
package com.zaltero.uiextensions.utils.carecinchUtil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

import static android.graphics.Color.TRANSPARENT;
import static android.graphics.Color.WHITE;

public class BitmapUtil {

    /**
     * Base64.decode throws IllegalArgumentException on malformed input; BitmapFactory returns null
     * when the bytes are not a decodable image.
     */
    public static Bitmap convert(String base64) throws IllegalArgumentException {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * PNG is lossless, so the quality argument has no effect, and the output of this method
     * decodes with convert(String). DEFAULT encoding inserts line breaks into long output.
     */
    public static String convert(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] byteArray = baos.toByteArray();
        String imageB64 = Base64.encodeToString(byteArray, Base64.DEFAULT);
        return imageB64;
    }

    /**
     * Any exception, such as a NullPointerException for a null bitmap, is printed and swallowed,
     * leaving the returned Rect empty at (0,0,0,0).
     */
    public static Rect getBmpRect(Bitmap bmp) {
        Rect rect = new Rect();
        try {
            Rect tmpRect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
            // A newly constructed Rect is empty, so the set branch is the one taken here.
            if (rect.isEmpty()) {
                rect.set(tmpRect);
            } else {
                rect.union(tmpRect);
            }
            adjustCanvasRect(bmp, rect);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rect;
    }

    /**
     * Clamps negative left and top to zero; a null bitmap leaves the rect untouched.
     */
    private static void adjustCanvasRect(Bitmap bmp, Rect rect) {
        if (null == bmp) {
            return;
        }
        if (rect.left < 0) {
            rect.left = 0;
        }
        if (rect.top < 0) {
            rect.top = 0;
        }

        if (rect.right > bmp.getHeight()) {
            rect.right = bmp.getWidth();
        }

        if (rect.bottom > bmp.getHeight()) {
            rect.bottom = bmp.getWidth();
        }
    }

    /**
     * Compares whole packed ARGB values as signed Java ints, so opaque white 0xFFFFFFFF is -1.
     * Passing _format = range = -1 clears only opaque white pixels. Works on a mutable ARGB_8888
     * copy, so the input bitmap is not changed.
     */
    public static Bitmap getBitmapWithTransparentBG(Bitmap _bitmap, int _format, int range) {
        Bitmap agent = _bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int color = 0;
        int picw = agent.getWidth();
        int pich = agent.getHeight();
        for (int x = 0; x < pich; x++) {
            for (int y = 0; y < picw; y++) {
                // The outer loop runs over rows, so x is the row and y the column; getPixel takes
                // column first.
                color = agent.getPixel(y, x);
                if (color >= _format && color <= range) {
                    agent.setPixel(y, x, Color.TRANSPARENT);
                }
            }
        }
        return agent;
    }

    /**
     * Only exact opaque white (0xFFFFFFFF) becomes fully transparent 0. The result is a new bitmap
     * the size of the rect from getBmpRect.
     */
    public static Bitmap getBitmapWithTransparentBG(Bitmap _bitmap) {
        Bitmap agent = _bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Rect rect = BitmapUtil.getBmpRect(agent);
        int top = rect.top, bottom = rect.bottom, left = rect.left, right = rect.right;
        int pixels[] = new int[rect.width() * rect.height()];
        // Stride equals the rect width, so each row of the region lands contiguously in the array.
        agent.getPixels(pixels, 0, right - left, left, top, right - left, bottom - top);
        for (int i = 0; i < pixels.length; i++) {
            if (0xFFFFFFFF == pixels[i]) {
                pixels[i] = 0;
            }
        }
        return Bitmap.createBitmap(pixels, rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
    }

    /**
     * Each scan records the first line on which its pixel test passes. Zero means "not yet found",
     * so the outer loop breaks only once a nonzero coordinate has been stored.
     */
    public static Bitmap trimBitmap(Bitmap bmp) {
        int imgHeight = bmp.getHeight();
        int imgWidth = bmp.getWidth();
        int smallX = 0;
        int largeX = 0;
        int smallY = 0;
        int largeY = 0;
        // Determine start point of trimming, from left to right
        for (int i = 0; i < imgWidth; i++) {
            if (smallX == 0) {
                for (int j = 0; j < imgHeight; j++) {
                    if (bmp.getPixel(i, j) != TRANSPARENT
                            || bmp.getPixel(i, j) != WHITE) {
                        smallX = i;
                        break;
                    }
                }
            } else
                break;
        }

        // Determine end point of trimming, from right to left
        for (int i = imgWidth - 1; i >= 0; i--) {
            if (largeX == 0) {
                for (int j = 0; j < imgHeight; j++) {
                    if (bmp.getPixel(i, j) != TRANSPARENT
                            || bmp.getPixel(i, j) != WHITE) {
                        largeX = i;
                        break;
                    }
                }
            } else
                break;
        }

        // Determine start point of trimming, from top to bottom
        for (int i = 0; i < imgHeight; i++) {
            if (smallY == 0) {
                for (int j = 0; j < imgWidth; j++) {
                    if (bmp.getPixel(j, i) != TRANSPARENT
                            || bmp.getPixel(j, i) != WHITE) {
                        smallY = i;
                        break;
                    }
                }
            } else
                break;
        }

        // Determine end point of trimming, from bottom to top
        for (int i = imgHeight - 1; i >= 0; i--) {
            if (largeY == 0) {
                for (int j = 0; j < imgWidth; j++) {
                    if (bmp.getPixel(j, i) != TRANSPARENT
                            || bmp.getPixel(j, i) != WHITE) {
                        largeY = i;
                        break;
                    }
                }
            } else
                break;
        }
        // The crop width is largeX - smallX and the height is largeY - smallY. For example, with
        // smallX 2 and largeX 10 the width is 8.
        return Bitmap.createBitmap(bmp, smallX, smallY, (largeX - smallX), (largeY - smallY));
    }
}
