/*
 * Chooses a key and a cluster name by matching substrings of the stored base URL.
 */
package util.utilities;

import activities.DocToMeApplication;

public class PusherKeys {

    private static final String DEV = "YOUR_PUSHER_DEV_KEY";
    private static final String ALPHA = "YOUR_PUSHER_ALPHA_KEY";
    private static final String DELTA = "YOUR_PUSHER_DELTA_KEY";
    private static final String BRAVO = "YOUR_PUSHER_BRAVO_KEY";
    private static final String CHARLIE = "YOUR_PUSHER_CHARLIE_KEY";
    private static final String ECHO = "YOUR_PUSHER_ECHO_KEY";
    private static final String TWILIO = "YOUR_PUSHER_TWILIO_KEY";
    private static final String STAGING = "YOUR_PUSHER_STAGING_KEY";
    private static final String LIVE = "YOUR_PUSHER_LIVE_KEY";
    private static final String QA = "YOUR_PUSHER_QA_KEY";
    private static final String PREPOD = "YOUR_PUSHER_PREPOD_KEY";

    private static final String DEV_CLUSTER = "us3";
    private static final String LIVE_CLUSTER = "mt1";

    /**
     * Checks run in order and the first match wins, so every "api-" test must stay ahead of the
     * bare "api" test. A URL containing "api-qa" also contains "api" and would otherwise return
     * LIVE. An empty URL, "api-dev2", and anything without "api" give DEV. getBaseUrl must not
     * return null.
     */
    public static String getPusherKey() {
        String endPoint = DocToMeApplication.prefs.getBaseUrl();
        if (endPoint.isEmpty())
            return DEV;
        else if (endPoint.contains("api-alpha"))
            return ALPHA;
        else if (endPoint.contains("api-bravo"))
            return BRAVO;
        else if (endPoint.contains("api-charlie"))
            return CHARLIE;
        else if (endPoint.contains("api-delta"))
            return DELTA;
        else if (endPoint.contains("api-echo"))
            return ECHO;
        else if (endPoint.contains("api-mix"))
            return TWILIO;
        else if (endPoint.contains("api-dev2"))
            return DEV;
        else if (endPoint.contains("api-staging"))
            return STAGING;
        else if (endPoint.contains("api-qa"))
            return QA;
        else if (endPoint.contains("api-prepod"))
            return PREPOD;
        else if (endPoint.contains("api"))
            return LIVE;
        else
            return DEV;
    }

    /**
     * Only a URL containing "api." gets LIVE_CLUSTER. The trailing dot keeps hyphenated hosts such
     * as "api-staging" on DEV_CLUSTER.
     */
    public static String getCluster() {
        String endPoint = DocToMeApplication.prefs.getBaseUrl();
        if (endPoint.isEmpty())
            return DEV_CLUSTER;
        else if (endPoint.contains("api."))
            return LIVE_CLUSTER;

        else
            return DEV_CLUSTER;
    }
}
