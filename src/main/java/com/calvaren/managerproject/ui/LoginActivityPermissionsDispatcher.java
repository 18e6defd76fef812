/*
 * Routes the login screen's phone-call and external-storage requests through Android's runtime
 * permission check. Each WithCheck method runs the activity's handler at once when the permission
 * is already held. Otherwise it asks the system with request code 0 or 1. The answer must come
 * back through onRequestPermissionsResult, which maps that code to the matching granted, denied or
 * never-ask-again callback on the same activity.
 */
package com.calvaren.managerproject.ui;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class LoginActivityPermissionsDispatcher {
    private static final String[] PERMISSION_HANDLECALLPERMISSION = new String[]{"android.permission.CALL_PHONE"};
    /**
     * Request codes must stay distinct, since onRequestPermissionsResult tells the two requests
     * apart only by code.
     */
    private static final int REQUEST_HANDLECALLPERMISSION = 0;

    static void handleCallPermissionWithCheck(LoginActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_HANDLECALLPERMISSION)) {
            target.handleCallPermission();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_HANDLECALLPERMISSION, REQUEST_HANDLECALLPERMISSION);
        }
    }

    private static final String[] PERMISSION_HANDLESTORAGEPERMISSION = new String[]{"android.permission.READ_EXTERNAL_STORAGE"};
    private static final int REQUEST_HANDLESTORAGEPERMISSION = 1;

    static void handleStoragePermissionWithCheck(LoginActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_HANDLESTORAGEPERMISSION)) {
            target.handleStoragePermission();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_HANDLESTORAGEPERMISSION, REQUEST_HANDLESTORAGEPERMISSION);
        }
    }

    /**
     * Both cases follow the same path. With a target SDK below 23, the live permission state
     * decides first, and a missing permission is reported as denied. Otherwise, all-granted
     * results call the handler. A refusal where the rationale should still be shown counts as
     * denied, and anything else means the user chose never ask again.
     */
    static void onRequestPermissionsResult(LoginActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_HANDLECALLPERMISSION:
                if (PermissionUtils.getTargetSdkVersion(target) < 23) {
                    if (!PermissionUtils.hasSelfPermissions(target, PERMISSION_HANDLECALLPERMISSION)) {
                        target.deniedCallPermission();
                        return;
                    }
                }
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.handleCallPermission();
                    return;
                } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_HANDLECALLPERMISSION)) {
                    target.deniedCallPermission();
                    return;
                } else {
                    target.OnCallNeverAskAgain();
                    return;
                }
            case REQUEST_HANDLESTORAGEPERMISSION:
                if (PermissionUtils.getTargetSdkVersion(target) < 23) {
                    if (!PermissionUtils.hasSelfPermissions(target, PERMISSION_HANDLESTORAGEPERMISSION)) {
                        target.deniedStoragePermission();
                        return;
                    }
                }
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.handleStoragePermission();
                    return;
                } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_HANDLESTORAGEPERMISSION)) {
                    target.deniedStoragePermission();
                    return;
                } else {
                    target.OnStorageNeverAskAgain();
                    return;
                }
            // Codes other than 0 and 1 belong to other requests and are ignored.
            default:
                return;
        }
    }

    private LoginActivityPermissionsDispatcher() {
    }
}
