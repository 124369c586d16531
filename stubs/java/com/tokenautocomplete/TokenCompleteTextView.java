// Stand-in for com.tokenautocomplete.TokenCompleteTextView (on androidx): an auto-complete field that turns picked
// suggestions, or typed text ended by a comma or the IME action, into tokens drawn with the view the subclass gives.
// Each token is "\uFFFC, " in the text under a span drawing that view; deleting into a token removes it whole.
package com.tokenautocomplete;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

public abstract class TokenCompleteTextView<T> extends AppCompatAutoCompleteTextView {

    public interface TokenListener<T> {
        void onTokenAdded(T token);

        void onTokenRemoved(T token);

        void onTokenIgnored(T token);
    }

    /** What a tap on a token does. */
    public enum TokenClickStyle {
        /** The token is removed. */
        Delete
    }

    private static final String TOKEN_TEXT = "\uFFFC, ";

    private final List<T> objects = new ArrayList<>();
    private TokenListener<T> listener;
    private TokenClickStyle clickStyle;
    private T pickedObject;
    private boolean editing;

    public TokenCompleteTextView(Context context) {
        this(context, null);
    }

    public TokenCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!editing) onEdited(s);
            }
        });
    }

    /** The view that shows the object inside the field. */
    protected abstract View getViewForObject(T object);

    /** The object made from typed text that was not picked from the suggestions. */
    protected abstract T defaultObject(String completionText);

    /** Tokens for which this is true are not added; the listener hears of them as ignored. */
    public boolean shouldIgnoreToken(T token) {
        return false;
    }

    public void setTokenListener(TokenListener<T> listener) {
        this.listener = listener;
    }

    public void setTokenClickStyle(TokenClickStyle style) {
        clickStyle = style;
    }

    /** Collapsing the tokens to "+N" when the field loses focus is not offered; the field always shows them all. */
    public void allowCollapse(boolean allow) {
    }

    public List<T> getObjects() {
        return new ArrayList<>(objects);
    }

    public void addObjectSync(T object) {
        if (object == null) return;
        if (shouldIgnoreToken(object)) {
            if (listener != null) listener.onTokenIgnored(object);
            return;
        }
        Editable text = getText();
        int at = tokensEnd(text);
        editing = true;
        text.insert(at, TOKEN_TEXT);
        text.setSpan(new TokenSpan(object, getViewForObject(object), this), at, at + TOKEN_TEXT.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editing = false;
        objects.add(object);
        if (listener != null) listener.onTokenAdded(object);
    }

    public void removeObjectAsync(T object) {
        post(() -> {
            Editable text = getText();
            for (TokenSpan span : text.getSpans(0, text.length(), TokenSpan.class)) {
                if (span.object.equals(object)) {
                    text.delete(text.getSpanStart(span), text.getSpanEnd(span));
                }
            }
        });
    }

    public void clearAsync() {
        post(() -> setText(""));
    }

    @Override
    protected CharSequence convertSelectionToString(Object selectedItem) {
        @SuppressWarnings("unchecked") T object = (T) selectedItem;
        pickedObject = object;
        return "";
    }

    @Override
    protected void replaceText(CharSequence text) {
        if (pickedObject != null) {
            T object = pickedObject;
            pickedObject = null;
            Editable editable = getText();
            editing = true;
            editable.delete(tokensEnd(editable), editable.length());
            editing = false;
            addObjectSync(object);
        }
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        super.performFiltering(completionText(), keyCode);
    }

    @Override
    public boolean enoughToFilter() {
        return completionText().length() >= getThreshold();
    }

    @Override
    public void onEditorAction(int actionCode) {
        if (!completeTypedText()) super.onEditorAction(actionCode);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clickStyle == TokenClickStyle.Delete && event.getActionMasked() == MotionEvent.ACTION_UP) {
            Editable text = getText();
            int offset = getOffsetForPosition(event.getX(), event.getY());
            for (TokenSpan span : text.getSpans(offset, offset, TokenSpan.class)) {
                text.delete(text.getSpanStart(span), text.getSpanEnd(span));
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /** Keeps the object list in step with the text after each edit. */
    private void onEdited(Editable text) {
        if (text.length() > 0 && ",;".indexOf(text.charAt(text.length() - 1)) >= 0) {
            completeTypedText();
        }
        List<Object> present = new ArrayList<>();
        for (TokenSpan span : text.getSpans(0, text.length(), TokenSpan.class)) {
            int start = text.getSpanStart(span), end = text.getSpanEnd(span);
            if (end - start == TOKEN_TEXT.length()) {
                present.add(span.object);
            } else {
                editing = true;
                text.removeSpan(span);
                text.delete(start, end);
                editing = false;
            }
        }
        for (T object : new ArrayList<>(objects)) {
            if (!present.contains(object)) {
                objects.remove(object);
                if (listener != null) listener.onTokenRemoved(object);
            }
        }
    }

    /** Turns the typed text after the tokens into a token; false when nothing was typed. */
    private boolean completeTypedText() {
        String typed = completionText().replaceAll("[,;]+$", "").trim();
        if (typed.isEmpty()) return false;
        Editable text = getText();
        editing = true;
        text.delete(tokensEnd(text), text.length());
        editing = false;
        addObjectSync(defaultObject(typed));
        dismissDropDown();
        return true;
    }

    private String completionText() {
        Editable text = getText();
        return text.subSequence(tokensEnd(text), text.length()).toString().trim();
    }

    private static int tokensEnd(Editable text) {
        int end = 0;
        for (TokenSpan span : text.getSpans(0, text.length(), TokenSpan.class)) {
            end = Math.max(end, text.getSpanEnd(span));
        }
        return end;
    }

    /** Draws the token's view in place of its text; field is the text view it sits in. */
    private static class TokenSpan extends ReplacementSpan {
        final Object object;
        final View view;
        final View field;

        TokenSpan(Object object, View view, View field) {
            this.object = object;
            this.view = view;
            this.field = field;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            int maxWidth = field.getWidth() - field.getPaddingLeft() - field.getPaddingRight();
            if (maxWidth <= 0) maxWidth = field.getResources().getDisplayMetrics().widthPixels;
            view.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            if (fm != null) {
                int extra = view.getMeasuredHeight() - (fm.descent - fm.ascent);
                if (extra > 0) {
                    fm.ascent -= extra;
                    fm.top = fm.ascent;
                }
            }
            return view.getMeasuredWidth();
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                         Paint paint) {
            canvas.save();
            canvas.translate(x, bottom - view.getHeight());
            view.draw(canvas);
            canvas.restore();
        }
    }
}
