package util.utilities;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

/**
 * Displays a toast with a brief description of the purpose of the
 * associated view object on long tap.  As long as views have
 * content descriptions, a "cheat sheet" is automatically generated.
 */
public class CheatSheet {

    /**
     * Converted to pixels using the display density. For example, 48 at density 2.0 gives 96 px.
     */
    private static final int ESTIMATED_TOAST_HEIGHT_DIPS = 48;


    /**
     * Automatically displays a cheat sheet for the given view, if
     * applicable, using the view's content description.
     *
     * @param view The target of the cheat sheet.
     */
    public static void setup(View view) {
        view.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                return showCheatSheet(v, v.getContentDescription());
            }
        });
    }

    /**
     * Attaches the long-click listener to each view. A view without a content description shows no
     * toast, and its long click is not consumed.
     */
    public static void setup(View... views) {
        for (View v : views) {
            v.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v1) {
                    return showCheatSheet(v1, v1.getContentDescription());
                }
            });
        }
    }

    /**
     * Displays a cheat sheet for the given view with the given text.
     *
     * @param view     The target of the cheat sheet.
     * @param textResId The resource id of text to display.
     */
    public static void setup(View view, final int textResId) {
        view.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                return showCheatSheet(v, v.getContext().getString(textResId));
            }
        });
    }

    /**
     * Displays a cheat sheet for the given view with the given text.
     *
     * @param view The target of the cheat sheet.
     * @param text The text to display.
     */
    public static void setup(View view, final CharSequence text) {
        view.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                return showCheatSheet(v, text);
            }
        });
    }

    /**
     * Disassociates the cheat sheet from the given view, removing its long-click listener.
     *
     * @param view The target of the cheat sheet.
     */
    public static void remove(final View view) {
        view.setOnLongClickListener(null);
    }

    /**
     * Returning false for empty text leaves the long click unconsumed, so other handling can still
     * run.
     */
    protected static boolean showCheatSheet(View view, CharSequence text) {
        if (android.text.TextUtils.isEmpty(text)) {
            return false;
        }

        int[] screenPos = new int[2]; // origin is device display
        Rect displayFrame = new Rect(); // includes decorations (e.g. status bar)
        view.getLocationOnScreen(screenPos);
        view.getWindowVisibleDisplayFrame(displayFrame);

        final Context context = view.getContext();
        final int viewWidth = view.getWidth();
        final int viewHeight = view.getHeight();
        // The horizontal offset moves the toast from screen centre to view centre. For example, a
        // 1080 px screen and a 200 px view at x 100 give a centre of 200 and an offset of 200 −
        // 540 = −340.
        final int viewCenterX = screenPos[0] + viewWidth / 2;
        final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        final int estimatedToastHeight = (int) (ESTIMATED_TOAST_HEIGHT_DIPS * context.getResources().getDisplayMetrics().density);

        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        // The toast goes below the view when the view's top is closer to the screen top than one
        // estimated toast height. Otherwise it goes above.
        boolean showBelow = screenPos[1] < estimatedToastHeight;
        if (showBelow) {
            // Show below
            // Offsets are after decorations (e.g. status bar) are factored in
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, viewCenterX - screenWidth / 2, screenPos[1] - displayFrame.top + viewHeight);
        } else {
            // Show above
            // Offsets are after decorations (e.g. status bar) are factored in
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, viewCenterX - screenWidth / 2, screenPos[1] - displayFrame.top - estimatedToastHeight);
        }

        toast.show();
        return true;
    }

}
