/*
 * Stand-in for TedPermission's PermissionListener (com.gun0912.tedpermission), which
 * the package registry here does not serve. Told the outcome of TedPermission.Builder.check().
 */
package com.gun0912.tedpermission;

import java.util.ArrayList;

public interface PermissionListener {

    void onPermissionGranted();

    void onPermissionDenied(ArrayList<String> deniedPermissions);
}
