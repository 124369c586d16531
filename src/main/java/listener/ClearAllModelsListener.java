/*
 * Callback contract with a boolean-returning onClearData, a shared NONE constant and a default
 * string comparison delegated to TextUtils.
 */
package listener;

import util.utilities.TextUtils;

public interface ClearAllModelsListener {

    String NONE = "";

    boolean onClearData();

    default boolean isStrEqual(String val1, String... val2) {
        return TextUtils.areTwoStringEqualIgnoreCase(val1, val2);
    }
}
