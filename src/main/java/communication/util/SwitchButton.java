/*
 * Forwards the framework's checked callback to its own listener unless mSilent is set;
 * setChecked(checked, false) raises that flag only around the change.
 */
package communication.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * A switch whose listener can be bypassed, to set or undo a state without reacting to it.
 */
public class SwitchButton extends SwitchCompat {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton button, boolean isChecked);
    }

    private OnCheckedChangeListener mListener;
    private boolean mSilent;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This inner listener is the only link to mListener; passing a framework listener to the
        // inherited setter would replace it.
        super.setOnCheckedChangeListener((button, isChecked) -> {
            if (!mSilent && mListener != null) mListener.onCheckedChanged(this, isChecked);
        });
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    public void setChecked(boolean checked, boolean withEvent) {
        // The framework callback runs inside setChecked, so the flag covers it and is cleared
        // right after.
        mSilent = !withEvent;
        setChecked(checked);
        mSilent = false;
    }

    public void toggleWithoutEvent() {
        setChecked(!isChecked(), false);
    }
}
