// Stand-in for com.redmadrobot.inputmask.model.CaretString: a text with a caret position, given to a mask and
// returned by it.
package com.redmadrobot.inputmask.model;

public class CaretString {

    private final String string;
    private final int caretPosition;

    public CaretString(String string, int caretPosition) {
        this.string = string;
        this.caretPosition = caretPosition;
    }

    public String getString() {
        return string;
    }

    public int getCaretPosition() {
        return caretPosition;
    }

    /** Mask.apply returns the formatted text as a CaretString, so the formatted text is the string itself. */
    public CaretString getFormattedText() {
        return this;
    }
}
