/*
 * Holds the string keys for the remote-monitoring tracker types as public static fields in
 * TrackerNames; none of them are final.
 */
package fragments.RemoteMonitoring.trackers;

public class TrackerUtil {

    public static class TrackerNames {
        public static  String BLOOD_PRESSURE="blood_pressure";
        public static  String WEIGHT="weight";
        public static  String GLUCOSE="glucose";
        public static  String BODY_TEMPERATURE="body_temperature";
        public static  String RESPIRATORY_RATE="respiratory_rate";
        public static  String HEART_RATE="heart_rate";
    }


}
