// Stand-in for com.redmadrobot.inputmask.MaskedTextChangedListener: a text watcher (and focus listener) that keeps
// an EditText formatted to a Mask as the user types, and reports the extracted value and whether the mask is filled.
package com.redmadrobot.inputmask;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.redmadrobot.inputmask.helper.Mask;
import com.redmadrobot.inputmask.model.CaretString;

public class MaskedTextChangedListener implements TextWatcher, View.OnFocusChangeListener {

    public interface ValueListener {
        void onTextChanged(boolean maskFilled, String extractedValue);
    }

    private final Mask mask;
    private final boolean autocomplete;
    private final EditText field;
    private final TextWatcher listener;
    private final ValueListener valueListener;
    private boolean deleting;
    private boolean formatting;

    public MaskedTextChangedListener(String format, boolean autocomplete, EditText field, TextWatcher listener,
                                     ValueListener valueListener) {
        this.mask = new Mask(format);
        this.autocomplete = autocomplete;
        this.field = field;
        this.listener = listener;
        this.valueListener = valueListener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (!formatting && listener != null) listener.beforeTextChanged(s, start, count, after);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (formatting) return;
        deleting = before > 0 && count == 0;
        if (listener != null) listener.onTextChanged(s, start, before, count);
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) return;
        format(s, Math.max(field.getSelectionEnd(), 0), autocomplete && !deleting);
        if (listener != null) listener.afterTextChanged(s);
        if (valueListener != null) valueListener.onTextChanged(mask.isComplete(), mask.getExtractedValue());
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // When the field gains focus, the library also passes the formatted result to the
        // ValueListener. This stub only reformats the text, and the formatting flag keeps every
        // listener silent.
        if (hasFocus && autocomplete) {
            format(field.getText(), field.getText().length(), true);
        }
    }

    private void format(Editable s, int caret, boolean complete) {
        CaretString result = mask.apply(new CaretString(s.toString(), caret), complete);
        String text = result.getString();
        if (!text.contentEquals(s)) {
            formatting = true;
            InputFilter[] filters = s.getFilters();
            s.setFilters(new InputFilter[0]); // a number key listener would drop the mask's own characters
            s.replace(0, s.length(), text);
            s.setFilters(filters);
            formatting = false;
        }
        field.setSelection(Math.min(result.getCaretPosition(), s.length()));
    }
}
