// Stand-in for part of the renamed stethoscope SDK (com.dorsazo.library) missing from the copy in the tree:
// preference keys and the names Eko devices advertise.
package com.dorsazo.library;

public class EDBLEConstants {

    public static final String PREFS_FILTER_ENABLED = "PREFS_FILTER_ENABLED";
    public static final String PREFS_MAIN60_ENABLED = "PREFS_MAIN60_ENABLED";
    /** Lower-case parts of the advertised names of Eko devices. */
    public static final String[] EKO_DEVICE_NAMES = {"eko"};

    private EDBLEConstants() {
    }

    /** The preference key under which the library keeps the setting. */
    public static String get(String key) {
        return "com.dorsazo.library." + key;
    }
}
