/*
 * Checks and requests the two external-storage permissions for MainActivity and routes the outcome
 * to its needPermission, onShowRationale and onNeverAskAgain methods.
 * needPermissionWithPermissionCheck starts the flow, and the system's answer returns through
 * onRequestPermissionsResult, which MainActivity must forward.
 */
package com.alvonor.talkabout.ui.main;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class MainActivityPermissionsDispatcher {

    /**
     * Request code matched in onRequestPermissionsResult; results carrying other codes are
     * ignored.
     */
    private static final int REQUEST_NEEDPERMISSION = 4;

    private static final String[] PERMISSION_NEEDPERMISSION = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private MainActivityPermissionsDispatcher() {
    }

    static void needPermissionWithPermissionCheck(MainActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDPERMISSION)) {
            target.needPermission();
        } else {
            // When a rationale is due, the activity shows its dialog, and the request is sent only
            // if proceed is called.
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDPERMISSION)) {
                target.onShowRationale(new MainActivityNeedPermissionPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_NEEDPERMISSION, REQUEST_NEEDPERMISSION);
            }
        }
    }

    static void onRequestPermissionsResult(MainActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_NEEDPERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.needPermission();
                } else {
                    // Denied with no rationale due means the system will not prompt again, so the
                    // activity offers the settings route.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDPERMISSION)) {
                        target.onNeverAskAgain();
                    }
                }
                break;
            default:
                break;
        }
    }

    private static final class MainActivityNeedPermissionPermissionRequest implements PermissionRequest {

        /**
         * Held weakly so that a pending dialog callback does not keep a destroyed activity alive;
         * proceed does nothing once the activity has been collected.
         */
        private final WeakReference<MainActivity> weakTarget;

        private MainActivityNeedPermissionPermissionRequest(MainActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            MainActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_NEEDPERMISSION, REQUEST_NEEDPERMISSION);
        }

        @Override
        public void cancel() {
        }
    }
}
