/*
 * Passes an exception to the app Logger; nothing is rethrown.
 */
package communication.util;

import util.utilities.Logger;

public class ErrorUtils {

    public static void logError(Exception e) {
        Logger.logException(e);
    }
}
