// Stand-in for com.welie.blessed.GattStatus (blessed-android 2.x): the status of a GATT operation.
package com.welie.blessed;

public enum GattStatus {
    SUCCESS
}
