/*
 * Callback contract delivering updated battery levels as plain integers.
 */
package com.dorsazo.ekoconnect.eventlisteners.external

interface ECBatteryLevelListener{
  fun onBatteryLevelUpdate(newBatteryLevel: Int)
}
