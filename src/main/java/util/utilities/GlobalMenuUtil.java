/*
 * Tells whether a direction string names the global menu, ignoring case; null gives false.
 */
package util.utilities;

public class GlobalMenuUtil {
    public static final String DIRECTION_GLOBAL_MENU = "direction_global_menu";
    public static boolean isFromGlobalMenu(String direction){
        return direction != null && direction.equalsIgnoreCase(DIRECTION_GLOBAL_MENU);
    }

}
