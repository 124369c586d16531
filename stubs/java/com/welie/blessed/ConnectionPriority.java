// Stand-in for com.welie.blessed.ConnectionPriority (blessed-android 2.x): the connection interval asked for.
package com.welie.blessed;

public enum ConnectionPriority {
    HIGH
}
