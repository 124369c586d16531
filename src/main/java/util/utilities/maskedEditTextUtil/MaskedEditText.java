/*
 * Rewrites its own text after every edit. The watcher keeps only the digits of the text and
 * replaces the whole content with applyMask's result. setMask stores the mask and sets the current
 * text again, so the new mask takes effect at once.
 */
package util.utilities.maskedEditTextUtil;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import listener.inputField.InputTextWatcher;

/**
 * A digits field shown through a mask: each '*' of the mask takes the next digit typed, and the
 * other mask characters are inserted as they are reached ("(***) ***-****" gives "(555) 123-4567").
 */
public class MaskedEditText extends AppCompatEditText {
    private String mMask;
    private boolean mFormatting;

    public MaskedEditText(Context context) {
        this(context, null);
    }

    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new InputTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // With no mask the text stays as typed. mFormatting is true while s.replace fires
                // this watcher again, so that nested call returns at once.
                if (mMask == null || mFormatting) {
                    return;
                }
                mFormatting = true;
                String masked = applyMask(s.toString().replaceAll("\\D", ""));
                s.replace(0, s.length(), masked);
                mFormatting = false;
            }
        });
    }

    public void setMask(String mask) {
        mMask = mask;
        setText(getText());
    }

    private String applyMask(String digits) {
        StringBuilder builder = new StringBuilder();
        int next = 0;
        // Stops when either the mask or the digits run out, so literals are added only while
        // digits remain. With the mask (***) ***-**** and the digits 5551 the result is "(555) 1".
        // Digits beyond the last '*' are dropped.
        for (int i = 0; i < mMask.length() && next < digits.length(); i++) {
            char c = mMask.charAt(i);
            builder.append(c == '*' ? digits.charAt(next++) : c);
        }
        return builder.toString();
    }
}
