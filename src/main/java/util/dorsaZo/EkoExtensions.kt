/*
 * Formats a device or scan result as its name and address on two lines.
 */
package util.dorsaZo

import com.dorsazo.ekoconnect.data.entities.device.ECDevice
import com.dorsazo.ekoconnect.data.entities.device.ECScanResult

fun ECDevice.getFormattedName() = "$name\n$address"

fun ECScanResult.getFormattedName() = "$name\n$address"
