// Stand-in for part of the renamed stethoscope SDK (com.dorsazo.library) missing from the copy in the tree:
// string helpers.
package com.dorsazo.library.utils;

public class StringUtil {

    private StringUtil() {
    }

    /** Compares dotted version numbers part by part ("1.10.0" is newer than "1.6.0"); a missing part counts as 0. */
    public static boolean isFirmwareNewerOrEqual(String version, String reference) {
        String[] a = version.trim().split("\\.");
        String[] b = reference.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? parse(a[i]) : 0;
            int y = i < b.length ? parse(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return true;
    }

    private static int parse(String part) {
        String digits = part.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
