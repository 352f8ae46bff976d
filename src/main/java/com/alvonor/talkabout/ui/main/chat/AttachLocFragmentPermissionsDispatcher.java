/*
 * Checks location permission for the attach-location screen and routes the outcome to
 * AttachLocFragment. It calls goBackToMyLocation when the permissions are granted, and
 * onShowPermission with a PermissionRequest when a rationale is due. Otherwise it makes a system
 * request with code 0, whose result returns through onRequestPermissionsResult.
 */
package com.alvonor.talkabout.ui.main.chat;

import android.Manifest;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class AttachLocFragmentPermissionsDispatcher {

    private static final int REQUEST_GOBACKTOMYLOCATION = 0;
    /**
     * Covers both fine and coarse location; hasSelfPermissions needs every one of them granted
     * before goBackToMyLocation runs.
     */
    private static final String[] PERMISSION_GOBACKTOMYLOCATION = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private AttachLocFragmentPermissionsDispatcher() {
    }

    static void goBackToMyLocationWithPermissionCheck(AttachLocFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_GOBACKTOMYLOCATION)) {
            target.goBackToMyLocation();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GOBACKTOMYLOCATION)) {
                target.onShowPermission(new AttachLocFragmentGoBackToMyLocationPermissionRequest(target));
            } else {
                PermissionUtils.requestPermissions(target, PERMISSION_GOBACKTOMYLOCATION, REQUEST_GOBACKTOMYLOCATION);
            }
        }
    }

    @SuppressWarnings("ConstantConditions")
    static void onRequestPermissionsResult(AttachLocFragment target, int requestCode, int[] grantResults) {
        // Only code 0 is handled. After a denial, onNeverAskAgain is called only when the system
        // no longer wants a rationale; a plain denial gets no callback.
        switch (requestCode) {
            case REQUEST_GOBACKTOMYLOCATION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.goBackToMyLocation();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GOBACKTOMYLOCATION)) {
                        target.onNeverAskAgain();
                    }
                }
                break;
            default:
                break;
        }
    }

    private static final class AttachLocFragmentGoBackToMyLocationPermissionRequest implements PermissionRequest {

        /**
         * Held weakly so that a pending rationale does not hold on to the fragment. proceed
         * re-requests only while the fragment still exists, and cancel leaves the permission
         * unrequested.
         */
        private final WeakReference<AttachLocFragment> weakTarget;

        private AttachLocFragmentGoBackToMyLocationPermissionRequest(AttachLocFragment target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            AttachLocFragment target = weakTarget.get();
            if (target == null) return;
            PermissionUtils.requestPermissions(target, PERMISSION_GOBACKTOMYLOCATION, REQUEST_GOBACKTOMYLOCATION);
        }

        @Override
        public void cancel() {
        }
    }
}
