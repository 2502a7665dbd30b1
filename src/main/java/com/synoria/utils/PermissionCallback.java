/*
 * Receives a permission request's outcome, with granted and denied permission lists.
 */
package com.synoria.utils;

import java.util.List;

public interface PermissionCallback {

    void onPermissionResult(boolean allGranted, List<String> grantedPermissions, List<String> deniedPermissions, int requestCode);
}
