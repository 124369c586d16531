// Stand-in for com.tenbis.library.views.CompactCreditCardInput: one row with the card number, expiry (MM/YY) and CVV
// fields. It groups the number in fours, puts the slash in the expiry, checks each field (Luhn check, a month not
// past, 3 or 4 CVV digits) and tells its listeners what became valid.
package com.tenbis.library.views;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tenbis.library.consts.CardType;
import com.tenbis.library.listeners.OnCreditCardStateChanged;
import com.tenbis.library.models.CreditCard;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CompactCreditCardInput extends LinearLayout {

    private final EditText numberInput;
    private final EditText expiryInput;
    private final EditText cvvInput;
    private final List<OnCreditCardStateChanged> listeners = new ArrayList<>();
    private CardType cardType;
    private boolean formatting;

    public CompactCreditCardInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        numberInput = addField("Card number", 3f, 23);
        expiryInput = addField("MM/YY", 1f, 5);
        cvvInput = addField("CVV", 1f, 4);
    }

    public void addOnCreditCardStateChangedListener(OnCreditCardStateChanged listener) {
        listeners.add(listener);
    }

    public EditText getCardNumberInput() {
        return numberInput;
    }

    public EditText getCardCvvNumberInput() {
        return cvvInput;
    }

    public EditText getCardExpirationDateInput() {
        return expiryInput;
    }

    private EditText addField(String hint, float weight, int maxLength) {
        EditText field = new EditText(getContext());
        field.setHint(hint);
        field.setSingleLine(true);
        field.setInputType(InputType.TYPE_CLASS_NUMBER);
        field.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!formatting) onFieldChanged(field, s);
            }
        });
        addView(field, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return field;
    }

    private void onFieldChanged(EditText field, Editable s) {
        String digits = s.toString().replaceAll("\\D", "");
        if (field == numberInput) {
            setFormatted(s, digits.replaceAll("(\\d{4})(?=\\d)", "$1 "));
            CardType type = CardType.fromNumber(digits);
            if (type != null && type != cardType) {
                for (OnCreditCardStateChanged l : listeners) l.onCreditCardTypeFound(type);
            }
            cardType = type;
            if (isNumberValid(digits)) {
                for (OnCreditCardStateChanged l : listeners) l.onCreditCardNumberValid(digits);
            }
        } else if (field == expiryInput) {
            setFormatted(s, digits.length() > 2 ? digits.substring(0, 2) + "/" + digits.substring(2) : digits);
            if (isExpiryValid(digits)) {
                for (OnCreditCardStateChanged l : listeners) {
                    l.onCreditCardExpirationDateValid(month(digits), year(digits));
                }
            }
        } else if (isCvvValid(digits)) {
            for (OnCreditCardStateChanged l : listeners) l.onCreditCardCvvValid(digits);
        }
        String number = numberInput.getText().toString().replaceAll("\\D", "");
        String expiry = expiryInput.getText().toString().replaceAll("\\D", "");
        String cvv = cvvInput.getText().toString().replaceAll("\\D", "");
        if (isNumberValid(number) && isExpiryValid(expiry) && isCvvValid(cvv)) {
            CreditCard card = new CreditCard(number, month(expiry), year(expiry), cvv);
            for (OnCreditCardStateChanged l : listeners) l.onCreditCardValid(card);
        } else {
            for (OnCreditCardStateChanged l : listeners) l.onInvalidCardTyped();
        }
    }

    private void setFormatted(Editable s, String text) {
        if (!text.contentEquals(s)) {
            formatting = true;
            InputFilter[] filters = s.getFilters();
            s.setFilters(new InputFilter[0]); // the number key listener would drop the spaces and the slash
            s.replace(0, s.length(), text);
            s.setFilters(filters);
            formatting = false;
        }
    }

    private static boolean isNumberValid(String digits) {
        if (digits.length() < 13 || digits.length() > 19) return false;
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }

    private static boolean isExpiryValid(String digits) {
        if (digits.length() != 4) return false;
        int month = month(digits), year = 2000 + year(digits);
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR), thisMonth = now.get(Calendar.MONTH) + 1;
        return month >= 1 && month <= 12 && (year > thisYear || (year == thisYear && month >= thisMonth));
    }

    private boolean isCvvValid(String digits) {
        return digits.length() == (cardType == CardType.AMEX ? 4 : 3);
    }

    private static int month(String digits) {
        return Integer.parseInt(digits.substring(0, 2));
    }

    private static int year(String digits) {
        return Integer.parseInt(digits.substring(2, 4));
    }
}
