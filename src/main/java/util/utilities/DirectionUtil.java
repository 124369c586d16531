/*
 * Writes and reads a direction string in a Bundle under "direction_key", the key
 * DialogFragmentBase.getArgDirStr reads; a null Bundle is ignored on write and yields "" on read.
 */
package util.utilities;

import android.os.Bundle;

public class DirectionUtil {

    public static void setArgumentForDirection(Bundle arguments, String direction) {
        if(arguments != null) {
            arguments.putString("direction_key", TextUtils.getValidText(direction));
        }
    }

    public static String getDirectionStringFromArgs(Bundle arguments) {
        if(arguments != null) {
            return arguments.getString("direction_key", "");
        }
        return "";
    }

}
