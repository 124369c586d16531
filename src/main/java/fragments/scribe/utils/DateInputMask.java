/*
 * Formats an EditText as an MM/DD/YYYY date while the user types. Each change strips non-digits,
 * pads the missing positions from the placeholder and inserts the slashes. The result is written
 * back with the cursor kept after the last typed digit. Once eight digits are present, an
 * out-of-range month, year or day is replaced.
 */
package fragments.scribe.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.Calendar;

import util.utilities.TextUtils;

public class DateInputMask implements TextWatcher {

    private EditText input;
    private String current = "";
    private String ddmmyyyy = "MMDDYYYY";
    private Calendar cal = Calendar.getInstance();

    public DateInputMask(EditText input) {
        this.input = input;
        this.input.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // setText below triggers this method again, and returning when the text equals current
        // stops that loop.
        if (s.toString().equals(current)) return;

        String clean = s.toString().replaceAll("[^\\d.]|\\.", "");
        String cleanC = current.replaceAll("[^\\d.]|\\.", "");

        int cl = clean.length();
        // The cursor position is the digit count plus one for each slash passed. With 3 digits it
        // is 4, just after "12/3" in "12/3D/YYYY".
        int sel = cl;
        for (int i = 2; i <= cl && i < 6; i += 2) {
            sel++;
        }
        //Fix for pressing delete next to a forward slash
        if (clean.equals(cleanC)) sel--;

        if (clean.length() < 8) {
            clean = clean + ddmmyyyy.substring(clean.length());
        } else {
            //This part makes sure that when we finish entering numbers
            //the date is correct, fixing it otherwise
            int mon = TextUtils.getIntegerValue(clean.substring(0, 2));
            int day = TextUtils.getIntegerValue(clean.substring(2, 4));
            int year = TextUtils.getIntegerValue(clean.substring(4, 8));

            // With eight digits, a month outside 1..12 becomes 1 and a year outside 1900..2100
            // becomes 1996. A day beyond that month's length in that year becomes 1, and any
            // digits past the eighth are dropped.
            if (mon < 1 || mon > 12) {
                mon = 1;
            }
            cal.set(Calendar.MONTH, mon - 1);
            if (year < 1900 || year > 2100) {
                year = 1996;
            }
            cal.set(Calendar.YEAR, year);

            if (day > cal.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                day = cal.getActualMinimum(Calendar.DAY_OF_MONTH);
            }

            clean = String.format("%02d%02d%02d", mon, day, year);
        }

        clean = String.format("%s/%s/%s", clean.substring(0, 2),
                clean.substring(2, 4),
                clean.substring(4, 8));

        sel = sel < 0 ? 0 : sel;
        current = clean;
        input.setText(current);
        input.setSelection(sel < current.length() ? sel : current.length());
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
