// Stand-in for com.welie.blessed.WriteType (blessed-android 2.x): how a characteristic is written.
package com.welie.blessed;

public enum WriteType {
    WITH_RESPONSE, WITHOUT_RESPONSE
}
