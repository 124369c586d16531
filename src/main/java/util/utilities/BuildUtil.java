/*
 * Reports a live build: isLive returns true in every case.
 */
package util.utilities;

public class BuildUtil {

    private static final String RELEASE = "release";

    public static boolean isLive(){
        return true;
    }
}
