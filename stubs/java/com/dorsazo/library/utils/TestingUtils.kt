// Stand-in for part of the renamed stethoscope SDK (com.dorsazo.library) missing from the copy in the tree: tells
// whether the library runs on an emulator, where it shows mock devices instead of scanning.
package com.dorsazo.library.utils

import android.os.Build

object TestingUtils {

    fun isProbablyRunningOnEmulator(): Boolean {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown") ||
            Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu") ||
            Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator") ||
            Build.MODEL.contains("Android SDK built for") || Build.MANUFACTURER.contains("Genymotion") ||
            Build.PRODUCT.contains("sdk_gphone") || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
    }
}
