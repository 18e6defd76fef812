/*
 * Wraps the camera and external-storage permission requests for CheckTicketDetailActivity. Each
 * WithCheck method runs the activity's handler at once when the permission is held, and otherwise
 * asks the system using its own request code. onRequestPermissionsResult maps the reply for that
 * code to the handler, the denied callback or the never-ask-again callback. The activity has to
 * forward its permission results here for those callbacks to run.
 */
package com.calvaren.managerproject.ui;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class CheckTicketDetailActivityPermissionsDispatcher {
    /**
     * Request codes 2 and 3 tell the two requests apart in onRequestPermissionsResult; any other
     * code is ignored there.
     */
    private static final int REQUEST_HANDLECFCODEPERMISSION = 2;
    private static final String[] PERMISSION_HANDLECFCODEPERMISSION = {"android.permission.CAMERA"};
    private static final int REQUEST_HANDLEWRITESDCARDPERMISSION = 3;
    private static final String[] PERMISSION_HANDLEWRITESDCARDPERMISSION = {"android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Only static methods are used, so no instance is ever made.
     */
    private CheckTicketDetailActivityPermissionsDispatcher() {
    }

    static void handleCFcodePermissionWithCheck(CheckTicketDetailActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_HANDLECFCODEPERMISSION)) {
            target.handleCFcodePermission();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_HANDLECFCODEPERMISSION, REQUEST_HANDLECFCODEPERMISSION);
        }
    }

    static void handleWriteSDCardPermissionWithCheck(CheckTicketDetailActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_HANDLEWRITESDCARDPERMISSION)) {
            target.handleWriteSDCardPermission();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_HANDLEWRITESDCARDPERMISSION, REQUEST_HANDLEWRITESDCARDPERMISSION);
        }
    }

    static void onRequestPermissionsResult(CheckTicketDetailActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_HANDLECFCODEPERMISSION:
                // Checks run in order: below target SDK 23 the grant array is not relied on and
                // the permission is checked directly; otherwise a full grant runs the handler, a
                // denial with no rationale to show counts as never-ask-again, and any other denial
                // as a plain denial.
                if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_HANDLECFCODEPERMISSION)) {
                    target.deniedCFcodePermission();
                } else if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.handleCFcodePermission();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_HANDLECFCODEPERMISSION)) {
                    target.OnCFcodeNeverAskAgain();
                } else {
                    target.deniedCFcodePermission();
                }
                break;
            case REQUEST_HANDLEWRITESDCARDPERMISSION:
                if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_HANDLEWRITESDCARDPERMISSION)) {
                    target.deniedWriteSDCardPermission();
                } else if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.handleWriteSDCardPermission();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_HANDLEWRITESDCARDPERMISSION)) {
                    target.OnWriteSDCardNeverAskAgain();
                } else {
                    target.deniedWriteSDCardPermission();
                }
                break;
        }
    }
}
