/*
 * A single shared instance shows short or long toasts. The Activity paths skip a null activity or
 * a message failing TextUtils.isTextValid, and post the toast to the UI thread, so they can be
 * called from any thread. The Context overload checks TextUtils.isValidValues instead and shows
 * the toast on the calling thread.
 */
package util.utilities;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

public class ToastUtil {
    private static final ToastUtil ourInstance = new ToastUtil();

    public static ToastUtil getInstance() {
        return ourInstance;
    }

    private ToastUtil() {
    }

    /**
     * to show the short toast with given message
     */
    public void showToastMsg(final Activity activity, final String message) {
        showToast(activity, message, true);
    }

    /**
     * to show the Long toast with given message
     */
    public void showLongToastMsg(final FragmentActivity activity, final String message) {
        showToast(activity, message, false);
    }

    /**
     * to show the toast with given message
     */
    public void showToastMsg(final Activity activity, final String message, boolean isShort) {
        showToast(activity, message, isShort);
    }

    private void showToast(Activity activity, String message, boolean isShort) {
        if (activity != null && TextUtils.isTextValid(message)) {
            // runOnUiThread runs the toast at once when already on the UI thread, and queues it
            // otherwise.
            activity.runOnUiThread(() -> {
                Toast.makeText(activity, message, isShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
            });
        }
    }

    public void showToast(Context context, String message, boolean isShort) {
        if (context != null && TextUtils.isValidValues(message)) {
            Toast.makeText(context, message, isShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
        }
    }

}
