// Stand-in for com.welie.blessed.ScanFailure (blessed-android 2.x): why a scan failed. The stand-in central manager
// never scans the air, so it never fails one either.
package com.welie.blessed;

public enum ScanFailure {
}
