/*
 * Holds InputType constants for numeric, phone and decimal fields, and builds plain TextViews from
 * String or Spanned text for an activity.
 */
package util.utilities;

import android.text.InputType;
import android.text.Spanned;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

public class InputUtil {
    public static int NUMBER = InputType.TYPE_CLASS_NUMBER;
    public static int PHONE_NUMBER = InputType.TYPE_CLASS_PHONE;
    /**
     * Public and non-final, and nothing here changes it; any class can read or change it.
     */
    public static int sFieldsIdCount = 0;
    /**
     * The number class combined with the decimal flag, so numeric input also accepts a decimal
     * point.
     */
    public static int NUMBER_DECIMAL = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;

    /**
     * Setting a Spanned keeps its styling spans in the TextView.
     */
    public static TextView getTextViewForSpannedText(FragmentActivity activity, Spanned text) {
        TextView textView = new TextView(activity);
        textView.setText(text);
        return textView;
    }

    public static TextView getTextViewForText(FragmentActivity activity, String text) {
        TextView textView = new TextView(activity);
        textView.setText(text);
        return textView;
    }
}
