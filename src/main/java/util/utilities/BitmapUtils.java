/*
 * Scales bitmaps down to fit a bounding box while keeping the aspect ratio, and optionally rotates
 * them by the given degrees.
 */
package util.utilities;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapUtils {

    public static Bitmap resizeBitmap(final Bitmap input, int outputWidth, int outputHeight) throws OutOfMemoryError {

        return resizeBitmap(input, outputWidth, outputHeight, 0);
    }

    public static Bitmap resizeBitmap(final Bitmap input, int outputWidth, int outputHeight, int rotate) throws OutOfMemoryError {

        int width = input.getWidth();
        int height = input.getHeight();

        // For 90 or 270 the box is swapped, so the image fits the original box once it is turned.
        if (rotate == 90 || rotate == 270) {
            int temp = outputHeight;
            outputHeight = outputWidth;
            outputWidth = temp;
        }

        // Only shrinks: an image already inside the box keeps its size, and with rotate 0 the same
        // input object is returned.
        if (width > outputWidth || height > outputHeight) {

            float ratio;

            // Example: 4000x3000 into 1000x1000 scales by 0.25 to 1000x750; 3000x4000 takes the
            // else branch and fits by height, giving 750x1000.
            if (width > height && width > outputWidth) {

                ratio = (float) outputWidth / width;
                outputHeight = (int) (height * ratio);

            } else {

                ratio = (float) outputHeight / height;
                outputWidth = (int) (width * ratio);
            }

            return rotate == 0 ? Bitmap.createScaledBitmap(input, outputWidth, outputHeight, true) :
                    createRotateBitmap(input, rotate, outputWidth, outputHeight, width, height);

        } else {

            return rotate == 0 ? input : createRotateBitmap(input, rotate, width, height, width, height);
        }
    }

    private static Bitmap createRotateBitmap(final Bitmap input, int rotate, int outputWidth, int outputHeight, int width, int height) {

        Matrix matrix = new Matrix();
        // Scaling is applied before rotation, so the result is the scaled size turned by rotate
        // degrees.
        matrix.postScale((float) outputWidth / width, (float) outputHeight / height);
        matrix.postRotate(rotate);

        return Bitmap.createBitmap(input, 0, 0, width, height, matrix, true);
    }
}
