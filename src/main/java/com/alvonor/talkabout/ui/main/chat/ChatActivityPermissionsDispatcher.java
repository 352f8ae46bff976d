/*
 * Routes ChatActivity's request for read and write external storage through the
 * PermissionsDispatcher helpers. needStoragePermissionWithPermissionCheck runs
 * needStoragePermission at once when both are granted; otherwise it asks the activity to show a
 * rationale or asks the system directly. The activity must pass the system's answer back through
 * onRequestPermissionsResult, which matches request code 1. On a grant it runs
 * needStoragePermission; on a denial with no rationale to show it calls onNeverStorageAskAgain.
 * The rationale path hands the activity a request object whose proceed sends the same system
 * request.
 */
package com.alvonor.talkabout.ui.main.chat;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class ChatActivityPermissionsDispatcher {

    private static final int REQUEST_NEEDSTORAGEPERMISSION = 1;

    /**
     * Both permissions are requested together, and the grant check requires all of them.
     */
    private static final String[] PERMISSION_NEEDSTORAGEPERMISSION = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private ChatActivityPermissionsDispatcher() {
    }

    static void needStoragePermissionWithPermissionCheck(ChatActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDSTORAGEPERMISSION)) {
            target.needStoragePermission();
        } else {
            // The rationale is shown only when the system reports it should be, usually after an
            // earlier denial.
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDSTORAGEPERMISSION)) {
                target.onShowStorageRationable(new ChatActivityNeedStoragePermissionPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_NEEDSTORAGEPERMISSION, REQUEST_NEEDSTORAGEPERMISSION);
            }
        }
    }

    static void onRequestPermissionsResult(ChatActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_NEEDSTORAGEPERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.needStoragePermission();
                } else {
                    // A denial for which no rationale should be shown is treated as "never ask
                    // again"; a plain denial does nothing.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDSTORAGEPERMISSION)) {
                        target.onNeverStorageAskAgain();
                    }
                }
                break;
            default:
                break;
        }
    }

    private static final class ChatActivityNeedStoragePermissionPermissionRequest implements PermissionRequest {
        /**
         * Held weakly so a pending rationale does not keep a finished activity alive; proceed does
         * nothing once the activity is gone.
         */
        private final WeakReference<ChatActivity> weakTarget;

        private ChatActivityNeedStoragePermissionPermissionRequest(ChatActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            ChatActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_NEEDSTORAGEPERMISSION, REQUEST_NEEDSTORAGEPERMISSION);
        }

        @Override
        public void cancel() {

        }
    }
}
