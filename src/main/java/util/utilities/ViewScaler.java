/*
 * Caches the display's pixel size, density and a tablet flag in static fields when constructed,
 * then turns percentages of screen width or height into pixels or dp from those cached values.
 * Until a ViewScaler is built, the static helpers see width and height 0 and density 1, so the
 * percentage helpers return 0.
 */
package util.utilities;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

/**
 * Sizes as percentages of the screen. Creating one records the screen metrics in the static
 * fields, which the static helpers then use.
 */
public class ViewScaler {
    public static int sScreenWidth;
    public static int sScreenHeight;
    public static boolean sIsDeviceTab;
    private static float sDensity = 1f;

    private final Context mContext;

    public ViewScaler(Context context) {
        mContext = context;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        sScreenWidth = metrics.widthPixels;
        sScreenHeight = metrics.heightPixels;
        sDensity = metrics.density;
        // A tablet means a smallest width of at least 600 dp, whatever the orientation.
        sIsDeviceTab = context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public int getPixelsFromPercentageOfWidth(float percentage) {
        // Truncates toward zero: 33.3 % of 1080 px is 359.64, returned as 359.
        return (int) (sScreenWidth * percentage / 100f);
    }

    public int getPixelsFromPercentageOfHeight(float percentage) {
        return (int) (sScreenHeight * percentage / 100f);
    }

    public int getsScreenWidth() {
        return sScreenWidth;
    }

    public static float getDpFromPercentageOfWidth(float percentage) {
        return getsScreenWidth_DP() * percentage / 100f;
    }

    public static float getDpFromPercentageOfHeight(float percentage) {
        return getsScreenHeight_DP() * percentage / 100f;
    }

    public static float getsScreenWidth_DP() {
        // Pixels divided by density: 1080 px at density 2.625 gives about 411.4 dp.
        return sScreenWidth / sDensity;
    }

    public static float getsScreenHeight_DP() {
        return sScreenHeight / sDensity;
    }

    public static int convertDpToPixel(int dp) {
        // Truncates, so 5 dp at density 1.5 gives 7 px, not 8.
        return (int) (dp * sDensity);
    }

    /**
     * Shows the drawable in the view at its own size times the given factor.
     */
    public void scaleImage(int drawableId, ImageView imageView, short factor) {
        Drawable drawable = ContextCompat.getDrawable(mContext, drawableId);
        // A null view leaves everything untouched.
        if (imageView == null || drawable == null) {
            return;
        }
        imageView.setImageDrawable(drawable);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // Without layout params only the image is set and the size stays as it was.
        if (params != null) {
            // With factor 2, a 24 by 24 px drawable gets a 48 by 48 view.
            params.width = drawable.getIntrinsicWidth() * factor;
            params.height = drawable.getIntrinsicHeight() * factor;
            imageView.setLayoutParams(params);
        }
    }
}
