/*
 * Runs the location permission request for Setup2Activity through three pieces: a
 * check-and-request entry point, a result handler matched by request code, and a PermissionRequest
 * handed to the rationale dialog. Each outcome is reported by calling getGpsPermission,
 * onShowRationale, OnPermissionDenied or OnNeverAskAgain on the activity.
 */
package com.alvonor.talkabout.ui.setup;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class Setup2ActivityPermissionsDispatcher {
  /**
   * Ties a request to its result; onRequestPermissionsResult ignores any other code.
   */
  private static final int REQUEST_GETGPSPERMISSION = 10;

  private static final String[] PERMISSION_GETGPSPERMISSION = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

  private Setup2ActivityPermissionsDispatcher() {
  }

  static void getGpsPermissionWithPermissionCheck(Setup2Activity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_GETGPSPERMISSION)) {
      target.getGpsPermission();
    } else {
      // The rationale is shown only when the system asks for it, as after an earlier denial; on a
      // first request the system prompt appears directly.
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GETGPSPERMISSION)) {
        target.onShowRationale(new Setup2ActivityGetGpsPermissionPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_GETGPSPERMISSION, REQUEST_GETGPSPERMISSION);
      }
    }
  }

  static void onRequestPermissionsResult(Setup2Activity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_GETGPSPERMISSION:
        // Every entry must be granted. Otherwise, a false rationale flag after a denial is read as
        // never ask again.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.getGpsPermission();
        } else {
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GETGPSPERMISSION)) {
            target.OnNeverAskAgain();
          } else {
            target.OnPermissionDenied();
          }
        }
        break;
      default:
        break;
    }
  }

  private static final class Setup2ActivityGetGpsPermissionPermissionRequest implements PermissionRequest {
    /**
     * Held weakly so a pending request does not keep the activity alive; proceed and cancel do
     * nothing once it is gone.
     */
    private final WeakReference<Setup2Activity> weakTarget;

    private Setup2ActivityGetGpsPermissionPermissionRequest(Setup2Activity target) {
      this.weakTarget = new WeakReference<Setup2Activity>(target);
    }

    @Override
    public void proceed() {
      Setup2Activity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_GETGPSPERMISSION, REQUEST_GETGPSPERMISSION);
    }

    @Override
    public void cancel() {
      Setup2Activity target = weakTarget.get();
      if (target == null) return;
      target.OnPermissionDenied();
    }
  }
}
