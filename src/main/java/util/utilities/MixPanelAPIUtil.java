/*
 * Exposes one shared instance, created eagerly when the class loads and reached through
 * getInstance. The private constructor stops other code from creating more.
 */
package util.utilities;

import android.content.Context;

public class MixPanelAPIUtil {

    private static final String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";
    static private final MixPanelAPIUtil ourInstance = new MixPanelAPIUtil();

    public static MixPanelAPIUtil getInstance() {
        return ourInstance;
    }

    private MixPanelAPIUtil() {
    }

    public static void initPanelInstance(Context context) {
    }

    public void destroy() {

    }

    public void performEvent(Object object, String eventname) {
    }
}
