/*
 * Location-permission gate for Setup4Activity. If both location permissions are held it calls
 * startScanDevice; if a rationale should be shown it hands onShowRationale a PermissionRequest;
 * otherwise it asks the system directly. onRequestPermissionsResult maps the answer back to
 * startScanDevice, onPermissionDenied or onNeverAskAgain.
 */
package com.alvonor.talkabout.ui.setup;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class Setup4ActivityPermissionsDispatcher {
    /**
     * Fine and coarse location are requested together, and hasSelfPermissions needs every one of
     * them to be granted.
     */
    private static final String[] PERMISSION_STARTSCANDEVICE = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
    /**
     * Request code that ties the system result back here; results with any other code are ignored.
     */
    private static final int REQUEST_STARTSCANDEVICE = 11;

    private static final class Setup4ActivityStartScanDevicePermissionRequest implements PermissionRequest {
        /**
         * Weak reference so a dialog holding this request does not keep the activity alive; if it
         * has been collected, proceed and cancel do nothing.
         */
        private final WeakReference<Setup4Activity> weakTarget;

        private Setup4ActivityStartScanDevicePermissionRequest(Setup4Activity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        public void proceed() {
            Setup4Activity target = this.weakTarget.get();
            if (target != null) {
                ActivityCompat.requestPermissions(target, Setup4ActivityPermissionsDispatcher.PERMISSION_STARTSCANDEVICE, REQUEST_STARTSCANDEVICE);
            }
        }

        public void cancel() {
            Setup4Activity target = this.weakTarget.get();
            if (target != null) {
                target.onPermissionDenied();
            }
        }
    }

    private Setup4ActivityPermissionsDispatcher() {
    }

    static void startScanDeviceWithPermissionCheck(Setup4Activity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTSCANDEVICE)) {
            target.startScanDevice();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTSCANDEVICE)) {
            target.onShowRationale(new Setup4ActivityStartScanDevicePermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_STARTSCANDEVICE, REQUEST_STARTSCANDEVICE);
        }
    }

    static void onRequestPermissionsResult(Setup4Activity target, int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_STARTSCANDEVICE) {
            return;
        }
        // A refusal while a rationale can still be shown is a plain denial; if the system will not
        // show one any more, the user chose not to be asked again.
        if (PermissionUtils.verifyPermissions(grantResults)) {
            target.startScanDevice();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTSCANDEVICE)) {
            target.onPermissionDenied();
        } else {
            target.onNeverAskAgain();
        }
    }
}
