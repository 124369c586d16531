/*
 * Base for a text field that the native speech core reads and edits. Subclasses supply text
 * access, selection, focus, formatting strings and undo/redo, addressing text by start offset and
 * length. The base creates a native handle at construction and keeps the guid and the public
 * Enabled flag.
 */
package com.ixnotec.speechanywhere.internal.core;

public abstract class TextControlAdapter {
    protected TextControlAdapter(String guid, boolean enabled)
    {
        _guid = guid;
        _native = InitializeNative();
        Enabled = enabled;
    }

    public abstract String GetText(int start, int length);
    public abstract void SetText(int start, int length, String text);
    public abstract Selection GetSelection();

    public abstract void SetSelection(int start, int length);
    public abstract void SetFocus();

    public abstract boolean IsFocused();
    public abstract boolean IsAttached();

    public abstract String GetNewlineFormatString();
    public abstract String GetParagraphFormatString();
    public abstract String GetDocumentFieldId();
    public abstract boolean IsUndoCapable();
    public abstract String GetConceptName();
    public abstract void Undo();
    public abstract void Redo();


    public boolean Enabled;



    /**
     * Value pair for a text range; equals compares start and length only, so (3, 0) equals another
     * (3, 0) but not (3, 1).
     */
    public static class Selection
    {
        public Selection(int start, int length)
        {
            this.start = start;
            this.length = length;
        }
        public int start;
        public int length;

        @Override
        public String toString() {
            return "start=" + start + ", length=" + length;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof Selection))
                return false;
            Selection s = (Selection)obj;
            return this.start == s.start && this.length == s.length;
        }

    }

    private native long InitializeNative();
    private native void ReleaseNative(long _native);



    public String GetGuid() { return _guid; }

    public long getNative() { return _native; }

    protected long _native;
    private final String _guid;
}
