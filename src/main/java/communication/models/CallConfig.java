/*
 * Singleton with public fields for app id, auth key, auth secret and prefix. setConfiguration has
 * an empty body, so it sets none of these fields.
 */
package communication.models;

import android.content.Context;

public class CallConfig {

    private static final CallConfig ourInstance = new CallConfig();
    public String appId;
    public String authKey;
    public String authSecret;
    public String prefix;

    public static CallConfig getInstance() {
        return ourInstance;
    }

    private CallConfig() {
    }
    public void setConfiguration(Context context,String caremateID){}
}
