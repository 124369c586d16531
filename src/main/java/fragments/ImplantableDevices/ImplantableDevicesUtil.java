/*
 * Holds string constants used as direction tags and as argument keys for a device and its active
 * flag.
 */
package fragments.ImplantableDevices;

public class ImplantableDevicesUtil {

    public static final String DIRECTION_ADD = "add_device";
    public static final String DIRECTION_GLOBAL_ADD = "global_add_device";
    public static final String DIRECT_ENROL_RPM = "enrolRpmDirection";

    public static final String KEY_DEVICE = "device";

    public static final String KEY_IS_ACTIVE = "isActive";

}
