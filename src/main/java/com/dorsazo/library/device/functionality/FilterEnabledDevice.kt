/*
 * Contract for devices that hold a filter mode as a plain integer.
 */
package com.dorsazo.library.device.functionality

interface FilterEnabledDevice {
    var filterMode: Int
}
