// Stand-in for part of the renamed stethoscope SDK (com.dorsazo.library) missing from the copy in the tree:
// library-wide switches.
package com.dorsazo.library;

public class EDLibConstants {

    /** Whether Bluetooth is on and usable, as EDLibCore last saw it. */
    public static boolean bleEnabled;

    private EDLibConstants() {
    }
}
