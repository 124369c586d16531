// Stand-in for the speech SDK's CacheableTextControlAdapter: a text control adapter whose text, selection and focus are
// kept in a cache while its control is detached, and written back when the control is attached again.
package com.ixnotec.speechanywhere.internal;

import com.ixnotec.speechanywhere.internal.core.TextControlAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class CacheableTextControlAdapter extends TextControlAdapter {

    private final List<TextControlAdapterCache> _caches = new ArrayList<TextControlAdapterCache>();

    protected CacheableTextControlAdapter(String guid, boolean enabled) {
        super(guid, enabled);
    }

    protected void addCache(TextControlAdapterCache cache) {
        _caches.add(cache);
    }

    /** Called after the control is attached: the caches write their changes back into it. */
    protected void raiseOnAttached() {
        for (TextControlAdapterCache cache : _caches) {
            cache.onAttached();
        }
    }

    /** Called while the control is still attached, before it goes: the caches take its state. */
    protected void raiseOnDetached() {
        for (TextControlAdapterCache cache : _caches) {
            cache.onDetached();
        }
    }

    private TextControlAdapterCache cache() {
        return _caches.isEmpty() ? null : _caches.get(0);
    }

    @Override
    public String GetText(int start, int length) {
        return cache() != null ? cache().getText(start, length) : "";
    }

    @Override
    public void SetText(int start, int length, String text) {
        if (cache() != null) cache().setText(start, length, text);
    }

    @Override
    public Selection GetSelection() {
        return cache() != null ? cache().getSelection() : new Selection(0, 0);
    }

    @Override
    public void SetSelection(int start, int length) {
        if (cache() != null) cache().setSelection(start, length);
    }

    @Override
    public void SetFocus() {
        if (cache() != null) cache().setFocused(true);
    }

    @Override
    public boolean IsFocused() {
        return cache() != null && cache().isFocused();
    }

    /** A detached control has no undo history. */
    @Override
    public void Undo() {
    }

    @Override
    public void Redo() {
    }
}
