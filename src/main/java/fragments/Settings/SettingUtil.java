/*
 * Holds fixed label strings for settings menus, PIN and password screens, and CCM revoke text,
 * plus the order of the main settings menu titles.
 */
package fragments.Settings;

public class SettingUtil {

    public static final String NEW_PIN = "New PIN";
    public static final String CONF_NEW_PIN = "Confirm New PIN";
    public static final String CURRENT_PASSWORD = "Current password";
    public static final String NEW_PASSWORD = "New password";
    public static final String CONFIRM_PASSWORD = "Confirm password";
    public static final String UPDATE_PASSWORD = "Update Password";
    public static String MENU_SECURITY = "Security";
    public static String CHANGE_PIN = "Change Pin";
    public static String CHANGE_PASSWORD = "Change Password";

    public static String REVOKE_CCM = "Revoke CCM";
    public static String CCM_REVOKED = "CCM Revoked";

    public static String MENU_ACTIVE_SESSIONS = "Active Sessions";
    public static String MENU_LOCK_SCREEN_DURATION = "Lock Screen Duration";
    public static String MENU_ABOUT = "About";
    /**
     * Built from the values the non-final menu strings have when the class loads, so reassigning
     * those strings later does not change this array.
     */
    public static final String[] mainTitles = {MENU_SECURITY, MENU_ACTIVE_SESSIONS, MENU_LOCK_SCREEN_DURATION, MENU_ABOUT};


}
