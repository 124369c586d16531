/*
 * EditText that keeps a multi-line raw input type and forwards every selection change, with the
 * full current text and both selection bounds, to one optional EditTextCursorPosition listener set
 * from outside.
 */
package fragments.Notes.util;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditTextCursorWatcher extends EditText {

    private EditTextCursorPosition mEditTextCursorPosition;

    public EditTextCursorWatcher(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setRawInputType();
    }

    public EditTextCursorWatcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRawInputType();
    }

    public EditTextCursorWatcher(Context context) {
        super(context);
        setRawInputType();
    }

    /**
     * All three constructors call this, so every way of building the view gets the same multi-line
     * flags.
     */
    private void setRawInputType() {
        this.setRawInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
    }

    /**
     * No listener exists until setEditTextCursorPosition is called, so selection changes before
     * then are dropped.
     */
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        if (mEditTextCursorPosition != null) {
            mEditTextCursorPosition.setCursorPosition(this.getText().toString(), selStart, selEnd);
        }
    }

    public void setEditTextCursorPosition(EditTextCursorPosition editTextCursorPosition) {
        this.mEditTextCursorPosition = editTextCursorPosition;
    }

    public EditTextCursorPosition getEditTextCursorPosition() {
        return mEditTextCursorPosition;
    }

    public interface EditTextCursorPosition {

        void setCursorPosition(String editText, int selectionStart, int selectionEnd);
    }
}
