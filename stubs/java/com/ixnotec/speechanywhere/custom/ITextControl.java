// Stand-in for the speech SDK's ITextControl: a text control of the host app that dictation can read and write.
package com.ixnotec.speechanywhere.custom;

public interface ITextControl {

    /** A start/length range in the control's text. */
    class Selection {
        public int start;
        public int length;

        public Selection(int start, int length) {
            this.start = start;
            this.length = length;
        }
    }

    String getId();

    String getText(int start, int length);

    void replaceText(int start, int length, String text);

    Selection getSelection();

    void setSelection(Selection selection);

    void setFocused();

    boolean isFocused();

    String getNewlineFormatString();

    String getParagraphFormatString();
}
