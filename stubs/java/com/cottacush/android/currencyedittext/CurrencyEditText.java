// Stand-in for com.cottacush.android.currencyedittext.CurrencyEditText: a number field that groups the digits of an
// amount as the user types (1,234,567.89, at most two decimals) and gives back the amount as a number.
package com.cottacush.android.currencyedittext;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.text.DecimalFormat;

public class CurrencyEditText extends AppCompatEditText {

    private boolean formatting;

    public CurrencyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!formatting) format(s);
            }
        });
    }

    /** The amount typed, 0 when the field is empty. */
    public double getNumericValue() {
        String plain = plain(String.valueOf(getText()));
        if (plain.isEmpty() || plain.equals(".")) return 0d;
        return Double.parseDouble(plain);
    }

    private void format(Editable s) {
        String plain = plain(s.toString());
        int dot = plain.indexOf('.');
        String whole = dot < 0 ? plain : plain.substring(0, dot);
        if (whole.length() > 15) whole = whole.substring(0, 15);
        String decimals = dot < 0 ? "" : plain.substring(dot, Math.min(plain.length(), dot + 3)).replace(".", "");
        String grouped = whole.isEmpty() ? "" : new DecimalFormat("#,###").format(Long.parseLong(whole));
        String text = dot < 0 ? grouped : (grouped.isEmpty() ? "0" : grouped) + "." + decimals;
        if (!text.contentEquals(s)) {
            formatting = true;
            InputFilter[] filters = s.getFilters();
            s.setFilters(new InputFilter[0]); // a number key listener would drop the commas
            s.replace(0, s.length(), text);
            s.setFilters(filters);
            formatting = false;
            setSelection(s.length());
        }
    }

    /** Digits and the first decimal point only. */
    private static String plain(String text) {
        String digits = text.replaceAll("[^0-9.]", "");
        int dot = digits.indexOf('.');
        return dot < 0 ? digits : digits.substring(0, dot + 1) + digits.substring(dot + 1).replace(".", "");
    }
}
