package com.ixnotec.speechanywhere.internal;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;

import com.ixnotec.speechanywhere.internal.core.ProcessingIndicatorState;

/**
 * This class is responsible for defining the EditText that the SDK can interact with through the
 * TextControl interface.
 *
 */
public class EditTextAdapter extends NativelySupportedViewAdapter {

    /**
     * An input type of TYPE_NULL counts as not editable, so such views get a disabled adapter.
     */
    private static boolean isEditable(EditText guiView) {
        return guiView.getInputType() != android.text.InputType.TYPE_NULL;
    }

    public EditTextAdapter(String key, EditText guiView, int viewId, boolean indicatorEnabled) {
        // Enabled comes only from the view's own state: it must be enabled, editable and not a
        // password field.
        super(key, guiView, viewId,
                guiView.isEnabled() && isEditable(guiView) && isNotPasswordType(guiView),
                indicatorEnabled);
        Logger.i("Android", "EditTextAdapter constructor: guid=" + key + ", EditText=" + guiView.toString()
                + ", viewId=" + viewId + ", enabled=" + Enabled);
    }

    @Override
    public String toString() {
        return "EditTextAdapter [" + GetGuid() + "] ";
    }

    /**
     * Get Current selection
     * @return Current selection
     */
    @Override
    public Selection GetSelection() {
        // If reading the selection throws, start may already be set while length stays 0.
        Selection selection = new Selection(0,0);
        if (IsAttached()) {
            EditText editText = (EditText) _view;
            try {
                selection.start = editText.getSelectionStart();
                selection.length = editText.getSelectionEnd() - selection.start;
            } catch (Exception e) {
                Logger.e("Android", toString() + "EditText.getSelectionStart()/End() FAILED: " + e.toString());
            }
        } else {
            selection = super.GetSelection();
        }
        Logger.t("Android", toString() + "GetSelection returning " + selection);
        return selection;
    }

    /**
     * Set Selection
     * @param start Selection Start
     * @param length Selection Length
     */
    @Override
    public void SetSelection(int start, int length) {
        if (IsAttached()) {
            EditText editText = (EditText) _view;
            scrollHere();  // do this BEFORE setting the selection

            Logger.t("Android", toString() + "SetSelection(start=" + start + ", length=" + length + ")");
            try {
                Editable text = editText.getText();
                editText.setText(text);

                // Clamp to the text. With a length of 10, start 8 and length 5, start stays 8 and
                // length becomes 2, so the selection is 8..10.
                int textLen = text.length();
                if (start > textLen) {
                    start = textLen;
                }
                int endSelection = start + length;
                if (endSelection > textLen) {
                    length = textLen - start;
                }
            } catch (Exception e) {
                Logger.w("Android", toString() + "SetSelection: EditText.getText()/setText() FAILED: " + e.toString() + ". Not critical.");
            }

            try {
                // The accessibility selection action is sent only for a non-empty range.
                // setSelection runs in every case, leaving a caret when length is 0.
                if (length > 0) {
                    Bundle b = new Bundle();
                    b.putInt(AccessibilityNodeInfo.ACTION_ARGUMENT_SELECTION_START_INT, start);
                    b.putInt(AccessibilityNodeInfo.ACTION_ARGUMENT_SELECTION_END_INT, start + length);
                    editText.performAccessibilityAction(AccessibilityNodeInfo.ACTION_SET_SELECTION, b);
                }
                // If the clamping block threw, the unclamped values reach setSelection, and any
                // failure is only logged.
                editText.setSelection(start, start + length);
            } catch (Exception e) {
                Logger.e("Android", toString() + "EditText.setSelection() FAILED: " + e.toString());
            }
        } else {
            super.SetSelection(start, length);
        }
    }

    /**
     * Get text from this EditText
     * @param start Selection Start
     * @param length Selection Length
     * @return Text of length "length" at position "start"
     */
    @Override
    public String GetText(int start, int length) {
        if (IsAttached()) {

            EditText editText = (EditText) _view;

            Logger.t("Android", toString() + "GetText(start=" + start + ", length=" + length + ")");

            Editable text = null;
            try {
                text = editText.getText();
            } catch (Exception e) {
                Logger.e("Android", toString() + "GetText: EditText.getText() FAILED. Returning empty string.");
                return "";
            }

            try {
                // A start equal to the text length passes this check and yields an empty string.
                if (start > text.length()) {
                    Logger.e("Android", toString() + "GetText start > text.length(). Returning empty string.");
                    return "";
                }
                // A length of -1 means "to the end". For "hello", start 2 with length -1 returns
                // "llo", and start 3 with length 10 returns "lo".
                if (length == -1) {
                    return text.subSequence(start, text.length()).toString();
                } else if (start + length > text.length()) {
                    Logger.e("Android", toString() + "GetText start+length > text.length(). Returning till the end of the string.");
                    return text.subSequence(start, text.length()).toString();
                } else {
                    return text.subSequence(start, start + length).toString();
                }
            } catch (Exception e) {
                // A negative start, or a negative length other than -1, throws inside subSequence
                // and ends here with "".
                Logger.e("Android", toString() + "GetText: something went wrong with the subSequence calls. Returning empty string.");
                return "";
            }
        }
        return super.GetText(start, length);
    }

    /**
     * Sets text in this EditText.
     * @param start Selection Start
     * @param length Selection Length
     * @param newText Text to set 
     */
    @Override
    public void SetText(int start, int length, String newText) {
        if (IsAttached()) {
            EditText editText = (EditText) _view;
            // newText must not be null, because its length() is read before any check.
            Logger.t("Android", toString() + "SetText(start=" + start + ", length=" + length + ", newText is a " + newText.length() + " character long string.)");

            Editable text = editText.getText();

            Selection currentSelection = GetSelection();
            Logger.t("Android", toString() + "SetText: selection before is at start=" + currentSelection.start + ", length=" + currentSelection.length);

            // A start past the end appends instead of failing, and this branch does not scroll.
            if (start > text.length()) {
                Logger.e("Android", toString() + "SetText start > text.length(). Text appended.");
                text.append(newText);
            } else {
                // An overlong length is cut to the text end. With a length of 10, start 7 and
                // length 5, three characters are replaced.
                if (start + length > text.length()) {
                    length = text.length() - start;
                    Logger.w("Android", toString() + "SetText start+length > text.length(). length reduced to " + length);
                }
                try {
                    text.replace(start, start + length, newText, 0, newText.length());
                } catch (Exception e) {
                    Logger.e("Android", toString() + "Editable.replace() FAILED: " + e.toString()
                            + ". TEXT WAS NOT INSERTED.");
                }
                scrollHere();
            }

            // The selection moves only when the edit ends strictly before it. Replacing 5..8 with
            // six characters moves a selection at 20 to 23. Appends never shift it, since their
            // start lies past the old selection.
            if (start + length < currentSelection.start) {
                int adjustSelection = newText.length() - length;
                Logger.t("Android", "SetText adjusting selection by " + adjustSelection);
                currentSelection.start += adjustSelection;
                SetSelection(currentSelection.start, currentSelection.length);
            }
        } else {
            super.SetText(start, length, newText);
        }
    }

    //Not supported by EditText
    @Override
    public void Undo() {}

    //Not supported by EditText
    @Override
    public void Redo() {}

    // Not supported by EditText
    @Override
    public boolean IsUndoCapable() {
        return false;
    }

    @Override
    protected void performSetIndicator(final ProcessingIndicatorState state) {

        if (null != _view) {
            //required to run the following in the UI Thread:
            _view.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        EditText editText = (EditText) _view;

                        Context context = editText.getContext();

                        // The flame shows only for a non-Off state with the indicator enabled;
                        // otherwise all compound drawables are cleared.
                        if (state != ProcessingIndicatorState.Off && _indicatorEnabled) {

                            if (state == ProcessingIndicatorState.Busy) {
                                AnimationDrawable ad = (AnimationDrawable) context.getResources().getDrawable(
                                        SDKResources.getInstance(context).drawable.com_ixnotec_speechanywhere_flameanimationdrawable_text,
                                        context.getTheme());
                                editText.setCompoundDrawablesWithIntrinsicBounds(null, null, ad, null);
                                // Compensate the text location for the drawable width
                                editText.setCompoundDrawablePadding(-ad.getIntrinsicWidth());
                                ad.start();
                            } else {
                                BitmapDrawable bd = (BitmapDrawable) context.getResources().getDrawable(
                                        SDKResources.getInstance(context).drawable.com_ixnotec_speechanywhere_flame,
                                        context.getTheme());
                                editText.setCompoundDrawablesWithIntrinsicBounds(null, null, bd, null);
                                // Compensate the text location for the drawable width
                                editText.setCompoundDrawablePadding(-bd.getIntrinsicWidth());
                            }
                        } else {
                            // disable icon
                            editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        }
                    } catch (Exception e) {
                        // Failures such as a drawable of an unexpected type are logged, not
                        // thrown, so the indicator stays as it was.
                        Logger.w("Android", "Exception in performSetIndicator: " + e.toString());
                    }
                }
            });
        }
    }

    /**
     * Checks if the given View is of EditText and the id is different than NO_ID (-1)
     * @param guiView The graphical object being evaluated
     * @return The truth value reflecting whether the given view is supported by this
     * adapter
     */
    public static boolean isSupported(final View guiView) {
        // Views with NO_ID are excluded because the guid is built from the id and reattachment
        // matches by id.
        return EditText.class.isInstance(guiView) && (guiView.getId() != View.NO_ID);
    }

    /**
     * Checks if the given guiView is of password type.
     * @param guiView The graphical object being evaluated
     * @return The truth value corresponding to the statement the given view is not
     * password type.
     */
    private static boolean isNotPasswordType(EditText guiView) {
        //input type passwords
        if ((guiView.getInputType() & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER) {
            // Only the number and text classes are checked for password variations; every other
            // class counts as not a password.
            if ((guiView.getInputType() & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_NUMBER_VARIATION_PASSWORD) {
                return false;
            }

        } else if ((guiView.getInputType() & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT) {
            if ((guiView.getInputType() & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                return false;
            }

            if ((guiView.getInputType() & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                return false;
            }

            if ((guiView.getInputType() & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD) {
                return false;
            }
        }

        return true;
    }

    /**
     * Makes the Text Control view scroll so the focused portion of the text control is visible including a couple
     * of lines above it
     */
    @Override
    public void scrollHere() {
        try {
            Rect scrollHere = new Rect();
            EditText g = (EditText) _view;
            g.getDrawingRect(scrollHere);
            final int EXTRA_LINES = 3;
            final int MAX_LINES_TO_SHOW_BEFORE_CURSOR = 5;
            // With 10 lines at a line height of 40, the desired height is (10 + 3) * 40 = 520.
            int desiredHeight = (g.getLineCount() + EXTRA_LINES) * g.getLineHeight();
            // The top is trimmed only when the cursor is at or one before the end. With bottom 800
            // and line height 40, top becomes max(top, 600), which shows five lines.
            if (desiredHeight >= scrollHere.height() && g.getSelectionEnd() >= g.getText().length() - 1) {
                // There's more text than can fit onscreen, so move the upper limit
                // of the onscreen text rect to show some context above the bottom of the text.
                scrollHere.top = Math.max(scrollHere.top, scrollHere.bottom - (g.getLineHeight() * MAX_LINES_TO_SHOW_BEFORE_CURSOR));
            }

            g.requestRectangleOnScreen(scrollHere);
        } catch (Exception e) {
            Logger.w("Android", "Exception in scrollHere: " + e.toString());
        }

    }

    @Override
    public String GetNewlineFormatString() {
        // This returns a backslash followed by "n", not a newline character, unlike the "\n"
        // default in CustomControlAdapter.
        return "\\n";
    }

    @Override
    public String GetParagraphFormatString() {
        // This is two backslash-n pairs, four characters in all.
        return "\\n" + "\\n";
   }

}
