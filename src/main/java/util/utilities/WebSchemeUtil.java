/*
 * Holds host prefixes for the API and web environments plus fixed host fragments, and builds an
 * API base URL by inserting a prefix into one domain template.
 */
package util.utilities;

public class WebSchemeUtil
{
    /**
     * Not final, but API_DOMAIN copies its value when the class initialises, so reassigning it
     * later does not change URLs from getUrl.
     */
    public static String ETHIZO = "vendorhealth";

    public static String DEFAULT_USER = "demo_android_provider";
    public static String CARECINCH = "partnercare";

    private static final String API_DOMAIN = "https://%s." + ETHIZO + ".example";

    public static final CharSequence GARVAVO = "garvavo-";
    public static final String API = "api-";
    private static final String EHR = "ehr-";

    /**
     * Production uses the bare prefix without the hyphen that the other environments add.
     */
    public static final String LIVE_URL = "api";
    public static final String DEV_URL = API + "dev2";
    public static final String MIX_URL = API + "mix";
    public static final String PREPOD_URL = API + "prepod";
    public static final String QA_URL = API + "qa";
    public static final String STG_URL = API + "staging";
    public static final String ECHO_URL = API + "echo";
    public static final String ALPHA_URL = API + "alpha";
    public static final String BRAVO_URL = API + "bravo";
    public static final String CHARLIE_URL = API + "charlie";
    public static final String DELTA_URL = API + "delta";
    public static final String MU3_URL = API + "mu3";
    public static final String MU3_DEV_URL = API + "mu3-dev";

    public static final String LIVE_WEB_URL = "ehr";
    public static final String DEV_WEB_URL = EHR + "dev2";
    public static final String MIX_WEB_URL = EHR + "mix";
    public static final String PROPOD_WEB_URL = EHR + "prepod";
    public static final String QA_WEB_URL = EHR + "qa";
    public static final String STG_WEB_URL = EHR + "staging";
    public static final String ECHO_WEB_URL = EHR + "echo";
    public static final String ALPHA_WEB_URL = EHR + "alpha";
    public static final String BRAVO_WEB_URL = EHR + "bravo";
    public static final String CHARLIE_WEB_URL = EHR + "charlie";
    public static final String DELTA_WEB_URL = EHR + "delta";
    public static final String MU3_WEB_URL = EHR + "mu3";
    public static final String TWILIO_VOICE_RECORDING_URL = "api.twilio.com";
    public static final String VIMEO_VIDEO_URL = "vimeo";
    public static final String APP_CENTER = "in.appcenter.ms";
    public static final String IVR_TASK = "ivrtask";

    public static String getUrl(String respectiveUrl)
    {
        return String.format(API_DOMAIN, respectiveUrl);
    }
}
