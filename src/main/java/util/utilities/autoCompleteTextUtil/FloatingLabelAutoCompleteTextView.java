/*
 * A vertical LinearLayout that creates a TextView label and an AppCompatAutoCompleteTextView in
 * its constructor, so any children inflated from XML are added after these two. Callers configure
 * the field through getInputWidget.
 */
package util.utilities.autoCompleteTextUtil;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * A search field with its label above it; the label and the field are built by the view itself.
 */
public class FloatingLabelAutoCompleteTextView extends LinearLayout {
    private final TextView mLabel;
    private final AppCompatAutoCompleteTextView mInputWidget;

    public FloatingLabelAutoCompleteTextView(Context context) {
        this(context, null);
    }

    public FloatingLabelAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mLabel = new TextView(context);
        mInputWidget = new AppCompatAutoCompleteTextView(context);
        addView(mLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mInputWidget, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLabelText(String text) {
        mLabel.setText(text);
        // The same text serves as label and hint, so it shows above the field and inside it while
        // the field is empty.
        mInputWidget.setHint(text);
    }

    public void setLabelTextSize(float sizeSp) {
        // Sizes are in sp, so they scale with the user's font setting.
        mLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
    }

    public void setInputWidgetTextSize(float sizeSp) {
        mInputWidget.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
    }

    public AppCompatAutoCompleteTextView getInputWidget() {
        return mInputWidget;
    }
}
