// Stand-in for com.gun0912.tedpermission.PermissionListener (the 2.x API): the outcome of TedPermission's check.
package com.gun0912.tedpermission;

import java.util.List;

public interface PermissionListener {

    void onPermissionGranted();

    void onPermissionDenied(List<String> deniedPermissions);
}
