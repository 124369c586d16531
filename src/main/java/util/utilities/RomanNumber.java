/*
 * Converts an int to a Roman numeral by greedy subtraction over two parallel tables, both ordered
 * from largest value to smallest.
 */
package util.utilities;

/**
 * Roman numerals, as used for drug schedules (2 gives "II").
 */
public class RomanNumber {
    /**
     * VALUES and SYMBOLS must stay the same length, matched by index and in descending order.
     */
    private static final int[] VALUES = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
    private static final String[] SYMBOLS = {"M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I"};

    /**
     * Numbers below 1 give "".
     */
    public static String toRoman(int number) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < VALUES.length; i++) {
            // For example, 14 takes X (4 left), skips 9 and 5, then takes IV, giving XIV;
            // subtractive pairs such as CM are table entries, so no lookahead is needed.
            while (number >= VALUES[i]) {
                builder.append(SYMBOLS[i]);
                number -= VALUES[i];
            }
        }
        return builder.toString();
    }
}
