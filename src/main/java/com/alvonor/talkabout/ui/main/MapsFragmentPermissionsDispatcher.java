/*
 * Routes the map screen's location and storage permission checks to callbacks on MapsFragment.
 * Each ...WithPermissionCheck call runs the action at once when every permission in its group is
 * held. Otherwise it shows a rationale through a PermissionRequest, or asks the system directly.
 * The system's answer comes back through onRequestPermissionsResult, which uses the request code
 * to pick the group and then calls the granted, denied or never-ask-again callback. The check
 * methods, the result switch and the rationale holders share the request codes and permission
 * arrays, so these must stay in step.
 */
package com.alvonor.talkabout.ui.main;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class MapsFragmentPermissionsDispatcher {

    /**
     * Request codes 5 and 6 must differ, so that a result for code 6 reaches the storage branch
     * and not the location one.
     */
    private static final int REQUEST_NEEDPERMISSION = 5;

    private static final int REQUEST_NEEDSTORAGEPERMISSION = 6;

    private static final String[] PERMISSION_NEEDPERMISSION = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

    private static final String[] PERMISSION_NEEDSTORAGEPERMISSION = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private MapsFragmentPermissionsDispatcher() {
    }

    static void needPermissionWithPermissionCheck(MapsFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_NEEDPERMISSION)) {
            target.needPermission();
        } else {
            // A rationale is offered only when the system reports that one should be shown;
            // otherwise the system dialog is requested right away.
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDPERMISSION)) {
                target.onShowRationale(new MapsFragmentNeedPermissionPermissionRequest(target));
            } else {
                target.requestPermissions(PERMISSION_NEEDPERMISSION, REQUEST_NEEDPERMISSION);
            }
        }
    }

    static void needStoragePermissionWithPermissionCheck(MapsFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_NEEDSTORAGEPERMISSION)) {
            target.needStoragePermission();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDSTORAGEPERMISSION)) {
                target.onShowStorageRationale(new MapsFragmentNeedStoragePermissionPermissionRequest(target));
            } else {
                target.requestPermissions(PERMISSION_NEEDSTORAGEPERMISSION, REQUEST_NEEDSTORAGEPERMISSION);
            }
        }
    }

    /**
     * Must be called from the fragment's own permission result callback. Unknown codes fall
     * through to default and do nothing.
     */
    static void onRequestPermissionsResult(MapsFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_NEEDPERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.needPermission();
                } else {
                    // Once the user has picked don't ask again, the system stops asking for a
                    // rationale after a denial. That is how this case is told apart from a plain
                    // denial.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDPERMISSION)) {
                        target.onNeverAskAgain();
                    } else {
                        target.onPermissionDenied();
                    }
                }
                break;
            case REQUEST_NEEDSTORAGEPERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.needStoragePermission();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDSTORAGEPERMISSION)) {
                        target.onStorageNeverAskAgain();
                    } else {
                        target.onStoragePermissionDenied();
                    }
                }
                break;
            default:
                break;
        }
    }

    private static final class MapsFragmentNeedStoragePermissionPermissionRequest implements PermissionRequest {

        /**
         * Held weakly so that a rationale dialog left open does not keep a destroyed fragment
         * alive; proceed and cancel do nothing once it is gone.
         */
        private final WeakReference<MapsFragment> weakTarget;

        private MapsFragmentNeedStoragePermissionPermissionRequest(MapsFragment target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            MapsFragment target = weakTarget.get();
            if (target == null) return;
            target.requestPermissions(PERMISSION_NEEDSTORAGEPERMISSION, REQUEST_NEEDSTORAGEPERMISSION);
        }

        @Override
        public void cancel() {
            MapsFragment target = weakTarget.get();
            if (target == null) return;
            target.onStoragePermissionDenied();
        }
    }

    private static final class MapsFragmentNeedPermissionPermissionRequest implements PermissionRequest {

        private final WeakReference<MapsFragment> weakTarget;

        private MapsFragmentNeedPermissionPermissionRequest(MapsFragment target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            MapsFragment target = weakTarget.get();
            if (target == null) return;
            target.requestPermissions(PERMISSION_NEEDPERMISSION, REQUEST_NEEDPERMISSION);
        }

        @Override
        public void cancel() {
            MapsFragment target = weakTarget.get();
            if (target == null) return;
            target.onPermissionDenied();
        }
    }
}
