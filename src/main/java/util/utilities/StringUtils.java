package util.utilities;

/**
 * Null-safe string checks.
 */
public class StringUtils {

    /**
     * True when text contains part, ignoring case; false when either is null.
     */
    public static boolean containsOrEqual(String text, String part) {
        return text != null && part != null && text.toLowerCase().contains(part.toLowerCase());
    }

    /**
     * The text, or "" for null.
     */
    public static String getEmpty(String text) {
        return text == null ? "" : text;
    }

    /**
     * The text with its first letter in upper case; "" for null.
     */
    public static String capitalizeFirstLetter(String text) {
        return text == null || text.isEmpty() ? getEmpty(text) : Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }
}
