/*
 * Turns resource ids and color-code strings into color ints and shape drawables for the UI.
 * Resource lookups return 0 or null for a null Context instead of failing. parseColor and each
 * DrawableBuilder method first pass their string through validateColor, which normalises length
 * but not content. parseColor catches parse errors and falls back to black, while the drawable
 * builders call Color.parseColor directly and let such errors propagate. Key-based colors come
 * from Smack's ConsistentColor and random ones from java.util.Random.
 */
package util.utilities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.zaltero.sdk.R;

import java.util.Random;

import org.jivesoftware.smackx.colors.ConsistentColor;

import top.defaults.drawabletoolbox.DrawableBuilder;

public class ColorUtil {
    //Color
    public static int getColor(Context context, int id) {
        // The 0 returned for a null context is the same int as Color.TRANSPARENT.
        return context != null ? ContextCompat.getColor(context, id) : 0;
    }

    public static int getBColor(Context context) {
        return context != null ? ContextCompat.getColor(context, R.color.black) : 0;
    }

    public static int getSumColor(Context context) {
        return context != null ? ContextCompat.getColor(context, org.evsarix.carecinch.R.color.summary_text_color) : 0;
    }

    public static int getRColor(Context context) {
        return context != null ? ContextCompat.getColor(context, R.color.red) : 0;
    }

    public static int getWColor(Context context) {
        return context != null ? ContextCompat.getColor(context, R.color.white) : 0;
    }

    public static Drawable getDrawable(Context context, int id) {
        return context != null ? ContextCompat.getDrawable(context, id) : null;
    }

    /**
     * Alpha is fixed at 255, so results are always opaque, and each RGB channel is drawn from
     * 0..255 with a new Random per call.
     */
    public static int getRandColor() {
        Random rnd = new Random();
        return Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
    }

    public static int getRandColorForKey(String key) {
        // The float overload of Color.rgb is used, so the three components from RGBFrom are read
        // on a 0..1 scale rather than 0..255.
        float[] colors = ConsistentColor.RGBFrom(key);
        return Color.rgb(colors[0], colors[1], colors[2]);
    }

    /**
     * Alpha is kept and each channel is mirrored around 255, e.g. 0xFF336699 becomes 0xFFCC9966.
     */
    public static int invertColor(int color) {
        int red = (255 - Color.red(color));
        int green = (255 - Color.green(color));
        int blue = (255 - Color.blue(color));
        return Color.argb(Color.alpha(color), red, green, blue);
    }

    /**
     * A code that validateColor rejects becomes "#000000". A code without '#' gets one prepended
     * before parsing, and any exception from Color.parseColor yields Color.BLACK.
     */
    public static int parseColor(String code) {
        String codeValid = validateColor(code);
        try {
            if (codeValid.contains("#"))
                return Color.parseColor(codeValid);
            else
                return Color.parseColor("#" + codeValid);
        } catch (Exception e) {
            return Color.BLACK;
        }
    }

    /**
     * Same lookup as the Context overload; a FragmentActivity argument resolves here at compile
     * time as the more specific overload.
     */
    public static Drawable getDrawable(FragmentActivity act, int id) {
        return act != null ? ContextCompat.getDrawable(act, id) : null;
    }

    /*forming drawables*/

    /*rectangle drawable*/
    public static Drawable getDrawable(String roleColor) {
        String colorCode = validateColor(roleColor);
        // Fill and stroke use the same color, so the width-2 border blends into the solid
        // rectangle with corner radius 10.
        return new DrawableBuilder()
                .rectangle()
                .solidColor(Color.parseColor(colorCode))
                .cornerRadius(10)
                .strokeWidth(2)
                .strokeColor(Color.parseColor(colorCode))
                .build();
    }

    /*filled oval drawable*/
    public static Drawable getRDrawable(String roleColor) {
        String colorCode = validateColor(roleColor);
        return new DrawableBuilder()
                .oval()
                .width(30)
                .height(30)
                .solidColor(Color.parseColor(colorCode))

                .cornerRadius(2)
                .strokeWidth(4)
                .strokeColor(Color.parseColor(colorCode))
                .build();

    }

    /*outlined oval drawable*/
    public static Drawable getRODrawable(String roleColor) {
        String colorCode = validateColor(roleColor);
        // No solidColor is set, so only the width-8 ring is drawn in the given color.
        return new DrawableBuilder()
                .oval()
                .width(40)
                .height(40)
                .strokeWidth(8)
                .strokeColor(Color.parseColor(colorCode))
                .build();

    }

    /*rectangle drawable radius top left and bottom left*/
    public static Drawable getDrawableRdLeft(String roleColor) {
        String colorCode = validateColor(roleColor);
        return new DrawableBuilder()
                .rectangle()
                .solidColor(Color.parseColor(colorCode))
                .bottomLeftRadius(5)
                .topLeftRadius(5)
                .strokeWidth(2)
                .strokeColor(Color.parseColor(colorCode))
                .build();

    }

    /*rotated rectangle drawable rounded on the right*/
    public static Drawable getDrawablePanta(String roleColor) {
        String colorCode = validateColor(roleColor);
        return new DrawableBuilder()
                .rectangle()
                .solidColor(Color.parseColor(colorCode))
                .width(60)
                .height(40)
                .cornerRadius(0)
                .bottomRightRadius(75)
                .topRightRadius(75)
                .degrees(45, 45)
                .pivotX(-40)
                .pivotY(87)
                .build();
    }

    public static Drawable getVTypeDrawable(String roleColor) {
        String colorCode = validateColor(roleColor);
        // Solid fill in the given color with all corners rounded by 15.
        return new DrawableBuilder()
                .rectangle()
                .solidColor(Color.parseColor(colorCode))
                .cornerRadius(15)
                .strokeWidth(2)
                .strokeColor(org.evsarix.carecinch.R.color.gray_1)
                .build();
    }

    public static Drawable getStatusDrawable(String roleColor) {
        String colorCode = validateColor(roleColor);
        // There is no fill call, so only the width-3 outline in the given color is drawn.
        return new DrawableBuilder()
                .rectangle()
                .hairlineBordered()
                .cornerRadius(15)
                .strokeWidth(3)
                .strokeColor(Color.parseColor(colorCode))
                .build();
    }

    public static Drawable getVTypeDrawableTriage(String roleColor) {
        String colorCode = validateColor(roleColor);
        // Only the first of the four cornerRadii values is nonzero, so a single corner is rounded.
        return new DrawableBuilder()
                .rectangle()
                .solidColor(Color.parseColor(colorCode))
                .cornerRadii(15, 0, 0, 0)
                .strokeWidth(2)
                .strokeColor(org.evsarix.carecinch.R.color.gray_1)
                .build();
    }

    /**
     * Length alone decides validity. A 4-char code such as "#abc" is extended with its last three
     * characters to "#abcabc", lengths 7 and 9 pass unchanged, and any other length becomes
     * "#000000". Characters are not checked, so "#zzzzzz" passes here and fails only later in
     * Color.parseColor.
     */
    private static String validateColor(String roleColor) {
        String colorCode = TextUtils.getValidText(roleColor);
        if (colorCode.length() == 4)
            colorCode = colorCode + colorCode.substring(1);
        if (colorCode.length() == 7 || colorCode.length() == 9)
            return colorCode;
        else
            return "#000000";
    }

    /**
     * Matching ignores case, e.g. "HIGH" gives high_bg. Any other text returns 0, and priority
     * must not be null because equalsIgnoreCase is called on it.
     */
    public static int getPriorityBg(String priority) {
        if (priority.equalsIgnoreCase("high"))
            return org.evsarix.carecinch.R.drawable.high_bg;
        if (priority.equalsIgnoreCase("medium"))
            return org.evsarix.carecinch.R.drawable.medium_bg;
        if (priority.equalsIgnoreCase("low"))
            return org.evsarix.carecinch.R.drawable.low_bg;
        return 0;
    }
}
