/*
 * Static helpers for the soft keyboard and the clipboard: they show or hide the input method for a
 * view, copy text, sort editor actions, and pass keyboard visibility to one registered listener.
 * The listener lives in a single static slot, so only the most recently set one hears the shown
 * and hidden notices. Those notices are dropped while no listener is set.
 */
package util.utilities.keyboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

/**
 * We can manage Keyboard<br/>
 * Hide ,Show etc.,
 */

/**
 * It make easy to Keyboard control on Activity
 */
public class KeyBoardUtil {

    /**
     * Holds one listener at a time: setting a new one replaces the old, and passing null clears
     * it.
     */
    private static KeyBoardCallBackListener sKayBoardCallBackListener = null;

    public static void setKayBoardCallBackListener(KeyBoardCallBackListener keyBoardCallBackListener) {
        sKayBoardCallBackListener = keyBoardCallBackListener;
    }

    public static void sendKeyBoardShownBroadcast() {
        if (sKayBoardCallBackListener != null) {
            sKayBoardCallBackListener.showHideKeyboard(true);
        }
    }

    public static void sendKeyBoardHideBroadcast() {
        if (sKayBoardCallBackListener != null) {
            sKayBoardCallBackListener.showHideKeyboard(false);
        }
    }

    private static InputMethodManager getInputMethodManager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void showKeyboard(TextView activity) {
        if (activity != null) {
            final Context context = activity.getContext();
            if (context != null) {
                // Focus is requested first so that the view is the one receiving input when the
                // keyboard opens.
                activity.requestFocus();
                final InputMethodManager imm = getInputMethodManager(context);
                if (imm != null) {
                    // SHOW_FORCED marks the keyboard as opened on purpose, so it stays up until it
                    // is explicitly hidden, unlike the SHOW_IMPLICIT request in
                    // showKeyBoardExplicitly.
                    imm.showSoftInput(activity, InputMethodManager.SHOW_FORCED);
                }
            }
        }
    }

    public static void hideKeyboard(EditText editText) {
        if (editText == null) {
            return;
        }
        final Context context = editText.getContext();
        if (context == null) {
            return;
        }

        final InputMethodManager imm = getInputMethodManager(context);
        if (imm != null) {
            // The hide request goes by the window token of the view's window; flag 0 adds no extra
            // conditions, and hideKeyboardView below does the same for any View.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public static void hideKeyboardView(View view) {
        if (view == null) {
            return;
        }
        final Context context = view.getContext();
        if (context == null) {
            return;
        }

        final InputMethodManager imm = getInputMethodManager(context);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyBoardExplicitly(Context context, View view) {
        if (context == null) {
            return;
        }
        final InputMethodManager imm = getInputMethodManager(context);
        if (imm != null) {
            // Unlike showKeyboard, this does not request focus and does not check view for null
            // before passing it on.
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void copyToClipBoard(FragmentActivity activity, String lable, String text) {
        if (activity == null) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The label is the description shown for the clip; the text is what gets pasted.
        ClipData clip = ClipData.newPlainText(lable, text);
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
        }
    }

    /**
     * Use to determine whether to allow the keyboard action or not.
     */
    public static boolean getEditorValidate(int actionId) {
        // Returns true for Done, Go or IME_NULL, the id reported when the Enter key triggers the
        // action instead of an IME action button; Next, Search and Send give false.
        return (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_NULL);
    }

}
