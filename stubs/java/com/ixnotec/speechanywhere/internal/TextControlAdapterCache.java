// Stand-in for the speech SDK's TextControlAdapterCache: the text, selection and focus of a detached text control.
package com.ixnotec.speechanywhere.internal;

import com.ixnotec.speechanywhere.internal.core.TextControlAdapter;

public class TextControlAdapterCache {

    private final TextControlAdapter _adapter;
    private String _text = "";
    private TextControlAdapter.Selection _selection = new TextControlAdapter.Selection(0, 0);
    private boolean _focused;
    private boolean _changed;

    public TextControlAdapterCache(TextControlAdapter adapter) {
        _adapter = adapter;
    }

    /** Takes the state of the control that is about to go. */
    void onDetached() {
        String text = _adapter.GetText(0, -1);
        _text = (text != null) ? text : "";
        TextControlAdapter.Selection selection = _adapter.GetSelection();
        _selection = new TextControlAdapter.Selection(selection.start, selection.length);
        _focused = _adapter.IsFocused();
        _changed = false;
    }

    /** Writes what changed while detached into the control that came back. */
    void onAttached() {
        if (_changed) {
            _adapter.SetText(0, _adapter.GetText(0, -1).length(), _text);
            _adapter.SetSelection(_selection.start, _selection.length);
            _changed = false;
        }
        if (_focused) {
            _adapter.SetFocus();
        }
    }

    /** length -1 means to the end; the range is cut to the text. */
    String getText(int start, int length) {
        int from = Math.max(0, Math.min(start, _text.length()));
        int to = (length == -1) ? _text.length() : Math.max(from, Math.min(from + length, _text.length()));
        return _text.substring(from, to);
    }

    void setText(int start, int length, String text) {
        int from = Math.max(0, Math.min(start, _text.length()));
        int to = Math.max(from, Math.min(from + length, _text.length()));
        _text = _text.substring(0, from) + text + _text.substring(to);
        _changed = true;
    }

    TextControlAdapter.Selection getSelection() {
        return new TextControlAdapter.Selection(_selection.start, _selection.length);
    }

    void setSelection(int start, int length) {
        _selection = new TextControlAdapter.Selection(start, length);
        _changed = true;
    }

    void setFocused(boolean focused) {
        _focused = focused;
    }

    boolean isFocused() {
        return _focused;
    }
}
