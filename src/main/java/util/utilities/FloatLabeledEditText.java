package util.utilities;

import android.content.Context;
import android.os.Parcelable;
import android.text.Editable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import listener.inputField.InputTextWatcher;
import util.utilities.spinnerUtil.MaterialSpinner;

/**
 * Holds one input (an EditText, a MaterialSpinner or a TextView, possibly inside a layout) under a
 * label. The label shows the hint above the input once the input has text; while it is empty the
 * input shows the hint.
 */
public class FloatLabeledEditText extends LinearLayout {
    private final TextView mLabel;
    private TextView mInput;
    private CharSequence mHint;

    public FloatLabeledEditText(Context context) {
        this(context, null);
    }

    public FloatLabeledEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mLabel = new TextView(context);
        mLabel.setVisibility(INVISIBLE);
        super.addView(mLabel, -1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        TextView input = findInput(child);
        if (mInput == null && input != null) {
            mInput = input;
            mInput.addTextChangedListener(new InputTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    updateLabel();
                }
            });
            if (mHint != null) {
                mInput.setHint(mHint);
            }
            updateLabel();
        }
    }

    /**
     * The first TextView in the added view, looking inside it when it is a layout.
     */
    private static TextView findInput(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView input = findInput(group.getChildAt(i));
                if (input != null) {
                    return input;
                }
            }
        }
        return null;
    }

    /**
     * A form holds many of these around inputs of one id (etFloating), so the input keeps no state of its own when the
     * screen's views are made again: the last input's text would be put back into every one of them.
     */
    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }

    public void setHint(CharSequence hint) {
        mHint = hint;
        mLabel.setText(hint);
        if (mInput != null) {
            mInput.setHint(hint);
        }
    }

    public CharSequence getHint() {
        return mHint;
    }

    public EditText getEditText() {
        return mInput instanceof EditText ? (EditText) mInput : null;
    }

    public MaterialSpinner getSpinner() {
        return mInput instanceof MaterialSpinner ? (MaterialSpinner) mInput : null;
    }

    private void updateLabel() {
        mLabel.setVisibility(mInput.getText().length() > 0 ? VISIBLE : INVISIBLE);
    }
}
