/*
 * Holds one eagerly built instance returned by getInstance. Its package-private onClear has an
 * empty body.
 */
package talleVia.utils;

public class CallNotificationUtil {
    private static final CallNotificationUtil ourInstance = new CallNotificationUtil();

    public static CallNotificationUtil getInstance() {
        return ourInstance;
    }

    private CallNotificationUtil() {
    }

    void onClear() {
    }
}
