// Stand-in for com.redmadrobot.inputmask.helper.Mask: formats text to a mask written in the input-mask notation.
// Inside [] each character is a slot: 0 digit, 9 optional digit, A letter, a optional letter, _ letter or digit,
// - optional letter or digit. Inside {} characters are fixed and belong to the value; characters outside brackets
// are inserted for display only. Typed characters that fit no slot are dropped.
package com.redmadrobot.inputmask.helper;

import com.redmadrobot.inputmask.model.CaretString;

import java.util.ArrayList;
import java.util.List;

public class Mask {

    private static final int FREE = 0, FIXED = 1, SLOT = 2;

    private final List<int[]> elements = new ArrayList<>(); // {kind, character}
    private boolean filled;
    private String extracted = "";

    public Mask(String format) {
        int kind = FREE;
        for (char c : format.toCharArray()) {
            if (c == '[') kind = SLOT;
            else if (c == '{') kind = FIXED;
            else if (c == ']' || c == '}') kind = FREE;
            else elements.add(new int[]{kind, c});
        }
    }

    /**
     * Formats the text. With autocomplete, the display and fixed characters that follow the last typed character are
     * added too. The caret keeps its place relative to the typed characters.
     */
    public CaretString apply(CaretString text, boolean autocomplete) {
        String input = text.getString();
        StringBuilder out = new StringBuilder();
        StringBuilder value = new StringBuilder();
        int i = 0, e = 0, caret = -1;
        while (e < elements.size() && i < input.length()) {
            if (i == text.getCaretPosition() && caret < 0) caret = out.length();
            int kind = elements.get(e)[0];
            char m = (char) elements.get(e)[1];
            char c = input.charAt(i);
            if (kind == SLOT) {
                if (accepts(m, c)) {
                    out.append(c);
                    value.append(c);
                    i++;
                    e++;
                } else if (isOptional(m)) {
                    e++;
                } else {
                    i++;
                }
            } else {
                out.append(m);
                if (kind == FIXED) value.append(m);
                if (c == m) i++;
                e++;
            }
        }
        if (autocomplete) {
            while (e < elements.size() && elements.get(e)[0] != SLOT) {
                out.append((char) elements.get(e)[1]);
                if (elements.get(e)[0] == FIXED) value.append((char) elements.get(e)[1]);
                e++;
            }
        }
        int rest = e;
        while (rest < elements.size() && (elements.get(rest)[0] != SLOT || isOptional((char) elements.get(rest)[1]))) {
            rest++;
        }
        filled = rest == elements.size();
        extracted = value.toString();
        return new CaretString(out.toString(), caret < 0 ? out.length() : caret);
    }

    /** Whether the last text given to apply filled every slot that is not optional. */
    public boolean isComplete() {
        return filled;
    }

    /** The value of the last text given to apply: the typed characters and the {} characters, without display ones. */
    public String getExtractedValue() {
        return extracted;
    }

    private static boolean isOptional(char m) {
        return m == '9' || m == 'a' || m == '-';
    }

    private static boolean accepts(char m, char c) {
        switch (m) {
            case '0':
            case '9':
                return Character.isDigit(c);
            case 'A':
            case 'a':
                return Character.isLetter(c);
            default:
                return Character.isLetterOrDigit(c);
        }
    }
}
