/*
 * Each focused text change restarts a five-second main-thread timer; the first change reports
 * typing true and the timer's expiry reports false. setTyping drops repeated values, so the
 * listener only hears changes of state. onKeyPreIme consumes back while the popup from
 * AttachmentPopupListener is showing.
 */
package communication.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The chat message box. Reports when the user starts typing and when typing has paused for a few
 * seconds; the back key first closes an open attachment popup.
 */
public class MyIsTypingEditText extends AppCompatEditText {

    public interface OnTypingModified {
        void onIsTypingModified(EditText view, boolean isTyping);
    }

    private static final long TYPING_PAUSE_MS = 5000;
    /**
     * Bound to the main looper, so mStoppedTyping runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnTypingModified mOnTypingModified;
    private AttachmentPopupListener mPopupListener;
    private boolean mIsTyping;
    private final Runnable mStoppedTyping = () -> setTyping(false);

    public MyIsTypingEditText(Context context) {
        super(context);
        init();
    }

    public MyIsTypingEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyIsTypingEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Changes while the field lacks focus are ignored and leave the timer as it is.
                if (!hasFocus()) return;
                setTyping(true);
                // Removing before posting restarts the wait: changes at 0 s and 3 s report false
                // at 8 s, not at 5 s.
                mHandler.removeCallbacks(mStoppedTyping);
                mHandler.postDelayed(mStoppedTyping, TYPING_PAUSE_MS);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void setTyping(boolean isTyping) {
        // Same value returns early: ten keystrokes give one true, then one false.
        if (mIsTyping == isTyping) return;
        mIsTyping = isTyping;
        if (mOnTypingModified != null) {
            mOnTypingModified.onIsTypingModified(this, isTyping);
        }
    }

    public void setOnTypingModified(OnTypingModified onTypingModified) {
        mOnTypingModified = onTypingModified;
        // Clearing the listener also cancels a pending stop.
        if (onTypingModified == null) mHandler.removeCallbacks(mStoppedTyping);
    }

    public void setPopupListener(AttachmentPopupListener popupListener) {
        mPopupListener = popupListener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Runs before the input method sees the key, so back with the popup showing dismisses it
        // and returns true to consume the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && mPopupListener != null) {
            PopupWindow popup = mPopupListener.getPopup();
            if (popup != null && popup.isShowing()) {
                popup.dismiss();
                return true;
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
